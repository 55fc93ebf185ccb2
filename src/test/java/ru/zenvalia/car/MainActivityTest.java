/*
 * Launches MainActivity under Robolectric and drives it as a user would, with menu clicks, button
 * clicks, back keys and lifecycle moves, then checks views, preferences, started intents and
 * dialogs. Each test gets a fresh application and fresh preferences, but AppRate keeps a static
 * singleton, so it is cleared after every test. The start helper is shared with the other screen
 * tests.
 */
package ru.zenvalia.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vorlonsoft.android.rate.AppRate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The home screen's jobs: start, menu, rate prompt, back, and the warning on resume. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's default preferences, where the activity keeps flags such as ratedApp, rate and the
     * pending warning.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void resetAppRate() throws Exception {
        // The singleton field is private, so reflection sets it to null; otherwise AppRate's state
        // from one test would carry into the next.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /**
     * With privacyAnswered true the policy is stored as accepted first, so no privacy dialog opens
     * at start; false leaves whatever was stored, which on a fresh application means the dialog
     * shows.
     */
    static MainActivity start(boolean privacyAnswered) {
        if (privacyAnswered) {
            MainApplication.getInstance().getDataUtil().setAcceptedPrivacyPolicy(true);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work that setup leaves queued, such as fragment transactions and
        // dialogs.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void startShowsHomeAndMovesTemporaryPreferences() {
        // Values written to TEMPPREF before launch must reach the default preferences at start,
        // and TEMPPREF must be emptied.
        app.getSharedPreferences("TEMPPREF", Context.MODE_PRIVATE).edit()
                .putString("directorio", "/music").putString("sync_get_date", "")
                .putBoolean("sync_auto", true).putLong("sync_auto_interval", 5L).apply();

        MainActivity activity = start(true);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonPlay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
        assertNotNull(activity.findViewById(R.id.adView));
        assertEquals("/music", prefs.getString("directorio", null));
        assertFalse(prefs.contains("sync_get_date"));
        assertTrue(prefs.getBoolean("sync_auto", false));
        assertEquals(5L, prefs.getLong("sync_auto_interval", 0));
        assertTrue(app.getSharedPreferences("TEMPPREF", Context.MODE_PRIVATE).getAll().isEmpty());
        // No rate prompt and no warning on a first start with the policy accepted.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateMeOpensTheStoreAndFallsBackToTheWeb() {
        MainActivity activity = start(true);
        shadowOf(activity).clickMenuItem(R.id.action_rate_me);
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The first try uses the store's app URI, and the attempt is recorded as ratedApp.
        assertEquals("market://details?id=ru.zenvalia.car", store.getDataString());
        assertTrue(prefs.getBoolean("ratedApp", false));

        // Only the web URL gets a resolver; with checkActivities on, Robolectric throws
        // ActivityNotFoundException for the store URI, so the activity must catch it and start the
        // web URL instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                        "http://play.google.com/store/apps/details?id=ru.zenvalia.car")),
                new android.content.pm.ResolveInfo());
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_rate_me);
        assertEquals("http://play.google.com/store/apps/details?id=ru.zenvalia.car",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void whatsNewDialogSharesAndCloses() {
        MainActivity activity = start(true);
        shadowOf(activity).clickMenuItem(R.id.changed);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.chagdata),
                ((TextView) dialog.findViewById(R.id.textViewopisa_new)).getText().toString());

        // The share button in this dialog opens the store page to rate the app, the same way as
        // the rate menu item, and also sets ratedApp.
        dialog.findViewById(R.id.buttonshare).performClick();
        assertEquals("market://details?id=ru.zenvalia.car",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("ratedApp", false));

        dialog.findViewById(R.id.buttonclose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareOpensAChooserWithTheStoreLink() {
        MainActivity activity = start(true);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share item wraps an ACTION_SEND intent in a chooser; its text is the info_share_app
        // format filled with the app name and the https store link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.info_share_app, activity.getString(R.string.app_name),
                        "https://play.google.com/store/apps/details?id=ru.zenvalia.car"),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ratePromptAfterOneDayAndTwoLaunchesUntilRated() throws Exception {
        MainApplication.getInstance().getDataUtil().setAcceptedPrivacyPolicy(true);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The first launch counts as one launch and shows no prompt.
        assertNull(ShadowDialog.getLatestDialog());
        first.destroy();
        // Clearing the singleton and backdating the install date by two days make the next launch
        // the second one, more than a day after install, which meets the prompt's conditions.
        resetAppRate();
        app.getSharedPreferences("androidrate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("androidrate_install_date", System.currentTimeMillis() - Duration.ofDays(2).toMillis())
                .apply();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog prompt = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The positive button stores rate and opens the store page.
        prompt.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("rate", false));
        assertEquals("market://details?id=ru.zenvalia.car",
                shadowOf(second).getNextStartedActivity().getDataString());
    }

    @Test
    public void backFromTheGameGoesHomeThenTwiceExits() throws Exception {
        MainActivity activity = start(true);
        activity.findViewById(R.id.buttonPlay).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("gamestart"));

        // onKeyDown returns true when it handles back; with a game open it pops the game and
        // restores the home screen: buttonlis shown, container hidden, title reset.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("gamestart"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonlis).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());

        activity.findViewById(R.id.buttonPlay).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("gamestart"));
        // The toolbar's home item takes the same way out and also empties mListFragments.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("gamestart"));
        assertTrue(activity.mListFragments.isEmpty());

        // With nothing open, the first back only shows the exit toast.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.info_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Waiting past the exit window makes the next back count as a first press again; this
        // passes only while that window is shorter than 2.1 seconds.
        Thread.sleep(2100);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        // A second back inside the window finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesAGameKeptAcrossRecreation() {
        MainApplication.getInstance().getDataUtil().setAcceptedPrivacyPolicy(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.buttonPlay).performClick();
        ShadowLooper.idleMainLooper();
        // Recreating brings the game fragment back through the fragment manager into a new
        // activity instance that did not add it itself; back must still close it, and Play must
        // then open a new one.
        controller.recreate();
        MainActivity activity = controller.get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("gamestart"));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("gamestart"));
        activity.findViewById(R.id.buttonPlay).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("gamestart"));
    }

    @Test
    public void settingsDialogShows() {
        MainActivity activity = start(true);
        // showSetting adds its dialog under the tag fragmetsetting; the idle lets the transaction
        // commit before the lookup.
        activity.showSetting();
        ShadowLooper.idleMainLooper();
        assertTrue(((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragmetsetting")).getDialog().isShowing());
    }

    @Test
    public void pendingWarningIsShownOnceOnResume() {
        // A pending warning, stored the way PushTest's warning push stores it.
        prefs.edit().putBoolean("newWar", true).putString("newWarOpis", "Read this")
                .putString("newWarUrl", "https://example.org/news").apply();
        MainApplication.getInstance().getDataUtil().setAcceptedPrivacyPolicy(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        androidx.appcompat.app.AlertDialog warning =
                (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // The flag, its text and its URL are cleared as soon as the dialog shows, before any
        // button is pressed.
        assertFalse(prefs.getBoolean("newWar", true));
        assertFalse(prefs.contains("newWarOpis"));
        assertFalse(prefs.contains("newWarUrl"));
        // The positive button opens the warning's URL and closes the dialog.
        warning.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.org/news", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(warning.isShowing());

        // Reset so that a null latest dialog after pause and resume proves no second warning was
        // shown.
        ShadowDialog.reset();
        controller.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
