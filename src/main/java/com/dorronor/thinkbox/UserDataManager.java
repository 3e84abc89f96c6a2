package com.dorronor.thinkbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Manages user data the user would want to save, such as puzzle ratings for each puzzle,
 * how many star icons the user can "skip" with, custom puzzles, etc...
 * PUZZLE RATINGS
 * Ratings are key style ratings a-b, with a being the set number, and b the puzzle number
 * -1 = locked
 * 0 = not completed
 * 1 = skipped
 * 2 = completed
 * 3 = gold solution
 * 4 = perfect solution
 */

public class UserDataManager {

    /**
     * Loaded once when the class is first used. Gdx.app must already exist by then, or class
     * initialisation fails.
     */
    private static final Preferences mPrefs;

    static {
        mPrefs = Gdx.app.getPreferences(ThinkBoxGame.PREFERENCE_FILE);
    }

    /** CUSTOM PUZZLES **/

    public static void saveCustomPuzzle(Puzzle puzzle){
        // A single slot: each save overwrites the previous custom puzzle.
        mPrefs.putString("customPuzzle", puzzle.toString());
        mPrefs.flush();
    }

    public static String loadCustomPuzzle(){
        // Returns null when nothing has been saved.
        return mPrefs.getString("customPuzzle", null);
    }

    /** PUZZLE RATINGS **/

    /**
     * Saves rating for a certain puzzle, returns false if the saved rating is not lower than newRating
     * @param newRating Rating to save
     * @param puzzleSet Set number of puzzle
     * @param puzzleNum Puzzle number of puzzle
     * @return If the puzzle was saved, false if the current saved rating was not lower than newRating
     */
    public static boolean savePuzzleRating(Rating newRating, int puzzleSet, int puzzleNum){
        boolean saved = false;
        // Keys look like "rating2-5". A missing key counts as LOCKED (-1), so INCOMPLETE can be
        // stored. Ratings only ever rise; an equal or lower rating is not saved.
        if(mPrefs.getInteger("rating"+puzzleSet+"-"+puzzleNum,Rating.LOCKED.getValue()) < newRating.getValue()) {
            mPrefs.putInteger("rating" + puzzleSet + "-" + puzzleNum, newRating.getValue());
            mPrefs.flush();
            saved = true;
        }
        return saved;
    }

    /**
     * Gets the saved rating for a puzzle
     * @param puzzleSet Set number of puzzle
     * @param puzzleNum Puzzle number of puzzle
     * @return The rating for that puzzle
     */
    public static Rating getPuzzleRating(int puzzleSet, int puzzleNum){
        // A missing rating reads as INCOMPLETE here, not LOCKED; lock state comes from
        // isPuzzleLocked.
        return Rating.getRating(mPrefs.getInteger("rating"+puzzleSet+"-"+puzzleNum,Rating.INCOMPLETE.getValue()));
    }

    /**
     * Method used to unlock a puzzle, by setting the puzzle rating to INCOMPLETE. A puzzle counts
     * as LOCKED when there is no saved rating, so doing this will let the puzzle be unlocked
     * in the level select screen.
     * @param puzzleSet Set number of puzzle
     * @param puzzleNum Puzzle number of puzzle
     */
    public static void unlockPuzzle(int puzzleSet, int puzzleNum){
        // Has no effect once the puzzle holds any rating of INCOMPLETE or higher.
        savePuzzleRating(Rating.INCOMPLETE,puzzleSet,puzzleNum);
    }

    /**
     * Checks if a particular puzzle is locked; the first puzzle of the first set is never locked
     * @param puzzleSet Set number of puzzle
     * @param puzzleNum Puzzle number of puzzle
     * @return If the puzzle is locked (rating == Rating.LOCKED), returns false if not locked
     */
    public static boolean isPuzzleLocked(int puzzleSet, int puzzleNum){
        // Puzzle 0-0 is never locked, even with no saved rating.
        return ((puzzleSet != 0 || puzzleNum != 0) && mPrefs.getInteger("rating"+puzzleSet+"-"+puzzleNum,Rating.LOCKED.getValue()) == Rating.LOCKED.getValue());
    }

    /**
     * Gets the lowest rating in a set
     * @param puzzleSet Puzzle set number
     * @return The lowest rating of any puzzle in a set.
     */
    public static Rating getSetsLowestRating(int puzzleSet){
        int puzzleNum = 0;
        Rating lowestRating = null;

        // Scans puzzles 0, 1, 2 and so on up to the first missing key, so a gap ends the scan. A
        // set with no saved ratings gives INCOMPLETE.
        while(mPrefs.contains("rating"+puzzleSet+"-"+puzzleNum)){
            Rating currentRating = getPuzzleRating(puzzleSet,puzzleNum);
            if(lowestRating == null || currentRating.getValue() < lowestRating.getValue()){
                lowestRating = currentRating;
            }
            puzzleNum++;
        }

        if(lowestRating == null) lowestRating = Rating.INCOMPLETE;
        return lowestRating;
    }

    /** STAR SKIP ICONS **/

    public static int getSkipsRemaining(){
        return mPrefs.getInteger("skips",0);
    }

    public static void useSkip(int puzzleSet, int puzzleNum){
        int skipsRemaining = getSkipsRemaining();
        // A puzzle with no saved rating also reads as INCOMPLETE here. SKIPPED (1) always beats a
        // stored 0 or -1, so savePuzzleRating saves and flushes the decremented count too.
        if(skipsRemaining > 0 && getPuzzleRating(puzzleSet, puzzleNum) == Rating.INCOMPLETE){
            mPrefs.putInteger("skips",skipsRemaining-1);
            savePuzzleRating(Rating.SKIPPED,puzzleSet, puzzleNum);
        }
    }

    public static void addSkip(){
        int skipsRemaining = getSkipsRemaining();
        mPrefs.putInteger("skips", skipsRemaining+1);
        mPrefs.flush();
    }

    /** ADS **/

    public static void resetAdCountdown(){
        setAdCountdown(4); // This gets evaluated before each ad shown, so it shows every fifth puzzle
    }

    public static void setAdCountdown(int countdown){
        mPrefs.putInteger("adCountdown",countdown);
        mPrefs.flush();
    }

    /**
     * Returns true when the stored countdown is 0 or less, then resets it; otherwise decrements
     * it. On first run, calls 1 to 7 return false and call 8 returns true. After that, every fifth
     * call returns true.
     */
    public static boolean showAd(){
        int countdown = mPrefs.getInteger("adCountdown",7); // Default seven when no countdown is saved
        if(countdown <= 0){
            resetAdCountdown();
            return true;
        }
        mPrefs.putInteger("adCountdown",countdown-1);
        mPrefs.flush();
        return false;
    }
}
