/*
 * Lacks OneSignal's getAction and keeps only the notification.
 */
package com.onesignal;

/** Stand-in for the OneSignal push SDK (served, but it cannot run here and no push reaches this machine). A tap on a shown push. */
public class OSNotificationOpenedResult {
    private final OSNotification notification;

    public OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
