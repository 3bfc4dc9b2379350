/*
 * Drives the inbox and sent folders through the harness. Messages are written into the record
 * stores by calling the screen's private saveMessages reflectively. The MIDlet is then restarted
 * or navigated so the lists are read back from those stores, and key presses open the lists and
 * turn their pages. The checks cover page sizes, the paging flags, that no message appears on two
 * pages, the newsletters row and folder for robot mail, and that a delete in the sent folder
 * removes exactly one record. Each test calls started first, because it creates the harness and
 * answers the first-start choice.
 */
package src;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The inbox with its newsletters folder, and the sent folder (ItemListForm, LoginPanel, OptionsMenu). */
public class FoldersTest {
    /** First start with device type 5; the settings menu is open. */
    static Harness started() throws Exception {
        Harness h = new Harness();
        h.start();
        // Key 5 answers the first start's choice. After it the settings menu is open, which is why
        // the tests press back before they navigate.
        h.press(Canvas.KEY_NUM5);
        return h;
    }

    /**
     * Derives the visible fields from id, so id 7 gives fromName "N7" and topic "t7". Date and
     * time are fixed, and the body is stored as bytes.
     */
    static MailItem mail(Harness h, int id, String from, String body) {
        MailItem m = new MailItem(h.canvas());
        m.id = id;
        m.from = from;
        m.fromName = "N" + id;
        m.topic = "t" + id;
        m.date = "1.1.2026";
        m.time = "10:00";
        m.body = IoUtils.toBytes(body);
        return m;
    }

    /** Stores messages as a mail check does, through MailMainScreen.saveMessages (folder 0 inbox, 2 sent). */
    static void save(Harness h, int folder, MailItem... mails) throws Exception {
        // saveMessages is private, so it is looked up by its (Vector, int) signature and made
        // accessible. The assert below requires it to return Boolean.TRUE, and a store failure
        // then fails the test at once.
        Method save = MailMainScreen.class.getDeclaredMethod("saveMessages", Vector.class, int.class);
        save.setAccessible(true);
        Vector v = new Vector();
        for (MailItem m : mails) {
            v.addElement(m);
        }
        assertEquals(Boolean.TRUE, save.invoke(h.canvas(), v, folder));
    }

    /** A key that a modal dialog takes on the canvas thread. */
    static void dialogKey(Harness h, int key) throws Exception {
        // keyPressed leaves the key in pendingKey. The loop waits up to about two seconds for the
        // canvas thread to take it, and a fixed 400 ms pause then takes the place of the settle
        // that press would run.
        h.canvas().keyPressed(key);
        for (int i = 0; i < 200 && h.canvas().pendingKey != 0; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(400);
    }

    /**
     * A set makes page contents comparable regardless of order, and addAll over two pages
     * collapses any repeated id.
     */
    static Set<Integer> ids(Vector items) {
        Set<Integer> ids = new HashSet<Integer>();
        for (Object o : items) {
            ids.add(((MailItem) o).id);
        }
        return ids;
    }

    @Test
    public void inboxPagesAndTheNewslettersFolder() throws Exception {
        Harness h = started();
        MailItem[] m = new MailItem[27];
        for (int i = 0; i < 25; i++) {
            m[i] = mail(h, i + 1, "a" + i + "@x.ru", "text");
        }
        m[25] = mail(h, 100, "robot@mailhost", "news");
        m[26] = mail(h, 101, "robot@mailhost", "news");
        // 25 ordinary messages plus ids 100 and 101 from robot@mailhost go into folder 0. The
        // restart then reads the inbox back from the stores.
        save(h, 0, m);
        h.start();
        h.press(Harness.back(), Harness.down(), Harness.fire());
        ItemListForm list = h.canvas().mailList;
        assertSame(list, h.canvas().activeWidget);
        // Row 0 is the newsletters row with topic "rassylka" rather than a stored message. Its own
        // count, 2, is for the two robot messages.
        assertEquals("rassylka", ((MailItem) list.items.elementAt(0)).topic);
        assertEquals("the newsletters row counts the robot mail", 2, h.canvas().newRobotCount);
        // 21 rows are the newsletters row plus 20 messages, which leaves 25 − 20 = 5 for the
        // second page checked below.
        assertEquals(21, list.items.size());
        assertTrue(((MailItem) list.items.elementAt(1)).isNew);
        Set<Integer> first = ids(list.items);
        assertTrue(h.canvas().hasNextPage);

        h.press(Harness.right());
        assertEquals(5, list.items.size());
        assertTrue(h.canvas().hasPrevPage);
        assertFalse(h.canvas().hasNextPage);
        first.addAll(ids(list.items));
        // 26 is the 25 plain messages plus the newsletters row's id, so the two robot messages
        // appear on neither page and no message appears twice.
        assertEquals("each message once over both pages", 26, first.size());

        // Left returns to the first page, and fire on the newsletters row opens a list of exactly
        // the two robot ids.
        h.press(MailMainScreen.getKeyLeft(), Harness.fire());
        assertEquals(ids(new Vector(java.util.Arrays.asList(m[25], m[26]))), ids(list.items));
        assertTrue(h.canvas().inMailingList);
        // The first back restores the same list object with the newsletters row on top. The second
        // back leaves for the main menu.
        h.press(Harness.back());
        assertSame(list, h.canvas().activeWidget);
        assertEquals("rassylka", ((MailItem) list.items.elementAt(0)).topic);
        h.press(Harness.back());
        assertTrue(h.canvas().activeWidget instanceof MainMenu);
    }

    @Test
    public void theSentFolderPagesAndDeletesARecord() throws Exception {
        Harness h = started();
        MailItem[] m = new MailItem[21];
        for (int i = 0; i < 21; i++) {
            m[i] = mail(h, i + 1, "to" + i + "@x.ru", "text " + i);
        }
        // 21 messages go into folder 2. They are shown through the write menu without a restart.
        save(h, 2, m);
        h.press(Harness.back(), Harness.down(), Harness.down(), Harness.fire());
        assertSame(h.canvas().writeMenu, h.canvas().activeWidget);
        h.press(Harness.down(), Harness.down(), Harness.fire());
        ItemListForm list = h.canvas().mailList;
        assertEquals(2, h.canvas().folderIndex);
        // The sent folder has no newsletters row, so 20 messages fill page one and the 21st is
        // alone on page two.
        assertEquals(20, list.items.size());
        Set<Integer> first = ids(list.items);
        h.press(Harness.right());
        assertEquals(1, list.items.size());
        int id = ((MailItem) list.items.elementAt(0)).id;
        assertFalse("a row is not repeated on the next page", first.contains(id));

        h.press(Harness.fire());
        assertSame(h.canvas().messageActions, h.canvas().activeWidget);
        // The actions menu and the confirmations it opens wait on the canvas thread, so each of
        // these keys goes through dialogKey rather than press.
        dialogKey(h, Harness.down());
        dialogKey(h, Harness.fire());
        dialogKey(h, Harness.fire());
        dialogKey(h, Harness.fire());
        h.settle();
        // The sent folder's records live in wmail_out1. After the delete, 20 remain, and no record
        // may begin with the deleted message's id tag.
        RecordStore rs = RecordStore.openRecordStore("wmail_out1", false);
        assertEquals(20, rs.getNumRecords());
        for (RecordEnumeration e = rs.enumerateRecords(null, null, false); e.hasNextElement();) {
            assertFalse(new String(e.nextRecord(), "UTF-8").startsWith("<id>" + id + "</id>"));
        }
        rs.closeRecordStore();
        h.press(Harness.back());
        assertSame(h.canvas().writeMenu, h.canvas().activeWidget);
    }
}
