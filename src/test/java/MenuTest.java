/*
 * Runs menu commands on one shared handset. The guide opens and returns to the screen it came
 * from, the high score table pages itself five entries at a time, and clearing the table restores
 * the first ten entries and saves them.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class MenuTest {
    private static Handset handset;

    @BeforeClass
    public static void start() {
        handset = new Handset();
    }

    @Test
    public void instructionsShowTheGuideAndBackReturnsToTheScreenItWasOpenedFrom() {
        int before = handset.game.gameState;
        handset.command(ctSperm.Cmd_Guide);
        Form guide = handset.game.gameCanvas.guide.guideForm;
        handset.awaitShown(guide);
        assertEquals(ctSperm.GS_GUIDE, handset.game.gameState);
        assertEquals(7, guide.size());
        // Items 1, 3, 5 and 6 of the seven are images, and each must have loaded.
        for (int i : new int[] {1, 3, 5, 6}) {
            assertNotNull(((ImageItem) guide.get(i)).getImage());
        }
        handset.command(ctSperm.Cmd_BackfromGuide);
        handset.awaitShown(handset.game.gameCanvas);
        assertEquals(before, handset.game.gameState);
    }

    @Test
    public void highscoreShowsTheTableFiveAPage() {
        handset.command(ctSperm.Cmd_Highscore);
        assertEquals(ctSperm.GS_SCORE, handset.game.gameState);
        assertEquals(0, handset.game.gameCanvas.showingHS);
        // The page advances by itself, from entry 0 to entry 5 and back again.
        Handset.await("the second page", () -> handset.game.gameCanvas.showingHS == 5);
        Handset.await("the first page again", () -> handset.game.gameCanvas.showingHS == 0);
    }

    @Test
    public void clearScoresPutsBackTheFirstTableAndSavesIt() throws Exception {
        // The first entry is changed and saved first, so both the reset and its write to the store
        // can be seen.
        handset.game.hsNames[0] = "ZED  ";
        handset.game.hsScores[0] = 99999;
        handset.game.WriteScores();
        handset.command(ctSperm.Cmd_Delete_Highscore);
        assertEquals("A    ", handset.game.hsNames[0]);
        assertEquals(25000, handset.game.hsScores[0]);
        assertEquals("J    ", handset.game.hsNames[9]);
        assertEquals(2500, handset.game.hsScores[9]);
        // Each entry takes 11 bytes, a five-letter name and then the score padded to six, so 22
        // bytes hold the first two entries.
        assertEquals("A    25000 B    22500 ", new String(Handset.record("scores"), 0, 22));
    }
}
