/*
 * Finds the value stored for an int key in a chained table of 16 buckets.
 */
package unnamed;

/**
 * Hash table of objects keyed by int.
 */
public class ObjectTable {
    private HashNode[] buckets = new HashNode[16];

    public Object getByKey(int key) {
        // Masking the sign bit keeps the index non-negative: -1 maps to 2147483647 % 16 = 15.
        int idx = ((key & Integer.MAX_VALUE) % buckets.length);
        HashNode node = buckets[idx];
        while(node != null) {
            if(node.key == key) {
                return node.value;
            }
            node = node.next;
        }
        return null;
    }
}
