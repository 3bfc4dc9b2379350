package src;

/**
 * The message bytes that MailPageView lays out, and the text of a range of them.
 */
final class TextSource {
	byte[] data;

	private TextSource(MailPageView owner) {
	}

	TextSource(MailPageView owner, Placeholder unused) {
		this(owner);
	}

	/**
	 * The text of data[from..to), to exclusive, in the program's own byte encoding.
	 */
	String range(int from, int to) {
		return IoUtils.decode(data, from, to - from);
	}
}
