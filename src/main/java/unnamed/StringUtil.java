package unnamed;

public class StringUtil {
    private StringUtil() {
    }

    // index of c in s between from (inclusive) and to (exclusive), or -1
    public static int indexOf(String s, char c, int from, int to) {
        for (int i = from; i < to && i < s.length(); i++) {
            if (s.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }
}
