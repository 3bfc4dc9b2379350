package src;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * Compose form with a topic field above an address field; focusedField 0 focuses the topic and 1 the
 * address.
 */
final class MessageForm extends ItemGroup
{

	TextField2 topicField;

	TextField2 addressField;

	int focusedField;

	public boolean isDraft;

	byte attachment[];

	private final MailMainScreen owner;

	MessageForm(MailMainScreen screen, int x, int y, int w, int h)
	{
		super(screen, x, y, w, h);
		owner = screen;
		focusedField = 0;
		TextRenderer renderer;
		(renderer = new TextRenderer()).setFontIndex(1);
		// Centers the two 20-pixel fields and the 20-pixel gap, 60 pixels in all. With h = 200 the
		// fields start 70 and 110 pixels below y.
		int fieldY = y + ((h - 40) - 20) / 2;
		addChild(topicField = new TextField2(owner, x + 10, fieldY, w - 20, 20, 100, renderer));
		fieldY += 20 + 20;
		addChild(addressField = new TextField2(owner, x + 10, fieldY, w - 20, 20, 100, renderer));
	}

	public final void show(boolean draft, byte data[])
	{
		attachment = data;
		isDraft = draft;
		super.render();
		if(owner.toServiceAddress)
		{
			addressField.setText("mail@mailer.example");
			addressField.focus();
		}
		int softKeys;
		// DEVICE_TYPE_4 gets soft key set 0; others get 27 for a new message and 128 for a draft,
		// the same as in onKey.
		if(GameCanvas.deviceType == GameCanvas.DEVICE_TYPE_4)
			softKeys = 0;
		else
			softKeys = !draft ? 27 : 128;
		MailMainScreen.drawSoftKeysFor(owner, softKeys, 2);
	}

	final void drawBackground()
	{
		// Copies focusedField into focusIndex before painting, so the highlight follows the focused
		// field.
		super.focusIndex = focusedField;
		super.drawBackground();
		owner.bufferGraphics.setClip(left, top, width, height);
		owner.textRenderer.setColor(0);
		owner.textRenderer.setFontIndex(0);
		owner.textRenderer.setBold(false);
		if(GameCanvas.layoutType < GameCanvas.LAYOUT_5)
		{
			owner.textRenderer.drawText(owner.bufferGraphics, MailMainScreen.getStrings()[145], addressField.left, addressField.top + 20, TextRenderer.ALIGN_LEFT);
		} else
		{
			owner.textRenderer.drawText(owner.bufferGraphics, MailMainScreen.getStrings()[isDraft ? 134 : 49], topicField.left, top + 5, TextRenderer.ALIGN_LEFT);
			owner.textRenderer.drawText(owner.bufferGraphics, MailMainScreen.getStrings()[50], addressField.left, addressField.top + 20, TextRenderer.ALIGN_LEFT);
			owner.textRenderer.drawText(owner.bufferGraphics, MailMainScreen.getStrings()[51], addressField.left, addressField.top + 35, TextRenderer.ALIGN_LEFT);
		}
		owner.textRenderer.setFontIndex(1);
		owner.textRenderer.setBold(true);
		owner.textRenderer.drawText(owner.bufferGraphics, MailMainScreen.getStrings()[39], topicField.left, topicField.top - 16, TextRenderer.ALIGN_LEFT);
		owner.textRenderer.drawText(owner.bufferGraphics, MailMainScreen.getStrings()[38], addressField.left, addressField.top - 16, TextRenderer.ALIGN_LEFT);
	}

