// Stand-in for MPAndroidChart's XAxis (the library is not served by any registry): only the members this app calls.
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels go under or over the plot. */
public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
