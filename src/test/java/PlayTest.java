/*
 * Plays on one shared handset, starting a new game in each test. It checks the frame rate, the
 * pause under the guide, pipe movement, the cost of shots and bursts, firing a caught special, and
 * the collision rule, the last on sprites built outside the game.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlayTest {
    private static Handset handset;
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() {
        handset = new Handset();
        canvas = handset.game.gameCanvas;
    }

    @Test
    public void playRunsAtAHandsetsPaceOfAboutFifteenFramesASecond() {
        handset.newGame();
        long start = System.currentTimeMillis();
        int before = canvas.level.seqTime;
        Handset.pause(2000);
        // The drop in seqTime counts the frames. At most one frame per 50 ms is about 20 a second,
        // for example 40 in 2000 ms.
        int frames = before - canvas.level.seqTime;
        long ms = System.currentTimeMillis() - start;
        // a 1 ms sleep gave hundreds a second; a loaded machine may only give fewer
        assertTrue(frames + " frames in " + ms + " ms", frames <= ms / 50);
    }

    @Test
    public void instructionsDuringPlayHoldTheGameAndBackReturnsToIt() {
        handset.newGame();
        handset.command(ctSperm.Cmd_Guide);
        handset.awaitShown(canvas.guide.guideForm);
        int time = canvas.level.seqTime;
        Handset.pause(300);
        // The level's clock must not move while the guide is shown.
        assertEquals(time, canvas.level.seqTime);
        handset.command(ctSperm.Cmd_BackfromGuide);
        handset.awaitShown(canvas);
        assertEquals(ctSperm.GS_RUNNING, handset.game.gameState);
        Handset.await("play going on", () -> canvas.level.seqTime < time);
    }

    @Test
    public void upAndDownMoveThePipe() {
        handset.newGame();
        int top = canvas.pipe.ypos;
        handset.hold(Canvas.DOWN, true);
        Handset.await("the pipe lower", () -> canvas.pipe.ypos > top + 4);
        handset.hold(Canvas.DOWN, false);
        int low = canvas.pipe.ypos;
        handset.hold(Canvas.UP, true);
        Handset.await("the pipe higher", () -> canvas.pipe.ypos < low - 4);
        handset.hold(Canvas.UP, false);
    }

    @Test
    public void fireAndLeftEachShootACondomForFiftyPoints() {
        handset.newGame();
        handset.press(Canvas.FIRE);
        Handset.await("a shot", () -> canvas.cFired == 1 && canvas.score == -50);
        // Waits for frame 0 before the next press, as playUntil also fires only from frame 0 or 8.
        Handset.await("the pipe ready", () -> canvas.pipe.getFrame() == 0);
        handset.press(Canvas.LEFT);
        Handset.await("a second shot", () -> canvas.cFired == 2 && canvas.score == -100);
    }

    @Test
    public void rightChargesTheNextShotIntoABurstAndRightAgainStops() {
        handset.newGame();
        handset.press(Canvas.RIGHT);
        // A full charge is 36 ticks.
        Handset.await("the energy bar full", () -> (Integer) handset.canvasField("chargeTicks") == 36);
        handset.press(Canvas.FIRE);
        // Four condoms cost 50 + 25 + 15 + 10 = 100 points.
        Handset.await("a burst of four", () -> canvas.cFired == 4 && canvas.score == -50 - 25 - 15 - 10);

        handset.newGame();
        handset.press(Canvas.RIGHT);
        Handset.await("charging", () -> (Boolean) handset.canvasField("pipeCharging"));
        handset.press(Canvas.RIGHT);
        Handset.await("charging stopped", () -> !(Boolean) handset.canvasField("pipeCharging"));
        // After a stopped charge, FIRE gives a single shot, and half a second later there is still
        // only one.
        Handset.pause(3000);
        handset.press(Canvas.FIRE);
        Handset.await("a shot", () -> canvas.cFired == 1 && canvas.score == -50);
        Handset.pause(500);
        assertEquals(1, canvas.cFired);
    }

    @Test
    public void aCaughtSpecialSpermLightsItsSpecialAndItsKeyFiresIt() {
        handset.newGame();
        // The canvas's own array, read live: a state of -1 marks a lit special.
        int[] states = (int[]) handset.canvasField("catchStates");
        handset.playUntil("a special sperm", () -> lit(states) >= 0);
        int special = lit(states);
        assertTrue(((ddlSprite[]) handset.canvasField("specialSprites"))[special].visible);
        // Specials 0 to 3 fire with GAME_A to GAME_D.
        handset.press(new int[] {Canvas.GAME_A, Canvas.GAME_B, Canvas.GAME_C, Canvas.GAME_D}[special]);
        Handset.await("the special fired", () -> states[special] != -1);
        // what was caught scored: 100 or more a sperm, 200 or more a virus, 50 less a shot
        assertTrue(canvas.sCatched > 0);
        // For example, 2 sperm and 1 virus caught with 5 shots need a score of at least 400 - 250
        // = 150.
        assertTrue(canvas.score + 50 * canvas.cFired >= 100 * canvas.sCatched + 200 * canvas.vCatched);
    }

    /**
     * Returns the first special whose state is -1, or -1 if there is none.
     */
    private static int lit(int[] states) {
        for (int i = 0; i < 4; i++) {
            if (states[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aCondomCatchesWhereTheCollisionRectanglesOverlapNotWhereTheyTouch() {
        ddlSprite condom = new ddlSprite(Image.createImage(8, 64), 0, 8, 16, 0, 4);
        condom.setCollisionRectangle(0, 0, 4, 10);
        ddlSprite sperm = new ddlSprite(Image.createImage(24, 640), 0, 24, 16, 0, 40);
        sperm.setCollisionRectangle(8, 5, 11, 5);
        // At these positions the condom's rectangle covers x 30 to 33 and y 28 to 37, and the
        // sperm's covers x 28 to 38 and y 35 to 39, so they overlap.
        sperm.setPosition(20, 30);
        condom.setPosition(30, 28);
        assertTrue(condom.isCollidingWith(sperm));
        condom.setPosition(25, 28); // one pixel over the sperm's left edge
        assertTrue(condom.isCollidingWith(sperm));
        // A rectangle ends just before its right and bottom edges: x 24 to 27 stops where the
        // sperm's x 28 begins, so touching is not a hit.
        condom.setPosition(24, 28); // its right edge on the sperm's left edge
        assertFalse(condom.isCollidingWith(sperm));
        condom.setPosition(39, 28); // its left edge on the sperm's right edge
        assertFalse(condom.isCollidingWith(sperm));
        condom.setPosition(30, 25); // its bottom edge on the sperm's top edge
        assertFalse(condom.isCollidingWith(sperm));
    }
}
