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
    private final MailMainScreen app;

    SendMessageScreen(MailMainScreen app, int x, int y, int w, int h) {
        super(app, x, y, w, h);
        this.app = app;
        this.state = 0;
        TextRenderer layout;
        (layout = new TextRenderer()).setMode(1);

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
        if (GameCanvas.platform == GameCanvas.PLATFORM_NONE) {
            softKeyAction = 0;
        }
        MailMainScreen.setSoftKeys(app, softKeyAction, 2);
    }

    final void drawBackground() {
        // Focus follows state, so the redraw highlights the field the keys last moved to.
        this.focusIndex = this.state;
        super.drawBackground();

        ((GameCanvas) ((MailMainScreen) app)).graphics.setClip(left, top, width, height);
        ((GameCanvas) ((MailMainScreen) app)).textRenderer.setAnchor(0);
        ((GameCanvas) ((MailMainScreen) app)).textRenderer.setFont(0);
        ((GameCanvas) ((MailMainScreen) app)).textRenderer.setBold(false);

        if (GameCanvas.screenWidth < GameCanvas.smallScreenWidth) {
            ((GameCanvas) ((MailMainScreen) app)).textRenderer.drawString(((GameCanvas) ((MailMainScreen) app)).graphics, MailMainScreen.getStrings()[145],
                    this.bodyField.left, this.bodyField.top + 20, TextRenderer.ANCHOR);
        } else {
            ((GameCanvas) ((MailMainScreen) app)).textRenderer.drawString(((GameCanvas) ((MailMainScreen) app)).graphics,
                    MailMainScreen.getStrings()[this.isReplyMode ? 134 : 49],
                    this.topicField.left, top + 5, TextRenderer.ANCHOR);
            ((GameCanvas) ((MailMainScreen) app)).textRenderer.drawString(((GameCanvas) ((MailMainScreen) app)).graphics, MailMainScreen.getStrings()[50],
                    this.bodyField.left, this.bodyField.top + 20, TextRenderer.ANCHOR);
            ((GameCanvas) ((MailMainScreen) app)).textRenderer.drawString(((GameCanvas) ((MailMainScreen) app)).graphics, MailMainScreen.getStrings()[51],
                    this.bodyField.left, this.bodyField.top + 35, TextRenderer.ANCHOR);
        }

        ((GameCanvas) ((MailMainScreen) app)).textRenderer.setFont(1);
        ((GameCanvas) ((MailMainScreen) app)).textRenderer.setBold(true);
        ((GameCanvas) ((MailMainScreen) app)).textRenderer.drawString(((GameCanvas) ((MailMainScreen) app)).graphics, MailMainScreen.getStrings()[39],
                this.topicField.left, this.topicField.top - 16, TextRenderer.ANCHOR);
        ((GameCanvas) ((MailMainScreen) app)).textRenderer.drawString(((GameCanvas) ((MailMainScreen) app)).graphics, MailMainScreen.getStrings()[38],
                this.bodyField.left, this.bodyField.top - 16, TextRenderer.ANCHOR);
    }

    public final void onKey(int key) {
        int softKeyAction = this.isReplyMode ? 128 : 27;
        if (GameCanvas.platform == GameCanvas.PLATFORM_NONE) {
            softKeyAction = 0;
        }

        MailMainScreen.setSoftKeys(app, softKeyAction, 2);
        if (key == MailMainScreen.getKeyUp()) {
            // For state 0 or 1 this always lands on 0.
            this.state = this.state > 0 ? 1 - this.state : this.state;
            this.bodyField.show();
            this.topicField.focus();
            return;
        }
        if (key == MailMainScreen.getKeyDown()) {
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

        if (key == MailMainScreen.getKeyExit() || key == MailMainScreen.getKeyBack()) {
            if (this.attachment != null) {
                app.listScreen.onShow();
                return;
            }
            app.messageScreen.onShow();
            return;
        }
        // Every other key that reaches here opens the system editor on the focused field.
        // editTarget 3 is the topic and 4 the address.
        if (key != MailMainScreen.getKeyOk()) {
            if (this.state == 0) {
                app.editTarget = 3;
                ((Displayable) MailMainScreen.getMidlet(app).editor).setTitle(MailMainScreen.getStrings()[39]);
                MailMainScreen.getMidlet(app).editor.setString(this.topicField.getText());
            } else {
                app.editTarget = 4;
                ((Displayable) MailMainScreen.getMidlet(app).editor).setTitle(MailMainScreen.getStrings()[38]);
                MailMainScreen.getMidlet(app).editor.setString(this.bodyField.getText());
            }

            Display.getDisplay(MailMainScreen.getMidlet(app)).setCurrent(MailMainScreen.getMidlet(app).editor);
        }

        if (key == MailMainScreen.getKeyOk()) {
            // On platform NONE the send must be confirmed, and declining returns to the main menu.
            if (GameCanvas.platform == GameCanvas.PLATFORM_NONE && !app.confirm(MailMainScreen.getStrings()[this.isReplyMode ? 128 : 26] + "?", this, 3)) {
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
            MailMainScreen.getProgressBar(app).setValue(10);
            String[] fieldNames = {"to", "topic", "text"};
            String body = "";
            // The signature text is sent only when there is no attachment; otherwise the text
            // field stays empty.
            if (this.attachment == null) {
                body = app.signatureField.getEncodedText();
            }

            String address = IoUtils.normalize(this.bodyField.getText());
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
                app.showAlert(MailMainScreen.getStrings()[60], MailMainScreen.getStrings()[61], "", 4);
                this.open(this.isReplyMode, null);
                return;
            }

            app.autoFill = false;
            String topic = this.topicField.getText();
            String[] fieldValues = {IoUtils.normalize(address).trim(), topic, body};
            Object uploadData = null;
            if (!MailMainScreen.isOnline(app)) {
                app.showAlert(MailMainScreen.getStrings()[91], MailMainScreen.getStrings()[92] + " " + app.serverNames[app.serverIndex] + MailMainScreen.getStrings()[93], MailMainScreen.getStrings()[90], 10);
                app.composeScreen.open(this.isReplyMode, this.attachment);
            } else {
                int status = 0;
                // More than two counted failures trigger one extra request first. The count is
                // read again afterwards, and the session is reset only if it is still above two.
                if (MailMainScreen.getMidlet(app).failCount > 2) {
                    status = 2;
                }

                if (status > 0) {
                    MailClient response = null;
                    try {
                        response = MailClient.request(MailMainScreen.getMidlet(app), "http://mailserver.example/server/?action=delete", "0");
                    } catch (Exception e) {
                    }

                    if (MailMainScreen.checkError(app, response)) {
                        return;
                    }

                    if (MailMainScreen.getMidlet(app).failCount > 2) {
                        status = 2;
                    } else {
                        status = 0;
                    }
                }

                if (status == 2) {
                    MailMainScreen.resetSession(app);
                    app.inboxScreen.onShow();
                    return;
                }

                if (status == 0) {
                    MailClient uploadRequest = null;
                    try {
                        if (this.attachment != null) {
                            uploadRequest = MailClient.post(MailMainScreen.getMidlet(app), MailMainScreen.getServerUrl(), fieldNames, fieldValues, this.attachment);
                        } else {
                            uploadRequest = MailClient.post(MailMainScreen.getMidlet(app), MailMainScreen.getServerUrl(), fieldNames, fieldValues);
                        }
                    } catch (Exception exception) {
                    }

                    if (MailMainScreen.checkError(app, uploadRequest)) {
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
                            app.showAlert(MailMainScreen.getStrings()[100], MailMainScreen.getStrings()[101], "", 4);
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
                    app.showAlert(MailMainScreen.getStrings()[62], MailMainScreen.getStrings()[63], "", 3);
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
        MailItem draft;
        (draft = new MailItem(app, (String[]) null)).accountName = IoUtils.normalize(MailMainScreen.getNames()[4]);
        draft.sessionToken =  IoUtils.normalize(this.bodyField.getText());
        draft.serverUrl = this.topicField.getText();
        draft.avatarData = IoUtils.encode(app.signatureField.getEncodedText());
         ((GameCanvas) ((MailMainScreen) app)).calendar = Calendar.getInstance();
         ((GameCanvas) ((MailMainScreen) app)).hour = ((GameCanvas) ((MailMainScreen) app)).calendar.get(11);
         ((GameCanvas) ((MailMainScreen) app)).minute = ((GameCanvas) ((MailMainScreen) app)).calendar.get(12);
         ((GameCanvas) ((MailMainScreen) app)).second = ((GameCanvas) ((MailMainScreen) app)).calendar.get(13);
         ((GameCanvas) ((MailMainScreen) app)).day = ((GameCanvas) ((MailMainScreen) app)).calendar.get(5);
         ((GameCanvas) ((MailMainScreen) app)).month = ((GameCanvas) ((MailMainScreen) app)).calendar.get(2);
         ((GameCanvas) ((MailMainScreen) app)).year = ((GameCanvas) ((MailMainScreen) app)).calendar.get(1);
        // Calendar.MONTH is zero-based and nothing is padded, so the 5th of March at 9:05:03 gives
        // "5.2.<year>" and "9:5:3".
        draft.firstName = "" +  ((GameCanvas) ((MailMainScreen) app)).day + "." +  ((GameCanvas) ((MailMainScreen) app)).month + "." +  ((GameCanvas) ((MailMainScreen) app)).year;
        draft.lastName = "" +  ((GameCanvas) ((MailMainScreen) app)).hour + ":" +  ((GameCanvas) ((MailMainScreen) app)).minute + ":" +  ((GameCanvas) ((MailMainScreen) app)).second;
        entries.addElement(draft);
        // Only 2 is passed through; every other value maps to folder 1.
        if (folder == 2) {
            MailMainScreen.showItems(app, entries, 2);
        } else {
            MailMainScreen.showItems(app, entries, 1);
        }

    }
}
