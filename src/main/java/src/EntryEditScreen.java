/*
 * Provides a two-field form for adding or editing an address-book contact: a name and an email
 * address. The value of addressBook.selected picks the case. When it is 0 the form makes a new
 * Contact, and any other index edits the Contact already stored at that index. load and setValues
 * fill the fields and draw the screen. onKey moves focus, sends typing to the midlet's composeBox
 * and, once the user confirms, writes the Contact back. exitMode decides which screen the back key
 * returns to.
 */
package src;

import javax.microedition.lcdui.Display;

final class EntryEditScreen extends ItemGroup {

	private final MailMainScreen mainScreen;

	TextField2 nameField;

	TextField2 emailField;

	private int focusedField;

	/**
	 * A value of 1 returns to readerView, 2 returns to listContainer, and any other value calls
	 * goBack.
	 */
	int exitMode;

	EntryEditScreen(MailMainScreen mainScreen, int x, int y, int width, int height) {
		super(mainScreen, x, y, width, height);
		this.mainScreen = mainScreen;
		this.focusedField = 0;

		TextRenderer renderer = new TextRenderer();
		renderer.setFontIndex(1);

		// Centres a block of two 20-pixel fields plus one 20-pixel gap. For example, height 200
		// gives (200 - 60) / 2 = 70 pixels below y, and layouts below LAYOUT_3 add another 15.
		int startY = y + (height - 2 * 20 - 20) / 2;
		if (GameCanvas.layoutType < GameCanvas.LAYOUT_3) {
			startY += 15;
		}

		nameField = new TextField2(mainScreen, x + 10, startY, width - 20, 20, 40, renderer);
		addChild(nameField);

		// The second field starts 40 pixels lower, which leaves 20 pixels under the first field
		// for the label that drawBackground puts 16 pixels above the email field.
		startY += 40;
		emailField = new TextField2(mainScreen, x + 10, startY, width - 20, 20, 40, renderer);
		addChild(emailField);
	}

	public final void load(boolean clear) {
		// Index 0 means a new contact, so the fields come from the stored Contact only when
		// selected is non-zero.
		if (mainScreen.addressBook.selected == 0) {
			// Passing false keeps what the user typed, which is how the validation failures in
			// onKey redraw the form without losing input.
			if (clear) {
				nameField.setText("");
				emailField.setText("");
			}
		} else {
			nameField.setText(((Contact) mainScreen.addressBook.items.elementAt(mainScreen.addressBook.selected)).name);
			emailField.setText(((Contact) mainScreen.addressBook.items.elementAt(mainScreen.addressBook.selected)).address);
		}

		super.render();
		MailMainScreen.drawSoftKeysFor(mainScreen, 0, 2);
	}

	public final void setValues(String name, String address, int exitMode) {
		this.exitMode = exitMode;
		// Resetting selected to 0 makes a later confirm add a new contact instead of overwriting
		// the one that was selected before.
		mainScreen.addressBook.selected = 0;

		nameField.setText(name);
		emailField.setText(address);
		super.render();
		MailMainScreen.drawSoftKeysFor(mainScreen, 0, 2);
	}

