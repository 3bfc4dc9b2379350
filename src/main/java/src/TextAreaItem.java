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
		options = new MenuIcon[] { MailMainScreen.getIconSettings() };
		labelIds = new int[] { 227 };
	}

	/**
	 * The look of SettingsScreen: a titled header, then 30-pixel rows 35 pixels apart.
	 */
	final void drawBackground() {
		Graphics g = owner.bufferGraphics;
		TextRenderer r = owner.textRenderer;
		drawPage(owner, this, 184);
		for (int row = 0; row < labelIds.length; row++) {
			int y = top + 20 + row * 35;
			drawRow(owner, this, y, row == selectedIndex);
			r.drawText(g, MailMainScreen.getStrings()[labelIds[row]], left + 8, y + 8, TextRenderer.ALIGN_LEFT);
		}
	}

	/**
	 * Clears the page and draws its header strip with the title; the renderer is left white.
	 */
	static void drawPage(MailMainScreen owner, Widget page, int titleId) {
		Graphics g = owner.bufferGraphics;
		g.setClip(page.left, page.top, page.width, page.height);
		g.setColor(16777215);
		g.fillRect(page.left, page.top, page.width, page.height);
		MailMainScreen.getHeaderBg().draw(page.left, page.top, 0);
		if (page.width > 176) {
			MailMainScreen.getHeaderBg().draw(page.left + 176, page.top, 0);
		}
		owner.textRenderer.setFontIndex(0);
		owner.textRenderer.setBold(false);
		owner.textRenderer.setColor(16777215);
		owner.textRenderer.drawText(g, MailMainScreen.getStrings()[titleId], page.left + 3, page.top + 2, TextRenderer.ALIGN_LEFT);
	}

	/**
	 * A 30-pixel row: the highlight with white text when focused, else grey with black text.
	 */
	static void drawRow(MailMainScreen owner, Widget page, int y, boolean focused) {
		if (focused) {
			MailMainScreen.getListHighlight().draw(page.left, y, 0);
			if (page.width > 176) {
				MailMainScreen.getListHighlight().draw(page.left + 176, y, 0);
			}
			owner.textRenderer.setColor(16777215);
		} else {
			owner.bufferGraphics.setColor(13421772);
			owner.bufferGraphics.fillRect(page.left, y, page.width, 30);
			owner.textRenderer.setColor(0);
		}
	}

	public final void onKey(int key) {
		super.onKey(key);
		if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
			owner.settingsPopup.render();
		} else if (key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) {
			owner.viewSettings.setFromMessage(false);
		}
	}
}
