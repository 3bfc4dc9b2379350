package src;

class FocusableItem extends Popup {
  boolean selected;
  private int savedX;
  private int savedY;
  private final MainCanvas canvas;

  FocusableItem(MainCanvas host, int x, int y, int width, int height) {
    super(host, x, y, width, height);
    canvas = host;
    selected = false;
  }

  public void show() {
    parent.prepare();
    savedX = MainCanvas.getSoftLeftIndex(canvas);
    savedY = MainCanvas.getSoftRightIndex(canvas);
    if (!canvas.initDone) {
      if (!selected) {
        MainCanvas.drawSoftKeysFor(canvas, 0, 2);
      }
    } else {
      canvas.initDone = false;
    }
    MainCanvas.drawSoftKeysRegion(canvas, left, top, width, height);
    super.show();
  }

  public final void restoreFocus() {
    MainCanvas.drawSoftKeysFor(canvas, savedX, savedY);
    super.restoreFocus();
  }

  void drawBorder() {
    super.drawBorder();
    ((BaseCanvas) canvas).bufferGraphics.setColor(0);
    ((BaseCanvas) canvas).bufferGraphics.drawRect(left, top,
        width - 1, height - 1);
  }

  void drawSelectionBorder() {
    super.drawSelectionBorder();
    ((BaseCanvas) canvas).bufferGraphics.setColor(0);
    ((BaseCanvas) canvas).bufferGraphics.drawRect(left, top,
        width - 1, height - 1);
  }
}
