// Stand-in for TableView's TableView (the library is not served by any registry): only the members this app calls.
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.CellRecyclerView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.listener.ITableViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling table built from an AbstractTableAdapter. Layout: one horizontal scroller holding a
 * header line (corner view, then one column header per column) above a vertical CellRecyclerView
 * of rows (row header, then one cell per column). The corner and the row headers are shifted by the
 * horizontal scroll so they stay at the left edge, drawn over the cells; the header line stays on
 * top while the rows scroll vertically. The corner and row headers share one width, the widest of
 * them, and setColumnWidth sizes a column's header and cells alike.
 *
 * Taps, double taps and long presses anywhere in the table are told to the ITableViewListener for
 * the cell or header under the finger. Each holder's view also takes performClick and
 * performLongClick as a tap and a long press.
 */
public class TableView extends FrameLayout {

    private final HorizontalScrollView horizontalScroll;
    private final HeaderFirstLine columnHeaderLine;
    private final HeaderSlot cornerSlot;
    private final CellRecyclerView cellRecyclerView;
    private final LinearLayoutManager cellLayoutManager;
    private final RowAdapter rowAdapter = new RowAdapter();
    private final GestureDetector gestureDetector;

    private final List<AbstractViewHolder> columnHeaders = new ArrayList<>();
    private final List<Integer> columnHeaderTypes = new ArrayList<>();
    private final List<HeaderSlot> headerSlots = new ArrayList<>();
    private final SparseIntArray columnWidths = new SparseIntArray();

    private AbstractTableAdapter<?, ?, ?> adapter;
    private ITableViewListener tableViewListener;
    private int rowHeaderWidth;
    private boolean hasFixedWidth;

    public TableView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        columnHeaderLine = new HeaderFirstLine(context);
        cornerSlot = new HeaderSlot(context);
        columnHeaderLine.addView(cornerSlot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(columnHeaderLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cellRecyclerView = new CellRecyclerView(context);
        cellLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        cellRecyclerView.setLayoutManager(cellLayoutManager);
        cellRecyclerView.setAdapter(rowAdapter);
        cellRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                RowHolder holder = (RowHolder) cellRecyclerView.getChildViewHolder(view);
                holder.slot.setTranslationX(horizontalScroll.getScrollX());
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
        content.addView(cellRecyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f));

        horizontalScroll = new HorizontalScrollView(context);
        horizontalScroll.setFillViewport(true);
        horizontalScroll.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        horizontalScroll.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> pinHeaders(scrollX));
        addView(horizontalScroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        gestureDetector = new GestureDetector(context, new TouchHandler());
    }

    /** Shows this adapter: creates the corner view and binds headers and cells. */
    public void setAdapter(AbstractTableAdapter<?, ?, ?> adapter) {
        if (this.adapter != null) this.adapter.setTableView(null);
        this.adapter = adapter;
        cornerSlot.removeAllViews();
        columnHeaderLine.removeViews(1, columnHeaderLine.getChildCount() - 1);
        columnHeaders.clear();
        columnHeaderTypes.clear();
        columnWidths.clear();
        if (adapter != null) {
            adapter.setTableView(this);
            View corner = adapter.onCreateCornerView(cornerSlot);
            if (corner != null) cornerSlot.addView(corner);
        }
        // Drop the rows built by the previous adapter, their holders belong to it.
        headerSlots.clear();
        headerSlots.add(cornerSlot);
        cellRecyclerView.setAdapter(null);
        cellRecyclerView.setAdapter(rowAdapter);
        refresh();
    }

    /** Re-binds the column headers and all rows from the adapter; its notifyDataSetChanged calls this. */
    public void refresh() {
        bindColumnHeaders();
        rowAdapter.notifyDataSetChanged();
    }

    public void setTableViewListener(ITableViewListener listener) {
        this.tableViewListener = listener;
    }

    /** This table never colours selected cells, so the switch changes nothing. */
    public void setIgnoreSelectionColors(boolean ignore) {
    }

    /** With fixed widths a column keeps the first width given by setColumnWidth; otherwise the last one wins. */
    public void setHasFixedWidth(boolean hasFixedWidth) {
        this.hasFixedWidth = hasFixedWidth;
    }

