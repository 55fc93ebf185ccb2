/*
 * Feeds made-up pushes through the app's push code the way the push SDK would: received pushes go
 * to the extension class named in the manifest, opened ones to the static handler set on
 * OneSignal. Results are read from the posted notification, from the intents that it or the
 * handler starts, and from the default preferences, where a warning is kept until MainActivity
 * shows it.
 */
package ru.zenvalia.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes: received through the extension that the manifest names, opened through the handler that MainApplication sets. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The push service's part: hands the push to the extension registered in the manifest. */
    private Notification receive(OSNotification push) throws Exception {
        // The extension's class name comes from the application meta-data, so the test also checks
        // that the manifest registers it.
        String extension = app.getPackageManager()
                .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.onesignal.NotificationServiceExtension");
        OneSignal.OSRemoteNotificationReceivedHandler handler = (OneSignal.OSRemoteNotificationReceivedHandler)
                Class.forName(extension).getDeclaredConstructor().newInstance();
        handler.remoteNotificationReceived(app, new OSNotificationReceivedEvent(app, push));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The extension posts under this fixed id, so the test fetches the notification by it.
        return shadowOf(manager).getNotification(4563);
    }

    @Test
    public void warningPushIsShownAndStored() throws Exception {
        // The title uCar! marks a warning: it is shown under the title Attention!, its tap opens
        // the URL, and its text and URL are stored for the next resume.
        Notification shown = receive(new OSNotification("uCar!", "Update the app", "https://example.org/update"));

        assertEquals("Attention!", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Update the app", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.org/update", tap.getDataString());
        assertTrue(prefs.getBoolean("newWar", false));
        assertEquals("Update the app", prefs.getString("newWarOpis", null));
        assertEquals("https://example.org/update", prefs.getString("newWarUrl", null));
    }

    @Test
    public void otherPushOpensTheAppAndStoresNothing() throws Exception {
        // Any other title is shown as it is, its tap opens MainActivity and nothing is stored.
        Notification shown = receive(new OSNotification("News", "A new level pack", "https://example.org/news"));

        assertEquals("News", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(prefs.contains("newWar"));
    }

    @Test
    public void openedWarningPushOpensItsUrlAndResetsTheFlag() {
        // The flag is set first so that the test can see the handler clear it.
        prefs.edit().putBoolean("newWar", true).apply();
        OneSignal.notificationOpenedHandler.notificationOpened(new OSNotificationOpenedResult(
                new OSNotification("uCar!", "Update the app", "https://example.org/update")));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.org/update", opened.getDataString());
        assertFalse(prefs.getBoolean("newWar", true));
    }

    @Test
    public void openedOtherPushBringsTheAppToTheFront() {
        // A non-warning push may carry no URL; the handler then starts MainActivity with
        // REORDER_TO_FRONT, so a running instance is brought forward rather than a new one stacked
        // on top.
        OneSignal.notificationOpenedHandler.notificationOpened(new OSNotificationOpenedResult(
                new OSNotification("News", "A new level pack", null)));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertFalse(prefs.contains("newWar"));
    }
}
