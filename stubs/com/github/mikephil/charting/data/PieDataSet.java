// Stand-in for MPAndroidChart's PieDataSet (the library is not served by any registry): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** The slices of a pie chart. */
public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** Highlighted slices would move out by this many dp; the stand-in draws no highlight. */
    public void setSelectionShift(float shiftDp) {
    }
}
