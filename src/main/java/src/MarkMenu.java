package src;

final class MarkMenu extends FocusableItem {
   private final MailMainScreen app;

   MarkMenu(MailMainScreen app, int x, int y, int w, int h) {
      // The size is always 128 by 80, whatever w and h are passed.
      super(app, x, y, 128, 80);
      this.app = app;
      super.columns = 3;
      super.itemHeight = 30;
      if(GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
         super.columns = 3;
         super.itemHeight = 30;
      }

      
      MenuIcon[] icons = new MenuIcon[]{MailMainScreen.getIconMail(), MailMainScreen.getIconCheck()};
      int[] ids = new int[]{151, 121};
      
      super.options = icons;
      super.labelIds = ids;
   }

   public final void onKey(int key) {
      try {
         // Resets folderIndex and inMailingList on every key, before the key is handled.
         this.app.folderIndex = 0;
         this.app.inMailingList = false;
         super.onKey(key);
         if(key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
            this.goBack();
         }

         if(key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) {
            MailItem item;
            switch(super.selectedIndex) {
            case 0:
               for(int index = 0; index < this.app.serverList.items.size(); ++index) {
                  item = (MailItem)this.app.serverList.items.elementAt(index);
                  // Every item in serverList gets mark "R". ItemListScreen draws it as a star, but
                  // only when headersFirst is set.
                  item.mark = "R";
                  this.app.serverList.items.setElementAt(item, index);
               }

               break;
            case 1:
               for(int index = 0; index < this.app.serverList.items.size(); ++index) {
                  item = (MailItem)this.app.serverList.items.elementAt(index);
                  // Mark "D" is drawn as a check icon under the same condition.
                  item.mark = "D";
                  this.app.serverList.items.setElementAt(item, index);
               }

               break;
            }

            // Any select key closes the menu, even with an index that matches no case.
            this.goBack();
         }

      } catch (Exception ex) {
         ;
      }
   }

   
}
