/*
 * Plays a packed animation for one sprite. setFrame reads an animation's segment count, data
 * offset and loop count from FrameSet.frameWords. advance then spends elapsed time segment by
 * segment, moving posX/posY by the change in each segment's packed offset, which may be
 * interpolated and mirrored or axis-swapped by transform. The segment chosen for display is kept
 * in segmentIndex, which getFrameId, paint and the fill and collision queries read, so they
 * reflect the last advance. checkCollision also leaves its hit pair in the static
 * CollisionBox.hitBox and hitTarget fields for callers to read right afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Animated, multi-segment sprite driven by a FrameSet.
 */
public class AnimatedSprite extends Drawable {
    private FrameSet frameSet;
    private SpriteFrame currentFrame;
    /**
     * Animation index last given to setFrame; it is -1 until then, and getCurrentFrame looks
     * frames up by it.
     */
    private short frameIndex = -1;
    /**
     * Segment count, from the low 10 bits of the frame word; zero makes advance, paint and the
     * fill, count and collision methods do nothing.
     */
    private char frameCount;
    /**
     * First entry of this animation in FrameSet.segmentWords and segmentFlags, taken from the top
     * 16 bits of the frame word.
     */
    private char dataOffset;
    /**
     * Time already spent in the current segment, carried into the next advance.
     */
    private char elapsed;
    /**
     * segment is how far advance has got; segmentIndex is the segment shown, which stays behind
     * when lower-priority segments are skipped.
     */
    private short segment;
    private short segmentIndex;
    /**
     * Offset already applied to posX/posY since the current loop began; advance moves by the
     * difference from it.
     */
    private short curDx;
    private short curDy;
    /**
     * Signed 6-bit loop count: a positive value counts down on each wrap, zero means finished, and
     * a negative value never reaches zero, so it repeats.
     */
    private byte loopCount;
    private byte priority;
    /**
     * Bit 2 mirrors X, bit 1 mirrors Y and bit 4 swaps the axes when advance applies movement.
     */
    public byte transform;
    public byte layerMask = -1;
    public short posX;

    public short posY;
    public short prevX;
    public short prevY;

    /**
     * Boxes come back sprite-local, so each is shifted by posX/posY before testing; a miss clears
     * both statics. hitBox is an element of scratchBoxes and is overwritten by the next fill.
     */
    public boolean checkCollision(CollisionBox target) {
        boolean hit = false;
        int count = getSegmentCount();
        if(count > 0 && !target.isEmpty()) {
            scratchBoxes = CollisionBox.ensureCapacity(scratchBoxes, count);
            int n = fillBoxes(transform, scratchBoxes, layerMask);
            for(int i = 0; i < n; i++) {
                CollisionBox b = scratchBoxes[i];
                b.x += posX;
                b.y += posY;
                if((hit = b.overlaps(target))) {
                    CollisionBox.hitBox = b;
                    CollisionBox.hitTarget = target;
                    break;
                }
            }
        }
        if(!hit) {
            CollisionBox.hitBox = null;
            CollisionBox.hitTarget = null;
        }
        return hit;
    }

    public int fillPixels(int transform, int[] buffer, int offset) {
        int result = 0;
        if(frameCount > 0) {
            result = frameSet.fillPixels(getFrameId(), transform, buffer, offset);
        }
        return result;
    }

    /**
     * A miss leaves out with zero width; on a hit only the first box is copied, then moved by
     * originX/originY.
     */
    public boolean findCollision(CollisionBox out, int originX, int originY, int layerMask) {
        out.width = 0;
        boolean found = false;
        if(frameCount > 0) {
            if(scratchBoxes == null) {
                scratchBoxes = CollisionBox.ensureCapacity(scratchBoxes, 1);
            }
            found = frameSet.fillBoxes(getFrameId(), layerMask, scratchBoxes, this.layerMask) > 0;
            if(found) {
                scratchBoxes[0].copyInto(out);
                out.x += originX;
                out.y += originY;
            }
        }
        return found;
    }

