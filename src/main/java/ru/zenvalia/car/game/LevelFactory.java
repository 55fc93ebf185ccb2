/*
 * Reads levels.txt once, keeping each line as space-split fields, then turns a row into a Level or
 * reads its move count; both lookups wrap their index over the row count. The asset is opened
 * through MainApplication.baseContext, which must be set before the first call.
 */
package ru.zenvalia.car.game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import ru.zenvalia.car.MainApplication;

/**
 * Builds levels from the asset levels.txt. Each line is one level: its minimum move count, then
 * its items in ItemFactory's format, separated by spaces. Stages past the last level start over.
 */
public class LevelFactory {

    private static ArrayList<String[]> levels;

    /**
     * Synchronized so that two first calls don't both read the asset; a read failure throws and
     * leaves the cache unset, so a later call tries again.
     */
    private static synchronized ArrayList<String[]> levels() {
        if (levels == null) {
            ArrayList<String[]> read = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    MainApplication.baseContext.getAssets().open("levels.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    read.add(line.trim().split(" "));
                }
            } catch (IOException e) {
                throw new IllegalStateException("levels.txt can't be read", e);
            }
            levels = read;
        }
        return levels;
    }

    /**
     * A new level with new items each call, since the game moves its items in place.
     */
    public static Level creator(int index) {
        ArrayList<String[]> all = levels();
        // Wraps around: with 10 rows, index 12 uses row 2.
        String[] fields = all.get(index % all.size());
        Level level = new Level();
        // Field 0 is the move count, so items start at field 1 and get positions from 0.
        for (int i = 1; i < fields.length; i++) {
            try {
                level.mItems.add(ItemFactory.creator(fields[i], (byte) (i - 1)));
            } catch (Exception e) {
                throw new IllegalStateException("level " + (index + 1) + ": " + e.getMessage(), e);
            }
        }
        return level;
    }

    /**
     * The least number of moves that solves the stage (1-based).
     */
    public static int getMinStep(int stage) {
        ArrayList<String[]> all = levels();
        return Integer.parseInt(all.get((stage - 1) % all.size())[0]);
    }
}
