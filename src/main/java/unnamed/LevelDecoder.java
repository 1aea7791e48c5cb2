/*
 * Holds one decoded level as public parallel arrays, filled from the engine's bit reader.
 * openLevel resets the totals and hands resource id 2048 plus the level index to the engine's
 * decoder, and does nothing when that level is already open. readSection sizes the arrays for one
 * category of records. readEntry then writes the next position of that category, reading the
 * record's extra fields from the stream in a fixed order. The layer, group, object and event fill
 * positions are reset only in readHeader, so entries written without it continue from the earlier
 * positions.
 */
package unnamed;

public class LevelDecoder {
    public int tileImageId;
    /**
     * Index of the level last passed to openLevel. It starts at -1, so the first call with any
     * other index triggers a decode.
     */
    private int openedLevel;
    public int entryCount;
    public int value11;
    /**
     * Filled only by subtype 13 with numbers parsed from the first two characters of consecutive
     * text entries.
     */
    public int[] ids;            // length = entryCount
    public int[] rawIds;         // length = entryCount
    public int startXA;
    public int startYA;
    public int startXB;
    public int startYB;
    /**
     * Receives the x argument of each subtype-12 entry; codeCount is both the next free position
     * and the number stored.
     */
    public int[] codes;
    public int codeCount;
    /**
     * cellWidth and cellHeight scale event sizes in readEntry case 9, so setDimensions has to run
     * before any event is read.
     */
    public int cellWidth;
    public int cellHeight;
    public int gridRows;
    public int gridCols;
    /**
     * Row-major: cell (x, y) sits at y * gridCols + x.
     */
    public int[] cells;              // length = gridRows * gridCols
    public int stateA;
    public int stateB;
    public int stateC;
    public int layerCount;
    public int[] layerKinds;
    public int[] layerParams;
    public int[] layerX;         // values read from stream
    public int[] layerY;         // values read from stream
    public boolean[] layerFlags;
    /**
     * Next free position in the layer arrays, as opposed to layerCount, which is the size
     * readSection gave them.
     */
    public int layerNum;
    public int groupCount;

    public int[] groupKinds;
    public int[] groupParams;
    public int[] groupX;         // values read from stream
    public int[] groupY;         // values read from stream
    public boolean[] groupFlags;
    public int groupNum;
    public int primaryCount;
    public int[] primaryKinds;   // length = primaryCount
    public int[] primaryParams;
    public int[] primaryInfo;
    public int[] primaryValues;
    public int[] primaryX;
    public int[] primaryY;
    public boolean[] primaryFlags;
    public boolean[][] primaryMask;
    public int[][] primaryTable;
    public int[][] primaryData;
    /**
     * Width in bits of the primaryParams field, chosen per subtype just before it is read.
     */
    private int bitWidth;
    /**
     * Static, so this fill position is shared by every LevelDecoder instance; resetCounters and
     * readHeader zero it.
     */
    public static int primaryIndex;
    public int objectCount;
    public int[] objectKinds;
    public boolean[] objectFlags;
    public int[] objectX;
    public int[] objectY;
    public int objectNum;
    /**
     * Used as the next free event position, so after filling it equals the number of events read.
     */
    public int eventCount;
    public int[] eventX;
    public int[] eventY;
    public int[] eventW;
    public int[] eventH;
    public int[] eventType;
    public int[] viewScrollX;
    public int[] viewScrollY;
    /**
     * Taken from GameManager.canvas when the decoder is built; a later change to that field is not
     * seen here.
     */
    public BaseCanvas engine = GameManager.canvas;

    public LevelDecoder() {
        this.openedLevel = -1;
        this.viewScrollX = new int[2];
        this.viewScrollY = new int[2];
    }

    public void openLevel(int levelIndex, boolean b) {
        // A repeated call for the level already open returns at once, keeping the current arrays
        // and counters.
        if (levelIndex != this.openedLevel) {
            this.openedLevel = levelIndex;
            this.resetCounters();
            // For example, level 3 is decoded from id 2051.
            this.engine.decodeLevel(2048 + this.openedLevel);
        }
    }

    /**
     * Zeroes the totals plus primaryIndex and codeCount; layerNum, groupNum, objectNum and
     * eventCount are left for readHeader.
     */
    public void resetCounters() {
        this.entryCount = 0;
        this.stateA = 0;
        this.primaryIndex = 0;
        this.codeCount = 0;
        this.layerCount = 0;
        this.groupCount = 0;
        this.stateB = 0;
        this.objectCount = 0;
    }

    // reads the two header values and resets the fill positions
    public void readHeader(int flagsBit0) {
        // The two 16-bit values are read in this order before any record. A later subtype-15 entry
        // can overwrite either one.
        this.startYA = this.engine.readBits(16);
        this.startYB = this.engine.readBits(16);
        this.primaryIndex = 0;
        this.eventCount = 0;
        this.stateC = 0;
        this.layerNum = 0;
        this.groupNum = 0;
        this.objectNum = 0;
        this.codeCount = 0;
    }

