/*
 * Draws the open message's attachment list as 30-pixel rows in a window that scrolls so the
 * selected row stays visible, and hands the url of a three-part entry to the platform on fire.
 * Both drawing and keys read attachments and attachmentCount from owner.readerView, so the
 * reader's setMessage must have run first. render decides once, on entry from another widget,
 * whether back leads to the reader or the main menu.
 */
package src;

import javax.microedition.lcdui.Graphics;

/**
 * The attachment list of the open message (attachmentsContainer). An entry is a file name, or
 * "name;size;url", whose url fire opens.
 */
final class PageFooter extends Widget {

	private final MailMainScreen owner;

	private int selected;

	private boolean fromReader;

	PageFooter(MailMainScreen owner) {
		super(owner, owner.attachmentsContainer.left, owner.attachmentsContainer.getContentTop(), owner.attachmentsContainer.width, owner.attachmentsContainer.getContentHeight());
		this.owner = owner;
	}

	public final void render() {
		// Opened from the reader's menu, back returns to the reader; otherwise to the main menu.
		if (owner.activeWidget != this) {
			// Re-renders while already active, such as after a selection move, keep both the
			// origin and the selection.
			fromReader = owner.activeWidget == owner.readerMenu;
			selected = 0;
		}
		super.render();
	}

	final void drawBackground() {
		super.drawBackground();
		Graphics g = owner.bufferGraphics;
		TextRenderer r = owner.textRenderer;
		r.setFontIndex(0);
		r.setBold(false);
		// Worked example: height 100 gives 3 visible rows; with selected 4, first is 2 and rows 2
		// to 4 are drawn.
		int visible = height / 30;
		int first = selected < visible ? 0 : selected - visible + 1;
		// Bounded by attachmentCount, not by the array length.
		for (int i = first; i < owner.readerView.attachmentCount && i < first + visible; i++) {
			int y = top + (i - first) * 30;
			r.setColor(0);
			if (i == selected) {
				MailMainScreen.getListHighlight().draw(left, y, 0);
				if (width > 176) {
					MailMainScreen.getListHighlight().draw(left + 176, y, 0);
				}
				r.setColor(16777215);
			}
			String[] parts = MailMainScreen.splitThree(owner.readerView.attachments[i]);
			MailMainScreen.getIconAttach().draw(left + 3, y + 7, 0);
			// An entry that does not split shows whole; a split one shows its name and size but
			// not its url.
			r.drawText(g, parts == null ? owner.readerView.attachments[i] : parts[0] + " " + parts[1], left + 22, y + (30 - r.glyphHeight()) / 2, TextRenderer.ALIGN_LEFT);
		}
	}

	public final void onKey(int key) {
		try {
			if (key == MailMainScreen.getKeyUp() && selected > 0) {
				selected--;
				render();
			} else if (key == MailMainScreen.getKeyDown() && selected < owner.readerView.attachmentCount - 1) {
				selected++;
				render();
			} else if (key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) {
				// A plain file name gives null parts, so fire does nothing for it; any exception
				// here is dropped by the catch below.
				String[] parts = MailMainScreen.splitThree(owner.readerView.attachments[selected]);
				if (parts != null) {
					MailMainScreen.getMidlet(owner).platformRequest(parts[2]);
				}
			} else if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
				if (fromReader) {
					owner.readerView.render();
				} else {
					owner.mainContainer.render();
				}
			}
		} catch (Exception e) {
		}
	}
}
