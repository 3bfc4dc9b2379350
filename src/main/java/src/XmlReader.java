package src;

/**
 * Reads the flat tag sequences of stored messages and server replies: no root, no attributes.
 * An element's content ends at the first literal close tag of its name, so content may hold
 * markup or binary bytes. Children are read with nextChild() on the element's reader.
 */
final class XmlReader {
    private final byte[] data;
    private final int start;
    private final int end;
    private int pos;
    private String name;

    XmlReader(byte[] data) {
        this(data == null ? new byte[0] : data, null, 0, data == null ? 0 : data.length);
    }

    private XmlReader(byte[] data, String name, int start, int end) {
        this.data = data;
        this.name = name;
        this.start = start;
        this.end = end;
        this.pos = start;
    }

    /** The next element at this level, or null. Text between elements and <?...?>, <!...>, </x> are skipped. */
    XmlReader nextChild() {
        while (true) {
            while (pos < end && data[pos] != '<') {
                pos++;
            }
            int tagEnd = pos;
            while (tagEnd < end && data[tagEnd] != '>') {
                tagEnd++;
            }
            if (tagEnd >= end) {
                pos = end;
                return null;
            }
            byte first = data[pos + 1];
            if (first == '/' || first == '?' || first == '!' || tagEnd == pos + 1) {
                pos = tagEnd + 1;
                continue;
            }
            String tag = new String(data, pos + 1, tagEnd - pos - 1).trim();
            int contentStart = tagEnd + 1;
            if (tag.endsWith("/")) {
                pos = contentStart;
                return new XmlReader(data, tag.substring(0, tag.length() - 1).trim(), contentStart, contentStart);
            }
            int sp = tag.indexOf(' ');
            if (sp > 0) {
                tag = tag.substring(0, sp);
            }
            byte[] close = ("</" + tag + ">").getBytes();
            int contentEnd = contentStart;
            while (contentEnd < end && !matches(close, contentEnd)) {
                contentEnd++;
            }
            pos = Math.min(end, contentEnd + close.length);
            return new XmlReader(data, tag, contentStart, Math.min(contentEnd, end));
        }
    }

    String getName() {
        return name;
    }

    String getText() {
        return IoUtils.decode(data, start, end - start);
    }

    int getValue() {
        return Integer.parseInt(getText().trim());
    }

    byte[] getBytes() {
        byte[] bytes = new byte[end - start];
        System.arraycopy(data, start, bytes, 0, bytes.length);
        return bytes;
    }

    private boolean matches(byte[] close, int at) {
        if (at + close.length > end) {
            return false;
        }
        for (int i = 0; i < close.length; i++) {
            if (data[at + i] != close[i]) {
                return false;
            }
        }
        return true;
    }
}
