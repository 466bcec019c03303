/*
 * Runs the screen shown while an account's email is still unconfirmed, where each of three buttons
 * starts one VolleyController request. Checking verification, on success, marks the email verified
 * and every permission key in Utils.prefs_permissions true in the default shared preferences, then
 * clears the task and opens QuickSetupActivity. Resending the email first has to pass a reCAPTCHA
 * check. Logging out updates the preferences through Utils and returns to OnBoardActivity. Each
 * request shows a loading dialog before it is sent, and its callback closes that dialog before it
 * handles the status.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.preference.PreferenceManager;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.networking.VolleyController;

public class EmailVerifyActivity extends BaseActivity {

    ProgressBar progressBar;
    Button btnVerified, btnResend, btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verify);
        progressBar = findViewById(R.id.progress_bar);

        btnVerified = findViewById(R.id.btn_verified);
        btnResend = findViewById(R.id.btn_resend);
        btnLogout = findViewById(R.id.btn_logout);

        btnVerified.setOnClickListener(v -> verify());
        btnResend.setOnClickListener(v -> {
            // The resend request only goes out when the reCAPTCHA check reports success; any other
            // status is dropped without a message.
            VolleyController.getInstance(this).checkReCAPTCHA(this, ((status, result) -> {
                switch (status) {
                    case success:
                        resend_email();
                        break;
                    default:
                        break;
                }
            }));

        });
        btnLogout.setOnClickListener(v -> {
            logout();
        });
    }

    private void resend_email() {
        // Unlike verify and logout, which return silently when offline, resend shows an error
        // dialog asking the user to connect.
        if (!Utils.checkInternetConnection(this)) {
            closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(this, null, getString(R.string.make_sure_connect_to_internet));
            return;
        }
        showLoadingProgressBarWithDialog(this, true, getString(R.string.loading));
        VolleyController.getInstance(this).resendEmail(((status, result) -> {
            closeProgressBarWithDialog();
            switch (status) {
                case success:
                    doSomethingAfterResendAPIcall();
                    break;
                // A fail status shows the server's result object in the alert; no_response and any
                // other status fall through to a generic try-later message.
                case fail:
                    DialogHelper.ErrorMessageAlert(this, result, null);
                    break;
                case no_response:
                default:
                    DialogHelper.ErrorMessageAlert(this, null, getString(R.string.system_error_try_later));
                    break;
            }
        }));
    }

    public void logout() {
        // With no connection this returns without any message and without calling the server.
        if (!Utils.checkInternetConnection(this)) {
            return;
        }
        showLoadingProgressBarWithDialog(this, true, getString(R.string.loading));
        VolleyController.getInstance(this).logout(((status, result) -> {
            closeProgressBarWithDialog();
            switch (status) {
                case success:
                    doSomethingAfterLogoutAPIcall();
                    break;
                case fail:
                    DialogHelper.ErrorMessageAlert(this, result, null);
                    break;
                case no_response:
                default:
                    DialogHelper.ErrorMessageAlert(this, null, getString(R.string.system_error_try_later));
                    break;
            }
        }));
    }

    private void verify() {
        if (!Utils.checkInternetConnection(this)) {
            return;
        }
        showLoadingProgressBarWithDialog(this, true, getString(R.string.loading));
        VolleyController.getInstance(this).checkEmailVerified(((status, result) -> {
            closeProgressBarWithDialog();
            switch (status) {
                case success:
                    doSomethingAfterVerifyAPIcall();
                    break;
                case fail:
                    DialogHelper.ErrorMessageAlert(this, result, null);
                    break;
                case no_response:
                default:
                    DialogHelper.ErrorMessageAlert(this, null, getString(R.string.system_error_try_later));
                    break;
            }
        }));
    }

    private void doSomethingAfterVerifyAPIcall() {
        // Once the server confirms verification, the verified flag and every key in
        // Utils.prefs_permissions are set true, so no permission is left false after this screen.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("isEmailVerified", true);
        for(int i=0; i<Utils.prefs_permissions.size(); i++) {
            editor.putBoolean(Utils.prefs_permissions.get(i), true);
        }
        editor.apply();
        FancyToast.makeText(getApplicationContext(), getString(R.string.verified), 40000, FancyToast.SUCCESS, false).show();
        // to Quick Setup Activity
        startActivity(new Intent(this, QuickSetupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        // finishAffinity removes this activity and the ones below it in the task, so pressing back
        // from quick setup cannot return to the verify screen.
        finishAffinity();
    }

    private void doSomethingAfterResendAPIcall() {
        FancyToast.makeText(getApplicationContext(), getString(R.string.resent_email), 40000, FancyToast.INFO, false).show();
    }

    private void doSomethingAfterLogoutAPIcall() {
        // Local session state is changed through Utils before the onboarding screen is opened, and
        // the task is then cleared so no logged-in screen stays reachable.
        Utils.logoutPrefsChange(this);
        startActivity(new Intent(this, OnBoardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        finishAffinity();
    }
}
