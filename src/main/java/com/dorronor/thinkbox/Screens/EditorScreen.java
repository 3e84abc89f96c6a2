package com.dorronor.thinkbox.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.dorronor.thinkbox.Interfaces.NetworkResultListener;
import com.dorronor.thinkbox.NetworkRequest;
import com.dorronor.thinkbox.Puzzle;
import com.dorronor.thinkbox.ThinkBoxGame;
import com.dorronor.thinkbox.Tiles.Hole;
import com.dorronor.thinkbox.Tiles.MathsTile;
import com.dorronor.thinkbox.Tiles.Tile;
import com.dorronor.thinkbox.UserDataManager;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Screen for the drag and drop level editor.
 */
public class EditorScreen implements Screen {

    // log tag
    private static final String TAG = EditorScreen.class.getName();

    // stage used to layout the screen and process user inputs
    private Stage mStage;

    // parent for setting up the screen
    private ThinkBoxGame mGame;

    // solution of the puzzle, null while the puzzle has not been solved
    private String mSolution;

    // the puzzle object
    private Puzzle mPuzzle = new Puzzle();

    // table to contain the tiles used to control the puzzle
    private Table mControlsTable = new Table();

    // reference to the currently selected tile (the tile being dragged)
    private Tile mSelectedTile;

    // tiles used to control the puzzle
    private Tile mPlayerTile = new Tile(Tile.BaseTileType.Player);
    private Tile mWallTile = new Tile(Tile.BaseTileType.Wall);
    private Tile mBoxTile = new Tile(Tile.BaseTileType.Box);
    private Hole mHoleTile = new Hole();
    private MathsTile mEqualsTile = new MathsTile(MathsTile.Operator.Equals);
    private MathsTile mPlusTile = new MathsTile(MathsTile.Operator.Plus);
    private MathsTile mMinusTile = new MathsTile(MathsTile.Operator.Minus);
    private MathsTile mMultiplyTile = new MathsTile(MathsTile.Operator.Multiply);
    private MathsTile mDivideTile = new MathsTile(MathsTile.Operator.Divide);
    private MathsTile mNumberTile = new MathsTile(0);

    // whether a tile is currently being dragged
    private boolean mDragging = false;

    /**
     * Constructor for creating the editor.
     *
     * @param game parent
     * @param restore true to keep a saved puzzle without asking whether to create a new one
     */
    public EditorScreen(ThinkBoxGame game, boolean restore) {

        // save reference to parent
        mGame = game;

        // create the stage
        mStage = new Stage(new FitViewport(ThinkBoxGame.VIRTUAL_WIDTH, ThinkBoxGame.VIRTUAL_HEIGHT));

        // load the previous puzzle
        String puzzleString = UserDataManager.loadCustomPuzzle();
        // A null or empty string means nothing was saved, so the editor starts a new puzzle.
        if (puzzleString != null && !puzzleString.isEmpty()) {

            // restore previous puzzle
            mPuzzle = new Puzzle(puzzleString);

            // set up layout and controls
            setupLayout();
            // setupLayout adds mPuzzle to the stage, so mPuzzle must be reassigned before it. The
            // input handlers set up here rely on the stage already holding every palette tile.
            setupControls();

            // ask whether to create a new puzzle if required
            if (!restore) {
                // The prompt is only offered when a saved puzzle was restored and the caller did
                // not ask to keep it. It is shown after the layout, so it sits above the controls.
                Dialog diag = new Dialog("Editor", ThinkBoxGame.UISkin) {
                    public void result(Object result) {
                        // The result is the value passed to button(), and only true or false is
                        // registered.
                        if ((Boolean)result) {
                            // createNew only shows a dialog and returns at once, so clearPuzzle()
                            // runs before the user picks a size. The dialog's OK later clears the
                            // puzzle again at the chosen size.
                            createNew();
                            mPuzzle.clearPuzzle();
                        }
                    }
                };
                diag.setMovable(false);
                diag.text("Do you want to create a new puzzle?");
                diag.button("Create new puzzle", true);
                diag.button("Keep current puzzle", false);
                diag.show(mStage);
            }
        } else {

            // no previous puzzle found, create a new one
            mPuzzle = new Puzzle();

            // set up layout and controls
            setupLayout();
            setupControls();

            // create puzzle
            createNew();
        }
    }

