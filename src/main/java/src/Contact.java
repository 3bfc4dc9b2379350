package src;

final class Contact extends ListItem {
   String name;
   String address;
   public int position;

    private Contact(MailMainScreen canvas) {
      super(canvas, null);
      position = 0;
   }

    final String getName() {
      return name;
   }

    final String getAddress() {
      return address;
   }

    final MenuIcon getIcon() {
      // Every contact returns the same icon.
      return MailMainScreen.getIconMenu();
   }

    /**
     * The placeholder is not used; name and address start null and position starts at 0.
     */
    Contact(MailMainScreen canvas, Placeholder placeholder) {
      this(canvas);
   }
}
