/*
 * Shows one level set at a time as a grid of puzzle buttons, read from levels/<n>/info, and lets
 * the player slide to neighbouring sets or open a puzzle. The constructor builds the fixed widgets
 * first, then fills the button table, then installs input, because loading needs the title label
 * and arrow buttons to exist. Arrow clicks and the left and right keys change mCurrentSet, update
 * arrow visibility, and run a slide that rebuilds the table while it is off screen. The
 * mChangingSet flag blocks set changes and puzzle taps until the slide ends.
 */
package com.dorronor.thinkbox.Screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.dorronor.thinkbox.ThinkBoxGame.PlayServicesController;
import static com.dorronor.thinkbox.ThinkBoxGame.TextureAtlas;
import static com.dorronor.thinkbox.ThinkBoxGame.UISkin;
import static com.dorronor.thinkbox.ThinkBoxGame.VIRTUAL_HEIGHT;
import static com.dorronor.thinkbox.ThinkBoxGame.VIRTUAL_WIDTH;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.dorronor.thinkbox.ThinkBoxGame;
import com.dorronor.thinkbox.UserDataManager;

import java.io.BufferedReader;
import java.io.IOException;

public class LevelSelectScreen implements Screen {

    private ThinkBoxGame mGame;
    private Stage mStage;
    private Table mLevelButtonsTable = new Table();
    private Label mSetTitle;
    private Button mLeftButton;
    private Button mRightButton;
    /**
     * Index of the shown set, matching a levels/<n>/ directory; the arrows step it by one.
     */
    private int mCurrentSet = 0;
    /**
     * Set while a slide animation runs and cleared by mCompleteAction; both arrow paths and every
     * level button check it, so a second change cannot start halfway through.
     */
    private boolean mChangingSet = false;
    /**
     * Last sign-in state shown on mSigninButton; render compares it with the live state each frame
     * and swaps the image only when they differ.
     */
    private boolean mSignedin = false;
    private Image mSigninButton;
    /**
     * Group of the first unlocked puzzle followed by a locked one, shaken when a locked puzzle is
     * tapped; null when no such puzzle exists in the current set.
     */
    private Group mNextLevel = null;
    /**
     * Step in both slide sequences that rebuilds the table once it is off screen, so the player
     * never sees the old buttons change. One instance is reused by every slide, which mChangingSet
     * keeps from overlapping.
     */
    private Action mLoadDataAction = new Action() {

        @Override
        public boolean act(float delta) {
            loadLevelSet();
            return true;
        }
    };
    /**
     * Last step of each slide sequence; clearing the flag here, not when the slide starts, keeps
     * input blocked for the full 0.8 seconds of movement.
     */
    private Action mCompleteAction = new Action() {

        @Override
        public boolean act(float delta) {
            mChangingSet = false;
            return true;
        }
    };

    /**
     * Order matters: setupLayout creates mSetTitle and the arrow buttons that loadLevelSet and
     * checkNextAndPreviousSet use, and setupControls only then takes over input.
     */
    public LevelSelectScreen(ThinkBoxGame game, int puzzleSet) {
        mGame = game;
        mStage = new Stage(new FitViewport(VIRTUAL_WIDTH, VIRTUAL_HEIGHT));

        mCurrentSet = puzzleSet;
        setupLayout();
        loadLevelSet();
        setupControls();
    }

