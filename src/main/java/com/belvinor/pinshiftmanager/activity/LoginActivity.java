/*
 * Runs the sign-in screen. Email and password are checked locally, sent through
 * VolleyController.login, and on success the session, plan flags and permission flags are written
 * to default SharedPreferences before getUserObj's callback picks the next screen. A second path
 * fetches a company list into an options picker; choosing an entry saves that company's base_url
 * and opens EnterpriseLoginActivity with the company as an extra. The progress dialog opened by
 * submitForm or loadDataFromServer is closed in every callback branch, including the getUserObj
 * callback for a successful login, so any new branch has to close it as well.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.Company;
import com.belvinor.pinshiftmanager.model.User;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    /**
     * Built once in onCreate and shown before its data arrives; loadDataFromServer later fills it
     * with setPicker(companies).
     */
    OptionsPickerView<Company> pv_company;
    /**
     * Shared between loadDataFromServer, which clears and refills it, and the picker callback,
     * which reads it by the selected index.
     */
    ArrayList<Company> companies = new ArrayList<>();
    /**
     * The company last chosen in the picker; set only inside the picker callback.
     */
    Company company;

    /**
     * Exponent for the swipe fade: alpha = 1 - fraction^3, so a half drag (0.5) gives 1 - 0.125 =
     * 0.875 and a full drag gives 0.
     */
    final int fadeFactor = 3;
    SwipeBackLayout swipeBackLayout;


    View btn_forget;

    View btn_no_account;

    QMUIRoundButton btn_login;

    EditText et_email;
    EditText et_password;

    ProgressBar progressBar;

    QMUIRoundButton btn_enterprise_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        FirebaseAnalytics.getInstance(this);

        swipeBackLayout = findViewById(R.id.login_swipebacklayout);

        progressBar = findViewById(R.id.login_progress_bar);

        btn_login = findViewById(R.id.login_btn_login);
        btn_enterprise_login = findViewById(R.id.login_btn_enterprise_login);

        btn_forget = findViewById(R.id.login_btn_forget);
        btn_no_account = findViewById(R.id.login_btn_no_account);

        et_email = findViewById(R.id.login_et_email);
        et_password = findViewById(R.id.login_et_password);

        String strSelectYourCompany = createConfigurationContext(getResources().getConfiguration()).
                getResources().getString(R.string.select_your_company);
        String strCancel = createConfigurationContext(getResources().getConfiguration()).
                getResources().getString(R.string.cancel);
        String strDone = createConfigurationContext(getResources().getConfiguration()).
                getResources().getString(R.string.done);

        pv_company =
                new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            // options1 is the chosen row; the bounds check covers an empty list, which happens
            // while the company request is still in flight.
            if (companies.size() > options1) {
                company = companies.get(options1);
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // The chosen company's base_url is saved before EnterpriseLoginActivity starts, so
                // it is already in preferences when that screen opens.
                editor.putString("base_url", company.getBase_url());
                editor.apply();
                Intent intent = new Intent(getBaseContext(), EnterpriseLoginActivity.class);
                intent.putExtra("company", company);
                startActivity(intent);
            }
        })
               .setTitleText(strSelectYourCompany).setContentTextSize(20).setSelectOptions(0,1)
                .isRestoreItem(true)   //切换时是否还原
                .isCenterLabel(false)
            .setCancelText(strCancel)//取消按钮文字
                .setSubmitText(strDone)//确认按钮文字

                .build();

        // Only a drag down from the top edge drives the swipe-back layout.
        swipeBackLayout.setDragEdge(SwipeBackLayout.DragEdge.TOP);

        swipeBackLayout.setOnSwipeBackListener((dragEdge, fractionAnchor) -> {
            // Fades the whole layout as the drag grows; see fadeFactor for the curve.
            swipeBackLayout.setAlpha((float) (1 - Math.pow(fractionAnchor, fadeFactor)));

        });

        et_email.setOnFocusChangeListener(Utils.editTextFocusChangeListener);

        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String email = et_email.getText().toString();
                // Validity depends only on password length, using the same 6-character minimum as
                // checkPasswordValid.
                boolean valid = et_password.getText().toString().length() >= 6;
                btn_active(valid);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Enter on the email field moves focus to the password field and raises the keyboard
        // there; returning true consumes the key so nothing else handles it.
        et_email.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_DOWN is matched, so one press of Enter acts once, not on both down and
            // up.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                et_password.requestFocus();
                // The showSoftInput call is posted on the password view to run 200 ms after focus
                // moves, not at once.
                et_password.postDelayed(() -> {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_password, 0);
                }, 200);
                return true;
            } else {
                return false;
            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String email = et_email.getText().toString();
                boolean valid = et_password.getText().toString().length() >= 6;
                btn_active(valid);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_password.setOnFocusChangeListener(Utils.editTextFocusChangeListener);

        // Enter on the password field submits, but returning false lets the key event continue to
        // default handling.
        et_password.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                submitForm();
            }
            return false;
        });

        btn_login.setOnClickListener(v -> submitForm());
        btn_login.setChangeAlphaWhenPress(true);

        // When connected, the request is queued and the picker is shown at once; its rows appear
        // when the response calls setPicker.
        btn_enterprise_login.setOnClickListener(v -> {
            try {
                if (isConnected()) {
                    loadDataFromServer();
                    pv_company.show();
                    return;
                }
            } catch (InterruptedException | IOException e) {
                e.printStackTrace();
            }

            // Reached when isConnected is false or throws; any progress dialog is closed before
            // the connection error is shown.
            closeProgressBarWithDialog();
            //connection error
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.make_sure_connect_to_internet));
        });

        btn_forget.setOnClickListener(v -> {
            // if enable reCAPTCHA, do check
            VolleyController.getInstance(this).checkReCAPTCHA(this, (status, response) -> {
                if (status == VolleyController.MyCallBack.Status.success) {
                    forget();
                }
            });
        });
        btn_no_account.setOnClickListener(v -> no_account());
        // Sets the login button's starting look before any text is typed.
        btn_active(false);
    }

    /**
     * The valid argument is not read; every call gives the button a white background and stroke
     * with main-colour text.
     */
    private void btn_active(boolean valid) {
        btn_login.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        btn_login.setTextColor(getResources().getColor(R.color.project_main_color));
        btn_login.setStrokeColors(ColorStateList.valueOf(getResources().getColor(R.color.colorWhite)));
    }


    private void no_account() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    private void forget() {
        startActivity(new Intent(this, ForgetPasswordActivity.class));
    }

    /**
     * Steps run in order: connectivity check, email check, password check, progress dialog, then
     * the login request. A failure at any of the first three returns before anything is shown or
     * sent.
     */
    private void submitForm() {

        if (!Utils.checkInternetConnection(this)) {
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.make_sure_connect_to_internet));
            return;
        }

        String  email = et_email.getText().toString();
        String password = et_password.getText().toString();

        // The || short-circuits, so an empty email stops here and the password check and its
        // dialog never run.
        if (!checkEmailValid(email) || !checkPasswordValid(password)) {
            return;
        }

        showLoadingProgressBarWithDialog(this, true
                , getResources().getString(R.string.loading));

        VolleyController.getInstance(this).login(email, password, (status, response) -> {
            if (status == VolleyController.MyCallBack.Status.success) {
                // The session is written first, and doSomethingAfterLoginAPI queues getUserObj;
                // updateToken is queued after it and its outcome is only logged.
                doSomethingAfterLoginAPI(response);

                VolleyController.getInstance(this).updateToken((status2, response2) -> {
                    switch (status2) {
                        case success:
                            Log.d(getResources().getString(R.string.current_developer), "Token Got");
                            break;
                        case no_response:
                            Log.d(getResources().getString(R.string.current_developer), "Couldn't fetch the items! Pleas try again.");
                            break;
                        default:
                            break;
                    }
                });

                // The progress dialog stays open here on purpose; the getUserObj callback closes
                // it on every outcome.
                return;

            } else if (status == VolleyController.MyCallBack.Status.fail) {
                //show error Dialog
                DialogHelper.ErrorMessageAlert(this, response, null);
                closeProgressBarWithDialog();

            } else {
                DialogHelper.ErrorMessageAlert(this, null
                        , getResources().getString(R.string.system_error_try_later));
                closeProgressBarWithDialog();
            }
        });
    }

    /**
     * Fetches the company list for the picker. A body counts as usable only with status "ok" and a
     * non-empty "companies" array. Any other body shows the server message, or company_not_found
     * when there is none.
     */
    private void loadDataFromServer() {

        // Opened before the request is queued; every listener branch below closes it.
        showLoadingProgressBarWithDialog(this, true
                , getResources().getString(R.string.loading));

        // A null request body makes this a GET, and the response is parsed as a JSON object.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                "https://rosterapp.example/api/mobile/employee/v1/companies", null,
                response -> {
                    // A success callback with no body is treated as a system error.
                    if (response == null) {
                        // no response body
                        closeProgressBarWithDialog();
                        DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
                        return;
                    }
                    // Cleared on every non-null response, so repeated taps do not duplicate rows,
                    // and any response that fails the check below leaves the list empty.
                    companies.clear();
                    try {
                        // Every condition is needed: status must be present, non-null and equal to
                        // "ok" ignoring case, and companies must be a non-null, non-empty array.
                        if (response.has("status") && !response.isNull("status")
                                && response.getString("status").equalsIgnoreCase("ok")
                                && response.has("companies") && !response.isNull("companies")
                                && response.getJSONArray("companies").length() > 0) {
                            JSONArray jsonArray = response.getJSONArray("companies");
                            JSONObject jsonObject;
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    // A malformed entry throws into the catch below, which shows a
                                    // system error; companies then keeps only the entries parsed
                                    // before it.
                                    Company tmp = new Company(jsonObject);
                                    companies.add(tmp);
                                }
                            }
                            // Hands the filled list to the already-built picker.
                            pv_company.setPicker(companies);

                            closeProgressBarWithDialog();
                        } else {
                            // show error message if there is
                            if (response.has("message") && !response.isNull("message")) {
                                closeProgressBarWithDialog();
                                DialogHelper.ErrorMessageAlert(this, response, null);
                            } else {
                                closeProgressBarWithDialog();
                                DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.company_not_found));
                            }
                        }
                    } catch (Exception e) {
                        closeProgressBarWithDialog();
                        DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
                    }
                }, error -> {
            closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Both headers declare JSON for the request and the expected reply.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }

        };

        // Each attempt times out after 10,000 ms; retry count and backoff use Volley's defaults.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the controller obtained with the application context.
        VolleyController.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }


    /**
     * Stores the login response in androidx default SharedPreferences, then asks for the user
     * object to set permission flags and choose the next screen. Plan flags come from plan_code:
     * null or "trial" sets isAd true; "monthly_professional", "annually_professional" or
     * "enterprise" set isEnterPrise true. For example, plan "enterprise" gives isAd false and
     * isEnterPrise true, and a null plan gives isAd true and isEnterPrise false.
     */
    private void doSomethingAfterLoginAPI(JSONObject jsonObject) {
        JsonHelper object = new JsonHelper(jsonObject);
        SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        User user = new User(object.getJSONObject("user"));
        // The user is stored as a Gson JSON string under "user".
        editor.putString("user", Utils.gson.toJson(user));

        editor.putBoolean("loggedIn", true);
        editor.putString("access_token", object.getString("access_token"));
        editor.putBoolean("isAd", user.getPlan_code() == null || user.getPlan_code().equals("trial"));

        if (user.getPlan_code() != null)
            editor.putBoolean("isEnterPrise", user.getPlan_code().equals("monthly_professional") ||
                    user.getPlan_code().equals("annually_professional") ||
                    user.getPlan_code().equals("enterprise"));
        else
            editor.putBoolean("isEnterPrise", false);
        // Either quick-start flag marks the user as quick-started.
        editor.putBoolean("isQuickStarted", user.isIs_mobile_quick_started() || user.isIs_quick_started());
        editor.putBoolean("isEmailVerified", user.isUserVerified());
        // base_url is reset to the fixed main server, replacing any value saved from the company
        // picker.
        editor.putString("base_url", "https://rosterapp.example");
        editor.putString("timeRange", user.getDefault_time_range());
        // Removing both stored dates means no date range carries over from an earlier session.
        editor.putString("current_start_date", null);
        editor.putString("current_end_date", null);

        // apply writes to disk in the background but updates the in-memory values at once, so the
        // isEnterPrise read in the callback below sees the new value.
        editor.apply();

        VolleyController.getInstance(this).getUserObj((status, response) -> {
            switch (status) {
                case success:
                    try {
                        SharedPreferences.Editor editor2 = preferences.edit();
                        // With direct_permissions present, each name in Utils.prefs_permissions
                        // becomes true only if it appears in that array, and false otherwise. For
                        // example, names [a, b] with direct_permissions ["b"] store a=false and
                        // b=true. Without the field, every name is set true.
                        if (Utils.checkJsonNotNull(response, "direct_permissions")) {
                            JSONArray direct_permissions = response.getJSONArray("direct_permissions");
                            for (int i = 0; i < Utils.prefs_permissions.size(); i ++ ) {
                                String prefs_permission = Utils.prefs_permissions.get(i);
                                boolean permission_found = false;
                                // Linear scan; break stops at the first match, so duplicate
                                // entries in the array have no effect.
                                for (int j = 0; j < direct_permissions.length(); j++) {
                                    if (direct_permissions.getString(j).equals(prefs_permission)) {
                                        editor2.putBoolean(prefs_permission, true);
                                        permission_found = true;
                                        break;
                                    }
                                }
                                if (!permission_found) {
                                    editor2.putBoolean(prefs_permission, false);
                                }
                            }
                        } else {
                            for (int i = 0; i < Utils.prefs_permissions.size(); i ++ ) {
                                String prefs_permission = Utils.prefs_permissions.get(i);
                                editor2.putBoolean(prefs_permission, true);
                            }
                        }
                        // A JSONException inside the loop skips this apply, so none of the
                        // permission flags from this response are saved.
                        editor2.apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Unverified users go to EmailVerifyActivity, whatever their quick-start or
                    // plan state.
                    if (!user.isUserVerified()) {
                        closeProgressBarWithDialog();
                        startActivity(new Intent(this, EmailVerifyActivity.class));
                        FancyToast.makeText(this, getResources().getString(R.string.please_verify_your_account_first),
                                40000, FancyToast.INFO,
                                false).show();
                    } else {
                        closeProgressBarWithDialog();
                        // Routing: not quick-started opens QuickSetupActivity; otherwise
                        // enterprise users get TabBarActivity and everyone else gets
                        // MainRosterActivity.
                        boolean isQuickStarted = user.isIs_mobile_quick_started() || user.isIs_quick_started();
                        boolean is_enterprise = preferences.getBoolean("isEnterPrise", false);
                        Intent intent = new Intent(this,
                                !isQuickStarted ? QuickSetupActivity.class :
                                        (is_enterprise ? TabBarActivity.class : MainRosterActivity.class));
                        startActivity(intent);

                        FancyToast.makeText(this, getResources().getString(R.string.login_succeeded),
                                40000, FancyToast.SUCCESS,
                                false).show();
                    }
                    // finishAffinity also closes the activities below this one in the task, so
                    // Back cannot return to the login or onboarding screens.
                    finish();
                    finishAffinity();
                    break;
                case fail:
                    // The session written above stays stored; the listener given to the dialog
                    // calls Utils.forceLogout.
                    DialogHelper.ErrorMessageAlert(this, response, null, v -> {
                        Utils.forceLogout(this);
                    });
                    closeProgressBarWithDialog();
                    break;
                // No response and any other status show a generic error, with the same forceLogout
                // listener.
                case no_response:
                default:
                    DialogHelper.ErrorMessageAlert(this, null, R.string.system_error_try_later, v -> {
                        Utils.forceLogout(this);
                    });
                    closeProgressBarWithDialog();
                    break;
            }
        });
    }

    /**
     * Empty input and input shorter than 6 characters each focus the field, set an inline error
     * and show a dialog. For example, "abc" (length 3) gets the password_hint message, and "" gets
     * please_enter_your_password.
     */
    private boolean checkPasswordValid(String password) {
        if (password.isEmpty()) {
            et_password.requestFocus();
            et_password.setError(getString(R.string.please_enter_your_password));
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.please_enter_your_password));
            return false;
        } else if (password.length() < 6) {
            et_password.requestFocus();
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.password_hint));
            et_password.setError(getString(R.string.password_hint));
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked, so any non-empty text passes.
     */
    private boolean checkEmailValid(String email) {
        if (email.isEmpty()) {
            et_email.requestFocus();
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.please_enter_your_email));
            et_email.setError(getString(R.string.please_enter_your_email));
            return false;
        }
        return true;
    }
}
