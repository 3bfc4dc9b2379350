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
		// Row n maps to string 160 + n, which onCommand stores as the chosen option.
		int[] labels = new int[] { 160, 161, 162, 163, 164 };
		options = items;
		labelIds = labels;
	}

	@Override
	public final void onCommand(int i) {
		super.onCommand(i);
		if (i == MailMainScreen.getSelectId() || i == MailMainScreen.getOkId()) {
			host.optionsScreen.onShow();
		}

		// Back or menu stores the chosen string, resets paging and the compose index, copies the
		// choice into the field and marks it changed.
		if (i == MailMainScreen.getBackId() || i == MailMainScreen.getMenuId()) {
			switch (selectedIndex) {
			case 0:
				host.selectedOption = MailMainScreen.getStrings()[160];
				break;
			case 1:
				host.selectedOption = MailMainScreen.getStrings()[161];
				break;
			case 2:
				host.selectedOption = MailMainScreen.getStrings()[162];
				break;
			case 3:
				host.selectedOption = MailMainScreen.getStrings()[163];
				break;
			case 4:
				host.selectedOption = MailMainScreen.getStrings()[164];
			}

			// This runs even when the selection is outside 0 to 4, keeping the previous
			// selectedOption.
			MailMainScreen.getMidlet(host).pageSize = 0;
			host.composeIndex = 0;
			MailMainScreen.getMidlet(host).field.setString(host.selectedOption);
			host.optionChanged = true;
			host.mainScreen.select(0);
		}

	}
}
