package src;

final class InboxMenu extends SelectableScreen {
   private final MainCanvas host;

    InboxMenu(MainCanvas host, int x, int y, int width, int height) {
      // The width and height arguments are ignored, so this menu is always 138 by 100.
      super(host, x, y, 138, 100);
      this.host = host;
      SIconBitmap = 2;
      CIconBitmap = 46;
      if(AppCanvas.layoutMode < AppCanvas.layoutLimit) {
         SIconBitmap = 4;
         CIconBitmap = 20;
      }
      Option[] items = new Option[]{MainCanvas.optionSelect(), MainCanvas.optionBack(), MainCanvas.optionDelete(), MainCanvas.optionCancel()};
      // One string id per option, in the same order as items.
      int[] labels = new int[]{5, 24, 20, 22};
      options = items;
      labelIds = labels;
   }

    public final void onCommand(int i) {
      try {
         super.onCommand(i);
         // Select or OK returns the cursor to where it was when the menu was shown.
         if(i == MainCanvas.getSelectId() || i == MainCanvas.getOkId()) {
            this.restorePosition();
         }

         // The back and menu ids both act on the highlighted row.
         if(i == MainCanvas.getBackId() || i == MainCanvas.getMenuId()) {
            MessageItem bsInboxItem;
            switch(selectedIndex) {
            case 0:
               host.messageForm.searchField.setText("");
               bsInboxItem = (MessageItem)host.inbox.messages.elementAt(host.inbox.messageIndex);
               host.messageForm.list.open(bsInboxItem.body);
               host.folders.reset();
               MainCanvas.getMidlet(this.host).pageSize = 0;
               host.composeIndex = 0;
               host.mainScreen.select(0);
               break;
            case 1:
               host.composer.folderIndex = 0;
               host.composer.open(false);
               break;
            case 2:
               // After a removal, an index equal to the new size would point past the end, so it
               // steps back one. Removing the only message leaves it at -1.
               if(host.confirm(MainCanvas.getStrings()[43], this, 2)) {
                  host.inbox.messages.removeElementAt(host.inbox.messageIndex);
                  if(host.inbox.messages.size() == host.inbox.messageIndex) {
                    host.inbox.messageIndex--;
                  }
               }

               // Reload and redisplay run whether or not the deletion was confirmed.
               host.inbox.reload();
               host.messageList.onShow();
               break;
            default:
               if(selectedIndex == 3) {
                  this.restorePosition();
                  return;
               }
            }
         }
      } catch (Exception e) {
         ;
      }

   }
}
