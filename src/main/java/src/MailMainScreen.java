/*
 * Runs the main screen of a canvas-based mail client: it builds the widget tree, keeps the mail
 * folders and the settings in small record stores, sends requests to the mail server and draws
 * blocking dialogs. When GameCanvas.hasSavedProfile is false the constructor builds only a login
 * field; otherwise it sets device-specific text limits and key codes, creates every container and
 * popup, restores the saved mode, account and settings, and trims the list of new-mail ids to
 * mails still on the phone. Mails are saved as tag-delimited text records, read back page by page,
 * and marked new from a separate id list that delete, reload and count methods keep in step. Each
 * network call arms keyTimer, starts a MailClient and polls it through waitRequest, which cancels
 * on a back key or a timer expiry. Each dialog paints into the shared buffer and then loops on
 * pendingKey until a key closes it, while static accessors hand the strings, images and remapped
 * key codes to the other screens.
 */
package src;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Reads the inherited pendingKey, bufferGraphics and textRenderer fields directly; the key codes,
 * images, strings and account fields are static, so every instance shares them and the last
 * constructor call decides their values.
 */
public final class MailMainScreen extends GameCanvas
{
    /**
     * Every request builds its address by appending an action query to this value. The constructor
     * rebuilds it from the host in accountFields[3] once a login is stored, and setServerUrl can
     * replace it.
     */
    private static String serverUrl = "http://mailhost.example/server/";

    /**
     * On the short path only the strings, the images, a root container and a login field are
     * created, so every other widget field stays null. On the full path the containers must exist
     * before their children, because each child takes its bounds from its container's left,
     * content top, width and content height.
     */
    MailMainScreen(main parent)
    {
      super(parent);

      if (!GameCanvas.hasSavedProfile) {
          midlet2 = parent;
          loadStrings();
          loadImages();

          this.mainContainer = new LabelItem(this, 3, 0, 1);
          // Centres a 120 by 110 field on the canvas; on a 176 by 208 canvas that gives x = (176 -
          // 120) / 2 = 28 and y = (208 - 110) / 2 = 49.
          deviceChooser = new LoginField(this, (getWidth() - 120) / 2, (getHeight() - 110) / 2, 120, 110);
          this.mainContainer.addChild(deviceChooser);
          super.active = false;
          keepSoftKeys = true;
          this.mainContainer.showChild(2);
      }
      else {
          byte[] data1;

          MailMainScreen self = this;
          // The body limits keep their field defaults of 40 columns and 15 lines when no branch
          // matches. DEVICE_TYPE_4 or DEVICE_TYPE_5 below a height of 230 gets 20 by 12;
          // DEVICE_TYPE_5 above 230 gets 20 by 20; a height of exactly 230 matches no inner test
          // and keeps the defaults.
          if ((GameCanvas.layoutType == GameCanvas.LAYOUT_2) || (GameCanvas.layoutType == GameCanvas.LAYOUT_1)) {
          this.bodyMaxCols = 15;
          this.bodyMaxLines = 6;
          }
          else if ((GameCanvas.layoutType == GameCanvas.LAYOUT_3) && (GameCanvas.deviceType == GameCanvas.DEVICE_TYPE_1)) {
          this.bodyMaxCols = 15;
          this.bodyMaxLines = 8;
          }
          else if ((GameCanvas.deviceType == GameCanvas.DEVICE_TYPE_4) || (GameCanvas.deviceType == GameCanvas.DEVICE_TYPE_5)) {
          // Inside this branch deviceType can only be DEVICE_TYPE_4 or DEVICE_TYPE_5, so the
          // following else-if can match only DEVICE_TYPE_5 taller than 230 pixels.
          if (GameCanvas.screenHeight < 230) {
          this.bodyMaxCols = 20;
          this.bodyMaxLines = 12;
          }
          else if ((GameCanvas.deviceType != GameCanvas.DEVICE_TYPE_4) && (GameCanvas.screenHeight > 230))
          {
          this.bodyMaxCols = 20;
          this.bodyMaxLines = 20;
          }
          }
          else if ((GameCanvas.deviceType != GameCanvas.DEVICE_TYPE_4) && (GameCanvas.screenHeight > 230)) {
          this.bodyMaxCols = 20;
          this.bodyMaxLines = 20;
          }
          // LAYOUT_1 drops the 20-pixel header entirely, so the content of that layout starts at
          // the top edge.
          if (GameCanvas.layoutType == GameCanvas.LAYOUT_1) {
          this.headerHeight = 0;
          }if (GameCanvas.deviceType == GameCanvas.DEVICE_TYPE_2)
        {
          // DEVICE_TYPE_2 replaces all eight key codes. DEVICE_TYPE_4 replaces seven and keeps the
          // default keyBack, and DEVICE_TYPE_6 moves only the two soft keys. Any other device
          // keeps the static defaults declared with the fields. The codes are static, so askYesNo,
          // showMessage, waitRequest and the other screens read these remapped values through the
          // getters.
          keyLeft = -61;
          keyRight = -62;
          keyUp = -59;
          keyDown = -60;
          keyFire = -26;
          keySelect = -1;
          keyBackSoft = -4;
          keyBack = -12;
          }
          else
          {
          if (GameCanvas.deviceType == GameCanvas.DEVICE_TYPE_4)
        {
          keyLeft = -2;
          keyRight = -5;
          keyUp = -1;
          keyDown = -6;
          keyFire = -20;
          keySelect = -21;
          keyBackSoft = -22;
          }
        else if (GameCanvas.deviceType == GameCanvas.DEVICE_TYPE_6)
        {
          // On DEVICE_TYPE_6 the select and back-soft codes take values that other devices use for
          // other keys, so every comparison against keySelect or keyBackSoft follows this
          // remapping.
          keySelect = -7;
          keyBackSoft = -6;
          }
          }

        // Fills two four-element arrays held by the superclass with values from the canvas width;
        // on a 176-wide canvas slotTimes becomes 146, 0, 30, 20 and slotFlags becomes 0, 15, 161,
        // 20.
        slotTimes[0] = (getWidth() - 30);
        slotTimes[1] = 0;
        slotTimes[2] = 30;
        slotTimes[3] = 20;

            this.slotFlags[0] = 0;
            this.slotFlags[1] = 15;
            this.slotFlags[2] = (getWidth() - 15);
            this.slotFlags[3] = 20;

          this.midlet2 = parent;
          this.loadStrings();
          this.loadImages();

          // The root container receives every top-level screen and popup below; the order of
          // addChild calls fixes each child's index in that container.
          this.mainContainer = new LabelItem(this, 3, 0, 1);

          // The main menu fills the root container's content area exactly, taking its bounds from
          // the container just built.
          this.mainMenu = new MainMenu(this, this.mainContainer.left, this.mainContainer.getContentTop(), this.mainContainer.width, this.mainContainer.getContentHeight());
          this.mainContainer.addChild(this.mainMenu);

          this.fetchMailContainer = new LabelItem(this, 4, 25, 2);
          this.mainContainer.addChild(this.fetchMailContainer);

          this.fetchMailContainer.addChild(this.serverList = new MessageList(this, this.fetchMailContainer.left, this.fetchMailContainer.getContentTop(), this.fetchMailContainer.width, this.fetchMailContainer.getContentHeight()));

          // Popups are 80 pixels high on layouts below LAYOUT_3 and 140 on the others, and any
          // screen taller than 220 pixels forces 140 whatever the layout.
          int popupHeight;
          if (GameCanvas.layoutType < GameCanvas.LAYOUT_3)
            popupHeight = 80;
          else {
            popupHeight = 140;
          }
          if (GameCanvas.screenHeight > 220)
            popupHeight = 140;
          // The popup is centred in panelHeight rather than the full canvas height; with
          // panelHeight 190 and height 140 it starts at (190 - 140) / 2 = 25.
          this.mailListMenu = new MailboxMenu(this, (getWidth() - 128) / 2, (GameCanvas.panelHeight - popupHeight) / 2, 128, popupHeight);

          this.fetchMailContainer.addChild(this.mailListMenu);
          this.readerView = new MessageView(this);
          this.fetchMailContainer.addChild(this.readerView);

          // The mark menu always uses a fixed 80-pixel height, whatever the layout.
          this.markMenu = new MarkMenu(this, (getWidth() - 128) / 2, (GameCanvas.panelHeight - 80) / 2, 128, 80);
          this.fetchMailContainer.addChild(this.markMenu);

          // popupHeight is recomputed here without the screen-height override, so readerMenu,
          // messageActions and settingsPopup get 80 below LAYOUT_3 and 120 otherwise, even on tall
          // screens.
          if (GameCanvas.layoutType < GameCanvas.LAYOUT_3)
            popupHeight = 80;
          else
            popupHeight = 120;

          // This menu is never added to a container; its parent link to readerView is the only
          // connection it gets here.
          this.readerMenu = new BufferedMenuForm(this, (getWidth() - 128) / 2, (GameCanvas.panelHeight - popupHeight) / 2, 128, popupHeight);

          this.readerMenu.parent = this.readerView;

          this.listContainer = new LabelItem(this, 28, 25, 2);
          this.mainContainer.addChild(this.listContainer);
          this.listContainer.addChild(this.mailList = new ItemListForm(this, this.listContainer.left, this.listContainer.getContentTop(), this.listContainer.width, this.listContainer.getContentHeight()));

          // The same mailListMenu and readerView instances are also children of
          // fetchMailContainer, so both containers share one menu and one reader view and a change
          // to either affects both screens.
          this.listContainer.addChild(this.mailListMenu);
          this.messageActions = new OptionsMenu(this, (getWidth() - 128) / 2, (GameCanvas.panelHeight - popupHeight) / 2, 128, popupHeight);
          this.listContainer.addChild(this.messageActions);
          this.listContainer.addChild(this.readerView);

          this.mailingListContainer = new LabelItem(this, 28, 25, 2);
          this.mainContainer.addChild(this.mailingListContainer);
          // listContainer and mailingListContainer are built with the same arguments, and the
          // mailing-list screen takes its bounds from listContainer.
          this.mailingListScreen = new MailingListScreen(this, this.listContainer.left, this.listContainer.getContentTop(), this.listContainer.width, this.listContainer.getContentHeight());
          this.mailingListContainer.addChild(this.mailingListScreen);

          // The 138-pixel-wide dialogs are centred as if 128 wide and then shifted left by another
          // 5 pixels; on a 176-wide canvas x = (176 - 128 - 10) / 2 = 19, which leaves 19 pixels
          // on each side.
          this.writeMenu = new LoginPanel(this, (getWidth() - 128 - 10) / 2, (GameCanvas.panelHeight - 100) / 2, 138, 100);

          this.mainContainer.addChild(this.writeMenu);
          this.supportMenu = new AlertView(this, (getWidth() - 128 - 10) / 2, (GameCanvas.panelHeight - 100) / 2, 138, 100);

          this.mainContainer.addChild(this.supportMenu);
          this.readyTextsMenu = new OptionMenu(this, (getWidth() - 128 - 10) / 2, (GameCanvas.panelHeight - 100) / 2, 138, 100);

          this.mainContainer.addChild(this.readyTextsMenu);
          this.confirmDialog = new ConfirmDialog(this, (getWidth() - 120) / 2, (GameCanvas.panelHeight - 70) / 2, 120, 70);

          this.mainContainer.addChild(this.confirmDialog);

          this.composeContainer = new LabelItem(this, 5, 25, 2);
          // The body editor gets its own renderer set to font index 1, so its font choice does not
          // disturb the shared textRenderer used by the dialogs.
          TextRenderer bodyRenderer = new TextRenderer();
          bodyRenderer.setFontIndex(1);
          this.composeContainer.addChild(this.bodyEditor = new RecipientForm(this, this.composeContainer.left, this.composeContainer.getContentTop(), this.composeContainer.width, this.composeContainer.getContentHeight(), bodyRenderer));

          this.composeContainer.addChild(this.composeMenu = new ActionMenu(this, (getWidth() - 128) / 2, (GameCanvas.panelHeight - 100) / 2, 128, 100));

          this.composeContainer.addChild(this.composeForm = new MessageForm(this, this.composeContainer.left, this.composeContainer.getContentTop(), this.composeContainer.width, this.composeContainer.getContentHeight()));
          // The file picker exists only when the midlet reports file support; otherwise the field
          // stays null and any code that uses it has to allow for that.
          if (parent.fileSupported) {
            this.filePicker = new AdPanel(this, this.composeContainer.left, this.composeContainer.getContentTop(), this.composeContainer.width, this.composeContainer.getContentHeight());
            this.composeContainer.addChild(this.filePicker);
          } else {
            this.filePicker = null;
          }
          this.mainContainer.addChild(this.addressBookContainer = new LabelItem(this, 6, 25, 2));
          this.addressBookContainer.addChild(this.addressBook = new AddressBookScreen(this, this.addressBookContainer.left, this.addressBookContainer.getContentTop(), this.addressBookContainer.width, this.addressBookContainer.getContentHeight()));

          this.addressBookContainer.addChild(this.contactMenu = new ActionItem(this, (getWidth() - 128 - 10) / 2, (GameCanvas.panelHeight - 100) / 2, 138, 100));

          this.addressBookContainer.addChild(this.contactForm = new EntryEditScreen(this, this.addressBookContainer.left, this.addressBookContainer.getContentTop(), this.addressBookContainer.width, this.addressBookContainer.getContentHeight()));

          // optionsContainer is built with a second argument of 0 where the list containers use
          // 25; settingsPopup, viewOptions, toggleMenu, spamFilterMenu, intervalMenu and
          // viewSettings are attached to the root container, not to it.
          this.mainContainer.addChild(this.optionsContainer = new LabelItem(this, 7, 0, 2));
          this.settingsPopup = new SmsScreen(this, (getWidth() - 128) / 2, (GameCanvas.panelHeight - popupHeight) / 2, 128, popupHeight);

          this.mainContainer.addChild(this.settingsPopup);
          // The full-screen views stop 16 pixels above the bottom, the same as the default
          // softBarHeight, so the soft-key bar drawn by drawSoftKeys does not cover them.
          this.viewOptions = new TextAreaItem(this, 0, 0, getWidth(), GameCanvas.screenHeight - 16);

          this.mainContainer.addChild(this.viewOptions);
          this.toggleMenu = new ToggleMenu(this, 0, 0, getWidth(), GameCanvas.screenHeight - 16);

          this.mainContainer.addChild(this.toggleMenu);
          this.mailCheckSettings = new FilterBar(this, 0, 0, getWidth(), GameCanvas.screenHeight - 16);

          this.optionsContainer.addChild(this.mailCheckSettings);
          this.spamFilterMenu = new SettingsMenu(this, (getWidth() - 128 - 10) / 2, (GameCanvas.panelHeight - 100) / 2, 138, 100);

          this.mainContainer.addChild(this.spamFilterMenu);
          this.intervalMenu = new IntervalMenu(this, (getWidth() - 128 - 10) / 2, (GameCanvas.panelHeight - 100) / 2, 138, 100);

          this.mainContainer.addChild(this.intervalMenu);
          // Like readerMenu, the interval menu gets an explicit parent, here the mail-check
          // settings view held by optionsContainer.
          this.intervalMenu.parent = this.mailCheckSettings;
          this.viewSettings = new SettingsScreen(this, 0, 0, getWidth(), GameCanvas.screenHeight - 16);

          this.mainContainer.addChild(this.viewSettings);
          this.optionsContainer.addChild(this.accountForm = new LoginScreen(this, this.optionsContainer.left, this.optionsContainer.getContentTop(), this.optionsContainer.width, this.optionsContainer.getContentHeight()));

          // attachmentsContainer gets the attachment list as its child, but it is not itself added
          // to the root container here.
          this.attachmentsContainer = new LabelItem(this, 8, 0, 2);
          this.attachmentList = new PageFooter(this);
          this.attachmentsContainer.addChild(this.attachmentList);



          // The first byte of the status store holds the saved mode; without that store the mode
          // keeps the value the midlet already had.
          if ((data1 = IoUtils.loadBytes("wmail_status1")) != null) {
            self.midlet2.mode = data1[0];
          }

          // Clamps the mode to 0–4, the range showError tests against, so a damaged or
          // out-of-range byte falls back to mode 0.
          if ((self.midlet2.mode < 0) || (self.midlet2.mode > 4)) {
            self.midlet2.mode = 0;
          }

          // loadAuth runs before loadSettings and before any request, because it hands the account
          // fields to MailClient.setConfig.
          this.loadAuth();
          this.loadSettings();

          // collects the ids of all stored mails into storedIdsText
          this.loadMessages(3, true);

          // storedIdsText holds the ids as saved, robot offset included, so they compare directly
          // with the new-id list that saveMessages writes with the same offset.
          int[] storedIds = IoUtils.parseIds(this.storedIdsText);

          int[] newIds = IoUtils.loadNewIds();

          // Keeps a new id only if a stored mail still carries it; with new ids 5 and 9 and stored
          // ids 9 and 12 the list becomes "9 ". An id stored twice is kept twice. If either list
          // is null the new-id store is left untouched.
          if ((storedIds != null) && (newIds != null)) {
            String keptNewIds = "";
            for (int i = 0; i < newIds.length; i++) {
              for (int k = 0; k < storedIds.length; k++) {
                if (newIds[i] == storedIds[k])
                {
                  keptNewIds = keptNewIds + newIds[i] + " ";
                }
              }
            }
            // The trimmed list replaces the whole new-id store, so ids of mails deleted behind the
            // app's back no longer count as new.
            IoUtils.saveBytes("wmail_new1", keptNewIds.getBytes());
          }

          // Counts are rebuilt only after the trim, so newCount and newRobotCount reflect the
          // pruned list.
          this.reloadCounts();
          // With no saved login the host resets to its default and the settings popup is shown
          // instead of the main menu; otherwise the request base is rebuilt with the saved host
          // between the scheme prefix and the server path.
          if ((accountFields[0] == null) || (accountFields[0].equals("")))
          {
            accountFields[3] = "mailhost.example";
            this.settingsPopup.render();
          }
          else
          {
            serverUrl = "http://" + accountFields[3] + "/server/";
            this.mainContainer.render();
          }
          // These two values are set only on the full constructor path; the login-field path
          // leaves them empty.
          this.partnerId = "1045";
          this.clientToken = "A+g4";

        }
    }

