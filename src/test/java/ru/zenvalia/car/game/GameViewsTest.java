/*
 * Builds the game's views on their own with no attributes, lays them out by hand and sends touches
 * straight to onTouchEvent. Messages the views send through the test's main-looper handler are
 * kept as their what codes. delivered runs the looper and returns the batch collected since its
 * last call. Native graphics mode makes draw write real pixels, so the preview's colours can be
 * read back.
 */
package ru.zenvalia.car.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The game views that no screen reaches: the stage preview, the course, the stage button and the store panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> messages = new ArrayList<>();
    /**
     * add returns true, so every message counts as handled and only its code is kept.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), message -> messages.add(message.what));

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Calls onTouchEvent directly, so touch listeners and dispatch are skipped.
        view.onTouchEvent(event);
        event.recycle();
    }

    private List<Integer> delivered() {
        // Messages sent to the handler arrive only once the queue runs.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> delivered = new ArrayList<>(messages);
        messages.clear();
        return delivered;
    }

    @Test
    public void examplePreviewDrawsTheStageInItsOwnWorld() {
        // The preview must build its own World and leave the shared world's item count unchanged.
        int sharedItems = GamePreferences.world.mItems.size();
        ExampleView preview = new ExampleView(app, null);
        preview.setStage(3);
        preview.layout(0, 0, 600, 600);
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(bitmap));

        assertEquals(sharedItems, GamePreferences.world.mItems.size());
        // Stage 3 matches LevelFactory.creator(2), because the factory counts from 0 and stages
        // count from 1.
        assertEquals(LevelFactory.creator(2).mItems.size(), preview.world.mItems.size());
        Item player = preview.world.mItems.get(0);
        // 600 px over six cells is 100 px per cell, so x * 100 + 50 is a cell's centre. The
        // player's cell must be exactly this colour there.
        assertEquals(0xFFBD002A, bitmap.getPixel(player.x1 * 100 + 50, player.y1 * 100 + 50));
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 6; x++) {
                int pixel = bitmap.getPixel(x * 100 + 50, y * 100 + 50);
                // Empty cells stay fully transparent and every filled cell is painted.
                assertEquals(x + "," + y, preview.world.grid[y][x] == World.BLANK, pixel == 0);
            }
        }
    }

    /** A course on a 480 px board, off its parent's corner, whose items 3 to 0 are the steps of the lesson, the player first. */
    private GameCourse course(String... items) throws Exception {
        GameCourse course = new GameCourse(app, null);
        course.setWorld(WorldTest.world(items));
        course.setHandler(handler);
        // A 480 px square placed 30 px right and 40 px down, which is why the finger offsets below
        // add 30 and 40.
        course.layout(30, 40, 510, 520);
        return course;
    }

    @Test
    public void courseDragsThePlayerAndPointsAtTheNextMove() throws Exception {
        // Lines read x, y, axis (1 horizontal), player flag, length. The player sits on row 2 at
        // column 3, and row 2 is free to its left.
        GameCourse course = course("3,2,1,1,2", "1,3,0,0,2", "0,0,1,0,2", "5,0,0,0,3");
        Item player = course.world.mItems.get(0);

        float x = course.getOffsetX(3) + 10, y = course.getOffsetY(2) + 10;
        touch(course, MotionEvent.ACTION_DOWN, x, y);
        // A drag across the player's axis comes first and moves nothing. Then 0.6 of a cell to the
        // left snaps to one cell: x goes from 3 to 2, and messages 1 and 3 arrive.
        touch(course, MotionEvent.ACTION_MOVE, x, y + course.height);
        touch(course, MotionEvent.ACTION_MOVE, x - course.width * 0.6f, y);
        touch(course, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(2, player.x1);
        assertEquals(List.of(1, 3), delivered());
        // The finger then points 0.8 of a cell right of column 2 and 0.7 of a cell below row 2,
        // plus the layout's 30 and 40 px.
        assertEquals(course.getOffsetX(2) + 2 * course.width * 0.4f + 30, course.offsetX, 0.01f);
        assertEquals(course.getOffsetY(2) + course.height * 0.7f + 40, course.offsetY, 0.01f);

        x = course.getOffsetX(2) + 10;
        touch(course, MotionEvent.ACTION_DOWN, x, y);
        // Six thirds of a cell to the left carry the player two cells, to column 0, which sends 1
        // and 4.
        for (int step = 1; step <= 6; step++) {
            touch(course, MotionEvent.ACTION_MOVE, x - step * course.width / 3f, y);
        }
        touch(course, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(0, player.x1);
        assertEquals(List.of(1, 4), delivered());
    }

    @Test
    public void courseFingerPointsAtAVerticalCarStillToMove() throws Exception {
        // Here item 1 sits in column 1, rows 1 to 2, across the player's path, so the finger picks
        // it.
        GameCourse course = course("3,2,1,1,2", "1,1,0,0,2", "0,0,1,0,2", "5,0,0,0,3");

        course.setFingerAnim();
        assertEquals(1, course.index);
        assertEquals(List.of(2), delivered());
        // The finger's y is 1.4 cells below row 1, plus the 40 px layout offset.
        assertEquals(course.getOffsetY(1) + 2 * course.height * 0.7f + 40, course.offsetY, 0.01f);
    }

    @Test
    public void stageButtonStepsDownToStageOne() {
        StageTextureView button = new StageTextureView(app, null);
        button.setHandler(handler);
        // clickable is static, and the button acts only while it is true.
        GamePreferences.stage = 2;
        GameRunActivity.clickable = true;

        // From stage 2, one touch steps down to 1 and sends 6 then 7. At stage 1 the stage stays
        // put and only 7 is sent.
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(1, GamePreferences.stage);
        assertEquals(List.of(6, 7), delivered());
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(1, GamePreferences.stage);
        assertEquals(List.of(7), delivered());

        // With clickable false, the touch changes nothing and sends nothing. The flag is set back
        // at once for later tests.
        GameRunActivity.clickable = false;
        GamePreferences.stage = 5;
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        GameRunActivity.clickable = true;
        assertEquals(5, GamePreferences.stage);
        assertTrue(delivered().isEmpty());
    }

    @Test
    public void storePanelSelectsTheTouchedSlot() {
        HintPayView store = new HintPayView(app, null);
        // Before setDstRect no slot is placed, so a touch selects nothing (-1).
        touch(store, MotionEvent.ACTION_DOWN, 240, 300);
        assertEquals(-1, store.payClick);

        // With the panel sized to 960 by 1600, (480, 600) picks slot 1 and release clears it.
        // (740, 1170) picks slot 5 and sets isTouch, and the corner (20, 20) misses every slot.
        store.setDstRect(960, 1600);
        touch(store, MotionEvent.ACTION_DOWN, 480, 600);
        assertEquals(1, store.payClick);
        touch(store, MotionEvent.ACTION_UP, 480, 600);
        assertEquals(-1, store.payClick);
        touch(store, MotionEvent.ACTION_DOWN, 740, 1170);
        assertEquals(5, store.payClick);
        assertTrue(store.isTouch);
        touch(store, MotionEvent.ACTION_UP, 0, 0);
        touch(store, MotionEvent.ACTION_DOWN, 20, 20);
        assertEquals(-1, store.payClick);
    }
}
