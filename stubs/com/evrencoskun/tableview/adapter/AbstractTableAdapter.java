// Stand-in for TableView's AbstractTableAdapter (the library is not served by any registry): only the members this app calls or implements.
package com.evrencoskun.tableview.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Feeds a TableView: column header items (CH), row header items (RH) and a row-major grid of cell
 * items (C), and creates and binds the holders for them. The lists given to setAllItems are kept,
 * not copied. Out-of-range positions read as null items.
 */
public abstract class AbstractTableAdapter<CH, RH, C> {

    private List<CH> columnHeaderItems = new ArrayList<>();
    private List<RH> rowHeaderItems = new ArrayList<>();
    private List<List<C>> cellItems = new ArrayList<>();
    private TableView tableView;

    public abstract AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(@NonNull AbstractViewHolder holder, @Nullable C cellItem, int columnPosition, int rowPosition);

    public abstract AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindColumnHeaderViewHolder(@NonNull AbstractViewHolder holder, @Nullable CH columnHeaderItem, int columnPosition);

    public abstract AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHeaderViewHolder(@NonNull AbstractViewHolder holder, @Nullable RH rowHeaderItem, int rowPosition);

    /** The view in the top-left corner, created once when the adapter is set on the table. */
    public abstract View onCreateCornerView(ViewGroup parent);

    public int getCellItemViewType(int column) {
        return 0;
    }

    public int getColumnHeaderItemViewType(int column) {
        return 0;
    }

    public int getRowHeaderItemViewType(int row) {
        return 0;
    }

    /** Called by TableView.setAdapter; the table is refreshed whenever the data changes. */
    public void setTableView(TableView tableView) {
        this.tableView = tableView;
    }

    public void setAllItems(List<CH> columnHeaderItems, List<RH> rowHeaderItems, List<List<C>> cellItems) {
        this.columnHeaderItems = columnHeaderItems != null ? columnHeaderItems : new ArrayList<>();
        this.rowHeaderItems = rowHeaderItems != null ? rowHeaderItems : new ArrayList<>();
        this.cellItems = cellItems != null ? cellItems : new ArrayList<>();
        notifyDataSetChanged();
    }

    /** Number of columns: the column headers, or the widest cell row if that is wider. */
    public int getColumnCount() {
        int count = columnHeaderItems.size();
        for (List<C> row : cellItems) if (row != null) count = Math.max(count, row.size());
        return count;
    }

    /** Number of rows: the row headers, or the cell rows if there are more. */
    public int getRowCount() {
        return Math.max(rowHeaderItems.size(), cellItems.size());
    }

    @Nullable
    public CH getColumnHeaderItem(int column) {
        return column >= 0 && column < columnHeaderItems.size() ? columnHeaderItems.get(column) : null;
    }

    @Nullable
    public RH getRowHeaderItem(int row) {
        return row >= 0 && row < rowHeaderItems.size() ? rowHeaderItems.get(row) : null;
    }

    @Nullable
    public C getCellItem(int column, int row) {
        List<C> cells = row >= 0 && row < cellItems.size() ? cellItems.get(row) : null;
        return cells != null && column >= 0 && column < cells.size() ? cells.get(column) : null;
    }

    /** The cells of one row, or an empty list for a missing row. */
    public List<C> getCellRowItems(int row) {
        List<C> cells = row >= 0 && row < cellItems.size() ? cellItems.get(row) : null;
        return cells != null ? cells : Collections.emptyList();
    }

    /** Re-binds the headers and cells of the table showing this adapter. */
    public void notifyDataSetChanged() {
        if (tableView != null) tableView.refresh();
    }
}
