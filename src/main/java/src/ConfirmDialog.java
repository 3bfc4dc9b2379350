package src;

import javax.microedition.lcdui.Graphics;

/**
 * Asks whether to send the ready text (editingReadyText) to support, over the text itself. Yes sends
 * it with MailMainScreen.sendToSupport; no goes back to the list of ready texts.
 */
final class ConfirmDialog extends Widget {

	private final MailMainScreen owner;

	ConfirmDialog(MailMainScreen owner, int x, int y, int width, int height) {
		super(owner, x, y, width, height);
		this.owner = owner;
	}

	public final void render() {
		owner.composeContainer.drawInactive();
		super.render();
		MailMainScreen.drawSoftKeysFor(owner, 0, 22);
	}

	final void drawBackground() {
		super.drawBackground();
		Graphics g = owner.bufferGraphics;
		TextRenderer r = owner.textRenderer;
		g.setColor(0);
		g.drawRect(left, top, width - 1, height - 1);
		r.setFontIndex(0);
		r.setBold(true);
		r.setColor(16711680);
		r.drawText(g, MailMainScreen.getStrings()[26] + "?", left + width / 2, top + (height - r.glyphHeight()) / 2, TextRenderer.ALIGN_CENTER);
	}

	public final void onKey(int key) {
		if (key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) {
			int result = owner.sendToSupport();
			// A cancelled wait has already brought up the main menu.
			if (owner.activeWidget != this) {
				return;
			}
			if (result == 0) {
				owner.showMessage(MailMainScreen.getStrings()[62], MailMainScreen.getStrings()[63], "", 3);
			} else if (result == 1) {
				owner.showNetworkError(2);
			} else if (result == 2) {
				owner.showMessage(MailMainScreen.getStrings()[100], MailMainScreen.getStrings()[101], "", 4);
			} else {
				owner.showNetworkError(0);
			}
			owner.mainContainer.render();
		} else if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
			owner.readyTextsMenu.render();
		}
	}
}
