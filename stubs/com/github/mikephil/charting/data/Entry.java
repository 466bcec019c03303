// Stand-in for MPAndroidChart's Entry (the library is not served by any registry): the x/y point shared by the entry types this app uses.
package com.github.mikephil.charting.data;

/** One data point: a position on the x axis and its value. */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
