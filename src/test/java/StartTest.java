import java.util.Vector;

import org.junit.Test;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class StartTest {
    @Test
    public void startShowsTheTitleWithItsCommands() {
        Handset handset = new Handset();
        assertSame(handset.game.gameCanvas, handset.display.getCurrent());
        Handset.await("the title drawn", () -> handset.game.gameCanvas.drawItem == ctSperm.GS_TITLE);
        Vector commands = handset.display.getCurrentUI().getCommandsUI();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < commands.size(); i++) {
            labels.append(((CommandUI) commands.elementAt(i)).getCommand().getLabel()).append(';');
        }
        assertEquals("New Game;Options;Highscore;Clear Scores;Instructions;Exit;", labels.toString());
    }
}
