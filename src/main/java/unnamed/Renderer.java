/*
 * Draws text with a sprite per character. Codes 32 and up index the tiles from 0, and codes 160 to
 * 255 are moved down by 65, so they follow the 95 printable ASCII entries starting at index 95.
 * Any index outside the tile array falls back to '?'. Widths are the sum of each sprite's own
 * width. drawRange shifts the start point for the anchor, then draws left to right.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font: one sprite per character, printable ASCII then Latin-1 from 160.
 */
public class Renderer {
    private Sprite[] tiles;

    public void setTiles(Sprite[] tiles) {
        this.tiles = tiles;
    }

    public Sprite[] getSprites() {
        return tiles;
    }

    public boolean hasAlpha() {
        return tiles != null;
    }

    /**
     * For example, 'A' (65) gives 65 - 32 = 33, and code 233 gives 233 - 65 = 168. A control
     * character below 32 gives a negative index and is drawn as '?' (index 31).
     */
    private Sprite tile(char c) {
        int index = c >= 160 && c < 256 ? c - 65 : c - 32;
        if (index < 0 || index >= tiles.length) {
            index = '?' - 32;
        }
        return tiles[index];
    }

    public int charWidth(char c) {
        return tile(c).width;
    }

    public int getHeight() {
        // Line height is taken from the first tile, the space character.
        return tiles[0].height;
    }

    public int getTextWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += charWidth(text.charAt(i));
        }
        return width;
    }

    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        drawRange(g, text, 0, text.length(), x, y, anchor);
    }

    public void drawRange(Graphics g, String text, int start, int length, int x, int y, int anchor) {
        // HCENTER moves back half the width and RIGHT the whole width. A 30-pixel run centred at x
        // 100 starts at 85. Other horizontal anchors leave x as given.
        if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
            int width = getTextWidth(text.substring(start, start + length));
            x -= (anchor & Graphics.HCENTER) != 0 ? width / 2 : width;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= getHeight();
        }
        for (int i = start; i < start + length; i++) {
            Sprite s = tile(text.charAt(i));
            s.draw(g, x, y, 0);
            // Advances by each sprite's own width, so the spacing is proportional.
            x += s.width;
        }
    }
}
