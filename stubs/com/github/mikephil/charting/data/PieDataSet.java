// Stand-in for MPAndroidChart's PieDataSet (the library is not served by any registry): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** The slices of a pie chart. A highlighted slice is pushed outwards by the selection shift. */
public class PieDataSet extends DataSet<PieEntry> {

    private float selectionShift = 12f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** How far, in dp, a highlighted slice moves away from the centre. */
    public void setSelectionShift(float shiftDp) {
        this.selectionShift = Math.max(0f, shiftDp);
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
