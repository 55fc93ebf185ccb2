/*
 * Manages game audio through static state shared across the app: one looping MediaPlayer for the
 * theme music and a SoundPool of five short effects. loadMedia and loadSound build the players
 * from the stored context, startMedia and pauseMedia toggle the music and track musicState,
 * playSoundId plays an effect by resource id, and the release methods free each player and null it
 * so later calls skip it. mediaOpen and soundOpen gate playback.
 */
package ru.zenvalia.car.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

import ru.zenvalia.car.R;

public class MusicPlayer {

    public static final int MUSIC_ON = 1;
    public static final int MUSIC_OFF = -1;
    public static int musicState = MUSIC_OFF;
    public static boolean soundOpen = true, mediaOpen = true;
    public static HashMap<Integer, Integer> soundIds;
    public static Context context;
    public static long lastSoundTime;
    public static SoundPool soundPool;
    public static MediaPlayer mediaPlayer;

    public MusicPlayer(Context context) {
        MusicPlayer.context = context;
    }

    /**
     * Stores the context; both paths leave mediaOpen and soundOpen false, so startMedia,
     * pauseMedia and playSoundId do nothing until the flags are set true again.
     */
    public static void loadAudio(Context context) {
        MusicPlayer.context = context;
        try {
            mediaOpen = false;
            soundOpen = false;
        } catch (Exception ignored) {
            mediaOpen = false;
            soundOpen = false;
        }
    }

    /**
     * MediaPlayer.create returns a prepared player; stopping and preparing again leaves it
     * prepared and looping, ready for startMedia. A null player turns music off through mediaOpen.
     */
    public static void loadMedia() {
        mediaPlayer = MediaPlayer.create(context, R.raw.theme_music);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            mediaOpen = false;
        }
    }

    public static void loadSound() {
        // The pool mixes at most five effects at once on the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
        soundIds = new HashMap<Integer, Integer>();
        try {
            // 五个连续的音效资源
            for (int i = 0; i < 5; i++) {
                // Index i maps to the resource id R.raw.button + i. playSoundId subtracts the same
                // base, so both must change together.
                soundIds.put(i, soundPool.load(context, R.raw.button + i, 1));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // A failed load disables every effect, so a partly filled table is never played from.
            soundOpen = false;
        }
    }

    public static void pauseMedia(int priority) {
        if (mediaOpen && mediaPlayer != null) {
            mediaPlayer.pause();
            musicState = MUSIC_OFF;
        }
    }

    public static void startMedia(int priority) {
        if (mediaOpen && mediaPlayer != null) {
            mediaPlayer.start();
            musicState = MUSIC_ON;
        }
    }

    public static void playSoundId(int resId) {
        int selfIndex = resId - R.raw.button;
        try {
            if (soundOpen) {
                if (!(selfIndex < 0 || selfIndex >= 5)) {
                    if (soundIds != null && soundPool != null) {
                        // A request less than 1 ms after the last played effect, on the uptime
                        // clock, is dropped.
                        if (SystemClock.uptimeMillis() - lastSoundTime < 1) {
                            return;
                        }
                        // Both channels use the alarmX volume from GamePreferences, with priority
                        // 1, no loop and normal rate.
                        soundPool.play(soundIds.get(selfIndex), GamePreferences.alarmX,
                                GamePreferences.alarmX, 1, 0, 1.0f);
                        lastSoundTime = SystemClock.uptimeMillis();
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Stop comes before release; nulling the field makes later pause, start and volume calls skip
     * the player.
     */
    public static void releaseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static void releaseSound() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (soundIds != null) {
            soundIds.clear();
            soundIds = null;
        }
    }

    public static void setMediaVolume() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(GamePreferences.musicX, GamePreferences.musicX);
        }
    }
}
