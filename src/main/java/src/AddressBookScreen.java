/*
 * Shows the address book as a list of Contact rows kept in the record store "wmail_addrbook1". Row
 * 0 is always an extra entry built from string 40, not a stored contact. isEnabled loads and
 * parses the record, and adds a Support contact when nothing was stored. saveBook writes rows 1
 * onward back, and goBack and the back keys save before leaving. pickRecipient removes row 0 and
 * sets composing, so that onKey copies the chosen address into the compose form, reinserts row 0
 * and returns to the form.
 */
package src;

import java.util.Vector;

final class AddressBookScreen extends ItemListScreen {
    /**
     * True while the list is used to choose a recipient for the compose form; set by pickRecipient
     * and cleared when onKey returns to the form.
     */
    private boolean composing;
    /**
     * Taken from pickRecipient and passed back to composeForm.show; render clears it, and onKey
     * uses it to choose soft key set 128 instead of 27.
     */
    private boolean isDraft;
    private final MailMainScreen mainScreen;
    
    AddressBookScreen(final MailMainScreen mainScreen, final int x, final int y, final int w, final int h) {
        super(mainScreen, x, y, w, h);
        this.mainScreen = mainScreen;
        this.composing = false;
        // Pixel offsets used by ItemListScreen.paint for each row; titleY of -1 puts the name one
        // pixel above the row top.
        this.rowHeight = 31;
        this.iconX = 7;
        this.iconY = 2;
        this.textX = 40;
        this.titleY = -1;
        this.subtitleY = 11;
        
        // On layouts below LAYOUT_5 the icon x becomes -1 and text starts at 24 instead of 40.
        if (GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
            this.iconX = -1;
            this.textX = 24;
        }
    }
    
    public final void pickRecipient(final boolean isDraft) {
        this.isDraft = isDraft;
        mainScreen.hasNextPage = false;
        mainScreen.hasPrevPage = false;
        // isActive also resets the address scroll; when no list is loaded yet, isEnabled builds it
        // from the store and its return value is ignored.
        if (!this.isActive()) {
            this.isEnabled();
        }
        // Drops the extra row 0 so only real contacts can be picked; onKey puts it back when
        // picking ends.
        if (super.items.size() > 0) {
            super.items.removeElementAt(0);
        }
        this.composing = true;
        super.render();
        // With no contacts to pick, soft key set -1 is drawn instead of 0.
        if (super.items.size() == 0) {
            MailMainScreen.drawSoftKeysFor(mainScreen, -1, 2);
        }
        else {
            MailMainScreen.drawSoftKeysFor(mainScreen, 0, 2);
        }
    }
    
    public final void render() {
        this.isDraft = false;
        super.render();
        mainScreen.hasNextPage = false;
        mainScreen.hasPrevPage = false;
        // Row 0, the extra entry, gets soft key set 0; contact rows get set 25.
        if (super.selected == 0) {
            MailMainScreen.drawSoftKeysFor(mainScreen, 0, 2);
        }
        else {
            MailMainScreen.drawSoftKeysFor(mainScreen, 25, 2);
        }
    }
    
    final void goBack() {
        this.saveBook();
        super.goBack();
    }
    
    public final boolean isEnabled() {
        try {
            // A null array means no record exists. A short record, such as the 1-byte marker from
            // saveBook, makes parseBook return null, and that becomes an empty Vector.
            final byte[] bytes = IoUtils.loadBytes("wmail_addrbook1");
            super.items = this.parseBook(bytes);
            if (bytes == null || super.items == null || super.items.size() == 0) {
                super.items = new Vector(2);
            }
            
            final Contact contact = new Contact(mainScreen, null);
            contact.name = MailMainScreen.getStrings()[40];
            contact.address = " ";
            super.items.insertElementAt(contact, 0);
            // A stored but empty book, such as the 1-byte marker, gets no Support row; only a
            // missing record does.
            if (bytes == null) {
                final Contact supportContact = new Contact(mainScreen, null);
                supportContact.name = "Support";
                supportContact.address = "support@mailsite.example";
                super.items.insertElementAt(supportContact, 1);
            }
        }
        catch (Exception ex) {}
        // Exceptions inside are swallowed, so items keeps whatever was built before the failure.
        return true;
    }
    
