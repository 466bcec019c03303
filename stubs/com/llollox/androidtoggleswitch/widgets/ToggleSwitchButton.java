// Stand-in for androidtoggleswitch's ToggleSwitchButton (not served by any registry): one labelled
// segment of a toggle switch that can be checked and unchecked; only the members this app calls.
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class ToggleSwitchButton extends TextView {

    private static final int CHECKED_BACKGROUND = 0xFF009688;
    private static final int UNCHECKED_BACKGROUND = 0xFFEEEEEE;

    private boolean checked;

    public ToggleSwitchButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        uncheck();
    }

    public void check() {
        checked = true;
        setBackgroundColor(CHECKED_BACKGROUND);
        setTextColor(Color.WHITE);
    }

    public void uncheck() {
        checked = false;
        setBackgroundColor(UNCHECKED_BACKGROUND);
        setTextColor(Color.DKGRAY);
    }

    public boolean isChecked() {
        return checked;
    }
}
