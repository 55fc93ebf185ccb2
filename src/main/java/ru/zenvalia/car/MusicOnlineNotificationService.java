/*
 * Intercepts each incoming OneSignal push before it is shown and changes how it is displayed. The
 * handler copies the title, body and launch URL into fields, then registers an extender lambda
 * that reads those fields when the notification is built. Pushes titled uCar! get the heading
 * Attention! and a tap that opens the launch URL, and they save newWar with the body and URL in
 * the default preferences. Other titles open MainActivity when tapped. MainApplication's tap
 * handler later sets newWar back to false.
 */
package ru.zenvalia.car;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OSMutableNotification;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

public class MusicOnlineNotificationService implements OneSignal.OSRemoteNotificationReceivedHandler {
    /**
     * These fields are shared between remoteNotificationReceived and the extender it registers, so
     * each call overwrites what the previous push stored.
     */
    private String title;
    private String opisanie;
    private String url;
    private SharedPreferences mSettings;

    @Override
    public void remoteNotificationReceived(Context context,
                                           OSNotificationReceivedEvent notificationReceivedEvent) {
        final Context applicationContext = context.getApplicationContext();

        try {
            mSettings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        } catch (Exception e) {}

        // Stays null if the event yields no notification; every later step is then skipped, and
        // complete receives null.
        OSNotification notification = null;
        try {
            notification = notificationReceivedEvent.getNotification();
        } catch (Exception e){
        }
        if(notification != null){
            try {
                title = notification.getTitle();
            } catch (Exception e){
            }
            try {
                opisanie = notification.getBody();
            } catch (Exception e){

            }
        }
        if(notification != null){
            try {
                url = notification.getLaunchURL();
            } catch (Exception e){
            }
        }

        OSMutableNotification mutableNotification = null;
        if(notification != null) {
            mutableNotification = notification.mutableCopy();
        }
        try {
            if (mutableNotification != null) {
                // A fixed id gives every push handled here the same Android notification id, so a
                // newer one takes the place of one still on screen.
                mutableNotification.setAndroidNotificationId(4563);
            }
            if (mutableNotification != null) {
                mutableNotification.setExtender(builder -> {
                    try {
                        // If any of the three values is empty, the builder is returned untouched
                        // and the push keeps the library's default look and tap action.
                        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title) || TextUtils.isEmpty(opisanie))
                            return builder;


                        if (!"uCar!".equals(title)) {
                            Intent intent = new Intent(applicationContext, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // From Android 12 (S) on, a PendingIntent must declare mutability, so
                            // FLAG_IMMUTABLE is passed there and no flags on older versions.
                            // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity instead of
                            // stacking a new one.
                            builder.setContentIntent(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(applicationContext, 0, intent, 0))
                                    .setSmallIcon(R.drawable.ic_stat_downerr)
                                    .setPriority(NotificationCompat.PRIORITY_MAX)
                                    .setContentTitle(title)
                                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                    .setContentText(opisanie)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(opisanie))
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setAutoCancel(true);
                            return builder;
                        }
                        // On the uCar! path, the tap fires an ACTION_VIEW intent for the launch
                        // URL in a new task, so it opens in whichever app handles that URL.
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setData(Uri.parse(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        builder.setContentIntent(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getActivity(applicationContext, 0, i, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(applicationContext, 0, i, 0))
                                .setSmallIcon(R.drawable.ic_stat_downerr)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setContentTitle("Attention!")
                                .setContentText(opisanie)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(opisanie))
                                .setAutoCancel(true);

                        // Without preferences the notification is still shown with the URL tap;
                        // only the saved flags are lost.
                        if (mSettings == null) return builder;
                        try {
                            // newWar, newWarOpis and newWarUrl are written with apply, which saves
                            // in the background. Each write has its own try, so a later failure
                            // keeps the earlier writes.
                            mSettings.edit().putBoolean("newWar",
                                    true).apply();
                        } catch (Exception e) {
                        }
                        if (!TextUtils.isEmpty(opisanie)) {
                            try {
                                mSettings.edit().putString("newWarOpis", opisanie).apply();
                            } catch (Exception e) {
                            }
                        }
                        if (TextUtils.isEmpty(url)) return builder;
                        try {
                            mSettings.edit().putString("newWarUrl", url).apply();
                        } catch (Exception e){}
                    } catch (Exception e){
                        // A failure while building tags the Crashlytics report with this custom
                        // key before recording it. The builder is still returned, so the push is
                        // shown.
                        FirebaseCrashlytics.getInstance().setCustomKey("HGHHGJ", "NOTIFICATIONONESIGNAL");
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    return builder;
                });
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (notificationReceivedEvent != null) {
            try {
                // Hands the modified copy back to the library for display; the call is skipped
                // when the event itself is null.
                notificationReceivedEvent.complete(mutableNotification);
            } catch (Exception e){
            }
        }
    }
}
