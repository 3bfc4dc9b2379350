/*
 * Lays out and paints a tag-marked mail text in pages sized to a fixed view, with links, inline
 * pictures, attachment icons and smileys. loadMessage hands the bytes to parsePage, which
 * tokenizes them with nextTokenEnd and tokenAt. parsePage fills parallel per-cell grids of text,
 * width, color and style for up to four pages at once and keeps them in the page Vectors.
 * paintPage later copies one page's grids back into the cell fields and draws them, calling
 * drawInlineImage, smileyCode and drawSmiley per cell. Scrolling moves currentPage within the
 * batch and pageInMessage across the whole message, reparsing from pageStart or nextStart when it
 * leaves the batch. Page-level style arrays carry open bold, color, quote and similar state from
 * one page to the next.
 */
package src;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MailPageView {
	
	/**
	 * Supplies the screen height, the active flag read by smileyCode, the canvas used for
	 * composing, and platformRequest.
	 */
	private main app;
	/**
	 * Colors are 0xRRGGBB values, so linkColor and highlightColor 255 are pure blue, and a
	 * selected link is drawn in white on a box of highlightColor.
	 */
	private int linkColor, iconLinkColor, selectedLinkColor, highlightColor, quoteColor;
	private boolean tooBig;
	/**
	 * maxPage is the last page index of the loaded batch; nextStart is where the next batch
	 * begins, or 0 when the text ended; maxRows counts text rows per page; maxCols and maxLines
	 * size each page's cell grids.
	 */
	private int maxPage, drawX, drawY, textWidth, bodyHeight, lineStart, maxRows, backgroundColor, maxCols, maxLines;
	/**
	 * Cell arrays are indexed [column][row] for the page being built or painted. iconPage and
	 * iconRow locate a <pic=...> block. pictureSlot is the next free slot in the ten-entry
	 * pictureStart, pictureEnd and pictureRows ring. pageStart maps each page of the whole message
	 * to its byte offset, indexed by pageInMessage + page.
	 */
	private int nextStart, iconPage, iconLinkNumber, iconRow, titleHeight, pictureSlot, cellWidth[][], cellCount[], cellColor[][], cellBackground[][], lastRow[], pictureStart[], pictureEnd[], pictureRows[], linkCounts[], pageStart[], pageInMessage;
	/**
	 * pageBold, pageUnderline, pageHeading, pageSubheading and pageQuote, together with pageColor
	 * and pageBackground, hold the style open at the start of each message page, so a reparse from
	 * pageStart can resume it.
	 */
	private boolean cellStrong[][], cellHeading[][], cellUnderline[][], pageBold[], pageUnderline[], pageHeading[], pageSubheading[], pageQuote[], rowCentered[];
	private String cellText[][], linkUrls[], lastLinkUrl;
	private boolean[] rowQuote;
	public boolean wrapEnabled;
	private Image iconImage, pictureImage;
	private Graphics graphics;
	private TextSource textSource;
	private TextRenderer textPainter;
	private int[] pageColor, pageBackground;
	private boolean allBold, smallScreen, hasTitle;
	/**
	 * Each of these Vectors holds one entry per laid-out page of the batch, all in the same order,
	 * so elementAt(page) on any of them gives that page's part.
	 */
	private Vector textPages, strongPages, widthPages, colorPages, backgroundPages, headingPages, underlinePages, cellCountPages, centeredPages, linkPages, quotePages;
	private int textFontIndex;
	/**
	 * currentPage indexes the pages of the loaded batch, from 0 to maxPage; selectedLink indexes
	 * the links of that page and is reset to 0 on each scroll.
	 */
	public int currentPage, selectedLink;
	private int lineHeight;
	private int originX, originY, viewWidth, viewHeight, margin;
	
	/**
	 * Computes rows per page from the glyph height: a 180-pixel view with margin 2 and 12-pixel
	 * glyphs gives (180 - 4) / 12 = 14 rows. textWidth keeps 5 pixels clear at the right edge.
	 */
	MailPageView (final main _app, Graphics g, final int _originX, final int _originY, final int _width, final int _height, final int _margin, final int _maxCols, final int _maxLines, byte[] iconData, final boolean _wrapText, final int _textFontIndex, final boolean _allBold, final boolean _smallScreen, final boolean _hasTitleBar, final int _titleHeight) {
		lastRow = new int[25];
		linkCounts = new int[25];
		cellCount = new int[20];
		rowCentered = new boolean[20];
		currentPage = 0;
		nextStart = 0;
		pictureSlot = 0;
		selectedLink = 0;
		linkColor = 255;
		selectedLinkColor = 0xffffff;
		iconLinkColor = 0x9e0039;
		highlightColor = 255;
		quoteColor = 0x9e005d;
		textSource = new TextSource(this, null);
		textPainter = new TextRenderer();
		backgroundColor = 0xffffff;
		app = _app;
		graphics = g;
		originX = _originX;
		originY = _originY;
		viewHeight = _height;
		viewWidth = _width;
		drawX = _originX;
		drawY = _originY;
		bodyHeight = _height;
		textWidth = _width - 5;
		margin = _margin;
		lineStart = 0;
		smallScreen = _smallScreen;
		hasTitle = _hasTitleBar;
		titleHeight = _titleHeight;
		textFontIndex = _textFontIndex;
		textPainter.setFontIndex(_textFontIndex);
		allBold = _allBold;
		lineHeight = textPainter.glyphHeight();
		maxRows = (_height - _margin * 2) / lineHeight;
		maxCols = _maxCols;
		maxLines = _maxLines;
		
		textPages = new Vector();
		strongPages = new Vector();
		widthPages = new Vector();
		colorPages = new Vector();
		backgroundPages = new Vector();
		headingPages = new Vector();
		underlinePages = new Vector();
		cellCountPages = new Vector();
		centeredPages = new Vector();
		linkPages = new Vector();
		quotePages = new Vector();
		// These arrays are indexed by message page; an index past 99 throws inside parsePage,
		// which then sets tooBig.
		pageStart = new int[100];
		pageBold = new boolean[100];
		pageColor = new int[100];
		pageBackground = new int[100];
		// Every message page starts with a white background until parsePage records another.
		for (int i = 0; i < 100; i++) {
			pageBackground[i] = 0xffffff;
		}
		pageUnderline = new boolean[100];
		pageHeading = new boolean[100];
		pageSubheading = new boolean[100];
		pageQuote = new boolean[100];
		
		wrapEnabled = _wrapText;
		// A failed icon load leaves iconImage null, which turns off <pic=...> handling in
		// parsePage and the icon drawing in paintPage.
		try {
			if (iconData != null) {
				// Frees memory and pauses before decoding the supplied icon bytes.
				System.gc();
				IoUtils.sleep(100L);
				iconImage = Image.createImage(iconData, 0, iconData.length);
			}
			else {
				iconImage = Image.createImage("/res/icon.png");
			}
		}
		catch (Exception e) {
		}
		pictureStart = new int[10];
		pictureEnd = new int[10];
		pictureRows = new int[10];
		try {
			// Both images are static, so they load once and are shared by all instances; a failed
			// load leaves them null, and the next instance tries again.
			if (smileysImage == null) smileysImage = Image.createImage("/res/smile-index15.png");
			if (callIcon == null) callIcon = Image.createImage("/res/call02.png");
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Holds a 3 by 3 grid of 15-pixel tiles that drawSmiley reads.
	 */
	static private Image smileysImage;
	static private Image callIcon;
	
	/**
	 * Resets currentPage to 0 and keeps the result in nextStart, which is 0 when the text ended
	 * within the batch. parsePage reads the style saved for pageInMessage, so the scroll methods
	 * set that field before calling here.
	 */
	public final int loadMessage(final byte[] data, final int start) {
		textSource.data = data;
		lineStart = start;
		nextStart = parsePage(lineStart);
		return nextStart;
	}

	// Returns the end of the token at i: a whole tag, a run of whitespace or a run of other text.
	private int nextTokenEnd(int i) {
		// Remembers a leading carriage return so the token stops at the next one: "\r\n\r\n"
		// splits into two "\r\n" tokens, and tokenAt turns each into one break.
		byte first = 0;
		if (textSource.data[i] == '\r') {
			first = '\r';
		}
		// kind 0 is whitespace, 1 a tag and 2 other text; a tag runs through its closing '>'
		// whatever it contains, and text stops before any whitespace or '<'.
		int kind = 2;
		boolean inTag = false;
		if (textSource.data[i] == ' ' || textSource.data[i] == '\n' || textSource.data[i] == '\r') {
			kind = 0;
		}
		if (textSource.data[i] == '<') {
			kind = 1;
			inTag = true;
		}
		// A tag with no closing '>' runs to the end of the data.
		while (i < textSource.data.length) {
			i++;
			if (i == textSource.data.length) {
				break;
			}
			byte ch = textSource.data[i];
			int chKind = kind;
			if (!inTag) {
				if (ch == ' ' || ch == '\n' || ch == '\r') {
					chKind = 0;
				} else if (ch == '<') {
					chKind = 1;
				} else {
					chKind = 2;
				}
			} else if (ch == '>') {
				return i + 1;
			}
			if (chKind != kind) {
				return i;
			}
			if (first == '\r' && ch == '\r') {
				return i;
			}
		}
		return textSource.data.length;
	}

	/**
	 * Whitespace tokens collapse to one symbol chosen by their first byte: a run starting with a
	 * space is a single space even if it holds newlines, and a run starting with a line break is
	 * "<br>", or a space on small screens. Tags and words come back as their raw text.
	 */
	private String tokenAt(int idx) {
		int end = nextTokenEnd(idx);
		if (end == -1) {
			end = textSource.data.length;
		}
		if (textSource.data[idx] == ' ') return " ";
		if (textSource.data[idx] == '\n' || textSource.data[idx] == '\r') {
			if (smallScreen) return " ";
			return "<br>";
		}
		else if (textSource.data[idx] == '<') return textSource.range(idx, end);
		else return textSource.range(idx, end);
	}
	
	/**
	 * Draws the picture for a "#imag" cell and returns false so the caller skips that cell's text;
	 * any other cell returns true. It reads the page that paintPage loaded into cellText.
	 */
	private boolean drawInlineImage(int col, int row, int x, int y) {
		boolean drawText = true;
		try {
			// Picture cells read "#imag" plus one digit (slots 0-9), or a continuation's minus sign
			// and one or two digits.
			if (cellText[col][row] != null && cellText[col][row].startsWith("#imag")) {
				String slotText = cellText[col][row].substring(5, 6);
				if (slotText.charAt(0) == '-') {
					slotText = cellText[col][row].substring(5);
				}
				int slot = Integer.parseInt(slotText);
				boolean continued = false;
				// negative indexes mark the rest of a picture continued from the previous page
				if (slot < 0) {
					continued = true;
					// Continuations are written as -1 - pictureSlot after the slot was advanced,
					// so "#imag-2" decodes back to slot 0, and "#imag-1" (the slot wrapped to 0)
					// to slot 9.
					slot = (-2 - slot + pictureEnd.length) % pictureEnd.length;
				}
				// A continued picture shows only the rows counted in pictureRows. The clip covers
				// those rows, and the image is anchored by its bottom edge at their foot, so only
				// its lower part is visible.
				int imageY = drawY + margin + row * lineHeight;
				if (continued) {
					graphics.setClip(originX, imageY, viewWidth, pictureRows[slot] * lineHeight);
					imageY += pictureRows[slot] * lineHeight;
				}
				try {
					// The bytes are decoded again on each paint from the offsets parsePage
					// recorded; a failure or an empty range falls back to the application icon.
					if (pictureEnd[slot] > pictureStart[slot] && textSource.data.length > pictureEnd[slot]) {
						pictureImage = Image.createImage(textSource.data, pictureStart[slot], pictureEnd[slot] - pictureStart[slot]);
					} else {
						pictureImage = null;
					}
				} catch (Exception e) {
					pictureImage = null;
				}
				if (pictureImage == null) {
					pictureImage = Image.createImage("/res/icon.png");
				}
				drawText = false;
				// In MIDP an anchor of 0 counts as TOP | LEFT, which is used for a first,
				// wide-screen part.
				int anchor = 0;
				if (continued && smallScreen) {
					anchor = Graphics.BOTTOM | Graphics.HCENTER;
				}
				if (continued && !smallScreen) {
					anchor = Graphics.BOTTOM | Graphics.LEFT;
				}
				if (!continued && smallScreen) {
					anchor = Graphics.TOP | Graphics.HCENTER;
				}
				if (smallScreen) {
					graphics.drawImage(pictureImage, originX + viewWidth / 2, imageY, anchor);
				} else {
					graphics.drawImage(pictureImage, drawX + x, imageY, anchor);
				}
				// Restores the full view clip that the continued case narrowed.
				graphics.setClip(originX, originY, viewWidth, viewHeight);
			}
		} catch (Exception e) {
		}
		return drawText;
	}
	
	// Draws the given page and returns the y just below its last row.
	public final int paintPage(final int page) {
		// returnY stays 0 when the page cannot be read, for instance past maxPage, because the
		// exception is swallowed below.
		int returnY = 0;
		drawX = originX;
		drawY = originY;
		// The first page of the message leaves titleHeight pixels for the title; parsePage gave
		// that page two fewer rows.
		if (page == 0 &&  pageInMessage == 0 && hasTitle) drawY = originY + titleHeight;
		graphics.setColor(backgroundColor);
		// Views wider than 176 pixels clear a fixed width of 320.
		graphics.fillRect(originX, drawY, viewWidth > 176 ? 320 : viewWidth, viewHeight);
		graphics.setColor(0);

		try {
			int offset = 0;
			// Copies the page's grids into the shared cell fields, which drawInlineImage also
			// reads.
			cellText = (String[][])textPages.elementAt(page);
			cellStrong = (boolean[][])strongPages.elementAt(page);
			cellWidth = (int[][])widthPages.elementAt(page);
			cellColor = (int[][])colorPages.elementAt(page);
			cellBackground = (int[][])backgroundPages.elementAt(page);
			cellHeading = (boolean[][])headingPages.elementAt(page);
			cellUnderline = (boolean[][])underlinePages.elementAt(page);
			cellCount = (int[])cellCountPages.elementAt(page);
			linkUrls = (String[])linkPages.elementAt(page);
			rowCentered = (boolean[])centeredPages.elementAt(page);
			boolean drawnIcon = false; int imageY = 0;
			
			// Pages after the one holding a <pic=...> block are indented by 30 pixels; iconPage is
			// 100000 when there is none, so no page qualifies.
			if (page > iconPage) {
				drawX = originX + 30;
			}
			
			int i;
			// Rows run through lastRow[page] inclusive. parsePage sets lastRow to one past the
			// last row it filled, so the final pass usually meets a row with no cells.
			for (i = 0; i <= lastRow[page]; i++) {
				boolean fillBg = false;
				int cols = cellCount[i];
				boolean centered = rowCentered[i];
				
				while (cols > 0 && cellText[cols - 1][i].equals(" ")) cols--;

				// Trailing space cells were dropped from cols above, so they neither count toward
				// the centered width nor get drawn.
				int centerOffset = 0;
				if (centered) {
					int rowWidth = 0;
					for (int col = 0; col < cols; col++) rowWidth += cellWidth[col][i] + textPainter.charWidth(' ');
					// Example: cells 40 and 30 wide with a 4-pixel space give rowWidth 78; in a
					// 176-wide view with margin 2 the row starts at (176 - 78) / 2 + 2 + 4 = 55.
					centerOffset = (viewWidth - rowWidth) / 2 + margin + textPainter.charWidth(' ');
					if (centerOffset < 0) centerOffset = 0;
				}

				int bandHeight = 0;
				if (cols > 0) {
					int lx = margin + centerOffset;
					// A two-row band filled in 0xfdf3ad, without centering, covers rows after the
					// icon on its page, every later page, and rows whose first cell has color
					// 654321. Once the icon has been drawn on this page, it is redrawn over each
					// later band.
					boolean belowIcon = (i > iconRow) && (page == iconPage);
					if (cellColor[0][i] == 654321 || page > iconPage || belowIcon) {
						lx -= centerOffset;
						graphics.setColor(0xfdf3ad);
						graphics.fillRect(originX + 1, drawY + margin + i * lineHeight, viewWidth - 2, lineHeight << 1);
						if (drawnIcon) graphics.drawImage(iconImage, drawX + lx - 30, imageY, 0);
					}
					if (cols == 1) {
						// A "#pic" cell draws the icon inside a band of whole rows tall enough to
						// hold it: a 40-pixel icon with 12-pixel rows takes 40 / 12 + 1 = 4 rows.
						// Later rows then shift 30 pixels right and one row up.
						if (iconImage != null && cellText[0][i] != null && cellText[0][i].startsWith("#pic")) {
							int iconRows = iconImage.getHeight() / lineHeight + 1;
							bandHeight = iconRows * lineHeight;
							graphics.setColor(0xfdf3ad);
							graphics.fillRect(originX + 1, drawY + margin + i * lineHeight, viewWidth - 2, bandHeight);
							imageY = drawY + margin + i * lineHeight + 3;
							graphics.drawImage(iconImage, drawX + lx, imageY, 0);
							drawX += 30;
							drawY -= lineHeight;
							drawnIcon = true;
						}
						boolean drawText = drawInlineImage(0, i, lx - centerOffset, 0);
						// Cells starting with "#pic" only mark the icon and are never drawn as
						// text.
						if (cellText[0][i].startsWith("#pic")) drawText = false;
						
						int textColor = 0;
						// Negative colors are links: parsePage stores -(page * 10 + index + 1), so
						// the link with index 2 on page 1 is -13 and decodes to 13 - 10 - 1 = 2.
						if (cellColor[0][i] < 0) {
							int colorIndex = -cellColor[0][i] - page * 10 - 1;
							// The selected link gets the highlight box; the last link that
							// followed a <pic=...> block on its page draws in iconLinkColor.
							if (colorIndex == selectedLink) {
								textColor = selectedLinkColor;
							} else {
								if ((page == iconPage) && (iconLinkNumber == colorIndex + 1)) {
									textColor = iconLinkColor;
								} else {
									textColor = linkColor;
								}
							}
						} else {
							if (cellColor[0][i] == 654321) {
								textColor = 0;
							} else {
								textColor = cellColor[0][i];
							}
						}
						
						// The highlight box spans the word plus two spaces; otherwise a non-white
						// background fills the row across textWidth.
						if (textColor == selectedLinkColor) {
							graphics.setColor(highlightColor);
							graphics.fillRect(drawX + lx, drawY + margin + i * lineHeight, cellWidth[0][i] + 2 * textPainter.charWidth(' '), lineHeight);
						} else {
							if (cellBackground[0][i] != 0xffffff) {
								graphics.setColor(cellBackground[0][i]);
								graphics.fillRect(drawX, drawY + margin + i * lineHeight, textWidth, lineHeight);
							}
						}

						// Headings switch to font index 1 for this draw, and other cells restore
						// the configured font, because setFontIndex stays in effect on
						// textPainter.
						if (cellHeading[0][i]) {
							textPainter.setFontIndex(1);
						} else {
							textPainter.setFontIndex(textFontIndex);
						}
						textPainter.setColor(textColor);
						graphics.setColor(textColor);

						int smiley = smileyCode(cellText[0][i]);
						if (smiley != 0) {
							drawSmiley(smiley, drawX + lx, drawY + margin + i * lineHeight);
						} else {
							// Bold comes from allBold or from the cell's strong flag, which <b>,
							// headings and subheadings set.
							if (!allBold && !cellStrong[0][i]) {
								if (drawText) {
									textPainter.drawText(graphics, cellText[0][i], drawX + lx, drawY + margin + i * lineHeight, TextRenderer.ALIGN_LEFT);
								}
							} else {
								textPainter.setBold(true);
								if (drawText) {
									textPainter.drawText(graphics, cellText[0][i], drawX + lx, drawY + margin + i * lineHeight, TextRenderer.ALIGN_LEFT);
								}
								textPainter.setBold(false);
							}
						}
						// The underline runs two pixels above the row's foot, from the word's end
						// back to its start; links drawn in linkColor are always underlined.
						if (cellUnderline[0][i] || textColor == linkColor) {
							graphics.drawLine(drawX + lx + cellWidth[0][i], drawY + margin + i * lineHeight + lineHeight - 2, drawX + lx, drawY + margin + i * lineHeight + lineHeight - 2);
						}
						// Resets both colors to black so the next cell's color choice starts from
						// black.
						textPainter.setColor(0);
						graphics.setColor(0);
					}
					else {
						// Multi-cell rows advance lx by each cell's width, so the cells sit where
						// parsePage measured them.
						int spaceWidth = textPainter.charWidth(' ');
						
						for (int col = 0; col < cols; col++) {
							try {
								int textColor = 0;
								int linkIndex = -1;
								
								boolean drawText = drawInlineImage(col, i, lx, offset);
								
								if (cellColor[col][i] < 0) {
									int colorIndex = -cellColor[col][i] - page * 10 - 1;
									// A link carried from the last page of the previous batch
									// keeps page 3's encoding, so on page 0 it decodes above 9;
									// subtracting 31 recovers its index, for example -33 gives 2.
									if (colorIndex > 9) colorIndex = -cellColor[col][i] - 31;
									linkIndex = colorIndex;
									if (colorIndex == selectedLink) {
										textColor = selectedLinkColor;
									} else {
										if ((page == iconPage) && (iconLinkNumber == colorIndex + 1)) {
											textColor = iconLinkColor;
										} else {
											textColor = linkColor;
										}
									}
								} else {
									if (cellColor[col][i] == 654321) {
										textColor = 0;
									} else {
										textColor = cellColor[col][i];
									}
								}
								
								// The highlight box adds one space width, plus a second for strong
								// cells, whose stored width already counted the extra bold pixels.
								if (textColor == selectedLinkColor) {
									graphics.setColor(highlightColor);
									graphics.fillRect(drawX + lx, drawY + margin + i * lineHeight, cellWidth[col][i] + spaceWidth + (cellStrong[col][i] ? spaceWidth : 0), lineHeight);
								} else {
									if (cellBackground[col][i] != 0xffffff) {
										graphics.setColor(cellBackground[col][i]);
										// The first colored cell of a row fills from the row's
										// left edge; later colored cells fill from their own x to
										// the right.
										if (!fillBg) {
											graphics.fillRect(drawX, drawY + margin + i * lineHeight, textWidth, lineHeight);
											fillBg = true;
										} else {
											
											graphics.fillRect(drawX + lx, drawY + margin + i * lineHeight, textWidth, lineHeight);

										}
									}
								}
								
								// Space cells only advance lx; when underlined or part of a link,
								// the gap is underlined too, so a multi-word link reads as one
								// line.
								if (cellText[col][i].equals(" ")) {
									lx += spaceWidth;
									if (cellUnderline[col][i] || textColor == linkColor) {
										graphics.setColor(textColor);
										graphics.drawLine(drawX + lx - spaceWidth, drawY + margin + i * lineHeight + lineHeight - 2, drawX + lx, drawY + margin + i * lineHeight + lineHeight - 2);
										graphics.setColor(0);
									}
								} else {
									String str = cellText[col][i];
									// The last cell's trailing space is replaced by a hyphen in
									// the stored page, so later repaints also see the hyphen.
									if (col == cols - 1 && str.endsWith(" ")) {
										cellText[col][i] = str.substring(0, str.length() - 1) + "-";
									}
									
									if (cellHeading[col][i]) {
										textPainter.setFontIndex(1);
									} else {
										textPainter.setFontIndex(textFontIndex);
									}
									textPainter.setColor(textColor);
									graphics.setColor(textColor);
									int xOffset = 0;
									// "ATT" cells draw one 16 by 16 tile of the attachment icon
									// strip by shifting the strip left under a clip: "ATTDOC"
									// shows the tile at x 32, and an unlisted suffix shows the
									// first tile. The cell then takes 20 pixels.
									if (cellText[col][i].startsWith("ATT")) {
										str = cellText[col][i];
										try {
											if (str != null && str.startsWith("ATT")) {
												pictureImage = Image.createImage("/res/AttIcons01.png");
												int iconOffset = 0;
												if (str.equals("ATTPNG")) {
													iconOffset = 16;
												} else if (str.equals("ATTDOC")) {
													iconOffset = 32;
												} else if (str.equals("ATTJAV")) {
													iconOffset = 48;
												} else if (str.equals("ATTTXT")) {
													iconOffset = 64;
												}
												graphics.setClip(drawX + lx, drawY + margin + i * lineHeight, 16, 16);
												graphics.drawImage(pictureImage, drawX + lx - iconOffset, drawY + margin + i * lineHeight, 0);
												graphics.setClip(originX, originY, viewWidth, viewHeight);
											} else {
												pictureImage = null;
											}
											if (pictureImage == null) {
												pictureImage = Image.createImage("/res/icon.png");
												graphics.drawImage(pictureImage, drawX + lx, drawY + margin + i * lineHeight, 0);
											}
										} catch (Exception e) {
										}
										xOffset = 20;
									}
									else {
										// Smileys are drawn from the sheet in place of their text
										// and advance by the width parsePage measured for them.
										int smiley = smileyCode(cellText[col][i]);
										if (smiley != 0) {
											drawSmiley(smiley, drawX + lx, drawY + margin + i * lineHeight);
											xOffset = cellWidth[col][i];
										} else {
											if (!allBold && !cellStrong[col][i]) {
												if (drawText) {
													textPainter.drawText(graphics, cellText[col][i], drawX + lx, drawY + margin + i * lineHeight, TextRenderer.ALIGN_LEFT);
												}
												xOffset = cellWidth[col][i];
												if (cellUnderline[col][i] || textColor == linkColor) {
													graphics.drawLine(drawX + lx + xOffset - cellWidth[col][i], drawY + margin + i * lineHeight + lineHeight - 2, drawX + lx + xOffset, drawY + margin + i * lineHeight + lineHeight - 2);
												}
											} else {
												textPainter.setBold(true);
												if (drawText) {
													textPainter.drawText(graphics, cellText[col][i], drawX + lx, drawY + margin + i * lineHeight, TextRenderer.ALIGN_LEFT);
												}
												xOffset = cellWidth[col][i];
												if (cellUnderline[col][i] || textColor == linkColor) {
													graphics.drawLine(drawX + lx + xOffset - cellWidth[col][i] - cellText[col][i].length(), drawY + margin + i * lineHeight + lineHeight - 2, drawX + lx + xOffset, drawY + margin + i * lineHeight + lineHeight - 2);
												}
												textPainter.setBold(false);
											}
										}
									}
									lx += xOffset;
									// A link slot left null takes lastLinkUrl, the URL open at the
									// end of the previous batch. A "tel:" link gets the call icon
									// after its text and 20 more pixels, which matches the space
									// parsePage reserved.
									try {
										if (linkIndex > -1) {
											if (linkUrls[linkIndex] == null) {
												linkUrls[linkIndex] = lastLinkUrl;
											}
											if (linkUrls[linkIndex].indexOf("tel:") != -1) {
												graphics.drawImage(callIcon, drawX + lx, drawY + margin + i * lineHeight, 0);
												lx += 20;
											}
										}
									}
									catch (Exception e) {
									}
									textPainter.setColor(0);
									graphics.setColor(0);
								}
							} catch (Exception e) {
							}
						}
					}
				}
				// Set after each drawn row from lastRow, so after the loop it is the foot of the
				// page's last row.
				returnY = drawY + margin + lastRow[page] * lineHeight + lineHeight;
			}
			// Only screens taller than 230 pixels get a separator under the body.
			if (app.getScreenHeight() > 230) graphics.drawLine(0, originY + bodyHeight, viewWidth, originY + bodyHeight);
			graphics.setColor(0);
			return returnY;
		} catch (Exception e) {
		}
		return returnY;
	}
	
	/**
	 * Repaints the current page after a scroll; lineStart is reset to 0.
	 */
	private void refresh (int from, int direction) {
		lineStart = 0;
		paintPage(currentPage);
	}

	/**
	 * Going back from the first page of the batch reparses from the saved pageStart of the
	 * previous message page, which becomes page 0 of the new batch.
	 */
	public final void scrollUp() {
		selectedLink = 0;
		// currentPage indexes the loaded batch and pageInMessage the whole message; both move
		// together.
		if (currentPage > 0) {
			currentPage--;
			pageInMessage--;
			refresh(0, 1);
		}
		else {
			if (pageInMessage > 0) {
				pageInMessage--;
				loadMessage(textSource.data, pageStart[pageInMessage]);
				refresh(0, 1);
			}
		}
	}

	/**
	 * Going past the batch's last page parses the next batch from nextStart, with the new
	 * pageInMessage as its page 0. At the end of the text, a parse that failed shows a notice
	 * instead.
	 */
	public final void scrollDown() {
		selectedLink = 0;
		if (currentPage < maxPage) {
			currentPage++;
			pageInMessage++;
			refresh(0, 1);
		} else {
			if (nextStart > 0) {
				pageInMessage++;
				loadMessage(textSource.data, nextStart);
				refresh(0, 1);
			} else {
				if (tooBig) {
					graphics.setColor(0xffffff);
					graphics.fillRect(originX, originY, viewWidth, viewHeight);
					textPainter.setColor(255);
					textPainter.drawText(graphics, "Sorry, mail is very big", viewWidth >> 1, originY + (viewHeight >> 1), TextRenderer.ALIGN_CENTER);
				}
			}
		}
	}

	public final int getPageInMessage() {
		return pageInMessage;
	}

	/**
	 * True while another page remains in the batch or another batch follows.
	 */
	public final boolean hasMore() {
		if (currentPage >= maxPage && nextStart <= 0) {
			return false;
		} else {
			return true;
		}
	}

	// Finds where a word that does not fit into the given width may be hyphenated, or -1.
	private int findBreakPoint(final String s, final boolean strong, final int width) {
		if (s.length() < 7) {
			return -1;
		}
		
		int dashLen = textPainter.charWidth('-');
		if (strong) dashLen++;
		int idx = s.length() - 3;
		while (idx >= 0 && (textPainter.stringWidth(s.substring(0, idx)) + (strong ? idx : 0) + dashLen) > width) {
			idx--;
		}
		
		// Going left while keeping at least two characters in the head, it returns the first
		// position that follows a hyphen, splits two letters of the same class, or splits
		// consonant-vowel from consonant-vowel. With enough room, "wonderful" starts at idx 6 and
		// breaks between the consonants r and f, giving "wonder-" and "ful".
		for (; idx > 1; idx--) {
			char prev = s.charAt(idx - 1);
			char next = s.charAt(idx);
			// Never breaks before the soft sign, the hard sign or the short i.
			if (next == 'ь' || next == 'ъ' || next == 'й') continue;
			if (next == '-') return idx + 1;
			int prevClass = charClass(prev);
			int nextClass = charClass(next);
			if (prevClass == nextClass && prevClass != -1) return idx;
			char prev2 = s.charAt(idx - 2);
			char next2 = s.charAt(idx + 1);
			int prev2Class = charClass(prev2);
			int next2Class = charClass(next2);
			if (prev2Class == -1 || next2Class == -1) continue;
			if (prev2Class == 1 && prevClass == 0 && nextClass == 1 && next2Class == 0)
				return idx;
		}

		return -1;
	}
	
	/**
	 * Lowercase Cyrillic and Latin letters sorted into vowels and consonants for hyphenation.
	 */
	private static String vowelChars = "уеыаоэяиюeyuioa";
	private static String consonantChars = "ъьцкнгшщзхфвпрлджчсмтбwrtpsdfghjklzxcvbnm";
	
	/**
	 * Returns 1 for listed consonants and 0 for vowels and for any character in neither list,
	 * including capitals and digits.
	 */
	private static int charClass(char c) {
		if (vowelChars.indexOf(c) > -1) return 0;
		if (consonantChars.indexOf(c) > -1) return 1;
		return 0;
	}
	
	/**
	 * Reads six hex digits that begin two characters after the equals sign, since "<color=" is 7
	 * characters long and "<bgcolor=" is 9. Bad digits give the default, black for text and white
	 * for a background; a tag too short for the substring throws out of this method.
	 */
	private static int parseColor(String colorTag, boolean isBgcolor) {
		try {
			if (isBgcolor) return Integer.parseInt(colorTag.substring(11, 17), 16);
			else return Integer.parseInt(colorTag.substring(9, 15), 16);
		} catch (NumberFormatException nfe) {
			if (isBgcolor) return 0xffffff;
			else return 0;
		}
	}
	
	// Lays out up to four pages starting at the given position; returns where the next
	// batch starts, or 0 when the text ended.
	private int parsePage(int start) {
		// tooBig is set again only if a parse step throws past the inner catches, which also stops
		// reading there.
		tooBig = false;
		textWidth = viewWidth - 5;
		maxRows = (bodyHeight - margin * 2) / lineHeight;
		boolean wrapped = false;
		currentPage = 0;
		
		// Clears the batch's page Vectors, which paintPage indexes by page within this batch.
		textPages.removeAllElements();
		strongPages.removeAllElements();
		widthPages.removeAllElements();
		colorPages.removeAllElements();
		headingPages.removeAllElements();
		underlinePages.removeAllElements();
		cellCountPages.removeAllElements();
		centeredPages.removeAllElements();
		linkPages.removeAllElements();
		quotePages.removeAllElements();
		backgroundPages.removeAllElements();
		// Survives across pages and, at the batch end, becomes lastLinkUrl for links whose text
		// carries over.
		String linkUrl = null;
		try {
			int inDiv = 0;
			int width = 0;
			// The style opens from what was saved for this message page, so text inside a <b> that
			// spans a page break resumes bold after a reparse.
			boolean heading = pageHeading[pageInMessage];
			boolean subheading = pageSubheading[pageInMessage];
			boolean bold = pageBold[pageInMessage];
			int color = pageColor[pageInMessage];
			boolean underline = pageUnderline[pageInMessage];
			boolean quote = pageQuote[pageInMessage];
			int backgroundColor = pageBackground[pageInMessage];
			boolean centered = false;
			String wrapText = "";
			boolean rowOpen = true;
			// iconLinkNumber -2 and iconPage 100000 mean that no <pic=...> block has been seen in
			// this batch yet.
			iconLinkNumber = -2;
			iconPage = 100000;
			boolean pictureContinues = false;
			int pictureRowsLeft = 0;
			int page;
			// Each pass lays out one page, and inDiv resets per page.
			for (page = 0; start < textSource.data.length; inDiv = 0, ++page) {
				if (pageInMessage == 0 && page == 0 && hasTitle) {
					maxRows = (bodyHeight - margin * 2) / lineHeight - 2;
				} else {
					maxRows = (bodyHeight - margin * 2) / lineHeight;
				}
				// A fifth page is not laid out; its start becomes the start of the next batch.
				if (page >= 4) {
					lastLinkUrl = linkUrl;
					return start;
				}
				// Lets scrollUp reparse from any page of the message.
				pageStart[pageInMessage + page] = start;
				int col = 0; int lx;
				// Fresh grids per page, because the previous page's arrays are already stored in
				// the Vectors.
				cellText = new String[maxCols][maxLines];
				cellStrong = new boolean[maxCols][maxLines];
				cellWidth = new int[maxCols][maxLines];
				cellColor = new int[maxCols][maxLines];
				cellHeading = new boolean[maxCols][maxLines];
				cellUnderline = new boolean[maxCols][maxLines];
				cellCount = new int[20];
				rowCentered = new boolean[20];
				cellBackground = new int[maxCols][maxLines];
				// Backgrounds default to white so paintPage fills only cells that changed them.
				for (int x = 0; x < maxCols; x++)
					for (int y = 0; y < maxLines; y++)
 						cellBackground[x][y] = 0xffffff;
				linkCounts[page] = 0; 
				// Up to ten link URLs per page, matching the page * 10 link color encoding.
				linkUrls = new String[10];
				rowQuote = new boolean[maxLines];
				// paraCount and paraEndCount cycle so that a <p> or </p> first ends the skip
				// unconsumed, leaving that row blank, and is consumed on the next row.
				// afterParaEnd keeps a <p> right after a </p> from adding a second blank row. On
				// the first row of a batch, a <p> is simply skipped.
				int paraCount = 0;
				int paraEndCount = 0;
				boolean afterParaEnd = false;
				
				int i;
				// Rows run while i <= maxRows, so the i >= maxRows branch below ends the page.
				for (i = 0; i <= maxRows && start < textSource.data.length; i++) {
					lx = 2;
					width = 0;
					rowOpen = false;
					
					if (pictureContinues && i == 0) {
						// rest of a picture that did not fit on the previous page
						pictureContinues = false;
						// The slot was already advanced (and may have wrapped to 0), so -1 -
						// pictureSlot names the previous one. Row 0 holds the placeholder and text
						// resumes below the picture's remaining rows.
						cellText[0][0] = "#imag" + (-1 - pictureSlot);
						cellCount[i] = 1;
						i = pictureRowsLeft;
						pictureRows[(pictureSlot + pictureEnd.length - 1) % pictureEnd.length] = i;
					} else {
						
						// Saves the style open at the page break into the slot for the next
						// message page, so a later reparse from there starts with it.
						if (i >= maxRows) {
							pageBold[pageInMessage + page + 1] = bold;
							pageColor[pageInMessage + page + 1] = color; 
							pageUnderline[pageInMessage + page + 1] = underline;
							pageHeading[pageInMessage + page + 1] = heading;
							pageSubheading[pageInMessage + page + 1] = subheading;
							pageQuote[pageInMessage + page + 1] = quote;
							pageBackground[pageInMessage + page + 1] = backgroundColor;
							break;
						}
						
						try {
							// skip leading whitespace and formatting tags before the row's content
							while (start < textSource.data.length && !rowOpen) {
								rowOpen = true;
								String str = tokenAt(start);
								// Picture tags end the skip with rowOpen true, which leaves them
								// for the content loop.
								if (str.startsWith("<pic=") || str.startsWith("<pic")) break;
								if (str.equals(" ")) {
									rowOpen = false;
								}
								if (str.equals("<p>")) {
									if (page != 0 || i != 0 || col != 0) {
										if (!afterParaEnd) {
											paraCount++;
										}
										if (paraCount == 1)
											break;
										if (paraCount == 2) {
											paraCount = 0;
										}
									}
									rowOpen = false;
								} else if (!str.equals(" ")) {
									afterParaEnd = false;
								}
								if (str.equals("</p>")) {
									paraEndCount++;
									if (paraEndCount == 1)
										break;
									if (paraEndCount == 2) {
										paraEndCount = 0;
									}
									afterParaEnd = true;
									rowOpen = false;
								}
								if (str.equals("<b>"))
									bold = true;
								if (str.equals("</b>"))
									bold = false;
								if (str.equals("<c>"))
									centered = true;
								if (str.equals("</c>"))
									centered = false;
								if (str.equals("<u>"))
									underline = true;
								if (str.equals("</u>"))
									underline = false;
								if (str.startsWith("<color=")) {
									color = parseColor(str, false);
								}
								if (str.equals("</color>"))
									color = 0;
								if (str.startsWith("<bgcolor="))
									backgroundColor = parseColor(str, true);
								if (str.equals("</bgcolor>"))
									backgroundColor = 0xffffff;
								if (str.equals("<quote>")) {
									color = quoteColor;
									quote = true;
									rowOpen = false;
								}
								if (str.equals("</quote>")) {
									color = 0;
									quote = false;
									rowOpen = false;
								}
								// Link tags leave rowOpen true, so the skip stops on them
								// unconsumed and the content loop handles them.
								if (str.startsWith("<a href=") || str.equals("</a>")) {
									continue;
								}								
								if (str.equals("<h1>")) {
									heading = true;
									if (inDiv == 0)
										rowOpen = false;
								}
								if (str.equals("</h1>")) {
									heading = false;
									if (inDiv == 0)
										rowOpen = false;
								}
								if (str.equals("<h2>")) {
									subheading = true;
									rowOpen = false;
								}
								if (str.equals("</h2>")) {
									subheading = false;
									rowOpen = false;
								}
								// "<br>" ends the skip unconsumed; the content loop then consumes
								// it and closes the row, which leaves an empty row.
								if (str.equals("<br>"))
									break;
								// While inDiv is set, <h1> and </h1> do not close rows.
								if (str.startsWith("<div")) {
									inDiv = 1;
									break;
								}
								if (str.startsWith("</div")) {
									inDiv = 0;
								}
								if (str.charAt(0) == '<') {
									rowOpen = false;
								}
								// A content token sets rowOpen and ends the loop without being
								// consumed; all other tokens are skipped.
								if (rowOpen || (start = nextTokenEnd(start)) < textSource.data.length)
									continue;
								break;
							}
							if (i >= maxRows) {
								cellCount[i] = col;
								lastRow[page] = i;
								continue;
							} 
						} catch (Exception e) {
						}
						rowOpen = true;
						col = 0;
						try {
							// A row ends once its maxCols cells are filled.
							while (start < textSource.data.length && rowOpen && col < maxCols) {
								String str = tokenAt(start);
								try {
									// A <pic=...> block reserves rows for iconImage. If the icon
									// would pass the page end, the page closes with i beyond
									// maxRows and the tag is left for the next page; in both cases
									// maxRows grows by one.
									if (str.startsWith("<pic=") && iconImage != null) {
										iconRow = i;
										iconPage = page;
										int lastIconRow = i + iconImage.getHeight() / lineHeight;
										if (lastIconRow >= maxRows) {
											i = maxRows + 1;
											pageBold[pageInMessage + page + 1] = bold;
											pageColor[pageInMessage + page + 1] = color; 
											pageUnderline[pageInMessage + page + 1] = underline;
											pageHeading[pageInMessage + page + 1] = heading;
											pageSubheading[pageInMessage + page + 1] = subheading;
											pageQuote[pageInMessage + page + 1] = quote;
											pageBackground[pageInMessage + page + 1] = backgroundColor;
										} else {
											// Keeps the five characters after "<pic=" as the cell
											// text and narrows the text width by 30 pixels for the
											// icon.
											cellText[col][i] = str.substring(5, 10);
											cellCount[i] = col + 1 > maxCols ? maxCols : col + 1;
											start = nextTokenEnd(start);
											textWidth = viewWidth - 5 - 30;
										}
										maxRows++;
										break;								
									}
									// Picture bytes run from just after the five-character tag up
									// to "</pic>"; since skipPicture returns 6 past that tag,
									// pictureEnd is the tag's own offset.
									if (str.equals("<pic>")) {
										int dataStart = start + 5;
										cellText[col][i] = "#imag" + pictureSlot;
										cellCount[i] = col + 1 > maxCols ? maxCols : col + 1;
										pictureStart[pictureSlot] = dataStart;
										start = skipPicture(dataStart);
										pictureEnd[pictureSlot] = start - 6;
										pictureSlot++;
										if (pictureSlot == pictureEnd.length) pictureSlot = 0;
										if (pictureImage == null) {
											pictureImage = Image.createImage("/res/icon.png");
										}
										// A 40-pixel picture with 12-pixel rows has 3 full rows
										// and a 4-pixel remainder, so i moves on by 3; a 36-pixel
										// picture fits exactly and moves on by 2, because its own
										// row counts as the first. lastRow then becomes i + 1, so
										// the picture's rows carry no text.
										int pictureHeight = pictureImage.getHeight();
										int fullRows = pictureHeight / lineHeight;
										int remainder = pictureImage.getHeight() - fullRows * lineHeight;
										i = i + pictureImage.getHeight() / lineHeight - (remainder > 0 ? 0 : 1);
										// pictureRowsLeft is how far the picture reaches past
										// maxRows; the next page's row 0 shows that part, and its
										// text resumes below.
										if (i >= maxRows) {
											pictureContinues = true;
											pictureRowsLeft = i - maxRows;
											pageBold[pageInMessage + page + 1] = bold;
											pageColor[pageInMessage + page + 1] = color; 
											pageUnderline[pageInMessage + page + 1] = underline;
											pageHeading[pageInMessage + page + 1] = heading;
											pageSubheading[pageInMessage + page + 1] = subheading;
											pageQuote[pageInMessage + page + 1] = quote;
											pageBackground[pageInMessage + page + 1] = backgroundColor;
										}
										break;
									}
									// A word split on the previous row returns here: start still
									// points at the whole word, and its remainder replaces the
									// token.
									if (wrapped) {
										wrapped = false;
										str = wrapText;
									}
									if (rowOpen && str.equals("<p>")) rowOpen = false;
									else
										if (rowOpen && !str.equals(" ")) afterParaEnd = false;
									if (rowOpen && str.equals("</p>")) rowOpen = false;
								
									if (str.equals("<h1>")) {
										heading = true;
										if (inDiv == 0)
											rowOpen = false;
									}
									if (str.equals("</h1>")) {
										heading = false;
										if (inDiv == 0)
											rowOpen = false;
									}
									if (rowOpen && str.equals("<h2>")) {
										rowOpen = false;
									}
									if (rowOpen && str.equals("</h2>")) {
										rowOpen = false;
									}
									if (str.equals("<b>")) {
										bold = true;
										start = nextTokenEnd(start);
										continue;
									}
									if (str.equals("</b>")) {
										bold = false;
										start = nextTokenEnd(start);
										continue;
									}
									if (str.equals("<c>")) {
										centered = true;
										start = nextTokenEnd(start);
										continue;
									}
									if (str.equals("</c>")) {
										centered = false;
										start = nextTokenEnd(start);
										continue;
									}
									if (str.equals("<br>")) {
										rowOpen = false;
										start = nextTokenEnd(start);
									}
									if (str.startsWith("<div")) {
										rowOpen = false;
										start = nextTokenEnd(start);
										inDiv = 1;
									}
									if (str.startsWith("</div")) {
										inDiv = 0;
									}
									if (str.startsWith("<bgcolor=")) {
										backgroundColor = parseColor(str, true);
										start = nextTokenEnd(start);
										continue;
									}
									if (str.equals("</bgcolor>")) {
										backgroundColor = 0xffffff;
										start = nextTokenEnd(start);
										continue;
									}
									if (str.startsWith("<color=")) {
										color = parseColor(str, false);
										start = nextTokenEnd(start);
										continue;
									}
									if (str.equals("</color>")) {
										color = 0;
										start = nextTokenEnd(start);
										continue;
									}
									if (str.equals("<quote>")) {
										color = quoteColor;
										quote = true;
										start = nextTokenEnd(start);
										continue;
									}
									if (str.equals("</quote>")) {
										color = 0;
										quote = false;
									}
									// A page holds up to ten links; the tag of any further one is
									// skipped below and its text stays plain.
									if (str.startsWith("<a href=") && linkCounts[page] < linkUrls.length) {
										// links are stored as negative colors encoding page and link index
										color = -1 * (page * 10 + linkCounts[page] + 1);
										// Drops "<a href=" plus one more character at the front
										// and two at the end, so `<a href="x">` yields x.
										linkUrl = str.substring(9, str.length() - 2);
										linkUrls[linkCounts[page]] = linkUrl;
										linkCounts[page]++;
										// Counts the links on the icon's page, so it ends as the
										// number of the last such link.
										if (page == iconPage) iconLinkNumber = linkCounts[page];
										if (str.indexOf("tel:") != -1) {
											// Reserves 20 pixels for the call icon that paintPage
											// draws after a "tel:" link.
											lx += 20;
										}
										start = nextTokenEnd(start);
										continue;
									}
									if (str.equals("</a>")) {
										color = 0;
										start = nextTokenEnd(start);
										continue;
									}
									if (str.equals("<u>")) {
										underline = true;
										start = nextTokenEnd(start);
										continue;
									}
									if (str.equals("</u>")) {
										underline = false;
										start = nextTokenEnd(start);
										continue;
									}
									// Any other tag is skipped.
									if (rowOpen && str.charAt(0) == '<') {
										start = nextTokenEnd(start);
										continue;
									}
								} catch (Exception e) {
								}
								try {
									if (rowOpen) {
										// Spaces become zero-width cells whose advance is added to
										// width instead. A space that no longer fits ends the row
										// but is still stored, and in a quote, a space opening the
										// row shows as ">".
										if (str.equals(" ")) {
											try {
												int w = textPainter.charWidth(' ');
												if (lx + width + w > textWidth - margin * 2) {
													rowOpen = false;
												} else {
													width += w;
												}
												cellWidth[col][i] = 0;
												cellStrong[col][i] = bold || heading || subheading;
												cellHeading[col][i] = heading;
												cellColor[col][i] = color;
												cellBackground[col][i] = backgroundColor;
												cellUnderline[col][i] = underline;
												cellText[col][i] = " ";
												if (quote && col == 0) cellText[col][i] = ">";
												rowQuote[i] = quote;
												rowCentered[i] = centered;
												col++;
												// col is capped at maxCols, and the loop condition
												// then ends the row.
												col = col > maxCols ? maxCols : col;
												cellCount[i] = col;
											} catch (Exception e) {
											}
										} else {
											// Measured in the heading font during a heading, and
											// the font is restored afterwards.
											if (heading)
												textPainter.setFontIndex(1);
											// Strong and all-bold words count one extra pixel
											// per character; smileys reserve at least 30 pixels.
											int wordLen = ((allBold || bold || heading || subheading) ? str.length() : 0) + textPainter.stringWidth(str);
											if (smileyCode(str) != 0 && wordLen < 30) {
												wordLen = 30;
											}
											try {
												// A quoted word that starts a row, or that follows a
												// cell not in quoteColor, gets a ">" prefix counted
												// as 4 pixels.
												if ((quote && col == 0) || (quote && col > 0 && cellColor[col - 1][i] != quoteColor)) {
													str = ">" + str;
													wordLen += 4;
												}
											} catch (Exception e) {
											}
											if (heading)
												textPainter.setFontIndex(textFontIndex);
											// An overflowing word is either split, with the head
											// plus a hyphen ending this row and the tail kept in
											// wrapText, or left whole for the next row when no
											// break point exists.
											if (lx + width + wordLen > textWidth - margin * 2) {
												try {
													// The break search gets only the width still free on
													// this row.
													int breakAt = findBreakPoint(str, allBold || bold || heading || subheading, textWidth - margin * 2 - lx - width);
													if (breakAt == -1) {
														rowOpen = false;
														cellCount[i] = col;
													} else {
														wrapText = str.substring(breakAt);
														str = str.substring(0, breakAt);
														wrapped = true;
														if (heading)
															textPainter.setFontIndex(1);
														wordLen = ((allBold || bold || heading || subheading) ? str.length() : 0) + textPainter.stringWidth(str);
														if (heading)
															textPainter.setFontIndex(textFontIndex);
														if (str.charAt(str.length() - 1) != '-') {
															str = str + '-';
															wordLen += textPainter.charWidth('-');
														}
														cellWidth[col][i] = wordLen;
														cellStrong[col][i] = bold || heading || subheading;
														cellHeading[col][i] = heading;
														cellColor[col][i] = color;
														cellBackground[col][i] = backgroundColor;
														cellUnderline[col][i] = underline;
														cellText[col][i] = str;
														rowQuote[i] = quote;
														rowCentered[i] = centered;
														col++;
														col = col > maxCols ? maxCols : col;
														rowOpen = false;
														cellCount[i] = col;
													}
												} catch (Exception e){
												}
											} else {
												try {
													lx += wordLen;
													cellWidth[col][i] = wordLen;
													cellStrong[col][i] = bold || heading || subheading;
													cellHeading[col][i] = heading;
													cellColor[col][i] = color;
													cellBackground[col][i] = backgroundColor;
													cellUnderline[col][i] = underline;
													cellText[col][i] = str;
													rowQuote[i] = quote;
													rowCentered[i] = centered;
													col++;
													col = col > maxCols ? maxCols : col;
													cellCount[i] = col;
												} catch (Exception e) {
												}
											}
										}
									}
								} catch (Exception e) {
								}

								// Moves past the token unless it was split; reaching the end of
								// the data closes the row.
								if (rowOpen && !wrapped && (start = nextTokenEnd(start)) >= textSource.data.length) {
									rowOpen = false;
									rowQuote[i] = quote;
									cellCount[i] = col;
								}
							} 
						} catch (Exception e) {
						}
						// One past the last row filled, which paintPage's inclusive loop reads.
						lastRow[page] = i + 1;
					}
				}
				textPages.addElement(cellText);
				strongPages.addElement(cellStrong);
				widthPages.addElement(cellWidth);
				colorPages.addElement(cellColor);
				backgroundPages.addElement(cellBackground);
				headingPages.addElement(cellHeading);
				underlinePages.addElement(cellUnderline);
				cellCountPages.addElement(cellCount);
				centeredPages.addElement(rowCentered);
				linkPages.addElement(linkUrls);
				quotePages.addElement(rowQuote);
				// The index of the last page stored so far.
				maxPage = page;
			}
		} catch (Exception e) {
			// Any failure caught here marks the text as too big, and scrollDown shows a notice
			// when no more text follows.
			tooBig = true;
		}
		// Tells loadMessage that the text ended within this batch.
		return 0;
	}

	/**
	 * Returns true when the selection is already on the first link and cannot move back.
	 */
	public final boolean prevLink() {
		selectedLink--;
		if (selectedLink < 0) {
			selectedLink = 0;
			return true;
		}
		return false;
	}

	/**
	 * Returns true, leaving the selection in place, when it is on the page's last link or the page
	 * has no links.
	 */
	public final boolean nextLink() {
		if (selectedLink < linkCounts[currentPage] - 1) {
			selectedLink++;
			return false;
		}
		return true;
	}

	/**
	 * An address containing '@' that does not start with "http:" opens a compose screen; anything
	 * else goes to platformRequest, and its connection failure is ignored.
	 */
	public final void openLink() {
		try {
			if ((linkUrls[selectedLink].indexOf('@') != -1) && (!linkUrls[selectedLink].startsWith("http:"))) {
				app.getCanvas().composeTo(linkUrls[selectedLink]);
			} else {
				app.platformRequest(linkUrls[selectedLink]);
			}
		} catch (ConnectionNotFoundException cnfe) {
		}
	}
	
	// Skips an embedded picture up to its closing tag and returns the position after it.
	private int skipPicture(int start) {
		int pos = start;
		try{
			for (int i = start; i < textSource.data.length; i++) {
				if (textSource.data[i] == '<' && new String(textSource.data, i, 6).equals("</pic>")) {
					pos = i;
					break;
				}
			}
			pictureImage = Image.createImage(textSource.data, start, pos - start);
		}
		catch (Exception e) {
		}
		return pos + 6;
	}

	/**
	 * Maps each supported smiley to a tile number from 1 to 9 for drawSmiley, with 0 meaning none.
	 * Every token counts as plain text while app.active is false, and tokens not starting with
	 * ':', ';' or '8' are rejected at once.
	 */
	private int smileyCode(final String s) {
		if (!app.active) return 0;
		if (s.startsWith(":") || s.startsWith(";") || s.startsWith("8")) {
			if (s.equals(":)") || s.equals(":-)")) return 1;
			if (s.equals(";)") || s.equals(";-)")) return 2;
			if (s.equals(":|") || s.equals(":-|")) return 3;
			if (s.equals(":(") || s.equals(":-(")) return 4;
			if (s.equals(":O") || s.equals(":-O")) return 5;
			if (s.equals(":\u041e") || s.equals(":-\u041e")) return 5;
			if (s.equals(":0") || s.equals(":-0")) return 5;
			if (s.equals("8)") || s.equals("8-)")) return 6;
			if (s.equals(":D") || s.equals(":-D")) return 7;
			if (s.equals(":\\") || s.equals(":-\\")) return 8;
			if (s.equals(":X") || s.equals(":-X")) return 9;
		}
		return 0;
	}
	
	/**
	 * Tile n sits at column (n - 1) % 3 and row (n - 1) / 3 of 15-pixel tiles, so 5 is at (15,
	 * 15). The sheet is shifted under a 15 by 15 clip so only that tile shows, and then the view
	 * clip is restored; an index outside 1 to 9 shows the first tile.
	 */
	private void drawSmiley(final int index, final int x, final int y) {
		int clipX = 0, clipY = 0; 
		switch (index) {
			case 1: clipX = 0; clipY = 0; break;
			case 2: clipX = 15; clipY = 0; break;
			case 3: clipX = 30; clipY = 0; break;
			case 4: clipX = 0; clipY = 15; break;
			case 5: clipX = 15; clipY = 15; break;
			case 6: clipX = 30; clipY = 15; break;
			case 7: clipX = 0; clipY = 30; break;
			case 8: clipX = 15; clipY = 30; break;
			case 9: clipX = 30; clipY = 30; break;
		}
		graphics.setClip(x, y, 15, 15);
		graphics.drawImage(smileysImage, x - clipX, y - clipY, 0);
		graphics.setClip(originX, originY, viewWidth, viewHeight);
	}
};
