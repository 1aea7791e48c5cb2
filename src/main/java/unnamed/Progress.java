/*
 * Keeps the chosen difficulty, world and level, the best stars per level and two flag tables in
 * static fields shared by the whole game. The constructor resets them all and, if the store
 * already holds its three records, fills them from records 1 to 3. save, saveCollected and
 * saveUnlocked each write a single record through write. write makes sure the three records exist
 * before setting one. Stars are stored as one byte per level, and flags as one byte each, 1 or 0.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * The player's choices and what was won, kept in a record store.
 */
public class Progress {
    /**
     * MIDP numbers records from 1, so the first three addRecord calls in write create exactly ids
     * 1, 2 and 3.
     */
    private static final String STORE = "progress";
    private static final int STARS = 1;
    private static final int COLLECTED = 2;
    private static final int UNLOCKED = 3;

    public static int difficulty;
    public static int world = -1;
    public static int subLevel;
    // best stars by difficulty * 50 + world * 10 + level
    public static int[] bestStars = new int[250];
    // levels finished, levels with three stars, then the awards from 250
    public static boolean[] collected = new boolean[262];
    public static boolean[] unlocked = new boolean[50];

    /**
     * Each new instance overwrites the shared statics with defaults before loading. Any failure
     * while opening or reading leaves those defaults in place.
     */
    public Progress() {
        difficulty = 0;
        world = -1;
        subLevel = 0;
        bestStars = new int[250];
        collected = new boolean[262];
        unlocked = new boolean[50];
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() >= UNLOCKED) {
                byte[] stars = store.getRecord(STARS);
                // A record added empty by write reads back as null from getRecord, so the null
                // checks leave the defaults for records that were never saved.
                for (int i = 0; stars != null && i < stars.length; i++) {
                    bestStars[i] = stars[i];
                }
                read(store.getRecord(COLLECTED), collected);
                read(store.getRecord(UNLOCKED), unlocked);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Sets only as many flags as bytes were stored. Flags past the end of the record stay false.
     */
    private static void read(byte[] bytes, boolean[] flags) {
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            flags[i] = bytes[i] != 0;
        }
    }

    private static byte[] bytes(boolean[] flags) {
        byte[] bytes = new byte[flags.length];
        for (int i = 0; i < flags.length; i++) {
            bytes[i] = (byte) (flags[i] ? 1 : 0);
        }
        return bytes;
    }

    /**
     * Writes only the stars record. Collected and unlocked flags each need their own save call.
     */
    public void save() {
        byte[] stars = new byte[bestStars.length];
        for (int i = 0; i < stars.length; i++) {
            // The byte cast keeps the low 8 bits, so only values 0 to 127 read back unchanged.
            stars[i] = (byte) bestStars[i];
        }
        write(STARS, stars);
    }

    public void saveCollected() {
        write(COLLECTED, bytes(collected));
    }

    public void saveUnlocked() {
        write(UNLOCKED, bytes(unlocked));
    }

    /**
     * Errors are swallowed, so a failed save leaves whatever the record held before. The finally
     * block closes the store whenever it was opened.
     */
    private void write(int record, byte[] bytes) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() < UNLOCKED) {
                byte[] empty = new byte[0];
                store.addRecord(empty, 0, 0);
                store.addRecord(empty, 0, 0);
                store.addRecord(empty, 0, 0);
            }
            store.setRecord(record, bytes, 0, bytes.length);
        } catch (Exception e) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }
}
