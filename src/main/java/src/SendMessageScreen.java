package src;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Compose form. topicField holds the topic and bodyField the address sent as "to". State 0 focuses
 * the topic and state 1 the address.
 */
final class SendMessageScreen extends ItemGroup {
    TextField2 bodyField;
    TextField2 topicField;
    int state;
    public boolean isReplyMode;

    private byte[] attachment;
    private final MainCanvas app;

    SendMessageScreen(MainCanvas app, int x, int y, int w, int h) {
        super(app, x, y, w, h);
        this.app = app;
        this.state = 0;
        Layout layout;
        (layout = new Layout()).setMode(1);

        // Centres a 60-pixel block made of two 20-pixel fields with a 20-pixel gap. With h = 200,
        // the topic starts at y + 70 and the address at y + 110.
        int fieldY = y + (h - 40 - 20) / 2;
        this.addChild(this.topicField = new TextField2(app, x + 10, fieldY, w - 20, 20, 100, layout));
        this.addChild(this.bodyField = new TextField2(app, x + 10, fieldY + 20 + 20, w - 20, 20, 100, layout));
    }

    /**
     * attachedFile may be null. When it is set, Back goes to the list screen and the post carries
     * the attachment with an empty text field.
     */
    public final void open(boolean isReply, byte[] attachedFile) {
        this.attachment = attachedFile;
        this.isReplyMode = isReply;
        super.render();
        if (app.autoFill) {
            this.bodyField.setText("mail@mailservice.example");
            this.bodyField.focus();
        }
        // 128 for replies and 27 otherwise. Platform NONE gets no soft key action, and onKey
        // repeats this on every key.
        int softKeyAction = isReply ? 128 : 27;
        if (AppCanvas.platform == AppCanvas.PLATFORM_NONE) {
            softKeyAction = 0;
        }
        MainCanvas.setSoftKeys(app, softKeyAction, 2);
    }

    final void drawBackground() {
        // Focus follows state, so the redraw highlights the field the keys last moved to.
        this.focusIndex = this.state;
        super.drawBackground();

        ((AppCanvas) ((MainCanvas) app)).graphics.setClip(left, top, width, height);
        ((AppCanvas) ((MainCanvas) app)).textRenderer.setAnchor(0);
        ((AppCanvas) ((MainCanvas) app)).textRenderer.setFont(0);
        ((AppCanvas) ((MainCanvas) app)).textRenderer.setBold(false);

        if (AppCanvas.screenWidth < AppCanvas.smallScreenWidth) {
            ((AppCanvas) ((MainCanvas) app)).textRenderer.drawString(((AppCanvas) ((MainCanvas) app)).graphics, MainCanvas.getStrings()[145],
                    this.bodyField.left, this.bodyField.top + 20, Layout.ANCHOR);
        } else {
            ((AppCanvas) ((MainCanvas) app)).textRenderer.drawString(((AppCanvas) ((MainCanvas) app)).graphics,
                    MainCanvas.getStrings()[this.isReplyMode ? 134 : 49],
                    this.topicField.left, top + 5, Layout.ANCHOR);
            ((AppCanvas) ((MainCanvas) app)).textRenderer.drawString(((AppCanvas) ((MainCanvas) app)).graphics, MainCanvas.getStrings()[50],
                    this.bodyField.left, this.bodyField.top + 20, Layout.ANCHOR);
            ((AppCanvas) ((MainCanvas) app)).textRenderer.drawString(((AppCanvas) ((MainCanvas) app)).graphics, MainCanvas.getStrings()[51],
                    this.bodyField.left, this.bodyField.top + 35, Layout.ANCHOR);
        }

        ((AppCanvas) ((MainCanvas) app)).textRenderer.setFont(1);
        ((AppCanvas) ((MainCanvas) app)).textRenderer.setBold(true);
        ((AppCanvas) ((MainCanvas) app)).textRenderer.drawString(((AppCanvas) ((MainCanvas) app)).graphics, MainCanvas.getStrings()[39],
                this.topicField.left, this.topicField.top - 16, Layout.ANCHOR);
        ((AppCanvas) ((MainCanvas) app)).textRenderer.drawString(((AppCanvas) ((MainCanvas) app)).graphics, MainCanvas.getStrings()[38],
                this.bodyField.left, this.bodyField.top - 16, Layout.ANCHOR);
    }

