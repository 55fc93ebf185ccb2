/*
 * Stores whether the user accepted the privacy policy in the private SharedPreferences file
 * setting_data_, telling never answered apart from declined by checking whether the key exists.
 */
package ru.zenvalia.car;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DataUtil {

    private static final String ACCEPTED_PRIVACY_POLICY = "ACCEPTED_PRIVACY_POLICY";
    private SharedPreferences sharedPreferencesSetting;
    private Context mContext;

    public DataUtil(Context context) {
        try {
            this.mContext = context;
            sharedPreferencesSetting = context.getSharedPreferences("setting_data_", Context.MODE_PRIVATE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void setAcceptedPrivacyPolicy(boolean isAccepted) {
        SharedPreferences.Editor editor = sharedPreferencesSetting.edit();
        editor.putBoolean(ACCEPTED_PRIVACY_POLICY, isAccepted);
        // apply writes to disk in the background, but the getters see the new value at once.
        editor.apply();
    }

    public boolean isAcceptedPrivacyPolicy() {
        // Returns false both when declined and when never answered; isPrivacyPolicyAnswered tells
        // them apart.
        return sharedPreferencesSetting.getBoolean(ACCEPTED_PRIVACY_POLICY, false);
    }

    public boolean isPrivacyPolicyAnswered() {
        return sharedPreferencesSetting.contains(ACCEPTED_PRIVACY_POLICY);
    }
}
