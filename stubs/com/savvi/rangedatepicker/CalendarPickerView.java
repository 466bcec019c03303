// Stand-in for rangedatepicker's CalendarPickerView (not served by any registry): a scrollable list
// of month grids where the user taps a start and an end day; only the members this app calls.
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This stub lays its months out as rows inside a ScrollView, where the library's
 * CalendarPickerView is a ListView.
 */
public class CalendarPickerView extends ScrollView {

    /**
     * Only RANGE exists in this stub; the library's SelectionMode also has SINGLE and MULTIPLE.
     */
    public enum SelectionMode {
        /** A first tap picks the start day, a second tap on a later day (or the same) the end. */
        RANGE
    }

    private static final int SELECTED_COLOR = 0xFF009688;
    private static final int IN_RANGE_COLOR = 0xFFB2DFDB;

    private final LinearLayout monthsLayout;
    private final List<TextView> dayCells = new ArrayList<>();
    /** Selectable days: from minDay (inclusive) to maxDay (exclusive), both at midnight. */
    private Date minDay;
    private Date maxDay;
    private Date start;
    private Date end;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        monthsLayout = new LinearLayout(context);
        monthsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(monthsLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows every month from minDate's to maxDate's; days from minDate up to, not including,
     * maxDate can be picked. Clears any selection.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        if (minDate == null || maxDate == null || !minDate.before(maxDate)) {
            throw new IllegalArgumentException("minDate must be before maxDate: " + minDate + ", " + maxDate);
        }
        minDay = dayOf(minDate);
        maxDay = dayOf(maxDate);
        start = null;
        end = null;
        buildMonths();
        return new FluentInitializer();
    }

    public class FluentInitializer {

        /**
         * The mode argument is ignored here, where the library sets the picker's selection mode
         * from it.
         */
        public FluentInitializer inMode(SelectionMode mode) {
            // RANGE is the only mode.
            return this;
        }

        /** The earliest and latest of the given days become the range; days outside the picker are skipped. */
        public FluentInitializer withSelectedDates(Collection<Date> selectedDates) {
            // Any number of dates is accepted, and dates outside the selectable days are skipped
            // without error; the library in RANGE mode throws IllegalArgumentException for more
            // than two dates or for a date outside minDate and maxDate.
            start = null;
            end = null;
            for (Date date : selectedDates) {
                if (date == null) continue;
                Date day = dayOf(date);
                if (!isSelectable(day)) continue;
                if (start == null || day.before(start)) start = day;
                if (end == null || day.after(end)) end = day;
            }
            if (end != null && end.equals(start)) {
                end = null;
            }
            refreshCells();
            return this;
        }
    }

    /** Every day from the start to the end of the range, in order; only the start while no end is picked. */
    public List<Date> getSelectedDates() {
        List<Date> dates = new ArrayList<>();
        if (start == null) {
            return dates;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        Date last = end != null ? end : start;
        while (!cal.getTime().after(last)) {
            dates.add(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    private void onDayTapped(Date day) {
        if (start == null || end != null || day.before(start)) {
            start = day;
            end = null;
        } else {
            end = day;
        }
        refreshCells();
    }

    private void buildMonths() {
        monthsLayout.removeAllViews();
        dayCells.clear();
        Context context = getContext();
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();

        Calendar month = Calendar.getInstance();
        month.setTime(minDay);
        month.set(Calendar.DAY_OF_MONTH, 1);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.setTime(maxDay);
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayOfWeek = month.getFirstDayOfWeek();

        while (!month.after(lastMonth)) {
            TextView title = new TextView(context);
            title.setText(monthFormat.format(month.getTime()));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(18);
            monthsLayout.addView(title);

            LinearLayout header = newRow(context);
            for (int i = 0; i < 7; i++) {
                header.addView(newCell(context, weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]), cellParams());
            }
            monthsLayout.addView(header);

            Calendar day = (Calendar) month.clone();
            int leading = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
            int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
            LinearLayout row = newRow(context);
            for (int i = 0; i < leading; i++) {
                row.addView(newCell(context, ""), cellParams());
            }
            for (int d = 1; d <= daysInMonth; d++) {
                day.set(Calendar.DAY_OF_MONTH, d);
                Date date = day.getTime();
                TextView cell = newCell(context, String.valueOf(d));
                cell.setTag(date);
                if (isSelectable(date)) {
                    cell.setOnClickListener(v -> onDayTapped(date));
                    dayCells.add(cell);
                } else {
                    cell.setTextColor(Color.LTGRAY);
                }
                row.addView(cell, cellParams());
                if (row.getChildCount() == 7) {
                    monthsLayout.addView(row);
                    row = newRow(context);
                }
            }
            if (row.getChildCount() > 0) {
                while (row.getChildCount() < 7) {
                    row.addView(newCell(context, ""), cellParams());
                }
                monthsLayout.addView(row);
            }
            month.add(Calendar.MONTH, 1);
        }
        refreshCells();
    }

    private void refreshCells() {
        for (TextView cell : dayCells) {
            Date date = (Date) cell.getTag();
            boolean isEnd = date.equals(start) || date.equals(end);
            boolean inside = start != null && end != null && date.after(start) && date.before(end);
            cell.setBackgroundColor(isEnd ? SELECTED_COLOR : inside ? IN_RANGE_COLOR : Color.TRANSPARENT);
            cell.setTextColor(isEnd ? Color.WHITE : Color.DKGRAY);
        }
    }

    private boolean isSelectable(Date day) {
        return minDay != null && !day.before(minDay) && day.before(maxDay);
    }

    private static LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private static TextView newCell(Context context, String text) {
        TextView cell = new TextView(context);
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        return cell;
    }

    private static LinearLayout.LayoutParams cellParams() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }

    private static Date dayOf(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
