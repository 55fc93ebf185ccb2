/*
 * Ignores the context, whereas Firebase reads project options from it.
 */
package com.google.firebase;

import android.content.Context;

/** Stand-in for Firebase's app set-up (the served SDK will not start without its server project keys). */
public final class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
