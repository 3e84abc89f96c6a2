package com.dorronor.thinkbox.Tiles;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dorronor.thinkbox.ThinkBoxGame;

/**
 * A Tile that is used to create equations. Can be a number or operator. The MathsTile must be able to track
 * individual horizontal or vertical equations associated with it.
 */
public class MathsTile extends Tile {

    /**
     * Represents the 4 basic operators, plus equals.
     */
    public enum Operator {
        Plus,
        Minus,
        Multiply,
        Divide,
        Equals,
    }

    /**
     * The orientation of the equation the MathsTile is dealing with.
     */
    public enum Orientation{
        Vertical,
        Horizontal
    }

    /** The operator associated with this tile. Null if it isn't an operator.  */
    private Operator mOperator;

    /** The value of this tile. -1 if an operator.  */
    private int mValue = -1;

    /**
     * Create a new MathsTile representing operator.
     * @param operator The operator this tile represents.
     */
    public MathsTile(Operator operator){
        // The region name comes from the enum name, so Plus looks up "boxPlus".
        super(ThinkBoxGame.TextureAtlas.findRegion("box" + operator.toString()));
        mOperator = operator;
        mMoveable = true;
        mGroundTile = false;
    }

    /**
     * Create a new MathsTile representing number.
     * @param number The number this tile represents.
     */
    public MathsTile(int number){
        // For example, 3 looks up "box3".
        super(ThinkBoxGame.TextureAtlas.findRegion("box" + number));
        // An operator tile keeps mValue at -1. Number tiles are told apart by a null mOperator,
        // not by mValue.
        mValue = number;
        mMoveable = true;
        mGroundTile = false;
    }

    /**
     * Is this tile a number.
     * @return True if the tile is a number. False if not.
     */
    public boolean isNumber(){ return mOperator == null; }

    /**
     * Is this tile an operator.
     * @return True if the tile is an operator. False otherwise.
     */
    public boolean isOperator(){ return mOperator != null; }

    /**
     * Get the operator this tile represents if the tile is an operator.
     * @return The operator the tile represents. Null if the tile isn't an operator.
     */
    public Operator getOperator(){ return mOperator; }

    /**
     * Get the integer value of the tile if a number.
     * @return The integer value of the tile. -1 if not a number.
     */
    public int getValue(){ return mValue; }

    /**
     * Set the value of the tile. Changes the image drawn for the tile.
     * @param value The new value of the tile.
     */
    public void setValue(int value){
        mValue = value;
        // Only the value and image change. An operator tile stays an operator, since mOperator is
        // untouched.
        setDrawable(new TextureRegionDrawable(ThinkBoxGame.TextureAtlas.findRegion("box" + value)));
    }

    /** Is the tile solved for each orientation.  */
    private boolean mVerticalSolved = false;
    private boolean mHorizontalSolved = false;
    /** Is the tile in an equation for each orientation.  */
    private boolean mInHorizontalEquation = false;
    private boolean mInVerticalEquation = false;

    /**
     * Is the tile solved for all orientations of equations.
     * @return True if the tile is solved. False otherwise.
     */
    public boolean isSolved(){
        // A tile in no equation is never solved.
        boolean solved = false;
        if(mInVerticalEquation || mInHorizontalEquation){
            solved = true;
        }
        // Only orientations the tile belongs to count. For example, a tile in a horizontal
        // equation only is solved when mHorizontalSolved is true, whatever mVerticalSolved holds.
        if(mInVerticalEquation){
            solved &= mVerticalSolved;
        }
        if(mInHorizontalEquation){
            solved &= mHorizontalSolved;
        }
        return solved;
    }

    /**
     * Set the tiles solved status for the given orientation and update the colour of the tile.
     * @param solved Is the tile solved after the change.
     * @param orientation The orientation to set the solved status for.
     */
    public void setSolved(boolean solved, Orientation orientation){
        switch (orientation){
            case Vertical:
                mVerticalSolved = solved;
                break;
            case Horizontal:
                mHorizontalSolved = solved;
                break;
        }
        updateColour();
    }

    /**
     * Set if the tile if in an equation for the given orientation. If the tile is no longer in an
     * equation, sets the given orientation to not solved. Updates the colour of the tile.
     * @param inEquation Is the tile in an equation.
     * @param orientation The orientation of the equation the tile is in.
     */
    public void setInEquation(boolean inEquation, Orientation orientation){
        switch (orientation){
            case Vertical:
                mInVerticalEquation = inEquation;
                // Clearing the flag stops a stale solved status from returning when the tile later
                // joins a new equation in this orientation.
                if(!inEquation){
                    mVerticalSolved = false;
                }
                break;
            case Horizontal:
                mInHorizontalEquation = inEquation;
                if(!inEquation){
                    mHorizontalSolved = false;
                }
                break;
        }
        updateColour();
    }

    /**
     * Update the draw color to represent the tiles current status. Red if in an unsolved equation.
     * Green if the tile is solved. White otherwise.
     */
    private void updateColour(){
        // Solved is checked first because a solved tile is also in an equation and would otherwise
        // be tinted red.
        if(isSolved()){
            // Green tint.
            setColor(0.5f, 1, 0.5f, 1);
        } else {
            if(mInHorizontalEquation || mInVerticalEquation){
                // Red tint.
                setColor(1, 0.5f, 0.5f, 1);
            } else {
                // Pure white leaves the texture untinted.
                setColor(1, 1, 1, 1);
            }
        }
    }

    /**
     * Is the tile in an equation for any orientation.
     * @return True if the tile is in an equation. False otherwise.
     */
    public boolean isInEquation() { return mInHorizontalEquation || mInVerticalEquation; }

    @Override
    public String toString() {
        String str = "";
        if(mOperator != null){
            switch (mOperator){
                case Plus:
                    str = "+";
                    break;
                case Minus:
                    str = "-";
                    break;
                case Multiply:
                    str = "*";
                    break;
                case Divide:
                    str = "/";
                    break;
                case Equals:
                    str = "=";
                    break;
            }
        } else {
            // For example, 12 gives "12".
            str = String.valueOf(mValue);
        }
        return str;
    }
}
