/*
 * Holds one view's part of a level: an optional tile grid, fixed drawables and sprite slots, each
 * slot or fixed entry stored with a level position and a transform. The grid must be built with
 * initGrid before setTile or any grid getter is called. setLayerCount and setSpriteCount must run
 * before addLayer and addSprite. draw clips to the view rectangle, shifts everything by the scroll
 * position set with setPosition, and paints in this order: grid, then fixed layers, then filled
 * slots. dispose drops all three so that a later draw paints nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * One view's layer of a level: a tile grid, fixed objects and sprite slots, drawn at its scroll
 * position inside a view of the given size.
 */
public class Physics {
    private int viewWidth;
    private int viewHeight;
    private TiledLayer grid;
    private int scrollX;
    private int scrollY;

    /**
     * Parallel arrays: row i of layerPos holds the x, y and transform of layers[i]. layerCount is
     * both how many entries are filled and the index the next addLayer writes.
     */
    private Drawable[] layers = new Drawable[0];
    private int[][] layerPos = new int[0][];
    private int layerCount;

    /**
     * Parallel arrays like layers and layerPos. usedSlots is the next slot addSprite hands out,
     * but putSprite can fill any slot directly, whatever usedSlots is.
     */
    private Drawable[] slots = new Drawable[0];
    private int[][] slotPos = new int[0][];
    private int usedSlots;

    public static Physics create(int viewWidth, int viewHeight) {
        Physics layer = new Physics();
        layer.viewWidth = viewWidth;
        layer.viewHeight = viewHeight;
        return layer;
    }

    /**
     * Until this runs, grid is null, so setTile and the grid getters throw NullPointerException,
     * while draw simply skips the grid.
     */
    public void initGrid(int columns, int rows, Image tiles, int cellWidth, int cellHeight) {
        grid = new TiledLayer(columns, rows, tiles, cellWidth, cellHeight);
    }

    public void setTile(int column, int row, int tile) {
        grid.setCell(column, row, tile);
    }

    public int getColumns() {
        return grid.getColumns();
    }

    public int getRows() {
        return grid.getRows();
    }

    // cell size
    public int getCellWidth() {
        return grid.getCellWidth();
    }

    public int getCellHeight() {
        return grid.getCellHeight();
    }

    /**
     * Replaces both arrays, so any layers added earlier are dropped. After this, addLayer takes at
     * most count entries before it indexes past the arrays.
     */
    public void setLayerCount(int count) {
        layers = new Drawable[count];
        layerPos = new int[count][3];
        layerCount = 0;
    }

    public void addLayer(Drawable object, int x, int y, int transform) {
        layers[layerCount] = object;
        layerPos[layerCount][0] = x;
        layerPos[layerCount][1] = y;
        layerPos[layerCount][2] = transform;
        layerCount++;
    }

    /**
     * Empties every slot and restarts the addSprite counter at 0.
     */
    public void setSpriteCount(int count) {
        slots = new Drawable[count];
        slotPos = new int[count][3];
        usedSlots = 0;
    }

    // takes the next free sprite slot for the frame at x, y; -1 when none is left
    public int addSprite(Drawable frame, int x, int y, int transform) {
        if (usedSlots >= slots.length) {
            return -1;
        }
        putSprite(frame, x, y, transform, usedSlots);
        // Returns the index before incrementing it. With a count of 2, the first call returns 0,
        // the second returns 1 and the third returns -1.
        return usedSlots++;
    }

    // puts a frame into a sprite slot
    public void putSprite(Drawable frame, int x, int y, int transform, int slot) {
        // An out-of-range slot, including -1 from a full addSprite, is ignored without error.
        if (slot >= 0 && slot < slots.length) {
            slots[slot] = frame;
            slotPos[slot][0] = x;
            slotPos[slot][1] = y;
            slotPos[slot][2] = transform;
        }
    }

    public void setPosition(int x, int y) {
        scrollX = x;
        scrollY = y;
    }

    public void draw(Graphics g) {
        // The caller's clip is saved here because clipRect only narrows it. It is put back at the
        // end.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // Intersects with the current clip, so drawing stays inside both the caller's clip and the
        // view rectangle at the Graphics origin.
        g.clipRect(0, 0, viewWidth, viewHeight);
        if (grid != null) {
            // Placing the grid at the negative scroll puts level point (scrollX, scrollY) at the
            // view's top-left. With scroll 40, 0, level x 40 is drawn at screen x 0.
            grid.setPosition(-scrollX, -scrollY);
            grid.paint(g);
        }
        for (int i = 0; i < layerCount; i++) {
            layers[i].draw(g, layerPos[i][0] - scrollX, layerPos[i][1] - scrollY, layerPos[i][2]);
        }
        // Walks the whole array, not just usedSlots, because putSprite may have filled slots past
        // the counter. Empty slots are skipped.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].draw(g, slotPos[i][0] - scrollX, slotPos[i][1] - scrollY, slotPos[i][2]);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * The grid getters throw again after this until initGrid is called once more.
     */
    public void dispose() {
        grid = null;
        setLayerCount(0);
        setSpriteCount(0);
    }
}
