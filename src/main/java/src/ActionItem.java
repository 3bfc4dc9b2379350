/*
 * Shows a four-icon action menu for the selected address-book contact and runs the chosen action
 * when select or fire is pressed: reply to the contact, open the contact form, delete the contact
 * after a yes/no prompt, or close the menu. Back keys also close it, and FocusableItem restores
 * the soft keys it saved.
 */
package src;

final class ActionItem extends FocusableItem {
  private final MailMainScreen owner;

  ActionItem(MailMainScreen canvas, int left, int top, int width, int height) {
    // The size is fixed at 138 by 100 whatever width and height are passed. Layouts below LAYOUT_5
    // switch the grid from 2 columns of 46-pixel rows to 4 columns of 20-pixel rows.
    super(canvas, left, top, 138, 100);
    owner = canvas;
    columns = 2;
    itemHeight = 46;
    if (GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
      columns = 4;
      itemHeight = 20;
    }
    MenuIcon[] menuIcons = { MailMainScreen.getIconReply(),
        MailMainScreen.getIconStar(), MailMainScreen.getIconCheck(), MailMainScreen.getIconClose() };
    // These label string ids pair with menuIcons by position.
    int[] ids = { 5, 24, 20, 22 };
    options = menuIcons;
    labelIds = ids;
  }

  public final void onKey(int key) {
    try {
      super.onKey(key);
      if (key == MailMainScreen.getKeyBack()
          || key == MailMainScreen.getKeyBackSoft()) {
        goBack();
      }
      if (key != MailMainScreen.getKeySelect()
          && key != MailMainScreen.getKeyFire()) {
        return;
      }
      switch (selectedIndex) {
        case 0: {
          // Prefills a blank reply to the selected contact: an empty topic, the contact's address,
          // a cleared body and zero attachments. It then shows the first compose child.
          owner.composeForm.topicField.setText("");
          Contact contact = (Contact) owner.addressBook.items
            .elementAt(owner.addressBook.selected);
          owner.composeForm.addressField.setText(contact.address);
          owner.bodyEditor.reset();
          MailMainScreen.getMidlet(owner).attachmentCount = 0;
          owner.folderIndex = 0;
          owner.composeContainer.showChild(0);
          break;
        }
        case 1: {
          owner.contactForm.exitMode = 0;
          owner.contactForm.load(false);
          break;
        }
        case 2: {
          if (owner.askYesNo(MailMainScreen.getStrings()[43], this, 2)) {
            owner.addressBook.items.removeElementAt(owner.addressBook.selected);
            // If the last entry was removed, selected moves back one so it stays within the list.
            // The book is saved and redrawn whether or not the prompt was confirmed.
            if (owner.addressBook.items.size() == owner.addressBook.selected) {
              owner.addressBook.selected--;
            }
          }
          owner.addressBook.saveBook();
          owner.addressBookContainer.render();
          break;
        }
        case 3: {
          goBack();
          break;
        }
      }
    } catch (Exception e) {
    }
  }
}
