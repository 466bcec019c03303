// Stand-in for PickerView's OnOptionsSelectListener (not served by any registry): called with the
// chosen row of each column when the picker is confirmed.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /**
     * options1..options3 are the chosen rows of columns one to three (0 for a column that is
     * missing or empty); v is the view that confirmed the choice.
     */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
