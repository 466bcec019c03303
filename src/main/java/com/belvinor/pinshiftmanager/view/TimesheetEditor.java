/*
 * Drives a bottom sheet that edits an existing timesheet roster or creates a new one, with Shift,
 * Leave and Timeclock tabs ("add" mode shows only the first two). The caller constructs it, then
 * supplies data through the setters, then calls setUpEditor. The roster goes in first, because
 * setStores and setPvShiftActualTimesItem read it, and setUpEditor reads the store, shift and
 * leave-type lists. The pickers and text fields write straight into the shared TimesheetRoster and
 * redraw the panels through setShiftContent and setLeaveContent. The confirm buttons and the
 * invalid toggles pass that roster to confirmTimesheet, which sends it through VolleyController;
 * on success it dismisses the sheet and calls the confirm listener.
 */
package com.belvinor.pinshiftmanager.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.android.material.tabs.TabLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetRootLayout;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.TabBarActivity;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.LeaveType;
import com.belvinor.pinshiftmanager.model.Shift;
import com.belvinor.pinshiftmanager.model.Store;
import com.belvinor.pinshiftmanager.model.Timeclock;
import com.belvinor.pinshiftmanager.model.TimesheetRoster;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The views are final fields bound once in the constructor. The data fields declared at the end of
 * the class are filled later by the setters and changed in place by the picker and text listeners.
 */
public class TimesheetEditor {
    final Context context;
    final Activity activity;
    final QMUIBottomSheet bottomSheet;
    final QMUIBottomSheetRootLayout rootLayout;
    final ConstraintLayout clBase;
    final RelativeLayout rlContent;
    final ImageView ivHandler;
    final TabLayout tlSelection;
    final TextView tvStatus;
    final LinearLayout llShiftContent;
    final TextView tvShiftScheduledTime;
    final TextView tvShiftScheduledOT;
    final TextView tvShiftScheduledTotal;
    final TextView tvShiftScheduledStoreName;
    final TextView tvShiftScheduledShiftCode;
    final TextView tvShiftActualTime;
    final TextView tvShiftActualOT;
    final TextView tvShiftActualTotal;
    final TextView tvShiftAdjustedTimeTitle;
    final EditText etShiftAdjustedTimeStart;
    final EditText etShiftAdjustedTimeEnd;
    final EditText etShiftAdjustedOT;
    final TextView tvShiftAdjustedTotal;
    final LinearLayout llShiftStoreShift;
    final TextView tvShiftAdjustedStoreName;
    final TextView tvShiftAdjustedShiftCode;
    final TextView tvShiftSameAsScheduled;
    final TextView tvShiftTotalHour;
    final Button btnShiftConfirm;
    final TextView tvInvalidInShift;
    final LinearLayout llLeaveContent;
    final TextView tvLeaveScheduledTitle;
    final TextView tvLeaveScheduledType;
    final TextView tvLeaveScheduledDay;
    final TextView tvLeaveAdjustedTitle;
    final TextView tvLeaveAdjustedType;
    final EditText etLeaveAdjustedDay;
    final TextView tvLeaveTotalDay;
    final Button btnLeaveConfirm;
    final TextView tvInvalidInLeave;
    final LinearLayout llTimeclockContent;
    final TextView tvTimeclockStoreName;
    final View vTimeclockRecordTitle;
    final RecyclerView rvTimeclockRecord;
    /**
     * Draws one row per entry of the timeclocks field. Each row's views are found again on every
     * bind instead of being kept in a holder.
     */
    final RecyclerView.Adapter<RecyclerView.ViewHolder> timeclockRecordAdapter;

