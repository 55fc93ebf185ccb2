/*
 * Finds the fewest block slides that free the player block, by breadth-first search over board
 * states kept in static fields. solution() resets the shared queue, visited set, move map and
 * parent array, and copies GamePreferences.world. It then runs BFS() and walks the parent links
 * back from the goal to fill move. BFS() stores each state as one long and rebuilds a grid from it
 * before trying every slide of every block.
 */
package ru.zenvalia.car.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class Util {
    /**
     * prev[k] is the queue index of the state that queued entry k, or -1 for the start. Its 35000
     * slots bound how many states may be queued.
     */
    public static int[] prev;
    public static int goalIndex;
    public static World world;
    /**
     * solution() fills this from the goal back toward the start, so its first element is the final
     * move.
     */
    public static ArrayList<Short> move = new ArrayList<>();
    /**
     * Maps a queue index to the move that produced it, coded as item index * 100 + direction (10
     * up, 20 down, 30 right, 40 left) + distance. Example: item 2 moved left 3 cells gives 243.
     */
    public static HashMap<Integer, Short> opera = new HashMap<>();

    public static ArrayList<Long> que = new ArrayList<>();
    public static HashSet<Long> record = new HashSet<>();
    public static volatile boolean searchEnd = false;

    public static void BFS() {
        int[][] matrix = new int[World.ROWS][World.COLS];

        int regionNum = world.mItems.size();

        // Each item's position is one base-6 digit of the state
        long initPos = 0;

        long base = 1;
        // Item i's digit is weighted by 6^i, so positions 3, 1, 4 give 3 + 1*6 + 4*36 = 153. One
        // coordinate per block is enough because a block only slides along its own axis.
        for (int i = 0; i < regionNum; i++) {
            if (i == 0) {
                base = 1;
            } else {
                base *= 6;
            }
            Item item = world.mItems.get(i);
            initPos += (item.direction == World.HORIZONTAL ? item.x1 : item.y1) * base;
        }
        que.add(initPos);
        record.add(initPos);
        int front = 0;
        int rear = 1;
        prev[0] = -1;
        // front indexes the next state to expand and rear the next free slot. que only grows, so
        // its indices stay valid keys for prev and opera. Setting searchEnd from elsewhere stops
        // the loop.
        while (front < rear && !searchEnd) {
            long temp = que.get(front);
            front++;
            Short lastOp = opera.get(front - 1);
            // The item moved last is skipped for this state, since any further slide of it was
            // already queued as a single move from the parent.
            int expand = lastOp != null ? lastOp / 100 : -1;
            for (int i = 0; i < World.ROWS; i++) {
                for (int j = 0; j < World.COLS; j++) {
                    matrix[i][j] = World.BLANK;
                }
            }
            for (int i = 0; i < regionNum; i++) {
                // Adding 0.1 before the cast keeps a power such as 216 from truncating to 215 if
                // the double comes out just under it.
                long mulBit = (long) (Math.pow(6, i) + 0.1);
                Item item = world.mItems.get(i);
                if (item.direction == World.HORIZONTAL) {
                    // Extracts digit i as (temp mod 6^(i+1)) / 6^i. With temp 153 and i 1 this
                    // gives (153 % 36) / 6 = 1.
                    int item_x1 = (int) (temp % (6 * mulBit) / mulBit);
                    // A dequeued state is the goal when the player block sits in row 2 at column
                    // 0; goalIndex is then that state's own queue index.
                    if (item.isPlayer == 1 && item.y1 == 2 && item_x1 == 0) {
                        goalIndex = front - 1;
                        return;
                    }

                    for (int j = item_x1; j <= item_x1 + item.len - 1; j++) {
                        matrix[item.y1][j] = item.id;
                    }
                } else {
                    int item_y1 = (int) (temp % (6 * mulBit) / mulBit);

                    for (int j = item_y1; j <= item_y1 + item.len - 1; j++) {
                        matrix[j][item.x1] = item.id;
                    }
                }
            }
            for (int i = 0; i < regionNum; i++) {
                if (i != expand) {
                    Item item = world.mItems.get(i);
                    int item_x1 = -1, item_x2 = -1, item_y1 = -1, item_y2 = -1;
                    long mulBit = (long) (Math.pow(6, i) + 0.1);

                    if (item.direction == World.HORIZONTAL) {
                        item_x1 = (int) (temp % (6 * mulBit) / mulBit);

                        item_x2 = item_x1 + item.len - 1;
                    } else {
                        item_y1 = (int) (temp % (6 * mulBit) / mulBit);

                        item_y2 = item_y1 + item.len - 1;
                    }
                    if (item.direction == World.HORIZONTAL) {
                        int leftEnd;
                        // Scans left to the nearest occupied cell; after the increment, leftEnd is
                        // the farthest column the block can reach.
                        for (leftEnd = item_x1 - 1; leftEnd >= 0; leftEnd--) {
                            if (matrix[item.y1][leftEnd] != World.BLANK)
                                break;
                        }
                        leftEnd++;
                        for (int j = item_x1 - 1; j >= leftEnd; j--) {

                            long tempLong = temp - (item_x1 - j) * mulBit;
                            if (!record.contains(tempLong)) {
                                que.add(tempLong);
                                opera.put(rear,
                                        (short) ((item_x1 - j) + 40 + i * 100));
                                prev[rear] = front - 1;
                                rear++;
                                record.add(tempLong);
                            }
                        }
                        // If the player block's left run reaches column 0, the search ends at once
                        // with goalIndex on the last entry queued.
                        if (item.isPlayer == 1 && leftEnd == 0) {
                            goalIndex = rear - 1;
                            return;
                        }
                        int rightEnd;
                        for (rightEnd = item_x2 + 1; rightEnd < World.COLS; rightEnd++) {
                            if (matrix[item.y1][rightEnd] != World.BLANK)
                                break;
                        }
                        rightEnd--;

                        for (int j = item_x2 + 1; j <= rightEnd; j++) {
                            long tempLong = temp + (j - item_x2) * mulBit;
                            if (!record.contains(tempLong)) {
                                que.add(tempLong);
                                opera.put(rear,
                                        (short) ((j - item_x2) + 30 + i * 100));
                                prev[rear] = front - 1;
                                rear++;
                                record.add(tempLong);
                            }
                        }
                    } else {

                        int topEnd;
                        for (topEnd = item_y1 - 1; topEnd >= 0; topEnd--) {
                            if (matrix[topEnd][item.x1] != World.BLANK)
                                break;
                        }
                        topEnd++;

                        for (int j = item_y1 - 1; j >= topEnd; j--) {
                            long tempLong = temp - (item_y1 - j) * mulBit;
                            if (!record.contains(tempLong)) {
                                que.add(tempLong);
                                opera.put(rear,
                                        (short) ((item_y1 - j) + 10 + i * 100));
                                prev[rear] = front - 1;
                                rear++;
                                record.add(tempLong);
                            }
                        }

                        int bottomEnd;
                        for (bottomEnd = item_y2 + 1; bottomEnd < World.ROWS; bottomEnd++) {
                            if (matrix[bottomEnd][item.x1] != World.BLANK)
                                break;
                        }
                        bottomEnd--;

                        for (int j = item_y2 + 1; j <= bottomEnd; j++) {
                            long tempLong = temp + (j - item_y2) * mulBit;
                            if (!record.contains(tempLong)) {
                                que.add(tempLong);
                                opera.put(rear,
                                        (short) ((j - item_y2) + 20 + i * 100));
                                prev[rear] = front - 1;
                                rear++;
                                record.add(tempLong);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Synchronized so that two callers cannot interleave on the shared static fields. Returns the
     * move count, which is 0 when the start is the goal or no goal was reached.
     */
    public synchronized static int solution() {
        prev = new int[35000];
        int steps = 0;
        que.clear();
        record.clear();
        opera.clear();
        move.clear();
        world = GamePreferences.world;
        goalIndex = 0;
        BFS();
        int index = goalIndex;
        // Follows parent links to the root. Example: a goal at 7 with prev[7] = 3 and prev[3] = 0
        // adds opera(7), then opera(3), and returns 2.
        while (index != 0) {
            move.add(opera.get(index));
            steps++;
            index = prev[index];
        }
        // The parent array and search collections are released, but move is kept for the caller.
        prev = null;
        que.clear();
        record.clear();
        opera.clear();
        System.gc();
        return steps;
    }
}