    /**
     * Writes a ten-byte record: bytes 0 to 7 are flags stored as 1 or 0, byte 8 the refresh
     * interval and byte 9 the spam level. Values are cast to byte, so an interval of 200 is stored
     * as -56.
     */
    public final void saveSettings()
    {
        // The 30 and 2 in the initializer are always overwritten by the interval and spam level
        // below; they never reach the store.
        byte[] data = {
                0, 0, 0, 0, 0, 0, 0, 0, 30, 2             };

        if (super.autoRefresh) {
            data[0] = 1;
            }
            if (msgSound) {
              data[1] = 1;
              }
              if (super.timeAware) {
              data[2] = 1;
              }
              if (msgVibrate) {
            data[3] = 1;
              }
              if (msgLed) {
              data[4] = 1;
              }
              if (largeFont) {
              data[5] = 1;
              }
              // Saving also updates the body font index, so a changed large-font flag takes effect
              // without a reload.
              bodyFontIndex = largeFont ? 1 : 0;
              if (showAds) {
            data[6] = 1;
              }
              if (notifyNewOnly) {
              data[7] = 1;
              }
              // Only the low eight bits survive the cast; 300 minutes, for example, would be
              // stored as 44.
              data[8] = (byte)super.refreshMinutes;
              data[9] = (byte)spamLevel;

        IoUtils.saveBytes("wmail_uved1", data);
    }

    /**
     * Reads the ten-byte layout written by saveSettings. A missing store and any exception, such
     * as a record shorter than ten bytes, both lead to the same defaults: auto refresh and time
     * awareness on, vibration on, every other flag off, 5 minutes and spam level 2.
     */
    public final void loadSettings()
    {
        try {
          byte[] data;
          // loadBytes returning null means the settings were never saved, which happens on first
          // start.
          if ((data = IoUtils.loadBytes("wmail_uved1")) == null)
          {
            super.autoRefresh = true;
            msgSound = false;
            super.timeAware = true;
            msgVibrate = true;
            msgLed = false;
            largeFont = false;
            showAds = false;
            notifyNewOnly = false;
            bodyFontIndex = 0;
            super.refreshMinutes = 5;
            spamLevel = 2;
          }
          else
          {
            super.autoRefresh = data[0] == 1;
            msgSound = data[1] == 1;
            super.timeAware = data[2] == 1;
            msgVibrate = data[3] == 1;
            msgLed = data[4] == 1;
            largeFont = data[5] == 1;
            bodyFontIndex = largeFont ? 1 : 0;

            showAds = data[6] == 1;
            notifyNewOnly = data[7] == 1;
            // Bytes are signed, so a stored value above 127 comes back negative; an interval saved
            // as 200 reads as -56.
            super.refreshMinutes = data[8];
            spamLevel = data[9];
          }
        }
        catch (Exception exc)
        {
          // Any read failure, such as a short record, restores the same defaults as a missing
          // store.
          super.autoRefresh = true;
          msgSound = false;
          super.timeAware = true;
          msgVibrate = true;
          msgLed = false;
          largeFont = false;
          bodyFontIndex = 0;
          showAds = false;
          notifyNewOnly = false;
          super.refreshMinutes = 5;
          spamLevel = 2;
        }
    }

    /**
     * Called when the text box is dismissed without accepting. In ready-text mode the box's
     * contents still go to the body editor before the ready-text menu is redrawn. Otherwise
     * textBoxTarget picks the screen to go back to and the display is switched only when
     * showCanvas is true. The box text is not cleared here, unlike acceptTextBox.
     */
    public final void cancelTextBox(boolean showCanvas)
    {
      // The ready-text flag is cleared first, so the next dismissal goes through the normal target
      // switch.
      if (editingReadyText) {
       editingReadyText = false;
       bodyEditor.setText(midlet2.composeBox.getString());
       readyTextsMenu.render();
       // Both paths prefer the midlet's subCanvas when one exists and fall back to the main
       // canvas, and this branch switches the display whatever showCanvas says.
       if ( midlet2.subCanvas == null)
       {
         Display.getDisplay(midlet2).setCurrent( midlet2.canvas);
         return;
       }
       Display.getDisplay(midlet2).setCurrent( midlet2.subCanvas);
     }
      else
      {
        // The target codes match acceptTextBox: 0 is the message body, 1, 2, 8 and 7 are account
        // fields 0 to 3, 3 and 4 are the subject and address, and 5 and 6 are the contact name and
        // email.
        switch (textBoxTarget)
        {
          case 0:
            // For the body, the return screen depends on where the writing started: the write menu
            // when folderIndex and returnScreen are both 0, the reader when returnScreen is 2, the
            // support menu when folderIndex is 4, and the list otherwise. returnScreen is reset to
            // 0 afterwards.
            if ((folderIndex == 0) && (returnScreen == 0))
            {
              writeMenu.render();
            }
            else
            {
              if ((returnScreen == 2) ) {
                readerView.render();
              } else {
                if (folderIndex == 4)
                  supportMenu.render();
                else {
                  listContainer.render();
                }
              }
            }returnScreen = 0;
            break;
          case 1:
            // Account targets only move focus back to the edited field; the field keeps its old
            // text.
            accountForm.focusChild(accountForm, 0);
            break;

          case 2:
            accountForm.focusChild(accountForm, 1);
            break;

          case 3:
          case 4:
            // Subject and address targets reopen the compose form with its own draft flag and
            // attachment, discarding the typed text.
            composeForm.show(composeForm.isDraft, composeForm.attachment);
            break;

          case 5:
          case 6:
            // The false argument reloads the contact form without creating a new entry, so both
            // contact targets discard the typed text.
            contactForm.load(false);
            break;

          case 7:
            accountForm.focusChild(accountForm, 3);
            break;

          case 8:
            accountForm.focusChild(accountForm, 2);
        }if (showCanvas) {
          // Only reached when showCanvas is true; callers that switch the display themselves pass
          // false.
          if ( midlet2.subCanvas == null)
          {
            Display.getDisplay(midlet2).setCurrent( midlet2.canvas);
            return;
          }
          Display.getDisplay(midlet2).setCurrent( midlet2.subCanvas);
        }
      }
    }

