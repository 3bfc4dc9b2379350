package src;

/**
 * Popup of main-menu entry 13: a new message, the drafts folder or the sent folder. Back from
 * either folder returns here.
 */
final class LoginPanel extends FocusableItem {

	private final MailMainScreen owner;

	LoginPanel(MailMainScreen owner, int x, int y, int width, int height) {
		super(owner, x, y, width, height);
		this.owner = owner;
		options = new MenuIcon[] { MailMainScreen.getIconMail(), MailMainScreen.getIconStar(), MailMainScreen.getIconCheck() };
		// Rows 1 and 2 are the folder numbers that folderIndex takes.
		labelIds = new int[] { 5, 11, 12 };
	}

	public final void onKey(int key) {
		super.onKey(key);
		if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
			owner.mainContainer.render();
		} else if (key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) {
			owner.folderIndex = selectedIndex;
			if (selectedIndex == 0) {
				// An empty message with no attachments; back from it returns here.
				main app = MailMainScreen.getMidlet(owner);
				owner.bodyEditor.reset();
				owner.composeForm.topicField.setText("");
				owner.composeForm.addressField.setText("");
				app.composeBox.setString("");
				app.attachmentCount = 0;
				owner.returnScreen = 0;
				owner.composeContainer.showChild(0);
			} else {
				owner.listPage = 0;
				owner.inMailingList = false;
				owner.listContainer.render();
			}
		}
	}
}
