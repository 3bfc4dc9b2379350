/*
 * Composes and sends one mail, or stores it as a draft, using two text fields whose editing is
 * handed to the MIDlet's composeBox. open shows the form and its soft keys. onKey moves focus,
 * opens the address book or the system editor, and on Select runs the send. A send checks the
 * address and the retry gate, may first issue a delete request when the MIDlet's mode is above 2,
 * then posts the to, topic and text fields, with the attachment when one was given, and reads the
 * reply text. On success it shows a notice, may store a copy through storeMessage, and returns to
 * the reader or the main screen.
 */
package src;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * Compose form. topicField holds the topic and addressField the address sent as "to". focusedField 0
 * focuses the topic and 1 the address.
 */
final class SendMessageScreen extends ItemGroup {
    TextField2 addressField;
    TextField2 topicField;
    int focusedField;
    public boolean isDraft;

    /**
     * Bytes given to open; when non-null, Back goes to listContainer instead of composeMenu and
     * the send uses sendMailWithAttachment.
     */
    private byte[] attachment;
    private final MailMainScreen app;

    SendMessageScreen(MailMainScreen app, int x, int y, int w, int h) {
        super(app, x, y, w, h);
        this.app = app;
        this.focusedField = 0;
        TextRenderer renderer;
        (renderer = new TextRenderer()).setFontIndex(1);

        // Centres a 60-pixel block of field, 20-pixel gap and field: with h = 200, fieldY is y +
        // 70, the address field starts at y + 110 and ends at y + 130, leaving 70 pixels above and
        // below. Both fields are inset 10 pixels on each side and share one renderer using font 1.
        int fieldY = y + (h - 40 - 20) / 2;
        this.addChild(this.topicField = new TextField2(app, x + 10, fieldY, w - 20, 20, 100, renderer));
        this.addChild(this.addressField = new TextField2(app, x + 10, fieldY + 20 + 20, w - 20, 20, 100, renderer));
    }

    public final void open(boolean isDraft, byte[] attachedFile) {
        this.attachment = attachedFile;
        this.isDraft = isDraft;
        super.render();
        // toServiceAddress is cleared only after an address passes the send check, so reopening
        // the form after a failed check fills in this address again.
        if (app.toServiceAddress) {
            this.addressField.setText("mail@mailservice.example");
            this.addressField.focus();
        }
        // 128 for replies and 27 otherwise. DEVICE_TYPE_4 gets no soft key action, and onKey
        // repeats this on every key.
        int softKeyAction = isDraft ? 128 : 27;
        if (GameCanvas.deviceType == GameCanvas.DEVICE_TYPE_4) {
            softKeyAction = 0;
        }
        MailMainScreen.drawSoftKeysFor(app, softKeyAction, 2);
    }

    final void drawBackground() {
        // Focus follows focusedField, so the redraw highlights the field the keys last moved to.
        this.focusIndex = this.focusedField;
        super.drawBackground();

        // Labels are clipped to this form's bounds.
        app.bufferGraphics.setClip(left, top, width, height);
        app.textRenderer.setColor(0);
        app.textRenderer.setFontIndex(0);
        app.textRenderer.setBold(false);

        if (GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
            app.textRenderer.drawText(app.bufferGraphics, MailMainScreen.getStrings()[145],
                    this.addressField.left, this.addressField.top + 20, TextRenderer.ALIGN_LEFT);
        } else {
            app.textRenderer.drawText(app.bufferGraphics,
                    MailMainScreen.getStrings()[this.isDraft ? 134 : 49],
                    this.topicField.left, top + 5, TextRenderer.ALIGN_LEFT);
            app.textRenderer.drawText(app.bufferGraphics, MailMainScreen.getStrings()[50],
                    this.addressField.left, this.addressField.top + 20, TextRenderer.ALIGN_LEFT);
            app.textRenderer.drawText(app.bufferGraphics, MailMainScreen.getStrings()[51],
                    this.addressField.left, this.addressField.top + 35, TextRenderer.ALIGN_LEFT);
        }

        // Bold captions from font 1 go 16 pixels above each field.
        app.textRenderer.setFontIndex(1);
        app.textRenderer.setBold(true);
        app.textRenderer.drawText(app.bufferGraphics, MailMainScreen.getStrings()[39],
                this.topicField.left, this.topicField.top - 16, TextRenderer.ALIGN_LEFT);
        app.textRenderer.drawText(app.bufferGraphics, MailMainScreen.getStrings()[38],
                this.addressField.left, this.addressField.top - 16, TextRenderer.ALIGN_LEFT);
    }

