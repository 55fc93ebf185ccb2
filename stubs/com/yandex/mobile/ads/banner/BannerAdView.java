package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;

/** Stand-in for the Yandex Mobile Ads SDK (not served): a network that always has an ad. The banner is a plain view that the layout sizes and colours. */
public class BannerAdView extends View {
    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Loads nothing here; the SDK requests a banner and shows it.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
