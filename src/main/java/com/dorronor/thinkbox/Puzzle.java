package com.dorronor.thinkbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dorronor.thinkbox.Tiles.Hole;
import com.dorronor.thinkbox.Tiles.MathsTile;
import com.dorronor.thinkbox.Tiles.Tile;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

public class Puzzle extends Group {
    private static float AUTOSOLVE_SPEED = 0.25F;
    private int mAutoSolverIndex;
    private String mAutoSolverMoves;
    private float mAutoSolverTime;
    private ArrayList<ArrayList<GridSquare>> mGameGrid;
    private int mGoldTarget;
    private int mGridSize;
    private Group mGroundTiles = new Group();
    private Group mObjectTiles = new Group();
    private ArrayList<String> mHintMessage;
    private ArrayList<String> mHistory;
    private String mInitialLayout;
    private int mPerfectTarget;
    private Coordinate mPlayerPosition;

    private boolean mAutoSolving = false;

    private boolean mSolved = false;
    //Grid refers to the position of the GridSquares in the level, pixels controls the grid's display
    private int mColumns = 11;
    private int mRows = 11;

    //Background floor image, sized to the level
    private Image mFloorImage = new Image(ThinkBoxGame.TextureAtlas.findRegion("floor"));
    //Collects each move left/right/up/down
    private ArrayList<Direction> mMoves = new ArrayList<Direction>();

    public Puzzle() {
        mHintMessage = new ArrayList<String>();
        mHistory = new ArrayList<String>();

        // The floor image is added first so it draws beneath the tile groups.
        mFloorImage.setTouchable(Touchable.disabled);
        addActor(mFloorImage);
        clearPuzzle();
    }

    public Puzzle(String initialLayout) {
        mHintMessage = new ArrayList<String>();
        mHistory = new ArrayList<String>();

        mFloorImage.setTouchable(Touchable.disabled);
        addActor(mFloorImage);

        mInitialLayout = initialLayout;
        loadPuzzle(mInitialLayout);
        // The tile groups ignore touches, so hits inside the puzzle resolve to the puzzle rather
        // than to a tile. Editing goes through stage coordinates in setTile and pickupTile.
        mGroundTiles.setTouchable(Touchable.disabled);
        mObjectTiles.setTouchable(Touchable.disabled);
        //Set the floor image to the size of the level
        mFloorImage.setWidth(getWidth());
        mFloorImage.setHeight(getHeight());
    }

    public Puzzle(String pack, String filename) throws IOException {
        mHintMessage = new ArrayList<String>();
        mHistory = new ArrayList<String>();

        mFloorImage.setTouchable(Touchable.disabled);
        addActor(mFloorImage);

        // Reads levels/<pack>/<filename> from internal assets. Each line gets "\n" appended so
        // loadPuzzle splits it the same way as a snapshot.
        FileHandle levelFile = Gdx.files.internal("levels/" + pack + "/" + filename);

        BufferedReader levelReader = new BufferedReader(levelFile.reader());
        StringBuilder initialLayout = new StringBuilder();
        String line;

        while ((line = levelReader.readLine()) != null) {
            initialLayout.append(line).append("\n");
        }
        levelReader.close();

        mInitialLayout = initialLayout.toString();
        loadPuzzle(mInitialLayout);
        mGroundTiles.setTouchable(Touchable.disabled);
        mObjectTiles.setTouchable(Touchable.disabled);
        //Set the floor image to the size of the level
        mFloorImage.setWidth(getWidth());
        mFloorImage.setHeight(getHeight());
    }

    /**
     * Restores the initial layout and clears moves, history and the solved flag. loadPuzzle
     * re-adds the groups at the end of the child list, ground before objects, so the floor image
     * stays underneath.
     */
    public void reset() {
        mSolved = false;
        mPlayerPosition = null;

        mGroundTiles.clear();
        mGroundTiles.remove();

        mObjectTiles.clear();
        mObjectTiles.remove();

        mMoves.clear();
        mHistory.clear();
        loadPuzzle(mInitialLayout);
    }

