/*
 * Binds three NumberPickers (year, month, day) to one Calendar set to midnight so they act as one
 * date picker, and reports each change as old and new yyyy-MM-dd strings. Each picker change and
 * setValue recompute the day picker's maximum for the chosen month before updating the calendar,
 * then call callListeners. Listeners sit in a list with a parallel list of active flags, so each
 * can be paused or resumed by index or instance without being removed. The calendar also answers
 * comparisons in seconds and in whole local days against another picker.
 */
package com.belvinor.pinshiftmanager.view;

import android.view.View;
import android.widget.LinearLayout;

import com.shawnlin.numberpicker.NumberPicker;
import com.belvinor.pinshiftmanager.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class YearMonthDatePicker {

    private final NumberPicker np_year_picker, np_month_picker, np_date_picker;
    private final LinearLayout ll_base;

    /**
     * Parallel to listenersStatus: index i in both lists belongs to the same listener, so adds and
     * removals must touch both.
     */
    private final ArrayList<OnValueChangeListener> onValueChangeListeners;
    private final ArrayList<Boolean> listenersStatus;

    private final Calendar calendar;

    public YearMonthDatePicker(View v) {
        this.ll_base = v.findViewById(R.id.ll_year_month_date_number_picker);
        this.np_year_picker = v.findViewById(R.id.np_year_number_picker);
        this.np_month_picker = v.findViewById(R.id.np_month_number_picker);
        this.np_date_picker = v.findViewById(R.id.np_date_number_picker);
        this.onValueChangeListeners = new ArrayList<>();
        this.listenersStatus = new ArrayList<>();
        this.calendar = Calendar.getInstance();
        this.calendar.setTime(new Date());
        this.calendar.set(Calendar.HOUR_OF_DAY, 0);
        this.calendar.set(Calendar.MINUTE, 0);
        this.calendar.set(Calendar.SECOND, 0);
        this.calendar.set(Calendar.MILLISECOND, 0);
        setUpPickers();
    }

    /**
     * month is zero-based as in Calendar, since setUpPickers adds one for display.
     */
    public YearMonthDatePicker(View v, int year, int month, int date) {
        this.ll_base = v.findViewById(R.id.ll_year_month_date_number_picker);
        this.np_year_picker = v.findViewById(R.id.np_year_number_picker);
        this.np_month_picker = v.findViewById(R.id.np_month_number_picker);
        this.np_date_picker = v.findViewById(R.id.np_date_number_picker);
        this.onValueChangeListeners = new ArrayList<>();
        this.listenersStatus = new ArrayList<>();
        this.calendar = Calendar.getInstance();
        this.calendar.set(year, month, date, 0, 0, 0);
        this.calendar.set(Calendar.MILLISECOND, 0);
        setUpPickers();
    }

    private void setUpPickers() {
        np_year_picker.setValue(calendar.get(Calendar.YEAR));
        // Range is 100 years either side of the starting year.
        np_year_picker.setMaxValue(np_year_picker.getValue() + 100);
        np_year_picker.setMinValue(np_year_picker.getValue() - 100);
        np_year_picker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Built before the calendar changes: the old year plus the still-unchanged -MM-dd part
            // of the current date.
            String oldDate = (oldVal > 9 ? String.valueOf(oldVal) : "0" + oldVal) + getStringDate().substring(4);
            // Day is set to 1 first so getActualMaximum measures the new month; keeping day 31
            // while moving to a 30-day month would roll the calendar into the next month.
            calendar.set(np_year_picker.getValue(), np_month_picker.getValue() - 1, 1);
            np_date_picker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            // When the day picker exceeds the new month's length it is pulled down to the last
            // day; otherwise the calendar takes the picker's day.
            if(np_date_picker.getValue() > np_date_picker.getMaxValue())
                np_date_picker.setValue(np_date_picker.getMaxValue());
            else
                calendar.set(Calendar.DAY_OF_MONTH, np_date_picker.getValue());

            callListeners(oldDate, getStringDate());
        });

        np_month_picker.setValue(calendar.get(Calendar.MONTH)+1);
        np_month_picker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Splices the old month into positions 5-6 of the current yyyy-MM-dd string.
            String oldDate = getStringDate().substring(0, 5) + (oldVal > 9 ? String.valueOf(oldVal) : "0" + oldVal) + getStringDate().substring(7, 10);
            calendar.set(np_year_picker.getValue(), np_month_picker.getValue() - 1, 1);
            np_date_picker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            if(np_date_picker.getValue() > np_date_picker.getMaxValue())
                np_date_picker.setValue(np_date_picker.getMaxValue());
            else
                calendar.set(Calendar.DAY_OF_MONTH, np_date_picker.getValue());

            callListeners(oldDate, getStringDate());
        });

        np_date_picker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        np_date_picker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        np_date_picker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Keeps yyyy-MM- and replaces only the day part with the old day.
            String oldDate = getStringDate().substring(0, 8) + (oldVal > 9 ? String.valueOf(oldVal) : "0" + oldVal);
            calendar.set(Calendar.DAY_OF_MONTH, np_date_picker.getValue());

            callListeners(oldDate, getStringDate());
        });
    }

    public void setValue(String dateToSet) {
        // Anything other than three dash-separated parts is ignored; non-numeric parts make
        // parseInt throw.
        if(dateToSet == null || dateToSet.split("-").length != 3) return;

        String oldDate = getStringDate();
        int year = Integer.parseInt(dateToSet.split("-")[0]);
        int month = Integer.parseInt(dateToSet.split("-")[1]);
        int day = Integer.parseInt(dateToSet.split("-")[2]);

        calendar.set(year, month-1, day);
        // Year, then month, then day, each followed by the day-range update, so the day picker's
        // maximum already fits the target month when the day is set; this method calls
        // callListeners once, at the end.
        np_year_picker.setValue(year);
        calendar.set(np_year_picker.getValue(), np_month_picker.getValue() - 1, 1);
        np_date_picker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        if(np_date_picker.getValue() > np_date_picker.getMaxValue())
            np_date_picker.setValue(np_date_picker.getMaxValue());
        else
            calendar.set(Calendar.DAY_OF_MONTH, np_date_picker.getValue());

        np_month_picker.setValue(month);
        calendar.set(np_year_picker.getValue(), np_month_picker.getValue() - 1, 1);
        np_date_picker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        if(np_date_picker.getValue() > np_date_picker.getMaxValue())
            np_date_picker.setValue(np_date_picker.getMaxValue());
        else
            calendar.set(Calendar.DAY_OF_MONTH, np_date_picker.getValue());

        np_date_picker.setValue(day);
        calendar.set(Calendar.DAY_OF_MONTH, np_date_picker.getValue());

        callListeners(oldDate, getStringDate());
    }

    public int sizeOfOnValueChangeListener() {
        return this.onValueChangeListeners.size();
    }

    protected interface OnValueChangeListener {
        void onValueChange(YearMonthDatePicker picker, String oldDate, String newDate);
    }

    public void addOnValueChangeListener(OnValueChangeListener onChangeListener) {
        this.onValueChangeListeners.add(onChangeListener);
        this.listenersStatus.add(true);
    }

    /**
     * Removes from both lists at the same index to keep them aligned.
     */
    public void removeOnValueChangeListener(int position) {
        this.onValueChangeListeners.remove(position);
        this.listenersStatus.remove(position);
    }

    public void removeOnValueChangeListener(OnValueChangeListener onChangeListener) {
        int position = this.onValueChangeListeners.indexOf(onChangeListener);
        removeOnValueChangeListener(position);
    }

    public void pauseAllOnValueChangeListener() {
        for(int i = 0; i < this.listenersStatus.size(); i++) {
            this.listenersStatus.set(i, false);
        }
    }

    /**
     * Pausing only flips the flag; the listener stays registered and keeps its index.
     */
    public void pauseOnValueChangeListener(int position) {
        this.listenersStatus.set(position, false);
    }

    public void pauseOnValueChangeListener(OnValueChangeListener listener) {
        int position = this.onValueChangeListeners.indexOf(listener);
        this.listenersStatus.set(position, false);
    }

    public void resumeAllOnValueChangeListener() {
        for(int i = 0; i < this.listenersStatus.size(); i++) {
            this.listenersStatus.set(i, true);
        }
    }

    public void resumeOnValueChangeListener(int position) {
        this.listenersStatus.set(position, true);
    }

    public void resumeOnValueChangeListener(OnValueChangeListener listener) {
        int position = this.onValueChangeListeners.indexOf(listener);
        this.listenersStatus.set(position, true);
    }


    public Date getDate() {
        return this.calendar.getTime();
    }

    public String getStringDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(this.calendar.getTime());
    }

    public String getStringDate(int shiftDay) {
        // Cloned so shifting does not move the picker's own date; e.g. -1 on the first of a month
        // yields the previous month's last day.
        Calendar cal = (Calendar) calendar.clone();
        cal.add(Calendar.DATE, shiftDay);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(cal.getTime());
    }

    public int compareTo(YearMonthDatePicker picker) {
        Date date1 = this.getDate();
        Date date2 = picker.getDate();
        // Difference in whole seconds, clamped into int range, so the sign gives the order; two
        // pickers on the same day return 0.
        Long dateDiff = (date1.getTime() - date2.getTime()) / 1000;
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, dateDiff));
    }

    public int compareTo(Date date) {
        Date date1 = this.getDate();
        Long dateDiff = (date1.getTime() - date.getTime()) / 1000;
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, dateDiff));
    }

    public boolean before(YearMonthDatePicker picker) {return before(picker, 0);}
    /**
     * True when this date lies more than diffDay whole days before the other: this on day 2 and
     * the other on day 5 give -3, and -3 < -2 makes before(picker, 2) true.
     */
    public boolean before(YearMonthDatePicker picker, int diffDay) {
        return (diffDays(picker) < (diffDay * -1)) ? true : false;
    }

    public boolean after(YearMonthDatePicker picker) {return after(picker, 0);}
    public boolean after(YearMonthDatePicker picker, int diffDay) {
        return (diffDays(picker) > diffDay) ? true : false;
    }

    private long diffDays(YearMonthDatePicker picker) {
        // Local wall-clock time, so a day shortened or lengthened by daylight saving still counts as one.
        long local1 = this.calendar.getTimeInMillis() + this.calendar.get(Calendar.ZONE_OFFSET) + this.calendar.get(Calendar.DST_OFFSET);
        long local2 = picker.calendar.getTimeInMillis() + picker.calendar.get(Calendar.ZONE_OFFSET) + picker.calendar.get(Calendar.DST_OFFSET);
        // Integer division truncates toward zero, so only full-day gaps count.
        return (local1 - local2) / 1000 / 60 / 60 / 24;
    }

    private void callListeners(String oldDate, String newDate) {
        // Runs only while both lists are the same length; paused listeners are skipped and the
        // rest run in registration order.
        if(listenersStatus.size() == onValueChangeListeners.size())
            for(int i = 0; i < listenersStatus.size(); i++)
                if(listenersStatus.get(i))
                    onValueChangeListeners.get(i).onValueChange(this, oldDate, newDate);
    }

}
