// Stand-in for MPAndroidChart's PieData (the library is not served by any registry): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.Collections;

/** The data of a pie chart: a single slice set. */
public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(dataSet != null ? Collections.singletonList(dataSet) : null);
    }

    /** The slice set, or null when the data was built without one. */
    public PieDataSet getDataSet() {
        return getDataSets().isEmpty() ? null : getDataSets().get(0);
    }
}
