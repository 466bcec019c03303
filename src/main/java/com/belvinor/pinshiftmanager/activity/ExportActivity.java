/*
 * Shows export options for one store's roster over a date range and lets the user pick employees
 * to notify. onCreate reads the store, dates and a JSON employee list from the launching Intent
 * into fields, builds a grid adapter over those employees, wires the views, then paints them from
 * the default flags. The roster-type flags and balance switch only travel as extras to PdfActivity
 * when Export is tapped. Card taps and the select-all toggle share the sorted employeeIds list,
 * which pushNotification sends with the store id and dates through VolleyController.
 */
package com.belvinor.pinshiftmanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.internal.LinkedTreeMap;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.EmployeeSearch;
import com.belvinor.pinshiftmanager.model.Store;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.util.ArrayList;
import java.util.Collections;

public class ExportActivity extends BaseActivity {

    SwipeRefreshLayout srlExport;
    NestedScrollView nsvExport;
    TextView tvBack, tvExport, tvStoreCodeName, tvStartDate, tvEndDate;
    TextView tvAvailability, tvPending, tvConfirmed, tvSelectAll, tvPush;
    SwitchCompat scShowBalance;
    RelativeLayout rlNotification;
    RecyclerView rvEmployees;

    RecyclerView.Adapter<RecyclerView.ViewHolder> employeesAdapter;

