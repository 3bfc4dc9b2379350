/*
 * Stand-in for the mail gateway that the MIDlet talks to (the real one can't be had).
 * A small working HTTP server: accounts are given at its start, each mailbox is a folder and each
 * message a file in it. The MIDlet keeps its own host names and reaches this server through the
 * JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 *
 *   java -cp target/classes gateway.MailGateway PORT MAILDIR address:password [address:password ...]
 *
 * Protocol (MailClient): POST http://<host>/server/?action=...; login and psw in the form body (as
 * form-data parts in multipart sends). Every reply starts with the account-status tag; the account status is a
 * paid service, so this stand-in always answers the unpaid "demo#". A wrong password gets "error auth!".
 * With zipped=1 the reply is zlib-compressed (RFC 1950), the format that unnamed.UnzipInputStream reads.
 *
 * A message file (MAILDIR/<address>/<id>.msg) is header lines, a blank line, then the body:
 *   From:, Name:, Reply-To:, Topic:, Date:, Time:, Attach: (one a file), Status: new|read
 * A file put in a mailbox by hand (any name ending .msg, any headers missing) is served like the rest.
 * Attached files are kept in MAILDIR/<address>/<id>.files/. Spam goes to MAILDIR/<address>/spam/.
 * Each <attach> of a reply is "name;size;url" (size in bytes), as the attachment screen reads it; the
 * url, on the host the request came to, is http://<host>/files/<address>/<id>/<name>, and a GET of it
 * gets the file's bytes (404 for a file the mailbox doesn't have).
 * Service mail (notices of undelivered mail) comes from the robot sender robot@mailhost.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

public final class MailGateway {
    static final String ROBOT = "robot@mailhost";
    static final String BOUNDARY_MARK = "boundary=";
    static final String FILES = "/files/";
    /** Message bytes pass through unchanged: ISO-8859-1 maps each byte to one char and back. */
    static final java.nio.charset.Charset RAW = StandardCharsets.ISO_8859_1;

    final File root;
    final Map<String, String> passwords = new HashMap<String, String>();
    HttpServer server;

    public MailGateway(File root, String[] accounts) {
        this.root = root;
        for (String a : accounts) {
            int i = a.lastIndexOf(':');
            passwords.put(a.substring(0, i), a.substring(i + 1));
            new File(root, a.substring(0, i)).mkdirs();
        }
    }

    public static void main(String[] args) throws IOException {
        MailGateway g = new MailGateway(new File(args[1]), Arrays.copyOfRange(args, 2, args.length));
        g.start(Integer.parseInt(args[0]));
        System.out.println("mail gateway stand-in on 127.0.0.1:" + g.port());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        if ("GET".equals(ex.getRequestMethod()) && path.startsWith(FILES)) {
            serveFile(ex, path.substring(FILES.length()).split("/"));
            return;
        }
        byte[] reply;
        try {
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
            if (type != null && type.contains(BOUNDARY_MARK)) {
                parseMultipart(body, type.substring(type.indexOf(BOUNDARY_MARK) + BOUNDARY_MARK.length()), q, files);
            } else {
                q.putAll(parseForm(new String(body, RAW)));
            }
            reply = answer(q, files, ex.getRequestHeaders().getFirst("Host")).getBytes(RAW);
            if ("1".equals(q.get("zipped"))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DeflaterOutputStream z = new DeflaterOutputStream(out);
                z.write(reply);
                z.close();
                reply = out.toByteArray();
            }
        } catch (Exception e) {
            reply = ("error " + e).getBytes(RAW);
        }
        ex.sendResponseHeaders(200, reply.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** A GET of an attachment's url: box, message id and file name. */
    void serveFile(HttpExchange ex, String[] parts) throws IOException {
        File f = parts.length != 3 ? null : new File(new File(root, percentDecode(parts[0])), parts[1] + ".files/" + percentDecode(parts[2]));
        if (f == null || !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] data = Files.readAllBytes(f.toPath());
        ex.sendResponseHeaders(200, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    synchronized String answer(Map<String, String> q, Map<String, byte[]> files, String host) throws IOException {
        String login = q.get("login");
        String expected = login == null ? null : passwords.get(login);
        if (expected == null || !expected.equals(q.get("psw"))) {
            return "error auth!";
        }
        File box = new File(root, login);
        if (q.containsKey("p3srv")) { // the POP3 collector the account's mail is also fetched from
            setProfile(box, "p3srv", q.get("p3srv"));
            setProfile(box, "p3log", q.get("p3log"));
        }
        String action = q.get("action");
        StringBuilder out = new StringBuilder("demo#");
        if ("getlist".equals(action) || "getmail".equals(action)) {
            for (Message m : list(box)) {
                if (m.isNew()) {
                    out.append(m.toXml("getmail".equals(action), host));
                }
            }
        } else if ("getbyid".equals(action)) {
            for (Message m : list(box)) {
                if (ids(q.get("id")).contains(m.id)) {
                    out.append(m.toXml(true, host));
                }
            }
        } else if ("set_read".equals(action)) {
            for (Message m : list(box)) {
                if (ids(q.get("mail")).contains(m.id)) {
                    if ("YES".equals(q.get("del"))) {
                        m.delete();
                    } else {
                        m.head.put("Status", "read");
                        m.save();
                    }
                }
            }
            out.append("ok");
        } else if ("delete".equals(action) || "spam".equals(action)) {
            String which = q.get("delete");
            List<String> ids = ids(which);
            for (Message m : list(box)) {
                boolean all = "ALL".equals(which);
                boolean robot = "ROBOT".equals(which) && m.from().startsWith("robot@");
                if (all || robot || ids.contains(m.id)) {
                    if ("spam".equals(action)) {
                        m.moveTo(new File(box, "spam"));
                    } else {
                        m.delete();
                    }
                }
            }
            out.append("ok");
        } else if ("new".equals(action)) {
            boolean waiting = false;
            for (Message m : list(box)) {
                waiting |= m.isNew();
            }
            out.append(waiting ? "yes" : "no");
        } else if ("spamsettings".equals(action)) {
            setProfile(box, "level", q.get("level"));
            out.append("ok");
        } else if ("set_name".equals(action)) {
            setProfile(box, "name", q.get("par"));
            out.append("ok");
        } else if ("set_phone".equals(action)) {
            String phone = q.get("par");
            if (phone == null || !phone.matches("\\+?[0-9]+")) {
                return "error phone";
            }
            setProfile(box, "phone", phone);
            out.append("ok");
        } else if ("sendmail".equals(action)) {
            return send(login, q, files) ? out.append("ok").toString() : "errorSend";
        } else {
            return "error unknown action " + action;
        }
        return out.toString();
    }

    boolean send(String login, Map<String, String> q, Map<String, byte[]> files) throws IOException {
        String to = q.get("to");
        if (to == null || !to.matches("[^@\\s]+@[^@\\s]+")) {
            return false;
        }
        Date now = new Date();
        Message m = new Message();
        m.head.put("From", login);
        m.head.put("Name", profile(new File(root, login)).getOrDefault("name", login.substring(0, login.indexOf('@'))));
        m.head.put("Reply-To", login);
        m.head.put("Topic", q.getOrDefault("topic", ""));
        m.head.put("Date", new SimpleDateFormat("dd.MM.yyyy").format(now));
        m.head.put("Time", new SimpleDateFormat("HH:mm").format(now));
        m.attach.addAll(files.keySet());
        m.body = q.getOrDefault("text", "");
        if (passwords.containsKey(to)) {
            m.deliver(new File(root, to), files);
        } else {
            Message notice = new Message();
            notice.head.put("From", ROBOT);
            notice.head.put("Name", "robot");
            notice.head.put("Topic", "Undelivered: " + m.head.get("Topic"));
            notice.head.put("Date", m.head.get("Date"));
            notice.head.put("Time", m.head.get("Time"));
            notice.body = "No mailbox " + to + " here.<br>" + m.body;
            notice.deliver(new File(root, login), new HashMap<String, byte[]>());
        }
        return true;
    }

    /** Messages of a mailbox by id; hand-placed files without a numeric name get the next id. */
    List<Message> list(File box) throws IOException {
        List<Message> out = new ArrayList<Message>();
        File[] names = box.listFiles((d, n) -> n.endsWith(".msg"));
        if (names == null) {
            return out;
        }
        Arrays.sort(names);
        for (File f : names) {
            String base = f.getName().substring(0, f.getName().length() - 4);
            if (!base.matches("[0-9]+")) {
                File to = new File(box, nextId() + ".msg");
                Files.move(f.toPath(), to.toPath());
                f = to;
            }
            out.add(readMessage(f));
        }
        out.sort((a, b) -> Long.compare(Long.parseLong(a.id), Long.parseLong(b.id)));
        return out;
    }

    Message readMessage(File f) throws IOException {
        Message m = new Message();
        m.file = f;
        m.id = String.valueOf(Long.parseLong(f.getName().substring(0, f.getName().length() - 4)));
        String text = new String(Files.readAllBytes(f.toPath()), RAW).replace("\r\n", "\n");
        int end = text.indexOf("\n\n");
        String[] lines = end < 0 ? new String[0] : text.substring(0, end).split("\n");
        for (String line : lines) {
            int c = line.indexOf(": ");
            if (c > 0 && line.startsWith("Attach: ")) {
                m.attach.add(line.substring(8));
            } else if (c > 0) {
                m.head.put(line.substring(0, c), line.substring(c + 2));
            }
        }
        m.body = end < 0 ? text : text.substring(end + 2);
        Date made = new Date(f.lastModified());
        m.head.putIfAbsent("Date", new SimpleDateFormat("dd.MM.yyyy").format(made));
        m.head.putIfAbsent("Time", new SimpleDateFormat("HH:mm").format(made));
        return m;
    }

    synchronized long nextId() throws IOException {
        File counter = new File(root, ".next-id");
        long id = counter.exists() ? Long.parseLong(new String(Files.readAllBytes(counter.toPath()), RAW).trim()) : 1;
        Files.write(counter.toPath(), String.valueOf(id + 1).getBytes(RAW));
        return id;
    }

    Map<String, String> profile(File box) throws IOException {
        File f = new File(box, "profile");
        return f.exists() ? parseForm(new String(Files.readAllBytes(f.toPath()), RAW)) : new HashMap<String, String>();
    }

    void setProfile(File box, String key, String value) throws IOException {
        Map<String, String> p = profile(box);
        p.put(key, value == null ? "" : value);
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            s.append(e.getKey()).append('=').append(java.net.URLEncoder.encode(e.getValue(), "ISO-8859-1")).append('&');
        }
        Files.write(new File(box, "profile").toPath(), s.toString().getBytes(RAW));
    }

    static List<String> ids(String list) {
        List<String> out = new ArrayList<String>();
        if (list != null) {
            for (String s : list.split("-")) {
                if (s.trim().matches("[0-9]+")) {
                    out.add(String.valueOf(Long.parseLong(s.trim())));
                }
            }
        }
        return out;
    }

    /** Lenient form decoding: split on & and =, percent-decode, keep raw bytes as ISO-8859-1 chars. */
    static Map<String, String> parseForm(String s) {
        Map<String, String> out = new HashMap<String, String>();
        if (s == null) {
            return out;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                out.put(percentDecode(pair.substring(0, i)), percentDecode(pair.substring(i + 1)));
            }
        }
        return out;
    }

    static String percentDecode(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.append(c == '+' ? ' ' : c);
            }
        }
        return b.toString();
    }

    static boolean isHex(String s, int i) {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }

    /** MailClient's multipart body: parts split by "--boundary", lines ending in "\n". */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> q, Map<String, byte[]> files) {
        String all = new String(body, RAW); // no CR LF rewriting: a file's bytes stay as sent
        for (String part : all.split("\n?--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\n\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 2);
            int n = head.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            int f = head.indexOf("filename=");
            if (f >= 0) {
                String file = head.substring(f + 9).split("\n")[0].trim().replace("\"", "");
                files.put(new File(file).getName(), content.getBytes(RAW));
            } else {
                q.put(name, percentDecode(content)); // the client's text escapes '&' and '+' as in a form
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    final class Message {
        String id;
        File file;
        final Map<String, String> head = new LinkedHashMap<String, String>();
        final List<String> attach = new ArrayList<String>();
        String body = "";

        String from() {
            return head.getOrDefault("From", "");
        }

        boolean isNew() {
            return !"read".equals(head.get("Status"));
        }

        String toXml(boolean full, String host) throws IOException {
            StringBuilder x = new StringBuilder("<record><id>").append(id).append("</id>");
            x.append("<fromname>").append(head.getOrDefault("Name", from())).append("</fromname>");
            x.append("<from>").append(from()).append("</from>");
            if (full) {
                x.append("<reply-to>").append(head.getOrDefault("Reply-To", from())).append("</reply-to>");
            }
            x.append("<topic>").append(head.getOrDefault("Topic", "")).append("</topic>");
            if (full) {
                x.append("<date>").append(head.getOrDefault("Date", "")).append("</date>");
                x.append("<time>").append(head.getOrDefault("Time", "")).append("</time>");
                for (String a : attach) {
                    File f = new File(file.getParentFile(), id + ".files/" + a);
                    String url = "http://" + host + FILES + java.net.URLEncoder.encode(file.getParentFile().getName(), "ISO-8859-1")
                            + "/" + id + "/" + java.net.URLEncoder.encode(a, "ISO-8859-1");
                    x.append("<attach>").append(a).append(';').append(f.length()).append(';').append(url).append("</attach>");
                }
            }
            x.append("<size>").append(body.length()).append("</size>");
            if (full) {
                x.append("<msg>").append(body).append("</msg>");
            }
            return x.append("</record>").toString();
        }

        void deliver(File box, Map<String, byte[]> files) throws IOException {
            box.mkdirs();
            head.put("Status", "new");
            id = String.valueOf(nextId());
            file = new File(box, id + ".msg");
            if (!files.isEmpty()) {
                File dir = new File(box, id + ".files");
                dir.mkdirs();
                for (Map.Entry<String, byte[]> e : files.entrySet()) {
                    Files.write(new File(dir, e.getKey()).toPath(), e.getValue());
                }
            }
            save();
        }

        void save() throws IOException {
            StringBuilder s = new StringBuilder();
            for (Map.Entry<String, String> e : head.entrySet()) {
                s.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
            }
            for (String a : attach) {
                s.append("Attach: ").append(a).append('\n');
            }
            Files.write(file.toPath(), s.append('\n').append(body).toString().getBytes(RAW));
        }

        void delete() throws IOException {
            Files.delete(file.toPath());
            File dir = new File(file.getParentFile(), id + ".files");
            File[] kept = dir.listFiles();
            for (int i = 0; kept != null && i < kept.length; i++) {
                Files.delete(kept[i].toPath());
            }
            dir.delete();
        }

        void moveTo(File dir) throws IOException {
            dir.mkdirs();
            Files.move(file.toPath(), new File(dir, file.getName()).toPath());
        }
    }
}
