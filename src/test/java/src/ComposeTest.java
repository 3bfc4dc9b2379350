/*
 * Composes messages through keys and the TextBox on a fresh account, then inspects what the
 * gateway stored: the message file with its Topic, From and Attach lines and body, the attachment
 * bytes in a sibling directory, and the sent copy or draft in the record store. The key helper
 * here waits until the canvas thread is idle or parked in a message box, since sending and errors
 * open boxes that block it. The camera test drives the Resources canvas directly.
 */
package src;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** Write and send a message with an attached file, or keep it as a draft. */
public class ComposeTest {
    /**
     * Maps each byte to one char, so binary attachments and stored records compare byte for byte.
     */
    static final String RAW = "ISO-8859-1";

    /** The canvas thread waits in a message box (for fire), or is between ticks. */
    static boolean waiting(Harness h) throws Exception {
        // thread is private to GameCanvas, so it is read through Harness.field.
        Thread t = (Thread) Harness.field(h.canvas(), GameCanvas.class, "thread");
        StackTraceElement[] st = t == null ? new StackTraceElement[0] : t.getStackTrace();
        boolean tick = false;
        for (int i = 0; i < st.length; i++) {
            String m = st[i].getMethodName();
            // A showMessage or askYesNo frame whose callee frame belongs to IoUtils means a box is
            // waiting for its key.
            if (i > 0 && (m.equals("showMessage") || m.equals("askYesNo")) && st[i - 1].getClassName().equals("src.IoUtils")) {
                return true;
            }
            tick |= m.equals("tick");
        }
        // Without a message box, idle means no tick on the stack; a missing thread counts as idle.
        return !tick;
    }

    /** As Harness.press, but also returns when a message box waits for its key. */
    static void key(Harness h, int... keys) throws Exception {
        for (int k : keys) {
            h.canvas().keyPressed(k);
            for (int i = 0; i < 200 && h.canvas().pendingKey != 0; i++) {
                Thread.sleep(10);
            }
            // Samples every 20 ms for up to 6 seconds and stops after 3 idle samples in a row; one
            // busy sample resets the count.
            for (int i = 0, idle = 0; i < 300 && idle < 3; i++) {
                Thread.sleep(20);
                idle = waiting(h) ? idle + 1 : 0;
            }
        }
    }

    static Harness compose(String text) throws Exception {
        return compose(text, Harness.USER, Harness.PASSWORD);
    }

    /** First start, the account through the settings menu, then a new message with this text. */
    static Harness compose(String text, String user, String password) throws Exception {
        // The gateway account is given as user:password, the same pair typed into the account form
        // below.
        Harness h = new Harness(user + ":" + password);
        h.start();
        // Past the first-start screen, two fires open the account form's first field.
        key(h, javax.microedition.lcdui.Canvas.KEY_NUM5, Harness.fire(), Harness.fire());
        h.textBox(user, true);
        key(h, Harness.down(), Harness.fire());
        h.textBox(password, true);
        // The left soft key saves the account, and fire confirms it.
        key(h, Harness.left(), Harness.fire());
        assertTrue(h.canvas().activeWidget instanceof MainMenu);
        key(h, Harness.down(), Harness.down(), Harness.fire(), Harness.fire()); // 13 -> new message
        assertSame(h.midlet.composeBox, h.current());
        h.textBox(text, true);
        assertSame(h.canvas().composeMenu, h.canvas().activeWidget); // the compose menu
        return h;
    }

    /** The compose form: topic and address through the TextBox, then the left soft key. */
    static void form(Harness h, String topic, String to) throws Exception {
        key(h, Harness.fire());
        h.textBox(topic, true);
        key(h, Harness.down(), Harness.fire());
        h.textBox(to, true);
        key(h, Harness.left());
    }

    static File[] letters(Harness h) {
        // Only .msg files: the attachments of a message lie in a directory named after it with
        // ".files".
        return h.mailbox(Harness.USER).listFiles((d, n) -> n.endsWith(".msg"));
    }

