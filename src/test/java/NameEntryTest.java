import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class NameEntryTest {
    private static Handset handset;
    /**
     * Shared by all three tests; the later two call enterName directly, so they need no game over.
     */
    private static ctSperm game;

    @BeforeClass
    public static void start() {
        handset = new Handset();
        game = handset.game;
    }

    /** Presses the keys, then FIRE. */
    private static void fireAfter(int... keys) {
        for (int key : keys) {
            handset.press(key);
        }
        handset.press(Canvas.FIRE);
    }

    /** Presses the keys, then FIRE, and waits for the name to change and the shot to land. */
    private static void choose(int... keys) {
        String before = game.nameChooser.string;
        fireAfter(keys);
        Handset.await("the name changed", () -> !game.nameChooser.string.equals(before));
        // The next keys wait until the shot from FIRE is gone.
        Handset.await("the shot landed", () -> !game.gameCanvas.condom[0].visible);
    }

    @Test
    public void aGameOverAboveTheTenthAsksTheNameAndTheTableShowsItsPage() throws Exception {
        handset.newGame();
        game.gameCanvas.score = 3000;
        Handset.await("the name entry", () -> handset.display.getCurrent() == game.nameChooser);
        assertEquals(ctSperm.GS_ENTER_NAME, game.gameState);
        int score = game.gameCanvas.score; // with what the sprites killed at the end scored
        // With 5000 and 2500 last in the table, a score up to 5000 takes place 9, since a new
        // score goes below equal ones, and one above 5000 takes place 8.
        int place = score > 5000 ? 8 : 9;
        choose(Canvas.LEFT); // wraps to G
        choose(Canvas.RIGHT, Canvas.RIGHT); // wraps to A, then B
        assertEquals("GB", game.nameChooser.string);
        choose(Canvas.UP, Canvas.LEFT, Canvas.LEFT, Canvas.LEFT); // wraps to the last row, then to End, then Del
        assertEquals("G", game.nameChooser.string);
        choose(Canvas.DOWN, Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT); // wraps to the first row: F, G, A, B
        choose(Canvas.DOWN); // I
        fireAfter(Canvas.DOWN, Canvas.DOWN, Canvas.LEFT, Canvas.LEFT); // V, then End
        Handset.await("the table", () -> game.gameState == ctSperm.GS_SCORE);
        handset.awaitShown(game.gameCanvas);
        // The page holding places 5 to 9.
        assertEquals(5, game.gameCanvas.showingHS);
        assertEquals("GBI  ", game.hsNames[place]);
        assertEquals(score, game.hsScores[place]);
        // 11 characters a place, the score padded with spaces: "GBI  3100  ".
        assertEquals(("GBI  " + score + "  ").substring(0, 11), new String(Handset.record("scores"), place * 11, 11));
    }

    @Test
    public void endWithNoLetterAddsNothingAndShowsTheTable() throws Exception {
        game.gameCanvas.score = 30000;
        byte[] scores = Handset.record("scores");
        game.enterName();
        Handset.await("the name entry", () -> handset.display.getCurrent() == game.nameChooser);
        fireAfter(Canvas.UP, Canvas.LEFT); // End
        Handset.await("the table", () -> game.gameState == ctSperm.GS_SCORE);
        // Byte for byte as before: nothing was added.
        assertArrayEquals(scores, Handset.record("scores"));
    }

    @Test
    public void aFullNameTakesTheCursorToEnd() throws Exception {
        game.gameCanvas.score = 30000;
        game.enterName();
        Handset.await("the name entry", () -> handset.display.getCurrent() == game.nameChooser);
        for (int i = 0; i < 5; i++) {
            // FIRE alone adds the letter under the cursor, A at the start; five fill the name.
            choose();
        }
        fireAfter(Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT); // a full name's cursor stays on its row and moves only from End to Del and back
        Handset.await("the table", () -> game.gameState == ctSperm.GS_SCORE);
        assertEquals("AAAAA", game.hsNames[0]);
    }
}
