/*
 * Tests reply, forward and delete, starting from the inbox and from the reader. inbox creates a
 * harness with two extra gateway accounts and stores the main account. It then saves MailItems
 * into folder 0 through saveMessagesFor, writes matching read .msg files into the gateway mailbox,
 * and opens the inbox. Results are checked in the recipients' mailbox directories, in the
 * wmail_mails1 record count, and in the wmail_new1 and wmail_offdel stores. dialog handles a key
 * whose dialog waits on the canvas thread and then answers it with an ordinary press.
 */
package src;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/** Reply, forward, delete and file a message, from the inbox menu and the reader's menu. */
public class MessageOpsTest {
    static final String FRIEND = "friend@mailhost";

    /** An account and an inbox filled by saveMessages (topic "News*" from the robot), opened. */
    static Harness inbox(String... topics) throws Exception {
        Harness h = new Harness(FRIEND + ":pw", "reply@mailhost:pw");
        h.start();
        h.press(Canvas.KEY_NUM5);
        IoUtils.saveBytes("wmail_auth1", (Harness.USER + "\0" + Harness.USER + "\0" + Harness.PASSWORD + "\0mailhost.example\0Me\0\0\0\0").getBytes());
        h.start();
        Vector v = new Vector();
        for (int i = 0; i < topics.length; i++) {
            String from = topics[i].startsWith("News") ? "robot@mailhost" : FRIEND;
            MailItem m = new MailItem(h.canvas());
            // Ids run 5, 6, 7 and so on, so the first topic is id 5. Only that first message has a
            // reply-to address. Topics starting with "News" come from robot@mailhost and therefore
            // go to the newsletters folder.
            m.id = 5 + i; m.from = from; m.replyTo = i == 0 ? "reply@mailhost" : ""; m.fromName = "Friend";
            m.topic = topics[i]; m.date = "01.01.2026"; m.time = "10:00"; m.body = ("body " + m.id).getBytes();
            v.addElement(m);
            // Each stored message also gets a gateway file with the same id, so deletes on the
            // gateway can be checked as missing files.
            Files.write(new File(h.mailbox(Harness.USER), m.id + ".msg").toPath(), ("From: " + from + "\nStatus: read\n\nbody").getBytes());
        }
        MailMainScreen.saveMessagesFor(h.canvas(), v, 0);
        h.press(Harness.right(), Harness.fire());
        return h;
    }

    /** A key that opens a dialog waiting on the canvas thread, then its answer. */
    static void dialog(Harness h, int open, int answer) throws Exception {
        h.canvas().keyPressed(open);
        for (int i = 0; i < 200 && h.canvas().pendingKey != 0; i++) Thread.sleep(10);
        Thread.sleep(400);
        h.press(answer);
    }

    static int records() {
        int n = 0;
        // Walks IoUtils's single open-store cursor to count the records. The store is closed
        // afterwards so later reads can open it again.
        for (IoUtils.openStore("wmail_mails1"); IoUtils.hasNextRecord(); IoUtils.nextRecord()) n++;
        IoUtils.closeStore();
        return n;
    }

    static String text(File f) throws Exception {
        File[] fs = f.listFiles();
        // Returns the first file in the directory, or "" when the directory is missing or empty.
        // Each test sends at most one mail to a recipient.
        return fs == null || fs.length == 0 ? "" : new String(Files.readAllBytes(fs[0].toPath()), "UTF-8");
    }

    @Test
    public void replyFillsTheAddressAndReTopicAndTheReaderComesBack() throws Exception {
        Harness h = inbox("Hello", "Re:Hi");
        h.press(Harness.down(), Harness.down(), Harness.left(), Harness.right(), Harness.fire());
        // When a message has both addresses, the reply goes to reply-to rather than From.
        assertEquals("reply-to wins", "reply@mailhost", h.canvas().composeForm.addressField.getText());
        assertEquals("Re:Hello", h.canvas().composeForm.topicField.getText());
        h.textBox("", false);

        h.press(MailMainScreen.getKeyUp(), Harness.fire(), Harness.left(), Harness.fire());
        assertEquals(FRIEND, h.canvas().composeForm.addressField.getText());
        // A topic that already starts with "Re:" is not prefixed again. "Re:Hi" becomes
        // "Re[2]:Hi".
        assertEquals("Re[2]:Hi", h.canvas().composeForm.topicField.getText());
        h.textBox("My answer", true);
        h.press(Harness.fire(), Harness.left(), Harness.fire());
        // The sent mail reaches the friend's mailbox as a Topic header and, after a blank line,
        // the typed text.
        assertTrue(text(h.mailbox(FRIEND)).contains("Topic: Re[2]:Hi\n"));
        assertTrue(text(h.mailbox(FRIEND)).endsWith("\n\nMy answer"));
        assertSame("after the send the reader is back", h.canvas().readerView, h.canvas().activeWidget);
    }

