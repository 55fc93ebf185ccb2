/*
 * Copies only the title, body and launch URL, whereas OneSignal's copy keeps more.
 */
package com.onesignal;

import androidx.core.app.NotificationCompat;

/** Stand-in for the OneSignal push SDK (served, but it cannot run here and no push reaches this machine). A copy of a push that the app may change before it is shown. */
public class OSMutableNotification extends OSNotification {
    int androidNotificationId;
    NotificationCompat.Extender extender;

    OSMutableNotification(OSNotification notification) {
        super(notification.getTitle(), notification.getBody(), notification.getLaunchURL());
    }

    public void setAndroidNotificationId(int androidNotificationId) {
        this.androidNotificationId = androidNotificationId;
    }

    public void setExtender(NotificationCompat.Extender extender) {
        this.extender = extender;
    }
}
