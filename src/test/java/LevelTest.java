/*
 * Loads each level's data straight into a Level, without the emulator's game loop. The tests then
 * step it by hand to check how its sequences, its end map and its scrolling speed run.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LevelTest {
    /**
     * run loads the level named by actualLvl in the calling thread, so loadedLvl can be checked at
     * once.
     */
    private static Level load(int number) {
        Level level = new Level();
        level.actualLvl = number;
        level.run();
        assertEquals(number, level.loadedLvl);
        return level;
    }

    @Test
    public void stepRunsEachSequenceForItsLengthFlagsTheEndAndThenReportsTheLastOneOver() {
        Level level = load(1);
        assertEquals(level.length[0], level.seqTime);
        // The first sequence's speed is scaled by 11/8 with an integer shift; a speed of 8, for
        // example, becomes 88 >> 3 = 11.
        assertEquals(level.speed[0] * 11 >> 3, level.bgSpeed);
        for (int i = 0; i <= level.length[0]; i++) {
            assertFalse(level.Step());
        }
        // the second of three sequences is the one that brings in the end map
        assertTrue(level.endReached);
        assertEquals(level.length[1], level.seqTime);
        level.DrawEnd(level.bgWidth << 4);
        // Since + binds tighter than <<, this is (24 + 8 * endWidth) << 4 divided by the speed. An
        // end 6 columns wide at speed 12 gives 72 * 16 / 12 = 96 steps.
        int endTime = (24 + 8 * level.endWidth << 4) / level.bgSpeed;
        assertEquals(endTime, level.seqTime);
        for (int i = 0; i <= endTime; i++) {
            assertFalse(level.Step());
        }
        assertEquals(0, level.bgSpeed);
        assertEquals(level.length[2], level.seqTime);
        for (int i = 0; i < level.length[2]; i++) {
            assertFalse(level.Step());
        }
        assertTrue(level.Step());
    }

    @Test
    public void drawEndCopiesTheEndMapIntoTheColumnsBeforeTheViewWrappingAtTheMapsEdge() {
        Level level = load(1);
        for (int i = 0; i < level.endMap.length; i++) {
            // Each cell gets a distinct value, so a cell copied to the wrong place fails the
            // check.
            level.endMap[i] = (byte) (100 + i);
        }
        level.DrawEnd(level.bgWidth << 4); // the start's offset: columns 24..29
        assertEndAt(level, 24);
        // assertEndAt expects every column outside the end to match bgMapBuffer, so bgMap is
        // reloaded from the buffer before each further DrawEnd.
        level.loadBuffer();
        level.DrawEnd(80 + 27 * 8 << 4); // columns 27..29, then 0..2
        assertEndAt(level, 27);
        level.loadBuffer();
        level.DrawEnd(80 << 4); // columns 0..5
        assertEndAt(level, 0);
    }

    private static void assertEndAt(Level level, int column) {
        for (int row = 0; row < Level.bgHeight; row++) {
            for (int col = 0; col < level.bgWidth; col++) {
                // j is the column's place within the end, wrapping at the map's edge. With the end
                // at column 27 and width 30, column 1 gives 4, inside an end 6 wide, while column
                // 3 gives 6, outside it.
                int j = (col - column + level.bgWidth) % level.bgWidth;
                byte expected = j < level.endWidth ? level.endMap[j + row * level.endWidth] : level.bgMapBuffer[col + row * level.bgWidth];
                assertEquals("row " + row + " column " + col, expected, level.bgMap[col + row * level.bgWidth]);
            }
        }
    }

    @Test
    public void everyLevelFileFillsItsMapsScrollsInItsEndAndStandsForTheBoss() {
        for (int number = 1; number <= 9; number++) {
            Level level = load(number);
            assertEquals(3, level.bgMap[level.bgMap.length - 1]); // the last tile of each map is an X
            assertEquals(3, level.bgMapSec[level.bgMapSec.length - 1]);
            assertEquals(3, level.endMap[level.endMap.length - 1]);
            while (!level.endReached) {
                level.Step();
            }
            assertTrue("level " + number, level.bgSpeed > 0);
            level.DrawEnd(level.bgWidth << 4);
            while (!level.Step()) {
            }
            assertEquals("level " + number, 0, level.bgSpeed);
        }
    }
}
