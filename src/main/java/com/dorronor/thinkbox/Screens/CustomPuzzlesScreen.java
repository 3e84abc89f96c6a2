/*
 * Screen that lists puzzles fetched from a server and lets the player play one, create one or go
 * back. The constructor builds the stage and then starts the list request. Its success callback
 * turns the "puzzles" JSON array into tab-separated rows after a header row. It then posts both
 * the JSON and the rows to the render thread. PLAY maps the selected row, minus the header, into
 * that JSON to get a puzzle id. It then fetches the puzzle's layout and switches screens, again on
 * the render thread.
 */
package com.dorronor.thinkbox.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.dorronor.thinkbox.Controls.TabbedList;
import com.dorronor.thinkbox.Interfaces.NetworkResultListener;
import com.dorronor.thinkbox.NetworkRequest;
import com.dorronor.thinkbox.ThinkBoxGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomPuzzlesScreen implements Screen {
    private ThinkBoxGame mGame;
    private Stage mStage;
    private TabbedList mPuzzlesListBox;
    /** The server's puzzles, in the order of the list's rows after the header. */
    private JsonValue mPuzzles;

    /**
     * The layout is built and the request started before the stage takes input. Catching the back
     * key keeps the system from handling it here.
     */
    public CustomPuzzlesScreen(ThinkBoxGame game) {
        mGame = game;

        mStage = new Stage(new FitViewport(ThinkBoxGame.VIRTUAL_WIDTH, ThinkBoxGame.VIRTUAL_HEIGHT));

        setupLayout();
        loadPuzzles();

        Gdx.input.setInputProcessor(mStage);
        Gdx.input.setCatchBackKey(true);

    }
    public void setupLayout()
    {
        // Only the header shows until the fetch finishes. The same header text is used again in
        // loadPuzzles, so it stays row 0 after the list is refreshed.
        String [] items = {"Creator\tName\tRating"};
        mPuzzlesListBox = new TabbedList(items, ThinkBoxGame.UISkin);
        mPuzzlesListBox.setColumnGap(40);
        ScrollPane scrollPane = new ScrollPane(mPuzzlesListBox, ThinkBoxGame.UISkin);
        scrollPane.setWidth(ThinkBoxGame.VIRTUAL_WIDTH * 0.65f);
        scrollPane.setHeight(ThinkBoxGame.VIRTUAL_HEIGHT * 0.65f);
        // Centres the pane, which is 0.65 of the screen on each axis. That leaves a margin of
        // 0.175 of the screen on each side.
        scrollPane.setX(ThinkBoxGame.VIRTUAL_WIDTH / 2 - scrollPane.getWidth() / 2);
        scrollPane.setY(ThinkBoxGame.VIRTUAL_HEIGHT / 2 - scrollPane.getHeight() / 2);
        mStage.addActor(scrollPane);

        Table buttonsTable = new Table();

        TextButton playBtn = new TextButton("PLAY", ThinkBoxGame.UISkin);
        playBtn.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Row 0 is the header, so only a puzzle row is played.
                int index = mPuzzlesListBox.getSelectedIndex();
                if (index > 0) {
                    // For example, selected row 3 reads mPuzzles.get(2), the third puzzle from the
                    // server.
                    playPuzzle(mPuzzles.get(index - 1).getString("id"));
                }
            }
        });
        TextButton createBtn = new TextButton("CREATE", ThinkBoxGame.UISkin);
        createBtn.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                mGame.setLevelEditorScreen(false);
            }
        });
        TextButton backBtn = new TextButton("BACK", ThinkBoxGame.UISkin);
        backBtn.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                mGame.setLevelSelectScreen(0);
            }
        });

        // fill() stretches each button to its column's width, so all three line up at the widest
        // one's size.
        buttonsTable.defaults().fill().padBottom(10);
        buttonsTable.add(playBtn);
        buttonsTable.row();
        buttonsTable.add(createBtn);
        buttonsTable.row();
        buttonsTable.add(backBtn);

        buttonsTable.setY(ThinkBoxGame.VIRTUAL_HEIGHT / 2);
        // Places the buttons at the midpoint of the gap right of the pane. With the pane ending at
        // 0.825 of the width, that is 0.825 + 0.0875 = 0.9125 of the width.
        buttonsTable.setX(scrollPane.getRight() + (ThinkBoxGame.VIRTUAL_WIDTH - scrollPane.getRight()) / 2);

        mStage.addActor(buttonsTable);
    }

    private void loadPuzzles() {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("orderBy", "");
        parameters.put("startAt", "");
        parameters.put("nameFilter", "");

        // Request id 0 tells this call apart from the puzzle fetch, which uses id 1. Neither
        // listener reads the id.
        NetworkRequest.get(0, ThinkBoxGame.URL_PUZZLES, parameters, new NetworkResultListener() {
            @Override
            public void onSuccess(int id, String result) {
                final JsonValue puzzlesValue = new JsonReader().parse(result).get("puzzles");
                ArrayList<String> items = new ArrayList<String>();
                items.add("Creator\tName\tRating");
                // Walks the array through child and next in server order. Row i + 1 of the list is
                // therefore puzzle i in mPuzzles, which the PLAY handler relies on.
                JsonValue puzzleValue = puzzlesValue.child;
                while(puzzleValue != null){
                    StringBuilder item = new StringBuilder();
                    item.append(puzzleValue.getString("creator") + "\t");
                    item.append(puzzleValue.getString("name") + "\t");
                    int rating = puzzleValue.getInt("rating");
                    // A rating of -1 is shown as text instead of a number. For example, creator
                    // "x", name "Maze" and rating -1 give "x\tMaze\tunrated", while rating 4 gives
                    // "x\tMaze\t4".
                    if (rating == -1)
                        item.append("unrated");
                    else
                        item.append(rating);
                    items.add(item.toString());
                    puzzleValue = puzzleValue.next;
                }
                // The list lays out with the skin's font, which the render thread draws with, so
                // the rows are handed over on that thread.
                final Object[] rows = items.toArray();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The JSON and the rows are swapped in the same runnable on the render
                        // thread, where clicks are also handled. PLAY's index - 1 lookup therefore
                        // always matches the rows on screen.
                        mPuzzles = puzzlesValue;
                        mPuzzlesListBox.setItems(rows);
                    }
                });
            }

            @Override
            public void onError(int id, String error) {

            }

            @Override
            public void onCancelled(int id) {

            }
        });
    }

    /**
     * Fetches one puzzle's layout and plays it. The result arrives off the render thread, so the
     * screen is switched on it.
     */
    private void playPuzzle(String puzzleId) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("puzzleId", puzzleId);

        NetworkRequest.get(1, ThinkBoxGame.URL_GET_PUZZLE, parameters, new NetworkResultListener() {
            @Override
            public void onSuccess(int id, String result) {
                // Only the "layout" string of the reply is used, and it is handed to the level
                // screen as-is.
                final String layout = new JsonReader().parse(result).getString("layout");
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        mGame.setLevelScreen(layout);
                    }
                });
            }

            @Override
            public void onError(int id, String error) {

            }

            @Override
            public void onCancelled(int id) {

            }
        });
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        // Clears to a fixed blue before the stage draws over it.
        Gdx.gl20.glClearColor(0.24f, 0.39f, 0.54f, 0.0f);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // act() runs the actors' actions and input-driven updates before draw() paints them, so
        // each frame shows the current state.
        mStage.act();
        mStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The FitViewport keeps the virtual size and its aspect ratio inside whatever window size
        // is given.
        mStage.getViewport().update(width, height);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // Only the stage is freed here. The skin is the shared ThinkBoxGame.UISkin and is left for
        // its owner.
        mStage.dispose();
    }
}
