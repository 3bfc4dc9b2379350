package src;

/**
 * Paged list of MailItem entries. The canvas's bulkMode, retryCount and pageNumber decide what
 * is fetched and where Back leads.
 */
final class MailingListScreen extends ItemListScreen {
    private final MailMainScreen app;

    MailingListScreen(MailMainScreen app, int x, int y, int w, int h) {
        super(app, x, y, w, h);
        this.app = app;
        super.columns = 1;
        this.itemHeight = 31;
        this.visibleRows = 3;
        this.rowPadding = 2;
        this.textOffsetY = 22;
        this.noSelection = -1;
        this.iconWidth = 12;
        this.iconHeight = 25;
        this.footerHeight = 38;
    }

    final boolean loadItems() {
        // Returns true whatever fetchItems gives back.
        this.items = MailMainScreen.fetchItems(app, app.retryCount, app.bulkMode);
        return true;
    }

    /**
     * Clears both paging flags before drawing, so Next and Prev are ignored until they are set
     * again. The two lines sit on either side of the vertical middle.
     */
    final void paintItem() {
        app.canGoPrev = false;
        app.canGoNext = false;
        ((GameCanvas) ((MailMainScreen) app)).textRenderer.setAnchor(0);
        ((GameCanvas) ((MailMainScreen) app)).textRenderer.setBold(false);
        ((GameCanvas) ((MailMainScreen) app)).textRenderer.setFont(0);
        ((GameCanvas) ((MailMainScreen) app)).textRenderer.drawString(((GameCanvas) ((MailMainScreen) app)).graphics,
                MailMainScreen.getStrings()[app.bulkMode ? 81 : 98],
                left + width / 2, top + height / 2 - ((GameCanvas) ((MailMainScreen) app)).textRenderer.getLineHeight(), 0);
        ((GameCanvas) ((MailMainScreen) app)).textRenderer.drawString(((GameCanvas) ((MailMainScreen) app)).graphics,
                MailMainScreen.getStrings()[app.bulkMode ? 135 : 99],
                left + width / 2, top + height / 2, 0);
    }

    public final void reloadList() {
        ((GameCanvas) ((MailMainScreen) app)).loading = true;
        // items is dropped before the base reload, so the checks below see only what that reload
        // produced.
        this.items = null;
        super.reloadList();
        MailMainScreen canvas;
        int softKeyAction;
        // -1 for an active empty list. Otherwise 0 when the first soft key is hidden outside bulk
        // mode on the first row, and 25 in every other case.
        if (this.isActive() && this.items != null && this.items.size() == 0) {
            canvas = app;
            softKeyAction = -1;
        } else {
            canvas = app;
            softKeyAction = app.hideFirstSoftKey && !app.bulkMode && this.selectedIndex == 0 ? 0 : 25;
        }

        MailMainScreen.setSoftKeys(canvas, softKeyAction, 2);
        this.refresh();
        // Stepping past the last page resets the page number to 0 for the next load, while this
        // list stays empty.
        if (app.pageNumber > 0 && this.items != null && this.items.size() == 0) {
            app.pageNumber = 0;
        }

    }

