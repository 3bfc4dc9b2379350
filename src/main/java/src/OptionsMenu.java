/*
 * Popup menu of four actions on the message open in mailList. It can copy the message body into
 * the compose text box, delete the message from the phone after confirmation, or clear a whole
 * folder store after confirmation. The fourth entry, like the back keys, calls goBack.
 */
package src;

final class OptionsMenu extends FocusableItem {
   private final MailMainScreen app;

   OptionsMenu(MailMainScreen app, int x, int y, int w, int h) {
      super(app, x, y, 128, h);
      this.app = app;
      super.columns = 3;
      super.itemHeight = 48;
      // Below LAYOUT_5 entries are 30 pixels high instead of 48; columns stays 3 either way.
      if(GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
         super.columns = 3;
         super.itemHeight = 30;
      }

      
      MenuIcon[] icons = new MenuIcon[]{MailMainScreen.getIconMail(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconClose()};
      // Label ids pair with the icons by position.
      int[] ids = new int[]{17, 20, 121, 22};
      
      super.options = icons;
      super.labelIds = ids;
   }

   public final void onKey(int key) {
      try {
         // The base class handles navigation first, so selectedIndex already reflects this key.
         super.onKey(key);
         if(key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
            this.goBack();
         }

         if(key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) {
            switch(super.selectedIndex) {
            case 0:
               // Clears the attachments and puts the decoded message body into the editor screen
               // before starting compose.
               MailMainScreen.getMidlet(this.app).attachmentCount = 0;
               byte[] body = this.app.mailList.getBody();
               MailMainScreen.getMidlet(this.app).composeBox.setString(IoUtils.decode(body, 0, body.length));
               this.app.composeContainer.showChild(0);
               return;
            case 1:
               // Runs only when askYesNo confirms. Afterwards mailList.items is set to null and
               // the list container is rendered again.
               if(this.app.askYesNo(MailMainScreen.getStrings()[86], this, 1)) {
                  this.app.deleteOnPhone(this.app.folderIndex, this.app.mailList.getMessageId(), this.app.mailList.getRecordId());
                  this.app.mailList.items = null;
                  this.app.inMailingList = false;
                  this.app.listContainer.render();
               }

               return;
            case 2:
               if(this.app.askYesNo(MailMainScreen.getStrings()[121] + "?", this, 1)) {
                  String recordName;
                  // folderIndex 1 clears "wmail_4mails1"; any other value clears "wmail_out1".
                  if(this.app.folderIndex == 1) {
                     recordName = "wmail_4mails1";
                  } else {
                     recordName = "wmail_out1";
                  }

                  // After the store is cleared, a message is shown, folder counts are reloaded and
                  // mailList is emptied before the list is rendered again.
                  IoUtils.deleteStore(recordName);
                  this.app.showMessage(MailMainScreen.getStrings()[62], MailMainScreen.getStrings()[83], "", 1);
                  this.app.reloadCounts();
                  this.app.mailList.items = null;
                  this.app.listContainer.render();
               }

               return;
            case 3:
               this.goBack();
            }
         }

      } catch (Exception ex) {
         ;
      }
   }
}
