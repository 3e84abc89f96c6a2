/*
 * Wraps a scene2d Image with two flags, whether a tile can be pushed (moveable) and whether it
 * counts as ground, plus an optional base type used for one-letter text output. Subclasses call
 * the region constructor and then set the flags themselves. The type constructor picks the texture
 * (none for Floor), the flags and a fixed size.
 */
package com.dorronor.thinkbox.Tiles;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dorronor.thinkbox.ThinkBoxGame;

/**
 * A tile that can be drawn in the game.
 */
public class Tile extends Image {
    /**
     * These defaults give a non-moveable ground tile unless a constructor or subclass overrides
     * them.
     */
    protected boolean mMoveable = false;
    protected boolean mGroundTile = true;

    public enum BaseTileType{
        Wall,
        Floor,
        Player,
        Box
    }

    /**
     * Set only by the BaseTileType constructor; it stays null for tiles built from an atlas
     * region.
     */
    private BaseTileType mTileType;

    public Tile(TextureAtlas.AtlasRegion region){
        super(region);
    }

    public boolean isMoveable(){
        return mMoveable;
    }

    public boolean isGroundTile(){
        return mGroundTile;
    }

    public BaseTileType getTileType(){
        return mTileType;
    }

    public Tile(BaseTileType tileType){
        switch (tileType){
            case Wall:
                mTileType = BaseTileType.Wall;
                setDrawable(new TextureRegionDrawable(ThinkBoxGame.TextureAtlas.findRegion("stoneWall")));
                mMoveable = false;
                mGroundTile = false;
                break;
            case Floor:
                mTileType = BaseTileType.Floor;
                mMoveable = false;
                mGroundTile = true;
                break;
            case Player:
                mTileType = BaseTileType.Player;
                setDrawable(new TextureRegionDrawable(ThinkBoxGame.TextureAtlas.findRegion("player")));
                mMoveable = false;
                mGroundTile = false;
                break;
            case Box:
                mTileType = BaseTileType.Box;
                setDrawable(new TextureRegionDrawable(ThinkBoxGame.TextureAtlas.findRegion("box")));
                mMoveable = true;
                mGroundTile = false;
                break;
        }
        // Every base-type tile is sized 70 by 70, whatever its texture.
        setSize(70, 70); //TODO: set size so that tiles line up based on size of tile.
    }

    @Override
    public String toString() {
        String str = null;
        // A switch on a null mTileType throws NullPointerException, so region-built subclasses
        // override toString, as Hole and MathsTile do.
        switch (mTileType){
            case Wall: str = "W"; break;
            case Floor: str = "."; break;
            case Player: str = "P"; break;
            case Box: str = "B"; break;
        }
        return str;
    }
}
