/*
 * Mutable integer pair; the copy constructor and set copy both fields from another instance, so
 * later changes to either do not affect the other.
 */
package com.dorronor.thinkbox;

/**
 * An integer position on the puzzle grid, or in pixels.
 */
public class Coordinate {
    public int X;
    public int Y;

    public Coordinate(){
    }

    public Coordinate(int x, int y){
        X = x;
        Y = y;
    }

    public Coordinate(Coordinate other){
        set(other);
    }

    public void set(Coordinate other){
        X = other.X;
        Y = other.Y;
    }
}
