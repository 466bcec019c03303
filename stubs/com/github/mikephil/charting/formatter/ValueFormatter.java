// Stand-in for MPAndroidChart's ValueFormatter (the library is not served by any registry): only the members this app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

/**
 * Turns chart values into text. Charts ask getFormattedValue for drawn values and getAxisLabel for
 * axis labels; by default an axis label is the formatted value.
 */
public abstract class ValueFormatter {

    private final DecimalFormat format = new DecimalFormat("0.##");

    public String getFormattedValue(float value) {
        return format.format(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
