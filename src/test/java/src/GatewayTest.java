/*
 * Calls MailClient's request methods directly against the harness's gateway, with the account
 * given through setConfig, and decodes the raw replies as UTF-8. Each request runs in the
 * background. call polls isRunning for up to about five seconds and then takes the response, where
 * null means there was no reply. The tests cover a send, list, fetch and delete round trip, a
 * compressed reply cut off halfway, and a refused password.
 */
package src;

import static org.junit.Assert.*;

import org.junit.Test;

/** The gateway stand-in, through MailClient as the program calls it. */
public class GatewayTest {
    static final String URL = "http://mailhost.example/server/";

    /**
     * Polls every 10 ms, up to 500 times. The response is read even if the request is still
     * running after that, so a hung request shows up as null or a partial reply.
     */
    static String call(MailClient client) throws Exception {
        for (int i = 0; i < 500 && client.isRunning(); i++) {
            Thread.sleep(10);
        }
        byte[] reply = client.getResponse();
        return reply == null ? null : new String(reply, "UTF-8");
    }

    static void account(String password) {
        // Eight fields: the password is third, and the last three are empty. The user and host
        // match the account that the harness registers with the gateway.
        MailClient.setConfig(new String[] {"1", Harness.USER, password, "mailhost.example", "Me", "", "", ""});
    }

    @Test
    public void sentMailIsListedFetchedAndDeleted() throws Exception {
        Harness h = new Harness();
        main m = h.start();
        account(Harness.PASSWORD);
        String[] keys = {"to", "topic", "text"};
        // The mail is sent to the account's own address, so it lands in its own mailbox and the
        // list below can find it.
        assertEquals("ok", call(MailClient.sendMail(m, URL, keys, new String[] {Harness.USER, "Тема", "Текст письма"})));

        String list = call(MailClient.fetchList(m, URL));
        assertTrue(list, list.contains("<topic>Тема</topic>"));
        // Takes the text between the first "<id>" and "</id>" of the list. The `+ 4` skips the
        // opening tag itself.
        String id = list.substring(list.indexOf("<id>") + 4, list.indexOf("</id>"));
        String mail = call(MailClient.fetchMailById(m, URL, id));
        assertTrue(mail, mail.contains("<msg>Текст письма</msg>") && mail.contains("<from>" + Harness.USER + "</from>"));

        // The id is sent with a trailing "-", the same form that the offline delete queue holds in
        // the other tests.
        assertEquals("ok", call(MailClient.deleteMail(m, URL + "?action=delete", id + "-")));
        assertFalse(call(MailClient.fetchList(m, URL)).contains("<record>"));
        // The delete must also remove the message file from the gateway's mailbox directory, not
        // only the list entry.
        assertEquals(0, h.mailbox(Harness.USER).listFiles((d, n) -> n.endsWith(".msg")).length);
    }

    @Test
    public void aReplyCutOffMidwayIsNoReply() throws Exception {
        Harness h = new Harness();
        main m = h.start();
        account(Harness.PASSWORD);
        StringBuilder list = new StringBuilder("demo#");
        for (int i = 1; i < 300; i++) {
            // Topics vary as i·7919 mod 1000; for example, i = 1 gives 919 and i = 2 gives 838.
            // The list is 299 records after the "demo#" prefix.
            list.append("<record><id>").append(i).append("</id><topic>").append(i * 7919 % 1000).append("</topic></record>");
        }
        java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(zipped)) {
            z.write(list.toString().getBytes());
        }
        byte[] half = java.util.Arrays.copyOf(zipped.toByteArray(), zipped.size() / 2);
        // Port 0 takes a free port, with a backlog of 1, bound only to loopback.
        try (java.net.ServerSocket cut = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (java.net.Socket s = cut.accept()) {
                    // The request is read once and not parsed. The header then claims
                    // zipped.size() bytes, and only half of them follow.
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + zipped.size() + "\r\n\r\n").getBytes());
                    s.getOutputStream().write(half);
                } catch (java.io.IOException e) {
                }
            }).start();
            // The proxy properties are JVM-wide, so pointing the proxy port at this socket
            // reroutes MailClient. The finally block restores the gateway's port for the tests
            // that run after this one.
            System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
            assertNull("the connection broke off", call(MailClient.fetchList(m, URL)));
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(h.gateway.port()));
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Harness h = new Harness();
        main m = h.start();
        account("wrong");
        // With the wrong password, the gateway's reply arrives as the plain text "error auth!"
        // instead of a list.
        assertEquals("error auth!", call(MailClient.fetchList(m, URL)));
    }
}
