/*
 * Maps each of the four movement directions to one lowercase letter and back, so a direction can
 * be stored or parsed as a single character.
 */
package com.dorronor.thinkbox;

public enum Direction {
    UP('u'),
    DOWN('d'),
    LEFT('l'),
    RIGHT('r');

    private char mShortName;

    Direction(char shortName){
        mShortName = shortName;
    }

    public char getShortName(){
        return mShortName;
    }

    public static Direction getDirection(char direction){
        switch(direction){
            case 'u':
                return UP;
            case 'd':
                return DOWN;
            case 'l':
                return LEFT;
            case 'r':
                return RIGHT;
            // Any other character, uppercase letters included, gives null.
            default:
                return null;
        }
    }
}
