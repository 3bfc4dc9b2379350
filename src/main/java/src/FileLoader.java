package src;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Reads the whole file at the given URL into the caller's buffer. IOExceptions are swallowed, so
 * the buffer may hold only part of the file.
 */
public final class FileLoader {
    private String url;
    private ByteArrayOutputStream buffer;
    
    FileLoader(final String url, final ByteArrayOutputStream buffer) {
        this.url = url;
        this.buffer = buffer;
    }
    
    public final void load() {
        try {
            final FileConnection fc = (FileConnection)Connector.open(this.url);
            final InputStream openInputStream = fc.openInputStream();
            
            int k = 0;
            final byte[] b = new byte[1];
            // Reads one byte per call and stops when read returns -1 at end of stream.
            while (k != -1) {
                if ((k = openInputStream.read(b)) != -1) {
                    buffer.write(b);
                }
            }
            fc.close();
        }
        catch (IOException ex) {}
    }
}
