/*
 * Keeps the game's settings and progress in static fields and in SharedPreferences stored in the
 * private file settingFile. init must run first: it opens the file that every getter and setter
 * uses, creates and resets the shared World, and loads the options into the fields. When the
 * stored versionCode differs from getAppVersionCode, init also records the new code and, for a
 * returning player, renumbers the per-level keys. Per-level results live under move, time and ts
 * keys with the level number appended, and the defaults -1, "-1" and false mean no record. Setters
 * write through at once with apply; saveOptions writes several option fields together.
 */
package ru.zenvalia.car.game;

import android.content.Context;
import android.content.SharedPreferences;

public class GamePreferences {

    /**
     * Null until init runs; every accessor below uses it.
     */
    public static SharedPreferences preferences;

    public static boolean isFirstPlay = true;
    public static int stage;
    public static int level;
    public static int themeId;
    /**
     * Move count of the current attempt, compared with the stored record by save.
     */
    public static int moves;
    public static boolean isPurchase;
    public static boolean isRate;
    public static int backstep;

    public static float musicX;
    public static float alarmX;
    public static int hintNum;
    public static int hint;
    public static int versionCode;
    public static int oldVersionCode;

    public static World world;

    public static void init(Context context) {
        world = new World();
        world.reset();
        preferences = context.getSharedPreferences("settingFile", Context.MODE_PRIVATE);
        //场景风格
        themeId = getThemeId();

        musicX = getMusicX();

        alarmX = getAlarmX();

        isFirstPlay = getFirstPlay();
        hintNum = getHintNum();

        stage = getStage();

        isPurchase = getPurchase();
        isRate = getRate();

        versionCode = getAppVersionCode(context);
        oldVersionCode = getVersionCode();

        // A fresh install reads versionCode 0 and isFirstPlay true, so only the new code is
        // stored; a player already at code 4 is not migrated either.
        if(oldVersionCode != versionCode) {
            setVersionCode(versionCode);
            if (oldVersionCode != 4 && !isFirstPlay) {
                // A display value of 1 to 4 picks the two-to-four renumbering; any other value,
                // including -1 when it was never set, picks the one-to-four one.
                if (getDisplay() == 1 || getDisplay() == 2 || getDisplay() == 3 || getDisplay() == 4) {
                    updateFromTwoToFour();
                } else {
                    updateFromOneToFour();
                }
            }
        }
    }

