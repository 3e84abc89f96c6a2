/*
 * Exercises Puzzle directly on layout strings of the form columns;rows;gold;perfect, then one text
 * row per grid row from the top, then optional hint lines. Each test moves the player, undoes,
 * resets or edits tiles, then compares toString, the move count, the move letters and tile
 * colours. The headless game from GameTestSupport supplies the graphics that the tiles need. Row 0
 * of the grid is the last text row, as the editor test shows.
 */
package com.dorronor.thinkbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dorronor.thinkbox.Tiles.Hole;
import com.dorronor.thinkbox.Tiles.MathsTile;
import com.dorronor.thinkbox.Tiles.Tile;

import org.junit.Test;

import java.util.ArrayList;

public class PuzzleTest extends GameTestSupport {

    @Test
    public void thePlayerWalksButEdgesAndWallsBlock() {
        Puzzle puzzle = new Puzzle("4;1;0;0;P.W.;");
        // Moving left off the edge, or up in a one-row grid, is not counted.
        puzzle.movePlayer(Direction.LEFT);
        puzzle.movePlayer(Direction.UP);
        assertEquals(0, puzzle.getMovesCount());

        puzzle.movePlayer(Direction.RIGHT);
        // The second RIGHT is blocked by the wall, so only the successful move is recorded as r.
        puzzle.movePlayer(Direction.RIGHT);
        assertEquals("4;1;0;0;.PW.;", puzzle.toString());
        assertEquals("r", puzzle.getMoves());
    }

    @Test
    public void aBoxIsPushedUntilAWallOrAnEdgeStopsIt() {
        Puzzle puzzle = new Puzzle("4;2;0;0;PB..;.BW.;");
        puzzle.movePlayer(Direction.RIGHT);
        puzzle.movePlayer(Direction.RIGHT);
        // Two pushes bring the box to the last column; the third is stopped by the edge. The box
        // in the second row is never touched.
        puzzle.movePlayer(Direction.RIGHT);
        assertEquals("4;2;0;0;..PB;.BW.;", puzzle.toString());
        assertEquals(2, puzzle.getMovesCount());

        // A box against a wall stays, and so does the player.
        Puzzle walled = new Puzzle("3;1;0;0;PBW;");
        walled.movePlayer(Direction.RIGHT);
        assertEquals("3;1;0;0;PBW;", walled.toString());
    }

    @Test
    public void aTilePushedIntoAnEmptyHoleFillsItAndCanBeWalkedOver() {
        Puzzle puzzle = new Puzzle("4;1;0;0;PBH_.;");
        // Without maths tiles, filling a hole solves the puzzle.
        assertTrue(puzzle.movePlayer(Direction.RIGHT));
        // A hole holding a box is written HB_ in the layout text.
        assertEquals("4;1;0;0;.PHB_.;", puzzle.toString());
        puzzle.undoMove();
        assertFalse(puzzle.isSolved());
        puzzle.movePlayer(Direction.RIGHT);
        // The first RIGHT refills the hole; the second steps onto it, written HBP.
        puzzle.movePlayer(Direction.RIGHT);
        assertEquals("4;1;0;0;..HBP.;", puzzle.toString());
        // The text form round-trips through the constructor unchanged.
        assertEquals(puzzle.toString(), new Puzzle(puzzle.toString()).toString());

        // The player cannot step into an empty hole.
        Puzzle blocked = new Puzzle("2;1;0;0;PH_;");
        blocked.movePlayer(Direction.RIGHT);
        assertEquals(0, blocked.getMovesCount());
    }

    @Test
    public void aRowTurnsGreenAndSolvesOnceTrue() {
        // The player pushes the 2 up from the middle row into the gap, completing 1+1=2 in the top
        // row.
        Puzzle puzzle = new Puzzle("5;3;0;0;1+1=.;....2;....P;");
        for (MathsTile tile : mathsTiles(puzzle)) {
            // Every tile of the unfinished row is red; the loose 2 is in no equation yet.
            assertEquals(tile.toString(), tile.getValue() == 2 ? Color.WHITE : new Color(1, 0.5f, 0.5f, 1), tile.getColor());
        }
        assertTrue(puzzle.movePlayer(Direction.UP));
        assertTrue(puzzle.isSolved());
        for (MathsTile tile : mathsTiles(puzzle)) {
            assertEquals(new Color(0.5f, 1, 0.5f, 1), tile.getColor());
        }

        Puzzle wrong = new Puzzle("5;3;0;0;1+1=.;....3;....P;");
        // The same push completes 1+1=3, which is false, so the move does not solve.
        assertFalse(wrong.movePlayer(Direction.UP));
    }

