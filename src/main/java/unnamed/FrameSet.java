/*
 * Holds the animation data of one sprite sheet resource. find reads, after the header, the segment
 * lengths, the animation words, the segment words with their flag bytes, and for each frame a list
 * of pieces and a list of boxes. Frames are built lazily: getFrameById works out a frame's
 * bounding rectangle from its pieces once and caches the SpriteFrame. draw places each piece's
 * sprite relative to a point. fillPixels and fillBoxes give a frame's boxes, mirrored by the
 * transform. Any read failure makes find return null.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Frames built of sprite pieces, each with its boxes, and the animations that step through them.
 * Read from a sprite sheet resource, after the sprite header.
 */
public class FrameSet {
    public int[] frameWords;      // per animation: first segment << 16 | loops << 10 | segment count
    public int[] segmentWords;    // per segment: frame << 22 | dx << 12 | dy << 2 | tween
    public byte[] segmentFlags;   // per segment: priority << 6 | length index
    public short[] segmentLengths;
    private Sprite[] sprites;
    private short[][] pieces;     // per frame: sprite, dx, dy for each piece
    private short[][] boxes;      // per frame: x, y, width, height, kind for each box
    private SpriteFrame[] frames;

    public static FrameSet find(int id) {
        FrameSet set = new FrameSet();
        // Pieces refer to sprites by index into this array.
        set.sprites = ResourceLoader.loadSprites(id);
        try {
            DataInputStream in = ResourceLoader.openStream(id);
            // Skips three bytes, then a block whose length is the next short, which lands on the
            // segment length table.
            in.skipBytes(3);
            in.skipBytes(in.readShort());

            set.segmentLengths = new short[in.readShort()];
            for (int i = 0; i < set.segmentLengths.length; i++) {
                set.segmentLengths[i] = in.readShort();
            }
            set.frameWords = new int[in.readShort()];
            for (int i = 0; i < set.frameWords.length; i++) {
                set.frameWords[i] = in.readInt();
            }
            int segments = in.readShort();
            set.segmentWords = new int[segments];
            set.segmentFlags = new byte[segments];
            for (int i = 0; i < segments; i++) {
                set.segmentWords[i] = in.readInt();
                set.segmentFlags[i] = in.readByte();
            }
            int count = in.readShort();
            set.pieces = new short[count][];
            set.boxes = new short[count][];
            set.frames = new SpriteFrame[count];
            for (int i = 0; i < count; i++) {
                set.pieces[i] = readShorts(in, 3);
                set.boxes[i] = readShorts(in, 5);
            }
        } catch (Exception e) {
            return null;
        }
        return set;
    }

    private static short[] readShorts(DataInputStream in, int perItem) throws java.io.IOException {
        // Each list starts with its item count, and the array holds count × perItem shorts, so 2
        // pieces give 6 values.
        short[] values = new short[in.readShort() * perItem];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    public SpriteFrame getFrameById(int id) {
        if (frames[id] == null) {
            short[] p = pieces[id];
            // Bounds start from the first piece and grow to hold each sprite rectangle shifted by
            // its offset. With sprite origins at 0, a 4×4 piece at 2,3 and a 2×2 piece at -1,0
            // give -1,0,7,7. A frame with no pieces gets 0,0,0,0.
            int left = 0, top = 0, right = 0, bottom = 0;
            for (int i = 0; i < p.length; i += 3) {
                Sprite s = sprites[p[i]];
                int x = s.x + p[i + 1];
                int y = s.y + p[i + 2];
                if (i == 0 || x < left) left = x;
                if (i == 0 || y < top) top = y;
                if (i == 0 || x + s.width > right) right = x + s.width;
                if (i == 0 || y + s.height > bottom) bottom = y + s.height;
            }
            frames[id] = new SpriteFrame(this, id, new int[]{left, top, right - left, bottom - top});
        }
        return frames[id];
    }

    // the first frame of an animation
    public SpriteFrame getFrameAt(int animation) {
        // The top 16 bits of the animation word give its first segment, and that segment's bits
        // from 22 up give the frame.
        return getFrameById(segmentWords[frameWords[animation] >>> 16] >>> 22);
    }

    public void draw(Graphics g, int frame, int x, int y, int transform) {
        short[] p = pieces[frame];
        for (int i = 0; i < p.length; i += 3) {
            // Transform bit value 2 negates x offsets and bit value 1 negates y offsets, mirroring
            // the piece layout around the point.
            int dx = (transform & 2) == 0 ? p[i + 1] : -p[i + 1];
            int dy = (transform & 1) == 0 ? p[i + 2] : -p[i + 2];
            sprites[p[i]].draw(g, x + dx, y + dy, transform);
        }
    }

    public int countSegments(int frame) {
        return boxes[frame].length / 5;
    }

    // box n of the frame as x, y, width, height, kind
    public int fillPixels(int frame, int transform, int[] out, int n) {
        if (n >= countSegments(frame)) {
            return 0;
        }
        short[] b = boxes[frame];
        int i = n * 5;
        // Mirroring flips the box around the origin as -(x + width), so x 3 with width 5 becomes
        // -8 and the width stays positive.
        out[0] = (transform & 2) == 0 ? b[i] : -(b[i] + b[i + 2]);
        out[1] = (transform & 1) == 0 ? b[i + 1] : -(b[i + 1] + b[i + 3]);
        out[2] = b[i + 2];
        out[3] = b[i + 3];
        out[4] = b[i + 4];
        return 1;
    }

    // the boxes whose kind is in the mask
    public int fillBoxes(int frame, int transform, CollisionBox[] out, int kindMask) {
        // A fresh scratch array is made on each call.
        int[] box = new int[5];
        int count = 0;
        // Stops once out is full, so later matching boxes are dropped.
        for (int n = 0; n < countSegments(frame) && count < out.length; n++) {
            fillPixels(frame, transform, box, n);
            // kind picks a bit of the mask, so kind 2 is taken when the mask has bit value 4.
            if (((kindMask >> box[4]) & 1) != 0) {
                CollisionBox c = out[count++];
                c.x = box[0];
                c.y = box[1];
                c.width = box[2];
                c.height = box[3];
                c.kind = box[4];
                // group keeps the box's index within the frame.
                c.group = n;
            }
        }
        return count;
    }
}
