/*
 * MIDlet entry point that owns a mail canvas, a compose TextBox and a camera screen, and routes
 * calls to them. Most accessors and actions forward to subCanvas when it is set and to canvas
 * otherwise. startApp builds everything once, keyed on the static instance, and a later startApp
 * only calls showMain. The busy flag marks when no screen of the app is current: moveToBackground
 * sets it, and showMain or onPhotoTaken clear it.
 */
package src;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public class main extends MIDlet implements CommandListener {

	public main() {
        this.okCommand = new Command("Ok", Command.OK, 1);
        // Typed EXIT, but commandAction handles it as the cancel action for the text box.
        this.backCommand = new Command("Назад", Command.EXIT, 1);
        this.busy = 0;
        this.fileSupported = false;
        this.started = false;
        this.active = false;
        this.attachmentNames = new String[]{"", "", ""};
        this.attachmentUrls = new String[]{"", "", ""};
        this.attachmentCount = 0;
        this.mode = 0;
    }

    public void startApp() {
        // True when the optional FileConnection API reports a version property, and it is read
        // again on each startApp.
        this.fileSupported = System.getProperty("microedition.io.file.FileConnection.version") != null;
        this.started = true;
        this.active = true;
        // instance is set only on the first start and cleared in destroyApp, so a resume after
        // pause skips setup.
        if (main.instance != null) {
            this.showMain(false);
            return;
        }
        main.instance = this;
        // The compose box holds at most 3000 characters with no input constraint, and its two
        // commands are reported to this MIDlet.
        this.composeBox = new TextBox("Написать письмо", "", 3000, javax.microedition.lcdui.TextField.ANY);
        this.composeBox.addCommand(this.okCommand);
        this.composeBox.addCommand(this.backCommand);
        this.composeBox.setCommandListener(this);
        this.camera = new Resources(this);
        this.canvas = new MailMainScreen(this);
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(final boolean unconditional) {
        main.instance = null;
        if (this.subCanvas == null) {
            this.canvas.stopThread();
        } else {
            this.subCanvas.stopThread();
        }
        super.notifyDestroyed();
    }

    public void commandAction(final Command command, final Displayable displayable) {
        if (command == this.okCommand) {
            if (this.subCanvas == null) {
                this.canvas.acceptTextBox();
            } else {
                this.subCanvas.acceptTextBox();
            }
        }
        if (command == this.backCommand) {
            if (this.subCanvas == null) {
                this.canvas.cancelTextBox(true);
            } else {
                this.subCanvas.cancelTextBox(true);
            }
        }
    }

    public final boolean isZipped() {
        if (this.subCanvas == null) {
            return this.canvas.zippedReplies;
        }
        return this.subCanvas.zippedReplies;
    }

    public final String getClientVersion() {
        if (this.subCanvas == null) {
            return this.canvas.clientVersion;
        }
        return this.subCanvas.clientVersion;
    }

    public final String getServerVersion() {
        if (this.subCanvas == null) {
            return this.canvas.serverVersion;
        }
        return this.subCanvas.serverVersion;
    }

    public final int getScreenHeight() {
        if (this.subCanvas == null) {
            return GameCanvas.screenHeight;
        }
        return GameCanvas.screenHeight;
    }

    /**
     * busy stays 1 while no screen is current. showMain and onPhotoTaken set it back to 0.
     */
    public final void moveToBackground() {
        this.busy = 1;
        // A null displayable is the MIDP request to move the application to the background.
        Display.getDisplay(this).setCurrent(null);
    }

    public final void showMain(final boolean newMail) {
        this.busy = 0;
        if (this.subCanvas == null) {
            Display.getDisplay(this).setCurrent(this.canvas);
            // The display is switched before showMainMenu runs, with newMail passed through.
            this.canvas.showMainMenu(newMail);
        } else {
            Display.getDisplay(this).setCurrent(this.subCanvas);
            this.subCanvas.showMainMenu(newMail);
        }
    }

    public final void refresh() {
        if (this.subCanvas == null) {
            this.canvas.runNewMailCheck();
        } else {
            this.subCanvas.runNewMailCheck();
        }
    }

    public final boolean isNewMailSoundOn() {
        if (this.subCanvas == null) {
            return this.canvas.msgSound;
        }
        return this.subCanvas.msgSound;
    }

    public final boolean isNewMailVibrateOn() {
        if (this.subCanvas == null) {
            return this.canvas.msgVibrate;
        }
        return this.subCanvas.msgVibrate;
    }

    public final void startNewMailAlert() {
        // The created task is not kept here.
        new BackgroundTask(this);
    }

    public final void showCamera() {
        Display.getDisplay(this).setCurrent(this.camera);
        // The camera screen is made current before it is opened.
        this.camera.open();
    }

    public final void onPhotoTaken() {
        if (this.subCanvas == null) {
            // The photo is attached to the active canvas before that canvas is shown again.
            this.canvas.attachPhoto();
        } else {
            this.subCanvas.attachPhoto();
        }
        this.busy = 0;
        if (this.subCanvas == null) {
            Display.getDisplay(this).setCurrent(this.canvas);
        } else {
            Display.getDisplay(this).setCurrent(this.subCanvas);
        }
    }

    public final MailMainScreen getCanvas() {
        if (this.subCanvas == null) {
            return this.canvas;
        }
        return this.subCanvas;
    }

    public final byte[] getPhotoBytes() {
        return this.camera.bytes;
    }

    // Accessors for the worker thread field.
    static Thread setWorker(main app, Thread thread) {
        // Returns the stored thread so a caller can store and use it in one expression.
        app.worker = thread;
        return thread;
    }

    static Thread getWorker(main app) {
        return app.worker;
    }

    private Command okCommand;
    private Command backCommand;
    public MailMainScreen canvas;
    /**
     * When non-null, takes precedence over canvas in every forwarding method.
     */
    public MailMainScreen subCanvas;
    public int busy;
    public boolean ready;
    public boolean fileSupported;
    public boolean started;
    public boolean active;
    public static main instance = null;
    /**
     * Three slots each for attachment names and URLs, paired by index; the confirm menu's first
     * option resets attachmentCount to 0.
     */
    public String[] attachmentNames;
    public String[] attachmentUrls;
    public int attachmentCount;
    public byte mode;
    public TextBox composeBox;
    public String distChannel;
    private Resources camera;
    private Thread worker;
}
