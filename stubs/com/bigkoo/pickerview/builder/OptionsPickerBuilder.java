// Stand-in for PickerView's OptionsPickerBuilder (not served by any registry): collects the picker
// settings this app uses and builds an OptionsPickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private String titleText;
    private String cancelText;
    private String submitText;
    private int contentTextSize = 18;
    private int[] selectOptions = new int[3];
    private ViewGroup decorView;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.cancelText = context.getString(android.R.string.cancel);
        this.submitText = context.getString(android.R.string.ok);
    }

    public OptionsPickerBuilder setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    /** Text size of the rows, in sp. */
    public OptionsPickerBuilder setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
        return this;
    }

    /** Rows selected when the picker is filled by setPicker / setNPicker. */
    public OptionsPickerBuilder setSelectOptions(int option1, int option2) {
        this.selectOptions = new int[]{option1, option2, 0};
        return this;
    }

    /**
     * Resetting the following columns when the first changes only applies to linked columns,
     * which this stand-in does not have; accepted for the call chain.
     */
    public OptionsPickerBuilder isRestoreItem(boolean restoreItem) {
        return this;
    }

    /** Unit labels are not supported by this stand-in, so where they sit does not matter. */
    public OptionsPickerBuilder isCenterLabel(boolean centerLabel) {
        return this;
    }

    /** null hides the cancel button. */
    public OptionsPickerBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public OptionsPickerBuilder setSubmitText(String submitText) {
        this.submitText = submitText;
        return this;
    }

    /** The picker opens inside this view group instead of in a dialog. */
    public OptionsPickerBuilder setDecorView(ViewGroup decorView) {
        this.decorView = decorView;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(context, listener, titleText, cancelText, submitText,
                contentTextSize, selectOptions, decorView);
    }
}
