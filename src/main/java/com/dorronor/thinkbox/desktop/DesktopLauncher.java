/*
 * Desktop entry point that can redirect the game's server URLs, installs ad and Play Games
 * controllers, then opens a window the size of the game's virtual screen. Every step runs before
 * the Lwjgl3Application is constructed, because the game reads these static fields once it starts.
 */
package com.dorronor.thinkbox.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.dorronor.thinkbox.ThinkBoxGame;
import com.dorronor.thinkbox.stubs.InterstitialAdStandIn;
import com.dorronor.thinkbox.stubs.PlayGamesStandIn;

/**
 * Desktop start. Run with assets/ as the working directory. The system property thinkbox.server,
 * if given, is the base address of the puzzle server that the game's URLs point at.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        String server = System.getProperty("thinkbox.server");
        // Without the property, the URLs stay exactly as ThinkBoxGame defines them.
        if (server != null) {
            // replace swaps every occurrence of the base in each URL; a URL that does not contain
            // it is left unchanged.
            ThinkBoxGame.URL_COMPLETE = ThinkBoxGame.URL_COMPLETE.replace("http://puzzle-server.example", server);
            ThinkBoxGame.URL_SUBMIT = ThinkBoxGame.URL_SUBMIT.replace("http://puzzle-server.example", server);
            ThinkBoxGame.URL_PUZZLES = ThinkBoxGame.URL_PUZZLES.replace("http://puzzle-server.example", server);
            ThinkBoxGame.URL_GET_PUZZLE = ThinkBoxGame.URL_GET_PUZZLE.replace("http://puzzle-server.example", server);
        }
        ThinkBoxGame.AdController = new InterstitialAdStandIn();
        ThinkBoxGame.PlayServicesController = new PlayGamesStandIn();

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Think Box");
        // Sizing the window to the virtual resolution shows the game at one-to-one scale from the
        // start.
        config.setWindowedMode(ThinkBoxGame.VIRTUAL_WIDTH, ThinkBoxGame.VIRTUAL_HEIGHT);
        new Lwjgl3Application(new ThinkBoxGame(), config);
    }
}
