package src;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Reads the whole file at the given URL into the caller's buffer. IOExceptions are swallowed, so
 * the buffer may hold only part of the file; the file is closed either way.
 */
public final class FileLoader {
    private String url;
    private ByteArrayOutputStream buffer;
    
    FileLoader(final String url, final ByteArrayOutputStream buffer) {
        this.url = url;
        this.buffer = buffer;
    }
    
    public final void load() {
        FileConnection fc = null;
        InputStream openInputStream = null;
        try {
            fc = (FileConnection)Connector.open(this.url);
            openInputStream = fc.openInputStream();
            
            int k = 0;
            final byte[] b = new byte[1];
            // Reads one byte per call and stops when read returns -1 at end of stream.
            while (k != -1) {
                if ((k = openInputStream.read(b)) != -1) {
                    buffer.write(b);
                }
            }
        }
        catch (IOException ex) {}
        try {
            if (openInputStream != null) {
                openInputStream.close();
            }
            if (fc != null) {
                fc.close();
            }
        }
        catch (IOException ex) {}
    }
}
