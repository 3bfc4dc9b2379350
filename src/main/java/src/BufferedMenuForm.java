package src;

/**
 * Context menu for the opened message; the entry list is rebuilt on every show from the message's
 * current state.
 */
final class BufferedMenuForm extends FocusableItem {

	private boolean senderInBook;

	private boolean noAttachments;

	private boolean noSmsNumber;

	private boolean isRobot;

	private final MailMainScreen owner;
	
	BufferedMenuForm(MailMainScreen canvas, int x, int y, int w, int h)
	{
		// The menu width is always 128, whatever w is passed.
		super(canvas, x, y, 128, h);
		owner = canvas;
		columns = 3;
		itemHeight = 48;
		if(GameCanvas.layoutType < GameCanvas.LAYOUT_5)
		{
			columns = 3;
			itemHeight = 30;
		}
	}

	public final void render()
	{
		try
		{
			MenuIcon icons[] = {
					MailMainScreen.getIconReply(), MailMainScreen.getIconStar(), MailMainScreen.getIconCheck(), MailMainScreen.getIconCheck(), MailMainScreen.getIconReply(), MailMainScreen.getBlankIcon(), MailMainScreen.getIconAttach(), MailMainScreen.getIconReply()
			};
			int ids[] = {
					18, 19, 20, 129, 183, 227, 35, 153
			};
			senderInBook = owner.addressBook.findContactName(owner.mailList.getFrom(), owner.mailList.getFromName()) != null;
			noAttachments = owner.readerView.attachmentCount == 0;
			noSmsNumber = owner.mailList.getSmsNumber().equals("");
			String address;
			isRobot = (address = owner.mailList.getFrom()) != null && address.startsWith("robot@");
			// entries that do not apply are removed by shifting the rest to the left
			if(senderInBook)
			{
				// Each removal shifts the tail left by one and leaves the last entry duplicated at
				// the end; the final truncation drops those duplicates.
				for(int n = 1; n < ids.length - 1; n++)
				{
					icons[n] = icons[n + 1];
					ids[n] = ids[n + 1];
				}

			}
			int removed = senderInBook ? 1 : 0;
			if(isRobot)
			{
				// The 183 entry starts at index 4 but sits one lower after an earlier removal, at
				// index 3 when senderInBook.
				for(int n = 4 - removed; n < ids.length - 1; n++)
				{
					icons[n] = icons[n + 1];
					ids[n] = ids[n + 1];
				}

			}
			removed = isRobot ? removed + 1 : removed;
			if(noAttachments)
			{
				// Same for the 35 entry, which starts at index 6.
				for(int n = 6 - removed; n < ids.length - 1; n++)
				{
					icons[n] = icons[n + 1];
					ids[n] = ids[n + 1];
				}

			}
			removed = noAttachments ? removed + 1 : removed;
			// noSmsNumber needs no shift because 153 is always last, so counting it in removed
			// truncates it away. With senderInBook and noSmsNumber set, 6 of the 8 entries remain,
			// ending at 35.
			removed = noSmsNumber ? removed + 1 : removed;
			options = new MenuIcon[icons.length - removed];
			labelIds = new int[ids.length - removed];
			for(int n = 0; n < options.length; n++)
			{
				options[n] = icons[n];
				labelIds[n] = ids[n];
			}

			super.render();
			return;
		}
		catch(Exception e)
		{
			return;
		}
	}

	public final void onKey(int key)
	{
		try
		{
			super.onKey(key);
			if(key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft())
				goBack();
			// Only the left soft key and fire act on the highlighted entry.
			if(key != MailMainScreen.getKeySelect() && key != MailMainScreen.getKeyFire())
				return;
			switch(labelIds[super.selectedIndex])
			{
			case 20:
				if(owner.askYesNo(MailMainScreen.getStrings()[86], this, 1))
				{
					owner.deleteMessage(owner.mailList.getMessageId(), owner.mailList.getRecordId(), false);
					owner.mailList.items = null;
					owner.listContainer.render();
				}
				break;
			case 129: 
				if(owner.askYesNo(MailMainScreen.getStrings()[86], this, 1))
				{
					owner.deleteOnPhone(0, owner.mailList.getMessageId(), owner.mailList.getRecordId());
					owner.mailList.items = null;
					owner.listContainer.render();
				}
				break;
			case 153: 
				// The SMS number is passed to sendSms, so an empty one never reaches it.
				if(noSmsNumber || !owner.askYesNo(((MailItem) owner.mailList.items.elementAt(owner.mailList.selected)).smsCost, this, 5))
					break;
				IoUtils.sendSms(owner.mailList.getSmsNumber(), ((MailItem) owner.mailList.items.elementAt(owner.mailList.selected)).smsText);
				break;
			case 19:
				if(senderInBook)
				{
					owner.showMessage(MailMainScreen.getStrings()[206], MailMainScreen.getStrings()[207], "", 4);
				} else
				{
					owner.addressBook.selected = 0;
					owner.addressBookContainer.drawBackground();
					owner.contactForm.setValues(owner.mailList.getFromName(), owner.mailList.getFrom(), 1);
				}
				break;
			case 183: 
				// A returnScreen of 2 makes MessageForm return to readerView after a successful
				// send.
				owner.returnScreen = 2;
				MailMainScreen.forwardMessage(owner);
				break;
			case 18:
				owner.returnScreen = 2;
				MailMainScreen.replyToMessage(owner);
				break;
			case 227: 
				owner.viewSettings.setFromMessage(true);
				break;
			case 35:
				owner.attachmentsContainer.render();
				break;
			}
		}
		catch(Exception e)
		{
		}
	}
}
