/*
 * Shows one employee's record for editing: the id comes from the starting intent, and onRefresh
 * checks the connection, then loadDataFromServer sends two requests, one for settings codes (pay
 * methods, leave entitlements) and one for the employee with the store list. The employee callback
 * rebuilds currentEmployee, otherJobs, employeeStores and stores, then updateUI copies them into
 * the fields and the two lists. Save copies the fields back into currentEmployee, sends it, and
 * reloads on success. Tapping rows opens sub-screens that receive JSON string copies of this
 * state; a new intent whose "message" is "success" reloads. Tapping the photo asks for camera
 * permission, takes a picture and uploads it.
 */
package com.belvinor.pinshiftmanager.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.ActionBarHelper;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.EmployeeSearch;
import com.belvinor.pinshiftmanager.model.JobInformation;
import com.belvinor.pinshiftmanager.model.Store;
import com.belvinor.pinshiftmanager.model.StorePosition;
import com.belvinor.pinshiftmanager.networking.VolleyController;
import com.belvinor.pinshiftmanager.networking.VolleyController.MyCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//編輯員工
public class EditEmployeeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code given to startActivityForResult for the camera; onActivityResult uploads a
     * photo only when this code comes back. The camera permission request uses its own code, 0.
     */
    private static final int CAMERA_REQUEST = 1888; //拍照請求碼

    /**
     * Spinner turned on by onRefresh, turned off by employeeCallBack for every status, and turned
     * off on the offline path.
     */
    SwipeRefreshLayout srlEditEmployee;
    NestedScrollView nsvEditEmployee;
    ImageView ivPhoto; //員工照片
    EditText etCode; //編號
    EditText etDisplayName; //顯示名字
    RelativeLayout rlAppSetting; //手機登入界面按鈕
    TextView tvAppAccount; //顯示手機登入的用戶名

    /**
     * Assigned only inside the action bar setup in onCreate; updateUI sets it to the loaded
     * display name after each successful employee load.
     */
    TextView actionTitle;
    ActionBar actionBar;

    //個人信息
    RelativeLayout rlPersonalInfo;
    EditText etNameEn;
    EditText etNameZh;
    EditText etEmail;
    EditText etAddress;
    EditText etPhone;

    //支付信息
    RelativeLayout rlPaymentInfo;
    EditText etPayMethod;
    EditText etBankName;
    EditText etBankCode;
    EditText etBankAccountNumber;
    EditText etBankHolderName;

    //店鋪信息
    RelativeLayout rlStoreAssignment;
    RecyclerView rvStoreAssignment;
    /**
     * Its rows come from currentEmployee.getStores(), while each row's dates and position are
     * looked up in employeeStores by store id.
     */
    RecyclerView.Adapter<RecyclerView.ViewHolder> rvStoreAssignmentAdapter;
    /**
     * Row that opens the store assignment screen; updateUI sets its top margin to 0 while the
     * assignment list has no rows.
     */
    View vStoreAssignment;

    //現在任務
    RelativeLayout rlCurrentJob;
    TextView tvEffectDate;
    TextView tvJobNature;
    TextView tvJobName;
    //其他任務
    RelativeLayout rlOtherJob;
    RecyclerView rvOtherJob;
    RecyclerView.Adapter<RecyclerView.ViewHolder> rvOtherJobAdapter;
    /**
     * Row that opens the job screen in "create" mode; its top margin follows the same rule as
     * vStoreAssignment, based on the other-jobs count.
     */
    View vNewJob;

    /**
     * Holds only the id until the first successful load, which replaces it with a new object built
     * from the server JSON. editEmployee writes the edited field values into it before sending,
     * and every sub-screen gets its id or a JSON copy of it.
     */
    private EmployeeSearch currentEmployee = new EmployeeSearch();
    /**
     * Built once in onCreate and reused on every refresh, so each reload goes through the same
     * parsing.
     */
    private MyCallBack employeeSettingCallBack;
    private MyCallBack employeeCallBack;
    /**
     * Backs rvOtherJobAdapter directly. It is replaced only when the response has
     * employee_non_current_jobs; if that key is absent the previous list stays.
     */
    private ArrayList<JobInformation> otherJobs = new ArrayList<>();
    /**
     * Raw assignment objects from employee_stores. The store adapter matches them to rows by
     * store_id, and the assign-store row passes them to the next screen as a JSON string.
     */
    private ArrayList<JSONObject> employeeStores = new ArrayList<>();
    /**
     * Every store from the response's "stores" array; only forwarded to the store assignment
     * screen, not shown here.
     */
    private ArrayList<Store> stores = new ArrayList<>();
    /**
     * Index i here matches index i in strPayMethods: entries without a "display" value are left
     * out of both.
     */
    private ArrayList<JSONObject> payMethods = new ArrayList<>(); //支付方式
    /**
     * Both this list and payMethods are replaced only when the server returns a non-empty array;
     * an empty or missing array keeps the lists from the last load.
     */
    private ArrayList<String> strPayMethods = new ArrayList<>(); //支付方式
    /**
     * Set from the key the picker returns, which is an index into strPayMethods, and then used to
     * index payMethods in editEmployee. It stays -1 until the picker is used.
     */
    private int selectedPayMethod = -1; // payMethods 中已選的索引
    /**
     * Raw leave entitlement objects, not shown on this screen; toJobUI forwards them to the job
     * screen. Like the pay methods, they are replaced only when the server sends a non-empty
     * array.
     */
    private ArrayList<JSONObject> leaveEntitlements = new ArrayList<>();


    //刷新視圖
    @Override
    public void onRefresh() {

        //檢查網絡
        try {
            // isConnected can throw InterruptedException or IOException, which is why it sits in
            // the try. When connected, the swipe spinner and loading dialog are shown and the
            // early return skips the offline handling below; the callbacks then close both.
            boolean isConnect = isConnected();
            if (isConnect) {
                if (srlEditEmployee != null) srlEditEmployee.setRefreshing(true);
                showLoadingProgressBarWithDialog(this, true, getResources().getString(R.string.loading));
                loadDataFromServer(); //更新視圖
                return;
            }

        } catch (InterruptedException | IOException e) {
            // After this dialog, control falls through to the block below, so the connection
            // message is also shown and the spinner is stopped.
            DialogHelper.ErrorMessageAlert(this, null, getString(R.string.system_error_try_later));
            e.printStackTrace();
        }

        // Reached when offline or when the check throws. It clears the dialog and the swipe spinner
        // that a pull gesture may have started.
        closeProgressBarWithDialog();
        DialogHelper.ErrorMessageAlert(this, null, getString(R.string.make_sure_connect_to_internet));
        // Also needed when the refresh was started from onCreate or a save, since the pull spinner
        // may not be showing in those cases but the call is harmless.
        if (srlEditEmployee != null) srlEditEmployee.setRefreshing(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_employee);

        // hasExtra rules out a missing key, so the -1 default is returned only if the extra holds
        // a non-int value. Without the extra, the id stays whatever a fresh EmployeeSearch holds.
        Intent getIntent = getIntent();
        if (getIntent != null) {
            if (getIntent.hasExtra("employeeId"))
                currentEmployee.setId(getIntent.getIntExtra("employeeId", -1));
        }//通過intent獲取當前員工的ID

        //獲取員工設置回調，獲取支付方式、獲取假期方式等code信息
        employeeSettingCallBack = (status, jsonObject) -> {
            // Three outcomes: success parses the settings; fail shows the server's message from
            // the returned JSON; any other status shows the generic error. The error branches
            // close the loading dialog.
            if (status == MyCallBack.Status.success) {
                try {
                    if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        if (data.has("payment_method") && !data.isNull("payment_method")) {
                            JSONArray paymentMethodJsonArr = data.getJSONArray("payment_method");
                            // Example: [{display:"Cash"}, {value:"X"}, {display:"Cheque"}] gives
                            // strPayMethods ["Cash","Cheque"] and payMethods with the first and
                            // third objects, so index 1 in both lists means the third server
                            // entry.
                            if (paymentMethodJsonArr.length() > 0) {
                                payMethods = new ArrayList<>();
                                strPayMethods = new ArrayList<>();
                                for (int i = 0; i < paymentMethodJsonArr.length(); i++) {
                                    JSONObject payMethodJsonObj = paymentMethodJsonArr.getJSONObject(i);
                                    if (payMethodJsonObj != null) {
                                        // Entries without a usable "display" are dropped from both
                                        // lists together; adding to only one would shift every
                                        // later index between the picker and payMethods.
                                        if (payMethodJsonObj.has("display") && !payMethodJsonObj.isNull("display")) {
                                            payMethods.add(payMethodJsonObj);
                                            strPayMethods.add(payMethodJsonObj.getString("display"));
                                        }
                                    }
                                }
                            }
                        }

                        // Stored as raw JSON objects and forwarded to the job screen as-is; null
                        // entries are skipped.
                        if (data.has("leave_entitlements") && !data.isNull("leave_entitlements")) {
                            JSONArray leaveEntitlementJsonArr = data.getJSONArray("leave_entitlements");
                            if (leaveEntitlementJsonArr.length() > 0) {
                                leaveEntitlements = new ArrayList<>();
                                for (int i = 0; i < leaveEntitlementJsonArr.length(); i++) {
                                    JSONObject leaveEntitlementJsonObj = leaveEntitlementJsonArr.getJSONObject(i);
                                    if (leaveEntitlementJsonObj != null)
                                        leaveEntitlements.add(leaveEntitlementJsonObj);
                                }
                            }
                        }

                        // Closes the dialog shown by onRefresh; updateUI also closes it after the
                        // employee response arrives.
                        closeProgressBarWithDialog();

                    }
                } catch (Exception e) {
                    closeProgressBarWithDialog();
                    DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
                    e.printStackTrace();
                }
            } else if (status == MyCallBack.Status.fail) {
                closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(this, jsonObject, null);
            } else {
                closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
            }
        };

        // 通過服務器獲取員工原始數據之後的回調
        // 獲取員工信息，並且存入本地
        // 店鋪信息
        employeeCallBack = (status, jsonObject) -> {
            // Done first so the pull spinner stops for success, fail and error alike.
            if (srlEditEmployee != null)
                srlEditEmployee.setRefreshing(false); //結束下拉刷新

            if (status == MyCallBack.Status.success) {
                try {
                    if (Utils.checkJsonNotNull(jsonObject, "data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (Utils.checkJsonNotNull(data, "empl")) {

                            //employee_non_current_jobs
                            //非現任的工作職稱
                            JSONObject employee = data.getJSONObject("empl");
                            // Replaces the object wholesale, so values typed but not saved are
                            // lost when updateUI rewrites the fields. selectedPayMethod is not
                            // reset, so a pick made before a reload is still applied at the next
                            // save.
                            currentEmployee = new EmployeeSearch(employee);
                            if (Utils.checkJsonNotNull(employee, "employee_non_current_jobs")) {
                                JSONArray jobs = employee.getJSONArray("employee_non_current_jobs");
                                // The list is emptied whenever the key is present, even for an
                                // empty array, but setOther_job is called only for a non-empty
                                // one; the adapter reads otherJobs, so it shows the emptied list
                                // either way.
                                otherJobs = new ArrayList<>();
                                if (jobs.length() > 0) {
                                    for (int i = 0; i < jobs.length(); i++) {
                                        JSONObject job = jobs.getJSONObject(i);
                                        JobInformation jobInformation = new JobInformation(job);
                                        otherJobs.add(jobInformation);
                                    }
                                    currentEmployee.setOther_job(otherJobs);
                                }
                            }

                            //employee_stores 員工已被分配的工作位置
                            if (Utils.checkJsonNotNull(employee, "employee_stores")) {
                                JSONArray employee_stores = employee.getJSONArray("employee_stores");
                                // Emptied when the key is present; when employee_stores is absent
                                // the previous assignments stay and still drive the row details.
                                employeeStores = new ArrayList<>();
                                if (employee_stores.length() > 0) {
                                    for (int i = 0; i < employee_stores.length(); i++) {
                                        JSONObject store = employee_stores.getJSONObject(i);
                                        employeeStores.add(store);
                                    }
                                }
                            }
                        }

                        // stores 店鋪列表
                        if (Utils.checkJsonNotNull(data, "stores")) {
                            JSONArray store = data.getJSONArray("stores");
                            stores = new ArrayList<>();
                            if (store.length() > 0) {
                                for (int i = 0; i < store.length(); i++) {
                                    JSONObject storeJsonObj = store.getJSONObject(i);
                                    Store store1 = new Store(storeJsonObj);
                                    stores.add(store1);
                                }
                            }
                        }

                        // Runs only when "data" is present. If "empl" was missing, the fields are
                        // refilled from the previous currentEmployee.
                        updateUI();
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here; it closes the dialog and shows the
                    // generic error instead of calling updateUI.
                    closeProgressBarWithDialog();
                    DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
                    e.printStackTrace();
                }
            } else if (status == MyCallBack.Status.fail) {
                closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(this, jsonObject, null);
            } else {
                closeProgressBarWithDialog();
                DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
            }
        };

        //負責ACTIONBAR
        actionBar = getSupportActionBar();
        // Without an action bar, none of the top items are created and actionTitle stays
        // unassigned.
        if (actionBar != null) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar);

            actionBarHelper.setUpCustomActionBar(R.layout.view_custom_action_bar, getResources().getColor(R.color.actionBarLightGray));

            View actionBarView = actionBarHelper.getActionBarView();

            actionTitle = actionBarView.findViewById(R.id.tv_action_bar_title);
            String employeeName = "";
            // currentEmployee is never null here because the field is initialised, but it holds
            // only the id at this point, so the title starts from the fresh object's name and
            // updateUI sets the loaded one.
            if (currentEmployee != null) employeeName = currentEmployee.getDisplay_name();
            View vCover = actionBarView.findViewById(R.id.v_cover);
            vCover.setVisibility(View.GONE);

            // Left item shows the employee tab label in the main color; setDrawableStart at the
            // end of this block adds the left arrow to it.
            actionBarHelper.setTopActionBarItem(
                    R.id.tv_action_bar_left_action,
                    true,
                    R.string.tab_employee,
                    R.color.project_main_color,
                    (view) -> {
                        // When this activity is the task root, calling finish() would leave the
                        // task empty. In that case the tab screen is started on the employee tab
                        // with NEW_TASK and CLEAR_TOP; otherwise finish() returns to the screen
                        // below.
                        if (isTaskRoot()) {
                            Intent employeeIntent = new Intent(EditEmployeeActivity.this, TabBarActivity.class);
                            employeeIntent.putExtra("fragment", "employee");
                            employeeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(employeeIntent);
                        } else {
                            finish();
                        }
                    });

            // Title item has no click handler; its text is overwritten through actionTitle in
            // updateUI.
            actionBarHelper.setTopActionBarItem(
                    R.id.tv_action_bar_title,
                    true,
                    employeeName,
                    getResources().getColor(R.color.colorDarkGray),
                    null);

            // Right item is the save button; all saving goes through editEmployee.
            actionBarHelper.setTopActionBarItem(
                    R.id.tv_action_bar_right_action,
                    true,
                    R.string.save,
                    R.color.project_main_color,
                    (view) -> {
                        //編輯員工
                        editEmployee();
                    });

            actionBarHelper.setDrawableStart(R.id.tv_action_bar_left_action, R.drawable.ic_arrow_left, 20);

        }

        //刷新視圖，實例化視圖元素
        srlEditEmployee = findViewById(R.id.srl_activity_edit_employee);
        // A pull gesture calls onRefresh, the same entry point used at the end of onCreate, after
        // a save and on a success intent.
        srlEditEmployee.setOnRefreshListener(this);

        //布局
        nsvEditEmployee = findViewById(R.id.nsv_activity_edit_employee);

        //元素：員工照片
        ivPhoto = findViewById(R.id.iv_activity_edit_employee_photo);
        ivPhoto.setOnClickListener(v -> {
            // Request code 0 is the case handled in onRequestPermissionsResult, which opens the
            // camera when the permission is granted.
            ActivityCompat.requestPermissions(EditEmployeeActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
        });
        //元素：編號
        etCode = findViewById(R.id.et_activity_edit_employee_code);
        //元素：顯示名字
        etDisplayName = findViewById(R.id.et_activity_edit_employee_display_name);
        //元素：手機登入狀態
        rlAppSetting = findViewById(R.id.rl_activity_edit_employee_employee_app_content);
        tvAppAccount = findViewById(R.id.tv_activity_edit_employee_app_account);
        // The mobile login screen gets the id, display name and username as separate extras taken
        // from currentEmployee at tap time, so they reflect the last load.
        rlAppSetting.setOnClickListener((view) -> {
            Intent intent = new Intent(EditEmployeeActivity.this, EditEmployeeMobileLoginActivity.class);
            intent.putExtra("employeeId", currentEmployee.getId());
            intent.putExtra("employeeName", currentEmployee.getDisplay_name());
            intent.putExtra("employeeUsername", currentEmployee.getUsername());
            startActivity(intent);
        });

        //布局：個人信息
        rlPersonalInfo = findViewById(R.id.rl_activity_edit_employee_personal_info);
        //元素
        etNameEn = findViewById(R.id.et_activity_edit_employee_personal_info_name_en);
        etNameZh = findViewById(R.id.et_activity_edit_employee_personal_info_name_zh);
        etEmail = findViewById(R.id.et_activity_edit_employee_personal_info_email);
        etAddress = findViewById(R.id.et_activity_edit_employee_personal_info_address);
        etPhone = findViewById(R.id.et_activity_edit_employee_personal_info_phone);
        etPhone.setOnKeyListener((view, keyCode, keyEvent) -> {
            // Handles only ACTION_UP of Enter, so one key press is handled once; returning true
            // consumes it, so no newline or focus move happens.
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View v = getCurrentFocus();
                // When nothing has focus, a bare View is created so there is an object to ask for
                // a window token.
                if (v == null)
                    v = new View(EditEmployeeActivity.this);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        });


        //布局：支付信息
        rlPaymentInfo = findViewById(R.id.rl_activity_edit_employee_payment_info);
        //元素
        etPayMethod = findViewById(R.id.et_activity_edit_employee_payment_info_method);
        etBankName = findViewById(R.id.et_activity_edit_employee_payment_info_bank_name);
        etBankCode = findViewById(R.id.et_activity_edit_employee_payment_info_bank_code);
        etBankAccountNumber = findViewById(R.id.et_activity_edit_employee_payment_info_bank_account_num);
        etBankHolderName = findViewById(R.id.et_activity_edit_employee_payment_info_bank_holder_name);

        //付款方式選擇
        etPayMethod.setFocusable(false);
        etPayMethod.setFocusableInTouchMode(false);
        etPayMethod.setOnClickListener((view) -> {
            showPayMethodPicker();
        });

        //按enter隱藏鍵盤並滾動到底部
        etBankHolderName.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View v = getCurrentFocus();
                if (v == null) v = new View(EditEmployeeActivity.this);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                nsvEditEmployee.fullScroll(View.FOCUS_DOWN);
                return true;
            }
            return false;
        });



        //店鋪信息
        //布局：店鋪信息
        rlStoreAssignment = findViewById(R.id.rl_activity_edit_employee_store_assignment);
        rvStoreAssignment = findViewById(R.id.rv_activity_edit_employee_store_assignment);
        vStoreAssignment = findViewById(R.id.v_activity_edit_employee_store_assignment_new);

        //寄放到RV裡面的每一個item
        rvStoreAssignmentAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_edit_employee_store_assignment, parent, false);
                // An empty anonymous ViewHolder; views are looked up by id on every bind instead
                // of being cached.
                return new RecyclerView.ViewHolder(itemView) {
                };
            }

            //根據position初始化item view的資料
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Position indexes currentEmployee.getStores(), the same list getItemCount counts,
                // so the two must stay in step.
                Store selectedStore = currentEmployee.getStores().get(position);

                View view = holder.itemView;
                TextView tvViewHolderEditEmployeeStoreAssignmentStoreName = view.findViewById(R.id.tv_viewHolder_edit_employee_store_name);
                ImageView ivViewHolderEditEmployeeStoreAssignmentEnabled = view.findViewById(R.id.iv_viewHolder_edit_employee_enabled);

                TextView tvActivityEditEmployeeJobEffectiveDate = view.findViewById(R.id.tv_activity_edit_employee_job_effective_date);
                ImageView ivActivityEditEmployeeJobDateArrow = view.findViewById(R.id.iv_activity_edit_employee_job_date_arrow);
                TextView tvViewHolderEditEmployeeEndDateTitle = view.findViewById(R.id.tv_viewHolder_edit_employee_end_date_title);
                TextView tvActivityEditEmployeeJobEndDate = view.findViewById(R.id.tv_activity_edit_employee_job_end_date);

                TextView tvViewHolderEditEmployeeJob = view.findViewById(R.id.tv_viewHolder_edit_employee_job);

                // The enabled icon is hidden on every row.
                ivViewHolderEditEmployeeStoreAssignmentEnabled.setVisibility(View.GONE);

                if (selectedStore != null) {
                    tvViewHolderEditEmployeeStoreAssignmentStoreName.setText(selectedStore.getNameMustHave());

                    // Scans every assignment and fills the row for each one whose store_id equals
                    // this store's id; if several match, the last one's values remain.
                    for (int j = 0; j < employeeStores.size(); j++) {
                        JSONObject employeeStore = employeeStores.get(j);
                        try {
                            if (Utils.checkJsonNotNull(employeeStore, "store_id")) {
                                int storeId = employeeStore.getInt("store_id");
                                if (storeId == selectedStore.getId()) {

                                    if (Utils.checkJsonNotNull(employeeStore, "effective_date"))
                                        tvActivityEditEmployeeJobEffectiveDate.setText(employeeStore.getString("effective_date"));

                                    if (Utils.checkJsonNotNull(employeeStore, "end_date")) {
                                        String end_date = employeeStore.getString("end_date");
                                        // 顯示箭頭、結束日期標題、結束日期
                                        ivActivityEditEmployeeJobDateArrow.setVisibility(View.VISIBLE);
                                        tvViewHolderEditEmployeeEndDateTitle.setVisibility(View.VISIBLE);
                                        tvActivityEditEmployeeJobEndDate.setVisibility(View.VISIBLE);
                                        tvActivityEditEmployeeJobEndDate.setText(end_date);
                                    } else {
                                        // 隱藏箭頭、結束日期標題、結束日期
                                        ivActivityEditEmployeeJobDateArrow.setVisibility(View.GONE);
                                        tvViewHolderEditEmployeeEndDateTitle.setVisibility(View.GONE);
                                        tvActivityEditEmployeeJobEndDate.setVisibility(View.GONE);
                                    }


                                    // Example with positions [id 3, id 5]: post id 5 sets the
                                    // not-found text at k=0, then at k=1 matches, shows the view
                                    // with that position's name and breaks; post id 9 ends with
                                    // k=1 as the last index, which hides the view.
                                    if (Utils.checkJsonNotNull(employeeStore, "store_post_id")) {
                                        Integer store_post_id = employeeStore.getInt("store_post_id");
                                        ArrayList<StorePosition> positions = selectedStore.getPositions();
                                        for (int k = 0; k < positions.size(); k++) {
                                            StorePosition storePosition = positions.get(k);
                                            if (storePosition.getId().equals(store_post_id)) {
                                                tvViewHolderEditEmployeeJob.setVisibility(View.VISIBLE);
                                                String positionLocalized_name = storePosition.getLocalized_name();
                                                // An empty localized name shows the
                                                // position_not_found string instead of a blank line.
                                                if (positionLocalized_name.length() <= 0)
                                                    positionLocalized_name = getResources().getString(R.string.position_not_found);
                                                tvViewHolderEditEmployeeJob.setText(positionLocalized_name);
                                                break;
                                            } else if (k == positions.size() - 1) {
                                                tvViewHolderEditEmployeeJob.setVisibility(View.GONE);
                                            } else tvViewHolderEditEmployeeJob.setText(getResources().getString(R.string.position_not_found));
                                        }
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            // A bad assignment entry is printed and skipped; the loop goes on to
                            // the next entry.
                            e.printStackTrace();
                        }
                    }
                }


            }

            @Override
            public int getItemCount() {
                // Zero when the employee has no store list, so nothing is bound before the first
                // load.
                return currentEmployee.getStores() != null ? currentEmployee.getStores().size() : 0;
            }
        };
        rvStoreAssignment.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvStoreAssignment.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvStoreAssignment.setAdapter(rvStoreAssignmentAdapter);

        TextView vStoreAssignmentTitle = vStoreAssignment.findViewById(R.id.tv_view_in_layout_new_content_title);
        // The shared "new content" layout gets the assign-store title.
        vStoreAssignmentTitle.setText(R.string.assign_store);

        // The store assignment screen receives employeeStores serialised with gson and stores
        // serialised via Utils, both as strings, so changes there do not touch these lists.
        vStoreAssignment.setOnClickListener((view) -> {
            Intent intent = new Intent(EditEmployeeActivity.this, EditEmployeeStoreAssignmentActivity.class);
            intent.putExtra("employeeId", currentEmployee.getId());
            intent.putExtra("employeeName", currentEmployee.getDisplay_name());
            intent.putExtra("employeeStores", Utils.gson.toJson(employeeStores));
            intent.putExtra("stores", Utils.createJSONObjectFromClass(stores).toString());
            startActivity(intent);
        });

        //布局：當前工作
        rlCurrentJob = findViewById(R.id.rl_activity_edit_employee_current_job);
        //元素：生效日期 工作性質（全職、兼職........） 職位
        tvEffectDate = findViewById(R.id.tv_activity_edit_employee_current_job_effective_date);
        tvJobNature = findViewById(R.id.tv_activity_edit_employee_current_job_nature);
        tvJobName = findViewById(R.id.tv_activity_edit_employee_current_job_post_name);
        // Opens the job screen in "edit" mode with the current job; when there is none, toJobUI
        // leaves out the job extra.
        rlCurrentJob.setOnClickListener((view) -> {
            toJobUI(currentEmployee.getCurrent_job(), "edit");
        });

        //布局：其他工作
        rlOtherJob = findViewById(R.id.rl_activity_edit_employee_other_job);
        //RecyclerView
        rvOtherJob = findViewById(R.id.rv_activity_edit_employee_other_job);
        vNewJob = findViewById(R.id.v_activity_edit_employee_other_job_new);

        //寄放到RV裡面的每一個item
        rvOtherJobAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_job_content, parent, false);
                return new RecyclerView.ViewHolder(itemView) {
                };
            }

            //根據position初始化工作的資料
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // otherJobs is read at bind time, so notifyDataSetChanged in updateUI must follow
                // any change to it.
                JobInformation selectedJob = otherJobs.get(position);

                View view = holder.itemView;
                TextView tvEffectDate = view.findViewById(R.id.tv_activity_edit_employee_current_job_effective_date);
                TextView tvJobNature = view.findViewById(R.id.tv_activity_edit_employee_current_job_nature);
                TextView tvJobName = view.findViewById(R.id.tv_activity_edit_employee_current_job_post_name);
                // A null entry shows the empty placeholder in all three fields and gets no click
                // listener.
                if (selectedJob != null) {
                    //點擊，查看工作信息
                    view.setOnClickListener((view1) -> {
                        toJobUI(selectedJob, "edit");
                    });
                    tvEffectDate.setText(selectedJob.getEmpl_eff_date());
                    // Converts the job nature code into a readable string, as updateUI does for
                    // the current job.
                    tvJobNature.setText(Utils.codeStringToReadString(EditEmployeeActivity.this.getBaseContext(), selectedJob.getJob_nature()));
                    tvJobName.setText(selectedJob.getPosition());

                } else {
                    tvEffectDate.setText(R.string.x_recycler_data_empty);
                    tvJobNature.setText(R.string.x_recycler_data_empty);
                    tvJobName.setText(R.string.x_recycler_data_empty);
                }

            }

            @Override
            public int getItemCount() {
                // Zero when the list is null; otherwise the number of non-current jobs from the
                // last load.
                return otherJobs != null ? otherJobs.size() : 0;
            }
        };
        rvOtherJob.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvOtherJob.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvOtherJob.setAdapter(rvOtherJobAdapter);

        TextView tvNewContentTitle = vNewJob.findViewById(R.id.tv_view_in_layout_new_content_title);
        tvNewContentTitle.setText(R.string.new_job);
        // Opens the job screen in "create" mode with no job extra.
        vNewJob.setOnClickListener((view) -> {
            toJobUI(null, "create");
        });

        // Called last so that every view, adapter and callback used by the load and by updateUI
        // already exists.
        onRefresh();
    }


    //收到成功訊息的新intent時重新載入資料
    @Override
    protected void onNewIntent(Intent intent) {
        // Reached when an intent is delivered to this existing instance instead of creating a new
        // one; only a "message" extra equal to "success" triggers a reload.
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.hasExtra("message")) {
                if (intent.getStringExtra("message").equals("success")) {
                    onRefresh();
                }
            }
        }
    }


    //相機授權回調
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                // Case 0 is the request made by the photo tap; index 0 is its single CAMERA
                // permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 顯示授權通過訊息
                    FancyToast.makeText(this, getResources().getString(R.string.camera_permission_granted), 40000, FancyToast.SUCCESS, false).show();
                    // 打開相機
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // ACTION_IMAGE_CAPTURE without an output location returns a small bitmap in
                    // the result's "data" extra, which onActivityResult reads.
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                } else {
                    // 顯示授權失敗訊息
                    FancyToast.makeText(this, getResources().getString(R.string.camera_permission_denied), 40000, FancyToast.WARNING, false).show();
                }
            }

        }
    }

    //拍照結果回調
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures and other request codes are ignored.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // 取得拍照後縮圖的bitmap
            final Bitmap bitmap = (Bitmap) data.getExtras().get("data");

            showLoadingProgressBarWithDialog(this, true, getResources().getString(R.string.loading));
            // 將圖片上傳到伺服器
            VolleyController.getInstance(this).updatePhoto(currentEmployee.getId(), bitmap, (status, jsonObject) -> {
                JsonHelper jsonHelper = new JsonHelper(jsonObject);
                if (status == MyCallBack.Status.success) {
                    if (jsonHelper.getString("status") != null && jsonHelper.getString("status").equals("ok") && jsonHelper.getString("photo") != null) {
                        String photoUrl = jsonHelper.getString("photo");
                        // 顯示圖片在 view
                        VolleyController.getInstance(this).loadPhotoToView(this, false, photoUrl, ivPhoto);

                        closeProgressBarWithDialog();
                        FancyToast.makeText(this, getResources().getString(R.string.succeeded), 40000, FancyToast.SUCCESS, false).show();
                    } else if (jsonHelper.getString("status") != null && jsonHelper.getString("status").equals("error") && jsonHelper.getString("message") != null) {
                        closeProgressBarWithDialog();
                        DialogHelper.ErrorMessageAlert(this, jsonObject, null);
                    }
                } else {
                    closeProgressBarWithDialog();
                    DialogHelper.ErrorMessageAlert(this, null, getResources().getString(R.string.system_error_try_later));
                }
            }, false);
        }
    }


    /**
     * Copies every edited field into currentEmployee and sends the whole object. The loading
     * dialog is closed before any status is handled; success shows a toast and calls onRefresh, so
     * the screen ends up showing what the server stored.
     */
    private void editEmployee() { //編輯員工
        // 將編輯的員工訊息帶入, 連接網路編輯成功後，重新load data
        currentEmployee.setCode(etCode.getText().toString()); //編號
        currentEmployee.setDisplay_name(etDisplayName.getText().toString()); //顯示名字
        currentEmployee.setName_en(etNameEn.getText().toString()); //英文姓名
        currentEmployee.setName_tc(etNameZh.getText().toString()); //中文姓名
        currentEmployee.setEmail(etEmail.getText().toString()); //郵箱
        currentEmployee.setAddress(etAddress.getText().toString()); //地址
        currentEmployee.setPhone(etPhone.getText().toString()); //電話
        //支付方法
        try {
            // Until the picker is used, the pay method loaded with the employee is sent. A missing
            // "value", or no pay methods loaded, leaves payment_method unchanged.
            if (selectedPayMethod >= 0)
                currentEmployee.setPayment_method(payMethods.get(selectedPayMethod).getString("value"));
        } catch (JSONException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // The bank fields are copied as typed; no check is made for empty values.
        currentEmployee.setBank_name(etBankName.getText().toString()); //銀行名字
        currentEmployee.setBank_code(etBankCode.getText().toString()); //銀行編碼
        currentEmployee.setBank_acct_num(etBankAccountNumber.getText().toString()); //銀行賬戶
        currentEmployee.setBank_holder_name(etBankHolderName.getText().toString()); //銀行戶名
        showLoadingProgressBarWithDialog(this, true, getResources().getString(R.string.loading));
        // fail shows the server's message from the returned JSON; error and any other status show
        // the generic message.
        VolleyController.getInstance(this).editEmployee(currentEmployee, (status, jsonObject) -> {
            closeProgressBarWithDialog();
            switch (status) {
                case success:
                    FancyToast.makeText(this, getString(R.string.succeeded), 40000, FancyToast.SUCCESS, false).show();
                    onRefresh();
                    break;
                case fail:
                    DialogHelper.ErrorMessageAlert(this, jsonObject, null);
                    break;
                case error:
                    DialogHelper.ErrorMessageAlert(this, null, getString(R.string.system_error_try_later));
                    break;
                default:
                    DialogHelper.ErrorMessageAlert(this, null, getString(R.string.system_error_try_later));
                    break;
            }
        });
    }


    // 獲取員工原始數據
    private void loadDataFromServer() {
        // 獲取員工設置的code信息，例如支付方式、假期權益
        VolleyController.getInstance(this).employeeSetting(this.employeeSettingCallBack, false);
        //獲取員工信息
        VolleyController.getInstance(this).getEmployee(currentEmployee.getId(), employeeCallBack, false);
    }


    /**
     * Builds a map from the string index to the label, for example {"0":"Cash","1":"Cheque"};
     * choosing "Cheque" returns key "1", so selectedPayMethod becomes 1, which editEmployee uses
     * to index payMethods. With no pay methods loaded, the map is empty.
     */
    private void showPayMethodPicker() {
        HashMap<String, String> payMethodMap = new HashMap<>();
        for (int i = 0; i < strPayMethods.size(); i++) {
            String strPayMethod = strPayMethods.get(i);
            payMethodMap.put(String.valueOf(i), strPayMethod);
        }

        DialogHelper.BottomOptionsDialog(
                EditEmployeeActivity.this,
                getResources().getString(R.string.payment_method),
                null,
                payMethodMap,
                strPayMethods,
                null,
                null,
                false,
                false,
                view -> {

                    // The chosen entry is read from DialogHelper after the tap; its value becomes
                    // the field text until the next updateUI.
                    Map.Entry<String, String> selectedOption = DialogHelper.getDialogOptionsSelectedOption();
                    etPayMethod.setText(selectedOption.getValue());
                    selectedPayMethod = Integer.parseInt(selectedOption.getKey());

                });
    }

    /**
     * Passes the mode, a JSON copy of currentEmployee, the job as JSON only when it is not null,
     * and the leave entitlements. The job screen works on these string copies, not on this
     * activity's objects.
     */
    private void toJobUI(JobInformation job, String type) { //類型，加載或create一個新的工作
        Intent intent = new Intent(EditEmployeeActivity.this, EditEmployeeJobActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("currentEmployee", Utils.createJSONObjectFromClass(currentEmployee).toString());
        if (job != null)
            intent.putExtra("selectedJobInformation", Utils.createJSONObjectFromClass(job).toString());
        intent.putExtra("leaveEntitlements", Utils.gson.toJson(leaveEntitlements));
        startActivity(intent);
    }

    /**
     * Copies currentEmployee into every field and refreshes both lists, then closes the loading
     * dialog. Called only from the employee callback after a response that has "data".
     */
    private void updateUI() {

        actionTitle.setText(currentEmployee.getDisplay_name());

        //員工頭像
        Context context = EditEmployeeActivity.this;
        boolean thumbnailMode = false;
        String photo = currentEmployee.getPhoto();
        ImageView imageView = ivPhoto;
        VolleyController.getInstance(context).loadPhotoToView(context, thumbnailMode, photo, imageView);
        //編號
        etCode.setText(currentEmployee.getCode());
        //顯示名字
        etDisplayName.setText(currentEmployee.getDisplay_name());
        //手機登入用戶名
        tvAppAccount.setText(currentEmployee.getUsername());
        //英文姓名
        etNameEn.setText(currentEmployee.getName_en());
        //中文姓名
        etNameZh.setText(currentEmployee.getName_tc());
        //郵箱
        etEmail.setText(currentEmployee.getEmail());
        //地址
        etAddress.setText(currentEmployee.getAddress());
        //電話
        etPhone.setText(currentEmployee.getPhone());
        //支付方式
        etPayMethod.setText(Utils.codeStringToReadString(EditEmployeeActivity.this, currentEmployee.getPayment_method()));
        //銀行名字
        etBankName.setText(currentEmployee.getBank_name());
        //銀行編碼
        etBankCode.setText(currentEmployee.getBank_code());
        //銀行賬戶
        etBankAccountNumber.setText(currentEmployee.getBank_acct_num());
        //戶名
        etBankHolderName.setText(currentEmployee.getBank_holder_name());

        //店鋪分配列表為空時，新增按鈕不留上邊距
        rvStoreAssignmentAdapter.notifyDataSetChanged();
        // An empty assignment list sets the top margin to 0; otherwise the margin the params
        // currently hold is kept.
        ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) vStoreAssignment.getLayoutParams();
        layoutParam.setMargins(0, rvStoreAssignmentAdapter.getItemCount() > 0 ? layoutParam.topMargin : 0, 0, 0);
        vStoreAssignment.setLayoutParams(layoutParam);

        //現任工作
        JobInformation currentJob = currentEmployee.getCurrent_job();
        // With no current job, all three fields show the empty placeholder.
        if (currentJob != null) {
            tvEffectDate.setText(currentJob.getEmpl_eff_date());
            tvJobNature.setText(Utils.codeStringToReadString(EditEmployeeActivity.this, currentJob.getJob_nature()));
            tvJobName.setText(currentJob.getPosition());

        } else {
            tvEffectDate.setText(R.string.x_recycler_data_empty);
            tvJobNature.setText(R.string.x_recycler_data_empty);
            tvJobName.setText(R.string.x_recycler_data_empty);
        }

        //其他工作
        rvOtherJobAdapter.notifyDataSetChanged();
        // Same margin rule as the store section, based on the other-jobs count after the refresh.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vNewJob.getLayoutParams();
        layoutParams.setMargins(0, rvOtherJobAdapter.getItemCount() > 0 ? layoutParams.topMargin : 0, 0, 0);
        vNewJob.setLayoutParams(layoutParams);

        // Closes the dialog that onRefresh or a save opened; the settings callback may already
        // have closed it.
        closeProgressBarWithDialog();
    }
}
