/*
 * Starts a game and presses nothing until a virus reaches the pipe: keyOpen clears, the background
 * stops and flashes, and FIRE then leads to the score table with no shot counted.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GameOverTest {
    @Test
    public void aVirusAtThePipeStopsPlayFlashesAndShowsTheTableToALowScore() {
        Handset handset = new Handset();
        handset.newGame();
        GameCanvas canvas = handset.game.gameCanvas;
        Handset.await("a virus at the pipe", () -> !canvas.keyOpen);
        Handset.await("the flash", () -> canvas.flipBGColor);
        assertEquals(0, canvas.level.bgSpeed);
        handset.press(Canvas.FIRE);
        Handset.await("the table", () -> handset.game.gameState == ctSperm.GS_SCORE);
        assertEquals(0, canvas.cFired);
        handset.awaitShown(canvas);
    }
}
