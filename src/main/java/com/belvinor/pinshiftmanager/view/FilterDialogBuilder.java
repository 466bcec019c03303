/*
 * Builds a QMUI dialog that lists string items as checkable rows backed by a PositionAdapter.
 * Callers set the items and the initially checked positions before the dialog content is created,
 * then read or clear the selection afterwards.
 */
package com.belvinor.pinshiftmanager.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogView;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.adapter.PositionAdapter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FilterDialogBuilder
        extends QMUIDialog.CustomDialogBuilder {
    Context c;
    private PositionAdapter positionAdapter;
    private ArrayList<Integer> mCheckedItems;
    private ArrayList<String> mItems;

    public FilterDialogBuilder(Context context) {
        super(context);
        this.c = context;
    }


    /**
     * clear and getCheckItems use the adapter created in onCreateContent, so they throw
     * NullPointerException if called before the dialog content exists.
     */
    public void clear(){
        positionAdapter.unselectAll();
    }

    public List<Integer> getCheckItems(){
        return positionAdapter.getSelectedPositions();
    }

    public FilterDialogBuilder setCheckItems(ArrayList<Integer> items){
        this.mCheckedItems = items;
        return this;
    }

    public ArrayList<String> getItems(){
        return mItems;
    }

    public FilterDialogBuilder setItems(ArrayList<String> items){
        this.mItems = items;
        return this;
    }


    @Override
    protected View onCreateContent(QMUIDialog dialog, QMUIDialogView parent, final Context context) {
        // The layout's root view must be a SwipeRecyclerView, or the cast fails.
        View v = (SwipeRecyclerView) LayoutInflater.from(context).inflate(R.layout.dialog_position_filter, parent, false);


        // mItems and mCheckedItems are read only here, so replacing them through the setters after
        // the content is built does not affect the adapter. The click lambda reads the
        // positionAdapter field when a row is tapped, which is after it has been assigned.
        positionAdapter = new PositionAdapter(
                context,
                mItems,
                mCheckedItems,
                (holder, position) -> positionAdapter.toggle(position));


        RecyclerView recyclerView = (SwipeRecyclerView ) v;
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(positionAdapter);

        return v;
    }


}
