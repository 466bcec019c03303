/*
 * Shows one store's timesheet summary for a chosen day: a horizontal date strip, a grid and list
 * of employees flagged by status, a leave bar chart with its list, and a shift pie chart with its
 * list. onRefresh sends currentDate and currentStoreId to VolleyController, and the shared
 * callback passes a successful reply to onResponseSuccess. onResponseSuccess parses it into the
 * fragment's fields, pads the date strip with surrounding months and builds per-status, per-leave
 * and per-shift tallies. It then calls updateUI, which notifies the adapters and redraws the
 * charts from those fields, so the fields must be filled before updateUI runs. Tapping a date or
 * choosing another store changes currentDate or currentStoreId and calls onRefresh again. Tapping
 * an employee hands a tagged view to the listener given through setViewChangeOnClickListener.
 */
package com.belvinor.pinshiftmanager.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.TabBarActivity;
import com.belvinor.pinshiftmanager.helper.ActionBarHelper;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.LocaleManager;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.EmployeeSearch;
import com.belvinor.pinshiftmanager.model.LeaveType;
import com.belvinor.pinshiftmanager.model.Shift;
import com.belvinor.pinshiftmanager.model.Store;
import com.belvinor.pinshiftmanager.model.TimesheetRoster;
import com.belvinor.pinshiftmanager.networking.VolleyController;
import com.belvinor.pinshiftmanager.view.AttendanceKiosk;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the swipe gesture, date taps and store changes all reload
 * through the same onRefresh path.
 */
