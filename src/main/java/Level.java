/*
 * Loads a level description from a resource, keeps the tile maps and per-sequence values it holds,
 * and steps through those sequences while the game runs. run, which may execute on its own thread,
 * parses fifteen semicolon-terminated lines of comma-separated numbers into the sequence arrays.
 * It then reads three tile blocks into bgMap, bgMapSec and endMap, updating progress and loading
 * as it goes. loadSequence copies one sequence's values into the current-sequence fields, scaled
 * by difficulty, and Step counts seqTime down and moves between sequences. DrawEnd stamps the end
 * map into bgMap, and loadBuffer later restores bgMap from bgMapBuffer.
 */
import java.io.InputStream;

public class Level implements Runnable {

    // General Sequence Variables

    public int bgSpeed;      // this is speed of scrolling
    /**
     * Number of Step calls left in the current sequence; it starts from the sequence length and is
     * reset by DrawEnd.
     */
    public int seqTime;


    // Current Sequence

    public int sSeqOffset;    // the pixel offset of the sperm starting points
    public int vSeqOffset;
    public int sSeqYVarity;
    public int vSeqYVarity;
    public int sSeqTumb;
    public int vSeqTumb;
    public int sSeqSpeed;
    public int vSeqSpeed;

    /**
     * Level to load on the next run; it is compared with loadedLvl to decide whether the file must
     * be read again.
     */
    public int actualLvl = -1;
    /**
     * Divides the spawn offsets and raises sperm and virus speeds in loadSequence; 1 leaves the
     * file values unchanged.
     */
    public int difficulty = 1;
    /**
     * Loading counter set by run: it grows by 2 per parsed line and is then set to 36, 40 and 47
     * after each tile block.
     */
    public int progress = 0;

    private static final int MAX_SEQUENCES = 10;

    // Multi threading

    public volatile boolean loading = false;
    /**
     * Level whose data currently fills the arrays; -1 means none has been loaded yet.
     */
    public int loadedLvl = -1;

    // Misc Level Vars

    public boolean endReached = false; // if TRUE then end map needs to be added


    private int currentSeq = 0;
    /**
     * Number of sequences in the level, taken from the first line of the file; Step ends the level
     * once currentSeq reaches it.
     */
    private int seqCount = 5;

    public static final int bgHeight = 9;     // keep like this
    public int bgWidth = 30;
    public int bgWidthSec = 30;
    public int endWidth = 6;

    /**
     * Tiles per look-and-feel set: loadIntoMap shifts tile indices above 2 by looknFeel times
     * this, e.g. 'X' (3) with looknFeel 1 becomes 18.
     */
    public static final int bgTiles = 15;
    public int looknFeel = 0;               // represents the first 1/3rd of the tile column on the tileset
    public int looknFeelSec = 0;            // represents the middle 1/3rd of the tile column on the tileset

    // Maps

    public byte[] bgMap = new byte[bgWidth * bgHeight];
    /**
     * Copy of bgMap taken right after loading, used to undo the end tiles that DrawEnd writes into
     * bgMap.
     */
    public byte[] bgMapBuffer = new byte[bgWidth * bgHeight];
    public byte[] bgMapSec = new byte[bgWidthSec * bgHeight];
    /**
     * End-of-level tiles, endWidth columns by bgHeight rows (6 by 9), copied into bgMap by
     * DrawEnd.
     */
    public byte[] endMap = new byte[endWidth * bgHeight];
    public boolean lvlFinished = false;



    // Offset

