/*
 * Shows one employee's timesheet highlights for a chosen date range and store. It draws a
 * horizontal date strip, a grid of employees to switch between, a profile header, a shift pie
 * chart, a leave bar chart and timesheets grouped by date. onRefresh starts every load: it checks
 * connectivity and calls loadHighlightByEmployee, whose response reaches
 * timesheetHighlightCallBack and then onHighlightResponseSuccess, which fills the shared fields
 * and calls updateUI to redraw. Date taps, employee taps, store picks and editor confirms change
 * startDate, endDate, currentStore or currentEmployee and then call onRefresh. The editor bottom
 * sheet reuses the cached stores, shifts and leave types.
 */
package com.belvinor.pinshiftmanager.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.TabBarActivity;
import com.belvinor.pinshiftmanager.adapter.TimesheetHighlightSectionAdapter;
import com.belvinor.pinshiftmanager.helper.ActionBarHelper;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.LocaleManager;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.EmployeeSearch;
import com.belvinor.pinshiftmanager.model.LeaveType;
import com.belvinor.pinshiftmanager.model.Shift;
import com.belvinor.pinshiftmanager.model.Store;
import com.belvinor.pinshiftmanager.model.Timeclock;
import com.belvinor.pinshiftmanager.model.TimesheetRoster;
import com.belvinor.pinshiftmanager.networking.VolleyController;
import com.belvinor.pinshiftmanager.view.AttendanceKiosk;
import com.belvinor.pinshiftmanager.view.TimesheetEditor;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.IOException;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing SwipeRefreshLayout.OnRefreshListener routes a pull on srlTimesheetStore to
 * onRefresh, the same method every selection change calls.
 */
