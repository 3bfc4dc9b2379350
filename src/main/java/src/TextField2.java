package src;

import javax.microedition.lcdui.Graphics;

/**
 * One-line text input drawn into the canvas back buffer. It holds at most maxLength chars; the
 * text itself is edited in the MIDlet's TextBox. Keys go to the listener, and from there to the
 * parent, so the form that holds the field handles them.
 */
class TextField2 extends Widget {
	char[] chars;
	int length;
	int caretX;
	TextRenderer textRenderer;
	TextField2 listener;
	boolean focused;
	final GameCanvas canvas;

	TextField2(GameCanvas host, int x, int y, int w, int h, int maxLength, TextRenderer renderer) {
		super(host, x, y, w, h);
		canvas = host;
		chars = new char[maxLength];
		length = 0;
		caretX = x + 2;
		textRenderer = renderer;
		listener = this;
		focused = false;
	}

	/**
	 * Text longer than the buffer is cut to its length.
	 */
	void setText(String text) {
		int count = Math.min(text.length(), chars.length);
		for (int i = 0; i < count; i++) {
			chars[i] = text.charAt(i);
		}
		length = count;
	}

	String getText() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < length; i++) {
			if (chars[i] != 0) {
				buffer.append(chars[i]);
			}
		}
		return buffer.toString();
	}

	/** Focus: draws the focused look, takes the keys and flushes. */
	public void focus() {
		render();
	}

	/** Blur: draws the unfocused look, no flush. */
	void blur() {
		drawInactive();
	}

	/** Close: leaves the field without drawing. */
	void leave() {
		focused = false;
	}

	/** Focused look. */
	void drawBackground() {
		focused = true;
		drawItems();
	}

	/** Unfocused look. */
	void drawInactive() {
		focused = false;
		drawItems();
	}

	/**
	 * White box with a black frame when focused, grey otherwise, and the text vertically centred.
	 * Text wider than the box shows its end.
	 */
	void drawItems() {
		Graphics g = canvas.bufferGraphics;
		g.setClip(left, top, width, height);
		g.setColor(16777215);
		g.fillRect(left, top, width, height);
		g.setColor(focused ? 0 : 0x999999);
		g.drawRect(left, top, width - 1, height - 1);
		textRenderer.setColor(0);
		String text = getText();
		while (text.length() > 0 && textRenderer.stringWidth(text) > width - 4) {
			text = text.substring(1);
		}
		textRenderer.drawText(g, text, caretX, top + (height - textRenderer.glyphHeight()) / 2, TextRenderer.ALIGN_LEFT);
		if (focused) {
			int cx = caretX + textRenderer.stringWidth(text);
			if (cx < left + width - 1) {
				g.drawLine(cx, top + 3, cx, top + height - 4);
			}
		}
	}

	public void render() {
		super.render();
		showForm();
	}

	/** Edit hook, run after every render. */
	public void showForm() {
	}

	public void onKey(int key) {
		listener.handleKey(key);
	}

	public void handleKey(int key) {
		if (parent != null) {
			parent.onKey(key);
		}
	}
}
