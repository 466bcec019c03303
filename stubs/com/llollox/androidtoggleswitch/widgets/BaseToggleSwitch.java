// Stand-in for androidtoggleswitch's BaseToggleSwitch (not served by any registry): a horizontal
// row of ToggleSwitchButtons, one per android:entries label, with separators between them; the
// subclass decides what a click checks. Only the members this app's MyToggleSwitch uses.
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseToggleSwitch extends LinearLayout {

    private final List<ToggleSwitchButton> buttons = new ArrayList<>();
    private final List<View> separators = new ArrayList<>();

    public BaseToggleSwitch(Context context) {
        this(context, null);
    }

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        CharSequence[] entries = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
            entries = a.getTextArray(0);
            a.recycle();
        }
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                if (i > 0) {
                    View separator = new View(context);
                    separator.setBackgroundColor(Color.LTGRAY);
                    separators.add(separator);
                    addView(separator, new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                ToggleSwitchButton button = new ToggleSwitchButton(context);
                button.setText(entries[i]);
                button.setOnClickListener(v -> onToggleSwitchClicked(button));
                buttons.add(button);
                addView(button, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        onRedrawn();
    }

    /** The buttons in order, left to right. */
    protected List<ToggleSwitchButton> getButtons() {
        return buttons;
    }

    /** Called after the buttons have been (re)built, so the subclass can restore its state. */
    protected abstract void onRedrawn();

    public abstract void onToggleSwitchClicked(ToggleSwitchButton toggleSwitchButton);

    /** A separator is hidden when a button on either side of it is checked. */
    protected void manageSeparatorVisiblity() {
        for (int i = 0; i < separators.size(); i++) {
            boolean nextToChecked = buttons.get(i).isChecked() || buttons.get(i + 1).isChecked();
            separators.get(i).setVisibility(nextToChecked ? INVISIBLE : VISIBLE);
        }
    }
}
