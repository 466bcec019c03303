// Stand-in for MPAndroidChart's PercentFormatter (the library is not served by any registry): only the members this app calls.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Shows a value that is already a percentage with one decimal and a percent sign, e.g. "25.0 %". */
public class PercentFormatter extends ValueFormatter {

    private final DecimalFormat format = new DecimalFormat("0.0");

    public PercentFormatter() {
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
