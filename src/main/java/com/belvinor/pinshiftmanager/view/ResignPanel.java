/*
 * Drives a bottom sheet for ending an employee's job: it shows the employee photo and editable
 * resignation and termination dates, and submits them. Callers set the employee and job through
 * the setters, then call initializeSetting, which fills blank dates with defaults, writes them
 * back into the JobInformation and wires the clicks. Tapping a date opens a DatePickerFragment
 * whose result returns through onDateSet into the tapped view and the matching JobInformation
 * field. Confirm sends the JobInformation through VolleyController and, on success, invokes the
 * confirm listener.
 */
package com.belvinor.pinshiftmanager.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetRootLayout;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.EditEmployeeJobActivity;
import com.belvinor.pinshiftmanager.fragment.DatePickerFragment;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.model.EmployeeSearch;
import com.belvinor.pinshiftmanager.model.JobInformation;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ResignPanel implements DatePickerFragment.OnDateSetListener {
    /**
     * Cast to FragmentActivity for the date dialog and to EditEmployeeJobActivity for the progress
     * dialog, so it must be both.
     */
    final Activity activity;
    final Context context;

    private EmployeeSearch currentEmployee;
    private android.view.View.OnClickListener onConfirmClickListener;
    private JobInformation selectedJobInformation;

    final QMUIBottomSheet bottomSheet;
    final QMUIBottomSheetRootLayout rootLayout;
    final ConstraintLayout clBase;
    final RelativeLayout rlContent;
    final ImageView ivPhoto;
    final TextView tvResignDate, tvTerminateDate, tvConfirm;

    /**
     * Remembers which date view opened the picker, since both share this panel as listener and
     * onDateSet writes into it.
     */
    TextView tvClicked;

    /**
     * All views are looked up in the sheet's root layout, so the sheet must already hold the
     * resign/terminate layout.
     */
    public ResignPanel(Activity activity, QMUIBottomSheet bottomSheet) {
        this.activity = activity;
        this.context = activity;
        this.bottomSheet = bottomSheet;
        this.rootLayout = bottomSheet.getRootView();
        this.clBase = rootLayout.findViewById(R.id.cl_bottom_sheet_employee_job_resign_terminate_panel);
        this.rlContent = rootLayout.findViewById(R.id.rl_bottom_sheet_employee_job_resign_terminate_panel);
        this.ivPhoto = rootLayout.findViewById(R.id.iv_bottom_sheet_employee_job_resign_terminate_photo);
        this.tvResignDate = rootLayout.findViewById(R.id.tv_bottom_sheet_employee_job_resign_terminate_dates_resignation);
        this.tvTerminateDate = rootLayout.findViewById(R.id.tv_bottom_sheet_employee_job_resign_terminate_dates_termination);
        this.tvConfirm = rootLayout.findViewById(R.id.tv_bottom_sheet_employee_job_resign_terminate_confirm);
    }

    public void initializeSetting() {
        // Without both objects nothing is filled in, yet the click handlers below are still
        // attached.
        if(currentEmployee != null && selectedJobInformation != null) {
            String photo = currentEmployee.getPhoto();
            String resign_date = selectedJobInformation.getResignation_date();
            String terminate_date = selectedJobInformation.getTermination_date();
            // Blank resignation becomes today and blank termination becomes one month from today,
            // e.g. day 15 of month 3 gives day 15 of month 4. The termination default counts from
            // today even when a resignation date already exists.
            if(resign_date == null || resign_date.length() == 0 || terminate_date == null || terminate_date.length() == 0) {
                Calendar today = Calendar.getInstance();
                today.setTime(new Date());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                if(resign_date == null || resign_date.length() == 0)
                    resign_date = sdf.format(today.getTime());

                if(terminate_date == null || terminate_date.length() == 0) {
                    today.add(Calendar.MONTH, 1);
                    terminate_date = sdf.format(today.getTime());
                }
            }

            if(photo != null) {
                VolleyController.getInstance(context).loadPhotoToView(context, false, photo, ivPhoto);
            }
            tvResignDate.setText(resign_date);
            tvTerminateDate.setText(terminate_date);
            // Written back so the confirm request sends the same dates the user sees, including
            // filled-in defaults.
            selectedJobInformation.setResignation_date(resign_date);
            selectedJobInformation.setTermination_date(terminate_date);
        }
        tvResignDate.setOnClickListener(v -> {
            tvClicked = tvResignDate;
            // The tag travels to onDateSet and selects which JobInformation field is updated.
            DatePickerFragment datePickerFragment = new DatePickerFragment("resign");
            datePickerFragment.show(((FragmentActivity)activity).getSupportFragmentManager(), "datePicker");
            datePickerFragment.setOnDateSetListener(this);
        });
        tvTerminateDate.setOnClickListener(v -> {
            tvClicked = tvTerminateDate;
            DatePickerFragment datePickerFragment = new DatePickerFragment("terminate");
            datePickerFragment.show(((FragmentActivity)activity).getSupportFragmentManager(), "datePicker");
            datePickerFragment.setOnDateSetListener(this);
        });
        tvConfirm.setOnClickListener(v -> {
            resignTerminate();
        });
    }

    public void setOnConfirmClickListener(android.view.View.OnClickListener onConfirmClickListener) { this.onConfirmClickListener = onConfirmClickListener; }

    public EmployeeSearch getCurrentEmployee() { return currentEmployee; }
    public void setCurrentEmployee(EmployeeSearch currentEmployee) { this.currentEmployee = currentEmployee; }

    public JobInformation getSelectedJobInformation() { return selectedJobInformation; }
    public void setSelectedJobInformation(JobInformation selectedJobInformation) { this.selectedJobInformation = selectedJobInformation; }

    private void resignTerminate() {
        ((EditEmployeeJobActivity)activity).showLoadingProgressBarWithDialog(activity, true, activity.getResources().getString(R.string.loading));
        // Needs currentEmployee and selectedJobInformation to be set; the callback first closes
        // the progress dialog, then reports by status.
        VolleyController.getInstance(context).resignOrTerminateJob(currentEmployee.getId().intValue(), selectedJobInformation, (status, data) -> {
            ((EditEmployeeJobActivity)activity).closeProgressBarWithDialog();
            switch (status) {
                case success:
                    FancyToast.makeText(activity, activity.getResources().getString(R.string.update_success), 50000, FancyToast.SUCCESS, false).show();
                    // The listener receives a null view, so it must not rely on its argument.
                    onConfirmClickListener.onClick(null);
                    break;
                case fail:
                    DialogHelper.ErrorMessageAlert(activity, data, null);
                    break;
                case error:
                    DialogHelper.ErrorMessageAlert(activity, data, activity.getResources().getString(R.string.system_error_try_later));
                    break;
                default:
                    DialogHelper.ErrorMessageAlert(activity, data, activity.getResources().getString(R.string.system_error_try_later));
                    break;
            }
        });
    }
    
    @Override
    public void onDateSet(DatePicker view, String tag, int year, int month, int day) {
        String month2, date2;
        // month arrives zero-based; it is shifted by one and both parts are zero-padded, so month
        // 8 and day 3 give the text -09-03 after the year.
        month2 = (month+1) > 9 ? "" + (month+1) : "0" + (month+1);
        date2 = day > 9 ? ""+day : "0"+day;

        String current_date = year + "-" + month2 + "-" + date2;
        // A -1 in any part means the date was cleared; the view then shows blank spaces and the
        // field is set to null.
        if(year == -1 || month == -1 || day == -1) current_date = null;

        tvClicked.setText(current_date == null ? "              " : current_date);

        if(selectedJobInformation != null) {
            switch (tag) {
                case "resign":
                    selectedJobInformation.setResignation_date(current_date);
                    break;
                case "terminate":
                    selectedJobInformation.setTermination_date(current_date);
                    break;
            }
        }
    }

}
