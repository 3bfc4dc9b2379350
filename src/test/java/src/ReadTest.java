package src;

import static org.junit.Assert.*;

import javax.microedition.lcdui.TextBox;
import org.junit.Test;

/** Issue 9: reading a stored message (MessageView, MailPageView). */
public class ReadTest {
    @Test
    public void aLongMessageTurnsToItsLinkAndLosesItsNewMark() throws Exception {
        Harness h = FoldersTest.started();
        StringBuilder body = new StringBuilder("<b>Hi</b> :)<br>");
        for (int i = 1; i <= 15; i++) {
            body.append("line ").append(i).append("<br>");
        }
        body.append("write to <a href=\"friend@x.ru\">my friend</a>");
        FoldersTest.save(h, 0, FoldersTest.mail(h, 5, "a@x.ru", body.toString()));
        h.start();
        assertEquals("5 ", new String(h.record("wmail_new1")));
        h.press(Harness.back(), Harness.down(), Harness.fire());
        h.press(Harness.down(), Harness.fire());
        MessageView view = h.canvas().attachmentBar;
        assertSame(view, h.canvas().menu);
        byte[] ids = h.record("wmail_new1");
        assertEquals("opening clears the new mark", "", ids == null ? "" : new String(ids).trim());

        MailPageView page = (MailPageView) Harness.field(view, "page");
        h.press(Harness.down());
        assertEquals(1, page.currentPage);
        h.press(Harness.fire());
        assertEquals("the selected link starts a message to it", "friend@x.ru", h.canvas().composeForm.addressField.getText());
        assertTrue(h.current() instanceof TextBox);
        h.textBox("", false);
        assertSame("back from the message returns to the reader", view, h.canvas().menu);

        h.press(Harness.back());
        assertSame(h.canvas().mailView, h.canvas().menu);
        assertFalse(((MailItem) h.canvas().mailView.items.elementAt(1)).isNew);
    }
}