    /**
     * Clears the puzzle using the existing rows/columns
     */
    public void clearPuzzle() {
        // Rebuilds an all-floor grid for editing at the current size. History, targets and the
        // solved flag are left as they are.
        mPlayerPosition = null;

        //Remove any existing grid
        mGroundTiles.clear();
        mGroundTiles.remove();

        mObjectTiles.clear();
        mObjectTiles.remove();

        mMoves.clear();

        //Calculate the size of each square
        mGridSize = Math.min(ThinkBoxGame.VIRTUAL_HEIGHT / mRows, ThinkBoxGame.VIRTUAL_HEIGHT / mColumns);

        //Add a blank grid of floor tiles for map editing etc
        //create each row
        mGameGrid = new ArrayList<ArrayList<GridSquare>>(mRows);
        for (int y = 0; y < mRows; y++) {
            mGameGrid.add(new ArrayList<GridSquare>());
            ArrayList<GridSquare> currentRow = mGameGrid.get(y);

            //create each column in row
            for (int x = 0; x < mColumns; x++) {
                Tile tile = new Tile(Tile.BaseTileType.Floor);

                Coordinate c = gridToPixelLocation(x, y);
                currentRow.add(new GridSquare(tile, c.X, c.Y, mGridSize));

                mGroundTiles.addActor(tile);
            }
        }

        //Set the puzzle size equal to the grid sizes
        setWidth(mColumns * mGridSize);
        setHeight(mRows * mGridSize);

        addActor(mGroundTiles);
        addActor(mObjectTiles);

        mGroundTiles.setTouchable(Touchable.disabled);
        mObjectTiles.setTouchable(Touchable.disabled);

        //Set the floor image to the size of the level
        mFloorImage.setWidth(getWidth());
        mFloorImage.setHeight(getHeight());
    }

    /**
     * Clears the puzzle. A blank puzzle is now in the defined state
     */
    public void clearPuzzle(int columns, int rows) {
        // Same as clearPuzzle() but with a new size. Zero rows or columns throws
        // ArithmeticException in the size calculation.
        mPlayerPosition = null;

        //Remove any existing grid
        mColumns = columns;
        mRows = rows;
        mGroundTiles.clear();
        mGroundTiles.remove();

        mObjectTiles.clear();
        mObjectTiles.remove();

        mMoves.clear();

        //Calculate the size of each square
        mGridSize = Math.min(ThinkBoxGame.VIRTUAL_HEIGHT / mRows, ThinkBoxGame.VIRTUAL_HEIGHT / mColumns);

        //Add a blank grid of floor tiles for map editing etc
        //create each row
        mGameGrid = new ArrayList<ArrayList<GridSquare>>(mRows);
        for (int y = 0; y < mRows; y++) {
            mGameGrid.add(new ArrayList<GridSquare>());
            ArrayList<GridSquare> currentRow = mGameGrid.get(y);

            //create each column in row
            for (int x = 0; x < mColumns; x++) {
                Tile tile = new Tile(Tile.BaseTileType.Floor);

                Coordinate c = gridToPixelLocation(x, y);
                currentRow.add(new GridSquare(tile, c.X, c.Y, mGridSize));

                mGroundTiles.addActor(tile);
            }
        }

        //Set the puzzle size equal to the grid sizes
        setWidth(mColumns * mGridSize);
        setHeight(mRows * mGridSize);

        addActor(mGroundTiles);
        addActor(mObjectTiles);

        //Set the floor image to the size of the level
        mFloorImage.setWidth(mColumns * mGridSize);
        mFloorImage.setHeight(mRows * mGridSize);

        mGroundTiles.setTouchable(Touchable.disabled);
        mObjectTiles.setTouchable(Touchable.disabled);
    }

    public boolean movePlayer(Direction direction) {
        // The snapshot is taken before anything moves so undoMove can reload the exact prior
        // state. It is only kept if the move succeeds, which keeps mHistory and mMoves the same
        // length.
        String lastMove = toString();

        // Requires a placed player. mPlayerPosition is null when the level has no 'P' or after
        // setTile overwrote the player or pickupTile lifted it.
        Coordinate destination = new Coordinate(mPlayerPosition);
        switch (direction) {
            case UP:
                destination.Y++;
                break;
            case DOWN:
                destination.Y--;
                break;
            case LEFT:
                destination.X--;
                break;
            case RIGHT:
                destination.X++;
                break;
        }

        if (indexIsInRange(destination.X, destination.Y)) {
            Tile destinationTile = mGameGrid.get(destination.Y).get(destination.X).getActiveTile();
            boolean moveOk = false;

            //If nothing is in the way, its a legal move
            if (destinationTile == null) {
                moveOk = true;
            } else if (destinationTile.isMoveable()) {
                // Only the adjacent tile is moved. pushSquare never recurses, so whether a tile
                // can be shoved depends on what putTile accepts at the square beyond it.
                if (pushSquare(destination.X, destination.Y, direction)) {
                    moveOk = true;
                }
            }

            if (moveOk) {
                mHistory.add(lastMove);

                Tile player = mGameGrid.get(mPlayerPosition.Y).get(mPlayerPosition.X).getActiveTile();
                mGameGrid.get(mPlayerPosition.Y).get(mPlayerPosition.X).removeActiveTile();

                mGameGrid.get(destination.Y).get(destination.X).putTile(player);

                Coordinate c = gridToPixelLocation(destination.X, destination.Y);
                player.setX(c.X);
                player.setY(c.Y);

                //track player position on the grid
                mPlayerPosition.set(destination);

                mMoves.add(direction);
            }
        }
        // Returns the sticky solved flag, not whether this move happened. A blocked or off-grid
        // move changes nothing. The flag stays true until reset or undoMove.
        return mSolved;
    }

