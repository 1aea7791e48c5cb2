package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Seven player slots are kept in recency order. The most recently used player sits at slot 6, and
 * slot 0 is closed first when a new one is needed. indicies maps each sound index to its player
 * slot, with -1 meaning no player.
 */
public class SoundManager implements Sound, Runnable {

    private BaseCanvas engine;
    private byte[] dataArrays[];
    private String[] loctionStrings;
    private int[] priorities;
    private byte types[];
    private int[] loopCounts;
    private int globalVolume = 50;
    private int spareIndex = -1;
    private int spareSlot = -1;
    private Player[] player;
    private Player currentPlayer;
    private Player silentPlayer;
    private int pendingIndex;
    private int currentIndex;
    private int slotCount;
    private int[] indicies;
    private volatile boolean isGoingDown;


    /**
     * Requests shutdown of the sound subsystem, prevent future playback and release any active player.
     * Sets the manager's shut-down flag and—if not already set—disposes loaded sound resources (unloads all slots).
     * Declared synchronized to prevent concurrent access while modifying shared player/playback state.
     */
    public synchronized void shutdown() {
        // The flag makes repeat calls do nothing. It also makes isReady and load refuse further
        // work.
        if (!this.isGoingDown) {
            this.isGoingDown = true;
            this.unload(-1); // deallocate resources
            if (this.silentPlayer != null) {
                this.silentPlayer.close();
            }
        }
    }

    /**
     * Determines whether audio is allowed by refreshing engine state and evaluating availability.
     *
     * @return true if sound subsystem and device audio are enabled and available; false if shutting down or any required audio support/state is unavailable.
     */
    public boolean isReady() {
        this.engine.refresh(false);
        // When the engine reports hasSound, the user setting decides. Otherwise device
        // availability decides.
        if (!this.isGoingDown
                && (this.engine.hasSound ? this.engine.soundOn : this.engine.soundAvailable)) {
            return true;
        }
        return false;
    }

    // Minimal single-track MIDI file with one short, quiet note
    private static byte[] table = null;

    /**
     * Built once and cached in the static field. Bytes that are not set stay zero, which the
     * layout relies on.
     */
    private static byte[] getTable() {
        if (table == null) {
            byte[] bytes = new byte[37];

            // "MThd" header chunk, length 6
            bytes[0] = 77;    // 'M'
            bytes[1] = 84;    // 'T'
            bytes[2] = 104;   // 'h'
            bytes[3] = 100;   // 'd'
            bytes[7] = 6;

            // format 0, one track, division 0x0128
            bytes[11] = 1;
            bytes[12] = 1;
            bytes[13] = 40;

            // "MTrk" track chunk
            bytes[14] = 77;   // 'M'
            bytes[15] = 84;   // 'T'
            bytes[16] = 114;  // 'r'
            bytes[17] = 107;  // 'k'

            bytes[21] = 0x0F;          // track length = 15
            bytes[23] = (byte) 0xC0;   // program change, channel 0

            bytes[26] = (byte) 0x90;   // note on, channel 0
            bytes[27] = 0x14;          // note 20
            bytes[28] = 0x01;          // velocity 1
            bytes[29] = (byte) 0x8F;   // two-byte delta time
            bytes[30] = 0x50;
            bytes[31] = 0x14;          // note 20 again with velocity 0 (note off)
            bytes[34] = (byte) 0xff;   // end-of-track meta event
            bytes[35] = 0x2F;

            table = bytes;
        }
        return table;
    }

    // trivial wrapper
    private static byte[] getTableData() {
        return getTable();
    }

    // type code 0, which maps to MIDI
    private static byte getZeroType() {
        return 0;
    }

    /**
     * Unknown codes, including 0, fall back to "audio/midi".
     */
    String typeToMime(byte type) {
        return ((type == 19) ? "video/mpeg4"
                : ((type == 1) ? "audio/x-wav"
                : ((type == 2) ? "audio/mpeg"
                : ((type == 3) ? "audio/amr"
                : ((type == 8) ? "audio/x-tone-seq" : "audio/midi")))));
    }




