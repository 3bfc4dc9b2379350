// Stand-in for the outside class unnamed.UnzipInputStream, which can't be had.
// It reads a zlib stream (RFC 1950: a 2-byte header such as 78 9C, deflate data, Adler-32),
// as java.util.zip.DeflaterOutputStream writes it; the gateway stand-in sends zipped=1 replies
// in this format, the whole reply (status tag included) compressed.
package unnamed;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class UnzipInputStream extends InflaterInputStream {
    public UnzipInputStream(InputStream in) {
        super(in);
    }
}
