package com.belvinor.pinshiftmanager.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that holds one TextWatcher at a time: setting a new one removes the one set before,
 * so a recycled row reports its edits to its current item only.
 */
public class ExtendedEditText extends AppCompatEditText {
    private TextWatcher textChangedListener;

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextChangedListener(TextWatcher listener) {
        if (textChangedListener != null) removeTextChangedListener(textChangedListener);
        textChangedListener = listener;
        if (listener != null) addTextChangedListener(listener);
    }
}
