/*
 * Builds the inbox screen from the server's XML replies. When app.headersFirst is set, isEnabled
 * fetches a header list into items. It saves service messages from "robot@mailhost" directly
 * through downloadMessages instead of listing them. The user then cycles a per-message mark with
 * the fire key and applies it with select. Without headersFirst, isEnabled downloads and saves
 * every message at once and render jumps straight to the list container. downloadIds is shared
 * between the loaders: isEnabled or applyMarks must fill it as a "-"-joined id list before
 * downloadMessages reads it in header mode.
 */
package src;

import java.util.Vector;

/**
 * Mail list screen: downloads message headers and messages from the server
 * and lets the user mark messages for download or deletion.
 */
final class MessageList extends ItemListScreen {

    /**
     * Same object as the parent passed to the superclass, kept with its MailMainScreen type so
     * this screen can reach the application's fields and helpers.
     */
    private final MailMainScreen app;

    /**
     * Ids of the messages to download, separated by "-".
     */
    private String downloadIds;

    /**
     * Ids of the messages marked for deletion, separated by "-".
     */
    private String deleteIds;

    MessageList(MailMainScreen parent, int left, int top, int width, int height) {
        super(parent, left, top, width, height);
        this.app = parent;

        // These layout fields come from ItemListScreen; they are set after super() so these values
        // replace whatever that constructor left.
        mode = 1;
        rowHeight = 31;
        iconX = 3;
        iconY = 2;
        textX = 22;
        titleY = -1;
        subtitleY = 12;
        addressY = 25;
        dateY = 38;
    }