    public byte[] sOffset = new byte[MAX_SEQUENCES];
    public byte[] vOffset = new byte[MAX_SEQUENCES];
    public byte[] speed = new byte[MAX_SEQUENCES]; //speed of tube
    public byte[] sSpeed = new byte[MAX_SEQUENCES]; // speed of sperms
    public byte[] vSpeed = new byte[MAX_SEQUENCES]; // speed of viruses
    public byte[] sTumb = new byte[MAX_SEQUENCES]; // sTumbing of sperms
    public byte[] vTumb = new byte[MAX_SEQUENCES]; // sTumbing of viruses
    public byte[] sYVarity = new byte[MAX_SEQUENCES]; // y-varity of spermls
    public byte[] vYVarity = new byte[MAX_SEQUENCES]; // y-varity of viruses
    /**
     * Sequence lengths in Step calls, copied into seqTime by loadSequence.
     */
    public int[] length = new int[MAX_SEQUENCES]; // length
    /**
     * Unlike the per-sequence arrays these hold 32 entries, indexed by the position of the value
     * on its line.
     */
    public byte[] sTypes = new byte[32];
    public byte[] vTypes = new byte[32];


    ////////////////////////////////////////////////////////////////////////////
    ////// PUBLIC METHODS
    ////////////////////////////////////////////////////////////////////////////

    public synchronized void run() {

        // Every run restarts at sequence 0, whether or not the file is read again.
        this.currentSeq = 0;

        // The file is parsed only when a different level is requested; replaying the same level
        // just restores bgMap from the buffer.
        if (this.loadedLvl != this.actualLvl) {
            this.loading = true;
            int i = 0;
            int j = 0;
            this.progress = 0;
            String number = "";
            String line = "";
            try {
                // The resource name is built from the level number, e.g. actualLvl 3 gives
                // "lvl3.dat".
                InputStream lvlStream = getClass().getResourceAsStream("lvl" + this.actualLvl + ".dat");
                // The header has 15 lines, each read up to its ';'; i selects which field a line
                // fills and j counts the values on it.
                for (i = 0; i < 15; i++) {
                    j = 0;
                    int l = 0;
                    line = readLine(lvlStream);

                    while (true) {
                        char c = line.charAt(l++);

                        // Characters other than separators are collected into number; a ',' or ';'
                        // turns the collected text into an int.
                        if (c != ',' && c != ';') {
                            number = number + c;
                        }

                        if (c == ',' || c == ';') {
                            int value = Integer.parseInt(number);

                            switch (i) {
                                case 0:
                                    this.seqCount = value;
                                    break;
                                case 1:
                                    this.looknFeel = value;
                                case 2:
                                    this.looknFeelSec = value;
                                case 3:
                                    this.speed[j] = (byte) value;
                                case 4:
                                    this.length[j] = value;
                                case 5:
                                    this.sOffset[j] = (byte) value;
                                case 6:
                                    this.vOffset[j] = (byte) value;
                                case 7:
                                    this.sSpeed[j] = (byte) value;
                                case 8:
                                    this.vSpeed[j] = (byte) value;
                                case 9:
                                    this.sTumb[j] = (byte) value;
                                case 10:
                                    this.vTumb[j] = (byte) value;
                                case 11:
                                    this.sYVarity[j] = (byte) value;
                                case 12:
                                    this.vYVarity[j] = (byte) value;
                                case 13:
                                    this.sTypes[j] = (byte) value;
                                case 14:
                                    this.vTypes[j] = (byte) value;
                            }

                            j++;
                            number = "";

                            // The ';' ends the line, so the inner loop stops and the next header
                            // line is read.
                            if (c == ';') {
                                this.progress += 2;
                                Runtime.getRuntime().gc();
                                break;
                            }
                        }
                    }
                }

                // After the header come three raw tile blocks: 289 bytes for the main map, 289 for
                // the secondary map and 73 for the end map.
                byte[] data = readBytes(lvlStream, 289);
                loadIntoMap(this.bgMap, this.looknFeel, data);
                for (i = 0; i < bgMap.length; i++) {
                    // The buffer keeps the untouched main map so loadBuffer can restore it after
                    // DrawEnd.
                    this.bgMapBuffer[i] = this.bgMap[i];
                }
                this.progress = 36;
                Runtime.getRuntime().gc();

                data = readBytes(lvlStream, 289);
                loadIntoMap(this.bgMapSec, this.looknFeelSec, data);
                this.progress = 40;
                Runtime.getRuntime().gc();
                data = readBytes(lvlStream, 73);
                loadIntoMap(this.endMap, this.looknFeel, data);
                this.progress = 47;
                lvlStream.close();
                lvlStream = null;
                Runtime.getRuntime().gc();

            } catch (Exception e) {
                // Any read or parse error is printed and loading still completes below, so
                // loadedLvl is set even for a partly filled level.
                System.out.println(e);
            }

            this.loading = false;
            // Recording the loaded level makes the next run with the same actualLvl skip the file.
            this.loadedLvl = this.actualLvl;
            this.endReached = false;
        } else {
            loadBuffer();
        }

        loadSequence(this.currentSeq); //we want to begin with sequence 0
    }


