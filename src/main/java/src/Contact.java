package src;

final class Contact extends MailInfo {
   String title;
   public int position;

    private Contact(MailMainScreen canvas) {
      super(canvas, null);
      position = 0;
   }

    final String getSender() {
      return title;
   }

    final MenuIcon getIcon() {
      // Every tab returns the same icon.
      return MailMainScreen.getTabOption();
   }

    /**
     * The builder is not used; title starts null and position starts at 0.
     */
    Contact(MailMainScreen canvas, Placeholder builder) {
      this(canvas);
   }
}
