package src;

final class MailItem extends ListItem {
    String fromName;
    String topic;
    String from;
    String date;
    String time;
    byte[] body;
    String replyTo;
    int id;
    public int recordId;
    boolean isNew;
    String[] attachments;
    int attachmentCount;
    String adText;
    String adUrl;
    byte[] adIcon;
    String smsNumber;
    String smsText;
    String smsCost;
    String size;
    public String mark;
   
    /**
     * Defaults for a new message: new, 50 attachment slots, empty ad and SMS fields, and a
     * single-space size.
     */
    MailItem(MailMainScreen canvas) {
      super(canvas, null);
      recordId = 0;
      isNew = true;
      attachments = new String[50];
      attachmentCount = 0;
      adText = "";
      adUrl = "";
      smsNumber = "";
      smsText = "";
      smsCost = "";
      size = " ";
      mark = "";
    }

    final String getName() {
      return fromName;
    }

    final String getAddress() {
      // A null or empty topic is replaced by string 156 and stored back, so later calls skip
      // this fallback.
      if (topic == null || topic.equals("")) {
         topic = MailMainScreen.getStrings()[156];
      }

      return IoUtils.normalize(topic);
   }

    final String getSubtitle() {
      return from;
   }

    final MenuIcon getIcon() {
      // The icon follows isNew: the mail icon when true, the folder icon when false.
      return isNew ? MailMainScreen.getIconMail() : MailMainScreen.getIconFolder();
   }

    final String getMark() {
      return mark;
   }

    final String getDate() {
      return new StringBuffer().append(date).append(" ").append(time).toString();
   }

    final String getSize() {
      return size;
   }

    /**
     * The placeholder argument is not used; every field keeps the defaults set by the one-argument
     * constructor.
     */
    MailItem(MailMainScreen canvas, Placeholder placeholder) {
      this(canvas);
   }
 }
