/*
 * Checks the option list against a saved opt_rms record. Its three bytes show as the list's
 * selections, and after two choices are changed and Back is sent, both the game's optFlags and the
 * record hold the new choice.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class OptionsTest {
    @Test
    public void optionsShowWhatTheLastRunSavedAndBackSavesAndAppliesTheChoice() throws Exception {
        // the last run saved: no sound, light, no vibration
        Handset handset = new Handset("opt_rms", new byte[] {0, 1, 0});
        boolean[] shown = new boolean[3];
        handset.command(ctSperm.Cmd_Options);
        handset.awaitShown(ctSperm.optionList);
        ctSperm.optionList.getSelectedFlags(shown);
        assertArrayEquals(new boolean[] {false, true, false}, shown);

        // Turns sound on and light off.
        ctSperm.optionList.setSelectedIndex(0, true);
        ctSperm.optionList.setSelectedIndex(1, false);
        handset.command(ctSperm.Cmd_Back);
        handset.awaitShown(handset.game.gameCanvas);
        assertArrayEquals(new boolean[] {true, false, false, false}, handset.game.optFlags);
        assertArrayEquals(new byte[] {1, 0, 0}, Handset.record("opt_rms"));
    }
}
