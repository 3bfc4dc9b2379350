package src;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Static record-store and text helpers. Every method swallows its exceptions.
 * Single-record stores (wmail_status1, wmail_uved1, wmail_auth1, wmail_new1, wmail_offdel,
 * wmail_addrbook1, wmail_profile1) hold their data in one record; the folder stores
 * (wmail_mails1, wmail_4mails1, wmail_out1) hold one record per message, read through the cursor.
 * Text is stored and sent as UTF-8.
 */
final class IoUtils {
    /** Record id of the record the last nextRecord() returned. */
    static int currentRecordId = 0;
    private static RecordStore current = null;
    private static String currentName = null;
    private static int[] recordIds = null;
    private static int nextIndex = 0;

    private IoUtils() {
    }

    /** The data of the store's first record; null when the store or the record is missing or empty. */
    static byte[] loadBytes(String store) {
        RecordStore rs = null;
        byte[] data = null;
        try {
            rs = RecordStore.openRecordStore(store, false);
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            if (e.hasNextElement()) {
                data = rs.getRecord(firstId(e));
            }
            e.destroy();
        } catch (Exception ex) {
            data = null;
        }
        close(rs);
        return data;
    }

    /** Leaves the store (created if needed) holding exactly one record, data. */
    static void saveBytes(String store, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, true);
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            if (e.hasNextElement()) {
                int id = firstId(e);
                e.reset();
                while (e.hasNextElement()) {
                    int other = e.nextRecordId();
                    if (other != id) {
                        rs.deleteRecord(other);
                    }
                }
                rs.setRecord(id, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            e.destroy();
        } catch (Exception ex) {
        }
        close(rs);
    }

    static void deleteStore(String store) {
        if (store.equals(currentName)) {
            closeStore();
        }
        try {
            RecordStore.deleteRecordStore(store);
        } catch (Exception ex) {
        }
    }

    static void deleteRecord(String store, int recordId) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, false);
            rs.deleteRecord(recordId);
        } catch (Exception ex) {
        }
        close(rs);
    }

    /** Opens (creating) the cursor store; its records are read newest first (highest id first). */
    static void openStore(String store) {
        closeStore();
        try {
            current = RecordStore.openRecordStore(store, true);
            currentName = store;
            RecordEnumeration e = current.enumerateRecords(null, null, false);
            int[] ids = new int[e.numRecords()];
            int n = 0;
            while (e.hasNextElement() && n < ids.length) {
                int id = e.nextRecordId();
                int j = n++;
                for (; j > 0 && ids[j - 1] < id; j--) {
                    ids[j] = ids[j - 1];
                }
                ids[j] = id;
            }
            e.destroy();
            recordIds = new int[n];
            System.arraycopy(ids, 0, recordIds, 0, n);
        } catch (Exception ex) {
            recordIds = new int[0];
        }
    }

    /** Bytes the cursor store uses. */
    static int getUsedSize() {
        try {
            return current.getSize();
        } catch (Exception ex) {
            return 0;
        }
    }

    /** Bytes still free for the cursor store. */
    static int getFreeSize() {
        try {
            return current.getSizeAvailable();
        } catch (Exception ex) {
            return 0;
        }
    }

    static void appendRecord(byte[] data) {
        try {
            current.addRecord(data, 0, data.length);
        } catch (Exception ex) {
        }
    }

    static boolean hasNextRecord() {
        return current != null && recordIds != null && nextIndex < recordIds.length;
    }

    static byte[] nextRecord() {
        try {
            currentRecordId = recordIds[nextIndex++];
            return current.getRecord(currentRecordId);
        } catch (Exception ex) {
            return null;
        }
    }

    static void closeStore() {
        close(current);
        current = null;
        currentName = null;
        recordIds = null;
        nextIndex = 0;
    }

    /** Ids separated by spaces, e.g. "12 15 "; empty tokens are skipped. */
    static int[] parseIds(String s) {
        if (s == null) {
            return null;
        }
        int[] ids = new int[s.length() / 2 + 1];
        int n = 0;
        int start = 0;
        while (start < s.length()) {
            int end = s.indexOf(' ', start);
            if (end < 0) {
                end = s.length();
            }
            if (end > start) {
                try {
                    ids[n] = Integer.parseInt(s.substring(start, end));
                    n++;
                } catch (Exception ex) {
                }
            }
            start = end + 1;
        }
        int[] result = new int[n];
        System.arraycopy(ids, 0, result, 0, n);
        return result;
    }

    /** The unread inbox ids kept in wmail_new1; null when there are none stored. */
    static int[] loadNewIds() {
        byte[] data = loadBytes("wmail_new1");
        return data == null ? null : parseIds(new String(data));
    }

    static String decode(byte[] data) {
        return decode(data, 0, data.length);
    }

    static String decode(byte[] data, int off, int len) {
        try {
            return new String(data, off, len, "UTF-8");
        } catch (Exception ex) {
            return new String(data, off, len);
        }
    }

    static byte[] toBytes(String s) {
        if (s == null) {
            return new byte[0];
        }
        try {
            return s.getBytes("UTF-8");
        } catch (Exception ex) {
            return s.getBytes();
        }
    }

    static String normalize(String s) {
        return s == null ? "" : s;
    }

    /** Escapes the characters that would split or end a form field ("%&+=#? "). */
    static String escapeParam(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ("%&+=#? ".indexOf(c) >= 0) {
                buffer.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    static String intToString(int n) {
        return Integer.toString(n);
    }

    /** Throws on a non-numeric size; the caller relies on that. */
    static int parseSize(String s) {
        return Integer.parseInt(s.trim());
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception ex) {
        }
    }

    /** Hands the SMS offer to the device's messaging application. */
    static void sendSms(String number, String text) {
        try {
            main.instance.platformRequest("sms:" + number + "?body=" + text);
        } catch (Exception ex) {
        }
    }

    private static int firstId(RecordEnumeration e) throws Exception {
        int first = e.nextRecordId();
        while (e.hasNextElement()) {
            int id = e.nextRecordId();
            if (id < first) {
                first = id;
            }
        }
        return first;
    }

    private static void close(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }
}
