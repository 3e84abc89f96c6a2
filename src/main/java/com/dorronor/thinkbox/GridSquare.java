package com.dorronor.thinkbox;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.dorronor.thinkbox.Tiles.Hole;
import com.dorronor.thinkbox.Tiles.Tile;

/**
 * Class representing a single grid square in the puzzle grid
 */

public class GridSquare {

    /**
     * At most one active tile sits on top of at most one ground tile.
     */
    private Tile mActiveTile;
    private Tile mGroundTile;
    private float mX;
    private float mY;
    private float mSize;

    /**
     * Constructs a square, with no tiles in it
     * @param xPosition x position of square
     * @param yPosition y position of square
     * @param size size of square (width/height)
     */
    public GridSquare(float xPosition, float yPosition, float size){
        mX = xPosition;
        mY = yPosition;
        mSize = size;
    }

    /**
     * Constructs a square, with a tile in it
     * @param tile Tile, either active or ground
     * @param xPosition x position of square
     * @param yPosition y position of square
     * @param size size of square (width/height)
     */
    public GridSquare(Tile tile, float xPosition, float yPosition, float size){
        this(xPosition,yPosition,size);
        putTile(tile);
    }

    /**
     * Puts a tile in the square
     * @param newTile Tile to insert
     * @return true if tile was successfully inserted
     */
    public boolean putTile(Tile newTile){
        boolean tilePlaced = false;

        // A ground tile always replaces any existing ground tile.
        if(newTile.isGroundTile()) { // Ground tile
            mGroundTile = newTile;
            tilePlaced = true;
        }
        else { // Active Tile
            if(mActiveTile == null){ // Square is empty
                mActiveTile = newTile;
                tilePlaced = true;
            }
            else { // Square has a tile in it already
                // When the square is occupied, only a hole can take the tile. Any other occupant
                // rejects it, so the method returns false and leaves newTile unmoved.
                if(mActiveTile instanceof Hole){ // Other tile is a hole
                    if(((Hole) mActiveTile).fill(newTile)){ // Hole was successfully filled
                        // This needs a ground tile that already has a parent group. The filled
                        // hole and the new tile join that group, and the hole becomes the square's
                        // ground tile, leaving no active tile.
                        Group groundGroup = mGroundTile.getParent();
                        groundGroup.addActor(mActiveTile);
                        groundGroup.addActor(newTile);
                        mGroundTile = mActiveTile;
                        mActiveTile = null;

                        tilePlaced = true;
                    }
                }
            }
        }

        // Set position and size of successfully inserted tile
        if(tilePlaced) {
            newTile.setX(mX);
            newTile.setY(mY);
            newTile.setSize(mSize, mSize);
        }
        return tilePlaced;
    }

    /**
     * Replaces a tile in the square, but doesn't check if position is valid, puts it back exactly as it was
     * @param newTile Tile to insert
     */
    public void replaceTile(Tile newTile){
        newTile.setX(mX);
        newTile.setY(mY);
        newTile.setSize(mSize, mSize);

        if(newTile.isGroundTile()) mGroundTile = newTile;
        else mActiveTile = newTile;
    }

    public Tile getActiveTile(){
        return mActiveTile;
    }

    public Tile getGroundTile(){
        return mGroundTile;
    }

    public void removeActiveTile(){
        mActiveTile = null;
    }

    public void removeGroundTile(){
        mGroundTile = null;
    }
}
