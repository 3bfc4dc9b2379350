package src;

/**
 * Full-width item whose height is the screen height minus the soft bar height.
 */
class LabelItem extends Widget {

	int getContentTop() {
		return top + MailMainScreen.getHeaderHeight(screen);
	}

	int getContentHeight() {
		return height - MailMainScreen.getHeaderHeight(screen);
	}

	LabelItem(MailMainScreen canvas, int labelId, int softLeft, int softRight) {
		super(canvas, 0, 0, canvas.getWidth(), GameCanvas.screenHeight - MailMainScreen.getSoftBarHeight(canvas));
		screen = canvas;
		labelIndex = labelId;
		leftSoftKey = softLeft;
		rightSoftKey = softRight;
	}

	public final void render() {
		MailMainScreen.drawSoftKeysFor(screen, leftSoftKey, rightSoftKey);
		if (children != null) {
			Widget item;
			// If the first child is neither active nor enabled, drawing goes to the parent
			// instead.
			if (!(item = getChild(0)).isActive() && !item.isEnabled()) {
				parent.render();
			} else {
				drawBackground();
				item.render();
			}
		} else {
			super.render();
		}
	}

	/**
	 * 0 sets soft keys (0, 2) and shows child 0. 1 restores this item's own soft keys and shows child 1.
	 * Any other value shows child 0 and leaves the soft keys as they are.
	 */
	public final void showChild(int i) {
		if (i == 0) {
			MailMainScreen.drawSoftKeysFor(screen, 0, 2);
		} else if (i == 1) {
			MailMainScreen.drawSoftKeysFor(screen, leftSoftKey, rightSoftKey);
		}
		if (children != null) {
			Widget item;
			if (i == 0 || i != 1) {
				item = getChild(0);
			} else {
				item = getChild(1);
			}
			if (!item.isActive() && !item.isEnabled()) {
				parent.render();
			} else {
				drawBackground();
				item.render();
			}
		} else {
			super.render();
		}
	}

	void drawBackground() {
		drawLabel(true);
	}

	void drawLabel(boolean active) {
		super.drawBackground();
		MailMainScreen.getHeaderBg().draw(left, top, 0);
		// Items wider than 176 draw the header background a second time at x = 176.
		if (width > 176) {
			MailMainScreen.getHeaderBg().draw(176, top, 0);
		}
		// When active is false, the top row strip is filled over first.
		if (!active) {
			MailMainScreen.fillBlack(screen, 0, 0, width, MailMainScreen.getHeaderHeight(screen));
		}
		screen.textRenderer.setColor(16777215);
		screen.textRenderer.setFontIndex(0);
		screen.textRenderer.setBold(true);
		String labelText = MailMainScreen.getStrings()[labelIndex];
		// Label 28 shows string 11 when folderIndex is 1 and string 12 when it is 2.
		if (labelIndex == 28 && screen.folderIndex == 1) {
			labelText = MailMainScreen.getStrings()[11];
		}
		if (labelIndex == 28 && screen.folderIndex == 2) {
			labelText = MailMainScreen.getStrings()[12];
		}
		screen.textRenderer.drawText(screen.bufferGraphics, labelText, 3, 2, TextRenderer.ALIGN_LEFT);
	}

	void drawInactive() {
		drawLabel(false);
		if (children != null) {
			getChild(0).drawInactive();
		}
	}

	private final MailMainScreen screen;
	private int labelIndex;
	private int leftSoftKey;
	private int rightSoftKey;
}