    public int getGridSize() {
        return mGridSize;
    }

    public int getRowCount() {
        return mRows;
    }

    public int getColumnCount() {
        return mColumns;
    }

    public int getPerfectTarget() {
        return mPerfectTarget;
    }

    public int getGoldTarget() {
        return mGoldTarget;
    }

    public int getMovesCount() {
        return mMoves.size();
    }

    public ArrayList<String> getHintMessage(){
        return mHintMessage;
    }

    public boolean isPlayerPlaced() {
        return mPlayerPosition != null;
    }

    /**
     * Concatenates each direction's short name in move order. The builder is sized for one
     * character per move.
     */
    public String getMoves() {
        StringBuilder result = new StringBuilder(mMoves.size());
        for (Direction direction : mMoves) {
            result.append(direction.getShortName());
        }
        return result.toString();
    }

    public boolean isSolved() {
        return mSolved;
    }

    /**
     * Returns the tile detached from the square at a stage point: the active tile if there is one,
     * else a non-floor ground tile. Floor tiles stay put and give null, as does a point off the
     * grid.
     */
    public Tile pickupTile(float stageX, float stageY) {
        //Convert to world coordinates
        Vector2 localCoords = stageToLocalCoordinates(new Vector2(stageX, stageY));
        int xIndex = (int) Math.floor(localCoords.x / mGridSize);
        int yIndex = (int) Math.floor(localCoords.y / mGridSize);

        Tile activeTile = null;
        if (indexIsInRange(xIndex, yIndex)) {
            GridSquare square = mGameGrid.get(yIndex).get(xIndex);

            activeTile = square.getActiveTile();
            if (activeTile == null) {
                //Active tile is empty, so check the ground tile
                activeTile = square.getGroundTile();

                //If the ground tile is a floor, return null, otherwise return the tile that's there
                //also remove the ground tile
                if (activeTile.getTileType() != Tile.BaseTileType.Floor) {
                    square.removeGroundTile();
                } else {
                    activeTile = null;
                }
            } else {
                square.removeActiveTile();
                if (activeTile.getTileType() == Tile.BaseTileType.Player) {
                    mPlayerPosition = null;
                }
            }
        }
        return activeTile;
    }

    /**
     * Places a tile at a stage point, replacing whatever sits in its layer, and returns false off
     * the grid. Only one player exists at a time. These edits are not recorded in the history.
     */
    public boolean setTile(float stageX, float stageY, Tile tile) {
        //Convert to this group's coordinates (handles translations and scaling)
        Vector2 localCoords = stageToLocalCoordinates(new Vector2(stageX, stageY));
        int xIndex = (int) Math.floor(localCoords.x / mGridSize);
        int yIndex = (int) Math.floor(localCoords.y / mGridSize);

        boolean placed = false;
        if (indexIsInRange(xIndex, yIndex)) {
            GridSquare square = mGameGrid.get(yIndex).get(xIndex);

            //Check to see if we're replacing the player
            if (tile.getTileType() == Tile.BaseTileType.Player) {
                // The old player is removed before the target square is read below. Otherwise
                // placing the player back on its own square would null the new position.
                if (mPlayerPosition != null) {
                    Tile playerTile = mGameGrid.get(mPlayerPosition.Y).get(mPlayerPosition.X).getActiveTile();
                    if (playerTile != null) {
                        playerTile.remove();
                    }
                    mGameGrid.get(mPlayerPosition.Y).get(mPlayerPosition.X).removeActiveTile();
                }
                mPlayerPosition = new Coordinate(xIndex, yIndex);
            }

            Tile active = square.getActiveTile();
            if (active != null) {
                active.remove();

                //If we're replacing the player, set player to null
                if (active.getTileType() == Tile.BaseTileType.Player) {
                    mPlayerPosition = null;
                }
            }

            //Check to see if its a ground tile
            if (tile.isGroundTile()) {
                //We need to remove the current tile from the puzzle
                Tile ground = square.getGroundTile();
                if (ground != null) {
                    ground.remove();
                }
                //Place the new tile
                square.replaceTile(tile);
                // Ground tiles and object tiles go to separate groups so objects draw above
                // ground.
                mGroundTiles.addActor(tile);
            } else {
                //Place the new tile (not a ground tile)
                square.replaceTile(tile);
                mObjectTiles.addActor(tile);
            }
            placed = true;
        }
        return placed;
    }

