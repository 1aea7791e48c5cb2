/*
 * A menu layer with labels, a wrapped scrollable text and an item list with a selection. enter
 * loads the layout sheet once and picks the frame whose boxes place things, all shifted by the
 * origin from setBounds. render draws the labels first, then the text clipped to its box. setText
 * should follow setBounds and enter, since it wraps to the text box's width. release gives back
 * the sheets this menu loaded and drops the layout and text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A menu: labels, a long text wrapped to its box, and a list of items with one selected.
 * A layout (a frame of the layout sheet) places them: box 0 the title, 1 the text, 2 a second label,
 * 3 on the items. Label and text boxes are relative to the menu's origin.
 */
public class MenuScreen extends Container {
    private static final int LAYOUTS = 3078;
    private static final int LAYOUT_IMAGE = 3073;

    protected int[] items = new int[0];
    protected int itemCount;
    protected int selectedIndex;
    protected int firstIndex;
    protected boolean wrap;
    protected boolean useAltFrame;
    protected int animationSpeed;

    protected int originX;
    protected int originY;
    protected int menuWidth;
    protected int menuHeight;
    protected int itemWidth;
    protected int itemHeight;
    protected int rowCount;
    protected int xOffset;
    protected int gap;
    protected int scrollX;
    protected int scrollY;
    protected int pageOffset;

    // the menu sheet in use: its sprite and frame set slots and the item frame
    protected int loadedKey;
    protected int staticSlot = -1;
    protected int frameSetIndex = -1;
    protected SpriteFrame frame;
    protected SpriteFrame layoutFrame;
    private int layoutSlot = -1;
    protected boolean active;
    protected boolean entered;

    private String[] labels = new String[0];
    private int[][] labelBounds = new int[0][];
    private int[] labelAlign = new int[0];
    private int labelCount;

    private TextLayout layout;
    private boolean scrollable;

    public void enter(int layoutId) {
        entered = true;
        if (layoutSlot < 0) {
            Resources.load(LAYOUTS, LAYOUT_IMAGE);
            // The slot is kept, so later enter calls reuse the loaded sheet until release frees
            // it.
            layoutSlot = Resources.getSetIndex();
        }
        layoutFrame = Resources.frameSets[layoutSlot].getFrameById(layoutId);
    }

    public void show() {
        active = true;
    }

    public void update() {
    }

    public void updateAnim() {
        update();
    }

    public void drawAll(Graphics g) {
        render(g);
    }

    public void setItems(int[] ids) {
        items = new int[ids.length];
        // The ids are copied, so later changes to the caller's array do not reach the menu.
        System.arraycopy(ids, 0, items, 0, ids.length);
    }

    public void setItemCount(int count) {
        itemCount = count;
    }

