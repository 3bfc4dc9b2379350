/*
 * Builds the compose screen's action grid and handles its keys. The constructor picks one of four
 * item lists from the midlet's fileSupported and started flags: the three base items alone, those
 * plus ids 32 and 193 when only file support is on, plus 189 when only started is set, or plus all
 * three when both are set. onKey treats Back and item 1 alike, leaving the menu and copying
 * bodyEditor text into composeBox; other items open composeForm, the filePicker or the camera.
 * Positions 3 to 5 mean different things in each list, so their cases check the same flags again.
 */
package src;

/**
 * Menu for the compose screen. Its items depend on the fileSupported and started flags
 * of the midlet.
 */
final class ActionMenu extends FocusableItem {

    /**
     * The owning screen; every action goes through it or its midlet.
     */
    private final MailMainScreen mailScreen;

    ActionMenu(MailMainScreen mailScreen, int x, int y, int width, int height) {
        super(mailScreen, x, y, 128, 100);
        this.mailScreen = mailScreen;
        this.columns = 3;
        this.itemHeight = 48;
        // For layouts below LAYOUT_5 (1 to 4, or 0 when no profile was saved) the grid uses four
        // columns of 30-pixel rows instead of three columns of 48.
        if (GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
            this.columns = 4;
            this.itemHeight = 30;
        }

        // This default list stays only when fileSupported and started are both false, the one
        // combination the three blocks below do not cover.
        MenuIcon[] icons = new MenuIcon[]{MailMainScreen.getIconReply(), MailMainScreen.getIconMail(), MailMainScreen.getIconEdit()};
        int[] ids = new int[]{26, 23, 21};

        // The three conditions are mutually exclusive, so at most one block replaces the default,
        // and each keeps icons and ids the same length.
        if (MailMainScreen.getMidlet(mailScreen).fileSupported && !MailMainScreen.getMidlet(mailScreen).started) {
            icons = new MenuIcon[5];
            ids = new int[5];
            icons[0] = MailMainScreen.getIconReply();
            icons[1] = MailMainScreen.getIconMail();
            icons[2] = MailMainScreen.getIconEdit();
            icons[3] = MailMainScreen.getIconAttach();
            icons[4] = MailMainScreen.getIconAttach();
            ids[0] = 26;
            ids[1] = 23;
            ids[2] = 21;
            ids[3] = 32;
            ids[4] = 193;
        }

        if (!MailMainScreen.getMidlet(mailScreen).fileSupported && MailMainScreen.getMidlet(mailScreen).started) {
            icons = new MenuIcon[4];
            ids = new int[4];
            icons[0] = MailMainScreen.getIconReply();
            icons[1] = MailMainScreen.getIconMail();
            icons[2] = MailMainScreen.getIconEdit();
            icons[3] = MailMainScreen.getIconAttach();
            ids[0] = 26;
            ids[1] = 23;
            ids[2] = 21;
            ids[3] = 189;
        }

        if (MailMainScreen.getMidlet(mailScreen).fileSupported && MailMainScreen.getMidlet(mailScreen).started) {
            icons = new MenuIcon[6];
            ids = new int[6];
            icons[0] = MailMainScreen.getIconReply();
            icons[1] = MailMainScreen.getIconMail();
            icons[2] = MailMainScreen.getIconEdit();
            icons[3] = MailMainScreen.getIconAttach();
            icons[4] = MailMainScreen.getIconAttach();
            icons[5] = MailMainScreen.getIconAttach();
            ids[0] = 26;
            ids[1] = 23;
            ids[2] = 21;
            ids[3] = 32;
            ids[4] = 193;
            ids[5] = 189;
        }

        this.options = icons;
        this.labelIds = ids;
    }

    public final void onKey(int key) {
        super.onKey(key);
        // Back leaves the menu, then hands the editor's current text to composeBox and redraws the
        // soft keys with arguments 0 and 2.
        if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
            this.goBack();
            MailMainScreen.getMidlet(this.mailScreen).composeBox.setString(this.mailScreen.bodyEditor.getText());
            MailMainScreen.drawSoftKeysFor(this.mailScreen, 0, 2);
        }

        if (key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) {
            switch (this.selectedIndex) {
                // MailboxMenu.onKey sets folderIndex to 0 on each key it receives, which turns off
                // the copy below.
                case 0:
                    // folderIndex 1 copies the address and topic into the form before it is
                    // shown.
                    if (this.mailScreen.folderIndex == 1) {
                        this.mailScreen.composeForm.addressField.setText(this.mailScreen.bodyEditor.recipient);
                        this.mailScreen.composeForm.topicField.setText(this.mailScreen.bodyEditor.subject);
                    }

                    // Items 0 and 2 differ only in this first argument to show, false here and
                    // true for item 2.
                    this.mailScreen.composeForm.show(false, null);
                    return;
                case 1:
                    // Same exit as Back, without the soft-key redraw.
                    this.goBack();
                    MailMainScreen.getMidlet(this.mailScreen).composeBox.setString(this.mailScreen.bodyEditor.getText());
                    return;
                case 2:
                    this.mailScreen.composeForm.show(true, null);
                    return;
                case 3:
                    // Position 3 is id 32 in both fileSupported lists and id 189 in the
                    // started-only list, so fileSupported is tested first. Example: with
                    // attachmentCount 1 the filePicker renders; with 2 the message is shown
                    // instead.
                    if (MailMainScreen.getMidlet(this.mailScreen).fileSupported) {
                        // At two or more attachments a message is shown and the menu reopens
                        // instead of the panel.
                        if (MailMainScreen.getMidlet(this.mailScreen).attachmentCount >= 2) {
                            this.mailScreen.showMessage(MailMainScreen.getStrings()[84], MailMainScreen.getStrings()[85], "", 4);
                            this.render();
                            MailMainScreen.getMidlet(this.mailScreen).composeBox.setString(this.mailScreen.bodyEditor.getText());
                            return;
                        }

                        this.mailScreen.filePicker.render();
                        return;
                    }

                    // Reached only without file support, which here means the four-item list.
                    if (MailMainScreen.getMidlet(this.mailScreen).started) {
                        MailMainScreen.getMidlet(this.mailScreen).showCamera();
                        return;
                    }
                    // The three-item list has no position 3, so this break only ends the switch.
                    break;
                // Position 4 exists only in the five- and six-item lists, both of which need
                // fileSupported; it hides the filePicker and redraws this menu.
                case 4:
                    this.mailScreen.filePicker.hide();
                    this.render();
                    return;
                case 5:
                    // Six items exist only when both flags are set, so this check holds whenever
                    // position 5 can be selected.
                    if (MailMainScreen.getMidlet(this.mailScreen).fileSupported && MailMainScreen.getMidlet(this.mailScreen).started) {
                        MailMainScreen.getMidlet(this.mailScreen).showCamera();
                    }
                    break;
            }
        }

    }
}
