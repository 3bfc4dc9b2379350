package src;

final class ConfirmMenu extends SelectableScreen {

    ConfirmMenu(MailMainScreen canvas, int x, int y, int w, int h) {
        // Width is always 128, and the height passed in is used as is.
        super(canvas, x, y, 128, h);
        screen = canvas;
        columns = 3;
        rowHeight = 48;
        if (GameCanvas.screenSize < GameCanvas.sizeMedium) {
            columns = 3;
            rowHeight = 30;
        }
        MenuIcon[] opts = {
            MailMainScreen.makeBackOption(),
            MailMainScreen.makeItemOption(),
            MailMainScreen.makeItemOption(),
            MailMainScreen.makeExtraOption()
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
            if (key == MailMainScreen.keyBack() || key == MailMainScreen.keyBackAlt()) {
                goBack();
            }
            if (key != MailMainScreen.keyOk()) { 
	            if (key != MailMainScreen.keyOkAlt()) { 
	                return;
	            } 
            }
            boolean confirmed = false;
            switch (choice) {
                case 0:
                    // Clears the address count and reloads the compose box from the draft body.
                    // getBodyBytes must not return null.
                    MailMainScreen.getMain(screen).addressCount = 0;
                    byte[] data = screen.draft.getBodyBytes();
                    MailMainScreen.getMain(screen).composeBox.setString(IoUtils.decode(data, 0, data.length));
                    screen.labelItem.onSelect(0);
                    break;
                case 1:
                    confirmed = screen.confirm(MailMainScreen.getStrings()[86], this, 1);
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
                    confirmed = screen.confirm(String.valueOf(MailMainScreen.getStrings()[121]).concat("?"), this, 1);
                    if (confirmed) {
                        // Screen mode 1 deletes "wmail_4mails1", and any other mode deletes
                        // "wmail_out1".
                        IoUtils.delete(screen.screenMode == 1 ? "wmail_4mails1" : "wmail_out1");
                        screen.showMessage(MailMainScreen.getStrings()[62], MailMainScreen.getStrings()[83], "", 1);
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

    private final MailMainScreen screen;
}