    // Records are 162 bytes: a zero-padded name followed by a zero-padded address
    private Vector parseBook(final byte[] record) {
        Vector contacts = null;
        
        // Records of 160 bytes or fewer give null. count is length / 162, so a trailing partial
        // record is ignored; e.g. 400 bytes gives 2 contacts.
        if (record != null && record.length > 160) {
            try {
                int count = 0;
                if (record != null) {
                    count = record.length / 162;
                }
                contacts = new Vector(count + 1);
                
                int next;
                // start and pos both move to next after each contact. Each pass scans the name to
                // its zero, skips zero padding to the address, reads the address to its zero, then
                // skips padding to the next record.
                for (int start = 0, pos = 0, index = 0; index < count && start < record.length; ++index, start = next, pos = start) {
                    final Contact contact = new Contact(mainScreen, null);
                    int nameEnd;
                    for (nameEnd = pos; record[nameEnd] != 0; ++nameEnd) {}
                    // Names go through IoUtils.decode, but addresses use the platform
                    // default charset. saveBook writes them the same two ways.
                    contact.name = IoUtils.decode(record, start, nameEnd - start);
                    int addressStart;
                    for (addressStart = nameEnd + 1; record[addressStart] == 0; ++addressStart) {}
                    int addressEnd;
                    for (addressEnd = addressStart; record[addressEnd] != 0; ++addressEnd) {}
                    contact.address = new String(record, addressStart, addressEnd - addressStart);
                    for (next = addressEnd + 1; next < record.length && record[next] == 0; ++next) {}
                    pos = next;
                    contacts.addElement(contact);
                }
            }
            catch (Exception ex) {
                // Any exception during the scan discards the contacts parsed so far, and null is
                // returned.
                contacts = null;
            }
        }
        return contacts;
    }
    
    /**
     * Checks address and then name for each row in one pass, so the first row matching either
     * wins; row 0 is skipped. Returns the stored name, or null when nothing matches.
     */
    public final String findContactName(final String address, final String name) {
        try {
            if (super.items == null) {
                // With no list loaded, the record is read only to check it holds at least 161
                // bytes before the list that isEnabled builds is searched.
                final byte[] record = IoUtils.loadBytes("wmail_addrbook1");
                this.isEnabled();
                if (record == null || super.items == null || record.length < 161) {
                    return null;
                }
            }
            for (int i = 1; i < super.items.size(); ++i) {
                final Contact contact = (Contact)super.items.elementAt(i);
                if (address.equals(contact.address)) {
                    return contact.name;
                }
                if (name.equals(contact.name)) {
                    return contact.name;
                }
            }
        }
        catch (Exception ex) {}
        return null;
    }
    
    final void saveBook() {
        try {
            // size counts row 0, so size - 1 contacts are written.
            final int size = super.items.size();
            byte[] record;
            if (size < 2) {
                // Only the extra row is left, so a 1-byte marker is stored. isEnabled treats it as
                // an existing but empty book.
                record = new byte[] { 1 };
            }
            else {
                // Each contact takes two 81-byte fields. E.g. 3 rows give 2 contacts in 324 bytes,
                // with names at offsets 0 and 162 and addresses at 81 and 243.
                record = new byte[162 * (size - 1)];
                byte[] bytes;
                Contact contact;
                // offset gains 81 here and 81 inside the body, 162 per contact.
                for (int i = 1, offset = 0; i < size; ++i, offset += 81) {
                    contact = (Contact)super.items.elementAt(i);
                    bytes = IoUtils.toBytes(contact.name);
                    
                    // A name or address is cut to 80 bytes, so each field keeps a closing zero.
                    System.arraycopy(bytes, 0, record, offset, Math.min(bytes.length, 80));
                    
                    for (int j = offset + bytes.length; j < offset + 81; ++j) {
                        record[j] = 0;
                    }
                    offset += 81;
                    bytes = contact.address.getBytes();
                    
                    System.arraycopy(bytes, 0, record, offset, Math.min(bytes.length, 80));
                    
                    for (int k = offset + bytes.length; k < offset + 81; ++k) {
                        record[k] = 0;
                    }
                }
            }
            // Written on the marker path as well, so the stored record is always replaced.
            IoUtils.saveBytes("wmail_addrbook1", record);
        }
        catch (Exception ex) {}
    }
    
