package src;

final class ToggleMenu extends SelectableScreen {
	private final MailMainScreen host;
	private boolean checked;

	ToggleMenu(MailMainScreen host, int x, int y, int width, int height) {
		super(host, 0, 0, width, height);
		this.host = host;
		SIconBitmap = 4;
		CIconBitmap = 4;
		if (GameCanvas.layoutMode < GameCanvas.layoutLimit) {
			SIconBitmap = 2;
			CIconBitmap = 1;
		}

		MenuIcon[] items = new MenuIcon[] { MailMainScreen.getGenericOption(), MailMainScreen.getGenericOption(),
				MailMainScreen.getGenericOption() };
		int[] labels = new int[] { 185, 186, 187 };
		options = items;
		labelIds = labels;
	}

	/**
	 * Besides storing the flag, this shows the screen and moves the cursor. The flag decides which
	 * screen select or OK opens.
	 */
	public final void setChecked(boolean flag) {
		super.onShow();
		checked = flag;
		MailMainScreen.moveTo(host, 128, 2);
	}

	@Override
	public final void drawFrame() {
		try {
			((GameCanvas) host).font.setSize(0);
			((GameCanvas) host).font.setBold(false);
			((GameCanvas) host).graphics.setColor(16777215);
			((GameCanvas) host).graphics.setClip(super.left, super.top, super.width, super.height);
			((GameCanvas) host).graphics.fillRect(super.left, super.top, super.width, super.height);
			MailMainScreen.getScrollBar().draw(super.left, super.top, 0);
			if (super.width > 176) {
				MailMainScreen.getScrollBar().draw(176 + super.left, super.top, 0);
			}

			((GameCanvas) host).font.setTextColor(16777215);
			byte mode = GameCanvas.layoutMode;
			byte limit = GameCanvas.layoutLimit;
			((GameCanvas) host).font.drawString(((GameCanvas) host).graphics, MailMainScreen.getStrings()[227], super.left, super.top, TextRenderer.left);
			int i = super.left + SIconBitmap + 13 + CIconBitmap;
			int i2 = super.top + 20;
			// Rows past this threshold scroll the list up. Height 160 gives 140 / 35 - 1 = 3.
			int i5 = (super.height - 20) / 35 - 1;

			if (selectedIndex > i5) {
				i2 -= 35 * (selectedIndex - i5);
			}

			// Only flags[2] is read here; rows 0 and 1 read unread directly.
			boolean[] flags = new boolean[] { !host.unread, host.unread, host.pinned, host.archived };

			// Three rows are drawn, although flags holds four values.
			for (int index = 0; index < 3; ++index) {
				if (i2 > super.top + 19 && i2 + 30 < super.top + super.height) {
					if (selectedIndex == index) {
						MailMainScreen.getHighlight().draw(super.left, i2, 0);
						if (super.width > 176) {
							MailMainScreen.getHighlight().draw(176 + super.left, i2, 0);
						}

						((GameCanvas) host).font.setTextColor(16777215);
					} else {
						((GameCanvas) host).graphics.setColor(13421772);
						((GameCanvas) host).graphics.fillRect(super.left, i2, super.width, 30);
						((GameCanvas) host).font.setTextColor(0);
					}

					// Rows 0 and 1 form a radio pair driven by unread, so exactly one of them is
					// on.
					if (index == 0) {
						if (!host.unread) {
							MailMainScreen.getRadioOn().draw(super.left + SIconBitmap + 2, i2 + 8, 0);
						} else {
							MailMainScreen.getRadioOff().draw(super.left + SIconBitmap + 2, i2 + 8, 0);
						}
					}

					if (index == 1) {
						if (host.unread) {
							MailMainScreen.getRadioOn().draw(super.left + SIconBitmap + 2, i2 + 8, 0);
						} else {
							MailMainScreen.getRadioOff().draw(super.left + SIconBitmap + 2, i2 + 8, 0);
						}
					}

					// Row 2 is a checkbox showing pinned.
					if (index == 2) {
						if (flags[index]) {
							MailMainScreen.getCheckOn().draw(super.left + SIconBitmap, i2 + 8, 0);
						} else {
							MailMainScreen.getCheckOff().draw(super.left + SIconBitmap, i2 + 8, 0);
						}
					}

					((GameCanvas) host).font.drawString(((GameCanvas) host).graphics, MailMainScreen.getStrings()[labelIds[index]], i, i2 + 8, TextRenderer.left);
				}

				i2 += 35;
			}
		} catch (Exception e) {
			;
		}

	}

	@Override
	public final void onCommand(int i) {
		try {
			super.onCommand(i);
			if (i == MailMainScreen.getSelectId() || i == MailMainScreen.getOkId()) {
				// Data is reloaded before either screen is shown.
				host.reloadAll();
				if (checked) {
					host.listScreen.onShow();
				} else {
					host.otherScreen.onShow();
				}
			}

			if (i == MailMainScreen.getBackId()) {
				host.finish();
			}

			if (i == MailMainScreen.getMenuId()) {
				switch (selectedIndex) {
				// Either radio row flips unread, and unreadIndex follows it as 1 or 0.
				case 0:
				case 1:
					host.unread = !host.unread;
					host.unreadIndex = host.unread ? 1 : 0;
					break;
				case 2:
					host.pinned = !host.pinned;
				}

				// Every menu press redraws, even for a row that changed nothing.
				drawFrame();
				((GameCanvas) host).updateScreen();
			}
		} catch (Exception e) {
			;
		}

	}
}
