package src;

final class InboxMenu extends SelectableScreen {
   private final MailMainScreen host;

    InboxMenu(MailMainScreen host, int x, int y, int width, int height) {
      // The width and height arguments are ignored, so this menu is always 138 by 100.
      super(host, x, y, 138, 100);
      this.host = host;
      columns = 2;
      itemHeight = 46;
      if(GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
         columns = 4;
         itemHeight = 20;
      }
      MenuIcon[] items = new MenuIcon[]{MailMainScreen.getIconReply(), MailMainScreen.getIconStar(), MailMainScreen.getIconCheck(), MailMainScreen.getIconClose()};
      // One string id per option, in the same order as items.
      int[] labels = new int[]{5, 24, 20, 22};
      options = items;
      labelIds = labels;
   }

    public final void onKey(int key) {
      try {
         super.onKey(key);
         // The back keys close the menu and restore the soft keys saved when it was shown.
         if(key == MailMainScreen.getKeyBackSoft() || key == MailMainScreen.getKeyBack()) {
            this.goBack();
         }

         // The left soft key and fire both act on the highlighted row.
         if(key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) {
            Contact contact;
            switch(selectedIndex) {
            case 0:
               host.composeForm.topicField.setText("");
               contact = (Contact)host.addressBook.items.elementAt(host.addressBook.selected);
               host.composeForm.addressField.setText(contact.address);
               host.bodyEditor.reset();
               MailMainScreen.getMidlet(this.host).attachmentCount = 0;
               host.folderIndex = 0;
               host.composeContainer.showChild(0);
               break;
            case 1:
               host.contactForm.exitMode = 0;
               host.contactForm.load(false);
               break;
            case 2:
               // After a removal, an index equal to the new size would point past the end, so it
               // steps back one. Removing the only contact leaves it at -1.
               if(host.askYesNo(MailMainScreen.getStrings()[43], this, 2)) {
                  host.addressBook.items.removeElementAt(host.addressBook.selected);
                  if(host.addressBook.items.size() == host.addressBook.selected) {
                    host.addressBook.selected--;
                  }
               }

               // Saving and redisplay run whether or not the deletion was confirmed.
               host.addressBook.saveBook();
               host.addressBookContainer.render();
               break;
            default:
               if(selectedIndex == 3) {
                  this.goBack();
                  return;
               }
            }
         }
      } catch (Exception e) {
         ;
      }

   }
}