        /**
         * Copies the text box contents into the field named by textBoxTarget, gives that field
         * focus and returns to the canvas. In ready-text mode the text goes to the body editor and
         * the confirm dialog is drawn instead, and the method returns before the text box is
         * cleared.
         */
        public final void acceptTextBox()
    {

        // The ready-text branch returns before the text box is cleared, so its text remains for
        // the next time the box is opened.
        if (this.editingReadyText)
        {
            this.editingReadyText = false;

            this.bodyEditor.setText(this.midlet2.composeBox.getString());
            this.confirmDialog.render();
            if (this.midlet2.subCanvas == null)
                Display.getDisplay(this.midlet2).setCurrent(this.midlet2.canvas);
            else
                Display.getDisplay(this.midlet2).setCurrent(this.midlet2.subCanvas);
            return;
        }

        // The codes here must match cancelTextBox and the code that sets textBoxTarget before
        // opening the box; adding a field means adding a case to both switches.
        switch (this.textBoxTarget)
       {
        // For the body the compose menu is drawn first and the text is then set on the body
        // editor.
        case 0:
            this.composeMenu.render();
            this.bodyEditor.setText(this.midlet2.composeBox.getString());
            break;
        case 1:
            this.accountForm.fields[0].setText(this.midlet2.composeBox.getString());
            this.accountForm.focusChild(this.accountForm, 0);
            break;
        case 2:
            this.accountForm.fields[1].setText(this.midlet2.composeBox.getString());
            this.accountForm.focusChild(this.accountForm, 1);
            break;
        case 3:
            this.composeForm.topicField.setText(this.midlet2.composeBox.getString());
            this.composeForm.focusChild(this.composeForm, 0);
            break;
        case 4:
            this.composeForm.addressField.setText(this.midlet2.composeBox.getString());
            this.composeForm.focusChild(this.composeForm, 1);
            break;
        case 5:
            this.contactForm.nameField.setText(this.midlet2.composeBox.getString());
            this.contactForm.focusChild(this.contactForm, 0);
            break;
        case 6:
            this.contactForm.emailField.setText(this.midlet2.composeBox.getString());
            this.contactForm.focusChild(this.contactForm, 1);
            break;
        // Targets 7 and 8 map to account fields 3 and 2, the reverse of their numeric order.
        case 7:
            this.accountForm.fields[3].setText(this.midlet2.composeBox.getString());
            this.accountForm.focusChild(this.accountForm, 3);
            break;
        case 8:
            this.accountForm.fields[2].setText(this.midlet2.composeBox.getString());
            this.accountForm.focusChild(this.accountForm, 2);
            break;
        }

        // Clearing the box after use means the next field edit starts empty unless the caller
        // fills it first.
        this.midlet2.composeBox.setString("");
        if (this.midlet2.subCanvas == null)
            Display.getDisplay(this.midlet2).setCurrent(this.midlet2.canvas);
        else
            Display.getDisplay(this.midlet2).setCurrent(this.midlet2.subCanvas);
    }

    /**
     * Sends the body editor's text to a fixed support recipient under a fixed subject and returns
     * a status code: 0 for any reply other than the error strings, 1 when the user cancels or the
     * server reports a send error, 2 for an authentication error, and 3 when the request cannot be
     * built or no reply arrives. A cancel also redraws the main container.
     */
    public final int sendToSupport()
    {
        // Arms the request timer before the call; waitRequest cancels the request once this timer
        // expires.
        keyTimer.arm(10);
        String[] keys = {
                "to", "topic", "text" };

        String text = this.bodyEditor.getEncodedText();
        String to = "support@mailsite.example";
        String topic = strings[165];

        // The key and value arrays are matched by position, so the recipient, subject and text
        // must stay in the same order as the key names.
        String[] values = {
          IoUtils.normalize(to).trim(),
          topic, text
        };
        MailClient client = null;
        try
        {
          // An exception while building the request is reported as code 3 with no dialog.
          client = MailClient.sendMail(this.midlet2, serverUrl, keys, values);
        } catch (Exception exc) {
          return 3;
        }
        // waitRequest returns true only when the wait was cancelled, by a back key or the timer,
        // so true here means no result.
        if (waitRequest(client))
        {
          mainContainer.render();
          return 1;
        }

        // getResponse returns the raw reply bytes; null means the request ended without a body.
        byte[] raw = client.getResponse();
        if (raw == null)
          return 3;
        try
        {
          if (raw != null)
          {
            // The reply is compared as plain text against exact error strings, so any other reply
            // counts as success.
            String response = new String(raw);
            if (response.equals("errorSend"))
              return 1;
            if (response.startsWith("error auth!"))
              return 2;
          }
        }
        catch (Exception e) {
        }
        return 0;
    }

    /**
     * Appends each mail in the vector as one record to the store chosen by folderType and returns
     * whether all were written. Items are changed in place: missing ad text gets the defaults, and
     * inbox robot mails get the id offset added. For the inbox, the ids written are also appended
     * to the new-id list.
     */
    private boolean saveMessages(Vector messageList, int folderType)
    {
        try
        {
          // Folder types 2 and 1 use their own stores; every other value, 0 included, writes to
          // the inbox store.
          String storageName = folderType == 2 ? "wmail_out1" : folderType == 1 ? "wmail_4mails1" : "wmail_mails1";

          if (messageList == null)
            return false;

          String addedMailIds = "";
          int count = messageList.size();

          // The store stays open for the whole loop so that each record is added to the same
          // store.
          IoUtils.openStore(storageName);
          int usedSize = IoUtils.getUsedSize();

          int freeSize = IoUtils.getFreeSize();
          // The space check applies only when less than half the store is free. Free space as a
          // share of the total is taken in tenths and rounded down: used 900 and free 100 give
          // 1000 / 1000 = 1, below 2, so nothing is saved and a warning is shown; used 700 and
          // free 300 give 3 and the save goes ahead.
          if (freeSize < usedSize)
          {
            int j = freeSize * 10 / (usedSize + freeSize);
            if (j < 2) {
              showMessage(strings[70], strings[71], "", 2);
              IoUtils.closeStore();
              return false;
            }
          }

          for (int k = 0; k < count; k++)
          {
            MailItem mail = (MailItem)messageList.elementAt(k);

            // Mails without their own ad text take the default text, link and icon, which stay
            // null until the setters have been called.
            if ((mail.adText == null) || (mail.adText.equals("")))
            {
              mail.adText = this.defaultAdText;
              mail.adUrl = this.defaultAdUrl;
              mail.adIcon = this.defaultAdIcon;
            }

            // robot mails in the inbox are stored with an id offset
            if ((folderType == 0) && (mail.from != null) && (mail.from.startsWith("robot@mailhost")))
              mail.id += 20000000;
            // Fields are joined as text without escaping, and Java turns a null field into the
            // word null, which is why replyToMessage also rejects a reply-to value of "null". The
            // id is written first; deleteMessageByIds relies on that order.
            String xml = "<id>" + mail.id + "</id>";

            xml = xml + "<from>" + mail.from + "</from>";
            xml = xml + "<reply-to>" + mail.replyTo + "</reply-to>";
            xml = xml + "<fromname>" + mail.fromName + "</fromname>";
            xml = xml + "<topic>" + mail.topic + "</topic>";
            xml = xml + "<date>" + mail.date + "</date>";
            xml = xml + "<time>" + mail.time + "</time>";
            for (int i = 0; i < mail.attachmentCount; i++)
            {
              xml = xml + "<attach>" + mail.attachments[i] + "</attach>";
            }
            xml = xml + "<adtext>" + mail.adText + "</adtext>";
            xml = xml + "<adurl>" + mail.adUrl + "</adurl>";
            xml = xml + "<smsnum>" + mail.smsNumber + "</smsnum>";
            xml = xml + "<smstext>" + mail.smsText + "</smstext>";
            xml = xml + "<smscost>" + mail.smsCost + "</smscost>";
            xml = xml + "<size>" + mail.size + "</size>";

            // The ids are recorded after the robot offset is added, so the new-id list holds the
            // same values the records do.
            addedMailIds = addedMailIds + mail.id + " ";
            byte[] bxml;
            // With a body the record becomes the text header, then the body bytes inside msg tags,
            // then optionally the ad icon bytes inside adicon tags. The body and icon are binary,
            // so loadMessages reads them with getBytes rather than getText.
            if (mail.body != null)
            {
              bxml = IoUtils.toBytes(xml);
              byte[] msgOpen = IoUtils.toBytes("<msg>");
              byte[] msgClose = IoUtils.toBytes("</msg>");

              byte[] data = new byte[bxml.length + msgOpen.length + mail.body.length + msgClose.length];

              int pos = 0;
              for (int j = 0; j < bxml.length; j++)
              {
                data[(pos + j)] = bxml[j];
              }
              pos += bxml.length;
              for (int j = 0; j < msgOpen.length; j++)
              {
                data[(pos + j)] = msgOpen[j];
              }
              pos += msgOpen.length;
              for (int j = 0; j < mail.body.length; j++)
              {
                data[(pos + j)] = mail.body[j];
              }
              pos += mail.body.length;
              for (int j = 0; j < msgClose.length; j++)
              {
                data[(pos + j)] = msgClose[j];
              }
              bxml = data;

              // Without an ad icon the record ends at the closing msg tag; with one, a new array
              // is built with the icon block after it.
              if (mail.adIcon == null)
              {
                IoUtils.appendRecord(bxml);
              }
              else
              {
                byte[] copy = new byte[bxml.length];
                for (int j = 0; j < bxml.length; j++) {
                  copy[j] = bxml[j];
                }
                byte[] adIconOpen = IoUtils.toBytes("<adicon>");
                byte[] adIconClose = IoUtils.toBytes("</adicon>");

                byte[] record = new byte[copy.length + adIconOpen.length + mail.adIcon.length + adIconClose.length];

                pos = 0;
                for (int j = 0; j < copy.length; j++)
                {
                  record[(pos + j)] = copy[j];
                }
                pos += copy.length;
                for (int j = 0; j < adIconOpen.length; j++)
                {
                  record[(pos + j)] = adIconOpen[j];
                }
                pos += adIconOpen.length;
                for (int j = 0; j < mail.adIcon.length; j++)
                {
                  record[(pos + j)] = mail.adIcon[j];
                }
                pos += mail.adIcon.length;
                for (int j = 0; j < adIconClose.length; j++)
                {
                  record[(pos + j)] = adIconClose[j];
                }

                IoUtils.appendRecord(record);
              }
            }
            else
            {
              // A mail without a body is stored as its header text only, with no msg or adicon
              // block.
              bxml = IoUtils.toBytes(xml);
              IoUtils.appendRecord(bxml);
            }
          }

          IoUtils.closeStore();

          // Only inbox saves mark mails as new; outgoing and second-store saves stop here.
          if (folderType != 0) {
            return true;
          }

          // The new ids are appended to whatever the list already holds, so a mail saved twice is
          // listed twice; removeNewId drops every copy.
          String newIdsText = "";
          byte[] data;
          if ((data = IoUtils.loadBytes("wmail_new1")) != null)
            newIdsText = new String(data);
          newIdsText = newIdsText + addedMailIds;

          IoUtils.saveBytes("wmail_new1", newIdsText.getBytes());

          return true;
        } catch (Exception exc) {
          return false;
        }
    }