    public CellRecyclerView getCellRecyclerView() {
        return cellRecyclerView;
    }

    public LinearLayoutManager getCellLayoutManager() {
        return cellLayoutManager;
    }

    /** Width in pixels of the row header column (corner included), 0 until something was measured. */
    public int getRowHeaderWidth() {
        return rowHeaderWidth;
    }

    /** Sets the width in pixels of one column: its header and all its cells, now and when bound later. */
    public void setColumnWidth(int column, int width) {
        if (hasFixedWidth && columnWidths.indexOfKey(column) >= 0) return;
        columnWidths.put(column, width);
        if (column < columnHeaders.size()) applyColumnWidth(columnHeaders.get(column).itemView, column);
        for (int i = 0; i < cellRecyclerView.getChildCount(); i++) {
            RowHolder holder = (RowHolder) cellRecyclerView.getChildViewHolder(cellRecyclerView.getChildAt(i));
            if (column < holder.cells.size()) applyColumnWidth(holder.cells.get(column).itemView, column);
        }
    }

    private void applyColumnWidth(View view, int column) {
        int width = columnWidths.get(column, -1);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (width < 0 || params == null || params.width == width) return;
        params.width = width;
        view.setLayoutParams(params);
    }

    private void bindColumnHeaders() {
        int count = adapter != null ? adapter.getColumnCount() : 0;
        for (int column = 0; column < count; column++) {
            int type = adapter.getColumnHeaderItemViewType(column);
            AbstractViewHolder holder = column < columnHeaders.size() ? columnHeaders.get(column) : null;
            if (holder == null || columnHeaderTypes.get(column) != type) {
                holder = adapter.onCreateColumnHeaderViewHolder(columnHeaderLine, type);
                listenTo(holder);
                if (column < columnHeaders.size()) {
                    columnHeaderLine.removeViewAt(column + 1);
                    columnHeaders.set(column, holder);
                    columnHeaderTypes.set(column, type);
                } else {
                    columnHeaders.add(holder);
                    columnHeaderTypes.add(type);
                }
                columnHeaderLine.addView(holder.itemView, column + 1);
            }
            bindColumnHeader(adapter, holder, column);
            columnHeaderLine.fit(holder.itemView);
            applyColumnWidth(holder.itemView, column);
        }
        while (columnHeaders.size() > count) {
            columnHeaders.remove(columnHeaders.size() - 1);
            columnHeaderTypes.remove(columnHeaderTypes.size() - 1);
            columnHeaderLine.removeViewAt(columnHeaderLine.getChildCount() - 1);
        }
    }

    private static <CH> void bindColumnHeader(AbstractTableAdapter<CH, ?, ?> adapter, AbstractViewHolder holder, int column) {
        adapter.onBindColumnHeaderViewHolder(holder, adapter.getColumnHeaderItem(column), column);
    }

    private static <RH> void bindRowHeader(AbstractTableAdapter<?, RH, ?> adapter, AbstractViewHolder holder, int row) {
        adapter.onBindRowHeaderViewHolder(holder, adapter.getRowHeaderItem(row), row);
    }

    private static <C> void bindCell(AbstractTableAdapter<?, ?, C> adapter, AbstractViewHolder holder, int column, int row) {
        adapter.onBindCellViewHolder(holder, adapter.getCellItem(column, row), column, row);
    }

    /** Keeps the corner and row headers at the left edge while the table scrolls sideways. */
    private void pinHeaders(int scrollX) {
        cornerSlot.setTranslationX(scrollX);
        for (int i = 0; i < cellRecyclerView.getChildCount(); i++) {
            RowHolder holder = (RowHolder) cellRecyclerView.getChildViewHolder(cellRecyclerView.getChildAt(i));
            holder.slot.setTranslationX(scrollX);
        }
    }

    // ---- touches ---------------------------------------------------------------------------

    private static final int CELL = 0, COLUMN_HEADER = 1, ROW_HEADER = 2;

    /** Where a holder sits: its kind and its column and row (-1 where it has none). */
    private final class Target {
        final AbstractViewHolder holder;
        final int kind, column, row;

        Target(AbstractViewHolder holder, int kind, int column, int row) {
            this.holder = holder;
            this.kind = kind;
            this.column = column;
            this.row = row;
        }
    }

