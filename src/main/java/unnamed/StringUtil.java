package unnamed;

public class StringUtil {
    private StringUtil() {
    }

    // the last index of c in s from 'from' (inclusive) to 'to' (exclusive), or -1
    public static int indexOf(String s, char c, int from, int to) {
        // Scans backward, so a match is the last one; a 'to' past the end is cut to the length.
        for (int i = Math.min(to, s.length()) - 1; i >= from; i--) {
            if (s.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }
}
