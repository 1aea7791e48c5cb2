package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something that draws at a point: a static sprite, a frame of a frame set or an animated sprite.
 */
public abstract class Drawable {
    // boxes filled by collision checks
    protected CollisionBox[] scratchBoxes;

    public abstract int getOriginX(int transform);

    public abstract int getOriginY(int transform);

    /**
     * The origin and size take the transform, so callers pass the transform they draw with.
     */
    public abstract int getWidthValue(int transform);

    public abstract int getHeightValue(int transform);

    public abstract void draw(Graphics g, int x, int y, int transform);

    // fills box n as x, y, width, height, kind
    public abstract int fillPixels(int transform, int[] buffer, int n);

    public abstract int fillBoxes(int transform, CollisionBox[] buffer, int kindMask);

    public abstract int getSegmentCount();

    // 0 static sprite, 1 frame, 2 animated sprite
    public abstract int getKind();
}
