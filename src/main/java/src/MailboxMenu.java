/*
 * Shows and runs the actions for the message currently selected in mailList. render chooses the
 * robot, partial or full list from the sender's address and the address book, may drop the last
 * label id for mailing lists, then draws. onKey handles Back and Select: position 0 opens
 * readerView and marks the message read, 1 and 2 reply and forward, and later positions are mapped
 * to a full-list index that picks adding a contact, one of four deletions, or removing the
 * wmail_new1 store. render must run before onKey, since onKey depends on the isRobot and
 * senderInBook flags it sets.
 */
package src;

/**
 * Context menu for the open message. render() picks one of three item lists, and onKey maps
 * the chosen position back to a position in the full list.
 */
final class MailboxMenu extends FocusableItem {

    /**
     * Set in render; onKey uses it to shift positions past the item missing from the partial list.
     */
    private boolean senderInBook;
    /**
     * Set in render; onKey uses it to block reply and forward and to remap positions.
     */
    private boolean isRobot;
    /**
     * Nine items, full positions 0 to 8, which the switch in onKey is written against.
     */
    private MenuIcon[] fullItems;
    private int[] fullItemIds;
    /**
     * The full list without position 3 (id 19): eight items.
     */
    private MenuIcon[] partialItems;
    private int[] partialItemIds;
    /**
     * Full positions 0 and 4 to 8: six items.
     */
    private MenuIcon[] robotItems;
    private int[] robotItemIds;
    private int[] trimmedItemIds;
    private final MailMainScreen mailScreen;

