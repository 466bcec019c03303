/*
 * Shows a system date picker as a DialogFragment and reports the chosen day to a caller-supplied
 * listener, together with a type tag that tells the caller which field the date is for. Callers
 * set the listener, and optionally the starting date, before the dialog is shown. The type
 * survives re-creation through the saved state, but the listener and initial date do not. Except
 * for the "effective" type, a reset button sends -1 values to signal a cleared date.
 */
package com.belvinor.pinshiftmanager.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belvinor.pinshiftmanager.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    Date initialDate;
    DatePickerFragment.OnDateSetListener onDatePicked;
    String type;

    public DatePickerFragment () {
    }

    public DatePickerFragment (String type) {
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type");
            // The listener is not kept across a re-creation, so a picked date would go nowhere.
            if (onDatePicked == null) dismissAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
    }

    public void setInitialDate (Date initialDate) {
        this.initialDate = initialDate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar calendar = Calendar.getInstance();
        // With no initial date set, the picker opens on today's date.
        if (initialDate != null) {
            calendar.setTime(initialDate);
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, as DatePickerDialog expects, so the value is passed on
        // unchanged; the month reported back is zero-based too.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        if (!type.equals("effective")) {
            // Reset reports a null view and -1 for year, month and day, so listeners must treat -1
            // as "no date" rather than a real value.
            datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getResources().getString(R.string.reset), (dialog, which) -> {
                if (onDatePicked != null) {
                    onDatePicked.onDateSet(null, type, -1, -1, -1);
                }
            });
        }
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        Date date = calendar.getTime();

        if (onDatePicked != null) {
            // Forwards the picker's values unchanged, with the type tag added so one listener can
            // serve several pickers.
            onDatePicked.onDateSet(view, type, year, month, day);
        }
    }

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, String type, int year, int month, int day);
    }


    /**
     * Must be called on every new instance; it is the only way a picked or reset date reaches the
     * caller.
     */
    public void setOnDateSetListener(DatePickerFragment.OnDateSetListener listener) {
        onDatePicked = listener;
    }
}
