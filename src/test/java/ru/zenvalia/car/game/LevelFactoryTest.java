/*
 * Loads every shipped stage through World.setWorld and checks its layout. It then runs Util's
 * solver on that world through the shared GamePreferences.world and replays the moves found on the
 * same world until the player reaches column 0. A second test checks that LevelFactory wraps:
 * index 50 builds the same layout as index 0 with fresh items, and stage 51 has stage 1's minimum.
 */
package ru.zenvalia.car.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shipped levels: each one valid, solved by the solver in its stored minimum, and stages past the last start over. */
@RunWith(RobolectricTestRunner.class)
public class LevelFactoryTest {
    private static final int LEVELS = 50;

    @Test
    public void everyLevelIsSolvedInItsStoredMinimum() {
        int previous = 0;
        for (int stage = 1; stage <= LEVELS; stage++) {
            World world = new World();
            world.setWorld(stage);
            Item player = world.mItems.get(world.playerIndex);
            int cells = 0, players = 0;
            for (Item item : world.mItems) {
                cells += item.len;
                players += item.isPlayer;
            }
            int filled = 0;
            for (byte[] row : world.grid) {
                for (byte cell : row) {
                    filled += cell == World.BLANK ? 0 : 1;
                }
            }
            // Each item covers len cells. If the grid holds fewer non-blank cells than the lengths
            // add up to, two items share a cell.
            assertEquals("stage " + stage + " overlaps", cells, filled);
            assertEquals(1, players);
            // The player is a horizontal car of length 2 on row 2, not already at column 0.
            assertTrue(player.direction == World.HORIZONTAL && player.len == 2 && player.y1 == 2 && player.x1 > 0);

            Util.searchEnd = false;
            // The solver reads its world from this static field.
            GamePreferences.world = world;
            int minimum = LevelFactory.getMinStep(stage);
            assertEquals("stage " + stage, minimum, Util.solution());
            // Minima never fall from one stage to the next, and the last one must be at least 20.
            assertTrue(minimum >= previous);
            previous = minimum;
            // Util.move holds the last move first, so it is replayed from its end, with each step
            // checked as legal.
            for (int i = Util.move.size() - 1; i >= 0; i--) {
                short move = Util.move.get(i);
                Item item = world.mItems.get(move / 100);
                assertTrue(world.canmove(item, move % 100 / 10, move % 10));
                world.move(item, move % 100 / 10, move % 10);
            }
            assertEquals(0, player.x1);
        }
        assertTrue(previous >= 20);
    }

    @Test
    public void stagesPastTheLastStartOverWithNewItems() {
        Level first = LevelFactory.creator(0);
        Level again = LevelFactory.creator(LEVELS);
        assertEquals(first.mItems.size(), again.mItems.size());
        for (int i = 0; i < first.mItems.size(); i++) {
            Item a = first.mItems.get(i), b = again.mItems.get(i);
            // New Item objects each time, with ids that follow list order.
            assertNotSame(a, b);
            assertEquals(i, b.id);
            assertEquals(a.x1 + "," + a.y1 + "," + a.direction + "," + a.len, b.x1 + "," + b.y1 + "," + b.direction + "," + b.len);
        }
        // getMinStep counts stages from 1, so stage 51 wraps to stage 1.
        assertEquals(LevelFactory.getMinStep(1), LevelFactory.getMinStep(LEVELS + 1));
    }
}
