/*
 * Shows a two-field form for a contact's name and address. It adds a new contact when the address
 * book's selection is zero and edits the selected Contact otherwise. Up and Down move focus
 * between the fields. Other keys, apart from Select and the back keys, copy the focused field's
 * text into the midlet's compose box. Select asks for confirmation, then saves into the address
 * book's items. Back leaves both fields and returns to the screen picked by returnTarget.
 */
package src;

import static src.MailMainScreen.*;

import javax.microedition.lcdui.Display;

final class AccountEditScreen extends ItemGroup
{
	TextField2 nameField;
	TextField2 emailField;
	/**
	 * Set by open: 1 returns to the reader view, 2 to the list container, and any other value
	 * falls through to goBack.
	 */
	int returnTarget;
	/**
	 * 0 means the name field has focus and 1 the email field; drawBackground copies it into
	 * focusIndex.
	 */
	private int focusedField;
	private final MailMainScreen app;

	AccountEditScreen(MailMainScreen app, int x, int y, int width, int height)
	{
		super(app, x, y, width, height);
		this.app = app;
		focusedField = 0;

		TextRenderer renderer = new TextRenderer();
		renderer.setFontIndex(1);
		// Centres a 60-pixel block: the first 20-pixel field at startY and the second 40 below it.
		// With height 200 that puts startY at y + 70.
		int startY = y + (height - 40 - 20) / 2;
		if (GameCanvas.layoutType < GameCanvas.LAYOUT_3)
			startY += 15;
		addChild(nameField = new TextField2(app, x + 10, startY, width - 20, 20, 40, renderer));
		addChild(emailField = new TextField2(app, x + 10, startY + 40, width - 20, 20, 40, renderer));
	}

	/**
	 * When the selection is zero the fields are emptied only if clear is true; otherwise they are
	 * reloaded from the selected contact.
	 */
	public final void fillFields(boolean clear)
	{
		if (app.addressBook.selected == 0)
		{
			if (clear)
			{
				nameField.setText("");
				emailField.setText("");
			}
		}
		else
		{
			nameField.setText(((Contact) app.addressBook.items.elementAt(app.addressBook.selected)).name);
			emailField.setText(((Contact) app.addressBook.items.elementAt(app.addressBook.selected)).address);
		}
		render();
		drawSoftKeysFor(app, 0, 2);
	}

	public final void open(String name, String address, int returnScreen)
	{
		returnTarget = returnScreen;
		// Forcing the selection to zero makes the screen treat the given values as a new contact,
		// both for the title and for saving.
		app.addressBook.selected = 0;
		nameField.setText(name);
		emailField.setText(address);
		render();
		drawSoftKeysFor(app, 0, 2);
	}

	final void drawBackground()
	{
		focusIndex = focusedField;
		super.drawBackground();

		// Draw title row
		app.bufferGraphics.setClip(left, top, width, height);
		app.textRenderer.setFontIndex(0);
		app.textRenderer.setFontIndex(0);
		app.textRenderer.setBold(false);

		if (app.addressBook.selected == 0)
		{
			app.textRenderer.drawText(app.bufferGraphics, getStrings()[44], nameField.left, top + 5, TextRenderer.ALIGN_LEFT);
		}
		else
		{
			if ((GameCanvas.layoutType < GameCanvas.LAYOUT_5))
				app.textRenderer.drawText(app.bufferGraphics, getStrings()[45], (left + width) / 2, top + 5, TextRenderer.ALIGN_CENTER);
			else
				app.textRenderer.drawText(app.bufferGraphics, getStrings()[45], nameField.left, top + 5, TextRenderer.ALIGN_LEFT);
		}

		app.textRenderer.setFontIndex(1);
		app.textRenderer.setBold(true);

		app.textRenderer.drawText(app.bufferGraphics, getStrings()[68] + ':', nameField.left, nameField.top - 16, TextRenderer.ALIGN_LEFT);
		app.textRenderer.drawText(app.bufferGraphics, getStrings()[38], emailField.left, emailField.top - 16, TextRenderer.ALIGN_LEFT);
	}

	public final void onKey(int button)
	{

		if (button == getKeyUp())
		{
			focusedField = 0;

			emailField.blur();
			nameField.focus();
			return;
		}
		if (button == getKeyDown())
		{
			focusedField = 1;

			nameField.blur();
			emailField.focus();
			return;
		}

		if (button != getKeyBack() && button != getKeyBackSoft())
		{
			if (button != MailMainScreen.getKeySelect())
			{

				if (focusedField == 0)
				{
					// Records which field the compose box is editing, 5 for the name and 6 for the
					// address.
					app.textBoxTarget = 5;
					getMidlet(app).composeBox.setTitle(getStrings()[68]);
					getMidlet(app).composeBox.setString(nameField.getText());
				}
				else
				{
					app.textBoxTarget = 6;
					getMidlet(app).composeBox.setTitle(getStrings()[38]);
					getMidlet(app).composeBox.setString(emailField.getText());
				}

				Display.getDisplay(getMidlet(app)).setCurrent(getMidlet(app).composeBox);

			}

			// Save button
			if (button == MailMainScreen.getKeySelect())
			{
				boolean confirmed = app.askYesNo(getStrings()[144], this, 3);
				if (confirmed)
				{

					try
					{				
						if (app.addressBook.selected == 0)
						{
							// Add a new contact
							Contact contact = new Contact(app, null);
							contact.name = nameField.getText();
							contact.address = emailField.getText();
							// Check if name and address are not empty
							if (contact.name == null || contact.address == null || contact.name.equals("") || contact.address.equals(""))
							{
								app.showMessage(getStrings()[59], "", "", 4);
								fillFields(false);
								return;
							}
							// Check if contact doesn't already exist
							if (app.addressBook.findContactName(contact.address, contact.name) != null)
							{
								app.showMessage(getStrings()[234], getStrings()[207], "", 4);
								fillFields(false);
								return;
							}

							// Save data into memory
							if (app.addressBook.items == null)
								app.addressBook.isEnabled();
							app.addressBook.items.addElement(contact);
						}
						else
						{
							// Update the selected contact
							Contact contact = (Contact) app.addressBook.items.elementAt(app.addressBook.selected);
							contact.name = nameField.getText();
							contact.address = emailField.getText();
						}

						// Runs only after a successful add or update; any exception in the try
						// block skips this redraw and just returns.
						nameField.leave();
						emailField.leave();
						app.addressBookContainer.render();
						return;
						
					}
					catch (Exception e)
					{
					}
					return;
				}
			}
			return;
		}
		
		// go back
		emailField.leave();
		nameField.leave();
		// Back handling leaves both fields before routing, so focus state does not carry into the
		// next visit.
		if (returnTarget == 1)
		{
			app.readerView.render();
			return;
		}
		if (returnTarget == 2)
		{
			app.listContainer.render();
			return;
		}
		goBack();
	}
}
