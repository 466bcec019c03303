// Stand-in for the colorpicker library's ColorPickerClickListener (not served by any registry):
// called when the colour dialog's positive button is pressed.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    /** allColors holds every colour the picker holds; here only the selected one. */
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
