package src;

class ItemGroup extends Widget {

    ItemGroup(GameCanvas canvas, int x, int y, int w, int h) {
        super(canvas, x, y, w, h);
    }

    /**
     * Every child gets drawInactive, then only the child at focusIndex is rendered. On layouts below
     * LAYOUT_1 it is rendered twice. On layouts other than LAYOUT_1 and LAYOUT_6, exceptions here
     * are swallowed.
     */
    public final void render() {
        selectedIndex = 0;
        if (children != null) {
            drawBackground();
            if (GameCanvas.layoutType == GameCanvas.LAYOUT_1 || GameCanvas.layoutType == GameCanvas.LAYOUT_6) {
                for (int i = 0, m = children.size(); i < m; i++) {
                    getChild(i).drawInactive();
                }
                getChild(focusIndex).render();
            } else {
                if (GameCanvas.layoutType < GameCanvas.LAYOUT_1) {
                    for (int i = 0, m = children.size(); i < m; i++) {
                        getChild(i).drawInactive();
                    }
                    getChild(focusIndex).render();
                    getChild(focusIndex).render();
                } else {
                    try {
                        for (int i = 0, m = children.size(); i < m; i++) {
                            getChild(i).drawInactive();
                        }
                        getChild(focusIndex).render();
                    } catch (Exception err) {}
                }
            }
        } else {
            super.render();
        }
    }

    /**
     * Only the child at index redraws its background. The others get drawInactive. An index outside the
     * list redraws no child background.
     */
    public final void focusChild(ItemGroup group, int index) {
        group.drawBackground();
        for (int i = 0, m = children.size(); i < m; i++) {
            if (i == index) {
                getChild(index).drawBackground();
            } else {
                getChild(i).drawInactive();
            }
        }
    }

    private int selectedIndex;
    public int focusIndex;

}
