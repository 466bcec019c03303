/*
 * Lets a user choose, for one employee, which stores they are assigned to, the position at each
 * store, and the effective and end dates, and then submits those choices. onCreate reads the
 * employee and store data from the launching intent and builds updateAssignment, which holds one
 * entry per store id. It then wires up the action bar, the scroll fade and a RecyclerView whose
 * rows both draw from that map and change it. Row taps toggle "enabled", date taps open a
 * DatePickerFragment whose onDateSet callback writes into the entry for clickedStoreId, and
 * position taps open a bottom options dialog. Save sends the whole map through VolleyController,
 * while onRefresh only redraws the rows.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.fragment.DatePickerFragment;
import com.belvinor.pinshiftmanager.helper.ActionBarHelper;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.Store;
import com.belvinor.pinshiftmanager.model.StorePosition;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the swipe-refresh listener and the date-picker listener, so both callbacks lead
 * back to the shared updateAssignment map.
 */
public class EditEmployeeStoreAssignmentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, DatePickerFragment.OnDateSetListener {

    // UI elements
    ActionBar actionBar;
    TextView actionTitle;
    SwipeRefreshLayout srlEditEmployee;
    NestedScrollView nsvEditEmployee;
    RecyclerView rvStoreAssignment;
    RecyclerView.Adapter<RecyclerView.ViewHolder> rvStoreAssignmentAdapter;
    /**
     * Kept as a field so the OK action in showPositionPicker can read the checked index from the
     * same builder after the dialog is shown.
     */
    QMUIDialog.CheckableDialogBuilder jobPicker;
    /**
     * The date TextView tapped last; onDateSet writes the chosen date into it, so both date
     * listeners set it before they show a picker.
     */
    TextView tvClicked;

    // passed in from other activity
    Integer employeeId;
    /**
     * Stores from the "stores" extra whose position list is not null; the RecyclerView rows follow
     * this list's order, and each store's first position is its default position id.
     */
    ArrayList<Store> storesWithPositions;
    String employeeName;
    /**
     * The employee's current assignments, each read for store_id, store_post_id, effective_date
     * and end_date.
     */
    ArrayList<JSONObject> employeeStores;

