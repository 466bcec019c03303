package com.belvinor.pinshiftmanager.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.MainRosterActivity;
import com.belvinor.pinshiftmanager.model.Employee;
import com.belvinor.pinshiftmanager.model.Roster;
import com.belvinor.pinshiftmanager.model.RosterDate;
import com.belvinor.pinshiftmanager.model.Shift;
import com.belvinor.pinshiftmanager.model.Store;
import com.belvinor.pinshiftmanager.model.TeamRosterResult;
import com.belvinor.pinshiftmanager.viewHolder.CellViewHolder;
import com.belvinor.pinshiftmanager.viewHolder.ColumnHeaderViewHolder;
import com.belvinor.pinshiftmanager.viewHolder.RowHeaderViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Table adapter with dates as columns, employees as rows, and per-cell maps of availability,
 * confirmed and pending rosters. Cell contents come from teamRosterResult by position rather than
 * from the item passed in.
 */
public class RosterTableAdaptor extends AbstractTableAdapter<RosterDate, Employee, HashMap<String, ArrayList<Roster>>> {

    Context c;
    MainRosterActivity activity;
    Store store; // Current store

    private TeamRosterResult teamRosterResult;
    private View.OnClickListener addEmployeeOnClick; // corner button click listener
    private boolean isRangeSelectMode;
    private int selectedModeRow;
    private int selectedModeColumn;
    private boolean isAvailabilityMode;
    private boolean isCopyMode;
    private ArrayList<ArrayList<Boolean>> selectedRosters;
    private ArrayList<ArrayList<Boolean>> conflictedRosters;
    private int customCellWidth;

    // Constructor
    public RosterTableAdaptor(MainRosterActivity activity, Store store, TeamRosterResult teamRosterResult,  View.OnClickListener addEmployeeOnClick){
        this.activity = activity;
        // Resources are read through the base context throughout this adapter.
        this.c = activity.getBaseContext();
        this.store = store;
        this.teamRosterResult = teamRosterResult;
        setAddEmployeeOnClick(addEmployeeOnClick);
        this.isRangeSelectMode = false;
        this.isAvailabilityMode = false;
        this.isCopyMode = false;
    }

    // SETTER & GETTER
    public void setAddEmployeeOnClick(View.OnClickListener addEmployeeOnClick) {
        this.addEmployeeOnClick = addEmployeeOnClick;
    }

    /**
     * Changing the store refreshes every cell, because the availability filter and inner adapters
     * depend on it.
     */
    public void setStore(Store store) {
        this.store = store;
        this.notifyDataSetChanged();
    }

    public void setCustomCellWidth(int customCellWidth) {
        this.customCellWidth = customCellWidth;
    }

    public boolean getRangeSelectMode() {
        return isRangeSelectMode;
    }

    public void setRangeSelectMode(boolean rangeSelectMode) {
        isRangeSelectMode = rangeSelectMode;
    }

    public int getSelectedModeRow() {
        return selectedModeRow;
    }

    public void setSelectedModeRow(int selectedModeRow) {
        this.selectedModeRow = selectedModeRow;
    }

    public int getSelectedModeColumn() {
        return selectedModeColumn;
    }

    public void setSelectedModeColumn(int selectedModeColumn) {
        this.selectedModeColumn = selectedModeColumn;
    }

    public boolean getAvailabilityMode() {
        return isAvailabilityMode;
    }

    /**
     * A null Boolean throws on unboxing here.
     */
    public void setAvailabilityMode(Boolean isAvMode) {
        isAvailabilityMode = isAvMode;
    }

    public boolean isCopyMode() {
        return isCopyMode;
    }

    public void setCopyMode(boolean copyMode) {
        isCopyMode = copyMode;
    }

    public ArrayList<ArrayList<Boolean>> getSelectedRosters() {
        return selectedRosters;
    }

    public void setSelectedRosters(ArrayList<ArrayList<Boolean>> selectedRosters) {
        this.selectedRosters = selectedRosters;
    }

    public ArrayList<ArrayList<Boolean>> getConflictedRosters() {
        return conflictedRosters;
    }