    public void setDimensions(int p1, int p2, int tileImageId, int cellWidth, int cellHeight, int p6, int p7) {
        this.tileImageId = tileImageId;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    /**
     * Allocates a fresh zeroed array, discarding earlier cells; setCell needs this to have run
     * first.
     */
    public void setGrid(int cols, int rows) {
        this.gridCols = cols;
        this.gridRows = rows;
        this.cells = new int[this.gridRows * this.gridCols];
    }

    public void setCell(int x, int y, int value) {
        // Example: with gridCols 10, cell (3, 2) is stored at 2 * 10 + 3 = 23.
        this.cells[y * this.gridCols + x] = value;
    }

    public void readSection(int sectionType, int size) {
        // Section types use the same numbers as readEntry subtypes, so each category's arrays
        // exist before its entries arrive. Unknown types allocate nothing, and no fill position is
        // reset here.
        switch (sectionType) {
            case 0:
            case 1:
            case 4:
            case 7:
            case 14:
                // Types 0, 1, 4, 7 and 14 share one set of primary arrays; primaryKinds tells the
                // records apart.
                allocPrimary(size);
                break;
            case 2:
            case 5:
            case 8:
                this.layerCount = size;
                this.layerKinds = new int[size];
                this.layerParams = new int[size];
                this.layerFlags = new boolean[size];
                this.layerX = new int[size];
                this.layerY = new int[size];
                break;
            case 3:
            case 6:
                this.groupCount = size;
                this.groupKinds = new int[size];
                this.groupParams = new int[size];
                this.groupFlags = new boolean[size];
                this.groupX = new int[size];
                this.groupY = new int[size];
                break;
            case 9:
                // eventCount is not reset here; readHeader does that.
                this.eventX = new int[size];
                this.eventY = new int[size];
                this.eventW = new int[size];
                this.eventH = new int[size];
                this.eventType = new int[size];
                break;
            case 12:
                this.codes = new int[size];
                break;
            case 17:
                this.objectCount = size;
                this.objectKinds = new int[size];
                this.objectFlags = new boolean[size];
                this.objectX = new int[size];
                this.objectY = new int[size];
                break;
            default:
                break;
        }

    }

    /**
     * Each case writes at its category's current fill position and then advances it, so more
     * entries than the section size throws ArrayIndexOutOfBoundsException. Unlisted subtypes, such
     * as 10 and 16, read nothing from the stream.
     */
    public void readEntry(int subtype, int x, int y) {

        switch (subtype) {
            case 0:
                // Subtypes 0, 4 and 14 read a 4-bit parameter, while 1 and 7 read a 2-bit one.
                // After that, readPrimary reads the shared tail. For subtype 0 that is 4 + 16 + 5
                // * 16 = 100 bits plus one flag.
                bitWidth = 4;
                this.primaryKinds[this.primaryIndex] = subtype;
                this.primaryParams[this.primaryIndex] = this.engine.readBits(bitWidth);
                readPrimary(x, y);
                break;
            case 1:
                bitWidth = 2;
                this.primaryKinds[this.primaryIndex] = subtype;
                this.primaryParams[this.primaryIndex] = this.engine.readBits(bitWidth);
                readPrimary(x, y);
                break;
            case 2:
                this.layerKinds[this.layerNum] = subtype;
                // The layer parameter width depends on the subtype: 3 bits for 2, 6 for 5 and 5
                // for 8. The flag follows the parameter.
                this.layerParams[this.layerNum] = this.engine.readBits(3);
                this.layerFlags[this.layerNum] = this.engine.readFlag();
                this.layerX[this.layerNum] = x;
                this.layerY[this.layerNum] = y;
                this.layerNum++;
                break;
            case 3:
                this.groupKinds[this.groupNum] = subtype;
                this.groupParams[this.groupNum] = this.engine.readBits(3);
                this.groupFlags[this.groupNum] = this.engine.readFlag();
                this.groupX[this.groupNum] = x;
                this.groupY[this.groupNum] = y;
                this.groupNum++;
                break;
            case 4:
                bitWidth = 4;
                this.primaryKinds[this.primaryIndex] = subtype;
                this.primaryParams[this.primaryIndex] = this.engine.readBits(bitWidth);
                readPrimary(x, y);
                break;
            case 5:
                this.layerKinds[this.layerNum] = subtype;
                this.layerParams[this.layerNum] = this.engine.readBits(6);
                this.layerFlags[this.layerNum] = this.engine.readFlag();
                this.layerX[this.layerNum] = x;
                this.layerY[this.layerNum] = y;
                this.layerNum++;
                break;
            case 6:
                this.groupKinds[this.groupNum] = subtype;
                this.groupParams[this.groupNum] = this.engine.readBits(3);
                this.groupFlags[this.groupNum] = this.engine.readFlag();
                this.groupX[this.groupNum] = x;
                this.groupY[this.groupNum] = y;
                this.groupNum++;
                break;
            case 7:
                bitWidth = 2;
                this.primaryKinds[this.primaryIndex] = subtype;
                this.primaryParams[this.primaryIndex] = this.engine.readBits(bitWidth);
                readPrimary(x, y);
                break;
            case 8:
                this.layerKinds[this.layerNum] = subtype;
                this.layerParams[this.layerNum] = this.engine.readBits(5);
                this.layerFlags[this.layerNum] = this.engine.readFlag();
                this.layerX[this.layerNum] = x;
                this.layerY[this.layerNum] = y;
                this.layerNum++;
                break;
            case 9:
                this.eventX[this.eventCount] = x;
                this.eventY[this.eventCount] = y;
                // Width arrives in cells and is scaled here, for example 5 * 16 = 80. The type is
                // read before the height is scaled, so type 2 multiplies a raw height of 4 into 12
                // instead of 4 * cellHeight.
                this.eventW[this.eventCount] = this.engine.readBits(16) * this.cellWidth;
                this.eventH[this.eventCount] = this.engine.readBits(16);
                this.eventType[this.eventCount] = this.engine.readBits(16);
                if (this.eventType[this.eventCount] == 2) {
                    this.eventH[this.eventCount] *= 3;
                } else {
                    this.eventH[this.eventCount] *= this.cellHeight;
                }
                this.eventCount++;
                break;
            case 11:
                this.value11 = this.engine.readBits(16);
                break;
            case 12:
                // Nothing is read from the stream; only x is kept.
                this.codes[this.codeCount] = x;
                this.codeCount++;
                break;
            case 13:
                // When the 16-bit count is positive, a 16-bit starting text id follows and the
                // entries use consecutive ids. For example, count 3 from id 40 covers texts 40, 41
                // and 42.
                this.entryCount = this.engine.readBits(16);
                if (this.entryCount > 0) {
                    this.ids = new int[this.entryCount];
                    this.rawIds = new int[this.entryCount];
                    this.rawIds[0] = this.engine.readBits(16);
                    this.ids[0] = BaseCanvas.parseInt(
                        GameManager.texts.get(this.rawIds[0]).substring(0, 2), 0);
                    for (int i = 1; i < this.entryCount; i++) {
                        this.rawIds[i] = this.rawIds[(i - 1)] + 1;
                        this.ids[i] = (this.ids[(i - 1)] + 1);
                        this.ids[i] = BaseCanvas.parseInt(
                            GameManager.texts.get(this.rawIds[i]).substring(0, 2), 0);
                    }
                } else {
                    // A zero count still reads and discards one 16-bit value, so the next record
                    // starts where it would after a start id.
                    this.engine.readBits(16);
                }
                break;
            case 14:
                bitWidth = 4;
                this.primaryKinds[this.primaryIndex] = subtype;
                this.primaryParams[this.primaryIndex] = this.engine.readBits(bitWidth);
                readPrimary(x, y);
                break;
            case 15:
                // A true flag stores the point as start A and false stores it as start B. Either
                // way a second flag is read only to move past it.
                if (this.engine.readFlag()) {
                    this.startXA = x;
                    this.startYA = y;
                    this.engine.readFlag();
                } else {
                    this.startXB = x;
                    this.startYB = y;
                    this.engine.readFlag();
                }
                break;
            case 17:
                // The object kind is a 2-bit field from the stream, not the subtype.
                this.objectKinds[this.objectNum] = this.engine.readBits(2);
                this.objectFlags[this.objectNum] = this.engine.readFlag();
                this.objectX[this.objectNum] = x;
                this.objectY[this.objectNum] = y;
                this.objectNum++;
                break;
            default:
                break;
        }
    }

    // reads the rest of a primary record and advances primaryIndex
    private void readPrimary(int x, int y) {
        // The primary tail is a 16-bit value, a flag and five 16-bit data words, read in that
        // order, after which primaryIndex advances to the next record.
        int bitsPer = 16;

        this.primaryValues[this.primaryIndex] = this.engine.readBits(bitsPer);
        this.primaryFlags[this.primaryIndex] = this.engine.readFlag();
        this.primaryX[this.primaryIndex] = x;
        this.primaryY[this.primaryIndex] = y;

        for (int i = 0; i < 5; i++) {
            this.primaryData[this.primaryIndex][i] = this.engine.readBits(bitsPer);
        }
        this.primaryIndex++;
    }

    /**
     * All primary arrays are sized together, so index i names one record across them. The 5
     * columns of the 2-D arrays match the five data words in readPrimary.
     */
    private void allocPrimary(int size) {
        this.primaryCount = size;
        this.primaryKinds = new int[size];
        this.primaryParams = new int[size];
        this.primaryInfo = new int[size];
        this.primaryValues = new int[size];
        this.primaryFlags = new boolean[size];
        this.primaryX = new int[size];
        this.primaryY = new int[size];
        this.primaryMask = new boolean[size][5];
        this.primaryTable = new int[size][5];
        this.primaryData = new int[size][5];
    }

}