    final void drawExtras() {
        try {
            mainScreen.textRenderer.setColor(0);
            mainScreen.textRenderer.setBold(false);
            mainScreen.textRenderer.setFontIndex(0);
            // Two centred lines shown when the list is null or empty: string 41 one glyph height
            // above the vertical centre, string 42 at the centre.
            mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[41], super.left + super.width / 2, super.top + super.height / 2 - mainScreen.textRenderer.glyphHeight(), TextRenderer.ALIGN_CENTER);
            mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[42], super.left + super.width / 2, super.top + super.height / 2, TextRenderer.ALIGN_CENTER);
        }
        catch (Exception ex) {}
    }
    
    /**
     * While picking, the select keys copy the chosen address into the compose form and are
     * rewritten to the back key, so they take the same exit path as the two back keys.
     */
    public final void onKey(int key) {
        try {
            // Keeps the mode from before this key, because leaving picking clears composing before
            // the soft keys are chosen at the end.
            final boolean wasComposing = this.composing;
            boolean handled = false;
            if (this.composing) {
                // Select and fire copy the highlighted contact's address and then act as back;
                // with no items, the key stays as pressed.
                if ((key == MailMainScreen.getKeyFire() || key == MailMainScreen.getKeySelect()) && super.items.size() > 0) {
                    mainScreen.composeForm.addressField.setText(((ListItem)super.items.elementAt(super.selected)).getAddress());
                    key = MailMainScreen.getKeyBack();
                }
                if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
                    this.composing = false;
                    final Contact contact = new Contact(mainScreen, null);
                    contact.name = MailMainScreen.getStrings()[40];
                    contact.address = "";
                    // Restores the extra row 0 removed in pickRecipient(boolean), this time with an empty
                    // address.
                    super.items.insertElementAt(contact, 0);
                    // DEVICE_TYPE_4 gets soft key set 0, other devices set 27.
                    if (GameCanvas.deviceType == GameCanvas.DEVICE_TYPE_4) {
                        MailMainScreen.drawSoftKeysFor(mainScreen, 0, 2);
                    }
                    else {
                        MailMainScreen.drawSoftKeysFor(mainScreen, 27, 2);
                    }
                    this.composing = false;
                    // Reopens compose with its draft flag and attachment, and moves focus from the
                    // topic to the address field, index 1.
                    mainScreen.composeForm.show(this.isDraft, mainScreen.composeForm.attachment);
                    mainScreen.composeForm.topicField.blur();
                    mainScreen.composeForm.focusedField = 1;
                    mainScreen.composeForm.addressField.focus();
                }
            }
            else {
                // Back in normal mode saves, shows the main container and returns without passing
                // the key to the list.
                if (key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
                    this.saveBook();
                    mainScreen.mainContainer.render();
                    return;
                }
                else if (key == MailMainScreen.getKeyFire() || key == MailMainScreen.getKeySelect()) {
                    handled = true;
                    // Row 0 opens the contact form; any other row opens the contact menu. handled
                    // skips the soft key update below.
                    if (super.selected == 0) {
                        mainScreen.contactForm.exitMode = 0;
                        mainScreen.contactForm.load(true);
                    }
                    else {
                        mainScreen.contactMenu.render();
                    }
                }
            }
            // Up and down move the selection here, after any picking exit has put row 0 back.
            super.onKey(key);
            if (handled) {
                return;
            }
            // After navigation, a contact row outside picking gets set 25. Row 0 gets set 0
            // normally, or, right after picking ended, 128 for a draft and 27 otherwise.
            final int softKey = this.isDraft ? 128 : 27;
            if (super.selected != 0 || this.composing) {
                if (!this.composing && !wasComposing) {
                    MailMainScreen.drawSoftKeysFor(mainScreen, 25, 2);
                }
                return;
            }
            MailMainScreen.drawSoftKeysFor(mainScreen, wasComposing ? softKey : 0, 2);
        }
        catch (Exception ex) {}
    }
}
