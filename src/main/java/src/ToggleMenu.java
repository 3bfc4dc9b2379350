/*
 * Shows a three-row display settings panel, with two radio rows choosing small or large font and a
 * checkbox for showAds, each painted from the host's flags. setFromMessage opens it and records
 * whether it was reached from the message reader. Fire changes the highlighted flag and repaints
 * at once, but only the left soft key calls saveSettings. The back keys call loadSettings and then
 * open readerMenu or viewOptions according to that recorded flag.
 */
package src;

final class ToggleMenu extends SelectableScreen {
	private final MailMainScreen host;
	private boolean fromMessage;

	ToggleMenu(MailMainScreen host, int x, int y, int width, int height) {
		super(host, x, y, width, height);
		this.host = host;
		// In drawBackground, columns and itemHeight serve as small pixel offsets for icons and
		// labels rather than grid sizes; layouts below LAYOUT_5 use the narrower offsets.
		columns = 4;
		itemHeight = 4;
		if (GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
			columns = 2;
			itemHeight = 1;
		}

		MenuIcon[] items = new MenuIcon[] { MailMainScreen.getIconSettings(), MailMainScreen.getIconSettings(),
				MailMainScreen.getIconSettings() };
		int[] labels = new int[] { 185, 186, 187 };
		options = items;
		labelIds = labels;
	}

	/**
	 * Besides storing the flag, this shows the screen and moves the cursor. The flag decides which
	 * screen the back keys open.
	 */
	public final void setFromMessage(boolean flag) {
		super.render();
		fromMessage = flag;
		MailMainScreen.drawSoftKeysFor(host, 128, 2);
	}

	@Override
	public final void drawBackground() {
		try {
			host.textRenderer.setFontIndex(0);
			host.textRenderer.setBold(false);
			host.bufferGraphics.setColor(16777215);
			host.bufferGraphics.setClip(super.left, super.top, super.width, super.height);
			host.bufferGraphics.fillRect(super.left, super.top, super.width, super.height);
			MailMainScreen.getHeaderBg().draw(super.left, super.top, 0);
			// Wider screens get a second copy of the 176-pixel header image placed beside the
			// first.
			if (super.width > 176) {
				MailMainScreen.getHeaderBg().draw(176 + super.left, super.top, 0);
			}

			host.textRenderer.setColor(16777215);
			host.textRenderer.drawText(host.bufferGraphics, MailMainScreen.getStrings()[227], super.left, super.top, TextRenderer.ALIGN_LEFT);
			// Label x offset: 4 + 13 + 4 = 21 pixels from left on larger layouts, and 2 + 13 + 1 =
			// 16 on smaller ones.
			int x = super.left + columns + 13 + itemHeight;
			int y = super.top + 20;
			// Rows are 35 pixels apart below a 20-pixel header. With height 100, 80 / 35 - 1 = 1,
			// so selecting row 2 shifts every row up 35 pixels to bring it into view.
			int lastVisibleRow = (super.height - 20) / 35 - 1;

			if (selectedIndex > lastVisibleRow) {
				y -= 35 * (selectedIndex - lastVisibleRow);
			}

			// Only flags[2] is read here; rows 0 and 1 read largeFont directly.
			boolean[] flags = new boolean[] { !host.largeFont, host.largeFont, host.showAds, host.notifyNewOnly };

			for (int row = 0; row < 3; ++row) {
				// Rows that would overlap the header or the bottom edge are skipped. In that
				// example row 0 sits at top - 15 and is not drawn, while row 2 starts at top + 55
				// and ends at 85, which is inside the box.
				if (y > super.top + 19 && y + 30 < super.top + super.height) {
					if (selectedIndex == row) {
						MailMainScreen.getListHighlight().draw(super.left, y, 0);
						if (super.width > 176) {
							MailMainScreen.getListHighlight().draw(176 + super.left, y, 0);
						}

						host.textRenderer.setColor(16777215);
					} else {
						host.bufferGraphics.setColor(13421772);
						host.bufferGraphics.fillRect(super.left, y, super.width, 30);
						host.textRenderer.setColor(0);
					}

					// Rows 0 and 1 form a radio pair driven by largeFont, so exactly one of them is
					// on.
					if (row == 0) {
						if (!host.largeFont) {
							MailMainScreen.getRadioOn().draw(super.left + columns + 2, y + 8, 0);
						} else {
							MailMainScreen.getRadioOff().draw(super.left + columns + 2, y + 8, 0);
						}
					}

					if (row == 1) {
						if (host.largeFont) {
							MailMainScreen.getRadioOn().draw(super.left + columns + 2, y + 8, 0);
						} else {
							MailMainScreen.getRadioOff().draw(super.left + columns + 2, y + 8, 0);
						}
					}

					// Row 2 is a checkbox showing showAds.
					if (row == 2) {
						if (flags[row]) {
							MailMainScreen.getCheckOn().draw(super.left + columns, y + 8, 0);
						} else {
							MailMainScreen.getCheckOff().draw(super.left + columns, y + 8, 0);
						}
					}

					host.textRenderer.drawText(host.bufferGraphics, MailMainScreen.getStrings()[labelIds[row]], x, y + 8, TextRenderer.ALIGN_LEFT);
				}

				y += 35;
			}
		} catch (Exception e) {
			;
		}

	}

	@Override
	public final void onKey(int key) {
		try {
			super.onKey(key);
			if (key == MailMainScreen.getKeyBackSoft() || key == MailMainScreen.getKeyBack()) {
				host.loadSettings();
				if (fromMessage) {
					host.readerMenu.render();
				} else {
					host.viewOptions.render();
				}
			}

			if (key == MailMainScreen.getKeySelect()) {
				host.saveSettings();
			}

			if (key == MailMainScreen.getKeyFire()) {
				switch (selectedIndex) {
				// Row 1 turns largeFont on and row 0 off, and bodyFontIndex follows it as 1 or 0.
				case 0:
				case 1:
					host.largeFont = selectedIndex == 1;
					host.bodyFontIndex = host.largeFont ? 1 : 0;
					break;
				case 2:
					host.showAds = !host.showAds;
				}

				// The panel is redrawn and flushed at once, so the changed radio or checkbox shows
				// without waiting for a full render.
				drawBackground();
				host.repaintNow();
			}
		} catch (Exception e) {
			;
		}

	}
}
