/*
 * Sets the mobile-app username and password of one employee. The employee is identified by an id
 * passed in the intent, along with their name and current username. onCreate sets up the action
 * bar and scroll fade, then onRefresh fills the username from the extra and always empties the
 * password. Save sends the id and both texts through VolleyController.saveEmplsUsernameNPassword.
 * On success the screen returns to EditEmployeeActivity with message "success"; otherwise it stays
 * open and shows an error.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.ActionBarHelper;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.io.IOException;

public class EditEmployeeMobileLoginActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    ActionBar actionBar;
    TextView actionTitle;

    SwipeRefreshLayout srlEditEmployee;
    NestedScrollView nsvEditEmployee;

    EditText etUsername;
    EditText etPassword;

    /**
     * Stays null when the extra is absent. If the extra is present but not an int, getIntExtra
     * gives -1. The value goes to the save call as it is.
     */
    Integer employeeId;
    String employeeName;
    String employeeUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_employee_mobile_login);

        Intent receiveIntent = getIntent();
        if (receiveIntent != null) {
            if (receiveIntent.hasExtra("employeeId")) {
                // Each extra is read only if present, so a missing one leaves its field null
                // rather than overwriting it.
                employeeId = receiveIntent.getIntExtra("employeeId", -1);
            }
            if (receiveIntent.hasExtra("employeeName")) {
                employeeName = receiveIntent.getStringExtra("employeeName");
            }
            if (receiveIntent.hasExtra("employeeUsername")) {
                employeeUsername = receiveIntent.getStringExtra("employeeUsername");
            }
        }

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar);
            actionBarHelper.setUpCustomActionBar(R.layout.view_custom_action_bar,
                    getResources().getColor(R.color.actionBarLightGray));

            actionTitle = actionBarHelper.getActionBarView().findViewById(R.id.tv_action_bar_title);
            actionTitle.setAlpha(0f);
            // Defaults to an empty string, because the name becomes the left action's label here
            // and the title text in onRefresh.
            employeeName = employeeName == null ? "" : employeeName;
            actionBarHelper.getActionBarView().findViewById(R.id.v_cover).setVisibility(View.GONE);

            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_left_action, true,
                    employeeName, Integer.valueOf(getResources().getColor(R.color.project_main_color)),
                    (View.OnClickListener) view -> {
                        // When this is the only activity in its task, finishing would leave
                        // nothing behind it. The tab screen is therefore started on the employee
                        // tab in a new task first.
                        if(isTaskRoot()){
                            startActivity(new Intent(EditEmployeeMobileLoginActivity.this, TabBarActivity.class).putExtra("fragment", "employee")
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                        EditEmployeeMobileLoginActivity.this.finish();
                    });

            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_title, true,
                    R.string.position, R.color.colorDarkGray, null);

            // Only Save runs the network call. The left action finishes without sending, so any
            // typed values are dropped.
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_right_action, true,
                    R.string.save, R.color.project_main_color, (View.OnClickListener) view -> {

                        saveUsernamePassword();

                    });
            actionBarHelper.setDrawableStart(R.id.tv_action_bar_left_action, R.drawable.ic_arrow_left, 20);

        }

        srlEditEmployee = findViewById(R.id.srl_activity_edit_employee);
        srlEditEmployee.setOnRefreshListener(EditEmployeeMobileLoginActivity.this);

        nsvEditEmployee = findViewById(R.id.nsv_activity_edit_employee);
        // Fades the in-page title out and the action bar title in while scrolling
        nsvEditEmployee.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            LinearLayout linearLayout = (LinearLayout) v.getChildAt(0);
            TextView aView_title = (TextView) linearLayout.getChildAt(0);
            // Worked numbers with a 100 px title: at scrollY 50 the page title has alpha 0.5 and
            // the bar title 0. At scrollY 100 or more they are 0 and 1.
            float toolBarAlpha = Math.max(1F * (aView_title.getMeasuredHeight() - scrollY) / aView_title.getMeasuredHeight(), 0F);
            float actionBarAlpha = Math.min(Math.min(toolBarAlpha, 0.5f) / -0.5f + 1f, 1f);
            aView_title.setAlpha(toolBarAlpha);
            actionTitle.setAlpha(actionBarAlpha);
        });

        etUsername = findViewById(R.id.et_activity_edit_employee_employee_app_username);
        etPassword = findViewById(R.id.et_activity_edit_employee_employee_app_password);

        onRefresh();
    }

    private void saveUsernamePassword() {
        // The loading dialog opens before the request, and each branch of the callback closes it
        // first, so no status leaves it open.
        showLoadingProgressBarWithDialog(EditEmployeeMobileLoginActivity.this, true, getResources().getString(R.string.loading));
        VolleyController.getInstance(EditEmployeeMobileLoginActivity.this)
                .saveEmplsUsernameNPassword(employeeId, etUsername.getText().toString(), etPassword.getText().toString(),
                        (status, response) -> {
                            switch (status) {
                                case success:
                                    closeProgressBarWithDialog();
                                    FancyToast.makeText(EditEmployeeMobileLoginActivity.this,
                                            getResources().getString(R.string.update_success), 50000, FancyToast.SUCCESS,
                                            false).show();
                                    // CLEAR_TOP with SINGLE_TOP lets an EditEmployeeActivity
                                    // already below this screen receive "success" in onNewIntent
                                    // rather than a new copy being stacked.
                                    Intent _intent = new Intent(EditEmployeeMobileLoginActivity.this, EditEmployeeActivity.class);
                                    _intent.putExtra("message", "success");
                                    _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(_intent);
                                    EditEmployeeMobileLoginActivity.this.finish();
                                    break;
                                case fail:
                                    closeProgressBarWithDialog();
                                    // A fail status shows the response from the request in the
                                    // dialog. It goes in the second argument, where the other
                                    // calls pass null and put a string resource third.
                                    DialogHelper.ErrorMessageAlert(EditEmployeeMobileLoginActivity.this, response, null);
                                    break;
                                default:
                                    // Any other status gets both the generic error dialog and a
                                    // long toast.
                                    closeProgressBarWithDialog();
                                    DialogHelper.ErrorMessageAlert(EditEmployeeMobileLoginActivity.this, null,
                                            getResources().getString(R.string.system_error_try_later));
                                    Toast.makeText(EditEmployeeMobileLoginActivity.this, "Update Failed", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        });
    }

    @Override
    public void onRefresh() {
        // Connectivity check: only a connected network counts as online. The fields are filled
        // from the passed-in values either way.
        boolean has_internet = false;
        try {
            if (isConnected()) {
                has_internet = true;
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }

        if (has_internet) {
            if (srlEditEmployee != null)
                srlEditEmployee.setRefreshing(true);
        } else {
            closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(this, null,
                    getResources().getString(R.string.make_sure_connect_to_internet));
        }

        actionTitle.setText(employeeName == null ? "" : employeeName);
        etUsername.setText(employeeUsername == null ? "" : employeeUsername);
        // The password field is cleared on every refresh, including a user's pull, so any password
        // typed so far is wiped.
        etPassword.setText("");

        // Nothing is fetched, so the spinner turned on above is turned off again in the same call.
        if (srlEditEmployee != null)
            srlEditEmployee.setRefreshing(false);
    }

}
