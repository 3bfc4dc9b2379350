package src;

final class ConfirmMenu extends SelectableScreen {

    ConfirmMenu(MainCanvas canvas, int x, int y, int w, int h) {
        // Width is always 128, and the height passed in is used as is.
        super(canvas, x, y, 128, h);
        screen = canvas;
        columns = 3;
        rowHeight = 48;
        if (AppCanvas.screenSize < AppCanvas.sizeMedium) {
            columns = 3;
            rowHeight = 30;
        }
        Option[] opts = {
            MainCanvas.makeBackOption(),
            MainCanvas.makeItemOption(),
            MainCanvas.makeItemOption(),
            MainCanvas.makeExtraOption()
        };
        // Ids pair with options by position, and choice indexes both.
        int[] ids = {
            17, 20, 121, 22
        };
        options = opts;
        optionIds = ids;
    }

    public final void onKey(int key) {
        try {
           super.onKey(key);
            // Back runs goBack, then the key still reaches the OK check, which returns for
            // anything but OK.
            if (key == MainCanvas.keyBack() || key == MainCanvas.keyBackAlt()) {
                goBack();
            }
            if (key != MainCanvas.keyOk()) { 
	            if (key != MainCanvas.keyOkAlt()) { 
	                return;
	            } 
            }
            boolean confirmed = false;
            switch (choice) {
                case 0:
                    // Clears the address count and reloads the compose box from the draft body.
                    // getBodyBytes must not return null.
                    MainCanvas.getMain(screen).addressCount = 0;
                    byte[] data = screen.draft.getBodyBytes();
                    MainCanvas.getMain(screen).composeBox.setString(Storage.decode(data, 0, data.length));
                    screen.labelItem.onSelect(0);
                    break;
                case 1:
                    confirmed = screen.confirm(MainCanvas.getStrings()[86], this, 1);
                    if (confirmed) {
                        // Sends only after confirmation, then clears the pending draft and the
                        // dirty flag.
                        screen.send(screen.screenMode, screen.draft.getRecipient(), screen.draft.getAttachment());
                        screen.draft.pending = null;
                        screen.dirty = false;
                        screen.mailList.onShow();
                    }
                    break;
                case 2:
                    confirmed = screen.confirm(String.valueOf(MainCanvas.getStrings()[121]).concat("?"), this, 1);
                    if (confirmed) {
                        // Screen mode 1 deletes "wmail_4mails1", and any other mode deletes
                        // "wmail_out1".
                        Storage.delete(screen.screenMode == 1 ? "wmail_4mails1" : "wmail_out1");
                        screen.showMessage(MainCanvas.getStrings()[62], MainCanvas.getStrings()[83], "", 1);
                        screen.reset();
                        screen.draft.pending = null;
                        screen.mailList.onShow();
                    }
                    break;
                case 3:
                    goBack();
                    break;
            }
        } catch (Exception err) {}
    }

    private final MainCanvas screen;
}
