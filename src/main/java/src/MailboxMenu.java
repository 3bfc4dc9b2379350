package src;

/**
 * Context menu for the open message. show() picks one of three item lists, and handleAction maps
 * the chosen position back to a position in the full list.
 */
final class MailboxMenu extends FocusableItem {

    private boolean hasSavedGame;
    private boolean isRobot;
    private MenuIcon[] fullItems;
    private int[] fullItemIds;
    private MenuIcon[] partialItems;
    private int[] partialItemIds;
    private MenuIcon[] robotItems;
    private int[] robotItemIds;
    private int[] trimmedItemIds;
    private final MailMainScreen game;

    MailboxMenu(MailMainScreen game, int x, int y, int width, int height) {
        // The width argument is ignored, so this menu is always 128 wide.
        super(game, x, y, 128, height);
        this.game = game;
        this.fullItems = new MenuIcon[]{MailMainScreen.getIconPlus(), MailMainScreen.getIconFolderSel(), MailMainScreen.getIconFolderSel(), MailMainScreen.getIconStarSel(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconPlus()};
        this.fullItemIds = new int[]{17, 18, 183, 19, 20, 129, 121, 36, 228};
        this.partialItems = new MenuIcon[]{MailMainScreen.getIconPlus(), MailMainScreen.getIconFolderSel(), MailMainScreen.getIconFolderSel(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconPlus()};
        this.partialItemIds = new int[]{17, 18, 183, 20, 129, 121, 36, 228};
        this.robotItems = new MenuIcon[]{MailMainScreen.getIconPlus(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconPlus()};
        this.robotItemIds = new int[]{17, 20, 129, 121, 36, 228};
        this.columns = 3;
        this.itemHeight = 48;
        // Columns stay at 3 either way. Only the row height shrinks, from 48 to 30, on layouts
        // below LAYOUT_5.
        if (GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
            this.columns = 3;
            this.itemHeight = 30;
        }
        this.options = this.fullItems;
        this.labelIds = this.fullItemIds;
    }

    @Override
    public final void render() {
        try {
            // Senders whose address starts with "robot@" get the short robot list. This check wins
            // over hasSavedGame.
            this.isRobot = this.game.mailView.getAddress().startsWith("robot@");
            // A saved entry exists when searchPanel finds one for this address and title. That
            // list drops id 19.
            this.hasSavedGame = this.game.searchPanel.findAddress(this.game.mailView.getAddress(), this.game.mailView.getTitle()) != null;
            if (this.isRobot) {
                this.options = this.robotItems;
                this.labelIds = this.robotItemIds;
            } else if (this.hasSavedGame) {
                this.options = this.partialItems;
                this.labelIds = this.partialItemIds;
            } else {
                this.options = this.fullItems;
                this.labelIds = this.fullItemIds;
            }

            // While refreshing, the last id is cut from the id array, but the icon array keeps its
            // full length.
            if (this.game.refreshing) {
                this.trimmedItemIds = new int[this.labelIds.length - 1];
                System.arraycopy(this.labelIds, 0, this.trimmedItemIds, 0, this.trimmedItemIds.length);
                this.labelIds = this.trimmedItemIds;
            }

            // Any exception above is swallowed, so a failure before this call leaves the menu
            // unshown.
            super.render();
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onKey(int key) {
        try {
            this.game.selectedItem = 0;
            super.onKey(key);
            if (key == MailMainScreen.getKeyCodeC() || key == MailMainScreen.getKeyCodeD()) {
                this.goBack();
            }

            if (key == MailMainScreen.drawBorder() || key == MailMainScreen.getKeyCodeA()) {
                int fullIndex;
                // Position 0 is the same action in all three lists, so no remapping is needed
                // here.
                if (this.selectedIndex == 0) {
                    if (this.game.attachmentBar != null) {
                        this.game.attachmentBar.setMessage(this.game.mailView.getPriority(), this.game.mailView.getTitle(), this.game.mailView.getLogin(), this.game.mailView.getIcon(), this.game.mailView.getParams(), this.game.mailView.getType(), this.game.mailView.getStatus(), this.game.mailView.getSubject(), this.game.mailView.getBody(), this.game.mailView.getSender(), this.game.mailView.getPayload(), this.game.mailView.getDate(), this.game.mailView.getTime(), this.isRobot, this.game.mailView.getAddress());
                    }

                    this.game.mailView.markRead();
                }

                // Positions 1 and 2 only mean reply and forward in the non-robot lists. In the
                // robot list they fall through to the switch.
                if (this.selectedIndex == 1 && !this.isRobot) {
                    this.game.returnScreen = 1;
                    MailMainScreen.replyToMessage(this.game);
                }

                if (this.selectedIndex == 2 && !this.isRobot) {
                    this.game.returnScreen = 1;
                    MailMainScreen.forwardMessage(this.game);
                }

                // The switch is keyed by position in the full list. The partial list lacks full
                // position 3, so later positions shift by one: partial 3 (id 20) becomes 4, and
                // partial 7 (id 228) becomes 8.
                if (this.hasSavedGame && this.selectedIndex > 2) {
                    fullIndex = this.selectedIndex + 1;
                } else {
                    fullIndex = this.selectedIndex;
                }

                // The robot list keeps only full positions 0 and 4–8, so robot 1 (id 20) becomes 4
                // and robot 5 (id 228) becomes 8. This replaces any saved-game shift.
                if (this.isRobot && this.selectedIndex > 0) {
                    fullIndex = this.selectedIndex + 3;
                }

                // Positions 0–2 were handled above.
                switch (fullIndex) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    case 3:
                        this.game.searchPanel.selected = 0;
                        this.game.settingsContainer.drawBackground();
                        this.game.folderPanel.setValues(this.game.mailView.getTitle(), this.game.mailView.getAddress(), 2);
                        break;
                    case 4:
                        // If the dialog returns false, nothing is deleted and the list is not
                        // shown again.
                        if (!this.game.showWaitDialog(MailMainScreen.getStrings()[86], this, 1)) {
                            return;
                        }

                        this.game.deleteMessage(this.game.mailView.getPriority(), this.game.mailView.getStatus(), false);
                        this.game.mailView.items = null;
                        this.game.listContainer.render();
                        break;
                    case 5:
                        if (!this.game.showWaitDialog(MailMainScreen.getStrings()[86], this, 1)) {
                            return;
                        }

                        this.game.onDeleteDone(0, this.game.mailView.getPriority(), this.game.mailView.getStatus());
                        this.game.mailView.items = null;
                        this.game.listContainer.render();
                        break;
                    case 6:
                        if (!this.game.showWaitDialog((new StringBuffer()).append(MailMainScreen.getStrings()[121]).append("?").toString(), this, 1)) {
                            return;
                        }

                        // The refreshing flag switches the target from all messages to the robot
                        // folder.
                        String folderId = "ALL";
                        if (this.game.refreshing) {
                            folderId = "ROBOT";
                        }

                        this.game.deleteMessageByIds(folderId, false);
                        this.game.mailView.items = null;
                        this.game.listContainer.render();
                        break;
                    case 7:
                        if (!this.game.showWaitDialog(MailMainScreen.getStrings()[86], this, 1)) {
                            return;
                        }

                        this.game.deleteMessage(this.game.mailView.getPriority(), this.game.mailView.getStatus(), true);
                        this.game.mailView.items = null;
                        this.game.listContainer.render();
                        break;
                    case 8:
                        IoUtils.deleteStore("wmail_new1");
                        this.game.mailView.items = null;
                        this.game.listContainer.render();
                }
                // Select keys end here. Other keys only get the base handling and the focus
                // restore above.
                return;
            }
        } catch (Exception ex) {
        }

    }
}
