package src;

import gateway.MailGateway;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the MIDlet in-process as org.microemu.app.Headless does (--rms memory, --appclassloader
 * system), keeps the memory record stores across restarts, and drives the canvas with key codes.
 * The gateway stand-in runs on a free loopback port; the JVM's proxy setting leads the MIDlet's own
 * host names to it.
 */
final class Harness {
    static final String USER = "me@mailhost";
    static final String PASSWORD = "secret";

    final File mail;
    final MailGateway gateway;
    RecordStoreManager stores;
    main midlet;

    Harness(String... otherAccounts) throws Exception {
        System.setProperty("java.awt.headless", "true");
        mail = Files.createTempDirectory("mail").toFile();
        String[] accounts = Arrays.copyOf(otherAccounts, otherAccounts.length + 1);
        accounts[otherAccounts.length] = USER + ":" + PASSWORD;
        gateway = new MailGateway(mail, accounts);
        gateway.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(gateway.port()));
    }

    /** A start as the README's: the stores of the last start stay, as on a phone. */
    main start() throws Exception {
        stop();
        Headless headless = new Headless();
        Common common = (Common) field(headless, "emulator");
        common.initParams(new java.util.ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "src.main")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        if (stores != null) {
            common.setRecordStoreManager(stores);
        }
        stores = common.getRecordStoreManager();
        common.initMIDlet(true);
        for (int i = 0; i < 100 && (main.instance == null || current() == null); i++) {
            Thread.sleep(50);
        }
        midlet = main.instance;
        settle();
        return midlet;
    }

    void stop() {
        if (main.instance != null) {
            main.instance.destroyApp(true);
        }
        MIDletBridge.clear();
    }

    /** The canvas's key codes: left soft key, fire, right soft key, arrows. */
    static int left() {
        return MailMainScreen.getKeySelect();
    }

    static int fire() {
        return MailMainScreen.getKeyFire();
    }

    static int back() {
        return MailMainScreen.getKeyBackSoft();
    }

    static int down() {
        return MailMainScreen.getKeyDown();
    }

    static int right() {
        return MailMainScreen.getKeyRight();
    }

    MailMainScreen canvas() {
        return midlet.subCanvas != null ? midlet.subCanvas : midlet.canvas;
    }

    /** The current screen, once the events queued before (setCurrent is one) have run. */
    Displayable current() throws InterruptedException {
        if (main.instance == null) {
            return null;
        }
        Display display = Display.getDisplay(main.instance);
        CountDownLatch queued = new CountDownLatch(1);
        display.callSerially(queued::countDown);
        queued.await(2, TimeUnit.SECONDS);
        return display.getCurrent();
    }

    /** Presses a key and waits until the canvas thread has handled it. */
    void press(int... keys) throws Exception {
        for (int key : keys) {
            canvas().keyPressed(key);
            for (int i = 0; i < 200 && canvas().pendingKey != 0; i++) {
                Thread.sleep(10);
            }
            settle();
        }
    }

    /** Waits until the canvas thread is between ticks (no key handling or request under way). */
    void settle() throws Exception {
        int idle = 0;
        for (int i = 0; i < 300 && idle < 3; i++) {
            Thread.sleep(20);
            Thread t = (Thread) field(canvas(), GameCanvas.class, "thread");
            boolean busy = false;
            for (StackTraceElement e : t == null ? new StackTraceElement[0] : t.getStackTrace()) {
                busy |= e.getMethodName().equals("tick");
            }
            idle = busy ? 0 : idle + 1;
        }
    }

    /** The MIDlet's TextBox: OK or Back, as main.commandAction gets them. */
    void textBox(String text, boolean ok) throws Exception {
        midlet.composeBox.setString(text);
        midlet.commandAction((javax.microedition.lcdui.Command) field(midlet, ok ? "okCommand" : "backCommand"), midlet.composeBox);
        settle();
    }

    byte[] record(String store) {
        return IoUtils.loadBytes(store);
    }

    File mailbox(String address) {
        return new File(mail, address);
    }

    static Object field(Object o, String name) throws Exception {
        return field(o, o.getClass(), name);
    }

    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