    /**
     * Constructor for editing the saved puzzle with a known solution.
     *
     * @param game parent
     * @param solution puzzle solution
     */
    public EditorScreen(ThinkBoxGame game, String solution) {

        // call main constructor
        this(game, true);

        // set the puzzle solution
        mSolution = solution;
    }

    /**
     * Set up the screen layout
     */
    private void setupLayout() {

        // position puzzle
        mPuzzle.setX(ThinkBoxGame.VIRTUAL_HEIGHT / 2 - mPuzzle.getWidth() / 2);
        // The puzzle is centred inside the left square, whose side is the virtual height. With a
        // height of 720 and a 660-wide puzzle, x = 360 - 330 = 30.
        mPuzzle.setY((ThinkBoxGame.VIRTUAL_HEIGHT - mPuzzle.getHeight()) / 2);

        // get cell width
        int cellWidth = 120;

        // table to hold controls
        mControlsTable.defaults().width(cellWidth).height(70).pad(5);

        // add starting tiles
        mControlsTable.add(mPlayerTile).width(70);
        mControlsTable.add(mWallTile).width(70);
        mControlsTable.row();
        mControlsTable.add(mHoleTile).width(70);
        mControlsTable.add(mEqualsTile).width(70);
        mControlsTable.row();
        mControlsTable.add(mPlusTile).width(70);
        mControlsTable.add(mMinusTile).width(70);
        mControlsTable.row();
        mControlsTable.add(mMultiplyTile).width(70);
        mControlsTable.add(mDivideTile).width(70);
        mControlsTable.row();
        // The box tile spans both columns, so it sits alone on its row.
        mControlsTable.add(mBoxTile).width(70).colspan(2);
        mControlsTable.row();

        // set size of number tile
        mNumberTile.setSize(70,70);

        // add number selector buttons and number tile
        Group numberSelectGroup = new Group();
        ImageButton left = new ImageButton(new TextureRegionDrawable(ThinkBoxGame.TextureAtlas.findRegion("blue_sliderLeft")));
        left.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The number wraps within 0–9: one step down from 0 gives 9.
                int value = mNumberTile.getValue() - 1;
                if (value == -1) {
                    mNumberTile.setValue(9);
                } else {
                    mNumberTile.setValue(value);
                }
            }
        });
        ImageButton right = new ImageButton(new TextureRegionDrawable(ThinkBoxGame.TextureAtlas.findRegion("blue_sliderRight")));
        right.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // One step up from 9 wraps back to 0.
                int value = mNumberTile.getValue() + 1;
                if (value == 10) {
                    mNumberTile.setValue(0);
                } else {
                    mNumberTile.setValue(value);
                }
            }
        });
        numberSelectGroup.addActor(left);
        numberSelectGroup.addActor(mNumberTile);
        numberSelectGroup.addActor(right);
        numberSelectGroup.setSize(240,mNumberTile.getHeight());
        left.setSize(56,78);
        // The 78-high buttons are centred on the 70-high group: (70 - 78) / 2 = -4, so they
        // overhang 4 units above and below.
        left.setY(numberSelectGroup.getHeight() / 2 - left.getHeight() / 2);
        left.setX(0);
        right.setSize(56,78);
        right.setY(numberSelectGroup.getHeight() / 2 - right.getHeight() / 2);
        // The right button mirrors the left at 240 - 56 = 184. The number tile goes to 120 - 35 =
        // 85, which centres it in the 240-wide group, i.e. across two 120 cells.
        right.setX(240 - right.getWidth());

        // position number tile
        mNumberTile.setX(cellWidth - mNumberTile.getWidth() / 2);

        // add number tile to controls table
        mControlsTable.add(numberSelectGroup).colspan(2).width(240).left();
        mControlsTable.row();

        // add test button
        TextButton testButton = new TextButton("TEST", ThinkBoxGame.UISkin);
        // The puzzle is saved before switching, since LevelScreen is handed only the game.
        // setScreen also calls hide(), which saves again.
        testButton.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // check if the puzzle has a player
                if (mPuzzle.isPlayerPlaced()) {

                    // save puzzle to device
                    UserDataManager.saveCustomPuzzle(mPuzzle);

                    // test the puzzle in LevelScreen
                    mGame.setScreen(new LevelScreen(mGame));
                } else {

                    // show error dialog
                    Dialog dialog = new Dialog("Test", ThinkBoxGame.UISkin);
                    dialog.setMovable(false);
                    dialog.text("You need place the player before being able to test.");
                    dialog.button("OK");
                    dialog.show(mStage);
                }
            }
        });
        mControlsTable.add(testButton).colspan(2).width(240).height(50);
        mControlsTable.row();

        // add share button
        TextButton shareButton = new TextButton("SHARE", ThinkBoxGame.UISkin);
        shareButton.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // the puzzle can only be shared once it has been solved
                if (mSolution == null) {

                    Dialog dialog = new Dialog("Share", ThinkBoxGame.UISkin);
                    dialog.setMovable(false);
                    dialog.text("You need to be able to solve the puzzle first.\nTap the TEST button to try solve your puzzle.");
                    dialog.button("OK");
                    dialog.show(mStage);

                } else {

                    // Only Android submits online. WebGL and every other platform show the puzzle
                    // as copyable text.
                    switch(Gdx.app.getType()) {
                        case Android:
                            displaySubmitDialog();
                            break;
                        case WebGL:
                            displayPuzzleStringDialog();
                            break;
                        default:
                            // submitting is available only on Android
                            displayPuzzleStringDialog();
                    }
                }
            }
        });
        mControlsTable.add(shareButton).colspan(2).width(240).height(50);

        // position the controls
        mControlsTable.setX(ThinkBoxGame.VIRTUAL_HEIGHT + (ThinkBoxGame.VIRTUAL_WIDTH - ThinkBoxGame.VIRTUAL_HEIGHT) / 2);
        // The controls table is anchored at the centre of the strip right of the puzzle square: x
        // = H + (W - H) / 2, y = H / 2.
        mControlsTable.setY(ThinkBoxGame.VIRTUAL_HEIGHT / 2);

        // back button
        TextButton backButton = new TextButton("BACK", ThinkBoxGame.UISkin);
        backButton.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Android returns to the custom puzzles list. Other platforms go to the first
                // level select page.
                switch(Gdx.app.getType()) {
                    case Android:
                        mGame.setCustomPuzzlesScreen();
                        break;
                    case WebGL:
                        mGame.setLevelSelectScreen(0);
                        break;
                    default:
                        mGame.setLevelSelectScreen(0);
                }
            }
        });

        // new puzzle button
        TextButton newPuzzleButton = new TextButton("NEW", ThinkBoxGame.UISkin);
        newPuzzleButton.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                Dialog dialog = new Dialog("Restart", ThinkBoxGame.UISkin) {
                    public void result(Object resp) {
                        if ((Boolean)resp) {
                            createNew();
                        }
                    }
                };
                dialog.setMovable(false);
                dialog.text("Clear this puzzle and create a new one?");
                dialog.button("Yes", true);
                dialog.button("No", false);
                dialog.show(mStage);
            }
        });

        // table to hold the back and new puzzle buttons
        Table buttonsTable = new Table();
        // The button row spans the whole strip right of the puzzle square, 20 units above the
        // bottom.
        buttonsTable.setX(ThinkBoxGame.VIRTUAL_HEIGHT);
        buttonsTable.setY(20);
        buttonsTable.setWidth(ThinkBoxGame.VIRTUAL_WIDTH-ThinkBoxGame.VIRTUAL_HEIGHT);
        buttonsTable.setHeight(backButton.getHeight());
        buttonsTable.defaults().pad(0,10,0,10).width(200);
        buttonsTable.add(backButton);
        buttonsTable.add(newPuzzleButton);

        // add to stage
        mStage.addActor(buttonsTable);

        // add the controls table to the stage
        mStage.addActor(mControlsTable);

        // add the puzzle actor to the layout
        mStage.addActor(mPuzzle);
    }

    /**
     * Set up input for the editor.
     */
    private void setupControls() {

        // use a multiplexer to process events
        InputMultiplexer multiplexer = new InputMultiplexer();
        // The stage comes first, so buttons and open dialogs handle a touch before the drag logic.
        // The multiplexer stops at the first processor that returns true.
        multiplexer.addProcessor(mStage);

        // add additional controls
        multiplexer.addProcessor(new InputAdapter() {

            @Override
            public boolean keyDown(int keycode) {
                switch (keycode) {
                    // BACK reaches this handler only because back-key catching is turned on at the
                    // end of this method. Without it the platform would act on the key itself.
                    case Input.Keys.BACK:
                        // fall through
                    case Input.Keys.ESCAPE: {
                        // show a dialog to return to the menu
                        Dialog dialog = new Dialog("BACK", ThinkBoxGame.UISkin) {
                            public void result(Object resp) {
                                if ((Boolean) resp) {
                                    // Unlike the on-screen BACK button, this path always goes to
                                    // the custom puzzles screen, whatever the platform.
                                    mGame.setCustomPuzzlesScreen();
                                }
                            }
                        };
                        dialog.setMovable(false);
                        dialog.text("Return to menu?");
                        dialog.button("Yes", true);
                        dialog.button("No", false);
                        dialog.show(mStage);
                        break;
                    }
                }
                // Every key counts as consumed, including keys with no case here.
                return true;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {

                // get touch location
                if (mDragging) {
                    return true;
                }
                final Vector3 v = new Vector3(screenX, screenY, 0);
                mStage.getViewport().unproject(v);
                Actor hitActor = mStage.hit(v.x,v.y,true);
                if (hitActor != null) {

                    // get the item being dragged
                    if (hitActor.equals(mPuzzle)) {

                        // pick up the base tile
                        mSelectedTile = mPuzzle.pickupTile(v.x, v.y);

                        // solution no longer valid once a tile is lifted
                        if (mSelectedTile != null) {
                            mSolution = null;
                        }

                    } else if (hitActor.equals(mPlayerTile)) {
                        // Palette tiles are never dragged themselves. Each press makes a fresh
                        // tile of the same kind, so the palette stays in its table.
                        mSelectedTile = new Tile(Tile.BaseTileType.Player);
                    } else if (hitActor.equals(mWallTile)) {
                        mSelectedTile = new Tile(Tile.BaseTileType.Wall);
                    } else if (hitActor.equals(mBoxTile)) {
                        mSelectedTile = new Tile(Tile.BaseTileType.Box);
                    } else if (hitActor.equals(mHoleTile)) {
                        mSelectedTile = new Hole();
                    } else if (hitActor.equals(mEqualsTile)) {
                        mSelectedTile = new MathsTile(MathsTile.Operator.Equals);
                    } else if (hitActor.equals(mPlusTile)) {
                        mSelectedTile = new MathsTile(MathsTile.Operator.Plus);
                    } else if (hitActor.equals(mMinusTile)) {
                        mSelectedTile = new MathsTile(MathsTile.Operator.Minus);
                    } else if (hitActor.equals(mMultiplyTile)) {
                        mSelectedTile = new MathsTile(MathsTile.Operator.Multiply);
                    } else if (hitActor.equals(mDivideTile)) {
                        mSelectedTile = new MathsTile(MathsTile.Operator.Divide);
                    } else if (hitActor.equals(mNumberTile)) {
                        // The copy takes the number shown at the moment of the press. Later
                        // changes to the selector do not affect it.
                        mSelectedTile = new MathsTile(mNumberTile.getValue());
                    }

                    // This is null when the touch hit neither a palette tile nor a liftable puzzle
                    // tile. touchUp always resets it to null, so no stale tile carries over.
                    if (mSelectedTile != null) {

                        // we are dragging
                        mDragging = true;

                        // size and position the tile
                        mSelectedTile.setSize(
                                mPuzzle.getGridSize(),
                                mPuzzle.getGridSize());
                        // The tile is centred horizontally on the touch and its bottom edge sits
                        // at the touch height, so it shows above the finger. With a grid size of
                        // 60 and a touch at (300, 200), it spans x 270–330 and y 200–260.
                        mSelectedTile.setPosition(
                                v.x - (mSelectedTile.getWidth() / 2),
                                v.y);

                        // add the tile to the stage, this will allow it to move around with the user's touch
                        mStage.addActor(mSelectedTile);

                        // re-check the maths on the puzzle
                        mPuzzle.checkMaths();
                    }
                }
                return true;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {

                // check if we are dragging
                if (mDragging) {

                    // remove the tile from the stage
                    mSelectedTile.remove();

                    // get touch location
                    final Vector3 v = new Vector3(screenX, screenY, 0);
                    mStage.getViewport().unproject(v);

                    // if the tile is being left on top of the puzzle, update the puzzle data
                    boolean puzzleChanged = mPuzzle.setTile(
                            mSelectedTile.getX() + mSelectedTile.getWidth() / 2,
                            mSelectedTile.getY() + mSelectedTile.getHeight() / 2,
                            mSelectedTile);
                    // An unchanged puzzle keeps its solution. Only an accepted drop clears it.
                    if (puzzleChanged) {

                        // solution no longer valid
                        mSolution = null;

                        // re-check the maths on the puzzle
                        mPuzzle.checkMaths();
                    }

                    // dragging complete
                    mDragging = false;

                    // clear selected tile reference as that was a local tile created for dragging
                    mSelectedTile = null;
                    // The drop is reported as handled only when a drag was in progress. Otherwise
                    // the release passes on unconsumed.
                    return true;
                }
                return false;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                if (mDragging) {
                    final Vector3 v = new Vector3(screenX, screenY, 0);
                    mStage.getViewport().unproject(v);

                    // move the tile
                    mSelectedTile.setPosition(
                            v.x - (mSelectedTile.getWidth() / 2),
                            v.y);
                }
                return false;
            }
        });

        // set input processor
        Gdx.input.setInputProcessor(multiplexer);

        // catch back key
        Gdx.input.setCatchBackKey(true);
    }

    /**
     * Create a new puzzle.
     */
    private void createNew() {

        // selector for rows
        final Label rowsValueLabel = new Label("11", ThinkBoxGame.UISkin);
        rowsValueLabel.setAlignment(Align.center);
        ImageButton rowsLeft = new ImageButton(new TextureRegionDrawable(ThinkBoxGame.TextureAtlas.findRegion("blue_sliderLeft")));
        rowsLeft.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The value is clamped to 5–15. Pressing left at 5 gives max(5, 4) = 5.
                int currentValue = Integer.valueOf(rowsValueLabel.getText().toString());
                rowsValueLabel.setText(String.valueOf(Math.max(5, currentValue - 1)));
            }
        });
        ImageButton rowsRight = new ImageButton(new TextureRegionDrawable(ThinkBoxGame.TextureAtlas.findRegion("blue_sliderRight")));
        rowsRight.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                int currentValue = Integer.valueOf(rowsValueLabel.getText().toString());
                // Pressing right at 15 gives min(15, 16) = 15.
                rowsValueLabel.setText(String.valueOf(Math.min(15, currentValue + 1)));
            }
        });
        rowsLeft.setSize(28,39);
        rowsRight.setSize(28,39);

        // selector for columns
        final Label columnsValueLabel = new Label("11", ThinkBoxGame.UISkin);
        columnsValueLabel.setAlignment(Align.center);
        ImageButton columnsLeft = new ImageButton(new TextureRegionDrawable(ThinkBoxGame.TextureAtlas.findRegion("blue_sliderLeft")));
        columnsLeft.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                int currentValue = Integer.valueOf(columnsValueLabel.getText().toString());
                columnsValueLabel.setText(String.valueOf(Math.max(5, currentValue - 1)));
            }
        });
        ImageButton columnsRight = new ImageButton(new TextureRegionDrawable(ThinkBoxGame.TextureAtlas.findRegion("blue_sliderRight")));
        columnsRight.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                int currentValue = Integer.valueOf(columnsValueLabel.getText().toString());
                columnsValueLabel.setText(String.valueOf(Math.min(15, currentValue + 1)));
            }
        });
        columnsLeft.setSize(28,39);
        columnsRight.setSize(28,39);

        // dialog for creating new puzzle
        final Label rowsLabel = new Label("Rows - ", ThinkBoxGame.UISkin);
        final Label columnsLabel = new Label("Columns - ", ThinkBoxGame.UISkin);
        Dialog dialog = new Dialog("New Puzzle", ThinkBoxGame.UISkin) {
            public void result(Object obj) {
                // The dialog has a single OK button, so any result applies the size. Note the
                // argument order to clearPuzzle: columns first, then rows.
                int rows = Integer.valueOf(rowsValueLabel.getText().toString());
                int columns = Integer.valueOf(columnsValueLabel.getText().toString());
                mPuzzle.clearPuzzle(columns, rows);

                // position puzzle
                mPuzzle.setX(ThinkBoxGame.VIRTUAL_HEIGHT / 2 - mPuzzle.getWidth() / 2);
                mPuzzle.setY((ThinkBoxGame.VIRTUAL_HEIGHT - mPuzzle.getHeight()) / 2);
            }
        };
        dialog.setMovable(false);
        dialog.button("OK");
        // Every cell defaults to 50×50. The text labels override the width with their own so they
        // are not cut off.
        dialog.getContentTable().defaults().size(50);
        dialog.getContentTable().add(rowsLabel).width(rowsLabel.getWidth()).align(Align.right);
        dialog.getContentTable().add(rowsLeft);
        dialog.getContentTable().add(rowsValueLabel);
        dialog.getContentTable().add(rowsRight);
        dialog.getContentTable().row();
        dialog.getContentTable().add(columnsLabel).width(columnsLabel.getWidth()).align(Align.right);
        dialog.getContentTable().add(columnsLeft);
        dialog.getContentTable().add(columnsValueLabel);
        dialog.getContentTable().add(columnsRight);
        dialog.show(mStage);
    }

    /**
     * Submit the puzzle to an online service if the user is signed in.
     */
    private void displaySubmitDialog() {

        // Every submission uses this fixed name.
        final String puzzleName = "new puzzle";

        // post the puzzle to a web service
        if (ThinkBoxGame.PlayServicesController.isSignedIn()) {

            // get the current player id
            String userId = ThinkBoxGame.PlayServicesController.getCurrentPlayerId();

            // setup json
            StringWriter jsonString = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(jsonString);

            // json puzzle data
            try {
                // The solution is non-null here, because the share button only calls this once the
                // puzzle is solved.
                jsonWriter.object()
                        .name("userId").value(userId)
                        .name("name").value(puzzleName)
                        .name("columns").value(mPuzzle.getColumnCount())
                        .name("rows").value(mPuzzle.getRowCount())
                        .name("layout").value(mPuzzle.toString())
                        .name("solution").value(mSolution)
                        .close();
            } catch (IOException e) {
                Gdx.app.log(TAG, "Error submitting puzzle: " + e.getMessage());
                e.printStackTrace();
            }

            // Request id 0 is fixed. All three callbacks only log, so the user gets no feedback on
            // the result.
            NetworkRequest.postJSON(0 ,ThinkBoxGame.URL_SUBMIT, jsonString.toString(), new NetworkResultListener() {
                @Override
                public void onSuccess(int requestId, String result) {
                    Gdx.app.log(TAG, "puzzle submission success: " + result);
                }

                @Override
                public void onError(int requestId, String errorMessage) {
                    Gdx.app.log(TAG, "Error submitting puzzle: " + errorMessage);
                }

                @Override
                public void onCancelled(int requestId) {
                    Gdx.app.log(TAG, "puzzle submission cancelled");
                }
            });
        }
    }

    /**
     * Show a dialog to display the puzzle as a string
     */
    private void displayPuzzleStringDialog() {

        // view puzzle as string dialog
        Label puzzleLabel = new Label("Copy the text below and send it to friends\nThey can paste it in the load dialog\non the level select screen to play this puzzle.", ThinkBoxGame.UISkin);
        // A text area lets the user select and copy the puzzle string.
        TextArea puzzleInput = new TextArea(mPuzzle.toString(),ThinkBoxGame.UISkin);

        Dialog diag = new Dialog("Puzzle", ThinkBoxGame.UISkin);
        diag.setMovable(false);
        diag.button("Done",false);
        diag.getContentTable().defaults();
        diag.getContentTable().add(puzzleLabel).width(puzzleLabel.getWidth());
        diag.getContentTable().row();
        diag.getContentTable().add(puzzleInput).width(650).height(250);
        diag.show(mStage);
    }

    /**
     * Show the screen.
     */
    @Override
    public void show() {

    }

    /**
     * Render the screen.
     *
     * @param delta time since last render
     */
    @Override
    public void render(float delta) {

        // clear the screen
        Gdx.gl20.glClearColor(0.24f,0.39f,0.54f,0);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // update and draw the stage
        mStage.act();
        mStage.draw();
    }

    /**
     * Screen was resized, update the screen viewport.
     *
     * @param width screen width
     * @param height screen height
     */
    @Override
    public void resize(int width, int height) {
        // Touch handlers unproject through this viewport, so it has to follow every window size
        // change, or drops land in the wrong cell.
        mStage.getViewport().update(width, height);
    }

    /**
     * Pause the screen.
     */
    @Override
    public void pause() {

    }

    /**
     * Resume the screen.
     */
    @Override
    public void resume() {

    }

    /**
     * Hide the screen, used to save data.
     */
    @Override
    public void hide() {

        // Leaving the screen always saves the puzzle, solved or not. The solution itself is not
        // saved here.
        UserDataManager.saveCustomPuzzle(mPuzzle);
    }

    /**
     * Dispose the screen.
     */
    @Override
    public void dispose() {
        mStage.dispose();
    }
}
