// Stand-in for MPAndroidChart's YAxis (the library is not served by any registry): only the members this app calls.
package com.github.mikephil.charting.components;

/** A vertical axis; its labels go beside the plot (outside) or just inside its edge. */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }
}
