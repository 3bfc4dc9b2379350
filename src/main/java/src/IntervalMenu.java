package src;

/**
 * Menu of five refresh intervals. Choice index 0..4 maps to 1, 5, 15, 30 and 60 seconds, and both
 * switches below must keep that mapping.
 */
final class IntervalMenu extends SelectableScreen {

    private final MailMainScreen screen;

    IntervalMenu(MailMainScreen canvas, int x, int y, int w, int h) {
        // The width and height arguments are ignored. The menu is always 138 by 100.
        super(canvas, x, y, 138, 100);
        screen = canvas;
        this.circular = true;
        this.options = new MenuIcon[] {
            MailMainScreen.makeOption(),
            MailMainScreen.makeOption(),
            MailMainScreen.makeOption(),
            MailMainScreen.makeOption(),
            MailMainScreen.makeOption()};
        // Ids pair with options by position, so both arrays need the same length and order.
        this.optionIds = new int[] {
          173, 174, 175, 176, 177
        };
    };

    public final void onKey(int key) {
        super.onKey(key);
        if (key == MailMainScreen.keyBack() || key == MailMainScreen.keyBackAlt()) {
            screen.currentScreen.onShow();
        }
        if (key == MailMainScreen.keyOk() || key == MailMainScreen.keyOkAlt()) {
            switch (this.choice) {
                case 0:
                    ((GameCanvas) screen).intervalSeconds = 1;
                    break;
                case 1:
                    ((GameCanvas) screen).intervalSeconds = 5;
                    break;
                case 2:
                    ((GameCanvas) screen).intervalSeconds = 15;
                    break;
                case 3:
                    ((GameCanvas) screen).intervalSeconds = 30;
                    break;
                case 4:
                    ((GameCanvas) screen).intervalSeconds = 60;
                    break;
                default:
                    break;
            }
            // Settings are applied before returning to the current screen.
            screen.applyChanges();
            screen.currentScreen.onShow();
        }
    }

    public final void onShow() {
        // Stored settings are reloaded first so the highlighted choice matches them. Any other
        // stored value leaves the choice unchanged.
        screen.loadSettings();
        switch (((GameCanvas) screen).intervalSeconds) {
            case 1:
                this.choice = 0;
                break;
            case 5:
                this.choice = 1;
                break;
            case 15:
                this.choice = 2;
                break;
            case 30:
                this.choice = 3;
                break;
            case 60:
                this.choice = 4;
                break;
            default:
                break;
        }
        super.onShow();
    }
}
