/*
 * Builds a Handset and checks that its display shows the game canvas in the title state, with the
 * title's commands in order, and that fewer than 50 threads start while it is constructed.
 */
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest {
    @Test
    public void startShowsTheTitleWithItsCommands() {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        long before = threads.getTotalStartedThreadCount();
        Handset handset = new Handset();
        // The count is JVM-wide, so threads started elsewhere during construction are counted too.
        long started = threads.getTotalStartedThreadCount() - before;
        assertSame(handset.game.gameCanvas, handset.display.getCurrent());
        assertEquals(ctSperm.GS_TITLE, handset.game.gameCanvas.drawItem);
        assertEquals("New Game;Options;Highscore;Clear Scores;Instructions;Exit;", handset.commands());
        // the publisher screen loads the level once, not in a new thread at each of its frames (over 100)
        assertTrue(started + " threads started", started < 50);
    }
}
