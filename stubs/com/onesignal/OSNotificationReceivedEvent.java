/*
 * complete posts the push directly on a "push" channel with the default system icon and no tap
 * action, whereas OneSignal uses its own channels and open handling.
 */
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/** Stand-in for the OneSignal push SDK (served, but it cannot run here and no push reaches this machine). A push handed to the app, which completes it with what to show, or with null for nothing. */
public class OSNotificationReceivedEvent {
    static final String CHANNEL_ID = "push";
    private final Context context;
    private final OSNotification notification;

    public OSNotificationReceivedEvent(Context context, OSNotification notification) {
        this.context = context;
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public void complete(OSMutableNotification shown) {
        if (shown == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(shown.getTitle())
                .setContentText(shown.getBody());
        if (shown.extender != null) {
            builder = shown.extender.extend(builder);
        }
        manager.notify(shown.androidNotificationId, builder.build());
    }
}
