/*
 * Loads game data from files named by decimal resource id under /res/ and keeps each file's bytes
 * by id until clear is called. Images are decoded from those bytes. Plain images are cached. An
 * image with a palette is decoded afresh from a copy every time, so the cached bytes stay as
 * loaded. The types table is not cached and is reread on every fetchByteAt call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The game's data: one file per resource id in /res, kept once read until cleared.
 */
public class ResourceCache {
    private static final String FOLDER = "/res/";
    // id and type byte of each resource that has one (sounds)
    private static final String TYPES = "types";

    /**
     * Both tables are keyed by Integer resource id. clear empties both.
     */
    private final Hashtable data = new Hashtable();
    private final Hashtable images = new Hashtable();

    public byte[] fetchBytes(int resId) {
        Integer key = new Integer(resId);
        byte[] bytes = (byte[]) data.get(key);
        if (bytes == null) {
            // A missing file makes read throw IllegalArgumentException before put, so nothing is
            // cached and a later call tries again.
            bytes = read(String.valueOf(resId));
            data.put(key, bytes);
        }
        return bytes;
    }

    public DataInputStream fetchStream(int resId) {
        // Each call wraps the same cached array in a fresh stream, so readers never share a read
        // position.
        return new DataInputStream(new ByteArrayInputStream(fetchBytes(resId)));
    }

    public int fetchLength(int resId) {
        return fetchBytes(resId).length;
    }

    public byte fetchByteAt(int resId) {
        // Entries are 3 bytes: a big-endian unsigned 16-bit id, then the type byte. Bytes 0x01,
        // 0x02, 7 match id 258 and return 7. An id not in the table, or a negative id, gives 0.
        byte[] table = read(TYPES);
        for (int i = 0; i + 2 < table.length; i += 3) {
            if ((((table[i] & 0xFF) << 8) | (table[i + 1] & 0xFF)) == resId) {
                return table[i + 2];
            }
        }
        return 0;
    }

    // the image of a resource, its palette swapped for the given one if any
    public Image fetchImage(int resId, byte[] palette) {
        Integer key = new Integer(resId);
        // A palette request bypasses the cache both when reading and when storing.
        Image image = palette == null ? (Image) images.get(key) : null;
        if (image == null) {
            byte[] bytes = fetchBytes(resId);
            if (palette != null) {
                // Copying first keeps swapSection from changing the cached bytes that fetchBytes
                // hands to every caller.
                byte[] copy = new byte[bytes.length];
                System.arraycopy(bytes, 0, copy, 0, bytes.length);
                bytes = copy;
                ResourceLoader.swapSection(bytes, 0, palette);
            }
            image = ResourceLoader.createImage(bytes, 0, bytes.length);
            if (palette == null) {
                images.put(key, image);
            }
        }
        return image;
    }

    public void clear() {
        data.clear();
        images.clear();
    }

    private byte[] read(String name) {
        try {
            // getResourceAsStream returns null for a missing file. The NullPointerException from
            // in.read then becomes the IllegalArgumentException below.
            InputStream in = getClass().getResourceAsStream(FOLDER + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalArgumentException("no resource " + name);
        }
    }
}