    public int fillBoxes(int flags, CollisionBox[] buffer, int offset) {
        int result = 0;
        if(frameCount > 0) {
            result = frameSet.fillBoxes(getFrameId(), flags, buffer, offset);
        }
        return result;
    }

    public int getSegmentCount() {
        int result = 0;
        if(frameCount > 0) {
            result = frameSet.countSegments(getFrameId());
        }
        return result;
    }

    public int fillPixelsDefault(int[] buffer, int offset) {
        return fillPixels(transform, buffer, offset);
    }

    public void setFrame(int frameId) {
        frameIndex = (short) frameId;
        currentFrame = null;
        // Example: word 0x00050C03 gives frameCount 3 from bits 0 to 9, loopCount 3 from bits 10
        // to 15, and dataOffset 5 from the top half.
        int row = frameSet.frameWords[frameId];
        frameCount = (char) (row & 1023);
        dataOffset = (char) (row >>> 16);
        loopCount = (byte) ((row << 16) >> 26);
        setSegment(0);
        // setSegment put segment 0's offset into curDx/curDy; zeroing it makes the first advance
        // move by that full offset.
        curDx = 0;
        curDy = 0;
    }

    public void setSegment(int index) {
        // Segment word: frame id in the top 10 bits, signed X offset in bits 12 to 21, signed Y in
        // bits 2 to 11, interpolation flags in bits 0 and 1. Flags hold a duration index in bits 0
        // to 5 and priority in bits 6 and 7.
        int data = frameSet.segmentWords[dataOffset + index];
        elapsed = 0;
        curDx = (short) ((data << 10) >> 22);
        curDy = (short) ((data << 20) >> 22);
        segment = (short) index;
        segmentIndex = segment;
        priority = (byte) ((frameSet.segmentFlags[dataOffset + segmentIndex] >> 6) & 3);
    }

    public int getRemainingLoops() {
        return (loopCount < 0 ? -1 : loopCount);
    }

    public boolean advance(int delta) {
        // A finished animation syncs prevX/prevY so getDeltaY reads 0.
        if(loopCount == 0) {
            prevX = posX;
            prevY = posY;
            return false;
        } else if(frameCount == 0) {
            return false;
        } else {
            // Leftover time is added so that short ticks build up until a segment's duration is
            // reached.
            delta += elapsed;
            int startSeg = segment;
            int segDur;
            while(delta >= (segDur = frameSet.segmentLengths[frameSet.segmentFlags[dataOffset + segment] & 63])) {
                delta -= segDur;
                ++segment;
                if(segment == frameCount) {
                    // On the last loop the sprite stays on the final segment with delta set to its
                    // full duration, so it rests at that segment's end.
                    if(loopCount > 0) {
                        --loopCount;
                        if(loopCount == 0) {
                            --segment;
                            delta = segDur;
                            break;
                        }
                    }

                    segment = 0;
                    // Rebasing by the last offset lets a moving cycle carry on: last X 12 with
                    // curDx 12 gives curDx 0, so the next loop starts from the position reached.
                    int lastData = frameSet.segmentWords[dataOffset + (frameCount - 1)];
                    curDx -= ((lastData << 10) >> 22);
                    curDy -= ((lastData << 20) >> 22);
                }
                int newPriority = ((frameSet.segmentFlags[dataOffset + segment] >> 6) & 3);
                // A lower-priority segment is passed without being displayed; paint resets
                // priority, so a higher one is painted at least once.
                if(priority > newPriority) {
                    continue;
                }
                priority = (byte) newPriority;
                startSeg = segment;

                // Priority 3 ends the loop at once and keeps any leftover time in elapsed.
                if(newPriority == 3) {
                    break;
                }
            }
            int data = frameSet.segmentWords[dataOffset + segment];
            int dx = ((data << 10) >> 22);
            int dy = ((data << 20) >> 22);
            int flags = data & 3;
            // interpolate towards the next segment's offset
            if(flags > 0 && loopCount != 0 && (segment + 1 != frameCount || loopCount != 1)) {
                // For the last segment the target is its own offset plus segment 0's. f is the
                // elapsed share in 12-bit fixed point: dx 0, target 8, 50 of 100 gives f 2048 and
                // dx 4.
                int baseX;
                int baseY;
                int nextSegment;
                if(segment + 1 == frameCount) {
                    baseX = dx;
                    baseY = dy;
                    nextSegment = 0;
                } else {
                    baseX = 0;
                    baseY = 0;
                    nextSegment = segment + 1;
                }
                data = frameSet.segmentWords[dataOffset + nextSegment];
                int nextX = (baseX + ((data << 10) >> 22));
                int nextY = (baseY + ((data << 20) >> 22));
                int f = ((delta << 12) / segDur);
                dx += (((nextX - dx) * f) >> 12);
                dy += (((nextY - dy) * f) >> 12);
            }
            // The absolute offset becomes this tick's step, and curDx/curDy take the new absolute
            // value.
            dx -= curDx;
            dy -= curDy;
            elapsed = (char) delta;
            curDx = (short) (curDx + dx);
            curDy = (short) (curDy + dy);
            segmentIndex = (short) startSeg;
            prevX = posX;
            prevY = posY;
            if(transform == 0) {
                posX = (short) (posX + dx);
                posY = (short) (posY + dy);
            } else if((transform & 4) == 0) {
                posX = (short) (posX + dx * ((transform & 2) == 0 ? 1 : -1));
                posY = (short) (posY + dy * ((transform & 1) == 0 ? 1 : -1));
            } else {
                posX = (short) (posX + dy * ((transform & 1) == 0 ? 1 : -1));
                posY = (short) (posY + dx * ((transform & 2) == 0 ? 1 : -1));
            }

            return loopCount != 0;
        }
    }

