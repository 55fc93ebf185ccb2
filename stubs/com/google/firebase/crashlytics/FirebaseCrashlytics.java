/*
 * Only logs, and only once enabled, whereas Crashlytics uploads reports and collects by default.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/** Stand-in for Firebase Crashlytics (the served SDK will not start without its server project keys): while collection is enabled, recorded exceptions and custom keys go to the Android log. */
public final class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private volatile boolean enabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void recordException(Throwable throwable) {
        if (enabled) {
            Log.e(TAG, "recorded exception", throwable);
        }
    }

    public void setCustomKey(String key, String value) {
        if (enabled) {
            Log.i(TAG, key + " = " + value);
        }
    }
}