    public void undoMove() {
        if (mHistory.size() > 0) {
            // Reloads the last snapshot rather than reversing the move. History and moves are
            // popped together, so each undo removes exactly one move. Empty history does nothing.
            // Snapshots hold no hint lines, so the current ones are put back after the load.
            mPlayerPosition = null;

            mGroundTiles.clear();
            mGroundTiles.remove();

            mObjectTiles.clear();
            mObjectTiles.remove();

            ArrayList<String> hints = new ArrayList<String>(mHintMessage);
            loadPuzzle(mHistory.get(mHistory.size() - 1));
            mHintMessage.addAll(hints);
            mHistory.remove(mHistory.size() - 1);
            mMoves.remove(mMoves.size() - 1);

            mSolved = false;
        }
    }

    private Tile activeTileFromChar(char c) {
        /*
         * Used to load a tile in a hole. Setting player position is up to the caller
         */
        Tile result = null;
        switch (c) {
            case 'B':
                result = new Tile(Tile.BaseTileType.Box);
                break;
            case 'P':
                result = new Tile(Tile.BaseTileType.Player);
                break;
            case '=':
                result = new MathsTile(MathsTile.Operator.Equals);
                break;
            case '+':
                result = new MathsTile(MathsTile.Operator.Plus);
                break;
            case '-':
                result = new MathsTile(MathsTile.Operator.Minus);
                break;
            case '*':
                result = new MathsTile(MathsTile.Operator.Multiply);
                break;
            case '/':
                result = new MathsTile(MathsTile.Operator.Divide);
                break;
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                result = new MathsTile(Integer.parseInt("" + c));
                break;
        }
        return result;
    }

