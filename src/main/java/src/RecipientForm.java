package src;

import javax.microedition.lcdui.Display;

/**
 * The compose body: a text area edited through the MIDlet's TextBox, with the attachment names
 * listed under it. recipient and subject keep the address and topic of an opened draft.
 */
final class RecipientForm extends TextField
{
	public String recipient;
	public String subject;
	private final MailMainScreen app;

	RecipientForm(final MailMainScreen app, final int x, final int y,
			final int w, final int h, final TextRenderer textRenderer) {
		super(app, x, y, w, h, textRenderer);
		this.app = app;
		this.recipient = "";
		this.subject = "";
	}

	/**
	 * The right and left soft keys close the form before their action. The base class still receives
	 * every key afterwards.
	 */
	public final void handleKey(final int key) {
		if (key == MailMainScreen.getKeyBackSoft()) {
			this.leave();
			this.app.cancelTextBox(false);
		}
		if (key == MailMainScreen.getKeySelect()) {
			this.leave();
			this.app.acceptTextBox();
		}
		super.handleKey(key);
	}

	public final void drawItems() {
		super.drawItems();
		// Pending items are stacked upward from just above the compose area's bottom, 15 pixels
		// per line.
		if (MailMainScreen.getMidlet(this.app).attachmentCount > 0) {
			for (int i = 0; i < MailMainScreen.getMidlet(this.app).attachmentCount; ++i) {
				super.textRenderer.drawText(
						this.app.bufferGraphics, new StringBuffer()
								.append(MailMainScreen.getStrings()[212])
								.append(MailMainScreen.getMidlet(this.app).attachmentNames[i])
								.toString(), 3,
						this.app.composeContainer.getContentHeight() - 5 - i * 15,
						TextRenderer.ALIGN_LEFT);
			}
		}
	}

	public final void showForm() {
		// Only when folderIndex is 1 are both fields prefilled from mailList; otherwise the
		// previous values stay.
		if (this.app.folderIndex == 1) {
			this.recipient = this.app.mailList.getFrom();
			this.subject = this.app.mailList.getTopic();
		}
		this.app.textBoxTarget = 0;
		MailMainScreen.getMidlet(this.app).composeBox
				.setTitle(MailMainScreen.getStrings()[5]);
		Display.getDisplay(MailMainScreen.getMidlet(this.app)).setCurrent(
				MailMainScreen.getMidlet(this.app).composeBox);
	}
}
