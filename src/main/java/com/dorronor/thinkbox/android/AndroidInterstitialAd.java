package com.dorronor.thinkbox.android;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.InterstitialAd;
import com.dorronor.thinkbox.Interfaces.BaseInterstitialAd;

/**
 * Implements {@link com.dorronor.thinkbox.Interfaces.BaseInterstitialAd} for the android platform.
 * Ads are currently disabled, so loading and showing do nothing.
 */
public class AndroidInterstitialAd implements BaseInterstitialAd {
    private static final boolean ENABLE_ADS = false;
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    private InterstitialAd mInterstitialAd;
    /**
     * new Handler() binds to the constructing thread's Looper, so this object must be built on a
     * thread that has one.
     */
    private Handler mHandler = new Handler();

    /**
     * Construction does nothing with the context.
     */
    public AndroidInterstitialAd(Context context){
    }

    @Override
    public void load() {
    }

    @Override
    public void show() {
    }
}