    /**
     * Does not clear the tile groups or mPlayerPosition. Callers must clear and remove both groups
     * and null the position first, otherwise old tiles stay drawn beside the new ones. A level
     * with no 'P' leaves the position null.
     */
    private void loadPuzzle(String levelData) {
        //Data is in the form:  <W> <H> <GoldTarget> <PerfectTarget> <Level Data> <Hint 1> <Hint 2> ... <Hint N>

        //Split the string on the newline or semicolon characters
        String[] lines = levelData.split("[\n;]");

        //Parse the size and targets
        mColumns = Integer.parseInt(lines[0]);
        mRows = Integer.parseInt(lines[1]);
        // Both divisions use VIRTUAL_HEIGHT, so the whole grid fits in a square of that side, and
        // integer division truncates. If VIRTUAL_HEIGHT were 480, 11 rows and 8 columns would give
        // min(43, 60) = 43 pixels per square and a 344 x 473 puzzle. Zero rows or columns throws
        // ArithmeticException.
        mGridSize = Math.min(ThinkBoxGame.VIRTUAL_HEIGHT / mRows, ThinkBoxGame.VIRTUAL_HEIGHT / mColumns);
        mGoldTarget = Integer.parseInt(lines[2]);
        mPerfectTarget = Integer.parseInt(lines[3]);

        //create each row
        mGameGrid = new ArrayList<ArrayList<GridSquare>>(mRows);
        for (int y = 0; y < mRows; y++) {
            mGameGrid.add(new ArrayList<GridSquare>());
        }

        // The header occupies lines 0-3. The increment at the top of the row loop makes lines[4]
        // the first row.
        int lineNumber = 3;
        ArrayList<Tile> tilesToAdd = new ArrayList<Tile>();

        //Rows are drawn with Y=0 at the bottom 
        for (int y = mRows - 1; y >= 0; y--) {
            lineNumber++;
            String nextRow = lines[lineNumber];
            ArrayList<GridSquare> currentRow = mGameGrid.get(y);

            int characterPosition = 0;
            for (int x = 0; x < mColumns; x++) {
                /*
                 * This loop adds the tiles to a list that are then placed
                 * in the correct groups (i.e. Active/Ground).
                 */
                tilesToAdd.clear();

                // A row shorter than the characters its cells need throws
                // StringIndexOutOfBoundsException. Extra characters at the end are ignored.
                char nextChar = nextRow.charAt(characterPosition);

                switch (nextChar) {
                    case 'W':
                        tilesToAdd.add(new Tile(Tile.BaseTileType.Wall));
                        break;
                    case 'B':
                        tilesToAdd.add(new Tile(Tile.BaseTileType.Box));
                        break;
                    case 'P':
                        tilesToAdd.add(new Tile(Tile.BaseTileType.Player));
                        //track player position on the grid
                        mPlayerPosition = new Coordinate(x, y);
                        break;
                    case '=':
                        tilesToAdd.add(new MathsTile(MathsTile.Operator.Equals));
                        break;
                    case '+':
                        tilesToAdd.add(new MathsTile(MathsTile.Operator.Plus));
                        break;
                    case '-':
                        tilesToAdd.add(new MathsTile(MathsTile.Operator.Minus));
                        break;
                    case '*':
                        tilesToAdd.add(new MathsTile(MathsTile.Operator.Multiply));
                        break;
                    case '/':
                        tilesToAdd.add(new MathsTile(MathsTile.Operator.Divide));
                        break;
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        tilesToAdd.add(new MathsTile(Integer.parseInt("" + nextChar)));
                        break;
                    case 'H':
                        characterPosition++;
                        // An 'H' consumes extra characters. The next one is the tile inside the
                        // hole, and when that is a tile, the one after it is the tile standing on
                        // the hole. Any other character, such as the '_' that toString writes,
                        // marks an empty hole. The increment at the bottom of the loop skips the
                        // last character read, so a hole cell spans 2 or 3 characters and rows
                        // with holes are longer than mColumns.
                        Tile tileInHole = activeTileFromChar(nextRow.charAt(characterPosition));
                        if (tileInHole != null) {
                            tilesToAdd.add(new Hole(tileInHole));

                            characterPosition++;
                            Tile tileOnHole = activeTileFromChar(nextRow.charAt(characterPosition));
                            if (tileOnHole != null) {
                                if (tileOnHole.getTileType() == Tile.BaseTileType.Player) {
                                    //Keep track of where the player is
                                    mPlayerPosition = new Coordinate(x, y);
                                }
                                tilesToAdd.add(tileOnHole);
                            }
                        } else {
                            //If we didn't find a tile, just add a blank hole
                            tilesToAdd.add(new Hole());
                        }
                        break;
                    default:
                        tilesToAdd.add(new Tile(Tile.BaseTileType.Floor));
                        break;
                }

                //Create a square at the correct pixel location
                Coordinate c = gridToPixelLocation(x, y);
                GridSquare nextSquare = new GridSquare(c.X, c.Y, mGridSize);

                //Check whether we make ground tiles or active tiles
                for (Tile tile : tilesToAdd) {
                    nextSquare.putTile(tile);
                    // Ground tiles go into mGroundTiles and everything else into mObjectTiles. A
                    // filled hole's inner tile is added separately so it is drawn too.
                    if (tile.isGroundTile()) {
                        mGroundTiles.addActor(tile);

                        //If the ground tile was a hole, and it had a tile in it, draw that too
                        if (tile instanceof Hole) {
                            Hole h = (Hole)tile;
                            if (h.isFilled()) {
                                mGroundTiles.addActor(h.getTileInHole());
                            }
                        }
                    } else {
                        mObjectTiles.addActor(tile);
                    }
                }

                //If there isn't a ground tile, we need to add one
                if (nextSquare.getGroundTile() == null) {
                    //Add a floor tile
                    Tile floor = new Tile(Tile.BaseTileType.Floor);
                    floor.setSize(mGridSize, mGridSize);

                    //Set the correct location
                    c = gridToPixelLocation(x, y);
                    floor.setX(c.X);
                    floor.setY(c.Y);

                    nextSquare.putTile(floor);
                    mGroundTiles.addActor(floor);
                }

                //Add the square to the grid
                currentRow.add(nextSquare);

                characterPosition++;
            }
        }

        //Read a hint (if available)
        lineNumber++;

        //Clear the old hint
        mHintMessage.clear();

        //There can be many hints lines in the initial state
        while (lineNumber < lines.length) {
            mHintMessage.add(lines[lineNumber]);
            lineNumber++;
        }

        //Set the puzzle size equal to the grid sizes
        setWidth(mColumns * mGridSize);
        setHeight(mRows * mGridSize);

        addActor(mGroundTiles);
        addActor(mObjectTiles);

        //check the game for any solved maths equations
        checkMaths();
    }

    public void checkMaths() {
        for (int y = 0; y < mRows; y++) {
            for (int x = 0; x < mColumns; x++) {
                checkBoxMathHorizontal(x, y);
                checkBoxMathVertical(x, y);
            }
        }
    }

