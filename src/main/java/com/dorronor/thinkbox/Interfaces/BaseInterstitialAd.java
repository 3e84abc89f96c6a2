/*
 * Methods for an interstitial ad, to be loaded and later shown.
 */
package com.dorronor.thinkbox.Interfaces;

public interface BaseInterstitialAd {
    void load();
    void show();
}