    MailboxMenu(MailMainScreen mailScreen, int x, int y, int width, int height) {
        super(mailScreen, x, y, 128, height);
        this.mailScreen = mailScreen;
        this.fullItems = new MenuIcon[]{MailMainScreen.getIconMail(), MailMainScreen.getIconReply(), MailMainScreen.getIconReply(), MailMainScreen.getIconStar(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconMail()};
        this.fullItemIds = new int[]{17, 18, 183, 19, 20, 129, 121, 36, 228};
        this.partialItems = new MenuIcon[]{MailMainScreen.getIconMail(), MailMainScreen.getIconReply(), MailMainScreen.getIconReply(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconMail()};
        this.partialItemIds = new int[]{17, 18, 183, 20, 129, 121, 36, 228};
        this.robotItems = new MenuIcon[]{MailMainScreen.getIconMail(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconMail()};
        this.robotItemIds = new int[]{17, 20, 129, 121, 36, 228};
        // Both branches use three columns; only the row height drops from 48 to 30 for layouts
        // below LAYOUT_5.
        this.columns = 3;
        this.itemHeight = 48;
        if (GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
            this.columns = 3;
            this.itemHeight = 30;
        }
        // The full list is used until render picks one.
        this.options = this.fullItems;
        this.labelIds = this.fullItemIds;
    }

    @Override
    public final void render() {
        try {
            // Senders whose address starts with "robot@" get the short robot list. This check wins
            // over senderInBook.
            this.isRobot = this.mailScreen.mailList.getFrom().startsWith("robot@");
            // The sender is in the book when addressBook finds an entry for this address and title. That
            // list drops id 19.
            this.senderInBook = this.mailScreen.addressBook.findContactName(this.mailScreen.mailList.getFrom(), this.mailScreen.mailList.getFromName()) != null;
            if (this.isRobot) {
                this.options = this.robotItems;
                this.labelIds = this.robotItemIds;
            } else if (this.senderInBook) {
                this.options = this.partialItems;
                this.labelIds = this.partialItemIds;
            } else {
                this.options = this.fullItems;
                this.labelIds = this.fullItemIds;
            }

            // While inMailingList, the last id is cut from the id array, but the icon array keeps its
            // full length.
            if (this.mailScreen.inMailingList) {
                this.trimmedItemIds = new int[this.labelIds.length - 1];
                System.arraycopy(this.labelIds, 0, this.trimmedItemIds, 0, this.trimmedItemIds.length);
                this.labelIds = this.trimmedItemIds;
            }

            super.render();
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onKey(int key) {
        try {
            // Runs on every key, including Back, so a later ActionMenu item 0 skips copying the
            // address and topic.
            this.mailScreen.folderIndex = 0;
            super.onKey(key);
            if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
                this.goBack();
            }

            if (key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) {
                int fullIndex;
                // Position 0 is id 17 in all three lists, so it needs no mapping; readerView gets
                // the whole message when it exists, and markRead runs either way.
                if (this.selectedIndex == 0) {
                    if (this.mailScreen.readerView != null) {
                        this.mailScreen.readerView.setMessage(this.mailScreen.mailList.getMessageId(), this.mailScreen.mailList.getFromName(), this.mailScreen.mailList.getTopic(), this.mailScreen.mailList.getBody(), this.mailScreen.mailList.getAttachments(), this.mailScreen.mailList.getAttachmentCount(), this.mailScreen.mailList.getRecordId(), this.mailScreen.mailList.getReplyTo(), this.mailScreen.mailList.getAdUrl(), this.mailScreen.mailList.getAdText(), this.mailScreen.mailList.getAdIcon(), this.mailScreen.mailList.getDate(), this.mailScreen.mailList.getTime(), this.isRobot, this.mailScreen.mailList.getFrom());
                    }

                    this.mailScreen.mailList.markRead();
                }

                // In the robot list positions 1 and 2 are check items, not reply and forward; this
                // guard keeps them out, and the mapping below sends them to 4 and 5.
                if (this.selectedIndex == 1 && !this.isRobot) {
                    this.mailScreen.returnScreen = 1;
                    MailMainScreen.replyToMessage(this.mailScreen);
                }

                if (this.selectedIndex == 2 && !this.isRobot) {
                    this.mailScreen.returnScreen = 1;
                    MailMainScreen.forwardMessage(this.mailScreen);
                }

                // Example: in the partial list position 3 is id 20, which is position 4 in the
                // full list, so 3 becomes 4; positions 0 to 2 match in both lists.
                if (this.senderInBook && this.selectedIndex > 2) {
                    fullIndex = this.selectedIndex + 1;
                } else {
                    fullIndex = this.selectedIndex;
                }

                // The robot list keeps only full positions 0 and 4–8, so robot 1 (id 20) becomes 4
                // and robot 5 (id 228) becomes 8. This replaces any senderInBook shift.
                if (this.isRobot && this.selectedIndex > 0) {
                    fullIndex = this.selectedIndex + 3;
                }

                // Cases 0 to 2 were handled above and only end the switch. Case 3 is reached only
                // from the full list, since both shorter lists map past it.
                switch (fullIndex) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    case 3:
                        // The first address book entry is selected and its container redrawn
                        // before contactForm gets the sender's name and address with mode 2.
                        this.mailScreen.addressBook.selected = 0;
                        this.mailScreen.addressBookContainer.drawBackground();
                        this.mailScreen.contactForm.setValues(this.mailScreen.mailList.getFromName(), this.mailScreen.mailList.getFrom(), 2);
                        break;
                    case 4:
                        // A false answer from askYesNo returns at once, leaving the message and
                        // list untouched; cases 5 to 7 follow the same pattern.
                        if (!this.mailScreen.askYesNo(MailMainScreen.getStrings()[86], this, 1)) {
                            return;
                        }

                        // Cases 4 and 7 differ only in the third argument to deleteMessage, false
                        // here and true in case 7.
                        this.mailScreen.deleteMessage(this.mailScreen.mailList.getMessageId(), this.mailScreen.mailList.getRecordId(), false);
                        // After each change the list's items are cleared and listContainer renders
                        // again.
                        this.mailScreen.mailList.items = null;
                        this.mailScreen.listContainer.render();
                        break;
                    case 5:
                        if (!this.mailScreen.askYesNo(MailMainScreen.getStrings()[86], this, 1)) {
                            return;
                        }

                        this.mailScreen.deleteOnPhone(0, this.mailScreen.mailList.getMessageId(), this.mailScreen.mailList.getRecordId());
                        this.mailScreen.mailList.items = null;
                        this.mailScreen.listContainer.render();
                        break;
                    case 6:
                        if (!this.mailScreen.askYesNo((new StringBuffer()).append(MailMainScreen.getStrings()[121]).append("?").toString(), this, 1)) {
                            return;
                        }

                        // The inMailingList flag switches the target from all messages to the robot
                        // folder.
                        String folderId = "ALL";
                        if (this.mailScreen.inMailingList) {
                            folderId = "ROBOT";
                        }

                        // deleteMessageByIds takes a folder name rather than the selected
                        // message's ids.
                        this.mailScreen.deleteMessageByIds(folderId, false);
                        this.mailScreen.mailList.items = null;
                        this.mailScreen.listContainer.render();
                        break;
                    case 7:
                        if (!this.mailScreen.askYesNo(MailMainScreen.getStrings()[86], this, 1)) {
                            return;
                        }

                        this.mailScreen.deleteMessage(this.mailScreen.mailList.getMessageId(), this.mailScreen.mailList.getRecordId(), true);
                        this.mailScreen.mailList.items = null;
                        this.mailScreen.listContainer.render();
                        break;
                    case 8:
                        // Case 8 asks for no confirmation; it removes the wmail_new1 record store,
                        // then clears and redraws the list like the other cases.
                        IoUtils.deleteStore("wmail_new1");
                        this.mailScreen.mailList.items = null;
                        this.mailScreen.listContainer.render();
                }
                return;
            }
        } catch (Exception ex) {
        }

    }
}
