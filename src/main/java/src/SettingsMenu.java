/*
 * Radio menu for the spam level with four option rows. render loads settings and moves the
 * selection to the stored level. Select sends the chosen level to the server through MailClient.
 * When waitRequestFor returns false, a message is shown and settings are saved before
 * settingsPopup is rendered again. Back returns to settingsPopup.
 */
package src;

final class SettingsMenu extends FocusableItem {
   private final MailMainScreen app;

   SettingsMenu(MailMainScreen app, int x, int y, int w, int h) {
      super(app, x, y, 138, 100);
      this.app = app;
      super.circular = true;
      
      MenuIcon[] icons = new MenuIcon[]{MailMainScreen.getRadioOff(), MailMainScreen.getRadioOff(), MailMainScreen.getRadioOff(), MailMainScreen.getRadioOff()};
      int[] ids = new int[]{179, 180, 181, 182};
      
      super.options = icons;
      super.labelIds = ids;
   }

   public final void onKey(int key) {
      super.onKey(key);
      if(key == MailMainScreen.getKeyBack() || key == MailMainScreen.getKeyBackSoft()) {
         this.app.settingsPopup.render();
      }

      if(key == MailMainScreen.getKeySelect() || key == MailMainScreen.getKeyFire()) {
         // The chosen row index becomes spamLevel and is passed to MailClient.setSpamLevel
         // with the server URL.
         this.app.spamLevel = super.selectedIndex;
         MailMainScreen.getKeyTimer(this.app).arm(10);
         MailClient client = null;

         try {
            // An exception here leaves client null, and that null is what waitRequestFor receives.
            client = MailClient.setSpamLevel(MailMainScreen.getMidlet(this.app), MailMainScreen.getServerUrl(), this.app.spamLevel);
         } catch (Exception ex) {
            ;
         }

         // A true result renders settingsPopup without saving; only the false branch calls
         // saveSettings.
         if(MailMainScreen.waitRequestFor(this.app, client)) {
            this.app.settingsPopup.render();
         } else {
            this.app.showMessage("", MailMainScreen.getStrings()[211], MailMainScreen.getStrings()[7], 10);
            this.app.saveSettings();
            this.app.settingsPopup.render();
         }
      }

   }

   public final void render() {
      this.app.loadSettings();
      // Copies spamLevel 0–4 into the selection. Any other value keeps the previous selection.
      switch(this.app.spamLevel) {
      case 0:
         super.selectedIndex = 0;
         break;
      case 1:
         super.selectedIndex = 1;
         break;
      case 2:
         super.selectedIndex = 2;
         break;
      case 3:
         super.selectedIndex = 3;
         break;
      case 4:
         super.selectedIndex = 4;
      }

      super.render();
   }
}
