package src;

class SelectableScreen extends MenuFrame {
   private final MailMainScreen host;
    boolean selected;
   private int savedSoftLeft;
   private int savedSoftRight;

    SelectableScreen(MailMainScreen host, int x, int y, int width, int height) {
      super(host, x, y, width, height);
      this.host = host;
      selected = false;
   }

    /**
     * The soft keys are saved before they change, so goBack can restore them.
     */
    public void render() {
      parent.drawInactive();
      this.savedSoftLeft = MailMainScreen.getSoftLeftIndex(this.host);
      this.savedSoftRight = MailMainScreen.getSoftRightIndex(this.host);
      // keepSoftKeys is used up once: when set, the soft keys stay put and the flag is cleared.
      // Otherwise an unselected screen sets the soft keys (0, 2).
      if(!host.keepSoftKeys) {
         if(!selected) {
            MailMainScreen.drawSoftKeysFor(this.host, 0, 2);
         }
      } else {
         host.keepSoftKeys = false;
      }

      MailMainScreen.drawShadowFor(this.host, super.left, super.top, super.width, super.height);
      super.render();
   }

    public final void goBack() {
      MailMainScreen.drawSoftKeysFor(host, this.savedSoftLeft, this.savedSoftRight);
      super.goBack();
   }

    void drawBackground() {
      super.drawBackground();
      host.bufferGraphics.setColor(0);
      host.bufferGraphics.drawRect(super.left, super.top, super.width - 1, super.height - 1);
   }

    void drawInactive() {
      super.drawInactive();
      host.bufferGraphics.setColor(0);
      host.bufferGraphics.drawRect(super.left, super.top, super.width - 1, super.height - 1);
   }
}