    @Test
    public void aMessageWithAFileArrivesWithTopicTextAndTheFile() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        File dir = new File(home, ".microemulator/filesystem/c");
        dir.mkdirs();
        // Every byte value 0 to 255, with CR LF at 11 and 12, so any line-ending or text handling
        // of the file would show as changed bytes.
        byte[] data = new byte[256];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        data[11] = 13; // a CR LF among them
        data[12] = 10;
        Files.write(new File(dir, "pic.jpg").toPath(), data);
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath()); // MicroEmulator's FileSystem root
        try {
            Harness h = compose("Tom & Jerry + co");
            key(h, Harness.right(), Harness.right(), Harness.right(), Harness.fire()); // 32 attach
            assertSame(h.canvas().filePicker, h.canvas().activeWidget);
            // Fire enters the root c/, down and fire pick pic.jpg, and the picker returns to the
            // compose menu.
            key(h, Harness.fire(), Harness.down(), Harness.fire()); // root c/, then pic.jpg
            assertSame(h.canvas().composeMenu, h.canvas().activeWidget);
            assertEquals(1, h.midlet.attachmentCount);

            key(h, MailMainScreen.getKeyLeft(), MailMainScreen.getKeyLeft(), MailMainScreen.getKeyLeft(), Harness.fire()); // 26 send
            form(h, "Topic one", Harness.USER);
            key(h, Harness.fire()); // 62/63 sent
            assertTrue(h.canvas().activeWidget instanceof MainMenu);

            File[] got = letters(h);
            assertEquals(1, got.length);
            String msg = new String(Files.readAllBytes(got[0].toPath()), RAW);
            assertTrue(msg, msg.contains("Topic: Topic one\n") && msg.contains("Attach: pic.jpg\n"));
            // "&" and "+" arrive as typed, and the body ends with no added newline.
            assertTrue(msg, msg.endsWith("\n\nTom & Jerry + co"));
            String id = got[0].getName().replace(".msg", "");
            // The stored attachment must equal the written file byte for byte.
            assertArrayEquals(data, Files.readAllBytes(new File(h.mailbox(Harness.USER), id + ".files/pic.jpg").toPath()));
            assertTrue("a sent copy", new String(h.record("wmail_out1"), RAW).contains("<topic>Topic one</topic>"));
        } finally {
            System.setProperty("user.home", oldHome);
            Files.walk(home.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Test
    public void aBadAddressIsNotSentAndADraftIsOnlyKept() throws Exception {
        Harness h = compose("Draft text");
        key(h, Harness.fire()); // 26 send
        form(h, "Topic two", "me mailhost");
        key(h, Harness.fire()); // 60/61: the address is wrong
        // The error box returns to a field of the compose form, and wmail_out1 stays absent.
        assertSame(h.canvas().composeForm, h.canvas().activeWidget.parent);
        assertNull(h.record("wmail_out1"));

        key(h, Harness.back()); // the compose menu again
        key(h, Harness.right(), Harness.right(), Harness.fire()); // 21 save as a draft
        form(h, "Topic two", "nobody@elsewhere");
        assertTrue(h.canvas().activeWidget instanceof MainMenu);
        String drafts = new String(h.record("wmail_4mails1"), RAW);
        assertTrue(drafts, drafts.contains("<topic>Topic two</topic>") && drafts.contains("Draft text"));
        // A draft is only stored in wmail_4mails1; nothing reaches the mailbox.
        assertEquals(0, letters(h).length);
        assertNull(h.record("wmail_out1"));
    }

    @Test
    public void aPhotoFromTheCameraIsSentAsFotoJpg() throws Exception {
        // A password with separator characters and a space, and an account name different from the
        // recipient.
        Harness h = compose("Look", "other@mailhost", "a|b^c d");
        key(h, Harness.right(), Harness.right(), Harness.right(), Harness.right(), Harness.right(), Harness.fire()); // 189 photo
        Resources camera = (Resources) Harness.field(h.midlet, "camera");
        assertSame(camera, h.current());
        assertEquals("full screen: the soft keys reach the viewfinder", h.canvas().getHeight(), camera.getHeight());
        // Back closes the camera and returns with no attachment; the compose menu stays on the
        // photo item, so the next fire opens the camera again.
        camera.keyPressed(Harness.back());
        assertSame(h.canvas(), h.current());
        assertEquals(0, h.midlet.attachmentCount);
        key(h, Harness.fire());
        assertSame(camera, h.current());
        // The left soft key takes the snapshot and returns to the canvas.
        camera.keyPressed(Harness.left());
        assertSame(h.canvas(), h.current());
        assertEquals("FOTO.jpg", h.midlet.attachmentNames[0]);

        // Five steps left lead back to send.
        key(h, MailMainScreen.getKeyLeft(), MailMainScreen.getKeyLeft(), MailMainScreen.getKeyLeft(), MailMainScreen.getKeyLeft(), MailMainScreen.getKeyLeft(), Harness.fire());
        form(h, "Photo & co", Harness.USER);
        key(h, Harness.fire());
        File[] got = letters(h);
        assertEquals(1, got.length);
        String msg = new String(Files.readAllBytes(got[0].toPath()), RAW);
        assertTrue(msg, msg.contains("Attach: FOTO.jpg\n") && msg.contains("Topic: Photo & co\n") && msg.contains("From: other@mailhost\n"));
        byte[] photo = Files.readAllBytes(new File(h.mailbox(Harness.USER), got[0].getName().replace(".msg", ".files/FOTO.jpg")).toPath());
        // The attachment is exactly the snapshot bytes, starting with the JPEG start-of-image
        // marker 0xFF 0xD8.
        assertArrayEquals(camera.bytes, photo);
        assertEquals((byte) 0xFF, photo[0]);
        assertEquals((byte) 0xD8, photo[1]);
    }
}
