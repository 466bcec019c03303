/*
 * Range date picker screen. It reads optional start and end dates as yyyy-MM-dd strings from the
 * intent, preselects them, and opens a window of months around the start date, or around today
 * when there is no start date. On confirm it sends the first and last selected days back to
 * MainRosterActivity in the same format and finishes.
 */
package com.belvinor.pinshiftmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.savvi.rangedatepicker.CalendarPickerView;
import com.belvinor.pinshiftmanager.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarActivity extends BaseActivity {

    /**
     * Reused for two jobs: first it is set to the start day, then it is shifted to produce both
     * bounds of the picker.
     */
    Calendar                 calendar;
    CalendarPickerView calendarPickerView;
    Button             btn_confirm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        FirebaseAnalytics firebase_analytics = FirebaseAnalytics.getInstance(this);

        Intent intent = getIntent();
        // Both extras are optional; when one is absent it reads as null.
        String start_date = (String) intent.getSerializableExtra("calendar_start_date");
        String end_date = (String) intent.getSerializableExtra("calendar_end_date");

        List<Date> dates = new ArrayList<>();

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Locale.US keeps the digits and pattern fixed on any device locale. The same formatter
        // parses the incoming strings and formats the outgoing ones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        calendar = Calendar.getInstance();
        calendarPickerView = this.findViewById(R.id.main_cv_calender);
        btn_confirm = this.findViewById(R.id.calendar_picker_btn_confirm);


        // Defaults to now, and stays now when there is no start date or it fails to parse.
        Date today = calendar.getTime();
        try {
            if (start_date != null) {
                today = sdf.parse(start_date);
                dates.add(sdf.parse(start_date));
            }

            if (end_date != null) {
                dates.add(sdf.parse(end_date));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (today != null) {
            calendar.setTime(today);
        }

        // Selectable range: three months before the start date to four months after it
        calendar.add(Calendar.MONTH, -3);
        Date firstMonth = calendar.getTime();
        // The add of 7 works from the already shifted value. For a start date in May, the -3 gives
        // February and the +7 gives September.
        calendar.add(Calendar.MONTH, 7);
        Date lastMonth = calendar.getTime();

        calendarPickerView.init(firstMonth, lastMonth).inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDates(dates);

        btn_confirm.setOnClickListener(v -> {
            List<Date> selectedDates = calendarPickerView.getSelectedDates();
            // With nothing selected, the button does nothing and the screen stays open.
            if (selectedDates.isEmpty()) {
                return;
            }
            Intent intent_01 = new Intent(CalendarActivity.this, MainRosterActivity.class);
            intent_01.putExtra("source_name", getClass().getSimpleName());
            // At least one date is selected here. In RANGE mode the first and last entries are the
            // ends, and a single pick sends the same day twice.
            intent_01.putExtra("calendar_start_date", sdf.format(selectedDates.get(0)));
            intent_01.putExtra("calendar_end_date", sdf.format(selectedDates.get(selectedDates.size() - 1)));
            // These flags bring an existing MainRosterActivity to the front with this intent;
            // finish() then closes this screen explicitly.
            intent_01.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent_01);
            finish();
        });
    }
}
