package unnamed;

/**
 * Entry of an ObjectTable bucket chain.
 */
public class HashNode {
    public int key;
    public Object value;
    /**
     * Entries whose keys share a bucket are linked through this field.
     */
    public HashNode next;
}