    /**
     * Restarts from the initial layout and plays one move per character. The first move comes
     * after 1 second, then one every AUTOSOLVE_SPEED (0.25 s). An empty string throws on the first
     * due tick. Moves go through movePlayer, so they are recorded like manual ones.
     */
    public void autoSolve(String moves) {
        reset();
        mAutoSolverMoves = moves;
        mAutoSolving = true;
        mAutoSolverIndex = 0;
        mAutoSolverTime = 1.0F;
    }

    private boolean pushSquare(int x, int y, Direction direction) {
        /*
         * Attempts to move the square from (x,y) indicated via direction
		 * 
		 * If the square is a MathTile, then an equation is also checked when a
		 * successfully move occurs
		 */
        boolean pushed = false;

        if (indexIsInRange(x, y)) {
            Tile movingTile = mGameGrid.get(y).get(x).getActiveTile();

            if (movingTile != null) {
                //Is this tile moveable?
                if (movingTile.isMoveable()) {
                    // Pushing off any edge returns false with the grid unchanged.
                    Coordinate destination = new Coordinate(x, y);
                    switch (direction) {
                        case UP:
                            if (y + 1 < mRows) {
                                destination.Y = y + 1;
                            } else {
                                //Over edge
                                return false;
                            }
                            break;
                        case DOWN:
                            if (y - 1 >= 0) {
                                destination.Y = y - 1;
                            } else {
                                //Over edge
                                return false;
                            }
                            break;
                        case LEFT:
                            if (x - 1 >= 0) {
                                destination.X = x - 1;
                            } else {
                                //Over edge
                                return false;
                            }
                            break;
                        case RIGHT:
                            if (x + 1 < mColumns) {
                                destination.X = x + 1;
                            } else {
                                //Over edge
                                return false;
                            }
                            break;
                    }

                    //Now attempt to push the square to the next square in the direction specified
                    GridSquare destinationSquare = mGameGrid.get(destination.Y).get(destination.X);

                    //Placing into a hole is a special case. Knowing this is used to save
                    //a few lines for checking a maths equation.
                    boolean putInHole = false;
                    // The filled state must be read before putTile, since a successful put changes
                    // what the destination holds. A tile dropped into an empty hole skips the
                    // equation checks and only tests the whole level.
                    if (destinationSquare.getActiveTile() instanceof Hole) {
                        if (!((Hole) destinationSquare.getActiveTile()).isFilled()) {
                            putInHole = true;
                        }
                    }

                    if (destinationSquare.putTile(movingTile)) {
                        //This was a successfully move, so update screen coordinates too
                        Coordinate c = gridToPixelLocation(destination.X, destination.Y);
                        movingTile.setX(c.X);
                        movingTile.setY(c.Y);

                        //We need to tell the old square to forget about this square
                        mGameGrid.get(y).get(x).removeActiveTile();

                        if (putInHole) {
                            if (isLevelSolved()) {
                                mSolved = true;
                            }
                        } else {
                            //Now check for maths equations
                            if (movingTile instanceof MathsTile) {

                                //push moving the block through, check
                                boolean solved = checkBoxMathHorizontal(destination.X, destination.Y);
                                // Uses |= rather than || so the vertical check always runs and
                                // updates its tiles, even when the horizontal run is already
                                // solved.
                                solved |= checkBoxMathVertical(destination.X, destination.Y);

                                //If you've push a maths equation, between two equations
                                //figure out which equations to check
                                switch (direction) {
                                    case UP:
                                    case DOWN:
                                        //Between two vertical equations, check left and right
                                        checkBoxMathHorizontal(x - 1, y);
                                        checkBoxMathHorizontal(x + 1, y);
                                        break;
                                    case LEFT:
                                    case RIGHT:
                                        //Between two horizontal equations, check above and below
                                        checkBoxMathVertical(x, y - 1);
                                        checkBoxMathVertical(x, y + 1);
                                        break;
                                }

                                //checkBoxMath calls return true if the equation is solved
                                if (solved) {
                                    //just one row may indicate solved
                                    if (isLevelSolved()) {
                                        mSolved = true;
                                    }
                                }
                            }
                        }
                        pushed = true;
                    }
                }
            }
        }
        return pushed;
    }

