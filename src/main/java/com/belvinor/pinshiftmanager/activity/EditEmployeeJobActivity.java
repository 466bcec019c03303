/*
 * Screen for creating or editing one job record of an employee. The employee, the job and the
 * leave entitlements arrive as JSON strings in the launching intent and are parsed into fields. A
 * job card is filled from the held JobInformation, and the user can pick effective and probation
 * end dates. The job is handed as a JSON snapshot to separate salary, working-hour and leave
 * screens. onRefresh only checks connectivity through isConnected and redraws from the held state.
 * Saving copies the typed title into the job, then sends a create or edit request through
 * VolleyController according to the "type" extra, and on success returns to EditEmployeeActivity.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.fragment.DatePickerFragment;
import com.belvinor.pinshiftmanager.helper.ActionBarHelper;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.EmployeeSearch;
import com.belvinor.pinshiftmanager.model.JobInformation;
import com.belvinor.pinshiftmanager.networking.VolleyController;
import com.belvinor.pinshiftmanager.view.ResignPanel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditEmployeeJobActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        DatePickerFragment.OnDateSetListener {

    TextView tvJobTitle;
    TextView tvEffectiveDate;
    TextView tvProbationEndDate;
    TextView tvSalaryWage;
    TextView tvWorkingHour;
    TextView tvLeave;
    TextView tvResign;
    EditText etNewJobTitle;
    SwipeRefreshLayout srlEditEmployee;
    NestedScrollView nsvEditEmployee;

    ActionBar actionBar;
    TextView actionTitle;
    /**
     * The date view whose picker was opened last; onDateSet writes the chosen text into it, so
     * each click listener assigns it before showing the picker.
     */
    TextView tvClicked;
    /**
     * Holds "create" or "edit" from the intent. It decides how the job is built in onCreate and
     * which request saveJob sends, so the launching intent must supply it.
     */
    String type;
    EmployeeSearch currentEmployee;
    /**
     * The job being edited. Date picks, the resign panel, onNewIntent and saveJob all read or
     * replace this one object, and the sub-screens receive it serialised.
     */
    JobInformation selectedJobInformation;
    /**
     * Stays null when the intent has no "leaveEntitlements" extra. It is only passed on to the
     * leave screen as JSON.
     */
    ArrayList<JSONObject> leaveEntitlements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_employee_job);

        // read type, current employee, job and leave entitlements from the intent
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("type")) {
                type = intent.getStringExtra("type");
            }
            if (intent.hasExtra("currentEmployee")) {
                String currentEmployeeStr = intent.getStringExtra("currentEmployee");
                try {
                    JSONObject jsonObject = new JSONObject(currentEmployeeStr);
                    currentEmployee = new EmployeeSearch(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only an "edit" launch that carries a job parses that job. Every other case builds a
            // fresh, non-current job for the employee, dated from the first ten characters of the
            // employee's created_at. That branch relies on currentEmployee having been parsed
            // above.
            if (type != null && type.equals("edit") && intent.hasExtra("selectedJobInformation")) {
                String selectedJobInformationStr = intent.getStringExtra("selectedJobInformation");
                try {
                    JSONObject jsonObject = new JSONObject(selectedJobInformationStr);
                    selectedJobInformation = new JobInformation(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                selectedJobInformation = new JobInformation();
                selectedJobInformation.setEmpl_id(currentEmployee.getId());
                selectedJobInformation.setIs_current_job(false);
                selectedJobInformation.setEmpl_eff_date(currentEmployee.getCreated_at().substring(0, 10));
            }
            if (intent.hasExtra("leaveEntitlements")) {
                leaveEntitlements = new ArrayList<>();
                String leaveEntitlementsStr = intent.getStringExtra("leaveEntitlements");
                // The anonymous TypeToken subclass keeps the List<JSONObject> element type, which
                // a plain class literal would lose to erasure.
                List<JSONObject> entitlements = Utils.gson.fromJson(leaveEntitlementsStr,
                        new TypeToken<List<JSONObject>>() {}.getType());
                leaveEntitlements.addAll(entitlements);
            }
        }

        actionBar = getSupportActionBar();
        // setup custom action bar
        if (actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar);
            actionBarHelper.setUpCustomActionBar(
                    R.layout.view_custom_action_bar,
                    getResources().getColor(R.color.actionBarLightGray)
            );

            // get action bar title text view
            actionTitle = actionBarHelper.getActionBarView().findViewById(R.id.tv_action_bar_title);
            // The action bar title starts invisible; the scroll listener below fades it in as the
            // header title scrolls away.
            actionTitle.setAlpha(0);

            // default title is current employee's name
            String title = "";
            if (currentEmployee != null) {
                title = currentEmployee.getDisplay_name();
            }
            // hide cover view
            actionBarHelper.getActionBarView().findViewById(R.id.v_cover).setVisibility(View.GONE);

            // custom actions bar back button
            actionBarHelper.setTopActionBarItem(
                    R.id.tv_action_bar_left_action,
                    true, title,
                    getResources().getColor(R.color.project_main_color),
                    v -> {
                        // When this screen is the only activity in its task, finishing would leave
                        // nothing behind it. In that case back opens TabBarActivity on the
                        // employee tab instead.
                        if (isTaskRoot()) {
                            Intent home = new Intent(this, TabBarActivity.class);
                            home.putExtra("fragment", "employee");
                            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(home);
                        } else {
                            finish();
                        }
                    });

            // custom actions bar title
            actionBarHelper.setTopActionBarItem(
                    R.id.tv_action_bar_title,
                    true, R.string.position,
                    R.color.colorDarkGray,
                    null);

            // custom actions bar save button
            actionBarHelper.setTopActionBarItem(
                    R.id.tv_action_bar_right_action,
                    true, R.string.save,
                    R.color.project_main_color,
                    v -> saveJob());

            actionBarHelper.setDrawableStart(R.id.tv_action_bar_left_action, R.drawable.ic_arrow_left, 20);
        }

        // initialize swipe refresh layout
        srlEditEmployee = findViewById(R.id.srl_activity_edit_employee_job);
        srlEditEmployee.setOnRefreshListener(this);

        // scrolling
        nsvEditEmployee = findViewById(R.id.nsv_activity_edit_employee_job);
        nsvEditEmployee.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Assumes the layout's scroll view wraps a LinearLayout whose first child is the
            // header TextView.
            LinearLayout linearLayout = (LinearLayout) v.getChildAt(0);
            // header title
            TextView tvHeaderTitle = (TextView) linearLayout.getChildAt(0);
            // calculate the transparency
            float tvAlpha = (tvHeaderTitle.getMeasuredHeight() - scrollY) * 1.0f / tvHeaderTitle.getMeasuredHeight();
            tvAlpha = Math.max(tvAlpha, 0.0f);
            final float clampedAlpha = (tvAlpha < 0.5f) ? tvAlpha : 0.5f;
            float currentAlpha = (1.0f + (clampedAlpha / -0.5f));
            currentAlpha = Math.min(currentAlpha, 1.0f);
            // set current alpha
            tvHeaderTitle.setAlpha(tvAlpha);
            actionTitle.setAlpha(currentAlpha);
        });

        // employee job card
        tvJobTitle = findViewById(R.id.tv_activity_edit_employee_job_name);
        tvEffectiveDate = findViewById(R.id.tv_activity_edit_employee_job_effective_date);
        tvProbationEndDate = findViewById(R.id.tv_activity_edit_employee_job_end_date);
        // effective date
        tvEffectiveDate.setOnClickListener(v -> {
            tvClicked = tvEffectiveDate;
            // The "effective" or "end" tag comes back as the type argument of onDateSet, which
            // uses it to choose the job field to set.
            DatePickerFragment datePickerFragment = new DatePickerFragment("effective");
            datePickerFragment.show(getSupportFragmentManager(), "datePicker");
            datePickerFragment.setOnDateSetListener(this);
        });
        // probation end date
        tvProbationEndDate.setOnClickListener(v -> {
            tvClicked = tvProbationEndDate;
            DatePickerFragment datePickerFragment = new DatePickerFragment("end");
            datePickerFragment.show(getSupportFragmentManager(), "datePicker");
            datePickerFragment.setOnDateSetListener(this);
        });
        // job title
        etNewJobTitle = findViewById(R.id.et_activity_edit_employee_job_name);
        // salary and wage
        tvSalaryWage = findViewById(R.id.tv_activity_edit_employee_job_salary_wage);
        tvWorkingHour = findViewById(R.id.tv_activity_edit_employee_job_working_hour);
        tvLeave = findViewById(R.id.tv_activity_edit_employee_job_leave);
        tvSalaryWage.setOnClickListener(v -> {
            // The sub-screen gets a JSON copy of the job. Its edits reach this screen only if an
            // intent carrying "updatedJob" is delivered to onNewIntent.
            Intent salaryWage = new Intent(this, EditEmployeeJobSalaryWageActivity.class);
            salaryWage.putExtra("selectedJobInformation",
                    Utils.createJSONObjectFromClass(selectedJobInformation).toString());
            startActivity(salaryWage);
        });
        // working hour
        tvWorkingHour.setOnClickListener(v -> {
            Intent workingHour = new Intent(this, EditEmployeeJobWorkingHourActivity.class);
            workingHour.putExtra("selectedJobInformation",
                    Utils.createJSONObjectFromClass(selectedJobInformation).toString());
            startActivity(workingHour);
        });
        // leave
        tvLeave.setOnClickListener(v -> {
            Intent leave = new Intent(this, EditEmployeeJobLeaveActivity.class);
            leave.putExtra("selectedJobInformation",
                    Utils.createJSONObjectFromClass(selectedJobInformation).toString());
            leave.putExtra("leaveEntitlements", Utils.gson.toJson(leaveEntitlements));
            startActivity(leave);
        });
        tvResign = findViewById(R.id.tv_activity_edit_employee_job_resign);
        tvResign.setOnClickListener(this::showResignPanel);

        // Called last so that every view used by updateUI has already been looked up.
        onRefresh();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Replaces the held job, but the views are not redrawn here; they show the new values
            // on the next onRefresh. If parsing fails, the previous job is kept.
            if (intent.hasExtra("updatedJob")) {
                String updatedJobStr = intent.getStringExtra("updatedJob");
                try {
                    JSONObject updatedJobObj = new JSONObject(updatedJobStr);
                    selectedJobInformation = new JobInformation(updatedJobObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * update UI
     * */
    private void updateUI() {
        // disable the refresh indicator
        if (srlEditEmployee != null) {
            srlEditEmployee.setRefreshing(false);
        }

        String displayNameStr = currentEmployee.getDisplay_name();
        // Falls back to the employee's created_at prefix, the same default used when a new job is
        // built in onCreate.
        String jobEffectiveDateStr = selectedJobInformation.getEmpl_eff_date() != null ?
                selectedJobInformation.getEmpl_eff_date() :
                currentEmployee.getCreated_at().substring(0, 10);
        String jobEndDateStr = selectedJobInformation.getProbation_end_date();
        String jobTitleStr = selectedJobInformation.getPosition();

        // default title is current employee's display name
        actionTitle.setText(displayNameStr);
        // default job title
        tvJobTitle.setText(
                jobTitleStr != null ? jobTitleStr : getResources().getString(R.string.position));
        // effective date
        tvEffectiveDate.setText(jobEffectiveDateStr);
        // end date
        tvProbationEndDate.setText(
                jobEndDateStr != null && jobEndDateStr.length() > 0 ? jobEndDateStr : "              ");

        // current job title
        etNewJobTitle.setText(jobTitleStr);
    }

    /**
     * show resign panel
     * */
    private void showResignPanel(View view) {
        QMUIBottomSheet resignBottomSheet = new QMUIBottomSheet(view.getContext());
        resignBottomSheet.addContentView(R.layout.bottom_sheet_employee_job_resign_terminate);
        resignBottomSheet.getRootView().setBackgroundColor(getResources().getColor(R.color.colorTransparent));

        ResignPanel resignPanel = new ResignPanel(this, resignBottomSheet);
        resignPanel.setCurrentEmployee(currentEmployee);
        resignPanel.setSelectedJobInformation(selectedJobInformation);
        resignPanel.setOnConfirmClickListener(v -> {
            // Takes back the job the panel changed, closes the sheet and refreshes, so the card
            // shows the panel's result.
            selectedJobInformation = resignPanel.getSelectedJobInformation();
            resignBottomSheet.dismiss();
            this.onRefresh();
        });
        // Called after the setters, so the panel starts from the employee and job already given to
        // it.
        resignPanel.initializeSetting();

        resignBottomSheet.show();
    }

    /**
     * save job
     * */
    private void saveJob() {
        String newJobTitle = etNewJobTitle.getText().toString();
        // The typed title enters the job only here, just before the request is sent.
        selectedJobInformation.setPosition(newJobTitle);

        showLoadingProgressBarWithDialog(this, true, getResources().getString(R.string.loading));
        VolleyController.MyCallBack callback = (status, response) -> {
            switch (status) {
                case success:
                    closeProgressBarWithDialog();
                    FancyToast.makeText(this,
                            getString(R.string.succeeded),
                            40000,
                            FancyToast.SUCCESS, false).show();
                    Intent back = new Intent(this, EditEmployeeActivity.class);
                    back.putExtra("message", "success");
                    // CLEAR_TOP with SINGLE_TOP removes activities above an existing
                    // EditEmployeeActivity and reuses it. The "message" extra then arrives through
                    // its onNewIntent rather than a fresh instance, and this screen also finishes.
                    back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(back);
                    finish();
                    break;

                case fail:
                    closeProgressBarWithDialog();
                    // A fail status shows the server response; any other non-success status gets a
                    // generic try-later message.
                    DialogHelper.ErrorMessageAlert(this, response, null);
                    break;

                default:
                    closeProgressBarWithDialog();
                    DialogHelper.ErrorMessageAlert(this, null, getString(R.string.system_error_try_later));
                    break;
            }
        };

        // request to create or edit job
        switch (type) {
            case "create":
                VolleyController.getInstance(this).createJob(
                        currentEmployee.getId(),
                        selectedJobInformation,
                        callback);
                break;

            case "edit":
                VolleyController.getInstance(this).editJob(
                        currentEmployee.getId(),
                        selectedJobInformation.getId(),
                        selectedJobInformation,
                        callback);
                break;
        }
    }

    /**
     * swipe down to refresh
     * */
    @Override
    public void onRefresh() {
        try {
            // Only a connected network counts as online.
            boolean internet = isConnected();
            if (internet) {
                if (srlEditEmployee != null) {
                    srlEditEmployee.setRefreshing(true);
                }
                // The online path redraws and returns; updateUI itself stops the refresh spinner
                // that was just started.
                updateUI();
                return;
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
        // Reached when offline or when the check throws. The job held here is still shown.
        updateUI();
        closeProgressBarWithDialog();
        DialogHelper.ErrorMessageAlert(this, null,
                getString(R.string.make_sure_connect_to_internet));
        // disable the refresh indicator
        if (srlEditEmployee != null) {
            srlEditEmployee.setRefreshing(false);
        }
    }

    /**
     * date set
     * */
    @Override
    public void onDateSet(DatePicker view, String type, int year, int month, int dayOfMonth) {
        // The picker's month is zero-based. A month of 2 and a day of 5 become "03" and "05",
        // giving year-03-05.
        int monthOfYear = month + 1;
        String monthStr = monthOfYear > 9 ? String.valueOf(monthOfYear) : "0" + monthOfYear;
        String dayStr = dayOfMonth > 9 ? String.valueOf(dayOfMonth) : "0" + dayOfMonth;

        String dateStr = year + "-" + monthStr + "-" + dayStr;
        // A -1 in any component means the date was cleared. The view then shows spaces and the job
        // field is set to null. The check uses the raw month, before the +1 above.
        if (year == -1 || month == -1 || dayOfMonth == -1) {
            dateStr = null;
        }
        tvClicked.setText(dateStr != null ? dateStr : "              ");

        // save date
        if (selectedJobInformation != null) {
            // The tag given when the picker was created chooses the field. An unknown tag changes
            // only the displayed text, not the job.
            switch (type) {
                case "effective":
                    selectedJobInformation.setEmpl_eff_date(dateStr);
                    break;
                case "end":
                    selectedJobInformation.setProbation_end_date(dateStr);
                    break;
            }
        }
    }
}