    public final void handleCommand(int command) {
        try {
            super.handleCommand(command);
            if (command == MailMainScreen.getKeyUp() || command == MailMainScreen.getKeyDown()) {
                this.refresh();
            }

            // A null items list throws here, and the catch ends the command silently.
            if (command == MailMainScreen.getKeyOk() && this.items.size() > 0) {
                // While retryCount is above 0, OK and Menu both go to the wait screen instead.
                if (app.retryCount > 0) {
                    app.waitScreen.onShow();
                    return;
                }

                // A "rassylka" entry switches to bulk mode and reloads instead of opening the
                // entry.
                if (this.getKind().equals("rassylka")) {
                    this.items = null;
                    app.retryCount = 0;
                    app.bulkMode = true;
                    app.listScreen.onShow();
                    return;
                }

                ((GameCanvas) ((MailMainScreen) app)).loading = false;
                app.readScreen.onShow();
            }

            if (command == MailMainScreen.getKeyMenu() && this.items.size() > 0) {
                ((GameCanvas) ((MailMainScreen) app)).loading = false;
                if (app.retryCount > 0) {
                    app.waitScreen.onShow();
                    return;
                }

                if (this.getKind().equals("rassylka")) {
                    this.items = null;
                    app.retryCount = 0;
                    app.bulkMode = true;
                    app.listScreen.onShow();
                    return;
                }

                // Saves every field of the selected entry, then clears its showSummary flag.
                app.storage.save(this.getCategory(), this.getTitle(), this.getKind(),
                        this.getIcon(), this.getTags(), this.getOrder(), this.getStatus(),
                        this.getSender(), this.getSubtitle(), this.getSummary(), this.getPayload(),
                        this.getTime(), this.getAuthor(), app.bulkMode, this.getBody());
                this.markRead();
            }

            if (command == MailMainScreen.getKeyBack() || command == MailMainScreen.getKeyExit()) {
                ((GameCanvas) ((MailMainScreen) app)).loading = false;
                this.items = null;
                // Must be read before retryCount is reset on the next line.
                boolean fromInbox = app.retryCount == 0;
                app.retryCount = 0;
                IoUtils.pause(100L);
                app.reconnect();
                // Back from bulk mode returns to the first page of the normal list instead of
                // leaving the list.
                if (app.bulkMode) {
                    app.pageNumber = 0;
                    app.bulkMode = false;
                    app.listScreen.onShow();
                } else if (fromInbox) {
                    app.inboxScreen.onShow();
                } else {
                    app.outboxScreen.onShow();
                }
            }

            // Next and Prev act only while the matching flag is set. Prev stops at page 0 but
            // still reloads.
            if (app.canGoNext && command == MailMainScreen.getKeyNext()) {
                ++app.pageNumber;
                this.items = null;
                IoUtils.pause(100L);
                this.reloadList();
            }

            if (app.canGoPrev && command == MailMainScreen.getKeyPrev()) {
                if (app.pageNumber > 0) {
                    --app.pageNumber;
                }

                this.items = null;
                IoUtils.pause(100L);
                this.reloadList();
            }

        } catch (Exception e) {
        }
    }

    /**
     * These getters read the selected MailItem under other names: title is accountName, body is
     * sessionToken and link is sender.
     */
    public final String getTitle() {
        return ((MailItem) this.items.elementAt(this.selectedIndex)).accountName;
    }

    public final String getBody() {
        return ((MailItem) this.items.elementAt(this.selectedIndex)).sessionToken;
    }

    /**
     * Any failure, including an empty list, yields "", so the equals checks in handleCommand do
     * not throw here.
     */
    public final String getKind() {
        try {
            String encoded;
            return IoUtils.decode(encoded = ((MailItem) this.items.elementAt(this.selectedIndex)).serverUrl);
        } catch (Exception e) {
            return "";
        }
    }

    public final int getCategory() {
        return ((MailItem) this.items.elementAt(this.selectedIndex)).unreadCount;
    }

    public final byte[] getIcon() {
        return ((MailItem) this.items.elementAt(this.selectedIndex)).avatarData;
    }

    public final int getStatus() {
        return ((MailItem) this.items.elementAt(this.selectedIndex)).pageSize;
    }

    public final int getOrder() {
        return ((MailItem) this.items.elementAt(this.selectedIndex)).selectedIndex;
    }

    public final String[] getTags() {
        return ((MailItem) this.items.elementAt(this.selectedIndex)).folderNames;
    }

    public final void markRead() {
        MailItem account;
        (account = (MailItem) this.items.elementAt(this.selectedIndex)).showSummary = false;
    }

    public final String getSender() {
        return ((MailItem) this.items.elementAt(this.selectedIndex)).email;
    }

    public final String getSubtitle() {
        return ((MailItem) this.items.elementAt(this.selectedIndex)).body;
    }

    public final String getSummary() {
        return ((MailItem) this.items.elementAt(this.selectedIndex)).subject;
    }

    public final byte[] getPayload() {
        return ((MailItem) this.items.elementAt(this.selectedIndex)).attachmentData;
    }

    public final String getLink() {
        return ((MailItem) this.items.elementAt(this.selectedIndex)).sender;
    }

    /**
     * For entries written by SendMessageScreen.saveDraft, this is the date string and getAuthor is
     * the time string.
     */
    public final String getTime() {
        try {
            return ((MailItem) this.items.elementAt(this.selectedIndex)).firstName;
        } catch (Exception e) {
            return "";
        }
    }

    public final String getAuthor() {
        try {
            return ((MailItem) this.items.elementAt(this.selectedIndex)).lastName;
        } catch (Exception e) {
            return "";
        }
    }
}
