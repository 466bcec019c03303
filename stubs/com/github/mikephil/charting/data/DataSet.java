// Stand-in for MPAndroidChart's DataSet (the library is not served by any registry): the entries, colours and switches shared by the data sets this app uses.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of entries with their colours. Entry i is drawn in colour i, wrapping around
 * when there are fewer colours than entries.
 */
public abstract class DataSet<T extends Entry> {

    private final List<T> entries;
    private final List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;

    protected DataSet(List<T> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<>();
        colors.add(Color.rgb(140, 234, 255));
    }

    public int getEntryCount() {
        return entries.size();
    }

    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    /** Uses the given colour values. An empty or null list keeps the current colours. */
    public void setColors(List<Integer> colors) {
        if (colors == null || colors.isEmpty()) return;
        this.colors.clear();
        this.colors.addAll(colors);
    }

    /** Reads each id as a colour resource and uses the resolved colours. */
    public void setColors(int[] colorResIds, Context context) {
        if (colorResIds == null || colorResIds.length == 0) return;
        colors.clear();
        for (int id : colorResIds) colors.add(ContextCompat.getColor(context, id));
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /** Entries carry no icons in this stand-in, so the switch changes nothing. */
    public void setDrawIcons(boolean enabled) {
    }
}
