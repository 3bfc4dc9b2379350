/*
 * Shows one page of stored messages for the current folder, either the normal list or the
 * mailing-list view chosen by inMailingList. render clears items, redraws through the parent, then
 * picks the soft keys and resets listPage when a later page comes back empty. onKey sends Select
 * and Fire to the message menu, the action screen of other folders, the reader or the mailing-list
 * view, and handles Back and Left/Right paging by changing the shared canvas fields and rendering
 * again.
 */
package src;

/**
 * Paged list of MailItem entries. The canvas's inMailingList, folderIndex and listPage decide what
 * is fetched and where Back leads.
 */
final class MailingListScreen extends ItemListScreen {
    private final MailMainScreen app;

    /**
     * Sets the parent's row metrics: 31 pixels per row, icon offset (3, 2), text column 22, and
     * offsets 12, 25 and 38 for the subtitle, address and date lines, with titleY at -1.
     */
    MailingListScreen(MailMainScreen app, int x, int y, int w, int h) {
        super(app, x, y, w, h);
        this.app = app;
        super.mode = 1;
        this.rowHeight = 31;
        this.iconX = 3;
        this.iconY = 2;
        this.textX = 22;
        this.titleY = -1;
        this.subtitleY = 12;
        this.addressY = 25;
        this.dateY = 38;
    }

    /**
     * The assignment is what fetches the list, so each call reloads from the current folderIndex
     * and inMailingList instead of reusing the old entries.
     */
    final boolean isEnabled() {
        // Returns true whatever loadMessagesFor gives back.
        this.items = MailMainScreen.loadMessagesFor(app, app.folderIndex, app.inMailingList);
        return true;
    }

    /**
     * Clearing both paging flags makes the Left and Right branches of onKey do nothing until the
     * flags are set again.
     */
    final void drawExtras() {
        app.hasPrevPage = false;
        app.hasNextPage = false;
        app.textRenderer.setColor(0);
        app.textRenderer.setBold(false);
        app.textRenderer.setFontIndex(0);
        // The first line is drawn one glyph height above the vertical middle and the second at the
        // middle, so the pair sits around the centre: string 81 over 135 in the mailing-list view,
        // 98 over 99 otherwise.
        app.textRenderer.drawText(app.bufferGraphics,
                MailMainScreen.getStrings()[app.inMailingList ? 81 : 98],
                left + width / 2, top + height / 2 - app.textRenderer.glyphHeight(), TextRenderer.ALIGN_CENTER);
        app.textRenderer.drawText(app.bufferGraphics,
                MailMainScreen.getStrings()[app.inMailingList ? 135 : 99],
                left + width / 2, top + height / 2, TextRenderer.ALIGN_CENTER);
    }

    public final void render() {
        app.animating = true;
        // With items cleared first, the checks below see only what the parent's render left there;
        // if it is still null, both the empty-list soft key and the page reset are skipped.
        this.items = null;
        super.render();
        int softKeyAction;
        // -1 for an active empty list. Otherwise 0 when groupRobotMail is set outside the inMailingList
        // list on the first row, and 25 in every other case.
        if (this.isActive() && this.items != null && this.items.size() == 0) {
            softKeyAction = -1;
        } else {
            softKeyAction = app.groupRobotMail && !app.inMailingList && this.selected == 0 ? 0 : 25;
        }

        MailMainScreen.drawSoftKeysFor(app, softKeyAction, 2);
        this.drawFooter();
        // The reset only affects the next load; this render still shows the empty page.
        if (app.listPage > 0 && this.items != null && this.items.size() == 0) {
            app.listPage = 0;
        }

    }