	public final void onKey(int key)
	{
		int softKeys;
		if(GameCanvas.deviceType == GameCanvas.DEVICE_TYPE_4)
			softKeys = 0;
		else
			softKeys = !isDraft ? 27 : 128;
		MailMainScreen.drawSoftKeysFor(owner, softKeys, 2);
		if(key == MailMainScreen.getKeyUp())
		{
			// focusedField only moves between 0 and 1: up goes from the address to the topic and stays at
			// 0 on the topic.
			focusedField = focusedField <= 0 ? focusedField : 1 - focusedField;
			addressField.blur();
			topicField.focus();
			return;
		}
		if(key == MailMainScreen.getKeyDown())
		{
			// Down from the address leaves both fields and hands focus to addressBook.
			if(focusedField > 0)
			{
				topicField.leave();
				addressField.leave();
				owner.addressBook.pickRecipient(isDraft);
				return;
			} else
			{
				focusedField = 1 - focusedField;
				topicField.blur();
				addressField.focus();
				return;
			}
		} else
		if(key == MailMainScreen.getKeyBackSoft() || key == MailMainScreen.getKeyBack())
		{
			// Back returns to the list when an attachment is being sent, otherwise to
			// composeMenu.
			if(attachment != null)
			{
				owner.listContainer.render();
				return;
			}
			owner.composeMenu.render();
			return;
		}
		// Any other key except select opens the native text editor on the focused field.
		// textBoxTarget 3 marks the topic and 4 the address.
		if(key != MailMainScreen.getKeySelect())
		{
			if(focusedField == 0)
			{
				owner.textBoxTarget = 3;
				MailMainScreen.getMidlet(owner).composeBox.setTitle(MailMainScreen.getStrings()[39]);
				MailMainScreen.getMidlet(owner).composeBox.setString(topicField.getText());
			} else
			{
				owner.textBoxTarget = 4;
				MailMainScreen.getMidlet(owner).composeBox.setTitle(MailMainScreen.getStrings()[38]);
				MailMainScreen.getMidlet(owner).composeBox.setString(addressField.getText());
			}
			Display.getDisplay(MailMainScreen.getMidlet(owner)).setCurrent(MailMainScreen.getMidlet(owner).composeBox);
			return;
		}
		// On DEVICE_TYPE_4 the send is confirmed first; declining moves the compose selection to
		// item 0.
		if(GameCanvas.deviceType == GameCanvas.DEVICE_TYPE_4 && !owner.askYesNo(MailMainScreen.getStrings()[isDraft ? 128 : 26] + "?", this, 3))
		{
			owner.composeContainer.showChild(0);
			return;
		}
		if(isDraft)
		{
			// Draft mode (isDraft, ActionMenu 21) only stores the message in folder 1; no request is made.
			addMessage(1);
			owner.reloadCounts();
			owner.mainContainer.render();
		} else
		{
			topicField.leave();
			addressField.leave();
			owner.composeContainer.drawInactive();
			drawBackground();
			topicField.blur();
			addressField.blur();
			MailMainScreen.getKeyTimer(owner).arm(10);
			String keys[] = {
					"to", "topic", "text"
			};
			String body = "";
			if(attachment == null)
				body = owner.bodyEditor.getEncodedText();
			byte valid = 1;
			String recipient = IoUtils.normalize(addressField.getText());
			int at = recipient.indexOf('@');
			// the address needs an '@' and may hold only digits, letters and a few symbols
			for(int n = 0; n < recipient.length(); n++)
			{
				char ch = recipient.charAt(n);
				if(at == -1)
				{
					valid = 0;
					break;
				}
				// The three ranges allow '-' through '9' (hyphen, dot, slash, digits), '@' through
				// 'Z', and '_' through 'z'. Anything else, including a space, fails.
				if(('-' > ch || ch > '9') && ('@' > ch || ch > 'Z') && ('_' > ch || ch > 'z'))
				{
					valid = 0;
					break;
				}
			}

			// Repeats the '@' test because an empty address never enters the loop.
			if(at == -1)
				valid = 0;
			if(valid == 0)
			{
				owner.showMessage(MailMainScreen.getStrings()[60], MailMainScreen.getStrings()[61], "", 4);
				show(isDraft, attachment);
				return;
			}
			owner.toServiceAddress = false;
			String topic = topicField.getText();
			String values[] = {
					IoUtils.normalize(recipient).trim(), topic, body
			};
			if(!MailMainScreen.canRetryNow(owner))
			{
				// The wait shown is retryDelays[retryCount], then the form reopens with the same
				// attachment.
				owner.showMessage(MailMainScreen.getStrings()[91], MailMainScreen.getStrings()[92] + " " + owner.retryDelays[owner.retryCount] + MailMainScreen.getStrings()[93], MailMainScreen.getStrings()[90], 10);
				owner.composeForm.show(isDraft, attachment);
				return;
			}
			int state = 0;
			// After more than two retries a delete request goes out first. The send only goes
			// ahead if retries has dropped to 2 or fewer afterwards.
			if(MailMainScreen.getMidlet(owner).mode > 2)
				state = 2;
			if(state > 0)
			{
				MailClient deleteRequest = null;
				try
				{
					deleteRequest = MailClient.deleteMail(MailMainScreen.getMidlet(owner), MailMainScreen.getServerUrl() + "?action=delete", "0");
				}
				catch(Exception e) { }
				// A true result from waitRequestFor leaves without sending.
				if(MailMainScreen.waitRequestFor(owner, deleteRequest))
					return;
				if(MailMainScreen.getMidlet(owner).mode > 2)
					state = 2;
				else
					state = 0;
			}
			if(state == 2)
			{
				MailMainScreen.showErrorFor(owner);
				owner.mainContainer.render();
				return;
			}
			if(state == 0)
			{
				MailClient sendRequest = null;
				try
				{
					if(attachment != null)
						sendRequest = MailClient.sendMailWithAttachment(MailMainScreen.getMidlet(owner), MailMainScreen.getServerUrl(), keys, values, attachment);
					else
						sendRequest = MailClient.sendMail(MailMainScreen.getMidlet(owner), MailMainScreen.getServerUrl(), keys, values);
				}
				catch(Exception e) { }
				// A true result redisplays the form without reading the response.
				if(MailMainScreen.waitRequestFor(owner, sendRequest))
				{
					render();
					return;
				}
				byte response[] = sendRequest.getResponse();
				drawBackground();
				topicField.blur();
				addressField.blur();
				try
				{
					String reply;
					if(response == null)
					{
						owner.showNetworkError(0);
						owner.mainContainer.render();
						return;
					}
					// Checked in this order because "error auth!" also starts with "error", and an
					// exact "errorSend" must be matched before either. An exception here falls
					// through to the success message.
					if((reply = new String(response)).equals("errorSend"))
					{
						owner.showNetworkError(2);
						owner.mainContainer.render();
						return;
					}
					if(reply.startsWith("error auth!"))
					{
						owner.showMessage(MailMainScreen.getStrings()[100], MailMainScreen.getStrings()[101], "", 4);
						owner.mainContainer.render();
						return;
					}
					if(reply.startsWith("error"))
					{
						owner.showNetworkError(1);
						owner.mainContainer.render();
						return;
					}
				}
				catch(Exception e) { }
				owner.showMessage(MailMainScreen.getStrings()[62], MailMainScreen.getStrings()[63], "", 3);
				// A folderIndex below 4 saves a sent copy in folder 2; otherwise the selection
				// resets to 0.
				if(owner.folderIndex < 4)
				{
					addMessage(2);
					owner.reloadCounts();
				} else
				{
					owner.folderIndex = 0;
				}
				// BufferedMenuForm sets returnScreen to 2 before reply and forward. Such a send
				// returns to readerView and clears the flag.
				if(owner.returnScreen == 2)
				{
					owner.readerView.render();
					owner.returnScreen = 0;
					return;
				}
				owner.mainContainer.render();
				return;
			}
		}
	}

