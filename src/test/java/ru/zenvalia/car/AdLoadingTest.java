/*
 * Drives AdLoading's interstitial and rewarded paths under Robolectric, where idling the main
 * looper lets ad loads and ad callbacks finish.
 */
package ru.zenvalia.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

/** The interstitial with and without a loaded ad, and the rewarded ad that runs its action on the reward. */
@RunWith(RobolectricTestRunner.class)
public class AdLoadingTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // Cleared before the start and again after it, so that neither an older instance nor one
        // made during the activity's start is reused; each test's getInstance builds a fresh one.
        AdLoading.Instance = null;
        activity = MainActivityTest.start(true);
        AdLoading.Instance = null;
    }

    @Test
    public void withoutALoadedAdTheActionRunsAtOnce() {
        AtomicInteger shown = new AtomicInteger();
        AdLoading.getInstance().open(shown::incrementAndGet);
        assertEquals(1, shown.get());
    }

    @Test
    public void aLoadedInterstitialIsShownBeforeTheActionAndReplaced() {
        AdLoading ads = AdLoading.getInstance();
        ads.loadAd(activity);
        ShadowLooper.idleMainLooper();
        AtomicInteger shown = new AtomicInteger();

        ads.open(shown::incrementAndGet);
        // A loaded ad holds back the action until the looper runs the ad's close; the second open
        // holds it back as well, so a new ad was loaded to replace the first.
        assertEquals(0, shown.get());
        ShadowLooper.idleMainLooper();
        assertEquals(1, shown.get());

        ads.open(shown::incrementAndGet);
        assertEquals(1, shown.get());
        ShadowLooper.idleMainLooper();
        assertEquals(2, shown.get());
    }

    @Test
    public void rewardedAdRunsTheActionOnTheReward() {
        AtomicInteger rewarded = new AtomicInteger();
        AdLoading.getInstance().showAd(activity, rewarded::incrementAndGet);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.showadafter),
                ((TextView) progress.findViewById(R.id.tv_message)).getText().toString());

        // No loadAd was called here; the progress dialog stays until the looper delivers the
        // reward, then it is dismissed and the action has run once.
        ShadowLooper.idleMainLooper();
        assertEquals(1, rewarded.get());
        assertFalse(progress.isShowing());
    }
}
