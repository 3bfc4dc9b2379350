package src;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen page of the program's view options; its entry opens the view settings
 * (SettingsScreen), whose back key returns here.
 */
final class TextAreaItem extends FocusableItem {

	private final MailMainScreen owner;

	TextAreaItem(MailMainScreen owner, int x, int y, int width, int height) {
		super(owner, x, y, width, height);
		this.owner = owner;
		options = new MenuIcon[] { MailMainScreen.getIconDelete() };
		labelIds = new int[] { 227 };
	}

	/**
	 * The look of SettingsScreen: a titled header, then 30-pixel rows 35 pixels apart.
	 */
	final void drawBackground() {
		Graphics g = owner.bufferGraphics;
		TextRenderer r = owner.textRenderer;
		g.setClip(left, top, width, height);
		g.setColor(16777215);
		g.fillRect(left, top, width, height);
		MailMainScreen.getHeaderBg().draw(left, top, 0);
		if (width > 176) {
			MailMainScreen.getHeaderBg().draw(left + 176, top, 0);
		}
		r.setFontIndex(0);
		r.setBold(false);
		r.setColor(16777215);
		r.drawText(g, MailMainScreen.getStrings()[184], left + 3, top + 2, TextRenderer.ALIGN_LEFT);
		for (int row = 0; row < labelIds.length; row++) {
			int y = top + 20 + row * 35;
			if (row == selectedIndex) {
				MailMainScreen.getListHighlight().draw(left, y, 0);
				if (width > 176) {
					MailMainScreen.getListHighlight().draw(left + 176, y, 0);
				}
				r.setColor(16777215);
			} else {
				g.setColor(13421772);
				g.fillRect(left, y, width, 30);
				r.setColor(0);
			}
			r.drawText(g, MailMainScreen.getStrings()[labelIds[row]], left + 8, y + 8, TextRenderer.ALIGN_LEFT);
		}
	}

	public final void onKey(int key) {
		super.onKey(key);
		if (key == MailMainScreen.getKeyCodeC() || key == MailMainScreen.getKeyCodeD()) {
			owner.smsField.render();
		} else if (key == MailMainScreen.drawBorder() || key == MailMainScreen.getKeyCodeA()) {
			owner.statusView.setEditing(false);
		}
	}
}
