/*
 * Calls the game's record code directly on one shared game. It checks the saved position's byte
 * layout and read-back, where insertHighscore places a score and which page it shows, and the
 * scores record's fixed-width text.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class RecordsTest {
    private static ctSperm game;

    @BeforeClass
    public static void start() {
        game = new Handset().game;
    }

    @Test
    public void theSavedPositionIsReadBackWithLargeAndNegativeScores() throws Exception {
        game.WritePosition(7, 123456789, (byte) 3);
        // The score is stored high byte first: 123456789 is 0x075BCD15, giving bytes 7, 91, 205
        // and 21 between the level and the difficulty.
        assertArrayEquals(new byte[] {7, 7, 91, (byte) 205, 21, 3}, Handset.record("position"));
        game.ReadPosition();
        assertEquals(7, game.gameCanvas.level.actualLvl);
        assertEquals(123456789, game.gameCanvas.score);
        assertEquals(3, game.gameCanvas.level.difficulty);
        // -250 must come back negative, so the sign survives the four bytes.
        game.WritePosition(2, -250, (byte) 1);
        game.ReadPosition();
        assertEquals(-250, game.gameCanvas.score);
    }

    @Test
    public void insertHighscoreTakesThePlaceBelowHigherOrEqualScoresAndShiftsTheRestDown() {
        game.commandAction(ctSperm.Cmd_Delete_Highscore, game.gameCanvas);
        game.gameCanvas.score = 15000;
        // After the reset, E holds 15000 at place 4. An equal score goes below it, to place 5,
        // with the name cut to five letters.
        game.insertHighscore("LONGNAME");
        assertEquals("LONGN", game.hsNames[5]);
        assertEquals(15000, game.hsScores[5]);
        assertEquals("E    ", game.hsNames[4]);
        assertEquals("F    ", game.hsNames[6]);
        assertEquals(12500, game.hsScores[6]);
        assertEquals("I    ", game.hsNames[9]); // J dropped out
        // Place 5 is on the second page of five.
        assertEquals(5, game.gameCanvas.showingHS);
        game.gameCanvas.score = 30000;
        game.insertHighscore("TOP  ");
        assertEquals("TOP  ", game.hsNames[0]);
        assertEquals("A    ", game.hsNames[1]);
        assertEquals(0, game.gameCanvas.showingHS);
        game.gameCanvas.score = 100;
        game.insertHighscore("LOW  ");
        assertEquals("H    ", game.hsNames[9]);
        assertEquals(7500, game.hsScores[9]);
    }

    @Test
    public void theScoresAreWrittenAsFiveLettersAndSixDigitsAndReadBack() throws Exception {
        game.commandAction(ctSperm.Cmd_Delete_Highscore, game.gameCanvas);
        game.hsNames[3] = "MAX  ";
        game.hsScores[3] = 123456;
        game.WriteScores();
        // Offset 33 is 3 * 11, the fourth entry, and six digits fill its score with no padding.
        assertEquals("MAX  123456E    15000 ", new String(Handset.record("scores"), 33, 22));
        game.hsNames[3] = "D    ";
        game.hsScores[3] = 0;
        game.ReadScores();
        assertEquals("MAX  ", game.hsNames[3]);
        assertEquals(123456, game.hsScores[3]);
        assertEquals(15000, game.hsScores[4]);
    }
}
