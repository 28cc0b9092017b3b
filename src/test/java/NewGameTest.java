/*
 * Checks that Start begins a fresh game even with a saved position, and watches the screens drawn
 * on the way to play.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewGameTest {
    @Test
    public void newGameSavesLevelOneThenShowsTheLevelScreenThenPlays() throws Exception {
        // an earlier game left level 4 at difficulty 2 with 999 points
        Handset handset = new Handset("position", new byte[] {4, 0, 0, 3, (byte) 0xE7, 2});
        GameCanvas canvas = handset.game.gameCanvas;
        handset.command(ctSperm.Cmd_Start);
        // Each change of drawItem is recorded as the letter 'A' + drawItem, polling with yield so
        // that brief screens are likely caught.
        StringBuilder screens = new StringBuilder(" ");
        long end = System.currentTimeMillis() + 60000;
        while (handset.game.gameState != ctSperm.GS_RUNNING && System.currentTimeMillis() < end) {
            char screen = (char) ('A' + canvas.drawItem);
            if (screens.charAt(screens.length() - 1) != screen) {
                screens.append(screen);
            }
            Thread.yield();
        }
        // the blend (9), the level screen (5), then play
        assertTrue(screens.toString(), screens.toString().matches(".*J.*F$"));
        // Start has replaced the earlier game's record, which held level 4, 3 * 256 + 0xE7 = 999
        // points and difficulty 2.
        assertEquals(1, canvas.level.actualLvl);
        assertEquals(1, canvas.level.loadedLvl);
        assertEquals(1, canvas.level.difficulty);
        assertEquals(0, canvas.score);
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 1}, Handset.record("position"));
    }
}
