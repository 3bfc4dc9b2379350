/*
 * Drives the settings screens of a Harness with simulated key presses and checks three results:
 * the wmail_auth1 record, the profile file the gateway writes in the user's mailbox folder, and
 * the canvas state read back after a restart. The static helpers are the steps the tests are built
 * from: pick moves a menu's selection and confirms it, edit opens a text box and types into it,
 * and dialog presses a soft key and then answers what follows. withAccount seeds a stored account
 * so a test starts from known values.
 */
package src;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/** Account, POP3, spam filter, mail-check and view settings. */
public class SettingsTest {
    /**
     * Polls for at most 200 × 10 ms = 2 s until the canvas has taken the key (pendingKey back to
     * 0), then waits another 400 ms before pressing the answer key.
     */
    static void dialog(Harness h, int open, int answer) throws Exception {
        h.canvas().keyPressed(open);
        for (int i = 0; i < 200 && h.canvas().pendingKey != 0; i++) Thread.sleep(10);
        Thread.sleep(400);
        h.press(answer);
    }

    static void edit(Harness h, String text) throws Exception {
        h.press(Harness.fire());
        h.textBox(text, true);
    }

    /**
     * Steps the active MenuFrame's selection one key at a time, right or left, until it equals
     * index, then confirms with fire; if the active widget is not a MenuFrame the casts throw.
     */
    static void pick(Harness h, int index) throws Exception {
        while (((MenuFrame) h.canvas().activeWidget).selectedIndex < index) h.press(Harness.right());
        while (((MenuFrame) h.canvas().activeWidget).selectedIndex > index) h.press(MailMainScreen.getKeyLeft());
        h.press(Harness.fire());
    }

    /**
     * Shows the NUL separators as '|' so a whole record compares as one string, e.g.
     * login|login|password|host|name|pop3 server|pop3 login|phone| with a trailing '|' after the
     * last field.
     */
    static String auth(Harness h) {
        return new String(h.record("wmail_auth1")).replace('\0', '|');
    }

    /**
     * Returns "" when the gateway has written no profile, which lets a test assert that nothing
     * reached it.
     */
    static String profile(Harness h) throws Exception {
        File f = new File(h.mailbox(Harness.USER), "profile");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") : "";
    }

    /** A restart as in a fresh VM: the account fields are static. */
    static void restart(Harness h) throws Exception {
        System.arraycopy(new String[] {null, null, null, "mailhost.example", "Anonim", "", "", ""}, 0, MailMainScreen.getAccountFields(), 0, 8);
        h.start();
    }

    static Harness withAccount() throws Exception {
        Harness h = new Harness();
        h.start();
        h.press(Canvas.KEY_NUM5);
        // Writes the record directly with eight NUL-terminated fields: the name Me, empty POP3
        // server and login, and the phone +111.
        IoUtils.saveBytes("wmail_auth1", (Harness.USER + "\0" + Harness.USER + "\0" + Harness.PASSWORD + "\0mailhost.example\0Me\0\0\0+111\0").getBytes());
        restart(h);
        pick(h, 4);
        return h;
    }

    @Test
    public void savingTheAccountStoresItAndTellsTheGateway() throws Exception {
        Harness h = new Harness();
        h.start();
        h.press(Canvas.KEY_NUM5);
        assertSame(h.canvas().settingsPopup, h.canvas().activeWidget);
        pick(h, 0);
        edit(h, Harness.USER);
        h.press(Harness.down());
        edit(h, Harness.PASSWORD);
        h.press(Harness.down());
        edit(h, "+79161234567");
        h.press(Harness.down());
        edit(h, "Ivan");
        // Left soft key saves the form, and fire answers its confirmation.
        dialog(h, Harness.left(), Harness.fire());
        h.press(Harness.fire(), Harness.fire()); // the phone's and the name's confirmations
        assertTrue(h.canvas().activeWidget instanceof MainMenu);
        assertEquals(Harness.USER + "|" + Harness.USER + "|" + Harness.PASSWORD + "|mail.example|Ivan|||+79161234567|", auth(h));
        // The gateway stores profile values form-encoded, so the phone's leading + appears as %2B.
        assertTrue(profile(h), profile(h).contains("phone=%2B79161234567") && profile(h).contains("name=Ivan"));

        pick(h, 4);
        pick(h, 1);
        edit(h, "pop.example.org");
        h.press(Harness.down());
        edit(h, "ivan");
        dialog(h, Harness.left(), Harness.fire());
        // The POP3 server and login fill the sixth and seventh fields of the record, which were
        // empty.
        assertTrue(auth(h), auth(h).endsWith("|Ivan|pop.example.org|ivan|+79161234567|"));

        restart(h);
        pick(h, 4);
        pick(h, 0);
        TextField2[] f = h.canvas().accountForm.fields;
        // The login, phone and name come back into form fields 0, 2 and 3 after the restart.
        assertEquals(Harness.USER + " +79161234567 Ivan", f[0].getText() + " " + f[2].getText() + " " + f[3].getText());
        h.press(Harness.down(), Harness.down(), Harness.down());
        edit(h, "Petr");
        dialog(h, Harness.left(), Harness.fire());
        h.press(Harness.fire());
        // The gateway merges each profile key into the file, so the POP3 values from the earlier
        // save sit next to the new name.
        assertTrue(profile(h), profile(h).contains("name=Petr") && profile(h).contains("p3srv=pop.example.org") && profile(h).contains("p3log=ivan"));
    }

