/*
 * Runs one puzzle session as a libGDX screen. It builds a scene2d stage holding the puzzle board,
 * a cross of direction buttons, undo, restart, back and hint icons, and a move counter, then
 * routes stage clicks, arrow and back keys and fling gestures into doMove. Three constructors
 * choose a mode: a numbered level read from the level files, a custom puzzle tested from the
 * editor, or a custom puzzle built from a string; the mode flags must be set before setupLayout
 * runs, because it reads them. When a move solves the puzzle, ShowSolvedPopup rates the result,
 * stores progress through UserDataManager, unlocks achievements, may post the solution and offers
 * a retry or the level found by checkNextPuzzle. Help, hint, skip, restart and leave flows are
 * Dialogs on the same stage whose result callbacks change screens through the game object.
 */
package com.dorronor.thinkbox.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureListener;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.dorronor.thinkbox.Direction;
import com.dorronor.thinkbox.Interfaces.PlayServices;
import com.dorronor.thinkbox.NetworkRequest;
import com.dorronor.thinkbox.Puzzle;
import com.dorronor.thinkbox.Rating;
import com.dorronor.thinkbox.ThinkBoxGame;
import com.dorronor.thinkbox.UserDataManager;
import com.dorronor.thinkbox.Util.TextUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

public class LevelScreen implements Screen
{
	private final static String TAG = LevelScreen.class.getName();

	// Puzzle identification
	
	private int mPuzzleId;
	/**
	 * Level set and index within it. Both are -1 for a puzzle built from a string and keep their
	 * default 0 in editor-test mode; they pick the level, hint and image files and index the
	 * per-set achievement arrays.
	 */
	private int mPuzzleSet;
	/**
	 * Where play continues after this puzzle, filled by checkNextPuzzle only in the numbered-level
	 * constructor. Both are -1 when no later level or set exists, which the skip and solved
	 * dialogs treat as a return to level select.
	 */
	private int mNextSet;
	private int mNextPuzzle;
	
	// Misc
	
	private Stage mStage;
	private ThinkBoxGame mGame;
	/**
	 * Starts as an empty Puzzle so the screen still has a board to lay out when reading a level
	 * file fails.
	 */
	private Puzzle mPuzzle = new Puzzle();
	private Label mMoveCountLabel;
	private Group mControlGroup = new Group();
	private Image mHintButton;
	/**
	 * Mode flags: testing means the puzzle came from the editor and leaving or solving returns
	 * there; playing means a custom puzzle from a string. Either one hides the hint button and
	 * skips rating, saving and submission.
	 */
	private boolean mTestingCustom = false;
	private boolean mPlayingCustom = false;
	/**
	 * Count shown after the slash in the counter, chosen by checkRatingTarget as the gold or
	 * perfect target.
	 */
	private int mMovesTarget = 0;
	/**
	 * Per-instance flags: the first use of each hint shows an ad, and the second hint button
	 * appears only once the first hint was taken. A new LevelScreen starts both false again.
	 */
	private boolean mReceivedFirstHint = false;
	private boolean mReceivedSecondHint = false;
	
	/**
	 * Editor test mode: the puzzle comes from the saved custom puzzle, and the flag is set before
	 * setupLayout reads it. No ad preload or next-puzzle lookup happens here.
	 */
	public LevelScreen(ThinkBoxGame game)
	{
		mGame = game;
		mTestingCustom = true;
		// FitViewport keeps the virtual size's aspect ratio; every layout figure below is in those
		// virtual units.
		mStage = new Stage(new FitViewport(ThinkBoxGame.VIRTUAL_WIDTH, ThinkBoxGame.VIRTUAL_HEIGHT));
		mPuzzle = new Puzzle(UserDataManager.loadCustomPuzzle());
		setupLayout();
		setupControls();
	}
	
	/**
	 * Numbered-level mode. checkNextPuzzle runs last and fills the next set and puzzle used by the
	 * skip and solved dialogs.
	 */
	public LevelScreen(ThinkBoxGame game, int set, int level)
	{
		ThinkBoxGame.AdController.load();

		mGame = game;
		mPuzzleId = level;
		mPuzzleSet = set;
		mStage = new Stage(new FitViewport(ThinkBoxGame.VIRTUAL_WIDTH, ThinkBoxGame.VIRTUAL_HEIGHT));
		
		try
		{
			// Puzzle receives the set and index as strings and reads the level file itself; on
			// IOException the field keeps its empty Puzzle.
			mPuzzle = new Puzzle(String.valueOf(mPuzzleSet), String.valueOf(mPuzzleId));
		}
		catch (IOException ex)
		{
			// show a dialog when this fails and exit once it is confirmed
			Dialog dialog = new Dialog("Error", ThinkBoxGame.UISkin)
			{
				// Any answer exits the application, since the level could not be loaded.
				@Override
				public void result(Object obj)
				{
					Gdx.app.exit();
				}
			};
			
			dialog.setMovable(false);
			dialog.text("Encountered problem reading from file");                        
            dialog.button("OK", true);
            dialog.show(mStage);
            
			Gdx.app.error(TAG, "could not read level file: " + set + ":" + level, ex);
		}
		
		// Layout and input are still built after a failed load, so the error dialog on the stage
		// can be drawn and clicked.
		setupLayout();
		setupControls();
		checkNextPuzzle();
	}
	
