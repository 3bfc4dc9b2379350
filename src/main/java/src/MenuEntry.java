package src;

final class MenuEntry {
  String title;
  String text;
  int kind;

  private MenuEntry(MainCanvas canvas) {
  }

  MenuEntry(MainCanvas canvas, Placeholder placeholder) {
    this(canvas);
  }
}
