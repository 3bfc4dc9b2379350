package src;

final class MainMenuScreen extends SelectableScreen {
    private boolean hasAccount;
    private boolean firstLaunch;
    private boolean hasEmptyName;
    private boolean isRobot;

    private final MailMainScreen app;

    /**
     * The width handed to the base class is always 128, whatever w is. On narrow screens only the
     * row height changes, from 48 to 30.
     */
    MainMenuScreen(MailMainScreen app, int x, int y, int w, int h) {
        super(app, x, y, 128, h);
        this.app = app;
        this.columns = 3;
        this.rowHeight = 48;
        if (GameCanvas.screenWidth < GameCanvas.smallScreenWidth) {
            this.columns = 3;
            this.rowHeight = 30;
        }
    }

    /**
     * Builds the visible menu from eight fixed entries, dropping those that do not apply. Any
     * exception skips the rest, which leaves the earlier options in place and skips
     * super.onShow().
     */
    public final void onShow() {
        try {
            MenuIcon[] allOptions = {
                    MailMainScreen.getOptionOk(),
                    MailMainScreen.getOptionCancel(),
                    MailMainScreen.getOptionEdit(),
                    MailMainScreen.getOptionEdit(),
                    MailMainScreen.getOptionOk(),
                    MailMainScreen.getOptionSend(),
                    MailMainScreen.getOptionDelete(),
                    MailMainScreen.getOptionOk()
            };
            // Ids run parallel to allOptions and are what onCommand switches on, so each removal
            // below must move both arrays together.
            int[] allIds = {18, 19, 20, 129, 183, 227, 35, 153};
            this.hasAccount = app.addressBook.findAddress(app.mailList.getBody(), app.mailList.getTitle()) != null;
            this.firstLaunch = app.storage.launchCount == 0;
            this.hasEmptyName = app.mailList.getLink().equals("");
            String email;
            // With a null body, isRobot is not assigned and keeps its value from the previous
            // show.
            if ((email = app.mailList.getBody()) != null) {
                this.isRobot = email.startsWith("robot@");
            }
            // Shift the remaining entries left over each option that does not apply
            if (this.hasAccount) {
                // Drops id 19. Each removal copies the tail one slot left and leaves a duplicate
                // last entry, which the final truncation cuts off.
                for (int i = 1; i < allIds.length - 1; ++i) {
                    allOptions[i] = allOptions[i + 1];
                    allIds[i] = allIds[i + 1];
                }
            }
            int offset = this.hasAccount ? 1 : 0;
            if (this.isRobot) {
                // Id 183 sits at index 4, or at 3 once id 19 is gone, so the start index subtracts
                // the removals made so far.
                for (int j = 4 - offset; j < allIds.length - 1; ++j) {
                    allOptions[j] = allOptions[j + 1];
                    allIds[j] = allIds[j + 1];
                }
            }
            int afterRobot = this.isRobot ? offset + 1 : offset;
            if (this.firstLaunch) {
                // Id 35 starts at index 6 minus the earlier removals. With an account and a first
                // launch, ids end as 18, 20, 129, 183, 227, 153 after truncating by 2.
                for (int k = 6 - afterRobot; k < allIds.length - 1; ++k) {
                    allOptions[k] = allOptions[k + 1];
                    allIds[k] = allIds[k + 1];
                }
            }
            int afterFirst = this.firstLaunch ? afterRobot + 1 : afterRobot;
            // Id 153 is always last, so an empty name drops it by truncation alone, without a
            // shift.
            int total = this.hasEmptyName ? afterFirst + 1 : afterFirst;
            this.options = new MenuIcon[allOptions.length - total];
            this.optionIds = new int[allIds.length - total];
            for (int n = 0; n < this.options.length; ++n) {
                this.options[n] = allOptions[n];
                this.optionIds[n] = allIds[n];
            }
            super.onShow();
        } catch (Exception e) {
        }
    }

    /**
     * Back and Exit restore the position and then return below, since only OK and Menu act on the
     * selected id.
     */
    public final void onCommand(int command) {
        try {
            super.onCommand(command);
            if (command == MailMainScreen.getKeyBack() || command == MailMainScreen.getKeyExit()) {
                restorePosition();
            }
            if (command != MailMainScreen.getKeyOk() && command != MailMainScreen.getKeyMenu()) {
                return;
            }
            switch (this.optionIds[super.selectedIndex]) {
                case 18: {
                    // nextAction 2 makes a successful send in SendMessageScreen open storage
                    // instead of the inbox.
                    app.nextAction = 2;
                    MailMainScreen.openLogin(app);
                    return;
                }
                case 183: {
                    app.nextAction = 2;
                    MailMainScreen.openRegister(app);
                    return;
                }
                case 227: {
                    app.overlay.setVisible(true);
                    return;
                }
                case 19: {
                    if (this.hasAccount) {
                        app.showAlert(MailMainScreen.getStrings()[206], MailMainScreen.getStrings()[207], "", 4);
                        return;
                    }
                    app.addressBook.selectedIndex = 0;
                    app.sendScreen.drawBackground();
                    app.loader.load(app.mailList.getTitle(), app.mailList.getBody(), 1);
                    return;
                }
                case 20: {
                    if (app.confirm(MailMainScreen.getStrings()[86], this, 1)) {
                        app.updateItem(app.mailList.getCategory(), app.mailList.getStatus(), false);
                        app.mailList.items = null;
                        app.listScreen.onShow();
                        return;
                    }
                    return;
                }
                case 129: {
                    if (app.confirm(MailMainScreen.getStrings()[86], this, 1)) {
                        app.updateItem(0, app.mailList.getCategory(), app.mailList.getStatus());
                        app.mailList.items = null;
                        app.listScreen.onShow();
                        return;
                    }
                    return;
                }
                case 35: {
                    app.aboutScreen.onShow();
                    return;
                }
                case 153: {
                    ItemListScreen list;
                    // The selected entry's signature is the confirm prompt. Its recipient is saved
                    // under the link only after confirmation.
                    if (!this.hasEmptyName && app.confirm(((MailItem) (list = app.mailList).items.elementAt(list.selectedIndex)).signature, this, 5)) {
                        ItemListScreen list1;
                        IoUtils.save(app.mailList.getLink(), ((MailItem) (list1 = app.mailList).items.elementAt(list1.selectedIndex)).recipient);
                    }
                    return;
                }
                default:
            }
        } catch (Exception e) {
        }
    }
}