    @Test
    public void deleteOnThePhoneQueuesTheIdAndTheNextCheckDeletesIt() throws Exception {
        Harness h = inbox("Hello");
        h.press(Harness.down(), Harness.left(), Harness.right(), Harness.right(), Harness.right(), Harness.right(), Harness.right());
        dialog(h, Harness.fire(), Harness.fire());
        h.press(Harness.fire());
        // A delete on the phone only removes the record and queues the id as "5-". The gateway
        // file still exists.
        assertEquals(0, records());
        assertEquals("5-", new String(h.record("wmail_offdel")));
        assertTrue(new File(h.mailbox(Harness.USER), "5.msg").exists());

        // The next mail check sends the queued delete. After it, 5.msg is gone and the queue store
        // is removed.
        h.press(Harness.back(), MailMainScreen.getKeyLeft(), Harness.fire());
        assertTrue(h.canvas().activeWidget instanceof MessageList);
        assertFalse(new File(h.mailbox(Harness.USER), "5.msg").exists());
        assertNull(h.record("wmail_offdel"));
    }

    @Test
    public void deleteOnTheGatewayRemovesItThereAndHereAndNewslettersOnlyTheirs() throws Exception {
        Harness h = inbox("Hello", "Second", "News");
        h.press(Harness.down(), Harness.left(), Harness.right(), Harness.right(), Harness.right(), Harness.right());
        dialog(h, Harness.fire(), Harness.fire());
        h.press(Harness.fire());
        // The delete here targets message 6 on the gateway, so its file and its record both go
        // away.
        assertFalse(new File(h.mailbox(Harness.USER), "6.msg").exists());
        assertEquals(2, records());
        // The new-id list keeps 5 and the newsletter's own entry. Id 6 is dropped with the deleted
        // message.
        assertEquals("5 20000007 ", new String(h.record("wmail_new1")));

        h.press(MailMainScreen.getKeyUp(), Harness.fire(), Harness.left(), MailMainScreen.getKeyLeft());
        dialog(h, Harness.fire(), Harness.fire());
        h.press(Harness.fire());
        assertArrayEquals(new String[] {"5.msg"}, h.mailbox(Harness.USER).list());
        // The same delete from the newsletters folder removes only the robot message, leaving one
        // record and only 5.msg on the gateway.
        assertEquals("the newsletters went, the rest stays", 1, records());
        assertEquals("5 ", new String(h.record("wmail_new1")));
    }

    @Test
    public void forwardUnchangedToAPickedContactSendsTheOriginalBody() throws Exception {
        Harness h = inbox("Hello");
        h.press(Harness.down(), Harness.left(), Harness.right(), Harness.right(), Harness.right(), Harness.fire());
        dialog(h, Harness.left(), Harness.fire());
        // Because the sender is already in the address book, forwarding opens the book first.
        assertSame("the sender is in the book", h.canvas().addressBook, h.canvas().activeWidget);
        h.press(Harness.back(), Harness.fire(), Harness.down(), Harness.left(), MailMainScreen.getKeyLeft());
        dialog(h, Harness.fire(), Harness.back());
        // A forwarded topic gets a "Fwd:" prefix.
        assertEquals("Fwd:Hello", h.canvas().composeForm.topicField.getText());
        h.press(Harness.down(), Harness.down(), Harness.down(), Harness.fire());
        assertEquals(FRIEND, h.canvas().composeForm.addressField.getText());
        h.press(Harness.left(), Harness.fire());
        // Forwarding unchanged sends the stored body, "body 5", to the picked contact.
        assertTrue(text(h.mailbox(FRIEND)).endsWith("\n\nbody 5"));
    }
}
