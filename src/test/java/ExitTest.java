/*
 * Sends Exit, then waits up to five seconds each for the start loop thread and the game's pGame
 * thread to end.
 */
import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class ExitTest {
    @Test
    public void exitEndsTheStartLoopAndTheDrawingThread() throws Exception {
        Handset handset = new Handset();
        handset.command(ctSperm.Cmd_Exit);
        handset.loop.join(5000);
        assertFalse(handset.loop.isAlive());
        handset.game.pGame.join(5000);
        assertFalse(handset.game.pGame.isAlive());
    }
}
