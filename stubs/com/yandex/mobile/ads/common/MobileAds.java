package com.yandex.mobile.ads.common;

import android.content.Context;

/** Stand-in for the Yandex Mobile Ads SDK (not served): a network that always has an ad. */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, InitializationListener listener) {
        listener.onInitializationCompleted();
    }

    /**
     * Consent is ignored here; the SDK records it.
     */
    public static void setUserConsent(boolean consent) {
    }

    public static void setLocationConsent(boolean consent) {
    }

    public static void setAgeRestrictedUser(boolean ageRestricted) {
    }
}
