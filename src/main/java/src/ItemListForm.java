package src;

/**
 * Message list for the folder in owner.folderIndex, paged by owner.listPage.
 */
final class ItemListForm extends ItemListScreen
{

	private final MailMainScreen owner;

	ItemListForm(MailMainScreen screen, int x, int y, int w, int h)
	{
		super(screen, x, y, w, h);
		owner = screen;
		mode = 1;
		rowHeight = 31;
		iconX = 3;
		iconY = 2;
		textX = 22;
		titleY = -1;
		subtitleY = 12;
		addressY = 25;
		dateY = 38;
	}

	final boolean isEnabled()
	{
		// Reloads the folder every time, and the open always proceeds.
		items = MailMainScreen.loadMessagesFor(owner, owner.folderIndex, owner.inMailingList);
		return true;
	}

	final void drawExtras()
	{
		// Clearing both flags turns off left and right paging while this text shows.
		owner.hasPrevPage = false;
		owner.hasNextPage = false;
		owner.textRenderer.setColor(0);
		owner.textRenderer.setBold(false);
		owner.textRenderer.setFontIndex(0);
		owner.textRenderer.drawText(owner.bufferGraphics, MailMainScreen.getStrings()[owner.inMailingList ? 81 : 98], left + width / 2, top + height / 2 - owner.textRenderer.glyphHeight(), TextRenderer.ALIGN_CENTER);
		owner.textRenderer.drawText(owner.bufferGraphics, MailMainScreen.getStrings()[owner.inMailingList ? 135 : 99], left + width / 2, top + height / 2, TextRenderer.ALIGN_CENTER);
	}

	public final void render()
	{
		owner.animating = true;
		items = null;
		super.render();
		int softKeys;
		// -1 is used only when the list is active, loaded and empty. Otherwise 0 goes to the first
		// row of a non-inMailingList robot-filtered list, and 25 to everything else.
		if(!isActive() || items == null || items.size() != 0)
		{
			softKeys = owner.groupRobotMail && !owner.inMailingList && selected == 0 ? 0 : 25;
		} else
		{
			softKeys = -1;
		}
		MailMainScreen.drawSoftKeysFor(owner, softKeys, 2);
		drawFooter();
		// An empty page beyond the first resets listPage, so the next show starts at page 0.
		if(owner.listPage > 0 && items != null && items.size() == 0)
			owner.listPage = 0;
	}

	public final void onKey(int key)
	{
		try
		{
			super.onKey(key);
			if(key == MailMainScreen.getKeyUp() || key == MailMainScreen.getKeyDown())
				drawFooter();
			if(key == MailMainScreen.getKeySelect() && items.size() > 0)
			{
				// Folders other than the first open messageActions. In the first, a "rassylka"
				// login switches to the inMailingList list instead of opening the message.
				if(owner.folderIndex > 0)
				{
					owner.messageActions.render();
					return;
				} else
				{
					if(getTopic().equals("rassylka"))
					{
						items = null;
						owner.folderIndex = 0;
						owner.inMailingList = true;
						owner.listContainer.render();
						return;
					}
					owner.animating = false;
					owner.mailListMenu.render();
				}
			}
			// Same routing as the select key, except the message is handed to readerView and
			// marked read.
			if(key == MailMainScreen.getKeyFire() && items.size() > 0)
			{
				owner.animating = false;
				if(owner.folderIndex > 0)
				{
					owner.messageActions.render();
					return;
				} else
				{
					if(getTopic().equals("rassylka"))
					{
						items = null;
						owner.folderIndex = 0;
						owner.inMailingList = true;
						owner.listContainer.render();
						return;
					}
					owner.readerView.setMessage(getMessageId(), getFromName(), getTopic(), getBody(), getAttachments(), getAttachmentCount(), getRecordId(), getReplyTo(), getAdUrl(), getAdText(), getAdIcon(), getDate(), getTime(), owner.inMailingList, getFrom());
					markRead();
				}
			}
			if(key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft())
			{
				owner.animating = false;
				items = null;
				// Taken before folderIndex is reset, because it decides where back leads.
				boolean topLevel = owner.folderIndex == 0;
				owner.folderIndex = 0;
				IoUtils.sleep(100L);
				owner.reloadCounts();
				if(owner.inMailingList)
				{
					owner.listPage = 0;
					owner.inMailingList = false;
					owner.listContainer.render();
				} else
				if(topLevel)
					owner.mainContainer.render();
				else
					owner.writeMenu.render();
			}
			if(owner.hasNextPage && key == MailMainScreen.getKeyRight())
			{
				owner.listPage++;
				items = null;
				IoUtils.sleep(100L);
				render();
			}
			if(owner.hasPrevPage && key == MailMainScreen.getKeyLeft())
			{
				// listPage never goes below 0.
				if(owner.listPage > 0)
					owner.listPage--;
				items = null;
				IoUtils.sleep(100L);
				render();
			}
		}
		catch(Exception e) { }
	}

	public final String getFromName()
	{
		return ((MailItem) items.elementAt(selected)).fromName;
	}

	public final String getFrom()
	{
		return ((MailItem) items.elementAt(selected)).from;
	}

	/**
	 * getTopic, getDate and getTime return "" when no item can be read, as with an empty list. The
	 * other getters let the exception through.
	 */
	public final String getTopic()
	{
		try
		{
			String topic = ((MailItem) items.elementAt(selected)).topic;
			return IoUtils.normalize(topic);
		}
		catch(Exception e)
		{
			return "";
		}
	}

	public final int getMessageId()
	{
		return ((MailItem) items.elementAt(selected)).id;
	}

	public final byte[] getBody()
	{
		return ((MailItem) items.elementAt(selected)).body;
	}

	public final int getRecordId()
	{
		return ((MailItem) items.elementAt(selected)).recordId;
	}

	public final int getAttachmentCount()
	{
		return ((MailItem) items.elementAt(selected)).attachmentCount;
	}

	public final String[] getAttachments()
	{
		return ((MailItem) items.elementAt(selected)).attachments;
	}

	public final void markRead()
	{
		((MailItem) items.elementAt(selected)).isNew = false;
	}

	public final String getReplyTo()
	{
		return ((MailItem) items.elementAt(selected)).replyTo;
	}

	public final String getAdUrl()
	{
		return ((MailItem) items.elementAt(selected)).adUrl;
	}

	public final String getAdText()
	{
		return ((MailItem) items.elementAt(selected)).adText;
	}

	public final byte[] getAdIcon()
	{
		return ((MailItem) items.elementAt(selected)).adIcon;
	}

	public final String getSmsNumber()
	{
		return ((MailItem) items.elementAt(selected)).smsNumber;
	}

	public final String getDate()
	{
		try
		{
			return ((MailItem) items.elementAt(selected)).date;
		}
		catch(Exception e)
		{
			return "";
		}
	}

	public final String getTime()
	{
		try
		{
			return ((MailItem) items.elementAt(selected)).time;
		}
		catch(Exception e)
		{
			return "";
		}
	}
}