    /**
     * Create a Player for the given byte array using an explicit MIME type.
     *
     * Creates and returns a Player by delegating to Manager.createPlayer with an InputStream over the whole array and the given mimeType.
     *
     * @param data   the byte array containing media data
     * @param offset not used; the whole array is read
     * @param length not used; the whole array is read
     * @param mimeType the MIME type string identifying the media format
     * @return a Player configured to handle the provided media data
     * @throws IOException if an I/O error occurs while reading the provided data
     * @throws MediaException if the MIME type is unsupported or the media cannot be created
     */
    private static Player createPlayerFromBytes(byte[] data, int offset, int length, String mimeType)
            throws IOException, MediaException {
        return Manager.createPlayer(new ByteArrayInputStream(data), mimeType);
    }

    public synchronized void run() {
        if (isReady() && engine.soundAvailable) {
            int idx = this.pendingIndex;

            if (idx >= 0) {
                if (this.currentIndex >= 0) {
                    stopCurrent(0);
                }

                // Pending is cleared before acquiring, so a sound that fails to start is not
                // retried by the next run.
                this.pendingIndex = -1;
                Player p = acquirePlayer(idx);

                if (p == null ||
                        p.getState() == Player.CLOSED) {
                    try {
                        if (this.dataArrays[idx] == null) {
                            p = Manager.createPlayer(this.loctionStrings[idx]);
                        } else {
                            p = createPlayerFromBytes(this.dataArrays[idx], 0, this.dataArrays[idx].length, typeToMime(this.types[idx]));
                        }

                        this.player[this.indicies[idx]] = p;
                    } catch (Throwable p2) {
                    }
                }

                // Failures in setMediaTime and setLoopCount are ignored. A failure in prefetch or
                // start abandons this sound and leaves nothing current.
                if (p == null) return;

                try {
                    p.prefetch();
                } catch (Throwable p2) {
                    return;
                }

                try {
                    p.setMediaTime(0L);
                } catch (Throwable e) {
                }

                try {
                    p.setLoopCount(this.loopCounts[idx]);
                } catch (Throwable e) {
                }

                VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");

                if (vc != null) {
                    vc.setLevel(this.globalVolume);
                }

                try {
                    p.start();
                } catch (Throwable e) {
                    return;
                }

                // currentIndex and currentPlayer are set together here and cleared together in
                // stopCurrent. Callers rely on currentIndex being valid whenever currentPlayer is
                // non-null.
                this.currentIndex = idx;
                this.currentPlayer = p;

            }
        }
    }

    private synchronized Player acquirePlayer(int idx) {
        Player acquired = null;

        if (this.dataArrays[idx] == null && this.loctionStrings[idx] == null) {
            return null;
        } else {
            int curIdx = this.indicies[idx];

            // An existing player is moved to slot 6. With curIdx 2, players 3..6 move down to
            // 2..5, and every mapping at or above 2 drops by one.
            if (curIdx >= 0) {
                acquired = this.player[curIdx];
            } else {
                // A new player evicts slot 0. The decrement below then turns the evicted sound's
                // mapping from 0 to -1.
                curIdx = 0;
                boolean exists = this.player[0] != null;
                if (exists) {
                    this.player[0].close();
                    this.player[0] = null;
                }

                try {
                    if (this.dataArrays[idx] == null) {
                        acquired = Manager.createPlayer(this.loctionStrings[idx]);
                    } else {
                        acquired = createPlayerFromBytes(this.dataArrays[idx], 0, this.dataArrays[idx].length, typeToMime(this.types[idx]));
                    }

                    acquired.realize();
                    acquired.prefetch();
                } catch (Throwable t) {
                    if (acquired != null) {
                        acquired.close();
                    }

                    if (exists) {
                        for (int i = 0; i < this.slotCount; i++) {
                            if (this.indicies[i] == 0) {
                                this.indicies[i] = -1; // drop the mapping to the closed player 0
                                return null;
                            }
                        }
                    }

                    return null;
                }
            }

            for (int i = curIdx + 1; i < this.player.length; i++) {
                this.player[i - 1] = this.player[i];
            }

            for (int i = 0; i < this.slotCount; i++) {
                if (this.indicies[i] >= curIdx) {
                    this.indicies[i] = this.indicies[i] - 1;
                }
            }

            int lastSlot = 6; // last of the 7 player slots
            this.indicies[idx] = lastSlot;
            this.player[lastSlot] = acquired;
        }

        return acquired;
    }