    public void setConflictedRosters(ArrayList<ArrayList<Boolean>> conflictedRosters) {
        this.conflictedRosters = conflictedRosters;
    }

    /**
     * This toggles the selection flag of one cell. selectedRosters must already be set and cover
     * [row][column].
     */
    public void selectCell(int row, int column){ selectedRosters.get(row).set(column, !selectedRosters.get(row).get(column)); }

    /**
     * Replacing the result redraws all cells. Its matrices must match the dates and employees
     * lists in size.
     */
    public void setTeamRosterResult(TeamRosterResult teamRosterResult) {
        this.teamRosterResult = teamRosterResult;
        this.notifyDataSetChanged();
    }

    public TeamRosterResult getTeamRosterResult(){ return teamRosterResult; }

    /**
     * This is where you create your custom Cell ViewHolder. This method is called when Cell
     * RecyclerView of the TableView needs a new RecyclerView.ViewHolder of the given type to
     * represent an item.
     *
     * @param viewType : This value comes from #getCellItemViewType method to support different type
     *                 of viewHolder as a Cell item.
     * @see #getCellItemViewType(int);
     */
    @Override
    public AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_cell_layout, parent, false);
        return new CellViewHolder(layout, activity, store, teamRosterResult.getStores(), teamRosterResult.isAllowCrossStoreRosterView());
    }

    /**
     * That is where you set Cell View Model data to your custom Cell ViewHolder. This method is
     * Called by Cell RecyclerView of the TableView to display the data at the specified position.
     * This method gives you everything you need about a cell item.
     *
     * @param holder       : This is one of your cell ViewHolders that was created on
     *                     ;onCreateCellViewHolder} method. In this example we have created
     *                     "CellViewHolder:holder" holder.
     * @param creatingItem : The cell's map of availability, confirmed and pending rosters.
     * @param columnIndex  : The column (date) position of the cell.
     * @param rowIndex     : Employee correspondent to the position within the list of employees.
     */
    @Override
    public void onBindCellViewHolder(@NonNull AbstractViewHolder holder,
                                     @Nullable HashMap<String, ArrayList<Roster>> creatingItem,
                                     int columnIndex, int rowIndex) {
        final CellViewHolder cellViewHolder = (CellViewHolder) holder;
        LinearLayout linearLayoutRoster = cellViewHolder.linearLayoutRoster;
        ImageView ivSelected = cellViewHolder.ivSelected;
        ImageView ivConflicted = cellViewHolder.ivConflicted;
        TextView tvAvailability = cellViewHolder.tvAvailability;
        RecyclerView recyclerViewConfirmed = cellViewHolder.recyclerViewConfirmed;
        RecyclerView recyclerViewPending = cellViewHolder.recyclerViewPending;

        // If passed roster modal is nothing, generate one HashMap
        if (creatingItem == null) creatingItem = new HashMap<>();

        // Fill in the cell's rosters
        creatingItem.put("availability", teamRosterResult.getRostersAvailability().get(rowIndex).get(columnIndex));
        creatingItem.put("confirmed", teamRosterResult.getRostersConfirmed().get(rowIndex).get(columnIndex));
        creatingItem.put("pending", teamRosterResult.getRostersPending().get(rowIndex).get(columnIndex));

        // If copying paste function enabled, select the cell that tapped according to selectRosters matrix
        if (selectedRosters != null && conflictedRosters == null)
            ivSelected.setVisibility(selectedRosters.get(rowIndex).get(columnIndex) ? View.VISIBLE : View.GONE);
        else if (selectedRosters == null)
            ivSelected.setVisibility(View.GONE);

        if (conflictedRosters != null)
            ivConflicted.setVisibility(conflictedRosters.get(rowIndex).get(columnIndex) ? View.VISIBLE : View.GONE);
        else
            ivConflicted.setVisibility(View.GONE);

        // Re-initialise availability
        tvAvailability.setText("");
        // Holders are recycled, so text and background are reset before any branch. Otherwise a
        // previous cell's availability could remain.
        linearLayoutRoster.setBackgroundColor(c.getResources().getColor(R.color.colorDarkGray));

        // Outside the working period, grey out the cell and hide its contents
        if (!checkInWorkingPeriod(rowIndex, columnIndex)) {
            holder.itemView.setBackgroundColor(c.getResources().getColor(R.color.colorDarkGray));
            tvAvailability.setVisibility(View.GONE);
            recyclerViewConfirmed.setVisibility(View.GONE);
            recyclerViewPending.setVisibility(View.GONE);
            linearLayoutRoster.setBackgroundColor(c.getResources().getColor(R.color.colorDarkGray));
            return;
        } else
            holder.itemView.setBackgroundColor(c.getResources().getColor(R.color.colorWhite));

        // The roster container stays hidden unless the non-availability branch below shows it
        // again.
        linearLayoutRoster.setVisibility(View.GONE);
        tvAvailability.setVisibility(View.VISIBLE);
        // Set Availability (Shift/OW) Text Views
        ArrayList<Roster> rostersAvailability = creatingItem.get("availability");
        if (rostersAvailability != null && rostersAvailability.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            boolean allowModifyAvailability = false;
            boolean availabilitySorted = false;

            // build the availability text; in availability mode, skip entries of other stores
            for (int j = 0; j < rostersAvailability.size(); j++) { // go through the employee's availability list
                Roster availability = rostersAvailability.get(j);
                allowModifyAvailability = availability.getShift_type() != null;
                for (Shift shift : teamRosterResult.getShifts()) // check through the shift  list
                    if (shift.getId().equals(availability.getStore_shift_id())) { // if availability is equal to shift
                        availability.setCode(shift.getCode()); // set code
                        availability.setColor(shift.getColor()); // set color
                        allowModifyAvailability = true; // set can modify true
                    }

                // sort by code (or start time), then append unless blocked by store
                if (allowModifyAvailability) {
                    // If either code is null, the sort falls back to start time, so both entries
                    // need a non-null start. The list is sorted once, after which the outer loop
                    // starts again from the first entry.
                    if (!availabilitySorted) {
                        Collections.sort(rostersAvailability, (o1, o2) -> (o1.getCode() == null || o2.getCode() == null) ? o1.getStart().compareTo(o2.getStart()) : o1.getCode().compareTo(o2.getCode()));
                        availabilitySorted = true;
                        stringBuilder.setLength(0);
                        j = -1;
                        continue;
                    }

                    // Entries with no store, or belonging to the current store, always show.
                    // Entries of another store are hidden only in availability mode.
                    if (availability.getStore_id() == null || (availability.getStore_id() == store.getId() || !isAvailabilityMode)) {
                        String code = availability.getCode();
                        String color = String.format("%08X", availability.getColor());
                        // String.format("%08X") pads to an eight-digit ARGB value, so this trim
                        // drops the alpha. For example,
                        // 0xFF3366CC formats as "FF3366CC" and becomes "3366CC" for the HTML font
                        // tag.
                        color = color.substring(2); // trim the alpha
                        stringBuilder.append("<font color='#").append(color).append("'>").append(code).append(" ").append("</font>");
                    } else Log.d(c.getResources().getString(R.string.current_developer), "Availability with store Id: " + availability.getStore_id() + " Blocked");
                } else { // otherwise append the code in its color
                    String code = availability.getCode();
                    String color = String.format("%08X", availability.getColor());
                    color = color.substring(2);
                    stringBuilder.append("<font color='#").append(color).append("'>").append(code).append(" ").append("</font>");
                }
            }
            tvAvailability.setBackgroundColor(c.getResources().getColor(R.color.colorTransparent));
            tvAvailability.setGravity(Gravity.START | Gravity.CENTER);
            tvAvailability.setText(Html.fromHtml(stringBuilder.toString()));
        } else { // set blank
            tvAvailability.setBackgroundColor(c.getResources().getColor(R.color.colorTransparent));
            tvAvailability.setText(null);
        }

        // Outside availability mode, show confirmed and pending rosters
        if (!isAvailabilityMode) {

            linearLayoutRoster.setVisibility(View.VISIBLE);
            linearLayoutRoster.setBackgroundColor(c.getResources().getColor(R.color.colorTransparent));
            ArrayList<Roster> rostersConfirmed = creatingItem.get("confirmed");
            ArrayList<Roster> rostersPending = creatingItem.get("pending");

            cellViewHolder.adapterConfirmed.setStore(store);
            // The holder's lists are cleared before refilling, because a reused holder still holds
            // the previous cell's rosters.
            cellViewHolder.rostersConfirmed.clear();
            cellViewHolder.adapterPending.setStore(store);
            cellViewHolder.rostersPending.clear();

            // Set Confirmed Roster Recycler View
            if (rostersConfirmed != null && rostersConfirmed.size() > 0) {
                recyclerViewConfirmed.setVisibility(View.VISIBLE);
                // Sorting is by start, then by end for equal starts. Both must be non-null to
                // compare.
                Collections.sort(rostersConfirmed, (o1, o2) -> {
                    if (o1.getStart().equals(o2.getStart()))
                        return o1.getEnd().compareTo(o2.getEnd());
                    else
                        return o1.getStart().compareTo(o2.getStart());
                });
                cellViewHolder.rostersConfirmed.addAll(rostersConfirmed);
                cellViewHolder.adapterConfirmed.notifyDataSetChanged();
            } else
                recyclerViewConfirmed.setVisibility(View.GONE);

            // Set Pending Roster Recycler View
            if (rostersPending != null && rostersPending.size() > 0) {

                recyclerViewPending.setVisibility(View.VISIBLE);

                Collections.sort(rostersPending, (o1, o2) -> {
                    if (o1.getStart().equals(o2.getStart()))
                        return o1.getEnd().compareTo(o2.getEnd());
                    else
                        return o1.getStart().compareTo(o2.getStart());
                });
                cellViewHolder.rostersPending.addAll(rostersPending);
                cellViewHolder.adapterPending.notifyDataSetChanged();
            } else
                recyclerViewPending.setVisibility(View.GONE);


            // Set both recyclerViews positions when two are both not null
            ViewGroup.LayoutParams cellLayoutParams = holder.itemView.getLayoutParams();
            // When both lists have entries, each recycler view gets half the cell width. For
            // example, a 300 px cell gives 150 px each. Otherwise the single non-empty list takes
            // the full width.
            if (rostersConfirmed != null && rostersConfirmed.size() > 0 && rostersPending != null && rostersPending.size() > 0) {
                linearLayoutRoster.setBackgroundColor(c.getResources().getColor(R.color.colorWhite));

                ViewGroup.LayoutParams confirmedLayoutParams = recyclerViewConfirmed.getLayoutParams();
                confirmedLayoutParams.width = cellLayoutParams.width / 2;
                recyclerViewConfirmed.setLayoutParams(confirmedLayoutParams);

                ViewGroup.LayoutParams pendingLayoutParams = recyclerViewPending.getLayoutParams();
                pendingLayoutParams.width = cellLayoutParams.width / 2;
                recyclerViewPending.setLayoutParams(pendingLayoutParams);
            } else if (rostersPending == null || rostersPending.size() == 0) {
                ViewGroup.LayoutParams confirmedLayoutParams = recyclerViewConfirmed.getLayoutParams();
                confirmedLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                recyclerViewConfirmed.setLayoutParams(confirmedLayoutParams);
            } else {
                ViewGroup.LayoutParams pendingLayoutParams = recyclerViewPending.getLayoutParams();
                pendingLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                recyclerViewPending.setLayoutParams(pendingLayoutParams);
            }
        }

        // Set each cell to correct width
        TableView tableView = activity.findViewById(R.id.main_tableview);
        View viceTableLayout = activity.findViewById(R.id.main_vice_table_layout);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(cellViewHolder.itemView.getLayoutParams());
        int width = c.getResources().getDisplayMetrics().widthPixels; // device width
        // The dimension is in pixels and truncated to an int.
        int DEFAULT_CELL_WIDTH = (int)activity.getBaseContext().getResources().getDimension(R.dimen.default_cell_width);
        int cellWidth = layoutParams.width;
        int rowHeaderWidth = tableView.getRowHeaderWidth();
        // The side layout's width is subtracted only while it is visible.
        int managerEmployeeWidth = viceTableLayout.getVisibility() == View.GONE? 0 : viceTableLayout.getMeasuredWidth();

        if (customCellWidth > 0) { // a custom cell width has been set
            // Dates must be non-empty on this path. Example: a 1080 px screen, a 200 px row
            // header, a hidden side layout, 7 dates and a 100 px default give 700 < 880, so each
            // cell is 880 / 7 = 125 px. A custom width only applies once the default widths no
            // longer fit.
            if (DEFAULT_CELL_WIDTH * teamRosterResult.getDates().size() < width - rowHeaderWidth - managerEmployeeWidth)
                layoutParams.width = (width - rowHeaderWidth - managerEmployeeWidth)/ teamRosterResult.getDates().size();
            else layoutParams.width = customCellWidth;

        } else
            // Otherwise, divide the remaining width evenly if the default widths fit; otherwise use def cell width
            if (DEFAULT_CELL_WIDTH * teamRosterResult.getDates().size() < width - rowHeaderWidth - managerEmployeeWidth)
                layoutParams.width = (width - rowHeaderWidth - managerEmployeeWidth)/ teamRosterResult.getDates().size();
            else
                layoutParams.width = DEFAULT_CELL_WIDTH;

        cellViewHolder.itemView.setLayoutParams(layoutParams);
        // Setting the column width from the cell keeps the header and all cells in that column
        // aligned to the last bound cell's width.
        tableView.setColumnWidth(columnIndex, layoutParams.width);
    }

    /**
     * This is where you create your custom Column Header ViewHolder. This method is called when
     * Column Header RecyclerView of the TableView needs a new RecyclerView.ViewHolder of the given
     * type to represent an item.
     *
     * @param viewType : This value comes from #getColumnHeaderItemViewType method to support
     *                 different type of viewHolder as a Column Header item.
     * @see #getColumnHeaderItemViewType(int);
     */
    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        // Get Column Header xml Layout
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_column_header_layout, parent, false);
        // Create a Column Header ViewHolder
        return new ColumnHeaderViewHolder(layout);
    }

    /**
     * That is where you set Column Header View Model data to your custom Column Header ViewHolder.
     * This method is Called by ColumnHeader RecyclerView of the TableView to display the data at the
     * specified position. This method gives you everything you need about a column header item.
     *
     * @param holder            : This is one of your column header ViewHolders that was created on
     *                          ;onCreateColumnHeaderViewHolder} method. In this example we have created
     *                          "ColumnHeaderViewHolder" holder.
     * @param column : This is the column header item or a roster date that will be shown.
     * @param columnIndex       : This is the position of cell item in the Column Header RecyclerView.
     */
    @Override
    public void onBindColumnHeaderViewHolder(@NonNull AbstractViewHolder holder, @Nullable RosterDate column, int columnIndex) {
        final ColumnHeaderViewHolder columnHeaderViewHolder = (ColumnHeaderViewHolder) holder;
        // A null date leaves the previous text but still gets its width set below.
        if (column != null){
        // Set roster dates to corresponding position
            columnHeaderViewHolder.tvDay.setText(column.getDay());
            columnHeaderViewHolder.tvWeekDay.setText(column.getWeekday());
            // Sundays and public holidays are shown in red. Every other day is shown in dark gray.
            if (!column.isIs_sun() && !column.isIs_public_hol()) {
                columnHeaderViewHolder.tvDay.setTextColor(c.getResources().getColor(R.color.colorDarkGray));
                columnHeaderViewHolder.tvWeekDay.setTextColor(c.getResources().getColor(R.color.colorDarkGray));
            } else {
                columnHeaderViewHolder.tvDay.setTextColor(c.getResources().getColor(R.color.red));
                columnHeaderViewHolder.tvWeekDay.setTextColor(c.getResources().getColor(R.color.red));
            }
        }

        TableView tableView = activity.findViewById(R.id.main_tableview);
        View viceTableLayout = activity.findViewById(R.id.main_vice_table_layout);
        // Set each cell's width
        ViewGroup.LayoutParams headerItemViewHolderLayoutParams = columnHeaderViewHolder.itemView.getLayoutParams();

        int DEFAULT_CELL_WIDTH = (int)activity.getBaseContext().getResources().getDimension(R.dimen.default_cell_width);

        // use the custom cell width if set
        if (customCellWidth > 0) headerItemViewHolderLayoutParams.width = customCellWidth;
        else if (DEFAULT_CELL_WIDTH * teamRosterResult.getDates().size() < tableView.getMeasuredWidth() - viceTableLayout.getMeasuredWidth())
            headerItemViewHolderLayoutParams.width = (tableView.getMeasuredWidth() - viceTableLayout.getMeasuredWidth())/ teamRosterResult.getDates().size();
        else headerItemViewHolderLayoutParams.width = DEFAULT_CELL_WIDTH;

        columnHeaderViewHolder.itemView.setLayoutParams(headerItemViewHolderLayoutParams);
    }

    /**
     * This is where you create your custom Row Header ViewHolder. This method is called when
     * Row Header RecyclerView of the TableView needs a new RecyclerView.ViewHolder of the given
     * type to represent an item.
     *
     * @param viewType : This value comes from #getRowHeaderItemViewType method to support different
     *                 type of viewHolder as a row Header item.
     * @see #getRowHeaderItemViewType(int);
     */
    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        // Get Row Header xml Layout
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_row_header_layout, parent, false);
        // Create a Row Header ViewHolder
        return new RowHeaderViewHolder(layout);
    }

    /**
     * That is where you set Row Header View Model data to your custom Row Header ViewHolder. This method
     * is Called by RowHeader RecyclerView of the TableView to display the data at the specified position.
     * This method gives you everything you need about a row header item.
     *
     * @param holder      : This is one of your row header ViewHolders that was created on
     *                    ;onCreateRowHeaderViewHolder} method. In this example we have created
     *                    "RowHeaderViewHolder:holder:row" holder.
     * @param employee  : This is the row header item or an employee for current row that will be shown.
     * @param rowPosition : This is the position of the employee item inside RowHeader RecyclerView.
     */
    @Override
    public void onBindRowHeaderViewHolder(@NonNull AbstractViewHolder holder, @Nullable Employee employee, int rowPosition) {
        // A null employee leaves the recycled holder's previous name and position on screen.
        if (employee == null) return;

        final RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) holder;
        rowHeaderViewHolder.tvName.setText(employee.getDisplay_name());
        rowHeaderViewHolder.tvPosition.setText(employee.getStore_position_name());
    }

    /**
     * Replaces the confirmed or pending rosters at the given position of the roster matrices.
     */
    public void addRosters(RecyclerView.ViewHolder holder, String rosterType, ArrayList<Roster> rosters, int rowPosition, int columnPosition){

        // This swaps in the new list at that position rather than merging. "availability" and
        // unknown types change nothing. The caller must refresh the view to show it.
        switch (rosterType){
            case "confirmed":
                teamRosterResult.getRostersConfirmed().get(rowPosition).set(columnPosition, rosters);
                break;
            case "pending":
                teamRosterResult.getRostersPending().get(rowPosition).set(columnPosition, rosters);
                break;
            case "availability":
            default: break;
        }
    }


    public void removeRosters(RecyclerView.ViewHolder holder, String rosterType, int rowPosition, int columnPosition){
        final CellViewHolder cellViewHolder = (CellViewHolder) holder;

        switch (rosterType){
            case "confirmed":
                // clear() empties the stored list in place, so anything else holding that same
                // list sees it empty. The list at that position must not be null.
                teamRosterResult.getRostersConfirmed().get(rowPosition).get(columnPosition).clear();
                // The store and rosters are reset together on the holder's inner adapter.
                cellViewHolder.adapterConfirmed.setStore(null);
                cellViewHolder.adapterConfirmed.setRosters(null);
                break;
            case "pending":
                teamRosterResult.getRostersPending().get(rowPosition).get(columnPosition).clear();
                cellViewHolder.adapterPending.setStore(null);
                cellViewHolder.adapterPending.setRosters(null);
                break;
            case "availability":
            default: break;
        }
    }

    public boolean checkEffective(int row, int column){
        RosterDate rosterDate = teamRosterResult.getDates().get(column);
        Employee employee = teamRosterResult.getRostersEmployees().get(row);
        // getCurrent_job() must not be null, or this throws.
        String cjEffDate = employee.getCurrent_job().getEmpl_eff_date();
        String psEffDate =  employee.getStore_position() != null ? employee.getStore_position().getEffective_date() : null;
        boolean isAfterEffectiveDate = true;

        if (cjEffDate != null && psEffDate != null) {
            // Dates are compared as strings, which orders correctly only when both use the same
            // zero-padded year-month-day layout. The later of the two effective dates governs, and
            // a roster date equal to it still counts as effective.
            if (cjEffDate.compareTo(psEffDate) <= 0)
                isAfterEffectiveDate = !(psEffDate.compareTo(rosterDate.getValue().toString()) > 0);
            else
                isAfterEffectiveDate = !(cjEffDate.compareTo(rosterDate.getValue().toString()) > 0);
        } else if (psEffDate == null){
            // missing position effective date is logged and treated as effective
            Log.e(
                    activity.getResources().getString(R.string.current_developer),
                    employee.getDisplay_name() + ": Store Position: " + employee.getStore_position() + ": Effective Date is null"
            );
        } else
            isAfterEffectiveDate = false;
        return isAfterEffectiveDate;
    }

    public boolean checkNotTerminated(int row, int column){
        RosterDate rosterDate = teamRosterResult.getDates().get(column);
        Employee employee = teamRosterResult.getRostersEmployees().get(row);

        String cjTermDate = employee.getCurrent_job().getTermination_date();
        String psEndDate =  employee.getStore_position() != null ? employee.getStore_position().getEnd_date() : null;
        boolean isBeforeTerminationDate = true, isBeforeEndDate = true;

        // A null date means no limit. The comparison is strict, so the termination or end date
        // itself is still inside the working period.
        if (cjTermDate != null)
            if (cjTermDate.compareTo(rosterDate.getValue().toString()) < 0) isBeforeTerminationDate = false;
        if (psEndDate != null)
            if (psEndDate.compareTo(rosterDate.getValue().toString()) < 0) isBeforeEndDate = false;
        return isBeforeTerminationDate && isBeforeEndDate;
    }

    /**
     * A cell is in the working period only when it is on or after the effective date and on or
     * before any termination or end date.
     */
    public boolean checkInWorkingPeriod(int row, int column){
        return checkEffective(row, column) && checkNotTerminated(row, column);
    }

    // Corner View:
    @Override
    public View onCreateCornerView(ViewGroup parent) {

        // The preference and copy mode are read when the corner view is created, so later changes
        // to either need the corner to be recreated to show.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(c);
        boolean isEnterPrise = preference.getBoolean("isEnterPrise", false) ;
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_corner_layout, parent, false);
        ImageButton cornerView = layout.findViewById(R.id.table_ib_addEmployee);

        if (!isCopyMode) {
            cornerView.setVisibility(View.VISIBLE);
            // Enterprise accounts get a gray info icon. Others get the add-user icon in the main
            // colour. Both use the same click listener.
            cornerView.setImageResource(isEnterPrise ? R.drawable.img_info : R.drawable.ic_add_user);
            cornerView.setImageTintList(ColorStateList.valueOf(c.getResources().getColor(isEnterPrise ? R.color.gray : R.color.project_main_color)));
            cornerView.setOnClickListener(addEmployeeOnClick);
        } else cornerView.setVisibility(View.GONE);
        return layout;
    }

    /**
     * This method is used for reveal each view model different ViewHolder layout. Its result is
     * passed to #onCreateCellViewHolder(); as the view type. Like if you have a Table that has 2 type
     * of cell item, so you can return here in each row and column position 0 or 1 number for creating
     * different ViewHolder for each type of layout.
     */
    @Override
    public int getCellItemViewType(int row) {
        // The unique ID for this type of cell item
        return 0;
    }

    @Override
    public int getColumnHeaderItemViewType(int column) {
        // The unique ID for this type of column header item
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int row) {
        // The unique ID for this type of row header item
        return 0;
    }
}