	final void drawBackground() {
		// The focus index is copied into ItemGroup before the base drawing so the highlighted
		// field matches focusedField.
		super.focusIndex = focusedField;
		super.drawBackground();
		mainScreen.bufferGraphics.setClip(left, top, width, height);

		mainScreen.textRenderer.setColor(0);
		mainScreen.textRenderer.setFontIndex(0);
		mainScreen.textRenderer.setBold(false);

		// String 44 titles a new entry and string 45 titles an edit; for an edit, layouts below
		// LAYOUT_5 centre the title instead of aligning it with the name field.
		if (mainScreen.addressBook.selected == 0) {
			mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[44], nameField.left, top + 5, TextRenderer.ALIGN_LEFT);
		} else if (GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
			mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[45], (left + width) / 2, top + 5, TextRenderer.ALIGN_CENTER);
		} else {
			mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[45], nameField.left, top + 5, TextRenderer.ALIGN_LEFT);
		}

		mainScreen.textRenderer.setFontIndex(1);
		mainScreen.textRenderer.setBold(true);

		mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[68] + ":", nameField.left, nameField.top - 16, TextRenderer.ALIGN_LEFT);
		mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[38], emailField.left, emailField.top - 16, TextRenderer.ALIGN_LEFT);
	}

	public final void onKey(int key) {
		if (key == MailMainScreen.getKeyUp()) {
			focusedField = 0;
			emailField.blur();
			nameField.focus();
			return;
		}

		if (key == MailMainScreen.getKeyDown()) {
			focusedField = 1;
			nameField.blur();
			emailField.focus();
			return;
		}

		if (key == MailMainScreen.getKeyBackSoft() || key == MailMainScreen.getKeyBack()) {
			emailField.leave();
			nameField.leave();

			if (exitMode == 1) {
				mainScreen.readerView.render();
				return;
			}

			if (exitMode == 2) {
				mainScreen.listContainer.render();
				return;
			}

			goBack();
			return;
		}

		// Any key that is not up, down, back or select opens the system text box. textBoxTarget
		// records which field is being edited: 5 for the name and 6 for the email.
		if (key != MailMainScreen.getKeySelect()) {
			if (focusedField == 0) {
				mainScreen.textBoxTarget = 5;
				MailMainScreen.getMidlet(mainScreen).composeBox.setTitle(MailMainScreen.getStrings()[68]);
				MailMainScreen.getMidlet(mainScreen).composeBox.setString(nameField.getText());
			} else {
				mainScreen.textBoxTarget = 6;
				MailMainScreen.getMidlet(mainScreen).composeBox.setTitle(MailMainScreen.getStrings()[38]);
				MailMainScreen.getMidlet(mainScreen).composeBox.setString(emailField.getText());
			}

			Display.getDisplay(MailMainScreen.getMidlet(mainScreen)).setCurrent(MailMainScreen.getMidlet(mainScreen).composeBox);
		}

		if (key == MailMainScreen.getKeySelect()) {
			// Nothing is saved unless askYesNo with string 144 returns true.
			boolean confirmed = mainScreen.askYesNo(MailMainScreen.getStrings()[144], this, 3);

			if (confirmed) {
				try {
					Contact contact;

					if (mainScreen.addressBook.selected == 0) {
						contact = new Contact(mainScreen, null);
						contact.name = nameField.getText();
						contact.address = emailField.getText();

						// Both values are required; on a null or empty value a message is shown
						// and load(false) redraws the form with the typed text kept.
						if (contact.name == null || contact.address == null || contact.name.equals("") || contact.address.equals("")) {
							mainScreen.showMessage(MailMainScreen.getStrings()[59], "", "", 4);
							load(false);
							return;
						}

						// A non-null result from findContactName counts as a duplicate, so the
						// entry is rejected before it is added.
						if (mainScreen.addressBook.findContactName(contact.address, contact.name) != null) {
							mainScreen.showMessage("Адрес/имя", "уже есть", "", 4);
							load(false);
							return;
						}

						if (mainScreen.addressBook.items == null) {
							mainScreen.addressBook.isEnabled();
						}

						mainScreen.addressBook.items.addElement(contact);
					} else {
						// An edit changes the stored Contact in place, so its position in items
						// stays the same.
						contact = (Contact) mainScreen.addressBook.items.elementAt(mainScreen.addressBook.selected);
						contact.name = nameField.getText();
						contact.address = emailField.getText();
					}

					// Both fields are left before the address-book container is rendered.
					// Exceptions while saving are swallowed, and in that case the form stays on
					// screen.
					nameField.leave();
					emailField.leave();
					mainScreen.addressBookContainer.render();
				} catch (Exception e) {
				}
			}
		}
	}
}
