// Stand-in for MPAndroidChart's ComponentBase (the library is not served by any registry): the on/off switch shared by the chart parts this app uses.
package com.github.mikephil.charting.components;

/** A part of a chart (axis, legend, description) that can be switched off; it is drawn only while enabled. */
public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
