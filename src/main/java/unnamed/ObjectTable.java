package unnamed;

/**
 * Hash table of objects keyed by int.
 */
public class ObjectTable {
    private HashNode[] buckets = new HashNode[16];

    public Object getByKey(int key) {
        HashNode[] local = buckets;
        int idx = ((key & Integer.MAX_VALUE) % local.length);
        HashNode node = local[idx];
        while(node != null) {
            if(node.key == key) {
                return node.value;
            }
            node = node.next;
        }
        return null;
    }
}
