/*
 * Drives the address book and the ready texts through key presses and the TextBox, then checks the
 * widget tree and the stored records. Book row 0 is the add row, so items holds one more entry
 * than the record has contacts: two contacts make a size of 3 and a record of 2 * 162 bytes. The
 * ready-text tests store an account record directly, restart, and look for the sent mail in the
 * gateway mailbox.
 */
package src;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/** The address book (wmail_addrbook1) and a ready text to support. */
public class BookTest {
    /**
     * Expected at book row 1 on first start, and used as the account name in withAccount.
     */
    static final String SUPPORT = "support@mailsite.example";

    /** A key that opens a modal dialog or message: waits only until the canvas thread took it. */
    static void key(Harness h, int key) throws Exception {
        h.canvas().keyPressed(key);
        // Waits up to 2 seconds for the canvas thread to take the key, then a fixed 100 ms,
        // because a modal box keeps the thread busy and the usual idle wait would not return.
        for (int i = 0; i < 200 && h.canvas().pendingKey != 0; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
    }

    static void openBook(Harness h) throws Exception {
        // From the main menu, three steps right and fire open the book.
        h.press(Harness.right(), Harness.right(), Harness.right(), Harness.fire());
        assertSame(h.canvas().addressBook, h.canvas().activeWidget);
    }

    /** Row 0 → EntryEditScreen; name and address through the TextBox; the left soft key, yes to 144. */
    static void add(Harness h, String name, String address) throws Exception {
        h.press(Harness.fire(), MailMainScreen.getKeyUp(), Harness.fire());
        h.textBox(name, true);
        h.press(Harness.down(), Harness.fire());
        h.textBox(address, true);
        key(h, Harness.left());
        key(h, Harness.fire());
    }

    static Contact contact(Harness h, int row) {
        return (Contact) h.canvas().addressBook.items.elementAt(row);
    }

    @Test
    public void twoContactsAddedOneDeletedTheOtherStaysAfterARestart() throws Exception {
        Harness h = new Harness();
        h.start();
        h.press(Canvas.KEY_NUM5, Harness.back());
        openBook(h);
        assertEquals(SUPPORT, contact(h, 1).address);
        add(h, "Ivan", "ivan@mailhost");
        // Two downs reach the added contact's row; fire opens its menu, where two rights and fire
        // choose delete, and the last fire confirms.
        h.press(Harness.down(), Harness.down(), Harness.fire());
        assertSame(h.canvas().contactMenu, h.canvas().activeWidget);
        h.press(Harness.right(), Harness.right());
        key(h, Harness.fire());
        h.press(Harness.fire());
        assertEquals(2, h.canvas().addressBook.items.size());
        // add starts with fire on row 0, so the selection goes back up first.
        h.press(MailMainScreen.getKeyUp());
        add(h, "Пётр", "petr@mailhost");
        h.settle();
        assertEquals(3, h.canvas().addressBook.items.size());
        h.press(Harness.back());
        assertTrue(h.canvas().activeWidget instanceof MainMenu);

        // A restart on the same records; the first-start screen no longer shows, so one back
        // reaches the main menu.
        h.start();
        h.press(Harness.back());
        openBook(h);
        assertEquals(3, h.canvas().addressBook.items.size());
        assertEquals("Пётр", contact(h, 2).name);
        assertEquals("petr@mailhost", contact(h, 2).address);
        byte[] r = h.record("wmail_addrbook1");
        // Only the two contacts are stored, 162 bytes each; the address sits 81 bytes into a
        // record, so the second one starts at 162 + 81 and "petr@mailhost" takes 13 bytes.
        assertEquals(2 * 162, r.length);
        assertEquals("petr@mailhost", new String(r, 162 + 81, 13));
    }

    @Test
    public void emptyFieldsOrAKnownNameAddNothing() throws Exception {
        Harness h = new Harness();
        h.start();
        h.press(Canvas.KEY_NUM5, Harness.back());
        openBook(h);
        // Empty name and address store nothing; the fire after it clears the resulting note.
        add(h, "", "");
        h.press(Harness.fire());
        assertEquals(2, h.canvas().addressBook.items.size());
        h.press(Harness.back());
        // A name already in the book is refused even with a new address.
        add(h, "Support", "other@mailhost");
        h.press(Harness.fire());
        assertEquals(2, h.canvas().addressBook.items.size());
    }

    /** An account (wmail_auth1: 8 zero-ended fields) as the account job stores it, then a restart. */
    static Harness withAccount() throws Exception {
        // The same user:password form that compose uses.
        Harness h = new Harness(SUPPORT + ":x");
        h.start();
        h.press(Canvas.KEY_NUM5);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (String s : new String[] {Harness.USER, Harness.USER, Harness.PASSWORD, "mailhost.example", "", "", "", ""}) {
            o.write(s.getBytes("UTF-8"));
            o.write(0);
        }
        // Written straight into the record store, then read by the restart that follows.
        IoUtils.saveBytes("wmail_auth1", o.toByteArray());
        h.start();
        // Five rights and two fires lead from the main menu to the ready texts.
        for (int i = 0; i < 5; i++) {
            h.press(Harness.right());
        }
        h.press(Harness.fire(), Harness.fire());
        assertSame(h.canvas().readyTextsMenu, h.canvas().activeWidget);
        return h;
    }

    @Test
    public void aConfirmedReadyTextReachesTheSupportMailboxWithTopic165() throws Exception {
        Harness h = withAccount();
        // The second ready text opens the compose box already holding string 161.
        h.press(Harness.down(), Harness.fire());
        assertSame(h.midlet.composeBox, h.current());
        String text = MailMainScreen.getStrings()[161];
        assertEquals(text, h.midlet.composeBox.getString());
        h.textBox(text, true);
        key(h, Harness.fire());
        File box = h.mailbox(SUPPORT);
        // Sending runs in the background: polls up to 6 seconds for the file to arrive.
        for (int i = 0; i < 300 && box.list().length == 0; i++) {
            Thread.sleep(20);
        }
        // Fire clears the sent note and leads back to the main menu.
        h.press(Harness.fire());
        assertTrue(h.canvas().activeWidget instanceof MainMenu);
        File[] mail = box.listFiles();
        assertEquals(1, mail.length);
        String m = new String(Files.readAllBytes(mail[0].toPath()), "UTF-8");
        assertTrue(m, m.contains("Topic: " + MailMainScreen.getStrings()[165] + "\n"));
        assertTrue(m, m.contains("From: " + Harness.USER + "\n"));
        // The body may or may not end with a newline.
        assertTrue(m, m.endsWith("\n\n" + text) || m.endsWith("\n\n" + text + "\n"));
    }

    @Test
    public void backInTheTextBoxOrNoInTheDialogReturnsToTheReadyTextsUnsent() throws Exception {
        Harness h = withAccount();
        // Cancelling the TextBox ("x", false) returns to the ready texts without a dialog.
        h.press(Harness.fire());
        h.textBox("x", false);
        assertSame(h.canvas().readyTextsMenu, h.canvas().activeWidget);
        assertSame(h.canvas(), h.current());
        h.press(Harness.fire());
        // Confirmed text, then back in the dialog acts as no; in both cases the mailbox stays
        // empty.
        h.textBox("x", true);
        h.press(Harness.back());
        assertSame(h.canvas().readyTextsMenu, h.canvas().activeWidget);
        assertEquals(0, h.mailbox(SUPPORT).list().length);
    }
}
