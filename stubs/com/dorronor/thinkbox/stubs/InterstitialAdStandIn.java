package com.dorronor.thinkbox.stubs;

import com.badlogic.gdx.Gdx;
import com.dorronor.thinkbox.Interfaces.BaseInterstitialAd;

/**
 * Stand-in for an interstitial ad service, which is not rebuilt: it only logs load and show.
 */
public class InterstitialAdStandIn implements BaseInterstitialAd {
    private static final String TAG = "InterstitialAdStandIn";

    @Override
    public void load() {
        Gdx.app.log(TAG, "load ad");
    }

    @Override
    public void show() {
        Gdx.app.log(TAG, "show ad");
    }
}
