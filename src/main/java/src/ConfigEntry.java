package src;

final class ConfigEntry {
   String key;
   String value;
   int order;

    private ConfigEntry(MailMainScreen canvas) {
   }

    /**
     * The placeholder is not used; key and value start null and order starts at 0.
     */
    ConfigEntry(MailMainScreen canvas, Placeholder placeholder) {
      this(canvas);
   }
}
