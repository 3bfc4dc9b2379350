package src;

/**
 * Popup of main-menu entry 157: the ready texts to support (OptionMenu), or a message to the
 * service address, whose back key returns here (folderIndex 4).
 */
final class AlertView extends FocusableItem {

	private final MailMainScreen owner;

	AlertView(MailMainScreen owner, int x, int y, int width, int height) {
		super(owner, x, y, width, height);
		this.owner = owner;
		options = new MenuIcon[] { MailMainScreen.getIconMail(), MailMainScreen.getIconReply() };
		labelIds = new int[] { 158, 159 };
	}

	public final void render() {
		// A message to the service that was left unsent ends here.
		owner.toServiceAddress = false;
		owner.folderIndex = 0;
		super.render();
	}

	public final void onKey(int key) {
		super.onKey(key);
		if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
			owner.mainContainer.render();
		} else if (key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) {
			if (selectedIndex == 0) {
				owner.readyTextsMenu.render();
			} else {
				// toServiceAddress makes MessageForm fill in the service address.
				main app = MailMainScreen.getMidlet(owner);
				owner.toServiceAddress = true;
				owner.folderIndex = 4;
				owner.returnScreen = 0;
				owner.bodyEditor.reset();
				owner.composeForm.topicField.setText("");
				app.composeBox.setString("");
				app.attachmentCount = 0;
				owner.composeContainer.showChild(0);
			}
		}
	}
}
