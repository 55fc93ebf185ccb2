package com.yandex.mobile.ads.common;

/** Stand-in for the Yandex Mobile Ads SDK (not served): a network that always has an ad. */
public interface InitializationListener {
    void onInitializationCompleted();
}