    /**
     * Reads one page of 20 records from the store for folderType and returns them as MailItems, or
     * null on any failure. Folder type 3 reads the inbox store only to collect ids into
     * storedIdsText and returns an empty vector. For the inbox it also sets newCount and flags
     * items found in the new-id list.
     */
    private Vector loadMessages(int folderType, boolean robotOnly)
    {
        try
        {
          // Type 3 falls to the inbox store in the same way as type 0; only the ids-only flag
          // below tells them apart.
          String folderName = folderType == 2 ? "wmail_out1" : folderType == 1 ? "wmail_4mails1" : "wmail_mails1";
          boolean idsOnly = folderType == 3;

          this.storedIdsText = "";
          Vector messages = new Vector();

          int recordIndex = 0;
          // When robot mail is grouped, the first inbox page starts with one placeholder item with
          // a fixed topic that stands for all robot mail; it has no record of its own.
          if ((this.groupRobotMail) && (!robotOnly) && (folderType == 0) && (this.listPage == 0))
          {
            MailItem robotItem = new MailItem(this, null);
            robotItem.topic = "rassylka";
            messages.addElement(robotItem);
          }

          // Both page flags are reset before reading, so a failure leaves them false.
          this.hasPrevPage = false;
          this.hasNextPage = false;

          IoUtils.openStore(folderName);

          while (IoUtils.hasNextRecord())
          {
            byte[] data = IoUtils.nextRecord();
            // Recomputed for each record, so the value left after the loop comes from the last
            // record read: it ends true when that record's index had already reached the start of
            // the next page.
            this.hasNextPage = (recordIndex >= (this.listPage + 1) * 20);
            if (recordIndex == 1)
              this.hasPrevPage = (recordIndex < this.listPage * 20);
            XmlReader xml = new XmlReader(data);

            MailItem message = new MailItem(this, null);
            // The record id taken here is the value later passed as index to deleteMessage and
            // deleteOnPhone, which delete that record.
            message.recordId = IoUtils.currentRecordId;
            boolean skipMessage = false;
            XmlReader child = null;
            while ((child = xml.nextChild()) != null)
            {
              String name = child.getName();

              // In ids-only mode parsing stops at the id tag, which saveMessages always writes
              // first, so the rest of the record is never read.
              if (name.equals("id"))
              {
                message.id = child.getValue();
                if (idsOnly) {
                  this.storedIdsText = (this.storedIdsText + message.id + " ");
                  break;
                }
              }
              else if (name.equals("fromname"))
              {
                message.fromName = child.getText();
              }
              else if (name.equals("from"))
              {
                message.from = child.getText();
                // Grouping hides robot senders from the normal list and shows only them when
                // robotOnly is set; without grouping every sender passes. A record that passes the
                // sender test is then checked against the page range.
                if ((this.groupRobotMail) && (!robotOnly) && (message.from.startsWith("robot@mailhost")))
                  skipMessage = true;
                else if ((this.groupRobotMail) && (robotOnly) && (!message.from.startsWith("robot@mailhost")))
                  skipMessage = true;
                else if ((recordIndex < this.listPage * 20) || (recordIndex >= (this.listPage + 1) * 20))
                {
                  // A record outside the page still advances recordIndex, so the page counts every
                  // record that passed the sender filter. With listPage 1, records numbered 0 to
                  // 19 and 40 upward are skipped and 20 to 39 are kept.
                  recordIndex++;
                  skipMessage = true; }
                if (skipMessage)
                  break;
              }
              else if (name.equals("reply-to"))
              {
                message.replyTo = child.getText();
              }
              else if (name.equals("topic"))
              {
                message.topic = child.getText();
              }
              else if (name.equals("msg"))
              {
                message.body = child.getBytes();
              }
              else if (name.equals("date"))
              {
                message.date = child.getText();
              }
              else if (name.equals("time"))
              {
                message.time = child.getText();
              }
              else if (name.equals("attach"))
              {
                // Attachments are stored in the order their tags appear, and the count grows by
                // one for each.
                message.attachments[message.attachmentCount] = child.getText();
                message.attachmentCount += 1;
              }
              else if (name.equals("adtext"))
              {
                message.adText = child.getText();
              }
              else if (name.equals("adurl"))
              {
                message.adUrl = child.getText();
              }
              else if (name.equals("adicon"))
              {
                message.adIcon = child.getBytes();
              }
              else if (name.equals("smsnum"))
              {
                message.smsNumber = child.getText();
              }
              else if (name.equals("smstext"))
              {
                message.smsText = child.getText();
              }
              else if (name.equals("smscost"))
              {
                message.smsCost = child.getText();
              }
              else if (name.equals("size")) {
                message.size = child.getText();
              }
            }

            // Skipped records do not get the later recordIndex increment; pages that are out of
            // range were already counted inside the from branch.
            if ((idsOnly) || (skipMessage))
              continue;
            message.isNew = false;
            messages.addElement(message);
            recordIndex++;
          }

          IoUtils.closeStore();
          // The new-id array is refreshed for every folder type, while newCount and the new flags
          // below are set only for the inbox.
          this.newMailIds = IoUtils.loadNewIds();

          // Non-inbox folders return here, so their items keep isNew false.
          if (folderType != 0) {
            return messages;
          }
          int[] ids;

          // Ids are compared as stored, offset included, so robot mail matches its offset id in
          // the new-id list.
          if ((ids = IoUtils.loadNewIds()) == null)
            this.newCount = 0;
          else
            this.newCount = ids.length;
          if (ids != null)
          {
            for (int i = 0; i < messages.size(); i++) {
              MailItem m = (MailItem)messages.elementAt(i);
              for (int j = 0; j < ids.length; j++) {
                if (m.id == ids[j])
                {
                  m.isNew = true;
                  messages.setElementAt(m, i);

                  break;
                }
              }
            }
          }
          return messages;
        } catch (Exception exc) {
        }
        return null;
    }

    /**
     * Writes the eight account fields as one record, each field's bytes followed by a zero byte;
     * fields "a" and "bc" with six empty fields take 2 + 3 + 6 = 11 bytes. With needRefresh the
     * fields are also handed to MailClient.setConfig. Any exception is ignored, so a failed save
     * leaves the previous record in place.
     */
    private static void saveAuth(boolean needRefresh)
    {
        try
        {
          int len = 0;
          int bpos = 0;
          // Each field is converted first so that the exact total length is known before the
          // output array is allocated.
          byte[][] baccounts = new byte[8][];
          for (int i = 0; i < 8; i++)
          {
            baccounts[i] = IoUtils.toBytes(accountFields[i]);
            // The extra byte per field is the zero terminator written after it.
            len += baccounts[i].length + 1;
          }
          byte[] data = new byte[len];

          for (int i = 0; i < 8; i++)
          {
            System.arraycopy(baccounts[i], 0, data, bpos, baccounts[i].length);

            bpos += baccounts[i].length;
            data[(bpos++)] = 0;
          }
          IoUtils.saveBytes("wmail_auth1", data);
          System.gc();

          // Without the refresh, MailClient keeps its old configuration until loadAuth or a later
          // save with the flag set.
          if (needRefresh) {
            MailClient.setConfig(accountFields);
          }
        }
        catch (Exception e) {
        }
    }

    /**
     * Reads the distribution channel property, then fills accountFields either from the
     * application properties on first start or from the saved record, and passes the result to
     * MailClient.setConfig. Any exception is ignored and leaves the fields as they were.
     */
    private void loadAuth() {
        try {
          // getAppProperty reads the application descriptor or manifest attribute and returns null
          // when it is absent.
          midlet2.distChannel = midlet2.getAppProperty("canalDist");
          byte[] data;
          int pos;
          int start;
          if ( ((data = IoUtils.loadBytes("wmail_auth1")) == null))
          {
            // The login defaults to the email property. Index 7 gets no property and is set to an
            // empty string by the loop below.
            accountFields[1] = midlet2.getAppProperty("email");
            accountFields[0] = accountFields[1];
            accountFields[2] = midlet2.getAppProperty("password");
            accountFields[3] = "mailhost.example";
            accountFields[4] = midlet2.getAppProperty("name");
            accountFields[5] = midlet2.getAppProperty("pop3server");
            accountFields[6] = midlet2.getAppProperty("pop3login");
            // Absent properties become empty strings before saving, so saveAuth never converts a
            // null field.
            for (int i = 0; i < 8; i++) {
              if (accountFields[i] == null) accountFields[i] = "";
            }
            saveAuth(false);
          }
          else
          {
            // fields are stored as zero-terminated strings
            pos = 0;
            start = 0;
            // Scans for each zero terminator. For the bytes a, b, 0, 0, c, 0 the fields become
            // "ab", "", "c", and the loop stops once pos reaches the last byte; fields 3 to 7 keep
            // their earlier values.
            for (int i = 0; (i < 8) && (pos < data.length - 1); i++)
            {
              while (data[pos] != 0) {
                pos++;
              }
              accountFields[i] = IoUtils.decode(data, start, pos - start);
              pos++;
              start = pos;
            }
          }
          System.gc();

          // Runs on both paths, so MailClient always receives the account fields after a
          // successful load.
          MailClient.setConfig(accountFields);
        }
        catch (Exception e) {}

    }

    /**
     * Modes 3 and 4 each show a different message; any other mode shows nothing.
     */
    private void showError() {
      if (midlet2.mode == 3)
        showMessage(strings[74], "www.mailsite.example", "", 5);
      else if (midlet2.mode == 4)
        showMessage(strings[75], strings[76], "", 3);
    }

    /**
     * Draws a white dialog box with a black frame. The shadow is drawn first so the box paints
     * over the part it overlaps, and the frame uses width - 1 and height - 1 so its right and
     * bottom edges fall inside the clip set for the box.
     */
    private void drawPanel(int x, int y, int width, int height)
    {
      // drawShadow leaves the clip on the shadow area, so the clip is reset to the box before
      // filling it.
      drawShadow(x, y, width, height);
      super.bufferGraphics.setClip(x, y, width, height);
      fillWhiteRect(x, y, width, height);

      super.bufferGraphics.setColor(0);
      super.bufferGraphics.drawRect(x, y, width - 1, height - 1);
    }

    /**
     * Shows a 120 by 70 yes/no box and blocks until the user answers. Fire or select returns true;
     * back or back-soft redraws the owner and returns false; any exception returns false. Every
     * other key is discarded, since pendingKey is cleared on each poll. On a yes the owner is not
     * redrawn.
     */
    final boolean askYesNo(String message, Widget ownerForm, int style)
    {
      try
      {
        // The owner is drawn dimmed first so the box appears over it.
        if (ownerForm != null)
          ownerForm.drawInactive();
        int iconNum = 0;

        int x = (getWidth() - 120) / 2;
        int y = (getHeight() - 70) / 2;

        drawPanel(x, y, 120, 70);

        // Styles 1 to 3 choose the question, warning or alert icon; other styles draw no icon.
        if (style == 1)
          questionIcon.draw(x + 60, y + 20, 1);
        else if (style == 2)
          warningIcon.draw(x + 60, y + 20, 1);
        else if (style == 3)
          alertIcon.draw(x + 60, y + 20, 1);

        // Text is bold for styles up to 2 and plain for 3 and up.
        super.textRenderer.setBold(true);
        if (style > 2) {
          super.textRenderer.setBold(false);
        }
        super.textRenderer.setFontIndex(0);
        super.textRenderer.setColor(16711680);

        if (style == 5)
        {
          super.textRenderer.drawText(super.bufferGraphics, strings[222], x + 60, y + 5 + (40 - super.textRenderer.glyphHeight()) / 2, TextRenderer.ALIGN_CENTER);

          super.textRenderer.drawText(super.bufferGraphics, strings[223] + message, x + 60, y + 20 + (40 - super.textRenderer.glyphHeight()) / 2, TextRenderer.ALIGN_CENTER);

          super.textRenderer.drawText(super.bufferGraphics, strings[224], x + 60, y + 35 + (40 - super.textRenderer.glyphHeight()) / 2, TextRenderer.ALIGN_CENTER);
        }
        else {
          // Centres the message in the lower 40 pixels; with a glyph height of 12 the text starts
          // 30 + 14 = 44 pixels below the top of the box.
          super.textRenderer.drawText(super.bufferGraphics, message, x + 60, y + 30 + (40 - super.textRenderer.glyphHeight()) / 2, TextRenderer.ALIGN_CENTER);
        }

        // The box is shown before the soft keys are drawn, and drawSoftKeys repaints only the
        // soft-key bar.
        repaintNow();
        drawSoftKeys(0, 22);

        // Polls every 250 ms; the loop also ends if pendingKey already holds fire or select on
        // entry, so a stale key press can answer yes at once.
        while ((super.pendingKey != keyFire) && (super.pendingKey != keySelect))
        {
          if ((super.pendingKey == keyBack) || (super.pendingKey == keyBackSoft)) {
            animateSoftKey(false);
            super.pendingKey = 0;
            if (ownerForm != null) {
              ownerForm.render();
            }
            return false;
          }

          // Clearing each poll drops keys other than the four handled here, so only a key pressed
          // during the last 250 ms counts.
          super.pendingKey = 0;
          IoUtils.sleep(250L);
        }

        animateSoftKey(true);
        super.pendingKey = 0;

        return true;
      }
      catch (Exception e) {
      }
      return false;
    }

