package src;

/**
 * The settings menu: account, POP3, spam filter, mail check and view. Back leads to the main menu.
 */
final class SmsScreen extends FocusableItem {

	private final MailMainScreen owner;

	SmsScreen(MailMainScreen owner, int x, int y, int width, int height) {
		super(owner, x, y, width, height);
		this.owner = owner;
		columns = 3;
		itemHeight = 48;
		if (GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
			itemHeight = 30;
		}
		options = new MenuIcon[] { MailMainScreen.getIconStar(), MailMainScreen.getIconReply(), MailMainScreen.getIconCheck(), MailMainScreen.getIconMail(),
				MailMainScreen.getIconSettings() };
		labelIds = new int[] { 112, 113, 178, 114, 184 };
	}

	public final void onKey(int key) {
		super.onKey(key);
		if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
			owner.mainContainer.render();
		} else if (key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) {
			switch (selectedIndex) {
			case 0:
			case 1:
				// The account form (mode 0) or the POP3 form (mode 1), under the settings title of
				// their container.
				owner.accountForm.parent.drawBackground();
				owner.accountForm.setup(selectedIndex, false);
				break;
			case 2:
				owner.spamFilterMenu.render();
				break;
			case 3:
				owner.mailCheckSettings.render();
				break;
			case 4:
				owner.viewOptions.render();
			}
		}
	}
}
