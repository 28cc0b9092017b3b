/*
 * Checks resuming a saved game. With a position record in the store, the Continue command appears,
 * and sending Cmd_BackDoNothing starts play at the record's level, difficulty and score. Sent
 * again during play, it only sets drawTop, and the drawn item stays the running game for about
 * half a second.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ContinueTest {
    @Test
    public void continueResumesTheSavedLevelScoreAndDifficultyAndInPlayOnlyRedrawsTheTop() {
        // an earlier game left level 3 at difficulty 2 with 4200 points
        Handset handset = new Handset("position", new byte[] {3, 0, 0, 0x10, 0x68, 2});
        GameCanvas canvas = handset.game.gameCanvas;
        Handset.await("the Continue command", () -> handset.commands().contains("Continue;"));
        handset.command(ctSperm.Cmd_BackDoNothing);
        Handset.await("play", () -> handset.game.gameState == ctSperm.GS_RUNNING);
        assertEquals(3, canvas.level.actualLvl);
        assertEquals(3, canvas.level.loadedLvl);
        assertEquals(2, canvas.level.difficulty);
        // 4200 is record bytes 1 to 4 read high first: 0x10 * 256 + 0x68 = 4096 + 104.
        assertEquals(4200, canvas.score);

        Handset.await("the top drawn", () -> !canvas.drawTop);
        handset.command(ctSperm.Cmd_BackDoNothing);
        assertTrue(canvas.drawTop);
        for (int i = 0; i < 50; i++) {
            assertEquals(ctSperm.GS_RUNNING, canvas.drawItem);
            Handset.pause(10);
        }
        assertEquals(3, canvas.level.actualLvl);
    }
}