    /**
     * Undoes DrawEnd by copying the map saved during loading back into bgMap.
     */
    public void loadBuffer() {
        for (int i = 0; i < bgMap.length; i++) {
            this.bgMap[i] = this.bgMapBuffer[i];
        }
    }


    /**
     * Decodes raw file bytes into tile indices and writes them to aMap in order; bytes that decode
     * to -1, such as line breaks or zero padding, are skipped, so more bytes can be read than the
     * map has cells.
     */
    public void loadIntoMap(byte[] aMap, int aLooknFeel, byte[] aData) {
        int m = 0;
        for (int n = 0; n < aData.length; n++) {
            byte pixel = decodeTile(aData[n]);

            if (pixel > -1) {
                if (pixel > 2) // we don't use any offset for spermlines, wings and initial/start/end pixels
                {
                    pixel = (byte) (pixel + aLooknFeel * bgTiles);
                }
                aMap[m++] = pixel;
            }
        }
    }


    /**
     * Reads one header line byte by byte up to and including its ';', dropping CR and LF, and
     * stops after 300 bytes at most. The extra read afterwards discards the byte after the ';',
     * e.g. for "4,2;" followed by CR LF the CR is discarded here and the LF is dropped at the
     * start of the next line.
     */
    private String readLine(InputStream aStream) throws Exception {
        String temp = "";
        byte[] cArr = {
                0
        };
        try {
            for (int i = 0; cArr[0] != ';' && i < 300; i++) {
                aStream.read(cArr);
                if (cArr[0] != 13 && cArr[0] != 10) {
                    temp = temp + (char) cArr[0];
                }
            }

            aStream.read();
        } catch (Exception e) {
            System.out.println(e);
        }
        return temp;
    }


    /**
     * Fills a buffer of aLength bytes, looping because one read may return fewer bytes than asked;
     * if the stream ends first, the rest of the buffer stays zero.
     */
    private byte[] readBytes(InputStream aStream, int aLength) throws Exception {
        byte[] temp = new byte[aLength];

        try {
            int bytesRead = 0;
            int n;
            while (bytesRead < aLength && (n = aStream.read(temp, bytesRead, aLength - bytesRead)) > 0) {
                bytesRead += n;
            }
        } catch (Exception e) {
            System.out.println("Within readByteArray: " + e);
        }
        return temp;
    }


    /**
     * Maps one map-file character to a tile index, or -1 for any other byte; '.' is the only
     * character giving an index below 3, so it is the only one loadIntoMap leaves unshifted.
     */
    private byte decodeTile(byte aSign) {
        int i = -1;
        switch ((char) aSign) {
            case '.':
                i = 0;
                break;

            case 'X':
                i = 3;
                break;

            case '/':
                i = 5;
                break;

            case '\\':
                i = 4;
                break;

            case 'J':
                i = 6;
                break;

            case 'L':
                i = 7;
                break;

            case 'T':
                i = 8;
                break;

            case 'Y':
                i = 9;
                break;

            case 'I':
                i = 10;
                break;

            case 'F':
                i = 11;
                break;

            case 'O':
                i = 12;
                break;

            case 'H':
                i = 13;
                break;

            case ')':
                i = 14;
                break;

            case '(':
                i = 15;
                break;

            case '-':
                i = 16;
                break;

            case '|':
                i = 17;
                break;

            default:
                i = -1;
                break;
        }
        return (byte) i;
    }


