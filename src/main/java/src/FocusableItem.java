package src;

class FocusableItem extends MenuFrame {
  boolean selected;
  private int savedX;
  private int savedY;
  private final MailMainScreen canvas;

  FocusableItem(MailMainScreen host, int x, int y, int width, int height) {
    super(host, x, y, width, height);
    canvas = host;
    selected = false;
  }

  public void show() {
    parent.prepare();
    savedX = MailMainScreen.getSoftLeftIndex(canvas);
    savedY = MailMainScreen.getSoftRightIndex(canvas);
    if (!canvas.initDone) {
      if (!selected) {
        MailMainScreen.drawSoftKeysFor(canvas, 0, 2);
      }
    } else {
      canvas.initDone = false;
    }
    MailMainScreen.drawSoftKeysRegion(canvas, left, top, width, height);
    super.show();
  }

  public final void restoreFocus() {
    MailMainScreen.drawSoftKeysFor(canvas, savedX, savedY);
    super.restoreFocus();
  }

  void drawBorder() {
    super.drawBorder();
    ((GameCanvas) canvas).bufferGraphics.setColor(0);
    ((GameCanvas) canvas).bufferGraphics.drawRect(left, top,
        width - 1, height - 1);
  }

  void drawSelectionBorder() {
    super.drawSelectionBorder();
    ((GameCanvas) canvas).bufferGraphics.setColor(0);
    ((GameCanvas) canvas).bufferGraphics.drawRect(left, top,
        width - 1, height - 1);
  }
}
