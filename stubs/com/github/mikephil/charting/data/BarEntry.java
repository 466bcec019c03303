// Stand-in for MPAndroidChart's BarEntry (the library is not served by any registry): only the members this app calls.
package com.github.mikephil.charting.data;

/** One bar: its centre on the x axis and its height. */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
