/*
 * Stand-in for MicroEmulator's javax.microedition.media.Manager (JSR-135), which has no camera: its
 * createPlayer("capture://video") gives no player. This one gives the camera stand-in CameraPlayer
 * there, and hands sound on to MicroEmulator's own players in this package. Only the two members
 * the program calls; target/classes comes before MicroEmulator's jars on the class path.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if ("capture://video".equals(locator)) {
            return new CameraPlayer();
        }
        throw new MediaException("No player for " + locator);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if ("audio/midi".equals(type) || "audio/mid".equals(type)) {
            // Its open answers false even when it succeeds; a player that opened is UNREALIZED.
            MidiAudioPlayer midi = new MidiAudioPlayer();
            midi.open(stream, type);
            if (midi.getState() == Player.UNREALIZED) {
                return midi;
            }
        } else if ("audio/x-wav".equals(type) || "audio/wav".equals(type)) {
            SampledAudioPlayer sampled = new SampledAudioPlayer();
            if (sampled.open(stream, type)) {
                return sampled;
            }
        }
        throw new MediaException("Cannot play " + type);
    }
}
