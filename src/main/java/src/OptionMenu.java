package src;

final class OptionMenu extends SelectableScreen {
	private final MailMainScreen host;

	OptionMenu(MailMainScreen host, int x, int y, int width, int height) {
		// The size is fixed at 138 by 100 whatever the caller passes.
		super(host, x, y, 138, 100);
		this.host = host;
		singleChoice = true;
		MenuIcon[] items = new MenuIcon[] { MailMainScreen.getRadioOff(), MailMainScreen.getRadioOff(), MailMainScreen.getRadioOff(), MailMainScreen.getRadioOff(),
				MailMainScreen.getRadioOff() };
		// Row n maps to string 160 + n, which onKey stores as the chosen option.
		int[] labels = new int[] { 160, 161, 162, 163, 164 };
		options = items;
		labelIds = labels;
	}

	@Override
	public final void onKey(int key) {
		super.onKey(key);
		if (key == MailMainScreen.getKeyBackSoft() || key == MailMainScreen.getKeyBack()) {
			host.supportMenu.render();
		}

		// The left soft key or fire stores the chosen string, resets paging and the compose index,
		// copies the choice into the field and marks it changed.
		if (key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) {
			switch (selectedIndex) {
			case 0:
				host.readyText = MailMainScreen.getStrings()[160];
				break;
			case 1:
				host.readyText = MailMainScreen.getStrings()[161];
				break;
			case 2:
				host.readyText = MailMainScreen.getStrings()[162];
				break;
			case 3:
				host.readyText = MailMainScreen.getStrings()[163];
				break;
			case 4:
				host.readyText = MailMainScreen.getStrings()[164];
			}

			// This runs even when the selection is outside 0 to 4, keeping the previous
			// readyText.
			MailMainScreen.getMidlet(host).attachmentCount = 0;
			host.folderIndex = 0;
			MailMainScreen.getMidlet(host).composeBox.setString(host.readyText);
			host.editingReadyText = true;
			host.composeContainer.showChild(0);
		}

	}
}
