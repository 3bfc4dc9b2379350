package src;

import javax.microedition.lcdui.Graphics;

/**
 * Mail-check settings kept in "wmail_uved1": background check, its interval (the IntervalMenu
 * popup), the 8-23 h limit, and the sound, vibration and backlight of the new-mail alert. Fire
 * toggles a row, the left soft key saves, back drops unsaved changes.
 */
final class FilterBar extends Widget {

	private final MailMainScreen owner;

	private int focusIndex;

	FilterBar(MailMainScreen owner, int x, int y, int width, int height) {
		super(owner, x, y, width, height);
		this.owner = owner;
	}

	public final void render() {
		super.render();
		MailMainScreen.drawSoftKeysFor(owner, 128, 2);
	}

	final void drawBackground() {
		paint(true);
	}

	final void drawInactive() {
		paint(false);
	}

	/**
	 * The look of SettingsScreen: a titled header, then 30-pixel rows 35 pixels apart, scrolled so
	 * the focused row shows.
	 */
	private void paint(boolean active) {
		Graphics g = owner.bufferGraphics;
		TextRenderer r = owner.textRenderer;
		TextAreaItem.drawPage(owner, this, 114);
		// Row 1 is the interval and has no check box.
		boolean[] flags = { owner.autoRefresh, false, owner.timeAware, owner.msgSound, owner.msgVibrate, owner.msgLed };
		int y = top + 20;
		int lastVisibleRow = (height - 20) / 35 - 1;
		if (focusIndex > lastVisibleRow) {
			y -= 35 * (focusIndex - lastVisibleRow);
		}
		for (int row = 0; row < flags.length; row++, y += 35) {
			if (y < top + 20 || y + 30 > top + height) {
				continue;
			}
			TextAreaItem.drawRow(owner, this, y, active && row == focusIndex);
			String text = MailMainScreen.getStrings()[167 + row];
			if (row == 1) {
				text = text + " " + owner.refreshMinutes;
			} else if (flags[row]) {
				MailMainScreen.getCheckOn().draw(left + 4, y + 8, 0);
			} else {
				MailMainScreen.getCheckOff().draw(left + 4, y + 8, 0);
			}
			r.drawText(g, text, left + 21, y + 8, TextRenderer.ALIGN_LEFT);
		}
	}

	public final void onKey(int key) {
		if (key == MailMainScreen.getKeyUp() && focusIndex > 0) {
			focusIndex--;
		} else if (key == MailMainScreen.getKeyDown() && focusIndex < 5) {
			focusIndex++;
		} else if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
			owner.loadSettings();
			owner.settingsPopup.render();
			return;
		} else if (key == MailMainScreen.getKeySelect()) {
			owner.saveSettings();
			return;
		} else if (key == MailMainScreen.getKeyFire()) {
			switch (focusIndex) {
			case 0:
				owner.autoRefresh = !owner.autoRefresh;
				break;
			case 1:
				// The popup reloads the stored settings when it opens, so the changes made here are
				// saved first.
				owner.saveSettings();
				owner.intervalMenu.render();
				return;
			case 2:
				owner.timeAware = !owner.timeAware;
				break;
			case 3:
				owner.msgSound = !owner.msgSound;
				break;
			case 4:
				owner.msgVibrate = !owner.msgVibrate;
				break;
			case 5:
				owner.msgLed = !owner.msgLed;
			}
		} else {
			return;
		}
		paint(true);
		owner.repaintNow();
	}
}
