/*
 * Tests fetching mail. An account is written into the wmail_auth1 store, messages are placed as
 * .msg files in the gateway's mailbox directory, and keys drive the MessageList, where each
 * message gets a mark and the left soft key applies the marks. Afterwards the tests read the
 * record stores and the mailbox files to see what the phone stored and what the gateway kept,
 * deleted or marked read. key reports which dialog, if any, the canvas thread is waiting in, so a
 * test can assert that a confirmation or message box appeared.
 */
package src;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** Get new mail (main menu 4 → MessageList, marks R/D, the left soft key applies them). */
public class GetMailTest {
    /** A started MIDlet of device type 5 whose stored account has the given password. */
    static Harness account(String password) throws Exception {
        Harness h = new Harness();
        h.start();
        h.press(javax.microedition.lcdui.Canvas.KEY_NUM5);
        // NUL separates the fields: the address twice, the password, the host, the name and four
        // empty fields. The restart that follows makes the MIDlet read them.
        String fields = Harness.USER + "\0" + Harness.USER + "\0" + password + "\0mailhost.example\0Me\0\0\0\0";
        IoUtils.saveBytes("wmail_auth1", fields.getBytes("UTF-8"));
        h.start();
        return h;
    }

    static void deliver(Harness h, String id, String topic) throws Exception {
        deliver(h, id, topic, "");
    }

    static void deliver(Harness h, String id, String topic, String head) throws Exception {
        // The file is header lines, a blank line, then the body. head goes before Status, so extra
        // headers such as Attach lines can be added while every message starts as Status: new.
        Files.write(new File(h.mailbox(Harness.USER), id + ".msg").toPath(),
                ("From: a" + id + "@example.org\nTopic: " + topic + "\n" + head + "Status: new\n\nbody " + id).getBytes("UTF-8"));
    }

    /**
     * Returns the whole file. Tests look in it for the Status line that the gateway rewrites once
     * receipt is confirmed.
     */
    static String status(Harness h, String id) throws Exception {
        return new String(Files.readAllBytes(new File(h.mailbox(Harness.USER), id + ".msg").toPath()));
    }

    /** Presses a key; returns the dialog the canvas thread then waits in ("" when it is idle). */
    static String key(Harness h, int key) throws Exception {
        // Polls every 20 ms, up to 500 times, reading the canvas thread's stack as method names,
        // top frame first.
        h.canvas().keyPressed(key);
        for (int i = 0, idle = 0; i < 500 && idle < 3; i++) {
            Thread.sleep(20);
            String stack = "";
            for (StackTraceElement e : ((Thread) Harness.field(h.canvas(), GameCanvas.class, "thread")).getStackTrace()) {
                stack += e.getMethodName() + " ";
            }
            for (String dialog : new String[] {"askYesNo", "showMessage", "showNetworkError"}) {
                // "sleep askYesNo " means the dialog method itself is inside Thread.sleep, that
                // is, waiting for an answer. It counts only once the key has been taken.
                if (h.canvas().pendingKey == 0 && stack.contains("sleep " + dialog + " ")) {
                    return dialog;
                }
            }
            // Three polls in a row that are outside tick with no pending key mean idle. Any busy
            // poll resets the count.
            idle = stack.contains("tick ") || h.canvas().pendingKey != 0 ? 0 : idle + 1;
        }
        return "";
    }

    @Test
    public void theMarkedMessageIsFetchedAsNewAndTheOtherDeletedOnTheGateway() throws Exception {
        Harness h = account(Harness.PASSWORD);
        deliver(h, "1", "first");
        deliver(h, "2", "second");
        assertEquals("", key(h, Harness.fire()));
        MessageList list = (MessageList) h.canvas().activeWidget;
        assertEquals(2, list.items.size());
        // The first message gets one press of fire and the second gets two. The asserts below show
        // that this fetches the first and deletes the second.
        key(h, Harness.fire());
        key(h, Harness.down());
        key(h, Harness.fire());
        key(h, Harness.fire());
        // Applying the marks asks to confirm the delete. The next left answers it, and no further
        // dialog follows.
        assertEquals("the delete confirmation", "askYesNo", key(h, Harness.left()));
        assertEquals("", key(h, Harness.left()));

        assertSame("the inbox opens", h.canvas().mailList, h.canvas().activeWidget);
        // Row 0 is the newsletters row, so the single fetched message is at index 1.
        assertEquals("the newsletters row and one message", 2, h.canvas().mailList.items.size());
        MailItem got = (MailItem) h.canvas().mailList.items.elementAt(1);
        assertEquals("first", got.topic);
        assertEquals("body 1", new String(got.body, "UTF-8"));
        assertTrue(got.isNew);
        // wmail_new1 lists the new ids, each followed by a space.
        assertEquals("1 ", new String(h.record("wmail_new1")));
        assertFalse("D deletes on the gateway", new File(h.mailbox(Harness.USER), "2.msg").exists());
        assertTrue("receipt confirmed", status(h, "1").contains("Status: read"));
    }

    @Test
    public void aMessageThatCanNotBeStoredStaysNewOnTheGateway() throws Exception {
        Harness h = account(Harness.PASSWORD);
        deliver(h, "1", "first");
        String attachments = "";
        // 51 Attach lines make message 2 one that cannot be stored. Its receipt is then not
        // confirmed, so its status stays new.
        for (int i = 0; i < 51; i++) {
            attachments += "Attach: f" + i + ".txt\n";
        }
        deliver(h, "2", "too many files", attachments);
        key(h, Harness.fire());
        key(h, Harness.fire());
        key(h, Harness.down());
        key(h, Harness.fire());
        key(h, Harness.left());
        // Subtracting the newsletters row leaves just the one stored message.
        assertEquals(1, h.canvas().mailList.items.size() - 1);
        assertTrue(status(h, "1").contains("Status: read"));
        assertTrue("not confirmed, so not lost", status(h, "2").contains("Status: new"));
    }

    @Test
    public void aWrongPasswordShowsTheAuthMessageAndStoresNothing() throws Exception {
        Harness h = account("wrong");
        deliver(h, "1", "first");
        // A queued gateway delete is present before the check, so the test can see that a refused
        // login keeps it.
        IoUtils.saveBytes("wmail_offdel", "1-".getBytes());
        // The auth failure shows a message box. The next fire closes it and leaves an empty
        // MessageList.
        assertEquals("the auth message", "showMessage", key(h, Harness.fire()));
        assertEquals("", key(h, Harness.fire()));
        assertEquals(0, ((MessageList) h.canvas().activeWidget).items.size());
        assertNull(h.record("wmail_mails1"));
        assertNull(h.record("wmail_new1"));
        assertTrue(status(h, "1").contains("Status: new"));
        assertEquals("the refused deletion stays queued", "1-", new String(h.record("wmail_offdel")));
    }
}