    /**
     * Holds -1 when the Intent has no store_id; showPdfView treats -1 as missing.
     */
    int store_id;
    /**
     * time_range is never shown on this screen; it is only passed on to PdfActivity.
     */
    String start_date, end_date, time_range;
    ArrayList<EmployeeSearch> employees;
    /**
     * Ids of the employees chosen for the push, kept ascending after every change and read by the
     * adapter on each bind to colour the cards.
     */
    ArrayList<Integer> employeeIds;
    Store currentStore;
    Boolean isEnterprise;
    boolean showBalance;
    /**
     * After their defaults are set, the three roster-type flags change only through
     * setShowSelected, which also restyles the matching chip.
     */
    boolean showAvailability;
    boolean showPending;
    boolean showConfirmed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        // Order matters: the adapter and default flags must exist before initializeUISetting
        // attaches employeesAdapter and before updateUI paints the flags.
        initializeBackgroundSetting();
        initializeUISetting();
        updateUI();
    }

    //번들로 넘겨주었던 데이터 Extra로 인텐트로 가져옴 + 리사이클러뷰 세팅
    @SuppressLint("UseCompatLoadingForDrawables")
    private void initializeBackgroundSetting() {
        Intent getInfo = getIntent();
        store_id = getInfo.getIntExtra("store_id", -1);
        start_date = getInfo.getStringExtra("start_date");
        end_date = getInfo.getStringExtra("end_date");
        time_range = getInfo.getStringExtra("time_range");
        currentStore = (Store) getInfo.getSerializableExtra("store");
        employees = new ArrayList<>();
        // Gson parses the JSON array without a type token, so each element arrives as a
        // LinkedTreeMap and every JSON number as a Double.
        ArrayList employees_obj =
                Utils.gson.fromJson(getInfo.getStringExtra("employees"), ArrayList.class);

        for (int i = 0; i < employees_obj.size(); i++) {
            LinkedTreeMap employee = (LinkedTreeMap) employees_obj.get(i);
            EmployeeSearch e = new EmployeeSearch();
            // The id goes through its text form and back, e.g. the Double 12.0 becomes "12.0",
            // then 12.
            Integer id = Double.valueOf(String.valueOf(employee.get("id"))).intValue();
            String display_name = String.valueOf(employee.get("display_name"));
            String image = String.valueOf(employee.get("photo"));
            e.setId(id);

            // A missing or JSON-null field becomes the text "null" through String.valueOf, so that
            // text is mapped back to a real null here; the adapter relies on a null photo to draw
            // the initial instead of loading an image.
            if (display_name.equals("null")) {
                e.setDisplay_name(null);
            } else {
                e.setDisplay_name(display_name);
            }

            if (image.equals("null")) {
                e.setPhoto(null);
            } else {
                e.setPhoto(image);
            }

            employees.add(e);
        }

        // Starts empty, so no card is selected when the screen opens.
        employeeIds = new ArrayList<>();

        // The adapter reads employees and employeeIds directly, so a change to either shows on
        // cards only after a rebind such as notifyDataSetChanged.
        employeesAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_holder_timesheet_highlight_employee, parent, false); //사원 표시되는 UI
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                EmployeeSearch employee = employees.get(position);

                // Get view
                CardView exportEmployeeCv = holder.itemView.findViewById(R.id.cv_timesheet_highlight_employee_icon);
                TextView exportEmployeeTv = holder.itemView.findViewById(R.id.tv_timesheet_highlight_employee_icon);
                ImageView exportEmployeeIv = holder.itemView.findViewById(R.id.iv_timesheet_highlight_employee_icon);
                TextView exportEmployeeNameTv = holder.itemView.findViewById(R.id.tv_timesheet_highlight_employee_name);

                if (employee != null) {
                    // Display name may be null when the server sent none
                    String displayName = employee.getDisplay_name();
                    // The initial is the first character of the display name, or empty text when
                    // the name is null or empty, e.g. "Alex" gives "A".
                    String bitmapText = (displayName != null && !displayName.isEmpty())
                            ? String.valueOf(displayName.charAt(0)) : "";
                    String image = employee.getPhoto();

                    if (image != null) {
                        exportEmployeeCv.setCardBackgroundColor(getResources().getColor(R.color.colorTransparent));
                        exportEmployeeIv.setVisibility(View.VISIBLE);
                        exportEmployeeTv.setVisibility(View.INVISIBLE);
                        // The photo field holds a path on the company server, so the URL is base
                        // URL + "storage/" + path, fetched with the stored access token as a
                        // Bearer header and cached on disk by Glide.
                        String company_base_url = VolleyController.getCompanyBaseUrl(ExportActivity.this);
                        String full_image_url = company_base_url + "storage/" + image;
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ExportActivity.this);
                        String token = pref.getString("access_token", null);
                        GlideUrl image_url_fin = new GlideUrl(full_image_url, new LazyHeaders.Builder()
                                .addHeader("Authorization", "Bearer " + token)
                                .build());
                        Glide.with(ExportActivity.this).load(image_url_fin).centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(exportEmployeeIv);
                    } else {
                        exportEmployeeTv.setVisibility(View.VISIBLE);
                        exportEmployeeIv.setVisibility(View.INVISIBLE);
                        exportEmployeeTv.setText(bitmapText);
                    }

                    // Runs after the photo branch, so the selection colour replaces the
                    // transparent background set for photos, and a recycled holder gets the right
                    // colour on every bind.
                    if (employeeIds.contains(employee.getId())) {
                        exportEmployeeCv.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        exportEmployeeCv.setCardBackgroundColor(getResources().getColor(R.color.colorTransparent));
                    }

                    exportEmployeeCv.setOnClickListener(v -> {
                        Integer employee_id = employee.getId();

                        if (employee_id != null) {
                            if (employeeIds.contains(employee_id)) {
                                // employee_id is an Integer, so remove takes the object overload
                                // and drops the id by value rather than the element at that index.
                                employeeIds.remove(employee_id);
                                exportEmployeeCv.setCardBackgroundColor(getResources().getColor(R.color.colorTransparent));
                            } else {
                                employeeIds.add(employee_id);
                                exportEmployeeCv.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            }
                            // Keeps employeeIds ascending; the push request receives the list in
                            // this order.
                            Collections.sort(employeeIds);
                        }
                    });

                    exportEmployeeTv.setText(bitmapText);
                    exportEmployeeNameTv.setText(employee.getDisplay_name());
                }
            }

            @Override
            public int getItemCount() {
                return employees != null ? employees.size() : 0;
            }
        };

        // Defaults: only confirmed rosters are chosen and the balance is hidden; updateUI copies
        // these onto the switch and chips.
        showBalance = false;
        showAvailability = false;
        showPending = false;
        showConfirmed = true;
    }

    private void initializeUISetting() {
        tvBack = findViewById(R.id.tv_activity_export_top_bar_back);
        srlExport = findViewById(R.id.srl_activity_export);
        nsvExport = findViewById(R.id.nsv_activity_export);
        scShowBalance = findViewById(R.id.sc_activity_export_setting_show_balance);
        tvAvailability = findViewById(R.id.tv_activity_export_setting_show_roster_type_selection_availability);
        tvPending = findViewById(R.id.tv_activity_export_setting_show_roster_type_selection_pending);
        tvConfirmed = findViewById(R.id.tv_activity_export_setting_show_roster_type_selection_confirmed);
        tvExport = findViewById(R.id.tv_activity_export_setting_export_pdf);
        tvStoreCodeName = findViewById(R.id.tv_activity_export_notification_info_store_code_name);
        tvSelectAll = findViewById(R.id.tv_activity_export_notification_info_select_all);
        rvEmployees = findViewById(R.id.rv_activity_export_notification_employees);
        tvStartDate = findViewById(R.id.tv_activity_export_notification_start_date);
        tvEndDate = findViewById(R.id.tv_activity_export_notification_end_date);
        tvPush = findViewById(R.id.tv_activity_export_notification_push_notification); //푸쉬
        rlNotification = findViewById(R.id.rl_activity_export_notification);

        // The notification section is hidden unless the stored isEnterPrise flag is true; an
        // absent key counts as false.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        isEnterprise = pref.getBoolean("isEnterPrise", false);
        if (!isEnterprise) {
            rlNotification.setVisibility(View.GONE);
        }

        tvBack.setOnClickListener(view -> finish());
        // The refresh gesture is turned off, so there is no reload of the data read from the
        // Intent.
        srlExport.setEnabled(false);
        scShowBalance.setOnCheckedChangeListener((buttonView, isChecked) -> showBalance = isChecked);
        // Each chip passes the negation of its current flag, so one tap both flips the flag and
        // restyles the chip.
        tvAvailability.setOnClickListener(view -> setShowSelected("availability", !showAvailability));
        tvPending.setOnClickListener(view -> setShowSelected("pending", !showPending));
        tvConfirmed.setOnClickListener(view -> setShowSelected("confirmed", !showConfirmed));
        tvExport.setOnClickListener(view -> showPdfView());
        tvSelectAll.setOnClickListener(view -> allSelection());  //선택 옵션 클릭 했을 때
        // The column count fits 50 dp cells into 70% of the screen width: 1080 px wide at density
        // 3 gives 1080 * 0.7 / 150 = 5.04, cast down to 5 columns.
        rvEmployees.setLayoutManager(new GridLayoutManager(this, ((int) (getResources().getDisplayMetrics().widthPixels * 0.7 / (50 * (getResources().getDisplayMetrics().density))))
                , RecyclerView.VERTICAL, false));
        rvEmployees.setAdapter(employeesAdapter);
        tvPush.setOnClickListener(view -> pushNotification());
    }

    private void updateUI() {
        // Paints views from the fields, so it must run after both initialisers.
        scShowBalance.setChecked(showBalance);
        setShowSelected("availability", showAvailability);
        setShowSelected("pending", showPending);
        setShowSelected("confirmed", showConfirmed);

        // Store code in dark text, then the name in small grey text, built as HTML for
        // Html.fromHtml; with no store the label gets empty text.
        StringBuilder s = new StringBuilder();
        if (currentStore != null) {
            s.append("<font color='#202020'>").append(currentStore.getCode()).append("</font>").append(" ");
            s.append("<font color='#AAAAAA'><small>").append(currentStore.getNameMustHave()).append("</small></font>");
        }
        tvStoreCodeName.setText(Html.fromHtml(s.toString()));
        tvStartDate.setText(start_date);
        tvEndDate.setText(end_date);
    }

    @SuppressLint({"UseCompatLoadingForColorStateLists", "UseCompatLoadingForDrawables"})
    private void setShowSelected(String tag, boolean isSelect) {
        // Selected chips get the main colour with white bold text, others grey with dark gray
        // normal text; a tag outside the three cases only computes colours and changes nothing.
        ColorStateList backgroundColor = ColorStateList.valueOf(getResources().getColor(isSelect ? R.color.project_main_color : R.color.gray_03));
        int textColor = getResources().getColor(isSelect ? R.color.colorWhite : R.color.colorDarkGray);
        switch (tag) {
            case "availability":
                showAvailability = isSelect;
                tvAvailability.setBackgroundTintList(backgroundColor);
                tvAvailability.setTextColor(textColor);
                tvAvailability.setTypeface(tvAvailability.getTypeface(), isSelect ? Typeface.BOLD : Typeface.NORMAL);
                break;
            case "pending":
                showPending = isSelect;
                tvPending.setBackgroundTintList(backgroundColor);
                tvPending.setTextColor(textColor);
                tvPending.setTypeface(tvPending.getTypeface(), isSelect ? Typeface.BOLD : Typeface.NORMAL);
                break;
            case "confirmed":
                showConfirmed = isSelect;
                tvConfirmed.setBackgroundTintList(backgroundColor);
                tvConfirmed.setTextColor(textColor);
                tvConfirmed.setTypeface(tvConfirmed.getTypeface(), isSelect ? Typeface.BOLD : Typeface.NORMAL);
                break;
        }
    }

    private void showPdfView() {
        // store_id -1 is the getIntExtra default, so any of these three conditions means the
        // launching Intent lacked a value.
        if (start_date == null || end_date == null || store_id == -1) {
            DialogHelper.ErrorMessageAlert(ExportActivity.this, null,
                    getString(R.string.system_error_try_later));
        } else {
            // Only the range and display settings go to PdfActivity; the selected employees are
            // not part of the export.
            Intent intent = new Intent(ExportActivity.this, PdfActivity.class);
            intent.putExtra("store_id", store_id);
            intent.putExtra("start_date", start_date);
            intent.putExtra("end_date", end_date);
            intent.putExtra("time_range", time_range);
            intent.putExtra("showBalance", showBalance);
            intent.putExtra("showAvailability", showAvailability);
            intent.putExtra("showPending", showPending);
            intent.putExtra("showConfirmed", showConfirmed);
            startActivity(intent);
        }
    }

    private void allSelection() {
        // The size comparison picks the direction: with 5 employees and 3 selected, the missing 2
        // are added; with all 5 selected, the list is cleared. This works because employeeIds only
        // holds distinct ids taken from employees.
        if (employeeIds.size() != employees.size()) {
            tvSelectAll.setTextColor(getResources().getColor(R.color.red));
            for (int i = 0; i < employees.size(); i++) {
                EmployeeSearch currentEmployee = employees.get(i);
                if (!employeeIds.contains(currentEmployee.getId())) {
                    employeeIds.add(currentEmployee.getId());
                }
            }
            // Re-sorted because missing ids are appended in list order.
            Collections.sort(employeeIds);
            tvSelectAll.setText(R.string.unselect_all);

            FancyToast.makeText(this, getResources().getString(R.string.select_all), 40000,
                    FancyToast.SUCCESS, false).show();
        } else {
            tvSelectAll.setTextColor(getResources().getColor(R.color.colorPrimary));
            employeeIds.clear();
            tvSelectAll.setText(R.string.select_all);

            FancyToast.makeText(this, getResources().getString(R.string.unselect_all), 40000,
                    FancyToast.SUCCESS, false).show();
        }
        // Rebinds every card so its colour follows the new employeeIds.
        employeesAdapter.notifyDataSetChanged();
    }
    //푸시 기능 구현
    private void pushNotification() { //홀더 배열 값이 0보다 크냐 안 크냐 비교(사원이 있는지 없는지)
        // An empty selection shows an error instead of sending a request.
        if (employeeIds.size() > 0) {
            showLoadingProgressBarWithDialog(ExportActivity.this, true, getString(R.string.sending));
            //로딩창 표시
            VolleyController.getInstance(this).pushNotification(store_id, start_date, end_date, employeeIds,
                    (status, object) -> {
                        // The loading dialog is dismissed first on every outcome; fail shows the
                        // returned object, any other non-success status a generic push error.
                        closeProgressBarWithDialog();
                        if (status == VolleyController.MyCallBack.Status.success) {
                            FancyToast.makeText(this, getString(R.string.push_succeeded),
                                    40000, FancyToast.SUCCESS, false).show();
                        } else if (status == VolleyController.MyCallBack.Status.fail) {
                            DialogHelper.ErrorMessageAlert(ExportActivity.this,
                                    object, null);
                        } else {
                            DialogHelper.ErrorMessageAlert(ExportActivity.this, null,
                                    getString(R.string.push_fail));
                        }
                    });
        } else {
            DialogHelper.ErrorMessageAlert(this, null,
                    getString(R.string.please_select_employees));
        }
    }
}