    private boolean checkBoxMathVertical(int x, int y) {
        /*
         * Checks the column for equations
		 * 
		 * The entire column is checked when possible. A MathTile that is part of
		 * an equation is set as solved or unsolved depending on the equation
		 */
        ArrayList<MathsTile> equationTiles = new ArrayList<MathsTile>();

        if (indexIsInRange(x, y)) {
            boolean inEquation = false;
            Tile tile = mGameGrid.get(y).get(x).getActiveTile();

            if (tile != null) {
                //there's a tile here, is it a maths tile?
                if (tile instanceof MathsTile) {
                    // The column is read top to bottom: tiles above (higher y) are inserted at the
                    // front and tiles below are appended. A column holding '1', '+', '1', '=', '2'
                    // from y=4 down to y=0 reads "1+1=2". Tile strings are joined with no
                    // separator, so adjacent digits form one number, e.g. '1','2' gives "12".
                    StringBuilder equation = new StringBuilder();
                    MathsTile nextTile = (MathsTile) tile;

                    //we need to check up and down to see make a full equation
                    //add the nextTile
                    equation.append(nextTile.toString());
                    equationTiles.add(nextTile);
                    inEquation |= nextTile.isOperator();

                    //Check up the y axis
                    for (int checkY = y + 1; checkY < mRows; checkY++) {
                        Tile checkedTile = mGameGrid.get(checkY).get(x).getActiveTile();
                        if (checkedTile != null && checkedTile instanceof MathsTile) {
                            MathsTile checkedMathsTile = (MathsTile) checkedTile;

                            equation.insert(0, checkedMathsTile.toString());
                            equationTiles.add(0, checkedMathsTile);
                            inEquation |= checkedMathsTile.isOperator();
                        } else {
                            break;
                        }
                    }

                    //check down the y axis, staring at the existing column postion
                    for (int checkY = y - 1; checkY >= 0; checkY--) {
                        Tile checkedTile = mGameGrid.get(checkY).get(x).getActiveTile();

                        if (checkedTile != null && checkedTile instanceof MathsTile) {
                            MathsTile checkedMathsTile = (MathsTile) checkedTile;

                            equation.append(checkedMathsTile.toString());
                            equationTiles.add(checkedMathsTile);
                            inEquation |= checkedMathsTile.isOperator();
                        } else {
                            break;
                        }
                    }

                    //We have an equation string ready to check
                    boolean solved = false;

                    // A run counts as an equation only if it holds an operator and at least two
                    // tiles. Otherwise every tile in it is marked as not in an equation and
                    // unsolved for this orientation, which clears any earlier state.
                    if (inEquation && equationTiles.size() > 1) {
                        if (Equation.evaluateEquation(equation.toString())) {
                            solved = true;
                        }
                    } else {
                        inEquation = false;
                    }

                    //Set all the tiles we checked to the same state
                    for (MathsTile solvedTile : equationTiles) {
                        solvedTile.setInEquation(inEquation, MathsTile.Orientation.Vertical);
                        solvedTile.setSolved(solved, MathsTile.Orientation.Vertical);
                    }
                    // True only for a solved equation. A lone tile or a run without an operator
                    // returns false.
                    return (inEquation && solved);
                }
            }
        }
        return false;
    }

    private boolean checkBoxMathHorizontal(int x, int y) {
        /*
         * Checks the row for equations
		 * 
		 * The entire row is checked when possible. A MathTile that is part of an
		 * equation is set as solved or unsolved depending on the equation
		 */
        ArrayList<MathsTile> equationTiles = new ArrayList<MathsTile>();

        if (indexIsInRange(x, y)) {
            boolean inEquation = false;
            Tile tile = mGameGrid.get(y).get(x).getActiveTile();

            if (tile != null) {
                //there's a tile here, is it a maths tile?
                if (tile instanceof MathsTile) {
                    // The row is read left to right: tiles to the right are appended and tiles to
                    // the left are inserted at the front. The same equation rule as the vertical
                    // check applies.
                    StringBuilder equation = new StringBuilder();
                    MathsTile nextTile = (MathsTile) tile;

                    //we need to check left and right to see make a full equation
                    //add the nextTile
                    equation.append(nextTile.toString());
                    equationTiles.add(nextTile);
                    inEquation |= nextTile.isOperator();

                    //Check across the x axis
                    for (int checkX = x + 1; checkX < mColumns; checkX++) {
                        Tile checkedTile = mGameGrid.get(y).get(checkX).getActiveTile();
                        if (checkedTile != null && checkedTile instanceof MathsTile) {
                            MathsTile checkedMathsTile = (MathsTile) checkedTile;

                            equation.append(checkedMathsTile.toString());
                            equationTiles.add(checkedMathsTile);
                            inEquation |= checkedMathsTile.isOperator();
                        } else {
                            break;
                        }
                    }

                    //Check back across the x axis, staring at the existing column postion
                    for (int checkX = x - 1; checkX >= 0; checkX--) {
                        Tile checkedTile = mGameGrid.get(y).get(checkX).getActiveTile();

                        if (checkedTile != null && checkedTile instanceof MathsTile) {
                            MathsTile checkedMathsTile = (MathsTile) checkedTile;

                            equation.insert(0, checkedMathsTile.toString());
                            equationTiles.add(0, checkedMathsTile);
                            inEquation |= checkedMathsTile.isOperator();
                        } else {
                            break;
                        }
                    }

                    //We have an equation string ready to check
                    boolean solved = false;

                    if (inEquation && equationTiles.size() > 1) {
                        if (Equation.evaluateEquation(equation.toString())) {
                            solved = true;
                        }
                    } else {
                        inEquation = false;
                    }

                    //Set all the tiles we checked to the same state
                    for (MathsTile solvedTile : equationTiles) {
                        solvedTile.setInEquation(inEquation, MathsTile.Orientation.Horizontal);
                        solvedTile.setSolved(solved, MathsTile.Orientation.Horizontal);
                    }
                    return (inEquation && solved);
                }
            }
        }
        return false;
    }

