package src;

/**
 * Menu of five refresh intervals. Choice index 0..4 maps to 1, 5, 15, 30 and 60 seconds, and both
 * switches below must keep that mapping.
 */
final class IntervalMenu extends SelectableScreen {

    private final MainCanvas screen;

    IntervalMenu(MainCanvas canvas, int x, int y, int w, int h) {
        // The width and height arguments are ignored. The menu is always 138 by 100.
        super(canvas, x, y, 138, 100);
        screen = canvas;
        this.circular = true;
        this.options = new Option[] {
            MainCanvas.makeOption(),
            MainCanvas.makeOption(),
            MainCanvas.makeOption(),
            MainCanvas.makeOption(),
            MainCanvas.makeOption()};
        // Ids pair with options by position, so both arrays need the same length and order.
        this.optionIds = new int[] {
          173, 174, 175, 176, 177
        };
    };

    public final void onKey(int key) {
        super.onKey(key);
        if (key == MainCanvas.keyBack() || key == MainCanvas.keyBackAlt()) {
            screen.currentScreen.onShow();
        }
        if (key == MainCanvas.keyOk() || key == MainCanvas.keyOkAlt()) {
            switch (this.choice) {
                case 0:
                    ((AppCanvas) screen).intervalSeconds = 1;
                    break;
                case 1:
                    ((AppCanvas) screen).intervalSeconds = 5;
                    break;
                case 2:
                    ((AppCanvas) screen).intervalSeconds = 15;
                    break;
                case 3:
                    ((AppCanvas) screen).intervalSeconds = 30;
                    break;
                case 4:
                    ((AppCanvas) screen).intervalSeconds = 60;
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
        switch (((AppCanvas) screen).intervalSeconds) {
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