	/**
	 * Stores the message just written in the given folder, with its topic, address, compose body
	 * and the current time.
	 */
	private void addMessage(int folder)
	{
		Vector vector = new Vector();
		MailItem item;
		(item = new MailItem(owner, null)).fromName = IoUtils.normalize(MailMainScreen.getAccountFields()[4]);
		item.from = IoUtils.normalize(addressField.getText());
		item.topic = topicField.getText();
		item.body = IoUtils.toBytes(owner.bodyEditor.getEncodedText());
		owner.calendar = Calendar.getInstance();
		owner.timeHour = owner.calendar.get(Calendar.HOUR_OF_DAY);
		owner.timeMinute = owner.calendar.get(Calendar.MINUTE);
		owner.timeSecond = owner.calendar.get(Calendar.SECOND);
		owner.dateDay = owner.calendar.get(Calendar.DAY_OF_MONTH);
		owner.dateMonth = owner.calendar.get(Calendar.MONTH);
		owner.dateYear = owner.calendar.get(Calendar.YEAR);
		// Calendar months count from 0, hence the + 1. No part is zero-padded, so
		// 9:05:07 becomes "9:5:7".
		item.date = new StringBuffer().append(owner.dateDay).append(".").append(owner.dateMonth + 1).append(".").append(owner.dateYear).toString();
		item.time = new StringBuffer().append(owner.timeHour).append(":").append(owner.timeMinute).append(":").append(owner.timeSecond).toString();
		vector.addElement(item);
		MailMainScreen.saveMessagesFor(owner, vector, folder);
	}
}
