package src;

final class MailItem extends MailInfo {
    String accountName;
    String serverUrl;
    String sessionToken;
    String firstName;
    String lastName;
    byte[] avatarData;
    String email;
    int unreadCount;
    public int pageSize;
    boolean showSummary;
    String[] folderNames;
    int selectedIndex;
    String subject;
    String body;
    byte[] attachmentData;
    String sender;
    String recipient;
    String signature;
    String separator;
    public String label;
   
    /**
     * Defaults for a new account: summary shown, 50 folder-name slots, empty text fields, and a
     * single-space separator.
     */
    private MailItem(MailMainScreen canvas) {
      super(canvas, null);
      pageSize = 0;
      showSummary = true;
      folderNames = new String[50];
      selectedIndex = 0;
      subject = "";
      body = "";
      sender = "";
      recipient = "";
      signature = "";
      separator = " ";
      label = "";
    }

    final String getSender() {
      return accountName;
    }

    final String getSubject() {
      // A null or empty server URL is replaced by string 156 and stored back, so later calls skip
      // this fallback.
      if (serverUrl == null || serverUrl.equals("")) {
         serverUrl = MailMainScreen.getStrings()[156];
      }

      return IoUtils.normalize(serverUrl);
   }

    final String getDate() {
      return sessionToken;
   }

    final MenuIcon getIcon() {
      // The icon follows showSummary: the OK command when true, the Back command when false.
      return showSummary ? MailMainScreen.getOkCommand() : MailMainScreen.getBackCommand();
   }

    final String getFolder() {
      return label;
   }

    final String getPreview() {
      return new StringBuffer().append(firstName).append(" ").append(lastName).toString();
   }

    final String getId() {
      return separator;
   }

    /**
     * The builder argument is not used; every field keeps the defaults set by the private
     * constructor.
     */
    MailItem(MailMainScreen canvas, Placeholder builder) {
      this(canvas);
   }
 }
