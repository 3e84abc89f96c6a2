/*
 * Android entry point: stores an interstitial ad controller and a Play Games controller in
 * ThinkBoxGame's static fields, then starts the game with default settings. The fields are set
 * before initialize so the game finds them from its first callbacks.
 */
package com.dorronor.thinkbox.android;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.dorronor.thinkbox.ThinkBoxGame;
import com.dorronor.thinkbox.stubs.PlayGamesStandIn;

/**
 * Android start: sets the ad and Play Games controllers and hands the game to libGDX.
 */
public class AndroidLauncher extends AndroidApplication {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThinkBoxGame.AdController = new AndroidInterstitialAd(this);
        ThinkBoxGame.PlayServicesController = new PlayGamesStandIn();
        initialize(new ThinkBoxGame(), new AndroidApplicationConfiguration());
    }
}
