/*
 * Static helpers for loading resources. Sprite sheets are read from a header plus a column-packed
 * table of fields into Sprite objects. Bytes, streams, images and lengths come from a private
 * ResourceCache. A PNG palette chunk can be swapped in place, and a level can be built from its
 * stream. The scratch arrays flags, codes and values are static, so every parse overwrites what
 * the previous one left.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceLoader {
    // ================================================================
    // Resource cache
    // ================================================================
    private static final ResourceCache cache = new ResourceCache();

    /**
     * flags holds 20 entries: 0 to 15 are true when the matching fieldMask bit is clear, and 16 to
     * 19 come from the top four bits of countAndExt. codes gives each of the ten fields 0
     * (absent), 1 (one byte) or 2 (two bytes). values holds one sprite's decoded fields.
     */
    static boolean[] flags;
    static byte[] codes;
    static short[] values;

    /**
     * Low bits come from the header's first char, and the top six bits (0xFC00) come from the
     * resource id.
     */
    private static char sheetKey;
    /**
     * Set by findPalette to the offset of the found chunk's data, counted from the start of the
     * stream it read.
     */
    private static int chunkOffset;

    private ResourceLoader() {
    }

    public static Sprite[] loadSprites(int resId) {
        return loadSpriteSheet(resId, null);
    }

    public static Sprite[] loadSpriteSheet(int resId, byte[] sourceData) {
        DataInputStream header = openStream(resId);
        return parseSprites(resId, sourceData, header, null);
    }

    /**
     * Header: a char id, one skipped byte, a short length, fieldMask, countAndExt and then the
     * packed bytes. Any exception while parsing makes the method return null.
     */
    private static Sprite[] parseSprites(int resId, byte[] sourceData, DataInputStream header, DataInputStream pixels) {
        Sprite[] result = null;

        try {
            sheetKey = (char) (header.readChar() | (resId & 0xFC00));
            header.readByte();

            // The length includes the two chars read after it, hence minus 4; e.g. a length of 40
            // leaves 36 packed bytes.
            byte[] packed = new byte[header.readShort() - 4];
            char fieldMask = header.readChar();
            char countAndExt = header.readChar();
            header.readFully(packed);

            if (flags == null) {
                warmUp();
                flags = new boolean[20];
                codes = new byte[10];
                values = new short[10];
            }

            int extFlag = 0x8000;
            for (int i = 0; i < 4; i++) {
                flags[16 + i] = (countAndExt & extFlag) != 0;
                extFlag >>= 1;
            }

            // The low 12 bits are the sprite count; e.g. 0x8005 gives 5 sprites and sets
            // flags[16].
            int spriteCount = countAndExt & 0xFFF;
            for (int i = 0; i < 16; i++) {
                flags[i] = ((fieldMask >> i) & 1) == 0;
            }

            // Fields come in groups of 2, 4 and 4, each enabled by flags 0 to 2. Each field of an
            // enabled group uses the next flag from index 5, true meaning two bytes. Example:
            // flags[0] true, flags[5] false, flags[6] true give codes 1 and 2 for the first two
            // fields. A disabled group uses up no flags.
            int flagIdx = 5;
            int codeIdx = 0;
            for (int group = 0; group < 3; group++) {
                for (int j = 0; j < (group == 0 ? 2 : 4); j++) {
                    codes[codeIdx++] = flags[group]
                            ? (flags[flagIdx++] ? (byte) 2 : (byte) 1)
                            : (byte) 0;
                }
            }

            // Decode compressed field array
            warmUp();
            Sprite[] sprites = new Sprite[spriteCount];
            for (int i = 0; i < spriteCount; i++) {
                sprites[i] = new Sprite();
            }
            Sprite.loadImages(sprites, sheetKey, sourceData, pixels);

            // Each field is stored as one column holding every sprite's value. Sprite i reads at
            // pos + i*size, and pos then moves to the end of the column. Example: 3 sprites with a
            // one-byte field at 0: sprite 1 reads byte 1 and pos becomes 1 + 2 = 3.
            for (int i = 0; i < spriteCount; i++) {
                int pos = 0;
                for (int field = 0; field < values.length; field++) {
                    int storageClass = codes[field] - 1;
                    int val = 0;
                    if (storageClass >= 0) {
                        int dataPos = pos + (i << storageClass);
                        if (storageClass == 0) {
                            val = packed[dataPos];
                            // One-byte fields are read as unsigned, except fields 0, 1, 6 and 7,
                            // which keep their sign. Two-byte fields are big-endian and become
                            // signed again when stored as short.
                            if (field > 1 && field != 6 && field != 7) {
                                val &= 0xFF;
                            }
                        } else {
                            val = ((packed[dataPos] & 0xFF) << 8) | (packed[dataPos + 1] & 0xFF);
                        }
                        pos = dataPos + ((spriteCount - i) << storageClass);
                    }
                    values[field] = (short) val;
                }
                sprites[i].setFromArray(values);
            }

            result = sprites;
        } catch (Exception e) {
        }

        return result;
    }

    // -----------------------------------------------------------------------
    public static Image createImage(byte[] data, int offset, int length) {
        ResourceLoader.warmUp();
        Image result = Image.createImage(data, offset, length);
        ResourceLoader.warmUp();
        return result;
    }

    public static Image getImage(int resId) {
        return loadImage(resId, null);
    }

    public static Image loadImage(int resId, byte[] sourceData) {
        return cache.fetchImage(resId, sourceData);
    }

    /**
     * Each pass swaps bytes: data gets the palette bytes and the palette array gets the bytes it
     * replaced, so a second call with the same array restores the image. Copying starts at the
     * found chunk's data and runs for the palette's length.
     */
    public static void swapSection(byte[] data, int offset, byte[] palette) {
        if (palette != null) {
            DataInputStream stream = wrapStream(data, offset, data.length - offset);

            try {
                if (findPalette(stream) != -1) {
                    int paletteIdx = 0;
                    int pos = offset + chunkOffset;
                    while (paletteIdx < palette.length) {
                        byte swapped = data[pos];
                        data[pos] = palette[paletteIdx];
                        palette[paletteIdx++] = swapped;
                        pos++;
                    }
                }
            } catch (Exception e0) {

            }
        }
    }

    // Walks the PNG chunks: returns the PLTE chunk length (its data offset is left in chunkOffset), or -1 at IEND
    private static int findPalette(DataInputStream in) throws IOException {
        // After the 8-byte signature, each chunk has an 8-byte length and type, then its data and
        // a 4-byte CRC. Example: a 13-byte first chunk leaves chunkOffset at 16 after its header,
        // then 33 after the skip, then 41 after the next header. Running off the end throws
        // IOException.
        in.skipBytes(8);
        chunkOffset = 8;

        int nextLength;
        int nextType;
        int result = -1;
        while (true) {
            nextLength = in.readInt();
            nextType = in.readInt();
            chunkOffset = chunkOffset + 8;
            if (1347179589 == nextType) {
                result = nextLength;
                break;
            }
            if (1229278788 == nextType) {
                break;
            }
            in.skipBytes(nextLength + 4);
            chunkOffset = chunkOffset + nextLength + 4;

        }
        return result;
    }

    // ================================================================
    // Resource cache
    // ================================================================
    public static byte[] readBytes(int resId) {
        return cache.fetchBytes(resId);
    }

    public static DataInputStream openStream(int resId) {
        DataInputStream stream = cache.fetchStream(resId);
        // Marks the stream's starting position, where supported, so callers can reset to it.
        if (stream.markSupported()) {
            stream.mark(0);
        }
        return stream;
    }

    public static byte readByteAt(int index) {
        return cache.fetchByteAt(index);
    }

    public static int getLength(int resId) {
        return cache.fetchLength(resId);
    }

    public static void flushCache() {
        cache.clear();
    }

    // ================================================================
    // Frame set resolution
    // ================================================================
    public static FrameSet lookupRecord(int id) {
        return FrameSet.find(id);
    }

    // ================================================================
    // General helpers
    // ================================================================
    public static void warmUp() {
    }

    public static DataInputStream wrapStream(byte[] data, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }

    /**
     * The level is built from the resource stream together with its total byte length.
     */
    public static Level openArchive(int resId) {
        DataInputStream in = openStream(resId);
        int size = getLength(resId);
        return new Level(in, size);
    }
}
