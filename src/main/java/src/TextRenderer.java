/*
 * Draws text with two built-in bitmap fonts instead of the platform font. A character's position
 * in charset indexes both its width in glyphWidths and its rows in GlyphTableA or GlyphTableB, and
 * characters not found fall back to index 0, the space. drawText first replaces the escapes &lt;
 * and &gt;, measures the text, and builds each glyph into one pixel array. It then paints runs of
 * set pixels with fillRect. charWidth, stringWidth and glyphHeight give the matching metrics for
 * layout, and containsChar tells whether a character has its own glyph.
 */
package src;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

    /**
     * One row per font, indexed like charset; only rows 0 and 1 exist, so fontIndex must be 0 or
     * 1.
     */
    private static int[][] glyphWidths;
    static {
        glyphWidths = new int[][]{{4, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 6, 1, 11, 7, 5, 9, 5, 7, 5, 3, 3, 3, 6, 7, 5, 3, 1, 3, 3, 3, 1, 1, 1, 5, 3, 1, 1, 5, 5, 2, 2, 7, 6, 7, 7, 6, 5, 7, 7, 1, 5, 7, 6, 7, 7, 7, 6, 7, 7, 6, 7, 7, 7, 11, 7, 7, 7, 5, 5, 4, 5, 5, 4, 5, 5, 1, 2, 5, 1, 9, 5, 5, 5, 5, 3, 5, 3, 5, 5, 9, 5, 5, 5, 7, 6, 6, 6, 8, 6, 6, 11, 6, 7, 7, 6, 7, 7, 7, 7, 7, 6, 7, 7, 7, 9, 7, 8, 6, 9, 10, 9, 8, 6, 7, 10, 7, 6, 5, 4, 3, 7, 5, 5, 9, 5, 5, 5, 4, 6, 7, 5, 5, 5, 5, 4, 5, 5, 7, 5, 6, 5, 7, 8, 6, 7, 5, 4, 7, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 4, 3, 5, 3, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7}, {6, 3, 6, 6, 7, 6, 6, 6, 6, 6, 6, 2, 7, 1, 13, 8, 7, 10, 5, 8, 5, 3, 3, 4, 6, 7, 7, 4, 1, 3, 3, 3, 1, 1, 1, 6, 4, 1, 1, 6, 6, 2, 2, 9, 7, 8, 8, 7, 7, 9, 7, 1, 5, 8, 7, 9, 7, 9, 7, 9, 8, 7, 7, 7, 9, 13, 8, 9, 8, 6, 6, 5, 6, 6, 4, 6, 6, 1, 3, 6, 1, 9, 6, 6, 6, 6, 4, 5, 4, 6, 7, 9, 6, 7, 6, 9, 7, 7, 7, 9, 7, 7, 13, 6, 8, 8, 7, 8, 9, 7, 9, 7, 7, 8, 7, 7, 9, 8, 9, 6, 11, 12, 10, 9, 7, 8, 12, 8, 6, 6, 5, 4, 7, 6, 6, 9, 5, 6, 6, 5, 7, 8, 6, 6, 6, 6, 5, 7, 7, 9, 6, 7, 6, 9, 10, 7, 8, 6, 5, 9, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 4, 3, 5, 4, 9, 9, 9, 9, 9, 9, 9, 9, 9}};
    }

    /**
     * Order matters: index 0 is the space used for unknown characters, and every index needs an
     * entry in glyphWidths and in both glyph tables.
     */
    private static String charset = " 1234567890`~!@#$%^&*()-_=+\\|}{\"\':;?/.,><[]ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    public static int ALIGN_CENTER = 0;
    public static int ALIGN_LEFT = 1;
    public static int ALIGN_RIGHT = 2;
    private int fontIndex = 0;
    private int color = 0;
    private boolean bold = false;

    /**
     * Applies to all later calls: 0 selects GlyphTableA with 15-pixel rows, and any other value
     * selects GlyphTableB with 18.
     */
    public final void setFontIndex(int index) {
        this.fontIndex = index;
    }

    public final void setBold(boolean bold) {
        this.bold = bold;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void drawText(Graphics g, String text, int x, int y, int align) {
        int i;
        try {
            // At most ten of each escape are replaced per call. Example: "a&lt;b" becomes "a<b",
            // but an eleventh &lt; stays as four characters.
            for (i = 0; i < 10; ++i) {
                int j = text.indexOf("&lt;");
                if (j == -1) {
                    break;
                }

                text = text.substring(0, j) + "<" + text.substring(j + 4);
            }

            for (i = 0; i < 10; ++i) {
                int k = text.indexOf("&gt;");
                if (k == -1) {
                    break;
                }

                text = text.substring(0, k) + ">" + text.substring(k + 4);
            }
        } catch (Exception ex) {
        }

        int length = text.length();
        int finalWidth = 0;
        int[] charMap = new int[length];

        char ch;
        for (i = 0; i < length; ++i) {
            ch = text.charAt(i);
            int idx = charset.indexOf(ch);
            charMap[i] = idx;
            // Unknown characters get index 0 in charMap, so they draw and measure as a space.
            if (charMap[i] == -1) {
                charMap[i] = 0;
                idx = charMap[i];
            }

            // Each character advances by its glyph width plus one pixel of spacing, plus one more
            // when bold; this equals charWidth for the same character.
            finalWidth += glyphWidths[this.fontIndex][idx] + 1;
        }

        if (this.bold) {
            finalWidth += length;
        }

        // ALIGN_LEFT leaves x unchanged.
        if (align == ALIGN_CENTER) {
            x -= finalWidth / 2;
        }

        if (align == ALIGN_RIGHT) {
            x -= finalWidth;
        }

        int height = this.glyphHeight();
        // Zero pixels stay transparent: only the set pixels are drawn below.
        int[] pixels = new int[finalWidth * height];

        for (int p = 0; p < pixels.length; ++p) {
            pixels[p] = 0;
        }

        int cursorX = 0;

        for (i = 0; i < length; ++i) {
            int[] glyph = this.buildGlyph(charMap[i], this.color);
            // glyph holds gW by height pixels row by row, so its width is recovered by dividing by
            // height.
            int gW = glyph.length / height;

            int px;
            int py;
            for (px = 0; px < gW; ++px) {
                for (py = 0; py < height; ++py) {
                    pixels[cursorX + px + py * finalWidth] = glyph[px + py * gW];
                }
            }

            if (this.bold) {
                // Bold is faked by overlaying the glyph shifted one pixel right.
                for (px = 0; px < gW; ++px) {
                    for (py = 0; py < height; ++py) {
                        // Only empty pixels are filled, so the unshifted glyph is kept; the extra
                        // column reserved per bold character keeps px + 1 inside the row.
                        if (pixels[cursorX + px + 1 + py * finalWidth] == 0) {
                            pixels[cursorX + px + 1 + py * finalWidth] = glyph[px + py * gW];
                        }
                    }
                }
            }

            // The advance repeats the width sum above, so cursorX ends exactly at finalWidth.
            cursorX += glyphWidths[this.fontIndex][charMap[i]] + 1;
            if (this.bold) {
                ++cursorX;
            }
        }

        // Each run of set pixels in a row is filled in the text color. Unlike drawRGB on the host,
        // this keeps the background, the clip and the translation.
        try {
            int oldColor = g.getColor();
            g.setColor(this.color);
            for (int py = 0; py < height; ++py) {
                for (int px = 0; px < finalWidth; ++px) {
                    if (pixels[px + py * finalWidth] != 0) {
                        int start = px;
                        // Example: a row 0110111 gives two fills, two pixels at x+1 and three at
                        // x+4.
                        while (px < finalWidth && pixels[px + py * finalWidth] != 0) {
                            ++px;
                        }
                        g.fillRect(x + start, y + py, px - start, 1);
                    }
                }
            }
            g.setColor(oldColor);
        } catch (Throwable t) {
        }
    }

    private int[] buildGlyph(int charIndex, int color) {
        // -16777216 is 0xFF000000; adding full alpha keeps a set pixel non-zero even when color is
        // 0 (black), which drawText relies on to tell set pixels from empty ones.
        int drawColor = -16777216 + color;
        int gW;
        if (charIndex == -1) {
            charIndex = 0;
        }

        gW = glyphWidths[this.fontIndex][charIndex];
        int gH = this.glyphHeight();
        int[] out = new int[gW * gH];

        for (int row = 0; row < gH; ++row) {
            int rowBits;
            if (this.fontIndex == 0) {
                rowBits = GlyphTableA.data[charIndex][row];
            } else {
                rowBits = GlyphTableB.data[charIndex][row];
            }

            // rowBits - (bits << 1) is rowBits mod 2 for non-negative values. Example: with gW 3
            // and rowBits 6 (binary 110), the row is written as set, set, empty from left to
            // right.
            int bits = rowBits / 2;

            // Each row is a bitmask; the lowest bit is the rightmost pixel.
            for (int bit = 0; bit < gW; ++bit) {
                if (rowBits - (bits << 1) == 0) {
                    out[(row + 1) * gW - bit - 1] = 0;
                } else {
                    out[(row + 1) * gW - bit - 1] = drawColor;
                }

                rowBits = bits;
                bits /= 2;
            }
        }

        return out;
    }

    /**
     * This matches the per-character advance in drawText. stringWidth does not replace entities,
     * though, so "&lt;" measures four characters but draws one.
     */
    public final int charWidth(char ch) {
        int idx = charset.indexOf(ch);
        if (idx == -1) {
            idx = 0;
        }

        int width = glyphWidths[this.fontIndex][idx] + 1;
        if (this.bold) {
            ++width;
        }

        return width;
    }

    /**
     * Sums charWidth, so for text without &lt; or &gt; it equals the finalWidth drawText uses for
     * alignment.
     */
    public final int stringWidth(String str) {
        int totalWidth = 0;
        int len = str.length();

        for (int i = 0; i < len; ++i) {
            totalWidth += this.charWidth(str.charAt(i));
        }

        return totalWidth;
    }

    /**
     * 15 rows for font 0 and 18 for any other index; buildGlyph and drawText size their arrays by
     * it.
     */
    public final int glyphHeight() {
        return this.fontIndex == 0 ? 15 : 18;
    }

    /**
     * False means drawText would show the space glyph for this character.
     */
    public static boolean containsChar(char ch) {
        int idx = charset.indexOf(ch);
        if (idx == -1) {
            return false;
        } else {
            return true;
        }
    }
}
