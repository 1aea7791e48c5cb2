/*
 * Keeps a fixed number of sprite slots and paints them onto a 320×240 screen, after an optional
 * background fill and a list of solid rectangles. setCapacity allocates the per-slot arrays. The
 * set and append methods load a resource through res, record its two indices and store a drawable
 * for the slot. Later calls branch on getKind(), which the code's own labels give as 0 static, 1
 * frame set and 2 animated sprite. Animated sprites hold their position on the sprite itself,
 * while the other kinds use offsets. releaseSprite and clearSprites hand resources back to res;
 * release only drops references.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteLayer extends Container {

    protected boolean showBackground = false;
    /**
     * Number of slots drawn and animated, and the slot the append methods fill next.
     * setSpriteCount keeps it within 0..capacity, but the append methods do not check it.
     */
    protected int spriteCount = 0;

    protected int capacity = 0;
    /**
     * offsets[slot][0] and [1] are the x and y used for kinds 0 and 1. They stay 0 for animated
     * sprites but are still added in getBounds.
     */
    protected int[][] offsets;
    protected int[] frames;

    protected int bgColor = 0xE3CA83;
    /**
     * A gradient is drawn only when this differs from bgColor. setBgColor sets both, so only other
     * code writing this field produces one.
     */
    protected int bgColorTarget = bgColor;

    /**
     * Indices returned by res.getStaticIndex and res.getSetIndex, reset to -1 on release. They
     * select the staticDrawables row and the frameSets entry.
     */
    protected int[] setIndexes;
    protected int[] typeIndexes;

    protected AnimatedSprite[] animSprites;
    protected Drawable[] drawables;

    protected int[][] rects;
    protected int[] rectColors;
    protected int[][] clipRects;
    /**
     * Holds the caller's clip while one slot is drawn with its own clip.
     */
    protected int[] clipSave = new int[5];

    public SpriteLayer() {
    }

    /**
     * New arrays start with null entries, which drawAll skips until setRect fills them.
     */
    public void allocRects(int count) {
        this.rects = new int[count][];
        this.rectColors = new int[count];
    }

    public void setRect(int index, int[] rectProps, int color) {
        // Copied, so later changes to the caller's array do not move the drawn rectangle. drawAll
        // reads elements 0..3 as x, y, width and height, so at least four are needed.
        this.rects[index] = new int[rectProps.length];

        // copy
        for (int i = 0; i < this.rects[index].length; i++) {
            this.rects[index][i] = rectProps[i];
        }

        this.rectColors[index] = color;
    }

    public void setClip(int slotIndex, int[] clipProps) {
        // Writes x, y, width and height. A zero width or height turns clipping off for that slot.
        for (int i = 0; i < 4; i++) {
            this.clipRects[slotIndex][i] = clipProps[i];
        }
    }

    public void setCapacity(int maximum) {
        this.capacity = maximum;
        this.drawables = new Drawable[this.capacity];
        this.setIndexes = new int[this.capacity];
        this.typeIndexes = new int[this.capacity];
        this.animSprites = new AnimatedSprite[this.capacity];
        this.offsets = new int[this.capacity][2];
        this.frames = new int[this.capacity];
        this.clipRects = new int[this.capacity][5];
        // Every slot starts clipped to the full 320×240 screen, so drawAll takes the clipped path
        // until setClip gives a zero width or height.
        for (int i = 0; i < this.capacity; i++) {
            this.clipRects[i][0] = 0;
            this.clipRects[i][1] = 0;
            this.clipRects[i][2] = 320;
            this.clipRects[i][3] = 240;
        }
    }

    // limited to the capacity
    public void setSpriteCount(int count) {
        // A negative count or one above capacity is ignored and the count stays unchanged.
        if (count <= this.capacity && count >= 0) {
            this.spriteCount = count;
        }
    }

    // get sprite count
    public int getSpriteCount() {
        return this.spriteCount;
    }

    // add static drawable
    public void addStatic(int slotIndex, int resIn) {
        // Releasing first returns the slot's previous resource to res before its indices are
        // overwritten.
        this.releaseSprite(slotIndex);
        // -1 is passed for a static load, and the slot shows column 0 of the static row.
        res.load(resIn, -1);
        this.setIndexes[slotIndex] = res.getStaticIndex();
        this.typeIndexes[slotIndex] = res.getSetIndex();
        this.drawables[slotIndex]
            = res.staticDrawables[this.setIndexes[slotIndex]][0];
        this.offsets[slotIndex][0] = 0;
        this.offsets[slotIndex][1] = 0;
        this.frames[slotIndex] = 0;
    }

    public void appendStatic(int resIn) {
        // The slot is the current spriteCount, which has to be below capacity because nothing
        // checks it.
        this.addStatic(this.spriteCount, resIn);
        this.spriteCount++;
    }

    public void setSprite(int slotIndex, int resIn, int slotIn, int frame, int offsetX, int offsetY) {
        this.releaseSprite(slotIndex);
        res.load(resIn, slotIn);
        this.setIndexes[slotIndex] = res.getStaticIndex();
        this.typeIndexes[slotIndex] = res.getSetIndex();
        // The frame is looked up by id in the frame set, and the position goes into the layer's
        // offsets.
        this.drawables[slotIndex]
            = res.frameSets[this.typeIndexes[slotIndex]].getFrameById(frame);
        this.offsets[slotIndex][0] = offsetX;
        this.offsets[slotIndex][1] = offsetY;
        this.frames[slotIndex] = frame;
    }

    public void appendSprite(int resIn, int slotIn, int frame, int offsetX, int offsetY) {
        this.setSprite(this.spriteCount, resIn, slotIn, frame, offsetX, offsetY);
        this.spriteCount++;
    }

    public void setAnimSprite(int slotIndex, int resIn, int slotIn, int frame, int offsetX, int offsetY) {
        this.releaseSprite(slotIndex);
        res.load(resIn, slotIn);
        this.setIndexes[slotIndex] = res.getStaticIndex();
        this.typeIndexes[slotIndex] = res.getSetIndex();
        this.animSprites[slotIndex]
            = new AnimatedSprite();
        this.animSprites[slotIndex].setFrameSet(
            res.frameSets[this.typeIndexes[slotIndex]]);
        this.animSprites[slotIndex].setFrame(frame);
        this.animSprites[slotIndex].setX(offsetX);
        this.animSprites[slotIndex].setY(offsetY);
        this.drawables[slotIndex]
            = this.animSprites[slotIndex];
        this.offsets[slotIndex][0] = 0;
        this.offsets[slotIndex][1] = 0;
        this.frames[slotIndex] = frame;
    }

    public void appendAnimSprite(int resIn, int slotIn, int frame, int offsetX, int offsetY) {
        this.setAnimSprite(this.spriteCount, resIn, slotIn, frame, offsetX, offsetY);
        this.spriteCount++;
    }

    public void setShowBackground(boolean show) {
        this.showBackground = show;
    }

    public void setBgColor(int bgColor) {
        // Equal colours make drawAll use a solid fill.
        this.bgColorTarget    = this.bgColor = bgColor;
    }

    /**
     * Draws the layer background (if enabled) followed by all active sprites onto the supplied graphics.
     *
     * The method:
     * - Renders the background fill if `showBackground` is true, either a solid fill (if bgColor == bgColorTarget) or a two-color fill.
     * - Renders rectangles in this.rects using this.rectColors.
     * - Iterates sprites and paints each drawable at its offset; uses clipping when the sprite has a non-zero clip rectangle and restores the previous clip state after painting.
     * Restores the graphics clip to full screen before returning.
     *
     * All operations assume a 320×240 screen.
     *
     * @param graphics the Graphics context to draw onto (clipping and coordinate translation are respected)
     */
    public void drawAll(Graphics graphics) {
        int i = 0;

        if (this.showBackground) {
            // Both the solid fill and the gradient cover 320×240 from the current translation.
            if (this.bgColor == this.bgColorTarget) {
                graphics.setColor(this.bgColor);
                graphics.fillRect(graphics.getTranslateX(),
                    graphics.getTranslateY(), 320, 240);
            } else {
                ImageLoader.drawGradient(graphics, graphics.getTranslateX(),
                    graphics.getTranslateY(), 320, 240, this.bgColor, this.bgColorTarget);
            }
        }

        if (this.rects != null) {
            // rectangles are drawn before the sprites
            for (i = 0; i < this.rects.length; i++) {
                if (this.rects[i] != null) {
                    graphics.setColor(this.rectColors[i]);
                    graphics.fillRect(this.rects[i][0], this.rects[i][1], // x,y
                        this.rects[i][2], this.rects[i][3]); // w,h
                }
            }
        }

        // then sprites
        for (i = 0; i < this.spriteCount; i++) {
            if (this.drawables[i] != null) {
                // A slot with zero clip width or height draws unclipped. Otherwise the caller's
                // clip is restored after drawing so the next slot is unaffected.
                if (this.clipRects[i][2] == 0 || this.clipRects[i][3] == 0) {
                    this.drawables[i].draw(graphics,  this.offsets[i][0],  this.offsets[i][1], 0);
                } else {
                    this.clipSave[0] = graphics.getClipX();
                    this.clipSave[1] = graphics.getClipY();
                    this.clipSave[2] = graphics.getClipWidth();
                    this.clipSave[3] = graphics.getClipHeight();
                    graphics.setClip(this.clipRects[i][0], this.clipRects[i][1], // xy
                        this.clipRects[i][2], this.clipRects[i][3]); // wh
                    this.drawables[i].draw(graphics, this.offsets[i][0], this.offsets[i][1], 0);
                    graphics.setClip(this.clipSave[0], this.clipSave[1],
                        this.clipSave[2], this.clipSave[3]);
                }
            }
        }
        // The clip ends as the full screen whatever it was on entry.
        graphics.setClip(0, 0, 320, 240);
    }

    public void setOffset(int slotIndex, int offsetX, int offsetY) {
        // The index is checked against the array length, not spriteCount, so slots past the count
        // can also be moved; empty slots are ignored.
        if (this.drawables.length > slotIndex) {
            if (this.drawables[slotIndex] != null) {
                // For animated sprites the sprite itself moves; for the other kinds the layer
                // offsets change.
                if (this.drawables[slotIndex].getKind() == 2) {
                    this.animSprites[slotIndex].setX(offsetX);
                    this.animSprites[slotIndex].setY(offsetY);
                } else {
                    this.offsets[slotIndex][0] = offsetX;
                    this.offsets[slotIndex][1] = offsetY;
                }
            }
        }
    }

    public void setFrame(int slotIndex, int newFrame) {
        // An unchanged frame returns early, so no new lookup is made.
        if (this.drawables.length > slotIndex
            && this.drawables[slotIndex] != null
            && this.frames[slotIndex] != newFrame) {
            switch (this.drawables[slotIndex].getKind()) {
                case 0: // static
                    // For static slots the frame picks a column of the row, for example frame 2
                    // gives staticDrawables[set][2].
                    this.drawables[slotIndex] =
                        res.staticDrawables[this.setIndexes[slotIndex]][newFrame];
                    this.frames[slotIndex] = newFrame;
                    break;
                case 1: // frame set
                    this.drawables[slotIndex] =
                        res.frameSets[this.typeIndexes[slotIndex]].getFrameById(newFrame);
                    this.frames[slotIndex] = newFrame;
                    break;
                case 2: // animated sprite
                    this.animSprites[slotIndex].setFrame(newFrame);
                    this.frames[slotIndex] = newFrame;
                    break;
                default:
                    break;
            }
        }
    }

    public int getOffsetX(int slotIndex) {
        // Returns 0 for an empty slot or an index at or past the array length.
        if (this.drawables.length > slotIndex && this.drawables[slotIndex] != null) {
            return (this.drawables[slotIndex].getKind() == 2)
                ? this.animSprites[slotIndex].getX()
                : this.offsets[slotIndex][0];
        }
        return 0;
    }

    public int getOffsetY(int slotIndex) {
        if (this.drawables.length > slotIndex && this.drawables[slotIndex] != null) {
            return (this.drawables[slotIndex].getKind() == 2)
                ? this.animSprites[slotIndex].getY()
                : this.offsets[slotIndex][1];
        }
        return 0;
    }

    // width of the slot's drawable
    public int getWidth(int slotIndex) {
        if (this.drawables.length > slotIndex && this.drawables[slotIndex] != null) {
            // The value is taken for argument 0 of the drawable.
            return this.drawables[slotIndex].getWidthValue(0);
        }
        return 0;
    }

    // height of the slot's drawable
    public int getHeight(int slotIndex) {
        if (this.drawables.length > slotIndex && this.drawables[slotIndex] != null) {
            return this.drawables[slotIndex].getHeightValue(0);
        }
        return 0;
    }

    // get current frame, -1 for static drawables
    public int getFrame(int slotIndex) {
        if (this.drawables.length > slotIndex && this.drawables[slotIndex] != null) {
            // Static slots fall through to -1 even though setFrame records their frame.
            switch (this.drawables[slotIndex].getKind()) {
                case 1:
                    return this.frames[slotIndex];
                case 2:
                    return this.frames[slotIndex];
            }
        }
        return -1;
    }

    /**
     * Retrieves the bounds (x, y, width, height) of the drawable in a slot.
     *
     * If the drawable for the given slot is absent, returns the zero rectangle.
     *
     * @param slotIndex index of the drawable slot to query
     * @param boxIndex box of the frame used when the drawable is an animated/frame-set implementation
     * @return an int-array of length 5 where [0]=x, [1]=y, [2]=width, [3]=height
     */
    public int[] getBounds(int slotIndex, int boxIndex) {
        // The fifth element stays 0 unless the frame-set call writes it.
        int[] bounds = {0, 0, 0, 0, 0};

        if (this.drawables.length > slotIndex && this.drawables[slotIndex] != null) {
            switch (this.drawables[slotIndex].getKind()) {
                case 0: // static
                    // Example: frame x 2 with offsetX 3 and a layer offset of 10 gives bounds[0] =
                    // 15.
                    bounds[0] = res.staticDrawables[this.setIndexes[slotIndex]][this.frames[slotIndex]].x
                        + res.staticDrawables[this.setIndexes[slotIndex]][this.frames[slotIndex]].offsetX;
                    bounds[1] = res.staticDrawables[this.setIndexes[slotIndex]][this.frames[slotIndex]].y
                        + res.staticDrawables[this.setIndexes[slotIndex]][this.frames[slotIndex]].offsetY;
                    bounds[2] = res.staticDrawables[this.setIndexes[slotIndex]][this.frames[slotIndex]].width;
                    bounds[3] = res.staticDrawables[this.setIndexes[slotIndex]][this.frames[slotIndex]].height;
                    break;
                case 1:
                    // fillPixels fills the frame's box; the layer offsets are added after the
                    // switch.
                    res.frameSets[this.typeIndexes[slotIndex]]
                        .fillPixels(this.frames[slotIndex], 0, bounds, boxIndex);
                    break;
                case 2:
                    this.animSprites[slotIndex].fillPixelsDefault(bounds, boxIndex);
                    // The sprite's own position is added; the layer offsets that follow are 0 for
                    // this kind.
                    bounds[0] += this.animSprites[slotIndex].getX();
                    bounds[1] += this.animSprites[slotIndex].getY();
                    break;
            }
            bounds[0] += this.offsets[slotIndex][0];
            bounds[1] += this.offsets[slotIndex][1];
        }
        return bounds;
    }

    public void tick() {}

    // advances animated sprites and steps to the next frame when one finishes
    public void updateAnim() {
        // While paused, no sprite advances.
        if (!this.isPaused()) {
            for (int slotIndex = 0; slotIndex < this.spriteCount; slotIndex++) {
                if (this.drawables[slotIndex] != null) {
                    if (this.drawables[slotIndex].getKind() == 2) {
                        this.animSprites[slotIndex]
                            .advance(TimeSource.current.diffTime);
                        // When no loops remain, the stored frame moves on by one, for example from
                        // 3 to 4, and the sprite switches to it.
                        if (this.animSprites[slotIndex].getRemainingLoops() == 0) {
                            this.frames[slotIndex]++;
                            this.animSprites[slotIndex].setFrame(this.frames[slotIndex]);
                        }
                    }
                }
            }

        }
    }

    // free all sprite slots and their resources
    public void clearSprites() {
        if (this.drawables != null) {
            for (int slotIndex = 0; slotIndex < this.drawables.length; slotIndex++) {
                this.drawables[slotIndex] = null;
            }
        }

        if (this.animSprites != null) {
            for (int slotIndex = 0; slotIndex < this.animSprites.length; slotIndex++) {
                this.animSprites[slotIndex] = null;
            }
        }

        if (this.typeIndexes != null && this.setIndexes != null) {
            // releaseResource is called for every slot up to capacity, including slots already at
            // -1, and then both indices are set to -1.
            for (int slotIndex = 0; slotIndex < this.setIndexes.length; slotIndex++) {
                res.releaseResource(
                    this.setIndexes[slotIndex],this.typeIndexes[slotIndex]);
                this.typeIndexes[slotIndex] = -1;
                this.setIndexes[slotIndex] = -1;
            }
        }
    }

    // release sprite slot
    public void releaseSprite(int slotIndex) {
        if (this.drawables[slotIndex] != null) {
            res.releaseResource(
                this.setIndexes[slotIndex], this.typeIndexes[slotIndex]);

            switch (this.drawables[slotIndex].getKind()) {
                // Falls through so the indices are reset after the sprite is dropped.
                case 2: // animated sprite
                    this.animSprites[slotIndex] = null;
                case 0: // static
                case 1: // frame set
                    this.typeIndexes[slotIndex] = -1;
                    this.setIndexes[slotIndex] = -1;
                    break;
                default:
            }

            this.drawables[slotIndex] = null;
        }
    }

    /**
     * Clears references and indices like clearSprites, but makes no releaseResource calls.
     */
    public void release() {
        int i = 0;

        if (this.drawables != null) {
            for (i = 0; i < this.drawables.length; i++) {
                this.drawables[i] = null;
            }
        }

        if (this.animSprites != null) {
            for (i = 0; i < this.animSprites.length; i++) {
                this.animSprites[i] = null;
            }
        }

        if (this.typeIndexes != null && this.setIndexes != null) {
            for (i = 0; i < this.setIndexes.length; i++) {
                this.typeIndexes[i] = -1;
                this.setIndexes[i] = -1;
            }
        }
    }
}
