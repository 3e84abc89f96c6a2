package com.dorronor.thinkbox.stubs;

import com.badlogic.gdx.Gdx;
import com.dorronor.thinkbox.Interfaces.PlayServices;

/**
 * Stand-in for Google Play Games, a sign-in and achievements service that is not rebuilt. It keeps
 * a signed-in state (signed out at first) and logs what it is asked.
 */
public class PlayGamesStandIn implements PlayServices {
    private static final String TAG = "PlayGamesStandIn";

    private boolean mSignedIn = false;

    @Override
    public void unlockAchievement(String achievement) {
        Gdx.app.log(TAG, "unlock achievement " + achievement);
    }

    @Override
    public void submitScore(int score) {
        Gdx.app.log(TAG, "submit score " + score);
    }

    @Override
    public void showLeaderboards() {
        Gdx.app.log(TAG, "show leaderboards");
    }

    @Override
    public void showAchievements() {
        Gdx.app.log(TAG, "show achievements");
    }

    @Override
    public boolean isSignedIn() {
        return mSignedIn;
    }

    @Override
    public void logon() {
        mSignedIn = true;
        Gdx.app.log(TAG, "signed in");
    }

    @Override
    public void logoff() {
        mSignedIn = false;
        Gdx.app.log(TAG, "signed out");
    }

    /**
     * The local account name stands for the player's id, and only while signed in.
     */
    @Override
    public String getCurrentPlayerId() {
        return mSignedIn ? System.getProperty("user.name") : null;
    }

    @Override
    public void openPlayStore() {
        Gdx.app.log(TAG, "open store page");
    }

    @Override
    public boolean checkConnection() {
        return true;
    }
}
