/*
 * Edits the working-hour part of a job record that arrives as a JSON string extra: hours per day
 * and per week, meal hours, whether the meal is paid, and rest days per week. onCreate parses the
 * extra into selectedJobInformation and wires the action bar, the scroll fade and four clamping
 * text watchers. It then calls onRefresh, which fills the form through updateUI. Either top action
 * copies the four text fields back into the model, serialises it with
 * Utils.createJSONObjectFromClass and hands it to EditEmployeeJobActivity under the extra
 * "updatedJob".
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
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
 * Implements OnRefreshListener so that pulling the swipe layout reruns onRefresh, which refills
 * the form from selectedJobInformation.
 */
public class EditEmployeeJobWorkingHourActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    ActionBar actionBar;
    TextView actionTitle;

    SwipeRefreshLayout srlEditEmployeeJobWorkingHour;
    NestedScrollView nsvEditEmployeeJobWorkingHour;

    EditText etWorkingHourPerDay;
    EditText etWorkingHourPerWeek;

    SwitchCompat scMealWithPay;
    EditText etMealHour;

    EditText etRestDay;

    /**
     * Job being edited, built from the intent extra. updateUI, the switch listener and both
     * action-bar handlers all read or change this one object in place.
     */
    JobInformation selectedJobInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_employee_job_working_hour);

        // A JSON error only prints the stack trace. A missing extra shows an error dialog and
        // requests finish(), but finish() does not return from onCreate, so the setup below still
        // runs.
        Intent receiveIntent = getIntent();
        if (receiveIntent != null) {
            if (receiveIntent.hasExtra("selectedJobInformation")) {
                String selectedJobInformationString = receiveIntent.getStringExtra("selectedJobInformation");

                try {
                    JSONObject temp = new JSONObject(selectedJobInformationString);
                    selectedJobInformation = new JobInformation(temp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                DialogHelper.ErrorMessageAlert(this, null,
                        getString(R.string.system_error_try_later));
                EditEmployeeJobWorkingHourActivity.this.finish();
            }
        }

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar);
            actionBarHelper.setUpCustomActionBar(R.layout.view_custom_action_bar,
                    getResources().getColor(R.color.actionBarLightGray));

            actionTitle = actionBarHelper.getActionBarView().findViewById(R.id.tv_action_bar_title);
            actionTitle.setAlpha(0f);
            actionBarHelper.getActionBarView().findViewById(R.id.v_cover).setVisibility(View.GONE);

            // The left action stores the edits and hands the job back exactly as Save does, so
            // leaving by this button keeps what was typed. Each text goes through
            // Utils.parseDoubleOrZero before it is stored.
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_left_action, true,
                    R.string.position, R.color.project_main_color, (View.OnClickListener) view -> {
                        selectedJobInformation.setWork_hr_per_day(Utils.parseDoubleOrZero(etWorkingHourPerDay.getText().toString()));
                        selectedJobInformation.setWork_hr_per_week(Utils.parseDoubleOrZero(etWorkingHourPerWeek.getText().toString()));
                        selectedJobInformation.setMeal_hour(Utils.parseDoubleOrZero(etMealHour.getText().toString()));
                        selectedJobInformation.setRest_day_per_week(Utils.parseDoubleOrZero(etRestDay.getText().toString()));

                        Intent _intent = new Intent(EditEmployeeJobWorkingHourActivity.this, EditEmployeeJobActivity.class);
                        _intent.putExtra("updatedJob", Utils.createJSONObjectFromClass(selectedJobInformation).toString());
                        // With CLEAR_TOP and SINGLE_TOP, if EditEmployeeJobActivity is already in
                        // the back stack, everything above it is removed. A standard-mode instance
                        // then receives this intent in onNewIntent instead of being recreated.
                        _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(_intent);
                        finish();
                    });
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_title, true,
                    R.string.working_hour, R.color.colorDarkGray, null);
            // Save follows the same steps as the left action. Nothing is sent over the network
            // here; the job only goes back as the "updatedJob" JSON string.
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_right_action, true,
                    R.string.save, R.color.project_main_color, (View.OnClickListener) view -> {
                        selectedJobInformation.setWork_hr_per_day(Utils.parseDoubleOrZero(etWorkingHourPerDay.getText().toString()));
                        selectedJobInformation.setWork_hr_per_week(Utils.parseDoubleOrZero(etWorkingHourPerWeek.getText().toString()));
                        selectedJobInformation.setMeal_hour(Utils.parseDoubleOrZero(etMealHour.getText().toString()));
                        selectedJobInformation.setRest_day_per_week(Utils.parseDoubleOrZero(etRestDay.getText().toString()));

                        Intent _intent = new Intent(EditEmployeeJobWorkingHourActivity.this, EditEmployeeJobActivity.class);
                        _intent.putExtra("updatedJob", Utils.createJSONObjectFromClass(selectedJobInformation).toString());
                        _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(_intent);
                        finish();
                    });
            actionBarHelper.setDrawableStart(R.id.tv_action_bar_left_action, R.drawable.ic_arrow_left, 20);
        }

        srlEditEmployeeJobWorkingHour = findViewById(R.id.srl_activity_edit_employee_job_working_hour);
        srlEditEmployeeJobWorkingHour.setOnRefreshListener(EditEmployeeJobWorkingHourActivity.this);

        nsvEditEmployeeJobWorkingHour = findViewById(R.id.nsv_activity_edit_employee_job_working_hour);
        // Fades the in-page title out and the action bar title in while scrolling
        nsvEditEmployeeJobWorkingHour.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            LinearLayout linearLayout = (LinearLayout) v.getChildAt(0);
            TextView aView_title = (TextView) linearLayout.getChildAt(0);
            // Take a 100 px title. At scrollY 0, toolBarAlpha is 1 and actionBarAlpha is 0. At
            // scrollY 50 they are 0.5 and 0, at 75 they are 0.25 and 0.5, and at 100 or more they
            // are 0 and 1. The bar title only starts to appear once the page title is half faded,
            // and the max with 0 keeps alpha from going negative.
            float toolBarAlpha = Math.max(1F * (aView_title.getMeasuredHeight() - scrollY) / aView_title.getMeasuredHeight(), 0F);
            float actionBarAlpha = Math.min(Math.min(toolBarAlpha, 0.5f) / -0.5f + 1f, 1f);
            aView_title.setAlpha(toolBarAlpha);
            actionTitle.setAlpha(actionBarAlpha);
        });

        etWorkingHourPerDay = findViewById(R.id.et_activity_edit_employee_job_working_hour_working_hour_per_day);
        etWorkingHourPerWeek = findViewById(R.id.et_activity_edit_employee_job_working_hour_working_hour_per_week);

        etWorkingHourPerDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps hours per day at 24, so typing 25 replaces the text with "24.0". That
                // replacement fires this watcher again, but 24.0 is not above 24, so it stops.
                // Empty text is skipped so the field can be cleared.
                if (s.length() > 0 && Utils.parseDoubleOrZero(s.toString()) > 24) {
                    etWorkingHourPerDay.setText(String.valueOf(24.0));
                }
            }
        });
        etWorkingHourPerWeek.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same clamp, with a weekly ceiling of 168, which is 24 × 7 hours.
                if (s.length() > 0 && Utils.parseDoubleOrZero(s.toString()) > 168) {
                    etWorkingHourPerWeek.setText(String.valueOf(168.0));
                }
            }
        });

        scMealWithPay = findViewById(R.id.sc_activity_edit_employee_job_working_hour_meal_break);
        // Unlike the text fields, the paid-meal flag goes into the model on every toggle. This
        // includes a state change made by setChecked in updateUI, which writes back the value it
        // just read.
        scMealWithPay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            selectedJobInformation.setMeal_is_with_pay(isChecked);
        });
        etMealHour = findViewById(R.id.et_activity_edit_employee_job_working_hour_meal_hour);

        etRestDay = findViewById(R.id.et_activity_edit_employee_job_working_hour_rest_day);

        etMealHour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Meal hours share the daily ceiling of 24.
                if (s.length() > 0 && Utils.parseDoubleOrZero(s.toString()) > 24) {
                    etMealHour.setText(String.valueOf(24.0));
                }
            }
        });
        etRestDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rest days are capped at 7, so an entry of 7.5 becomes "7.0".
                if (s.length() > 0 && Utils.parseDoubleOrZero(s.toString()) > 7) {
                    etRestDay.setText(String.valueOf(7.0));
                }
            }
        });

        // Called last, because updateUI writes into every view looked up above.
        onRefresh();
    }

    /**
     * Stops the spinner and copies the model into the form, using 0.0 for a missing number and
     * false for a missing flag. String.valueOf on a Double shows 8 as "8.0". Setting the text runs
     * the watchers, so a stored 30 hours per day shows as "24.0" and is saved that way on leaving.
     */
    private void updateUI() {
        if (srlEditEmployeeJobWorkingHour != null)
            srlEditEmployeeJobWorkingHour.setRefreshing(false);

        Double work_hr_per_day = selectedJobInformation.getWork_hr_per_day() != null ?
                selectedJobInformation.getWork_hr_per_day() : 0.0;
        Double work_hr_per_week = selectedJobInformation.getWork_hr_per_week() != null ?
                selectedJobInformation.getWork_hr_per_week() : 0.0;
        boolean meal_is_with_pay = selectedJobInformation.getMeal_is_with_pay() != null ?
                selectedJobInformation.getMeal_is_with_pay() : false;
        Double meal_hour = selectedJobInformation.getMeal_hour() != null ?
                selectedJobInformation.getMeal_hour() : 0.0;
        Double rest_day_per_week = selectedJobInformation.getRest_day_per_week() != null ?
                selectedJobInformation.getRest_day_per_week() : 0.0;

        etWorkingHourPerDay.setText(String.valueOf(work_hr_per_day));
        etWorkingHourPerWeek.setText(String.valueOf(work_hr_per_week));
        scMealWithPay.setChecked(meal_is_with_pay);
        etMealHour.setText(String.valueOf(meal_hour));
        etRestDay.setText(String.valueOf(rest_day_per_week));
    }

    @Override
    public void onRefresh() {
        // Connectivity check: only a connected network counts as online.
        boolean has_internet = false;
        try {
            // isConnected comes from BaseActivity and may throw. Either exception leaves
            // has_internet false, so the offline branch runs.
            if (isConnected()) {
                has_internet = true;
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }

        if (has_internet) {
            // Nothing is fetched, so the spinner is on only until updateUI switches it off.
            if (srlEditEmployeeJobWorkingHour != null)
                srlEditEmployeeJobWorkingHour.setRefreshing(true);

            updateUI();
        } else {
            // When offline, the form still shows the job held here, as nothing is fetched. Any
            // progress dialog is closed before the error dialog opens.
            updateUI();
            closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(this, null,
                    getString(R.string.make_sure_connect_to_internet));

            if (srlEditEmployeeJobWorkingHour != null)
                srlEditEmployeeJobWorkingHour.setRefreshing(false);
        }
    }

}
