package com.belvinor.pinshiftmanager.view;

import android.content.Context;
import android.util.AttributeSet;

import jarvis.com.library.NestedTouchScrollingLayout;

/**
 * The sliding panel's sheet. SlidingPanel turns dragging off while a picker inside it is touched
 * (setScrollable(false)) and back on when the finger is lifted.
 */
public class MyPanel extends NestedTouchScrollingLayout {
    private boolean scrollable = true;

    public MyPanel(Context context) {
        super(context);
    }

    public MyPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    @Override
    protected boolean canDrag() {
        return scrollable;
    }
}
