/*
 * Reads size bytes as UTF-8 and splits them on newline characters into an indexed string table.
 * Within each line, backslash followed by n becomes a real line break.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * A text pack: string n is line n of the file, "\n" in a line is a line break.
 */
public class Level {
    private String[] strings;

    public Level(DataInputStream in, int size) {
        // If reading or decoding fails, text stays empty and the pack holds a single empty string.
        String text = "";
        try {
            byte[] bytes = new byte[size];
            in.readFully(bytes);
            text = new String(bytes, "UTF-8");
        } catch (Exception e) {
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        // There is one more string than newlines, so a trailing newline yields an empty last
        // string.
        strings = new String[count + 1];
        int start = 0;
        for (int n = 0; n <= count; n++) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            strings[n] = unescape(text.substring(start, end));
            start = end + 1;
        }
    }

    private static String unescape(String line) {
        StringBuffer sb = new StringBuffer(line.length());
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') {
                sb.append('\n');
                i++;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public String get(int id) {
        // Ids outside the table give an empty string instead of an exception.
        return id >= 0 && id < strings.length ? strings[id] : "";
    }
}
