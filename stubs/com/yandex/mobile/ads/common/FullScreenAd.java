package com.yandex.mobile.ads.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Yandex Mobile Ads SDK (not served): a network that always has an ad.
 * The part that the interstitial and the rewarded ad share: a load completes on the main looper,
 * and a loaded ad is shown once, its callbacks also on the main looper.
 */
public abstract class FullScreenAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Always loads here and never fails; the SDK loads over the network and can report
     * onAdFailedToLoad.
     */
    public void loadAd(AdRequest adRequest) {
        mainHandler.post(() -> {
            loaded = true;
            onLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            mainHandler.post(this::onShown);
        }
    }

    protected abstract void onLoaded();

    protected abstract void onShown();
}
