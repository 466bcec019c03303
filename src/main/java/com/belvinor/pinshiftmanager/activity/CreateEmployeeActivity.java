/*
 * Runs a form for entering a new employee and posting it to the server. Loading starts in onCreate
 * and again on each pull to refresh: it fetches employee settings, fills the payment method
 * choices, and closes the screen if the employee cap flag comes back true. The pickers and the
 * date dialog update their labels and the current job of the single newEmployee object. A tapped
 * photo is taken with the camera and checked by the server before it is kept. The create action
 * copies the form into newEmployee, posts it as JSON, and then uploads any checked photo under the
 * id the server returned.
 */
package com.belvinor.pinshiftmanager.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.fragment.DatePickerFragment;
import com.belvinor.pinshiftmanager.helper.ActionBarHelper;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.EmployeeSearch;
import com.belvinor.pinshiftmanager.model.JobInformation;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own pull to refresh listener and as the date listener that the effective date
 * picker calls back.
 */
public class CreateEmployeeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, DatePickerFragment.OnDateSetListener {

    SwipeRefreshLayout srlCreateEmployee;
    NestedScrollView nsvCreateEmployee;
    EditText etCode, etDisplayName;
    ImageView ivPhoto;
    /**
     * Set only after the server check returns status ok with an image URL. When it is non-null, a
     * successful create goes on to upload it.
     */
    Bitmap checkedPhoto;
    RelativeLayout rlPersonalInfo, rlPaymentInfo;
    EditText etNameEn, etNameZh, etEmail, etAddress, etPhone;
    EditText etPayMethod, etBankName, etBankCode, etBankAccountNumber, etBankHolderName;
    LinearLayout llEffectiveDate, llJobNature, llRateOfPay;
    EditText etPosition, etPayAmount;
    TextView tvEffectDate, tvJobNature, tvRateOfPay;

    ActionBar actionBar;

    /**
     * Raw payment method objects from the settings response. The "value" of the selected entry is
     * what gets sent when the employee is created.
     */
    private ArrayList<JSONObject> payMethod = new ArrayList<>();
    private ArrayList<String> strPayMethods = new ArrayList<>();
    /**
     * Starts at 0, so if the user never opens the picker the first entry is sent. If the list is
     * empty, the lookup in setupNewEmployee throws and the payment method is left unset.
     */
    private int selectedPayMethod = 0;

    /**
     * Kept in a field so that onRefresh can pass the same handler to every settings request.
     */
    private VolleyController.MyCallBack employeeSettingCallBack;
    /**
     * Request code for the camera activity, checked in onActivityResult. The permission request
     * uses its own code, 0.
     */
    private static final int CAMERA_REQUEST = 1888;