    /**
     * Writes only these four options in one edit; stage, purchase, rate and the first-play flag
     * are saved through their own setters.
     */
    public static void saveOptions() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("musicX", musicX);
        editor.putFloat("alarmX", alarmX);
        editor.putInt("hintNum", hintNum);
        editor.putInt("themeId", themeId);
        editor.apply();
    }

    /**
     * Keeps the fewest moves per stage: with 12 stored, 10 moves is saved and 15 is not. A stored
     * -1 means no record, so any count is saved.
     */
    public static void save() {
        int move = getMoves(stage);
        if (move == -1 || moves < move) {
            setMoves(stage, moves);
        }
    }

    /**
     * Moves levels 801..1200 to 2401..2800 and 401..800 to 1601..2000, putting each key under its
     * new number and removing the old one. Levels up to 400 and entries still at their default are
     * left alone. Reads go to the stored values, not the pending editor, and all changes land in
     * one apply.
     */
    public static void updateFromOneToFour(){
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 1200; i >= 801; i--) {
            int move = getMoves(i);
            if (move != -1) {
                editor.putInt("move" + (i + 1600), move);
                editor.remove("move" + i);
            }

            String time = getTime(i);
            if (!time.equals("-1")) {
                editor.putString("time" + (i + 1600), time);
                editor.remove("time" + i);
            }
            boolean threeStar = getThreeStar(i);
            if (threeStar) {
                editor.putBoolean("ts" + (i + 1600), threeStar);
                editor.remove("ts" + i);
            }
        }

        for (int i = 800;i >= 401; i--) {
            int move = getMoves(i);
            if (move != -1) {
                editor.putInt("move" + (i + 1200), move);
                editor.remove("move" + i);
            }

            String time = getTime(i);
            if (!time.equals("-1")) {
                editor.putString("time" + (i + 1200), time);
                editor.remove("time" + i);
            }
            boolean threeStar = getThreeStar(i);
            if (threeStar) {
                editor.putBoolean("ts" + (i + 1200), threeStar);
                editor.remove("ts" + i);
            }
        }
        editor.apply();
    }


    /**
     * Moves levels 801..2200 up by 800, to 1601..3000. Reads see the stored values, so each level
     * reads its own pre-migration data even where the ranges overlap. The loop runs downward so
     * that, for keys 1601..2200, the remove for the higher level comes before the put from the
     * level 800 below it in the same editor, and the put is what remains.
     */
    public static void updateFromTwoToFour(){
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 2200; i >= 801; i--) {
            int move = getMoves(i);
            if (move != -1) {
                editor.putInt("move" + (i + 800), move);
                editor.remove("move" + i);
            }

            String time = getTime(i);
            if (!time.equals("-1")) {
                editor.putString("time" + (i + 800), time);
                editor.remove("time" + i);
            }

            boolean threeStar = getThreeStar(i);
            if (threeStar) {
                editor.putBoolean("ts" + (i + 800), true);
                editor.remove("ts" + i);
            }
        }
        editor.apply();
    }

    public static boolean getThreeStar(int level) {
        return preferences.getBoolean("ts" + level, false);
    }

    public static void setThreeStar(int level, boolean value) {
        preferences.edit().putBoolean("ts" + level, value).apply();
    }

    /**
     * Returns -1 when the stage has no record.
     */
    public static int getMoves(int stage) {
        return preferences.getInt("move" + stage, -1);
    }

    public static void setMoves(int stage, int value) {
        preferences.edit().putInt("move" + stage, value).apply();
    }

    public static String getTime(int stage) {
        return preferences.getString("time" + stage, "-1");
    }

    public static void setTime(int stage, String value) {
        preferences.edit().putString("time" + stage, value).apply();
    }

    public static int getLevel() {
        return preferences.getInt("level", 0);
    }

    public static void setLevel(int level) {
        preferences.edit().putInt("level", level).apply();
    }

    public static int getStage() {
        return preferences.getInt("stage", 1);
    }

    /**
     * Writes the static stage field, so the field must be set before calling; setHintNum works the
     * same way with hintNum.
     */
    public static void setStage() {
        preferences.edit().putInt("stage", stage).apply();
    }

    public static int getThemeId() {
        return preferences.getInt("themeId", 1);
    }

    public static void setThemeId(int id) {
        preferences.edit().putInt("themeId", id).apply();
    }

    public static boolean getRate() {
        return preferences.getBoolean("rate", false);
    }

    public static void setRate(boolean rate) {
        preferences.edit().putBoolean("rate", rate).apply();
    }

    public static boolean getPurchase() {
        return preferences.getBoolean("purchase", false);
    }

    public static void setPurchase(boolean purchase) {
        preferences.edit().putBoolean("purchase", purchase).apply();
    }

    public static float getMusicX() {
        return preferences.getFloat("musicX", 0.4f);
    }

    public static void setMusicX(float value) {
        preferences.edit().putFloat("musicX", value).apply();
    }

    public static float getAlarmX() {
        return preferences.getFloat("alarmX", 0.4f);
    }

    public static void setAlarmX(float value) {
        preferences.edit().putFloat("alarmX", value).apply();
    }

    public static int getHintNum() {
        return preferences.getInt("hintNum", 3);
    }

    public static void setHintNum() {
        preferences.edit().putInt("hintNum", hintNum).apply();
    }

    public static int getVersionCode() {
        return preferences.getInt("versionCode", 0);
    }

    public static void setVersionCode(int code) {
        preferences.edit().putInt("versionCode", code).apply();
    }

    /**
     * Always returns 5; the context is not used.
     */
    public static int getAppVersionCode(Context context) {

        return 5;
    }

    public static boolean getFirstPlay() {
        return preferences.getBoolean("isFirstPlay", true);
    }

    public static void setFirstPlay(Boolean isFirstPlay) {
        preferences.edit().putBoolean("isFirstPlay", isFirstPlay).apply();
    }

    /**
     * Returns -1 when never set, which sends init's migration to updateFromOneToFour.
     */
    public static int getDisplay() {
        return preferences.getInt("display", -1);
    }

    public static void setDisplay(int i) {
        preferences.edit().putInt("display", i).apply();
    }
}
