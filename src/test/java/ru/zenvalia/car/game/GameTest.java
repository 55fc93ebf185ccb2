/*
 * Opens the game the way a player does, by building MainActivity and tapping Play. It then drives
 * the fragment tagged "gamestart" with touch events on its board and buttons, and with messages
 * fed straight into its handler. Moves come from Util's solver as short codes (item index times
 * 100, plus direction times 10, plus distance), which drag replays a third of a cell at a time.
 * Results are read from GamePreferences' static fields, the shared World and the toolbar title.
 * idle advances the main looper's clock so that posted and delayed work runs.
 */
package ru.zenvalia.car.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.zenvalia.car.AdLoading;
import ru.zenvalia.car.MainActivity;
import ru.zenvalia.car.MainApplication;
import ru.zenvalia.car.R;

/** The game as the Play button opens it: playing, winning, restart, undo and hints. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GameRunActivity game;
    private World world;

    @Before
    public void play() {
        // Set before setup() so the activity already sees the policy as accepted while it starts.
        MainApplication.getInstance().getDataUtil().setAcceptedPrivacyPolicy(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.buttonPlay).performClick();
        // Runs half a second of queued main-looper work so the fragment is attached before it is
        // looked up.
        idle(500);
        game = (GameRunActivity) activity.getSupportFragmentManager().findFragmentByTag("gamestart");
        // The fragment plays on this shared static world, so its moves show up here.
        world = GamePreferences.world;
    }

    @After
    public void leave() {
        // helpOpen is static and would otherwise carry an open hint into the next test.
        GameRunActivity.helpOpen = false;
        AdLoading.getInstance().loadAd(activity);
    }

    private static void idle(long millis) {
        // Moves Robolectric's clock forward and runs every task that falls due, delayed posts
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // dispatchTouchEvent goes through the view's touch listeners as a real touch would.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
        // Click handlers posted by the view run only when the looper is idled.
        idle(10);
    }

    /** Drags an item by whole cells along an axis, a third of a cell at a time. */
    private void drag(Item item, int cellsX, int cellsY) {
        CarPositionView board = game.carPositionView;
        // Starts from the middle of the item's first cell. width and height are one cell, so three
        // steps of a third cross one cell: cellsX -2 gives six steps that end two cells to the
        // left.
        float x = board.getOffsetX(item.x1) + board.width / 2f;
        float y = board.getOffsetY(item.y1) + board.height / 2f;
        touch(board, MotionEvent.ACTION_DOWN, x, y);
        // Only one of cellsX and cellsY may be non-zero, because the step count uses their sum.
        for (int i = 1; i <= Math.abs(cellsX + cellsY) * 3; i++) {
            touch(board, MotionEvent.ACTION_MOVE, x + Math.signum(cellsX) * i * board.width / 3f,
                    y + Math.signum(cellsY) * i * board.height / 3f);
        }
        touch(board, MotionEvent.ACTION_UP, 0, 0);
        idle(10);
    }

    private void playMove(short code) {
        Item item = world.mItems.get(code / 100);
        // A code of 111 gives item 111 / 100 = 1, direction 111 % 100 / 10 = 1 and distance 111 %
        // 10 = 1.
        int distance = code % 10, direction = code % 100 / 10;
        drag(item, direction == World.LEFT ? -distance : direction == World.RIGHT ? distance : 0,
                direction == World.UP ? -distance : direction == World.DOWN ? distance : 0);
    }

    /** A car of the given axis that can move one cell that way. */
    private Item movable(int direction, int axis) {
        // Items are tried in list order, so the first car on that axis with a free cell is used.
        for (Item item : world.mItems) {
            if (item.direction == axis && world.canmove(item, direction)) {
                return item;
            }
        }
        throw new AssertionError("no car can move " + direction);
    }

    private List<Short> solve() {
        // Util keeps its search state in statics, so the flag is cleared before each run.
        Util.searchEnd = false;
        Util.solution();
        // Copied because Util.move is a static list that the next search reuses. Reversed because
        // the solver stores the last move first.
        List<Short> moves = new ArrayList<>(Util.move);
        java.util.Collections.reverse(moves);
        return moves;
    }

    private static String positions(World world) {
        StringBuilder text = new StringBuilder();
        for (Item item : world.mItems) {
            // Only top-left cells are compared, so worlds built from different Item objects still
            // match.
            text.append(item.x1).append(',').append(item.y1).append(' ');
        }
        return text.toString();
    }

    @Test
    public void playLoadsTheStoredStageAndCarsDragAlongTheirAxis() {
        assertEquals("Level 1", title());
        assertEquals(positions(levelWorld(1)), positions(world));

        // A vertical car (axis 0) that can go down. A sideways drag leaves it and the move count
        // untouched. One cell down moves it, counts one move and marks its new bottom cell with
        // its id.
        Item car = movable(World.DOWN, 0);
        int row = car.y1;
        drag(car, 1, 0);
        assertEquals(row, car.y1);
        assertEquals(0, GamePreferences.moves);
        drag(car, 0, 1);
        assertEquals(row + 1, car.y1);
        assertEquals(car.id, world.grid[car.y2][car.x1]);
        assertEquals(1, GamePreferences.moves);
    }

    private static World levelWorld(int stage) {
        World level = new World();
        level.setWorld(stage);
        return level;
    }

    @Test
    public void solvingAdvancesAndEveryEighthWinShowsAnAdFirst() {
        // Replaying the solver's moves wins stage 1, which loads stage 2's layout.
        for (short move : solve()) {
            playMove(move);
        }
        assertEquals("Level 2", title());
        assertEquals(2, GamePreferences.stage);
        assertEquals(positions(levelWorld(2)), positions(world));

        // Six more wins (2 to 7) reach stage 8 at once. The next win is the eighth, and its stage
        // change waits until the looper runs, after the interstitial.
        for (int win = 2; win <= 7; win++) {
            game.handler.handleMessage(Message.obtain(null, GameRunActivity.MSG_NEXT_LEVEL));
        }
        assertEquals(8, GamePreferences.stage);
        game.handler.handleMessage(Message.obtain(null, GameRunActivity.MSG_NEXT_LEVEL));
        assertEquals("the interstitial comes first", 8, GamePreferences.stage);
        idle(10);
        assertEquals(9, GamePreferences.stage);
        assertEquals("Level 9", title());

        // Checked after pause, so getStage must give 9 as well as the field.
        controller.pause();
        assertEquals(9, GamePreferences.getStage());
    }

    @Test
    public void purchaseSkipsTheInterstitial() {
        GamePreferences.isPurchase = true;
        // With the purchase flag set, all eight wins from stage 1 advance at once and reach stage
        // 9 without waiting on the looper.
        for (int win = 1; win <= 8; win++) {
            game.handler.handleMessage(Message.obtain(null, GameRunActivity.MSG_NEXT_LEVEL));
        }
        // Cleared straight after the wins, since the flag is static and would otherwise skip ads
        // in later tests.
        GamePreferences.isPurchase = false;
        assertEquals(9, GamePreferences.stage);
    }

    @Test
    public void undoTakesBackAMoveAndRestartReloads() {
        String start = positions(world);
        List<Short> moves = solve();
        // The solver's first move is sure to be legal. The second move is any horizontal car that
        // can go left, which makes two counted moves.
        playMove(moves.get(0));
        String afterFirst = positions(world);
        Item other = movable(World.LEFT, 1);
        drag(other, -1, 0);
        assertEquals(2, GamePreferences.moves);

        // Undo takes back only the last drag and removes one move from the count.
        tap(activity.findViewById(R.id.backBtBg));
        assertEquals(1, GamePreferences.moves);
        assertEquals(afterFirst, positions(world));

        // Restart puts back the stage's starting layout, sets the count to zero and empties the
        // undo list.
        tap(activity.findViewById(R.id.restartBtBg));
        assertEquals(start, positions(world));
        assertEquals(0, GamePreferences.moves);
        assertTrue(world.back.isEmpty());
    }

    private void openHint() {
        touch(activity.findViewById(R.id.helpBtBg), MotionEvent.ACTION_DOWN, 1, 1);
        idle(10);
        // Waits at most 500 steps of 10 ms, five seconds of looper time, for the hint to make the
        // screen clickable again.
        for (int wait = 0; wait < 500 && !GameRunActivity.clickable; wait++) {
            idle(10);
        }
    }

    @Test
    public void hintPlaysTheSolverMovesTapByTap() {
        int hints = GamePreferences.hintNum;
        List<Short> moves = solve();
        openHint();
        // Both the field and the stored count drop by one.
        assertEquals(hints - 1, GamePreferences.hintNum);
        assertEquals(hints - 1, GamePreferences.getHintNum());
        TipView tip = activity.findViewById(R.id.tip);
        Item first = world.mItems.get(moves.get(0) / 100);
        // The tip sits on the top-left cell of the car that the solver moves first.
        assertEquals(game.carPositionView.getOffsetX(first.x1), tip.getLeft());
        assertEquals(game.carPositionView.getOffsetY(first.y1), tip.getTop());

        // One tap per solver move. The title stays Level 1 until the last tap wins.
        for (int i = 0; i < moves.size(); i++) {
            assertEquals("Level 1", title());
            tap(tip);
        }
        assertEquals("Level 2", title());
        assertFalse(GameRunActivity.helpOpen);
    }

    @Test
    public void withoutHintsARewardedAdGrantsThree() {
        // With no hints left, the help button grants three (stored as well) instead of opening a
        // hint, and the black overlay stays hidden.
        GamePreferences.hintNum = 0;
        touch(activity.findViewById(R.id.helpBtBg), MotionEvent.ACTION_DOWN, 1, 1);
        idle(10);
        assertEquals(3, GamePreferences.hintNum);
        assertEquals(3, GamePreferences.getHintNum());
        assertFalse(GameRunActivity.helpOpen);
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.black).getVisibility());
    }

    @Test
    public void pauseMenuResumesPlayAndExitsHome() {
        // Pausing takes the board off the screen and blocks input until resume has run its second
        // of queued work.
        game.handler.handleMessage(Message.obtain(null, GameRunActivity.MSG_PAUSE));
        assertNull(game.carPositionView.getParent());
        assertFalse(GameRunActivity.clickable);

        game.handler.handleMessage(Message.obtain(null, GameRunActivity.MSG_RESUME));
        idle(1000);
        assertNotNull(game.carPositionView.getParent());
        assertTrue(GameRunActivity.clickable);

        game.handler.handleMessage(Message.obtain(null, GameRunActivity.MSG_PAUSE));
        // Exit is sent from the pause menu. After the looper runs, the game fragment is gone and
        // the home Play button shows.
        game.handler.handleMessage(Message.obtain(null, GameRunActivity.MSG_EXIT));
        idle(1000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("gamestart"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonPlay).getVisibility());
    }
}
