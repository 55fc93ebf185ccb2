package com.yandex.mobile.ads.instream;

/** Stand-in for the Yandex Mobile Ads SDK (not served): a network that always has an ad. */
public final class MobileInstreamAds {
    private MobileInstreamAds() {
    }

    /**
     * Ignored here, unlike the SDK.
     */
    public static void setAdGroupPreloading(boolean preloading) {
    }
}
