/*
 * Base widget for a tree of screen parts: it holds bounds, a parent link and a child Vector
 * created on the first addChild. render makes this widget the host's activeWidget, fills its
 * bounds white under a clip and repaints, and subclasses override the draw and state hooks.
 */
package src;

import java.util.Vector;

class Widget {

	final Widget getChild(int i) {
		return (Widget) children.elementAt(i);
	}

	public final void addChild(Object child) {
		if (children == null) {
			children = new Vector(0, 1);
		}
		children.addElement(child);
		// Children must be Widgets, or the cast in getChild throws.
		selectedIndex = children.size() - 1;
		getChild(selectedIndex).parent = this;
	}

	Widget(GameCanvas canvas, int x, int y, int w, int h) {
		host = canvas;
		lastChild = null;
		children = null;
		left = x;
		top = y;
		width = w;
		height = h;
	}

	public void render() {
		if (isActive() || isEnabled()) {
			host.activeWidget = this;
			drawBackground();
			host.repaintNow();
		}
	}

	void goBack() {
		parent.render();
	}

	boolean isActive() {
		return true;
	}

	boolean isEnabled() {
		return true;
	}

	public void onKey(int keyCode) {}

	void drawBackground() {
		host.bufferGraphics.setClip(left, top, width, height);
		host.bufferGraphics.setColor(16777215);
		host.bufferGraphics.fillRect(left, top, width, height);
	}

	void drawInactive() {}

	int left;
	int top;
	int width;
	int height;
	Widget parent;
	Vector children;

	private final GameCanvas host;
	private int selectedIndex;
	private Widget lastChild;
}