    /** Lets performClick and performLongClick on a holder's view act as a tap and a long press. */
    private void listenTo(AbstractViewHolder holder) {
        holder.itemView.setOnClickListener(v -> {
            Target target = locate(holder);
            if (target != null) reportTap(target);
        });
        holder.itemView.setOnLongClickListener(v -> {
            Target target = locate(holder);
            if (target != null) reportLongPress(target);
            return target != null;
        });
        // Real touches are read by the table itself, so the view must not turn them into clicks too.
        holder.itemView.setClickable(false);
        holder.itemView.setLongClickable(false);
    }

    private Target locate(AbstractViewHolder holder) {
        int column = columnHeaders.indexOf(holder);
        if (column >= 0) return new Target(holder, COLUMN_HEADER, column, -1);
        for (int i = 0; i < cellRecyclerView.getChildCount(); i++) {
            RowHolder rowHolder = (RowHolder) cellRecyclerView.getChildViewHolder(cellRecyclerView.getChildAt(i));
            int row = rowHolder.getBindingAdapterPosition();
            if (row == RecyclerView.NO_POSITION) continue;
            if (rowHolder.header == holder) return new Target(holder, ROW_HEADER, -1, row);
            column = rowHolder.cells.indexOf(holder);
            if (column >= 0) return new Target(holder, CELL, column, row);
        }
        return null;
    }

    /** The header or cell under a point of this view; null over the corner or empty space. */
    private Target findTarget(float x, float y) {
        if (contains(cornerSlot, x, y)) return null;
        for (AbstractViewHolder holder : columnHeaders)
            if (contains(holder.itemView, x, y)) return locate(holder);
        for (int i = 0; i < cellRecyclerView.getChildCount(); i++) {
            RowHolder rowHolder = (RowHolder) cellRecyclerView.getChildViewHolder(cellRecyclerView.getChildAt(i));
            if (rowHolder.header != null && contains(rowHolder.slot, x, y)) return locate(rowHolder.header);
            for (AbstractViewHolder cell : rowHolder.cells)
                if (contains(cell.itemView, x, y)) return locate(cell);
        }
        return null;
    }

    private boolean contains(View view, float x, float y) {
        if (!view.isShown()) return false;
        int[] table = new int[2];
        int[] child = new int[2];
        getLocationInWindow(table);
        view.getLocationInWindow(child);
        float left = child[0] - table[0];
        float top = child[1] - table[1];
        return x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
    }

    private void reportTap(Target target) {
        if (tableViewListener == null) return;
        if (target.kind == CELL) tableViewListener.onCellClicked(target.holder, target.column, target.row);
        else if (target.kind == COLUMN_HEADER) tableViewListener.onColumnHeaderClicked(target.holder, target.column);
        else tableViewListener.onRowHeaderClicked(target.holder, target.row);
    }

    private void reportDoubleTap(Target target) {
        if (tableViewListener == null) return;
        if (target.kind == CELL) tableViewListener.onCellDoubleClicked(target.holder, target.column, target.row);
        else if (target.kind == COLUMN_HEADER) tableViewListener.onColumnHeaderDoubleClicked(target.holder, target.column);
        else tableViewListener.onRowHeaderDoubleClicked(target.holder, target.row);
    }

    private void reportLongPress(Target target) {
        if (tableViewListener == null) return;
        if (target.kind == CELL) tableViewListener.onCellLongPressed(target.holder, target.column, target.row);
        else if (target.kind == COLUMN_HEADER) tableViewListener.onColumnHeaderLongPressed(target.holder, target.column);
        else tableViewListener.onRowHeaderLongPressed(target.holder, target.row);
    }

