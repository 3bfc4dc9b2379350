package src;

final class MainMenu extends MenuFrame {
	private final MailMainScreen host;

	MainMenu(MailMainScreen host, int x, int y, int width, int height) {
		super(host, x, y, width, height);
		this.host = host;
		MenuIcon[] items = new MenuIcon[] { MailMainScreen.getMenuOption1(), MailMainScreen.getMenuOption2(), MailMainScreen.getMenuOption3(), MailMainScreen.getMenuOption4(),
				MailMainScreen.getGenericOption(), MailMainScreen.getMenuOption6(), MailMainScreen.getMenuOption7(), MailMainScreen.getMenuOption8() };
		MenuIcon[] shortItems = new MenuIcon[] { MailMainScreen.getMenuOption1(), MailMainScreen.getMenuOption2(), MailMainScreen.getMenuOption3(), MailMainScreen.getMenuOption4(),
				MailMainScreen.getGenericOption(), MailMainScreen.getMenuOption6(), MailMainScreen.getMenuOption7() };
		int[] labels = new int[] { 4, 28, 13, 6, 7, 157, 8, 166 };
		int[] shortLabels = { 4, 28, 13, 6, 7, 157, 8 };
		// Content is 176 pixels wide and gets centred on wider screens; width 240 gives an indent
		// of 32.
		if (width > 190) {
			indent = (width - 176) / 2;
		}

		selectable = true;
		// The eighth entry (label 166, which exits) appears only when settings are enabled and the
		// mode is modeA or modeB. Otherwise the list has seven entries and case 7 is never
		// reached.
		if (((GameCanvas) host).settings.enabled && (GameCanvas.mode == GameCanvas.modeA || GameCanvas.mode == GameCanvas.modeB)) {
			labelIds = labels;
			options = items;
		} else {
			labelIds = shortLabels;
			options = shortItems;
		}

	}

	@Override
	public final void onCommand(int i) {
		super.onCommand(i);
		// The select id ends the application outright.
		if (i == MailMainScreen.getSelectId()) {
			MailMainScreen.getMidlet(host).destroyApp(false);
		}

		if (i == MailMainScreen.getBackId() || i == MailMainScreen.getMenuId()) {
			switch (selectedIndex) {
			case 0:
				host.inboxMenu.onShow();
				break;
			case 1:
				// Before the folder screen opens, the compose index is reset and folderLoaded is
				// cleared.
				host.composeIndex = 0;
				host.folderLoaded = false;
				host.folderScreen.onShow();
				break;
			case 2:
				host.accountMenu.onShow();
				break;
			case 3:
				host.messageList.onShow();
				break;
			case 4:
				host.settingsScreen.onShow();
				break;
			case 5:
				host.optionsScreen.onShow();
				break;
			case 6:
				// started is cleared before the exit screen is shown.
				host.started = false;
				host.exitScreen.onShow();
				break;
			case 7:
				MailMainScreen.getMidlet(host).exit();
			}
		}

	}
}
