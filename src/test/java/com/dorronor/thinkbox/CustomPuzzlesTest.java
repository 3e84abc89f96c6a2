/*
 * Runs the game headless against a PuzzleServerStandIn on the loopback address. Before each test
 * the game's static URLs are pointed at that server; afterwards the server is stopped. One test
 * posts two puzzles straight to the server and then navigates the game to the custom puzzles list
 * to play one. The other solves a level and reads back what the game posted. Network replies
 * arrive asynchronously, so both tests poll with short sleeps.
 */
package com.dorronor.thinkbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.JsonValue;
import com.dorronor.thinkbox.Controls.TabbedList;
import com.dorronor.thinkbox.Screens.CustomPuzzlesScreen;
import com.dorronor.thinkbox.Screens.LevelScreen;
import com.dorronor.thinkbox.stubs.PuzzleServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The custom puzzles list and solved results, against the puzzle server stand-in on this machine.
 */
public class CustomPuzzlesTest extends GameTestSupport {
    private PuzzleServerStandIn mServer;
    private String mBase;

    @Before
    public void startServer() throws IOException {
        mServer = new PuzzleServerStandIn();
        // The base URL uses the port that start returns, so the tests need no fixed port.
        mBase = "http://127.0.0.1:" + mServer.start(0) + "/game/";
        // The URLs are static fields, so this points the whole game at the local server.
        // Submissions in this class go through post instead.
        ThinkBoxGame.URL_PUZZLES = mBase + "getPuzzles";
        ThinkBoxGame.URL_GET_PUZZLE = mBase + "getPuzzle";
        ThinkBoxGame.URL_COMPLETE = mBase + "completedPuzzle";
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void theListShowsTheServersPuzzlesAndPlayOpensTheSelectedOne() throws Exception {
        // Layouts read columns;rows;gold;perfect;rows. Bob's puzzle therefore has a gold target of
        // 7, which the level later shows as 000/007.
        post("{\"userId\":\"alice\",\"name\":\"first\",\"columns\":3,\"rows\":1,\"layout\":\"3;1;5;4;PBH_;\",\"solution\":\"r\"}");
        post("{\"userId\":\"bob\",\"name\":\"second\",\"columns\":3,\"rows\":1,\"layout\":\"3;1;7;6;H_BP;\",\"solution\":\"l\"}");

        // The editor's dialog is closed with OK, Escape asks to leave, and Yes leads to the custom
        // puzzles list.
        clickImage("editIcon");
        clickButton("OK");
        key(Keys.ESCAPE);
        clickButton("Yes");
        assertTrue(sGame.getScreen() instanceof CustomPuzzlesScreen);
        TabbedList list = findType(TabbedList.class);
        // The puzzle list loads asynchronously: poll up to 100 times at 50 ms, about 5 s, running
        // posted runnables each time, until the header row plus both puzzles are present.
        for (int wait = 0; wait < 100 && list.getItems().size < 3; wait++) {
            Thread.sleep(50);
            ((HeadlessApplication) Gdx.app).executeRunnables();
        }
        // Item 2 is the second posted puzzle, shown as tab-separated user, name and rating
        // columns.
        assertEquals("bob\tsecond\tunrated", list.getItems().get(2));

        // The header row is selected at first, and PLAY leaves it be.
        clickButton("PLAY");
        assertTrue(sGame.getScreen() instanceof CustomPuzzlesScreen);

        // List y runs up from the bottom, so height minus 2.5 item heights is the middle of the
        // third row from the top, index 2.
        tapInHalfWidthWindow(list, 10, list.getHeight() - 2.5f * list.getItemHeight());
        assertEquals(2, list.getSelectedIndex());
        clickButton("PLAY");
        // Opening the chosen puzzle also waits for a server reply, so the screen change is polled
        // the same way.
        for (int wait = 0; wait < 100 && !(sGame.getScreen() instanceof LevelScreen); wait++) {
            Thread.sleep(50);
            ((HeadlessApplication) Gdx.app).executeRunnables();
        }
        assertNotNull(labelText("Moves: 000/007"));
    }

    @Test
    public void aGoldResultIsPostedToTheServer() throws Exception {
        // Set 1, level 0; DONE closes the level's opening dialog before the moves.
        sGame.setLevelScreen(1, 0);
        clickButton("DONE");
        moves("lruullddluu");
        assertNotNull(labelText("Rating: GOLD"));

        JsonValue completed = mServer.getCompletedPuzzles();
        // The game posts the result in the background, so this waits up to about 5 s for a record
        // to appear.
        for (int wait = 0; wait < 100 && completed.size == 0; wait++) Thread.sleep(50);
        assertEquals(1, completed.size);
        // The posted ids match setLevelScreen(1, 0), and moves equals the eleven letters of the
        // solution string.
        assertEquals(1, completed.get(0).getInt("puzzleSet"));
        assertEquals(0, completed.get(0).getInt("puzzleId"));
        assertEquals(11, completed.get(0).getInt("moves"));
        assertEquals("lruullddluu", completed.get(0).getString("solution"));
    }

    private void post(String json) throws IOException {
        // Submits straight to the server rather than through the game; waiting for the 200
        // response ensures the puzzle is stored before the list is requested.
        HttpURLConnection connection = (HttpURLConnection) new URL(mBase + "submitPuzzle").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(json.getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, connection.getResponseCode());
    }
}
