/*
 * Logs in a company account and sets up the local session before routing the user onward. The
 * company arrives as a Serializable extra named "company" and labels a button. submitForm
 * validates the input and posts enterprise_login. On success, doSomethingAfterLoginAPI writes the
 * user, token and plan flags to the default shared preferences, and submitForm also starts a token
 * update whose result is only logged. doSomethingAfterLoginAPI then fetches the user object to
 * sync permission flags, and only then opens TabBarActivity, QuickSetupActivity or
 * EmailVerifyActivity. The loading dialog stays open across both the login and the permission
 * requests, and it closes when the second request ends or when either request fails.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.preference.PreferenceManager;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.Company;
import com.belvinor.pinshiftmanager.model.User;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseLoginActivity extends BaseActivity {

    Button btn_company, btn_login;
    EditText et_email, et_password;
    ProgressBar progressBar;
    Company company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_login);

        // The screen needs this extra, because the company's name is read a few lines below with
        // no null check.
        company = (Company) getIntent().getSerializableExtra("company");

        progressBar = findViewById(R.id.enterprise_login_progress_bar_activity);

        et_email = findViewById(R.id.enterprise_login_et_email);
        et_password = findViewById(R.id.enterprise_login_et_password);

        btn_company = findViewById(R.id.enterprise_login_btn_company);
        btn_company.setText(company.getName());

        btn_login = findViewById(R.id.enterprise_login_btn_login);

        // Pressing Enter in the password field submits on key-down and returns true to consume the
        // event; key-up and all other keys return false, so normal editing continues.
        et_password.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                submitForm();
                return true;
            }
            return false;
        });
        btn_login.setOnClickListener(v -> submitForm());
    }

    private void submitForm() {
        // With no connection this returns silently, without showing a dialog.
        if (!Utils.checkInternetConnection(this)) {
            return;
        }

        String email = et_email.getText().toString();
        String password = et_password.getText().toString();

        // The email is checked before the password, and the first failure stops the method, so
        // only one error dialog appears at a time.
        if (!checkEmailValid(email)) return;
        if (!checkPasswordValid(password)) return;

        showLoadingProgressBarWithDialog(this, true, getResources().getString(R.string.loading));

        // On success the loading dialog is left open; it is closed later inside
        // doSomethingAfterLoginAPI, once the permission fetch finishes.
        VolleyController.getInstance(this).enterprise_login(email, password, ((status, result) -> {
            switch (status) {
                case success:
                    doSomethingAfterLoginAPI(result);
                    // The token update runs after the session preferences, including access_token,
                    // have been applied. Its outcome is only logged, so a failed update never
                    // blocks login.
                    VolleyController.getInstance(this).updateToken(((status1, result1) -> {
                        switch (status1) {
                            case success:
                                Log.d(getResources().getString(R.string.current_developer), "Token Got");
                                break;
                            case no_response:
                                Log.d(getResources().getString(R.string.current_developer), "Couldn't fetch the items! Pleas try again.");
                                break;
                            default:
                                break;
                        }
                    }));
                    break;
                case fail:
                    DialogHelper.ErrorMessageAlert(this, result, null);
                    closeProgressBarWithDialog();
                    break;
                case no_response:
                default:
                    DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
                    closeProgressBarWithDialog();
                    break;
            }
        }));
    }

    private void doSomethingAfterLoginAPI(JSONObject result) {
        JsonHelper jsonHelper = new JsonHelper(result);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        User user = new User(jsonHelper.getJSONObject("user"));
        editor.putString("user", Utils.gson.toJson(user));
        editor.putBoolean("loggedIn", true);
        editor.putString("access_token", jsonHelper.getString("access_token"));
        // Plan code decides both flags: null or "trial" gives isAd true and isEnterPrise false;
        // "monthly_professional", "annually_professional" or "enterprise" gives isAd false and
        // isEnterPrise true; any other code gives both false.
        editor.putBoolean("isAd", (user.getPlan_code() == null || user.getPlan_code().equals("trial")));
        if (user.getPlan_code() != null) {
            editor.putBoolean("isEnterPrise", (user.getPlan_code().equals("monthly_professional") ||
                    user.getPlan_code().equals("annually_professional") ||
                    user.getPlan_code().equals("enterprise")));
        }
        else {
            editor.putBoolean("isEnterPrise", false);
        }
        // Quick setup counts as done if either the mobile flag or the general flag is set.
        editor.putBoolean("isQuickStarted", user.isIs_mobile_quick_started() || user.isIs_quick_started());
        editor.putBoolean("isEmailVerified", user.isUserVerified());
        editor.putString("timeRange", user.getDefault_time_range());
        // Writing null with putString removes these keys, so no date range from an earlier session
        // is kept.
        editor.putString("current_start_date", null);
        editor.putString("current_end_date", null);
        editor.apply();

        // get users' permissions
        VolleyController.getInstance(this).getUserObj(((status, result1) -> {
            switch (status) {
                case success:
                    try {

                        SharedPreferences.Editor editor_prefs = prefs.edit();

                        // When direct_permissions is present, each key in Utils.prefs_permissions
                        // is true only if the server lists it. For example, server list ["a"] with
                        // keys a and b gives a true and b false. When the field is missing, every
                        // key is set true.
                        if (Utils.checkJsonNotNull(result1, "direct_permissions")) {
                            JSONArray permissions = result1.getJSONArray("direct_permissions");

                            for (int i = 0; i < Utils.prefs_permissions.size(); i++) {
                                boolean chk = false;
                                for (int j = 0; j < permissions.length(); j++) {
                                    if (permissions.getString(j).equals(Utils.prefs_permissions.get(i))) {
                                        editor_prefs.putBoolean(Utils.prefs_permissions.get(i), true);
                                        chk = true;
                                        break;
                                    }
                                }
                                if (!chk) {
                                    editor_prefs.putBoolean(Utils.prefs_permissions.get(i), false);
                                }
                            }
                        }
                        else {
                            for(int i=0; i<Utils.prefs_permissions.size(); i++) {
                                editor_prefs.putBoolean(Utils.prefs_permissions.get(i), true);
                            }
                        }
                        editor_prefs.apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Routing rule: verified and quick-started goes to TabBarActivity, verified
                    // but not started goes to QuickSetupActivity, and unverified goes to
                    // EmailVerifyActivity with a prompt.
                    if (user.isUserVerified()) {
                        closeProgressBarWithDialog();
                        startActivity(new Intent(this, ((user.isIs_mobile_quick_started() || user.isIs_quick_started()) ? TabBarActivity.class : QuickSetupActivity.class)));
                        FancyToast.makeText(this, getResources().getString(R.string.login_succeeded), 40000, FancyToast.SUCCESS, false).show();
                    }
                    else {
                        closeProgressBarWithDialog();
                        startActivity(new Intent(this, EmailVerifyActivity.class));
                        FancyToast.makeText(this, getResources().getString(R.string.please_verify_your_account_first), 40000, FancyToast.INFO, false).show();
                    }

                    // finishAffinity also clears activities below this one, so back cannot return
                    // to the login or company screens.
                    finish();
                    finishAffinity();
                    break;
                case fail:
                    // At this point the preferences already mark the user logged in, so the
                    // alert's callback hands over to Utils.forceLogout.
                    DialogHelper.ErrorMessageAlert(this, result1, null, v -> {
                        Utils.forceLogout(this);
                    });
                    closeProgressBarWithDialog();
                    break;
                case no_response:
                default:
                    DialogHelper.ErrorMessageAlert(this, null, R.string.system_error_try_later, v -> {
                        Utils.forceLogout(this);
                    });
                    closeProgressBarWithDialog();
                    break;
            }
        }));
    }

    /**
     * The password must be non-empty and at least 6 characters; "abc12" (5 characters) is
     * rejected. On failure it focuses the field, sets an inline error and also shows a dialog.
     */
    private boolean checkPasswordValid(String password) {
        if (password.isEmpty()) {
            et_password.requestFocus();
            et_password.setError(getString(R.string.please_enter_your_password));
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.please_enter_your_password));
            return false;
        }
        if (password.length() < 6) {
            et_password.requestFocus();
            et_password.setError(getString(R.string.password_hint));
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.password_hint));
            return false;
        }
        return true;
    }

    /**
     * The email is only checked for being non-empty; its format is left for the server to judge.
     */
    private boolean checkEmailValid(String email) {
        if (email.isEmpty()) {
            et_email.requestFocus();
            et_email.setError(getString(R.string.please_enter_your_username));
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.please_enter_your_username));
            return false;
        }

        return true;
    }
}
