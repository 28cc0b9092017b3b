/*
 * Runs the game as a MIDlet. The constructor builds the canvas and its thread and loads options,
 * high scores and the saved level position from record stores. startApp starts the game thread
 * once, waits for setLoading, then loads sprites, sets up the name chooser and adds the menu
 * commands. commandAction handles the menu and ignores everything but Exit while a level is
 * loading. setGameState holds the current screen, which a background thread copies into
 * gameCanvas.drawItem; on a level change it also advances the level, computes bonuses, saves the
 * position and starts the level thread.
 */
import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.Light;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class ctSperm extends MIDlet implements CommandListener {

    /**
     * Menu commands shown on the canvas; under MIDP a lower priority number marks a more important
     * command, so New Game ranks above Exit.
     */
    static final Command Cmd_Start = new Command("New Game", Command.SCREEN, 2);
    static final Command Cmd_Options = new Command("Options", Command.SCREEN, 3);
    static final Command Cmd_Highscore = new Command("Highscore", Command.SCREEN, 4);
    static final Command Cmd_Delete_Highscore = new Command("Clear Scores", Command.SCREEN, 5);
    static final Command Cmd_Guide = new Command("Instructions", Command.SCREEN, 6);
    static final Command Cmd_Exit = new Command("Exit", Command.EXIT, 7);

    static final Command Cmd_Back = new Command("Back", Command.EXIT, 1);
    static final Command Cmd_Ok = new Command("Ok", Command.OK, 1);
    static final Command Cmd_BackfromGuide = new Command("Back", Command.EXIT, 1);
    /**
     * Labelled Continue: during play or the guide it only redraws, otherwise it restarts from the
     * saved position (see commandAction).
     */
    static final Command Cmd_BackDoNothing = new Command("Continue", Command.EXIT, 1);

    static final String[] options = { "Sound", "Light", "Vibrate" };

    /**
     * Static, so one list is shared by every instance; its three check boxes map onto the first
     * three entries of optFlags.
     */
    static final List optionList = new List("Options", List.MULTIPLE, options, null);

    static final String optionFile = "opt.cfg";
    static final String posFile = "pos.ini";
    static final String highscoreFile = "hs.dat";

    Display display;

    GameCanvas gameCanvas;

    public Thread pGame;

    /**
     * Set by setLoading while startApp spins on it; volatile so the write from another thread
     * becomes visible to the loop.
     */
    private volatile boolean loadReady;
    private boolean highscoreCmdsRemoved;

    /**
     * Volatile because the thread started at the end of startApp reads it in a tight loop while
     * other code writes it.
     */
    public volatile int gameState;

    public NameChooser nameChooser;

    // GameStates & SubStates
    static final int GS_INIT = 0;
    static final int GS_TITLE = 1;
    static final int GS_RUNNING = 2;
    static final int GS_LOST = 3;
    static final int GS_SCORE = 4;
    static final int GS_LVL_CHANGE = 5;
    static final int GS_ENTER_NAME = 6;
    static final int GS_GUIDE = 7;
    static final int GS_LOAD = 8;
    static final int GS_BLEND = 9;

    static final int GS_END = -1;

    static final int HIGHSCORE_COUNT = 10;

    public int bonus = 10;
    public int lvlBonus = 10;

    /**
     * Static so the game thread is started at most once, even when startApp runs again after a
     * pause.
     */
    private static boolean gameThreadStarted = false;

    /**
     * Restored by Cmd_BackfromGuide, so leaving the instructions returns to the screen that was
     * showing.
     */
    private int stateBeforeGuide = GS_TITLE;

    /**
     * Index 0 is sound, 1 light, 2 vibrate; only these three are read from and written to the
     * options record, and the fourth entry is not persisted.
     */
    public boolean [] optFlags = { true, true, true, true };
    // Options
    // Sound
    // Light
    // Vibra

    public String [] hsNames = { "A    ", "B    ", "C    ", "D    ", "E    ", "F    ", "G    ", "H    ", "I    ", "J    " };
    /**
     * Kept in descending order by insertHighscore; names are five characters because WriteScores
     * stores exactly five bytes per name.
     */
    public int [] hsScores = { 25000, 22500, 20000, 17500, 15000, 12500, 10000, 7500, 5000, 2500 };

    /**
     * Order matters: ReadPosition writes into gameCanvas.level, so the canvas must exist first,
     * and options are applied right after reading so the backlight matches the saved setting.
     */
    public ctSperm() {
        gameCanvas = new GameCanvas(this);
        gameCanvas.setCommandListener(this);
        pGame = new Thread(gameCanvas);

        optionList.addCommand(Cmd_Back);
        optionList.setCommandListener(this);
    // Reading settings

        ReadOptions();
        applyOptions(optFlags);
        ReadScores();
        ReadPosition();

        Runtime.getRuntime().gc();

        gameState = GS_INIT;
    }

    public void startApp() {

        gameState = GS_LOAD;

        display = Display.getDisplay(this);
        display.setCurrent(gameCanvas);

        // The fields the game thread reads are set before start(), so its first pass sees them.
        if(gameThreadStarted == false) {
            gameThreadStarted = true;
            gameCanvas.drawItem = 12;
            gameCanvas.blended = false;
            gameCanvas.pubTimer = (int)System.currentTimeMillis();
            pGame.start();
        }

        // Waiting for previous loading before initializing resources
        while (loadReady == false);

        // Reached only after setLoading has set loadReady; InitResources must run before the lines
        // below, which read gameCanvas.pipe and gameCanvas.condom.
        gameCanvas.InitResources();

        nameChooser = new NameChooser(5, 5, 16, 12, this);
        nameChooser.setTextSprite(gameCanvas.LoadImage("/abc.png"), 8, 8, 28);
        nameChooser.setRotatorSprite(gameCanvas.LoadImage("/rotator.png"), 8, 8, 8);
        nameChooser.setShooter(gameCanvas.pipe, 0, 4, -4);

        nameChooser.setShot(gameCanvas.condom[0], 0);
        nameChooser.setSelectImage(gameCanvas.LoadImage("/ui/select.png"));

        // adding agenda commands after every resource is read
        gameCanvas.addCommand(Cmd_Start);
        gameCanvas.addCommand(Cmd_Options);
        gameCanvas.addCommand(Cmd_Highscore);
        gameCanvas.addCommand(Cmd_Delete_Highscore);
        gameCanvas.addCommand(Cmd_Guide);
        gameCanvas.addCommand(Cmd_Exit);

        // Continue is offered at start-up only when the saved position is past level 1 of
        // difficulty 1, so there is progress to resume.
        if (gameCanvas.level.actualLvl > 1 || gameCanvas.level.difficulty > 1)
        {
            gameCanvas.addCommand(Cmd_BackDoNothing);
        }

        // the screens follow gameState in a thread of their own, so that startApp returns to the host
        new Thread() {
            // Copies gameState into drawItem on every pass until GS_END, then once more so the
            // canvas also receives GS_END.
            public void run() {
                while (gameState != GS_END) {
                    gameCanvas.drawItem = gameState;
                }
                gameCanvas.drawItem = gameState;
            }
        }.start();
    }

    /**
     * Releases the wait in startApp and points the canvas at the loading screen.
     */
    public void setLoading() {
        gameCanvas.drawItem = GS_LOAD;
        loadReady = true;
    }

    public void setGameState(int newState) {
        // Only GS_LVL_CHANGE has side effects; every other state is just stored in gameState.
        if (newState == GS_LVL_CHANGE) {
            gameCanvas.level.actualLvl++;
            // Past the last level the game wraps to level 1 one difficulty higher, e.g. finishing
            // level lvlCount at difficulty 1 continues at level 1, difficulty 2.
            if (gameCanvas.level.actualLvl > gameCanvas.lvlCount) {
                gameCanvas.levelWrap = true;
                gameCanvas.level.actualLvl = 1;
                gameCanvas.level.difficulty++;
            }

            // The bonus is the caught percentage with integer division: 3 caught and 1 missed
            // gives 300 / 4 = 75. With nothing counted, the guard avoids dividing by zero and
            // gives 0.
            if ((gameCanvas.sCatched + gameCanvas.sNotCatched) > 0) {
                bonus = 100 * gameCanvas.sCatched / (gameCanvas.sCatched + gameCanvas.sNotCatched);
            }
            else {
                bonus = 0;
            }

            // Uses the level just advanced to, e.g. level 3 at difficulty 2 gives 6000.
            lvlBonus = 1000 * gameCanvas.level.actualLvl * gameCanvas.level.difficulty;

            // The new level is saved before it loads, so Continue after an exit resumes here.
            WritePosition(gameCanvas.level.actualLvl, gameCanvas.score, (byte)gameCanvas.level.difficulty);

            Runtime.getRuntime().gc();

            // lvlFinished is false when the level already loaded is the one just reached and true
            // otherwise; it is set before the level thread below starts.
            if (gameCanvas.level.loadedLvl == gameCanvas.level.actualLvl) {
                gameCanvas.level.lvlFinished = false;
            }
            else {
                gameCanvas.level.lvlFinished = true;
            }

            Runtime.getRuntime().gc();

            (new Thread(gameCanvas.level)).start();
        }
        // The state is published only after the level thread has been started.
        gameState = newState;
    }

    public void setDisplayed(Displayable the_display) {
        display.setCurrent (the_display);
    }

    public void startGame()
    {
        // A new game forces difficulty 1 and overwrites the saved position with level 1 and score
        // 0, so startOldGame below reads that fresh position.
        gameCanvas.level.difficulty = 1;
		WritePosition(1, 0, (byte)1);
        Runtime.getRuntime().gc();

        startOldGame();

        gameCanvas.addCommand(Cmd_BackDoNothing);
    }

    public void startOldGame()
    {
        // The highscore commands are removed once per run; the flag keeps later games from
        // removing them again.
        if (!highscoreCmdsRemoved) {
            gameCanvas.removeCommand(Cmd_Highscore);
			gameCanvas.removeCommand(Cmd_Delete_Highscore);
            highscoreCmdsRemoved = true;
        }

        Runtime.getRuntime().gc();

        ReadPosition();
        Runtime.getRuntime().gc();

        // ReadPosition loaded the saved level; it is lowered by one because the GS_LVL_CHANGE
        // branch of setGameState adds one before using it, so a saved level 3 comes back as 3
        // there.
        gameCanvas.level.actualLvl--;

        // Per-level counters are cleared so the next bonus percentage counts only this run.
        gameCanvas.sCatched = 0;
        gameCanvas.vCatched = 0;
        gameCanvas.sNotCatched = 0;
        gameCanvas.vNotCatched = 0;
        gameCanvas.cFired = 0;

		gameCanvas.blended = false;
		gameCanvas.blendTo(GS_LVL_CHANGE);
    }

    public void ShowTitle() {
        // The title screen is composed in a 96 x 80 image from the title sprite plus every bubble
        // sprite, all held by a fresh object manager.
        gameCanvas.titleImage = new ExtendedImage(Image.createImage(96, 80));

        gameCanvas.titleMan = new ddlGraphicObjectManager();

        gameCanvas.title = new ddlSprite(
            gameCanvas.LoadImage("/ui/title.png"),
            gameCanvas.LoadImage("/ui/title.png"),
            1);
        gameCanvas.title.setPosition(0, 0);
        gameCanvas.title.setVisible(true);
        gameCanvas.titleMan.addObject(gameCanvas.title);

        for (int i = 0; i < gameCanvas.bubbleCount; i++) {
            gameCanvas.titleMan.addObject(gameCanvas.bubble[i]);
        }

        setGameState(GS_TITLE);
    }

    public void enterName() {
        gameCanvas.keyOpen = true;
        nameChooser.Reset();
        setGameState(GS_ENTER_NAME);
        setDisplayed(nameChooser);
        (new Thread(nameChooser)).start();
    }

    /**
     * Walks up from the bottom while the score beats the entry above, shifting each beaten entry
     * down one place. With the default table, 16000 beats 2500 through 15000 and stops below
     * 17500, so i ends at 4 and the new entry lands fifth. A score that beats nothing leaves i at
     * 10, so nothing is stored.
     */
    public void insertHighscore(String name) {
        int i = HIGHSCORE_COUNT;

        // An empty name stores nothing and leaves showingHS unchanged.
        if (name.length() > 0) {
            if (name.length() > 5) {
                name = name.substring(0, 5);
            }

            while (i > 0 && gameCanvas.score > hsScores[i-1]) {
                i--;
                // At i == 9 there is no slot below to shift into, so the old tenth entry is
                // dropped.
                if (i < HIGHSCORE_COUNT - 1) {
                    hsNames[i + 1] = hsNames[i];
                    hsScores[i + 1] = hsScores[i];
                }
            }

            if (i < HIGHSCORE_COUNT) {
                hsNames[i] = name;
                hsScores[i] = gameCanvas.score;

                WriteScores();
            Runtime.getRuntime().gc();
            }

            // Picks which half of the ten-entry table to show: ranks 0 to 4 show from entry 0,
            // while lower ranks or no entry show from entry 5.
            if (i > HIGHSCORE_COUNT / 2 - 1) {
                gameCanvas.showingHS = HIGHSCORE_COUNT / 2;
            }
            else {
                gameCanvas.showingHS = 0;
            }
        }
    }


    public void commandAction(Command c,  Displayable d) {

        // Exit is checked before the loading guard, so it works even while a level is loading.
        if (c == Cmd_Exit) {
            gameState = GS_END;
            gameCanvas.drawItem = GS_END;
            destroyApp(false);
            notifyDestroyed();
        }
        // While a level is loading, every other command is ignored.
        if (!gameCanvas.level.loading) {

            if (c == Cmd_Start) {
                startGame();
            }

            if (c == Cmd_Options)
            {
                optionList.setSelectedFlags(optFlags);
                display.setCurrent(optionList);
            }

            // Leaving the options list reads the check boxes back into optFlags, applies the light
            // setting and saves the flags.
            if (c ==  Cmd_Back)
            {
                optionList.getSelectedFlags(optFlags);
                applyOptions(optFlags);
                WriteOptions();
                Runtime.getRuntime().gc();
                display.setCurrent(gameCanvas);
            }

            if (c == Cmd_BackDoNothing) {
                if (gameState == GS_RUNNING || gameState == GS_GUIDE) {
                    gameCanvas.drawTop = true;
                }
                else {
                    gameCanvas.levelScoreScreen = false;
                    startOldGame();
                }
            }

            if (c == Cmd_Highscore) {
                gameCanvas.ShowHighscore();
            }

            if (c == Cmd_BackfromGuide) {
                gameState = stateBeforeGuide;
                gameCanvas.drawTop = true;
                setDisplayed(gameCanvas);
            }

            if (c == Cmd_Delete_Highscore)
            {
				// Restores the same default table as the field initialisers: 25000 down to 2500 in
				// steps of 2500, with names A to J padded to five characters.
				for (int i = 0; i < HIGHSCORE_COUNT; ++i) {
					hsScores[i] = (HIGHSCORE_COUNT - i) * 2500;
				}
				hsNames[0] = "A    ";
				hsNames[1] = "B    ";
				hsNames[2] = "C    ";
				hsNames[3] = "D    ";
				hsNames[4] = "E    ";
				hsNames[5] = "F    ";
				hsNames[6] = "G    ";
				hsNames[7] = "H    ";
				hsNames[8] = "I    ";
				hsNames[9] = "J    ";

                WriteScores();
                Runtime.getRuntime().gc();

                display.setCurrent(gameCanvas);
            }

            // Does the same three steps as nameChooserOK: store the chosen name, show the canvas,
            // show the table.
            if (c == Cmd_Ok) {
                insertHighscore(nameChooser.string);
                setDisplayed(gameCanvas);
                gameCanvas.ShowHighscore();
            }

            if (c == Cmd_Guide) {
                // The current state is saved so Cmd_BackfromGuide can restore it.
                stateBeforeGuide = gameState;
                gameState = GS_GUIDE;
                setDisplayed(gameCanvas.guide.guideForm);
            }
        }
    }

    public void nameChooserOK() {
        insertHighscore(nameChooser.string);
        setDisplayed(gameCanvas);
        gameCanvas.ShowHighscore();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    //служебное
    public static int unsignedByteToInt(byte b) {
        // Masks off sign extension, so byte -128 becomes 128; ReadPosition needs this to rebuild
        // the score.
        return b & 0xFF;
    }

    private void applyOptions(boolean[] options) {
        // The sound and vibrate branches do nothing here; only the light option calls the Siemens
        // Light API.
        if (options[0]) {
            // sound
        }
        else {
            // nosound
        }
        if (options[1]) {
            // light

            Light.setLightOn();
        }
        else {
            // no light

            Light.setLightOff();
        }
        if (options[2]) {
            // vibra
        }
    }

    public void WriteOptions() {

        byte[] buff = null;
        RecordStore rs = null;
        int i = 0;

        try {
            buff = new byte[3];
            // Shares the store name opt_rms with ReadOptions; it holds one 3-byte record with 1
            // for on and 0 for off.
            rs = RecordStore.openRecordStore("opt_rms", true);

            if (rs == null) return;

            for (i = 0; i < 3; i++)
                buff[i] = (byte) (optFlags[i] ? 1 : 0);

            // Record 1 is rewritten in place once it exists, so this method keeps the store at one
            // record.
            if (rs.getNumRecords() > 0)
                rs.setRecord(1, buff, 0, buff.length);
            else
                rs.addRecord(buff, 0, buff.length);

            rs.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    public void ReadOptions() {

        byte[] buff = null;
        RecordStore rs = null;
        int i = 0;

        try {
            buff = new byte[4];
            // Opened without create, so on a first run it throws and the catch writes the current
            // defaults instead.
            rs = RecordStore.openRecordStore("opt_rms", false);

            if (rs == null)
                return;

            buff = rs.getRecord(1);

            // Only a byte of exactly 1 counts as on.
            for (i = 0; i < 3; i++)
                optFlags[i] = buff[i] == 1;

            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            WriteOptions();
        }
    }


    /**
     * Record layout: for each of the 10 entries, 5 name bytes then 6 score characters, 110 bytes
     * in all.
     */
    public void WriteScores()
    {
        byte[] buff = null;
        RecordStore rs = null;
        int ci = 0;
        int di = 0;

        byte[] name = null;
        String value = "";

        int nameLen = 5;
        int valLen = 6;

        int count = HIGHSCORE_COUNT;

        buff = new byte[(nameLen + valLen) * count];

        for (int j = 0; j < count; j++) {

           name = hsNames[j].getBytes();

           for(int i = 0; i < nameLen; i++) {
              buff[ci++] = name[di++];
           }

           value = "";
           di = 0;

           // score digits, padded with spaces
           for(int i = 0; i < valLen; i++) {
              // charAt past the last digit throws, and the catch pads with a space, so 2500 is
              // stored as 2500 followed by two spaces.
              try {
                 value = String.valueOf(hsScores[j]);
                 buff[ci] = (byte) value.charAt(i);
              }
              catch (IndexOutOfBoundsException e) {
                 buff[ci] = (byte)32;
              }
              ci++;
           }

           name = null;
           value = null;
        }

        try {
            rs = RecordStore.openRecordStore("scores", true);

            if (rs.getNumRecords() == 0) {
                rs.addRecord(buff, 0, buff.length);
            }
            else {
                rs.setRecord(1, buff, 0, buff.length);
            }

            buff = null;

            rs.closeRecordStore();
        }
        catch (Exception e) {
        }
        buff = null;
    }

    public void ReadScores() {

        byte[] buff = null;
        RecordStore rs = null;
        String value = "";

        int index = 0;

        buff = new byte[HIGHSCORE_COUNT * (5 + 6)];

        try {
            // Opened without create: if the store is missing, WriteScores creates it from the
            // in-memory defaults and nothing is read.
            rs = RecordStore.openRecordStore("scores", false);
        }
        catch (Exception e) {
            WriteScores();
            return;
        }

        try {

            buff = rs.getRecord(1);
            rs.closeRecordStore();
        }
        catch (Exception e) {
        }

        // Each entry is 5 name bytes then 6 score characters; trim drops the space padding before
        // parsing, and an unparsable score keeps the value already in hsScores.
        for (int j = 0; j < HIGHSCORE_COUNT; j++)
        {
            hsNames[j] = new String(buff, index, 5);
            index += 5;
            value = new String(buff, index, 6);
            value = value.trim();

            try {
                hsScores[j] = Integer.parseInt(value);
            }
            catch (NumberFormatException nfe) {
            }

            index += 6;
        }

        buff = null;
        value = null;
    }


    public void WritePosition(int actLvl, int score, byte Diff) {
        byte[] buff = null;
        RecordStore rs = null;

        // Six bytes: the level, the score as four bytes most significant first, then the
        // difficulty; e.g. score 10000 is stored as 0, 0, 39, 16.
        buff = new byte[6];

        buff[0] = (byte) actLvl;

        buff[1] = (byte) (score >>> 24);
        buff[2] = (byte) (score >>> 16);
        buff[3] = (byte) (score >>> 8);
        buff[4] = (byte) score;

        buff[5] = Diff;

        try {
            rs = RecordStore.openRecordStore("position", true);

            if (rs.getNumRecords() == 0)
                rs.addRecord(buff, 0, buff.length);
            else
            rs.setRecord(1, buff, 0, buff.length);

            rs.closeRecordStore();
        }
        catch (Exception e) {
        }
    }

    public void ReadPosition() {
        byte[] buff = null;
        RecordStore rs = null;

        buff = new byte[6];

        try {
            // Opened without create; on a first run the catch stores level 1, score 0, difficulty
            // 1 and sets only actualLvl in memory.
            rs = RecordStore.openRecordStore("position", false);
        }
        catch (Exception e) {
            gameCanvas.level.actualLvl = 1;
            int sc = 0; // score
            WritePosition(gameCanvas.level.actualLvl, sc, (byte) 1);
            return;
        }

        try {
            rs.getRecord(1, buff, 0);
            rs.closeRecordStore();
        }
        catch (Exception e) {
        }

        gameCanvas.level.actualLvl = buff[0];

        // The score is reassembled most significant byte first through unsignedByteToInt, so a
        // byte 0x80 adds 128 rather than -128; bytes 0, 0, 39, 16 give 10000.
        int sc = 0; // score
        // Word & DWord valtozo elojel szamolasa

        sc = sc + (unsignedByteToInt(buff[1]) << 24);
        sc = sc + (unsignedByteToInt(buff[2]) << 16);
        sc = sc + (unsignedByteToInt(buff[3]) << 8);
        sc = sc + unsignedByteToInt(buff[4]);

        gameCanvas.level.difficulty = buff[5];
        gameCanvas.score = sc;

        buff = null;
    }
}
