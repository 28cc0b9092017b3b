/*
 * Runs level changes on one handset shared by the tests. One test plays level one through to its
 * boss and checks the saved position and the bonus added on entering level two. Another draws a
 * tiled background. A third forces changes through setGameState to check the bonuses and the wrap
 * after the last level.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LevelCourseTest {
    private static Handset handset;
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() {
        handset = new Handset();
        canvas = handset.game.gameCanvas;
    }

    @Test
    public void levelOneRunsToItsEndMapAndBossThenTalliesAndLoadsLevelTwo() throws Exception {
        handset.newGame();
        Level level = canvas.level;
        int[] virusType = (int[]) handset.canvasField("virusType");
        // One flag for each stage that must occur before play stops: scrolling, the end map copied
        // in, scrolling stopped after it, a virus type of 6 or more, and the alarm.
        boolean[] seen = new boolean[5];
        handset.playUntil("the level's end", () -> {
            seen[0] |= level.bgSpeed > 0;
            seen[1] |= !Arrays.equals(level.bgMap, level.bgMapBuffer); // the end map drawn in
            seen[2] |= seen[1] && level.bgSpeed == 0;
            seen[3] |= virusType[0] >= 6;
            seen[4] |= (Boolean) handset.canvasField("alarmActive");
            return handset.game.gameState != ctSperm.GS_RUNNING;
        });
        assertTrue(canvas.keyOpen); // not lost
        assertArrayEquals(new boolean[] {true, true, true, true, true}, seen);
        int caught = canvas.sCatched;
        int missed = canvas.sNotCatched;
        Handset.await("the level screen", () -> handset.game.gameState == ctSperm.GS_LVL_CHANGE);
        byte[] position = Handset.record("position");
        assertEquals(2, position[0]);
        // The saved score is bytes 1 to 4 read high first, and it does not yet hold the level's
        // bonuses.
        int score = ((position[1] & 0xFF) << 24) + ((position[2] & 0xFF) << 16) + ((position[3] & 0xFF) << 8) + (position[4] & 0xFF);
        Handset.await("level two", () -> handset.game.gameState == ctSperm.GS_RUNNING);
        // For example, 30 caught and 10 missed give 100 * 30 / 40 = 75 percent, so 2000 + 750 is
        // added.
        assertEquals(score + 2000 + 10 * (100 * caught / (caught + missed)), canvas.score);
        assertEquals(2, level.loadedLvl);
        // 9 * 11 = 99, and 99 shifted right by 3 gives 12.
        assertEquals(9 * 11 >> 3, level.bgSpeed); // level two's first speed
    }

    @Test
    public void theBackgroundDrawsItsMapAsTheLevelLeavesIt() throws Exception {
        byte[] map = new byte[30 * 9]; // all '.': no tile
        ddlTiledBackground background = new ddlTiledBackground(Image.createImage("/bg.png"), map, 30, 9, true);
        Image screen = Image.createImage(101, 80);
        int[] pixel = new int[1];
        Graphics g = screen.getGraphics();
        // MIDP graphics start in black, so the screen begins black and an empty map leaves the
        // sampled pixel black.
        g.fillRect(0, 0, 101, 80);
        background.draw(g);
        screen.getRGB(pixel, 0, 1, 4, 14, 1, 1);
        assertEquals(0, pixel[0] & 0xFFFFFF);
        map[0] = 3; // an 'X' drawn in, as DrawEnd does
        background.draw(g);
        screen.getRGB(pixel, 0, 1, 4, 14, 1, 1);
        // With cell 0 set to tile 3, the next draw paints the pixel at (4, 14) from that tile of
        // bg.png.
        assertEquals(0xC06080, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void aLevelChangeSetsTheBonusesAndAfterTheLastLevelWrapsToLevelOneHarder() throws Exception {
        canvas.level.actualLvl = 4;
        canvas.level.difficulty = 1;
        canvas.sCatched = 0;
        canvas.sNotCatched = 0;
        canvas.score = 300;
        // Level 4 becomes 5, and with no sperm counted the bonus is 0.
        handset.game.setGameState(ctSperm.GS_LVL_CHANGE);
        assertEquals(5, canvas.level.actualLvl);
        assertEquals(0, handset.game.bonus);
        assertEquals(5000, handset.game.lvlBonus);
        // The record is written before the bonuses: level 5, a score of 1 * 256 + 44 = 300, and
        // difficulty 1.
        assertArrayEquals(new byte[] {5, 0, 0, 1, 44, 1}, Handset.record("position"));
        Handset.await("level five", () -> handset.game.gameState == ctSperm.GS_RUNNING);

        canvas.level.actualLvl = 9;
        canvas.sCatched = 3;
        canvas.sNotCatched = 1;
        handset.game.setGameState(ctSperm.GS_LVL_CHANGE);
        // After level 9 the game wraps to level 1, raises the difficulty from 1 to 2 and sets
        // levelWrap.
        assertEquals(1, canvas.level.actualLvl);
        assertEquals(2, canvas.level.difficulty);
        assertTrue(canvas.levelWrap);
        // 3 caught out of 4 give 100 * 3 / 4 = 75.
        assertEquals(75, handset.game.bonus);
        assertEquals(2000, handset.game.lvlBonus);
        Handset.await("level one again", () -> handset.game.gameState == ctSperm.GS_RUNNING);
        assertEquals(1, canvas.level.loadedLvl);
    }
}
