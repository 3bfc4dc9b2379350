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
        InputStream input = null;
        try {
            fc = (FileConnection)Connector.open(this.url);
            input = fc.openInputStream();
            
            int count = 0;
            final byte[] oneByte = new byte[1];
            // Reads one byte per call and stops when read returns -1 at end of stream.
            while (count != -1) {
                if ((count = input.read(oneByte)) != -1) {
                    buffer.write(oneByte);
                }
            }
        }
        catch (IOException ex) {}
        try {
            if (input != null) {
                input.close();
            }
            if (fc != null) {
                fc.close();
            }
        }
        catch (IOException ex) {}
    }
}
