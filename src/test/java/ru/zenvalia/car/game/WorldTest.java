/*
 * Builds small boards from item lines through ItemFactory and checks World's rules on them. It
 * tests how far canmove lets a car go, that move keeps the grid in step, and that backStep
 * restores the snapshots pushed on back. It also checks that Util's breadth-first solver finds the
 * shortest move list. The solver reads GamePreferences.world, so the tests set that static first.
 */
package ru.zenvalia.car.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The board's rules: moves, canmove, undo, ItemFactory's checks and the BFS solver. */
@RunWith(RobolectricTestRunner.class)
public class WorldTest {

    /** Builds a world the way setWorld does, from item lines. */
    static World world(String... lines) throws Exception {
        // Each line's index becomes its item id, and the grid is filled only after all items
        // exist.
        World world = new World();
        for (int i = 0; i < lines.length; i++) {
            world.mItems.add(ItemFactory.creator(lines[i], (byte) i));
        }
        world.setGridFromItems();
        return world;
    }

    // the player on row 2 at columns 2-3, a vertical car in column 1 rows 1-2, a long horizontal car on row 5
    private static final String[] BOARD = {"2,2,1,1,2", "1,1,0,0,2", "0,5,1,0,3"};

    @Test
    public void canmoveChecksEdgesAndCars() throws Exception {
        World world = world(BOARD);
        Item player = world.mItems.get(0), blocker = world.mItems.get(1), truck = world.mItems.get(2);

        // The player (columns 2 to 3) is held on the left by the blocker in column 1. It can go
        // right two cells to the edge, but not three. A horizontal car never moves up.
        assertFalse(world.canmove(player, World.LEFT));
        assertTrue(world.canmove(player, World.RIGHT));
        assertTrue(world.canmove(player, World.RIGHT, 2));
        assertFalse(world.canmove(player, World.RIGHT, 3));
        assertFalse(world.canmove(player, World.UP));
        // The blocker (rows 1 to 2) has one free cell above it and two below it before the truck's
        // row 5.
        assertTrue(world.canmove(blocker, World.UP));
        assertFalse(world.canmove(blocker, World.UP, 2));
        assertTrue(world.canmove(blocker, World.DOWN, 2));
        assertFalse(world.canmove(blocker, World.DOWN, 3));
        // The truck already touches the left edge and has three free cells to its right.
        assertFalse(world.canmove(truck, World.LEFT));
        assertTrue(world.canmove(truck, World.RIGHT, 3));
    }

    @Test
    public void movesKeepTheGridInStepAndUndoRestoresIt() throws Exception {
        World world = world(BOARD);
        Item player = world.mItems.get(0), blocker = world.mItems.get(1);
        byte[][] start = copy(world.grid);
        int undone = GamePreferences.backstep;

        // move records nothing itself, so a copy of the item is pushed on back before each move
        // that should be undone.
        world.back.add(new Item(blocker));
        world.move(blocker, World.DOWN, 2);
        assertEquals(3, blocker.y1);
        assertEquals(4, blocker.y2);
        assertEquals(1, world.grid[4][1]);
        assertEquals(World.BLANK, world.grid[1][1]);
        world.back.add(new Item(player));
        world.move(player, World.LEFT, 2);
        // Two cells left puts the player on columns 0 and 1, with the rest of row 2 blank.
        assertArrayEquals(new byte[]{0, 0, World.BLANK, World.BLANK, World.BLANK, World.BLANK}, world.grid[2]);

        // A move up along the wrong axis leaves x at 0. A move right with no back entry still
        // updates the grid.
        world.move(player, World.UP);
        assertEquals(0, player.x1);
        world.move(player, World.RIGHT);
        assertEquals(1, player.x1);
        assertEquals(World.BLANK, world.grid[2][0]);

        // Only the two pushed copies undo, in reverse order, and the third call finds back empty.
        // The grid still matches the start, because the snapshots hold the earlier places.
        assertTrue(world.backStep());
        assertTrue(world.backStep());
        assertFalse(world.backStep());
        assertTrue(Arrays.deepEquals(start, world.grid));
        assertEquals(2, player.x1);
        assertEquals(1, blocker.y1);
        // backstep counts only the two undos that succeeded.
        assertEquals(undone + 2, GamePreferences.backstep);
    }

    private static byte[][] copy(byte[][] grid) {
        byte[][] copy = new byte[grid.length][];
        for (int i = 0; i < grid.length; i++) {
            copy[i] = grid[i].clone();
        }
        return copy;
    }

    @Test
    public void itemFactoryRejectsBadLines() throws Exception {
        // A vertical item of length 3 at (1, 2): x2 stays 1 and y2 = 2 + 3 - 1 = 4.
        Item item = ItemFactory.creator("1,2,0,0,3", (byte) 4);
        assertEquals(4, item.id);
        assertEquals(1, item.x2);
        assertEquals(4, item.y2);
        // Rejected lines: too few, empty or extra fields, an axis of 2, a player flag of 2, a car
        // running past column 5 (4 + 3 - 1 = 6) or past row 5, a negative value and a non-numeric
        // value.
        for (String bad : new String[]{"1,2,1,0", "1,2,1,0,", "1,2,1,0,2,1", "1,2,2,0,2", "1,2,1,2,2",
                "4,2,1,0,3", "1,5,0,0,2", "-1,2,1,0,2", "a,2,1,0,2"}) {
            assertThrows(bad, Exception.class, () -> ItemFactory.creator(bad, (byte) 0));
        }
    }

    @Test
    public void solverFindsTheShortestMovesFromTheLastBack() throws Exception {
        Util.searchEnd = false;
        GamePreferences.world = world(BOARD);
        assertEquals(2, Util.solution());
        // the blocker (item 1) one cell up, then the player (item 0) two cells left
        assertEquals(Arrays.asList((short) 42, (short) 111), Util.move);

        // A player already at column 0 needs no moves, so the list comes back empty.
        GamePreferences.world = world("0,2,1,1,2", "3,0,0,0,3");
        assertEquals(0, Util.solution());
        assertTrue(Util.move.isEmpty());
    }
}
