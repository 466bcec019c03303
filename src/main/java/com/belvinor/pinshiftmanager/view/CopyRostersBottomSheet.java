/*
 * Runs a three-step flow for copying one store's rosters from a source date range into a target
 * date range. Step one is a date range picker. Step two is a table of source rosters where each
 * employee-day cell can be selected. Step three is a table of the merged result, where each cell
 * whose copied rosters differ from rosters already saved can be resolved as keep or overwrite.
 * Each step fetches data through VolleyController and builds the next dialog in its success
 * callback, so data passes between steps through the result and grid fields. Callers call
 * setCopyRange, then setUpAllDialog, then show; on confirm the merged grid is saved with
 * saveBatchRosterStaff, all dialogs close and the OnFinishedListener is called.
 */
package com.belvinor.pinshiftmanager.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.BaseActivity;
import com.belvinor.pinshiftmanager.activity.MainRosterActivity;
import com.belvinor.pinshiftmanager.adapter.RosterTableAdaptor;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.Employee;
import com.belvinor.pinshiftmanager.model.Filter;
import com.belvinor.pinshiftmanager.model.Roster;
import com.belvinor.pinshiftmanager.model.RosterDate;
import com.belvinor.pinshiftmanager.model.Store;
import com.belvinor.pinshiftmanager.model.TeamRosterResult;
import com.belvinor.pinshiftmanager.networking.VolleyController;
import com.belvinor.pinshiftmanager.viewHolder.CellViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CopyRostersBottomSheet {
    /**
     * The same activity is kept three ways: as Activity for dialogs and the finishing check, as
     * BaseActivity for the loading overlay, and as Context for resources. The constructor's cast
     * requires a BaseActivity, and the table steps further cast it to MainRosterActivity.
     */
    final Activity activity;
    final BaseActivity baseActivity;
    final Context context;
    private final Store store;
    /**
     * Source-range rosters after filterOtherStoreShift, indexed by employee row and then date
     * column; the source table and the conflict checks read it.
     */
    private TeamRosterResult copyFromTeamRosterResult;
    /**
     * Per-cell copy flags in the same employee-by-date shape, all set to true when the source
     * table is built; cells left false keep the target's existing rosters.
     */
    private ArrayList<ArrayList<Boolean>> selectedRosters;
    /**
     * Target-range rosters as currently saved, filtered the same way as the source; the conflict
     * checks and the Keep choice read it.
     */
    private TeamRosterResult copyToTeamRosterResult;
    /**
     * Grid that is finally saved: target rosters with selected cells replaced by source ones,
     * later narrowed to employees with any selection and edited cell by cell in the conflict
     * popup.
     */
    private TeamRosterResult finalTeamRosterResult;
    /**
     * True where a selected source cell meets a non-empty target cell whose rosters differ; rows
     * for employees with no selection are removed so it lines up with the copy-to table.
     */
    private ArrayList<ArrayList<Boolean>> conflictedRosters;
    private OnFinishedListener onFinishedListener;
    /**
     * Range bounds as yyyy-MM-dd strings, set by setCopyRange and then kept up to date by the
     * picker listeners; the two teamRoster requests read these fields when their buttons are
     * tapped.
     */
    private String copyFromStart, copyFromEnd, copyToStart, copyToEnd;

    /**
     * Step one dialog; it is dismissed by its Back button or after a successful save.
     */
    Dialog dateRangePickerDialog;
        Button btnDateRangePickerBack;
        Button btnDateRangePickerStartCopy;

    /**
     * Step two dialog; setUpAllDialog builds a bare one from the layout, and the Start copy
     * callback replaces it with one filled from the fetched source rosters.
     */
    Dialog copyFromDialog;
        TableView tbvCopyFromTable;
        Button btnCopyFromBack;
        Button btnCopyFromProceed;

    /**
     * Step three dialog; also replaced once the target rosters arrive, in the Proceed callback.
     */
    Dialog copyToDialog;
        TableView tbvCopyToTable;
        Button btnCopyToBack;
        Button btnCopyToConfirm;

    /**
     * The activity must be a BaseActivity, or the cast below throws ClassCastException.
     */
    public CopyRostersBottomSheet(Activity activity, Store store){
        this.activity = activity;
        this.baseActivity = (BaseActivity) activity;
        this.context = activity;
        this.store = store;
    }

    /**
     * Stores the source range and target start, then derives copyToEnd so that the target spans
     * the same time as the source: target end = target start + (source end - source start) in
     * milliseconds. For example, a source ending six days after its start gives a target end six
     * days after the target start.
     */
    public void setCopyRange(String from_start, String from_end, String to_start){
        this.copyFromStart = from_start;
        this.copyFromEnd = from_end;
        this.copyToStart = to_start;

        // Defaults to the current time, so if any string fails to parse, copyToEnd becomes today's
        // date rather than staying null.
        Date newDate = new Date();
        try {
            Date fromStart = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(this.copyFromStart);
            Date fromEnd = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(this.copyFromEnd);
            Date toStart = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(this.copyToStart);
            if (fromStart != null && fromEnd != null && toStart != null) {
                newDate.setTime(toStart.getTime() + (fromEnd.getTime() - fromStart.getTime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.copyToEnd = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(newDate);
    }


    /**
     * Must run after setCopyRange, because the picker dialog copies the range fields into its
     * pickers only while it is being built. It must also run before show, which uses
     * dateRangePickerDialog. The two table dialogs built here hold no data; the network callbacks
     * rebuild them.
     */
    public void setUpAllDialog(){
        dateRangePickerDialog = setUpDateRangePickerDialog(R.layout.bottom_sheet_copy_rosters_date_range);
        copyFromDialog = setUpDialog(R.layout.bottom_sheet_copy_rosters_copy_from, Gravity.BOTTOM);
        copyToDialog = setUpDialog(R.layout.bottom_sheet_copy_rosters_copy_to, Gravity.BOTTOM);
    }

    /**
     * The listener must be set before a save can succeed, because the save success path calls it
     * directly. Callers can then read the getters to learn the ranges that were copied.
     */
    public void setOnFinishedListener (OnFinishedListener listener){
        this.onFinishedListener = listener;
    }

    /**
     * Only step one is shown here; later steps open from its callbacks. The isFinishing check
     * avoids showing a dialog on an activity that is closing, which Android rejects.
     */
    public void show(){
        if (!activity.isFinishing()){
            dateRangePickerDialog.show();
        }
    }

    public interface OnFinishedListener {
        void onFinish(CopyRostersBottomSheet copyRostersBottomSheet);
    }

    /**
     * These getters return the latest picker values, not only those passed to setCopyRange.
     */
    public String getCopyFromStart() {
        return copyFromStart;
    }

    public String getCopyFromEnd() {
        return copyFromEnd;
    }

    public String getCopyToStart() {
        return copyToStart;
    }

    public String getCopyToEnd() {
        return copyToEnd;
    }

    /**
     * Shared window setup for every dialog in this class: a transparent window background so only
     * the layout's own background shows, no title bar, full screen width with wrapped height, and
     * the given gravity (BOTTOM for the sheets, CENTER for the conflict popup). Android requires
     * requestWindowFeature to run before setContentView.
     */
    private Dialog setUpDialog(int layout, int gravity){
        Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = gravity;
        window.setAttributes(wlp);

        return dialog;
    }

    /**
     * Builds step one: four date pickers linked so that the ranges stay in order and equally long,
     * plus Back and Start copy. Listeners are registered in three groups: those that copy values
     * into the fields, then the ordering checks, then the length-matching listeners.
     */
    private Dialog setUpDateRangePickerDialog(int layout){
        Dialog dialog = setUpDialog(layout, Gravity.BOTTOM);

        YearMonthDatePicker yearMonthDatePickerFromStart = new YearMonthDatePicker(dialog.findViewById(R.id.v_bottom_sheet_copy_rosters_range_picker_from_start));
        YearMonthDatePicker yearMonthDatePickerFromEnd = new YearMonthDatePicker(dialog.findViewById(R.id.v_bottom_sheet_copy_rosters_range_picker_from_end));
        YearMonthDatePicker yearMonthDatePickerToStart = new YearMonthDatePicker(dialog.findViewById(R.id.v_bottom_sheet_copy_rosters_range_picker_to_start));
        YearMonthDatePicker yearMonthDatePickerToEnd = new YearMonthDatePicker(dialog.findViewById(R.id.v_bottom_sheet_copy_rosters_range_picker_to_end));
        btnDateRangePickerBack = dialog.findViewById(R.id.btn_bottom_sheet_copy_rosters_back);
        btnDateRangePickerStartCopy = dialog.findViewById(R.id.btn_bottom_sheet_copy_rosters_start_copy);

        // Only bounds already set by setCopyRange are loaded; a null bound leaves the picker's own
        // default.
        if (copyFromStart != null) {
            yearMonthDatePickerFromStart.setValue(copyFromStart);
        }

        if (copyFromEnd != null) {
            yearMonthDatePickerFromEnd.setValue(copyFromEnd);
        }

        if (copyToStart != null) {
            yearMonthDatePickerToStart.setValue(copyToStart);
        }

        if (copyToEnd != null) {
            yearMonthDatePickerToEnd.setValue(copyToEnd);
        }

        // These four listeners keep the fields in step with the pickers, since the Start copy and
        // Proceed requests read the fields, not the pickers.
        yearMonthDatePickerFromStart.addOnValueChangeListener((picker, oldVal, newVal) -> {
            this.copyFromStart = newVal;
        });

        yearMonthDatePickerFromEnd.addOnValueChangeListener((picker, oldVal, newVal) -> {
            this.copyFromEnd = newVal;
        });

        yearMonthDatePickerToStart.addOnValueChangeListener((picker, oldVal, newVal) -> {
            this.copyToStart = newVal;
        });

        yearMonthDatePickerToEnd.addOnValueChangeListener((picker, oldVal, newVal) -> {
            this.copyToEnd = newVal;
        });

        // Ordering rules follow. If the check reports the source end before the source start, the
        // source end is reset from the start picker's getStringDate(1), so the source range never
        // runs backwards.
        yearMonthDatePickerFromStart.addOnValueChangeListener((picker, oldVal, newVal) -> {
            if (yearMonthDatePickerFromEnd.before(yearMonthDatePickerFromStart, -1)){
                yearMonthDatePickerFromEnd.setValue(yearMonthDatePickerFromStart.getStringDate(1));
            }
        });

        // When the source end moves, the target start is pushed after it if it now reports
        // earlier. The source end itself is reset if the source start now reports after it,
        // keeping the source range ordered and ahead of the target.
        yearMonthDatePickerFromEnd.addOnValueChangeListener((picker, oldVal, newVal) -> {
            if (yearMonthDatePickerToStart.before(yearMonthDatePickerFromEnd, -1)){
                yearMonthDatePickerToStart.setValue(yearMonthDatePickerFromEnd.getStringDate(1));
            }
            if (yearMonthDatePickerFromStart.after(yearMonthDatePickerFromEnd, -1)){
                yearMonthDatePickerFromEnd.setValue(yearMonthDatePickerFromStart.getStringDate(1));
            }
        });

        // When the target start moves, the target end is pushed forward if it would precede it.
        // The target start itself is reset from the source end if the source end reports after it.
        yearMonthDatePickerToStart.addOnValueChangeListener((picker, oldVal, newVal) -> {
            if (yearMonthDatePickerToEnd.before(yearMonthDatePickerToStart, -1)){
                yearMonthDatePickerToEnd.setValue(yearMonthDatePickerToStart.getStringDate(1));
            }
            if (yearMonthDatePickerFromEnd.after(yearMonthDatePickerToStart, -1)){
                yearMonthDatePickerToStart.setValue(yearMonthDatePickerFromEnd.getStringDate(1));
            }
        });

        // A target end that reports before the target start is reset from the start.
        yearMonthDatePickerToEnd.addOnValueChangeListener((picker, oldVal, newVal) -> {
            if (yearMonthDatePickerToStart.after(yearMonthDatePickerToEnd, -1)){
                yearMonthDatePickerToEnd.setValue(yearMonthDatePickerToStart.getStringDate(1));
            }
        });

        // keeps the target range as long as the source range by moving the target end
        YearMonthDatePicker.OnValueChangeListener onValueChangeListener1 =
                (picker, oldVal, newVal) -> {
                    // f and t are the source and target spans in milliseconds. Example: a source
                    // spanning 6 days has f = 518,400,000. If a change leaves the target spanning
                    // 3 days, f differs from t, so the target end is moved to target start plus 6
                    // days.
                    long f = yearMonthDatePickerFromEnd.getDate().getTime() - yearMonthDatePickerFromStart.getDate().getTime();
                    long t = yearMonthDatePickerToEnd.getDate().getTime() - yearMonthDatePickerToStart.getDate().getTime();
                    if (f != t) {
                        Date date = yearMonthDatePickerToEnd.getDate();
                        date.setTime(yearMonthDatePickerToStart.getDate().getTime() + f);
                        // The target end picker's listeners are paused around setValue so that the
                        // change does not fire onValueChangeListener2, which would move the source
                        // end in turn. Because the mirroring listener is paused too, copyToEnd is
                        // copied here by hand.
                        yearMonthDatePickerToEnd.pauseAllOnValueChangeListener();
                        yearMonthDatePickerToEnd.setValue(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
                        copyToEnd = yearMonthDatePickerToEnd.getStringDate();
                        yearMonthDatePickerToEnd.resumeAllOnValueChangeListener();
                    }
                };

        // keeps the source range as long as the target range by moving the source end
        YearMonthDatePicker.OnValueChangeListener onValueChangeListener2 =
                (picker, oldVal, newVal) -> {
                    // Same spans as above, but here the source end is made to follow the target
                    // span, because this listener is attached only to the target end picker.
                    long f = yearMonthDatePickerFromEnd.getDate().getTime() - yearMonthDatePickerFromStart.getDate().getTime();
                    long t = yearMonthDatePickerToEnd.getDate().getTime() - yearMonthDatePickerToStart.getDate().getTime();
                    if (f != t) {
                        Date date = yearMonthDatePickerFromEnd.getDate();
                        date.setTime(yearMonthDatePickerFromStart.getDate().getTime() + t);
                        // Pausing the source end picker keeps this setValue from firing
                        // onValueChangeListener1 and the ordering checks on that picker.
                        // copyFromEnd is updated by hand for the same reason as copyToEnd above.
                        yearMonthDatePickerFromEnd.pauseAllOnValueChangeListener();
                        yearMonthDatePickerFromEnd.setValue(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
                        copyFromEnd = yearMonthDatePickerFromEnd.getStringDate();
                        yearMonthDatePickerFromEnd.resumeAllOnValueChangeListener();
                    }
                };

        // A change to the source start, source end or target start resizes the target; only a
        // direct change to the target end resizes the source.
        yearMonthDatePickerFromStart.addOnValueChangeListener(onValueChangeListener1);
        yearMonthDatePickerFromEnd.addOnValueChangeListener(onValueChangeListener1);
        yearMonthDatePickerToStart.addOnValueChangeListener(onValueChangeListener1);
        yearMonthDatePickerToEnd.addOnValueChangeListener(onValueChangeListener2);


        // Back only closes this dialog; the fields keep the picked values.
        btnDateRangePickerBack.setOnClickListener(view -> {
            dialog.dismiss();
        });

        // Fetches the source range for this store in custom mode and passes the result through
        // filterOtherStoreShift. It then clears the selection grid and builds step two from the
        // result. On success the overlay closes right after the dialog shows; on failure it closes
        // only when the error alert is dismissed.
        btnDateRangePickerStartCopy.setOnClickListener(view -> {
            baseActivity.showLoadingProgressBarWithDialog(activity, false, context.getResources().getString(R.string.loading));
            VolleyController.getInstance(context)
                    .teamRoster(copyFromStart, copyFromEnd, store.getId(), "custom", null, null, (result, data) -> {
                        switch (result){
                            case success:
                                JsonHelper jsonHelper = new JsonHelper(data);
                                this.copyFromTeamRosterResult = new TeamRosterResult(jsonHelper.getJSONObject("data"));
                                this.copyFromTeamRosterResult = filterOtherStoreShift(this.copyFromTeamRosterResult);
                                // Emptied here because setUpCopyFromDialog appends one row per
                                // employee; reusing the old grid would stack new rows after those
                                // from an earlier fetch.
                                selectedRosters = new ArrayList<>();
                                copyFromDialog = setUpCopyFromDialog(R.layout.bottom_sheet_copy_rosters_copy_from);
                                copyFromDialog.show();
                                baseActivity.closeProgressBarWithDialog();
                                break;
                            case fail:
                                DialogHelper.ErrorMessageAlert(activity, data, null, v -> {
                                    baseActivity.closeProgressBarWithDialog();
                                });
                                break;
                            default:
                                DialogHelper.ErrorMessageAlert(activity, null, R.string.system_error_try_later, v -> {
                                    baseActivity.closeProgressBarWithDialog();
                                });
                                break;
                        }
                    });
        });

        return dialog;
    }

    /**
     * Builds step two: a table of source rosters whose employee-day cells can be toggled, with
     * select all, unselect all, Back, and Proceed. Proceed fetches the target range and builds
     * step three. Expects copyFromTeamRosterResult to be set and selectedRosters to be empty.
     */
    private Dialog setUpCopyFromDialog(int layout){
        Dialog dialog = setUpDialog(layout, Gravity.BOTTOM);
        TextView tvStore = dialog.findViewById(R.id.tv_bottom_sheet_copy_rosters_copy_from_table_top_bar_store);
        TextView tvDateRange = dialog.findViewById(R.id.tv_bottom_sheet_copy_rosters_copy_from_table_top_bar_date_range);
        RelativeLayout rlSelectAll = dialog.findViewById(R.id.rl_bottom_sheet_copy_rosters_copy_from_table_top_bar_select_all);
        RelativeLayout rlUnselectAll = dialog.findViewById(R.id.rl_bottom_sheet_copy_rosters_copy_from_table_top_bar_unselect_all);
        btnCopyFromBack = dialog.findViewById(R.id.btn_bottom_sheet_copy_rosters_copy_from_back);
        btnCopyFromProceed = dialog.findViewById(R.id.btn_bottom_sheet_copy_rosters_copy_from_proceed);
        tbvCopyFromTable = dialog.findViewById(R.id.tbv_bottom_sheet_copy_rosters_copy_from_table);

        // Every cell starts selected, so by default the whole source range is copied.
        for (int i = 0; i < copyFromTeamRosterResult.getRostersEmployees().size(); i++){
            selectedRosters.add(new ArrayList<>());
            for (int j = 0; j < copyFromTeamRosterResult.getDates().size(); j++){
                selectedRosters.get(i).add(true);
            }
        }

        RosterTableAdaptor adaptor = new RosterTableAdaptor(((MainRosterActivity) activity), store, copyFromTeamRosterResult, null);
        adaptor.setCopyMode(true);
        adaptor.setSelectedRosters(selectedRosters);

        float density = context.getResources().getDisplayMetrics().density;
        // The column count is taken from the first employee row, so this step expects at least one
        // employee in the result; get(0) throws on an empty grid.
        int columnCount =  selectedRosters.get(0).size();
        // Horizontal space the sheet takes: 35dp and 10dp on each side, 90dp in all.
        float cardMargin = (35 * density) * 2 + (10 * density) * 2;   // bottom sheet margin
        int screenWidth = (int) (context.getResources().getDisplayMetrics().widthPixels - cardMargin);
        int rowHeaderWidth = tbvCopyFromTable.getRowHeaderWidth();
        int defaultCellWidth = (int) context.getResources().getDimension(R.dimen.default_cell_width);
        int tableWidth = screenWidth - rowHeaderWidth;

        // Cells are stretched to fill the table when their default widths would not fill it.
        // Example: density 3 and 1080 px give a 270 px margin and screenWidth 810; a 200 px row
        // header leaves tableWidth 610. Seven columns at a default 150 px need 1050, so width
        // stays 150 and the table scrolls. Three columns need only 450, so each becomes 610 / 3 =
        // 203 px.
        adaptor.setCustomCellWidth(defaultCellWidth * columnCount < tableWidth ? tableWidth / columnCount : defaultCellWidth );
        tbvCopyFromTable.setAdapter(adaptor);

        tbvCopyFromTable.setTableViewListener(new ITableViewListener() {

            @Override
            public void onCellClicked(@NonNull RecyclerView.ViewHolder viewHolder, int columnPosition, int rowPosition) {
                // selectCell is used as a toggle; the header handlers below rely on a second call
                // undoing the first.
                adaptor.selectCell(rowPosition, columnPosition);
                adaptor.notifyDataSetChanged();
            }

            @Override
            public void onCellDoubleClicked(@NonNull RecyclerView.ViewHolder viewHolder, int columnPosition, int rowPosition) {}

            @Override
            public void onCellLongPressed(@NonNull RecyclerView.ViewHolder viewHolder, int columnPosition, int rowPosition) {}

            @Override
            public void onColumnHeaderClicked(@NonNull RecyclerView.ViewHolder viewHolder, int columnPosition) {
                // Column header click: if any cell in the column is unselected, only those cells
                // are flipped on; a column is flipped off only when it is fully selected. Example:
                // [true, false, true] becomes all true, and a second click makes it all false.
                boolean unselect = true;
                for (int i = 0; i < adaptor.getSelectedRosters().size(); i++){
                    if (!adaptor.getSelectedRosters().get(i).get(columnPosition)) {
                        adaptor.selectCell(i, columnPosition);
                        unselect = false;
                    }
                }
                if (unselect) {
                    for (int i = 0; i < adaptor.getSelectedRosters().size(); i++) {
                        adaptor.selectCell(i, columnPosition);
                    }
                }
                adaptor.notifyDataSetChanged();
            }

            @Override
            public void onColumnHeaderDoubleClicked(@NonNull RecyclerView.ViewHolder viewHolder, int columnPosition) {}

            @Override
            public void onColumnHeaderLongPressed(@NonNull RecyclerView.ViewHolder viewHolder, int columnPosition) {}

            @Override
            public void onRowHeaderClicked(@NonNull RecyclerView.ViewHolder viewHolder, int rowPosition) {
                // Row header click applies the same rule across one employee's dates.
                boolean unselect = true;
                for (int i = 0; i < adaptor.getSelectedRosters().get(rowPosition).size(); i++){
                    if (!adaptor.getSelectedRosters().get(rowPosition).get(i)) {
                        adaptor.selectCell(rowPosition, i);
                        unselect = false;
                    }
                }
                if (unselect) {
                    for (int i = 0; i < adaptor.getSelectedRosters().get(rowPosition).size(); i++) {
                        adaptor.selectCell(rowPosition, i);
                    }
                }
                adaptor.notifyDataSetChanged();
            }

            @Override
            public void onRowHeaderDoubleClicked(@NonNull RecyclerView.ViewHolder viewHolder, int rowPosition) {}

            @Override
            public void onRowHeaderLongPressed(@NonNull RecyclerView.ViewHolder viewHolder, int rowPosition) {}
        });
        tbvCopyFromTable.setIgnoreSelectionColors(true);
        tbvCopyFromTable.setHasFixedWidth(false);

        adaptor.setAllItems(copyFromTeamRosterResult.getDates(), copyFromTeamRosterResult.getRostersEmployees(), copyFromTeamRosterResult.getAllRosters());
        adaptor.notifyDataSetChanged();

        tvStore.setText(store.getNameMustHave());
        tvDateRange.setText(copyFromTeamRosterResult.getStrDateCurrent());

        // Select all and unselect all set flags directly instead of toggling, so the result does
        // not depend on the current state.
        rlSelectAll.setOnClickListener(view -> {
            for (int i = 0; i < adaptor.getSelectedRosters().size(); i++){
                for (int j = 0; j < adaptor.getSelectedRosters().get(i).size(); j++){
                    adaptor.getSelectedRosters().get(i).set(j, true);
                    adaptor.notifyDataSetChanged();
                }
            }
        });

        rlUnselectAll.setOnClickListener(view -> {
            for (int i = 0; i < adaptor.getSelectedRosters().size(); i++){
                for (int j = 0; j < adaptor.getSelectedRosters().get(i).size(); j++){
                    adaptor.getSelectedRosters().get(i).set(j, false);
                    adaptor.notifyDataSetChanged();
                }
            }
        });

        btnCopyFromBack.setOnClickListener(view -> {
            dialog.dismiss();
        });

        // Proceed reads the selection back from the adaptor, then fetches the target range and
        // filters it the same way as the source.
        btnCopyFromProceed.setOnClickListener(view -> {
            selectedRosters = adaptor.getSelectedRosters();
            baseActivity.showLoadingProgressBarWithDialog(activity, false, context.getResources().getString(R.string.loading));
            VolleyController.getInstance(context)
                    .teamRoster(copyToStart, copyToEnd, store.getId(), "custom", null, null, (result, data) -> {
                        switch (result){
                            case success:
                                JsonHelper jsonHelper = new JsonHelper(data);
                                this.copyToTeamRosterResult = new TeamRosterResult(jsonHelper.getJSONObject("data"));
                                this.copyToTeamRosterResult = filterOtherStoreShift(this.copyToTeamRosterResult);
                                finalTeamRosterResult = new TeamRosterResult(this.copyToTeamRosterResult, (Filter) null);
                                // The merged grid starts from the source cells, and every
                                // unselected cell is replaced by the target's cell at the same
                                // position. This indexes both results by the same employee and
                                // date positions, so it relies on both fetches returning employees
                                // in the same order and the same number of dates.
                                List<List<HashMap<String, ArrayList<Roster> > > > finalAllRosters = copyFromTeamRosterResult.getAllRosters();
                                for (int i = 0; i < selectedRosters.size(); i++){
                                    for (int j = 0; j < selectedRosters.get(i).size(); j++){
                                        if (!selectedRosters.get(i).get(j)){
                                            finalAllRosters.get(i).set(j, finalTeamRosterResult.getAllRosters().get(i).get(j));
                                        }
                                    }
                                }
                                finalTeamRosterResult.setAllRosters(finalAllRosters, false);
                                // Emptied because setUpCopyToDialog appends one row per employee
                                // in selectedRosters.
                                conflictedRosters = new ArrayList<>();
                                copyToDialog = setUpCopyToDialog(R.layout.bottom_sheet_copy_rosters_copy_to);
                                copyToDialog.show();
                                baseActivity.closeProgressBarWithDialog();
                                break;
                            case fail:
                                DialogHelper.ErrorMessageAlert(activity, data, null, v -> {
                                    baseActivity.closeProgressBarWithDialog();
                                });
                                break;
                            default:
                                DialogHelper.ErrorMessageAlert(activity, null, R.string.system_error_try_later, v -> {
                                    baseActivity.closeProgressBarWithDialog();
                                });
                                break;
                        }
                    });
        });

        return dialog;
    }


    /**
     * Builds step three: the merged grid with conflicting cells marked, a resolve popup per
     * conflicting cell, Back, and Confirm, which saves the grid. Select all and unselect all are
     * hidden here because this step has no selection.
     */
    private Dialog setUpCopyToDialog(int layout){
        Dialog dialog = setUpDialog(layout, Gravity.BOTTOM);
        TextView tvStore = dialog.findViewById(R.id.tv_bottom_sheet_copy_rosters_copy_to_table_top_bar_store);
        TextView tvDateRange = dialog.findViewById(R.id.tv_bottom_sheet_copy_rosters_copy_to_table_top_bar_date_range);
        RelativeLayout rlSelectAll = dialog.findViewById(R.id.rl_bottom_sheet_copy_rosters_copy_to_table_top_bar_select_all);
        RelativeLayout rlUnselectAll = dialog.findViewById(R.id.rl_bottom_sheet_copy_rosters_copy_to_table_top_bar_unselect_all);
        btnCopyToBack = dialog.findViewById(R.id.btn_bottom_sheet_copy_rosters_copy_to_back);
        btnCopyToConfirm = dialog.findViewById(R.id.btn_bottom_sheet_copy_rosters_copy_to_confirm);
        tbvCopyToTable = dialog.findViewById(R.id.tbv_bottom_sheet_copy_rosters_copy_to_table);

        rlSelectAll.setVisibility(View.INVISIBLE);
        rlUnselectAll.setVisibility(View.INVISIBLE);

        // A cell is checked only if it was selected and the target already has confirmed or
        // pending rosters there. Copying into an empty target cell, or not copying a cell, is
        // never a conflict.
        for (int i = 0; i < selectedRosters.size(); i++){
            conflictedRosters.add(new ArrayList<>());
            for (int j = 0; j < selectedRosters.get(i).size(); j++){
                boolean isConflict = false;
                if (selectedRosters.get(i).get(j) && (copyToTeamRosterResult.getRostersConfirmed().get(i).get(j).size() != 0 || copyToTeamRosterResult.getRostersPending().get(i).get(j).size() != 0)){
                    // have roster of target array
                    // have the same number of rosters in target array
                    // same shift/leave in same position
                    if (copyFromTeamRosterResult.getRostersConfirmed().get(i).get(j).size() != copyToTeamRosterResult.getRostersConfirmed().get(i).get(j).size()){
                        // A different count of confirmed rosters always conflicts, for example one
                        // source shift against two existing target shifts.
                        isConflict = true;
                    } else {
                        // Equal counts are compared pair by pair in list order: a differing shift
                        // id or a differing leave type id conflicts and stops the loop. A pair
                        // where the two sides share neither a shift id nor a leave type id, such
                        // as one shift against one leave, leaves isConflict as it was.
                        for (int k = 0; k < copyFromTeamRosterResult.getRostersConfirmed().get(i).get(j).size(); k++){
                            Roster copyFromRoster = copyFromTeamRosterResult.getRostersConfirmed().get(i).get(j).get(k);
                            Roster copyToRoster = copyToTeamRosterResult.getRostersConfirmed().get(i).get(j).get(k);
                            if (copyFromRoster.getStore_shift_id() != null && copyToRoster.getStore_shift_id() != null){
                                isConflict = !copyFromRoster.getStore_shift_id().equals(copyToRoster.getStore_shift_id());
                                if (isConflict) break;
                            } else if (copyFromRoster.getLeave_type_id() != null && copyToRoster.getLeave_type_id() != null){
                                isConflict = !copyFromRoster.getLeave_type_id().equals(copyToRoster.getLeave_type_id());
                                if (isConflict) break;
                            }
                        }
                    }
                    // Pending rosters are compared the same way, but only when the confirmed
                    // rosters matched. Example: one identical confirmed shift on both sides and no
                    // pending rosters leaves the cell unflagged.
                    if (!isConflict){
                        // have roster of target array
                        // have the same number of rosters in target array
                        // same shift/leave in same position
                        if (copyFromTeamRosterResult.getRostersPending().get(i).get(j).size() != copyToTeamRosterResult.getRostersPending().get(i).get(j).size()){
                            isConflict = true;
                        } else {
                            for (int k = 0; k < copyFromTeamRosterResult.getRostersPending().get(i).get(j).size(); k++){
                                Roster copyFromRoster = copyFromTeamRosterResult.getRostersPending().get(i).get(j).get(k);
                                Roster copyToRoster = copyToTeamRosterResult.getRostersPending().get(i).get(j).get(k);
                                if (copyFromRoster.getStore_shift_id() != null && copyToRoster.getStore_shift_id() != null){
                                    isConflict = !copyFromRoster.getStore_shift_id().equals(copyToRoster.getStore_shift_id());
                                    if (isConflict) break;
                                } else if (copyFromRoster.getLeave_type_id() != null && copyToRoster.getLeave_type_id() != null){
                                    isConflict = !copyFromRoster.getLeave_type_id().equals(copyToRoster.getLeave_type_id());
                                    if (isConflict) break;
                                }
                            }
                        }
                    }
                }
                // Every position gets a flag, so before trimming, conflictedRosters has the same
                // shape as selectedRosters.
                conflictedRosters.get(i).add(isConflict);
            }
        }

        // employees with at least one selected cell
        ArrayList<Boolean> has_selected = new ArrayList<>();
        for (int i = 0; i < selectedRosters.size(); i++){
            boolean flag = false;
            for (int j = 0; j < selectedRosters.get(i).size(); j++){
                if (selectedRosters.get(i).get(j)){
                    flag = true;
                }
            }
            has_selected.add(flag);
        }

        // Rows are removed from the end so that indexes not yet visited stay valid. Afterwards,
        // row positions in the table index conflictedRosters directly.
        for (int i = has_selected.size() - 1; i > -1; i--){
            if (!has_selected.get(i)){
                conflictedRosters.remove(i);
            }
        }

        // The two filtered copies and the narrowed final grid are built with has_selected. The
        // table and the conflict popup index all of them, and conflictedRosters, by the same
        // rowPosition, so they must all keep exactly the same employee rows.
        TeamRosterResult copyFromTeamRosterResultFiltered = new TeamRosterResult(copyFromTeamRosterResult, has_selected);
        TeamRosterResult copyToTeamRosterResultFiltered = new TeamRosterResult(copyToTeamRosterResult, has_selected);
        finalTeamRosterResult = new TeamRosterResult(finalTeamRosterResult, has_selected);

        // The adaptor receives the conflict flags so that it can mark those cells.
        RosterTableAdaptor adaptor = new RosterTableAdaptor(((MainRosterActivity) activity), store, finalTeamRosterResult, null);
        adaptor.setCopyMode(true);
        adaptor.setConflictedRosters(conflictedRosters);

        float density = context.getResources().getDisplayMetrics().density;
        // Width is calculated as in step two; the column count still comes from selectedRosters,
        // whose rows each hold one flag per date.
        int columnCount =  selectedRosters.get(0).size();
        float cardMargin = (35 * density) * 2 + (10 * density) * 2;   // bottom sheet margin
        int screenWidth = (int) (context.getResources().getDisplayMetrics().widthPixels - cardMargin);
        int rowHeaderWidth = tbvCopyToTable.getRowHeaderWidth();
        int defaultCellWidth = (int) context.getResources().getDimension(R.dimen.default_cell_width);

        int tableWidth = screenWidth - rowHeaderWidth;

        adaptor.setCustomCellWidth(defaultCellWidth * columnCount < tableWidth ? tableWidth / columnCount : defaultCellWidth );
        tbvCopyToTable.setAdapter(adaptor);

        tbvCopyToTable.setTableViewListener(new ITableViewListener() {

            @Override
            public void onCellClicked(@NonNull RecyclerView.ViewHolder viewHolder, int columnPosition, int rowPosition) {
                // Only conflicted cells react to taps. The popup shows the existing target rosters
                // as the original and the source rosters as the replacement.
                if (adaptor.getConflictedRosters().get(rowPosition).get(columnPosition)){
                    Dialog dialog = setUpDialog(R.layout.dialog_roster_copy_to_conflict_handle, Gravity.CENTER);
                    TextView tvHeader = dialog.findViewById(R.id.tv_dialog_roster_copy_to_conflict_handle_employee_name);
                    TextView tvDate = dialog.findViewById(R.id.tv_dialog_roster_copy_to_conflict_handle_date);
                    ImageView ivClose = dialog.findViewById(R.id.iv_dialog_roster_copy_to_conflict_handle_close);
                    // originalCell renders the target's rosters with the target's store list, and
                    // finalCell renders the source's rosters with the source's store list.
                    CellViewHolder originalCell = new CellViewHolder(dialog.findViewById(R.id.v_dialog_roster_copy_to_conflict_handle_original_roster), activity, store, copyToTeamRosterResult.getStores(), copyToTeamRosterResult.isAllowCrossStoreRosterView());
                    CellViewHolder finalCell = new CellViewHolder(dialog.findViewById(R.id.v_dialog_roster_copy_to_conflict_handle_final_roster), activity, store, copyFromTeamRosterResult.getStores(), copyFromTeamRosterResult.isAllowCrossStoreRosterView());
                    TextView tvKeep = dialog.findViewById(R.id.tv_dialog_roster_copy_to_conflict_handle_switch_keep);
                    TextView tvOverwrite = dialog.findViewById(R.id.tv_dialog_roster_copy_to_conflict_handle_switch_overwrite);
                    Button btnSave = dialog.findViewById(R.id.btn_dialog_roster_copy_to_conflict_handle_save);
                    // The switch starts on Keep only when this merged cell already equals the
                    // target's cell by equals, as it does after an earlier save with Keep. A
                    // conflicted cell not yet resolved holds the source rosters, so it starts on
                    // Overwrite.
                    AtomicBoolean isKeep = new AtomicBoolean(finalTeamRosterResult.getAllRosters().get(rowPosition).get(columnPosition).equals(copyToTeamRosterResultFiltered.getAllRosters().get(rowPosition).get(columnPosition)));
                    String employee_name = adaptor.getTeamRosterResult().getRostersEmployees().get(rowPosition).getDisplay_name();
                    // The column's date is formatted with Roster.dateFormatter, then turned into a
                    // readable label by Utils.
                    String date = Utils.codeDateStringToReadDateString(context, adaptor.getTeamRosterResult().getDates().get(columnPosition).getValue().format(Roster.dateFormatter));

                    originalCell.adapterConfirmed.setCustomCellHeight(80);
                    // Each popup cell's confirmed and pending lists are cleared and refilled from
                    // the filtered results at this position; their recycler views are shown only
                    // when the list has entries.
                    originalCell.rostersConfirmed.clear();
                    originalCell.rostersConfirmed.addAll(copyToTeamRosterResultFiltered.getRostersConfirmed().get(rowPosition).get(columnPosition));
                    originalCell.adapterPending.setCustomCellHeight(80);
                    originalCell.rostersPending.clear();
                    originalCell.rostersPending.addAll(copyToTeamRosterResultFiltered.getRostersPending().get(rowPosition).get(columnPosition));

                    finalCell.adapterConfirmed.setCustomCellHeight(80);
                    finalCell.rostersConfirmed.clear();
                    finalCell.rostersConfirmed.addAll(copyFromTeamRosterResultFiltered.getRostersConfirmed().get(rowPosition).get(columnPosition));
                    finalCell.adapterPending.setCustomCellHeight(80);
                    finalCell.rostersPending.clear();
                    finalCell.rostersPending.addAll(copyFromTeamRosterResultFiltered.getRostersPending().get(rowPosition).get(columnPosition));

                    ivClose.setOnClickListener(v -> {
                        dialog.dismiss();
                    });

                    tvHeader.setText(employee_name);
                    tvDate.setText(date);
                    // Selection, conflict and availability markers are hidden so that the popup
                    // shows only the roster lists.
                    originalCell.ivSelected.setVisibility(View.GONE);
                    originalCell.ivConflicted.setVisibility(View.GONE);
                    originalCell.tvAvailability.setVisibility(View.GONE);
                    originalCell.recyclerViewConfirmed.setVisibility(originalCell.rostersConfirmed.size() > 0 ? View.VISIBLE : View.GONE);
                    originalCell.recyclerViewPending.setVisibility(originalCell.rostersPending.size() > 0 ? View.VISIBLE : View.GONE);
                    originalCell.recyclerViewConfirmed.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                    originalCell.recyclerViewPending.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));

                    finalCell.ivSelected.setVisibility(View.GONE);
                    finalCell.ivConflicted.setVisibility(View.GONE);
                    finalCell.tvAvailability.setVisibility(View.GONE);

                    finalCell.recyclerViewConfirmed.setVisibility(finalCell.rostersConfirmed.size() > 0 ? View.VISIBLE : View.GONE);
                    finalCell.recyclerViewPending.setVisibility(finalCell.rostersPending.size() > 0 ? View.VISIBLE : View.GONE);
                    finalCell.recyclerViewConfirmed.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                    finalCell.recyclerViewPending.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));

                    Drawable drawableKeep = ContextCompat.getDrawable(context, R.drawable.view_rounded_corner_content_base_r_10);
                    Drawable drawableOverwrite = ContextCompat.getDrawable(context, R.drawable.view_rounded_corner_content_base_r_10_gray_400);
                    ColorStateList white = ColorStateList.valueOf(context.getResources().getColor(R.color.colorWhite));
                    ColorStateList transparent = ColorStateList.valueOf(context.getResources().getColor(R.color.colorTransparent));
                    // A white tint marks the active choice. The initial state sets only the tints,
                    // while each tap also swaps the two background drawables.
                    tvKeep.setBackgroundTintList(isKeep.get() ? white : transparent);
                    tvOverwrite.setBackgroundTintList(isKeep.get() ? transparent : white);
                    tvKeep.setOnClickListener(v -> {
                        isKeep.set(true);
                        tvKeep.setBackgroundTintList(isKeep.get() ? white : transparent);
                        tvOverwrite.setBackgroundTintList(isKeep.get() ? transparent : white);
                        tvKeep.setBackground(isKeep.get() ? drawableKeep : drawableOverwrite);
                        tvOverwrite.setBackground(isKeep.get() ? drawableOverwrite : drawableKeep);
                    });

                    tvOverwrite.setOnClickListener(v -> {
                        isKeep.set(false);
                        tvKeep.setBackgroundTintList(isKeep.get() ? white : transparent);
                        tvOverwrite.setBackgroundTintList(isKeep.get() ? transparent : white);
                        tvKeep.setBackground(isKeep.get() ? drawableKeep : drawableOverwrite);
                        tvOverwrite.setBackground(isKeep.get() ? drawableOverwrite : drawableKeep);
                    });

                    // Save copies the chosen side's whole cell map, confirmed and pending, into
                    // the adaptor's grid at this position and redraws the table; other cells are
                    // untouched. The conflict flag stays set, so the cell can be reopened and
                    // switched back.
                    btnSave.setOnClickListener(v -> {
                        List<List<HashMap<String, ArrayList<Roster> > > > allRosters = adaptor.getTeamRosterResult().getAllRosters();
                        TeamRosterResult selectedFilteredTeamRosterResult = isKeep.get() ? copyToTeamRosterResultFiltered : copyFromTeamRosterResultFiltered;
                        HashMap<String, ArrayList<Roster> > dic = selectedFilteredTeamRosterResult.getAllRosters().get(rowPosition).get(columnPosition);
                        allRosters.get(rowPosition).set(columnPosition, dic);
                        adaptor.getTeamRosterResult().setAllRosters(allRosters);
                        adaptor.notifyDataSetChanged();
                        dialog.dismiss();
                    });

                    dialog.show();
                }
            }

            @Override
            public void onCellDoubleClicked(@NonNull RecyclerView.ViewHolder viewHolder, int columnPosition, int rowPosition) {}

            @Override
            public void onCellLongPressed(@NonNull RecyclerView.ViewHolder viewHolder, int columnPosition, int rowPosition) {}

            @Override
            public void onColumnHeaderClicked(@NonNull RecyclerView.ViewHolder viewHolder, int columnPosition) {}

            @Override
            public void onColumnHeaderDoubleClicked(@NonNull RecyclerView.ViewHolder viewHolder, int columnPosition) {}

            @Override
            public void onColumnHeaderLongPressed(@NonNull RecyclerView.ViewHolder viewHolder, int columnPosition) {}

            @Override
            public void onRowHeaderClicked(@NonNull RecyclerView.ViewHolder viewHolder, int rowPosition) {}

            @Override
            public void onRowHeaderDoubleClicked(@NonNull RecyclerView.ViewHolder viewHolder, int rowPosition) {}

            @Override
            public void onRowHeaderLongPressed(@NonNull RecyclerView.ViewHolder viewHolder, int rowPosition) {}
        });
        tbvCopyToTable.setIgnoreSelectionColors(true);
        tbvCopyToTable.setHasFixedWidth(false);

        adaptor.setAllItems(finalTeamRosterResult.getDates(), finalTeamRosterResult.getRostersEmployees(), finalTeamRosterResult.getAllRosters());
        adaptor.notifyDataSetChanged();

        tvStore.setText(store.getNameMustHave());
        tvDateRange.setText(finalTeamRosterResult.getStrDateCurrent());

        rlSelectAll.setOnClickListener(view -> {

        });

        rlUnselectAll.setOnClickListener(view -> {

        });

        btnCopyToBack.setOnClickListener(view -> {
            dialog.dismiss();
        });

        // Confirm asks once more, then turns finalTeamRosterResult into one map per employee and
        // posts it with saveBatchRosterStaff.
        btnCopyToConfirm.setOnClickListener(view -> {
            DialogHelper.BottomConfirmDialog(activity, context.getResources().getString(R.string.confirm_copy), context.getResources().getString(R.string.sure_to_confirm_copy_roster), context.getResources().getString(R.string.confirm), view1 -> {
                baseActivity.showLoadingProgressBarWithDialog(activity, false, context.getResources().getString(R.string.loading));
                ArrayList<Integer> employeeIds = new ArrayList<>();
                ArrayList<HashMap<String, HashMap<String, ArrayList<Map<String, Object>>>>> shifts_params = new ArrayList<>();
                // Filtered again right before saving, so rosters from other stores and days
                // outside an employee's working period are not sent.
                finalTeamRosterResult = filterOtherStoreShift(finalTeamRosterResult);
                // employeeIds and shifts_params are filled in the same loop, so index i of one
                // matches index i of the other. Each entry maps a date string to a map holding a
                // confirmed list and a pending list of roster params; availability is not sent.
                for (int i = 0; i < finalTeamRosterResult.getAllRosters().size(); i++){
                    employeeIds.add(finalTeamRosterResult.getRostersEmployees().get(i).getId());
                    HashMap<String, HashMap<String, ArrayList<Map<String, Object>>>> shifts_params_of_days = new HashMap<>();
                    for (int j = 0; j < finalTeamRosterResult.getAllRosters().get(i).size(); j++){
                        String date_string = finalTeamRosterResult.getDates().get(j).getValue().format(Roster.dateFormatter);
                        HashMap<String, ArrayList<Map<String, Object>>> shifts_params_of_kind = new HashMap<>();
                        // A kind missing from the day's map still gets an empty list, so every
                        // date sends both keys.
                        String[] kinds = new String[]{"confirmed", "pending"};
                        for (String kind : kinds){
                            ArrayList<Map<String, Object>> offsetParams = new ArrayList<>();
                            if (finalTeamRosterResult.getAllRosters().get(i).get(j).get(kind) != null){
                                for (int k = 0; k < finalTeamRosterResult.getAllRosters().get(i).get(j).get(kind).size(); k++){
                                    Roster roster = finalTeamRosterResult.getAllRosters().get(i).get(j).get(kind).get(k);
                                    // Copied rosters still carry their source dates, so each one
                                    // is moved onto the target column's date.
                                    if (!date_string.equals(roster.getStringDate())){
                                        roster.setDate(date_string);
                                    }
                                    // Start and end are expected to begin with a 10-character
                                    // yyyy-MM-dd date. That prefix is replaced and the rest, the
                                    // time part, is kept. For example, a start made of a source
                                    // date plus " 09:00" becomes the target column's date plus "
                                    // 09:00".
                                    if (!roster.getStringStart().contains(date_string)){
                                        roster.setStart(date_string + roster.getStringStart().substring(10));
                                    }
                                    if (!roster.getStringEnd().contains(date_string)){
                                        roster.setEnd(date_string + roster.getStringEnd().substring(10));
                                    }
                                    offsetParams.add(roster.getParams());
                                }
                            }
                            shifts_params_of_kind.put(kind, offsetParams);
                        }
                        shifts_params_of_days.put(date_string, shifts_params_of_kind);
                    }
                    shifts_params.add(shifts_params_of_days);
                }

                VolleyController.getInstance(context)
                        .saveBatchRosterStaff(employeeIds, store.getId(), shifts_params, (result, data) -> {
                            // The overlay is closed before any result is handled.
                            baseActivity.closeProgressBarWithDialog();
                            switch (result)
                            {
                                case success:
                                    // All three steps' dialogs are closed on success;
                                    // copyFromDialog here is the one built by the most recent
                                    // Start copy.
                                    dialog.dismiss();
                                    copyFromDialog.dismiss();
                                    dateRangePickerDialog.dismiss();
                                    FancyToast.makeText(context, context.getResources().getString(R.string.save_succeeded), 50000, FancyToast.SUCCESS, false).show();
                                    onFinishedListener.onFinish(CopyRostersBottomSheet.this);
                                    break;
                                case fail:
                                    // On failure, only this step's dialog closes after the alert,
                                    // leaving the source table open for another try.
                                    DialogHelper.ErrorMessageAlert(activity, data, null, v -> {
                                        dialog.dismiss();
                                    });
                                    break;
                                default:

                                    DialogHelper.ErrorMessageAlert(activity, null, R.string.system_error_try_later, v -> {
                                        dialog.dismiss();
                                    });
                                    break;
                            }
                        });
            });
        });

        return dialog;
    }

    /**
     * Returns a copy built with no Filter, changed day by day for each employee. Days outside the
     * employee's working period, as judged by checkEffective and checkNotTerminated, are emptied.
     * On other days, availability, confirmed and pending rosters with a store id that differs from
     * store.getId() are removed. Rosters with no store id are kept.
     */
    private TeamRosterResult filterOtherStoreShift(@NonNull  TeamRosterResult teamRosterResult){
        TeamRosterResult finalTeamRosterResult = new TeamRosterResult(teamRosterResult, (Filter) null);

        List<List<HashMap<String, ArrayList<Roster> > > > employeesAllRosters = finalTeamRosterResult.getAllRosters();
        for (int i = 0; i < employeesAllRosters.size(); i++){
            List<HashMap<String, ArrayList<Roster> > > employeeRosterOfDays = employeesAllRosters.get(i);
            for (int j = 0; j < employeeRosterOfDays.size(); j++){
                HashMap<String, ArrayList<Roster> > employeeRosterOfDay = employeeRosterOfDays.get(j);
                String[] rosterTypes = new String[]{"availability", "confirmed", "pending"};
                for (String rosterType: rosterTypes){
                    ArrayList<Roster> rosters = employeeRosterOfDay.get(rosterType);
                    if (rosters != null){
                        // The working period is checked per roster type. Clearing the day map
                        // empties all three types at once, after which the remaining types read
                        // null and are skipped.
                        boolean inWorkingPeriod = checkEffective(finalTeamRosterResult, i, j) && checkNotTerminated(finalTeamRosterResult, i, j);
                        if (inWorkingPeriod) {
                            // Removal walks the list backwards, so the indexes of rosters not yet
                            // visited do not shift.
                            for (int k = rosters.size() - 1; k >= 0; k--){
                                Roster roster = rosters.get(k);
                                if (roster.getStore_id() != null && roster.getStore_id() != store.getId()){
                                    rosters.remove(roster);
                                }
                            }
                        } else {
                            employeeRosterOfDay.clear();
                        }
                    }
                }
            }
        }
        finalTeamRosterResult.setAllRosters(employeesAllRosters);
        return finalTeamRosterResult;
    }

    /**
     * Decides whether an employee has started at this store by the column's date. Dates are
     * compared as yyyy-MM-dd strings, which sort in the same order as the dates. When both the job
     * and store-position effective dates exist, the later of the two must be on or before the
     * column date. A missing store date counts as effective and is logged; a store date without a
     * job date counts as not effective.
     */
    private boolean checkEffective(TeamRosterResult teamRosterResult, int row, int column) {
        RosterDate rosterDate = teamRosterResult.getDates().get(column);
        Employee employee = teamRosterResult.getRostersEmployees().get(row);
        String empl_eff_date = employee.getCurrent_job().getEmpl_eff_date();
        String store_eff_date = (employee.getStore_position() != null) ? employee.getStore_position().getEffective_date() : null;
        boolean effective = true;
        if (empl_eff_date != null && store_eff_date != null){
            // Example: a job effective before the store posting makes the posting date decide, so
            // a column one day before the posting is not effective, and filterOtherStoreShift
            // clears its rosters.
            if (empl_eff_date.compareTo(store_eff_date) <= 0){
                effective = !(store_eff_date.compareTo(rosterDate.getValue().toString()) > 0);
            } else {
                effective = !(empl_eff_date.compareTo(rosterDate.getValue().toString()) > 0);
            }
        } else if (store_eff_date == null){
            Log.e(activity.getResources().getString(R.string.current_developer), employee.getDisplay_name() + ": Store Position: " + employee.getStore_position() + ": Effective Date is null");
            effective = true;
        } else {
            effective = false;
        }
        return effective;
    }
    /**
     * Returns true while the employee is still active on that date. Being
     * strictly after either the job termination or the store end date makes it false, so the end
     * day itself still counts as active.
     */
    private boolean checkNotTerminated(TeamRosterResult teamRosterResult, int row, int column) {
        RosterDate rosterDate = teamRosterResult.getDates().get(column);
        Employee employee = teamRosterResult.getRostersEmployees().get(row);
        String empl_termination = employee.getCurrent_job().getTermination_date();
        String store_termination = (employee.getStore_position() != null) ? employee.getStore_position().getEnd_date() : null;
        boolean t1 = false, t2 = false;
        // A null date means no end on that side, so it never marks the employee as terminated.
        if (empl_termination != null && empl_termination.compareTo(rosterDate.getValue().toString()) < 0){
            t1 = true;
        }
        if (store_termination != null && store_termination.compareTo(rosterDate.getValue().toString()) < 0){
            t2 = true;
        }
        return !t1 && !t2;
    }
}