    @Test
    public void anInvalidPhoneKeepsTheOldValue() throws Exception {
        Harness h = withAccount();
        pick(h, 0);
        h.press(Harness.down(), Harness.down());
        edit(h, "12a");
        h.press(Harness.down());
        edit(h, "Petr & Co");
        dialog(h, Harness.left(), Harness.fire());
        h.press(Harness.fire());
        assertSame(h.canvas().accountForm, h.canvas().activeWidget.parent);
        // A phone containing a letter is refused: the form stays open, and the field goes back to
        // +111.
        assertEquals("+111", h.canvas().accountForm.fields[2].getText());
        assertTrue(auth(h), auth(h).endsWith("|Me|||+111|"));
        // Neither the name nor the phone reached the gateway, and the record still holds Me and
        // +111.
        assertEquals("", profile(h));

        h.press(Harness.down(), Harness.down());
        edit(h, "222");
        dialog(h, Harness.left(), Harness.fire());
        h.press(Harness.fire(), Harness.fire());
        assertTrue(auth(h), auth(h).endsWith("|Petr & Co|||222|"));
        // The form encoding turns the spaces into + and & into %26.
        assertTrue("the typed name still goes out: " + profile(h), profile(h).contains("phone=222") && profile(h).contains("name=Petr+%26+Co"));
    }

    @Test
    public void intervalSpamLevelAndViewAreKeptAndReadBack() throws Exception {
        Harness h = withAccount();
        pick(h, 2);
        // The spam level menu opens on index 2, and one step down then confirming stores level=3.
        assertEquals(2, ((MenuFrame) h.canvas().activeWidget).selectedIndex);
        h.press(Harness.down());
        dialog(h, Harness.fire(), Harness.fire());
        assertSame(h.canvas().settingsPopup, h.canvas().activeWidget);
        assertTrue(profile(h), profile(h).contains("level=3"));

        pick(h, 3);
        h.press(Harness.down(), Harness.fire());
        assertSame(h.canvas().intervalMenu, h.canvas().activeWidget);
        h.press(Harness.down(), Harness.down(), Harness.fire());
        assertSame(h.canvas().mailCheckSettings, h.canvas().activeWidget);
        h.press(Harness.back());

        pick(h, 4);
        h.press(Harness.fire());
        h.press(Harness.down(), Harness.down(), Harness.fire(), Harness.left());
        h.press(Harness.fire(), Harness.back()); // unsaved: back reloads
        assertTrue(h.canvas().activeWidget instanceof TextAreaItem && h.canvas().showAds);
        byte[] uved = h.record("wmail_uved1");
        // Bytes 6, 8 and 9 of wmail_uved1 are expected to hold 1, 30 and 3; after the next start
        // the canvas reports ads on, 30 minutes and level 3.
        assertEquals("1 30 3", uved[6] + " " + uved[8] + " " + uved[9]);

        h.start();
        assertEquals("30 3 true", h.canvas().refreshMinutes + " " + h.canvas().spamLevel + " " + h.canvas().showAds);
        pick(h, 4);
        pick(h, 2);
        // The spam level menu now reopens on the stored level's index.
        assertEquals(3, ((MenuFrame) h.canvas().activeWidget).selectedIndex);
    }
}
