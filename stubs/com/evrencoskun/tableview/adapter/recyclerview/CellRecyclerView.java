// Stand-in for TableView's CellRecyclerView (the library is not served by any registry): only the members this app calls.
package com.evrencoskun.tableview.adapter.recyclerview;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The vertical list of table rows. It keeps the total distance it has scrolled. */
public class CellRecyclerView extends RecyclerView {

    private int scrolledY;

    public CellRecyclerView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        scrolledY += dy;
        super.onScrolled(dx, dy);
    }

    /** Pixels scrolled down from the top so far. */
    public int getScrolledY() {
        return scrolledY;
    }
}
