package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.FullScreenAd;

/** Stand-in for the Yandex Mobile Ads SDK (not served): a network that always has an ad. */
public class InterstitialAd extends FullScreenAd {
    private InterstitialAdEventListener listener;

    public InterstitialAd(Context context) {
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        listener.onAdLoaded();
    }

    @Override
    protected void onShown() {
        listener.onAdShown();
        listener.onAdDismissed();
    }
}