    /**
     * Binds the views by id from the QMUI root layout, then builds the record adapter and the five
     * pickers. None of these read the roster or the data lists until a bind or a user action
     * happens, so the setters can safely run after construction. actionType is compared only with
     * "add" and "edit" elsewhere in the class.
     */
    public TimesheetEditor(Activity activity, QMUIBottomSheet bottomSheet, String actionType) {
        this.actionType = actionType;
        this.activity = activity;
        this.context = activity;
        this.bottomSheet = bottomSheet;
        this.rootLayout = bottomSheet.getRootView();
        this.clBase = rootLayout.findViewById(R.id.cl_bottom_sheet_timesheet_editor_panel);
        this.rlContent = rootLayout.findViewById(R.id.rl_bottom_sheet_timesheet_editor_panel);
        this.ivHandler = rootLayout.findViewById(R.id.iv_bottom_sheet_timesheet_editor_handler);
        this.tlSelection = rootLayout.findViewById(R.id.tl_bottom_sheet_timesheet_editor_selection);
        this.tvStatus = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_status);
        this.llShiftContent = rootLayout.findViewById(R.id.ll_bottom_sheet_timesheet_editor_content_shift);
        this.tvShiftScheduledTime = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_shift_scheduled_time);
        this.tvShiftScheduledOT = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_shift_scheduled_ot_hr);
        this.tvShiftScheduledTotal = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_shift_scheduled_total_hr);
        this.tvShiftScheduledStoreName = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_shift_scheduled_store_name);
        this.tvShiftScheduledShiftCode = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_shift_scheduled_shift_code);
        this.tvShiftActualTime = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_shift_actual_time);
        this.tvShiftActualOT = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_shift_actual_ot_hr);
        this.tvShiftActualTotal = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_shift_actual_total_hr);
        this.tvShiftAdjustedTimeTitle = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_shift_adjusted_time_title);
        this.etShiftAdjustedTimeStart = rootLayout.findViewById(R.id.et_bottom_sheet_timesheet_editor_content_shift_adjusted_time_start);
        this.etShiftAdjustedTimeEnd = rootLayout.findViewById(R.id.et_bottom_sheet_timesheet_editor_content_shift_adjusted_time_end);
        this.etShiftAdjustedOT = rootLayout.findViewById(R.id.et_bottom_sheet_timesheet_editor_content_shift_adjusted_ot_hr);
        this.tvShiftAdjustedTotal = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_shift_adjusted_total_hr);
        this.llShiftStoreShift = rootLayout.findViewById(R.id.ll_bottom_sheet_timesheet_editor_content_shift_adjusted_store_shift);
        this.tvShiftAdjustedStoreName = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_shift_adjusted_store_name);
        this.tvShiftAdjustedShiftCode = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_shift_adjusted_shift_code);
        this.tvShiftSameAsScheduled = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_shift_same_as_scheduled);
        this.tvShiftTotalHour = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_shift_total_hr);
        this.btnShiftConfirm = rootLayout.findViewById(R.id.btn_bottom_sheet_timesheet_editor_shift_confirm);
        this.tvInvalidInShift = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_shift_invalid);
        this.llLeaveContent = rootLayout.findViewById(R.id.ll_bottom_sheet_timesheet_editor_content_leave);
        this.tvLeaveScheduledTitle = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_leave_scheduled_title);
        this.tvLeaveScheduledType = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_leave_scheduled_type);
        this.tvLeaveScheduledDay = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_leave_scheduled_day);
        this.tvLeaveAdjustedTitle = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_leave_adjusted_title);
        this.tvLeaveAdjustedType = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_leave_adjusted_type);
        this.etLeaveAdjustedDay = rootLayout.findViewById(R.id.et_bottom_sheet_timesheet_editor_content_leave_adjusted_day);
        this.tvLeaveTotalDay = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_leave_total_day);
        this.btnLeaveConfirm = rootLayout.findViewById(R.id.btn_bottom_sheet_timesheet_editor_leave_confirm);
        this.tvInvalidInLeave = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_leave_invalid);
        this.llTimeclockContent = rootLayout.findViewById(R.id.ll_bottom_sheet_timesheet_editor_content_timeclock);
        this.tvTimeclockStoreName = rootLayout.findViewById(R.id.tv_bottom_sheet_timesheet_editor_content_timeclock_store_name);
        this.vTimeclockRecordTitle = rootLayout.findViewById(R.id.rv_bottom_sheet_timesheet_editor_content_timeclock_record_title);
        this.rvTimeclockRecord = rootLayout.findViewById(R.id.rv_bottom_sheet_timesheet_editor_content_timeclock_record);

        this.timeclockRecordAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Inflates the same row layout that setTimeclockContent reuses as the column
                // header, so the row and the header line up cell for cell.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_timesheet_editor_timeclock_record, parent, false);
                // An empty anonymous holder is enough because onBindViewHolder looks up every
                // child view itself.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TextView tvTime = holder.itemView.findViewById(R.id.tv_view_holder_timesheet_editor_timeclock_time);
                TextView tvType = holder.itemView.findViewById(R.id.tv_view_holder_timesheet_editor_timeclock_type);
                TextView tvLocation = holder.itemView.findViewById(R.id.tv_view_holder_timesheet_editor_timeclock_location);
                TextView tvStore = holder.itemView.findViewById(R.id.tv_view_holder_timesheet_editor_timeclock_store);
                TextView tvNoPhoto = holder.itemView.findViewById(R.id.tv_view_holder_timesheet_editor_timeclock_photo);
                ImageView ivPhoto = holder.itemView.findViewById(R.id.iv_view_holder_timesheet_editor_timeclock_photo);
                // The adapter position indexes timeclocks directly. Unlike the pickers, there is
                // no leading placeholder row, so position 0 is the first record.
                Timeclock timeclock = timeclocks.get(position);
                if (timeclock != null) {
                    // Set content
                    String strTime = timeclock.getDatetime();
                    // The row shows the code of the store whose id matches the record's store id.
                    // The first match wins, and with no match the store cell stays empty.
                    String strStore = "";
                    for (int i = 0; i < stores.size(); i++) {
                        Store store = stores.get(i);
                        if (store.getId() == timeclock.getStore_id()) {
                            strStore = store.getCode();
                            break;
                        }
                    }
                    // Takes the five characters after the first space, which are HH:mm of a
                    // "yyyy-MM-dd HH:mm:ss" datetime. For example, a value whose time part is
                    // 14:05:33 shows as 14:05.
                    tvTime.setText(strTime.substring(strTime.indexOf(" ") + 1, strTime.indexOf(" ") + 6));
                    tvTime.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    tvType.setText(Utils.codeStringToReadString(context, timeclock.getMethod()));
                    tvType.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    // The map link is offered only when both latitude and longitude exist.
                    // Otherwise the cell shows the no-location text in white and has no click
                    // action.
                    if (timeclock.getLat() != null && timeclock.getLng() != null) {
                        tvLocation.setText(R.string.open_in_map);
                        tvLocation.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        // After a one-second delay, the click starts an ACTION_VIEW intent whose
                        // URI queries a maps site with "lat,lng", so any app that handles that URI
                        // can open it.
                        tvLocation.setOnClickListener(v -> new Handler().postDelayed(() -> {
                            Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?q=" + timeclock.getLat() + "," + timeclock.getLng() + "(Office)");
                            Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            activity.startActivity(intent);
                        }, 1000));
                    } else {
                        tvLocation.setText(R.string.no_location);
                        tvLocation.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    }
                    tvStore.setText(strStore);
                    tvStore.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    if (timeclock.getPhoto() != null) {
                        // The photo URL is the company base URL plus "storage/" plus the record's
                        // photo path. The request carries the access token saved in default
                        // SharedPreferences as a Bearer Authorization header.
                        String photoLink = VolleyController.getCompanyBaseUrl(activity.getApplicationContext()) + "storage/" + timeclock.getPhoto();
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                        String accessToken = prefs.getString("access_token", null);
                        GlideUrl glideUrl = new GlideUrl(photoLink, new LazyHeaders.Builder()
                                .addHeader("Authorization", "Bearer " + accessToken)
                                .build());
                        // DiskCacheStrategy.ALL keeps both the downloaded image and the
                        // centre-cropped result on disk, so a rebind of the same record can skip
                        // the network.
                        Glide.with(activity)
                                .load(glideUrl)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(ivPhoto);
                        // Rows are recycled, so each branch sets the visibility of both the image
                        // and the no-photo text. Setting only one would leave a previous record's
                        // state visible.
                        ivPhoto.setVisibility(View.VISIBLE);
                        tvNoPhoto.setVisibility(View.GONE);
                    } else {
                        ivPhoto.setVisibility(View.GONE);
                        tvNoPhoto.setVisibility(View.VISIBLE);
                        tvNoPhoto.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    }
                }
            }

            @Override
            public int getItemCount() {
                // Returning 0 while timeclocks is still null lets the adapter be attached before
                // setTimeclocks has run.
                return timeclocks != null ? timeclocks.size() : 0;
            }
        };

        // Two-wheel picker for the actual start and end clock records. Wheel position p maps to
        // timeclocks[p - 1] of the field list, and position 0 clears that end. The lists given to
        // setPvShiftActualTimesItem must line up with this offset. A position past the end of the
        // list is ignored and leaves the roster unchanged.
        this.pvShiftActualTimes = setUpPicker((options1, option2, options3, v) -> {
            if (options1 > 0) {                         // item 0 for N
                int s = options1 - 1;                   // index for timeclocks
                if (timeclocks.size() > s) {
                    timesheetRoster.setActual_start_timeclock_id(timeclocks.get(s).getId());
                    timesheetRoster.setStart_timeclock(timeclocks.get(s));
                    timesheetRoster.setActual_start(timeclocks.get(s).getDatetime());
                }
            } else {
                // Clears the id, the record object and its datetime together, so that
                // setShiftContent and the request both see no actual start.
                timesheetRoster.setActual_start_timeclock_id(null);
                timesheetRoster.setStart_timeclock(null);
                timesheetRoster.setActual_start(null);
            }
            if (option2 > 0) {                          // item 0 for N
                int e = option2 - 1;                    // index for timeclocks
                if (timeclocks.size() > e) {
                    timesheetRoster.setActual_end_timeclock_id(timeclocks.get(e).getId());
                    timesheetRoster.setEnd_timeclock(timeclocks.get(e));
                    timesheetRoster.setActual_end(timeclocks.get(e).getDatetime());
                }
            } else {
                timesheetRoster.setActual_end_timeclock_id(null);
                timesheetRoster.setEnd_timeclock(null);
                timesheetRoster.setActual_end(null);
            }
            // Redraws with edit=true even in "add" mode, so that after any pick the panel switches
            // from placeholders to the roster's own values.
            setShiftContent(true);
        });

        // Store picker. Position 0 is the empty Store placed first by setUpEditor, and position p
        // selects stores[p - 1].
        this.pvShiftAdjustedStore = setUpPicker((options1, option2, options3, v) -> {
            if (options1 > 0) {                         // item 0 for N/A
                int pos = options1 - 1;
                if (stores.size() > pos) {
                    adjustedStore = stores.get(pos);
                    tvShiftAdjustedStoreName.setText(adjustedStore.getNameMustHave());
                    // storeShifts is keyed by the store id turned into a string. For example,
                    // store id 12 looks up key "12".
                    ArrayList<Shift> optionsItems = storeShifts.get(String.valueOf(adjustedStore.getId()));
                    if (optionsItems != null && optionsItems.size() > 0) {
                        pvShiftAdjustedShift.setPicker(optionsItems);
                        // Picking a store also picks that store's first shift as the adjusted
                        // shift, so the roster never keeps a shift from the previously chosen
                        // store.
                        timesheetRoster.setAdj_store_shift_id(optionsItems.get(0).getId());
                        timesheetRoster.setAdj_store_shift(optionsItems.get(0));
                        setPickerSelected(pvShiftAdjustedShift, timesheetRoster.getAdj_store_shift(), optionsItems);
                    } else {
                        // When the new store has no shifts, the shift picker is emptied, but the
                        // roster keeps whatever adjusted shift it already had.
                        pvShiftAdjustedShift.setPicker(new ArrayList<>());
                    }
                }
            } else {
                // Choosing the placeholder drops both the adjusted store and the adjusted shift,
                // and empties the shift picker.
                adjustedStore = null;
                pvShiftAdjustedShift.setPicker(new ArrayList<>());
                timesheetRoster.setAdj_store_shift_id(null);
                timesheetRoster.setAdj_store_shift(null);
            }
            setShiftContent(true);
        });
        // Shift picker without a placeholder: position p is entry p of the chosen store's shift
        // list. With no store chosen, or an out-of-range position, nothing is written, but the
        // panel is still redrawn.
        this.pvShiftAdjustedShift = setUpPicker((options1, option2, options3, v) -> {
            ArrayList<Shift> optionsItems = adjustedStore != null ? storeShifts.get(String.valueOf(adjustedStore.getId())) : null;
            if (optionsItems != null && optionsItems.size() > options1) {
                Shift shift = optionsItems.get(options1);
                timesheetRoster.setAdj_store_shift_id(shift.getId());
                timesheetRoster.setAdj_store_shift(shift);
            }
            setShiftContent(true);
        });

        // Leave-type picker. Position 0 is the empty LeaveType, and position p selects
        // leaveTypes[p - 1].
        this.pvLeaveTitles = setUpPicker((options1, option2, options3, v) -> {
            if (options1 > 0) {
                int pos = options1 - 1;             // item 0 for N/A
                if (leaveTypes.size() > pos) {
                    timesheetRoster.setAdj_leave_type_id(leaveTypes.get(pos).getId());
                    timesheetRoster.setAdj_leave_type(leaveTypes.get(pos));
                    // A time-off type is measured before or after the shift. The meridiem becomes
                    // "before" and the count starts at 0, and the day field is made editable so
                    // the amount can be typed in.
                    if (timesheetRoster.getAdj_leave_type().isIs_time_off()) {
                        timesheetRoster.setAdj_leave_meridiem("before");
                        tvLeaveAdjustedType.setText(Utils.codeStringToReadString(context, context.getResources().getString(R.string.before_shift)));
                        pvLeaveType.setPicker(leaveBeforeAfter);
                        etLeaveAdjustedDay.setFocusable(true);
                        etLeaveAdjustedDay.setFocusableInTouchMode(true);
                        setPickerSelected(pvLeaveType, context.getResources().getString(R.string.before_shift), leaveBeforeAfter);
                        timesheetRoster.setAdj_leave_count(0.);
                    } else {
                        // An ordinary leave type starts as a full day ("fd", count 1). The day
                        // field becomes read-only because the am and pm choices fix the count at
                        // 0.5.
                        timesheetRoster.setAdj_leave_meridiem("fd");
                        timesheetRoster.setAdj_leave_count(1.);
                        tvLeaveAdjustedType.setText(Utils.codeStringToReadString(context, context.getResources().getString(R.string.full_day)));
                        etLeaveAdjustedDay.setText("1");
                        pvLeaveType.setPicker(leaveMeridiem);
                        etLeaveAdjustedDay.setFocusable(false);
                        etLeaveAdjustedDay.setFocusableInTouchMode(false);
                        setPickerSelected(pvLeaveType, context.getResources().getString(R.string.full_day), leaveMeridiem);
                        timesheetRoster.setAdj_leave_count(1.);
                    }
                }
            } else {
                // Clearing the type leaves the adjusted meridiem and count untouched.
                // setLeaveContent then shows placeholders because the adjusted type id is null.
                timesheetRoster.setAdj_leave_type_id(null);
                timesheetRoster.setAdj_leave_type(null);
            }
            // setLeaveContent rewrites the day field, which fires its text watcher. With
            // edit=false it also blanks the scheduled shift code shown on the Shift tab.
            setLeaveContent(false);
        });

        // Maps the picked position to a meridiem and day count. For a time-off type: 0 is "before"
        // and 1 is "after", both with count 0. Otherwise: 0 is "fd" with 1 day, 1 is "am" with
        // 0.5, and 2 is "pm" with 0.5. These positions follow the order of leaveBeforeAfter and
        // leaveMeridiem.
        this.pvLeaveType = setUpPicker((options1, option2, options3, v) -> {
            // Does nothing until a leave type is chosen. Without a type, the code cannot tell
            // which of the two mappings applies.
            if (timesheetRoster.getAdj_leave_type() == null) return;
            String meridiem = null;
            double day = 0.;
            if (timesheetRoster.getAdj_leave_type().isIs_time_off()) {
                if (options1 == 0) {
                    meridiem = "before";
                } else if (options1 == 1) {
                    meridiem = "after";
                }
                day = 0.;
            } else {
                if (options1 == 0) {
                    meridiem = "fd";
                    day = 1.;
                } else if (options1 == 1) {
                    meridiem = "am";
                    day = 0.5;
                } else if (options1 == 2) {
                    meridiem = "pm";
                    day = 0.5;
                }
            }
            timesheetRoster.setAdj_leave_meridiem(meridiem);
            timesheetRoster.setAdj_leave_count(day);
            setLeaveContent(false);
        });

        // Built after the pickers, but they are read only by the listeners and by setUpEditor, and
        // both run after the constructor. The order of entries here is the index order that
        // pvLeaveType's listener relies on.
        this.leaveMeridiem = new ArrayList<>(Arrays.asList(activity.getResources().getString(R.string.full_day), activity.getResources().getString(R.string.am), activity.getResources().getString(R.string.pm)));
        this.leaveBeforeAfter = new ArrayList<>(Arrays.asList(activity.getResources().getString(R.string.before_shift), activity.getResources().getString(R.string.after_shift)));
    }

    public ViewGroup getRootView() {
        return rootLayout;
    }

    /**
     * Must run after the setters. It reads the roster, stores, storeShifts and leaveTypes, and it
     * hands the current handler listener to the handle view.
     */
    public void setUpEditor() {
        ivHandler.setOnClickListener(this.onHandlerClickListener);

        // A roster counts as having a shift or a leave if either its scheduled id or its adjusted
        // id is set.
        boolean isHaveShift = timesheetRoster.getStore_shift_id() != null || timesheetRoster.getAdj_store_shift_id() != null;
        boolean isHaveLeave = timesheetRoster.getLeave_type_id() != null || timesheetRoster.getAdj_leave_type_id() != null;
        // Starting tab: Shift if there is any shift, else Leave if there is any leave, else
        // Timeclock. For example, a roster with only a leave type id starts on tab 1.
        int tabIndex = isHaveShift ? 0 : isHaveLeave ? 1 : 2;

        // New rosters always start on Shift and get no Timeclock tab, so only positions 0 and 1
        // exist in "add" mode.
        if (actionType.equals("add")) tabIndex = 0;
        ArrayList<String> items = new ArrayList<>();
        items.add(context.getResources().getString(R.string.tab_shift));
        items.add(context.getResources().getString(R.string.tab_leave));
        if (!actionType.equals("add")) items.add(context.getResources().getString(R.string.tab_timeclock));

        // Builds the tabs before the listener below is attached, so the selection made here does
        // not change any panel by itself.
        setUpTabItems(tlSelection, items, tabIndex);
        tlSelection.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Shows exactly one of the three content panels. Position 2 can be reached only in
                // "edit" mode, where the Timeclock tab exists.
                switch (tab.getPosition()) {
                    case 0:
                        llShiftContent.setVisibility(View.VISIBLE);
                        llLeaveContent.setVisibility(View.GONE);
                        llTimeclockContent.setVisibility(View.GONE);
                        break;
                    case 1:
                        llShiftContent.setVisibility(View.GONE);
                        llLeaveContent.setVisibility(View.VISIBLE);
                        llTimeclockContent.setVisibility(View.GONE);
                        break;
                    case 2:
                        llShiftContent.setVisibility(View.GONE);
                        llLeaveContent.setVisibility(View.GONE);
                        llTimeclockContent.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Status
        tvStatus.setText(Utils.getLocalizedTimesheetStatus(context, timesheetRoster.getShift_status()));
        // An absent status colour falls back to white. Color.parseColor throws on a string it
        // cannot parse, so the colour must be a valid colour string such as "#RRGGBB".
        tvStatus.setTextColor(Color.parseColor(timesheetRoster.getShift_status_color() != null ? timesheetRoster.getShift_status_color() : "#FFFFFF"));

        // Tab
        isHaveShift = timesheetRoster.getStore_shift_id() != null || timesheetRoster.getAdj_store_shift_id() != null;
        // The tab is chosen again once the listener is attached: leave when editing a roster with
        // no shift, otherwise shift. If this is the tab setUpTabItems already selected, TabLayout
        // reports a reselect, which does nothing here. Panel visibility is therefore set directly
        // below.
        tabIndex = !actionType.equals("add") && !isHaveShift ? 1 : 0;
        tlSelection.selectTab(tlSelection.getTabAt(tabIndex));
        llShiftContent.setVisibility(tabIndex == 0 ? View.VISIBLE : View.GONE);
        llLeaveContent.setVisibility(tabIndex == 1 ? View.VISIBLE : View.GONE);
        llTimeclockContent.setVisibility(View.GONE);

        // setFieldsEnable and the invalid toggles unbox this Boolean into a boolean. A null value
        // would throw there, so it is defaulted to false first.
        if (timesheetRoster.getIs_invalid() == null) timesheetRoster.setIs_invalid(false);
        // Shift
        setFieldsEnable(timesheetRoster.getIs_invalid());
        // These pickers exist for a roster being edited or created alike. While the roster is
        // invalid, the disabled views do not respond.
        tvShiftActualTime.setOnClickListener(v -> pvShiftActualTimes.show());
        // Tapping the adjusted-time title resets every adjusted shift field at once: shift, late
        // and early minutes, total, start, end and overtime. The panel then falls back to the
        // scheduled and actual figures.
        tvShiftAdjustedTimeTitle.setOnClickListener(v -> {
            timesheetRoster.setAdj_store_shift_id(null);
            timesheetRoster.setAdj_store_shift(null);
            timesheetRoster.setAdj_late_mins(null);
            timesheetRoster.setAdj_early_leave_mins(null);
            timesheetRoster.setAdj_total_hrs(null);
            timesheetRoster.setAdj_start(null);
            timesheetRoster.setAdj_end(null);
            timesheetRoster.setAdj_ot_hrs(null);
            setShiftContent(true);
        });
        etShiftAdjustedTimeStart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Inserts the colon while typing. For example, "093" becomes "09:3" with the
                // cursor moved past the colon. A sixth character, as in "09:301", is cut back to
                // "09:30". The setText inside re-enters this watcher, but the new text already has
                // its colon and five characters, so it stops there.
                int selectionPos = etShiftAdjustedTimeStart.getSelectionStart();
                if (s.length() > 2 && (!s.toString().contains(":") || s.length() > 5)) {
                    String text = s.toString().replace(":", "");
                    text = text.substring(0, 2) + ":" + text.substring(2, Math.min(text.length(), 4));
                    etShiftAdjustedTimeStart.setText(text);
                    // If the cursor sat at position 3, just where the colon is now inserted, it
                    // moves one further. Otherwise it keeps its place, capped at the new text
                    // length.
                    Selection.setSelection(etShiftAdjustedTimeStart.getText(), Math.min(text.length(), (selectionPos != 3) ? selectionPos : selectionPos + 1));

                    // When the cursor was past the fifth character, the overflow character is
                    // carried to the front of the end field, and focus moves there. Typing
                    // therefore runs on from start time to end time.
                    if (selectionPos > 5) {
                        text = s.toString().charAt(5) + etShiftAdjustedTimeEnd.getText().toString();
                        etShiftAdjustedTimeEnd.setText(text);
                        Selection.setSelection(etShiftAdjustedTimeEnd.getText(), 1);
                        etShiftAdjustedTimeEnd.requestFocus();
                        // The keyboard request is posted after a short delay so that it runs after
                        // the focus change.
                        etShiftAdjustedTimeEnd.postDelayed(() -> {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(etShiftAdjustedTimeEnd, 0);
                        }, 200);
                    }
                }
            }
        });
        // On ENTER down, partial input is completed by padding the digits on the right with zeros.
        // For example, "083" becomes "08300" and then "08:30". Four or more digits are left as
        // typed. Both key actions are consumed, and the up action moves focus to the end field.
        etShiftAdjustedTimeStart.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    StringBuilder text = new StringBuilder(etShiftAdjustedTimeStart.getText().toString().replace(":", ""));
                    if (text.length() > 0 && text.length() < 4) {
                        while (text.length() < 5) {
                            text.append(0);
                        }
                        text = new StringBuilder(text.substring(0, 2) + ":" + text.substring(2, 4));
                        etShiftAdjustedTimeStart.setText(text);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    etShiftAdjustedTimeEnd.requestFocus();
                    etShiftAdjustedTimeEnd.postDelayed(() -> {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etShiftAdjustedTimeEnd, 0);
                    }, 200);
                    return true;
                }
            }
            return false;
        });

        // Same colon handling as the start field, but without the carry-over. A sixth character is
        // simply dropped.
        etShiftAdjustedTimeEnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int selectionPos = etShiftAdjustedTimeEnd.getSelectionStart();
                if (s.length() > 2 && (!s.toString().contains(":") || s.length() > 5)) {
                    String text = s.toString().replace(":", "");
                    text = text.substring(0, 2) + ":" + text.substring(2, Math.min(text.length(), 4));
                    etShiftAdjustedTimeEnd.setText(text);
                    Selection.setSelection(etShiftAdjustedTimeEnd.getText(), Math.min(text.length(), (selectionPos == 3) ? selectionPos + 1 : selectionPos));
                }
            }
        });
        // Same ENTER padding as the start field. On release, focus moves on to the overtime field.
        etShiftAdjustedTimeEnd.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    StringBuilder text = new StringBuilder(etShiftAdjustedTimeEnd.getText().toString().replace(":", ""));
                    if (text.length() > 0 && text.length() < 4) {
                        while (text.length() < 5) {
                            text.append(0);
                        }
                        text = new StringBuilder(text.substring(0, 2) + ":" + text.substring(2, 4));
                        etShiftAdjustedTimeEnd.setText(text);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    etShiftAdjustedOT.requestFocus();
                    etShiftAdjustedOT.postDelayed(() -> {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etShiftAdjustedOT, 0);
                    }, 200);
                    return true;
                }
            }
            return false;
        });
        // Remembers the text before each change and the characters just inserted. It uses these to
        // clear the "0.0" default when the user starts typing.
        etShiftAdjustedOT.addTextChangedListener(new TextWatcher() {
            String newText, prevText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newText = s.subSequence(start, start + count).toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the field held exactly "0.0" and the insertion breaks that prefix, the field
                // becomes only the inserted characters. For example, typing "2" in front gives
                // "20.0", which becomes "2". Typing "2" at the end gives "0.02", which keeps the
                // prefix and stays as typed. A deletion inserts nothing and is left alone.
                int cursorPosition = etShiftAdjustedOT.getSelectionStart();
                if (prevText.equals("0.0") && !newText.equals("") && !s.toString().startsWith("0.0")) {
                    etShiftAdjustedOT.setText(newText);
                    // The inner setText re-enters this watcher, but prevText is no longer "0.0",
                    // so it stops there. The cursor keeps its old position, capped at the new end
                    // of the text.
                    int pos = Math.min(etShiftAdjustedOT.getText().length(), cursorPosition);
                    Selection.setSelection(etShiftAdjustedOT.getText(), pos);
                }
            }
        });
        // The adjusted store and shift choosers are shown only when the roster has no scheduled
        // shift.
        llShiftStoreShift.setVisibility(timesheetRoster.getStore_shift_id() == null ? View.VISIBLE : View.GONE);
        tvShiftAdjustedStoreName.setOnClickListener(v -> pvShiftAdjustedStore.show());
        tvShiftAdjustedShiftCode.setOnClickListener(v -> pvShiftAdjustedShift.show());
        // A new roster has no schedule to copy and nothing to mark invalid. INVISIBLE keeps the
        // copy link's space in the layout, while GONE removes the invalid toggle entirely.
        if (actionType.equals("add")) {
            tvShiftSameAsScheduled.setVisibility(View.INVISIBLE);
            tvInvalidInShift.setVisibility(View.GONE);
        }
        // Copies the scheduled shift into the adjusted fields: the shift, its duration as the
        // total, its start and end strings, and the scheduled overtime. Late and early minutes are
        // cleared. Without a scheduled shift type, the total, start and end become null.
        tvShiftSameAsScheduled.setOnClickListener(v -> {
            timesheetRoster.setAdj_store_shift_id(this.timesheetRoster.getStore_shift_id());
            timesheetRoster.setAdj_store_shift(this.timesheetRoster.getShift_type());
            timesheetRoster.setAdj_late_mins(null);
            timesheetRoster.setAdj_early_leave_mins(null);
            timesheetRoster.setAdj_total_hrs(this.timesheetRoster.getShift_type() != null ? this.timesheetRoster.getDuration_hrs() : null);
            timesheetRoster.setAdj_start(this.timesheetRoster.getShift_type() != null ? this.timesheetRoster.getShift_type().getStartString() : null);
            timesheetRoster.setAdj_end(this.timesheetRoster.getShift_type() != null ? this.timesheetRoster.getShift_type().getEndString() : null);
            timesheetRoster.setAdj_ot_hrs(this.timesheetRoster.getOt_hrs());
            setShiftContent(true);
        });
        // Writes the typed times into the roster before submitting, padding a partial time exactly
        // as ENTER does. An empty field sends null for that end.
        btnShiftConfirm.setOnClickListener(v -> {
            if (etShiftAdjustedTimeStart.getText().length() > 0) {
                StringBuilder text = new StringBuilder(etShiftAdjustedTimeStart.getText().toString().replace(":", ""));
                if (text.length() > 0 && text.length() < 4) {
                    while (text.length() < 5) {
                        text.append(0);
                    }
                    text = new StringBuilder(text.substring(0, 2) + ":" + text.substring(2, 4));
                    etShiftAdjustedTimeStart.setText(text);
                }
                timesheetRoster.setAdj_start(etShiftAdjustedTimeStart.getText().toString());
                if (etShiftAdjustedOT.getText() != null && !etShiftAdjustedOT.getText().toString().equalsIgnoreCase("")) {
                    timesheetRoster.setAdj_ot_hrs(Utils.parseDoubleOrZero(etShiftAdjustedOT.getText().toString()));
                } else {
                    timesheetRoster.setAdj_ot_hrs(null);
                }
            } else {
                timesheetRoster.setAdj_start(null);
                timesheetRoster.setAdj_ot_hrs(null);
            }
            // Overtime is read again here, and this write wins. An empty end time therefore also
            // nulls the overtime, even when a start time and an overtime value were typed.
            if (etShiftAdjustedTimeEnd.getText().length() > 0) {
                StringBuilder text = new StringBuilder(etShiftAdjustedTimeEnd.getText().toString().replace(":", ""));
                if (text.length() > 0 && text.length() < 4) {
                    while (text.length() < 5) {
                        text.append(0);
                    }
                    text = new StringBuilder(text.substring(0, 2) + ":" + text.substring(2, 4));
                    etShiftAdjustedTimeEnd.setText(text);
                }
                timesheetRoster.setAdj_end(etShiftAdjustedTimeEnd.getText().toString());
                if (etShiftAdjustedOT.getText() != null && !etShiftAdjustedOT.getText().toString().equalsIgnoreCase("")) {
                    timesheetRoster.setAdj_ot_hrs(Utils.parseDoubleOrZero(etShiftAdjustedOT.getText().toString()));
                } else {
                    timesheetRoster.setAdj_ot_hrs(null);
                }
            } else {
                timesheetRoster.setAdj_end(null);
                timesheetRoster.setAdj_ot_hrs(null);
            }
            confirmTimesheet();
        });
        // Flips the invalid flag, locks or unlocks the editable fields, and submits at once.
        // Marking a roster invalid, or restoring it, needs no separate confirm.
        tvInvalidInShift.setOnClickListener(v -> {
            timesheetRoster.setIs_invalid(!timesheetRoster.getIs_invalid());
            setFieldsEnable(timesheetRoster.getIs_invalid());
            confirmTimesheet();
        });

        // Leave
        tvLeaveAdjustedTitle.setOnClickListener(v -> pvLeaveTitles.show());
        // Runs after setFieldsEnable above, so this decides the day field's focusability: only a
        // time-off type lets the day amount be typed.
        tvLeaveAdjustedType.setOnClickListener(v -> pvLeaveType.show());
        boolean isLeaveOff = timesheetRoster.getAdj_leave_type() != null && timesheetRoster.getAdj_leave_type().isIs_time_off();
        etLeaveAdjustedDay.setFocusable(isLeaveOff);
        etLeaveAdjustedDay.setFocusableInTouchMode(isLeaveOff);
        etLeaveAdjustedDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only for text that parses to a positive number. Text that fails to parse is
                // logged, treated as 0 and changes nothing.
                if (s.length() > 0) {
                    double day = 0.;
                    try {
                        day = Double.parseDouble(s.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (day > 0) {
                        // The value is converted from days to minutes. For example, 0.5 becomes
                        // 0.5 × 24 × 60 = 720 minutes of late arrival for "before", or of early
                        // leave for "after". Other meridiems set only the count.
                        switch (timesheetRoster.getAdj_leave_meridiem()) {
                            case "before":
                                timesheetRoster.setAdj_late_mins(day * 24 * 60);
                                break;
                            case "after":
                                timesheetRoster.setAdj_early_leave_mins(day * 24 * 60);
                                break;
                        }
                        timesheetRoster.setAdj_leave_count(day);
                        String strDummy = context.getResources().getString(R.string.dummy_short);
                        String strTotal = context.getResources().getString(R.string.total) + ": ";
                        String strTotalDay;
                        // The total line prefers the adjusted day text, then the scheduled day,
                        // and falls back to the placeholder. This is the same order
                        // setLeaveContent uses.
                        if (!etLeaveAdjustedDay.getText().toString().equals(strDummy)) {
                            strTotalDay = strTotal + etLeaveAdjustedDay.getText().toString() + context.getResources().getString(R.string.day);
                        } else {
                            if (!tvLeaveScheduledDay.getText().toString().equals(strDummy)) {
                                strTotalDay = strTotal + tvLeaveScheduledDay.getText().toString() + context.getResources().getString(R.string.day);
                            } else {
                                strTotalDay = strTotal + strDummy + context.getResources().getString(R.string.day);
                            }
                        }
                        tvLeaveTotalDay.setText(strTotalDay);
                    }
                }
            }
        });
        btnLeaveConfirm.setOnClickListener(v -> confirmTimesheet());
        // Works like the Shift tab's invalid toggle. Both toggles share the one flag on the
        // roster.
        tvInvalidInLeave.setOnClickListener(v -> {
            timesheetRoster.setIs_invalid(!timesheetRoster.getIs_invalid());
            setFieldsEnable(timesheetRoster.getIs_invalid());
            confirmTimesheet();
        });
        if (actionType.equals("add")) {
            tvInvalidInLeave.setVisibility(View.GONE);
        }

        // Data
        ArrayList<Store> storeOptionsItems = new ArrayList<>();
        // The empty Store at position 0 is the "none" entry. It is what makes picker position p
        // match stores[p - 1] in the store listener.
        storeOptionsItems.add(new Store());
        storeOptionsItems.addAll(stores);
        pvShiftAdjustedStore.setPicker(storeOptionsItems);
        // Preselects the adjusted store and loads its shift list. storeShifts must already be set
        // whenever an adjusted store was found.
        if (adjustedStore != null) {
            setPickerSelected(pvShiftAdjustedStore, adjustedStore, storeOptionsItems);
            ArrayList<Shift> shiftOptionsItems = storeShifts.get(String.valueOf(adjustedStore.getId()));
            pvShiftAdjustedShift.setPicker(shiftOptionsItems != null ? shiftOptionsItems : new ArrayList<>());
            setPickerSelected(pvShiftAdjustedShift, timesheetRoster.getAdj_store_shift(), shiftOptionsItems != null ? shiftOptionsItems : new ArrayList<>());
        } else {
            pvShiftAdjustedShift.setPicker(new ArrayList<>());
        }

        // The empty LeaveType at position 0 plays the same "none" role for leave titles.
        ArrayList<LeaveType> leaveOptionsItems = new ArrayList<>();
        leaveOptionsItems.add(new LeaveType());
        leaveOptionsItems.addAll(leaveTypes);
        pvLeaveTitles.setPicker(leaveOptionsItems);
        if (timesheetRoster.getAdj_leave_type() != null) {
            setPickerSelected(pvLeaveTitles, timesheetRoster.getAdj_leave_type(), leaveOptionsItems);
            // An existing time-off type always reopens as "before" with an editable day field,
            // whatever meridiem the roster held.
            if (timesheetRoster.getAdj_leave_type().isIs_time_off()) {
                timesheetRoster.setAdj_leave_meridiem("before");
                tvLeaveAdjustedType.setText(Utils.codeStringToReadString(context, context.getResources().getString(R.string.before_shift)));
                pvLeaveType.setPicker(leaveBeforeAfter);
                etLeaveAdjustedDay.setFocusable(true);
                etLeaveAdjustedDay.setFocusableInTouchMode(true);
                setPickerSelected(pvLeaveType, context.getResources().getString(R.string.before_shift), leaveBeforeAfter);
            } else {
                // For an ordinary leave type, the label follows the stored meridiem. "am" and "pm"
                // are matched ignoring case, anything else reads as a full day, and a missing
                // meridiem is set to "fd".
                if (timesheetRoster.getAdj_leave_meridiem() != null) {
                    if (timesheetRoster.getAdj_leave_meridiem().equalsIgnoreCase("am")) {
                        tvLeaveAdjustedType.setText(Utils.codeStringToReadString(context, context.getResources().getString(R.string.am)));
                    } else if (timesheetRoster.getAdj_leave_meridiem().equalsIgnoreCase("pm")) {
                        tvLeaveAdjustedType.setText(Utils.codeStringToReadString(context, context.getResources().getString(R.string.pm)));
                    } else {
                        tvLeaveAdjustedType.setText(Utils.codeStringToReadString(context, context.getResources().getString(R.string.full_day)));
                    }
                } else {
                    timesheetRoster.setAdj_leave_meridiem("fd");
                    tvLeaveAdjustedType.setText(Utils.codeStringToReadString(context, context.getResources().getString(R.string.full_day)));
                }
                // Writing the day text fires the day-field watcher, which stores the same count
                // back into the roster. A missing count becomes 1 day.
                if (timesheetRoster.getAdj_leave_count() != null) {
                    String strDay = timesheetRoster.getAdj_leave_count().toString();
                    etLeaveAdjustedDay.setText(strDay);
                } else {
                    timesheetRoster.setAdj_leave_count(1.);
                    etLeaveAdjustedDay.setText("1");
                }
                pvLeaveType.setPicker(leaveMeridiem);
                etLeaveAdjustedDay.setFocusable(false);
                etLeaveAdjustedDay.setFocusableInTouchMode(false);
                if (timesheetRoster.getAdj_leave_meridiem().equalsIgnoreCase("am")) {
                    setPickerSelected(pvLeaveType, context.getResources().getString(R.string.am), leaveMeridiem);
                } else if (timesheetRoster.getAdj_leave_meridiem().equalsIgnoreCase("pm")) {
                    setPickerSelected(pvLeaveType, context.getResources().getString(R.string.pm), leaveMeridiem);
                } else {
                    setPickerSelected(pvLeaveType, context.getResources().getString(R.string.full_day), leaveMeridiem);
                }
            }
        } else {
            // Without an adjusted leave type, its meridiem and count are cleared and the type
            // picker is emptied. Nothing can then be chosen until a title is picked.
            timesheetRoster.setAdj_leave_meridiem(null);
            timesheetRoster.setAdj_leave_count(null);
            tvLeaveAdjustedType.setText(context.getResources().getString(R.string.dummy_short));
            etLeaveAdjustedDay.setText(context.getResources().getString(R.string.dummy_decimal));
            pvLeaveType.setPicker(new ArrayList<>());
            etLeaveAdjustedDay.setFocusable(false);
            etLeaveAdjustedDay.setFocusableInTouchMode(false);
        }

        // Timeclock
        rvTimeclockRecord.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The record list is vertical. Its rows come from timeclocks, so setTimeclocks can refresh
        // it at any time.
        rvTimeclockRecord.setAdapter(timeclockRecordAdapter);

        // Content
        setShiftContent(isHaveShift && actionType.equals("edit"));
        // As with the shift call just above, real values are drawn only when editing a roster that
        // has a shift. Otherwise the shift panel shows placeholders. For leave, this flag only
        // decides whether the scheduled shift code is blanked.
        setLeaveContent(isHaveShift && actionType.equals("edit"));
        setTimeclockContent();
    }

    // setters
    public void setOnHandlerClickListener(View.OnClickListener onHandlerClickListener) {
        // Read once, when setUpEditor attaches it to the handle view. A later call does not change
        // the handle.
        this.onHandlerClickListener = onHandlerClickListener;
    }

    public void setOnConfirmClickListener(View.OnClickListener onConfirmClickListener) {
        // Called with a null view after a successful save, so it must be set before any confirm
        // can succeed.
        this.onConfirmClickListener = onConfirmClickListener;
    }

    public void setTimesheetRoster(TimesheetRoster timesheetRoster) {
        // Must come before setStores, setPvShiftActualTimesItem and setUpEditor, all of which read
        // the roster.
        this.timesheetRoster = timesheetRoster;
    }

    public void setTimeclocks(ArrayList<Timeclock> timeclocks) {
        // Refreshes the record list at once. The actual-time picker reads this same list by index.
        this.timeclocks = timeclocks;
        timeclockRecordAdapter.notifyDataSetChanged();
    }

    public void setStores(ArrayList<Store> stores) {
        // Resolves the adjusted store from the store id of the roster's adjusted shift. The first
        // matching store wins, and with no adjusted shift adjustedStore stays as it was.
        this.stores = stores;
        if (timesheetRoster.getAdj_store_shift() != null) {
            for (Store store : stores) {
                if (store.getId() == timesheetRoster.getAdj_store_shift().getStore_id()) {
                    adjustedStore = store;
                    break;
                }
            }
        }
    }

    public void setStoreShifts(HashMap<String, ArrayList<Shift>> storeShifts) {
        // Map from store id as a string to that store's shifts. It is read by both store-related
        // pickers and by setUpEditor.
        this.storeShifts = storeShifts;
    }

    public void setLeaveTypes(ArrayList<LeaveType> leaveTypes) {
        this.leaveTypes = leaveTypes;
    }

    /**
     * Both wheels show the same list. Preselection happens only when both the start and the end
     * records are found in it; otherwise the wheels stay at their defaults.
     */
    public void setPvShiftActualTimesItem(ArrayList<Timeclock> timeclocks) {
        pvShiftActualTimes.setNPicker(timeclocks, timeclocks, null);
        setPickerSelected(pvShiftActualTimes, timesheetRoster.getStart_timeclock(), timesheetRoster.getEnd_timeclock(), timeclocks);
    }

    private void setFieldsEnable(boolean invalid) {
        // The toggle labels and every editable view follow the flag. Disabling alone does not stop
        // a focused EditText from taking input, so focusability is turned off as well.
        tvInvalidInShift.setText(invalid ? R.string.restore_to_valid : R.string.mark_as_invalid);
        tvInvalidInLeave.setText(invalid ? R.string.restore_to_valid : R.string.mark_as_invalid);
        tvShiftActualTime.setEnabled(!invalid);
        tvShiftAdjustedTimeTitle.setEnabled(!invalid);
        etShiftAdjustedTimeStart.setEnabled(!invalid);
        etShiftAdjustedTimeStart.setFocusable(!invalid);
        etShiftAdjustedTimeStart.setFocusableInTouchMode(!invalid);
        etShiftAdjustedTimeEnd.setEnabled(!invalid);
        etShiftAdjustedTimeEnd.setFocusable(!invalid);
        etShiftAdjustedTimeEnd.setFocusableInTouchMode(!invalid);
        etShiftAdjustedOT.setEnabled(!invalid);
        etShiftAdjustedOT.setFocusable(!invalid);
        etShiftAdjustedOT.setFocusableInTouchMode(!invalid);
        tvShiftAdjustedStoreName.setEnabled(!invalid);
        tvShiftAdjustedShiftCode.setEnabled(!invalid);
        tvShiftSameAsScheduled.setEnabled(!invalid);
        tvLeaveAdjustedTitle.setEnabled(!invalid);
        tvLeaveAdjustedType.setEnabled(!invalid);
        etLeaveAdjustedDay.setEnabled(!invalid);
        etLeaveAdjustedDay.setFocusable(!invalid);
        etLeaveAdjustedDay.setFocusableInTouchMode(!invalid);
    }

    /**
     * With edit=true, draws the scheduled, actual and adjusted figures from the roster. With
     * edit=false, draws placeholders and hints only.
     */
    private void setShiftContent(boolean edit) {
        if (edit) {
            Store store = timesheetRoster.getStore();
            tvShiftScheduledStoreName.setText(store != null ? store.getNameMustHave() : context.getResources().getString(R.string.dummy_short));
            tvShiftScheduledStoreName.setTextColor(context.getResources().getColor(R.color.colorWhite));

            Shift shift = timesheetRoster.getShift_type();
            tvShiftScheduledShiftCode.setText(shift != null ? shift.getCode() : context.getResources().getString(R.string.dummy_short));
            tvShiftScheduledShiftCode.setTextColor(shift != null ? shift.getColor() : context.getResources().getColor(R.color.gray_400));

            // When an adjusted shift exists but no store has been resolved yet, its store is found
            // here by store id, so later redraws and the Timeclock tab can show its name.
            Shift adjShift = timesheetRoster.getAdj_store_shift();
            if (adjShift != null) {
                tvShiftAdjustedShiftCode.setText(adjShift.getCode());
                tvShiftAdjustedShiftCode.setTextColor(adjShift.getColor());
                if (adjustedStore == null) {
                    for (Store s : stores) {
                        if (s.getId() == adjShift.getStore_id()) {
                            adjustedStore = s;
                            break;
                        }
                    }
                }
            } else {
                tvShiftAdjustedShiftCode.setText(null);
                tvShiftAdjustedShiftCode.setTextColor(context.getResources().getColor(R.color.gray_400));
            }
            tvShiftAdjustedStoreName.setText(adjustedStore != null ? adjustedStore.getNameMustHave() : "");
            tvShiftAdjustedStoreName.setTextColor(context.getResources().getColor(R.color.colorWhite));

            String strScheduledTime = "";
            String strScheduledTimeEnd = "";
            String strActualTime = "";
            String strActualTimeStart = "";
            String strActualTimeEnd = "";
            String strAdjustedTimeStart = "";
            String strAdjustedTimeEnd = "";

            // Times read as full "yyyy-MM-dd HH:mm:ss" datetimes are redrawn as HH:mm.
            try {
                SimpleDateFormat viewReadFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                SimpleDateFormat sqlEditFormat = new SimpleDateFormat("HH:mm", Locale.US);
                SimpleDateFormat sqlEditFormat2 = new SimpleDateFormat("HH:mm", Locale.US);

                // Scheduled times are shown only when the roster has a scheduled shift id.
                Date scheduledStart = (timesheetRoster.getStore_shift_id() != null && timesheetRoster.getStart() != null) ? viewReadFormat.parse(timesheetRoster.getStart()) : null;
                Date scheduledEnd = (timesheetRoster.getStore_shift_id() != null && timesheetRoster.getEnd() != null) ? viewReadFormat.parse(timesheetRoster.getEnd()) : null;
                Date actualStart = timesheetRoster.getActual_start() != null ? viewReadFormat.parse(timesheetRoster.getActual_start()) : null;
                Date actualEnd = timesheetRoster.getActual_end() != null ? viewReadFormat.parse(timesheetRoster.getActual_end()) : null;
                // An adjusted time longer than ten characters is a full datetime; otherwise it is
                // already HH:mm. For example, "09:30" is five characters and goes through the
                // HH:mm format.
                Date adjustedStart = timesheetRoster.getAdj_start() != null ? (timesheetRoster.getAdj_start().length() > 10 ? viewReadFormat.parse(timesheetRoster.getAdj_start()) : sqlEditFormat.parse(timesheetRoster.getAdj_start())) : null;
                Date adjustedEnd = timesheetRoster.getAdj_end() != null ? (timesheetRoster.getAdj_end().length() > 10 ? viewReadFormat.parse(timesheetRoster.getAdj_end()) : sqlEditFormat.parse(timesheetRoster.getAdj_end())) : null;

                strScheduledTime = scheduledStart != null ? sqlEditFormat2.format(scheduledStart) : "";
                strScheduledTimeEnd = scheduledEnd != null ? sqlEditFormat2.format(scheduledEnd) : "";
                strActualTimeStart = actualStart != null ? sqlEditFormat2.format(actualStart) : "";
                strActualTimeEnd = actualEnd != null ? sqlEditFormat2.format(actualEnd) : "";
                strAdjustedTimeStart = adjustedStart != null ? sqlEditFormat2.format(adjustedStart) : "";
                strAdjustedTimeEnd = adjustedEnd != null ? sqlEditFormat2.format(adjustedEnd) : "";
            } catch (ParseException e) {
                // All six parses run before any formatting, so a single unparseable value leaves
                // every time string empty.
                e.printStackTrace();
            }
            // A missing figure shows as 0.0. Scheduled figures also show 0.0 when there is no
            // scheduled shift id. For example, a duration of 8.0 reads "8.0 " followed by the hour
            // unit.
            String strScheduledOT = (timesheetRoster.getStore_shift_id() != null && timesheetRoster.getOt_hrs() != null ? timesheetRoster.getOt_hrs() : 0.) + " " + context.getResources().getString(R.string.hour);
            String strScheduledTotal = (timesheetRoster.getStore_shift_id() != null && timesheetRoster.getDuration_hrs() != null ? timesheetRoster.getDuration_hrs() : 0.) + " " + context.getResources().getString(R.string.hour);
            String strActualOT = (timesheetRoster.getActual_ot_hrs() != null ? timesheetRoster.getActual_ot_hrs() : 0.) + " " + context.getResources().getString(R.string.hour);
            String strActualTotal = (timesheetRoster.getActual_total_hrs() != null ? timesheetRoster.getActual_total_hrs() : 0.) + " " + context.getResources().getString(R.string.hour);
            String strAdjustedOT = String.valueOf(timesheetRoster.getAdj_ot_hrs() != null ? timesheetRoster.getAdj_ot_hrs() : 0.);
            String strAdjustedTotal = (timesheetRoster.getAdj_total_hrs() != null ? timesheetRoster.getAdj_total_hrs() : 0.) + " " + context.getResources().getString(R.string.hour);
            // The headline total prefers the adjusted total, then the actual total, then the
            // scheduled total.
            String strTotal = (timesheetRoster.getAdj_total_hrs() != null ? strAdjustedTotal : (timesheetRoster.getActual_total_hrs() != null ? strActualTotal : strScheduledTotal));
            String strTotalHr = context.getResources().getString(R.string.total) + ": " + strTotal;

            strScheduledTime += " " + context.getResources().getString(R.string.dummy_short) + " " + strScheduledTimeEnd;
            strActualTime = strActualTimeStart + " " + context.getResources().getString(R.string.dummy_short) + " " + strActualTimeEnd;

            tvShiftScheduledTime.setText(strScheduledTime);
            tvShiftScheduledOT.setText(strScheduledOT);
            tvShiftScheduledTotal.setText(strScheduledTotal);
            tvShiftActualTime.setText(strActualTime);
            tvShiftActualOT.setText(strActualOT);
            tvShiftActualTotal.setText(strActualTotal);
            // These setText calls fire the time and overtime watchers. Values already in HH:mm
            // form pass through them unchanged.
            etShiftAdjustedTimeStart.setText(strAdjustedTimeStart);
            etShiftAdjustedTimeEnd.setText(strAdjustedTimeEnd);
            etShiftAdjustedOT.setText(strAdjustedOT);
            tvShiftAdjustedTotal.setText(strAdjustedTotal);
            tvShiftTotalHour.setText(strTotalHr);
        } else {
            // Placeholder mode: the adjusted fields are emptied and show hints, so nothing from a
            // previous roster lingers.
            String strDummyShort = context.getResources().getString(R.string.dummy_short);
            String strDummyDecimal = context.getResources().getString(R.string.dummy_decimal);
            String strDummy = context.getResources().getString(R.string.dummy_short) + " " + context.getResources().getString(R.string.hour);

            tvShiftScheduledTime.setText(strDummyShort);
            tvShiftScheduledOT.setText(strDummy);
            tvShiftScheduledTotal.setText(strDummy);
            tvShiftScheduledStoreName.setText(strDummyShort);
            tvShiftScheduledShiftCode.setText(strDummyShort);
            tvShiftActualTime.setText(strDummyShort);
            tvShiftActualOT.setText(strDummy);
            tvShiftActualTotal.setText(strDummy);
            etShiftAdjustedTimeStart.setText("");
            etShiftAdjustedTimeStart.setHint(strDummyShort);
            etShiftAdjustedTimeEnd.setText("");
            etShiftAdjustedTimeEnd.setHint(strDummyShort);
            etShiftAdjustedOT.setText("");
            etShiftAdjustedOT.setHint(strDummyDecimal);
            tvShiftAdjustedTotal.setText(strDummy);
            tvShiftTotalHour.setText(strDummy);
            tvShiftAdjustedStoreName.setText(strDummyShort);
            tvShiftAdjustedShiftCode.setText(strDummyShort);
        }
    }

    /**
     * Fills the Leave tab from the roster. Each value stays the placeholder unless the matching
     * type id is set.
     */
    private void setLeaveContent(boolean edit) {
        String strDummyShort = context.getResources().getString(R.string.dummy_short);
        String strScheduledTitle = strDummyShort;
        String strAdjustedTitle = strDummyShort;
        String strScheduledType = strDummyShort;
        String strAdjustedType = strDummyShort;
        String strScheduledDay = strDummyShort;
        String strAdjustedDay = strDummyShort;

        // Every call except the first, in setUpEditor, passes false, so a leave pick clears the
        // scheduled shift code on the Shift tab.
        if (!edit) {
            tvShiftScheduledShiftCode.setText("");
        }

        if (timesheetRoster != null && timesheetRoster.getLeave_type_id() != null) {
            strScheduledTitle = timesheetRoster.getLeave_type() != null ? timesheetRoster.getLeave_type().getLocalized_name() : strDummyShort;
            strScheduledType = Utils.codeStringToReadString(context, timesheetRoster.getLeave_meridiem());
            strScheduledDay = String.valueOf(timesheetRoster.getLeave_count());
        }

        // The adjusted type object must be present whenever its id is set, because its name is
        // read without a null check.
        if (timesheetRoster != null && timesheetRoster.getAdj_leave_type_id() != null) {
            strAdjustedTitle = timesheetRoster.getAdj_leave_type().getLocalized_name();
            strAdjustedType = Utils.codeStringToReadString(context, timesheetRoster.getAdj_leave_meridiem());
            strAdjustedDay = String.valueOf(timesheetRoster.getAdj_leave_count());
        }
        String strTotalDay = context.getResources().getString(R.string.total) + ": ";

        tvLeaveScheduledTitle.setText(strScheduledTitle);
        tvLeaveScheduledType.setText(strScheduledType);
        tvLeaveScheduledDay.setText(strScheduledDay);
        tvLeaveAdjustedTitle.setText(strAdjustedTitle);
        tvLeaveAdjustedType.setText(strAdjustedType);
        // This rewrites the day field and so re-runs its watcher. A value such as "0.5" updates
        // the count and the total line once more.
        etLeaveAdjustedDay.setText(strAdjustedDay);
        // Total preference: adjusted day, then scheduled day, then the placeholder.
        if (!strAdjustedDay.equals(strDummyShort)) {
            strTotalDay += strAdjustedDay + context.getResources().getString(R.string.day);
        } else if (!strScheduledDay.equals(strDummyShort)) {
            strTotalDay += strScheduledDay + context.getResources().getString(R.string.day);
        } else {
            strTotalDay += strDummyShort + context.getResources().getString(R.string.day);
        }
        tvLeaveTotalDay.setText(strTotalDay);
    }

    /**
     * Turns the reused record-row layout into a header of column titles, and shows which store the
     * records belong to.
     */
    private void setTimeclockContent() {
        TextView tvTime = vTimeclockRecordTitle.findViewById(R.id.tv_view_holder_timesheet_editor_timeclock_time);
        TextView tvType = vTimeclockRecordTitle.findViewById(R.id.tv_view_holder_timesheet_editor_timeclock_type);
        TextView tvLocation = vTimeclockRecordTitle.findViewById(R.id.tv_view_holder_timesheet_editor_timeclock_location);
        TextView tvStore = vTimeclockRecordTitle.findViewById(R.id.tv_view_holder_timesheet_editor_timeclock_store);
        CardView cvPhoto = vTimeclockRecordTitle.findViewById(R.id.cv_view_holder_timesheet_editor_timeclock_photo);
        TextView tvNoPhoto = vTimeclockRecordTitle.findViewById(R.id.tv_view_holder_timesheet_editor_timeclock_photo);
        ImageView ivPhoto = vTimeclockRecordTitle.findViewById(R.id.iv_view_holder_timesheet_editor_timeclock_photo);

        tvTime.setText(R.string.title_time);
        tvType.setText(R.string.title_type);
        tvLocation.setText(R.string.title_location);
        tvStore.setText(R.string.title_store);
        // The header's photo cell loses its card look and its image, leaving only the title text.
        cvPhoto.setCardBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
        cvPhoto.setRadius(0);
        tvNoPhoto.setText(R.string.title_photo);
        ivPhoto.setVisibility(View.GONE);

        // The store name prefers the adjusted store, then the roster's scheduled store, and is
        // otherwise empty.
        if (adjustedStore != null) {
            tvTimeclockStoreName.setText(adjustedStore.getNameMustHave());
            tvTimeclockStoreName.setTextColor(context.getResources().getColor(R.color.colorWhite));
        } else if (timesheetRoster != null && timesheetRoster.getStore() != null) {
            tvTimeclockStoreName.setText(timesheetRoster.getStore().getNameMustHave());
            tvTimeclockStoreName.setTextColor(context.getResources().getColor(R.color.colorWhite));
        } else {
            tvTimeclockStoreName.setText("");
        }
    }

    /**
     * Rebuilds the tabs from scratch, so a repeated call never duplicates them. Only the tab at
     * the given index is added as selected. An index with no matching tab leaves none selected.
     */
    private void setUpTabItems(TabLayout tlTab, ArrayList<String> items, int index) {
        tlTab.removeAllTabs();
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            tlTab.addTab(tlTab.newTab(), i, i == index);
            TabLayout.Tab tab = tlTab.getTabAt(i);
            if (tab != null) tab.setText(item);
        }
    }

    /**
     * Builds a picker with wheels of size-20 text, starting at position 0, with a centred label, a
     * "done" submit button and no cancel text. It is shown inside rlContent, so it opens within
     * the sheet.
     */
    @SuppressWarnings("all")
    private <T> OptionsPickerView<T> setUpPicker(OnOptionsSelectListener listener) {
        return new OptionsPickerBuilder(activity, listener)
                .setContentTextSize(20)
                .setSelectOptions(0, 0)
                .isRestoreItem(true)
                .isCenterLabel(true)
                .setCancelText(null)
                .setSubmitText(context.getResources().getString(R.string.done))
                .setDecorView(rlContent)
                .build();
    }

    /**
     * Selects the first option whose toString equals the wanted item's. With a null wanted item,
     * or no match, the picker's selection is left unchanged.
     */
    private <T> void setPickerSelected(OptionsPickerView<T> picker, T itemWanted, ArrayList<T> options) {
        int optionIndex = -1;
        for (int i = 0; i < options.size(); i++) {
            T o = options.get(i);
            if (o != null && itemWanted != null && o.toString().equals(itemWanted.toString())) {
                optionIndex = i;
            }
            if (optionIndex != -1) {
                picker.setSelectOptions(optionIndex);
                break;
            }
        }
    }

    /**
     * Two-wheel variant. It selects only once both wanted items have been found. Both may match
     * the same option, and if either is missing the selection stays as it was.
     */
    private <T> void setPickerSelected(OptionsPickerView<T> picker, T itemWanted1, T itemWanted2, ArrayList<T> options) {
        int optionIndex1 = -1;
        int optionIndex2 = -1;
        for (int i = 0; i < options.size(); i++) {
            T o = options.get(i);
            if (o != null && itemWanted1 != null && o.toString().equals(itemWanted1.toString())) {
                optionIndex1 = i;
            }
            if (o != null && itemWanted2 != null && o.toString().equals(itemWanted2.toString())) {
                optionIndex2 = i;
            }
            if (optionIndex1 != -1 && optionIndex2 != -1) {
                picker.setSelectOptions(optionIndex1, optionIndex2);
                break;
            }
        }
    }

    /**
     * Puts the loading dialog over the activity, which must be a TabBarActivity, then sends the
     * roster as an edit or a create, according to actionType.
     */
    private void confirmTimesheet() {
        ((TabBarActivity) activity).showLoadingProgressBarWithDialog(activity, true, activity.getResources().getString(R.string.loading));

        // Reduces a full datetime to HH:mm by keeping the text after the first space and dropping
        // the last three characters. For example, a value whose time part is 09:30:00 becomes
        // 09:30. Values without a space are sent as they are.
        if (timesheetRoster.getAdj_start() != null && timesheetRoster.getAdj_start().contains(" ")) {
            String adj_start = timesheetRoster.getAdj_start();
            adj_start = adj_start.substring(adj_start.indexOf(" ") + 1, adj_start.length() - 3);
            timesheetRoster.setAdj_start(adj_start);
        }
        if (timesheetRoster.getAdj_end() != null && timesheetRoster.getAdj_end().contains(" ")) {
            String adj_end = timesheetRoster.getAdj_end();
            adj_end = adj_end.substring(adj_end.indexOf(" ") + 1, adj_end.length() - 3);
            timesheetRoster.setAdj_end(adj_end);
        }
        if (actionType.equals("edit")) {
            VolleyController.getInstance(context).editTimesheet(timesheetRoster, (resultCode, code) -> {
                ((TabBarActivity) activity).closeProgressBarWithDialog();
                // On success, the sheet closes before the confirm listener runs, so the listener
                // can reload data without the sheet in the way.
                switch (resultCode) {
                    case success:
                        bottomSheet.dismiss();
                        onConfirmClickListener.onClick(null);
                        FancyToast.makeText(context, context.getResources().getString(R.string.edit_succeeded), 50000, FancyToast.SUCCESS, false).show();
                        break;
                    case fail:
                        // A failure shows the code returned with the response. Any other result
                        // shows the generic try-later message.
                        DialogHelper.ErrorMessageAlert(activity, code, null);
                        break;
                    default:
                        DialogHelper.ErrorMessageAlert(activity, null, context.getResources().getString(R.string.system_error_try_later));
                        break;
                }
            });
        } else if (actionType.equals("add")) {
            VolleyController.getInstance(context).createTimesheet(timesheetRoster, (resultCode, code) -> {
                ((TabBarActivity) activity).closeProgressBarWithDialog();
                switch (resultCode) {
                    case success:
                        bottomSheet.dismiss();
                        onConfirmClickListener.onClick(null);
                        FancyToast.makeText(context, context.getResources().getString(R.string.create_succeeded), 50000, FancyToast.SUCCESS, false).show();
                        break;
                    case fail:
                        DialogHelper.ErrorMessageAlert(activity, code, null);
                        break;
                    default:
                        DialogHelper.ErrorMessageAlert(activity, null, context.getResources().getString(R.string.system_error_try_later));
                        break;
                }
            });
        }
    }

    /**
     * Receives clicks on the sheet's drag handle.
     */
    private View.OnClickListener onHandlerClickListener;
    private View.OnClickListener onConfirmClickListener;
    /**
     * Either "add" or "edit". It decides the tabs, which views are hidden, the initial content and
     * which request confirmTimesheet sends.
     */
    private final String actionType;
    /**
     * The one record every listener changes in place, and the object that is sent on confirm.
     */
    private TimesheetRoster timesheetRoster;
    private ArrayList<Timeclock> timeclocks;
    private ArrayList<Store> stores;
    /**
     * The store chosen for the adjusted shift. It is set by setStores, the store picker or
     * setShiftContent, and it decides which shift list the shift picker uses.
     */
    private Store adjustedStore;
    private HashMap<String, ArrayList<Shift>> storeShifts;
    private ArrayList<LeaveType> leaveTypes;
    private final OptionsPickerView<Timeclock> pvShiftActualTimes;
    private final OptionsPickerView<Store> pvShiftAdjustedStore;
    /**
     * Not final because it is assigned after the store picker, whose listener refers to it.
     */
    private OptionsPickerView<Shift> pvShiftAdjustedShift;
    private final OptionsPickerView<LeaveType> pvLeaveTitles;
    private OptionsPickerView<String> pvLeaveType;
    /**
     * Option lists for pvLeaveType. Their order defines the index-to-meridiem mapping in that
     * picker's listener.
     */
    private ArrayList<String> leaveMeridiem, leaveBeforeAfter;
}
