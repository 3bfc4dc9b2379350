package src;

import javax.microedition.lcdui.Image;

/**
 * A width x height region of a skin image, starting at (sourceX, sourceY) in it. A null
 * image draws nothing.
 */
final class MenuIcon {
	private final GameCanvas canvas;
	private final Image image;
	final int sourceX;
	final int sourceY;
	final int width;
	final int height;

	MenuIcon(GameCanvas c, Image img, int srcX, int srcY, int w, int h) {
		canvas = c;
		image = img;
		sourceX = srcX;
		sourceY = srcY;
		width = w;
		height = h;
	}

	/**
	 * Anchor 0 puts the top-left corner at (x, y); any other anchor centres the region on (x, y).
	 */
	void draw(int x, int y, int anchor) {
		if (image != null) {
			GameCanvas.drawImageClipped(canvas.bufferGraphics, image, sourceX, sourceY, width, height, anchor, x, y, false);
		}
	}
}
