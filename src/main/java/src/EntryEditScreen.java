package src;

import javax.microedition.lcdui.Display;

final class EntryEditScreen extends ItemGroup {

	private final MailMainScreen midlet;

	TextField2 keyField;

	TextField2 valueField;

	private int focusIndex;

	int exitMode;

	EntryEditScreen(MailMainScreen midlet, int x, int y, int width, int height) {
		super(midlet, x, y, width, height);
		this.midlet = midlet;
		this.focusIndex = 0;

		TextRenderer renderer = new TextRenderer();
		renderer.setFontIndex(1);

		int startY = y + (height - 2 * 20 - 20) / 2;
		if (GameCanvas.layoutType < GameCanvas.LAYOUT_3) {
			startY += 15;
		}

		keyField = new TextField2(midlet, x + 10, startY, width - 20, 20, 40, renderer);
		addChild(keyField);

		startY += 40;
		valueField = new TextField2(midlet, x + 10, startY, width - 20, 20, 40, renderer);
		addChild(valueField);
	}

	public final void load(boolean clear) {
		if (midlet.searchPanel.selected == 0) {
			if (clear) {
				keyField.setText("");
				valueField.setText("");
			}
		} else {
			keyField.setText(((Contact) midlet.searchPanel.items.elementAt(midlet.searchPanel.selected)).name);
			valueField.setText(((Contact) midlet.searchPanel.items.elementAt(midlet.searchPanel.selected)).address);
		}

		super.render();
		MailMainScreen.drawSoftKeysFor(midlet, 0, 2);
	}

	public final void setValues(String key, String value, int exitMode) {
		this.exitMode = exitMode;
		midlet.searchPanel.selected = 0;

		keyField.setText(key);
		valueField.setText(value);
		super.render();
		MailMainScreen.drawSoftKeysFor(midlet, 0, 2);
	}

	final void drawBackground() {
		super.focusIndex = focusIndex;
		super.drawBackground();
		midlet.bufferGraphics.setClip(left, top, width, height);

		midlet.textRenderer.setColor(0);
		midlet.textRenderer.setFontIndex(0);
		midlet.textRenderer.setBold(false);

		if (midlet.searchPanel.selected == 0) {
			midlet.textRenderer.drawText(midlet.bufferGraphics, MailMainScreen.getStrings()[44], keyField.left, top + 5, TextRenderer.ALIGN_LEFT);
		} else if (GameCanvas.layoutType < GameCanvas.LAYOUT_5) {
			midlet.textRenderer.drawText(midlet.bufferGraphics, MailMainScreen.getStrings()[45], (left + width) / 2, top + 5, TextRenderer.ALIGN_CENTER);
		} else {
			midlet.textRenderer.drawText(midlet.bufferGraphics, MailMainScreen.getStrings()[45], keyField.left, top + 5, TextRenderer.ALIGN_LEFT);
		}

		midlet.textRenderer.setFontIndex(1);
		midlet.textRenderer.setBold(true);

		midlet.textRenderer.drawText(midlet.bufferGraphics, MailMainScreen.getStrings()[68] + ":", keyField.left, keyField.top - 16, TextRenderer.ALIGN_LEFT);
		midlet.textRenderer.drawText(midlet.bufferGraphics, MailMainScreen.getStrings()[38], valueField.left, valueField.top - 16, TextRenderer.ALIGN_LEFT);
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

		if (key == MailMainScreen.getKeyCodeD() || key == MailMainScreen.getKeyCodeC()) {
			valueField.restoreFocus();
			keyField.restoreFocus();

			if (exitMode == 1) {
				midlet.attachmentBar.render();
				return;
			}

			if (exitMode == 2) {
				midlet.listContainer.render();
				return;
			}

			goBack();
			return;
		}

		if (key != MailMainScreen.drawBorder()) {
			if (focusIndex == 0) {
				midlet.currentMode = 5;
				MailMainScreen.getMidlet(midlet).composeBox.setTitle(MailMainScreen.getStrings()[68]);
				MailMainScreen.getMidlet(midlet).composeBox.setString(keyField.getText());
			} else {
				midlet.currentMode = 6;
				MailMainScreen.getMidlet(midlet).composeBox.setTitle(MailMainScreen.getStrings()[38]);
				MailMainScreen.getMidlet(midlet).composeBox.setString(valueField.getText());
			}

			Display.getDisplay(MailMainScreen.getMidlet(midlet)).setCurrent(MailMainScreen.getMidlet(midlet).composeBox);
		}

		if (key == MailMainScreen.drawBorder()) {
			boolean saved = midlet.showWaitDialog(MailMainScreen.getStrings()[144], this, 3);

			if (saved) {
				try {
					Contact entry;

					if (midlet.searchPanel.selected == 0) {
						entry = new Contact(midlet, null);
						entry.name = keyField.getText();
						entry.address = valueField.getText();

						if (entry.name == null || entry.address == null || entry.name.equals("") || entry.address.equals("")) {
							midlet.showMessage(MailMainScreen.getStrings()[59], "", "", 4);
							load(false);
							return;
						}

						if (midlet.searchPanel.findAddress(entry.address, entry.name) != null) {
							midlet.showMessage("Адрес/имя", "уже есть", "", 4);
							load(false);
							return;
						}

						if (midlet.searchPanel.items == null) {
							midlet.searchPanel.isEnabled();
						}

						midlet.searchPanel.items.addElement(entry);
					} else {
						entry = (Contact) midlet.searchPanel.items.elementAt(midlet.searchPanel.selected);
						entry.name = keyField.getText();
						entry.address = valueField.getText();
					}

					keyField.restoreFocus();
					valueField.restoreFocus();
					midlet.settingsContainer.render();
				} catch (Exception e) {
				}
			}
		}
	}
}