    /** Watches every touch on the way to the children, without taking any from them. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /** A tap waits out the double-tap time, so a double tap is reported only as a double tap. */
    private final class TouchHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(@NonNull MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
            Target target = findTarget(e.getX(), e.getY());
            if (target != null) reportTap(target);
            return target != null;
        }

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent e) {
            Target target = findTarget(e.getX(), e.getY());
            if (target != null) reportDoubleTap(target);
            return target != null;
        }

        @Override
        public void onLongPress(@NonNull MotionEvent e) {
            Target target = findTarget(e.getX(), e.getY());
            if (target != null) reportLongPress(target);
        }
    }

    // ---- rows ------------------------------------------------------------------------------

    private static final class RowHolder extends RecyclerView.ViewHolder {
        final HeaderFirstLine line;
        final HeaderSlot slot;
        AbstractViewHolder header;
        int headerType;
        final List<AbstractViewHolder> cells = new ArrayList<>();
        final List<Integer> cellTypes = new ArrayList<>();

        RowHolder(HeaderFirstLine line, HeaderSlot slot) {
            super(line);
            this.line = line;
            this.slot = slot;
        }
    }

    /** One table row per item: the row header in its slot, then the row's cells. */
    private final class RowAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public int getItemCount() {
            return adapter != null ? adapter.getRowCount() : 0;
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            HeaderFirstLine line = new HeaderFirstLine(parent.getContext());
            line.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            HeaderSlot slot = new HeaderSlot(parent.getContext());
            line.addView(slot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RowHolder(line, slot);
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int row) {
            int type = adapter.getRowHeaderItemViewType(row);
            if (holder.header == null || holder.headerType != type) {
                holder.slot.removeAllViews();
                holder.header = adapter.onCreateRowHeaderViewHolder(holder.slot, type);
                holder.headerType = type;
                listenTo(holder.header);
                holder.slot.addView(holder.header.itemView);
            }
            bindRowHeader(adapter, holder.header, row);
            holder.slot.fit(holder.header.itemView);

            int count = adapter.getColumnCount();
            for (int column = 0; column < count; column++) {
                type = adapter.getCellItemViewType(column);
                AbstractViewHolder cell = column < holder.cells.size() ? holder.cells.get(column) : null;
                if (cell == null || holder.cellTypes.get(column) != type) {
                    cell = adapter.onCreateCellViewHolder(holder.line, type);
                    listenTo(cell);
                    if (column < holder.cells.size()) {
                        holder.line.removeViewAt(column + 1);
                        holder.cells.set(column, cell);
                        holder.cellTypes.set(column, type);
                    } else {
                        holder.cells.add(cell);
                        holder.cellTypes.add(type);
                    }
                    holder.line.addView(cell.itemView, column + 1);
                }
                bindCell(adapter, cell, column, row);
                holder.line.fit(cell.itemView);
                applyColumnWidth(cell.itemView, column);
            }
            while (holder.cells.size() > count) {
                holder.cells.remove(holder.cells.size() - 1);
                holder.cellTypes.remove(holder.cellTypes.size() - 1);
                holder.line.removeViewAt(holder.line.getChildCount() - 1);
            }
            holder.slot.setTranslationX(horizontalScroll.getScrollX());
        }
    }

    /**
     * A horizontal line whose first child (the corner or row header) is drawn last and so gets
     * touches first, as it covers the cells scrolled beneath it.
     */
    private static final class HeaderFirstLine extends LinearLayout {

        HeaderFirstLine(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setChildrenDrawingOrderEnabled(true);
        }

        @Override
        protected int getChildDrawingOrder(int childCount, int drawingPosition) {
            return drawingPosition == childCount - 1 ? 0 : drawingPosition + 1;
        }

        /** Adapters may give a bound view layout params of another parent type; convert them. */
        void fit(View child) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) child.setLayoutParams(generateDefaultLayoutParams());
            else if (!checkLayoutParams(params)) child.setLayoutParams(generateLayoutParams(params));
        }
    }

    /** Holds the corner or a row header; all slots take the width of the widest of them. */
    private final class HeaderSlot extends FrameLayout {

        HeaderSlot(Context context) {
            super(context);
            headerSlots.add(this);
        }

        void fit(View child) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) child.setLayoutParams(generateDefaultLayoutParams());
            else if (!checkLayoutParams(params)) child.setLayoutParams(generateLayoutParams(params));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = getMeasuredWidth();
            if (width > rowHeaderWidth) {
                rowHeaderWidth = width;
                post(() -> {
                    for (HeaderSlot slot : headerSlots) slot.requestLayout();
                });
            } else if (width < rowHeaderWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(rowHeaderWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }
}
