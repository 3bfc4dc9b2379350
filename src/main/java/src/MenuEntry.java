/*
 * Holds a menu entry's title, text and kind; its constructors set no fields.
 */
package src;

final class MenuEntry {
  String title;
  String text;
  int kind;

  private MenuEntry(MailMainScreen canvas) {
  }

  MenuEntry(MailMainScreen canvas, Placeholder placeholder) {
    this(canvas);
  }
}
