// Stand-in for the device's camera API (JSR-135, javax.microedition.media.control.VideoControl):
// MicroEmulator's MMAPI has no video control, so this declares only the members that the camera
// screen src.Resources calls. The stand-in camera javax.microedition.media.CameraPlayer implements it.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setVisible(boolean visible);

    byte[] getSnapshot(String imageType) throws MediaException;
}
