/*
 * Radio-style menu for choosing how often mail is checked. render reloads stored settings and
 * preselects the row that matches refreshMinutes. onKey writes the chosen minutes back, saves them
 * and returns to the mail-check settings screen.
 */
package src;

/**
 * Menu of five refresh intervals. Choice index 0..4 maps to 1, 5, 15, 30 and 60 minutes, and both
 * switches below must keep that mapping.
 */
final class IntervalMenu extends SelectableScreen {

    private final MailMainScreen screen;

    IntervalMenu(MailMainScreen canvas, int x, int y, int w, int h) {
        // The width and height arguments are ignored, and the menu is fixed at 138 by 100.
        super(canvas, x, y, 138, 100);
        screen = canvas;
        this.circular = true;
        this.options = new MenuIcon[] {
            MailMainScreen.getRadioOff(),
            MailMainScreen.getRadioOff(),
            MailMainScreen.getRadioOff(),
            MailMainScreen.getRadioOff(),
            MailMainScreen.getRadioOff()};
        this.labelIds = new int[] {
          173, 174, 175, 176, 177
        };
    };

    public final void onKey(int key) {
        super.onKey(key);
        if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
            // Back redraws the settings screen but does not return, and the select check below
            // then skips it unless the codes coincide.
            screen.mailCheckSettings.render();
        }
        if (key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) {
            switch (this.selectedIndex) {
                case 0:
                    screen.refreshMinutes = 1;
                    break;
                case 1:
                    screen.refreshMinutes = 5;
                    break;
                case 2:
                    screen.refreshMinutes = 15;
                    break;
                case 3:
                    screen.refreshMinutes = 30;
                    break;
                case 4:
                    screen.refreshMinutes = 60;
                    break;
                // An unexpected index keeps the old refreshMinutes, and that value is still saved
                // below.
                default:
                    break;
            }
            screen.saveSettings();
            screen.mailCheckSettings.render();
        }
    }

    public final void render() {
        // Settings are reloaded first so the preselected row follows the stored value.
        screen.loadSettings();
        switch (screen.refreshMinutes) {
            case 1:
                this.selectedIndex = 0;
                break;
            case 5:
                this.selectedIndex = 1;
                break;
            case 15:
                this.selectedIndex = 2;
                break;
            case 30:
                this.selectedIndex = 3;
                break;
            case 60:
                this.selectedIndex = 4;
                break;
            // A stored value outside the five choices leaves selectedIndex where it was.
            default:
                break;
        }
        super.render();
    }
}