@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions"})
public class TimesheetEmployeeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    // Backs the employee grid and reads the employees list. Tapping a cell switches
    // currentEmployee and triggers a reload.
    RecyclerView.Adapter<RecyclerView.ViewHolder> employeesAdapter;
    // Emptied and refilled by reloadSectionTable on each successful load, with one section per
    // date.
    SectionedRecyclerViewAdapter highlightedTimesheetSectionAdapter;
    // Draws one column per element of dates and reports zero items until the first response has
    // set dates.
    RecyclerView.Adapter<RecyclerView.ViewHolder> datesAdapter;
    // A new bottom sheet is built on every showTimesheetEditor call. Dismissing it clears
    // viewClicked.
    QMUIBottomSheet bottomSheetTimesheetEditor;
    // Kept as a field so that the OK action can read getCheckedIndex from the same builder that
    // showed the dialog.
    QMUIDialog.CheckableDialogBuilder shopPickerBuilder;
    private VolleyController.MyCallBack timesheetHighlightCallBack;
    // Fills timesheetEditor with one timesheet's details. It writes to the editor most recently
    // created by showTimesheetEditor.
    private VolleyController.MyCallBack selectedTimesheetCallBack;
    private TimesheetEditor timesheetEditor;
    // After a load, holds the server's range padded with generated days. Each element has date
    // (yyyy-MM-dd), day, weekday, is_sat, is_sun, is_highlighted and is_current, but the date
    // adapter reads only date, day, weekday and is_sun.
    private JSONArray dates;
    // Replaced only when a response carries a non-empty stores array; otherwise the previous list
    // stays.
    private ArrayList<Store> stores;
    // Pairs a leave type with its amount, in leaveTypes order, for the leave types whose id
    // appears as a key in leave_stats.
    private ArrayList<Pair<LeaveType, Double>> leaveStat;
    // Keyed by store id written as a string, which is how both showTimesheetEditor and the
    // timesheet parsing look shifts up.
    private HashMap<String, ArrayList<Shift>> storeShifts;
    private ArrayList<LeaveType> leaveTypes;
    // Pairs a shift with the integer count found under its id in shift_chart. setUpPieChart turns
    // these into slices.
    private ArrayList<Pair<Shift, Integer>> shiftChart;
    private ArrayList<EmployeeSearch> employees;
    // One pair per key of timesheets_by_date, in the order the JSON object iterates its keys. A
    // date with no timesheets still gets an empty list.
    private ArrayList<Pair<String, ArrayList<TimesheetRoster>>> timesheetByDate;
    private ArrayList<Timeclock> selectedTimesheetTimeclocks;
    private TimesheetRoster selectedTimesheet;
    private Store currentStore;
    private EmployeeSearch currentEmployee;
    AttendanceKiosk attendanceKiosk;
    // startDate and endDate are yyyy-MM-dd strings, and the code compares them with compareTo.
    // That works because zero-padded ISO dates sort the same way as text and as days. Null asks
    // the server to choose.
    private String startDate;
    private String endDate;
    // Set to the device's current day each time a highlight response is parsed, and passed to each
    // section adapter.
    private String today;
    // startDatePosition and endDatePosition are indexes into dates. updateUI scrolls to the
    // midpoint between them.
    private int startDatePosition;
    private int endDatePosition;
    private boolean canCreateTimesheet;
    private boolean canEditTimesheet;
    private boolean canKiosk;
    // totalWorkingHour and totalShiftTaken keep their last values when a response leaves them out.
    private double totalWorkingHour;
    private int totalShiftTaken;
    // Set by a click on a section and cleared by onRefresh and by dismissing the editor sheet.
    private boolean viewClicked;
    private TabBarActivity activity;
    private Context context;

    TextView tvActionBarLeft, tvActionBarTitle, tvActionBarRight;
    View vActionBar;
    private ActionBarHelper actionBarHelper;

    SwipeRefreshLayout srlTimesheetStore;
    NestedScrollView nsvTimesheetStore;
    TextView tvMonthYear;
    RecyclerView rvDates;
    RecyclerView rvEmployees;
    ImageView ivIcon;
    TextView tvIcon;
    TextView tvEmployeeCode;
    TextView tvEmployeeName;
    TextView tvJobNature;
    TextView tvJobTitle;
    RelativeLayout rlShiftChart;
    RelativeLayout rlLeaveChart;
    PieChart pcShift;
    TextView tvTotalWorkingHour;
    TextView tvTotalShiftTaken;
    BarChart bcLeave;
    RecyclerView rvHighlightedTimesheet;
    Button btnAttendanceKiosk;

    // Set by setViewChangeOnClickListener and attached to the left action bar item in
    // setupActionBar. It is only picked up when setupActionBar runs after it has been set.
    View.OnClickListener viewClickListener;

    // Fragments need a public no-argument constructor so the framework can re-create them.
    public TimesheetEmployeeFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // The callbacks and adapters are built before initializeUISetting because that method attaches
    // all three adapters to their RecyclerViews. onRefresh then starts the first load.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_timesheet_employee, container, false);

        // The cast requires the host to be a TabBarActivity; any other host throws
        // ClassCastException.
        activity = (TabBarActivity) (getActivity() != null ? getActivity() : requireActivity());
        context = (getContext() != null ? getContext() : requireContext());

        actionBarHelper = new ActionBarHelper(activity.getTopActionBar());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Permission flags default to false when the preference is missing. onRefresh reads them
        // again before each load.
        canCreateTimesheet = pref.getBoolean("mobile-manager-timesheet-create", false);
        canEditTimesheet = pref.getBoolean("mobile-manager-timesheet-edit", false);

        // Stops the pull-to-refresh spinner first, whatever the outcome, then branches on the
        // status.
        timesheetHighlightCallBack = (status, mMessage) -> {
            if (srlTimesheetStore != null) {
                srlTimesheetStore.setRefreshing(false);
            }
            switch (status) {
                case success:
                    onHighlightResponseSuccess(mMessage);
                    break;
                case fail:
                    activity.closeProgressBarWithDialog();
                    // When the failure carries an effective date, dismissing the alert retries
                    // from that date with endDate cleared, so the server picks the end.
                    if (mMessage.has("empl_eff_date") && !mMessage.isNull("empl_eff_date")) {
                        DialogHelper.ErrorMessageAlert(activity, mMessage, null, v -> {
                            try {
                                startDate = mMessage.getString("empl_eff_date");
                                endDate = null;
                                loadHighlightByEmployee();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });

                    } else {
                        // Without an effective date the retry clears the range and the store but
                        // keeps currentEmployee. loadHighlightByEmployee therefore still takes its
                        // parameterised path, with null dates and -1 for the store.
                        DialogHelper.ErrorMessageAlert(activity, mMessage, null, v -> {
                            startDate = null;
                            endDate = null;
                            currentStore = null;
                            loadHighlightByEmployee();
                        });
                    }
                    break;
                // Any other status shows a generic error and offers no retry.
                default:
                    activity.closeProgressBarWithDialog();
                    DialogHelper.ErrorMessageAlert(activity, null,
                            context.getResources().getString(R.string.system_error_try_later));
                    break;
            }
        };

        selectedTimesheetCallBack = (status, mMessage) -> {
            if (status == VolleyController.MyCallBack.Status.success) {
                try {
                    JSONObject dataObject = mMessage.getJSONObject("data");
                    if (Utils.checkJsonNotNull(dataObject, "roster")) {
                        JSONObject rosterObject = dataObject.getJSONObject("roster");
                        selectedTimesheet = new TimesheetRoster(rosterObject);
                        // Copies the clock-in and clock-out datetimes into actual start and end,
                        // so the editor shows recorded times when they exist.
                        if (selectedTimesheet.getStart_timeclock() != null) {
                            selectedTimesheet.setActual_start(selectedTimesheet.getStart_timeclock().getDatetime());
                        }
                        if (selectedTimesheet.getEnd_timeclock() != null) {
                            selectedTimesheet.setActual_end(selectedTimesheet.getEnd_timeclock().getDatetime());
                        }
                        timesheetEditor.setTimesheetRoster(selectedTimesheet);
                    }
                    // The timeclock lists are replaced only when the array is non-empty. Otherwise
                    // the editor keeps the empty list that showTimesheetEditor gave it.
                    if (Utils.checkJsonNotNull(dataObject, "timeclocks")) {
                        JSONArray timeclocksArray = dataObject.getJSONArray("timeclocks");
                        if (timeclocksArray.length() > 0) {
                            selectedTimesheetTimeclocks = new ArrayList<>();
                            for (int x = 0; x < timeclocksArray.length(); x++) {
                                JSONObject tcObject = timeclocksArray.getJSONObject(x);
                                Timeclock timeclock = new Timeclock(tcObject);
                                selectedTimesheetTimeclocks.add(timeclock);
                            }

                            // The list for setPvShiftActualTimesItem starts with one blank
                            // Timeclock ahead of the real records, so it is one longer: two
                            // records give three items, with index 0 blank.
                            ArrayList<Timeclock> pvTimeclocks = new ArrayList<>();
                            pvTimeclocks.add(new Timeclock());
                            pvTimeclocks.addAll(selectedTimesheetTimeclocks);

                            timesheetEditor.setTimeclocks(selectedTimesheetTimeclocks);
                            timesheetEditor.setPvShiftActualTimesItem(pvTimeclocks);
                        }
                    }
                    // Runs even when data had neither roster nor timeclocks, redrawing the editor
                    // with what it already held.
                    timesheetEditor.setUpEditor();
                    activity.closeProgressBarWithDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.closeProgressBarWithDialog();
                    DialogHelper.ErrorMessageAlert(activity, null,
                            context.getResources().getString(R.string.system_error_try_later));
                }
            } else if (status == VolleyController.MyCallBack.Status.fail) {
                activity.closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(activity, mMessage, null);
            } else {
                activity.closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(activity, null,
                        context.getResources().getString(R.string.system_error_try_later));
            }
        };

        datesAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.table_view_column_header_layout, parent, false);

                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Defaults let a malformed entry bind as a blank column. Its empty date makes the
                // click handler do nothing.
                String date = "", weekday = "", day = "";
                boolean isSunday = false;
                JSONObject dateObject = null;

                try {
                    dateObject = dates.getJSONObject(holder.getAdapterPosition());
                    date = dateObject.getString("date");
                    day = dateObject.getString("day");
                    weekday = dateObject.getString("weekday");
                    isSunday = dateObject.getBoolean("is_sun");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Holders are recycled, so every style is reset before highlighting. Without this,
                // a reused column would keep the red weekday or the filled chip from a Sunday or
                // selected day it showed earlier.
                uiSetting(holder);

                // Copied into an effectively final local so the click lambda can capture it.
                String finalDate = date;
                holder.itemView.setOnClickListener(v -> {
                    if (!finalDate.equals("")) {
                        // Days before the current job's effective date are rejected with an alert,
                        // using the same string comparison as the range checks.
                        String effDate = currentEmployee.getCurrent_job().getEmpl_eff_date();
                        if (finalDate.compareTo(effDate) >= 0) {
                            // Tapping inside the range collapses it to that day; tapping before
                            // extends the start; tapping after extends the end. With a range of
                            // days 10 to 20, tapping 15 gives 15–15, tapping 5 gives 5–20, and
                            // tapping 25 gives 10–25.
                            if (finalDate.compareTo(startDate) >= 0 && finalDate.compareTo(endDate) <= 0) {
                                startDate = finalDate;
                                endDate = finalDate;
                                startDatePosition = holder.getAdapterPosition();
                                endDatePosition = holder.getAdapterPosition();
                            } else {
                                if (finalDate.compareTo(startDate) < 0) {
                                    startDate = finalDate;
                                    startDatePosition = holder.getAdapterPosition();
                                } else if (finalDate.compareTo(endDate) > 0) {
                                    endDate = finalDate;
                                    endDatePosition = holder.getAdapterPosition();
                                }
                            }
                            // Only the range fields change here. The column highlight updates
                            // after the reload answers and updateUI notifies the adapter.
                            onRefresh();
                        } else {
                            DialogHelper.ErrorMessageAlert(activity, null,
                                    R.string.invalid_timesheet_date_selection);
                        }
                    }
                });

                if (dateObject != null) {
                    TextView tvWeekday = holder.itemView.findViewById(R.id.tv_weekday);
                    TextView tvDateNumber = holder.itemView.findViewById(R.id.tv_date_number);
                    View vBottom = holder.itemView.findViewById(R.id.v_bottom);

                    tvWeekday.setText(weekday);
                    tvDateNumber.setText(day);
                    if (isSunday) {
                        tvWeekday.setTextColor(context.getResources().getColor(R.color.red));
                    }
                    // The bounds are inclusive. Selected days get white text on a chip tinted with
                    // the primary colour.
                    if (date.compareTo(startDate) >= 0 && date.compareTo(endDate) <= 0) {
                        tvDateNumber.setTextColor(context.getResources().getColor(R.color.colorWhite));
                        tvDateNumber.setBackground(ContextCompat.getDrawable(context, R.drawable.view_rounded_corner_white));
                        tvDateNumber.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                    }
                    // The bottom marker is hidden in every bound column, even though uiSetting
                    // sized and coloured it.
                    vBottom.setVisibility(View.GONE);
                }
            }

            // Converts dp sizes to pixels with the screen density. At density 2 a column is 88 by
            // 124 px, with 12 px padding and a 12 by 12 px bottom marker.
            private void uiSetting(@NonNull RecyclerView.ViewHolder holder) {
                RelativeLayout rlBase = holder.itemView.findViewById(R.id.rl_table_view_column_header_base);
                View vTop = holder.itemView.findViewById(R.id.v_top);
                LinearLayout llRoot = holder.itemView.findViewById(R.id.table_view_column_root);
                TextView tvWeekday = holder.itemView.findViewById(R.id.tv_weekday);
                TextView tvDateNumber = holder.itemView.findViewById(R.id.tv_date_number);
                View vBottom = holder.itemView.findViewById(R.id.v_bottom);

                float scale = context.getResources().getDisplayMetrics().density;
                int rlWidth = (int) (44f * scale);
                int rlHeight = (int) (62f * scale);

                int dateNumMargin = (int) (4f * scale);
                int llPadding = (int) (6f * scale);
                int udvPadding = (int) (2f * scale);
                int udvSize = (int) (6f * scale);

                RelativeLayout.LayoutParams colLayoutParams = new RelativeLayout.LayoutParams(rlWidth, rlHeight);
                ViewGroup.MarginLayoutParams dateMargin = (ViewGroup.MarginLayoutParams) tvDateNumber.getLayoutParams();

                rlBase.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                rlBase.setLayoutParams(colLayoutParams);
                llRoot.setPadding(llPadding, 0, llPadding, llPadding);
                tvWeekday.setTextSize(14);
                tvWeekday.setTypeface(null, Typeface.BOLD);
                dateMargin.setMargins(dateNumMargin, 0, dateNumMargin, 0);
                tvDateNumber.setTextSize(12);
                tvDateNumber.setTypeface(null, Typeface.BOLD);
                tvDateNumber.setPadding(dateNumMargin, udvPadding, dateNumMargin, udvPadding);
                tvDateNumber.setLayoutParams(dateMargin);
                vTop.setVisibility(View.GONE);
                vBottom.setBackground(ContextCompat.getDrawable(context, R.drawable.view_rounded_corner_white));
                vBottom.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.orange)));
                ViewGroup.LayoutParams dateBelowLLayoutParams = vBottom.getLayoutParams();
                dateBelowLLayoutParams.width = llPadding;
                dateBelowLLayoutParams.height = udvSize;
                vBottom.setLayoutParams(dateBelowLLayoutParams);
                ViewGroup.MarginLayoutParams llMargin = (ViewGroup.MarginLayoutParams) vBottom.getLayoutParams();
                // Centres the marker by giving it half of the leftover width on each side. At
                // density 2 that is (88 − 12) / 2 = 38 px on the left and on the right.
                llMargin.setMargins((rlWidth - dateBelowLLayoutParams.width) / 2, 0, (rlWidth - dateBelowLLayoutParams.width) / 2, 0);
                vBottom.setLayoutParams(llMargin);
                tvWeekday.setTextColor(context.getResources().getColor(R.color.colorDarkGray));
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) tvDateNumber.getLayoutParams();
                margin.setMargins(0, 0, 0, 0);
                tvDateNumber.setLayoutParams(margin);
                tvDateNumber.setBackground(null);
                tvDateNumber.setTextColor(context.getResources().getColor(R.color.gray_600));
            }

            @Override
            public int getItemCount() {
                return (dates != null) ? dates.length() : 0;
            }
        };

        employeesAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_holder_timesheet_highlight_employee, parent, false);

                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                EmployeeSearch employee = employees.get(position);

                CardView cvIcon = holder.itemView.findViewById(R.id.cv_timesheet_highlight_employee_icon);
                TextView tvIcon = holder.itemView.findViewById(R.id.tv_timesheet_highlight_employee_icon);
                ImageView ivIcon = holder.itemView.findViewById(R.id.iv_timesheet_highlight_employee_icon);
                TextView tvName = holder.itemView.findViewById(R.id.tv_timesheet_highlight_employee_name);

                if (employee != null) {
                    // Needs a non-empty display name, because its first character is the fallback
                    // icon.
                    String employeeIcon = String.valueOf(employee.getDisplay_name().charAt(0));
                    String employeeImage = employee.getPhoto();
                    if (employeeImage != null) {
                        ivIcon.setVisibility(View.VISIBLE);
                        tvIcon.setVisibility(View.INVISIBLE);

                        // Image URL is the company base URL plus "storage/" plus the photo path.
                        // The stored access_token is sent as a Bearer Authorization header, and
                        // Glide may cache the result on disk.
                        String baseUrl = VolleyController.getCompanyBaseUrl(activity.getApplicationContext());
                        String imagePath = "storage/" + employeeImage;
                        String imageUrl = baseUrl + imagePath;

                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                        String mToken = pref.getString("access_token", null);
                        GlideUrl glideUrl = new GlideUrl(imageUrl,
                                new LazyHeaders.Builder()
                                        .addHeader("Authorization", "Bearer " + mToken)
                                        .build());

                        Glide.with(activity)
                                .load(glideUrl)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(ivIcon);
                    } else {
                        tvIcon.setVisibility(View.VISIBLE);
                        ivIcon.setVisibility(View.INVISIBLE);
                        tvIcon.setText(employeeIcon);
                    }

                    // Tapping the employee already shown does nothing. Another employee becomes
                    // currentEmployee and triggers a full reload with the same range and store.
                    cvIcon.setOnClickListener(view -> {
                        if (!employee.getId().equals(currentEmployee.getId())) {
                            currentEmployee = employee;
                            onRefresh();
                        }
                    });

                    // The initial is set even when the photo is shown, so the hidden text view is
                    // ready if a later bind has no photo.
                    tvIcon.setText(employeeIcon);
                    tvName.setText(employee.getDisplay_name());
                }
            }

            @Override
            public int getItemCount() {
                return (employees != null) ? employees.size() : 0;
            }
        };

        highlightedTimesheetSectionAdapter = new SectionedRecyclerViewAdapter();

        // Read only here, before initializeUISetting uses it for the kiosk button's visibility and
        // the list's bottom margin.
        canKiosk = pref.getBoolean("mobile-manager-attendance-kiosk", false);

        initializeUISetting(view);

        onRefresh();

        return view;
    }

    // Looks up every view, attaches listeners and adapters, and sizes the grid and charts from the
    // screen metrics. It relies on the adapters and canKiosk already being set.
    @SuppressWarnings("ConstantConditions")
    private void initializeUISetting(View view) {
        // ActionBarHelper
        vActionBar = actionBarHelper.getActionBarView();

        // Action Bar
        tvActionBarLeft = vActionBar.findViewById(R.id.tv_action_bar_left_action);
        tvActionBarTitle = vActionBar.findViewById(R.id.tv_action_bar_title);
        tvActionBarRight = vActionBar.findViewById(R.id.tv_action_bar_right_action);

        // Swipe Refresh Layout
        srlTimesheetStore = view.findViewById(R.id.srl_fragment_timesheet_employee);
        srlTimesheetStore.setOnRefreshListener(this);

        // Nested Scroll View
        nsvTimesheetStore = view.findViewById(R.id.nsv_fragment_timesheet_employee);
        // Fades the page title out and the action bar title in. With a 100 px title: scrollY 0
        // gives 1 and 0, scrollY 50 gives 0.5 and 0, scrollY 75 gives 0.25 and 0.5, and 100 or
        // more gives 0 and 1. The bar title only appears during the second half of the scroll.
        nsvTimesheetStore.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Expects the scroll view's first child to be a LinearLayout whose first child is the
            // title TextView.
            LinearLayout linearLayout = (LinearLayout) v.getChildAt(0);
            TextView child = (TextView) linearLayout.getChildAt(0);

            float alphaTitle = ((child.getMeasuredHeight() - scrollY) * 1.0f / child.getMeasuredHeight());
            alphaTitle = Math.max(alphaTitle, 0.0f);

            float alphaTopBar = Math.min(alphaTitle, 0.5f) / -0.5f + 1;
            alphaTopBar = Math.min(alphaTopBar, 1.0f);

            child.setAlpha(alphaTitle);
            tvActionBarTitle.setAlpha(alphaTopBar);
        });

        // Month Year
        tvMonthYear = view.findViewById(R.id.tv_fragment_timesheet_employee_month_year);

        // Dates
        rvDates = view.findViewById(R.id.rv_fragment_timesheet_employee_dates);
        rvDates.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        rvDates.setAdapter(datesAdapter);
        rvDates.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager lm = (LinearLayoutManager) rvDates.getLayoutManager();

                if (lm != null) {
                    String monthYearDateString = null;
                    Date monthYearDate = new Date();
                    Format formatter;
                    try {
                        // Past the middle of dates, the first fully visible column sets the label;
                        // before it, the last fully visible one does. With 180 dates, a first
                        // visible index of 100 uses that column, while 30 uses the last visible
                        // one. Any failure leaves monthYearDate at now, so the current month
                        // shows.
                        monthYearDateString = (lm.findFirstCompletelyVisibleItemPosition() > dates.length() / 2) ? dates.getJSONObject(lm.findFirstCompletelyVisibleItemPosition()).getString("date") : dates.getJSONObject(lm.findLastCompletelyVisibleItemPosition()).getString("date");
                        monthYearDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(monthYearDateString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (monthYearDate != null) {
                        String monthYear;
                        // English shows the short month name. Other languages use a numeric month
                        // pattern. Both patterns keep a leading space.
                        if (LocaleManager.getLocale(context.getResources()).getLanguage().equals("en")) {
                            formatter = new SimpleDateFormat(" MMM, yyyy", LocaleManager.getLocale(context.getResources()));
                            monthYear = formatter.format(monthYearDate);
                        } else {
                            formatter = new SimpleDateFormat(" M月, yyyy", LocaleManager.getLocale(context.getResources()));
                            monthYear = formatter.format(monthYearDate);
                        }

                        tvMonthYear.setText(monthYear);
                    }
                }
            }
        });

        // Employees
        float spWithDate = (50 * context.getResources().getDisplayMetrics().density);
        final int rvEmployeesPerRow;
        rvEmployeesPerRow = (int) ((context.getResources().getDisplayMetrics().widthPixels -
                (int) (20f * context.getResources().getDisplayMetrics().density) * 2) / spWithDate);
        rvEmployees = view.findViewById(R.id.rv_fragment_timesheet_employee_employees);
        rvEmployees.setLayoutManager(new GridLayoutManager(context, rvEmployeesPerRow, RecyclerView.VERTICAL, false));
        rvEmployees.setAdapter(employeesAdapter);

        // Employee Profile
        ivIcon = view.findViewById(R.id.iv_fragment_timesheet_employee_icon);
        tvIcon = view.findViewById(R.id.tv_fragment_timesheet_employee_icon);
        tvEmployeeCode = view.findViewById(R.id.tv_fragment_timesheet_employee_code);
        tvEmployeeName = view.findViewById(R.id.tv_fragment_timesheet_employee_name);
        tvJobNature = view.findViewById(R.id.tv_fragment_timesheet_employee_job_nature);
        tvJobTitle = view.findViewById(R.id.tv_fragment_timesheet_employee_job_title);

        // Shift Chart = Pie Chart
        rlShiftChart = view.findViewById(R.id.rl_fragment_timesheet_employee_highlight_shift_chart);
        rlLeaveChart = view.findViewById(R.id.rl_fragment_timesheet_employee_highlight_leave_chart);
        pcShift = view.findViewById(R.id.pc_fragment_timesheet_employee_highlight_shift);
        tvTotalWorkingHour = view.findViewById(R.id.tv_fragment_timesheet_employee_highlight_total_working_hour);
        tvTotalShiftTaken = view.findViewById(R.id.tv_fragment_timesheet_employee_highlight_total_shift_taken);
        // Leave Chart = Bar Chart
        bcLeave = view.findViewById(R.id.bc_fragment_timesheet_employee_highlight_leave);

        // Both chart containers take the screen width minus 30dp per side. The bar chart takes
        // another 10dp off each side of that.
        rlShiftChart.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels - (30 * 2) * context.getResources().getDisplayMetrics().density));
        rlLeaveChart.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels - (30 * 2) * context.getResources().getDisplayMetrics().density));
        bcLeave.setMinimumWidth((int) (rlLeaveChart.getMinimumWidth() - (10 * 2) * context.getResources().getDisplayMetrics().density));

        // Highlighted Timesheet
        rvHighlightedTimesheet = view.findViewById(R.id.rv_fragment_timesheet_employee_timesheet_by_date);
        rvHighlightedTimesheet.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvHighlightedTimesheet.setHasFixedSize(false);
        rvHighlightedTimesheet.setNestedScrollingEnabled(true);
        rvHighlightedTimesheet.setAdapter(highlightedTimesheetSectionAdapter);
        rvHighlightedTimesheet.setFocusable(false);
        // The 50dp bottom margin is added only when the kiosk button is visible.
        if (canKiosk) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rvHighlightedTimesheet.getLayoutParams();
            lp.bottomMargin += 50 * context.getResources().getDisplayMetrics().density;
            rvHighlightedTimesheet.setLayoutParams(lp);
        }

        // Attendance Kiosk
        btnAttendanceKiosk = view.findViewById(R.id.btn_fragment_timesheet_employee_attendance_kiosk);
        btnAttendanceKiosk.setVisibility((canKiosk) ? View.VISIBLE : View.GONE);
        // Opens the kiosk for the store currently loaded. showAttendanceKiosk does nothing until a
        // store exists.
        btnAttendanceKiosk.setOnClickListener((v) -> {
            showAttendanceKiosk(currentStore, v);
        });
    }

    // Lists store names in the language from the saved preference. When the localized name is null
    // or empty it falls back to getNameMustHave, and the current store is pre-checked.
    private void showShopPicker(View view) {
        String[] mLists;
        String lang;
        int defaultChooseIndex = 0;

        /* locale */
        lang = LocaleManager.getLanguagePref(context);
        mLists = new String[stores.size()];

        for (int i = 0; i < stores.size(); i++) {
            if (lang.equals("en")) {
                mLists[i] = stores.get(i).getName_en();
            } else {
                mLists[i] = stores.get(i).getName_tc();
            }
            if (mLists[i] == null || mLists[i].isEmpty()) {
                mLists[i] = stores.get(i).getNameMustHave();
            }
        }

        // Ends at stores.size() when the current store is not in the list
        for (; defaultChooseIndex < stores.size()
                && stores.get(defaultChooseIndex).getId() != currentStore.getId(); defaultChooseIndex++) {
        }

        // Item taps only move the check mark. The choice is read from the builder when OK is
        // pressed, and choosing the same store leaves everything unchanged.
        shopPickerBuilder = new QMUIDialog.CheckableDialogBuilder(view.getContext())
                .setTitle(R.string.choose_store)
                .setCheckedIndex(defaultChooseIndex)
                .setCanceledOnTouchOutside(true)
                .addItems(mLists, (dialog, which) -> {
                })
                .addAction(R.string.cancel, (dialog1, index1) -> dialog1.dismiss())
                .addAction(R.string.ok_get_it, (dialog12, index12) -> {
                    int index = shopPickerBuilder.getCheckedIndex();
                    Store store = stores.get(index);
                    int storeId = store.getId();

                    dialog12.dismiss();

                    if (storeId != currentStore.getId()) {
                        currentStore = store;
                        onRefresh();
                    }
                });
        shopPickerBuilder.show();
    }

    // Shows a bottom sheet of localized store names before the first load has set stores and
    // currentStore. Option keys are list indexes written as strings, "0" to "n-1", and the picked
    // key is parsed back to find the store.
    private void showStorePicker() {
        if (stores == null || currentStore == null) {
            return;
        }
        ArrayList<String> mStores = new ArrayList<>();
        for (Store store : stores) {
            mStores.add(store.getLocalized_name());
        }

        HashMap<String, String> dialogOptions = new HashMap<>();
        // One-element array holding the current store's key for the dialog. It stays null when the
        // current store is not in the list.
        String[] selectedIndex = new String[1];
        for (int i = 0; i < stores.size(); i++) {
            Store store = stores.get(i);
            dialogOptions.put(String.valueOf(i), store.getLocalized_name());
            if (store.getId() == currentStore.getId()) {
                selectedIndex[0] = String.valueOf(i);
            }
        }

        String title = getResources().getString(R.string.title_store);
        String description = getResources().getString(R.string.choose_store);

        DialogHelper.BottomOptionsDialog(activity, title, description, dialogOptions, mStores, selectedIndex, null, true, false,
                view -> {
                    Map.Entry selectedOption = DialogHelper.getDialogOptionsSelectedOption();
                    int storeIndex = Integer.parseInt((String) selectedOption.getKey());
                    Store store = stores.get(storeIndex);

                    if (store != null && store.getId() != currentStore.getId()) {
                        currentStore = store;
                        onRefresh();
                    }
                }
        );
    }

    // Builds a fresh sheet and editor on every call. It resolves the timesheet's store, shift or
    // leave type from the cached lists, shows the sheet at once, and fetches the full record only
    // for an existing timesheet.
    public void showTimesheetEditor(String time, TimesheetRoster timesheet, View view) {
        bottomSheetTimesheetEditor = new QMUIBottomSheet(view.getContext());
        bottomSheetTimesheetEditor.addContentView(R.layout.bottom_sheet_timesheet_editor);
        bottomSheetTimesheetEditor.getRootView().setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
        bottomSheetTimesheetEditor.setOnDismissListener(dialog -> {
            viewClicked = false;
        });

        timesheetEditor = new TimesheetEditor(activity, bottomSheetTimesheetEditor, time);
        timesheetEditor.setOnHandlerClickListener(view1 -> {
            bottomSheetTimesheetEditor.dismiss();
        });
        // Confirming an edit reloads the whole highlight, so charts and sections reflect the
        // change.
        timesheetEditor.setOnConfirmClickListener(view1 -> {
            onRefresh();
        });

        // Matches stores by id without breaking, so if ids repeat, the last match wins.
        if (timesheet.getStore_id() != null) {
            for (int x = 0; x < stores.size(); x++) {
                Store store = stores.get(x);
                if (store.getId() == timesheet.getStore_id()) {
                    timesheet.setStore(store);
                }
            }
        }
        // The shift is looked up in currentStore's shift list. The leave type is resolved only
        // when there is no shift id.
        if (timesheet.getStore_shift_id() != null) {
            ArrayList<Shift> shifts = storeShifts.get(String.valueOf(currentStore.getId()));
            if (shifts != null) {
                for (int s = 0; s < shifts.size(); s++) {
                    Shift shift = shifts.get(s);
                    if (shift.getId().equals(timesheet.getStore_shift_id())) {
                        timesheet.setShift_type(shift);
                        break;
                    }
                }
            }
        } else if (timesheet.getLeave_type_id() != null) {
            for (int l = 0; l < leaveTypes.size(); l++) {
                LeaveType leave = leaveTypes.get(l);
                if (leave.getId().equals(timesheet.getLeave_type_id())) {
                    timesheet.setLeave_type(leave);
                    break;
                }
            }
        }
        timesheetEditor.setTimesheetRoster(timesheet);
        // Starts with no timeclocks; selectedTimesheetCallBack replaces them when the server
        // returns any.
        timesheetEditor.setTimeclocks(new ArrayList<>());

        timesheetEditor.setStores(stores);
        timesheetEditor.setStoreShifts(storeShifts);
        timesheetEditor.setLeaveTypes(leaveTypes);
        timesheetEditor.setUpEditor();

        bottomSheetTimesheetEditor.show();

        // A timesheet without an id is new, so nothing is fetched and the editor stays as set up
        // above.
        if (timesheet.getId() != null) {
            loadSelectedTimesheet(timesheet.getId());
        }
    }

    // Returns early until a store is loaded and the store list is non-empty.
    private void showAttendanceKiosk(Store kioskStore, View view) {
        if (kioskStore == null || stores.size() == 0) {
            return;
        }

        attendanceKiosk = new AttendanceKiosk(activity);
        attendanceKiosk.setupDataView(stores, kioskStore);

        attendanceKiosk.show();
    }

    // Needs currentStore to be set, because its code goes straight into the action bar. It redraws
    // the label, strips, profile, totals, sections and charts from the current fields.
    private void updateUI() {
        tvActionBarRight.setText(currentStore.getCode());

        String monthYear;
        try {
            // The label comes from startDate in the app locale. A parse failure leaves it empty.
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(startDate);
            Format formatter;
            if (LocaleManager.getLocale(context.getResources()).getLanguage().equals("en")) {
                if (date == null) {
                    formatter = new SimpleDateFormat(" MMM, yyyy", LocaleManager.getLocale(context.getResources()));
                    monthYear = formatter.format(new Date());
                } else {
                    formatter = new SimpleDateFormat(" MMM, yyyy", LocaleManager.getLocale(context.getResources()));
                    monthYear = formatter.format(date);
                }
            } else {
                if (date == null) {
                    formatter = new SimpleDateFormat(" M月, yyyy", LocaleManager.getLocale(context.getResources()));
                    monthYear = formatter.format(new Date());
                } else {
                    formatter = new SimpleDateFormat(" M月, yyyy", LocaleManager.getLocale(context.getResources()));
                    monthYear = formatter.format(date);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            monthYear = "";
        }
        tvMonthYear.setText(monthYear);

        // Scrolls toward the midpoint of the selected range: positions 90 and 96 give 93.
        rvDates.scrollToPosition(startDatePosition + ((endDatePosition - startDatePosition) / 2));
        datesAdapter.notifyDataSetChanged();
        employeesAdapter.notifyDataSetChanged();

        if (currentEmployee != null) {
            String employeeIcon = String.valueOf(currentEmployee.getDisplay_name().charAt(0));
            String employeeImage = currentEmployee.getPhoto();
            if (employeeImage != null) {
                ivIcon.setVisibility(View.VISIBLE);
                tvIcon.setVisibility(View.INVISIBLE);

                String baseUrl = VolleyController.getCompanyBaseUrl(activity.getApplicationContext());
                String imagePath = "storage/" + employeeImage;
                String imageUrl = baseUrl + imagePath;

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                String mToken = pref.getString("access_token", null);
                GlideUrl glideUrl = new GlideUrl(imageUrl,
                        new LazyHeaders.Builder()
                                .addHeader("Authorization", "Bearer " + mToken)
                                .build());

                Glide.with(activity)
                        .load(glideUrl)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivIcon);
            } else {
                tvIcon.setVisibility(View.VISIBLE);
                ivIcon.setVisibility(View.INVISIBLE);
                tvIcon.setText(employeeIcon);
            }

            tvEmployeeCode.setText(currentEmployee.getCode());
            tvEmployeeName.setText(currentEmployee.getDisplay_name());
            if (currentEmployee.getCurrent_job() != null) {
                // A job nature containing "full" shows the full-time label; anything else shows
                // part-time.
                tvJobNature.setText((currentEmployee.getCurrent_job().getJob_nature().contains("full")) ? R.string.full_time : R.string.part_time);
                tvJobTitle.setText(currentEmployee.getCurrent_job().getPosition());
            }
        }

        // Truncates to two decimals rather than rounding: 7.999 becomes 799 and then 7.99.
        double currentWorkingHour = (int) (totalWorkingHour * 100) / 100.0;
        tvTotalWorkingHour.setText(currentWorkingHour + " " + context.getResources().getString(R.string.unit_hours));
        tvTotalShiftTaken.setText(totalShiftTaken + " " + context.getResources().getString(R.string.unit_shifts));

        // Sections are rebuilt before the charts. Both charts read the fields just parsed.
        reloadSectionTable();
        setUpPieChart(pcShift);
        setUpBarChart(bcLeave);
    }

    // Walks timesheetByDate from the end and inserts each section at index 0, so the final order
    // matches the list. For [A, B, C] it inserts C, then B before it, then A. A null or empty list
    // leaves the old sections in place.
    private void reloadSectionTable() {
        if (timesheetByDate != null && timesheetByDate.size() > 0) {
            highlightedTimesheetSectionAdapter.removeAllSections();
            for (int x = timesheetByDate.size() - 1; x > -1; x--) {
                Pair pair = timesheetByDate.get(x);

                String date = (String) pair.first;
                ArrayList<TimesheetRoster> timesheets = (ArrayList<TimesheetRoster>) pair.second;

                TimesheetHighlightSectionAdapter sectionAdapter;
                sectionAdapter = new TimesheetHighlightSectionAdapter(getActivity(), date, timesheets, currentEmployee, stores, today, TimesheetEmployeeFragment.this);
                sectionAdapter.setPermission(canCreateTimesheet, canEditTimesheet);
                // A section click only sets viewClicked. It stays set until a refresh or an editor
                // dismissal clears it.
                sectionAdapter.setOnClickListener(v -> {
                    if (!viewClicked) {
                        viewClicked = true;
                    }
                });
                highlightedTimesheetSectionAdapter.addSection(0, sectionAdapter);
                highlightedTimesheetSectionAdapter.notifyDataSetChanged();
            }
        }
    }

    // The first load, with all four selectors null, uses the no-argument request so the server
    // picks everything. Otherwise it sends what is set and −1 for a missing store or employee.
    private void loadHighlightByEmployee() {
        activity.showLoadingProgressBarWithDialog(activity, true, context.getResources().getString(R.string.loading));
        if (startDate == null && endDate == null && currentStore == null && currentEmployee == null) {
            VolleyController.getInstance(context).getTimesheetHighlightByEmployee(timesheetHighlightCallBack);
        } else {
            VolleyController.getInstance(context).getTimesheetHighlightByEmployee(startDate, endDate, (currentStore != null) ? currentStore.getId() : -1, (currentEmployee != null) ? currentEmployee.getId() : -1, timesheetHighlightCallBack, false);
        }
    }

    // timesheetId must be non-null, because it is unboxed with intValue.
    private void loadSelectedTimesheet(Integer timesheetId) {
        activity.showLoadingProgressBarWithDialog(activity, true, context.getResources().getString(R.string.loading));
        VolleyController.getInstance(context).getTimesheet(timesheetId.intValue(), selectedTimesheetCallBack);
    }

    // Parses the response into the shared fields, pads dates, then calls updateUI. Any exception,
    // including one thrown by updateUI, shows the generic error. It returns early when data is
    // missing or null.
    private void onHighlightResponseSuccess(JSONObject result) {
        try {
            if (!result.has("data") || result.isNull("data")) {
                return;
            }
            JSONObject dataObject = result.getJSONObject("data");

            today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

            // The range fields are overwritten only when present, so absent keys keep the previous
            // selection.
            if (dataObject.has("dates") && !dataObject.isNull("dates")) {
                dates = dataObject.getJSONArray("dates");
            }
            if (dataObject.has("start_date") && !dataObject.isNull("start_date")) {
                startDate = dataObject.getString("start_date");
            }
            if (dataObject.has("end_date") && !dataObject.isNull("end_date")) {
                endDate = dataObject.getString("end_date");
            }
            // dates must already be non-null here. Padding runs only when the server sent at least
            // one date.
            if (dates.length() > 0) {
                Calendar calendar = Calendar.getInstance();
                // Padding starts on the first day of the month three months before startDate. If
                // startDate is the 15th of month M, generated days run from the 1st of M−3 up to
                // the day before startDate, and the loop stops on a matching day of the year.
                Date selectedStartDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(startDate);
                Date selectedEndDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(endDate);
                if (selectedStartDate != null) {
                    calendar.setTime(selectedStartDate);
                }
                int selectedStartDateOfTheYear = calendar.get(Calendar.DAY_OF_YEAR);

                calendar.add(Calendar.MONTH, -3);
                calendar.set(Calendar.DATE, 1);

                JSONArray fillingDates = new JSONArray();
                while (calendar.get(Calendar.DAY_OF_YEAR) != selectedStartDateOfTheYear) {
                    String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, LocaleManager.getLocale(context.getResources()));
                    // Drops the first character of the short weekday name whenever the
                    // configuration locale is not exactly en_US.
                    if ((day != null) && (day.length() > 1) && (!context.getResources().getConfiguration().locale.equals(Locale.US))) {
                        day = day.substring(1);
                    }
                    JSONObject dateJsonObject = new JSONObject();
                    dateJsonObject.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
                    dateJsonObject.put("day", calendar.get(Calendar.DATE));
                    dateJsonObject.put("weekday", (day != null) ? day : "");
                    // Calendar numbers Sunday as 1 and Saturday as 7.
                    dateJsonObject.put("is_sat", (calendar.get(Calendar.DAY_OF_WEEK) == 7));
                    dateJsonObject.put("is_sun", (calendar.get(Calendar.DAY_OF_WEEK) == 1));
                    dateJsonObject.put("is_highlighted", false);
                    dateJsonObject.put("is_current", false);

                    fillingDates.put(dateJsonObject);
                    calendar.add(Calendar.DATE, 1);
                }

                // Trailing padding starts the day after endDate, or one month on from startDate
                // when there is no end.
                if (selectedEndDate != null) {
                    calendar.setTime(selectedEndDate);
                    calendar.add(Calendar.DATE, 1);
                } else {
                    calendar.add(Calendar.MONTH, 1);
                }

                // Trailing days stop at the month three months after the padding start. If endDate
                // is the 20th of month M, days run from the 21st of M to the last day of M+2.
                Date fillingStartDate = calendar.getTime();
                calendar.add(Calendar.MONTH, 3);
                int fillingTargetMonth = calendar.get(Calendar.MONTH);

                calendar.setTime(fillingStartDate);
                // The server's dates sit between the two generated blocks, giving leading padding,
                // server dates and trailing padding.
                for (int x = 0; x < dates.length(); x++) {
                    fillingDates.put(dates.get(x));
                }

                while (calendar.get(Calendar.MONTH) != fillingTargetMonth) {
                    String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, LocaleManager.getLocale(context.getResources()));
                    if ((day != null) && (day.length() > 1) && (!context.getResources().getConfiguration().locale.equals(Locale.US))) {
                        day = day.substring(1);
                    }
                    JSONObject dateJsonObject = new JSONObject();
                    dateJsonObject.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
                    dateJsonObject.put("day", calendar.get(Calendar.DATE));
                    dateJsonObject.put("weekday", (day != null) ? day : "");
                    dateJsonObject.put("is_sat", (calendar.get(Calendar.DAY_OF_WEEK) == 7));
                    dateJsonObject.put("is_sun", (calendar.get(Calendar.DAY_OF_WEEK) == 1));
                    dateJsonObject.put("is_highlighted", false);
                    dateJsonObject.put("is_current", false);

                    fillingDates.put(dateJsonObject);
                    calendar.add(Calendar.DATE, 1);
                }

                dates = fillingDates;

                // Positions come from exact string matches. A date that is not found keeps its
                // previous index.
                for (int x = 0; x < dates.length(); x++) {
                    JSONObject dateObject = dates.getJSONObject(x);
                    if (dateObject.getString("date").equals(startDate)) {
                        startDatePosition = x;
                    }
                    if (dateObject.getString("date").equals(endDate)) {
                        endDatePosition = x;
                    }
                }

            }
            if (dataObject.has("store") && !dataObject.isNull("store")) {
                JSONObject storeObject = dataObject.getJSONObject("store");
                currentStore = new Store(storeObject);
            }
            if (dataObject.has("stores") && !dataObject.isNull("stores")) {
                JSONArray storesArray = dataObject.getJSONArray("stores");
                if (storesArray.length() > 0) {
                    stores = new ArrayList<>();
                    for (int x = 0; x < storesArray.length(); x++) {
                        JSONObject storesObject = storesArray.getJSONObject(x);
                        Store store = new Store(storesObject);
                        stores.add(store);
                    }
                }
            }
            if (dataObject.has("leave_types") && !dataObject.isNull("leave_types")) {
                JSONArray leavesArray = dataObject.getJSONArray("leave_types");
                if (leavesArray.length() > 0) {
                    leaveTypes = new ArrayList<>();
                    for (int x = 0; x < leavesArray.length(); x++) {
                        JSONObject leaveObject = leavesArray.getJSONObject(x);
                        LeaveType leave = new LeaveType(leaveObject);
                        leaveTypes.add(leave);
                    }
                }
            }
            // storeShifts is replaced whenever shifts is present, even when empty. Stores with no
            // shifts get no key.
            if (dataObject.has("shifts") && !dataObject.isNull("shifts")) {
                JSONObject shiftsByStoreObject = dataObject.getJSONObject("shifts");
                storeShifts = new HashMap<>();
                Iterator<String> iterator = shiftsByStoreObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONArray shiftsArray = shiftsByStoreObject.getJSONArray(key);
                    if (shiftsArray.length() > 0) {
                        ArrayList<Shift> shifts = new ArrayList<>();
                        for (int a = 0; a < shiftsArray.length(); a++) {
                            JSONObject shiftObject = shiftsArray.getJSONObject(a);
                            shifts.add(new Shift(shiftObject));
                        }
                        storeShifts.put(key, shifts);
                    }
                }
            }
            if (dataObject.has("employee") && !dataObject.isNull("employee")) {
                JSONObject employeeObject = dataObject.getJSONObject("employee");
                currentEmployee = new EmployeeSearch(employeeObject);
            }
            if (dataObject.has("employees") && !dataObject.isNull("employees")) {
                JSONArray employeesArray = dataObject.getJSONArray("employees");
                if (employeesArray.length() > 0) {
                    employees = new ArrayList<>();
                    for (int x = 0; x < employeesArray.length(); x++) {
                        JSONObject employeeObject = employeesArray.getJSONObject(x);
                        EmployeeSearch employee = new EmployeeSearch(employeeObject);
                        employees.add(employee);
                    }
                    // Here the per-row count is the full width divided by 50dp. More employees
                    // than that gives two rows at 144dp; otherwise 74dp. At 1080 px and density
                    // 2.625, 8 per row means 9 employees need 144dp.
                    int spWithDate = (int) (context.getResources().getDisplayMetrics().widthPixels / (50 * context.getResources().getDisplayMetrics().density));
                    ViewGroup.LayoutParams lp = rvEmployees.getLayoutParams();
                    lp.height = (int) (((employees.size() > spWithDate) ? 72 * 2 : 74) * context.getResources().getDisplayMetrics().density);
                    rvEmployees.setLayoutParams(lp);
                }
            }
            if (dataObject.has("highlights") && !dataObject.isNull("highlights")) {
                JSONObject highlightsObject = dataObject.getJSONObject("highlights");
                if (highlightsObject.has("total_working_hours") && !highlightsObject.isNull("total_working_hours")) {
                    totalWorkingHour = highlightsObject.getDouble("total_working_hours");
                }
                if (highlightsObject.has("total_shift_taken") && !highlightsObject.isNull("total_shift_taken")) {
                    totalShiftTaken = highlightsObject.getInt("total_shift_taken");
                }
                if (highlightsObject.has("leave_stats") && !highlightsObject.isNull("leave_stats")) {
                    JSONObject leaveStatsObject = highlightsObject.getJSONObject("leave_stats");
                    // Needs leaveTypes to be loaded. leaveStat is rebuilt only when both the types
                    // and the stats are non-empty; otherwise the previous list remains.
                    if (leaveTypes.size() > 0 && leaveStatsObject.length() > 0) {
                        leaveStat = new ArrayList<>();
                        for (int l = 0; l < leaveTypes.size(); l++) {
                            LeaveType leaveType = leaveTypes.get(l);
                            String key = String.valueOf(leaveType.getId());
                            if (leaveStatsObject.has(key)) {
                                double value = leaveStatsObject.getDouble(key);
                                Pair<LeaveType, Double> pair = new Pair<>(leaveType, value);
                                leaveStat.add(pair);
                            }
                        }
                    }
                }
                if (highlightsObject.has("shift_chart") && !highlightsObject.isNull("shift_chart")) {
                    JSONObject shiftChartObject = highlightsObject.getJSONObject("shift_chart");
                    // Walks every store's shifts in HashMap order and takes each shift's count by
                    // its string id. A shift id listed under two stores would be added twice.
                    if (storeShifts.size() > 0 && shiftChartObject.length() > 0) {
                        shiftChart = new ArrayList<>();
                        Iterator<String> iterator = storeShifts.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            ArrayList<Shift> shifts = storeShifts.get(key);
                            if (shifts != null && shifts.size() > 0) {
                                for (int s = 0; s < shifts.size(); s++) {
                                    Shift shift = shifts.get(s);
                                    String shiftId = String.valueOf(shift.getId());
                                    if (shiftChartObject.has(shiftId)) {
                                        int value = shiftChartObject.getInt(shiftId);
                                        Pair<Shift, Integer> pair = new Pair<>(shift, value);
                                        shiftChart.add(pair);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Each date key becomes one pair. Each timesheet's store and shift are filled in from
            // the cached lists when the payload lacks them, using the timesheet's own store id to
            // pick the shift list.
            if (dataObject.has("timesheets_by_date") && !dataObject.isNull("timesheets_by_date")) {
                JSONObject timesheetByDateObject = dataObject.getJSONObject("timesheets_by_date");
                timesheetByDate = new ArrayList<>();
                Iterator<String> iterator = timesheetByDateObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONArray timesheetsArray = timesheetByDateObject.getJSONArray(key);
                    if (timesheetsArray.length() > 0) {
                        ArrayList<TimesheetRoster> timesheets = new ArrayList<>();
                        for (int a = 0; a < timesheetsArray.length(); a++) {
                            JSONObject rosterObject = timesheetsArray.getJSONObject(a);
                            TimesheetRoster timesheet = new TimesheetRoster(rosterObject);
                            if (timesheet.getStore() == null && timesheet.getStore_id() != null) {
                                for (int x = 0; x < stores.size(); x++) {
                                    Store store = stores.get(x);
                                    if (store.getId() == timesheet.getStore_id()) {
                                        timesheet.setStore(store);
                                        break;
                                    }
                                }
                            }
                            if (timesheet.getShift_type() == null && timesheet.getStore_shift_id() != null) {
                                ArrayList<Shift> shifts;
                                String storeId = String.valueOf(timesheet.getStore_id());
                                shifts = storeShifts.get(storeId);
                                if (shifts != null) {
                                    for (int s = 0; s < shifts.size(); s++) {
                                        Shift shift = shifts.get(s);
                                        if (shift.getId().equals(timesheet.getStore_shift_id())) {
                                            timesheet.setShift_type(shift);
                                            break;
                                        }
                                    }
                                }
                            }
                            timesheets.add(timesheet);
                        }
                        timesheetByDate.add(new Pair<>(key, timesheets));
                    } else {
                        timesheetByDate.add(new Pair<>(key, new ArrayList<>()));
                    }
                }
            }

            // The UI is redrawn only after every field has been parsed, then the progress dialog
            // is closed.
            updateUI();
            activity.closeProgressBarWithDialog();
        } catch (Exception e) {
            e.printStackTrace();
            activity.closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(activity, null,
                    context.getResources().getString(R.string.system_error_try_later));
        }
    }

    // Styling is applied before the early return, so a chart with no leave stats is still
    // configured but gets no new data.
    private void setUpBarChart(BarChart chart) {
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);
        chart.setDrawGridBackground(false);

        chart.setExtraOffsets(10, 10, 10, 10);

        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(false);

        if (leaveStat == null || leaveStat.isEmpty()) {
            return;
        }

        // select the maximum value you want to see with this count
        chart.setMaxVisibleValueCount(employees.size() + 1);

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(true);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(leaveStat.size());
        // Bars sit at x = 1 to n. The formatter maps x back to index x − 1, and maps 0 to index 0.
        // With three stats, x = 1, 2 and 3 label leaveStat 0, 1 and 2.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int index = (value >= 1) ? (int) (value - 1) : (int) value;

                return leaveStat.get(index).first.getCode();
            }
        });
        // The int division runs before scaling: a 912 px minimum width with 3 labels gives 304 ×
        // 0.01 = 3.04.
        xAxis.setTextSize((float) (chart.getMinimumWidth() / xAxis.getLabelCount() * 0.01));

        leftAxis = chart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(false);
        // The minimum sits slightly below zero, so bars start just above the axis line.
        leftAxis.setAxisMinimum(-0.05f);

        ArrayList<BarEntry> values = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        // Each bar's colour comes from its leave type, so colours follow the same order as the
        // values.
        for (int i = (int) 1; i < leaveStat.size() + 1; i++) {
            Double val = leaveStat.get(i - 1).second;

            int color = leaveStat.get(i - 1).first.getColor();

            values.add(new BarEntry(i, val.floatValue()));
            colors.add(color);
        }

        BarDataSet set1;
        set1 = new BarDataSet(values, null);
        set1.setDrawIcons(false);
        set1.setDrawValues(false);
        set1.setColors(colors);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setBarWidth(0.6f);
        chart.setData(data);
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    // Slices are each shift's count times 100 divided by totalWorkingHour: a count of 3 against 24
    // hours gives 12.5. Percent mode then shows each slice as its share of the total.
    private void setUpPieChart(PieChart chart) {
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setRotationEnabled(false);

        chart.setDrawHoleEnabled(true);
        chart.setDrawCenterText(false);
        chart.setDrawEntryLabels(true);
        chart.setDrawMarkers(false);

        chart.setHoleRadius(50f);
        chart.setTransparentCircleRadius(55f);
        chart.setExtraOffsets(2, 2, 2, 2);
        chart.setRotationAngle(0);

        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        // With no chart data or zero hours, a 100/0 placeholder is drawn instead. Its colour list
        // then holds only the holo blue appended below, so it colours the placeholder.
        if (shiftChart != null && shiftChart.size() > 0 && totalWorkingHour > 0) {
            for (int b = 0; b < shiftChart.size(); b++) {
                float percentage;
                try {
                    int value = shiftChart.get(b).second;

                    percentage = (float) (value * 100.0 / totalWorkingHour);
                    // Zero slices get an empty label, so no text is drawn for them.
                    String label = (percentage > 0) ? shiftChart.get(b).first.getCode() : "";

                    entries.add(new PieEntry(percentage, label));
                    colors.add(shiftChart.get(b).first.getColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            entries.add(new PieEntry(100));
            entries.add(new PieEntry(0));
        }

        PieDataSet dataSet = new PieDataSet(entries, null);
        dataSet.setDrawValues(true);
        dataSet.setDrawIcons(false);
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);
        dataSet.setSelectionShift(0f);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        // A value text size of 0 hides the slice values, leaving only the entry labels.
        data.setValueTextSize(0f);
        data.setValueTextColor(Color.WHITE);
        chart.setData(data);

        chart.highlightValues(null);
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    // Loads one day, with start and end equal, for the given store and employee. It sends 0 for a
    // missing id, where loadHighlightByEmployee sends −1, and the range fields are set from the
    // response.
    public void loadEmployeeFromStore(String date, Integer storeId, Integer employeeId) {
        activity.showLoadingProgressBarWithDialog(activity, true, context.getResources().getString(R.string.loading));
        VolleyController.getInstance(context).getTimesheetHighlightByEmployee(date, date,
                (storeId != null) ? storeId : 0, (employeeId != null) ? employeeId : 0,
                timesheetHighlightCallBack, false);
    }

    // Does nothing before onCreateView has created actionBarHelper. The right item shows the store
    // code, or a store tab label before any store is loaded, and opens showStorePicker.
    public void setupActionBar() {
        if (actionBarHelper != null) {
            // Action Bar Left
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_left_action,
                    true,
                    R.string.store_view,
                    R.color.project_main_color,
                    viewClickListener);
            // Action Bar Title
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_title,
                    true,
                    R.string.tab_timesheet,
                    R.color.colorDarkGray,
                    null);
            // Action Bar Right
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_right_action,
                    true,
                    (currentStore != null) ? currentStore.getCode() : getResources().getString(R.string.tab_store),
                    getResources().getColor(R.color.project_main_color),
                    (view) -> {
                        showStorePicker();
                    });
        }
    }

    public void setViewChangeOnClickListener(View.OnClickListener listener) {
        this.viewClickListener = listener;
    }

    // Always refreshes the action bar. When connected it re-reads the permissions, clears
    // viewClicked, shows the spinner and starts the load, then returns.
    @Override
    public void onRefresh() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);

        setupActionBar();

        try {
            TabBarActivity lifecycleActivity = (TabBarActivity) getActivity();
            boolean isConnected = (lifecycleActivity != null) && lifecycleActivity.isConnected();
            if (isConnected) {
                if (srlTimesheetStore != null) {
                    srlTimesheetStore.setRefreshing(true);
                }
                viewClicked = false;
                canCreateTimesheet = pref.getBoolean("mobile-manager-timesheet-create", false);
                canEditTimesheet = pref.getBoolean("mobile-manager-timesheet-edit", false);

                loadHighlightByEmployee();
                return;
            }
        } catch (InterruptedException | IOException e) {
            // An exception from the connectivity check is logged, and the code falls through to
            // the offline path.
            e.printStackTrace();
        }
        // Offline path: closes any progress dialog, asks the user to connect, and stops the
        // spinner. It needs getActivity() to be non-null.
        activity.closeProgressBarWithDialog();
        DialogHelper.ErrorMessageAlert(activity,
                null,
                getActivity().getResources().getString(R.string.make_sure_connect_to_internet));
        if (srlTimesheetStore != null) {
            srlTimesheetStore.setRefreshing(false);
        }
    }
}
