package src;

/**
 * Message list for the folder in owner.selectedItem, paged by owner.pageIndex2.
 */
final class ItemListForm extends ItemListScreen
{

	private final MailMainScreen owner;

	ItemListForm(MailMainScreen midlet, int x, int y, int w, int h)
	{
		super(midlet, x, y, w, h);
		owner = midlet;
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

	final boolean canOpen()
	{
		// Reloads the folder every time, and the open always proceeds.
		items = MailMainScreen.loadMessagesFor(owner, owner.selectedItem, owner.refreshing);
		return true;
	}

	final void drawExtras()
	{
		// Clearing both flags turns off left and right paging while this text shows.
		owner.hasPrevPage = false;
		owner.hasNextPage = false;
		((GameCanvas)owner).textRenderer.setColor(0);
		((GameCanvas)owner).textRenderer.setBold(false);
		((GameCanvas)owner).textRenderer.setFontIndex(0);
		((GameCanvas)owner).textRenderer.drawText(((GameCanvas)owner).bufferGraphics, MailMainScreen.getStrings()[owner.refreshing ? 81 : 98], left + width / 2, top + height / 2 - ((GameCanvas)owner).textRenderer.glyphHeight(), 0);
		((GameCanvas)owner).textRenderer.drawText(((GameCanvas)owner).bufferGraphics, MailMainScreen.getStrings()[owner.refreshing ? 135 : 99], left + width / 2, top + height / 2, 0);
	}

	public final void show()
	{
		((GameCanvas)owner).animating = true;
		items = null;
		super.show();
		int softKeys;
		// -1 is used only when the list is active, loaded and empty. Otherwise 0 goes to the first
		// row of a non-refreshing robot-filtered list, and 25 to everything else.
		if(!isActive() || items == null || items.size() != 0)
		{
			softKeys = owner.filterRobot && !owner.refreshing && selected == 0 ? 0 : 25;
		} else
		{
			softKeys = -1;
		}
		MailMainScreen.drawSoftKeysFor(owner, softKeys, 2);
		drawFooter();
		// An empty page beyond the first resets pageIndex2, so the next show starts at page 0.
		if(owner.pageIndex2 > 0 && items != null && items.size() == 0)
			owner.pageIndex2 = 0;
	}

	public final void onKey(int key)
	{
		try
		{
			super.onKey(key);
			if(key == MailMainScreen.getKeyUp() || key == MailMainScreen.getKeyDown())
				drawFooter();
			if(key == MailMainScreen.drawBorder() && items.size() > 0)
			{
				// Folders other than the first open settingsPanel. In the first, a "rassylka"
				// login switches to the refreshing list instead of opening the message.
				if(owner.selectedItem > 0)
				{
					owner.settingsPanel.show();
					return;
				} else
				{
					if(getLogin().equals("rassylka"))
					{
						items = null;
						owner.selectedItem = 0;
						owner.refreshing = true;
						owner.listContainer.show();
						return;
					}
					((GameCanvas)owner).animating = false;
					owner.bodyField.show();
				}
			}
			// Same routing as the select key, except the message is handed to attachmentBar and
			// marked read.
			if(key == MailMainScreen.getKeyCodeA() && items.size() > 0)
			{
				((GameCanvas)owner).animating = false;
				if(owner.selectedItem > 0)
				{
					owner.settingsPanel.show();
					return;
				} else
				{
					if(getLogin().equals("rassylka"))
					{
						items = null;
						owner.selectedItem = 0;
						owner.refreshing = true;
						owner.listContainer.show();
						return;
					}
					owner.attachmentBar.setMessage(getPriority(), getTitle(), getLogin(), getIcon(), getParams(), getType(), getStatus(), getSubject(), getBody(), getSender(), getPayload(), getDate(), getTime(), owner.refreshing, getAddress());
					markRead();
				}
			}
			if(key == MailMainScreen.getKeyCodeC() || key == MailMainScreen.getKeyCodeD())
			{
				((GameCanvas)owner).animating = false;
				items = null;
				// Taken before selectedItem is reset, because it decides where back leads.
				boolean topLevel = owner.selectedItem == 0;
				owner.selectedItem = 0;
				IoUtils.pause(100L);
				owner.reloadCounts();
				if(owner.refreshing)
				{
					owner.pageIndex2 = 0;
					owner.refreshing = false;
					owner.listContainer.show();
				} else
				if(topLevel)
					owner.mainContainer.show();
				else
					owner.loginPanel.show();
			}
			if(owner.hasNextPage && key == MailMainScreen.getKeyRight())
			{
				owner.pageIndex2++;
				items = null;
				IoUtils.pause(100L);
				show();
			}
			if(owner.hasPrevPage && key == MailMainScreen.getKeyLeft())
			{
				// pageIndex2 never goes below 0.
				if(owner.pageIndex2 > 0)
					owner.pageIndex2--;
				items = null;
				IoUtils.pause(100L);
				show();
			}
		}
		catch(Exception e) { }
	}

	public final String getTitle()
	{
		return items.elementAt(selected).title;
	}

	public final String getAddress()
	{
		return items.elementAt(selected).address;
	}

	/**
	 * getLogin, getDate and getTime return "" when no item can be read, as with an empty list. The
	 * other getters let the exception through.
	 */
	public final String getLogin()
	{
		try
		{
			String login = items.elementAt(selected).login;
			return IoUtils.cleanLogin(login);
		}
		catch(Exception e)
		{
			return "";
		}
	}

	public final int getPriority()
	{
		return items.elementAt(selected).priority;
	}

	public final byte[] getIcon()
	{
		return items.elementAt(selected).icon;
	}

	public final int getStatus()
	{
		return items.elementAt(selected).status;
	}

	public final int getType()
	{
		return items.elementAt(selected).type;
	}

	public final String[] getParams()
	{
		return items.elementAt(selected).params;
	}

	public final void markRead()
	{
		MailItem item;
		(item = items.elementAt(selected)).isNew = false;
	}

	public final String getSubject()
	{
		return items.elementAt(selected).subject;
	}

	public final String getBody()
	{
		return items.elementAt(selected).body;
	}

	public final String getSender()
	{
		return items.elementAt(selected).sender;
	}

	public final byte[] getPayload()
	{
		return items.elementAt(selected).payload;
	}

	public final String getFooter()
	{
		return items.elementAt(selected).footer;
	}

	public final String getDate()
	{
		try
		{
			return items.elementAt(selected).date;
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
			return items.elementAt(selected).time;
		}
		catch(Exception e)
		{
			return "";
		}
	}
}
