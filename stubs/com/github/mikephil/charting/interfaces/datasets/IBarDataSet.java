// Stand-in for MPAndroidChart's IBarDataSet (the library is not served by any registry): what a BarChart reads from a bar series.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/** A bar series as the bar chart reads it when drawing. */
public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor(int index);

    boolean isDrawValuesEnabled();
}
