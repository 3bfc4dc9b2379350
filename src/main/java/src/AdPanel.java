/*
 * Browses the device file system to pick an attachment. render() rebuilds the name list from the
 * current path and resets the selection; drawBackground() paints a window of rows scrolled so the
 * selection shows; onKey() moves the selection, changes path and calls render() again, or records
 * the chosen file and returns to the compose menu.
 */
package src;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;

/**
 * File picker for attachments (FileConnection). It lists the roots, then folders; a picked file's
 * URL goes into main.attachmentUrls and its name into main.attachmentNames.
 */
final class AdPanel extends Widget {

	private final MailMainScreen owner;

	// "" lists the roots, otherwise a folder such as "root1/photos/".
	private String path = "";

	private final Vector names = new Vector();

	private int selected;

	AdPanel(MailMainScreen owner, int x, int y, int width, int height) {
		super(owner, x, y, width, height);
		this.owner = owner;
	}

	public final void render() {
		// The list is rebuilt on every render, so the selection always starts at the top.
		names.removeAllElements();
		selected = 0;
		try {
			Enumeration e;
			if (path.equals("")) {
				e = FileSystemRegistry.listRoots();
			} else {
				// In folders ".." is always row 0, so Select on the first row goes up a level.
				names.addElement("..");
				FileConnection folder = (FileConnection) Connector.open("file:///" + path, Connector.READ);
				e = folder.list();
				folder.close();
			}
			while (e.hasMoreElements()) {
				names.addElement(e.nextElement());
			}
		} catch (Exception ex) {
		}
		super.render();
		MailMainScreen.drawSoftKeysFor(owner, 0, 2);
	}

	final void drawBackground() {
		super.drawBackground();
		Graphics g = owner.bufferGraphics;
		TextRenderer renderer = owner.textRenderer;
		renderer.setFontIndex(0);
		renderer.setBold(false);
		int rowHeight = renderer.glyphHeight() + 4;
		int visible = height / rowHeight;
		// The selection is kept on the last visible row: with 5 visible rows and selected 7, rows
		// 3 to 7 are drawn.
		int first = selected < visible ? 0 : selected - visible + 1;
		for (int i = first; i < names.size() && i < first + visible; i++) {
			int y = top + (i - first) * rowHeight;
			renderer.setColor(0);
			if (i == selected) {
				g.setColor(255);
				g.fillRect(left, y, width, rowHeight);
				renderer.setColor(16777215);
			}
			renderer.drawText(g, (String) names.elementAt(i), left + 4, y + 2, TextRenderer.ALIGN_LEFT);
		}
	}

	public final void onKey(int key) {
		if (key == MailMainScreen.getKeyUp() && selected > 0) {
			selected--;
			drawBackground();
			owner.repaintNow();
		} else if (key == MailMainScreen.getKeyDown() && selected < names.size() - 1) {
			selected++;
			drawBackground();
			owner.repaintNow();
		} else if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
			owner.composeMenu.render();
		} else if ((key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) && names.size() > 0) {
			String name = (String) names.elementAt(selected);
			if (name.equals("..")) {
				// Cuts the last folder: "root1/photos/" searches back from index 11, finds '/' at
				// 5 and keeps "root1/"; "root1/" finds none, giving "" and the roots.
				path = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
				render();
			} else if (name.endsWith("/")) {
				path = path + name;
				render();
			} else {
				main app = MailMainScreen.getMidlet(owner);
				// attachmentCount is the next free slot in both parallel arrays, then advances.
				app.attachmentUrls[app.attachmentCount] = "file:///" + path + name;
				app.attachmentNames[app.attachmentCount] = name;
				app.attachmentCount++;
				owner.composeMenu.render();
			}
		}
	}

	/**
	 * Drops every attachment, the photo included.
	 */
	final void hide() {
		main app = MailMainScreen.getMidlet(owner);
		app.attachmentCount = 0;
		for (int i = 0; i < app.attachmentUrls.length; i++) {
			app.attachmentUrls[i] = "";
			app.attachmentNames[i] = "";
		}
	}
}
