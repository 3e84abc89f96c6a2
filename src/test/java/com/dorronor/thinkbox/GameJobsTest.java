/*
 * Drives ThinkBoxGame through its screens by keys and clicks, using the shipped level sets and the
 * helpers in GameTestSupport. Each test starts on level select with fresh preferences, because
 * startGame clears them and calls create again. Screens and ratings are checked through visible
 * labels, buttons and UserDataManager. Levels are opened directly with setLevelScreen(set, level)
 * where a test does not need the navigation.
 */
package com.dorronor.thinkbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.dorronor.thinkbox.Screens.EditorScreen;
import com.dorronor.thinkbox.Screens.LevelScreen;
import com.dorronor.thinkbox.Screens.LevelSelectScreen;

import org.junit.Test;

/**
 * The game's jobs through ThinkBoxGame and its screens, with the shipped level sets.
 */
public class GameJobsTest extends GameTestSupport {

    @Test
    public void levelSelectShowsLocksWigglesTheNextLevelAndSwitchesSets() {
        assertTrue(sGame.getScreen() instanceof LevelSelectScreen);
        assertEquals("TUTORIAL", labelText("TUTORIAL"));
        // The first set shows no left arrow.
        assertNull(findImage("blue_sliderLeft"));
        Actor unlocked = findImage("levelUnlockedButton");

        clickImage("levelLockedButton");
        assertTrue(sGame.getScreen() instanceof LevelSelectScreen);
        // Clicking a locked level keeps the screen and starts an action on the unlocked level's
        // parent, which is the wiggle the test name refers to.
        assertTrue(unlocked.getParent().getActions().size > 0);

        key(Keys.RIGHT);
        // Two settles render one second of frames before the new set's label is read.
        settle();
        settle();
        assertEquals("FIRST STEPS", labelText("FIRST STEPS"));
        assertNull(findImage("blue_sliderRight"));
        // The last set stays put on RIGHT, as the first does on LEFT.
        key(Keys.RIGHT);
        settle();
        settle();
        assertEquals("FIRST STEPS", labelText("FIRST STEPS"));
        // With cleared preferences, the second set has no unlocked level.
        assertNull(findImage("levelUnlockedButton"));
        clickImage("blue_sliderLeft");
        settle();
        assertEquals("TUTORIAL", labelText("TUTORIAL"));
        key(Keys.LEFT);
        settle();
        settle();
        assertEquals("TUTORIAL", labelText("TUTORIAL"));

        Actor button = findImage("levelUnlockedButton");
        // The tap goes through the half-width window, so the level's position must still map to
        // its button after a resize.
        tapInHalfWidthWindow(button, button.getWidth() / 2, button.getHeight() / 2);
        assertTrue(sGame.getScreen() instanceof LevelScreen);
    }

    @Test
    public void solvingALevelSavesItsRatingUnlocksTheNextAndEarnsASkip() {
        sGame.setLevelScreen(0, 0);
        // The label shows the move count against the level's target, each as three digits.
        assertEquals("Moves: 000/003", labelText("Moves"));
        // The tutorial dialog is modal: moves wait until it is closed.
        key(Keys.UP);
        clickButton("DONE");
        key(Keys.UP);
        // The UP pressed before DONE was not counted, so one move shows here.
        assertNotNull(labelText("Moves: 001/003"));
        assertNotNull(labelText("Rating: PERFECT"));
        assertEquals(Rating.PERFECT, UserDataManager.getPuzzleRating(0, 0));
        assertFalse(UserDataManager.isPuzzleLocked(0, 1));
        // Preferences start cleared, so this single skip comes from the PERFECT solve.
        assertEquals(1, UserDataManager.getSkipsRemaining());

        clickButton("Retry");
        assertEquals("Moves: 000/001", labelText("Moves"));
        key(Keys.UP);
        clickButton("Next");
        // Next opens level 0,1, whose target is 12, as the later tests also show.
        assertEquals("Moves: 000/012", labelText("Moves"));

        // Over the gold target is a PASS, and the last level of the last set returns to select.
        sGame.setLevelScreen(1, 1);
        // Twelve moves against the set 1 level 1 target give PASS. Since this is the last level of
        // the last set, Next leads back to level select.
        moves("ulurlrlrlrul");
        assertNotNull(labelText("Rating: PASS"));
        assertEquals(Rating.PASS, UserDataManager.getPuzzleRating(1, 1));
        clickButton("Next");
        assertTrue(sGame.getScreen() instanceof LevelSelectScreen);
    }

    @Test
    public void hintLinesShowPageByPage() {
        sGame.setLevelScreen(0, 0);
        clickButton("DONE");
        // An undone move keeps the hint lines.
        key(Keys.LEFT);
        clickImage("undoIcon");
        clickImage("hintIcon");
        // Two NEXT clicks page forward to the line about undo.
        clickButton("NEXT");
        clickButton("NEXT");
        assertNotNull(labelText("Undo takes back a move"));
        clickButton("DONE");
        // After DONE, neither the paging button nor the first-hint offer is left on screen.
        assertNull(findButton("NEXT"));
        assertNull(findButton("FIRST HINT"));
    }