    /**
     * Shows a message box of up to four text lines and waits for fire, select or a back key. The
     * style picks the icon (1 success, 2 error, 3 and 5 hint, 4 notice), the colour, and whether a
     * header line is drawn (styles above 9). Style 5 also shows its own soft keys and, after a
     * fire or select, sends a delete request with id "0".
     */
    final void showMessage(String text1, String text2, String header, int style)
    {
        try
      {
        int x = (getWidth() - 120) / 2;
        // The box sits 20 pixels above centre, or at the top on LAYOUT_1, where the screen is
        // short.
        int y = (getHeight() - 70) / 2 - 20;

        if (GameCanvas.layoutType == GameCanvas.LAYOUT_1)
          y = 5;

        drawPanel(x, y, 120, 70);

        if (style == 1)
          successIcon.draw(x + 60, y + 20, 3);
        else if (style == 2)
          errorIcon.draw(x + 60, y + 20, 3);
        else if ((style == 3) || (style == 5))
          hintIcon.draw(x + 60, y + 20, 3);
        else if (style == 4) {
          noticeIcon.draw(x + 60, y + 20, 3);
        }

        super.textRenderer.setBold(true);
        super.textRenderer.setFontIndex(0);
        super.textRenderer.setColor(16711680);
        // Hint styles 3 and 5 use a different text colour from the other styles.
        if ((style == 3) || (style == 5))
          super.textRenderer.setColor(16558);
        // With no second line only text1 is drawn, centred lower in the box.
        if (!text2.equals("") && (text2 != null)) {
          if (style > 9)
          {
            super.textRenderer.drawText(super.bufferGraphics, header, x + 60, y - 14 + (56 - super.textRenderer.glyphHeight()) / 2, TextRenderer.ALIGN_CENTER);

            super.textRenderer.drawText(super.bufferGraphics, text1, x + 60, y + (56 - super.textRenderer.glyphHeight()) / 2, TextRenderer.ALIGN_CENTER);

            super.textRenderer.drawText(super.bufferGraphics, text2, x + 60, y + 14 + (56 - super.textRenderer.glyphHeight()) / 2, TextRenderer.ALIGN_CENTER);

            // The extra line for style 11 is drawn one pixel lower than a plain 14-pixel step
            // would place it.
            if (style == 11) {
              super.textRenderer.setBold(false);
              super.textRenderer.drawText(super.bufferGraphics, strings[146], x + 60, y + 15 + 14 + (56 - super.textRenderer.glyphHeight()) / 2, TextRenderer.ALIGN_CENTER);

            }

          }
          else
          {
            super.textRenderer.drawText(super.bufferGraphics, text1, x + 60, y + 14 + (56 - super.textRenderer.glyphHeight()) / 2, TextRenderer.ALIGN_CENTER);

            super.textRenderer.drawText(super.bufferGraphics, text2, x + 60, y + 15 + 14 + (56 - super.textRenderer.glyphHeight()) / 2, TextRenderer.ALIGN_CENTER);
          }

        }
        else
        {
          super.textRenderer.drawText(super.bufferGraphics, text1, x + 60, y + 30 + (40 - super.textRenderer.glyphHeight()) / 2, TextRenderer.ALIGN_CENTER);
        }

        // Style 5 gets its own left and right labels; the others show only a left label.
        if (style == 5)
          drawSoftKeys(104, 2);
        else {
          drawSoftKeys(0, -1);
        }
        repaintNow();

        // A back key returns at once, so style 5 sends its request only after fire or select.
        while ((super.pendingKey != keyFire) && (super.pendingKey != keySelect))
        {
          if ((super.pendingKey == keyBack) || (super.pendingKey == keyBackSoft))
          {
            animateSoftKey(false);
            super.pendingKey = 0;
            return;
          }
          super.pendingKey = 0;
          IoUtils.sleep(250L);
        }

        super.pendingKey = 0;

        // After the request finishes, showError reports according to the midlet mode; a cancelled
        // request shows nothing.
        if (style == 5)
        {
          MailClient client = null;
          try
          {
            // If building the request throws, client stays null and the wait below throws; the
            // outer catch then ends the dialog without the closing animation.
            client = MailClient.deleteMail(this.midlet2, serverUrl + "?action=delete", "0");
          }
          catch (Exception exc) {
          }
          if (!waitRequest(client))
            showError();
        }
        animateSoftKey(true);
      }
      catch (Exception e) {
      }
    }

    /**
     * Shows a 118 by 110 alert box with four centred lines and blocks until fire or select; back
     * keys are discarded, so this box cannot be dismissed with back. Kind 0 uses three table
     * strings and the connection name; kinds 1 and 2 use fixed text; any other value behaves like
     * kind 0.
     */
    final void showNetworkError(int errorKind)
    {
        try
      {
        int y = 0;

        int x = (getWidth() - 118) / 2;
        int ty = (getHeight() - 110) / 2;
        drawPanel(x, ty, 118, 110);

        dialogHeader.draw(x, ty, 0);
        alertIcon.draw(x + 59, ty + 17, 3);

        super.textRenderer.setBold(false);
        super.textRenderer.setFontIndex(0);
        super.textRenderer.setColor(16558);

        int ox = x + 59;

        String connectionName = "GPRS";

        String text1 = strings[147];
        String text2 = strings[148];
        String text3 = strings[149];
        String text4=connectionName;
        // The fixed texts replace all four lines, and empty strings leave the lower lines blank.
        if (errorKind == 1)
        {
          text1 = "Ошибка";
          text2 = "на";
          text3 = "сервере";
          text4 = "";
        }
        if (errorKind == 2)
        {
          text1 = "Ошибка";
          text2 = "приложения";
          text3 = "";
          text4 = "";
        }

        // The lines sit 15 pixels apart, at 42, 57, 72 and 87 pixels below the box top, under the
        // 34-pixel header image.
        super.textRenderer.drawText(super.bufferGraphics, text1, ox, ty + 42, TextRenderer.ALIGN_CENTER);

        super.textRenderer.drawText(super.bufferGraphics, text2, ox, ty + 57, TextRenderer.ALIGN_CENTER);

        super.textRenderer.drawText(super.bufferGraphics, text3, ox, ty + 72, TextRenderer.ALIGN_CENTER);

        super.textRenderer.drawText(super.bufferGraphics, text4, ox, ty + 87, TextRenderer.ALIGN_CENTER);

        repaintNow();
        drawSoftKeys(0, -1);

        // Only fire or select ends the loop; any other key, back included, is cleared and ignored.
        while ((super.pendingKey != keyFire) && (super.pendingKey != keySelect))
        {
          super.pendingKey = 0;
          IoUtils.sleep(250L);
        }
        animateSoftKey(true);

        super.pendingKey = 0;
      }
        catch (Exception e) {
        }
    }

    /**
     * Plays the soft-key press animation for a pending select or back-soft key when that label is
     * shown and animation is not turned off, then runs the superclass tick. pendingKey is not
     * cleared here, so the superclass still sees the key. Exceptions are swallowed, so one failing
     * tick does not escape to the caller.
     */
    final void tick()
    {
        try {
            if (super.pendingKey != 0) {
                // An index of -1 means drawSoftKeys left that label empty, so there is no label to
                // animate.
                if ((super.pendingKey == keySelect) && (this.softLeftIndex != -1) && (!skipKeyAnimation))
                  animateSoftKey(true);
                if ((super.pendingKey == keyBackSoft) && (this.softRightIndex != -1) && (!skipKeyAnimation)) {
                  animateSoftKey(false);
                }
            }
            // The superclass tick runs after the animation has finished.
            super.tick();
        }
        catch (Exception exc) {}
    }

    /**
     * Deletes one mail on the server, or reports it as spam, and on an "ok" reply deletes the
     * local record, clears its new mark and reloads the counts. Returns true only in that case. A
     * cancel returns false silently; a missing reply or any other reply shows a network error.
     */
    final boolean deleteMessage(int mid, int index, boolean asSpam)
    {
      try {
      keyTimer.arm(10);

      int msgId = mid;
      // Robot ids are stored with the offset, which the server does not know; 20000123 is sent as
      // 123. An id of exactly 20000000 is sent as it is.
      if (mid > 20000000) {
        msgId -= 20000000;
      }
      MailClient client = null;
      try
      {
        // Spam and normal deletion differ only in the action in the query; both send the same id.
        if (asSpam) {
          client = MailClient.deleteMail(this.midlet2, serverUrl + "?action=spam", "" + msgId);
        }
        else
        {
          client = MailClient.deleteMail(this.midlet2, serverUrl + "?action=delete", "" + msgId);
        }
      }
      catch (Exception exc) {}
      // Cancelled requests return false at once, before any reply is read.
      if (waitRequest(client))
        return false;

      byte[] data;
      // A null reply shows the connection variant of the network error.
      if ((data = client.getResponse()) == null)
      {
        showNetworkError(0);
        return false;
      }

      // Success requires a reply of exactly the two bytes "ok".
      if ((data.length == 2) && (new String(data).equals("ok")))
      {
        if (index != -1)
          IoUtils.deleteRecord("wmail_mails1", index);
        showMessage(strings[62], strings[83], "", 1);
        // The new mark is removed with the stored id, offset included, since that is how the
        // new-id list holds it.
        removeNewId(mid);
        reloadCounts();
        return true;
      }
      // A reply other than "ok" shows the server-error variant.
      showNetworkError(1);

      return false;
      }
      catch (Exception ex) {
      }
      return false;
    }

    /**
     * Sends a list of ids, or the word ROBOT, to the delete action. In silent mode it only returns
     * whether the reply was "ok", with no dialogs and no local changes, which is how
     * sendOfflineDeletions uses it. Otherwise an "ok" clears the matching local data, shows a
     * message and reloads the counts.
     */
    final boolean deleteMessageByIds(String ids, boolean silent)
    {
      try {
        keyTimer.arm(10);
        MailClient client = null;
        try
        {
          client = MailClient.deleteMail(this.midlet2, serverUrl + "?action=delete", ids);
        }
        catch (Exception exc) {}
        if (waitRequest(client)) {
          return false;
        }
        // getResponse is called twice here, so both calls are expected to return the same reply.
        if (silent) {
          return client.getResponse() != null && new String(client.getResponse()).equals("ok");
        }
        byte[] data;
        if ((data = client.getResponse()) == null)
        {
          showNetworkError(0);
          return false;
        }
        // A full delete removes the whole inbox store; only a ROBOT delete removes records one at
        // a time.
        if ((data.length == 2) && (new String(data).equals("ok")))
        {
          boolean robotOnly = ids.equals("ROBOT");
          if (robotOnly) {
            // ROBOT deletes only the newsletters: their records (ids with the robot offset) and new marks
            IoUtils.openStore("wmail_mails1");
            while (IoUtils.hasNextRecord()) {
              // The first child is the id because saveMessages always writes the id tag first.
              int mid = new XmlReader(IoUtils.nextRecord()).nextChild().getValue();
              if (mid > 20000000) {
                IoUtils.deleteRecord("wmail_mails1", IoUtils.currentRecordId);
                removeNewId(mid);
              }
            }
            IoUtils.closeStore();
          }
          else
            IoUtils.deleteStore("wmail_mails1");
          showMessage(strings[62], strings[83], "", 1);
          // A full delete also removes the new-id store, which leaves newCount at 0 after the
          // reload.
          if (!robotOnly)
            IoUtils.deleteStore("wmail_new1");
          reloadCounts();
          return true;
        }
        showNetworkError(1);

        return false;
      }
      catch (Exception ex) {
      }
      return false;
    }

    /**
     * Deletes a mail only on the phone: removes the record when index is not -1, clears the new
     * mark and reloads the counts. For the inbox, the id is also queued so sendOfflineDeletions
     * can ask the server to delete it later.
     */
    final void deleteOnPhone(int folderType, int mid, int index)
    {
      try
      {
        String folderName = folderType == 2 ? "wmail_out1" : folderType == 1 ? "wmail_4mails1" : "wmail_mails1";

        // An index of -1 skips the record delete, but the message, the new-mark removal and the
        // queue still run.
        if (index != -1)
          IoUtils.deleteRecord(folderName, index);
        showMessage(strings[62], strings[83], "", 1);
        // removeNewId receives the stored id with the offset still on, before the offset is
        // removed further down.
        removeNewId(mid);
        reloadCounts();

        if (folderType > 0)
          return;
        // remember inbox deletions so they can be sent to the server later
        byte[] data;
        String offlineDeleted;
        if ((data = IoUtils.loadBytes("wmail_offdel")) == null)
          offlineDeleted = "";
        else {
          offlineDeleted = new String(data);
        }
        // The queue holds server ids, so the robot offset is removed; deleting 20000123 and then
        // 45 leaves "123-45-".
        if (mid > 20000000)
          mid -= 20000000;
        // Each id ends with a dash, and the whole text is later sent as it is as the id list of a
        // delete request.
        offlineDeleted = offlineDeleted + mid + "-";
        IoUtils.saveBytes("wmail_offdel", offlineDeleted.getBytes());
      }
      catch (Exception ex) {
      }
    }

    /**
     * Sends the queued offline deletions in one silent request. The queue is removed only when the
     * server replies "ok"; on any failure it stays for the next call, and deletions queued before
     * that call are sent again with it.
     */
    final void sendOfflineDeletions()
    {
      try {
        byte[] data;
        if ((data = IoUtils.loadBytes("wmail_offdel")) == null)
          return;
        // Silent mode keeps this from showing dialogs, and an "ok" is the only outcome that clears
        // the queue.
        if (deleteMessageByIds(new String(data), true))
          IoUtils.deleteStore("wmail_offdel");
      }
      catch (Exception ex) {
      }
    }

