/*
 * Checks that starting the harness loads a string table of 229 entries, none null, with known text
 * at indexes 2 and 93, and that TextRenderer draws a Cyrillic word onto an 80×20 image.
 */
package src;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/** The string table and the bitmap font, as the program loads and draws them. */
public class ResourcesTest {
    @Test
    public void stringsLoadAndCyrillicTextDraws() throws Exception {
        new Harness().start();
        String[] strings = MailMainScreen.getStrings();
        for (int i = 0; i < strings.length; i++) {
            assertNotNull("string " + i, strings[i]);
        }
        assertEquals(229, strings.length);
        assertEquals("Назад", strings[2]);
        assertTrue("the number comes before it with no space", strings[93].startsWith(" "));

        Image image = Image.createImage(80, 20);
        TextRenderer renderer = new TextRenderer();
        renderer.drawText(image.getGraphics(), "Почта", 0, 0, TextRenderer.ALIGN_LEFT);
        int[] rgb = new int[80 * 20];
        image.getRGB(rgb, 0, 80, 0, 0, 80, 20);
        int dark = 0;
        for (int p : rgb) {
            // A new mutable MIDP image starts all white, so any pixel whose RGB bits are zero
            // (alpha masked off) was drawn by the renderer; more than 40 such pixels are expected.
            dark += (p & 0xFFFFFF) == 0 ? 1 : 0;
        }
        assertTrue("glyph pixels drawn: " + dark, dark > 40);
    }
}