    /**
     * Copies the current sequence's values into the fields the game reads. bgSpeed is speed times
     * 11/8 by shift, e.g. 8 gives 88 >> 3 = 11. Offsets shrink with difficulty, e.g. 40 at
     * difficulty 2 gives 20, while speeds grow by 16 for each difficulty level above 1, e.g. 10 at
     * difficulty 3 gives 42.
     */
    public void loadSequence(int aNumber) {
        // General Sequence Variables
        this.bgSpeed = this.speed[this.currentSeq] * 11 >> 3;
        this.seqTime = this.length[this.currentSeq];

        // Current Sequence
        this.sSeqOffset = this.sOffset[this.currentSeq] / this.difficulty;
        this.vSeqOffset = this.vOffset[this.currentSeq] / this.difficulty;
        this.sSeqYVarity = this.sYVarity[this.currentSeq];
        this.vSeqYVarity = this.vYVarity[this.currentSeq];
        this.sSeqTumb = this.sTumb[this.currentSeq];
        this.vSeqTumb = this.vTumb[this.currentSeq];
        this.sSeqSpeed = this.sSpeed[this.currentSeq] + 16 * (this.difficulty - 1);
        this.vSeqSpeed = this.vSpeed[this.currentSeq] + 16 * (this.difficulty - 1);
    }


    /**
     * Called once per game tick; returns true only when the last sequence has run out. With
     * seqCount 5, reaching sequence 3 sets endReached, sequence 4 loads normally, and leaving
     * sequence 4 returns true.
     */
    public boolean Step() {
        this.seqTime--;
        if (this.seqTime < 0) {
            this.currentSeq++;
            if (this.currentSeq == this.seqCount - 2) {
                this.endReached = true;  // the end map needs to be added from now on

                loadSequence(this.currentSeq);
            } else if (this.currentSeq >= this.seqCount) {
                return true;
            } else {
                loadSequence(this.currentSeq);

            }
        }
        return false;
    }

    /**
     * Writes the end map into bgMap just ahead of the scroll position: aX is shifted right by 4
     * and then divided by 8 to get a tile column.
     */
    public void DrawEnd(int aX) {
        // The start column wraps within the map width, e.g. aX 1600 gives (100 - 32 - 48) % 240 =
        // 20, column 2, while aX 0 gives -80 / 8 = -10, which becomes column 20.
        int temp = ((aX >> 4) - 32 - 8 * (endWidth)) % (bgWidth * 8);
        temp = temp / 8;
        if (temp < 0) {
            temp += bgWidth;
        }

        // Resets the sequence timer to the ticks needed to scroll past the end map plus 24: (24 +
        // 48) << 4 = 1152, divided by bgSpeed, e.g. 104 at speed 11.
        this.seqTime = (24 + 8 * endWidth << 4) / this.bgSpeed;

        for (int i = 0; i < bgHeight; i++) {
            for (int j = 0; j < endWidth; j++) {
                this.bgMap[temp] = this.endMap[j + i * endWidth];
                temp++;
                // A row that crosses the right edge continues at the left edge of the same row.
                if (temp >= (i + 1) * bgWidth) {
                    temp -= bgWidth;
                }
            }
            // Moves to the same start column one row down; if the row wrapped, the sum is still
            // inside row i and needs another bgWidth, e.g. start 27 ends at 3, 3 + 24 = 27, then
            // 57 in row 1.
            temp += bgWidth - endWidth;
            if (temp < (i + 1) * bgWidth) {
                temp += bgWidth;
            }
        }
    }
}