    /**
     * Loads the sprite sheets and cuts each icon as a rectangle of x, y, width and height from its
     * sheet. Everything happens in one try block, so an exception while loading a sheet leaves
     * that sheet and every icon after it null. The images are static, so each constructor call
     * reloads them for all instances.
     */
    private void loadImages()
    {
        try
      {
        // The main sheet supplies the header, the toolbar icons, the list highlight, the soft-key
        // label bar, the arrows, the scroll parts and the small list icons.
        skinImage = Image.createImage("/res/baseskin15_64.png");

        headerBg = new MenuIcon(this, skinImage, 0, 0, 176, 20);

        iconHome = new MenuIcon(this, skinImage, 0, 20, 24, 24);
        iconReply = new MenuIcon(this, skinImage, 24, 20, 24, 24);

        iconForward = new MenuIcon(this, skinImage, 48, 20, 24, 24);


        iconDelete = new MenuIcon(this, skinImage, 72, 20, 24, 24);


        iconSettings = new MenuIcon(this, skinImage, 96, 20, 24, 24);



        listHighlight = new MenuIcon(this, skinImage, 0, 44, 176, 30);

        labelBar = new MenuIcon(this, skinImage, 120, 20, 56, 16);

        arrowLeft = new MenuIcon(this, skinImage, 0, 74, 16, 12);

        arrowRight = new MenuIcon(this, skinImage, 16, 74, 16, 12);

        arrowUp = new MenuIcon(this, skinImage, 0, 86, 12, 11);

        arrowDown = new MenuIcon(this, skinImage, 12, 86, 12, 11);

        scrollBar = new MenuIcon(this, skinImage, 32, 74, 12, 25);

        scrollThumb = new MenuIcon(this, skinImage, 44, 74, 30, 46);

        iconMail = new MenuIcon(this, skinImage, 74, 74, 16, 16);

        iconFolder = new MenuIcon(this, skinImage, 90, 74, 16, 16);

        iconStar = new MenuIcon(this, skinImage, 106, 74, 16, 16);

        iconCheck = new MenuIcon(this, skinImage, 122, 74, 16, 16);

        iconAttach = new MenuIcon(this, skinImage, 138, 74, 16, 16);

        iconSearch = new MenuIcon(this, skinImage, 154, 74, 16, 16);

        iconClose = new MenuIcon(this, skinImage, 0, 97, 26, 23);

        iconMenu = new MenuIcon(this, skinImage, 75, 90, 26, 26);

        iconEdit = new MenuIcon(this, skinImage, 155, 133, 21, 23);

        iconInfo = new MenuIcon(this, skinImage, 70, 143, 12, 14);

        skin03Image = Image.createImage("/res/skin03_64.png");

        dialogHeader = new MenuIcon(this, skin03Image, 0, 0, 118, 34);

        alertIcon = new MenuIcon(this, skin03Image, 0, 34, 25, 25);

        successIcon = new MenuIcon(this, skin03Image, 25, 34, 22, 19);
        warningIcon = new MenuIcon(this, skin03Image, 47, 34, 18, 26);
        questionIcon = new MenuIcon(this, skin03Image, 65, 34, 17, 25);
        noticeIcon = new MenuIcon(this, skin03Image, 82, 34, 21, 25);
        hintIcon = new MenuIcon(this, skin03Image, 0, 59, 18, 27);
        errorIcon = new MenuIcon(this, skin03Image, 18, 59, 25, 25);

        attIconsImage = Image.createImage("/res/AttIcons01.png");
        attachIcon1 = new MenuIcon(this, attIconsImage, 0, 0, 16, 16);
        attachIcon2 = new MenuIcon(this, attIconsImage, 16, 0, 16, 16);
        attachIcon3 = new MenuIcon(this, attIconsImage, 64, 0, 16, 16);
        attachIcon4 = new MenuIcon(this, attIconsImage, 32, 0, 16, 16);
        attachIcon5 = new MenuIcon(this, attIconsImage, 48, 0, 16, 16);

        checkboxImage = Image.createImage("/res/checkbox.png");
        checkOff = new MenuIcon(this, checkboxImage, 0, 0, 13, 13);
        checkOn = new MenuIcon(this, checkboxImage, 0, 13, 13, 13);

        folderImage = Image.createImage("/res/papka.png");

        folderSelImage = Image.createImage("/res/papkaSel.png");

        radioOnImage = Image.createImage("/res/radioON2.png");

        radioOffImage = Image.createImage("/res/radioOFF2.png");

        radioOn = new MenuIcon(this, radioOnImage, 0, 0, 12, 13);
        radioOff = new MenuIcon(this, radioOffImage, 0, 0, 12, 13);

        dopImage = Image.createImage("/res/dop.png");
        toBackImage = Image.createImage("/res/toBackGround.png");

        menuIcon = new MenuIcon(this, dopImage, 0, 0, 24, 24);
        toBackIcon = new MenuIcon(this, toBackImage, 0, 0, 24, 24);

        // The blank icon has no image and only gives a 16 by 16 size.
        blankIcon = new MenuIcon(this, null, 0, 0, 16, 16);

        shadowImage = Image.createImage("/res/shadow03.png");
      }
        catch (Exception e) {
        }
    }

    /**
     * Fills the string table from a text resource, one entry per non-empty line, in order. CR and
     * LF both end a line, so CRLF endings and blank lines do not use up an index. Zero bytes are
     * dropped. The line buffer holds 50 bytes, so a longer line throws and leaves that entry and
     * all later ones null.
     */
    private void loadStrings() {
        try {
        InputStream is = getClass().getResourceAsStream("/res/ru.txt");

        // Lines are decoded only once complete, so a multi-byte character is never split between
        // reads.
        byte[] buf = new byte[50];
        byte[] ch = new byte[1];
        int bufLen = 0;
        int sIdx = 0;
        while (is.read(ch) != -1) {
          // 10 and 13 are the line-feed and carriage-return codes; either one ends the current
          // line.
          if ((ch[0] == 10) || (ch[0] == 13)) {
          // A line break with an empty buffer, such as the second byte of a CRLF, adds nothing.
          if (bufLen > 0) {

          byte[] nb = new byte[bufLen];

          System.arraycopy(buf, 0, nb, 0, bufLen);

          strings[sIdx] = IoUtils.decode(nb); sIdx++;
          }
          bufLen = 0;
          }
          else {
          // Zero bytes are skipped so they do not end up in a decoded string.
          if (ch[0] != 0) {
          buf[bufLen] = ch[0]; bufLen++;
          }
          }
      }if (bufLen > 0)
        {
          // A final line without a line break is still added as the last entry.
          byte[] nb = new byte[bufLen];
          System.arraycopy(buf, 0, nb, 0, bufLen);
          strings[sIdx] = IoUtils.decode(nb);
        }
        try {
        is.close();
        } catch (Exception ex) {
        }
      }
        catch (Exception e) {
        }
    }

    /**
     * Draws the shadow 7 pixels right of and below the given box, one row per loop pass over the
     * box height. A box at x 0 as wide as the canvas gets no shadow. The clip is left on the
     * shadow area, which drawPanel resets next.
     */
    private void drawShadow(int x, int y, int width, int height)
    {
      // Full-width panels have no room to the right, so the shadow is skipped for them.
      if ((x == 0) && (width == getWidth()))
        return;
      x += 7;
      y += 7;

      super.bufferGraphics.setClip(x, y, width, height);

      for (int iy = 0; iy < height; iy++) {
        // The shadow is drawn one row at a time, height rows in total, starting 7 pixels below the
        // box top.
        GameCanvas.drawImageClipped(super.bufferGraphics, shadowImage, 0, 0, width, 1, 0, x, y + iy, false);
      }
    }

