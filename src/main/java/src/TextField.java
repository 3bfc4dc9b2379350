/*
 * Holds an editable character buffer for a text box and paints it word-wrapped into the box. reset
 * and setText fill the buffer, while getText and getEncodedText read it back and drop zero
 * characters. Keys go straight to the listener, and refresh is empty here, so reset and redraw
 * reach only what a subclass puts in it.
 */
package src;

import javax.microedition.lcdui.Graphics;

class TextField extends TextField2 {
    private int textWidth;

    TextField(GameCanvas host, int x, int y, int width, int height, TextRenderer renderer) {
        super(host, x, y, width, height, 4000, renderer);
        textWidth = height - 8;
        // A lone zero character marks an empty field: getText skips zeros, so it reads back as an
        // empty string while length stays 1.
        this.chars[0] = 0;
        this.length = 1;
        host.slotStates[3] = this.caretX - 2;
    }

   final void reset() {
        chars[0] = 0;
        length = 1;
        refresh();
    }

   final void setText(String text) {
        // Characters past count keep their old values; only length marks where the text ends.
        int count = text.length();
        for (int i = 0; i < count; i++) {
            chars[i] = text.charAt(i);
        }
        length = count;
    }

   final String getText() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            if (chars[i] != 0) {
                buffer.append(chars[i]);
            }
        }
        return buffer.toString();
    }

   // escapes characters that would break a query string
   final String getEncodedText() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            if (chars[i] != 0) {
                switch (chars[i]) {
                    case '&':
                        buffer.append("%26");
                        break;
                    case '+':
                        buffer.append("%2B");
                        break;
                    default:
                        buffer.append(chars[i]);
                        break;
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Word-wraps the text into lines of glyphHeight + 1 pixels; lines past the box are not drawn.
     */
    void drawItems() {
        Graphics g = canvas.bufferGraphics;
        g.setClip(left, top, width, height);
        g.setColor(16777215);
        g.fillRect(left, top, width, height);
        textRenderer.setColor(0);
        String text = getText();
        int lineHeight = textRenderer.glyphHeight() + 1;
        int start = 0;
        for (int y = top + 2; start < text.length() && y + lineHeight <= top + height; y += lineHeight) {
            int end = start;
            int lineWidth = 0;
            int lastSpace = -1;
            while (end < text.length() && text.charAt(end) != '\n') {
                lineWidth += textRenderer.charWidth(text.charAt(end));
                // Example: with width 40 and 6-pixel glyphs the limit is 36, so the seventh
                // character overflows and the line stops at end = 6.
                if (lineWidth > width - 4) {
                    break;
                }
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            // When the line overflowed and a space lies after its first character, the break moves
            // to just after that space, keeping the space on the earlier line; a space at start
            // itself does not count.
            if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace + 1;
            }
            // A character wider than the whole line still advances start, so the loop cannot
            // stall; a newline at start yields an empty line instead.
            if (end == start && text.charAt(end) != '\n') {
                end++;
            }
            textRenderer.drawText(g, text.substring(start, end), caretX, y, TextRenderer.ALIGN_LEFT);
            // A newline that ended the line is consumed so the next line does not begin with it.
            start = (end < text.length() && text.charAt(end) == '\n') ? end + 1 : end;
        }
    }

    public void onKey(int key) {
        listener.handleKey(key);
    }

    void refresh() {
    }

   final void redraw() {
        refresh();
    }
}
