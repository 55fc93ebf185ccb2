package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Stand-in for the OneSignal push SDK (served, but it cannot run here and no push reaches this machine).
 * The push service's own part (delivering a push to the notification service extension that the
 * manifest names, calling the opened handler on a tap) is played by its caller.
 */
public final class OneSignal {
    private static Context appContext;
    public static OSNotificationOpenedHandler notificationOpenedHandler;

    private OneSignal() {
    }

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAppId(String appId) {
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
    }

    public static void provideUserConsent(boolean consent) {
    }

    public static void clearOneSignalNotifications() {
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }
}
