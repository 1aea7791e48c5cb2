/*
 * An immutable view of one FrameSet frame with offsets and size from attrs[0..3]; drawing, pixels,
 * boxes and segment counts go to the set by frameIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Static drawable frame view over a FrameSet
 */
public class SpriteFrame extends Drawable {
    private final FrameSet frameSet;
    private final short frameIndex;
    public final short offsetX;
    public final short offsetY;
    public final short width;
    public final short height;

    SpriteFrame(FrameSet frameSet, int frameIndex, int[] attrs) {
        this.frameSet = frameSet;
        this.frameIndex = (short) frameIndex;
        this.offsetX = (short) attrs[0];
        this.offsetY = (short) attrs[1];
        this.width = (short) attrs[2];
        this.height = (short) attrs[3];
    }

    @Override
    public int getOriginX(int transform) {
        // Mirroring puts the origin on the far edge: offsetX -4 and width 16 give -(-4 + 16) =
        // -12.
        return ((transform & 2) == 0 ? offsetX : -(offsetX + width));
    }

    @Override
    public int getOriginY(int transform) {
        return ((transform & 1) == 0 ? offsetY : -(offsetY + height));
    }

    @Override
    public int getWidthValue(int transform) {
        // Returns the stored size for every transform, including axis swap.
        return width;
    }

    @Override
    public int getHeightValue(int transform) {
        return height;
    }

    @Override
    public void draw(Graphics g, int dx, int dy, int transform) {
        frameSet.draw(g, frameIndex, dx, dy, transform);
    }

    @Override
    public int fillPixels(int transform, int[] buffer, int offset) {
        return frameSet.fillPixels(frameIndex, transform, buffer, offset);
    }

    @Override
    public int fillBoxes(int flags, CollisionBox[] buffer, int offset) {
        return frameSet.fillBoxes(frameIndex, flags, buffer, offset);
    }

    @Override
    public int getSegmentCount() {
        // A negative index reports no segments.
        return frameIndex < 0 ? 0 : frameSet.countSegments(frameIndex);
    }

    @Override
    public int getKind() {
        // Kind 1, where AnimatedSprite reports 2.
        return 1;
    }
}
