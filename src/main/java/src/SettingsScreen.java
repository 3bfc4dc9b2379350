package src;

final class SettingsScreen extends FocusableItem {

	private final MailMainScreen midlet;

	private boolean editing;

	SettingsScreen(MailMainScreen midlet, int x, int y, int width, int height) {
		super(midlet, x, y, width, height);
		this.midlet = midlet;

		columns = 4;
		itemHeight = 4;
		if (GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
			columns = 2;
			itemHeight = 1;
		}

		MenuIcon[] menuIcons = { MailMainScreen.getIconDelete(), MailMainScreen.getIconDelete(), MailMainScreen.getIconDelete() };
		int[] ids = { 185, 186, 187 };
		this.options = menuIcons;
		this.labelIds = ids;
	}

	public final void setEditing(boolean editing) {
		super.render();
		this.editing = editing;

		MailMainScreen.drawSoftKeysFor(midlet, 128, 2);
	}

	public final void drawBackground() {
		try {
			midlet.textRenderer.setFontIndex(0);
			midlet.textRenderer.setBold(false);

			midlet.bufferGraphics.setColor(16777215);
			midlet.bufferGraphics.setClip(left, top, width, height);
			midlet.bufferGraphics.fillRect(left, top, width, height);

			MailMainScreen.getHeaderBg().draw(left, top, 0);

			if (width > 176) {
				MailMainScreen.getHeaderBg().draw(176 + left, top, 0);
			}

			midlet.textRenderer.setColor(16777215);

			midlet.textRenderer.drawText(midlet.bufferGraphics, MailMainScreen.getStrings()[227], left, top, TextRenderer.ALIGN_LEFT);

			int x = left + columns + 13 + itemHeight;
			int y = top + 20;
			// rows are 35 pixels apart below a 20 pixel header
			int lastVisibleRow = (height - 20) / 35 - 1;

			if (this.selectedIndex > lastVisibleRow) {
				y -= 35 * (this.selectedIndex - lastVisibleRow);
			}

			boolean[] flags = { !midlet.quietMode, midlet.quietMode, midlet.showAds, midlet.notifyNewOnly };

			for (int row = 0; row < 3; row++) {
				if (y > top + 19 && y + 30 < top + height) {
					if (this.selectedIndex == row) {
						MailMainScreen.getListHighlight().draw(left, y, 0);

						if (width > 176) {
							MailMainScreen.getListHighlight().draw(176 + left, y, 0);
						}

						midlet.textRenderer.setColor(16777215);
					} else {
						midlet.bufferGraphics.setColor(13421772);
						midlet.bufferGraphics.fillRect(left, y, width, 30);

						midlet.textRenderer.setColor(0);
					}

					if (row == 0) {
						if (!midlet.quietMode) {
							MailMainScreen.getRadioOn().draw(left + columns + 2, y + 8, 0);
						} else {
							MailMainScreen.getRadioOff().draw(left + columns + 2, y + 8, 0);
						}
					}

					if (row == 1) {
						if (midlet.quietMode) {
							MailMainScreen.getRadioOn().draw(left + columns + 2, y + 8, 0);
						} else {
							MailMainScreen.getRadioOff().draw(left + columns + 2, y + 8, 0);
						}
					}

					if (row == 2) {
						if (flags[row]) {
							MailMainScreen.getCheckOn().draw(left + columns, y + 8, 0);
						} else {
							MailMainScreen.getCheckOff().draw(left + columns, y + 8, 0);
						}
					}

					midlet.textRenderer.drawText(midlet.bufferGraphics,
							MailMainScreen.getStrings()[labelIds[row]], x, y + 8,
							TextRenderer.ALIGN_LEFT);
				}
				y += 35;
			}
		} catch (Exception e) {
		}
	}

	public final void onKey(int key) {
		try {
			super.onKey(key);

			if (key == MailMainScreen.getKeyCodeC() || key == MailMainScreen.getKeyCodeD()) {
				midlet.loadNotifySettings();

				if (editing) {
					midlet.recipientPicker.render();
				} else {
					midlet.textAreaField.render();
				}
			}

			if (key == MailMainScreen.drawBorder()) {
				midlet.saveNotifySettings();
			}

			if (key == MailMainScreen.getKeyCodeA()) {
				switch (selectedIndex) {
				case 0:
				case 1:
					midlet.quietMode = selectedIndex == 1;
					midlet.quietFlag = midlet.quietMode ? 1 : 0;
					break;
				case 2:
					midlet.showAds = !midlet.showAds;
				}

				drawBackground();
				midlet.repaintNow();
			}
		} catch (Exception e) {
		}
	}
}