    /**
     * Keyed by store id; each value holds "enabled" (1 or 0), "store_post_id", "effective_date"
     * and "end_date". Rows are drawn from this map and the save request sends it, so the row
     * listeners change its entries in place.
     */
    HashMap<Integer, HashMap<String, Object>> updateAssignment;
    /**
     * Store id paired with tvClicked; onDateSet uses it to find the entry to update.
     */
    int clickedStoreId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_employee_store_assignment);

        // receive passed in data about the employee and the stores
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("employeeId")) {
                // If the extra is present but not an int, getIntExtra returns -1; if the extra is
                // absent, employeeId stays null.
                this.employeeId = intent.getIntExtra("employeeId", -1);
            }
            if (intent.hasExtra("employeeName")) {
                this.employeeName = intent.getStringExtra("employeeName");
            }

            if (intent.hasExtra("employeeStores")) {
                this.employeeStores = new ArrayList<>();
                String employeeStoresStr = intent.getStringExtra("employeeStores");
                // The anonymous TypeToken subclass carries the generic type List<JSONObject> at
                // runtime, so Gson knows the element type.
                List<JSONObject> stores = Utils.gson.fromJson(employeeStoresStr, new TypeToken<List<JSONObject>>() {
                }.getType());
                // The list is created only when this extra exists, yet the loop that builds
                // defaults reads employeeStores for every store, so this extra must be present
                // whenever "stores" is.
                this.employeeStores.addAll(stores);
                }

            if (intent.hasExtra("stores")) {
                String storesStr = intent.getStringExtra("stores");
                try {
                    // The "stores" extra is a JSON object whose values are store objects; the keys
                    // are used only to reach those values.
                    JSONObject storesObj = new JSONObject(storesStr);
                    storesWithPositions = new ArrayList<>();
                    Iterator<String> it = storesObj.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        JSONObject storeObj = storesObj.getJSONObject(key);
                        Store thisStore = new Store(storeObj);
                        // Stores without a position list are dropped here, so every later
                        // getPositions() call on this list gets a non-null list.
                        if (thisStore.getPositions() != null) {
                            storesWithPositions.add(thisStore);
                        }
                    }
                } catch (JSONException e) {
                    // If parsing fails partway through, the stores added before the failure are
                    // kept and the rest are missing.
                    e.printStackTrace();
                }
            }
        }

        // Entries are built only when stores were parsed; otherwise updateAssignment stays null
        // and the adapter reports zero rows.
        if (storesWithPositions != null) {
            // Create a HashMap<Integer, HashMap<String, Object>> to update the store assignment
            // Every store defaults to not enabled (0) unless the employee is already assigned to it
            updateAssignment = new HashMap<>();
            for (int i = 0; i < storesWithPositions.size(); i++) {
                Store aStore = storesWithPositions.get(i);
                // The default position is the store's first one, so this line expects a non-empty
                // position list.
                int id = aStore.getPositions().get(0).getId();
                // A created_at longer than 10 characters, such as a "yyyy-MM-dd HH:mm:ss"
                // timestamp, keeps only its "yyyy-MM-dd" part. A shorter value is replaced by
                // today's date in that format, with the US locale keeping the digits ASCII.
                String effective = aStore.getCreated_at().length() > 10 ? aStore.getCreated_at().substring(0, 10) : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                boolean enabled = false;

                // Finds the first assignment whose store_id matches and lets its values override
                // the defaults; the break means a later duplicate for the same store is ignored.
                for (int j = 0; j < employeeStores.size(); j++) {
                    JSONObject sp = employeeStores.get(j);
                    JsonHelper jHelper = new JsonHelper(sp);
                    if (jHelper.getInt("store_id").intValue() != aStore.getId()) continue;
                    id = jHelper.getInt("store_post_id");
                    effective = jHelper.getString("effective_date");
                    String end = jHelper.getString("end_date");
                    enabled = true;

                    HashMap<String, Object> assign = new HashMap<>();
                    assign.put("enabled", 1);
                    assign.put("store_post_id", id);
                    assign.put("effective_date", effective);
                    assign.put("end_date", end);
                    updateAssignment.put(aStore.getId(), assign);
                    break;
                }
                // Unassigned stores still get an entry, marked 0 with a null end date, so every
                // listed store has an entry that a tap can toggle and the save request includes.
                if (!enabled) {
                    HashMap<String, Object> assign = new HashMap<>();
                    assign.put("enabled", 0);
                    assign.put("store_post_id", id);
                    assign.put("effective_date", effective);
                    assign.put("end_date", null);
                    updateAssignment.put(aStore.getId(), assign);
                }
            }
        }

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // set up the custom action bar
            ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar);
            actionBarHelper.setUpCustomActionBar(R.layout.view_custom_action_bar, getResources().getColor(R.color.actionBarLightGray));
            actionTitle = actionBarHelper.getActionBarView().findViewById(R.id.tv_action_bar_title);
            // The title starts fully transparent and is faded in by the scroll listener below.
            actionTitle.setAlpha(0.0F);
            // Null becomes an empty string before it is used as the back button label.
            employeeName = employeeName != null ? employeeName : "";
            actionBarHelper.getActionBarView().findViewById(R.id.v_cover).setVisibility(View.GONE);
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_left_action, true, employeeName, getResources().getColor(R.color.project_main_color), v -> {
                // When this activity is alone in its task, finishing would leave nothing behind,
                // so the tab screen is opened on its employee fragment first, with CLEAR_TOP
                // removing anything above an existing instance.
                if (isTaskRoot()) {// nothing to go back to, open the employee page
                    Intent intentToMain = new Intent(EditEmployeeStoreAssignmentActivity.this, TabBarActivity.class);
                    intentToMain.putExtra("fragment", "employee");
                    intentToMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentToMain);
                }
                finish();
            });
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_title, true, R.string.position, R.color.colorDarkGray, null);
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_right_action, true, R.string.save, R.color.project_main_color, v -> {
                editStoreAssignment();
            });
            actionBarHelper.setDrawableStart(R.id.tv_action_bar_left_action, R.drawable.ic_arrow_left, 20);
        }

        srlEditEmployee = findViewById(R.id.srl_activity_edit_employee_store_assignment);
        srlEditEmployee.setOnRefreshListener(this);

        nsvEditEmployee = findViewById(R.id.nsv_activity_edit_employee_store_assignment);
        // Relies on the scroll view's first child being a LinearLayout whose first child is the
        // header TextView; the casts throw otherwise.
        nsvEditEmployee.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            LinearLayout parentLayout = (LinearLayout) v.getChildAt(0);
            TextView headerTV = (TextView) parentLayout.getChildAt(0);

            /*
                The header fades out as it scrolls away, and the ActionBar title fades in
                once less than half of the header is visible
             */
            float maxTextViewTransparency = Math.max((headerTV.getMeasuredHeight() - scrollY) * 1.0f / headerTV.getMeasuredHeight(), 0.0f);
            // Example with a 200 px header: scrollY 50 gives header alpha 0.75 and title alpha 0;
            // scrollY 150 gives 0.25 and 0.5; scrollY 200 or more gives 0 and 1. The title alpha
            // works out to 1 minus twice the header alpha, once that alpha is under 0.5.
            float minActionBarTVTransparency = Math.min( Math.min( maxTextViewTransparency, 0.5f) / -0.5f + 1.0f , 1.0f );

            headerTV.setAlpha(maxTextViewTransparency);
            actionTitle.setAlpha(minActionBarTVTransparency);
        });

        // Create our RecyclerView for rendering the store assignments for employee
        rvStoreAssignment = findViewById(R.id.rv_activity_edit_employee_store_assignment);
        // An anonymous adapter with plain ViewHolders; every bind looks up the row's views by id
        // again.
        rvStoreAssignmentAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            // Runs on every bind, so a recycled row gets new listeners that capture the store it
            // now shows, and its taps go to that store's map entry.
            private void setupUI(RecyclerView.ViewHolder holder, Store store) {
                View view = holder.itemView;

                TextView tvStoreName = view.findViewById(R.id.tv_viewHolder_edit_employee_store_name);
                ImageView ivEnable = view.findViewById(R.id.iv_viewHolder_edit_employee_enabled);
                TextView tvEffective = view.findViewById(R.id.tv_activity_edit_employee_job_effective_date);
                ImageView ivDateSplit = view.findViewById(R.id.iv_activity_edit_employee_job_date_arrow);
                TextView tvEnd = view.findViewById(R.id.tv_activity_edit_employee_job_end_date);
                TextView tvJob = view.findViewById(R.id.tv_viewHolder_edit_employee_job);

                // The arrow between the two date fields stays hidden.
                ivDateSplit.setVisibility(View.INVISIBLE);

                // A tap anywhere on the row flips "enabled" between 0 and 1 and swaps the icon
                // directly, without a rebind. A missing or null value counts as 0, so the first
                // tap gives 1.
                view.setOnClickListener(v -> {
                    HashMap<String, Object> assign = updateAssignment.get(store.getId());
                    if (assign != null) {
                        int enabled = assign.get("enabled") == null ? 0 : (int) assign.get("enabled");
                        enabled = enabled == 0 ? 1 : 0;

                        ivEnable.setImageDrawable(ContextCompat.getDrawable(EditEmployeeStoreAssignmentActivity.this, enabled == 1 ? R.drawable.ic_round_tick_bg_black : R.drawable.ic_round_bg_black));
                        assign.put("enabled", enabled);
                        updateAssignment.put(store.getId(), assign);
                    }
                });

                tvEffective.setBackground(ContextCompat.getDrawable(EditEmployeeStoreAssignmentActivity.this, R.drawable.view_rounded_corner_content_base_r_10));
                tvEffective.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.actionBarLightGray)));
                // 20 dp converted to pixels; at density 2.0 this gives 40 px of horizontal
                // padding.
                int pixel_10 = (int) (20 * getResources().getDisplayMetrics().density);
                tvEffective.setPadding(pixel_10, 0, pixel_10, 0);
                // Records the field and the store before showing the picker, because onDateSet
                // receives only the date type and the date values.
                tvEffective.setOnClickListener(v -> {
                    tvClicked = (TextView) v;
                    clickedStoreId = store.getId();

                    String currDate = String.valueOf(tvEffective.getText());
                    Date dateToShow = new Date();
                    try {
                        // A field showing only spaces cannot be parsed, so dateToShow stays the
                        // current date and an unset field opens the picker on today.
                        dateToShow = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(currDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The "effective" tag comes back as dateType in onDateSet and picks the key
                    // that gets written.
                    DatePickerFragment effectiveDateFragment = new DatePickerFragment("effective");
                    effectiveDateFragment.setInitialDate(dateToShow);
                    effectiveDateFragment.show(getSupportFragmentManager(), "datePicker");
                    effectiveDateFragment.setOnDateSetListener(EditEmployeeStoreAssignmentActivity.this);
                });

                tvEnd.setBackground(ContextCompat.getDrawable(EditEmployeeStoreAssignmentActivity.this, R.drawable.view_rounded_corner_content_base_r_10));
                tvEnd.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.actionBarLightGray)));
                tvEnd.setPadding(pixel_10, 0, pixel_10, 0);
                tvEnd.setOnClickListener(v -> {
                    tvClicked = (TextView) v;
                    clickedStoreId = store.getId();

                    String currDate = String.valueOf(tvEnd.getText());
                    Date dateToShow = new Date();
                    try {
                        dateToShow = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(currDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The "end" tag makes onDateSet write "end_date".
                    DatePickerFragment endDateFragment = new DatePickerFragment("end");
                    endDateFragment.setInitialDate(dateToShow);
                    endDateFragment.show(getSupportFragmentManager(), "datePicker");
                    endDateFragment.setOnDateSetListener(EditEmployeeStoreAssignmentActivity.this);
                });


                tvJob.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tvJob.setTypeface(tvJob.getTypeface(), Typeface.BOLD);
                // Position taps open the bottom options dialog in showStorePositionPicker.
                tvJob.setOnClickListener(v -> {
                    showStorePositionPicker(tvJob, store);
                });
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_edit_employee_store_assignment, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Row order matches storesWithPositions.
                Store aStore = storesWithPositions.get(position);

                View view = holder.itemView;
                TextView tvStoreName = view.findViewById(R.id.tv_viewHolder_edit_employee_store_name);
                ImageView ivEnable = view.findViewById(R.id.iv_viewHolder_edit_employee_enabled);
                TextView tvEffective = view.findViewById(R.id.tv_activity_edit_employee_job_effective_date);
                ImageView ivDateSplit = view.findViewById(R.id.iv_activity_edit_employee_job_date_arrow);
                TextView tvEnd = view.findViewById(R.id.tv_activity_edit_employee_job_end_date);
                TextView tvJob = view.findViewById(R.id.tv_viewHolder_edit_employee_job);

                // Listeners are attached before the text is filled, so the row's callbacks point
                // to the store being bound.
                setupUI(holder, aStore);

                if (aStore != null) {
                    tvStoreName.setText(aStore.getNameMustHave());
                    HashMap<String, Object> assign = updateAssignment.get(aStore.getId());
                    if (assign != null) {
                        // String.valueOf turns a null date into "null", and the setText calls
                        // below show that as a run of spaces, which keeps the field empty but
                        // still wide enough to tap.
                        String effective = String.valueOf(assign.get("effective_date"));
                        String end = String.valueOf(assign.get("end_date"));
                        int enabled = assign.get("enabled") == null ? 0 : (int) assign.get("enabled");
                        // A missing store_post_id falls back to the store's first position.
                        int job_id = assign.get("store_post_id") == null ? aStore.getPositions().get(0).getId() : (int) assign.get("store_post_id");

                        String jobName = "";
                        // Each non-matching position sets the not-found label, and a match
                        // overwrites it and stops the loop. With ids 7 and 9 and job_id 9, the
                        // label is not-found after index 0 and then becomes position 9's name. An
                        // empty list leaves jobName as "".
                        for (int i = 0; i < aStore.getPositions().size(); i++) {
                            StorePosition sp = aStore.getPositions().get(i);
                            if (sp.getId() == job_id) {
                                jobName = sp.getLocalized_name();
                                jobName = jobName.length() > 0 ? jobName : getResources().getString(R.string.position_not_found);
                                break;
                            } else {
                                jobName = getResources().getString(R.string.position_not_found);
                            }
                        }

                        tvEffective.setText(effective.equals("null") ? "              " : effective);
                        tvEnd.setText(end.equals("null") ? "              " : end);
                        ivEnable.setImageDrawable(ContextCompat.getDrawable(EditEmployeeStoreAssignmentActivity.this, enabled == 1 ? R.drawable.ic_round_tick_bg_black : R.drawable.ic_round_bg_black));
                        tvJob.setText(jobName);
                    }
                }
            }

            @Override
            public int getItemCount() {
                return storesWithPositions != null ? storesWithPositions.size() : 0;
            }
        };
        rvStoreAssignment.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvStoreAssignment.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvStoreAssignment.setAdapter(rvStoreAssignmentAdapter);


        // all data & flag variable are ready by now, call the onRefresh as first data request
        onRefresh();
    }

    /**
     * Stops the refresh spinner and redraws every row from updateAssignment.
     */
    private void updateUI() {
        if (srlEditEmployee != null)
            srlEditEmployee.setRefreshing(false);

        rvStoreAssignmentAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a single-choice dialog of the store's position names, pre-checks the assigned one,
     * and on OK writes the chosen id into the store's entry and into the row label.
     */
    private void showPositionPicker(TextView tvJob, Store aStore) {
        ArrayList<StorePosition> positions = aStore.getPositions();
        String[] jobArray = new String[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            jobArray[i] = positions.get(i).getLocalized_name();
            jobArray[i] = jobArray[i].length() > 0 ? jobArray[i] : getResources().getString(R.string.position_not_found);
        }

        // index of the assigned position, or positions.size() when none matches
        HashMap<String, Object> assign = updateAssignment.get(aStore.getId());
        int selected;
        // With position ids 3, 5 and 8 and a store_post_id of 5, selected ends at 1. The equals
        // call compares the Integer id with the stored value, which is boxed as an Integer when it
        // is put.
        for (selected = 0; selected < positions.size(); selected++) {
            StorePosition thePosition = positions.get(selected);
            if (assign != null && thePosition.getId().equals(assign.get("store_post_id"))) {
                break;
            }
        }

        jobPicker = new QMUIDialog.CheckableDialogBuilder(this)
                .setTitle(aStore.getNameMustHave())
                .setCheckedIndex(selected)
                .setCanceledOnTouchOutside(true)
                .addItems(jobArray, (dialog, which) -> {

                })
                .addAction(R.string.cancel, (dialog, index) -> dialog.dismiss())
                .addAction(R.string.ok_get_it, (dialog, index) -> {
                    // when click on OK button, retrieve the checked item and its corresponding position ID
                    int theIndex = jobPicker.getCheckedIndex();
                    // The checked index points into positions, whose order matches jobArray.
                    StorePosition thePosition = aStore.getPositions().get(theIndex);
                    int positionId = thePosition.getId();
                    dialog.dismiss();

                    // update UI and store it in a HashMap
                    String jobName = thePosition.getLocalized_name();
                    jobName = jobName.length() > 0 ? jobName : getResources().getString(R.string.position_not_found);
                    tvJob.setText(jobName);
                    // assign was captured when the dialog was built and is the same object held in
                    // updateAssignment, so this changes the live entry.
                    if (assign != null) {
                        assign.put("store_post_id", positionId);
                        updateAssignment.put(aStore.getId(), assign);
                    }
                });
        jobPicker.show();
    }


    /**
     * Builds a map from each position's index, as a string, to its display name, so the key of the
     * chosen option maps back to positions through parseInt.
     */
    private void showStorePositionPicker(TextView tvJob, Store aStore) {
        ArrayList<StorePosition> positions = aStore.getPositions();
        HashMap<String, String> manualInputValues = new HashMap<>();

        for (int i = 0; i < positions.size(); i++) {
            StorePosition thePosition = positions.get(i);
            String jobName = thePosition.getLocalized_name();
            jobName = jobName.length() > 0 ? jobName : getResources().getString(R.string.position_not_found);
            manualInputValues.put(String.valueOf(i), jobName);
        }

        ArrayList<String> jobArray = new ArrayList<>(manualInputValues.values());

        // index of the assigned position, or positions.size() when none matches
        HashMap<String, Object> assign = updateAssignment.get(aStore.getId());
        int selected;
        for (selected = 0; selected < positions.size(); selected++) {
            StorePosition thePosition = positions.get(selected);
            if (assign != null && thePosition.getId().equals(assign.get("store_post_id"))) {
                break;
            }
        }

        // The selected index is passed as a string key; when no position matches it equals
        // positions.size(), which is not a key in manualInputValues.
        DialogHelper.BottomOptionsDialog(
                this,
                aStore.getLocalized_name(),
                null,
                manualInputValues,
                jobArray,
                new String[]{String.valueOf(selected)},
                null,
                true,
                false,
                v -> {
                    // The callback reads the choice from DialogHelper's static state, not from the
                    // click argument.
                    Map.Entry<String, String> selectedOption = DialogHelper.getDialogOptionsSelectedOption();
                    // The key is the index string made in the loop above, turned back into an
                    // index into positions.
                    StorePosition thePosition = positions.get(Integer.parseInt(selectedOption.getKey()));
                    if (thePosition != null) {
                        int positionId = thePosition.getId();
                        String jobName = selectedOption.getValue();
                        // The label shown is the dialog's option text, which is the same name used
                        // to build the map.
                        tvJob.setText(jobName);

                        if (assign != null) {
                            assign.put("store_post_id", positionId);
                            updateAssignment.put(aStore.getId(), assign);
                        }
                    }
                });
    }

    /**
     * Shows a blocking progress dialog and sends employeeId with the whole updateAssignment map,
     * including entries for unchanged and disabled stores. The dialog is closed on every callback
     * before the status is checked.
     */
    private void editStoreAssignment() {
        showLoadingProgressBarWithDialog(this, true, getString(R.string.loading));

        VolleyController.getInstance(this).editStoreAssignment(employeeId.intValue(), updateAssignment, (callStatus, returnMsg) -> {
            closeProgressBarWithDialog();
            switch (callStatus) {
                case success:
                    FancyToast.makeText(EditEmployeeStoreAssignmentActivity.this, getString(R.string.update_success), 40000, FancyToast.SUCCESS, false).show();
                    // return to the EditEmployee activity
                    Intent intent = new Intent(EditEmployeeStoreAssignmentActivity.this, EditEmployeeActivity.class);
                    intent.putExtra("message", "success");
                    // CLEAR_TOP with SINGLE_TOP goes back to an existing EditEmployeeActivity in
                    // the back stack, removes the activities above it, and hands this intent with
                    // its "message" extra to that instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                    break;
                case fail:
                    // A fail status shows only the returned message; any other non-success status
                    // adds the generic try-later text.
                    DialogHelper.ErrorMessageAlert(EditEmployeeStoreAssignmentActivity.this, returnMsg, null);
                    break;
                default:
                    DialogHelper.ErrorMessageAlert(EditEmployeeStoreAssignmentActivity.this, returnMsg, getString(R.string.system_error_try_later));
                    break;
            }
        });
    }

    // Implements from SwipeRefreshLayout.OnRefreshListener
    // SwipeRefreshLayout is able to just call onRefresh event when user manually drag the screen
    @Override
    public void onRefresh() {
        // The rows come from intent data already in memory, so the online branch just shows the
        // spinner and updateUI redraws the rows and hides it again at once.
        try {
            // Checks connectivity. Only a connected network counts as online.
            if (isConnected()) {
                if (srlEditEmployee != null)
                    srlEditEmployee.setRefreshing(true);

                updateUI();
                return;
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }

        // Reached when offline or when the check throws. The rows are still drawn, as nothing is
        // fetched.
        updateUI();
        // Closes any progress dialog that is still showing.
        closeProgressBarWithDialog();

        DialogHelper.ErrorMessageAlert(EditEmployeeStoreAssignmentActivity.this, null, R.string.make_sure_connect_to_internet);
        if (srlEditEmployee != null)
            srlEditEmployee.setRefreshing(false);
    }

    // This is the method necessary to implement to use the DatePickerFragment onDateSet method
    @Override
    public void onDateSet(DatePicker view, String dateType, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, hence the +1, and single digits get a leading zero;
        // month index 2 and day 5 give "-03-05" after the year.
        String dateText = year + "-" +
                (month + 1 > 9 ? String.valueOf(month + 1) : "0" + (month + 1)) + "-" +
                (dayOfMonth > 9 ? String.valueOf(dayOfMonth) : "0" + dayOfMonth);
        // A -1 in any part means the date was cleared. The field then shows spaces and null is
        // stored, which onBindViewHolder also draws as spaces.
        dateText = year != -1 && month != -1 && dayOfMonth != -1 ? dateText : null;
        tvClicked.setText(dateText != null ? dateText : "              ");

        // Uses the store id recorded by the last date tap, which matches tvClicked because both
        // are set in the same listener.
        HashMap<String, Object> assign = updateAssignment.get(clickedStoreId);
        if (assign != null) {
            // An unknown date type changes only the field's text and leaves the entry as it was.
            switch (dateType) {
                case "effective":
                    assign.put("effective_date", dateText);
                    break;
                case "end":
                    assign.put("end_date", dateText);
                    break;
            }
            updateAssignment.put(clickedStoreId, assign);
        }

    }
}
