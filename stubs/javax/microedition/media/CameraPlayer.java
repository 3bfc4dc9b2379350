/*
 * Stand-in for a device camera (JSR-135 "capture://video"), which MicroEmulator doesn't have: a
 * player that is its own VideoControl and whose snapshot is a real JPEG of a plain grey frame.
 * realize, start and close set the state; the other Player members do nothing.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

final class CameraPlayer implements Player, VideoControl {

    private int state = UNREALIZED;

    public void realize() {
        state = REALIZED;
    }

    public void prefetch() {
    }

    public void start() {
        state = STARTED;
    }

    /**
     * The state stays STARTED here, whereas stop on a JSR-135 player returns a started player to
     * PREFETCHED.
     */
    public void stop() {
    }

    public void deallocate() {
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/x-camera";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        return "VideoControl".equals(type) || VideoControl.class.getName().equals(type) ? this : null;
    }

    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public void setVisible(boolean visible) {
    }

    /**
     * The imageType argument is ignored and every call gives a 160x120 JPEG, whereas JSR-135
     * encodes the snapshot in the format that argument asks for.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        BufferedImage frame = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, frame.getWidth(), frame.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(frame, "jpeg", out);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }
}