    public final void onKey(int key) {
        int softKeyAction = this.isReplyMode ? 128 : 27;
        if (AppCanvas.platform == AppCanvas.PLATFORM_NONE) {
            softKeyAction = 0;
        }

        MainCanvas.setSoftKeys(app, softKeyAction, 2);
        if (key == MainCanvas.getKeyUp()) {
            // For state 0 or 1 this always lands on 0.
            this.state = this.state > 0 ? 1 - this.state : this.state;
            this.bodyField.show();
            this.topicField.focus();
            return;
        }
        if (key == MainCanvas.getKeyDown()) {
            // Down from the address field leaves the form for the address book, hiding both fields
            // first.
            if (this.state > 0) {
                this.topicField.hide();
                this.bodyField.hide();
                app.addressBook.onReturn(this.isReplyMode);
                return;
            }
            this.state = 1 - this.state;
            this.topicField.show();
            this.bodyField.focus();
            return;
        }

        if (key == MainCanvas.getKeyExit() || key == MainCanvas.getKeyBack()) {
            if (this.attachment != null) {
                app.listScreen.onShow();
                return;
            }
            app.messageScreen.onShow();
            return;
        }
        // Every other key that reaches here opens the system editor on the focused field.
        // editTarget 3 is the topic and 4 the address.
        if (key != MainCanvas.getKeyOk()) {
            if (this.state == 0) {
                app.editTarget = 3;
                ((Displayable) MainCanvas.getMidlet(app).editor).setTitle(MainCanvas.getStrings()[39]);
                MainCanvas.getMidlet(app).editor.setString(this.topicField.getText());
            } else {
                app.editTarget = 4;
                ((Displayable) MainCanvas.getMidlet(app).editor).setTitle(MainCanvas.getStrings()[38]);
                MainCanvas.getMidlet(app).editor.setString(this.bodyField.getText());
            }

            Display.getDisplay(MainCanvas.getMidlet(app)).setCurrent(MainCanvas.getMidlet(app).editor);
        }

        if (key == MainCanvas.getKeyOk()) {
            // On platform NONE the send must be confirmed, and declining returns to the main menu.
            if (AppCanvas.platform == AppCanvas.PLATFORM_NONE && !app.confirm(MainCanvas.getStrings()[this.isReplyMode ? 128 : 26] + "?", this, 3)) {
                app.mainMenu.showMenu(0);
                return;
            }

            // Replies are only stored in folder 1 and are never posted.
            if (this.isReplyMode) {
                this.saveDraft(1);
                app.reconnect();
                app.inboxScreen.onShow();
                return;
            }

            this.topicField.hide();
            this.bodyField.hide();
            app.mainMenu.showMenu();
            this.drawBackground();
            this.topicField.show();
            this.bodyField.show();
            MainCanvas.getProgressBar(app).setValue(10);
            String[] fieldNames = {"to", "topic", "text"};
            String body = "";
            // The signature text is sent only when there is no attachment; otherwise the text
            // field stays empty.
            if (this.attachment == null) {
                body = app.signatureField.getEncodedText();
            }

            String address = Storage.normalize(this.bodyField.getText());
            boolean isValid = true;

            // An address needs an '@' and may only hold characters from the allowed ranges
            int atIndex = address.indexOf('@');
            for(int i = 0; i < address.length(); i++) {
                char c = address.charAt(i);
                if (atIndex == -1) {
                    isValid = false;
                    break;
                }
                // Allowed are '-' to '9' (- . / and digits), '@' to 'Z' (@ and capitals) and '_'
                // to 'z' (_ ` and lower case). So "a.b@c-d" passes, while "a+b@c" fails on '+'.
                if (!('-' <= c && c <= '9') && !('@' <= c && c <= 'Z') && !('_' <= c && c <= 'z')) {
                    isValid = false;

                    break;
                }
            }

            // Needed for an empty address, where the loop body never runs.
            if(atIndex == -1) {
                isValid = false;
            }

            if (!isValid) {
                app.showAlert(MainCanvas.getStrings()[60], MainCanvas.getStrings()[61], "", 4);
                this.open(this.isReplyMode, null);
                return;
            }

            app.autoFill = false;
            String topic = this.topicField.getText();
            String[] fieldValues = {Storage.normalize(address).trim(), topic, body};
            Object uploadData = null;
            if (!MainCanvas.isOnline(app)) {
                app.showAlert(MainCanvas.getStrings()[91], MainCanvas.getStrings()[92] + " " + app.serverNames[app.serverIndex] + MainCanvas.getStrings()[93], MainCanvas.getStrings()[90], 10);
                app.composeScreen.open(this.isReplyMode, this.attachment);
            } else {
                int status = 0;
                // More than two counted failures trigger one extra request first. The count is
                // read again afterwards, and the session is reset only if it is still above two.
                if (MainCanvas.getMidlet(app).failCount > 2) {
                    status = 2;
                }

                if (status > 0) {
                    ServerRequest response = null;
                    try {
                        response = ServerRequest.request(MainCanvas.getMidlet(app), "http://mailserver.example/server/?action=delete", "0");
                    } catch (Exception e) {
                    }

                    if (MainCanvas.checkError(app, response)) {
                        return;
                    }

                    if (MainCanvas.getMidlet(app).failCount > 2) {
                        status = 2;
                    } else {
                        status = 0;
                    }
                }

                if (status == 2) {
                    MainCanvas.resetSession(app);
                    app.inboxScreen.onShow();
                    return;
                }

                if (status == 0) {
                    ServerRequest uploadRequest = null;
                    try {
                        if (this.attachment != null) {
                            uploadRequest = ServerRequest.post(MainCanvas.getMidlet(app), MainCanvas.getServerUrl(), fieldNames, fieldValues, this.attachment);
                        } else {
                            uploadRequest = ServerRequest.post(MainCanvas.getMidlet(app), MainCanvas.getServerUrl(), fieldNames, fieldValues);
                        }
                    } catch (Exception exception) {
                    }

                    if (MainCanvas.checkError(app, uploadRequest)) {
                        this.render();
                        return;
                    }

                    byte[] responseBytes = uploadRequest.getResponse();
                    this.drawBackground();
                    this.topicField.show();
                    this.bodyField.show();

                    try {
                        if (responseBytes == null) {
                            app.showError(0);
                            app.inboxScreen.onShow();
                            return;
                        }

                        String responseText;
                        // new String uses the platform default encoding. The exact "errorSend"
                        // check and the "error auth!" check must come before the generic "error"
                        // prefix, which matches both.
                        if ((responseText = new String(responseBytes)).equals("errorSend")) {
                            app.showError(2);
                            app.inboxScreen.onShow();
                            return;
                        }

                        if (responseText.startsWith("error auth!")) {
                            app.showAlert(MainCanvas.getStrings()[100], MainCanvas.getStrings()[101], "", 4);
                            app.inboxScreen.onShow();
                            return;
                        }

                        if (responseText.startsWith("error")) {
                            app.showError(1);
                            app.inboxScreen.onShow();
                            return;
                        }
                    } catch (Exception exception) {
                    }

                    // Reached for any other response, and also when the checks above throw.
                    app.showAlert(MainCanvas.getStrings()[62], MainCanvas.getStrings()[63], "", 3);
                    // Below four retries, the sent mail is stored in folder 2 and the connection
                    // is renewed. From four on, the counter is reset to 0 instead.
                    if (app.retryCount < 4) {
                        this.saveDraft(2);
                        app.reconnect();
                    } else {
                        app.retryCount = 0;
                    }

                    // Set to 2 by the main menu's login and register entries, and cleared here
                    // after one use.
                    if (app.nextAction == 2) {
                        app.storage.onShow();
                        app.nextAction = 0;
                    } else {
                        app.inboxScreen.onShow();
                    }
                }
            }
        }
    }

