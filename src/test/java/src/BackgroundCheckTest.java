/*
 * Checks the background mail check end to end: a proxy selector records the query of each request
 * and routes it to the test gateway. With no mail the MIDlet stays in the background after one
 * check; once mail is delivered the next check brings the canvas back, starts the vibration worker
 * and shows a note that takes keys before the main menu sees any.
 */
package src;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

/** In the background (main.moveToBackground) GameCanvas.tick checks for new mail (action=new). */
public class BackgroundCheckTest {
    /** The query of every request the MIDlet sends, seen where its connection picks the proxy. */
    final List<String> asked = new Vector<String>();
    /**
     * The default selector, saved so plainProxy can put it back and later tests do not reach this
     * gateway.
     */
    final ProxySelector plain = ProxySelector.getDefault();

    @After
    public void plainProxy() {
        ProxySelector.setDefault(plain);
    }

    /** Sets the time of the last check: 0 makes the next one due at once. */
    static void lastCheck(Harness h, long when) throws Exception {
        // lastTick is private, so it is set through reflection.
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("lastTick");
        f.setAccessible(true);
        f.setLong(h.canvas(), when);
    }

    void due(Harness h) throws Exception {
        lastCheck(h, 0L);
        // Polls every 50 ms, up to 5 seconds, until the request appears.
        for (int i = 0; i < 100 && !asked.contains("action=new"); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void aDueCheckBringsTheMidletBackOnlyWhenMailWaits() throws Exception {
        Harness h = GetMailTest.account(Harness.PASSWORD);
        // check every minute, at any hour; vibrate on new mail
        IoUtils.saveBytes("wmail_uved1", new byte[] {1, 0, 0, 1, 0, 0, 0, 0, 1, 0});
        h.start();
        final int port = h.gateway.port();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // The version parameter is cut off so the recorded query does not depend on it.
                asked.add(uri.getQuery().replaceAll("&version=.*", ""));
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }

            public void connectFailed(URI uri, SocketAddress a, IOException e) {
            }
        });

        // Marks a check as just done, so going to the background does not start one before due
        // asks for it.
        lastCheck(h, System.currentTimeMillis());
        h.midlet.moveToBackground();
        due(h);
        assertEquals("one check", Collections.singletonList("action=new"), asked);
        h.settle();
        assertEquals("no mail: it stays in the background", 1, h.midlet.busy);

        GetMailTest.deliver(h, "1", "first");
        asked.clear();
        due(h);
        assertEquals(Collections.singletonList("action=new"), asked);
        // Polls up to 5 seconds for busy to leave 1.
        for (int i = 0; i < 100 && h.midlet.busy == 1; i++) {
            Thread.sleep(50);
        }
        assertEquals("it is back", 0, h.midlet.busy);
        assertSame(h.canvas(), h.current());
        assertNotNull("the vibration alert runs", main.getWorker(h.midlet));
        // Three down presses sent while the note is shown; the assertions below show they never
        // move the menu.
        for (int i = 0; i < 3; i++) {
            h.canvas().keyPressed(Harness.down());
            Thread.sleep(300);
        }
        assertEquals("the new-mail note waits for its key", "", GetMailTest.key(h, Harness.fire()));
        assertTrue("then the main menu", h.canvas().activeWidget instanceof MainMenu);
        // selectedIndex still 0 proves the downs were taken by the note.
        assertEquals("keys under the note do not reach the menu", 0, ((MainMenu) h.canvas().activeWidget).selectedIndex);
        // Still the single request: coming back starts no further check.
        assertEquals(Collections.singletonList("action=new"), asked);
    }
}
