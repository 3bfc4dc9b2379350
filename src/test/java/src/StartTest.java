/*
 * Checks the start sequence. A first start shows a LoginField, the device-type chooser, and no
 * wmail_profile1 record exists; key 5 stores {5} in that record, creates the midlet's subCanvas
 * and opens the settings popup. A later start finds the record and goes straight to the settings
 * popup. Back from that popup reaches the MainMenu, and back again clears main.instance.
 */
package src;

import static org.junit.Assert.*;

import org.junit.Test;

/** The start, the device-type chooser, the settings menu first, the main menu's exit. */
public class StartTest {
    @Test
    public void firstStartChoosesTheTypeThenTheSettingsMenuOpens() throws Exception {
        Harness h = new Harness();
        h.start();
        assertTrue(h.canvas().activeWidget instanceof LoginField);
        assertNull(h.record("wmail_profile1"));

        h.press(javax.microedition.lcdui.Canvas.KEY_NUM5);
        assertArrayEquals(new byte[] {5}, h.record("wmail_profile1"));
        assertNotNull(h.midlet.subCanvas);
        assertSame(h.midlet.subCanvas, h.current());
        assertSame(h.midlet.subCanvas.settingsPopup, h.canvas().activeWidget);

        // Starting the same harness again keeps the profile record from the first run, so no
        // subCanvas is created.
        h.start();
        assertNull("the stored profile skips the chooser", h.midlet.subCanvas);
        assertSame(h.canvas().settingsPopup, h.canvas().activeWidget);
        assertNotNull(h.canvas().fetchMailContainer);
    }

    @Test
    public void theRightSoftKeyOnTheMainMenuEndsTheMidlet() throws Exception {
        Harness h = new Harness();
        h.start();
        h.press(javax.microedition.lcdui.Canvas.KEY_NUM5);
        h.press(Harness.back());
        assertTrue(h.canvas().activeWidget instanceof MainMenu);
        h.press(Harness.back());
        assertNull(main.instance);
    }
}
