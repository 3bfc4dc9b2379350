package src;

final class MainMenuScreen extends SelectableScreen {
    private boolean senderInBook;
    private boolean noAttachments;
    private boolean noSmsNumber;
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
        this.itemHeight = 48;
        if (GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
            this.columns = 3;
            this.itemHeight = 30;
        }
    }

    /**
     * Builds the visible menu from eight fixed entries, dropping those that do not apply. Any
     * exception skips the rest, which leaves the earlier options in place and skips
     * super.render().
     */
    public final void render() {
        try {
            MenuIcon[] allOptions = {
                    MailMainScreen.getIconReply(),
                    MailMainScreen.getIconStar(),
                    MailMainScreen.getIconCheck(),
                    MailMainScreen.getIconCheck(),
                    MailMainScreen.getIconReply(),
                    MailMainScreen.getBlankIcon(),
                    MailMainScreen.getIconAttach(),
                    MailMainScreen.getIconReply()
            };
            // Ids run parallel to allOptions and are what onKey switches on, so each removal
            // below must move both arrays together.
            int[] allIds = {18, 19, 20, 129, 183, 227, 35, 153};
            this.senderInBook = app.addressBook.findContactName(app.mailList.getFrom(), app.mailList.getFromName()) != null;
            this.noAttachments = app.readerView.attachmentCount == 0;
            this.noSmsNumber = app.mailList.getSmsNumber().equals("");
            String email;
            this.isRobot = (email = app.mailList.getFrom()) != null && email.startsWith("robot@");
            // Shift the remaining entries left over each option that does not apply
            if (this.senderInBook) {
                // Drops id 19. Each removal copies the tail one slot left and leaves a duplicate
                // last entry, which the final truncation cuts off.
                for (int i = 1; i < allIds.length - 1; ++i) {
                    allOptions[i] = allOptions[i + 1];
                    allIds[i] = allIds[i + 1];
                }
            }
            int offset = this.senderInBook ? 1 : 0;
            if (this.isRobot) {
                // Id 183 sits at index 4, or at 3 once id 19 is gone, so the start index subtracts
                // the removals made so far.
                for (int j = 4 - offset; j < allIds.length - 1; ++j) {
                    allOptions[j] = allOptions[j + 1];
                    allIds[j] = allIds[j + 1];
                }
            }
            int afterRobot = this.isRobot ? offset + 1 : offset;
            if (this.noAttachments) {
                // Id 35 starts at index 6 minus the earlier removals. With the sender in the book and no
                // attachments, ids end as 18, 20, 129, 183, 227, 153 after truncating by 2.
                for (int k = 6 - afterRobot; k < allIds.length - 1; ++k) {
                    allOptions[k] = allOptions[k + 1];
                    allIds[k] = allIds[k + 1];
                }
            }
            int afterAttachments = this.noAttachments ? afterRobot + 1 : afterRobot;
            // Id 153 is always last, so an empty SMS number drops it by truncation alone, without a
            // shift.
            int total = this.noSmsNumber ? afterAttachments + 1 : afterAttachments;
            this.options = new MenuIcon[allOptions.length - total];
            this.labelIds = new int[allIds.length - total];
            for (int n = 0; n < this.options.length; ++n) {
                this.options[n] = allOptions[n];
                this.labelIds[n] = allIds[n];
            }
            super.render();
        } catch (Exception e) {
        }
    }

    /**
     * Back and Exit close the menu and then return below, since only OK and Menu act on the
     * selected id.
     */
    public final void onKey(int key) {
        try {
            super.onKey(key);
            if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
                goBack();
            }
            if (key != MailMainScreen.getKeySelect() && key != MailMainScreen.getKeyFire()) {
                return;
            }
            switch (this.labelIds[super.selectedIndex]) {
                case 18: {
                    // returnScreen 2 makes a successful send return to the open message
                    // (readerView) instead of the main menu.
                    app.returnScreen = 2;
                    MailMainScreen.replyToMessage(app);
                    return;
                }
                case 183: {
                    app.returnScreen = 2;
                    MailMainScreen.forwardMessage(app);
                    return;
                }
                case 227: {
                    app.viewSettings.setFromMessage(true);
                    return;
                }
                case 19: {
                    if (this.senderInBook) {
                        app.showMessage(MailMainScreen.getStrings()[206], MailMainScreen.getStrings()[207], "", 4);
                        return;
                    }
                    app.addressBook.selected = 0;
                    app.addressBookContainer.drawBackground();
                    app.contactForm.setValues(app.mailList.getFromName(), app.mailList.getFrom(), 1);
                    return;
                }
                case 20: {
                    if (app.askYesNo(MailMainScreen.getStrings()[86], this, 1)) {
                        app.deleteMessage(app.mailList.getMessageId(), app.mailList.getRecordId(), false);
                        app.mailList.items = null;
                        app.listContainer.render();
                        return;
                    }
                    return;
                }
                case 129: {
                    if (app.askYesNo(MailMainScreen.getStrings()[86], this, 1)) {
                        app.deleteOnPhone(0, app.mailList.getMessageId(), app.mailList.getRecordId());
                        app.mailList.items = null;
                        app.listContainer.render();
                        return;
                    }
                    return;
                }
                case 35: {
                    app.attachmentsContainer.render();
                    return;
                }
                case 153: {
                    // The selected entry's smsCost is the confirm prompt. Its smsText is sent to
                    // its smsNumber only after confirmation.
                    if (!this.noSmsNumber && app.askYesNo(((MailItem) app.mailList.items.elementAt(app.mailList.selected)).smsCost, this, 5)) {
                        IoUtils.sendSms(app.mailList.getSmsNumber(), ((MailItem) app.mailList.items.elementAt(app.mailList.selected)).smsText);
                    }
                    return;
                }
                default:
            }
        } catch (Exception e) {
        }
    }
}
