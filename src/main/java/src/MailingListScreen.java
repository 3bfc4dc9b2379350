package src;

/**
 * Paged list of UserAccount entries. The canvas's bulkMode, retryCount and pageNumber decide what
 * is fetched and where Back leads.
 */
final class MailingListScreen extends ListMenu {
    private final MainCanvas app;

    MailingListScreen(MainCanvas app, int x, int y, int w, int h) {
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
        this.items = MainCanvas.fetchItems(app, app.retryCount, app.bulkMode);
        return true;
    }

    /**
     * Clears both paging flags before drawing, so Next and Prev are ignored until they are set
     * again. The two lines sit on either side of the vertical middle.
     */
    final void paintItem() {
        app.canGoPrev = false;
        app.canGoNext = false;
        ((AppCanvas) ((MainCanvas) app)).textRenderer.setAnchor(0);
        ((AppCanvas) ((MainCanvas) app)).textRenderer.setBold(false);
        ((AppCanvas) ((MainCanvas) app)).textRenderer.setFont(0);
        ((AppCanvas) ((MainCanvas) app)).textRenderer.drawString(((AppCanvas) ((MainCanvas) app)).graphics,
                MainCanvas.getStrings()[app.bulkMode ? 81 : 98],
                left + width / 2, top + height / 2 - ((AppCanvas) ((MainCanvas) app)).textRenderer.getLineHeight(), 0);
        ((AppCanvas) ((MainCanvas) app)).textRenderer.drawString(((AppCanvas) ((MainCanvas) app)).graphics,
                MainCanvas.getStrings()[app.bulkMode ? 135 : 99],
                left + width / 2, top + height / 2, 0);
    }

    public final void reloadList() {
        ((AppCanvas) ((MainCanvas) app)).loading = true;
        // items is dropped before the base reload, so the checks below see only what that reload
        // produced.
        this.items = null;
        super.reloadList();
        MainCanvas canvas;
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

        MainCanvas.setSoftKeys(canvas, softKeyAction, 2);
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
            if (command == MainCanvas.getKeyUp() || command == MainCanvas.getKeyDown()) {
                this.refresh();
            }

            // A null items list throws here, and the catch ends the command silently.
            if (command == MainCanvas.getKeyOk() && this.items.size() > 0) {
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

                ((AppCanvas) ((MainCanvas) app)).loading = false;
                app.readScreen.onShow();
            }

            if (command == MainCanvas.getKeyMenu() && this.items.size() > 0) {
                ((AppCanvas) ((MainCanvas) app)).loading = false;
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

            if (command == MainCanvas.getKeyBack() || command == MainCanvas.getKeyExit()) {
                ((AppCanvas) ((MainCanvas) app)).loading = false;
                this.items = null;
                // Must be read before retryCount is reset on the next line.
                boolean fromInbox = app.retryCount == 0;
                app.retryCount = 0;
                Storage.pause(100L);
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
            if (app.canGoNext && command == MainCanvas.getKeyNext()) {
                ++app.pageNumber;
                this.items = null;
                Storage.pause(100L);
                this.reloadList();
            }

            if (app.canGoPrev && command == MainCanvas.getKeyPrev()) {
                if (app.pageNumber > 0) {
                    --app.pageNumber;
                }

                this.items = null;
                Storage.pause(100L);
                this.reloadList();
            }

        } catch (Exception e) {
        }
    }

    /**
     * These getters read the selected UserAccount under other names: title is accountName, body is
     * sessionToken and link is sender.
     */
    public final String getTitle() {
        return ((UserAccount) this.items.elementAt(this.selectedIndex)).accountName;
    }

    public final String getBody() {
        return ((UserAccount) this.items.elementAt(this.selectedIndex)).sessionToken;
    }

    /**
     * Any failure, including an empty list, yields "", so the equals checks in handleCommand do
     * not throw here.
     */
    public final String getKind() {
        try {
            String encoded;
            return Storage.decode(encoded = ((UserAccount) this.items.elementAt(this.selectedIndex)).serverUrl);
        } catch (Exception e) {
            return "";
        }
    }

    public final int getCategory() {
        return ((UserAccount) this.items.elementAt(this.selectedIndex)).unreadCount;
    }

    public final byte[] getIcon() {
        return ((UserAccount) this.items.elementAt(this.selectedIndex)).avatarData;
    }

    public final int getStatus() {
        return ((UserAccount) this.items.elementAt(this.selectedIndex)).pageSize;
    }

    public final int getOrder() {
        return ((UserAccount) this.items.elementAt(this.selectedIndex)).selectedIndex;
    }

    public final String[] getTags() {
        return ((UserAccount) this.items.elementAt(this.selectedIndex)).folderNames;
    }

    public final void markRead() {
        UserAccount account;
        (account = (UserAccount) this.items.elementAt(this.selectedIndex)).showSummary = false;
    }

    public final String getSender() {
        return ((UserAccount) this.items.elementAt(this.selectedIndex)).email;
    }

    public final String getSubtitle() {
        return ((UserAccount) this.items.elementAt(this.selectedIndex)).body;
    }

    public final String getSummary() {
        return ((UserAccount) this.items.elementAt(this.selectedIndex)).subject;
    }

    public final byte[] getPayload() {
        return ((UserAccount) this.items.elementAt(this.selectedIndex)).attachmentData;
    }

    public final String getLink() {
        return ((UserAccount) this.items.elementAt(this.selectedIndex)).sender;
    }

    /**
     * For entries written by SendMessageScreen.saveDraft, this is the date string and getAuthor is
     * the time string.
     */
    public final String getTime() {
        try {
            return ((UserAccount) this.items.elementAt(this.selectedIndex)).firstName;
        } catch (Exception e) {
            return "";
        }
    }

    public final String getAuthor() {
        try {
            return ((UserAccount) this.items.elementAt(this.selectedIndex)).lastName;
        } catch (Exception e) {
            return "";
        }
    }
}
