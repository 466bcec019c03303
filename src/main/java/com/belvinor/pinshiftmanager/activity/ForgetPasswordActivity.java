/*
 * Lets a user request a password reset email. The reset button or Enter in the email field runs
 * submitForm, which checks connectivity and a non-empty address, shows a loading dialog and calls
 * VolleyController.forgetPw. A successful request shows a toast and closes the screen. The screen
 * can also be swiped from its top edge, fading as it moves.
 */
package com.belvinor.pinshiftmanager.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.networking.VolleyController;

public class ForgetPasswordActivity extends BaseActivity {

    Button btn_reset;
    EditText et_email;
    ProgressBar progressBar;
    SwipeBackLayout swipeBackLayout;
    /**
     * Exponent for the swipe fade, alpha = 1 - progress^3: half way through gives 1 - 0.125 =
     * 0.875, so the screen stays mostly visible until late in the drag.
     */
    final int fadeFactor = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        // SwipeBack
        swipeBackLayout = findViewById(R.id.forgetpassword_swipeback);
        swipeBackLayout.setDragEdge(SwipeBackLayout.DragEdge.TOP);

        swipeBackLayout.setOnSwipeBackListener(
                (position, progress) -> swipeBackLayout.setAlpha((float) (1 - Math.pow(progress, fadeFactor))));

        progressBar = findViewById(R.id.forgetpassword_progress_bar);
        btn_reset = findViewById(R.id.forgetpassword_btn_reset);
        et_email = findViewById(R.id.forgetpassword_et_email);

        et_email.setOnFocusChangeListener(Utils.editTextFocusChangeListener);

        et_email.setOnKeyListener((view, i, keyEvent) -> {
            // If the event is a key-down event on the "enter" button
            if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                    (i == KeyEvent.KEYCODE_ENTER)) {
                // Perform action on key press
                submitForm();
            }
            // Returning false leaves the key event unconsumed, so the field still handles Enter
            // itself.
            return false;
        });

        btn_reset.setOnClickListener(view -> submitForm());
    }

    private void submitForm() {
        // Check if there is internet connection
        if (!Utils.checkInternetConnection(this)) {
            DialogHelper.ErrorMessageAlert(this, null, getString(R.string.make_sure_connect_to_internet));
            return;
        }
        //et_email 에디터 박스에 있는 edittext 를 파라미터로 보낸다
        String email = et_email.getText().toString();

        // Stops before any dialog or request when the check fails; the check itself reports the
        // error.
        if (!checkEmailValid(email)) {
            return;
        }
        //로딩창 형성
        showLoadingProgressBarWithDialog(this, true,
                getResources().getString(R.string.loading));
        //VolleyController 메소드 forgetPw 발동
        VolleyController.getInstance(this).forgetPw(email, (status, object) -> {
            // Dismissed before branching so every outcome closes it; fail shows the returned
            // object, other statuses a generic error.
            closeProgressBarWithDialog();
            if (status == VolleyController.MyCallBack.Status.success) {
                FancyToast.makeText(this, getResources().getString(R.string.resent_password_email),
                        40000, FancyToast.SUCCESS, false).show();
                finish();
            } else if (status == VolleyController.MyCallBack.Status.fail) {
                DialogHelper.ErrorMessageAlert(ForgetPasswordActivity.this, object, null);
            } else {
                DialogHelper.ErrorMessageAlert(ForgetPasswordActivity.this, null,
                        getString(R.string.system_error_try_later));
            }
        });
    }

    /**
     * Only rejects empty text and makes no format check; on failure it focuses the field, marks it
     * with an error and also shows a dialog.
     */
    private boolean checkEmailValid(String email) {
        if (email.isEmpty()) {
            et_email.requestFocus();
            et_email.setError(getString(R.string.please_enter_your_email));
            DialogHelper.ErrorMessageAlert(this, null,
                    getString(R.string.please_enter_your_email));
            return false;
        }
        return true;
    }
}
