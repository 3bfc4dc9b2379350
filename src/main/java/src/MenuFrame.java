package src;

import javax.microedition.lcdui.Graphics;

/**
 * Menu base: options and labelIds are parallel arrays (an icon and a string id per entry; the
 * shorter one sets the count). With columns <= 1 it is a list of labelled rows, otherwise a grid of
 * icons. The arrow keys move selectedIndex by one; subclasses handle every other key.
 */
class MenuFrame extends Widget {
	MenuIcon[] options;
	int[] labelIds;
	int selectedIndex;
	int columns = 1;
	int itemHeight = 20;
	boolean circular;
	boolean singleChoice;
	boolean selectable;
	int indent;
	private final GameCanvas host;

	MenuFrame(GameCanvas host, int x, int y, int w, int h) {
		super(host, x, y, w, h);
		this.host = host;
	}

	private int count() {
		if (options == null || labelIds == null) {
			return 0;
		}
		return Math.min(options.length, labelIds.length);
	}

	private void clampSelection() {
		int n = count();
		if (selectedIndex >= n) {
			selectedIndex = n - 1;
		}
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}
	}

	/** Active look. The clip is left set to the menu's bounds; no flush. */
	void drawBackground() {
		paint(true);
	}

	/** Inactive look: the same picture without the selection; no flush. */
	void drawInactive() {
		paint(false);
	}

	private void paint(boolean active) {
		Graphics g = host.bufferGraphics;
		TextRenderer text = host.textRenderer;
		g.setClip(left, top, width, height);
		g.setColor(16777215);
		g.fillRect(left, top, width, height);
		text.setFontIndex(0);
		text.setBold(false);
		clampSelection();
		int n = count();
		if (n == 0 || itemHeight <= 0) {
			return;
		}
		String[] strings = MailMainScreen.getStrings();
		int x0 = left + indent;
		int contentWidth = width - indent * 2;
		int glyph = text.glyphHeight();
		int cols = columns <= 1 ? 1 : columns;
		int cellWidth = contentWidth / cols;
		int rowHeight = itemHeight;
		// List rows grow to fit their tallest icon.
		for (int i = 0; cols == 1 && i < n; i++) {
			if (options[i] != null && options[i].height + 4 > rowHeight) {
				rowHeight = options[i].height + 4;
			}
		}
		boolean caption = cols > 1 && options[0] != null && itemHeight < options[0].height + glyph + 4;
		int areaHeight = caption ? height - glyph - 2 : height;
		int rows = (n + cols - 1) / cols;
		int visible = Math.max(1, areaHeight / rowHeight);
		int first = Math.max(0, Math.min(selectedIndex / cols - visible + 1, rows - visible));
		for (int i = first * cols; i < n && i < (first + visible) * cols; i++) {
			int cellX = x0 + (i % cols) * cellWidth;
			int cellY = top + (i / cols - first) * rowHeight;
			boolean selected = active && i == selectedIndex;
			MenuIcon icon = options[i];
			if (singleChoice && i == selectedIndex) {
				icon = MailMainScreen.getRadioOn();
			}
			String label = labelIds[i] >= 0 && labelIds[i] < strings.length ? strings[labelIds[i]] : null;
			if (cols == 1) {
				if (selected) {
					MenuIcon highlight = MailMainScreen.getListHighlight();
					MenuIcon bar = new MenuIcon(host, MailMainScreen.getSkinImage(), highlight.sourceX, highlight.sourceY, Math.min(contentWidth, 176), Math.min(rowHeight, highlight.height));
					bar.draw(cellX, cellY, 0);
					if (contentWidth > 176) {
						new MenuIcon(host, MailMainScreen.getSkinImage(), highlight.sourceX, highlight.sourceY, contentWidth - 176, bar.height).draw(cellX + 176, cellY, 0);
					}
					text.setColor(16777215);
				} else {
					text.setColor(0);
				}
				int labelX = cellX + 2;
				if (icon != null) {
					icon.draw(cellX + 2, cellY + (rowHeight - icon.height) / 2, 0);
					labelX += icon.width + 4;
				}
				if (label != null) {
					text.drawText(g, label, labelX, cellY + (rowHeight - glyph) / 2, TextRenderer.ALIGN_LEFT);
				}
			} else {
				if (selected) {
					g.setColor(13421772);
					g.fillRect(cellX, cellY, cellWidth, itemHeight);
					g.setColor(0);
					g.drawRect(cellX, cellY, cellWidth - 1, itemHeight - 1);
				}
				int iconHeight = icon != null ? icon.height : 0;
				if (caption) {
					if (icon != null) {
						icon.draw(cellX + (cellWidth - icon.width) / 2, cellY + (itemHeight - iconHeight) / 2, 0);
					}
					if (i == selectedIndex && label != null) {
						text.setColor(0);
						text.drawText(g, label, left + width / 2, top + height - glyph - 1, TextRenderer.ALIGN_CENTER);
					}
				} else {
					int iconY = cellY + (itemHeight - iconHeight - glyph - 2) / 2;
					if (icon != null) {
						icon.draw(cellX + (cellWidth - icon.width) / 2, iconY, 0);
					}
					if (i == selectedIndex && label != null) {
						// Only the selected entry is labelled, centred under its icon but kept
						// inside the menu.
						int labelWidth = text.stringWidth(label);
						int labelX = Math.max(left + 2, Math.min(cellX + (cellWidth - labelWidth) / 2, left + width - 2 - labelWidth));
						text.setColor(0);
						text.drawText(g, label, labelX, iconY + iconHeight + 2, TextRenderer.ALIGN_LEFT);
					}
				}
			}
		}
	}

	/**
	 * Up/left select the previous entry, down/right the next; at the ends the selection wraps when
	 * circular and stays otherwise. Every other key is left to the subclass.
	 */
	public void onKey(int key) {
		int n = count();
		if (n == 0) {
			return;
		}
		clampSelection();
		int index = selectedIndex;
		if (key == MailMainScreen.getKeyUp() || key == MailMainScreen.getKeyLeft()) {
			index--;
		} else if (key == MailMainScreen.getKeyDown() || key == MailMainScreen.getKeyRight()) {
			index++;
		} else {
			return;
		}
		if (index < 0) {
			index = circular ? n - 1 : 0;
		} else if (index >= n) {
			index = circular ? 0 : n - 1;
		}
		if (index != selectedIndex) {
			selectedIndex = index;
			drawBackground();
			host.repaintNow();
		}
	}
}
