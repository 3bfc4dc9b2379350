package src;

import javax.microedition.lcdui.Display;

final class EntryEditScreen extends ItemGroup {

	private final MailMainScreen mainScreen;

	TextField2 keyField;

	TextField2 valueField;

	private int focusIndex;

	int exitMode;

	EntryEditScreen(MailMainScreen mainScreen, int x, int y, int width, int height) {
		super(mainScreen, x, y, width, height);
		this.mainScreen = mainScreen;
		this.focusIndex = 0;

		TextRenderer renderer = new TextRenderer();
		renderer.setFontIndex(1);

		int startY = y + (height - 2 * 20 - 20) / 2;
		if (GameCanvas.layoutType < GameCanvas.LAYOUT_3) {
			startY += 15;
		}

		keyField = new TextField2(mainScreen, x + 10, startY, width - 20, 20, 40, renderer);
		addChild(keyField);

		startY += 40;
		valueField = new TextField2(mainScreen, x + 10, startY, width - 20, 20, 40, renderer);
		addChild(valueField);
	}

	public final void load(boolean clear) {
		if (mainScreen.addressBook.selected == 0) {
			if (clear) {
				keyField.setText("");
				valueField.setText("");
			}
		} else {
			keyField.setText(((Contact) mainScreen.addressBook.items.elementAt(mainScreen.addressBook.selected)).name);
			valueField.setText(((Contact) mainScreen.addressBook.items.elementAt(mainScreen.addressBook.selected)).address);
		}

		super.render();
		MailMainScreen.drawSoftKeysFor(mainScreen, 0, 2);
	}

	public final void setValues(String name, String address, int exitMode) {
		this.exitMode = exitMode;
		mainScreen.addressBook.selected = 0;

		keyField.setText(name);
		valueField.setText(address);
		super.render();
		MailMainScreen.drawSoftKeysFor(mainScreen, 0, 2);
	}

	final void drawBackground() {
		super.focusIndex = focusIndex;
		super.drawBackground();
		mainScreen.bufferGraphics.setClip(left, top, width, height);

		mainScreen.textRenderer.setColor(0);
		mainScreen.textRenderer.setFontIndex(0);
		mainScreen.textRenderer.setBold(false);

		if (mainScreen.addressBook.selected == 0) {
			mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[44], keyField.left, top + 5, TextRenderer.ALIGN_LEFT);
		} else if (GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
			mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[45], (left + width) / 2, top + 5, TextRenderer.ALIGN_CENTER);
		} else {
			mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[45], keyField.left, top + 5, TextRenderer.ALIGN_LEFT);
		}

		mainScreen.textRenderer.setFontIndex(1);
		mainScreen.textRenderer.setBold(true);

		mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[68] + ":", keyField.left, keyField.top - 16, TextRenderer.ALIGN_LEFT);
		mainScreen.textRenderer.drawText(mainScreen.bufferGraphics, MailMainScreen.getStrings()[38], valueField.left, valueField.top - 16, TextRenderer.ALIGN_LEFT);
	}

	public final void onKey(int key) {
		if (key == MailMainScreen.getKeyUp()) {
			focusIndex = 0;
			valueField.drawSelectionBorder();
			keyField.show();
			return;
		}

		if (key == MailMainScreen.getKeyDown()) {
			focusIndex = 1;
			keyField.drawSelectionBorder();
			valueField.show();
			return;
		}

		if (key == MailMainScreen.getKeyBackSoft() || key == MailMainScreen.getKeyBack()) {
			valueField.restoreFocus();
			keyField.restoreFocus();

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

		if (key != MailMainScreen.getKeySelect()) {
			if (focusIndex == 0) {
				mainScreen.textBoxTarget = 5;
				MailMainScreen.getMidlet(mainScreen).composeBox.setTitle(MailMainScreen.getStrings()[68]);
				MailMainScreen.getMidlet(mainScreen).composeBox.setString(keyField.getText());
			} else {
				mainScreen.textBoxTarget = 6;
				MailMainScreen.getMidlet(mainScreen).composeBox.setTitle(MailMainScreen.getStrings()[38]);
				MailMainScreen.getMidlet(mainScreen).composeBox.setString(valueField.getText());
			}

			Display.getDisplay(MailMainScreen.getMidlet(mainScreen)).setCurrent(MailMainScreen.getMidlet(mainScreen).composeBox);
		}

		if (key == MailMainScreen.getKeySelect()) {
			boolean confirmed = mainScreen.askYesNo(MailMainScreen.getStrings()[144], this, 3);

			if (confirmed) {
				try {
					Contact contact;

					if (mainScreen.addressBook.selected == 0) {
						contact = new Contact(mainScreen, null);
						contact.name = keyField.getText();
						contact.address = valueField.getText();

						if (contact.name == null || contact.address == null || contact.name.equals("") || contact.address.equals("")) {
							mainScreen.showMessage(MailMainScreen.getStrings()[59], "", "", 4);
							load(false);
							return;
						}

						if (mainScreen.addressBook.findAddress(contact.address, contact.name) != null) {
							mainScreen.showMessage("Адрес/имя", "уже есть", "", 4);
							load(false);
							return;
						}

						if (mainScreen.addressBook.items == null) {
							mainScreen.addressBook.isEnabled();
						}

						mainScreen.addressBook.items.addElement(contact);
					} else {
						contact = (Contact) mainScreen.addressBook.items.elementAt(mainScreen.addressBook.selected);
						contact.name = keyField.getText();
						contact.address = valueField.getText();
					}

					keyField.restoreFocus();
					valueField.restoreFocus();
					mainScreen.addressBookContainer.render();
				} catch (Exception e) {
				}
			}
		}
	}
}