    public void setSelection(int index) {
        // Out-of-range indices are ignored. items must hold at least itemCount ids for
        // getSelectedId and move.
        if (index >= 0 && index < itemCount) {
            selectedIndex = index;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getSelectedId() {
        // Returns -1 when the menu has no items.
        return itemCount > 0 ? items[selectedIndex] : -1;
    }

    public void selectNext() {
        move(1);
    }

    public void selectPrevious() {
        move(-1);
    }

    // steps over disabled items (id 0); wraps around at the ends if set to
    private void move(int direction) {
        // Steps until it reaches an item with a non-zero id or comes back to the start. With items
        // [5, 0, 7] and index 0 selected, move(1) skips index 1 and lands on 2. With wrap off,
        // moving down from 2 returns and leaves the selection as it was.
        int index = selectedIndex;
        do {
            index += direction;
            if (index < 0 || index >= itemCount) {
                if (!wrap) {
                    return;
                }
                // Running off either end jumps to the other end, so moving down from the last item
                // lands on 0.
                index = index < 0 ? itemCount - 1 : 0;
            }
        } while (items[index] == 0 && index != selectedIndex);
        selectedIndex = index;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setTrackSelection(boolean track) {
        useAltFrame = track;
    }

    public void setAnimationSpeed(int speed) {
        animationSpeed = speed;
    }

    public void setBounds(int x, int y, int width, int height) {
        originX = x;
        originY = y;
        menuWidth = width;
        menuHeight = height;
    }

    // size of one item
    public void setSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    public void setLabelCapacity(int count) {
        labels = new String[count];
        labelBounds = new int[count][4];
        labelAlign = new int[count];
        for (int i = 0; i < count; i++) {
            // Labels default to centred.
            labelAlign[i] = 1;
        }
        labelCount = 0;
    }

    public void addLabel(int textId, int x, int y) {
        addLabel(GameManager.texts.get(textId), x, y, 0, 0);
    }

    public void addLabel(int textId, int x, int y, int width, int height) {
        addLabel(GameManager.texts.get(textId), x, y, width, height);
    }

    // adds a label; when all are used the last one is replaced
    public void addLabel(String text, int x, int y, int width, int height) {
        // With capacity 3, a fourth addLabel overwrites index 2. setLabelCapacity has to come
        // first, since labels starts with no room.
        int index = Math.min(labelCount, labels.length - 1);
        setLine(index, text, x, y, width, height);
        labelCount = index + 1;
    }

    public void setLine(int index, String text, int x, int y, int width, int height) {
        labels[index] = text;
        labelBounds[index][0] = x;
        labelBounds[index][1] = y;
        labelBounds[index][2] = width;
        labelBounds[index][3] = height;
        // Setting an index past the count raises the count. Unset lines in between are null and
        // render skips them.
        if (labelCount <= index) {
            labelCount = index + 1;
        }
    }

    public void setLineText(int index, String text) {
        labels[index] = text;
    }

    public void setCount(int count) {
        // Lowering the count hides trailing labels without clearing them.
        labelCount = count;
    }

    // 0 left, 1 centred
    public void setAlign(int index, int align) {
        labelAlign[index] = align;
    }

    public void setText(String text) {
        int[] box = textBox();
        // Each call makes a new layout wrapped to the text box width, and scrolling restarts at
        // the top.
        layout = new TextLayout(GameManager.canvas);
        layout.wrap(GameManager.renderer, text, box[2]);
        scrollY = 0;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void scrollUp() {
        if (scrollable && layout != null) {
            // Moves up one line spacing and stops at 0.
            scrollY = Math.max(0, scrollY - layout.getLineSpacing());
        }
    }

    public void scrollDown() {
        if (scrollable && layout != null) {
            // end is how far the text runs past its box: 10 lines at spacing 12 in a box 60 high
            // gives 60, so scrollY stops there. Text that fits gives a negative end, and the max
            // keeps scrollY at 0.
            int end = layout.getLineCount() * layout.getLineSpacing() - textBox()[3];
            scrollY = Math.max(0, Math.min(scrollY + layout.getLineSpacing(), end));
        }
    }

    // box n of the layout, moved to the menu's origin
    private int[] layoutBox(int n) {
        int[] box = new int[5];
        // Without a layout frame the box is all zeros moved to the origin.
        if (layoutFrame != null) {
            layoutFrame.fillPixels(0, box, n);
        }
        box[0] += originX;
        box[1] += originY;
        return box;
    }

    private int[] textBox() {
        return layoutBox(1);
    }

    public void render(Graphics g) {
        for (int i = 0; i < labelCount; i++) {
            if (labels[i] == null || labels[i].length() == 0) {
                continue;
            }
            int[] box = labelBounds[i];
            // A label with all-zero bounds takes its place from the layout: the first label uses
            // box 0, the others box 2.
            if (box[0] == 0 && box[1] == 0 && box[2] == 0 && box[3] == 0) {
                box = layoutBox(i == 0 ? 0 : 2);
            }
            // Centres the font height in the box. A box shorter than the font puts the text at its
            // top.
            int y = box[1] + Math.max(0, (box[3] - GameManager.renderer.getHeight()) / 2);
            if (labelAlign[i] == 1) {
                GameManager.renderer.drawText(g, labels[i], box[0] + box[2] / 2, y, Graphics.HCENTER | Graphics.TOP);
            } else {
                GameManager.renderer.drawText(g, labels[i], box[0], y, Graphics.LEFT | Graphics.TOP);
            }
        }
        if (layout != null) {
            int[] box = textBox();
            // clipRect only narrows the clip, so the old clip is saved and put back for whatever
            // draws next.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            g.clipRect(box[0], box[1], box[2], box[3]);
            // Drawing starts scrollY above the box, and the clip hides lines that have scrolled
            // past it.
            layout.draw(g, box[0], box[1] - scrollY, Graphics.LEFT | Graphics.TOP);
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    // the menu's frame, in the current colour
    protected void drawPanel(Graphics g, int x, int y, int width, int height) {
        g.drawRect(x, y, width - 1, height - 1);
    }

    // marks that more items lie below the last row
    protected void drawOverlay(Graphics g) {
        // With firstIndex 0, 4 rows and 6 items, the marker is shown.
        if (firstIndex + rowCount < itemCount) {
            int x = originX + menuWidth / 2;
            int y = originY + menuHeight - 2;
            // A downward triangle 8 wide and 4 tall whose tip is 2 pixels above the menu's bottom
            // edge.
            g.fillTriangle(x - 4, y - 4, x + 4, y - 4, x, y);
        }
    }

    public void release() {
        if (layoutSlot >= 0) {
            // Frees the sheet loaded in enter and resets the slot, so the next enter loads it
            // again.
            Resources.releaseResource(layoutSlot, layoutSlot);
            layoutSlot = -1;
        }
        // A non-zero loadedKey marks that a menu sheet is held in staticSlot and frameSetIndex.
        if (loadedKey != 0) {
            Resources.releaseResource(staticSlot, frameSetIndex);
            loadedKey = 0;
        }
        layoutFrame = null;
        layout = null;
        active = false;
    }
}
