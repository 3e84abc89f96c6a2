package com.dorronor.thinkbox.Tiles;

import com.dorronor.thinkbox.ThinkBoxGame;

/**
 * A Hole tile. It can contain another tile.
 */
public class Hole extends Tile {
    //The tile that is in this hole.
    private Tile mTileInHole = null;

    /**
     * An empty hole is not ground. Filling it makes it ground.
     */
    public Hole(){
        super(ThinkBoxGame.TextureAtlas.findRegion("hole"));
        mMoveable = false;
        mGroundTile = false;
    }

    public Hole(Tile filledBy){
        super(ThinkBoxGame.TextureAtlas.findRegion("hole"));
        mMoveable = false;
        // fill() is what marks the hole as ground, so this constructor sets no ground flag itself.
        fill(filledBy);
        //Fill this hole with a tile.
    }

    /**
     * Is there a tile in the hole.
     * @return True is there is a tile in the hole. False otherwise.
     */
    public boolean isFilled(){
        return mTileInHole != null;
    }

    /**
     * Fill the hole with a tile. Also sets the filled tiles position and colour.
     * To fill the hole, set mTileInHole, set the tiles position and set the tiles colour.
     * @param tile The tile to fill the hole with.
     * @return True if the hole was filled. False if the hole is already filled.
     */
    public boolean fill(Tile tile){
        boolean success = true;
        // An occupied hole is never replaced. The passed tile is left untouched and the caller
        // still owns it.
        if(isFilled()){
            success = false;
        } else {
            mTileInHole = tile;
            mTileInHole.setX(getX());
            mTileInHole.setY(getY());
            // Halving every channel and alpha dims the tile so it reads as sunk into the hole.
            mTileInHole.setColor(0.5f, 0.5f, 0.5f, 0.5f);
            // Once filled, the hole counts as ground for isGroundTile().
            mGroundTile = true;
        }
        return success;
    }

    /**
     * Get the tile stored in the hole.
     * @return The tile stored in hole. Null if nothing in hole.
     */
    public Tile getTileInHole(){
        return mTileInHole;
    }

    @Override
    public void setSize(float width, float height) {
        // fill() copies only position, not size. These overrides keep the contained tile matched
        // to later moves and resizes.
        super.setSize(width, height);
        if(isFilled()){ mTileInHole.setSize(width, height); }
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        if(isFilled()){ mTileInHole.setX(x); }
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        if(isFilled()){ mTileInHole.setY(y); }
    }

    @Override
    public String toString() {
        // For example, a hole holding a Box prints "HB" and an empty hole prints "H_".
        return isFilled() ? "H" + mTileInHole.toString() : "H_";
    }
}
