package src;

import static src.MailMainScreen.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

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
		layout.setStyle(1);
		int centerY = y + (height - 40 - 20) / 2;
		if (GameCanvas.screenWidth < GameCanvas.mediumWidth)
			centerY += 15;
		addChild(loginField = new TextField2(app, x + 10, centerY, width - 20, 20, 40, layout));
		addChild(passwordField = new TextField2(app, x + 10, centerY + 40, width - 20, 20, 40, layout));
	}

	public final void fillFields(boolean clear)
	{
		if (app.storage.selectedAccountIndex == 0)
		{
			if (clear)
			{
				loginField.setText("");
				passwordField.setText("");
			}
		}
		else
		{
			loginField.setText(((Contact) app.storage.accounts.elementAt(app.storage.selectedAccountIndex)).login);
			passwordField.setText(((Contact) app.storage.accounts.elementAt(app.storage.selectedAccountIndex)).password);
		}
		render();
		setState(app, 0, 2);
	}

	public final void open(String login, String password, int returnScreen)
	{
		returnTarget = returnScreen;
		app.storage.selectedAccountIndex = 0;
		loginField.setText(login);
		passwordField.setText(password);
		render();
		setState(app, 0, 2);
	}

	final void drawBackground()
	{
		focusIndex = focusIndex3;
		super.drawBackground();

		// Draw title row
		((GameCanvas) app).graphics.setClip(left, top, width, height);
		((GameCanvas) app).painter.setFontSize(0);
		((GameCanvas) app).painter.setFontStyle(Font.STYLE_PLAIN);
		((GameCanvas) app).painter.setBold(false);

		if (app.storage.selectedAccountIndex == 0)
		{
			((GameCanvas) app).painter.drawText(((GameCanvas) app).graphics, getLabels()[44], loginField.left, top + 5, TextRenderer.ANCHOR);
		}
		else
		{
			if ((GameCanvas.screenWidth < GameCanvas.largeWidth))
				((GameCanvas) app).painter.drawText(((GameCanvas) app).graphics, getLabels()[45], (left + width) / 2, top + 5, 0);
			else
				((GameCanvas) app).painter.drawText(((GameCanvas) app).graphics, getLabels()[45], loginField.left, top + 5, TextRenderer.ANCHOR);
		}

		((GameCanvas) app).painter.setFontStyle(Font.STYLE_BOLD);
		((GameCanvas) app).painter.setBold(true);

		((GameCanvas) app).painter.drawText(((GameCanvas) app).graphics, getLabels()[68] + ':', loginField.left, loginField.top - 16, TextRenderer.ANCHOR);
		((GameCanvas) app).painter.drawText(((GameCanvas) app).graphics, getLabels()[38], passwordField.left, passwordField.top - 16, TextRenderer.ANCHOR);
	}

	public final void onKey(int button)
	{

		if (button == getKeyUp())
		{
			focusIndex3 = 0;

			passwordField.blur();
			loginField.focus();
			return;
		}
		if (button == getKeyDown())
		{
			focusIndex3 = 1;

			loginField.blur();
			passwordField.focus();
			return;
		}

		if (button != getKeyBack() && button != getKeyCancel())
		{
			if (button != getKeyFire())
			{

				if (focusIndex3 == 0)
				{
					app.pendingAction = 5;
					getMidlet(app).textBox.setTitle(getLabels()[68]);
					getMidlet(app).textBox.setString(loginField.getText());
				}
				else
				{
					app.pendingAction = 6;
					getMidlet(app).textBox.setTitle(getLabels()[38]);
					getMidlet(app).textBox.setString(passwordField.getText());
				}

				Display.getDisplay(getMidlet(app)).setCurrent(getMidlet(app).textBox);

			}

			// Save button
			if (button == getKeyFire())
			{
				boolean result = app.confirm(getLabels()[144], this, 3);
				if (result)
				{

					try
					{				
						if (app.storage.selectedAccountIndex == 0)
						{
							// Add a new account
							Contact account = new Contact(app, null);
							account.login = loginField.getText();
							account.password = passwordField.getText();
							// Check if login and password are not empty
							if (account.login == null || account.password == null || account.login.equals("") || account.password.equals(""))
							{
								app.showMessage(getLabels()[59], "", "", 4);
								fillFields(false);
								return;
							}
							// Check if account doesn't already exist
							if (app.storage.findAccount(account.password, account.login) != null)
							{
								app.showMessage(getLabels()[234], getLabels()[207], "", 4);
								fillFields(false);
								return;
							}

							// Save data into memory
							if (app.storage.accounts == null)
								app.storage.loadAccounts();
							app.storage.accounts.addElement(account);
						}
						else
						{
							// Update the selected account
							Contact account = (Contact) app.storage.accounts.elementAt(app.storage.selectedAccountIndex);
							account.login = loginField.getText();
							account.password = passwordField.getText();
						}

						loginField.close();
						passwordField.close();
						app.settingsScreen.show();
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
		passwordField.close();
		loginField.close();
		if (returnTarget == 1)
		{
			app.accountsScreen.show();
			return;
		}
		if (returnTarget == 2)
		{
			app.homeScreen.show();
			return;
		}
		goBack();
	}
}
