/*
 * Builds a QMUI bottom sheet whose content view comes from a caller-supplied HowToInflate
 * callback, so each sheet can provide its own layout without a new subclass.
 */
package com.belvinor.pinshiftmanager.view;

import android.content.Context;
import android.view.View;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetBaseBuilder;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetRootLayout;

import java.util.List;

public class BottomCustomSheetBuilder
        extends QMUIBottomSheetBaseBuilder<BottomCustomSheetBuilder> {

    private List<View> mContentHeaderViews;
    private List<View> mContentFooterViews;
    private HowToInflate howToInflate;

    Context c;



    public BottomCustomSheetBuilder(Context context) {
        super(context);

        this.c = context;
    }


    public BottomCustomSheetBuilder setHowToInflate(HowToInflate howToInflate) {
        this.howToInflate = howToInflate;
        return this;
    }



    /**
     * Delegates entirely to howToInflate, so setHowToInflate must be called before the sheet is
     * built; a null callback throws here.
     */
    @Override
    protected View onCreateContentView(QMUIBottomSheet dialog,
                                       QMUIBottomSheetRootLayout root,
                                       Context context) {



        return howToInflate.inflate(dialog, root, context);
    }


    /**
     * Receives the dialog, its root layout and the context, and returns the view to place in the
     * sheet.
     */
    public interface HowToInflate{
        View inflate(QMUIBottomSheet dialog,
                     QMUIBottomSheetRootLayout root,
                     Context context);
    }
}
