/*
 * Shows one employee's annual and sick leave balances for a chosen year as two ring charts with
 * figures beside them. onCreate reads the employee id from the intent, builds the views in
 * initializeUISetting, then calls onRefresh, which checks the connection and calls
 * loadEmployeeLeaveBalance. The response fills the shared balance fields and the years list, and
 * reloadEmployeeLeaveBalance then redraws both charts and all labels from those fields. Tapping
 * the year in the action bar opens a picker over the years list, and choosing a year sets
 * currentYear and loads again; a swipe down reruns onRefresh.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.ActionBarHelper;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the swipe listener, so a pull-down gesture calls onRefresh.
 */
public class EditEmployeeJobLeaveBalanceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    // widgets on the view
    ActionBar actionBar;
    TextView actionTitle, actionRight;
    NestedScrollView nsvLeaveBalance;
    SwipeRefreshLayout srlLeaveBalance;
    PieChart pcALPercentage, pcSLPercentage;
    TextView tvALOpenBal, tvALEntitle, tvALTaken, tvALRemain, tvSLOpenBal, tvSLEntitle, tvSLTaken, tvSLRemain;

    // variables
    int employeeId;
    /**
     * Balances for the annual (al) and sick (sl) leave types. They are filled by
     * loadEmployeeLeaveBalance and read by reloadEmployeeLeaveBalance, so a redraw always shows
     * the latest parsed values.
     */
    double alEntitle, alOpen, alTaken, alRemain, slEntitle, slOpen, slTaken, slRemain;

    /**
     * Stays empty until a response carries a non-empty "years" array, so the picker has no rows
     * before the first successful load.
     */
    ArrayList<Integer> years = new ArrayList<>(); // year
    /**
     * Set from the device clock at construction, then changed only by the picker. It is both the
     * year sent with each request and the text of the right action bar item.
     */
    int currentYear = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.US).format(new Date()));     // current system year

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_employee_job_leave_balance);

        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra("employeeId")) {
                employeeId = intent.getIntExtra("employeeId", -1);
            } else {
                // Any intent extra under this key is accepted; without it the user sees an error
                // and the activity is asked to finish.
                DialogHelper.ErrorMessageAlert(this, null, getString(R.string.system_error_try_later));
                finish();
            }
        }
        initializeUISetting();
        // The first load goes through the connectivity check, just like a manual swipe.
        onRefresh();
    }

    private void initializeUISetting() {
        actionBar = getSupportActionBar();
        if (null != actionBar) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar);
            actionBarHelper.setUpCustomActionBar(R.layout.view_custom_action_bar, getResources().getColor(R.color.actionBarLightGray));
            actionTitle = actionBarHelper.getActionBarView().findViewById(R.id.tv_action_bar_title);
            actionRight = actionBarHelper.getActionBarView().findViewById(R.id.tv_action_bar_right_action);
            // The custom title starts fully transparent and fades in only as the content scrolls;
            // see the scroll listener below.
            actionTitle.setAlpha(0.0f);
            actionBarHelper.getActionBarView().findViewById(R.id.v_cover).setVisibility(View.GONE);

            // top action bar
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_left_action, true, R.string.tab_leave, R.color.project_main_color, v -> {
                // When this screen is the only one in its task, the leave screen is opened first
                // so that going back does not leave the app; finish always runs afterwards.
                if (isTaskRoot()) {
                    Intent jobLeaveIntent = new Intent(EditEmployeeJobLeaveBalanceActivity.this, EditEmployeeJobLeaveActivity.class);
                    startActivity(jobLeaveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                finish();
            });
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_title, true, R.string.leave_balance, R.color.colorDarkGray, null);
            // right
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_right_action, true, String.valueOf(currentYear), getResources().getColor(R.color.project_main_color), view -> {
                ArrayList<String> option1Items = new ArrayList<>();
                for (int i = 0; i < years.size(); i++) {
                    option1Items.add(String.valueOf(years.get(i)));
                }
                OptionsPickerView pvCustomOptions = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
                    // Guards the picked index against the years list, which the callback reads at
                    // pick time and a later load can replace.
                    if (years.size() > options1) {
                        currentYear = years.get(options1);
                        actionRight.setText(String.valueOf(currentYear));
                        // Reloads the balances for the newly chosen year without the connectivity
                        // check that onRefresh does.
                        loadEmployeeLeaveBalance();
                    }
                }).setContentTextSize(20).setSelectOptions(0, 1).isRestoreItem(true).isCenterLabel(false).build();
                pvCustomOptions.setPicker(option1Items);
                pvCustomOptions.show();
            });
            actionBarHelper.setDrawableStart(R.id.tv_action_bar_left_action, R.drawable.ic_arrow_left, 20);
        }

        srlLeaveBalance = findViewById(R.id.srl_activity_edit_employee_job_leave_balance);
        srlLeaveBalance.setOnRefreshListener(this);
        srlLeaveBalance.setRefreshing(false);

        nsvLeaveBalance = findViewById(R.id.nsv_activity_edit_employee_job_leave_balance);
        nsvLeaveBalance.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            LinearLayout linearLayout = (LinearLayout) v.getChildAt(0);
            TextView topView = (TextView) linearLayout.getChildAt(0);
            // Fraction of the first child still visible. With height 100 and scrollY 75 this is
            // 0.25, and h is clamped at 0 once the view has scrolled fully away.
            float heightF = 1.0f * (topView.getMeasuredHeight() - scrollY) / topView.getMeasuredHeight();
            float h = Math.max(heightF, 0);
            // Maps h to the title alpha as 1 - min(h, 0.5) / 0.5. For h = 1 it is 0, for h = 0.25
            // it is 0.5, and for h = 0 it is 1, so the title appears only after half of the top
            // view has scrolled off.
            float headAlpha = Math.min(Math.min(h, 0.5f) / -0.5f + 1.0f, 1.0f);
            topView.setAlpha(h);
            actionTitle.setAlpha(headAlpha);
        });

        pcALPercentage = findViewById(R.id.pc_activity_edit_employee_job_leave_balance_al);
        tvALOpenBal = findViewById(R.id.tv_activity_edit_employee_job_leave_balance_al_extra_entitlement);
        tvALEntitle = findViewById(R.id.tv_activity_edit_employee_job_leave_balance_al_entitlement);
        tvALTaken = findViewById(R.id.tv_activity_edit_employee_job_leave_balance_al_taken);
        tvALRemain = findViewById(R.id.tv_activity_edit_employee_job_leave_balance_al_remained);

        pcSLPercentage = findViewById(R.id.pc_activity_edit_employee_job_leave_balance_sl);
        tvSLOpenBal = findViewById(R.id.tv_activity_edit_employee_job_leave_balance_sl_extra_entitlement);
        tvSLEntitle = findViewById(R.id.tv_activity_edit_employee_job_leave_balance_sl_entitlement);
        tvSLTaken = findViewById(R.id.tv_activity_edit_employee_job_leave_balance_sl_taken);
        tvSLRemain = findViewById(R.id.tv_activity_edit_employee_job_leave_balance_sl_remained);
    }

    /**
     * Draws a two-slice ring whose second slice is the given percentage, with that percentage
     * written in the centre. It is called again on every reload, and each call replaces the chart
     * data.
     */
    private void setupPieChart(PieChart pieChart, float percentage) {
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.setRotationEnabled(false);
        pieChart.setDrawHoleEnabled(true);  // 绘制圆心
        pieChart.setDrawCenterText(true);   // 绘制圆心注释
        pieChart.setDrawEntryLabels(false);
        pieChart.setDrawMarkers(false);
        pieChart.setDrawCenterText(true);  //设置中间文字
        // 设置圆孔半径,pieChart中心空心部分的
        pieChart.setHoleRadius(80f);
        // 透明的一圈
        pieChart.setTransparentCircleRadius(85f);
        // The centre text uses the same two-decimal truncation as the labels, so 68.75 shows as
        // 68.75% and 50.0 as 50%.
        pieChart.setCenterText(removeDigital(percentage) + "%");
        pieChart.setCenterTextSize(12f);
        pieChart.setRotationAngle(0);

        ArrayList<PieEntry> yValues = new ArrayList<>();
        // The first slice is the used share and the second is the remaining share. Their sum is
        // 100, which matches the percent mode set above.
        yValues.add(new PieEntry(100 - percentage));
        yValues.add(new PieEntry(percentage));

        PieDataSet dataSet = new PieDataSet(yValues, null);
        dataSet.setDrawValues(false);
        dataSet.setDrawIcons(false);
        // The colours are resource ids resolved through this context, applied in slice order:
        // used, then remaining.
        dataSet.setColors(new int[]{R.color.project_main_color, R.color.colorPrimary}, this);

        PieData pieData = new PieData(dataSet);
        pieChart.setData(pieData);
        // Clears any slice selection left from the previous data.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    private void loadEmployeeLeaveBalance() {
        showLoadingProgressBarWithDialog(this, true, getString(R.string.loading));
        // The callback reports a status; every branch closes the loading dialog, and the swipe
        // spinner is stopped after the switch whatever the outcome.
        VolleyController.getInstance(this).getEmployeeLeaveBalance(employeeId, currentYear, (status, response) -> {
            switch (status) {
                case success:
                    try {
                        JSONObject data = response.getJSONObject("data");
                        if (Utils.checkJsonNotNull(data, "bals")) {
                            JSONArray bals = data.getJSONArray("bals");
                            // Both leave types start at zero, so a type the list lacks, or an
                            // empty list, shows zero. A missing or null "bals" keeps the figures
                            // from the previous load.
                            alOpen = 0;
                            alEntitle = 0;
                            alTaken = 0;
                            alRemain = 0;
                            slOpen = 0;
                            slEntitle = 0;
                            slTaken = 0;
                            slRemain = 0;
                            if (bals.length() > 0) {
                                for (int i = 0; i < bals.length(); i++) {
                                    JSONObject balObj = bals.getJSONObject(i);
                                    JsonHelper balHelper = new JsonHelper(balObj);
                                    // Entries without a "leave_type" object are skipped.
                                    if (Utils.checkJsonNotNull(balObj, "leave_type")) {
                                        JSONObject leaveTypeObj = balObj.getJSONObject("leave_type");
                                        JsonHelper leaveTypeHelper = new JsonHelper(leaveTypeObj);
                                        boolean isEnabled = false, isAnnualLeave = false, isSickLeave = false;
                                        // The flags are read only when both "is_enabled" and
                                        // "is_annual_leave" are present and non-null. Otherwise
                                        // all three stay false and the entry is ignored, even if
                                        // "is_sick_leave" is set.
                                        if (Utils.checkJsonNotNull(leaveTypeObj, "is_enabled") && Utils.checkJsonNotNull(leaveTypeObj, "is_annual_leave")) {
                                            isEnabled = leaveTypeHelper.getBoolean("is_enabled", false);
                                            isAnnualLeave = leaveTypeHelper.getBoolean("is_annual_leave", false);
                                            isSickLeave = leaveTypeHelper.getBoolean("is_sick_leave", false);
                                        }
                                        if (isEnabled) {
                                            double openBal = balHelper.getDouble("open_bal", 0);
                                            double entitlement = balHelper.getDouble("entitlement", 0);
                                            double taken = balHelper.getDouble("taken", 0);
                                            // Annual takes precedence when an entry is flagged
                                            // both annual and sick. A later entry of the same type
                                            // overwrites an earlier one.
                                            if (isAnnualLeave) {
                                                alOpen = openBal;
                                                alEntitle = entitlement;
                                                alTaken = taken;
                                                // Remaining is derived rather than read. For
                                                // example, open 2, entitlement 14 and taken 5 give
                                                // 11.
                                                alRemain = openBal + entitlement - taken;
                                            } else if (isSickLeave) {
                                                slOpen = openBal;
                                                slEntitle = entitlement;
                                                slTaken = taken;
                                                slRemain = openBal + entitlement - taken;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // add years
                        if (data.has("years") && !data.isNull("years")) {
                            JSONArray yearsArr = data.getJSONArray("years");
                            if (yearsArr.length() > 0) {
                                // The list is replaced only when the array has entries; an absent,
                                // null or empty array keeps the previous years for the picker.
                                years = new ArrayList<>();
                                for (int i = 0; i < yearsArr.length(); i++) {
                                    years.add(yearsArr.getInt(i));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        DialogHelper.ErrorMessageAlert(this, null, getString(R.string.system_error_try_later));
                        e.printStackTrace();
                    }
                    // Runs after a parse error as well, so the views show whatever fields were set
                    // before the exception.
                    closeProgressBarWithDialog();
                    reloadEmployeeLeaveBalance();
                    break;
                case fail:
                    closeProgressBarWithDialog();
                    DialogHelper.ErrorMessageAlert(this, response, null);
                    break;
                default:
                    closeProgressBarWithDialog();
                    DialogHelper.ErrorMessageAlert(this, null, getString(R.string.system_error_try_later));
                    break;
            }
            srlLeaveBalance.setRefreshing(false);
        });
    }

    private void reloadEmployeeLeaveBalance() {
        // The percentage is remaining over open plus entitlement. For example, 11 / (2 + 14) * 100
        // = 68.75; a remaining of exactly 0 is drawn as 0%.
        setupPieChart(pcALPercentage, alRemain == 0 ? 0 : (float) (alRemain / (alOpen + alEntitle) * 100));
        tvALOpenBal.setText(removeDigital(alOpen));
        tvALEntitle.setText(removeDigital(alEntitle));
        tvALTaken.setText(removeDigital(alTaken));
        tvALRemain.setText(removeDigital(alRemain));
        setupPieChart(pcSLPercentage, slRemain == 0 ? 0 : (float) (slRemain / (slOpen + slEntitle) * 100));
        tvSLOpenBal.setText(removeDigital(slOpen));
        tvSLEntitle.setText(removeDigital(slEntitle));
        tvSLTaken.setText(removeDigital(slTaken));
        tvSLRemain.setText(removeDigital(slRemain));
    }

    /**
     * Whole numbers print without a decimal part, so 14.0 gives "14". Other values are cut, not
     * rounded, to two places through an int: 7.456 becomes 745, then 7.45. Negative values are cut
     * toward zero.
     */
    private String removeDigital(double input) {
        if ((int) input == input) {
            return String.valueOf((int) input);
        } else {
            int i = (int) (input * 100);
            return String.valueOf(i / 100.00);
        }
    }

    @Override
    public void onRefresh() {
        try {
            // Only a connected network leads to a load.
            if (isConnected()) {
                if (srlLeaveBalance != null) {
                    srlLeaveBalance.setRefreshing(true);
                }
                loadEmployeeLeaveBalance();
                return;
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
        // Reached when offline or when the check throws. Any loading dialog and the spinner are
        // cleared before the connection message.
        closeProgressBarWithDialog();
        DialogHelper.ErrorMessageAlert(this, null, getString(R.string.make_sure_connect_to_internet));
        if (srlLeaveBalance != null) {
            srlLeaveBalance.setRefreshing(false);
        }
    }
}
