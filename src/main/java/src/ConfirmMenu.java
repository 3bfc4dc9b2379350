/*
 * Shows a four-option action menu over the mail screen and runs the chosen action when select or
 * fire is pressed. Option icons and label ids sit in matching arrays, and selectedIndex picks both
 * the label and the branch taken in onKey. Options 1 and 2 act only after a yes/no prompt returns
 * true, and option 3 returns to the parent widget.
 */
package src;

final class ConfirmMenu extends SelectableScreen {

    ConfirmMenu(MailMainScreen canvas, int x, int y, int w, int h) {
        // The width argument is ignored, so the menu is always 128 pixels wide whatever the caller
        // passes.
        super(canvas, x, y, 128, h);
        screen = canvas;
        columns = 3;
        itemHeight = 48;
        // Layouts below LAYOUT_5 keep three columns but use 30-pixel rows instead of 48.
        if (GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
            columns = 3;
            itemHeight = 30;
        }
        MenuIcon[] opts = {
            MailMainScreen.getIconMail(),
            MailMainScreen.getIconCheck(),
            MailMainScreen.getIconCheck(),
            MailMainScreen.getIconClose()
        };
        // Ids pair with options by position, and selectedIndex indexes both.
        int[] ids = {
            17, 20, 121, 22
        };
        options = opts;
        labelIds = ids;
    }

    public final void onKey(int key) {
        // Any exception thrown by the superclass or by a branch below is caught and dropped
        // without a message.
        try {
           super.onKey(key);
            // Back does not return here; it falls through to the select check, which returns
            // because the key is neither select nor fire.
            if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
                goBack();
            }
            if (key != MailMainScreen.getKeySelect()) { 
	            if (key != MailMainScreen.getKeyFire()) { 
	                return;
	            } 
            }
            boolean confirmed = false;
            switch (selectedIndex) {
                case 0:
                    // Clears the address count and reloads the compose box from the draft body.
                    // getIcon must not return null.
                    MailMainScreen.getMidlet(screen).attachmentCount = 0;
                    byte[] data = screen.mailList.getBody();
                    MailMainScreen.getMidlet(screen).composeBox.setString(IoUtils.decode(data, 0, data.length));
                    screen.composeContainer.showChild(0);
                    break;
                case 1:
                    confirmed = screen.askYesNo(MailMainScreen.getStrings()[86], this, 1);
                    if (confirmed) {
                        // Deletes the record only after confirmation, then clears the list items and
                        // the inMailingList flag.
                        screen.deleteOnPhone(screen.folderIndex, screen.mailList.getMessageId(), screen.mailList.getRecordId());
                        screen.mailList.items = null;
                        screen.inMailingList = false;
                        screen.listContainer.render();
                    }
                    break;
                case 2:
                    // The prompt text is string 121 with a question mark appended.
                    confirmed = screen.askYesNo(String.valueOf(MailMainScreen.getStrings()[121]).concat("?"), this, 1);
                    if (confirmed) {
                        // folderIndex 1 deletes "wmail_4mails1", and any other value deletes
                        // "wmail_out1".
                        IoUtils.deleteStore(screen.folderIndex == 1 ? "wmail_4mails1" : "wmail_out1");
                        screen.showMessage(MailMainScreen.getStrings()[62], MailMainScreen.getStrings()[83], "", 1);
                        // After the store is deleted, counts are reloaded and the cached items are
                        // set to null before the list is drawn again.
                        screen.reloadCounts();
                        screen.mailList.items = null;
                        screen.listContainer.render();
                    }
                    break;
                case 3:
                    goBack();
                    break;
            }
        } catch (Exception err) {}
    }

    /**
     * Kept alongside the canvas given to the superclass, for the mail-specific fields and calls
     * used in onKey.
     */
    private final MailMainScreen screen;
}