    public final void onKey(int key) {
        int softKeyAction = this.isDraft ? 128 : 27;
        if (GameCanvas.deviceType == GameCanvas.DEVICE_TYPE_4) {
            softKeyAction = 0;
        }

        MailMainScreen.drawSoftKeysFor(app, softKeyAction, 2);
        if (key == MailMainScreen.getKeyUp()) {
            // For focusedField 0 or 1 this always lands on 0.
            this.focusedField = this.focusedField > 0 ? 1 - this.focusedField : this.focusedField;
            this.addressField.blur();
            this.topicField.focus();
            return;
        }
        // Down from the address field opens the address book picker, passing isDraft, instead of
        // moving focus.
        if (key == MailMainScreen.getKeyDown()) {
            if (this.focusedField > 0) {
                this.topicField.leave();
                this.addressField.leave();
                app.addressBook.pickRecipient(this.isDraft);
                return;
            }
            this.focusedField = 1 - this.focusedField;
            this.topicField.blur();
            this.addressField.focus();
            return;
        }

        // Back leaves without sending or storing anything.
        if (key == MailMainScreen.getKeyBackSoft() || key == MailMainScreen.getKeyBack()) {
            if (this.attachment != null) {
                app.listContainer.render();
                return;
            }
            app.composeMenu.render();
            return;
        }
        // Every other key that reaches here opens the system editor on the focused field.
        // textBoxTarget 3 is the topic and 4 the address.
        if (key != MailMainScreen.getKeySelect()) {
            if (this.focusedField == 0) {
                app.textBoxTarget = 3;
                MailMainScreen.getMidlet(app).composeBox.setTitle(MailMainScreen.getStrings()[39]);
                MailMainScreen.getMidlet(app).composeBox.setString(this.topicField.getText());
            } else {
                app.textBoxTarget = 4;
                MailMainScreen.getMidlet(app).composeBox.setTitle(MailMainScreen.getStrings()[38]);
                MailMainScreen.getMidlet(app).composeBox.setString(this.addressField.getText());
            }

            // The display switches from the canvas to composeBox, titled with the focused field's
            // caption and filled with its current text.
            Display.getDisplay(MailMainScreen.getMidlet(app)).setCurrent(MailMainScreen.getMidlet(app).composeBox);
        }

        if (key == MailMainScreen.getKeySelect()) {
            // On DEVICE_TYPE_4 the send must be confirmed, and declining returns to the text.
            if (GameCanvas.deviceType == GameCanvas.DEVICE_TYPE_4 && !app.askYesNo(MailMainScreen.getStrings()[this.isDraft ? 128 : 26] + "?", this, 3)) {
                app.composeContainer.showChild(0);
                return;
            }

            // Drafts are only stored in folder 1 and are never posted.
            if (this.isDraft) {
                this.storeMessage(1);
                app.reloadCounts();
                app.mainContainer.render();
                return;
            }

            // Both fields lose focus and the container is drawn inactive, so no field looks
            // editable while the request runs.
            this.topicField.leave();
            this.addressField.leave();
            app.composeContainer.drawInactive();
            this.drawBackground();
            this.topicField.blur();
            this.addressField.blur();
            MailMainScreen.getKeyTimer(app).arm(10);
            // Matched by index with fieldValues built below: to, topic, text.
            String[] fieldNames = {"to", "topic", "text"};
            String body = "";
            // The compose text is sent only when there is no attachment; otherwise the text
            // field stays empty.
            if (this.attachment == null) {
                body = app.bodyEditor.getEncodedText();
            }

            String address = IoUtils.normalize(this.addressField.getText());
            boolean isValid = true;

            // An address needs an '@' and may only hold characters from the allowed ranges
            int atIndex = address.indexOf('@');
            for(int i = 0; i < address.length(); i++) {
                char c = address.charAt(i);
                if (atIndex == -1) {
                    isValid = false;
                    break;
                }
                if (!('-' <= c && c <= '9') && !('@' <= c && c <= 'Z') && !('_' <= c && c <= 'z')) {
                    isValid = false;

                    break;
                }
            }

            // Needed for an empty address: the loop never runs, so only this check rejects it.
            if(atIndex == -1) {
                isValid = false;
            }

            if (!isValid) {
                app.showMessage(MailMainScreen.getStrings()[60], MailMainScreen.getStrings()[61], "", 4);
                // Reopens the form with the same draft flag and attachment.
                this.open(this.isDraft, this.attachment);
                return;
            }

            app.toServiceAddress = false;
            String topic = this.topicField.getText();
            String[] fieldValues = {IoUtils.normalize(address).trim(), topic, body};
            // When the retry gate is closed, the notice shows retryDelays[retryCount] between
            // strings 92 and 93, and composeForm.show brings the form back without sending.
            if (!MailMainScreen.canRetryNow(app)) {
                app.showMessage(MailMainScreen.getStrings()[91], MailMainScreen.getStrings()[92] + " " + app.retryDelays[app.retryCount] + MailMainScreen.getStrings()[93], MailMainScreen.getStrings()[90], 10);
                app.composeForm.show(this.isDraft, this.attachment);
            } else {
                // status 0 means send and 2 means fail. Mode 2 or less sends at once. With mode 3,
                // a delete request runs first; if mode is still above 2 afterwards, the error is
                // shown and the main screen returns, otherwise the upload goes ahead.
                int status = 0;
                if (MailMainScreen.getMidlet(app).mode > 2) {
                    status = 2;
                }

                if (status > 0) {
                    // If deleteMail throws, response stays null and is still passed to
                    // waitRequestFor.
                    MailClient response = null;
                    try {
                        response = MailClient.deleteMail(MailMainScreen.getMidlet(app), MailMainScreen.getServerUrl() + "?action=delete", "0");
                    } catch (Exception e) {
                    }

                    if (MailMainScreen.waitRequestFor(app, response)) {
                        return;
                    }

                    if (MailMainScreen.getMidlet(app).mode > 2) {
                        status = 2;
                    } else {
                        status = 0;
                    }
                }

                if (status == 2) {
                    MailMainScreen.showErrorFor(app);
                    app.mainContainer.render();
                    return;
                }

                if (status == 0) {
                    MailClient uploadRequest = null;
                    try {
                        if (this.attachment != null) {
                            uploadRequest = MailClient.sendMailWithAttachment(MailMainScreen.getMidlet(app), MailMainScreen.getServerUrl(), fieldNames, fieldValues, this.attachment);
                        } else {
                            uploadRequest = MailClient.sendMail(MailMainScreen.getMidlet(app), MailMainScreen.getServerUrl(), fieldNames, fieldValues);
                        }
                    } catch (Exception exception) {
                    }

                    // Unlike the delete request, a true result here redraws the form before
                    // returning.
                    if (MailMainScreen.waitRequestFor(app, uploadRequest)) {
                        this.render();
                        return;
                    }

                    byte[] responseBytes = uploadRequest.getResponse();
                    this.drawBackground();
                    this.topicField.blur();
                    this.addressField.blur();

                    // Order matters: "errorSend" also starts with "error", and so does "error
                    // auth!". So the exact match and the auth prefix are tested before the general
                    // prefix. "error 5" gives showNetworkError(1), and a null reply gives
                    // showNetworkError(0).
                    try {
                        if (responseBytes == null) {
                            app.showNetworkError(0);
                            app.mainContainer.render();
                            return;
                        }

                        String responseText;
                        if ((responseText = new String(responseBytes)).equals("errorSend")) {
                            app.showNetworkError(2);
                            app.mainContainer.render();
                            return;
                        }

                        if (responseText.startsWith("error auth!")) {
                            app.showMessage(MailMainScreen.getStrings()[100], MailMainScreen.getStrings()[101], "", 4);
                            app.mainContainer.render();
                            return;
                        }

                        if (responseText.startsWith("error")) {
                            app.showNetworkError(1);
                            app.mainContainer.render();
                            return;
                        }
                    } catch (Exception exception) {
                    }

                    // Reached for any non-null reply that does not start with "error", an empty
                    // reply included.
                    app.showMessage(MailMainScreen.getStrings()[62], MailMainScreen.getStrings()[63], "", 3);
                    // Below folder selection 4, the sent mail is stored in folder 2 and the counts
                    // are reloaded. From four on, the selection is reset to 0 instead.
                    if (app.folderIndex < 4) {
                        this.storeMessage(2);
                        app.reloadCounts();
                    } else {
                        app.folderIndex = 0;
                    }

                    // returnScreen is set to 2 by the reader's reply and forward entries, and
                    // cleared here after one use.
                    if (app.returnScreen == 2) {
                        app.readerView.render();
                        app.returnScreen = 0;
                    } else {
                        app.mainContainer.render();
                    }
                }
            }
        }
    }

