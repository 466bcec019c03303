/*
 * Collects an email and password for a new account and submits them only after a reCAPTCHA check
 * succeeds. The register button stays disabled until Utils.isEmailValid accepts the email and the
 * password has at least six characters. Tapping the button or pressing Enter in the password field
 * runs checkRobot, whose success path calls submitForm. submitForm checks connectivity and
 * validates both fields again with error messages, then calls register. On success the user,
 * access token and base URL are stored in default preferences and EmailVerifyActivity replaces the
 * activities of this affinity.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.User;
import com.belvinor.pinshiftmanager.networking.VolleyController;

public class RegisterActivity extends BaseActivity {

    EditText et_email, et_password;
    ProgressBar progressBar;
    QMUIRoundButton btn_register;
    RelativeLayout toLoginBtn;
    SwipeBackLayout swipeBackLayout;

    /**
     * Exponent for the swipe fade: alpha = 1 − fraction³. At half the screen alpha is 0.875, and
     * at 90% it is about 0.271, so the fade speeds up near the end.
     */
    final int fadeFactor = 3; // transition

    /**
     * checkRobot sets this to true on success and false on failure, and leaves it unchanged on
     * no_response.
     */
    boolean isHuman = false;

    SafetyNetClient safetyNetClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        safetyNetClient = SafetyNet.getClient(this);

        swipeBackLayout = findViewById(R.id.register_swipebacklayout);
        progressBar = findViewById(R.id.progress_bar_activity_auth);
        et_email = findViewById(R.id.et_register_email);
        et_password = findViewById(R.id.et_register_password);
        toLoginBtn = findViewById(R.id.register_to_login_btn);

        swipeBackLayout.setDragEdge(SwipeBackLayout.DragEdge.TOP);
        swipeBackLayout.setOnSwipeBackListener((fractionAnchor, fractionScreen) ->
                swipeBackLayout.setAlpha((float) (1 - Math.pow(fractionScreen, fadeFactor))));

        et_email.setOnFocusChangeListener(Utils.editTextFocusChangeListener);
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher reads both fields, because a change to either can enable or disable
                // the button.
                String _email = et_email.getText().toString();
                String _password = et_password.getText().toString();
                boolean active = Utils.isEmailValid(_email) && _password.length() >= 6;
                btn_active(active);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_email.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {

                // Enter moves focus to the password field. The keyboard is shown 200 ms later,
                // once focus has moved, and returning true consumes the key.
                et_password.requestFocus();

                et_password.postDelayed(() -> {
                    InputMethodManager keyboard = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(et_password, 0);
                }, 200);
                return true;

            }
            return false;
        });

        et_password.setOnFocusChangeListener(Utils.editTextFocusChangeListener);
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String _email = et_email.getText().toString();
                String _password = et_password.getText().toString();
                boolean active = Utils.isEmailValid(_email) && _password.length() >= 6;
                btn_active(active);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_password.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // This path runs even while the button is disabled, so on it submitForm's own
                // checks are what reject bad input. Returning false leaves the key to default
                // handling.
                checkRobot();
            }
            return false;
        });

        toLoginBtn.setOnClickListener(v ->
                startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

        btn_register = findViewById(R.id.register_btn);
        btn_register.setOnClickListener(v -> checkRobot());
        btn_register.setChangeAlphaWhenPress(true);

        // Starts disabled because both fields begin empty and cannot pass the length and email
        // checks.
        btn_active(false);

    }

    /**
     * Enabled gives a white fill, main-colour text and a white stroke. Disabled gives a light-gray
     * fill and stroke with white text.
     */
    private void btn_active(boolean active) {
        btn_register.setEnabled(active);
        btn_register.setBackgroundColor(getResources().getColor(active ? R.color.colorWhite : R.color.colorLightGray));
        btn_register.setTextColor(getResources().getColor(active ? R.color.project_main_color : R.color.colorWhite));
        btn_register.setStrokeColors(ColorStateList.valueOf(getResources().getColor(active ? R.color.colorWhite : R.color.colorLightGray)));

    }

    private void checkRobot() {

        VolleyController.getInstance(this).checkReCAPTCHA(this, (status, result) -> {

            // A no_response status does nothing, so the user can simply try again. Only success
            // goes on to submit.
            switch (status) {
                case success:
                    isHuman = true;
                    submitForm();
                    break;
                case no_response:
                    break;
                default:
                    isHuman = false;
                    break;
            }
        });
    }

    private void submitForm() {

        // Checked before reading the fields, so offline users see the connectivity error rather
        // than a validation message.
        if (!Utils.checkInternetConnection(this)) {
            closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(this, null, getString(R.string.make_sure_connect_to_internet));
            return;
        }

        String _email = et_email.getText().toString();
        String _password = et_password.getText().toString();

        // Short-circuits, so an invalid email skips the password check and only one error dialog
        // appears.
        if (checkEmailValid(_email) && checkPasswordValid(_password)) {

            showLoadingProgressBarWithDialog(this, true, getResources().getString(R.string.loading));

            VolleyController.getInstance(this).register(_email, _password, (status, result) -> {
                closeProgressBarWithDialog();

                if (status == VolleyController.MyCallBack.Status.success) {
                    JsonHelper json = new JsonHelper(result);

                    //Save user info
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    // The "user" object is parsed into a User and stored as gson JSON, together
                    // with the login flag, the token and a fixed base URL.
                    editor.putString("user", Utils.gson.toJson(new User(json.getJSONObject("user"))));
                    editor.putBoolean("loggedIn", true);
                    editor.putString("access_token", json.getString("access_token"));
                    editor.putString("base_url", "https://rosterservice.example");
                    editor.apply();

                    FancyToast.makeText(getApplicationContext(), this.getString(R.string.register_succeeded), 40000, FancyToast.SUCCESS, false).show();
                    // finishAffinity closes the registration screen and the activities below it,
                    // so Back does not return to them.
                    startActivity(new Intent(this, EmailVerifyActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    finishAffinity();

                } else if (status == VolleyController.MyCallBack.Status.fail) {
                    DialogHelper.ErrorMessageAlert(this, result, null);
                } else {
                    DialogHelper.ErrorMessageAlert(this, null, getString(R.string.system_error_try_later));
                }
            });
        }
    }

    /**
     * An empty password gets the "enter password" error; for a non-empty one under six characters,
     * such as "abc" (length 3), the hint error is shown. Either way the field gets focus, an
     * inline error and a dialog.
     */
    private boolean checkPasswordValid(String s) {

        if (s.isEmpty()) {
            et_password.requestFocus();
            et_password.setError(getString(R.string.please_enter_your_password));
            DialogHelper.ErrorMessageAlert(this, null, getString(R.string.please_enter_your_password));
            return false;

        } else if (s.length() < 6) {
            et_password.requestFocus();
            et_password.setError(getString(R.string.password_hint));
            DialogHelper.ErrorMessageAlert(this, null, getString(R.string.password_hint));
            return false;
        }

        return true;
    }

    /**
     * An empty email is reported separately from a malformed one. The malformed case adds the
     * email hint in parentheses, both inline and in the dialog.
     */
    private boolean checkEmailValid(String s) {

        if (s.isEmpty()) {
            et_email.requestFocus();
            et_email.setError(getString(R.string.please_enter_your_email));
            DialogHelper.ErrorMessageAlert(this, null, getString(R.string.please_enter_your_email));
            return false;

        } else if (!Utils.isEmailValid(s)) {
            et_email.requestFocus();
            et_email.setError(getString(R.string.invalid_email) + " (" + getString(R.string.email_hint) + ")");
            DialogHelper.ErrorMessageAlert(this, null, getString(R.string.invalid_email) + " (" + getString(R.string.email_hint) + ")");
            return false;
        }

        return true;
    }
}
