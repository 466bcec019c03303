/*
 * Lets a signed-in user set a new password. The action bar's Save item first passes a reCAPTCHA
 * check through VolleyController, and only when that succeeds does saveToServer validate the two
 * fields and POST them. The server's JSON reply decides the outcome: an "ok" status with a data
 * object shows a success toast and closes the screen. A null reply, an "error" status with a
 * message, a parse problem or a network failure each end in an error dialog.
 */
package com.belvinor.pinshiftmanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.ActionBarHelper;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {

    EditText etConfirmPassword, etNewPassword;
    ActionBar actionBar;
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        etNewPassword = findViewById(R.id.et_activity_reset_passwor_new_password);
        etConfirmPassword = findViewById(R.id.et_activity_reset_password_confirm_password);

        //** Setup ActionBar **/
        actionBar = getSupportActionBar();
        // The action bar is set up only when the theme provides one; without it there is no Back
        // or Save control, so the form cannot be submitted.
        if (actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar);
            actionBarHelper.setUpCustomActionBar(R.layout.view_custom_action_bar,
                    getResources().getColor(R.color.actionBarLightGray));
            tvTitle = actionBarHelper.getActionBarView().findViewById(R.id.tv_action_bar_title);
            actionBarHelper.getActionBarView().findViewById(R.id.v_cover).setVisibility(View.GONE);
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_left_action, true, R.string.back, R.color.project_main_color,
                    view -> finish());
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_title, true, R.string.tab_account, R.color.colorDarkGray, null);
            // Save does not submit directly: the reCAPTCHA callback must report success before
            // saveToServer runs, and any other status is ignored without a message.
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_right_action, true, R.string.save, R.color.project_main_color,
                    view -> VolleyController.getInstance(this).checkReCAPTCHA(ResetPasswordActivity.this, (status, response) -> {
                        if (status == VolleyController.MyCallBack.Status.success) {
                            saveToServer();
                        }
                    }));
            actionBarHelper.setDrawableStart(R.id.tv_action_bar_left_action, R.drawable.ic_arrow_left, 20);
        }
    }

    private void saveToServer() {
        // Length is counted in characters, so a 5-character password is rejected and a 6-character
        // one passes. This check runs before the match test, so a short pair gets only the length
        // warning.
        if (etNewPassword.getText().length() < 6) {
            FancyToast.makeText(ResetPasswordActivity.this,
                    getResources().getString(R.string.password_must_more_than_or_equal_6_characters), 60000,
                    FancyToast.WARNING, false).show();
            return;
        }

        if (!etConfirmPassword.getText().toString().equals(etNewPassword.getText().toString())) {
            FancyToast.makeText(this, getResources().getString(R.string.password_does_not_match), 60000,
                    FancyToast.WARNING, false).show();
            return;
        }

        Response.Listener<JSONObject> onSuccess = response -> {
            if (response == null) {
                DialogHelper.ErrorMessageAlert(this, null, getString(R.string.system_error_try_later));
                return;
            }
            try {
                // The status is compared case-insensitively, so "OK" also counts. An "ok" reply
                // without a non-null data field leaves the screen open and shows nothing.
                if (response.has("status") && !response.isNull("status") && response.getString("status").equalsIgnoreCase("ok")) {
                    if (response.has("data") && !response.isNull("data")) {
                        // The value is not kept, but getJSONObject throws when data is not a JSON
                        // object, which sends control to the catch block's generic error instead
                        // of the success path.
                        response.getJSONObject("data");
                        FancyToast.makeText(this, getString(R.string.save_succeeded), 50000,
                                FancyToast.SUCCESS, false).show();
                        this.finish();
                    }
                } else {
                    // A reply whose status is neither "ok" nor an "error" that carries a message
                    // shows nothing at all.
                    if (response.has("status") && !response.isNull("status") && response.getString("status").equalsIgnoreCase("error") &&
                            response.has("message") && !response.isNull("message")) {
                        DialogHelper.ErrorMessageAlert(this, response, null);
                    }
                }
            } catch (Exception e) {
                // Catches JSONException from the lookups above and any other exception thrown
                // while handling the reply, and shows them all as the same generic error.
                DialogHelper.ErrorMessageAlert(ResetPasswordActivity.this, null, getString(R.string.system_error_try_later));
            }
        };
        // Volley calls this on timeouts, connection problems and HTTP error statuses, and each of
        // these shows the same generic message.
        Response.ErrorListener onFailed = error -> DialogHelper.ErrorMessageAlert(ResetPasswordActivity.this, null,
                getString(R.string.system_error_try_later));

        Map<String, String> params = new HashMap<>();
        params.put("password", etNewPassword.getText().toString());
        params.put("password_confirmation", etConfirmPassword.getText().toString());
        // The body is {"password": ..., "password_confirmation": ...}, taken from both fields
        // exactly as typed.
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                VolleyController.getCompanyBaseUrl(this) + "reset_password", jsonObject, onSuccess, onFailed) {
            @Override
            public Map<String, String> getHeaders() {
                // Auth headers are fetched each time Volley asks for them, so the request carries
                // the credentials stored at the moment it is sent.
                return VolleyController.getAuthHeader(getApplicationContext());
            }
        };
        // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyController.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }
}