    /**
     * Solved means every active MathsTile reports solved, so a grid with no active MathsTile
     * counts as solved. This is only called after a successful push, so loading alone never sets
     * mSolved.
     */
    private boolean isLevelSolved() {
        boolean solved = true;
        for (int y = 0; y < mRows; y++) {
            for (int x = 0; x < mColumns; x++) {
                //Only active tiles can be maths tiles
                Tile tile = mGameGrid.get(y).get(x).getActiveTile();
                if (tile != null) {
                    if (tile instanceof MathsTile) {
                        MathsTile mathTile = (MathsTile) tile;
                        solved &= mathTile.isSolved();
                    }
                }
            }
        }
        return solved;
    }

	/*
	 * Helper functions
	 */

    private Coordinate gridToPixelLocation(int x, int y) {
        //Converts grid coordinates to pixel location
        Coordinate c = new Coordinate();
        c.X = mGridSize * x;
        c.Y = mGridSize * y;
        return c;
    }

    /**
     * All grid access with computed indices goes through this check, so callers may pass
     * neighbours off the edge.
     */
    private boolean indexIsInRange(int x, int y) {
        //Check that we're not point beyond the end of the array
        return (y >= 0 && y < mRows && x >= 0 && x < mColumns);
    }

	/*
	 *  Overrides
	 */

    @Override
    public void act(float delta) {
        super.act(delta);
        if (mAutoSolving) {
            mAutoSolverTime -= delta;

            if (mAutoSolverTime < 0) {
                movePlayer(Direction.getDirection(mAutoSolverMoves.charAt(mAutoSolverIndex)));
                mAutoSolverIndex++;

                if (mAutoSolverIndex >= mAutoSolverMoves.length()) {
                    mAutoSolving = false;
                }

                // The timer is reset rather than reduced, so at most one move is played per frame
                // and leftover time is dropped. A 0.3 s frame still plays only one move.
                mAutoSolverTime = AUTOSOLVE_SPEED;
            }
        }
    }

    /**
     * Writes the format loadPuzzle reads: the header, then rows top to bottom, each ending in ';'.
     * This string is the undo snapshot. Hint lines are not written.
     */
    @Override
    public String toString() {
        //Encode the level as a string
        StringBuilder result = new StringBuilder();
        //Encode width/height and targets
        result.append(mColumns + ";" + mRows + ";" + mGoldTarget + ";" + mPerfectTarget + ";");

        for (int y = mRows - 1; y >= 0; y--) {
            for (int x = 0; x < mColumns; x++) {
			
			/*
             * An active tile (if present) can only exist on a hole or a floor
			 * 
			 * If theres a Hole and an Active Tile, append the ground
			 * and active tile representations
			 */
                Tile ground = mGameGrid.get(y).get(x).getGroundTile();

                // A non-floor ground tile is followed by its active tile. An empty hole gets '_'
                // so the loader finds a non-tile character after it.
                if (ground != null && ground.getTileType() != Tile.BaseTileType.Floor) {
                    //We have a ground tile that isn't a floor
                    result.append(ground.toString());
                    Tile activeTile = mGameGrid.get(y).get(x).getActiveTile();
                    if (activeTile != null) {
                        result.append(activeTile);
                    } else {
                        //Add a blank char to show there is nothing in the hole
                        if (ground instanceof Hole) {
                            result.append('_');
                        }
                    }
                } else {
                    //either a floor or nothing
                    Tile tile = mGameGrid.get(y).get(x).getActiveTile();
                    if (tile == null) {
                        tile = mGameGrid.get(y).get(x).getGroundTile();
                    }

                    if (tile == null) {
                        tile = new Tile(Tile.BaseTileType.Floor);
                    }
                    result.append(tile.toString());
                }
            }
            result.append(";");
        }
        return result.toString();
    }
}