    @Test
    public void helpOffersTheSecondHintAfterTheFirstAndSkipsWithASkipLeft() {
        sGame.setLevelScreen(0, 1);
        clickImage("hintIcon");
        key(Keys.ENTER);
        settle();
        assertNull(findButton("FIRST HINT"));
        clickImage("hintIcon");
        // The second hint is offered only once the first has been seen.
        assertNull(findButton("SECOND HINT"));
        clickButton("FIRST HINT");
        assertEquals("HINT - SOLVED LAYOUT", findType(Dialog.class).getTitleLabel().getText().toString());
        clickButton("DONE");
        clickImage("hintIcon");
        clickButton("SECOND HINT");
        clickButton("DONE");

        clickImage("hintIcon");
        clickButton("SKIP PUZZLE");
        // Preferences start cleared, so no skip is available and no USE SKIP button is offered.
        assertNotNull(labelText("No skips available"));
        assertNull(findButton("USE SKIP"));
        clickButton("CANCEL");

        UserDataManager.addSkip();
        clickImage("hintIcon");
        clickButton("SKIP PUZZLE");
        clickButton("USE SKIP");
        // Using the skip rates the level SKIPPED, unlocks the next one, spends the skip and opens
        // level 0,2.
        assertEquals(Rating.SKIPPED, UserDataManager.getPuzzleRating(0, 1));
        assertFalse(UserDataManager.isPuzzleLocked(0, 2));
        assertEquals(0, UserDataManager.getSkipsRemaining());
        assertEquals("Moves: 000/012", labelText("Moves"));
    }

    @Test
    public void undoRestartAndLeavingAskFirst() {
        sGame.setLevelScreen(0, 1);
        key(Keys.RIGHT);
        key(Keys.RIGHT);
        clickImage("undoIcon");
        // Two moves and one undo leave one move.
        assertEquals("Moves: 001/012", labelText("Moves"));

        clickImage("restartIcon");
        clickButton("No");
        assertEquals("Moves: 001/012", labelText("Moves"));
        clickImage("restartIcon");
        clickButton("Yes");
        assertEquals("Moves: 000/012", labelText("Moves"));

        // Escape asks the same question as the level select icon; No keeps the level open.
        key(Keys.ESCAPE);
        clickButton("No");
        assertTrue(sGame.getScreen() instanceof LevelScreen);
        clickImage("levelSelectIcon");
        clickButton("Yes");
        assertTrue(sGame.getScreen() instanceof LevelSelectScreen);
    }

    @Test
    public void theEditorTestsOnlyWithAPlayerAndSharesOnlyOnceSolved() {
        clickImage("editIcon");
        assertTrue(sGame.getScreen() instanceof EditorScreen);
        // OK closes the editor's opening dialog.
        clickButton("OK");

        clickButton("TEST");
        // TEST is refused without a player, and SHARE is refused until the puzzle has been solved
        // in a test.
        assertNotNull(labelText("You need place the player"));
        clickButton("OK");
        clickButton("SHARE");
        assertNotNull(labelText("You need to be able to solve"));
        clickButton("OK");

        Puzzle puzzle = findType(Puzzle.class);
        dropOnGrid(findImage("player"), puzzle, 0, 0);
        dropOnGrid(findImage("box"), puzzle, 1, 0);
        dropOnGrid(findImage("hole"), puzzle, 2, 0);
        clickButton("TEST");
        assertTrue(sGame.getScreen() instanceof LevelScreen);
        key(Keys.RIGHT);
        // RIGHT pushes the box into the hole and solves the puzzle; Done returns to the editor.
        clickButton("Done");
        assertTrue(sGame.getScreen() instanceof EditorScreen);

        clickButton("SHARE");
        String shared = findType(TextArea.class).getText();
        // The editor's default grid is 11 by 11 with both targets 0. Row 0 is written last, so the
        // text ends with player, box, hole and eight empty cells, eleven in all.
        assertTrue(shared, shared.startsWith("11;11;0;0;"));
        assertTrue(shared, shared.endsWith(";PBH_........;"));
    }

    @Test
    public void aPastedPuzzleIsPlayedAndEmptyTextIsIgnored() {
        clickImage("loadCustomIcon");
        // Load with empty text stays on level select.
        clickButton("Load");
        assertTrue(sGame.getScreen() instanceof LevelSelectScreen);

        clickImage("loadCustomIcon");
        // A three-cell puzzle that one RIGHT solves; Done then returns to level select, not the
        // editor.
        findType(TextArea.class).setText("3;1;0;0;PBH_;");
        clickButton("Load");
        assertTrue(sGame.getScreen() instanceof LevelScreen);
        key(Keys.RIGHT);
        clickButton("Done");
        assertTrue(sGame.getScreen() instanceof LevelSelectScreen);
    }

    /** Drags a palette tile and lets go over the puzzle's cell at column x, row y. */
    private static void dropOnGrid(Actor paletteTile, Puzzle puzzle, int x, int y) {
        // One frame makes layout and positions current before any coordinates are converted.
        frame();
        Vector2 from = toScreen(paletteTile, paletteTile.getWidth() / 2, paletteTile.getHeight() / 2);
        // A dragged tile's bottom edge follows the touch, and it lands where its centre is.
        Vector2 to = toScreen(puzzle, (x + 0.5f) * puzzle.getGridSize(), y * puzzle.getGridSize());
        // Down, drag and up go straight to the screen's input processor, so the stage treats them
        // as one drag and drop.
        input().touchDown((int) from.x, (int) from.y, 0, 0);
        input().touchDragged((int) to.x, (int) to.y, 0);
        input().touchUp((int) to.x, (int) to.y, 0, 0);
    }
}
