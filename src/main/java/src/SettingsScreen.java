/*
 * Draws and handles a three-row settings list that changes flags held in MailMainScreen. Rows 0
 * and 1 work as a radio pair for largeFont, and row 2 is a checkbox for showAds. The base
 * FocusableItem.onKey runs first and moves selectedIndex. Fire on a row then changes the matching
 * flag and redraws at once, select calls saveSettings, and back calls loadSettings. setFromMessage
 * records which screen opened the list, so back can return to readerMenu or to viewOptions.
 */
package src;

final class SettingsScreen extends FocusableItem {

	private final MailMainScreen mainScreen;

	private boolean fromMessage;

	SettingsScreen(MailMainScreen mainScreen, int x, int y, int width, int height) {
		super(mainScreen, x, y, width, height);
		this.mainScreen = mainScreen;

		// columns and itemHeight are used here as pixel offsets for icons and text. The row text
		// starts at left + 21 on large layouts and at left + 16 below LAYOUT_5.
		columns = 4;
		itemHeight = 4;
		if (GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
			columns = 2;
			itemHeight = 1;
		}

		MenuIcon[] menuIcons = { MailMainScreen.getIconSettings(), MailMainScreen.getIconSettings(), MailMainScreen.getIconSettings() };
		int[] ids = { 185, 186, 187 };
		this.options = menuIcons;
		this.labelIds = ids;
	}

	/**
	 * The render happens before the flag is stored, which works because the flag is read only when
	 * back is pressed.
	 */
	public final void setFromMessage(boolean fromMessage) {
		super.render();
		this.fromMessage = fromMessage;

		MailMainScreen.drawSoftKeysFor(mainScreen, 128, 2);
	}

	public final void drawBackground() {
		try {
			mainScreen.textRenderer.setFontIndex(0);
			mainScreen.textRenderer.setBold(false);

			mainScreen.bufferGraphics.setColor(16777215);
			mainScreen.bufferGraphics.setClip(left, top, width, height);
			mainScreen.bufferGraphics.fillRect(left, top, width, height);

			MailMainScreen.getHeaderBg().draw(left, top, 0);

			// The 176-pixel header image is drawn a second time to the right on screens wider than
			// 176.
			if (width > 176) {
				MailMainScreen.getHeaderBg().draw(176 + left, top, 0);
			}

			mainScreen.textRenderer.setColor(16777215);

			mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[227], left, top, TextRenderer.ALIGN_LEFT);

			int x = left + columns + 13 + itemHeight;
			int y = top + 20;
			// rows are 35 pixels apart below a 20 pixel header
			int lastVisibleRow = (height - 20) / 35 - 1;

			if (this.selectedIndex > lastVisibleRow) {
				y -= 35 * (this.selectedIndex - lastVisibleRow);
			}

			boolean[] flags = { !mainScreen.largeFont, mainScreen.largeFont, mainScreen.showAds, mainScreen.notifyNewOnly };

			for (int row = 0; row < 3; row++) {
				// A row is drawn only when its 30-pixel band fits completely between the header
				// and the bottom edge.
				if (y > top + 19 && y + 30 < top + height) {
					if (this.selectedIndex == row) {
						MailMainScreen.getListHighlight().draw(left, y, 0);

						if (width > 176) {
							MailMainScreen.getListHighlight().draw(176 + left, y, 0);
						}

						mainScreen.textRenderer.setColor(16777215);
					} else {
						mainScreen.bufferGraphics.setColor(13421772);
						mainScreen.bufferGraphics.fillRect(left, y, width, 30);

						mainScreen.textRenderer.setColor(0);
					}

					if (row == 0) {
						if (!mainScreen.largeFont) {
							MailMainScreen.getRadioOn().draw(left + columns + 2, y + 8, 0);
						} else {
							MailMainScreen.getRadioOff().draw(left + columns + 2, y + 8, 0);
						}
					}

					if (row == 1) {
						if (mainScreen.largeFont) {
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

					mainScreen.textRenderer.drawText(mainScreen.bufferGraphics,
							MailMainScreen.getStrings()[labelIds[row]], x, y + 8,
							TextRenderer.ALIGN_LEFT);
				}
				// y moves on even for rows that are not drawn, so each row keeps its 35-pixel
				// slot.
				y += 35;
			}
		} catch (Exception e) {
		}
	}

	public final void onKey(int key) {
		try {
			// The base class runs first, so selectedIndex is already updated when fire reads it
			// below.
			super.onKey(key);

			if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
				mainScreen.loadSettings();

				if (fromMessage) {
					mainScreen.readerMenu.render();
				} else {
					mainScreen.viewOptions.render();
				}
			}

			if (key == MailMainScreen.getKeySelect()) {
				mainScreen.saveSettings();
			}

			if (key == MailMainScreen.getKeyFire()) {
				switch (selectedIndex) {
				case 0:
				case 1:
					// Row 1 turns largeFont on and row 0 turns it off, and bodyFontIndex follows
					// as 1 or 0.
					mainScreen.largeFont = selectedIndex == 1;
					mainScreen.bodyFontIndex = mainScreen.largeFont ? 1 : 0;
					break;
				case 2:
					mainScreen.showAds = !mainScreen.showAds;
				}

				// The list is redrawn and repainted at once so the radio or checkbox change shows
				// without waiting.
				drawBackground();
				mainScreen.repaintNow();
			}
		} catch (Exception e) {
		}
	}
}