    /**
     * Loop count and priority are stored even if loading then fails. A failed read leaves the slot
     * empty, and the exception is swallowed.
     */
    public synchronized void load(int index, int resId, int loopCount, int priority) {
        if (!this.isGoingDown) {
            if (this.dataArrays[index] != null || this.loctionStrings[index] != null) {
                unload(index);
            }

            this.loopCounts[index] = loopCount;
            this.priorities[index] = priority;

            try {
                byte[] soundData = ResourceLoader.readBytes(resId);
                this.types[index] = ResourceLoader.readByteAt(resId);
                this.dataArrays[index] = soundData;
                // Creates and prefetches the player now, so run usually only needs to start it.
                acquirePlayer(index);
            } catch (Throwable e) {
            }
        }
    }

    public synchronized void unload(int index) {
        // An index of -1 unloads every slot.
        if (index == -1) {
            for (int slotIndex = 0; slotIndex < this.slotCount; slotIndex++) {
                unload(slotIndex);
            }
        } else if (this.dataArrays[index] == null && this.loctionStrings[index] == null) {
            return;
        } else {
            int slot = this.indicies[index];

            if (slot >= 0) {

                // if currently playing sound is closed/released -> including scheduled
                if (this.currentIndex == index || this.pendingIndex == index) {
                    stopCurrent(0);
                }

                this.player[slot].close();
                this.player[slot] = null;

                // Players below the freed slot move up one, and their mappings rise by one. The
                // empty position therefore ends at slot 0. Freeing slot 3 moves players 0..2 to
                // 1..3.
                for (int i = slot; i > 0; i--) {
                    this.player[i] = this.player[i - 1];
                }

                for (int i = 0; i < this.indicies.length; i++) {
                    if (this.indicies[i] >= 0 && this.indicies[i] < slot) {
                        this.indicies[i] = this.indicies[i] + 1;
                    }
                }

                this.indicies[index] = -1;
                this.player[0] = null;
            }

            // With keepData, the bytes stay so acquirePlayer can rebuild the player later.
            if (!engine.keepData) {
                this.dataArrays[index] = null;
                this.loctionStrings[index] = null;
            }
        }
    }

    public synchronized void schedule(int resId, int nextId) {
        if (!isReady() || this.dataArrays[nextId] == null && this.loctionStrings[nextId] == null) {
            return;
        } else if (this.pendingIndex >= 0 && this.priorities[this.pendingIndex] > this.priorities[nextId]) {
            return;
        } else {
            int prevId = this.currentIndex;
            Player curPlayer = this.currentPlayer;

            // The null check comes first, so priorities is never read with currentIndex -1. Equal
            // priority replaces the current sound.
            if (curPlayer == null
                    || curPlayer.getState() != Player.STARTED
                    || this.priorities[prevId] <= this.priorities[nextId]) {
                this.pendingIndex = nextId;
            }
        }
    }

    public synchronized void stopCurrent(int resId) { // stop current sound
        if (this.currentPlayer != null) {
            try {
                if (this.currentPlayer.getState() == Player.STARTED) {
                    this.currentPlayer.stop();
                }
            } catch (Throwable t) {
            }

            this.currentPlayer = null;
        }

        // Also drops any scheduled sound, not just the playing one.
        this.pendingIndex = -1;
        this.currentIndex = -1;
    }

    synchronized boolean startSilentPlayer() {
        boolean playing = false;

        if (this.silentPlayer == null) {
            // With no silent player (creation failed), this reports success.
            playing = true;
        } else {
            try {
                this.silentPlayer.start();
                playing = this.silentPlayer.getState() == Player.STARTED;
            } catch (Throwable t) {
            }
        }

        return playing;
    }

    public SoundManager(BaseCanvas engine, int slotCount) {
        this.engine = engine;
        this.pendingIndex = -1;
        this.currentIndex = -1;
        this.slotCount = slotCount;
        this.loopCounts = new int[slotCount];
        this.priorities = new int[slotCount];
        this.types = new byte[slotCount];
        this.dataArrays = new byte[slotCount][];
        this.loctionStrings = new String[slotCount];
        // The slot count is fixed at 7, matching lastSlot in acquirePlayer, regardless of
        // slotCount.
        this.player = new Player[7];
        this.indicies = new int[slotCount];
        for (int i = slotCount - 1; i >= 0; i--) {
            indicies[i] = -1;
        }

        try {
            byte[] soundData = getTableData();

            this.silentPlayer = createPlayerFromBytes(soundData, 0, soundData.length, typeToMime(getZeroType()));
            this.silentPlayer.realize();
            this.silentPlayer.prefetch();
        } catch (Throwable e) {}

        engine.soundManager = this;
    }
}