    public void paint(Graphics surface) {
        if(frameSet != null && frameCount != 0) {
            int id = frameSet.segmentWords[dataOffset + segmentIndex] >>> 22;
            frameSet.draw(surface, id, posX, posY, transform);
            priority = 0;
        }
    }

    public void draw(Graphics g, int dx, int dy, int transformMask) {
        posX += dx;
        posY += dy;
        // XOR with the same mask twice restores transform, so the shift and flip last only for
        // this paint.
        transform ^= transformMask;
        paint(g);
        posX -= dx;
        posY -= dy;
        transform ^= transformMask;
    }

    public SpriteFrame getCurrentFrame() {
        // Cleared by setFrame. It is looked up by animation index, while getFrame looks up the
        // frame id of the shown segment.
        if(currentFrame == null) {
            currentFrame = frameSet.getFrameAt(frameIndex);
        }
        return currentFrame;
    }

    public int getOriginX(int transform) {
        return getCurrentFrame().getOriginX(transform);
    }

    public int getOriginY(int transform) {
        return getCurrentFrame().getOriginY(transform);
    }

    public int getWidthValue(int transform) {
        return getCurrentFrame().getWidthValue(transform);
    }

    public int getHeightValue(int transform) {
        return getCurrentFrame().getHeightValue(transform);
    }

    public int getDeltaY() {
        return posY - prevY;
    }

    public int getFrameId() {
        return frameSet.segmentWords[dataOffset + segmentIndex] >>> 22;
    }

    public SpriteFrame getFrame() {
        return frameSet.getFrameById(getFrameId());
    }

    public int getX() {
        return posX;
    }

    public void setX(int x) {
        posX = (short) x;
    }

    public int getPrevY() {
        return prevY;
    }

    public int getY() {
        return posY;
    }

    public void setY(int y) {
        posY = (short) y;
    }

    public void setFrameSet(FrameSet set) {
        this.frameSet = set;
    }

    @Override
    public int getKind() {
        // PlayerController advances only drawables reporting 2.
        return 2;
    }
}
