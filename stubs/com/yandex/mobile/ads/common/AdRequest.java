package com.yandex.mobile.ads.common;

/** Stand-in for the Yandex Mobile Ads SDK (not served): a network that always has an ad. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
