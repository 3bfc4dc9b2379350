/*
 * Base row type for ItemListScreen: each getter returns null here, and subclasses override the
 * ones whose values a row shows.
 */
package src;

class ListItem {
   private ListItem(MailMainScreen app) {
   }

   String getName() {
      return null;
   }

   String getAddress() {
      return null;
   }

   String getSubtitle() {
      return null;
   }

   MenuIcon getIcon() {
      return null;
   }

   String getMark() {
      return null;
   }

   String getDate() {
      return null;
   }

   String getSize() {
      return null;
   }

   ListItem(MailMainScreen app, Placeholder placeholder) {
      this(app);
   }
}
