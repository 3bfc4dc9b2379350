package src;

import static src.MailMainScreen.*;

import javax.microedition.lcdui.Display;

final class AccountEditScreen extends ItemGroup
{
	TextField2 loginField;
	TextField2 passwordField;
	int returnTarget;
	private int focusIndex3;
	private final MailMainScreen app;

	AccountEditScreen(MailMainScreen app, int x, int y, int width, int height)
	{
		super(app, x, y, width, height);
		this.app = app;
		focusIndex3 = 0;

		TextRenderer layout = new TextRenderer();
		layout.setFontIndex(1);
		int centerY = y + (height - 40 - 20) / 2;
		if (GameCanvas.layoutType < GameCanvas.LAYOUT_3)
			centerY += 15;
		addChild(loginField = new TextField2(app, x + 10, centerY, width - 20, 20, 40, layout));
		addChild(passwordField = new TextField2(app, x + 10, centerY + 40, width - 20, 20, 40, layout));
	}

	public final void fillFields(boolean clear)
	{
		if (app.searchPanel.selected == 0)
		{
			if (clear)
			{
				loginField.setText("");
				passwordField.setText("");
			}
		}
		else
		{
			loginField.setText(((Contact) app.searchPanel.items.elementAt(app.searchPanel.selected)).name);
			passwordField.setText(((Contact) app.searchPanel.items.elementAt(app.searchPanel.selected)).address);
		}
		render();
		drawSoftKeysFor(app, 0, 2);
	}

	public final void open(String login, String password, int returnScreen)
	{
		returnTarget = returnScreen;
		app.searchPanel.selected = 0;
		loginField.setText(login);
		passwordField.setText(password);
		render();
		drawSoftKeysFor(app, 0, 2);
	}

	final void drawBackground()
	{
		focusIndex = focusIndex3;
		super.drawBackground();

		// Draw title row
		app.bufferGraphics.setClip(left, top, width, height);
		app.textRenderer.setFontIndex(0);
		app.textRenderer.setFontIndex(0);
		app.textRenderer.setBold(false);

		if (app.searchPanel.selected == 0)
		{
			app.textRenderer.drawText(app.bufferGraphics, getStrings()[44], loginField.left, top + 5, TextRenderer.ALIGN_LEFT);
		}
		else
		{
			if ((GameCanvas.layoutType < GameCanvas.LAYOUT_5))
				app.textRenderer.drawText(app.bufferGraphics, getStrings()[45], (left + width) / 2, top + 5, TextRenderer.ALIGN_CENTER);
			else
				app.textRenderer.drawText(app.bufferGraphics, getStrings()[45], loginField.left, top + 5, TextRenderer.ALIGN_LEFT);
		}

		app.textRenderer.setFontIndex(1);
		app.textRenderer.setBold(true);

		app.textRenderer.drawText(app.bufferGraphics, getStrings()[68] + ':', loginField.left, loginField.top - 16, TextRenderer.ALIGN_LEFT);
		app.textRenderer.drawText(app.bufferGraphics, getStrings()[38], passwordField.left, passwordField.top - 16, TextRenderer.ALIGN_LEFT);
	}

	public final void onKey(int button)
	{

		if (button == getKeyUp())
		{
			focusIndex3 = 0;

			passwordField.drawSelectionBorder();
			loginField.show();
			return;
		}
		if (button == getKeyDown())
		{
			focusIndex3 = 1;

			loginField.drawSelectionBorder();
			passwordField.show();
			return;
		}

		if (button != getKeyCodeC() && button != getKeyCodeD())
		{
			if (button != MailMainScreen.drawBorder())
			{

				if (focusIndex3 == 0)
				{
					app.currentMode = 5;
					getMidlet(app).composeBox.setTitle(getStrings()[68]);
					getMidlet(app).composeBox.setString(loginField.getText());
				}
				else
				{
					app.currentMode = 6;
					getMidlet(app).composeBox.setTitle(getStrings()[38]);
					getMidlet(app).composeBox.setString(passwordField.getText());
				}

				Display.getDisplay(getMidlet(app)).setCurrent(getMidlet(app).composeBox);

			}

			// Save button
			if (button == MailMainScreen.drawBorder())
			{
				boolean result = app.showWaitDialog(getStrings()[144], this, 3);
				if (result)
				{

					try
					{				
						if (app.searchPanel.selected == 0)
						{
							// Add a new account
							Contact account = new Contact(app, null);
							account.name = loginField.getText();
							account.address = passwordField.getText();
							// Check if login and password are not empty
							if (account.name == null || account.address == null || account.name.equals("") || account.address.equals(""))
							{
								app.showMessage(getStrings()[59], "", "", 4);
								fillFields(false);
								return;
							}
							// Check if account doesn't already exist
							if (app.searchPanel.findAddress(account.address, account.name) != null)
							{
								app.showMessage(getStrings()[234], getStrings()[207], "", 4);
								fillFields(false);
								return;
							}

							// Save data into memory
							if (app.searchPanel.items == null)
								app.searchPanel.isEnabled();
							app.searchPanel.items.addElement(account);
						}
						else
						{
							// Update the selected account
							Contact account = (Contact) app.searchPanel.items.elementAt(app.searchPanel.selected);
							account.name = loginField.getText();
							account.address = passwordField.getText();
						}

						loginField.restoreFocus();
						passwordField.restoreFocus();
						app.settingsContainer.render();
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
		passwordField.restoreFocus();
		loginField.restoreFocus();
		if (returnTarget == 1)
		{
			app.attachmentBar.render();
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
