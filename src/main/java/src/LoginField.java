package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * First-run chooser of the phone type, shown while no profile is stored. The chosen type goes into
 * "wmail_profile1", and the real screen is built as main's subCanvas.
 */
final class LoginField extends FocusableItem {

	private final MailMainScreen canvas;

	LoginField(MailMainScreen canvas, int x, int y, int width, int height) {
		super(canvas, x, y, width, height);
		this.canvas = canvas;
		// Rows 0 to 5 are the device types 1 to 6 of GameCanvas.
		options = new MenuIcon[] { MailMainScreen.getRadioOff(), MailMainScreen.getRadioOff(), MailMainScreen.getRadioOff(),
				MailMainScreen.getRadioOff(), MailMainScreen.getRadioOff(), MailMainScreen.getRadioOff() };
		labelIds = new int[] { 106, 107, 108, 109, 110, 111 };
	}

	public final void render() {
		super.render();
		MailMainScreen.drawSoftKeysFor(canvas, 0, 1);
	}

	/**
	 * A 20-pixel title above six 15-pixel rows, each led by the digit that picks it.
	 */
	final void drawBackground() {
		Graphics g = canvas.bufferGraphics;
		TextRenderer r = canvas.textRenderer;
		g.setClip(left, top, width, height);
		g.setColor(16777215);
		g.fillRect(left, top, width, height);
		g.setColor(0);
		g.fillRect(left, top, width, 20);
		r.setFontIndex(0);
		r.setBold(true);
		r.setColor(16777215);
		r.drawText(g, MailMainScreen.getStrings()[105], left + width / 2, top + (20 - r.glyphHeight()) / 2, TextRenderer.ALIGN_CENTER);
		r.setBold(false);
		for (int i = 0; i < labelIds.length; i++) {
			int y = top + 20 + i * 15;
			r.setColor(0);
			if (i == selectedIndex) {
				g.setColor(255);
				g.fillRect(left, y, width, 15);
				r.setColor(16777215);
			}
			r.drawText(g, (i + 1) + " " + MailMainScreen.getStrings()[labelIds[i]], left + 4, y + (15 - r.glyphHeight()) / 2, TextRenderer.ALIGN_LEFT);
		}
		g.setColor(0);
		g.drawRect(left, top, width - 1, height - 1);
	}

	public final void onKey(int key) {
		super.onKey(key);
		if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
			MailMainScreen.getMidlet(canvas).destroyApp(false);
		} else if (key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) {
			choose(selectedIndex + 1);
		} else if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM6) {
			choose(key - Canvas.KEY_NUM0);
		}
	}

	private void choose(int deviceType) {
		IoUtils.saveBytes("wmail_profile1", new byte[] { (byte) deviceType });
		// main hands every call to subCanvas once it is set; this canvas's thread then ends after
		// the current tick.
		main app = MailMainScreen.getMidlet(canvas);
		app.subCanvas = new MailMainScreen(app);
		Display.getDisplay(app).setCurrent(app.subCanvas);
		canvas.stopThread();
	}
}
