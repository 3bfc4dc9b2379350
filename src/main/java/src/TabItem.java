package src;

final class TabItem extends MailInfo {
   String title;
   public int position;

    private TabItem(MainCanvas canvas) {
      super(canvas, null);
      position = 0;
   }

    final String getSender() {
      return title;
   }

    final Option getIcon() {
      // Every tab returns the same icon.
      return MainCanvas.getTabOption();
   }

    /**
     * The builder is not used; title starts null and position starts at 0.
     */
    TabItem(MainCanvas canvas, Builder builder) {
      this(canvas);
   }
}
