// Stand-in for MPAndroidChart's PieEntry (the library is not served by any registry): only the members this app calls.
package com.github.mikephil.charting.data;

/** One pie slice: its value and an optional label drawn on the slice. */
public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value) {
        this(value, null);
    }

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