    /**
     * Stores the form as one dated entry: fromName from accountFields[4], from the address,
     * topic the topic, body the encoded text.
     */
    private void storeMessage(int folder) {
        // Saves a one-entry list. The stored body comes from bodyEditor even when an attachment
        // was sent, where the posted text field was empty.
        Vector entries = new Vector();
        MailItem item;
        (item = new MailItem(app, null)).fromName = IoUtils.normalize(MailMainScreen.getAccountFields()[4]);
        item.from =  IoUtils.normalize(this.addressField.getText());
        item.topic = this.topicField.getText();
        item.body = IoUtils.toBytes(app.bodyEditor.getEncodedText());
         // These assignments overwrite the canvas's shared calendar and date and time fields, so
         // other readers of them see this moment.
         app.calendar = Calendar.getInstance();
         app.timeHour = app.calendar.get(Calendar.HOUR_OF_DAY);
         app.timeMinute = app.calendar.get(Calendar.MINUTE);
         app.timeSecond = app.calendar.get(Calendar.SECOND);
         app.dateDay = app.calendar.get(Calendar.DAY_OF_MONTH);
         app.dateMonth = app.calendar.get(Calendar.MONTH);
         app.dateYear = app.calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the + 1; nothing is padded, so the 5th of March at
        // 9:05:03 gives "5.3.<year>" and "9:5:3".
        item.date = "" +  app.dateDay + "." +  (app.dateMonth + 1) + "." +  app.dateYear;
        item.time = "" +  app.timeHour + ":" +  app.timeMinute + ":" +  app.timeSecond;
        entries.addElement(item);
        // Any folder value other than 2 is saved to folder 1.
        if (folder == 2) {
            MailMainScreen.saveMessagesFor(app, entries, 2);
        } else {
            MailMainScreen.saveMessagesFor(app, entries, 1);
        }

    }
}
