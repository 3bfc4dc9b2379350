package src;

final class InboxMenu extends SelectableScreen {
   private final MailMainScreen host;

    InboxMenu(MailMainScreen host, int x, int y, int width, int height) {
      // The width and height arguments are ignored, so this menu is always 138 by 100.
      super(host, x, y, 138, 100);
      this.host = host;
      SIconBitmap = 2;
      CIconBitmap = 46;
      if(GameCanvas.layoutMode < GameCanvas.layoutLimit) {
         SIconBitmap = 4;
         CIconBitmap = 20;
      }
      MenuIcon[] items = new MenuIcon[]{MailMainScreen.optionSelect(), MailMainScreen.optionBack(), MailMainScreen.optionDelete(), MailMainScreen.optionCancel()};
      // One string id per option, in the same order as items.
      int[] labels = new int[]{5, 24, 20, 22};
      options = items;
      labelIds = labels;
   }

    public final void onCommand(int i) {
      try {
         super.onCommand(i);
         // Select or OK returns the cursor to where it was when the menu was shown.
         if(i == MailMainScreen.getSelectId() || i == MailMainScreen.getOkId()) {
            this.restorePosition();
         }

         // The back and menu ids both act on the highlighted row.
         if(i == MailMainScreen.getBackId() || i == MailMainScreen.getMenuId()) {
            Contact bsInboxItem;
            switch(selectedIndex) {
            case 0:
               host.messageForm.searchField.setText("");
               bsInboxItem = (Contact)host.inbox.messages.elementAt(host.inbox.messageIndex);
               host.messageForm.list.open(bsInboxItem.body);
               host.folders.reset();
               MailMainScreen.getMidlet(this.host).pageSize = 0;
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
               if(host.confirm(MailMainScreen.getStrings()[43], this, 2)) {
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