    public void setupLayout() {
        // Only Android gets the sign-in and rate buttons; WebGL, Desktop and every other type get
        // the level editor and custom puzzle buttons.
        switch (Gdx.app.getType()) {
            case Android:
                setupAndroidLayout();
                break;
            case WebGL:
                setupHTMLLayout();
                break;
            case Desktop:
            default:
                setupHTMLLayout();
                break;
        }

        Image title = new Image(TextureAtlas.findRegion("title"));
        // Centres the title image horizontally and sets its top edge flush with the top of the
        // virtual screen.
        title.setX(VIRTUAL_WIDTH / 2 - title.getWidth() / 2);
        title.setY(VIRTUAL_HEIGHT - title.getHeight());

        mStage.addActor(title);

        mSetTitle = new Label("THINK BOX", UISkin, "gothic");
        mSetTitle.setWidth(VIRTUAL_WIDTH);
        mSetTitle.setX(0);
        // Places the set name four of its own heights above the bottom edge.
        mSetTitle.setY(mSetTitle.getHeight() * 4);
        mSetTitle.setAlignment(Align.center);

        mStage.addActor(mSetTitle);

        //Level buttons
        mLevelButtonsTable.setFillParent(true);

        mStage.addActor(mLevelButtonsTable);

        //Left and right buttons
        mLeftButton = new Button(new TextureRegionDrawable(TextureAtlas.findRegion("blue_sliderLeft")));
        // A capture listener fires while the event travels down to the target, so the click is
        // handled before any child listeners see it.
        mLeftButton.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showPreviousSet();
            }
        });
        mLeftButton.setHeight(100);
        // With the height forced to 100, this puts the arrow's middle at the vertical centre of
        // the screen.
        mLeftButton.setY(VIRTUAL_HEIGHT / 2 - mLeftButton.getHeight() / 2);
        mLeftButton.setX(10);

        mStage.addActor(mLeftButton);

        mRightButton = new Button(new TextureRegionDrawable(TextureAtlas.findRegion("blue_sliderRight")));
        mRightButton.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showNextSet();
            }
        });
        mRightButton.setHeight(100);
        mRightButton.setY(VIRTUAL_HEIGHT / 2 - mRightButton.getHeight() / 2);
        mRightButton.setX(VIRTUAL_WIDTH - mRightButton.getWidth() - 10);

        mStage.addActor(mRightButton);

        // Hides whichever arrow has no set directory beyond it before the first set is shown.
        checkNextAndPreviousSet();
    }

    private void setupAndroidLayout() {
        //Sign In Button
        if (PlayServicesController.isSignedIn()) {
            mSigninButton = new Image(TextureAtlas.findRegion("signout"));
            mSignedin = true;
        } else {
            mSigninButton = new Image(TextureAtlas.findRegion("signin"));
            mSignedin = false;
        }
        mSigninButton.setHeight(53);
        mSigninButton.setWidth(181);
        mSigninButton.setY(10);
        mSigninButton.setX(VIRTUAL_WIDTH - mSigninButton.getWidth() - 10);
        // Toggles on the live state rather than mSignedin, so a click always acts on the real
        // session even before render has updated the image.
        mSigninButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (PlayServicesController.isSignedIn()) {
                    PlayServicesController.logoff();
                } else {
                    PlayServicesController.logon();
                }
            }
        });

        mStage.addActor(mSigninButton);

        //Rate button
        Image rateButton = new Image(TextureAtlas.findRegion("rateIcon"));
        rateButton.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PlayServicesController.openPlayStore();
            }
        });
        rateButton.setY(10);
        rateButton.setX(10);

        mStage.addActor(rateButton);
    }

    private void setupHTMLLayout() {
        //Level Editor button
        Image levelEditorButton = new Image(TextureAtlas.findRegion("editIcon"));
        levelEditorButton.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                mGame.setLevelEditorScreen(false);
            }
        });
        // The level editor button ends 10 units left of the centre line and the custom puzzle
        // button starts 5 units right of it, so the pair sits around the middle.
        levelEditorButton.setX(VIRTUAL_WIDTH / 2 - levelEditorButton.getWidth() - 10);
        levelEditorButton.setY(10);

        mStage.addActor(levelEditorButton);

        //Load custom button
        Image loadCustomButton = new Image(TextureAtlas.findRegion("loadCustomIcon"));
        loadCustomButton.addCaptureListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Label puzzleLabel = new Label("Paste custom puzzle below", UISkin);
                final TextArea puzzleInput = new TextArea("", UISkin);
                Dialog dialog = new Dialog("Load Puzzle", UISkin) {
                    @Override
                    public void result(Object load) {
                        // The dialog passes the object given to button(), true for Load and false
                        // for Cancel; an empty paste is ignored and the dialog just closes.
                        final String puzzleString = puzzleInput.getText();

                        if ((Boolean) load && !puzzleString.isEmpty()) {
                            mGame.setLevelScreen(puzzleString);
                        }
                    }
                };

                dialog.setMovable(false);
                dialog.button("Load", true);
                dialog.button("Cancel", false);

                // Sets a default cell size of 50 for the content table; the explicit width and
                // height on the two cells then override it.
                dialog.getContentTable().defaults().size(50);
                dialog.getContentTable().add(puzzleLabel).width(puzzleLabel.getWidth());
                dialog.getContentTable().row();
                dialog.getContentTable().add(puzzleInput).width(450).height(250);

                dialog.show(mStage);
            }
        });
        loadCustomButton.setWidth(levelEditorButton.getWidth());
        loadCustomButton.setX(VIRTUAL_WIDTH / 2 + 5);
        loadCustomButton.setY(10);

        mStage.addActor(loadCustomButton);
    }

    private void showNextSet() {
        // The visibility check also guards the keyboard path, since the right key reaches here
        // even when no next set exists.
        if (!mChangingSet && mRightButton.isVisible()) {
            //Process the level sets
            mCurrentSet++;
            checkNextAndPreviousSet();
            //Animate the transition
            mChangingSet = true;

            MoveToAction slideOut = new MoveToAction();
            slideOut.setDuration(0.4f);
            // Example: with the table at x 0 and a virtual width of 800, it slides out to -800,
            // jumps to 800 with no duration, then slides back to 800/2 - 800/2 = 0.
            slideOut.setPosition(-VIRTUAL_WIDTH + mLevelButtonsTable.getX(), mLevelButtonsTable.getY());
            slideOut.setInterpolation(Interpolation.linear);

            MoveToAction changeSide = new MoveToAction();
            changeSide.setPosition(VIRTUAL_WIDTH + mLevelButtonsTable.getX(), mLevelButtonsTable.getY());

            MoveToAction slideIn = new MoveToAction();
            slideIn.setDuration(0.4f);
            slideIn.setPosition(VIRTUAL_WIDTH / 2 - mLevelButtonsTable.getWidth() / 2, mLevelButtonsTable.getY());
            slideIn.setInterpolation(Interpolation.linear);

            // Runs in order: slide left off screen, jump to the right side, rebuild the buttons,
            // slide in, then clear mChangingSet.
            SequenceAction sequenceAction = new SequenceAction(slideOut, changeSide, mLoadDataAction, slideIn, mCompleteAction);

            mLevelButtonsTable.addAction(sequenceAction);
        }
    }

    private void showPreviousSet() {
        // Same as showNextSet with directions swapped: the table leaves to the right and enters
        // from the left.
        if (!mChangingSet && mLeftButton.isVisible()) {
            //Process the level sets
            mCurrentSet--;
            checkNextAndPreviousSet();
            //Animate the transition
            mChangingSet = true;

            MoveToAction slideOut = new MoveToAction();
            slideOut.setDuration(0.4f);
            slideOut.setPosition(VIRTUAL_WIDTH + mLevelButtonsTable.getX(), mLevelButtonsTable.getY());
            slideOut.setInterpolation(Interpolation.linear);

            MoveToAction changeSide = new MoveToAction();
            changeSide.setPosition(-VIRTUAL_WIDTH + mLevelButtonsTable.getX(), mLevelButtonsTable.getY());

            MoveToAction slideIn = new MoveToAction();
            slideIn.setDuration(0.4f);
            slideIn.setPosition(VIRTUAL_WIDTH / 2 - mLevelButtonsTable.getWidth() / 2, mLevelButtonsTable.getY());
            slideIn.setInterpolation(Interpolation.linear);

            SequenceAction sequenceAction = new SequenceAction(slideOut, changeSide, mLoadDataAction, slideIn, mCompleteAction);

            mLevelButtonsTable.addAction(sequenceAction);
        }
    }

    /**
     * A set counts as present when its directory exists among the internal files, so set numbers
     * must be consecutive; a gap hides the arrow past it.
     */
    private void checkNextAndPreviousSet() {
        //Check if next directory exists
        FileHandle file = Gdx.files.internal("levels/" + (mCurrentSet + 1) + "/");

        if (!file.isDirectory()) {
            mRightButton.setVisible(false);
        } else {
            mRightButton.setVisible(true);
        }

        //Check if previous directory exists
        file = Gdx.files.internal("levels/" + (mCurrentSet - 1) + "/");

        if (!file.isDirectory()) {
            mLeftButton.setVisible(false);
        } else {
            mLeftButton.setVisible(true);
        }
    }

    /**
     * Reads the info file as three lines: the set title, the number of levels, and how many
     * buttons go in a row. Example: 10 levels with 4 per row give rows of 4, 4 and 2.
     */
    private void loadLevelSet() {
        try {
            // Cleared first so the shake target always belongs to the set being built, never the
            // previous one.
            mNextLevel = null;

            //Get the puzzlesets info file to get initial puzzle information
            FileHandle file = Gdx.files.internal("levels/" + mCurrentSet + "/info");
            BufferedReader reader = new BufferedReader(file.reader());

            //Extract set name information and apply it to Labels
            mSetTitle.setText(reader.readLine());

            final int levelCount = Integer.parseInt(reader.readLine()); //Number of levels in the set
            int rowCount = Integer.parseInt(reader.readLine()); //Number of buttons in a row
            reader.close();

            //Clear any previous children that may be in the button table
            mLevelButtonsTable.clearChildren();

            //Create the level buttons
            Image perfectGlowImage;
            int i = 0;
            TextureRegionDrawable buttonTextureSkipped = new TextureRegionDrawable(TextureAtlas.findRegion("levelSkippedButton"));
            TextureRegionDrawable buttonTextureUnlocked = new TextureRegionDrawable(TextureAtlas.findRegion("levelUnlockedButton"));
            TextureRegionDrawable buttonTextureLocked = new TextureRegionDrawable(TextureAtlas.findRegion("levelLockedButton"));
            TextureRegionDrawable buttonTextureGold = new TextureRegionDrawable(TextureAtlas.findRegion("levelGoldButton"));
            TextureRegionDrawable buttonTexturePerfect = new TextureRegionDrawable(TextureAtlas.findRegion("perfectGlow"));

            // The inner loop fills one row and also stops when levels run out, so the last row can
            // be short; the outer loop then ends that row.
            while (i < levelCount) {
                for (int j = 0; j < rowCount && i < levelCount; j++, i++) {
                    //Copy level to variable to give to listener
                    final int level = i;

                    Label levelNumber = new Label(String.valueOf(level + 1), UISkin, "gothic");

                    //Get the rating of the puzzle and use that to determine the look of the levelButton
                    ImageButton levelButton = null;
                    boolean perfect = false;
                    // A locked puzzle always gets the locked look regardless of its stored rating.
                    if (UserDataManager.isPuzzleLocked(mCurrentSet, level)) {
                        levelButton = new ImageButton(buttonTextureLocked);
                        levelNumber.setColor(Color.GRAY);
                    } else {
                        switch (UserDataManager.getPuzzleRating(mCurrentSet, level)) {
                            case PERFECT:
                                perfect = true;
                            //Notice no break statement. Perfect should use the gold button
                            case GOLD:
                                levelButton = new ImageButton(buttonTextureGold);
                                break;
                            case PASS:
                            case INCOMPLETE:
                                levelButton = new ImageButton(buttonTextureUnlocked);
                                break;
                            case SKIPPED:
                                levelButton = new ImageButton(buttonTextureSkipped);
                        }
                    }
                    // The lock state is read again at click time rather than at build time.
                    levelButton.addCaptureListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            if (!mChangingSet) {
                                if (!UserDataManager.isPuzzleLocked(mCurrentSet, level)) {
                                    mGame.setLevelScreen(mCurrentSet, level);
                                } else {
                                    //Locked puzzle. Shake the next unlocked puzzle
                                    if (mNextLevel != null && mNextLevel.getActions().size == 0) {
                                        SequenceAction wiggle = sequence(rotateTo(-10, 0.05f), rotateTo(10, 0.1f), rotateTo(0, 0.05f));
                                        mNextLevel.addAction(repeat(3, wiggle));
                                    }
                                }
                            }
                        }
                    });

                    //Setup levelNumber
                    levelNumber.setSize(levelButton.getWidth(), levelButton.getHeight());
                    levelNumber.setAlignment(Align.center);
                    // The number label sits on top of the button, so it must ignore touches for
                    // taps to reach the button beneath.
                    levelNumber.setTouchable(Touchable.disabled);

                    //Setup group
                    Group group = new Group();
                    group.setSize(levelButton.getWidth(), levelButton.getHeight());

                    //Add stuff to group
                    group.addActor(levelButton);
                    group.addActor(levelNumber);
                    if (perfect) {
                        perfectGlowImage = new Image(buttonTexturePerfect);
                        // Centres the glow on the button; a glow larger than the button gets a
                        // negative offset, e.g. a 140 glow on a 100 button sits at -20 and
                        // overhangs 20 on each side.
                        perfectGlowImage.setX((levelButton.getWidth() - perfectGlowImage.getWidth()) / 2);
                        perfectGlowImage.setY((levelButton.getHeight() - perfectGlowImage.getHeight()) / 2);
                        perfectGlowImage.setTouchable(Touchable.disabled);
                        group.addActor(perfectGlowImage);
                    }

                    //Add button to levelSetTable
                    mLevelButtonsTable.add(group).pad(20);

                    //Remember the last unlocked level that is followed by a locked one
                    if (mNextLevel == null && !UserDataManager.isPuzzleLocked(mCurrentSet, i) && i + 1 < levelCount && UserDataManager.isPuzzleLocked(mCurrentSet, i + 1)) {
                        mNextLevel = group;
                        // Rotation pivots on this origin, so the wiggle turns the group about its
                        // centre instead of its corner.
                        mNextLevel.setOrigin(Align.center);
                    }
                }

                //Start a new row
                mLevelButtonsTable.row();
            }
        } catch (IOException ex) {
            ex.printStackTrace();

            //Display dialog to warn the player
            Dialog dialog = new Dialog("Error", UISkin) {
                @Override
                public void result(Object leave) {
                    // Any choice in the error dialog closes the whole application.
                    Gdx.app.exit();
                }
            };

            dialog.setMovable(false);
            dialog.text("Encountered problem reading from file");
            dialog.button("OK", true);

            dialog.show(mStage);
        }
    }

    private void setupControls() {
        //Setup the input multiplexer
        InputMultiplexer multiplexer = new InputMultiplexer();

        // The stage gets events first, so widgets handle touches before the key handler below.
        multiplexer.addProcessor(mStage);
        multiplexer.addProcessor(new InputAdapter() {

            @Override
            public boolean keyDown(int keycode) {
                switch (keycode) {
                    case Keys.LEFT:
                        showPreviousSet();
                        break;
                    case Keys.RIGHT:
                        showNextSet();
                        break;
                    case Keys.BACK:
                    case Keys.ESCAPE:
                        // Both Android back and Escape quit the app from this screen.
                        Gdx.app.exit();
                }
                return true;
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Returns false so touches stay unhandled here and are left to the stage.
                return false;
            }
        });

        Gdx.input.setInputProcessor(multiplexer);
        // Without this, Android would handle the back key itself instead of delivering it to
        // keyDown.
        Gdx.input.setCatchBackKey(true);
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {
        Gdx.gl20.glClearColor(0.24f, 0.39f, 0.54f, 0);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        //Check if signed in
        if (PlayServicesController.isSignedIn() != mSignedin) {
            if (PlayServicesController.isSignedIn()) {
                mSigninButton.setDrawable(new TextureRegionDrawable(TextureAtlas.findRegion("signout")));
                mSignedin = true;
            } else {
                mSigninButton.setDrawable(new TextureRegionDrawable(TextureAtlas.findRegion("signin")));
                mSignedin = false;
            }
        }

        // Runs the actions of every actor, including the slide sequences and wiggles, before
        // drawing.
        mStage.act();
        mStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Updates the fit viewport so the virtual area scales to the new window and keeps its
        // aspect ratio.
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
        // Frees the stage and its batch; the textures come from the shared atlas and skin, which
        // this screen does not dispose.
        mStage.dispose();
    }
}
