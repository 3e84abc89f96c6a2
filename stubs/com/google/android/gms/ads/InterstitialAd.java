package com.google.android.gms.ads;

/**
 * Stand-in for Google's interstitial ad class, which is not served here. Ads are a service that
 * is not rebuilt; AndroidInterstitialAd only names this type.
 */
public class InterstitialAd {
}
