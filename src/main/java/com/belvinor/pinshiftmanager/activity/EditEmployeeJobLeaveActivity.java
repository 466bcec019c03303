/*
 * Lets the user edit the leave settings of one employee job: the holiday entitlement type and the
 * paid annual and sick leave entitlements. onCreate rebuilds the JobInformation and the list of
 * entitlement options from JSON intent extras, wires up the views, then calls onRefresh, whose
 * branches both end up in updateUI to fill defaults and redraw the ticks. Taps on the holiday rows
 * and on entitlement rows write straight into the shared selectedJobInformation. Both action bar
 * buttons serialize that object back to EditEmployeeJobActivity. The two lists show the same
 * leaveEntitlements options and differ only in which job field they read and write.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.ActionBarHelper;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.JobInformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditEmployeeJobLeaveActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    ActionBar actionBar;
    TextView actionTitle;

    SwipeRefreshLayout srlEditEmployee;
    NestedScrollView nsvEditEmployee;

    /**
     * The job being edited, shared by every click listener and both adapters; all edits are made
     * on this object and sent back as JSON when leaving.
     */
    JobInformation selectedJobInformation;
    /**
     * Mirrors hol_entitle_type: true for "stat", false for "public", and it is set alongside every
     * change to that field.
     */
    boolean isStatutoryHoliday;
    TextView tvStatutoryHoliday, tvPublicHoliday;
    /**
     * Options offered to both the annual and the sick leave lists; each entry carries an int
     * "value" and a "display" text, and the field stays null when the extra is absent.
     */
    ArrayList<JSONObject> leaveEntitlements;
    RecyclerView rvPaidAnnualLeaveEntitlement;
    RecyclerView.Adapter<RecyclerView.ViewHolder> rvPaidAnnualLeaveEntitlementAdapter;
    RecyclerView rvPaidSickLeaveEntitlement;
    RecyclerView.Adapter<RecyclerView.ViewHolder> rvPaidSickLeaveEntitlementAdapter;
    TextView tvViewLeaveBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_employee_job_leave);

        // *** retrieving intent extras ***
        Intent intent = getIntent();
        if (intent != null) {
            // The job arrives as a JSON string under "selectedJobInformation" and is parsed into a
            // JobInformation here.
            if (intent.hasExtra("selectedJobInformation")) {
                String selectedJobInformationJson = intent.getStringExtra("selectedJobInformation");
                try {
                    JSONObject jsonObject = new JSONObject(selectedJobInformationJson);
                    selectedJobInformation = new JobInformation(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, R.string.x_recycler_load_error, Toast.LENGTH_LONG).show();
                finish();
            }

            // The entitlement options are optional; without this extra both lists report zero
            // rows.
            if(intent.hasExtra("leaveEntitlements")){
                leaveEntitlements = new ArrayList<>();
                String leaveEntitlementsJson = intent.getStringExtra("leaveEntitlements");
                // An anonymous TypeToken subclass is needed so Gson keeps the generic
                // List<JSONObject> type that erasure would otherwise drop.
                List<JSONObject> leaveEntitlementJSONObjects = Utils.gson.fromJson(leaveEntitlementsJson, new TypeToken<List<JSONObject>>(){}.getType());
                leaveEntitlements.addAll(leaveEntitlementJSONObjects);

            }
        }


        // *** initiate UI ***
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar);
            actionBarHelper.setUpCustomActionBar(R.layout.view_custom_action_bar, getResources().getColor(R.color.actionBarLightGray));

            actionTitle = actionBarHelper.getActionBarView().findViewById(R.id.tv_action_bar_title);
            // The title starts fully transparent; the scroll listener below fades it in as the
            // page scrolls.
            actionTitle.setAlpha(0);
            View coverView = actionBarHelper.getActionBarView().findViewById(R.id.v_cover);
            coverView.setVisibility(View.GONE);

            // The back action returns the edited job too, so leaving this way keeps the changes
            // just as Save does.
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_left_action, true, R.string.position, R.color.project_main_color, view -> {
                Intent intent1 = new Intent(EditEmployeeJobLeaveActivity.this, EditEmployeeJobActivity.class);
                intent1.putExtra("updatedJob", Utils.createJSONObjectFromClass(selectedJobInformation).toString());
                // With CLEAR_TOP and SINGLE_TOP, an EditEmployeeJobActivity already on the back
                // stack is brought to the front and receives this intent instead of a new copy
                // being created.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
                finish();

            });

            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_title, true, R.string.tab_leave, R.color.colorDarkGray, null);

            // Same hand-back as the left action: serialize the job, return to the job screen, and
            // close this one.
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_right_action, true, R.string.save, R.color.project_main_color, (View.OnClickListener) view -> {
                Intent intent1 = new Intent(EditEmployeeJobLeaveActivity.this, EditEmployeeJobActivity.class);
                intent1.putExtra("updatedJob", Utils.createJSONObjectFromClass(selectedJobInformation).toString());
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
                finish();

            });
            
            // arrowBackDrawable Setup
            actionBarHelper.setDrawableStart(R.id.tv_action_bar_left_action, R.drawable.ic_arrow_left, 20);
        }

        srlEditEmployee = findViewById(R.id.srl_activity_edit_employee_job_leave);
        srlEditEmployee.setOnRefreshListener(this);
        nsvEditEmployee = findViewById(R.id.nsv_activity_edit_employee_job_leave);
        // Cross-fades the page heading and the action bar title based on scroll position, using
        // the first child of the scroll content's LinearLayout.
        nsvEditEmployee.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            TextView tvActionBarLeftActionText = (TextView) ((LinearLayout) v.getChildAt(0)).getChildAt(0);
            // With a measured height of 100 px, scrollY 0 gives alpha 1, scrollY 75 gives 0.25,
            // and scrollY 100 or more clamps to 0.
            float alpha = Math.max((float) ((tvActionBarLeftActionText.getMeasuredHeight() - scrollY) * 1.0f / tvActionBarLeftActionText.getMeasuredHeight()), 0);
            // alpha2 stays 0 while alpha is 0.5 or above, then grows linearly: alpha 0.25 gives
            // 0.5 and alpha 0 gives 1, so the title appears only after the heading is half faded.
            float alpha2 = Math.min(Math.min(alpha, 0.5f) / -0.5f + 1, 1);
            tvActionBarLeftActionText.setAlpha(alpha);
            actionTitle.setAlpha(alpha2);
        });

        tvStatutoryHoliday = findViewById(R.id.tv_activity_edit_employee_job_leave_holiday_type_entitled_stat_holiday);
        tvPublicHoliday = findViewById(R.id.tv_activity_edit_employee_job_leave_holiday_type_entitled_public_holiday);
        // The two holiday rows act as a radio pair: each click sets the job field and moves the
        // tick onto the row that was tapped.
        tvStatutoryHoliday.setOnClickListener(view -> {
            selectedJobInformation.setHol_entitle_type("stat");
            isStatutoryHoliday = true;
            tvStatutoryHoliday.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
            tvPublicHoliday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        });
        tvPublicHoliday.setOnClickListener(view -> {
            selectedJobInformation.setHol_entitle_type("public");
            isStatutoryHoliday = false;
            tvPublicHoliday.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
            tvStatutoryHoliday.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        });

        rvPaidAnnualLeaveEntitlement = findViewById(R.id.rv_activity_edit_employee_job_leave_paid_annual_leave_entitlement);
        rvPaidSickLeaveEntitlement = findViewById(R.id.rv_activity_edit_employee_job_leave_paid_sick_leave_entitlement);

        // The type code picks which job field the adapter reads and writes: "al" for annual leave,
        // "sl" for sick leave.
        rvPaidAnnualLeaveEntitlementAdapter = setupLeaveEntitlementAdapter("al");
        rvPaidAnnualLeaveEntitlement.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvPaidAnnualLeaveEntitlement.setAdapter(rvPaidAnnualLeaveEntitlementAdapter);

        rvPaidSickLeaveEntitlementAdapter = setupLeaveEntitlementAdapter("sl");
        rvPaidSickLeaveEntitlement.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvPaidSickLeaveEntitlement.setAdapter(rvPaidSickLeaveEntitlementAdapter);

        tvViewLeaveBalance = findViewById(R.id.tv_activity_edit_employee_job_leave_view_leave_balance);
        // Only the employee id is passed; the balance screen works from that id alone.
        tvViewLeaveBalance.setOnClickListener(view -> {
            Intent intent1 = new Intent(this, EditEmployeeJobLeaveBalanceActivity.class);
            intent1.putExtra("employeeId", selectedJobInformation.getEmpl_id());
            startActivity(intent1);

        });
        
        // Called once here so the defaults and ticks are in place before the first layout pass.
        onRefresh();
    }

    /**
     * Builds an adapter over the shared leaveEntitlements list; the ticked row is the one whose
     * "value" equals the job's entitlement id for the given type.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> setupLeaveEntitlementAdapter(String type) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Restyles the shared leave-status view holder into a flat, full-width list row:
            // transparent card, zero radius, no margins, and bold dark text.
            private void setupUI(RecyclerView.ViewHolder holder) {
                View view = holder.itemView;
                CardView cvLeaveStatus = view.findViewById(R.id.cv_viewHolder_leave_status);
                RelativeLayout rlLeaveStatus = view.findViewById(R.id.rl_viewHolder_leave_status);
                TextView tvLeaveStatus = view.findViewById(R.id.tv_viewHolder_leave_status);

                ViewGroup.MarginLayoutParams cvMlp = (ViewGroup.MarginLayoutParams) cvLeaveStatus.getLayoutParams();
                cvMlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                cvMlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                cvMlp.setMargins(0, 0, 0, 0);
                cvLeaveStatus.setLayoutParams(cvMlp);
                cvLeaveStatus.setCardBackgroundColor(getResources().getColor(R.color.colorTransparent));
                cvLeaveStatus.setRadius(0);

                ViewGroup.MarginLayoutParams rlMlp = (ViewGroup.MarginLayoutParams) rlLeaveStatus.getLayoutParams();
                rlMlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                rlMlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                rlMlp.setMargins(0, 0, 0, 0);
                rlLeaveStatus.setLayoutParams(rlMlp);
                rlLeaveStatus.setPadding(0, 0, 0, 0);

                // Converts 10 dp to pixels; at a density of 2.0 this gives 20 px of top and bottom
                // padding.
                int paddingPixel = (int) (10 * getResources().getDisplayMetrics().density);
                ViewGroup.LayoutParams tvParams = tvLeaveStatus.getLayoutParams();
                tvParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                tvParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tvLeaveStatus.setLayoutParams(tvParams);
                tvLeaveStatus.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                tvLeaveStatus.setPadding(0, paddingPixel, 0, paddingPixel);
                tvLeaveStatus.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                tvLeaveStatus.setTextColor(getResources().getColor(R.color.colorDarkGray));
                tvLeaveStatus.setTextSize(14);
                tvLeaveStatus.setTypeface(tvLeaveStatus.getTypeface(), Typeface.BOLD);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_leave_status, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                setupUI(holder);

                JsonHelper jsonHelper = new JsonHelper(leaveEntitlements.get(position));
                TextView tv = holder.itemView.findViewById(R.id.tv_viewHolder_leave_status);
                View vBottom = holder.itemView.findViewById(R.id.v_viewHolder_leave_status_bottom);
                int entitlementValue = jsonHelper.getInt("value");
                String display = jsonHelper.getString("display");
                // Stays -1 for a type other than "al" or "sl", so no row gets the tick.
                int selectedLeaveEntitlementId = -1;

                switch (type) {
                    case "al":
                        selectedLeaveEntitlementId = selectedJobInformation.getAl_entitlement_id();
                        break;
                    case "sl":
                        selectedLeaveEntitlementId = selectedJobInformation.getSl_entitlement_id();
                        break;
                }

                // The selected id is captured when the row is bound, so a click has to rebind the
                // rows before the tick can move.
                int finalSelectedLeaveEntitlementId = selectedLeaveEntitlementId;
                holder.itemView.setOnClickListener(view -> {
                    switch (type){
                        case "al":
                            selectedJobInformation.setAl_entitlement_id(entitlementValue);
                            break;
                        case "sl":
                            selectedJobInformation.setSl_entitlement_id(entitlementValue);
                            break;
                    }
                    // Rebinds every row so the old tick is cleared and the new selection is
                    // ticked.
                    notifyDataSetChanged();
                });
                tv.setText(display);
                // A row is ticked when its option value matches the job's stored entitlement id
                // for this list's type.
                if (entitlementValue == finalSelectedLeaveEntitlementId) {
                    Drawable drawable = ContextCompat.getDrawable(EditEmployeeJobLeaveActivity.this, R.drawable.ic_tick);
                    // The tick is tinted only when the drawable resolved; the row still receives
                    // whatever getDrawable returned.
                    if(drawable != null){
                        drawable.setTint(getResources().getColor(R.color.colorPrimary));
                    }
                    tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);

                } else {
                    tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                }

                // A divider follows every row except the last; with three options, rows 0 and 1
                // show it and row 2 hides it.
                if (position < leaveEntitlements.size()-1) {
                    vBottom.setVisibility(View.VISIBLE);

                } else {
                    vBottom.setVisibility(View.GONE);
                }
            }

            @Override
            public int getItemCount() {
                // A missing options extra leaves this list null, and it is treated as having zero
                // rows.
                return leaveEntitlements != null ? leaveEntitlements.size() : 0;
            }
        };
    }


    /**
     * Stops the refresh spinner, fills defaults into the job, and redraws the holiday ticks and
     * both lists from the job's current values.
     */
    private void updateUI() {
        if(srlEditEmployee!=null){
            srlEditEmployee.setRefreshing(false);
        }

        // A null or empty holiday type defaults to statutory, so exactly one holiday row ends up
        // ticked.
        if(selectedJobInformation.getHol_entitle_type() == null || selectedJobInformation.getHol_entitle_type().equals("")){
            selectedJobInformation.setHol_entitle_type("stat");
        }

        // The first entitlement's value becomes the default, when the company has one; else the
        // job keeps none.
        boolean hasEntitlement = leaveEntitlements != null && !leaveEntitlements.isEmpty();
        if(hasEntitlement && (selectedJobInformation.getAl_entitlement_id() == null || selectedJobInformation.getHol_entitle_type().equals(""))){
            int entitlementValue = new JsonHelper(leaveEntitlements.get(0)).getInt("value");
            selectedJobInformation.setAl_entitlement_id(entitlementValue);
        }

        // Sick leave takes its default from the same first option as annual leave, because both
        // lists share one set of options.
        if(hasEntitlement && (selectedJobInformation.getSl_entitlement_id() == null || selectedJobInformation.getHol_entitle_type().equals(""))){
            int entitlementValue = new JsonHelper(leaveEntitlements.get(0)).getInt("value");
            selectedJobInformation.setSl_entitlement_id(entitlementValue);
        }


        // Any type containing "stat" ticks the statutory row; every other value ticks the public
        // holiday row.
        isStatutoryHoliday = selectedJobInformation.getHol_entitle_type().contains("stat");
        tvStatutoryHoliday.setCompoundDrawablesWithIntrinsicBounds(0, 0, isStatutoryHoliday? R.drawable.ic_tick : 0, 0);
        tvPublicHoliday.setCompoundDrawablesWithIntrinsicBounds(0, 0, isStatutoryHoliday? 0 : R.drawable.ic_tick, 0);
        // Both lists are rebound so their ticks follow any entitlement defaults filled in above.
        rvPaidAnnualLeaveEntitlementAdapter.notifyDataSetChanged();
        rvPaidSickLeaveEntitlementAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // connectivity check: any failure counts as offline
        boolean repeatAgain = false;
        // repeatAgain starts as false and the try ends in a break, so isConnected is called a
        // single time on each refresh.
        do {
            try {
                // repeatAgain becomes true only when a network is connected.
                repeatAgain = isConnected();
                break;

            } catch (InterruptedException | IOException e) {
                e.printStackTrace();
            }

        } while (repeatAgain);

        // The UI is rebuilt from the data already held, with nothing fetched, and offline as well.
        if (repeatAgain) {
            if(srlEditEmployee != null){
                srlEditEmployee.setRefreshing(true);
            }
            updateUI();

        } else {
            // When offline, the held data is still shown; then any progress dialog is closed and
            // an alert asks the user to connect to the internet.
            updateUI();
            closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(EditEmployeeJobLeaveActivity.this, null, getString(R.string.make_sure_connect_to_internet));
            if(srlEditEmployee!=null){
                srlEditEmployee.setRefreshing(false);
            }
        }

    }
}
