package com.yandex.mobile.ads.rewarded;

/** Stand-in for the Yandex Mobile Ads SDK (not served): a network that always has an ad. */
public final class Reward {
}
