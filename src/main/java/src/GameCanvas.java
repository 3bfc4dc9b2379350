/*
 * Full-screen canvas that keeps an off-screen buffer, picks a screen layout from the saved device
 * profile, and runs a background thread for key delivery, blinking and auto-refresh. paint only
 * copies bufferImage to the screen, while fillRectColor and fillWhiteRect draw into
 * bufferGraphics; repaintNow and repaintRegion push the copy at once. keyPressed only stores the
 * key, and the thread hands it to activeWidget on its next tick, about every 75 ms. While
 * midlet.busy is 1, the tick checks the refresh timer instead of delivering keys. The layout
 * statics are read by other classes, such as ActionMenu and MailboxMenu.
 */
package src;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    private Thread thread;
    /**
     * Key delivery in tick skips it when null.
     */
    Widget activeWidget;
    Graphics bufferGraphics;
    private Image bufferImage;
    TextRenderer textRenderer;
    private static int buttonOffset;
    protected boolean active = false;
    /**
     * Set in tick to each key taken from pendingKey, even when activeWidget is null.
     */
    protected int lastKey = 0;
    /**
     * Read from the first byte of the saved profile; stays 0 without a profile, which matches none
     * of the DEVICE_TYPE values.
     */
    public static byte deviceType;
    /**
     * Stays 0 without a profile or on a screen over 230 high and over 200 wide; in those cases the
     * buffer takes the full canvas size.
     */
    public static byte layoutType;
    public static byte DEVICE_TYPE_1 = 1;
    public static byte DEVICE_TYPE_2 = 2;
    public static byte DEVICE_TYPE_3 = 3;
    public static byte DEVICE_TYPE_4 = 4;
    public static byte DEVICE_TYPE_5 = 5;
    public static byte DEVICE_TYPE_6 = 6;
    public static byte LAYOUT_1 = 1;
    public static byte LAYOUT_2 = 2;
    public static byte LAYOUT_3 = 3;
    public static byte LAYOUT_4 = 4;
    public static byte LAYOUT_5 = 5;
    public static byte LAYOUT_6 = 6;
    private static byte LAYOUT_7 = 7;
    /**
     * Default 200, replaced with 116 or 128 only for the two smallest layouts.
     */
    public static int panelHeight = 200;
    protected static boolean hasSavedProfile = false;
    /**
     * The canvas height, overridden to the fixed buffer height for LAYOUT_6, LAYOUT_5 and
     * LAYOUT_1; not set at all without a profile.
     */
    protected static int screenHeight;
    public boolean animating = false;
    private boolean blinkState = true;
    private long currentTime;
    /**
     * Shared by the refresh and blink timers; it starts at 0, so the first busy tick always passes
     * the interval check.
     */
    private long lastTick;
    public main midlet;
    public int refreshMinutes = 5;
    private boolean showHints = false;
    public boolean timeAware;
    public boolean autoRefresh;
    protected Calendar calendar;
    private int currentHour;
    private int timezoneOffset;
    public int timeHour;
    public int timeMinute;
    public int timeSecond;
    public int dateDay;
    public int dateMonth;
    public int dateYear;
    /**
     * Single-slot key buffer written by keyPressed and read by the canvas thread; a second press
     * before the next tick overwrites the first.
     */
    int pendingKey;
    int[] slotStates = new int[4];
    int[] slotTimes = new int[4];
    int[] slotFlags = new int[4];

    GameCanvas(main midlet) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        byte[] profileData;
        // Without a profile, deviceType and layoutType keep their defaults, so the buffer is full
        // screen and buttonOffset is -3.
        if ((profileData = IoUtils.loadBytes("wmail_profile1")) == null) {
            hasSavedProfile = false;
        } else {
            deviceType = profileData[0];
            hasSavedProfile = true;
        }

        if (hasSavedProfile) {
            int height = this.getHeight();
            int width = this.getWidth();
            screenHeight = height;
            // Example: a 128x160 screen with deviceType 2 enters here, fails height > 180, passes
            // height > 140 and gets LAYOUT_4.
            if (height <= 230 || width <= 200) {
                if (height > 180) {
                    if (deviceType == DEVICE_TYPE_1) {
                        layoutType = LAYOUT_6;
                    } else if (deviceType == DEVICE_TYPE_4) {
                        layoutType = LAYOUT_5;
                    } else {
                        layoutType = LAYOUT_7;
                    }
                } else if (height > 140) {
                    if (deviceType == DEVICE_TYPE_2) {
                        layoutType = LAYOUT_4;
                    } else {
                        layoutType = LAYOUT_3;
                    }
                } else if (deviceType == DEVICE_TYPE_4) {
                    layoutType = LAYOUT_1;
                    panelHeight = 116;
                } else {
                    layoutType = LAYOUT_2;
                    panelHeight = 128;
                }
            }

            // Runs after the height checks, so a 176x176 DEVICE_TYPE_1 screen first gets LAYOUT_3
            // and then LAYOUT_6, with screenHeight 208.
            if (width > 160 && width < 200 && deviceType == DEVICE_TYPE_1) {
                layoutType = LAYOUT_6;
            }

            // These heights match the fixed buffer heights chosen below, not the canvas height.
            if (layoutType == LAYOUT_6) {
                screenHeight = 208;
            } else if (layoutType == LAYOUT_5) {
                screenHeight = 204;
            } else if (layoutType == LAYOUT_1) {
                screenHeight = 116;
            }
        }

        buttonOffset = -3;
        if (deviceType == DEVICE_TYPE_2) {
            buttonOffset = -61;
        } else if (deviceType == DEVICE_TYPE_4) {
            buttonOffset = -2;
        }

        // Only LAYOUT_5, LAYOUT_1 and LAYOUT_6 get a fixed-height buffer; every other layout uses
        // the canvas size.
        if (layoutType == LAYOUT_5) {
            this.bufferImage = Image.createImage(this.getWidth(), 204);
        } else if (layoutType == LAYOUT_1) {
            this.bufferImage = Image.createImage(this.getWidth(), 116);
        } else if (layoutType == LAYOUT_6) {
            this.bufferImage = Image.createImage(this.getWidth(), 208);
        } else {
            this.bufferImage = Image.createImage(this.getWidth(), this.getHeight());
        }

        this.bufferGraphics = this.bufferImage.getGraphics();
        this.textRenderer = new TextRenderer();
        this.calendar = Calendar.getInstance();
        // The raw offset in ms becomes whole hours by integer division: 10800000 gives 3, and
        // 19800000 gives 5, dropping the half hour.
        this.timezoneOffset = TimeZone.getDefault().getRawOffset() / 1000;
        this.timezoneOffset /= 3600;
        this.currentHour = this.calendar.get(Calendar.HOUR_OF_DAY);
        // The thread starts last, once the buffer, renderer and calendar exist, since tick reads
        // the calendar.
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * run checks this field each loop, so clearing it ends the loop after the current tick and
     * sleep.
     */
    public final void stopThread() {
        this.thread = null;
    }

    public void run() {
        Thread currentThread = Thread.currentThread();

        while (this.thread == currentThread) {
            this.tick();
            IoUtils.sleep(75L);
        }

    }

    void tick() {
        if (this.midlet.busy == 1) {
            // When time-aware, auto-refresh only runs between 8:00 and 22:59.
            int quietHours = 0;
            if (this.timeAware) {
                this.calendar = Calendar.getInstance();
                this.currentHour = this.calendar.get(Calendar.HOUR_OF_DAY);
                quietHours = this.currentHour <= 22 && this.currentHour >= 8 ? 0 : 1;
            }

            this.currentTime = System.currentTimeMillis();
            // Example: refreshMinutes 5 gives 300000 ms. lastTick moves even when quiet hours or
            // autoRefresh being off skip the refresh, so the next try waits a whole interval.
            if (this.currentTime - this.lastTick > this.refreshMinutes * 60000) {
                this.lastTick = this.currentTime;
                if (quietHours == 0 && this.autoRefresh) {
                    this.midlet.refresh();
                }
            }

        } else {
            // A pending key takes the whole tick: it is cleared before delivery, and the blink
            // check waits for the next tick.
            if (this.pendingKey != 0) {
                this.lastKey = this.pendingKey;
                int key = this.pendingKey;
                this.pendingKey = 0;
                if (this.activeWidget != null && key != 0) {
                    this.activeWidget.onKey(key);
                }
                return;
            }

            // Toggles every 1.5 s. It shares lastTick with the refresh timer, and activeWidget must be
            // non-null while animating.
            if (this.animating) {
                this.currentTime = System.currentTimeMillis();
                if (this.currentTime - this.lastTick > 1500L) {
                    this.blinkState = !this.blinkState;
                    this.lastTick = this.currentTime;
                    this.activeWidget.drawBackground();
                    this.repaint();
                }
            }

        }
    }

    public void paint(Graphics g) {
        g.drawImage(this.bufferImage, 0, 0, 0);
    }

    public void keyPressed(int keyCode) {
        this.pendingKey = keyCode;
        // On DEVICE_TYPE_3, key code -8 is turned into -7 before anything reads it.
        if (keyCode == -8 && deviceType == DEVICE_TYPE_3) {
            this.pendingKey = -7;
        }

        // While busy, a press also calls showMain(false) at once; the key itself stays in
        // pendingKey until busy is no longer 1.
        if (this.midlet.busy == 1) {
            this.midlet.showMain(false);
        }

    }

    /**
     * serviceRepaints blocks until the pending paint has run, so the buffer is on screen before
     * this returns.
     */
    public final void repaintNow() {
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Same as repaintNow, but only one rectangle of the screen is repainted.
     */
    public final void repaintRegion(int x, int y, int w, int h) {
        this.repaint(x, y, w, h);
        this.serviceRepaints();
    }

    /**
     * Draws the width×height region at (srcX, srcY) of image, top-left at x,y when anchor is 0 and centred on
     * x,y otherwise. The caller's clip is restored afterwards.
     */
    static void drawImageClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int anchor, int x, int y, boolean keepClip) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipHeight = g.getClipHeight();
        int clipWidth = g.getClipWidth();
        // Example: anchor 1 with a 20x10 region at x 50, y 40 sets clip (40, 35, 20, 10) and draws
        // the image at (40 - srcX, 35 - srcY). With keepClip true no clip is set, so more of the
        // image than the region may show.
        if (anchor == 0) {
            if (!keepClip) {
                g.setClip(x, y, width, height);
            }

            g.drawImage(image, x - srcX, y - srcY, 0);
        } else {
            if (!keepClip) {
                g.setClip(x - width / 2, y - height / 2, width, height);
            }

            g.drawImage(image, x - srcX - width / 2, y - srcY - height / 2, 0);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    final void fillRectColor(int x, int y, int w, int h, int color) {
        this.bufferGraphics.setColor(color);
        this.bufferGraphics.fillRect(x, y, w, h);
    }

    /**
     * 16777215 is 0xFFFFFF, white in the RGB form setColor takes.
     */
    final void fillWhiteRect(int x, int y, int w, int h) {
        this.fillRectColor(x, y, w, h, 16777215);
    }
}