    /**
     * The one employee object shared by the pickers, onDateSet, setupNewEmployee, createEmployee
     * and updatePhoto. It is final, so every step writes into the same instance.
     */
    private final EmployeeSearch newEmployee = new EmployeeSearch();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_employee);

        // Handles the settings response. The refresh spinner stops first on every outcome. In each
        // failure branch the alert's button calls onRefresh to retry.
        employeeSettingCallBack = (status, response) -> {
            if (srlCreateEmployee != null) {
                srlCreateEmployee.setRefreshing(false);
            }

            if (status == VolleyController.MyCallBack.Status.success) {
                try {
                    if (response.has("data") && !response.isNull("data")) {
                        JSONObject data = response.getJSONObject("data");
                        if (data.has("payment_method") && !data.isNull("payment_method")) {
                            JSONArray paymentMethodsArray = data.getJSONArray("payment_method");
                            if (paymentMethodsArray.length() > 0) {
                                // The lists are replaced only when the array has at least one
                                // element. A missing, null or empty array keeps the choices from
                                // the previous load.
                                payMethod = new ArrayList<>();
                                strPayMethods = new ArrayList<>();
                                for (int in = 0; in < paymentMethodsArray.length(); in++) {
                                    JSONObject object = paymentMethodsArray.getJSONObject(in);
                                    if (object != null) {
                                        // Entries without "display" are left out of both lists,
                                        // so the same index means the same entry in each list.
                                        if (object.has("display") && !object.isNull("display")) {
                                            payMethod.add(object);
                                            strPayMethods.add(object.getString("display"));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // employee_cap is read from the top level of the response, not from data. When
                    // it is true, the alert's button closes the screen.
                    if (response.has("employee_cap") && !response.isNull("employee_cap")) {
                        if (response.getBoolean("employee_cap")) {
                            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.reached_max_employee_qty), view -> {
                                finish();
                            });
                        }
                    }

                    // The loading dialog is closed on the normal path here and on the exception
                    // path below, so it never stays open after parsing.
                    closeProgressBarWithDialog();
                } catch (Exception e) {
                    // A JSONException from a malformed entry, such as a non-string "display",
                    // lands here and offers a reload.
                    closeProgressBarWithDialog();
                    DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later), view -> onRefresh());
                    e.printStackTrace();
                }
            } else if (status == VolleyController.MyCallBack.Status.fail) {
                // A fail status passes the server response itself to the alert, so the server's
                // own message can be shown.
                closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(this, response, null, view -> {
                    onRefresh();
                });
            } else {
                closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later), view -> {
                    onRefresh();
                });
            }
        };

        // The current job must exist before any picker runs, because onDateSet and
        // setupNewEmployee call getCurrent_job without a null check.
        newEmployee.setCurrent_job(new JobInformation());

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar);
            actionBarHelper.setUpCustomActionBar(R.layout.view_custom_action_bar, getResources().getColor(R.color.actionBarLightGray));
            actionBarHelper.getActionBarView().findViewById(R.id.v_cover).setVisibility(View.GONE);
            // Back action. When this activity is the root of its task, there is nothing to return
            // to, so it opens TabBarActivity on the employee tab with a cleared top. Otherwise
            // finish returns to the previous screen.
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_left_action, true, R.string.tab_employee, R.color.project_main_color, view -> {
                if (isTaskRoot()) {
                    Intent intent = new Intent(this, TabBarActivity.class);
                    intent.putExtra("fragment", "employee");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    finish();
                }
            });
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_title, true, R.string.tab_employee, R.color.colorDarkGray, null);
            // The right hand action is the only place that triggers createEmployee.
            actionBarHelper.setTopActionBarItem(R.id.tv_action_bar_right_action, true, R.string.create, R.color.project_main_color, view -> {
                createEmployee();
            });
            actionBarHelper.setDrawableStart(R.id.tv_action_bar_left_action, R.drawable.ic_arrow_left, 20);
        }

        srlCreateEmployee = findViewById(R.id.srl_activity_create_employee);
        srlCreateEmployee.setOnRefreshListener(this);

        nsvCreateEmployee = findViewById(R.id.nsv_activity_create_employee);

        ivPhoto = findViewById(R.id.iv_activity_create_employee_photo);
        // Each tap asks for the camera permission with request code 0. The camera opens only from
        // onRequestPermissionsResult.
        ivPhoto.setOnClickListener(view -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0));

        etCode = findViewById(R.id.et_activity_create_employee_code);
        etDisplayName = findViewById(R.id.et_activity_create_employee_display_name);

        rlPersonalInfo = findViewById(R.id.rl_activity_create_employee_personal_info);
        etNameEn = findViewById(R.id.et_activity_create_employee_personal_info_name_en);
        etNameZh = findViewById(R.id.et_activity_create_employee_personal_info_name_zh);
        etEmail = findViewById(R.id.et_activity_create_employee_personal_info_email);
        etAddress = findViewById(R.id.et_activity_create_employee_personal_info_address);
        etPhone = findViewById(R.id.et_activity_create_employee_personal_info_phone);
        // Only ACTION_UP of Enter is handled, so one key press acts once. Returning true consumes
        // the key, so Enter hides the keyboard instead of moving on.
        etPhone.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                // A throwaway View stands in when nothing has focus, so that getWindowToken has a
                // receiver.
                if (view == null) {
                    view = new View(this);
                }
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        rlPaymentInfo = findViewById(R.id.rl_activity_create_employee_payment_info);
        etPayMethod = findViewById(R.id.et_activity_create_employee_payment_info_method);
        etBankName = findViewById(R.id.et_activity_create_employee_payment_info_bank_name);
        etBankCode = findViewById(R.id.et_activity_create_employee_payment_info_bank_code);
        etBankAccountNumber = findViewById(R.id.et_activity_create_employee_payment_info_bank_account_num);
        etBankHolderName = findViewById(R.id.et_activity_create_employee_payment_info_bank_holder_name);

        // Making the field unfocusable keeps the keyboard from opening, so a tap reaches the click
        // listener and opens the picker.
        etPayMethod.setFocusable(false);
        etPayMethod.setFocusableInTouchMode(false);
        etPayMethod.setOnClickListener(v -> showPayMethodPicker());

        etBankHolderName.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view == null) {
                    view = new View(this);
                }
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // After the last bank field, the view scrolls to the bottom so the job section is
                // in view.
                nsvCreateEmployee.fullScroll(View.FOCUS_DOWN);
                return true;
            }
            return false;
        });

        llEffectiveDate = findViewById(R.id.ll_activity_create_employee_effective_date);
        llJobNature = findViewById(R.id.ll_activity_create_employee_job_nature);
        llRateOfPay = findViewById(R.id.ll_activity_create_employee_rate_of_pay);

        etPosition = findViewById(R.id.et_activity_create_employee_position);
        etPayAmount = findViewById(R.id.et_activity_create_employee_pay_amount);

        tvEffectDate = findViewById(R.id.tv_activity_create_employee_effective_date);
        tvJobNature = findViewById(R.id.tv_activity_create_employee_job_nature);
        tvRateOfPay = findViewById(R.id.tv_activity_create_employee_rate_of_pay);

        llEffectiveDate.setOnClickListener(view -> showDatePicker());

        llJobNature.setOnClickListener(view -> showJobNaturePicker());

        llRateOfPay.setOnClickListener(view -> showRateOfPayPicker());

        // Today's date is shown in the same yyyy-MM-dd form that onDateSet writes. Locale.US keeps
        // the digits ASCII. The job's date is taken from this label in setupNewEmployee.
        tvEffectDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        // These defaults are the labels setupNewEmployee compares against, so an untouched form
        // sends full_time and monthly.
        tvJobNature.setText(Utils.codeStringToReadString(this, getResources().getString(R.string.full_time)));
        tvRateOfPay.setText(getResources().getString(R.string.monthly_capital));

        // Starts the first settings load at once, the same way a pull to refresh does.
        onRefresh();
    }

    /**
     * Called by DatePickerFragment with the picked date. The type argument is not read here.
     */
    @Override
    public void onDateSet(DatePicker view, String type, int year, int month, int dayOfMonth) {
        // DatePicker months are zero based. With month 2 and dayOfMonth 5, m is 3, and the result
        // is year-03-05, zero padded to two digits.
        int m = month + 1;
        String selectedDate = year + "-" + (m > 9 ? String.valueOf(m) : "0" + m) + "-"
                + (dayOfMonth > 9 ? String.valueOf(dayOfMonth) : "0" + dayOfMonth);
        tvEffectDate.setText(selectedDate);
        // The job's date is also updated here, though setupNewEmployee rewrites it from the label
        // before sending.
        newEmployee.getCurrent_job().setEmpl_eff_date(selectedDate);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 0 is the code from the photo tap. The length check guards against an empty result array.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FancyToast.makeText(this, getString(R.string.camera_permission_granted), 40000,
                        FancyToast.SUCCESS, false).show();

                // An image capture intent without an output URI returns a small bitmap in the
                // result extras under "data", which onActivityResult reads.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            } else {
                FancyToast.makeText(this, getString(R.string.camera_permission_granted), 40000,
                        FancyToast.WARNING, false).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a camera result with RESULT_OK is handled. A cancelled capture does nothing.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            Bitmap photo = (Bitmap) intent.getExtras().get("data");
            // show loading dialog
            showLoadingProgressBarWithDialog(this, true, getResources().getString(R.string.loading));
            // The bitmap goes to the server for checking before it is kept. Success needs status
            // ok and a non-null data value, which is the URL of the image to show.
            VolleyController.getInstance(this).checkPhoto(photo, (status, response) -> {
                JsonHelper jsonHelper = new JsonHelper(response);
                if (status == VolleyController.MyCallBack.Status.success) {
                    if (jsonHelper.getString("status") != null && jsonHelper.getString("status").equals("ok")) {
                        if (jsonHelper.getString("data") != null) {
                            String url = jsonHelper.getString("data");

                            // The access token is read from default shared preferences and sent as
                            // a Bearer header, so Glide can fetch the URL.
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
                            String token = prefs.getString("access_token", null);

                            GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                                    .addHeader("Authorization", "Bearer " + token)
                                    .build());
                            Glide.with(getApplication()).load(glideUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(ivPhoto);
                            // Only the local bitmap is kept. createEmployee uploads it after the
                            // employee exists.
                            checkedPhoto = photo;

                            closeProgressBarWithDialog();

                            FancyToast.makeText(this, getResources().getString(R.string.succeeded), 40000, FancyToast.SUCCESS, false).show();
                        }

                    } else if (jsonHelper.getString("status") != null && jsonHelper.getString("status").equals("error") && jsonHelper.has("message")) {
                        // An error status with a message shows the server response, and
                        // checkedPhoto keeps its previous value.
                        closeProgressBarWithDialog();
                        DialogHelper.ErrorMessageAlert(this, response, null);
                    }
                } else {
                    // Any non-success status shows a generic error and keeps the earlier photo
                    // state.
                    closeProgressBarWithDialog();
                    DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
                }
            }, false);
        }
    }

    /**
     * Opens a bottom sheet with the loaded payment methods. A pick updates the field text and
     * selectedPayMethod.
     */
    private void showPayMethodPicker() {
        // Keys are positions in strPayMethods written as strings. The picked key is parsed back
        // into selectedPayMethod, which then indexes payMethod. Both lists share positions.
        HashMap<String, String> map = new HashMap<>();
        // With strPayMethods ["Cash", "Bank"], the map becomes {"0": "Cash", "1": "Bank"}. Picking
        // Bank stores 1, so setupNewEmployee sends payMethod.get(1)'s "value".
        for (int in = 0; in < strPayMethods.size(); in++) {
            String out = strPayMethods.get(in);
            map.put(String.valueOf(in), out);
        }

        DialogHelper.BottomOptionsDialog(CreateEmployeeActivity.this, getResources().getString(R.string.payment_method), null,
                map, strPayMethods, null, null,
                false, false,
                view -> {
                    Map.Entry<String, String> selectedOption = DialogHelper.getDialogOptionsSelectedOption();
                    etPayMethod.setText(selectedOption.getValue());
                    // The key always parses, because every key was built by String.valueOf of an
                    // int.
                    selectedPayMethod = Integer.parseInt(selectedOption.getKey());
                });
    }

    private void showDatePicker() {
        // The fragment is built with the tag "effective" and calls back into onDateSet through the
        // listener set below.
        DatePickerFragment newFragment = new DatePickerFragment("effective");
        newFragment.show(getSupportFragmentManager(), "datePicker");
        newFragment.setOnDateSetListener(this);
    }

    /**
     * Keys are the stored job nature codes and values are the shown labels. The option list order
     * follows HashMap iteration order, not insertion order.
     */
    private void showJobNaturePicker() {
        HashMap<String, String> map = new HashMap<>();
        map.put("full_time", Utils.codeStringToReadString(this, getResources().getString(R.string.full_time)));
        map.put("part_time", Utils.codeStringToReadString(this, getResources().getString(R.string.part_time)));
        ArrayList<String> sList = new ArrayList<>(map.values());

        DialogHelper.BottomOptionsDialog(CreateEmployeeActivity.this, getResources().getString(R.string.job_nature), null,
                map, sList, null, null,
                false, false,
                view -> {
                    Map.Entry<String, String> selectedOption = DialogHelper.getDialogOptionsSelectedOption();
                    tvJobNature.setText(selectedOption.getValue());
                    // The key stored here is overwritten in setupNewEmployee, which rebuilds the
                    // code from the label text.
                    if (newEmployee.getCurrent_job() != null) {
                        newEmployee.getCurrent_job().setJob_nature(selectedOption.getKey());
                    }
                });
    }

    /**
     * Works like the job nature picker: keys are the monthly and hourly codes, and values are the
     * shown labels.
     */
    private void showRateOfPayPicker() {
        HashMap<String, String> map = new HashMap<>();
        map.put("monthly", getResources().getString(R.string.monthly_capital));
        map.put("hourly", getResources().getString(R.string.hourly_capital));
        ArrayList<String> sList = new ArrayList<>(map.values());

        DialogHelper.BottomOptionsDialog(CreateEmployeeActivity.this, getResources().getString(R.string.rate_of_pay), null,
                map, sList, null, null,
                false, false,
                view -> {
                    Map.Entry<String, String> selectedOption = DialogHelper.getDialogOptionsSelectedOption();
                    tvRateOfPay.setText(selectedOption.getValue());
                    if (newEmployee.getCurrent_job() != null) {
                        newEmployee.getCurrent_job().setRate_of_pay(selectedOption.getKey());
                    }
                });
    }

    /**
     * Copies every form field into newEmployee. Only createEmployee calls it, just before
     * newEmployee is turned into request JSON.
     */
    private void setupNewEmployee() {
        newEmployee.setCode(etCode.getText().toString());
        newEmployee.setDisplay_name(etDisplayName.getText().toString());

        newEmployee.setName_en(etNameEn.getText().toString());
        newEmployee.setName_tc(etNameZh.getText().toString());
        newEmployee.setEmail(etEmail.getText().toString());
        newEmployee.setAddress(etAddress.getText().toString());
        newEmployee.setPhone(etPhone.getText().toString());

        // A missing "value" or an out of range index is caught, leaving any earlier payment method
        // on the object.
        try {
            newEmployee.setPayment_method(payMethod.get(selectedPayMethod).getString("value"));
        } catch (JSONException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        newEmployee.setBank_name(etBankName.getText().toString());
        newEmployee.setBank_code(etBankCode.getText().toString());
        newEmployee.setBank_acct_num(etBankAccountNumber.getText().toString());
        newEmployee.setBank_holder_name(etBankHolderName.getText().toString());

        // The effective date comes from the label, so the default today value is sent even if the
        // picker was never opened.
        newEmployee.getCurrent_job().setEmpl_eff_date(String.valueOf(tvEffectDate.getText()));
        newEmployee.getCurrent_job().setPosition(etPosition.getText().toString());
        // Job nature and rate of pay are rebuilt here from the displayed label text, replacing the
        // keys the pickers stored. A label equal to the full time label gives full_time and
        // anything else part_time. A label equal to the monthly label gives monthly and anything
        // else hourly.
        newEmployee.getCurrent_job().setJob_nature(tvJobNature.getText().toString().equals(Utils.codeStringToReadString(this, getResources().getString(R.string.full_time))) ? "full_time" : "part_time");
        // Example: a label equal to the monthly string gives "monthly", and the hourly label gives
        // "hourly".
        newEmployee.getCurrent_job().setRate_of_pay(tvRateOfPay.getText().toString().equals(getResources().getString(R.string.monthly_capital)) ? "monthly" : "hourly");
        try {
            // "12.5" becomes 12.5. Empty or non-numeric text throws, the exception is caught, and
            // the pay amount keeps its previous value.
            newEmployee.getCurrent_job().setPay_amount(Double.parseDouble(etPayAmount.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the new employee. The loading dialog is shown first, and every handled outcome below
     * closes it.
     */
    private void createEmployee() {
        showLoadingProgressBarWithDialog(this, true, getResources().getString(R.string.loading));

        Response.Listener<JSONObject> responseListener = response -> {
            // A null body gets the generic error and returns before the spinner reset at the end.
            if (response == null) {
                closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
                return;
            }

            try {
                // The status check ignores case, so "OK" and "ok" both count as success.
                if (response.has("status") && !response.isNull("status")
                        && response.getString("status").equalsIgnoreCase("ok")) {
                    if (response.has("data") && !response.isNull("data")) {
                        JSONObject data = response.getJSONObject("data");
                        if (data.has("id") && !data.isNull("id")) {
                            // The id is saved so that updatePhoto can attach the photo to the
                            // employee just created.
                            newEmployee.setId(data.getInt("id"));
                        }
                        closeProgressBarWithDialog();
                        FancyToast.makeText(this,
                                getString(R.string.create_succeeded),
                                50000, FancyToast.SUCCESS, false).show();
                        // A photo the server checked is uploaded now; updatePhoto finishes the screen.
                        if (checkedPhoto != null) updatePhoto(checkedPhoto);
                        else finish();
                    }
                } else if (response.has("status") && !response.isNull("status")
                        && response.getString("status").equalsIgnoreCase("error")) {
                    // An error status shows the server's message. The employee is not created, and
                    // the form stays open for another try.
                    if (response.has("message") && !response.isNull("message")) {
                        closeProgressBarWithDialog();
                        DialogHelper.ErrorMessageAlert(this, response, null);
                    }
                } else {
                    closeProgressBarWithDialog();
                    DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
                }
            } catch (Exception e) {
                closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
            }
            // Stops the refresh spinner for every path that gets here, which is all but the early
            // null return.
            srlCreateEmployee.setRefreshing(false);
        };

        // Network failures, timeouts and error HTTP statuses come here, with a generic message.
        Response.ErrorListener errorListener = error -> {
            closeProgressBarWithDialog();
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
            srlCreateEmployee.setRefreshing(false);
        };

        // Must run before the JSON is built, or params would hold stale or default values.
        setupNewEmployee();

        JSONObject params = Utils.createJSONObjectFromClass(newEmployee);

        // The URL is the company base URL with "employee/create" added, sent as a POST with a JSON
        // body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, VolleyController.getCompanyBaseUrl(this) + "employee/create", params, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built per attempt, so every attempt carries the auth header.
                return VolleyController.getAuthHeader(getBaseContext());
            }
        };

        // Timeout is 10 s with no retry, so a POST that times out is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        // Queued on the shared request queue, so the response listener runs later.
        VolleyController.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Uploads the checked photo for the employee whose id the create response set. It is only
     * called after a successful create.
     */
    private void updatePhoto(Bitmap photo) {
        // show loading dialog
        showLoadingProgressBarWithDialog(this, true, getResources().getString(R.string.loading));
        VolleyController.getInstance(this).updatePhoto(newEmployee.getId(), photo, (status, response) -> {
            JsonHelper jsonHelper = new JsonHelper(response);
            if (status == VolleyController.MyCallBack.Status.success) {
                // On ok, the returned photo value is stored and the screen closes. On error, the
                // screen stays open even though the employee already exists.
                if (jsonHelper.getString("status").equals("ok")) {
                    newEmployee.setPhoto(jsonHelper.getString("photo"));
                    FancyToast.makeText(this,
                            getString(R.string.create_succeeded_with_photo),
                            50000, FancyToast.SUCCESS, false).show();
                    // close loading dialog
                    closeProgressBarWithDialog();
                    finish();
                } else if (jsonHelper.getString("status").equals("error") && jsonHelper.has("message")) {
                    closeProgressBarWithDialog();
                    DialogHelper.ErrorMessageAlert(this, response, null);
                }
            } else {
                // A failed upload only shows an error. The employee record created earlier
                // remains.
                closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
            }
        }, false);
    }

    /**
     * Reloads employee settings when a connection is available. Otherwise it falls through to the
     * connection alert below.
     */
    @Override
    public void onRefresh() {
        try {
            // isConnected may throw InterruptedException or IOException, and each is caught below
            // with a system error alert.
            boolean reachable = isConnected();
            if (reachable) {
                if (srlCreateEmployee != null) {
                    srlCreateEmployee.setRefreshing(true);
                }
                // show loading dialog
                showLoadingProgressBarWithDialog(this, true, getResources().getString(R.string.loading));
                // The stored callback handles the result and stops the spinner, so this path
                // returns without clearing it.
                VolleyController.getInstance(this).employeeSetting(employeeSettingCallBack, false);
                return;
            }
        } catch (InterruptedException e) {
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
            e.printStackTrace();
        } catch (IOException e) {
            DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
            e.printStackTrace();
        }
        // Reached when offline or when the check throws. After an exception the user sees both the
        // system error alert and this connection alert.
        closeProgressBarWithDialog();
        // Shown whenever no request was sent, and it clears the loading dialog and the spinner
        // that may still be running.
        DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.make_sure_connect_to_internet));
        if (srlCreateEmployee != null) {
            srlCreateEmployee.setRefreshing(false);
        }
    }

}
