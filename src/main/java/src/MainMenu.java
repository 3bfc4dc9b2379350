package src;

final class MainMenu extends MenuFrame {
	private final MailMainScreen host;

	MainMenu(MailMainScreen host, int x, int y, int width, int height) {
		super(host, x, y, width, height);
		this.host = host;
		MenuIcon[] items = new MenuIcon[] { MailMainScreen.getIconHome(), MailMainScreen.getIconReply(), MailMainScreen.getIconForward(), MailMainScreen.getIconDelete(),
				MailMainScreen.getIconSettings(), MailMainScreen.getMenuIcon(), MailMainScreen.getIconMenu(), MailMainScreen.getToBackIcon() };
		MenuIcon[] shortItems = new MenuIcon[] { MailMainScreen.getIconHome(), MailMainScreen.getIconReply(), MailMainScreen.getIconForward(), MailMainScreen.getIconDelete(),
				MailMainScreen.getIconSettings(), MailMainScreen.getMenuIcon(), MailMainScreen.getIconMenu() };
		int[] labels = new int[] { 4, 28, 13, 6, 7, 157, 8, 166 };
		int[] shortLabels = { 4, 28, 13, 6, 7, 157, 8 };
		// Content is 176 pixels wide and gets centred on wider screens; width 240 gives an indent
		// of 32.
		if (width > 190) {
			indent = (width - 176) / 2;
		}

		selectable = true;
		// The eighth entry (label 166, which sends the app to the background) appears only when the
		// midlet is active and the device type is 1 or 3. Otherwise the list has seven entries and case 7 is never
		// reached.
		if (host.midlet.active && (GameCanvas.deviceType == GameCanvas.DEVICE_TYPE_1 || GameCanvas.deviceType == GameCanvas.DEVICE_TYPE_3)) {
			labelIds = labels;
			options = items;
		} else {
			labelIds = shortLabels;
			options = shortItems;
		}

	}

	@Override
	public final void onKey(int key) {
		super.onKey(key);
		// The right soft key ends the application outright.
		if (key == MailMainScreen.getKeyBackSoft()) {
			MailMainScreen.getMidlet(host).destroyApp(false);
		}

		if (key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) {
			switch (selectedIndex) {
			case 0:
				host.fetchMailContainer.render();
				break;
			case 1:
				// Before the folder screen opens, folderIndex (folder 0) is reset and inMailingList is
				// cleared.
				host.folderIndex = 0;
				host.inMailingList = false;
				host.listContainer.render();
				break;
			case 2:
				host.writeMenu.render();
				break;
			case 3:
				host.addressBookContainer.render();
				break;
			case 4:
				host.settingsPopup.render();
				break;
			case 5:
				host.supportMenu.render();
				break;
			case 6:
				// toServiceAddress is cleared before attachmentsContainer is shown.
				host.toServiceAddress = false;
				host.attachmentsContainer.render();
				break;
			case 7:
				MailMainScreen.getMidlet(host).moveToBackground();
			}
		}

	}
}
