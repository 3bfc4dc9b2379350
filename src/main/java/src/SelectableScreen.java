package src;

class SelectableScreen extends MenuFrame {
   private final MailMainScreen host;
    boolean selected;
   private int savedX;
   private int savedY;

    SelectableScreen(MailMainScreen host, int x, int y, int width, int height) {
      super(host, x, y, width, height);
      this.host = host;
      selected = false;
   }

    /**
     * The cursor position is saved before any move, so restorePosition can return to it.
     */
    public void onShow() {
      scroller.drawBackground();
      this.savedX = MailMainScreen.getCursorX(this.host);
      this.savedY = MailMainScreen.getCursorY(this.host);
      // skipReset is used up once: when set, the cursor stays put and the flag is cleared.
      // Otherwise an unselected screen moves the cursor to (0, 2).
      if(!host.skipReset) {
         if(!selected) {
            MailMainScreen.moveTo(this.host, 0, 2);
         }
      } else {
         host.skipReset = false;
      }

      MailMainScreen.setBounds(this.host, super.left, super.top, super.width, super.height);
      super.onShow();
   }

    public final void restorePosition() {
      MailMainScreen.moveTo(host, this.savedX, this.savedY);
      super.restorePosition();
   }

    void drawFrame() {
      super.drawFrame();
      ((GameCanvas)host).graphics.setColor(0);
      ((GameCanvas)host).graphics.drawRect(super.left, super.top, super.width - 1, super.height - 1);
   }

    void drawHighlight() {
      super.drawHighlight();
      ((GameCanvas)host).graphics.setColor(0);
      ((GameCanvas)host).graphics.drawRect(super.left, super.top, super.width - 1, super.height - 1);
   }
}
