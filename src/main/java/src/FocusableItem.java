/*
 * Adds a black one-pixel frame, a drop shadow and soft-key handling to a MenuFrame, so it can show
 * as a pop-up over its parent, which is drawn inactive.
 */
package src;

class FocusableItem extends MenuFrame {
  boolean selected;
  private int savedSoftLeft;
  private int savedSoftRight;
  private final MailMainScreen canvas;

  FocusableItem(MailMainScreen host, int x, int y, int width, int height) {
    super(host, x, y, width, height);
    canvas = host;
    selected = false;
  }

  /**
   * Saves the current soft-key indices before replacing them, so goBack can put them back. A
   * pending keepSoftKeys request is consumed once and leaves the soft keys untouched for this
   * draw.
   */
  public void render() {
    parent.drawInactive();
    savedSoftLeft = MailMainScreen.getSoftLeftIndex(canvas);
    savedSoftRight = MailMainScreen.getSoftRightIndex(canvas);
    if (!canvas.keepSoftKeys) {
      if (!selected) {
        MailMainScreen.drawSoftKeysFor(canvas, 0, 2);
      }
    } else {
      canvas.keepSoftKeys = false;
    }
    MailMainScreen.drawShadowFor(canvas, left, top, width, height);
    super.render();
  }

  public final void goBack() {
    MailMainScreen.drawSoftKeysFor(canvas, savedSoftLeft, savedSoftRight);
    super.goBack();
  }

  void drawBackground() {
    super.drawBackground();
    canvas.bufferGraphics.setColor(0);
    // Using width - 1 and height - 1 keeps the frame inside the item's area.
    canvas.bufferGraphics.drawRect(left, top,
        width - 1, height - 1);
  }

  void drawInactive() {
    super.drawInactive();
    canvas.bufferGraphics.setColor(0);
    canvas.bufferGraphics.drawRect(left, top,
        width - 1, height - 1);
  }
}
