package src;

import javax.microedition.lcdui.Display;

/**
 * New-mail alert, started when the background check finds mail and msgVibrate is set
 * (main.isNewMailVibrateOn). Its thread is kept in main's worker field; a newer task replaces it, and the
 * older one stops at its next step.
 */
final class BackgroundTask implements Runnable {

    private final main app;

    BackgroundTask(main app) {
        this.app = app;
        main.setWorker(app, new Thread(this)).start();
    }

    public void run() {
        Thread current = Thread.currentThread();
        MailMainScreen canvas = this.app.getCanvas();
        Display display = Display.getDisplay(this.app);
        // Three pulses of half a second, one a second.
        for (int i = 0; i < 3 && main.getWorker(this.app) == current; i++) {
            if (canvas.msgVibrate) {
                display.vibrate(500);
            }
            if (canvas.msgLed) {
                display.flashBacklight(500);
            }
            IoUtils.sleep(1000L);
        }
        if (main.getWorker(this.app) == current) {
            main.setWorker(this.app, null);
        }
    }
}