    /**
     * Redraws the soft-key bar with the table strings at leftIndex and rightIndex, or no label
     * where an index is -1, and repaints only that strip. The indices are remembered for tick and
     * animateSoftKey. The caller's clip is saved first and restored at the end, so drawing the bar
     * does not change it.
     */
    private void drawSoftKeys(int leftIndex, int rightIndex)
    {
      // The clip is saved because the bar is drawn under its own clip, and the caller may still be
      // drawing under the old one.
      int clipX = super.bufferGraphics.getClipX();
      int clipY = super.bufferGraphics.getClipY();
      int clipW = super.bufferGraphics.getClipWidth();
      int clipH = super.bufferGraphics.getClipHeight();

      int y = getHeight();
      int width = getWidth();

      // Some layouts place the bar at a fixed bottom line rather than the canvas bottom; with the
      // 16-pixel bar, LAYOUT_5 draws it from 188 to 204.
      if (GameCanvas.layoutType == GameCanvas.LAYOUT_5)
        y = 204;
      if (GameCanvas.layoutType == GameCanvas.LAYOUT_6)
        y = 208;
      if (GameCanvas.layoutType == GameCanvas.LAYOUT_1) {
        y = 116;
      }
      super.bufferGraphics.setClip(0, y - this.softBarHeight, width, this.softBarHeight);

      fillWhiteRect(0, y - this.softBarHeight, width, this.softBarHeight);

      // These indices also decide whether tick animates a key, since tick skips a side whose index
      // is -1.
      this.softLeftIndex = leftIndex;
      this.softRightIndex = rightIndex;
      super.textRenderer.setFontIndex(0);
      super.textRenderer.setBold(false);
      super.textRenderer.setColor(0);
      // Each label is centred over the label bar image, on the left edge or the right edge.
      if (leftIndex != -1)
      {
        labelBar.draw(0, y - this.softBarHeight, 0);

        super.textRenderer.drawText(super.bufferGraphics, strings[leftIndex], labelBar.width / 2, y - this.softBarHeight, TextRenderer.ALIGN_CENTER);
      }

      if (rightIndex != -1)
      {
        labelBar.draw(width - labelBar.width, y - this.softBarHeight, 0);

        super.textRenderer.drawText(super.bufferGraphics, strings[rightIndex], width - labelBar.width / 2, y - this.softBarHeight, TextRenderer.ALIGN_CENTER);
      }

      repaintRegion(0, y - this.softBarHeight, width, this.softBarHeight);
      // Restoring the clip after the repaint keeps the caller's clip unchanged.
      super.bufferGraphics.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Moves the chosen soft-key label down and back, one pixel per 50 ms frame. With y as the bar
     * top, the first loop draws it at y, y + 1 and y + 2, the second at y + 2, y + 1 and y, so the
     * press takes six frames, about 300 ms. The label text comes from the index remembered by
     * drawSoftKeys.
     */
    private void animateSoftKey(boolean left)
    {
      super.textRenderer.setFontIndex(0);
      super.textRenderer.setBold(false);
      super.textRenderer.setColor(0);

      // The bar position here is taken from the canvas height only, without the per-layout
      // positions drawSoftKeys uses.
      int y = getHeight() - this.softBarHeight;
      int pressedY = y + 3;

      int x = left ? 0 : getWidth() - labelBar.width;

      int stringIndex = 0;

      stringIndex = left ? this.softLeftIndex : this.softRightIndex;
      super.bufferGraphics.setClip(x, y, labelBar.width, this.softBarHeight);

      // press the label down, then let it spring back
      for (int i = y; i < pressedY; i++)
      {
        fillWhiteRect(x, i - 1, labelBar.width, labelBar.height);
        labelBar.draw(x, i, 0);

        super.textRenderer.drawText(super.bufferGraphics, strings[stringIndex], x + labelBar.width / 2, i, TextRenderer.ALIGN_CENTER);
        repaintRegion(x, y, labelBar.width, this.softBarHeight);

        IoUtils.sleep(50L);
      }
      // Both bounds move down by one so the return loop runs from y + 2 down to y, ending at the
      // resting position.
      pressedY--;
      y--;
      for (int i = pressedY; i > y; i--)
      {
        fillWhiteRect(x, i + 1, labelBar.width, labelBar.height + 10);

        labelBar.draw(x, i, 0);

        super.textRenderer.drawText(super.bufferGraphics, strings[stringIndex], x + labelBar.width / 2, i, TextRenderer.ALIGN_CENTER);
        repaintRegion(x, y, labelBar.width, this.softBarHeight + 10);

        IoUtils.sleep(50L);
      }
    }

    /**
     * Splits a text at its first two semicolons; "a;b;c;d" gives "a", "b" and "c;d". With fewer
     * than two semicolons a substring call throws and null is returned, as it is for a null input.
     */
    static String[] splitThree(String in)
    {
      try
      {
        String[] parts = { "", "", "" };

        int pos = in.indexOf(";");

        parts[0] = in.substring(0, pos);

        // The input is cut after the first semicolon so the second search starts in the rest of
        // the text.
        int pos2 = (in = in.substring(pos + 1)).indexOf(";");

        parts[1] = in.substring(0, pos2);

        // The third part is everything after the second semicolon, later semicolons included.
        parts[2] = in.substring(pos2 + 1);

        return parts;
      }
      catch (Exception e) {
      }
      return null;
    }

    /**
     * Waits for a running request, checking every 250 ms. Returns true when it gave up, after a
     * back or back-soft key or an expired keyTimer, and then cancels the request. Returns false
     * when the request ended by itself. A null client throws, which the callers' catch blocks
     * handle.
     */
    private boolean waitRequest(MailClient client)
    {
      while (client.isRunning()) {
        // keyTimer has to be armed before the call, since its expiry is the only limit on how long
        // the wait lasts.
        if ((super.pendingKey == keyBackSoft) || (super.pendingKey == keyBack) || (keyTimer.expired))
        {
          if (super.pendingKey != 0) {
            super.pendingKey = 0;
          }
          client.cancel();
          return true;
        }
        keyTimer.tickPoll();
        IoUtils.sleep(250L);
      }

      // false only means the client stopped running; callers still check getResponse for null.
      return false;
    }

    /**
     * Offers an update when the two version strings differ and the user agrees. Both fields start
     * with the same value, so the prompt appears only after one of them is reassigned.
     * platformRequest asks the device to open the descriptor address; a
     * ConnectionNotFoundException is ignored.
     */
    public final void offerUpdate()
    {
      // askYesNo is evaluated only when the versions differ, so no dialog appears for equal
      // versions.
      if ((!this.serverVersion.equals(this.clientVersion)) && (askYesNo(strings[150], null, 1)))
        try {
          String site = "http://mailhost.example/client.jad";

          // platformRequest may require the application to exit before the device acts on it; the
          // method returns right after making the request.
          this.midlet2.platformRequest(site);
        } catch (ConnectionNotFoundException e) {
        }
    }

    /**
     * Reloads the new-id list and counts all ids and those above the robot offset; the ids 5,
     * 20000007 and 20000009 give newCount 3 and newRobotCount 2. A missing list sets both counts
     * to 0.
     */
    public final void reloadCounts() {
      this.newMailIds = IoUtils.loadNewIds();

      int[] ids = IoUtils.loadNewIds();

      if (ids == null)
        this.newCount = 0;
      else {
        this.newCount = ids.length;
      }
      // The robot count uses the strict greater-than test that deleteMessage uses for the offset,
      // so an id of exactly 20000000 is not counted.
      this.newRobotCount = 0;
      for (int i = 0; i < this.newCount; i++)
        if (ids[i] > 20000000)
          this.newRobotCount += 1;
    }

    /**
     * Rewrites the new-id list without any copy of mid; removing 9 from "5 9 9 " leaves "5 ". The
     * store is written even when nothing matched, and an emptied list is saved as empty bytes, not
     * deleted.
     */
    private static void removeNewId(int mid)
    {
      int[] ids = IoUtils.loadNewIds();

      if (ids == null) {
        return;
      }

      String s = "";
      for (int i = 0; i < ids.length; i++)
        if (ids[i] != mid) {
          s = s + ids[i] + " ";
        }
      // The list is rewritten as space-separated ids, the same format saveMessages appends to.
      IoUtils.saveBytes("wmail_new1", s.getBytes());
    }

    /**
     * Starts a new-mail check and blocks the calling thread until the client stops; there is no
     * cancel and no timer, and any exception is ignored.
     */
    public final void runNewMailCheck()
    {
      try {
        MailClient client = MailClient.checkNewMail(this.midlet2, serverUrl);
        // The reply's "new mail" note waits for its key on the client's thread: the canvas
        // thread waits too, so it does not take that key for the menu under the note.
        while (client.isRunning())
          IoUtils.sleep(250L);
      }
      catch (Exception exc) {
      }
    }

    /**
     * The new-mail note is modal, so the main menu is drawn only after the user dismisses it.
     */
    public final void showMainMenu(boolean newMail)
    {
      if (newMail) {
        showMessage(strings[225], strings[226], "", 3);
      }
      this.mainContainer.render();
    }

    /**
     * Puts the photo marker into one of the two attachment slots of the midlet. With no
     * attachments it takes slot 0 and the count becomes 1. With one non-photo attachment it takes
     * slot 1 and the count becomes 2. An existing photo slot is reused without changing the count.
     * With two non-photo attachments, or any count above 2, slot stays 0 and the first attachment
     * is overwritten.
     */
    public final void attachPhoto()
    {
      int slot = 0;
      if (midlet2.attachmentCount == 0) {
      slot = 0;

      midlet2.attachmentCount += 1;
      } else if ((midlet2.attachmentCount == 1) && (midlet2.attachmentUrls[0].equals("FOTO")))
        slot = 0;
      else if (midlet2.attachmentCount == 1) {
        slot = 1;

        midlet2.attachmentCount += 1;
      } else if ((midlet2.attachmentCount == 2) && (midlet2.attachmentUrls[0].equals("FOTO")))
        slot = 0;
      else if ((midlet2.attachmentCount == 2) && (midlet2.attachmentUrls[1].equals("FOTO"))) {
        slot = 1;
      }
      // The marker URL and the fixed file name are written together, so both arrays always
      // describe the same slot.
      midlet2.attachmentUrls[slot] = "FOTO";
      midlet2.attachmentNames[slot] = "FOTO.jpg";
    }

    /**
     * Draws an arrow inside a width by height box. The head is a triangle drawn one column at a
     * time from the middle line; the stem covers the middle third of the columns and runs from the
     * head to the top edge for a down arrow or the bottom edge for an up arrow.
     */
    private void drawArrow(boolean pointDown, int x, int y, int width, int height)
    {
      super.bufferGraphics.setColor(0);

      // For the 9 by 9 arrows used here, ly is the box's middle row (y + 4) and m is 4: four
      // columns grow the head from that row and five columns shrink it back.
      int ly = y + height / 2;
      int m = width / 2;

      int ly2 = ly;
      for (int i = 0; i < m; i++) {
        super.bufferGraphics.drawLine(x + i, ly, x + i, ly2);
        ly2 += (pointDown ? 1 : -1);
      }
      for (int i = 0; i <= m; i++) {
        super.bufferGraphics.drawLine(x + m + i, ly, x + m + i, ly2);
        ly2 += (pointDown ? -1 : 1);
      }

      // With width 9, m becomes 3 and the stem covers columns 3, 4 and 5, the middle third.
      m = width / 3;
      for (int i = m; i < m + m; i++)
        if (pointDown) {
          super.bufferGraphics.drawLine(x + i, y, x + i, ly);
        }
        else
          super.bufferGraphics.drawLine(x + i, y + height, x + i, ly);
    }

    /**
     * Each arrow is drawn at a fixed 9 by 9 size at x, the upper one at upperY pointing up and the
     * lower one at lowerY pointing down.
     */
    public final void drawScrollArrows(int x, int upperY, int lowerY, int width, int height, boolean drawUpper, boolean drawLower)
    {
      if (drawUpper) {
        drawArrow(false, x, upperY, 9, 9);
      }
      if (drawLower)
        drawArrow(true, x, lowerY, 9, 9);
    }

    /**
     * Opens a new message to the given address with an empty subject, body and attachment list.
     * folderIndex is set to 0 because cancelTextBox uses it to pick the screen to return to from
     * body editing.
     */
    public final void composeTo(String text)
    {
      this.composeForm.addressField.setText(text);
      this.composeForm.topicField.setText("");
      this.bodyEditor.reset();
      this.midlet2.attachmentCount = 0;
      // folderIndex 0 makes a cancelled body edit go back to the write menu when returnScreen is
      // also 0.
      this.folderIndex = 0;
      this.composeContainer.showChild(0);
    }

    /**
     * Fills a black rectangle from x to the right edge of the current clip, height rows high, and
     * then restores the previous colour so the caller's drawing colour is unchanged.
     */
    static void fillBlack(MailMainScreen screen, int x, int y, int width, int height)
    {
      int color = screen.bufferGraphics.getColor();
      screen.bufferGraphics.setColor(0);
      screen.bufferGraphics.fillRect(x, y, screen.bufferGraphics.getClipWidth() - x, height);
      screen.bufferGraphics.setColor(color);
    }

    /**
     * Prepares a reply to the selected list mail: address, numbered subject, empty body and no
     * attachments, then opens the compose screen. Any exception still opens the compose screen
     * with folderIndex and the attachments reset.
     */
    static void replyToMessage(MailMainScreen screen)
    {
      try {
        screen.bodyEditor.reset();
        String replyTo;
        // A reply-to that is null, empty or the text "null", which saveMessages writes for a null
        // field, falls back to the sender.
        if (((replyTo = screen.mailList.getReplyTo()) != null) && (!replyTo.equals("")) && (!replyTo.equals("null")))
          screen.composeForm.addressField.setText(replyTo);
        else
          screen.composeForm.addressField.setText(screen.mailList.getFrom());

        String subject = screen.mailList.getTopic();
        String replySubject = null;
        // A first reply becomes numbered: "Re:Hi" becomes "Re[2]:Hi".
        if (subject.startsWith("Re:")) {
          replySubject = "Re[2]:" + subject.substring(3, subject.length());
        } else {
          int close;
          // An existing counter is raised by one; "Re[3]: Hi" becomes "Re[4]: Hi", since the text
          // from the closing bracket onward is kept.
          if (subject.startsWith("Re[") && ((close = subject.indexOf(']')) > -1)) {
            int count = 0;
            try {
              count = Integer.parseInt(subject.substring(3, close));
            } catch (Exception e) {
            }
            if (count > 0)
              replySubject = "Re[" + (count + 1) + subject.substring(close, subject.length());
          }
          // A counter that is not a positive number, as in "Re[x]Hi", leaves replySubject null, so
          // a plain "Re:" is put in front of the whole subject.
          if (replySubject == null) {
            replySubject = "Re:" + subject;
            replySubject.trim();
          }
        }
        screen.composeForm.topicField.setText(replySubject);
        screen.midlet2.attachmentCount = 0;
        screen.folderIndex = 0;
        screen.composeContainer.showChild(0);
      }
      catch (Exception e) {
        screen.folderIndex = 0;
        screen.midlet2.attachmentCount = 0;
        screen.composeContainer.showChild(0);
      }
    }

    /**
     * Prepares a forward of the selected list mail after a fixed yes/no question. Answering no
     * when the mail has a body opens the compose form with the raw body bytes. Otherwise the body
     * is decoded, its first picture block removed and any character the renderer cannot show
     * replaced by '?', then quoted behind a prefix. Errors fall back to a placeholder text.
     */
    static void forwardMessage(MailMainScreen screen)
    {
      screen.folderIndex = 0;
      screen.midlet2.attachmentCount = 0;
      try {
        boolean keepOriginal = false;
        // The dialog is drawn over mailListMenu, which is redrawn if the user backs out.
        if (!screen.askYesNo("Редактировать?", screen.mailListMenu, 1))
          keepOriginal = true;
        String subject = screen.mailList.getTopic();
        String fwdSubject = "Fwd:" + subject;
        screen.composeForm.topicField.setText(fwdSubject);
        screen.midlet2.attachmentCount = 0;
        screen.folderIndex = 0;
        byte[] body = screen.mailList.getBody();
        // A null body always takes the text path, where decoding throws and the placeholder text
        // is used.
        if (keepOriginal && (body != null)) {
          screen.composeForm.show(false, body);
          return;
        }
        String text;
        try {
          text = IoUtils.decode(body, 0, body.length);
          // Only the first picture block is cut, and only when its closing tag follows the opening
          // one; the character check below also runs only in that case.
          int picStart = text.indexOf("<pic>");
          int picEnd = text.indexOf("</pic>");
          // strip the embedded picture from the quoted text
          if ((picStart > -1) && (picEnd > picStart)) {
            String before = text.substring(0, picStart);
            String after = text.substring(picEnd + "</pic>".length(), text.length());
            text = before + after;
            for (int i = 0; i < text.length(); i++) {
              char c;
              if (!TextRenderer.containsChar(c = text.charAt(i)))
                text = text.replace(c, '?');
            }
          }
        } catch (Exception e) {
          text = strings[203];
        }
        String prefix = strings[204];
        String quoted;
        // The size check uses the text without the prefix; a body longer than the text box allows
        // is replaced by a placeholder after the prefix.
        if (text.length() > screen.midlet2.composeBox.getMaxSize())
          quoted = prefix + strings[205];
        else
          quoted = prefix + text;
        // replace swaps every copy of the character at once, so the loop can keep its index while
        // the string is rebuilt.
        for (int i = 0; i < quoted.length(); i++) {
          char c;
          if (!TextRenderer.containsChar(c = quoted.charAt(i)))
            quoted = quoted.replace(c, '?');
        }
        screen.midlet2.composeBox.setString(quoted);
        screen.composeContainer.showChild(0);
      }
      catch (Exception e) {
        screen.midlet2.composeBox.setString(strings[203]);
        screen.composeContainer.showChild(0);
      }
    }

    /**
     * Decides whether another retry may start now, using retryDelays in seconds counted from the
     * last allowed try. The first call is always allowed. A call 3 seconds later moves to count 2,
     * finds 3 below the 5-second delay, restores count 1 and returns false; a call at 6 seconds is
     * allowed and resets the time.
     */
    static boolean canRetryNow(MailMainScreen screen)
    {
      // Times are kept in whole seconds, matching the units of retryDelays and the 1800-second
      // window.
      long now = System.currentTimeMillis() / 1000L;
      screen.retryCount++;
      // After eight allowed tries the count wraps to 1, so the ninth try is allowed at once and
      // the delays start again from the beginning.
      if (screen.retryCount > screen.retryDelays.length)
        screen.retryCount = 1;
      // after half an hour without attempts the back-off starts over
      if ((screen.retryCount != 1) && (now - screen.lastRetryTime <= 1800L)) {
        // A refused call restores the count, so the same delay is checked again on the next call.
        if (now - screen.lastRetryTime < screen.retryDelays[screen.retryCount - 1]) {
          screen.retryCount--;
          return false;
        }
      } else {
        screen.retryCount = 1;
      }
      // The time is updated only when a try is allowed, so refused calls do not push the next try
      // further away.
      screen.lastRetryTime = now;
      return true;
    }

    // Accessors for the other screens. The key getters return the remapped codes of the device.
    static String[] getStrings() { return strings; }
    static main getMidlet(MailMainScreen screen) { return screen.midlet; }
    static String getServerUrl() { return serverUrl; }
    static void setServerUrl(String url) { serverUrl = url; }
    static String[] getAccountFields() { return accountFields; }
    static void saveAccount(MailMainScreen screen, boolean needRefresh) { saveAuth(needRefresh); }
    static KeyTimer getKeyTimer(MailMainScreen screen) { return screen.keyTimer; }
    final KeyTimer getKeyTimer() { return keyTimer; }
    static boolean waitRequestFor(MailMainScreen screen, MailClient client) { return screen.waitRequest(client); }
    final boolean waitRequestFor(MailClient client) { return waitRequest(client); }
    static void showErrorFor(MailMainScreen screen) { screen.showError(); }
    final void showErrorFor() { showError(); }
    static boolean saveMessagesFor(MailMainScreen screen, Vector messageList, int folderType) { return screen.saveMessages(messageList, folderType); }
    final boolean saveMessagesFor(Vector messageList, int folderType) { return saveMessages(messageList, folderType); }
    static Vector loadMessagesFor(MailMainScreen screen, int folderType, boolean robotOnly) { return screen.loadMessages(folderType, robotOnly); }
    static void drawSoftKeysFor(MailMainScreen screen, int leftIndex, int rightIndex) { screen.drawSoftKeys(leftIndex, rightIndex); }
    final void drawSoftKeysFor(int leftIndex, int rightIndex) { drawSoftKeys(leftIndex, rightIndex); }
    static void drawShadowFor(MailMainScreen screen, int x, int y, int width, int height) { screen.drawShadow(x, y, width, height); }
    static int getSoftLeftIndex(MailMainScreen screen) { return screen.softLeftIndex; }
    static int getSoftRightIndex(MailMainScreen screen) { return screen.softRightIndex; }
    static int getHeaderHeight(MailMainScreen screen) { return screen.headerHeight; }
    static int getSoftBarHeight(MailMainScreen screen) { return screen.softBarHeight; }
    /**
     * These defaults are copied into each saved mail that has no ad text of its own; until they
     * are set they are null.
     */
    final void setDefaultAdText(String text) { this.defaultAdText = text; }
    final void setDefaultAdUrl(String url) { this.defaultAdUrl = url; }
    final void setDefaultAdIcon(byte[] icon) { this.defaultAdIcon = icon; }

    /**
     * The key getters return the static codes after the constructor's device remapping, so the
     * other screens compare with the same values as the dialogs here.
     */
    static int getKeySelect() { return keySelect; }
    static int getKeyFire() { return keyFire; }
    static int getKeyBack() { return keyBack; }
    static int getKeyBackSoft() { return keyBackSoft; }
    static int getKeyUp() { return keyUp; }
    static int getKeyDown() { return keyDown; }
    static int getKeyLeft() { return keyLeft; }
    static int getKeyRight() { return keyRight; }

    static Image getSkinImage() { return skinImage; }
    static Image getFolderImage() { return folderImage; }
    static MenuIcon getHeaderBg() { return headerBg; }
    static MenuIcon getListHighlight() { return listHighlight; }
    static MenuIcon getScrollBar() { return scrollBar; }
    // The top and bottom arrows of the 12-pixel scroll bar.
    static MenuIcon getArrowUp() { return arrowUp; }
    static MenuIcon getArrowDown() { return arrowDown; }
    static MenuIcon getRadioOn() { return radioOn; }
    static MenuIcon getRadioOff() { return radioOff; }
    static MenuIcon getCheckOn() { return checkOn; }
    static MenuIcon getCheckOff() { return checkOff; }
    static MenuIcon getBlankIcon() { return blankIcon; }
    static MenuIcon getIconStar() { return iconStar; }
    static MenuIcon getIconCheck() { return iconCheck; }
    static MenuIcon getIconReply() { return iconReply; }
    static MenuIcon getIconMail() { return iconMail; }
    static MenuIcon getIconClose() { return iconClose; }
    static MenuIcon getIconEdit() { return iconEdit; }
    static MenuIcon getIconAttach() { return iconAttach; }
    static MenuIcon getIconSettings() { return iconSettings; }
    static MenuIcon getIconHome() { return iconHome; }
    static MenuIcon getIconForward() { return iconForward; }
    static MenuIcon getIconDelete() { return iconDelete; }
    static MenuIcon getMenuIcon() { return menuIcon; }
    static MenuIcon getIconMenu() { return iconMenu; }
    static MenuIcon getToBackIcon() { return toBackIcon; }
    static MenuIcon getIconFolder() { return iconFolder; }

    /**
     * Set to 0 on LAYOUT_1 by the constructor.
     */
    private int headerHeight = 20;
    /**
     * The height of the soft-key bar; drawSoftKeys and animateSoftKey place the bar this far above
     * their bottom line.
     */
    private int softBarHeight = 16;
    /**
     * Filled in order from the string resource; the dialogs use fixed indices into it, so the
     * resource's line order decides every label shown.
     */
    private static final String[] strings = new String[229];
    private int softLeftIndex;
    private int softRightIndex;
    /**
     * offerUpdate compares these two strings and offers an update only when they differ.
     */
    public String serverVersion = "3.11";
    public String clientVersion = "3.11";
    private main midlet2;
    LabelItem mainContainer;
    LabelItem fetchMailContainer;
    LabelItem composeContainer;
    LabelItem addressBookContainer;
    private LabelItem optionsContainer;
    LabelItem listContainer;
    LabelItem mailingListContainer;
    LabelItem attachmentsContainer;
    private MainMenu mainMenu;
    MessageList serverList;
    MessageView readerView;
    AddressBookScreen addressBook;
    EntryEditScreen contactForm;
    MessageForm composeForm;
    /**
     * Several popups are kept under this shared widget type even though each was built from a more
     * specific class.
     */
    FocusableItem mailListMenu;
    FocusableItem contactMenu;
    FocusableItem readerMenu;
    FocusableItem composeMenu;
    FocusableItem settingsPopup;
    FocusableItem viewOptions;
    RecipientForm bodyEditor;
    LoginScreen accountForm;
    ItemListForm mailList;
    private PageFooter attachmentList;
    FocusableItem deviceChooser;
    LoginPanel writeMenu;
    OptionsMenu messageActions;
    private MailingListScreen mailingListScreen;
    MarkMenu markMenu;
    AlertView supportMenu;
    OptionMenu readyTextsMenu;
    String readyText = "";
    /**
     * When set, acceptTextBox and cancelTextBox send the text box contents to the body editor and
     * the ready-text screens, and ignore textBoxTarget.
     */
    boolean editingReadyText = false;

    FilterBar mailCheckSettings;

    IntervalMenu intervalMenu;

    SettingsMenu spamFilterMenu;

    SettingsScreen viewSettings;
    private ConfirmDialog confirmDialog;
    /**
     * The default body size is kept for devices that match none of the constructor's layout and
     * device branches.
     */
    int bodyMaxCols = 40;

    int bodyMaxLines = 15;
    boolean toServiceAddress = false;
    AdPanel filePicker;
    ToggleMenu toggleMenu;
    int retryCount = 0;
    /**
     * The wait in seconds before try number retryCount, read at index retryCount - 1; the first
     * try has no wait.
     */
    long[] retryDelays = { 0L, 5L, 15L, 30L, 30L, 30L, 30L, 30L };

    /**
     * Seconds since the epoch of the last try canRetryNow allowed; 0 means none yet.
     */
    private long lastRetryTime = 0L;

    boolean keepSoftKeys = false;

    public boolean headersFirst = true;
    public boolean deleteAfterDownload = false;
    public boolean skipKeyAnimation;
    /**
     * The zero-based page of 20 records that loadMessages returns.
     */
    public int listPage = 0;
    boolean hasNextPage;
    boolean hasPrevPage;
    /**
     * Selects the field that the text box edits: 0 is the message body, 1, 2, 8 and 7 are account
     * fields 0 to 3, 3 and 4 are the subject and address, and 5 and 6 are the contact name and
     * email.
     */
    public byte textBoxTarget = 0;
    /**
     * cancelTextBox uses 0 to mean a new message and 4 to return to the support menu; composeTo,
     * replyToMessage and forwardMessage set it to 0.
     */
    public int folderIndex = 0;
    /**
     * cancelTextBox returns to the reader view for 2 and resets this field to 0 after every body
     * cancel.
     */
    public int returnScreen = 0;

    public boolean inMailingList;

    public boolean autoFetchRobotMail = true;

    public boolean zippedReplies = true;

    /**
     * While true, inbox pages hide robot senders behind one placeholder item and robot-only loads
     * show only them.
     */
    public boolean groupRobotMail = true;

    int mailCount;

    /**
     * Holds stored ids, robot offset included, as loaded by loadMessages and reloadCounts.
     */
    public int[] newMailIds;

    public int newCount;

    public int newRobotCount;
    /**
     * Space-separated ids filled by loadMessages on each call and read by the constructor after
     * the ids-only pass.
     */
    private String storedIdsText = "";

    public boolean msgSound;

    public boolean msgVibrate;

    public boolean msgLed;

    int bodyFontIndex = 0;

    boolean showAds;

    boolean largeFont;
    boolean notifyNewOnly;
    int spamLevel = 0;

    boolean autoCheck;

    boolean vibrateOnNew;

    String partnerId = "";

    String clientToken = "";
    private String defaultAdText;
    private String defaultAdUrl;
    private byte[] defaultAdIcon;
    /**
     * Armed with a value before each network request; waitRequest polls it and cancels the request
     * once it has expired.
     */
    private KeyTimer keyTimer = new KeyTimer(this);
    private static MenuIcon blankIcon;
    private static Image skinImage;

    private static Image skin03Image;

    private static Image checkboxImage;

    private static Image folderImage;

    private static Image folderSelImage;

    private static Image attIconsImage;

    private static Image radioOnImage;

    private static Image radioOffImage;

    private static Image dopImage;

    private static Image toBackImage;

    private static Image shadowImage;

    private static MenuIcon headerBg;

    private static MenuIcon iconHome;

    private static MenuIcon iconReply;

    private static MenuIcon iconForward;

    private static MenuIcon iconDelete;

    private static MenuIcon iconSettings;

    private static MenuIcon listHighlight;

    private static MenuIcon labelBar;

    private static MenuIcon arrowLeft;

    private static MenuIcon arrowRight;

    private static MenuIcon arrowUp;

    private static MenuIcon arrowDown;

    private static MenuIcon scrollBar;

    private static MenuIcon scrollThumb;

    private static MenuIcon iconMail;

    private static MenuIcon iconFolder;

    private static MenuIcon iconAttach;

    private static MenuIcon iconStar;

    private static MenuIcon iconCheck;

    private static MenuIcon iconSearch;

    private static MenuIcon iconClose;

    private static MenuIcon iconMenu;

    private static MenuIcon iconEdit;

    private static MenuIcon iconInfo;

    private static MenuIcon successIcon;

    private static MenuIcon warningIcon;

    private static MenuIcon questionIcon;

    private static MenuIcon noticeIcon;

    private static MenuIcon hintIcon;

    private static MenuIcon errorIcon;

    private static MenuIcon alertIcon;

    private static MenuIcon dialogHeader;

    private static MenuIcon checkOff;

    private static MenuIcon checkOn;

    private static MenuIcon attachIcon1;

    private static MenuIcon attachIcon2;

    private static MenuIcon attachIcon3;

    private static MenuIcon attachIcon4;

    private static MenuIcon attachIcon5;

    private static MenuIcon radioOn;

    private static MenuIcon radioOff;

    private static MenuIcon menuIcon;

    private static MenuIcon toBackIcon;

    /**
     * Default key codes, used unless the constructor remaps them for a known device type.
     */
    private static int keyLeft = -3;
    private static int keyRight = -4;
    private static int keyUp = -1;
    private static int keyDown = -2;
    private static int keyFire = -5;
    private static int keySelect = -6;
    private static int keyBackSoft = -7;
    private static int keyBack = -11;
    /**
     * Account fields by index, as loadAuth fills them: 0 login, 1 email, 2 password, 3 server
     * host, 4 display name, 5 pop3 server, 6 pop3 login, and 7 with no property of its own.
     */
    private static String[] accountFields = { null, null, null, "mailhost.example", "Anonim", "", "", "" };
 }
