/*
 * Checks UserDataManager's static progress rules: ratings only rise, puzzles unlock, a set's
 * lowest rating is found, skips are spent and ads fall due. Each test assumes empty saved data at
 * its start, with no ratings, unlocks or skips and a fresh ad counter. The first assertions of
 * each test would fail on state left by another test.
 */
package com.dorronor.thinkbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserDataManagerTest extends GameTestSupport {

    @Test
    public void ratingsOnlyRise() {
        // Saving returns true only when the rating is stored. PASS (lower) and GOLD again (equal)
        // give false and keep GOLD, and PERFECT then replaces it.
        assertTrue(UserDataManager.savePuzzleRating(Rating.GOLD, 1, 2));
        assertFalse(UserDataManager.savePuzzleRating(Rating.PASS, 1, 2));
        assertFalse(UserDataManager.savePuzzleRating(Rating.GOLD, 1, 2));
        assertEquals(Rating.GOLD, UserDataManager.getPuzzleRating(1, 2));
        assertTrue(UserDataManager.savePuzzleRating(Rating.PERFECT, 1, 2));
        assertEquals(Rating.PERFECT, UserDataManager.getPuzzleRating(1, 2));
    }

    @Test
    public void puzzlesAreLockedUntilUnlockedExceptTheFirst() {
        assertFalse(UserDataManager.isPuzzleLocked(0, 0));
        assertTrue(UserDataManager.isPuzzleLocked(0, 1));
        assertTrue(UserDataManager.isPuzzleLocked(1, 0));
        assertEquals(Rating.INCOMPLETE, UserDataManager.getPuzzleRating(0, 1));

        UserDataManager.unlockPuzzle(0, 1);
        assertFalse(UserDataManager.isPuzzleLocked(0, 1));
        // Unlocking again never lowers a rating.
        UserDataManager.savePuzzleRating(Rating.PASS, 0, 1);
        UserDataManager.unlockPuzzle(0, 1);
        assertEquals(Rating.PASS, UserDataManager.getPuzzleRating(0, 1));
    }

    @Test
    public void aSetsLowestRatingStopsAtTheFirstPuzzleWithoutOne() {
        // With puzzle 0 unrated, the result is INCOMPLETE. With 0 PERFECT, 1 GOLD and 3 SKIPPED,
        // the scan stops at unrated puzzle 2 and gives GOLD. Rating puzzle 2 PASS lets it reach
        // puzzle 3's SKIPPED, which ranks below PASS.
        assertEquals(Rating.INCOMPLETE, UserDataManager.getSetsLowestRating(2));
        UserDataManager.savePuzzleRating(Rating.PERFECT, 2, 0);
        UserDataManager.savePuzzleRating(Rating.GOLD, 2, 1);
        UserDataManager.savePuzzleRating(Rating.SKIPPED, 2, 3);
        assertEquals(Rating.GOLD, UserDataManager.getSetsLowestRating(2));
        UserDataManager.savePuzzleRating(Rating.PASS, 2, 2);
        assertEquals(Rating.SKIPPED, UserDataManager.getSetsLowestRating(2));
    }

    @Test
    public void aSkipIsUsedOnlyOnAnIncompletePuzzleAndOnlyWhenOneIsLeft() {
        // No skips are held yet, so this call spends nothing.
        UserDataManager.useSkip(0, 1);
        assertEquals(Rating.INCOMPLETE, UserDataManager.getPuzzleRating(0, 1));

        UserDataManager.addSkip();
        UserDataManager.addSkip();
        UserDataManager.savePuzzleRating(Rating.PASS, 0, 2);
        // The puzzle already has PASS, so the skip is refused and both skips stay.
        UserDataManager.useSkip(0, 2);
        assertEquals(2, UserDataManager.getSkipsRemaining());
        assertEquals(Rating.PASS, UserDataManager.getPuzzleRating(0, 2));

        UserDataManager.useSkip(0, 1);
        assertEquals(1, UserDataManager.getSkipsRemaining());
        assertEquals(Rating.SKIPPED, UserDataManager.getPuzzleRating(0, 1));
    }

    @Test
    public void anAdShowsOnTheEighthCallThenEveryFifth() {
        // Calls 1 to 7 give false, call 8 gives true, calls 9 to 12 give false and call 13 gives
        // true.
        for (int call = 1; call <= 7; call++) {
            assertFalse(UserDataManager.showAd());
        }
        assertTrue(UserDataManager.showAd());
        for (int call = 1; call <= 4; call++) {
            assertFalse(UserDataManager.showAd());
        }
        assertTrue(UserDataManager.showAd());
    }
}
