package unnamed;

/**
 * Sprite sheets and frame sets in use, shared by the layers that show them.
 */
public class Resources {
    private static final int SLOTS = 64;

    public static Sprite[][] staticDrawables = new Sprite[SLOTS][];
    public static FrameSet[] frameSets = new FrameSet[SLOTS];
    // the ids loaded into each slot: [0] the sheet, [1] the frame set's image
    public static int[][] loadedIds = new int[2][SLOTS];
    private static int[][] users = new int[2][SLOTS];
    private static int staticIndex;
    private static int setIndex;

    // loads a sheet as plain sprites and, unless setId is -1, as a frame set drawn with image setId
    public static void load(int sheetId, int setId) {
        // Scans from the top down and stops at a slot already holding sheetId. Otherwise it keeps
        // the lowest free slot; with none free, slot 63 is reused.
        int slot = SLOTS - 1;
        for (int i = SLOTS - 1; i >= 0; i--) {
            if (staticDrawables[i] == null) {
                slot = i;
            } else if (loadedIds[0][i] == sheetId) {
                slot = i;
                break;
            }
        }
        // A new sheet in a slot drops that slot's frame set and both use counts.
        if (staticDrawables[slot] == null || loadedIds[0][slot] != sheetId) {
            staticDrawables[slot] = ResourceLoader.loadSprites(sheetId);
            frameSets[slot] = null;
            users[0][slot] = 0;
            users[1][slot] = 0;
            loadedIds[0][slot] = sheetId;
        }
        users[0][slot]++;
        // These are the slots of the last load only; pass them to releaseResource. setIndex is -1
        // when no set was asked for.
        staticIndex = slot;
        setIndex = -1;
        if (setId != -1) {
            if (frameSets[slot] == null) {
                frameSets[slot] = ResourceLoader.lookupRecord(sheetId);
                loadedIds[1][slot] = setId;
            }
            users[1][slot]++;
            setIndex = slot;
        }
    }

    public static int getStaticIndex() {
        return staticIndex;
    }

    public static int getSetIndex() {
        return setIndex;
    }

    public static void releaseResource(int staticSlot, int setSlot) {
        // A slot of -1 is skipped. The count stops at 0, and the slot is emptied when it gets
        // there.
        if (setSlot >= 0 && --users[1][setSlot] <= 0) {
            users[1][setSlot] = 0;
            frameSets[setSlot] = null;
        }
        if (staticSlot >= 0 && --users[0][staticSlot] <= 0) {
            users[0][staticSlot] = 0;
            staticDrawables[staticSlot] = null;
        }
    }

    /**
     * Empties every slot whatever its count. loadedIds stay, but the null slots make load read
     * again.
     */
    public static void release() {
        for (int i = 0; i < SLOTS; i++) {
            staticDrawables[i] = null;
            frameSets[i] = null;
            users[0][i] = 0;
            users[1][i] = 0;
        }
    }
}