    @Test
    public void aColumnSolvesReadingTopToBottom() {
        // LEFT pushes the 3 into column 1, which then reads 1, +, 2, =, 3 from top to bottom.
        Puzzle puzzle = new Puzzle("4;5;0;0;.1..;.+..;.2..;.=..;..3P;");
        assertTrue(puzzle.movePlayer(Direction.LEFT));
    }

    @Test
    public void undoAndResetRestoreEarlierLayouts() {
        // Gold target 9, perfect target 7, and one hint line after the grid rows.
        String layout = "5;3;9;7;1+1=.;....2;....P;Push the two;";
        Puzzle puzzle = new Puzzle(layout);
        String start = puzzle.toString();
        puzzle.movePlayer(Direction.LEFT);
        String afterLeft = puzzle.toString();
        puzzle.movePlayer(Direction.UP);
        // Undo restores only the last move and drops its letter from the move record.
        puzzle.undoMove();
        assertEquals(afterLeft, puzzle.toString());
        assertEquals("l", puzzle.getMoves());

        // Reset returns to the starting layout with no moves, keeping the hint and targets.
        puzzle.reset();
        assertEquals(start, puzzle.toString());
        assertEquals(0, puzzle.getMovesCount());
        assertEquals("Push the two", puzzle.getHintMessage().get(0));
        assertEquals(9, puzzle.getGoldTarget());
        assertEquals(7, puzzle.getPerfectTarget());
    }

    @Test
    public void theEditorPlacesAndPicksUpTiles() {
        Puzzle puzzle = new Puzzle();
        puzzle.clearPuzzle(3, 2);
        // setTile and pickupTile take local pixel positions; half a grid size is the centre of
        // column 0, row 0.
        float size = puzzle.getGridSize();
        assertFalse(puzzle.isPlayerPlaced());

        assertTrue(puzzle.setTile(size / 2, size / 2, new Tile(Tile.BaseTileType.Player)));
        // Placing a second player removes the first: only one P appears in the text below.
        assertTrue(puzzle.setTile(size * 1.5f, size / 2, new Tile(Tile.BaseTileType.Player)));
        assertTrue(puzzle.setTile(size * 2.5f, size / 2, new Hole()));
        assertTrue(puzzle.setTile(size / 2, size * 1.5f, new MathsTile(7)));
        // 3.5 grid sizes lies outside the three columns, so the placement is refused.
        assertFalse(puzzle.setTile(size * 3.5f, size / 2, new Tile(Tile.BaseTileType.Wall)));
        assertEquals("3;2;0;0;7..;.PH_;", puzzle.toString());

        Tile seven = puzzle.pickupTile(size / 2, size * 1.5f);
        assertEquals("7", seven.toString());
        // Picking up from an empty cell returns null.
        assertNull(puzzle.pickupTile(size / 2, size * 1.5f));
        assertTrue(puzzle.setTile(size * 1.5f, size * 1.5f, seven));
        assertEquals("3;2;0;0;.7.;.PH_;", puzzle.toString());

        assertEquals(Tile.BaseTileType.Player, puzzle.pickupTile(size * 1.5f, size / 2).getTileType());
        // Picking up the player clears the placed flag, as TEST in the editor requires.
        assertFalse(puzzle.isPlayerPlaced());
    }

    private static ArrayList<MathsTile> mathsTiles(Group group) {
        ArrayList<Actor> actors = new ArrayList<Actor>();
        // Uses GameTestSupport.collect, so hidden tiles are left out.
        collect(group, actors);
        ArrayList<MathsTile> tiles = new ArrayList<MathsTile>();
        for (Actor actor : actors) {
            if (actor instanceof MathsTile) tiles.add((MathsTile) actor);
        }
        return tiles;
    }
}
