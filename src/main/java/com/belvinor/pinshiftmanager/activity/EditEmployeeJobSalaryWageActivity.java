/*
 * Activity screen that edits the pay settings of one job record passed in as JSON: job nature,
 * rate of pay, pay amount, overtime rate and two MPF percentages. onCreate parses the extra into a
 * JobInformation, sets up the custom action bar, the scroll-linked title fade, the tick toggles
 * and the text watchers, and then calls onRefresh, which fills the fields through updateUI. The
 * toggles write into the job object at once, while the four text fields are read back only when
 * one of the two top actions is tapped. Either action then sends the job as JSON back to
 * EditEmployeeJobActivity and finishes this screen.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.ActionBarHelper;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.JobInformation;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the refresh listener so that pulling down the swipe layout re-runs onRefresh, which
 * refills the fields from the job held here.
 */
public class EditEmployeeJobSalaryWageActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener{

    ActionBar actionBar;
    TextView actionTitle;
    /**
     * The job being edited, built once from the intent extra; every click handler and both top
     * actions read and write this same object.
     */
    JobInformation selectedJobInformation;

    SwipeRefreshLayout srlEditEmployee;
    NestedScrollView nsvEditEmployee;

    TextView tvFullTime, tvPartTime;
    /**
     * Mirrors which job-nature option shows the tick; updateUI recomputes it from the job before
     * drawing.
     */
    boolean isFullTime;
    TextView tvMonthly, tvHourly;
    /**
     * Mirrors which rate-of-pay option shows the tick, kept in step the same way as isFullTime.
     */
    boolean isMonthly;
    EditText etPayAmount, etOTCompensation;
    EditText etMPFEmployee, etMPFEmployer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_employee_job_salary_wage);

        Intent intent = getIntent();
        if (intent != null) {
            // The extra carries the whole job as a JSON string, which JobInformation rebuilds from
            // a JSONObject.
            if (intent.hasExtra("selectedJobInformation")) {
                String jsonString = intent.getStringExtra("selectedJobInformation");
                try {
                    JSONObject infoObject = new JSONObject(jsonString);
                    selectedJobInformation = new JobInformation(infoObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                DialogHelper.ErrorMessageAlert(this, null, getString(R.string.system_error_try_later));
                finish();
            }
        }

        //Setup Action Bar
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar);
            // The bar title starts fully transparent and the scroll listener fades it in; the
            // reference is kept in actionTitle for that listener.
            actionBarHelper.setUpCustomActionBar(R.layout.view_custom_action_bar, getResources().getColor(R.color.actionBarLightGray));
            TextView tvTitle = actionBarHelper.getActionBarView().findViewById(R.id.tv_action_bar_title);
            tvTitle.setAlpha(0);
            actionBarHelper.getActionBarView().findViewById(R.id.v_cover).setVisibility(View.GONE);
            actionTitle = tvTitle;

            // The left (back) action saves exactly like the right Save action: it copies the four
            // text fields into the job and returns it, so the back arrow does not discard edits.
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_left_action, true, R.string.position, R.color.project_main_color, v -> {
                // substring(1) drops the leading "$" that the pay watchers always put back; an
                // empty or unfinished rest reads as 0.
                selectedJobInformation.setPay_amount(Utils.parseDoubleOrZero(etPayAmount.getText().toString().substring(1)));
                selectedJobInformation.setOt_pay_rate(Utils.parseDoubleOrZero(etOTCompensation.getText().toString().substring(1)));
                selectedJobInformation.setMpf_employee_vol_percent(Utils.parseDoubleOrZero(etMPFEmployee.getText().toString()));
                selectedJobInformation.setMpf_employer_vol_percent(Utils.parseDoubleOrZero(etMPFEmployer.getText().toString()));
                Intent lastIntent = new Intent(EditEmployeeJobSalaryWageActivity.this, EditEmployeeJobActivity.class);
                lastIntent.putExtra("updatedJob", Utils.createJSONObjectFromClass(selectedJobInformation).toString());
                // CLEAR_TOP with SINGLE_TOP reuses the EditEmployeeJobActivity already on the back
                // stack and hands it this intent, instead of starting a second copy of it.
                lastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(lastIntent);
                finish();
            });
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_title, true, R.string.salary_wage, R.color.colorDarkGray, null);
            // Save copies the same four fields as the left action and returns the job under the
            // same "updatedJob" key.
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_right_action, true, R.string.save, R.color.project_main_color, v -> {
                selectedJobInformation.setPay_amount(Utils.parseDoubleOrZero(etPayAmount.getText().toString().substring(1)));
                selectedJobInformation.setOt_pay_rate(Utils.parseDoubleOrZero(etOTCompensation.getText().toString().substring(1)));
                selectedJobInformation.setMpf_employee_vol_percent(Utils.parseDoubleOrZero(etMPFEmployee.getText().toString()));
                selectedJobInformation.setMpf_employer_vol_percent(Utils.parseDoubleOrZero(etMPFEmployer.getText().toString()));
                Intent newIntent = new Intent(EditEmployeeJobSalaryWageActivity.this, EditEmployeeJobActivity.class);
                newIntent.putExtra("updatedJob", Utils.createJSONObjectFromClass(selectedJobInformation).toString());
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(newIntent);
                finish();
            });
            actionBarHelper.setDrawableStart(R.id.tv_action_bar_left_action, R.drawable.ic_arrow_left, 20);
        }

        srlEditEmployee = findViewById(R.id.srl_activity_edit_employee_job_salary_wage);
        srlEditEmployee.setOnRefreshListener(this);
        nsvEditEmployee = findViewById(R.id.nsv_activity_edit_employee_job_salary_wage);
        nsvEditEmployee.setOnScrollChangeListener((
                (NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    // The scroll view's first child must be a LinearLayout whose first child is
                    // the in-page title TextView, or these casts fail.
                    LinearLayout layout = (LinearLayout) ((NestedScrollView)v).getChildAt(0);
                    final TextView titleTV = (TextView) layout.getChildAt(0);
                    float heightTitle = titleTV.getMeasuredHeight();
                    // The in-page title fades linearly over its own height, and the bar title
                    // stays hidden until the in-page one is half faded. With a height of 100: at
                    // scrollY 0, alpha is 1 and alpha2 is 1 - 2*0.5 = 0. At 50, alpha is 0.5 and
                    // alpha2 is 0. At 75, alpha is 0.25 and alpha2 is 0.5. From 100 on, alpha is 0
                    // and alpha2 is 1.
                    float alpha = Math.max((heightTitle-scrollY) * 1.0f / heightTitle, 0);
                    float alpha2 = 1.0f + 1.0f / (0f - 0.5f) * (Math.min(alpha, 0.5f));
                    float alpha3 = Math.min(alpha2, 1.0f);
                    titleTV.setAlpha(alpha);
                    actionTitle.setAlpha(alpha3);
                }
        ));

        tvFullTime = findViewById(R.id.tv_activity_edit_employee_job_salary_wage_job_nature_full_time);
        tvPartTime = findViewById(R.id.tv_activity_edit_employee_job_salary_wage_job_nature_part_time);
        // Each option writes its code string into the job and moves the tick, so exactly one
        // option of the pair shows it after any click.
        tvFullTime.setOnClickListener(v -> {
            selectedJobInformation.setJob_nature("full_time");
            isFullTime = true;
            tvFullTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
            tvPartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        });
        tvPartTime.setOnClickListener(v -> {
            selectedJobInformation.setJob_nature("part_time");
            isFullTime = false;
            tvPartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
            tvFullTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        });

        tvMonthly = findViewById(R.id.tv_activity_edit_employee_job_salary_wage_rate_of_pay_monthly);
        tvHourly = findViewById(R.id.tv_activity_edit_employee_job_salary_wage_rate_of_pay_hourly);
        // The rate-of-pay pair works like the job-nature pair, storing "monthly" or "hourly".
        tvMonthly.setOnClickListener(v -> {
            selectedJobInformation.setRate_of_pay("monthly");
            isMonthly = true;
            tvMonthly.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
            tvHourly.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        });
        tvHourly.setOnClickListener(v -> {
            selectedJobInformation.setRate_of_pay("hourly");
            isMonthly = false;
            tvHourly.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
            tvMonthly.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        });

        etPayAmount = findViewById(R.id.et_activity_edit_employee_job_salary_wage_pay_amount);
        etOTCompensation = findViewById(R.id.et_activity_edit_employee_job_salary_wage_overtime_compensation);
        etPayAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps a leading "$": any text without it has every "$" removed and one put in
                // front, so "12$5" becomes "$125" with the cursor just after the sign. The save
                // actions rely on this when they call substring(1). The setText call fires this
                // watcher again, but the new text starts with "$", so it stops there.
                if (!s.toString().startsWith("$")) {
                    String replacedString = "$" + s.toString().replace("$", "");
                    etPayAmount.setText(replacedString);
                    Selection.setSelection(etPayAmount.getText(), 1);
                }
            }
        });
        etOTCompensation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same "$" prefix rule as the pay amount field, for the overtime rate.
                if (!s.toString().startsWith("$")) {
                    String replacedString = "$" + s.toString().replace("$", "");
                    etOTCompensation.setText(replacedString);
                    Selection.setSelection(etOTCompensation.getText(), 1);
                }
            }
        });
        etMPFEmployee = findViewById(R.id.et_activity_edit_employee_job_salary_wage_mpf_info_employee);
        etMPFEmployer = findViewById(R.id.et_activity_edit_employee_job_salary_wage_mpf_info_employer);
        etMPFEmployee.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the percentage at 100, so "150" is replaced by "100.0". Re-entry from
                // setText then sees 100, which is not above 100, and stops. Empty text is left
                // alone, and text that cannot be parsed counts as 0, so it is never capped.
                if (s.length() > 0) {
                    double value = Utils.parseDoubleOrZero(s.toString());
                    if (value > 100) {
                        etMPFEmployee.setText(String.valueOf(100.0));
                    }
                }
            }
        });
        etMPFEmployer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same 100 cap as the employee percentage field, for the employer share.
                if (s.length() > 0) {
                    double value = Utils.parseDoubleOrZero(s.toString());
                    if (value > 100) {
                        etMPFEmployer.setText(String.valueOf(100.0));
                    }
                }
            }
        });
        // Called last because updateUI's setText calls run the watchers above, which use field
        // references that must already be assigned.
        onRefresh();
    }

    /**
     * Stops the refresh spinner, fills in defaults for a missing job nature or rate of pay, and
     * then draws every field from the job.
     */
    private void updateUI() {
        if (srlEditEmployee != null)
            srlEditEmployee.setRefreshing(false);

        // An empty or null job nature defaults to "full_time" and a rate of pay to "monthly". This
        // also keeps the contains calls below from seeing null.
        if (selectedJobInformation.getJob_nature() == null || selectedJobInformation.getJob_nature().length() == 0)
            selectedJobInformation.setJob_nature("full_time");
        if (selectedJobInformation.getRate_of_pay() == null || selectedJobInformation.getRate_of_pay().length() == 0)
            selectedJobInformation.setRate_of_pay("monthly");

        // Any job nature containing "full" counts as full time and anything else as part time;
        // only a rate of pay containing "monthly" counts as monthly.
        isFullTime = selectedJobInformation.getJob_nature().contains("full");
        isMonthly = selectedJobInformation.getRate_of_pay().contains("monthly");
        // A null amount is shown as "$0.0"; otherwise the "$" is joined to the value's string
        // form. The text already starts with "$", so the prefix watcher leaves it unchanged.
        String payAmountStr = "$" + (selectedJobInformation.getPay_amount() != null ? selectedJobInformation.getPay_amount() : "0.0");
        String otCompensationStr = "$" + (selectedJobInformation.getOt_pay_rate() != null ? selectedJobInformation.getOt_pay_rate() : "0.0");
        // Null percentages show as 0.0 and are written with String.valueOf, so 5 appears as "5.0".
        double employeeMPFPercentage = selectedJobInformation.getMpf_employee_vol_percent() != null ? selectedJobInformation.getMpf_employee_vol_percent() : 0.0;
        double employerMPFPercentage = selectedJobInformation.getMpf_employer_vol_percent() != null ? selectedJobInformation.getMpf_employer_vol_percent() : 0.0;

        // The two job-nature labels are set from resources through Utils.codeStringToReadString,
        // while the rate-of-pay labels keep their layout text.
        tvFullTime.setText(Utils.codeStringToReadString(this, getResources().getString(R.string.full_time)));
        tvFullTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, isFullTime ? R.drawable.ic_tick : 0, 0);
        tvPartTime.setText(Utils.codeStringToReadString(this, getResources().getString(R.string.part_time)));
        tvPartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, isFullTime ? 0 : R.drawable.ic_tick, 0);
        tvMonthly.setCompoundDrawablesWithIntrinsicBounds(0, 0, isMonthly ? R.drawable.ic_tick : 0, 0);
        tvHourly.setCompoundDrawablesWithIntrinsicBounds(0, 0, isMonthly ? 0 : R.drawable.ic_tick, 0);
        // These setText calls fire the watchers attached in onCreate.
        etPayAmount.setText(payAmountStr);
        etOTCompensation.setText(otCompensationStr);
        etMPFEmployee.setText(String.valueOf(employeeMPFPercentage));
        etMPFEmployer.setText(String.valueOf(employerMPFPercentage));
    }

    /**
     * No data is fetched here: both the connected and the offline branch only redraw from the job
     * held in memory. When connected, the spinner set below is switched off again by updateUI.
     */
    @Override
    public void onRefresh() {
        try {
            // Only a connected network counts as reachable.
            final boolean reachable = isConnected();
            if (reachable) {
                if (srlEditEmployee != null)
                    srlEditEmployee.setRefreshing(true);

                // The fields are filled from the job held here, offline as well.
                updateUI();
            }
            else {
                // Offline, the fields are still filled, then any progress bar is closed, a
                // connection alert is shown and the spinner is stopped.
                updateUI();
                closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(this, null, getString(R.string.make_sure_connect_to_internet));
                if (srlEditEmployee != null)
                    srlEditEmployee.setRefreshing(false);
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
            closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(this, null, getString(R.string.make_sure_connect_to_internet));
            if (srlEditEmployee != null)
                srlEditEmployee.setRefreshing(false);
        }
    }
}
