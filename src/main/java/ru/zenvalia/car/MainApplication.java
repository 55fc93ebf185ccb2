/*
 * Starts the app's SDKs and shared objects once per process: Firebase and Crashlytics first, then
 * Yandex ads, the default preferences, a DataUtil, OneSignal push with a tap handler, the Play
 * services security provider and GamePreferences. Most SDK calls sit in their own try, so one
 * failing call does not stop the steps after it. getInstance and getDataUtil give other screens
 * the DataUtil built here.
 */
package ru.zenvalia.car;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.instream.MobileInstreamAds;

import ru.zenvalia.car.game.GamePreferences;

public class MainApplication extends MultiDexApplication {
    public static Context baseContext;
    /**
     * Static handle to the running application. It is assigned in onCreate before DataUtil is
     * built, so getInstance returns null if it is called earlier.
     */
    private static MainApplication instance;
    private DataUtil dataUtil;
    private SharedPreferences prefs;
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Runs first because the Crashlytics calls below need an initialized Firebase app; a
            // failure here is swallowed without a report.
            FirebaseApp.initializeApp(this);
        }catch (Exception e){
        }
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        try {
            MobileInstreamAds.setAdGroupPreloading(true);
            MobileAds.initialize(this, () -> {
            });

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        baseContext = getBaseContext();

        // Assigned before the OneSignal handler is registered, because that handler reads it when
        // a notification is tapped.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        instance = this;
        dataUtil = new DataUtil(this);


        try {
            OneSignal.initWithContext(this);
            OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");

            // Runs when the user taps a push. A push titled uCar! opens its launch URL in an
            // outside viewer and clears the newWar flag that the receiver set. Any other title
            // brings MainActivity forward, and REORDER_TO_FRONT reuses a running instance.
            OneSignal.setNotificationOpenedHandler((OSNotificationOpenedResult result) -> {
                if (result != null && result.getNotification().getTitle() != null && result.getNotification().getTitle().equals("uCar!")) {
                    try {
                        if (result.getNotification().getLaunchURL() != null) {
                            Intent i = new Intent("android.intent.action.VIEW");
                            i.setData(Uri.parse(result.getNotification().getLaunchURL()));
                            // NEW_TASK is needed because the activity is started from the
                            // application context rather than from an activity.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    }catch (Exception e){}
                    try {
                        if(prefs != null) {
                            // The key is only rewritten when it exists, so a device that never got
                            // such a push keeps no newWar entry.
                            if(prefs.contains("newWar")){
                                prefs.edit().putBoolean("newWar", false).apply();
                            }
                        }
                    } catch (Exception e){
                    }

                } else {
                    try {
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                    } catch (Exception e){
                    }
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        try {
            OneSignal.provideUserConsent(true);
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        try {
            // Asks Google Play services to update the platform security provider; it throws if
            // Play services is missing or outdated, and that failure is only recorded.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            GamePreferences.init(getApplicationContext());
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    public static MainApplication getInstance() {
        return instance;
    }

    public DataUtil getDataUtil() {
        return dataUtil;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
