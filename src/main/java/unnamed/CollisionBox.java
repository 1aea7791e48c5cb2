/*
 * A rectangle with a kind and group, used by collision checks. overlaps tests strict overlap,
 * copyFrom turns a box into the intersection of two others, and ensureCapacity grows a reused
 * array of boxes.
 */
package unnamed;

/**
 * Axis aligned box with the kind of contact it stands for.
 */
public class CollisionBox {
    // the boxes of the last collision found
    public static CollisionBox hitBox;
    public static CollisionBox hitTarget;

    public int x;
    public int y;
    public int width;
    public int height;
    public int kind;
    public int group;

    public static CollisionBox[] ensureCapacity(CollisionBox[] boxes, int count) {
        // Existing boxes are kept and new slots get fresh boxes, so each slot up to count is
        // non-null. An array that is already big enough comes back unchanged.
        if (boxes == null || boxes.length < count) {
            CollisionBox[] grown = new CollisionBox[count];
            for (int i = 0; i < count; i++) {
                grown[i] = (boxes != null && i < boxes.length) ? boxes[i] : new CollisionBox();
            }
            boxes = grown;
        }
        return boxes;
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    public boolean overlaps(CollisionBox other) {
        // Edges are half-open: a box at x 0 with width 10 and one at x 10 do not overlap, since 10
        // < 10 fails.
        return x < other.x + other.width && other.x < x + width
                && y < other.y + other.height && other.y < y + height;
    }

    public void copyInto(CollisionBox out) {
        out.x = x;
        out.y = y;
        out.width = width;
        out.height = height;
        out.kind = kind;
        out.group = group;
    }

    // becomes the overlap of the two boxes
    public void copyFrom(CollisionBox a, CollisionBox b) {
        x = Math.max(a.x, b.x);
        y = Math.max(a.y, b.y);
        // For a spanning 0..10 and b spanning 5..20, x is 5 and width is 5. Disjoint boxes give
        // zero or negative size, which isEmpty reports.
        width = Math.min(a.x + a.width, b.x + b.width) - x;
        height = Math.min(a.y + a.height, b.y + b.height) - y;
        kind = a.kind;
        group = a.group;
    }
}