    /**
     * Loads the list from the server.
     * @return false if loading was aborted
     */
    final boolean isEnabled() {
        // Any exception during loading ends in false, the same result as a user abort, so callers
        // cannot tell the two apart.
        try {
            // The count and list are cleared before loading, so an aborted load leaves no stale
            // entries; render and onKey treat a null items as "no list".
            app.mailCount = 0;
            items = null;
            app.mainContainer.drawInactive();

            // 0 - ok, 2 - cancelled, 3 - network error
            int answer = 0;

            if (app.headersFirst) {
                // Reset so service-message ids found in an earlier load are not requested again.
                downloadIds = "";

                app.getKeyTimer().arm(10);

                MailClient request = null;
                request = MailClient.fetchList(app.midlet, MailMainScreen.getServerUrl());

                // A true result means the wait was abandoned, and loading stops without touching
                // the reply.
                if (app.waitRequestFor(request)) {
                    return false;
                }

                byte[] buf = null;
                buf = request.getResponse();

                answer = 0;

                app.showErrorFor();

                // A null reply counts as a network error even when the midlet mode would also
                // signal cancellation, because this test runs first.
                if (buf == null) {
                    answer = 3;
                } else if (app.midlet.mode > 2) {
                    answer = 2;
                }

                if ((answer == 0) && (buf != null)) {
                    String sampleAnswer = null;
                    // Only the first 14 bytes are decoded, enough for the 11-character "error
                    // auth!" prefix. A 10-byte reply is decoded whole. The auth message is shown,
                    // but parsing of the buffer still continues.
                    if (buf.length < 15) {
                        sampleAnswer = new String(buf);
                    } else {
                        sampleAnswer = new String(buf, 0, 14);
                    }

                    if (sampleAnswer.startsWith("error auth!")) {
                        app.showMessage(MailMainScreen.getStrings()[100], MailMainScreen.getStrings()[101], "", 4);
                    }

                    XmlReader xml = new XmlReader(buf);
                    MailItem item;
                    XmlReader xml_item;
                    XmlReader xml_field;

                    items = new Vector();

                    // Each top-level child is either "ver", which is stored as the server version,
                    // or a message record; a child with any other name is also read as a record.
                    while ((xml_item = xml.nextChild()) != null) {
                        if (xml_item.getName().equals("ver")) {
                            app.serverVersion = xml_item.getText();
                            continue;
                        }

                        item = new MailItem(app);
                        boolean skip = false;

                        // Field names not matched below are ignored. A record with no fields still
                        // becomes a list entry with unset fields.
                        while ((xml_field = xml_item.nextChild()) != null) {
                            String fieldId = xml_field.getName();

                            if (fieldId.equals("id")) {
                                item.id = xml_field.getValue();
                            } else if (fieldId.equals("fromname")) {
                                item.fromName = xml_field.getText();
                            } else if (fieldId.equals("from")) {
                                item.from = xml_field.getText();
                                // service messages are downloaded right away instead of being listed
                                if (app.autoFetchRobotMail && item.from.startsWith("robot@mailhost")) {
                                    skip = true;
                                    downloadIds = downloadIds + item.id + "-";
                                    break;
                                }
                            } else if (fieldId.equals("topic")) {
                                item.topic = xml_field.getText();
                            } else if (fieldId.equals("size")) {
                                item.size = xml_field.getText();
                            }
                        }
                        if (!skip) {
                            // List entries hold headers only; the body is fetched later by
                            // downloadMessages.
                            item.body = null;
                            items.addElement(item);
                        }
                    }


                    // The service-message download runs only when at least one id was collected in
                    // the loop above.
                    if ( (app.autoFetchRobotMail) &&  (!downloadIds.equals("")) ) {
                        Vector ignored= new Vector();
                        app.mailCount = 0;

                        // Drops the trailing separator, e.g. "12-15-" becomes "12-15"; the length
                        // check leaves an empty string alone.
                        if (downloadIds.length() > 1) {
                            downloadIds = downloadIds.substring(0, downloadIds.length() - 1);
                        }

                        // With headersFirst set, downloadMessages fetches only the ids in downloadIds, so
                        // just the service messages are downloaded and saved here; they never
                        // enter the header list.
                        if (downloadMessages(ignored) == false) {
                            return false;
                        }
                    }
                } else if (answer == 2) {
                    app.mainContainer.render();
                    return false;
                } else if (answer == 3) {
                    app.showNetworkError(0);
                    app.mainContainer.render();
                    return false;
                }
            } else {
                // Without headersFirst there is no header list: all messages are fetched and saved
                // at once.
                if (downloadMessages(items) == false) {
                    return false;
                }

                app.reloadCounts();
            }

            // Reached only after a load that was not aborted, in either mode.
            app.sendOfflineDeletions();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Downloads full messages, saves them and confirms their receipt to the server.
     * @return false if loading was aborted
     */
    private boolean downloadMessages(Vector ignored) {
        // Stays false unless saving succeeds, and it gates the receipt request below.
        boolean ok = false;

        app.getKeyTimer().arm(10);

        MailClient request = null;

        // Collects the ids of records read without error, in the same "-"-joined form the server
        // requests use.
        String ids = "";

        // If building the request throws, request stays null and is still passed to
        // waitRequestFor.
        try {
            // With headersFirst only the ids in downloadIds are requested; otherwise every message
            // is.
            if (app.headersFirst) {
                request = MailClient.fetchMailById(app.midlet, MailMainScreen.getServerUrl(), downloadIds);
            } else {
                request = MailClient.fetchMail(app.midlet, MailMainScreen.getServerUrl());
            }
        } catch (Exception e) {
        }

        if (app.waitRequestFor(request)) {
            return false;
        }

        byte[] buf = null;
        buf = request.getResponse();

        // 0 - ok, 2 - cancelled, 3 - network error
        int answer = 0;

        app.showErrorFor();

        if (buf == null) {
            answer = 3;
        } else if (app.midlet.mode > 2) {
            answer = 2;
        }

        if ((answer == 0) && (buf != null)) {
            String sampleAnswer = null;
            if (buf.length < 15) {
                sampleAnswer = new String(buf);
            } else {
                sampleAnswer = new String(buf, 0, 14);
            }

            if (sampleAnswer.startsWith("error auth!")) {
                app.showMessage(MailMainScreen.getStrings()[100], MailMainScreen.getStrings()[101], "", 4);
            }

            XmlReader xml = new XmlReader(buf);
            Vector received = new Vector();

            try {
                MailItem item;
                XmlReader xml_item;
                XmlReader xml_field;

                // Default ad fields are cleared first, so a reply without "adtext", "adurl" or
                // "adicon" leaves them empty rather than keeping the previous values.
                app.setDefaultAdText("");
                app.setDefaultAdUrl("");
                app.setDefaultAdIcon(null);

                while ((xml_item = xml.nextChild()) != null) {
                    if (xml_item.getName().equals("ver")) {
                        app.serverVersion = xml_item.getText();
                    } else if (xml_item.getName().equals("adtext")) {
                        app.setDefaultAdText(xml_item.getText());
                    } else if (xml_item.getName().equals("adurl")) {
                        app.setDefaultAdUrl(xml_item.getText());
                    } else if (xml_item.getName().equals("adicon")) {
                        app.setDefaultAdIcon(xml_item.getBytes());
                    } else {
                        item = new MailItem(app);

                        // Only children named "record" are parsed. For any other unknown name a
                        // MailItem is created and then dropped.
                        boolean parsing = false;

                        if (xml_item.getName().equals("record")) {
                            parsing = true;
                        }

                        if (parsing) {
                            try {
                                while ((xml_field = xml_item.nextChild()) != null) {
                                    String fieldId = xml_field.getName();

                                    if (fieldId.equals("id")) {
                                        item.id = xml_field.getValue();
                                    } else if (fieldId.equals("fromname")) {
                                        item.fromName = xml_field.getText();
                                    } else if (fieldId.equals("from")) {
                                        item.from = xml_field.getText();
                                    } else if (fieldId.equals("reply-to")) {
                                        item.replyTo = xml_field.getText();
                                    } else if (fieldId.equals("topic")) {
                                        item.topic = xml_field.getText();
                                    } else if (fieldId.equals("msg")) {
                                        item.body = xml_field.getBytes();
                                    } else if (fieldId.equals("date")) {
                                        item.date = xml_field.getText();
                                    } else if (fieldId.equals("time")) {
                                        item.time = xml_field.getText();
                                    } else if (fieldId.equals("attach")) {
                                        // More "attach" fields than the attachments array holds
                                        // throw, and the catch below drops the whole record; its
                                        // id is not confirmed, so it stays on the server.
                                        item.attachments[item.attachmentCount] = xml_field.getText();
                                        item.attachmentCount++;
                                    } else if (fieldId.equals("adtext")) {
                                        item.adText = xml_field.getText();
                                    } else if (fieldId.equals("adurl")) {
                                        item.adUrl = xml_field.getText();
                                    } else if (fieldId.equals("adicon")) {
                                        item.adIcon = xml_field.getBytes();
                                    } else if (fieldId.equals("smsnum")) {
                                        item.smsNumber = xml_field.getText();
                                    } else if (fieldId.equals("smstext")) {
                                        item.smsText = xml_field.getText();
                                    } else if (fieldId.equals("smscost")) {
                                        item.smsCost = xml_field.getText();
                                    } else if (fieldId.equals("size")) {
                                        item.size = xml_field.getText();
                                    }
                                }
                                // A record is kept only if all its fields were read without an
                                // exception. Its id is then added to the receipt list, so a failed
                                // record is neither saved nor confirmed.
                                received.addElement(item);
                                // Ids of the records read whole are sent as the receipt list below.
                                ids = ids + item.id + "-";
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                // The count reflects the records parsed, even if saving fails afterwards.
                app.mailCount = received.size();

                // The saved records are the parsed ones, not the Vector passed in.
                ok = app.saveMessagesFor(received, 0);

                // Resets the selection of the mail list so it starts at the first row after new
                // mail arrives.
                app.mailList.selected = 0;
            } catch (Exception e) {
            }

            // The receipt is sent only after a successful save with at least one record. The
            // deleteAfterDownload flag goes with it, so messages are never confirmed before they
            // are stored locally.
            if ( (ok) && (received.size() > 0) ){
                if (ids.length() > 1) {
                    ids = ids.substring(0, ids.length() - 1);
                }

                MailClient receiptRequest = MailClient.setRead(app.midlet, MailMainScreen.getServerUrl(), app.deleteAfterDownload, ids);
                if (app.waitRequestFor(receiptRequest)) {
                    return false;
                }
            }
        } else if (answer == 2) {
            app.mainContainer.render();
        } else if (answer == 3) {
            app.showNetworkError(0);
            app.mainContainer.render();
            return false;
        }

        return true;
    }

    /**
     * Draws the status text of the screen.
     */
    final void drawExtras() {
        // Status lines are stacked by glyph height around the vertical centre. The first line is
        // two glyph heights above the centre, the next one glyph height above it, and the rest at
        // and below the centre.
        app.textRenderer.setColor(0);
        app.textRenderer.setBold(false);
        app.textRenderer.setFontIndex(0);

        app.textRenderer.drawText(app.bufferGraphics, MailMainScreen.getStrings()[98], left + width / 2, top + height / 2 - app.textRenderer.glyphHeight() - app.textRenderer.glyphHeight(), TextRenderer.ALIGN_CENTER);

        if (app.headersFirst) {
            app.textRenderer.drawText(app.bufferGraphics, MailMainScreen.getStrings()[137], left + width / 2, top + height / 2 - app.textRenderer.glyphHeight(), TextRenderer.ALIGN_CENTER);

            // The count line appears only when messages were saved during loading, for example
            // service messages in header mode.
            if (app.mailCount > 0) {
                app.textRenderer.drawText(app.bufferGraphics, MailMainScreen.getStrings()[138] + " (" + app.mailCount + ")", left + width / 2, top + height / 2, TextRenderer.ALIGN_CENTER);
                app.textRenderer.drawText(app.bufferGraphics, MailMainScreen.getStrings()[139], left + width / 2, top + height / 2 + app.textRenderer.glyphHeight(), TextRenderer.ALIGN_CENTER);
            } else {
                // Fixed text, not taken from the strings table.
                app.textRenderer.drawText(app.bufferGraphics, "Попробуйте позже.", left + width / 2, top + height / 2, TextRenderer.ALIGN_CENTER);
            }
        } else {
            app.textRenderer.drawText(app.bufferGraphics, MailMainScreen.getStrings()[99], left + width / 2, top + height / 2 - app.textRenderer.glyphHeight(), TextRenderer.ALIGN_CENTER);
            app.textRenderer.drawText(app.bufferGraphics, "Попробуйте позже.", left + width / 2, top + height / 2, TextRenderer.ALIGN_CENTER);
        }
    }

    /**
     * Shows the screen.
     */
    public final void render() {
        // Page flags are cleared because this screen has no paging.
        app.animating = true;
        app.hasNextPage = false;
        app.hasPrevPage = false;

        if (app.headersFirst) {
            super.render();
            // An active screen with an empty header list gets a soft-key layout that depends on
            // whether any messages were saved during loading. Any other state always gets the
            // first layout.
            if ((isActive() == true) && (items != null) && (items.size() == 0)) {
                if (app.mailCount > 0) {
                    app.drawSoftKeysFor(0, 2);
                } else {
                    app.drawSoftKeysFor(-1, 2);
                }
            } else {
                app.drawSoftKeysFor(0, 2);
            }
        } else {
            // Without headersFirst the list is reset and the list screen opens, unless the
            // connection was cancelled.
            app.listPage = 0;
            items = null;
            app.folderIndex = 0;
            app.inMailingList = false;
            if (app.midlet.mode < 3) {
                app.listContainer.render();
            }
        }
    }

    /**
     * Deletes the messages marked "D" and downloads the messages marked "R".
     *
     *  @return boolean true if something was marked
     */
    private boolean applyMarks() {
        // Deletions are collected and sent first. If the user confirms, a wait abandoned during
        // the delete request returns true without starting any download.
        deleteIds = "";

        for (int i = 0; i < items.size(); i++) {
            MailItem item = (MailItem) items.elementAt(i);

            if ( item.mark.equals("D")) {
                deleteIds = deleteIds + item.id + "-";
            }
        }

        if ( (!deleteIds.equals("")) && (app.askYesNo(MailMainScreen.getStrings()[86], this, 1)) ) {
            MailClient request = null;

            try {
                request = MailClient.deleteMail(app.midlet,MailMainScreen.getServerUrl() + "?action=delete", deleteIds);
            } catch (Exception e) {
            }

            if (app.waitRequestFor(request)) {
                return true;
            }
        }

        // Rebuilt from the "R" marks, e.g. messages with ids 4 and 9 marked "R" give "4-9". This
        // value is what downloadMessages requests in header mode.
        downloadIds = "";

        for (int i = 0; i < items.size(); i++) {
            MailItem item = (MailItem) items.elementAt(i);

            if (item.mark.equals("R")) {
                downloadIds = downloadIds + item.id + "-";
            }
        }

        if (downloadIds.length() > 1) {
            downloadIds = downloadIds.substring(0, downloadIds.length() - 1);
        }

        // Nothing marked returns false, and onKey then opens the mark menu instead.
        if ( (downloadIds.equals("")) && (deleteIds.equals("")) ) {
            return false;
        } else {
            // This runs even when only deletions were marked; downloadIds is then empty. Its
            // result is ignored, and the list is reset and counts reloaded either way.
            downloadMessages(items);

            items = null;
            app.folderIndex = 0;
            app.inMailingList = false;
            app.reloadCounts();

            if (app.midlet.mode < 3) {
                app.listContainer.render();
            }

            return true;
        }
    }

    /**
     * Handles a key press.
     *
     * @param key key code
     */
    public final void onKey(int key) {

        // Exceptions are swallowed, e.g. a key arriving while items is null does nothing.
        try {
            // The base class handles the key first; the branches below act on the same key
            // afterwards.
            super.onKey(key);

            if (app.headersFirst) {
                // cycles the mark of the current message: none -> R -> D -> none
                if ( (key == MailMainScreen.getKeyFire()) && (items.size() > 0) ){
                    if (currentMark().equals("R")){
                        setCurrentMark("D");
                    } else if (currentMark().equals("D")){
                        setCurrentMark("");
                    } else {
                        setCurrentMark("R");
                    }
                    // The background is redrawn at once so the new mark is visible without waiting
                    // for the next render.
                    drawBackground();
                    app.repaintNow();
                }

                // Select on a non-empty list applies the marks; select on an empty one (next
                // check) just returns to the list screen.
                if ( (key == MailMainScreen.getKeySelect()) && (items.size() > 0) ){
                    app.animating = false;
                    if (applyMarks() == false) {
                        app.markMenu.render();
                    }
                }

                if ( (key == MailMainScreen.getKeySelect()) && (items.size() == 0) ){
                    app.animating = false;
                    items = null;
                    app.reloadCounts();
                    app.listContainer.render();
                }

                // Back leaves without applying marks. Clearing items discards them, and the next
                // load starts from fresh MailItems.
                if ((key == MailMainScreen.getKeyBack()) || (key == MailMainScreen.getKeyBackSoft())) {
                    app.animating = false;
                    items = null;
                    app.reloadCounts();
                    app.mainContainer.render();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * @return the mark of the selected message
     */
    private String currentMark() {
        // Throws if selected is outside the list. onKey, the only caller, swallows the exception.
        MailItem item = (MailItem)items.elementAt(selected);
        return item.mark;
    }

    /**
     * Sets the mark of the selected message.
     * @param mark new mark
     */
    private void setCurrentMark(String mark) {
        MailItem item = (MailItem)items.elementAt(selected);
        item.mark = mark;
        // The item is stored back at the same index; the mark was already changed on that shared
        // object.
        items.setElementAt(item, selected);
    }
}
