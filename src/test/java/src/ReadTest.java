/*
 * Tests the reader's layout and navigation. page feeds a body to MessageView.setMessage and takes
 * the private MailPageView it builds. cells reads that view's per-page cell tables by reflection
 * and flattens them into text, with one row per line, a "|" after each cell and a "*" before each
 * strong cell. The first test checks bold runs, link selection and picture placement. The second
 * stores a long message, opens it from the inbox, follows its link into a new message and comes
 * back.
 */
package src;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.TextBox;
import org.junit.Test;

/** Reading a stored message (MessageView, MailPageView). */
public class ReadTest {
    /** The reader's page view laid out for this body, as MessageView.setMessage makes it. */
    static MailPageView page(Harness h, byte[] body) throws Exception {
        MessageView view = h.canvas().readerView;
        view.setMessage(1, "N", "t", body, new String[0], 0, -1, "", "", "", null, "1.1.2026", "10:00", false, "a@x.ru");
        return (MailPageView) Harness.field(view, "page");
    }

    /** The laid-out cells of each page, "text" or "*text" for a strong one, a row a line. */
    static String cells(MailPageView page) throws Exception {
        Vector text = (Vector) Harness.field(page, "textPages");
        Vector strong = (Vector) Harness.field(page, "strongPages");
        Vector counts = (Vector) Harness.field(page, "cellCountPages");
        StringBuilder out = new StringBuilder();
        for (int p = 0; p < text.size(); p++) {
            String[][] t = (String[][]) text.elementAt(p);
            int[] n = (int[]) counts.elementAt(p);
            // The text and strong tables are indexed [column][row]. counts gives the cells in each
            // row, and rows stop at whichever of counts and the table height is shorter.
            for (int row = 0; row < n.length && row < t[0].length; row++) {
                for (int col = 0; col < n[row]; col++) {
                    out.append(((boolean[][]) strong.elementAt(p))[col][row] ? "*" : "").append(t[col][row]).append('|');
                }
                out.append('\n');
            }
        }
        return out.toString();
    }

    static byte[] png(int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8-pixel-wide image of the given height is encoded as PNG bytes by ImageIO.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void rowsKeepTheirStyleLinksAndPictures() throws Exception {
        Harness h = FoldersTest.started();
        StringBuilder bold = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            // "wiwiwi".substring(i % 6) shortens the bold word from six letters down to one, so
            // for example i = 4 gives "wi", and row breaks fall at different points relative to
            // the closing tag.
            bold.append("<b>").append("wiwiwi".substring(i % 6)).append(" </b>plain ");
        }
        String laid = cells(page(h, IoUtils.toBytes(bold.toString())));
        // Some cell must be strong "wiwiwi", and no "plain" cell may carry the bold over.
        assertTrue("a closing tag that starts a row ends the bold: " + laid, laid.contains("*wiwiwi") && !laid.contains("*plain"));

        StringBuilder links = new StringBuilder("see");
        for (int i = 1; i <= 6; i++) {
            links.append(" <a href=\"http://a.example/").append(i).append("\">link").append(i).append("</a>");
        }
        MailPageView page = page(h, IoUtils.toBytes(links.toString()));
        assertFalse(cells(page), cells(page).contains("<a"));
        for (int i = 0; i < 5; i++) {
            // Each of five nextLink calls must return false, which moves from link 1 to link 6.
            // The selected index then has to point at the sixth URL.
            assertFalse("link " + (i + 2) + " can be selected", page.nextLink());
        }
        assertEquals("http://a.example/6", ((String[]) Harness.field(page, "linkUrls"))[page.selectedLink]);

        ByteArrayOutputStream pictures = new ByteArrayOutputStream();
        for (int i = 0; i < 10; i++) {
            pictures.write(IoUtils.toBytes("<pic>"));
            // Nine pictures 1 pixel high are followed by one 400 pixels high, then plain text.
            pictures.write(png(i < 9 ? 1 : 400));
            pictures.write(IoUtils.toBytes("</pic>"));
        }
        pictures.write(IoUtils.toBytes(" after"));
        page = page(h, pictures.toByteArray());
        assertFalse("the tenth picture runs on to the next page", (Boolean) Harness.field(page, "tooBig"));
        // The laid-out cells must include both "#imag9|" and "#imag-1|".
        assertTrue(cells(page), cells(page).contains("#imag9|") && cells(page).contains("#imag-1|"));
    }

    @Test
    public void aLongMessageTurnsToItsLinkAndLosesItsNewMark() throws Exception {
        Harness h = FoldersTest.started();
        // 15 extra lines push the closing link past the first page.
        StringBuilder body = new StringBuilder("<b>Hi</b> :)<br>");
        for (int i = 1; i <= 15; i++) {
            body.append("line ").append(i).append("<br>");
        }
        body.append("write to <a href=\"friend@x.ru\">my friend</a>");
        FoldersTest.save(h, 0, FoldersTest.mail(h, 5, "a@x.ru", body.toString()));
        h.start();
        // After the restart, the saved message is listed as new in wmail_new1.
        assertEquals("5 ", new String(h.record("wmail_new1")));
        h.press(Harness.back(), Harness.down(), Harness.fire());
        // Down skips the newsletters row, and fire opens message 5 in the reader.
        h.press(Harness.down(), Harness.fire());
        MessageView view = h.canvas().readerView;
        assertSame(view, h.canvas().activeWidget);
        byte[] ids = h.record("wmail_new1");
        // Opening the message may leave the store blank or remove it entirely, so a null record
        // counts as empty.
        assertEquals("opening clears the new mark", "", ids == null ? "" : new String(ids).trim());

        MailPageView page = (MailPageView) Harness.field(view, "page");
        // Down turns to page 1, where the link is. Fire on it opens a compose form addressed to
        // the link's target.
        h.press(Harness.down());
        assertEquals(1, page.currentPage);
        h.press(Harness.fire());
        assertEquals("the selected link starts a message to it", "friend@x.ru", h.canvas().composeForm.addressField.getText());
        assertTrue(h.current() instanceof TextBox);
        // Cancelling the text box returns to the same reader object.
        h.textBox("", false);
        assertSame("back from the message returns to the reader", view, h.canvas().activeWidget);

        h.press(Harness.back());
        assertSame(h.canvas().mailList, h.canvas().activeWidget);
        // Back at the inbox, the message row, index 1 after the newsletters row, is no longer
        // marked new.
        assertFalse(((MailItem) h.canvas().mailList.items.elementAt(1)).isNew);
    }
}
