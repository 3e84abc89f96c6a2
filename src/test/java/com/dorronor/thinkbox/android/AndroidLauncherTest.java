/*
 * Creates AndroidLauncher under Robolectric with no manifest. It checks that this starts a libGDX
 * Android application, sets ThinkBoxGame's static AdController to an AndroidInterstitialAd and
 * sets PlayServicesController.
 */
package com.dorronor.thinkbox.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.dorronor.thinkbox.ThinkBoxGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class AndroidLauncherTest {

    @Test
    public void launcherHandsTheGameToLibgdxWithAdsAndPlayGames() {
        // Only the create step runs; the assertions read the static state it leaves in Gdx.app and
        // ThinkBoxGame.
        Robolectric.buildActivity(AndroidLauncher.class).create();

        assertEquals(Application.ApplicationType.Android, Gdx.app.getType());
        assertTrue(ThinkBoxGame.AdController instanceof AndroidInterstitialAd);
        assertNotNull(ThinkBoxGame.PlayServicesController);
    }
}
