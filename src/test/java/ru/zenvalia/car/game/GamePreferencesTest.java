/*
 * Writes GamePreferences' static fields through its save calls, then runs init again on the same
 * application, so every value is read back from SharedPreferences rather than from memory. The
 * older-version tests write version-3 records straight into that file. They then check where
 * init's migration moves each stage's moves, time and three-star flag. They also check that it
 * raises the stored version to 5 and that it runs only once. GamePreferences is static, so each
 * test sets the fields it reads.
 */
package ru.zenvalia.car.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stored progress: what init reads back, the best moves per stage and the record migrations. */
@RunWith(RobolectricTestRunner.class)
public class GamePreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same file that init reads, so edits made here look to init like records left by an older
     * release.
     */
    private final SharedPreferences stored = app.getSharedPreferences("settingFile", Context.MODE_PRIVATE);

    @Test
    public void progressSurvivesARestartAndKeepsTheBestMoves() {
        GamePreferences.stage = 12;
        GamePreferences.setStage();
        GamePreferences.hintNum = 7;
        GamePreferences.musicX = 0.8f;
        GamePreferences.saveOptions();
        // A higher count (17) must not replace the stored 14, while the lower 9 below does.
        GamePreferences.moves = 14;
        GamePreferences.save();
        GamePreferences.moves = 17;
        GamePreferences.save();
        assertEquals(14, GamePreferences.getMoves(12));
        GamePreferences.moves = 9;
        GamePreferences.save();

        GamePreferences.init(app);
        assertEquals(12, GamePreferences.stage);
        assertEquals(7, GamePreferences.hintNum);
        assertEquals(0.8f, GamePreferences.musicX, 0f);
        assertEquals(9, GamePreferences.getMoves(12));
        // A stage without a record reads -1.
        assertEquals(-1, GamePreferences.getMoves(13));
    }

    private void olderVersionWith(int display) {
        // Version 3 with isFirstPlay false is the case that migrates. The display value picks
        // which old stage-numbering scheme the records are moved from.
        stored.edit().clear().putInt("versionCode", 3).putBoolean("isFirstPlay", false).putInt("display", display)
                .putInt("move500", 11).putString("time500", "0:42").putBoolean("ts500", true)
                .putInt("move900", 12).putInt("move1500", 13).putInt("move2100", 14).putInt("move3000", 15)
                .apply();
    }

    @Test
    public void recordsOfTheOneStageSchemeMoveUp() {
        olderVersionWith(-1);
        GamePreferences.init(app);

        // With display -1, stage 500's moves, time and three-star flag land on 1700 and the 900
        // record lands on 2500. The old keys read as empty again (-1, "-1", false).
        assertEquals(11, GamePreferences.getMoves(1700));
        assertEquals("0:42", GamePreferences.getTime(1700));
        assertTrue(GamePreferences.getThreeStar(1700));
        assertEquals(12, GamePreferences.getMoves(2500));
        assertEquals(-1, GamePreferences.getMoves(500));
        assertEquals("-1", GamePreferences.getTime(500));
        assertFalse(GamePreferences.getThreeStar(500));
        assertEquals(-1, GamePreferences.getMoves(900));
        // The 1500 record still holds 13 after the migration.
        assertEquals(13, GamePreferences.getMoves(1500));
        assertEquals(5, GamePreferences.getVersionCode());

        // A second init finds version 5 and leaves the moved record alone.
        GamePreferences.init(app);
        assertEquals(11, GamePreferences.getMoves(1700));
    }

    @Test
    public void recordsOfTheTwoStageSchemeMoveUpBy800() {
        olderVersionWith(2);
        GamePreferences.init(app);

        // With display 2, the 900, 1500 and 2100 records shift up by 800, while 500 and 3000 keep
        // theirs.
        assertEquals(11, GamePreferences.getMoves(500));
        assertEquals(12, GamePreferences.getMoves(1700));
        assertEquals(13, GamePreferences.getMoves(2300));
        assertEquals(14, GamePreferences.getMoves(2900));
        assertEquals(-1, GamePreferences.getMoves(900));
        assertEquals(-1, GamePreferences.getMoves(1500));
        assertEquals(-1, GamePreferences.getMoves(2100));
        assertEquals(15, GamePreferences.getMoves(3000));
    }

    @Test
    public void noMigrationFromVersion4OrAtFirstPlay() {
        olderVersionWith(2);
        // Version 4 is already past the migration, so the 900 record stays put.
        stored.edit().putInt("versionCode", 4).apply();
        GamePreferences.init(app);
        assertEquals(12, GamePreferences.getMoves(900));

        olderVersionWith(2);
        // A first play skips the migration too, yet the version is still raised to 5.
        stored.edit().putBoolean("isFirstPlay", true).apply();
        GamePreferences.init(app);
        assertEquals(12, GamePreferences.getMoves(900));
        assertEquals(5, GamePreferences.getVersionCode());
    }
}
