/*
 * Each accessor returns null and both constructors ignore their arguments, so instances carry no
 * data.
 */
package src;

class MailInfo {

	private MailInfo(MailMainScreen canvas) {}

	String getSender() {
		return null;
	}

	String getSubject() {
		return null;
	}

	String getDate() {
		return null;
	}

	MenuIcon getIcon() {
		return null;
	}

	String getFolder() {
		return null;
	}

	String getPreview() {
		return null;
	}

	String getId() {
		return null;
	}

	MailInfo(MailMainScreen canvas, Placeholder placeholder) {
		this(canvas);
	}
}
