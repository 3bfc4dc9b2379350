package src;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * The camera screen. The viewfinder fills the canvas; fire or the left soft key takes a JPEG
 * snapshot into bytes, which main.onPhotoTaken registers as the "FOTO" attachment.
 */
final class Resources extends Canvas {

	byte[] bytes;

	private final main app;

	private Player player;

	private VideoControl video;

	Resources(main app) {
		setFullScreenMode(true);
		this.app = app;
	}

	final void open() {
		try {
			player = Manager.createPlayer("capture://video");
			player.realize();
			video = (VideoControl) player.getControl("VideoControl");
			video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
			video.setVisible(true);
			player.start();
		} catch (Exception e) {
			// No camera on this host: say so, then go back to the compose menu.
			close();
			Display.getDisplay(app).setCurrent(new Alert(null, MailMainScreen.getStrings()[190], null, AlertType.INFO), app.getCanvas());
		}
	}

	private void close() {
		if (player != null) {
			player.close();
		}
		player = null;
		video = null;
	}

	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(16777215);
		g.drawString(MailMainScreen.getStrings()[191], getWidth() / 2, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
	}

	protected final void keyPressed(int key) {
		if ((key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) && video != null) {
			try {
				bytes = video.getSnapshot("encoding=jpeg");
				close();
				app.onPhotoTaken();
				app.getCanvas().composeMenu.render();
			} catch (Exception e) {
			}
		} else if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
			close();
			Display.getDisplay(app).setCurrent(app.getCanvas());
		}
	}
}
