package src;

import javax.microedition.lcdui.Graphics;

/**
 * The reading screen. The first page starts with a two-row header (sender and date, topic and
 * attachment count); the body is laid out and paged by MailPageView.
 */
final class MessageView extends Widget {

	private final MailMainScreen owner;

	int attachmentCount;

	String[] attachments;

	private String sender;

	private String topic;

	private String date;

	private String adText;

	private int titleHeight;

	private int adHeight;

	private MailPageView page;

	MessageView(MailMainScreen owner) {
		// The content area of the list containers, below their title strip.
		super(owner, owner.fetchMailContainer.left, owner.fetchMailContainer.getContentTop(), owner.fetchMailContainer.width, owner.fetchMailContainer.getContentHeight());
		this.owner = owner;
	}

	/**
	 * Arguments in the order ItemListForm and MailboxMenu pass the selected row's fields. Opening the
	 * message takes its id out of "wmail_new1".
	 */
	final void setMessage(int id, String fromName, String topic, byte[] body, String[] attachments, int attachmentCount, int recordIndex, String replyTo,
			String adUrl, String adText, byte[] adIcon, String date, String time, boolean robot, String from) {
		sender = "" + (fromName == null || fromName.equals("") || fromName.equals("null") ? from : fromName);
		this.topic = "" + topic;
		this.date = date + " " + time;
		this.attachments = attachments;
		this.attachmentCount = attachmentCount;
		// The ad line is shown only when the view settings allow it.
		this.adText = owner.showAds && adText != null && !adText.equals("null") ? adText : "";
		int[] ids = IoUtils.loadNewIds();
		if (ids != null) {
			String remainingIds = "";
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] != id) {
					remainingIds = remainingIds + ids[i] + " ";
				}
			}
			IoUtils.saveBytes("wmail_new1", remainingIds.getBytes());
		}
		owner.reloadCounts();
		TextRenderer bodyFont = new TextRenderer();
		bodyFont.setFontIndex(owner.bodyFontIndex);
		// MailPageView keeps two body rows free on the first page for the header.
		titleHeight = 2 * bodyFont.glyphHeight();
		adHeight = this.adText.equals("") ? 0 : owner.textRenderer.glyphHeight() + 2;
		int bodyHeight = Math.min(height - adHeight, owner.bodyMaxLines * bodyFont.glyphHeight() + 4);
		boolean smallScreen = GameCanvas.layoutType == GameCanvas.LAYOUT_1 || GameCanvas.layoutType == GameCanvas.LAYOUT_2;
		page = new MailPageView(MailMainScreen.getMidlet(owner), owner.bufferGraphics, left, top, width, bodyHeight, 2, owner.bodyMaxCols, owner.bodyMaxLines, adIcon,
				true, owner.bodyFontIndex, false, smallScreen, true, titleHeight);
		page.loadMessage(body == null ? new byte[0] : body, 0);
		render();
	}

	public final void render() {
		super.render();
		MailMainScreen.drawSoftKeysFor(owner, 25, 2);
	}

	final void drawBackground() {
		// The list container's title strip, which a compose screen may have covered.
		parent.drawBackground();
		drawInactive();
	}

	final void drawInactive() {
		Graphics g = owner.bufferGraphics;
		TextRenderer r = owner.textRenderer;
		g.setClip(left, top, width, height);
		g.setColor(16777215);
		g.fillRect(left, top, width, height);
		page.paintPage(page.currentPage);
		g.setClip(left, top, width, height);
		r.setFontIndex(0);
		r.setColor(0);
		int lineHeight = r.glyphHeight();
		if (page.currentPage == 0 && page.getPageInMessage() == 0) {
			r.setBold(true);
			r.drawText(g, sender, left + 2, top + 1, TextRenderer.ALIGN_LEFT);
			r.setBold(false);
			int dateWidth = r.stringWidth(date) + 4;
			g.setColor(16777215);
			g.fillRect(left + width - dateWidth, top, dateWidth, lineHeight + 1);
			r.drawText(g, date, left + width - 2, top + 1, TextRenderer.ALIGN_RIGHT);
			r.drawText(g, topic, left + 2, top + 1 + lineHeight, TextRenderer.ALIGN_LEFT);
			if (attachmentCount > 0) {
				g.fillRect(left + width - 40, top + 1 + lineHeight, 40, lineHeight);
				MailMainScreen.getIconAttach().draw(left + width - 38, top + 1 + lineHeight, 0);
				r.drawText(g, "" + attachmentCount, left + width - 2, top + 1 + lineHeight, TextRenderer.ALIGN_RIGHT);
			}
			g.setColor(0);
			g.drawLine(left, top + titleHeight - 1, left + width, top + titleHeight - 1);
		}
		if (adHeight > 0) {
			g.setColor(16777215);
			g.fillRect(left, top + height - adHeight, width, adHeight);
			g.setColor(0);
			g.drawLine(left, top + height - adHeight, left + width, top + height - adHeight);
			r.setColor(255);
			r.drawText(g, adText, left + 2, top + height - adHeight + 2, TextRenderer.ALIGN_LEFT);
		}
	}

	/**
	 * Up and down move between the links of the page and turn the page past the first or last one.
	 * Fire opens the selected link; an address starts a message that comes back here.
	 */
	public final void onKey(int key) {
		try {
			if (key == MailMainScreen.getKeyUp() || key == MailMainScreen.getKeyDown()) {
				if (key == MailMainScreen.getKeyUp()) {
					if (page.prevLink()) {
						page.scrollUp();
					}
				} else if (page.nextLink()) {
					page.scrollDown();
				}
				drawInactive();
				owner.repaintNow();
			} else if (key == MailMainScreen.getKeyFire()) {
				owner.returnScreen = 2;
				try {
					page.openLink();
				} catch (Exception e) {
				}
				// Only a link that opened the compose screen keeps the way back to the reader.
				if (owner.activeWidget == this) {
					owner.returnScreen = 0;
				}
			} else if (key == MailMainScreen.getKeySelect()) {
				owner.readerMenu.render();
			} else if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
				owner.listContainer.render();
			}
		} catch (Exception e) {
		}
	}
}
