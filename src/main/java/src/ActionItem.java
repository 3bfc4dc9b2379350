package src;

final class ActionItem extends FocusableItem {
  private final MailMainScreen owner;

  ActionItem(MailMainScreen grid, int left, int top, int width, int height) {
    super(grid, left, top, 138, 100);
    owner = grid;
    mode = 2;
    itemSize = 46;
    if (GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
      mode = 4;
      itemSize = 20;
    }
    MenuIcon[] menuIcons = { MailMainScreen.getIconFolderSel(),
        MailMainScreen.getIconStarSel(), MailMainScreen.getIconCheck(), MailMainScreen.getIconSearchAlt() };
    int[] keyCodes = { 5, 24, 20, 22 };
    icons = menuIcons;
    itemCodes = keyCodes;
  }

  public final void handleCommand(int command) {
    try {
      super.handleCommand(command);
      if (command == MailMainScreen.getKeyCodeC()
          || command == MailMainScreen.getKeyCodeD()) {
        restoreFocus();
      }
      if (command != MailMainScreen.getKeyCodeB()
          && command != MailMainScreen.getKeyCodeA()) {
        return;
      }
      switch (selectedIndex) {
        case 0: {
          owner.composeForm.topicField.setText("");
          Contact searchItem = (Contact) ((ItemListScreen) owner.searchPanel).items
            .elementAt(owner.searchPanel.selected);
          owner.composeForm.addressField.setText(searchItem.address);
          owner.composeScreen.refresh();
          MailMainScreen.getMidlet(owner).pendingCount = 0;
          owner.selectedItem = 0;
          owner.composeContainer.setSelected(0);
          break;
        }
        case 1: {
          owner.folderPanel.mode = 0;
          owner.folderPanel.activate(false);
          break;
        }
        case 2: {
          if (owner.showWaitDialog(MailMainScreen.getStrings()[43], this, 2)) {
            ((ItemListScreen) owner.searchPanel).items.removeElementAt(owner.searchPanel.selected);
            if (((ItemListScreen) owner.searchPanel).items.size() == owner.searchPanel.selected) {
              owner.searchPanel.selected--;
            }
          }
          owner.searchPanel.refresh();
          owner.settingsContainer.show();
          break;
        }
        case 3: {
          restoreFocus();
          break;
        }
      }
    } catch (Exception e) {
    }
  }
}