    /**
     * One try covers every branch and its catch discards any exception, so a key pressed while
     * items is null stops at the failing call and onKey returns normally.
     */
    public final void onKey(int key) {
        try {
            // The parent handles the key first, so selected has already moved when the footer is
            // redrawn on Up or Down.
            super.onKey(key);
            if (key == MailMainScreen.getKeyUp() || key == MailMainScreen.getKeyDown()) {
                this.drawFooter();
            }

            if (key == MailMainScreen.getKeySelect() && this.items.size() > 0) {
                // While folderIndex is above 0, OK and Menu both go to messageActions instead.
                if (app.folderIndex > 0) {
                    app.messageActions.render();
                    return;
                }

                // A "rassylka" entry switches to the inMailingList list and reloads instead of opening the
                // entry.
                if (this.getTopic().equals("rassylka")) {
                    this.items = null;
                    app.folderIndex = 0;
                    app.inMailingList = true;
                    app.listContainer.render();
                    return;
                }

                app.animating = false;
                app.mailListMenu.render();
            }

            if (key == MailMainScreen.getKeyFire() && this.items.size() > 0) {
                app.animating = false;
                if (app.folderIndex > 0) {
                    app.messageActions.render();
                    return;
                }

                // As under Select, folderIndex is forced to 0 before the mailing-list view is
                // loaded.
                if (this.getTopic().equals("rassylka")) {
                    this.items = null;
                    app.folderIndex = 0;
                    app.inMailingList = true;
                    app.listContainer.render();
                    return;
                }

                // Saves every field of the selected entry, then clears its isNew flag.
                app.readerView.setMessage(this.getMessageId(), this.getFromName(), this.getTopic(),
                        this.getBody(), this.getAttachments(), this.getAttachmentCount(), this.getRecordId(),
                        this.getReplyTo(), this.getAdUrl(), this.getAdText(), this.getAdIcon(),
                        this.getDate(), this.getTime(), app.inMailingList, this.getFrom());
                this.markRead();
            }

            // Back drops the loaded items and sets folderIndex to 0 before the counts are
            // reloaded, so whichever screen comes next starts from folder 0.
            if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
                app.animating = false;
                this.items = null;
                // Must be read before folderIndex is reset on the next line.
                boolean fromInbox = app.folderIndex == 0;
                app.folderIndex = 0;
                IoUtils.sleep(100L);
                app.reloadCounts();
                // Back from the inMailingList list returns to the first page of the normal list instead of
                // leaving the list.
                if (app.inMailingList) {
                    app.listPage = 0;
                    app.inMailingList = false;
                    app.listContainer.render();
                } else if (fromInbox) {
                    app.mainContainer.render();
                } else {
                    app.writeMenu.render();
                }
            }

            // Right moves one page on only while hasNextPage is set; render then runs again for
            // the new listPage.
            if (app.hasNextPage && key == MailMainScreen.getKeyRight()) {
                ++app.listPage;
                this.items = null;
                IoUtils.sleep(100L);
                this.render();
            }

            if (app.hasPrevPage && key == MailMainScreen.getKeyLeft()) {
                if (app.listPage > 0) {
                    --app.listPage;
                }

                this.items = null;
                IoUtils.sleep(100L);
                this.render();
            }

        } catch (Exception e) {
        }
    }

    /**
     * These getters read the selected MailItem's fields.
     */
    public final String getFromName() {
        // Getters without a try throw when items is null or selected is out of range; called from
        // onKey, that exception ends in its catch.
        return ((MailItem) this.items.elementAt(this.selected)).fromName;
    }

    public final String getFrom() {
        return ((MailItem) this.items.elementAt(this.selected)).from;
    }

    /**
     * Any failure, including an empty list, yields "", so the equals checks in onKey do
     * not throw here.
     */
    public final String getTopic() {
        try {
            return IoUtils.normalize(((MailItem) this.items.elementAt(this.selected)).topic);
        } catch (Exception e) {
            return "";
        }
    }

    public final int getMessageId() {
        return ((MailItem) this.items.elementAt(this.selected)).id;
    }

    public final byte[] getBody() {
        return ((MailItem) this.items.elementAt(this.selected)).body;
    }

    public final int getRecordId() {
        return ((MailItem) this.items.elementAt(this.selected)).recordId;
    }

    public final int getAttachmentCount() {
        return ((MailItem) this.items.elementAt(this.selected)).attachmentCount;
    }

    public final String[] getAttachments() {
        return ((MailItem) this.items.elementAt(this.selected)).attachments;
    }

    /**
     * Changes only the isNew field of the entry object held in items; this method writes nothing
     * to storage.
     */
    public final void markRead() {
        ((MailItem) this.items.elementAt(this.selected)).isNew = false;
    }

    public final String getReplyTo() {
        return ((MailItem) this.items.elementAt(this.selected)).replyTo;
    }

    public final String getAdUrl() {
        return ((MailItem) this.items.elementAt(this.selected)).adUrl;
    }

    public final String getAdText() {
        return ((MailItem) this.items.elementAt(this.selected)).adText;
    }

    public final byte[] getAdIcon() {
        return ((MailItem) this.items.elementAt(this.selected)).adIcon;
    }

    public final String getSmsNumber() {
        return ((MailItem) this.items.elementAt(this.selected)).smsNumber;
    }

    public final String getDate() {
        try {
            return ((MailItem) this.items.elementAt(this.selected)).date;
        } catch (Exception e) {
            return "";
        }
    }

    public final String getTime() {
        try {
            return ((MailItem) this.items.elementAt(this.selected)).time;
        } catch (Exception e) {
            return "";
        }
    }
}
