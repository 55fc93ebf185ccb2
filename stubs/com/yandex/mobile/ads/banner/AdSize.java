package com.yandex.mobile.ads.banner;

/** Stand-in for the Yandex Mobile Ads SDK (not served): a network that always has an ad. */
public final class AdSize {
    private AdSize() {
    }

    /**
     * Ignores width and height, unlike the SDK.
     */
    public static AdSize flexibleSize(int width, int height) {
        return new AdSize();
    }
}
