import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class StartTest {
    @Test
    public void startShowsTheTitleWithItsCommands() {
        Handset handset = new Handset();
        assertSame(handset.game.gameCanvas, handset.display.getCurrent());
        assertEquals(ctSperm.GS_TITLE, handset.game.gameCanvas.drawItem);
        assertEquals("New Game;Options;Highscore;Clear Scores;Instructions;Exit;", handset.commands());
    }
}