    /**
     * Stores the form as one dated entry: accountName from names[4], sessionToken the address,
     * serverUrl the topic, avatarData the encoded signature.
     */
    private void saveDraft(int folder) {
        Vector entries = new Vector();
        UserAccount draft;
        (draft = new UserAccount(app, (String[]) null)).accountName = Storage.normalize(MainCanvas.getNames()[4]);
        draft.sessionToken =  Storage.normalize(this.bodyField.getText());
        draft.serverUrl = this.topicField.getText();
        draft.avatarData = Storage.encode(app.signatureField.getEncodedText());
         ((AppCanvas) ((MainCanvas) app)).calendar = Calendar.getInstance();
         ((AppCanvas) ((MainCanvas) app)).hour = ((AppCanvas) ((MainCanvas) app)).calendar.get(11);
         ((AppCanvas) ((MainCanvas) app)).minute = ((AppCanvas) ((MainCanvas) app)).calendar.get(12);
         ((AppCanvas) ((MainCanvas) app)).second = ((AppCanvas) ((MainCanvas) app)).calendar.get(13);
         ((AppCanvas) ((MainCanvas) app)).day = ((AppCanvas) ((MainCanvas) app)).calendar.get(5);
         ((AppCanvas) ((MainCanvas) app)).month = ((AppCanvas) ((MainCanvas) app)).calendar.get(2);
         ((AppCanvas) ((MainCanvas) app)).year = ((AppCanvas) ((MainCanvas) app)).calendar.get(1);
        // Calendar.MONTH is zero-based and nothing is padded, so the 5th of March at 9:05:03 gives
        // "5.2.<year>" and "9:5:3".
        draft.firstName = "" +  ((AppCanvas) ((MainCanvas) app)).day + "." +  ((AppCanvas) ((MainCanvas) app)).month + "." +  ((AppCanvas) ((MainCanvas) app)).year;
        draft.lastName = "" +  ((AppCanvas) ((MainCanvas) app)).hour + ":" +  ((AppCanvas) ((MainCanvas) app)).minute + ":" +  ((AppCanvas) ((MainCanvas) app)).second;
        entries.addElement(draft);
        // Only 2 is passed through; every other value maps to folder 1.
        if (folder == 2) {
            MainCanvas.showItems(app, entries, 2);
        } else {
            MainCanvas.showItems(app, entries, 1);
        }

    }
}
