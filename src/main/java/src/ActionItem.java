package src;

final class ActionItem extends FocusableItem {
  private final MainCanvas owner;

  ActionItem(MainCanvas grid, int left, int top, int width, int height) {
    super(grid, left, top, 138, 100);
    owner = grid;
    mode = 2;
    itemSize = 46;
    if (BaseCanvas.layoutType < BaseCanvas.LAYOUT_5) {
      mode = 4;
      itemSize = 20;
    }
    MenuIcon[] menuIcons = { MainCanvas.getIconFolderSel(),
        MainCanvas.getIconStarSel(), MainCanvas.getIconCheck(), MainCanvas.getIconSearchAlt() };
    int[] keyCodes = { 5, 24, 20, 22 };
    icons = menuIcons;
    itemCodes = keyCodes;
  }

  public final void handleCommand(int command) {
    try {
      super.handleCommand(command);
      if (command == MainCanvas.getKeyCodeC()
          || command == MainCanvas.getKeyCodeD()) {
        restoreFocus();
      }
      if (command != MainCanvas.getKeyCodeB()
          && command != MainCanvas.getKeyCodeA()) {
        return;
      }
      switch (selectedIndex) {
        case 0: {
          owner.composeForm.topicField.setText("");
          Contact searchItem = (Contact) ((ListPanel) owner.searchPanel).items
            .elementAt(owner.searchPanel.selected);
          owner.composeForm.addressField.setText(searchItem.address);
          owner.composeScreen.refresh();
          MainCanvas.getMidlet(owner).pendingCount = 0;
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
          if (owner.showWaitDialog(MainCanvas.getStrings()[43], this, 2)) {
            ((ListPanel) owner.searchPanel).items.removeElementAt(owner.searchPanel.selected);
            if (((ListPanel) owner.searchPanel).items.size() == owner.searchPanel.selected) {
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
