/*
 * Ranks puzzle outcomes from locked (-1) up to perfect (4). The integer is what gets stored, and
 * comparing it decides whether a new result counts as better.
 */
package com.dorronor.thinkbox;

public enum Rating {
    PERFECT(4),
    GOLD(3),
    PASS(2),
    SKIPPED(1),
    INCOMPLETE(0),
    LOCKED(-1);

    private int mRating;

    Rating(int rating){
        mRating = rating;
    }

    public int getValue(){
        return mRating;
    }

    public static Rating getRating(int rating){
        switch(rating){
            case 0:
                return INCOMPLETE;
            case 1:
                return SKIPPED;
            case 2:
                return PASS;
            case 3:
                return GOLD;
            case 4:
                return PERFECT;
            // Any unknown value, negatives included, maps to LOCKED.
            default:
                return LOCKED;
        }

    }

}