public class TimesheetStoreFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private TabBarActivity activity;
    private Context context;
    /**
     * Read from the "mobile-manager-attendance-kiosk" default preference in onCreateView before
     * initializeUISetting, which uses it to show the kiosk button and to enlarge the shift card's
     * bottom margin.
     */
    private boolean canKiosk;
    
    private ActionBarHelper actionBarHelper;
    
    View vActionBar;
    /**
     * Assigned in onCreateView before initializeUISetting wires the swipe listener and before the
     * first onRefresh, so every request is sent with this callback in place.
     */
    private VolleyController.MyCallBack timesheetHighlightCallBack;
    /**
     * Replaced only when a response carries a non-empty "stores" array; an empty or missing array
     * keeps the previous list. Read by the store picker and the attendance kiosk.
     */
    private ArrayList<Store> stores;
    private ArrayList<LeaveType> leaveTypes;
    private ArrayList<Shift> shifts;
    /**
     * Lookup table for every ID-to-employee match in this class. Like stores, it is replaced only
     * by a non-empty array, so a response with no employees keeps the last list.
     */
    private ArrayList<EmployeeSearch> employees;
    /**
     * Employees that appear under any tracked status, each list object at most once; rebuilt from
     * scratch on every response that contains the grouped-status object.
     */
    private ArrayList<EmployeeSearch> highlightedEmployees;
    private Store currentStore;
    /**
     * Sent with each request. It stays 0 until a response reports "store_id" or the user picks
     * another store, so the first request goes out with 0.
     */
    private int currentStoreId;
    /**
     * Holds the server's dates wrapped in the padding days built in onResponseSuccess; each entry
     * has "date" in yyyy-MM-dd plus "day" and "weekday" for the strip, and padded entries carry
     * "is_current" false.
     */
    private JSONArray dates;
    /**
     * Kept as a yyyy-MM-dd string because it is compared by string equality against each entry's
     * "date" and sent as is to the server; onRefresh fills it with today when null, and responses
     * may overwrite it.
     */
    private String currentDate;
    private String startDate;
    private String endDate;
    /**
     * Maps a status key to the employee IDs flagged with it. Only statuses with at least one ID
     * are stored, so the status list never shows a row with zero employees.
     */
    private HashMap<String, ArrayList<Integer>> statusHighlightedEmployees;
    /**
     * Keyed by the integer value of each leave_stats key; leaveAdapter looks rows up by the leave
     * type's ID, so the two must match for a tap to open the employee dialog.
     */
    private HashMap<Integer, Pair<LeaveType, ArrayList<TimesheetRoster>>> leaveStats;
    /**
     * Same scheme as leaveStats, looked up by the shift's ID from shiftAdapter.
     */
    private HashMap<Integer, Pair<Shift, ArrayList<TimesheetRoster>>> shiftStats;
    /**
     * Index of currentDate inside dates, set after padding and again whenever the date strip binds
     * the current date; updateUI scrolls the strip relative to it.
     */
    private int currentDatePosition = 0;
    /**
     * One entry per leave type in the response, paired with its roster count. The bar chart and
     * the leave list both index into it: bar x position i + 1 and list row i describe the same
     * entry.
     */
    private ArrayList<Pair<LeaveType, Integer>> bcLeaveData;
    private int maxLeaveEmployee;
    /**
     * One entry per shift with its roster count; drives both the pie slices and the shift rows in
     * the same order.
     */
    private ArrayList<Pair<Shift, Integer>> pcShiftData;
    /**
     * Sum of the counts in pcShiftData. The pie divides by it, and a total of 0 switches the pie
     * to its placeholder slices.
     */
    private int totalShiftEmployee;

    RecyclerView.Adapter<RecyclerView.ViewHolder> datesAdapter;
    RecyclerView.Adapter<RecyclerView.ViewHolder> highlightedEmployeesAdapter;
    RecyclerView.Adapter<RecyclerView.ViewHolder> highlightedStatusAdapter;
    RecyclerView.Adapter<RecyclerView.ViewHolder> leaveAdapter;
    RecyclerView.Adapter<RecyclerView.ViewHolder> shiftAdapter;
    /**
     * Supplied by setViewChangeOnClickListener. Used for the top bar's left button and for
     * employee taps, which pass a throwaway TextView whose tag is a JSON map of employee_id,
     * store_id and current_date.
     */
    View.OnClickListener viewClickListener;

    QMUIDialog.CheckableDialogBuilder shopPickerBuilder;
    /**
     * A new instance is created each time the kiosk is opened rather than reused.
     */
    AttendanceKiosk attendanceKiosk;

    /**
     * UI Widgets
     */
    SwipeRefreshLayout srlTimesheetStore;
    NestedScrollView nsvTimesheetStore;
    TextView tvActionBarLeft;
    TextView tvActionBarRight;
    TextView tvActionBarTitle;
    TextView tvHighlightStore;
    TextView tvLeaveStore;
    TextView tvShiftStore;
    TextView tvMonthYear;
    RecyclerView rvDates;
    RecyclerView rvHighlightedEmployees;
    RecyclerView rvHighlightedStatus;
    RecyclerView rvLeaveEmployees;
    RecyclerView rvShiftEmployees;
    RelativeLayout rlShift;
    PieChart pcShift;
    BarChart bcLeave;
    DividerItemDecoration rvDivider;
    Button btnAttendanceKiosk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timesheet_store, container, false);

        /**
         * Get Parent Reference
         */
        activity = (TabBarActivity) (getActivity() != null ? getActivity() : requireActivity());
        // Same fallback as the activity line above: requireContext throws instead of returning
        // null, so the field is never null once this line completes.
        context = getContext() != null ? getContext() : requireContext();

        // Wraps the activity's top bar; setupActionBar and initializeUISetting reach its views
        // through this helper.
        actionBarHelper = new ActionBarHelper(activity.getTopActionBar());

        // Read only once, for the kiosk flag further down.
        final SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

        // Runs once per request. The refresh spinner is stopped first for every outcome, while the
        // loading dialog is closed here only for failures; on success closing it is left to
        // onResponseSuccess.
        timesheetHighlightCallBack = (status, response) -> {

            if(srlTimesheetStore != null)
                srlTimesheetStore.setRefreshing(false);

            // The fail branch shows the server's response to the user; the last branch covers any
            // other status with a generic try-later message.
            if(status == VolleyController.MyCallBack.Status.success) { //success
               onResponseSuccess(response);
            }
            else if(status == VolleyController.MyCallBack.Status.fail){ //fail
                activity.closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(activity, response, null);
            }
            else { //error
                activity.closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(activity, null, context.getResources().getString(R.string.system_error_try_later));
            }

        };

        // Date strip adapter; item positions map one to one onto the padded dates array.
        datesAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_column_header_layout, parent, false);
                // An empty anonymous ViewHolder subclass; each bind looks its child views up again
                // by ID.
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

                String date = "";
                String weekday = "";
                String dayOfMonth = "";
                JSONObject tmp = null;

                try {
                    // Reads by adapter position. If a field is missing the catch leaves date
                    // empty, which later disables the tap for this cell.
                    tmp = dates.getJSONObject(holder.getAdapterPosition());
                    date = tmp.getString("date");
                    dayOfMonth = tmp.getString("day");
                    weekday = tmp.getString("weekday");
                } catch(JSONException e) {
                    e.printStackTrace();
                }

                // Resets every style first because holders are recycled: a holder last used for
                // the selected day would otherwise keep the red weekday and dark pill after being
                // rebound to another day.
                uiSetting(holder);

                // A copy is needed because the lambda can only capture effectively final locals;
                // an empty value means the date could not be read, and the tap is ignored.
                String finalDate = date;
                holder.itemView.setOnClickListener(v -> {
                    // A tap only changes currentDate and reloads; the strip repaints once the
                    // response reaches updateUI.
                    if(!finalDate.equals("")) {
                        currentDate = finalDate;
                        onRefresh();
                    }
                });

                // Styling is skipped when the entry could not be read, leaving only the neutral
                // look set by uiSetting.
                if(tmp != null) {
                    TextView tvWeekday = holder.itemView.findViewById(R.id.tv_weekday);
                    TextView tvDateNumber = holder.itemView.findViewById(R.id.tv_date_number);
                    View vBottom = holder.itemView.findViewById(R.id.v_bottom);

                    tvWeekday.setText(weekday.toUpperCase());
                    tvDateNumber.setText(dayOfMonth);

                    // Selection is plain string equality of two yyyy-MM-dd values, so both sides
                    // must use the same zero-padded format for the day to highlight.
                    if(date.equals(currentDate)) { // if current date
                        tvWeekday.setTextColor(context.getResources().getColor(R.color.red));
                        tvDateNumber.setTextColor(context.getResources().getColor(R.color.colorWhite));
                        tvDateNumber.setBackground(ContextCompat.getDrawable(context,R.drawable.view_rounded_corner_white));
                        tvDateNumber.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorDarkGray)));
                        // Also records the position so a later updateUI can scroll the strip to
                        // it.
                        currentDatePosition = holder.getAdapterPosition();
                    }

                    try {
                        // The orange dot shows when "is_current" is missing, null or true; padded
                        // days set it to false, so they never show the dot.
                        if(!tmp.has("is_current") || tmp.isNull("is_current") || tmp.getBoolean("is_current"))
                            vBottom.setVisibility(View.VISIBLE);
                        else
                            vBottom.setVisibility(View.GONE);
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public int getItemCount() {
                // Returns 0 until the first response sets dates, so the strip is empty before
                // then.
                return dates != null ? dates.length() : 0;
            }

            // Applies the neutral look for one cell; onBindViewHolder then overlays the
            // selected-day style when needed.
            private void uiSetting(RecyclerView.ViewHolder holder) {
                RelativeLayout rlBase = holder.itemView.findViewById(R.id.rl_table_view_column_header_base);
                View vTop = holder.itemView.findViewById(R.id.v_top);
                LinearLayout llRoot = holder.itemView.findViewById(R.id.table_view_column_root);
                TextView tvWeekday = holder.itemView.findViewById(R.id.tv_weekday);
                TextView tvDateNumber = holder.itemView.findViewById(R.id.tv_date_number);
                View vBottom = holder.itemView.findViewById(R.id.v_bottom);

                // Converts dp to pixels: with density 2.0 a cell is 88 by 124 px and the dot size
                // and padding are 12 px.
                float scale = context.getResources().getDisplayMetrics().density;
                int weekdayWidth = (int) (44 * scale);
                int weekdayBaseHeight = (int) (62 * scale);
                int distance = (int) (6 * scale);
                ViewGroup.MarginLayoutParams lpDateNumber = (ViewGroup.MarginLayoutParams) tvDateNumber.getLayoutParams();

                rlBase.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                RelativeLayout.LayoutParams lpWeekdays = new RelativeLayout.LayoutParams(weekdayWidth, weekdayBaseHeight);
                rlBase.setLayoutParams(lpWeekdays);

                llRoot.setPadding(distance,0,distance,distance);

                tvWeekday.setTextSize(14);
                tvWeekday.setTypeface(null,Typeface.BOLD);

                int margin = (int) (4 * scale);
                lpDateNumber.setMargins(margin,0,margin,0);
                tvDateNumber.setTextSize(12);
                tvDateNumber.setTypeface(null, Typeface.BOLD);
                int distanceHeight = (int) (2 * scale);
                tvDateNumber.setPadding(margin,distanceHeight,margin,distanceHeight);
                tvDateNumber.setLayoutParams(lpDateNumber);

                vTop.setVisibility(View.GONE);

                vBottom.setBackground(ContextCompat.getDrawable(context, R.drawable.view_rounded_corner_white));
                vBottom.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.orange)));
                ViewGroup.LayoutParams lpVBottom = vBottom.getLayoutParams();
                lpVBottom.width = distance;
                lpVBottom.height = distance;
                vBottom.setLayoutParams(lpVBottom);
                ViewGroup.MarginLayoutParams lpVBottomParams = (ViewGroup.MarginLayoutParams) vBottom.getLayoutParams();
                // Centres the dot under the cell: each side margin is (cell width minus dot width)
                // / 2, e.g. (88 − 12) / 2 = 38 px at density 2.0.
                lpVBottomParams.setMargins(((weekdayWidth - lpVBottom.width)/ 2), 0, (weekdayWidth - lpVBottom.width)/ 2, 0);
                vBottom.setLayoutParams(lpVBottomParams);

                tvWeekday.setTextColor(context.getResources().getColor(R.color.colorDarkGray));
                ViewGroup.MarginLayoutParams lpTvDateNumberParams = (ViewGroup.MarginLayoutParams) tvDateNumber.getLayoutParams();
                lpTvDateNumberParams.setMargins(0,0,0,0);
                tvDateNumber.setLayoutParams(lpTvDateNumberParams);
                tvDateNumber.setBackground(null);
                tvDateNumber.setTextColor(context.getResources().getColor(R.color.gray_600));
            }
        };

        // Grid of flagged employees; positions index highlightedEmployees.
        highlightedEmployeesAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_timesheet_highlight_employee, parent, false);
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                View view = holder.itemView;
                ImageView ivIcon = view.findViewById(R.id.iv_timesheet_highlight_employee_icon);
                TextView tvIcon = view.findViewById(R.id.tv_timesheet_highlight_employee_icon);
                TextView tvName = view.findViewById(R.id.tv_timesheet_highlight_employee_name);

                EmployeeSearch employee = highlightedEmployees.get(position);
                if(employee != null) {
                    // The fallback avatar is the first character of the display name.
                    String name = String.valueOf(employee.getDisplay_name().charAt(0));
                    String photoPath = employee.getPhoto();

                    // A non-null photo path switches to the image view and loads the picture;
                    // otherwise the image view is hidden and the initial letter is shown.
                    if(photoPath != null) {
                        ivIcon.setVisibility(View.VISIBLE);
                        tvIcon.setVisibility(View.INVISIBLE);

                        // Photo paths from the server are relative and are appended to the company
                        // base URL followed by "storage/".
                        String baseUrl = VolleyController.getCompanyBaseUrl(activity.getApplicationContext()) + "storage/";
                        photoPath = baseUrl + photoPath;

                        SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(activity);
                        String auth = dp.getString("access_token", null);

                        // The stored access token goes into an Authorization bearer header on the
                        // image request; Glide's ALL disk strategy caches both the downloaded data
                        // and the transformed image.
                        GlideUrl glideUrl = new GlideUrl(photoPath, new LazyHeaders.Builder().addHeader("Authorization", "Bearer " + auth).build());
                        Glide.with(activity)
                                .load(glideUrl)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(ivIcon);
                    }
                    else {
                        tvIcon.setVisibility(View.VISIBLE);
                        ivIcon.setVisibility(View.INVISIBLE);
                        tvIcon.setText(name);
                    }
                    tvName.setText(employee.getDisplay_name());
                    // Taps are forwarded to viewClickListener through a new TextView whose tag
                    // holds the employee, the current store and currentDate as JSON; currentStore
                    // and currentDate are read at tap time, not at bind time.
                    view.setOnClickListener( v -> {
                        HashMap<String, String> dataMap = new HashMap<>();
                        dataMap.put("employee_id", String.valueOf(employee.getId()));
                        dataMap.put("store_id", String.valueOf(currentStore.getId()));
                        dataMap.put("current_date", currentDate);
                        TextView temp = new TextView(v.getContext());
                        temp.setTag(Utils.gson.toJson(dataMap));
                        viewClickListener.onClick(temp);
                    });
                }

            }

            @Override
            public int getItemCount() {
                return highlightedEmployees != null ? highlightedEmployees.size() : 0;
            }
        };

        // One row per status that has flagged employees.
        highlightedStatusAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // All three statistic lists share this row layout.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_timesheet_content, parent, false);
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Keys are rebuilt from the map on each bind, so row order is the HashMap's
                // iteration order rather than the fixed status order used while parsing; it stays
                // consistent while the map is unchanged.
                ArrayList<String> keys = new ArrayList<>(statusHighlightedEmployees.keySet());
                String status = keys.get(position);
                ArrayList<Integer> employeeIds = statusHighlightedEmployees.get(status);

                CardView cvIcon = holder.itemView.findViewById(R.id.cv_timesheet_content_icon);
                TextView tvTitle = holder.itemView.findViewById(R.id.tv_timesheet_content_title);
                TextView tvContent = holder.itemView.findViewById(R.id.tv_timesheet_content_content);

                // Status rows have no colored code badge, so its card is hidden.
                cvIcon.setVisibility(View.GONE);

                // IDs are matched to employees by a nested scan over the employees list; an ID
                // with no matching employee is counted in the row but left out of the dialog.
                if(employeeIds != null) {
                    holder.itemView.setOnClickListener( view -> {
                        ArrayList<EmployeeSearch> employeesInDialog = new ArrayList<>();
                        for(int i = 0; i < employeeIds.size(); i++) {
                            Integer id = employeeIds.get(i);
                            for(int j = 0; j < employees.size(); j++) {
                                EmployeeSearch employeeSearch = employees.get(j);
                                if(employeeSearch.getId().equals(id)) {
                                    employeesInDialog.add(employeeSearch);
                                }
                            }
                        }
                        showEmployeeDialog(employeesInDialog);
                    });
                    tvTitle.setText(Utils.getLocalizedTimesheetStatus(context, status));
                    String employeeUnit = " " + context.getResources().getString(R.string.unit_employees);
                    // Three IDs, for example, show "3" followed by a space and the employees unit
                    // string.
                    tvContent.setText((employeeIds.size() + employeeUnit));
                }
            }

            @Override
            public int getItemCount() {
                return statusHighlightedEmployees != null ? statusHighlightedEmployees.size() : 0;
            }
        };

        // Leave rows, one per bcLeaveData entry, in the same order as the bars.
        leaveAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_timesheet_content, parent, false);
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                View view = holder.itemView;
                CardView cvLeave = view.findViewById(R.id.cv_timesheet_content_icon);
                TextView tvCode = view.findViewById(R.id.tv_timesheet_content_icon);
                TextView tvTitle = view.findViewById(R.id.tv_timesheet_content_title);
                TextView tvCount = view.findViewById(R.id.tv_timesheet_content_content);

                Pair<LeaveType, Integer> tmp = bcLeaveData.get(position);
                if(tmp != null) {
                    LeaveType leaveType = tmp.first;
                    String countStr = tmp.second + " " + context.getResources().getString(R.string.unit_employees);
                    cvLeave.setCardBackgroundColor(leaveType.getColor());
                    // The leave code goes into the badge, tinted with the leave type's color, and
                    // the localized name into the title.
                    tvCode.setText(leaveType.getCode());
                    tvTitle.setText(leaveType.getLocalized_name());
                    tvCount.setText(countStr);
                    view.setOnClickListener(v -> {
                        // A zero count shows the no_employee_highlighted message instead of
                        // opening an empty dialog.
                        if(tmp.second > 0) {
                            // Rosters are found by the leave type's ID; their employee IDs are
                            // then matched against employees the same way as the status rows.
                            Pair<LeaveType, ArrayList<TimesheetRoster>> leavePair = leaveStats.get(leaveType.getId());
                            if(leavePair != null) {
                                ArrayList<TimesheetRoster> leaveRosters = leavePair.second;
                                if(leaveRosters != null) {
                                    ArrayList<EmployeeSearch> employeesInDialog = new ArrayList<>();
                                    for(int i = 0; i < leaveRosters.size(); i++) {
                                        TimesheetRoster roster = leaveRosters.get(i);
                                        for(int j = 0; j < employees.size(); j++) {
                                            EmployeeSearch employeeSearch = employees.get(j);
                                            if(employeeSearch.getId().equals(roster.getEmpl_id())) {
                                                employeesInDialog.add(employeeSearch);
                                            }
                                        }
                                    }
                                    showEmployeeDialog(employeesInDialog);
                                }
                            }
                        }
                        else {
                            DialogHelper.ErrorMessageAlert(activity, null, context.getResources().getString(R.string.no_employee_highlighted));
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                return bcLeaveData != null ? bcLeaveData.size() : 0;
            }
        };

        // Shift rows, one per pcShiftData entry, in the same order as the pie slices.
        shiftAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_timesheet_content, parent, false);
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                View view = holder.itemView;
                CardView cvShift = view.findViewById(R.id.cv_timesheet_content_icon);
                TextView tvCode = view.findViewById(R.id.tv_timesheet_content_icon);
                TextView tvTitle = view.findViewById(R.id.tv_timesheet_content_title);
                TextView tvCount = view.findViewById(R.id.tv_timesheet_content_content);

                Pair<Shift, Integer> tmp = pcShiftData.get(position);
                if(tmp != null) {
                    Shift shift = tmp.first;

                    /** Set Default Shift Info **/
                    int tmpColor = context.getResources().getColor(R.color.gray_800);
                    String tmpCode = context.getResources().getString(R.string.dummy_short);
                    String tmpTitle = "XX:XX - XX:XX";
                    String tmpCount = tmp.second + " " + context.getResources().getString(R.string.unit_employees);

                    // When the pair carries no shift the grey placeholder values above stay and no
                    // tap handler is attached.
                    if(shift != null) {
                        tmpColor = shift.getColor();
                        tmpCode = shift.getCode();
                        // The title shows the shift's start and end strings joined by a dash.
                        tmpTitle = shift.getStartString() + " - " + shift.getEndString();
                        // Same tap flow as the leave rows, looked up in shiftStats by the shift's
                        // ID.
                        view.setOnClickListener(v -> {
                            if(tmp.second > 0) {
                                Pair<Shift, ArrayList<TimesheetRoster>> shiftPair = shiftStats.get(shift.getId());
                                if(shiftPair != null) {
                                    ArrayList<TimesheetRoster> shiftRosters = shiftPair.second;
                                    if(shiftRosters != null) {
                                        ArrayList<EmployeeSearch> employeesInDialog = new ArrayList<>();
                                        for(int i = 0; i < shiftRosters.size(); i++) {
                                            TimesheetRoster roster = shiftRosters.get(i);
                                            for(int j = 0; j < employees.size(); j++) {
                                                EmployeeSearch employeeSearch = employees.get(j);
                                                if(employeeSearch.getId().equals(roster.getEmpl_id())) {
                                                    employeesInDialog.add(employeeSearch);
                                                }
                                            }
                                        }
                                        showEmployeeDialog(employeesInDialog);
                                    }
                                }
                            }
                            else {
                                DialogHelper.ErrorMessageAlert(activity, null, context.getResources().getString(R.string.no_employee_highlighted));
                            }
                        });
                    }
                    // Applied after the branch so a row without a shift still receives the
                    // defaults.
                    cvShift.setCardBackgroundColor(tmpColor);
                    tvCode.setText(tmpCode);
                    tvTitle.setText(tmpTitle);
                    tvCount.setText(tmpCount);
                }
            }

            @Override
            public int getItemCount() {
                return pcShiftData != null ? pcShiftData.size() : 0;
            }
        };

        // Read before initializeUISetting because that method shows the kiosk button and adjusts
        // the shift card's margin from this flag.
        canKiosk = dp.getBoolean("mobile-manager-attendance-kiosk", false);

        initializeUISetting(view);
        // Starts the first load as soon as the view is built; currentDate and currentStoreId are
        // still unset here, so onRefresh fills in today and sends store ID 0.
        onRefresh();

        return view;
    }

    /**
     * Binds the widgets and attaches the adapters built in onCreateView; it must run after they
     * exist, because setAdapter receives the field values at that moment.
     */
    private void initializeUISetting(View view) {

        /**
         * UI Widgets
         */
        vActionBar = actionBarHelper.getActionBarView();
        // These views belong to the activity's top bar, not to this fragment's layout.
        tvActionBarLeft = vActionBar.findViewById(R.id.tv_action_bar_left_action);
        tvActionBarTitle = vActionBar.findViewById(R.id.tv_action_bar_title);
        tvActionBarRight = vActionBar.findViewById(R.id.tv_action_bar_right_action);

        /**
         * Initialize View Decoration
         */
        rvDivider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);

        /**
         * SwipeRefreshLayout Setting
         */
        srlTimesheetStore = view.findViewById(R.id.srl_fragment_timesheet_store);
        srlTimesheetStore.setOnRefreshListener(this);

        nsvTimesheetStore = view.findViewById(R.id.nsv_fragment_timesheet_store);
        // Fades the page's first text child out as it scrolls away and fades the top bar title in.
        // With a 100 px header and scrollY 75 the ratio is 0.25, so the header alpha is 0.25 and
        // the title alpha 0.5.
        nsvTimesheetStore.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            LinearLayout llRoot = (LinearLayout) v.getChildAt(0);
            TextView tvFirst = (TextView) llRoot.getChildAt(0);

            // Share of the header still visible, from 1 at the top down to 0 once scrolled past,
            // clamped so it never goes negative.
            float currentPositionPercentage = Math.max((tvFirst.getMeasuredHeight() - scrollY) * 1f / tvFirst.getMeasuredHeight(), 0);

            float actionBarPositionPercentage = 0.5f;
            float currentActionBarAlpha = Math.min(currentPositionPercentage, actionBarPositionPercentage);

            // Maps the ratio 0.5 to 0 linearly onto title alpha 0 to 1; ratios above 0.5 were
            // capped to 0.5, so the title stays hidden during the first half of the header's
            // scroll.
            currentActionBarAlpha = currentActionBarAlpha / - actionBarPositionPercentage;
            currentActionBarAlpha = Math.min(currentActionBarAlpha + 1, 1);

            tvFirst.setAlpha(currentPositionPercentage);

            tvActionBarTitle.setAlpha(currentActionBarAlpha);
        });

        /**
         * Setup Date Recycler View
         */
        tvMonthYear = view.findViewById(R.id.tv_fragment_timesheet_store_month_year);
        rvDates = view.findViewById(R.id.rv_fragment_timesheet_store_dates);
        rvDates.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        rvDates.setAdapter(datesAdapter);
        // Keeps the month label in step with the strip's scroll position.
        rvDates.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) rvDates.getLayoutManager();
                if(layoutManager != null) {
                    Date firstVisibleDate = new Date();
                    try {
                        // Takes the first fully visible day when it lies past the middle of dates,
                        // otherwise the last fully visible one. With no fully visible item the
                        // index is -1, the lookup throws, and the label falls back to the current
                        // month.
                        String firstVISIBLE_DATE = dates.getJSONObject(
                                layoutManager.findFirstCompletelyVisibleItemPosition() > (dates.length() / 2) ?
                                        layoutManager.findFirstCompletelyVisibleItemPosition() :
                                        layoutManager.findLastCompletelyVisibleItemPosition()
                        ).getString("date");

                        SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                        firstVisibleDate = apiDateFormat.parse(firstVISIBLE_DATE);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    if(firstVisibleDate != null) {
                        String dateString;
                        // English uses the short month name before the year; other languages use
                        // the month number followed by 月 before the year.
                        if(LocaleManager.getLocale(context.getResources()).getLanguage().equals("en"))
                            dateString = new SimpleDateFormat(" MMM, yyyy", LocaleManager.getLocale(context.getResources())).format(firstVisibleDate);
                        else
                            dateString = new SimpleDateFormat(" M月, yyyy", LocaleManager.getLocale(context.getResources())).format(firstVisibleDate);
                        tvMonthYear.setText(dateString);
                    }
                }
            }
        });

        /**
         * Setup Highlight Card View
         */
        tvHighlightStore = view.findViewById(R.id.tv_fragment_timesheet_highlight_store_name);

        // Employee Icon Grid Recycler View
        rvHighlightedEmployees = view.findViewById(R.id.rv_fragment_timesheet_highlight_timesheet_store_icon);
        // Column count is 80% of the screen width divided by 50 dp, truncated: a 1080 px screen at
        // density 3.0 gives 864 / 150 = 5.76, so 5 columns.
        int columns = (int) ((context.getResources().getDisplayMetrics().widthPixels * 0.8) / (50 * (context.getResources().getDisplayMetrics().density)));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columns, RecyclerView.VERTICAL, false);
        rvHighlightedEmployees.setLayoutManager(gridLayoutManager);
        rvHighlightedEmployees.setAdapter(highlightedEmployeesAdapter);

        // Employee Status Vertical Recycler View
        rvHighlightedStatus = view.findViewById(R.id.rv_fragment_timesheet_highlight_timesheet_store_status);
        rvHighlightedStatus.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // The same divider instance is added to the status, leave and shift lists.
        rvHighlightedStatus.addItemDecoration(rvDivider);
        rvHighlightedStatus.setAdapter(highlightedStatusAdapter);


        /**
         * Setup Leave Card View
         */
        tvLeaveStore = view.findViewById(R.id.tv_fragment_timesheet_leave_store_name);

        // Leave Chart View
        bcLeave = view.findViewById(R.id.bc_fragment_timesheet_leave);

        // Leave Employees Recycler View
        rvLeaveEmployees = view.findViewById(R.id.rv_fragment_timesheet_leave);
        rvLeaveEmployees.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvLeaveEmployees.addItemDecoration(rvDivider);
        rvLeaveEmployees.setAdapter(leaveAdapter);

        /**
         * Setup Shift Card View
         */
        rlShift = view.findViewById(R.id.rl_fragment_timesheet_shift);
        tvShiftStore = view.findViewById(R.id.tv_fragment_timesheet_shift_store_name);
        pcShift = view.findViewById(R.id.pc_fragment_timesheet_shift);

        // Adds 50 dp to the shift card's bottom margin when the kiosk button is shown.
        if(canKiosk) {
            // Increase bottom margin
            ViewGroup.MarginLayoutParams lpRlShift = (ViewGroup.MarginLayoutParams) rlShift.getLayoutParams();
            float scale = context.getResources().getDisplayMetrics().density;
            lpRlShift.bottomMargin += (int) (50 * scale);
            rlShift.setLayoutParams(lpRlShift);
        }

        // Shift Employees Recycler View
        rvShiftEmployees = view.findViewById(R.id.rv_fragment_timesheet_shift);
        rvShiftEmployees.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvShiftEmployees.addItemDecoration(rvDivider);
        rvShiftEmployees.setAdapter(shiftAdapter);

        /**
         * Setup Attendance Kiosk Card
         */
        btnAttendanceKiosk = view.findViewById(R.id.btn_fragment_timesheet_store_attendance_kiosk);
        btnAttendanceKiosk.setVisibility(canKiosk ? View.VISIBLE : View.GONE);
        btnAttendanceKiosk.setOnClickListener(v -> {
            showAttendanceKiosk(currentStore, v);
        });
    }

    /**
     * Reloads the page for currentDate and currentStoreId; called by the swipe gesture, date taps,
     * store changes and once when the view is created.
     */
    @Override
    public void onRefresh() {
        // The top bar is rebuilt first, so its right button shows the store code from the previous
        // response, or the tab_store label before any response.
        setupActionBar();
        try {
            TabBarActivity lifecycleActivity = (TabBarActivity) getActivity();
            // When the activity is gone or offline no request is sent; the loading dialog is
            // closed, the spinner stopped and an internet message shown.
            if (lifecycleActivity != null && lifecycleActivity.isConnected()) {
                if(srlTimesheetStore != null)
                    srlTimesheetStore.setRefreshing(true);

                // Formats with Locale.US so the digits match the yyyy-MM-dd strings the server
                // returns, whatever the user's locale.
                if(currentDate == null) currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                // The dialog is closed later by updateUI or by one of the error paths.
                lifecycleActivity.showLoadingProgressBarWithDialog(lifecycleActivity, true, getActivity().getResources().getString(R.string.loading));
                // The result arrives through timesheetHighlightCallBack.
                VolleyController.getInstance(getContext()).getTimesheetHighlightByDate(currentDate, currentStoreId, timesheetHighlightCallBack, false);
            } else {
                activity.closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(activity, null, getActivity().getResources().getString(R.string.make_sure_connect_to_internet));
                if(srlTimesheetStore != null)
                    srlTimesheetStore.setRefreshing(false);
            }
        } catch (InterruptedException | IOException e) {
            // The interrupted and I/O exceptions declared by the request call get the same
            // handling as being offline.
            e.printStackTrace();
            activity.closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(activity, null, getActivity().getResources().getString(R.string.make_sure_connect_to_internet));
            if(srlTimesheetStore != null)
                srlTimesheetStore.setRefreshing(false);
        }
    }

    /**
     * Shows the given employees in a grid inside a plain dialog; tapping one forwards it like a
     * grid tap and then closes the dialog.
     */
    private void showEmployeeDialog(ArrayList<EmployeeSearch> employeesInDialog) {

        // Built in code: a transparent RelativeLayout holding only the employee grid.
        Dialog employeeDialog = new Dialog(activity);
        RelativeLayout rlBase = new RelativeLayout(employeeDialog.getContext());
        RecyclerView rvEmployee = new RecyclerView(rlBase.getContext());

        rlBase.addView(rvEmployee);

        employeeDialog.getWindow().setBackgroundDrawableResource(R.color.colorTransparent);
        // requestWindowFeature must come before setContentView, because the window rejects feature
        // requests once content has been set.
        employeeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        employeeDialog.setCancelable(true);
        employeeDialog.setContentView(rlBase);
        rlBase.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
        rlBase.setGravity(RelativeLayout.CENTER_IN_PARENT);

        rvEmployee.setBackground(ContextCompat.getDrawable(context, R.drawable.view_rounded_corner_content_base_r_10));
        rvEmployee.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorWhite)));
        int padding = (int) (15 * (context.getResources().getDisplayMetrics().density));
        rvEmployee.setPadding(padding, padding, padding, padding);
        // Fixed 180 dp height at full width; longer lists scroll inside the grid.
        rvEmployee.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (180 * (context.getResources().getDisplayMetrics().density))));
        // Wider cells than the main grid: 90% of the width over 60 dp, e.g. 1080 px at density 3.0
        // gives 972 / 180 = 5.4, so 5 columns.
        int columns = (int) ((context.getResources().getDisplayMetrics().widthPixels * 0.9) / (60 * (context.getResources().getDisplayMetrics().density)));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(rlBase.getContext(), columns, RecyclerView.VERTICAL, false);
        rvEmployee.setLayoutManager(gridLayoutManager);

        // Show Dialog View
        rvEmployee.setAdapter(new RecyclerView.Adapter() {

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_timesheet_highlight_employee, parent, false);
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                EmployeeSearch employeeSearch = employeesInDialog.get(position);

                CardView cvEmployee = holder.itemView.findViewById(R.id.cv_timesheet_highlight_employee_icon);
                TextView tvName = holder.itemView.findViewById(R.id.tv_timesheet_highlight_employee_icon);
                ImageView ivIcon = holder.itemView.findViewById(R.id.iv_timesheet_highlight_employee_icon);
                TextView tvTag = holder.itemView.findViewById(R.id.tv_timesheet_highlight_employee_name);

                if(employeeSearch != null) {

                    String tmpName = String.valueOf(employeeSearch.getDisplay_name().charAt(0));
                    String photoPath = employeeSearch.getPhoto();

                    if(photoPath != null) {
                        ivIcon.setVisibility(View.VISIBLE);
                        tvName.setVisibility(View.INVISIBLE);

                        String baseUrl = VolleyController.getCompanyBaseUrl(activity.getApplicationContext()) + "storage/";
                        photoPath = baseUrl + photoPath;

                        SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(activity);
                        String auth = dp.getString("access_token", null);

                        GlideUrl glideUrl = new GlideUrl(photoPath, new LazyHeaders.Builder().addHeader("Authorization", "Bearer " + auth).build());
                        Glide.with(activity)
                                .load(glideUrl)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(ivIcon);
                    }
                    else {
                        tvName.setVisibility(View.VISIBLE);
                        ivIcon.setVisibility(View.INVISIBLE);
                        tvName.setText(tmpName);
                    }

                    // Unlike the main grid, the tap handler sits on the avatar card, and the
                    // dialog is dismissed after the tap is forwarded.
                    cvEmployee.setOnClickListener(v -> {
                        HashMap<String, String> dataMap = new HashMap<>();
                        dataMap.put("employee_id", String.valueOf(employeeSearch.getId()));
                        dataMap.put("store_id", String.valueOf(currentStore.getId()));
                        dataMap.put("current_date", currentDate);
                        TextView temp = new TextView(v.getContext());
                        temp.setTag(Utils.gson.toJson(dataMap));
                        viewClickListener.onClick(temp);
                        employeeDialog.dismiss();
                    });

                    tvName.setText(tmpName);
                    tvTag.setText(employeeSearch.getDisplay_name());
                }

            }

            @Override
            public int getItemCount() {
                return employeesInDialog != null ? employeesInDialog.size() : 0;
            }

        });

        employeeDialog.show();
    }

    /**
     * Opens a new kiosk for the current store with the full store list; nothing opens until a
     * response has supplied a current store and a non-empty list.
     */
    private void showAttendanceKiosk(Store store, View view) {

        if(store != null && stores.size() > 0) {
            attendanceKiosk = new AttendanceKiosk(activity);
            attendanceKiosk.setupDataView(stores, store);
            attendanceKiosk.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(activity != null){
        }
    }

    /**
     * Pushes the fields parsed by onResponseSuccess into the views and closes the loading dialog
     * at the end; it needs currentStore and currentDate to be set.
     */
    private void updateUI() {
        // Action Left Right Bar
        tvActionBarRight.setText(currentStore.getCode());

        // Setup Date Picker View
        String tmpDateText = "";
        // A currentDate that fails to parse leaves the month label empty.
        try {
            SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date tmpDate = apiDateFormat.parse(currentDate);
            if(LocaleManager.getLocale(context.getResources()).getLanguage().equals("en"))
                tmpDateText = new SimpleDateFormat(" MMM, yyyy", LocaleManager.getLocale(context.getResources())).format(tmpDate != null ? tmpDate : new Date());
            else
                tmpDateText = new SimpleDateFormat(" M月, yyyy", LocaleManager.getLocale(context.getResources())).format(tmpDate != null ? tmpDate : new Date());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvMonthYear.setText(tmpDateText);
        // Asks the strip to show the cell three before the selected day, so a few earlier days
        // appear ahead of it; positions 0 to 3 are requested as they are.
        rvDates.scrollToPosition(currentDatePosition > 3 ? currentDatePosition - 3 : currentDatePosition);
        datesAdapter.notifyDataSetChanged();

        // Highlight Card View
        String tmp = "<font color='#202020'><b><big>" + currentStore.getCode() + "</big></b></font> "
                + "<font color='#AAAAAA'>" + currentStore.getNameMustHave() + "</font>";
        // The same markup, store code in dark bold larger type and name in grey, heads all three
        // cards.
        tvHighlightStore.setText(Html.fromHtml(tmp));

        // Leave Card View
        tvLeaveStore.setText(Html.fromHtml(tmp));

        // Shift Card View
        tvShiftStore.setText(Html.fromHtml(tmp));

        // Notify DataSet Changed
        highlightedEmployeesAdapter.notifyDataSetChanged();
        highlightedStatusAdapter.notifyDataSetChanged();
        leaveAdapter.notifyDataSetChanged();
        shiftAdapter.notifyDataSetChanged();

        /**
         * Setup Chart ChartView
         */
        setUpBarChart(bcLeave);
        // Charts are rebuilt after the lists so both read the same freshly parsed data.
        setUpPieChart(pcShift);

        activity.closeProgressBarWithDialog();
    }

    /**
     * Parses the "data" object into the fields in this order: dates with padding, store, lists,
     * status groups, leave stats, shift stats, then updateUI. Any exception, such as a missing or
     * mistyped field, stops the remaining steps and shows the system error instead.
     */
    private void onResponseSuccess(JSONObject response) {
        try {
            if (response.has("data") && !response.isNull("data")) {

                JSONObject jsonData = response.getJSONObject("data");

                // The server's date replaces the requested one, so the strip highlights whatever
                // day the server reports.
                if (jsonData.has("date") && !jsonData.isNull("date"))
                    currentDate = jsonData.getString("date");

                if (jsonData.has("dates") && !jsonData.isNull("dates"))
                    dates = jsonData.getJSONArray("dates");

                // startDate and endDate keep their previous values when absent from the reply.
                if (jsonData.has("start_date") && !jsonData.isNull("start_date"))
                    startDate = jsonData.getString("start_date");

                if (jsonData.has("end_date") && !jsonData.isNull("end_date"))
                    endDate = jsonData.getString("end_date");

                // Pad the returned dates with the surrounding months
                if(dates.length() > 0) {
                    // Leading padding is measured from the server's start_date; its day of year is
                    // the stop mark for the first loop.
                    Calendar cal = Calendar.getInstance();
                    Date startDateObj = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(startDate);
                    Date endDateObj = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(endDate);
                    if (startDateObj != null) {
                        cal.setTime(startDateObj);
                    }
                    int currentDay = cal.get(Calendar.DAY_OF_YEAR);

                    // Go back three months, to the first day of that month
                    cal.add(Calendar.MONTH, -3);
                    // Padding begins on the first day of the month three months earlier: a start
                    // date in mid-April begins the padding on the first of January.
                    cal.set(Calendar.DATE, 1);

                    JSONArray tmpDates = new JSONArray();

                    // Fill the dates before the start date
                    while (cal.get(Calendar.DAY_OF_YEAR) != currentDay) {
                        // The walk stops on the start date itself without adding it, since the
                        // server's own dates supply that day onward.
                        String dayOfTheWeek = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, LocaleManager.getLocale(context.getResources()));

                        // When the configuration locale is not US and the short name has more than
                        // one character, its first character is dropped before storing.
                        if (dayOfTheWeek != null && dayOfTheWeek.length() > 1 && !context.getResources().getConfiguration().locale.equals(Locale.US))
                            dayOfTheWeek = dayOfTheWeek.substring(1);
                        JSONObject date = new JSONObject();

                        date.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime()));
                        date.put("day", cal.get(Calendar.DAY_OF_MONTH));
                        date.put("weekday", dayOfTheWeek != null ? dayOfTheWeek : "");
                        // Calendar numbers Sunday as 1 and Saturday as 7.
                        date.put("is_sat", cal.get(Calendar.DAY_OF_WEEK) == 7);
                        date.put("is_sun", cal.get(Calendar.DAY_OF_WEEK) == 1);
                        date.put("is_highlighted", false);
                        // Padded days are marked not current, which hides their dot in the strip.
                        date.put("is_current", false);
                        tmpDates.put(date);
                        cal.add(Calendar.DATE, 1);
                    }

                    // Trailing padding starts the day after end_date; without an end date it
                    // starts one month after the point the first loop stopped at.
                    if (endDateObj != null) {
                        cal.setTime(endDateObj);
                        cal.add(Calendar.DATE, 1);
                    } else {
                        cal.add(Calendar.MONTH, 1);
                    }

                    // The trailing loop stops at the first day of the month three months after its
                    // starting day: starting in March it stops on the first of June, so the rest
                    // of March, April and May are filled.
                    Calendar lastCal = (Calendar) cal.clone();
                    lastCal.add(Calendar.MONTH, 3);
                    int lastCurrentMonth = lastCal.get(Calendar.MONTH);

                    // Server dates go between the two paddings, so the array stays in calendar
                    // order as long as the server's list runs from start_date to end_date.
                    for (int i = 0; i < dates.length(); i++) {
                        tmpDates.put(dates.get(i));
                    }

                    while (cal.get(Calendar.MONTH) != lastCurrentMonth) {


                        String dayOfTheWeek = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, LocaleManager.getLocale(context.getResources()));

                        if (dayOfTheWeek != null && dayOfTheWeek.length() > 1 && !context.getResources().getConfiguration().locale.equals(Locale.US))
                            dayOfTheWeek = dayOfTheWeek.substring(1);

                        JSONObject date = new JSONObject();

                        date.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime()));
                        date.put("day", cal.get(Calendar.DAY_OF_MONTH));
                        date.put("weekday", dayOfTheWeek != null ? dayOfTheWeek : "");
                        date.put("is_sat", cal.get(Calendar.DAY_OF_WEEK) == 7);
                        date.put("is_sun", cal.get(Calendar.DAY_OF_WEEK) == 1);
                        date.put("is_highlighted", false);
                        date.put("is_current", false);
                        tmpDates.put(date);
                        cal.add(Calendar.DATE, 1);
                    }

                    // From here on dates is the padded array the strip binds to.
                    dates = tmpDates;

                    // The whole array is scanned, so a repeated date would leave the position at
                    // its last occurrence.
                    for (int i = 0; i < dates.length(); i++) {
                        JSONObject datum = dates.getJSONObject(i);
                        String date = datum.getString("date");
                        if (date.equals(currentDate)) {
                            currentDatePosition = i;
                        }
                    }
                }

                if(jsonData.has("store_id") && !jsonData.isNull("store_id"))
                    currentStoreId = jsonData.getInt("store_id");

                if(jsonData.has("store") && !jsonData.isNull("store"))
                    currentStore = new Store(jsonData.getJSONObject("store"));

                // Each list below is replaced only when its array is non-empty; an empty array
                // keeps the previous contents.
                if(jsonData.has("stores") && !jsonData.isNull("stores")) {
                    JSONArray tmp = jsonData.getJSONArray("stores");
                    if(tmp.length() > 0) {
                        stores = new ArrayList<>();
                        for(int i = 0; i < tmp.length(); i++) {
                            Store store = new Store(tmp.getJSONObject(i));
                            stores.add(store);
                        }
                    }
                }

                if(jsonData.has("leave_types") && !jsonData.isNull("leave_types")) {
                    JSONArray tmp = jsonData.getJSONArray("leave_types");
                    if(tmp.length() > 0) {
                        leaveTypes = new ArrayList<>();
                        for(int i = 0; i < tmp.length(); i++) {
                            LeaveType leaveType = new LeaveType(tmp.getJSONObject(i));
                            leaveTypes.add(leaveType);
                        }
                    }
                }

                if(jsonData.has("store_shifts") && !jsonData.isNull("store_shifts")) {
                    JSONArray tmp = jsonData.getJSONArray("store_shifts");
                    if(tmp.length() > 0) {
                        shifts = new ArrayList<>();
                        for(int i = 0; i < tmp.length(); i++) {
                            Shift shift = new Shift(tmp.getJSONObject(i));
                            shifts.add(shift);
                        }
                    }
                }

                if(jsonData.has("employees") && !jsonData.isNull("employees")) {
                    JSONArray tmp = jsonData.getJSONArray("employees");
                    if(tmp.length() > 0) {
                        employees = new ArrayList<>();
                        for(int i = 0; i < tmp.length(); i++) {
                            EmployeeSearch employeeSearch = new EmployeeSearch(tmp.getJSONObject(i));
                            employees.add(employeeSearch);
                        }
                    }
                }

                if(jsonData.has("highlighted_employees_grouped_by_status") && !jsonData.isNull("highlighted_employees_grouped_by_status")) {
                    JSONObject tmp = jsonData.getJSONObject("highlighted_employees_grouped_by_status");

                    // Only these eight status keys are read from the grouped object; any other key
                    // in it is ignored.
                    ArrayList<String> keys = new ArrayList<>(Arrays.asList("absent", "late", "early_leave", "late_n_early_leave", "unplanned_shift", "unplanned_leave", "late_n_working", "missing"));

                    // Both collections are rebuilt only when the grouped object is present;
                    // otherwise the previous groups stay on screen.
                    statusHighlightedEmployees = new HashMap<>();
                    highlightedEmployees = new ArrayList<>();
                    for(int i = 0; i < keys.size(); i++) {
                        String key = keys.get(i);
                        if(tmp.has(key) && !tmp.isNull(key)) {
                            JSONArray statusResult = tmp.getJSONArray(key);
                            ArrayList<Integer> empIds = new ArrayList<>();
                            if(statusResult.length() > 0) {
                                for(int j = 0; j < statusResult.length(); j++) {
                                    empIds.add(statusResult.getInt(j));
                                }
                            }
                            if(empIds.size() > 0) {
                                statusHighlightedEmployees.put(key, empIds);
                            }
                            // Matching goes through employees, so an ID missing from that list is
                            // counted in its status row but never appears in the grid; contains
                            // keeps an employee flagged under several statuses to one grid cell.
                            for(int j = 0; j < employees.size(); j++) {
                                EmployeeSearch employee = employees.get(j);
                                for(int k = 0; k < empIds.size(); k++) {
                                    Integer empId = empIds.get(k);
                                    if(employee.getId().equals(empId) && !highlightedEmployees.contains(employee)) {
                                        highlightedEmployees.add(employee);
                                    }
                                }
                            }
                        }
                    }
                }

                if(jsonData.has("leave_stats") && !jsonData.isNull("leave_stats")) {
                    JSONObject tmp = jsonData.getJSONObject("leave_stats");

                    // leaveStats, bcLeaveData and the maximum are reset together so the chart and
                    // the list describe only this response.
                    leaveStats = new HashMap<>();
                    bcLeaveData = new ArrayList<>();
                    maxLeaveEmployee = 0;
                    // Rows and bars follow the JSON object's key iteration order.
                    Iterator<String> iterator = tmp.keys();
                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject leaveStat = tmp.getJSONObject(key);

                        LeaveType leaveType = null;

                        if(leaveStat.has("leave_type") && !leaveStat.isNull("leave_type")) {
                            JSONObject leaveTypeJson = leaveStat.getJSONObject("leave_type");
                            leaveType = new LeaveType(leaveTypeJson);
                        }

                        ArrayList<TimesheetRoster> leaveRosters = null;
                        if(leaveStat.has("employees") && !leaveStat.isNull("employees")) {
                            JSONArray leaveEmployees = leaveStat.getJSONArray("employees");
                            // An empty employees array leaves the rosters null; the count then
                            // becomes 0 and a tap on that row shows the no-employee message.
                            if(leaveEmployees.length() > 0) {
                                leaveRosters = new ArrayList<>();
                                for(int i = 0; i < leaveEmployees.length(); i++) {
                                    TimesheetRoster roster = new TimesheetRoster(leaveEmployees.getJSONObject(i));
                                    leaveRosters.add(roster);
                                }
                            }
                        }

                        // A stat without a leave_type is skipped entirely and gets no bar, row or
                        // lookup entry.
                        if(leaveType != null) {
                            int rostersCount = leaveRosters != null ? leaveRosters.size() : 0;
                            bcLeaveData.add(new Pair<>(leaveType, rostersCount));
                            // Integer.valueOf throws on a non-numeric key, which sends the whole
                            // response to the catch at the end of this method.
                            leaveStats.put(Integer.valueOf(key), new Pair<>(leaveType, leaveRosters));
                            // maxLeaveEmployee is reset for each leave_stats response and raised
                            // here, so it holds the largest leave count in this response. The bar
                            // chart's y-axis range and label count are built from it.
                            if(rostersCount > maxLeaveEmployee)
                                maxLeaveEmployee = rostersCount;
                        }

                    }

                }

                if(jsonData.has("shift_stats") && !jsonData.isNull("shift_stats")) {
                    JSONObject tmp = jsonData.getJSONObject("shift_stats");

                    shiftStats = new HashMap<>();
                    pcShiftData = new ArrayList<>();
                    // Reset before summing so counts from earlier responses are not carried into
                    // this total.
                    totalShiftEmployee = 0;
                    Iterator<String> iterator = tmp.keys();
                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject shiftStat = tmp.getJSONObject(key);

                        Shift shift = null;

                        if(shiftStat.has("store_shift") && !shiftStat.isNull("store_shift")) {
                            JSONObject shiftJson = shiftStat.getJSONObject("store_shift");
                            shift = new Shift(shiftJson);
                        }

                        ArrayList<TimesheetRoster> shiftRosters = null;
                        if(shiftStat.has("employees") && !shiftStat.isNull("employees")) {
                            JSONArray shiftEmployees = shiftStat.getJSONArray("employees");
                            if(shiftEmployees.length() > 0) {
                                shiftRosters = new ArrayList<>();
                                for(int i = 0; i < shiftEmployees.length(); i++) {
                                    TimesheetRoster roster = new TimesheetRoster(shiftEmployees.getJSONObject(i));
                                    shiftRosters.add(roster);
                                }
                            }
                        }

                        // Shift stats without a store_shift are skipped the same way and add
                        // nothing to the total.
                        if(shift != null) {
                            int rosterCount = shiftRosters != null ? shiftRosters.size() : 0;
                            pcShiftData.add(new Pair<>(shift, rosterCount));
                            totalShiftEmployee += rosterCount;
                            shiftStats.put(Integer.valueOf(key), new Pair<>(shift, shiftRosters));
                        }

                    }

                }

                // Reached only when the response has "data", after every field has been parsed.
                updateUI();
            }
        } catch (Exception e) {
            // Errors close the loading dialog and show the generic message; fields parsed before
            // the failure keep their new values.
            e.printStackTrace();
            activity.closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(activity, null, context.getResources().getString(R.string.system_error_try_later));
        }
    }

    /**
     * Rebuilds the leave bar chart from bcLeaveData: bars sit at x = 1 to n, each bar's height is
     * the roster count and its color the leave type's color, with zoom and scaling turned off.
     */
    private void setUpBarChart(BarChart barChart) {
        // Description and legend are hidden; only the bottom x-axis and the left y-axis are drawn.
        barChart.getDescription().setEnabled(false);
        barChart.getLegend().setEnabled(false);

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);
        barChart.setDrawGridBackground(false);
        barChart.setExtraOffsets(10f, 10f, 10f, 10f);

        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setScaleEnabled(false);

        barChart.setMaxVisibleValueCount(employees.size() + 1);

        barChart.getXAxis().setEnabled(true);
        barChart.getAxisLeft().setEnabled(true);
        barChart.getAxisRight().setEnabled(false);

        /**
         * Get Reference to the Chart X-Axis
         */
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(bcLeaveData.size());
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Bars sit at x = 1 to n, so the label for x maps back to index x − 1; values
                // below 1 are used as the index directly, so x = 0 also reads entry 0.
                return bcLeaveData.get(value < 1 ? (int) value : (int) (value - 1)).first.getCode();
            }
        });

        /**
         * Change the Text Size of the x-axis depending on the label size
         */
        xAxis.setTextSize((float) ((barChart.getMinimumWidth() / xAxis.getLabelCount()) * 0.01));

        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setDrawGridLines(false);
        // The range runs from just below 0 to just below maxLeaveEmployee + 1: a maximum of 3
        // gives −0.04 to 3.96 with 3 labels requested.
        yAxis.setAxisMaximum(maxLeaveEmployee + 1 - 0.04f);
        yAxis.setAxisMinimum(-0.04f);
        yAxis.setLabelCount(maxLeaveEmployee);

        ArrayList<BarEntry> leaveEntries = new ArrayList<>();
        ArrayList<Integer> leaveColors = new ArrayList<>();
        // Runs i from 1 to the list size inclusive, matching the x positions the label formatter
        // maps back.
        for(int i = (int) 1f; i < (bcLeaveData.size() + 1f); i++) {
            int leaveEmployeeCount = bcLeaveData.get(i - 1).second;
            int color = bcLeaveData.get(i - 1).first.getColor();

            leaveEntries.add(new BarEntry(i, leaveEmployeeCount));
            leaveColors.add(color);
        }

        // No label, since the legend is disabled.
        BarDataSet barSet = new BarDataSet(leaveEntries, null);
        barSet.setDrawIcons(false);
        barSet.setDrawValues(false);
        barSet.setColors(leaveColors);

        ArrayList<IBarDataSet> iBarDataSets = new ArrayList<>();
        iBarDataSets.add(barSet);

        BarData barData = new BarData(iBarDataSets);
        barData.setValueTextSize(10f);
        // A width of 0.6 x units leaves a 0.4 gap between neighbouring bars.
        barData.setBarWidth(0.6f);
        barChart.setData(barData);
        barChart.notifyDataSetChanged();
        barChart.invalidate();
    }

    /**
     * Rebuilds the shift pie: each slice is that shift's share of totalShiftEmployee in percent,
     * labelled with the shift code only when the share is above zero.
     */
    private void setUpPieChart(PieChart pieChart) {
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.setRotationEnabled(false);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setDrawCenterText(false);
        pieChart.setDrawEntryLabels(true);
        pieChart.setDrawMarkers(false);

        // The 60% hole and 65% translucent circle draw the pie as a ring.
        pieChart.setHoleRadius(60f);
        pieChart.setTransparentCircleRadius(65f);
        pieChart.setExtraOffsets(10f, 10f, 10f, 10f);

        pieChart.setRotationAngle(0);

        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        ArrayList<Integer> pieColors = new ArrayList<>();

        if(pcShiftData != null && pcShiftData.size() > 0 && totalShiftEmployee > 0) {
            for(int i = 0; i < pcShiftData.size(); i++) {
                // Counts of 3 and 1, for example, give a total of 4 and slices of 75 and 25.
                float percentage = (float) (100.0 * pcShiftData.get(i).second / (float) totalShiftEmployee);
                String shiftCode = percentage > 0 ? pcShiftData.get(i).first.getCode() : "";
                pieEntries.add(new PieEntry(percentage, shiftCode));
                pieColors.add(pcShiftData.get(i).first.getColor());
            }
        }
        else {
            // With no shifts or a total of zero, a full 100 slice and an empty 0 slice fill the
            // ring.
            pieEntries.add(new PieEntry(100f));
            pieEntries.add(new PieEntry(0f));
        }

        PieDataSet pieDataSet = new PieDataSet(pieEntries, null);
        pieDataSet.setDrawValues(true);
        pieDataSet.setDrawIcons(false);
        // Holo blue is appended after the shift colors: with shift slices it is an extra color
        // past the last slice, while in the placeholder case it is the only color, so both
        // placeholder slices use it.
        pieColors.add(ColorTemplate.getHoloBlue());
        pieDataSet.setColors(pieColors);
        // A selection shift of zero keeps a tapped slice from moving out of the ring.
        pieDataSet.setSelectionShift(0);

        PieData pieData = new PieData(pieDataSet);
        pieData.setValueFormatter(new PercentFormatter());
        // Values are enabled but drawn at text size 0, so only the slice labels are visible.
        pieData.setValueTextSize(0);
        pieData.setValueTextColor(Color.WHITE);
        pieChart.setData(pieData);
        // Clears any slice highlight left over from the previous data.
        pieChart.highlightValues(null);
        pieChart.notifyDataSetChanged();
        pieChart.invalidate();
    }

    private void showShopPicker() {
        String currentLocale = LocaleManager.getLanguagePref(context);
        final String[] items = new String[stores.size()];
        for(int i = 0; i < stores.size(); i++) {
            if(currentLocale.equals("en"))
                items[i] = stores.get(i).getName_en();
            else
                items[i] = stores.get(i).getName_tc();

            if(items[i] == null || items[i].isEmpty())
                items[i] = stores.get(i).getNameMustHave();
        }

        int currentSelect = 0;
        while(currentSelect < stores.size() && stores.get(currentSelect).getId() != currentStore.getId())
            currentSelect++;

        shopPickerBuilder = new QMUIDialog.CheckableDialogBuilder(context)
                .setTitle(R.string.choose_store)
                .setCheckedIndex(currentSelect)
                .setCanceledOnTouchOutside(true)
                .addItems(items, (dialog1, which) -> { });


        shopPickerBuilder.addAction(R.string.cancel, (dialog12, index) -> dialog12.dismiss());
        shopPickerBuilder.addAction(R.string.ok_get_it, (dialog13, index) -> {
            int choose = shopPickerBuilder.getCheckedIndex();
            int storeId = stores.get(choose).getId();
            dialog13.dismiss();
            if(storeId != currentStore.getId()) {
                currentStoreId = storeId;
                onRefresh();
            }
        });
        shopPickerBuilder.show();
    }

    /**
     * Lists the stores by localized name in a bottom dialog keyed by list index, with the current
     * store preselected; choosing a different store sets currentStoreId and reloads.
     */
    private void showStorePicker() {
        // Does nothing until a response has supplied both the store list and the current store.
        if (stores == null || currentStore == null) {
            return;
        }
        ArrayList<String> dialogOptions = new ArrayList<>();
        for(Store store : stores) {
            dialogOptions.add(store.getLocalized_name());
        }
        HashMap<String, String> optionsMap = new HashMap<>();
        String[] selected = new String[1];

        // Keys are positions in stores written as strings, so the choice maps straight back
        // through Integer.parseInt.
        for(int i = 0; i < stores.size(); i++) {
            Store store = stores.get(i);
            optionsMap.put(String.valueOf(i), store.getLocalized_name());
            if(store.getId() == currentStore.getId())
                selected[0] = String.valueOf(i);
        }

        String title = getResources().getString(R.string.title_store);
        String message = getResources().getString(R.string.choose_store);

        DialogHelper.BottomOptionsDialog(
                activity,
                title,
                message,
                optionsMap,
                dialogOptions,
                selected,
                null,
                true,
                false, view -> {
                    // The choice is read from DialogHelper's shared selection state rather than
                    // from the clicked view.
                    int chosenIndex = Integer.parseInt(DialogHelper.getDialogOptionsSelectedOption().getKey());
                    Store chosenStore = stores.get(chosenIndex);
                    if(chosenStore != null) {
                        int storeId = chosenStore.getId();
                        // Choosing the store already shown sends no request.
                        if(storeId != currentStore.getId()) {
                            currentStoreId = storeId;
                            onRefresh();
                        }
                    }
                }
        );
    }

    /**
     * Rebuilds the three top bar items each time it runs; onRefresh calls it, so every reload
     * picks up the latest viewClickListener and store code.
     */
    public void setupActionBar() {

        // Skipped until onCreateView has created the helper.
        if(actionBarHelper != null) {
            
            // Setup Left Button
            actionBarHelper.setTopActionBarItem(
                    R.id.tv_action_bar_left_action,
                    true,
                    R.string.employee_view,
                    R.color.project_main_color,
                    viewClickListener
            );

            /** Setup Title **/
            actionBarHelper.setTopActionBarItem(
                    R.id.tv_action_bar_title,
                    true,
                    R.string.tab_timesheet,
                    R.color.colorDarkGray,
                    null
            );

            // Setup Right Button
            actionBarHelper.setTopActionBarItem(
                    R.id.tv_action_bar_right_action,
                    true,
                    currentStore != null ? currentStore.getCode() : getResources().getString(R.string.tab_store),
                    getResources().getColor(R.color.project_main_color),
                    view -> {
                        showStorePicker();
                    }
            );
        }

    }

    /**
     * Stores the listener for the top bar's left button and for employee taps; employee taps read
     * the field at tap time, while the top bar only picks up a new listener at its next
     * setupActionBar call.
     */
    public void setViewChangeOnClickListener(View.OnClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }
}