	public LevelScreen(ThinkBoxGame game, String customString)
	{
		mGame = game;
		mPlayingCustom = true;
		mStage = new Stage(new FitViewport(ThinkBoxGame.VIRTUAL_WIDTH, ThinkBoxGame.VIRTUAL_HEIGHT));
		// Set and id of -1 keep the tutorial dialogs and hint flashing off; the mode flag hides
		// the hint button.
		mPuzzle = new Puzzle(customString);
		mPuzzleSet = -1;
		mPuzzleId = -1;
		setupLayout();
		setupControls();
	}
	
	/**
	 * Builds every actor on the stage. The virtual area is split into a square of side
	 * VIRTUAL_HEIGHT on the left for the board and a strip VIRTUAL_WIDTH minus VIRTUAL_HEIGHT wide
	 * on the right for the controls.
	 */
	private void setupLayout()
	{
		// Background
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		// A 1x1 pixel of the clear colour is stretched into a background reaching 200 units past
		// each edge of the virtual area; the pixmap can be disposed once the Texture has been made
		// from it.
		pixmap.setColor(0.24f, 0.39f, 0.54f, 1);
		pixmap.fill();
		Texture texture = new Texture(pixmap);
		pixmap.dispose();
		Image background = new Image(texture);
		background.setPosition( -200, -200);
		background.setWidth(ThinkBoxGame.VIRTUAL_WIDTH + 400);
		background.setHeight(ThinkBoxGame.VIRTUAL_HEIGHT + 400);
		mStage.addActor(background);
		
		// Must run before the counter label is built, since the label text uses the target it
		// sets.
		checkRatingTarget();
		
		// Move target label
		mMoveCountLabel = new Label("Moves: 000/" + TextUtil.intToZeroPaddedString(mMovesTarget, 3), ThinkBoxGame.UISkin);
		// Centres the label in the right strip, using the width it took from its placeholder text.
		// If the virtual size were 1280 by 720, the strip would be 560 wide and the label centre
		// would sit at 720 + 280 = 1000.
		mMoveCountLabel.setX(ThinkBoxGame.VIRTUAL_HEIGHT + (ThinkBoxGame.VIRTUAL_WIDTH - ThinkBoxGame.VIRTUAL_HEIGHT) / 2 - mMoveCountLabel.getWidth() / 2);
		mMoveCountLabel.setY(ThinkBoxGame.VIRTUAL_HEIGHT - mMoveCountLabel.getHeight());
		
		// Setup controls
		ImageButton upButton = new ImageButton(new TextureRegionDrawable(ThinkBoxGame.TextureAtlas.findRegion("blue_sliderUp")));
        // Capture listeners handle the click before the button's own listeners; each arrow feeds
        // the same doMove as keys and flings.
        upButton.addCaptureListener(
                new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y){
            	doMove(Direction.UP);
            }

        });
		
		ImageButton downButton = new ImageButton(new TextureRegionDrawable(ThinkBoxGame.TextureAtlas.findRegion("blue_sliderDown")));
		downButton.addCaptureListener(
                new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y){
            	doMove(Direction.DOWN);
            }

        });
		ImageButton leftButton = new ImageButton(new TextureRegionDrawable(ThinkBoxGame.TextureAtlas.findRegion("blue_sliderLeft")));
		leftButton.addCaptureListener(
                new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y){
            	doMove(Direction.LEFT);
            }
        });
		ImageButton rightButton = new ImageButton(new TextureRegionDrawable(ThinkBoxGame.TextureAtlas.findRegion("blue_sliderRight")));
		rightButton.addCaptureListener(
                new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y){
            	doMove(Direction.RIGHT);
            }

        });
		
		// The group is a box with 120 units between opposite buttons, and the four buttons sit at
		// the middle of its edges to form a cross.
		mControlGroup.setWidth(leftButton.getWidth() + rightButton.getWidth() + 120);
		mControlGroup.setHeight(upButton.getHeight() + downButton.getHeight() + 120);
		
		upButton.setY(mControlGroup.getHeight() - upButton.getHeight());
		upButton.setX(mControlGroup.getWidth() / 2 - upButton.getWidth() / 2);
		downButton.setY(0);
		downButton.setX(mControlGroup.getWidth() / 2 - downButton.getWidth() / 2);
		leftButton.setX(0);
		leftButton.setY(mControlGroup.getHeight() / 2 - leftButton.getHeight() / 2);
		rightButton.setX(mControlGroup.getWidth() - rightButton.getWidth());
		rightButton.setY(mControlGroup.getHeight() / 2 - rightButton.getHeight() / 2);
		
		// Add controls to control scene
		
		mControlGroup.addActor(upButton);
		mControlGroup.addActor(downButton);
		mControlGroup.addActor(leftButton);
		mControlGroup.addActor(rightButton);

		// At scale 1 the scale factors below change nothing, but they keep the centring right if
		// the scale is changed.
		float scale = 1;
		mControlGroup.setScale(scale);
		// center control group in the scene
		mControlGroup.setX(ThinkBoxGame.VIRTUAL_HEIGHT + (ThinkBoxGame.VIRTUAL_WIDTH - ThinkBoxGame.VIRTUAL_HEIGHT - mControlGroup.getWidth() * scale) / 2);
		mControlGroup.setY(ThinkBoxGame.VIRTUAL_HEIGHT / 2 - mControlGroup.getHeight() / 2 * scale);
		
		// Centres the board inside the left square of side VIRTUAL_HEIGHT.
		mPuzzle.setX(ThinkBoxGame.VIRTUAL_HEIGHT / 2 - mPuzzle.getWidth() / 2);
		mPuzzle.setY((ThinkBoxGame.VIRTUAL_HEIGHT - mPuzzle.getHeight()) / 2);
		
		// Setup undo button
		Image undoButton = new Image(ThinkBoxGame.TextureAtlas.findRegion("undoIcon"));
		undoButton.addCaptureListener(
                new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y){
            	// After undo the counter is rebuilt in the same count/target form used after a
            	// move.
            	mPuzzle.undoMove();
        		mMoveCountLabel.setText("Moves: " + TextUtil.intToZeroPaddedString(mPuzzle.getMovesCount(), 3) + "/" + TextUtil.intToZeroPaddedString(mMovesTarget, 3));
            }

        });
		// Setup back button (used when leaving)
		Image backButton; 
		// In editor test mode the back icon shows an edit symbol, because leaveScreen then returns
		// to the editor.
		if(!mTestingCustom)
		{
			backButton = new Image(ThinkBoxGame.TextureAtlas.findRegion("levelSelectIcon"));
		}
		else
		{
			backButton = new Image(ThinkBoxGame.TextureAtlas.findRegion("editIcon"));
		}
		backButton.addCaptureListener(
                new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y){
            	leaveScreen();
            }

        });
		
		// Setup the restart button
		Image restartButton = new Image(ThinkBoxGame.TextureAtlas.findRegion("restartIcon"));
		restartButton.addCaptureListener(
                new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y){
            	// Yes passes true and resets the board and counter; No passes false and the dialog
            	// just closes.
            	Dialog dialog = new Dialog("RESTART", ThinkBoxGame.UISkin)
            	{
		            @Override
		            public void result(Object obj)
		            {
		            	if((Boolean)obj)
		            	{
		            		mPuzzle.reset();
		            		mMoveCountLabel.setText("Moves: " + TextUtil.intToZeroPaddedString(mPuzzle.getMovesCount(), 3) + "/" + TextUtil.intToZeroPaddedString(mMovesTarget, 3));
		            	}
		            }
                };
            	
            	dialog.setMovable(false);
                dialog.text("Are you sure you want to restart this puzzle?");                        
                dialog.button("Yes", true);
                dialog.button("No", false);
                dialog.show(mStage);
            }

        });
		
		// Setup the hint button
		mHintButton = new Image(ThinkBoxGame.TextureAtlas.findRegion("hintIcon"));
		mHintButton.addCaptureListener(
                new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y){
            	// reset fade and stop animation
            	mHintButton.clearActions();
            	// The fade starts from whatever tint the flashing left on the icon and returns it
            	// to white over 0.2 seconds, so the flashing stops without a jump in colour.
            	ColorAction fadeAction = new ColorAction();
            	fadeAction.setColor(mHintButton.getColor());
            	fadeAction.setEndColor(new Color(1, 1, 1, 1));
            	fadeAction.setDuration(0.2f);
            	mHintButton.addAction(fadeAction);
            	
            	showHelpDialog();
            }

        });
		
		// Flashing is added only for numbered levels of set 0; custom puzzles hide the button
		// instead.
		if(!mPlayingCustom && !mTestingCustom)
		{
			if(mPuzzleSet == 0)
			{
				// color to purple
				ColorAction colorAction1 = new ColorAction();
				colorAction1.setColor(mHintButton.getColor());
				colorAction1.setEndColor(new Color(1, 0.65f, 1, 1));
				colorAction1.setDuration(0.65f);
				
				// color to white
				ColorAction colorAction2 = new ColorAction();
				colorAction2.setColor(mHintButton.getColor());
				colorAction2.setEndColor(new Color(1, 1, 1, 1));
				colorAction2.setDuration(0.65f);
				
				// pause
				MoveByAction moveAction = new MoveByAction();
				// A MoveByAction with no amount set moves nothing and only spends its one second,
				// giving the pause between flashes; one cycle lasts 0.65 + 0.65 + 1 = 2.3 seconds.
				moveAction.setDuration(1);
				SequenceAction sequence = new SequenceAction(colorAction1, colorAction2, moveAction);
				
				// do the animation of flicking color forever
				mHintButton.addAction(Actions.forever(sequence));
			}
		}
		else
		{
			// don't show hint button for custom puzzles
			mHintButton.setVisible(false);
		}
		
		// position restart, undo, back and hint buttons around the controls
		restartButton.setX(mControlGroup.getX() - restartButton.getWidth() * 0.1f);
		// The y offsets leave a quarter of each icon's height overlapping the box, with the rest
		// above the top or below the bottom; the x offsets keep 0.9 of the icon's width inside the
		// box's left or right edge.
		restartButton.setY(mControlGroup.getTop() - restartButton.getHeight() * 0.25f);
		undoButton.setX(mControlGroup.getRight() - undoButton.getWidth() * 0.9f);
		undoButton.setY(mControlGroup.getTop() - undoButton.getHeight() * 0.25f);
		backButton.setX(mControlGroup.getRight() - backButton.getWidth() * 0.9f);
		backButton.setY(mControlGroup.getY() - backButton.getHeight() * 0.75f);
		mHintButton.setX(mControlGroup.getX() - mHintButton.getWidth() * 0.1f);
		mHintButton.setY(mControlGroup.getY() - mHintButton.getHeight() * 0.75f);
		
		// add everything to the stage
		mStage.addActor(mControlGroup);
		// The order of addition sets the drawing order: the board and counter are drawn over the
		// controls, and dialogs shown later go above all of them.
		mStage.addActor(undoButton);
		mStage.addActor(restartButton);
		mStage.addActor(backButton);
		mStage.addActor(mHintButton);
		mStage.addActor(mMoveCountLabel);
		mStage.addActor(mPuzzle);
		
		// Tutorial dialogs appear only on index 0 of sets 0 and 1 in numbered-level mode, shown
		// after every actor is added so they sit on top. DONE carries no value and Enter passes
		// true; the plain Dialog has no result handler, so either one just closes it.
		if(mPuzzleId == 0 && !mTestingCustom && !mPlayingCustom)
		{
			// little tutorial information dialogs.
			if(mPuzzleSet == 0)
			{
				// tells the user what the [?] button is for at the start of the tutorial
				Dialog dialog = new Dialog("HINT", ThinkBoxGame.UISkin);
		
				dialog.setMovable(false);
			    Label label = new Label("These are the tutorial puzzles.\nUse the [?] button to get instructions for the game.", ThinkBoxGame.UISkin);
			    label.setWrap(true);
			    dialog.getContentTable().add(label).width(750);
			    dialog.button("DONE");
			    dialog.key(Keys.ENTER, true);
				dialog.show(mStage);
		    }
		    else if(mPuzzleSet == 1)
		    {
			    // Shown on the first level of the second set. Tutorial followup
			    Dialog dialog = new Dialog("HINT", ThinkBoxGame.UISkin);
		
			    dialog.setMovable(false);
			    Label label = new Label("Tutorial has finished.\nYou can now use the [?] button to get hints or skip levels.", ThinkBoxGame.UISkin);
			    label.setWrap(true);
			    dialog.getContentTable().add(label).width(750);
			    dialog.button("DONE");
			    dialog.key(Keys.ENTER, true);
				dialog.show(mStage);
		    }
        }
	}
	
	// setup keyboard and touch controls
	private void setupControls()
	{
		// Processors are asked in order, the stage first, so buttons and open dialogs see touches
		// and keys before the rest.
		InputMultiplexer multiplexer = new InputMultiplexer();
		
		multiplexer.addProcessor(mStage);
		multiplexer.addProcessor(new InputAdapter()
		{
			// Returning false lets the touch go on to the gesture detector, which needs it to
			// measure flings.
			public boolean touchDown(int x, int y, int pointer, int button)
			{
				return false;
			}
			
			@Override
			public boolean keyDown(int keycode)
			{
				// Escape and the Android back key open the leave dialog; arrow keys move.
				switch(keycode)
				{
					case Keys.ESCAPE:
					case Keys.BACK:
					{
						leaveScreen();
						break;
					}
					case Keys.UP:
					{
						doMove(Direction.UP);
						break;
					}
					case Keys.DOWN:
					{
						doMove(Direction.DOWN);
						break;
					}
					case Keys.LEFT:
					{
						doMove(Direction.LEFT);
						break;
					}
					case Keys.RIGHT:
					{
						doMove(Direction.RIGHT);
						break;
					}
				}
				// Every key is reported as handled, so no later processor sees key events.
				return true;
			}
		});
		
		multiplexer.addProcessor(new GestureDetector(new GestureListener()
		{
			@Override
			public boolean touchDown(float x, float y, int pointer, int button)
			{
				return false;
			}

			@Override
			public boolean tap(float x, float y, int count, int button)
			{
				return false;
			}

			@Override
			public boolean longPress(float x, float y)
			{
				return false;
			}

			@Override
			public boolean fling(float velocityX, float velocityY, int button)
			{
				// The larger velocity component picks the axis. Screen y grows downward, so a
				// positive velocityY is a downward fling; for example, velocities (-300, 120) give
				// LEFT.
				if(Math.abs(velocityX) > Math.abs(velocityY))
				{
					if(velocityX > 0)
					{
						doMove(Direction.RIGHT);
					}
					else
					{
						doMove(Direction.LEFT);
					}
				}
				else if(velocityY > 0)
				{
					doMove(Direction.DOWN);
				}
				else 
				{
					doMove(Direction.UP);
				}
				// Every fling is consumed, however short; the other gestures return false and do
				// nothing here.
				return true;
			}

			@Override
			public boolean pan(float x, float y, float deltaX, float deltaY)
			{
				return false;
			}

			@Override
			public boolean panStop(float x, float y, int pointer, int button)
			{
				return false;
			}

			@Override
			public boolean zoom(float initialDistance, float distance)
			{
				return false;
			}

			@Override
			public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2)
			{
				return false;
			}

			@Override
			public void pinchStop()
			{
			}}));
		
		// Input is installed in the constructor rather than in show(), so the most recently built
		// screen receives input.
		Gdx.input.setInputProcessor(multiplexer);
		// Makes the back key arrive as Keys.BACK instead of leaving the application.
		Gdx.input.setCatchBackKey(true);
	}
	
	// check target move count depending on if the player has received gold or perfect rating
	private void checkRatingTarget()
	{
		// A puzzle already rated gold or perfect gets the stricter perfect count as its target;
		// otherwise the gold count is shown. Retry in ShowSolvedPopup calls this again, so the
		// target can tighten after a better rating.
		Rating rating = UserDataManager.getPuzzleRating(mPuzzleSet, mPuzzleId);
		
		if(rating == Rating.GOLD || rating == Rating.PERFECT)
		{
			mMovesTarget = mPuzzle.getPerfectTarget();
		}
		else
		{
			mMovesTarget = mPuzzle.getGoldTarget();
		}
	}
	
	// shows image of the solved layout
	private void showHintImage()
	{
		// The achievement unlock is requested every time the image is shown.
		ThinkBoxGame.PlayServicesController.unlockAchievement(PlayServices.ACHIEVEMENT_USE_FIRST_HINT);
		
		// The solved image is the level's PNG at levels/<set>/<id>.png; a new Texture is created
		// on each call.
		Texture hintTexture = new Texture(Gdx.files.internal("levels/" + mPuzzleSet + "/" + mPuzzleId + ".png"));

		Dialog dialog = new Dialog("HINT - SOLVED LAYOUT", ThinkBoxGame.UISkin);

	    dialog.setMovable(false);
	    
	    Image hint = new Image(hintTexture);
	    // The image fills a 600 by 600 cell whatever the size of its file.
	    hint.setWidth(600);
	    hint.setHeight(600);
	    
	    dialog.getContentTable().add(hint).size(600);
	    
	    // DONE passes false and Enter passes true, but with no result override both just close the
	    // dialog.
	    dialog.button("DONE", false);
	    dialog.key(Keys.ENTER, true);

		dialog.show(mStage);
	}
	
	// shows user how to skip a level as well as showing skip count
	private void showSkipDialog()
	{
		// The count is read once, when the dialog is built, and decides whether the USE SKIP
		// button is added.
		final int skips = UserDataManager.getSkipsRemaining();
		
		Dialog dialog = new Dialog("SKIP", ThinkBoxGame.UISkin)
       	{
            @Override
            public void result(Object obj)
            {
            	if((Boolean)obj)
            	{
            		// Using a skip unlocks the following puzzle and charges the skip to this one.
            		// It then opens the next level, or this set's level select when mNextPuzzle is
            		// -1.
            		ThinkBoxGame.PlayServicesController.unlockAchievement(PlayServices.ACHIEVEMENT_USE_SKIP);
            		ThinkBoxGame.AdController.show();
            		UserDataManager.unlockPuzzle(mNextSet, mNextPuzzle);
            		UserDataManager.useSkip(mPuzzleSet, mPuzzleId);
            		if(mNextPuzzle != -1)
            		{
            			mGame.setLevelScreen(mNextSet, mNextPuzzle);
            		}
            		else
            		{
            			mGame.setLevelSelectScreen(mPuzzleSet);
            		}
            	}
            	
            }
        };
	    
	    dialog.setMovable(false);
	    
	    String message;
	    if(skips > 0)
	    {
	    	message = ("Skips available:" + skips + "\nAchieve PERFECT ratings for more skips.");
	    	dialog.button("USE SKIP", true);
	    }
	    else
	    {
	    	message = ("No skips available\nAchieve PERFECT ratings for more skips.");
	    }
	    
	    Label label = new Label(message, ThinkBoxGame.UISkin);
	    label.setWrap(true);
	    label.setAlignment(Align.center);
	    dialog.getContentTable().add(label).width(750);

        // CANCEL passes false, which the result handler ignores, so the dialog just closes.
        dialog.button("CANCEL", false);
        dialog.key(Keys.ENTER, true);
	    dialog.show(mStage);
	}

	// plays back part of the movements needed to solve the level
	private void showHintPlayback()
	{
		// Load hint moves
		ThinkBoxGame.PlayServicesController.unlockAchievement(PlayServices.ACHIEVEMENT_USE_SECOND_HINT);
		
		// The hint file's first line holds the move string. A read failure returns before any
		// dialog is built, and the reader is closed in both cases.
		BufferedReader reader = new BufferedReader(Gdx.files.internal("levels/" + mPuzzleSet + "/" + mPuzzleId + ".hint").reader());
		String hintMoves = "";

		try
		{
			hintMoves = reader.readLine();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			
			return;
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		// create hint puzzle based on current puzzle
		final Puzzle hintPuzzle;
		
		try
		{
			// A second Puzzle is loaded from the same level file, so playback runs on its own
			// board and leaves the player's board and move count untouched.
			hintPuzzle = new Puzzle(String.valueOf(mPuzzleSet), String.valueOf(mPuzzleId));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		
		final String hintMovesFinal = hintMoves;
		Dialog dialog = new Dialog("HINT - PARTIAL SOLUTION", ThinkBoxGame.UISkin)
       	{
            @Override
            public void result(Object obj)
            {
            	// REPEAT passes true and replays the moves on the hint board; DONE passes false
            	// and closes the dialog.
            	if((Boolean)obj)
            	{
            		hintPuzzle.autoSolve(hintMovesFinal);
            		// keep the dialog open so the replay can be watched
            		cancel();
            	}
            }
        };
	    
	    dialog.setMovable(false);

	    // Scale up the puzzle to fit nicely on screen (600x600 area);
    	hintPuzzle.autoSolve(hintMoves);
	    
    	// The longer side is scaled to 600 and the shorter side is padded to fill a 600 square. A
    	// 300 by 200 board gets scale 2, so it becomes 600 by 400 with 100 of padding above and
    	// below and none at the sides.
    	float scale = 600f/Math.max(hintPuzzle.getWidth(), hintPuzzle.getHeight());
    	
	    hintPuzzle.setScale(scale);
	    
	    float scaledWidth = hintPuzzle.getWidth() * scale;
	    float scaledHeight = hintPuzzle.getHeight() * scale;
	    
	    float vPadding = (600f - scaledHeight)/2;
	    float hPadding = (600f - scaledWidth)/2;
	    dialog.getContentTable().add(hintPuzzle)
	    						.width(scaledWidth)
	    						.height(scaledHeight)
	    						.padBottom(vPadding)
	    						.padTop(vPadding)
	    						.padLeft(hPadding)
	    						.padRight(hPadding);
	    
        // Enter passes true, the same as REPEAT.
        dialog.button("REPEAT", true);
        dialog.button("DONE", false);
        dialog.key(Keys.ENTER, true);

	    dialog.show(mStage);
	}
	
	// Shows the help menu
	private void showHelpDialog()
	{
		// does the puzzle have hint messages. if it does use them instead of the default help
		if(mPuzzle.getHintMessage().size() > 0)
		{
			// A puzzle with its own messages shows them as a chain of dialogs in place of this
			// help dialog, so it offers no hint or skip options.
			showHintMessage(0);
			return;
		}

		Dialog dialog = new Dialog("HELP", ThinkBoxGame.UISkin)
       	{
            @Override
            public void result(Object obj)
            {
            	// Each button carries an Integer: 0 is the first hint, 1 the second hint, 2 skip
            	// and 3 cancel. An ad is shown only the first time each hint is used on this
            	// screen.
            	switch((Integer)obj)
            	{
            		case 0:
            		{
                		if(!mReceivedFirstHint)
                		{
                			mReceivedFirstHint = true;
                			ThinkBoxGame.AdController.show();
                		}

                		showHintImage();
                		break;
            		}
            		case 1:
            		{
                		if(!mReceivedSecondHint)
                		{
                			mReceivedSecondHint = true;
                			ThinkBoxGame.AdController.show();
                		}
                		showHintPlayback();
                		break;
            		}
            		case 2:
            		{
                		showSkipDialog();
                		break;
            		}
            		// all other cases are cancel
            	}

            }
        };
	    
	    dialog.setMovable(false);
	     
	    Label label;
	    
	    // Sets from 3 up get only skip and cancel; lower sets always offer the first hint and add
	    // the second once the first was taken.
	    if(mPuzzleSet >= 3)
	    {
		    label = new Label("Hard Puzzles, No more hints.", ThinkBoxGame.UISkin);
	    }
	    else
	    {
		    label = new Label("First hint shows the puzzle after it has been solved.\nSecond hint shows part of the movements required to solve.\n", ThinkBoxGame.UISkin);
	    	dialog.button("FIRST HINT", 0);
		
		    if(mReceivedFirstHint)
		    {
		    	dialog.button("SECOND HINT", 1);
		    }
	    }
		
	    label.setWrap(true);
	    label.setAlignment(Align.center);
	    dialog.getContentTable().add(label).width(750);

    	dialog.button("SKIP PUZZLE", 2);
        dialog.button("CANCEL", 3);
        // Enter passes 3, which matches no case in the switch and acts as cancel.
        dialog.key(Keys.ENTER, 3);
        
	    dialog.show(mStage);
	}
	
	// show the hintmessage 
	private void showHintMessage(int currentMessage)
	{
		// Shows the message at currentMessage and chains to the next on NEXT. With two messages,
		// index 0 shows NEXT and its result opens index 1, which shows DONE; DONE passes null, so
		// the chain stops.
		ArrayList<String> messages = mPuzzle.getHintMessage();
		if(messages.size() > currentMessage)
		{
			final int 			nextMessage = currentMessage + 1;
			
			Dialog dialog = new Dialog("HINT", ThinkBoxGame.UISkin)
	       	{
	            @Override
	            public void result(Object obj)
	            {
	            	// Enter passes true, which is non-null, so it also advances. On the last
	            	// message it calls with an index equal to the size, and the size check above
	            	// then shows nothing.
	            	if(obj != null)
	            	{
	            		showHintMessage(nextMessage);
	            	}
	            }
	        };
		    
		    dialog.setMovable(false);
		     
		    Label label = new Label(messages.get(currentMessage), ThinkBoxGame.UISkin);
			
		    label.setWrap(true);
		    dialog.getContentTable().add(label).width(750);

		    if(messages.size() == currentMessage + 1)
		    {
		    	dialog.button("DONE");
		    }
		    else
		    {
		    	// The value only has to be non-null for result; its number is not used.
		    	dialog.button("NEXT", currentMessage);
		    }
		    
	        dialog.key(Keys.ENTER, true);
	        
		    dialog.show(mStage);
		}
	}
	
	// handle back key and quit button.
	private void leaveScreen()
	{
		Dialog dialog;
		// Yes passes true and leads to the editor in test mode, or otherwise to level select for
		// mPuzzleSet; No passes false and closes the dialog.
		if(mTestingCustom)
		{
			dialog = new Dialog("Edit", ThinkBoxGame.UISkin)
			{ 
	            public void result(Object obj)
	            {
	            	if((Boolean)obj)
	            	{
	            		mGame.setLevelEditorScreen(true);
	            	}
	            }
	        };
	        
	        dialog.text("Do you want to finish testing and go back to editing?");
	        
		}
		else
		{
			dialog = new Dialog("Leave Puzzle", ThinkBoxGame.UISkin)
			{ 
	            public void result(Object obj)
	            {
	            	if((Boolean)obj)
	            	{
	            		mGame.setLevelSelectScreen(mPuzzleSet);
	            	}
	            }
	        };
	        
			dialog.text("Do you want to leave this puzzle?");
		}
		
		dialog.setMovable(false);
                        
        dialog.button("Yes", true);
        dialog.button("No", false);
        dialog.show(mStage);
	}

	@Override
	public void show()
	{

	}

	@Override
	public void render(float delta)
	{
		// Clears to the same blue as the background image, which also covers any area the
		// FitViewport leaves outside the virtual size.
		Gdx.gl20.glClearColor(0.24f, 0.39f, 0.54f, 0);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// act() without an argument takes the frame time itself and runs the hint flashing, the
		// colour fades and the dialog actions.
		mStage.act(); // update
		mStage.draw(); // draw stage
	}

	@Override
	public void resize(int width, int height)
	{
		// Recomputes the FitViewport for the new window size.
		mStage.getViewport().update(width, height);
	}

	@Override
	public void pause(){}

	@Override
	public void resume()
	{
		// Reloads the advertisement when the application comes back.
		ThinkBoxGame.AdController.load();
	}
	
	@Override
	public void hide(){}

	@Override
	public void dispose()
	{
		// Only the stage is disposed here.
		mStage.dispose();
	}
	
	// handle movement and stats tracking
	private void doMove(Direction direction)
	{
		// Moves after the puzzle is solved are ignored, so the solved dialog is raised once. A
		// true return from movePlayer is taken to mean that move solved the puzzle.
		if(!mPuzzle.isSolved())
		{
			if(mPuzzle.movePlayer(direction))
			{
				ShowSolvedPopup();
			}
			// The counter is updated after the popup is built, so it shows the final count behind
			// the dialog.
			mMoveCountLabel.setText("Moves: " + TextUtil.intToZeroPaddedString(mPuzzle.getMovesCount(), 3) + "/" + TextUtil.intToZeroPaddedString(mMovesTarget, 3));
			
		}
	}
	
	// sends the solution to the server
	private void SubmitSolution()
	{
		// Called only from the rated branch of ShowSolvedPopup, for gold or perfect solutions.
		if(mPuzzleSet == 0) return; // don't submit tutorial level results
		
		 // JSON encode the result and send it via a post request.
		StringWriter str = new StringWriter();
		JsonWriter jWriter = new JsonWriter(str);
		
		try
		{
			// Builds an object with puzzleId, puzzleSet, moves and the solution string, then posts
			// it to URL_COMPLETE.
			jWriter.object();
			jWriter.name("puzzleId").value(mPuzzleId);
			jWriter.name("puzzleSet").value(mPuzzleSet);
			jWriter.name("moves").value(mPuzzle.getMovesCount());
			jWriter.name("solution").value(mPuzzle.getMoves());
			jWriter.close();
			NetworkRequest.postJSON(-1, ThinkBoxGame.URL_COMPLETE, str.toString(), null);
			
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private void ShowSolvedPopup()
	{
		// Custom puzzles get a plain dialog: playing one returns to level select for set 0, and
		// testing one returns to the editor with the move string.
		if(mTestingCustom || mPlayingCustom)
		{
			Dialog dialog = new Dialog("PUZZLE SOLVED", ThinkBoxGame.UISkin)
	       	{ 
	            public void result(Object obj)
	            {           	
	            	if(mPlayingCustom)
	            	{
	            		mGame.setLevelSelectScreen(0);
	            	}
	            	else
	            	{
	            		mGame.setLevelEditorScreen(mPuzzle.getMoves());
	            	}
	            	
	            }
	        };
		        
	        dialog.setMovable(false);
	        dialog.text("Moves: " + mPuzzle.getMovesCount());
	        dialog.button("Done");
	        dialog.show(mStage);
		}
		else
		{
	        // determine rating and save data depending on performance.
			Rating currentRating;
	       
	        // Ratings compare the final count with the targets, strictest first. With a perfect
	        // target of 10 and a gold target of 14, 10 moves is PERFECT and earns a skip, 12 is
	        // GOLD and 15 is PASS; only PERFECT and GOLD are submitted.
	        if(mPuzzle.getPerfectTarget() >= mPuzzle.getMovesCount())
	        {
	        	SubmitSolution();
	        	currentRating = Rating.PERFECT;
	        	UserDataManager.addSkip();
	        }
	        else if(mPuzzle.getGoldTarget() >= mPuzzle.getMovesCount())
	        {
	        	SubmitSolution();
	        	currentRating = Rating.GOLD;
	        }
	        else
	        {
	        	currentRating = Rating.PASS;
	        }
	        // The next puzzle is unlocked for any solution, PASS included, and the save happens
	        // before the set's lowest rating is read.
	        UserDataManager.unlockPuzzle(mNextSet, mNextPuzzle);
	        UserDataManager.savePuzzleRating(currentRating, mPuzzleSet, mPuzzleId);
	        
	        // Achievements use the lowest rating across the whole set after this save, indexed by
	        // set number.
	        Rating result = UserDataManager.getSetsLowestRating(mPuzzleSet);
	        
	        // check if pass, gold and perfect achievements are unlocked.
			switch(result)
			{
				// The cases fall through, so a set whose lowest rating is PERFECT unlocks the
				// perfect, gold and pass achievements, and GOLD unlocks gold and pass.
				case PERFECT:
				{
					ThinkBoxGame.PlayServicesController.unlockAchievement(PlayServices.ACHIEVEMENT_PERFECT_SET[mPuzzleSet]);
				}
				case GOLD:
				{
					ThinkBoxGame.PlayServicesController.unlockAchievement(PlayServices.ACHIEVEMENT_GOLD_SET[mPuzzleSet]);
				}
				case PASS:
				{
					ThinkBoxGame.PlayServicesController.unlockAchievement(PlayServices.ACHIEVEMENT_PASS_SET[mPuzzleSet]);
					break;
				}
			}
	        
	       
	        Dialog dialog = new Dialog("PUZZLE SOLVED", ThinkBoxGame.UISkin)
	       	{ 
	            public void result(Object obj)
	            {
	            	// Retry passes true: the board is reset and the target recomputed, since the
	            	// rating just saved can move it from gold to perfect. Next passes false, and
	            	// so does Enter.
	            	if((Boolean)obj)
	            	{	
	            		// reset puzzle and update the target
	            		mPuzzle.reset();
	            		checkRatingTarget();
	            		mMoveCountLabel.setText("Moves: " + TextUtil.intToZeroPaddedString(mPuzzle.getMovesCount(), 3) + "/" + TextUtil.intToZeroPaddedString(mMovesTarget, 3));
	            	}
	            	else
	            	{
	            		// UserDataManager decides whether an ad is due before moving on.
	            		if(UserDataManager.showAd())
	            		{
	            			ThinkBoxGame.AdController.show();
	            		}
	            		if(mNextPuzzle != -1)
	            		{
	            			mGame.setLevelScreen(mNextSet, mNextPuzzle);
	            		}
	            		else
	            		{
	            			mGame.setLevelSelectScreen(mPuzzleSet);
	            		}
	            	}
	            }
	        };

	        dialog.setMovable(false);
	        
	        dialog.text("Perfect Target: " + mPuzzle.getPerfectTarget());
	        dialog.getContentTable().row();
	        dialog.text("Gold Target: " + mPuzzle.getGoldTarget());
	        dialog.getContentTable().row();
	        dialog.text("Moves: " + mPuzzle.getMovesCount());
	        dialog.getContentTable().row();
	        dialog.text("Rating: " + currentRating);
	        dialog.button("Retry", true);
	        dialog.button("Next", false);
	        dialog.key(Keys.ENTER, false);
	        dialog.show(mStage);
		}
	}

	// find next puzzle to continue to.
	private void checkNextPuzzle()
	{
		// does next level exist?
		FileHandle next = Gdx.files.internal("levels/" + mPuzzleSet + "/" + (mPuzzleId + 1));
		// The next level exists when a file named by the following index is in the same set
		// directory. Otherwise the first puzzle of the next set directory is used, and -1 in both
		// fields marks the end of the levels.
		if(next.exists())
		{
			mNextSet = mPuzzleSet;
			mNextPuzzle = mPuzzleId + 1;
		}
		else
		{
			// is there a next set?
			FileHandle nextSet = Gdx.files.internal("levels/" + (mPuzzleSet + 1) + "/");
			// For example, set 2, index 9 with no file 10 and a directory levels/3/ gives next set
			// 3, puzzle 0.
			if(nextSet.isDirectory())
			{
				mNextSet = mPuzzleSet + 1;
				mNextPuzzle = 0;
			}
			else
			{
				mNextSet = -1;
				mNextPuzzle = -1;
			}
		}
	}
}
