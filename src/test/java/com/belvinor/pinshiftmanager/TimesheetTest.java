/*
 * Drives the manager's timesheet tab through Host and checks the rendered screen text, dialogs,
 * toasts and chart data against the seeded timesheets. startServer runs before each test: it
 * resets the server and gives BEN the enterprise plan with the timesheet view, create and edit
 * permissions. Most tests then reach yesterday's store day or one employee's timesheet through the
 * yesterday and chris helpers. Editor tests confirm a change and then read the reloaded list,
 * where the totals and status show what was saved.
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.BEN;
import static com.belvinor.pinshiftmanager.Steps.BEN_PASSWORD;
import static com.belvinor.pinshiftmanager.Steps.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;

import server.Server;

/**
 * The timesheet tab of a manager on the enterprise plan who may view, create and edit timesheets:
 * the store's day, one employee's timesheet and the timesheet editor, against the timesheets seeded in server.TimesheetApi
 * for yesterday (Chris late, Dana absent, Eric on annual leave).
 */
@RunWith(RobolectricTestRunner.class)
public class TimesheetTest {
    /**
     * These are editor field ids used with type:, and ROW taps a date row through its store-name
     * view to open the editor for that entry.
     */
    private static final String ADJUSTED_START = "et_bottom_sheet_timesheet_editor_content_shift_adjusted_time_start";
    private static final String ADJUSTED_END = "et_bottom_sheet_timesheet_editor_content_shift_adjusted_time_end";
    private static final String ROW = "tap:tv_view_holder_timesheet_highlight_by_date_content_store_name";
    /**
     * It starts with ';', so it can be appended straight to an action string to confirm the shift
     * editor.
     */
    private static final String SHIFT_CONFIRM = ";tap:btn_bottom_sheet_timesheet_editor_shift_confirm";

    /**
     * Runs before each test, so every test starts from the reset seed; a test may narrow the
     * permissions again before it signs in.
     */
    @Before
    public void startServer() {
        Server server = Server.start().reset();
        server.setPlan(BEN, "enterprise");
        server.account(BEN).directPermissions = List.of("mobile-manager-timesheet-view",
                "mobile-manager-timesheet-create", "mobile-manager-timesheet-edit");
    }

    /** From the start: sign in (the timesheet tab is the only one), pick yesterday in the strip. */
    private static Host yesterday() throws Exception {
        // The date strip cell is tapped by its day-of-month text, for example 14 when yesterday
        // was the 14th.
        return Steps.logIn(BEN, BEN_PASSWORD).act("tap:" + LocalDate.now().minusDays(1).getDayOfMonth());
    }

    /** From yesterday's store day: Chris's timesheet (yesterday only). */
    private static Host chris() throws Exception {
        // Late opens a dialog listing the employees in that group, and the icon card in it opens
        // that employee's timesheet.
        return yesterday().act("tap:Late;tap:cv_timesheet_highlight_employee_icon");
    }

    /** The chart's entries as "LABEL=VALUE " (bars labelled by the x axis, pie slices by their own label). */
    private static String chart(Host host, int id) {
        View view = host.top().findViewById(id);
        StringBuilder out = new StringBuilder();
        // A bar's x is a number, so its label comes from the x axis formatter; only the first data
        // set is read.
        if (view instanceof BarChart) {
            BarChart bars = (BarChart) view;
            IBarDataSet set = bars.getData().getDataSets().get(0);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry bar = set.getEntryForIndex(i);
                out.append(bars.getXAxis().getValueFormatter().getAxisLabel(bar.getX(), bars.getXAxis())).append('=').append(bar.getY()).append(' ');
            }
        } else {
            // Pie slices carry their own labels. Every entry is followed by a space, so the
            // expected strings end in one.
            PieDataSet set = ((PieChart) view).getData().getDataSet();
            for (int i = 0; i < set.getEntryCount(); i++) out.append(set.getEntryForIndex(i).getLabel()).append('=').append(set.getEntryForIndex(i).getValue()).append(' ');
        }
        return out.toString();
    }

    @Test
    public void storeDayGroupsEmployeesAndOpensOnesTimesheet() throws Exception {
        Host host = yesterday();
        String day = host.screen();
        // In the screen dump each group's title is followed on the next line by its count; each of
        // the three seeded cases counts one employee.
        assertTrue(day, day.contains("Late\n  [tv_timesheet_content_content] 1 employee(s)"));
        assertTrue(day, day.contains("Absent\n  [tv_timesheet_content_content] 1 employee(s)"));
        assertTrue(day, day.contains("Annual leave\n  [tv_timesheet_content_content] 1 employee(s)"));

        host.act("tap:Late");
        assertTrue(host.screen(), host.screen().contains("open dialog:\n    [cv_timesheet_highlight_employee_icon] (CardView)\n"
                + "    [tv_timesheet_highlight_employee_icon] C\n    [tv_timesheet_highlight_employee_name] Chris\n"));

        host.act("tap:cv_timesheet_highlight_employee_icon");
        String timesheet = host.screen();
        assertTrue(timesheet, timesheet.contains("[tv_fragment_timesheet_employee_name] Chris"));
        // 7.83 comes from the late clock times: 07:12 to 15:02 is 7 h 50 min, and 470 / 60 =
        // 7.833, shown to two decimals.
        assertTrue(timesheet, timesheet.contains("[tv_fragment_timesheet_employee_highlight_total_working_hour] 7.83 hour(s)"));
        assertTrue(timesheet, timesheet.contains("_content_actual] 07:12 - 15:02"));
        assertTrue(timesheet, timesheet.contains("_content_status] Late"));
    }

    @Test
    public void storeDayChartsCountLeaveAndShiftsAndListTheirEmployeesPerStore() throws Exception {
        Host host = yesterday();
        // AL=1.0 counts the one employee on annual leave and SL is 0.0; the pie splits the day's
        // shifts into two labels of 50 each.
        assertTrue(chart(host, R.id.bc_fragment_timesheet_leave), chart(host, R.id.bc_fragment_timesheet_leave).contains("AL=1.0 SL=0.0 "));
        assertEquals("A=50.0 B=50.0 ", chart(host, R.id.pc_fragment_timesheet_shift));

        host.act("tap:Annual leave");
        assertTrue(host.screen(), host.screen().contains("open dialog:\n    [cv_timesheet_highlight_employee_icon] (CardView)\n"
                + "    [tv_timesheet_highlight_employee_icon] E\n    [tv_timesheet_highlight_employee_name] Eric\n"));
        // back closes the annual leave list, then the 15:00 - 23:00 shift is tapped by its text
        // and lists its employee.
        host.act("back;tap:15:00 - 23:00");
        assertTrue(host.screen(), host.screen().contains("[tv_timesheet_highlight_employee_name] Dana\n"));
        // No one is on sick leave, so an error dialog opens instead of a list.
        host.act("back;tap:Sick leave");
        assertEquals("No employee highlighted", dialog(host));

        // The error dialog is closed first; the right action opens the store list, and the Kowloon
        // row switches the day to that store.
        host.act("tap:btn_dialog_error_message;tap:tv_action_bar_right_action;row:Kowloon");
        assertTrue(host.screen(), host.screen().contains("[tv_fragment_timesheet_highlight_store_name] KLN Kowloon\n"));
        assertTrue(host.screen(), host.screen().contains("[tv_timesheet_content_title] 08:00 - 16:00\n"));
    }

    @Test
    public void employeeViewWidensTheRangeSwitchesEmployeeAndStoreAndGoesBack() throws Exception {
        // Tapping the date two days back while one employee is shown widens the range to two days,
        // so both of that employee's shifts count.
        Host host = yesterday().act("tap:Chris;tap:" + LocalDate.now().minusDays(2).getDayOfMonth());
        String range = host.screen();
        // 14.83 = 7.83 for yesterday plus 7.0 for the early leave from 07:00 to 14:00 the day
        // before.
        assertTrue(range, range.contains("_total_working_hour] 14.83 hour(s)\n  [tv_fragment_timesheet_employee_highlight_total_shift_taken] 2 shift(s)"));
        assertTrue(range, range.contains("_content_actual] 07:00 - 14:00") && range.contains("_content_status] Early leave"));

        // tap:D taps the initial on another employee's icon and switches the timesheet to that
        // employee.
        host.act("tap:D");
        assertTrue(host.screen(), host.screen().contains("[tv_fragment_timesheet_employee_name] Dana\n"));
        assertTrue(host.screen(), host.screen().contains("_content_status] Absent"));

        // A store switch from the employee view shows an employee of the new store, whose annual
        // leave is listed in days and counted in the leave chart.
        host.act("tap:tv_action_bar_right_action;row:Kowloon");
        assertTrue(host.screen(), host.screen().contains("[tv_fragment_timesheet_employee_name] Eric\n"));
        assertTrue(host.screen(), host.screen().contains("_content_store_name] Annual leave\n  [tv_view_holder_timesheet_highlight_by_date_content_scheduled] 1.0 day(s)"));
        assertTrue(chart(host, R.id.bc_fragment_timesheet_employee_highlight_leave).contains("AL=1.0 SL=0.0 "));

        // The left action returns to the store day, back at Central with its groups.
        host.act("tap:tv_action_bar_left_action");
        assertTrue(host.screen(), host.screen().contains("[tv_fragment_timesheet_highlight_store_name] CEN Central\n"));
        assertTrue(host.screen(), host.screen().contains("Late\n  [tv_timesheet_content_content] 1 employee(s)"));
    }

    @Test
    public void anEntryAddedOnADayIsCreatedAndShownAfterTheReload() throws Exception {
        // The store is chosen before the times, and the overtime field gets a bare '.'; the create
        // still succeeds.
        Host host = chris().act("tap:Add;tap:tv_bottom_sheet_timesheet_editor_content_shift_adjusted_store_name;row:Central;tap:Done"
                + ";type:" + ADJUSTED_START + "=0900;type:" + ADJUSTED_END + "=1300;type:et_bottom_sheet_timesheet_editor_content_shift_adjusted_ot_hr=." + SHIFT_CONFIRM);
        String timesheet = host.screen();
        assertTrue(timesheet, timesheet.contains("toast: Create succeeded"));
        assertTrue(timesheet, timesheet.contains("_content_adjusted] 09:00 - 13:00\n  [tv_view_holder_timesheet_highlight_by_date_content_total] 4.0 hour(s)"));
        // An entry with no scheduled shift shows as an unplanned shift.
        assertTrue(timesheet, timesheet.contains("_content_status] Unplanned shift"));
        // 7.83 from the existing entry plus 4.0 for 09:00 - 13:00 gives 11.83.
        assertTrue(timesheet, timesheet.contains("_total_working_hour] 11.83 hour(s)"));
    }

    @Test
    public void adjustedTimesAreFormattedAndSavedWithOvertimeAndShownAfterTheReload() throws Exception {
        Host host = chris().act(ROW + ";type:" + ADJUSTED_START + "=070");
        // Typing 070 shows 07:0, so the field inserts the colon after the hour digits as they are
        // typed.
        assertTrue(host.screen(), host.screen().contains("[" + ADJUSTED_START + "] 07:0\n"));

        host.act("type:" + ADJUSTED_START + "=0700;type:" + ADJUSTED_END + "=1700"
                + ";type:et_bottom_sheet_timesheet_editor_content_shift_adjusted_ot_hr=2" + SHIFT_CONFIRM);
        String timesheet = host.screen();
        assertTrue(timesheet, timesheet.contains("toast: Edit succeeded"));
        // 07:00 to 17:00 is 10.0 hours, the overtime entered is shown beside it, and the status
        // changes from Late to On time.
        assertTrue(timesheet, timesheet.contains("_content_adjusted] 07:00 - 17:00\n  [tv_view_holder_timesheet_highlight_by_date_content_total] 10.0 hour(s) (OT 2.0 hour(s))"));
        assertTrue(timesheet, timesheet.contains("_content_status] On time"));
    }

    @Test
    public void sameAsScheduledIsSavedAndShownAfterTheReload() throws Exception {
        // Same as scheduled copies the scheduled 07:00 - 15:00, so the total becomes 8.0 in place
        // of 7.83.
        Host host = chris().act(ROW + ";tap:tv_bottom_sheet_timesheet_editor_shift_same_as_scheduled" + SHIFT_CONFIRM);
        String timesheet = host.screen();
        assertTrue(timesheet, timesheet.contains("_content_adjusted] 07:00 - 15:00\n  [tv_view_holder_timesheet_highlight_by_date_content_total] 8.0 hour(s) (OT 0.0 hour(s))"));
        assertTrue(timesheet, timesheet.contains("_total_working_hour] 8.0 hour(s)"));
    }

    @Test
    public void adjustedLeaveWithItsDayPartIsSavedAndShownAfterTheReload() throws Exception {
        // Leave switches the editor to its leave part; the AM row of the type picker fills the day
        // field with 0.5, which is checked before confirming.
        Host host = chris().act(ROW + ";tap:Leave;tap:tv_bottom_sheet_timesheet_editor_content_leave_adjusted_title;row:Sick leave;tap:Done"
                + ";tap:tv_bottom_sheet_timesheet_editor_content_leave_adjusted_type;row:AM;tap:Done");
        assertTrue(host.screen(), host.screen().contains("[et_bottom_sheet_timesheet_editor_content_leave_adjusted_day] 0.5\n"));

        host.act("tap:btn_bottom_sheet_timesheet_editor_leave_confirm");
        String timesheet = host.screen();
        assertTrue(timesheet, timesheet.contains("_content_adjusted] SL\n  [tv_view_holder_timesheet_highlight_by_date_content_total] 0.5 day(s) (AM)"));
        assertTrue(timesheet, timesheet.contains("_content_status] Unplanned leave"));
        // With the entry saved as leave, no working hours remain and the total is 0.0.
        assertTrue(timesheet, timesheet.contains("_total_working_hour] 0.0 hour(s)"));
    }

    @Test
    public void anEntryMarkedInvalidIsLeftOutUntilRestored() throws Exception {
        Host host = chris().act(ROW + ";tap:Mark as invalid");
        assertTrue(host.screen(), host.screen().contains("_content_status] Invalid"));
        // An invalid entry drops out of the total, from 7.83 to 0.0, and restoring it brings back
        // both the status and the total.
        assertTrue(host.screen(), host.screen().contains("_total_working_hour] 0.0 hour(s)"));

        host.act(ROW + ";tap:Restore to valid");
        assertTrue(host.screen(), host.screen().contains("_content_status] Late"));
        assertTrue(host.screen(), host.screen().contains("_total_working_hour] 7.83 hour(s)"));
    }

    @Test
    public void aTimeclockRecordShowsItsPhotoFromStorageAndOpensItsPlaceInMaps() throws Exception {
        Host host = chris().act(ROW + ";tap:Timeclock");
        assertTrue(host.screen(), host.screen().contains("[tv_view_holder_timesheet_editor_timeclock_time] 07:12\n    [tv_view_holder_timesheet_editor_timeclock_type] Qr Code\n"
                + "    [tv_view_holder_timesheet_editor_timeclock_location] Open in map\n    [tv_view_holder_timesheet_editor_timeclock_store] CEN\n"));
        assertTrue(host.screen(), host.screen().contains("15:02\n    [tv_view_holder_timesheet_editor_timeclock_type] Beacon\n"));
        assertTrue(host.screen(), host.screen().contains("[tv_view_holder_timesheet_editor_timeclock_photo] No photo\n"));
        // Takes the photo view of the first timeclock record inside the open bottom sheet, whose
        // text still reads No photo.
        RecyclerView records = host.topDialog().findViewById(R.id.rv_bottom_sheet_timesheet_editor_content_timeclock_record);
        ImageView photo = records.getChildAt(0).findViewById(R.id.iv_view_holder_timesheet_editor_timeclock_photo);
        // The photo arrives asynchronously, so the test waits up to 50 × 100 ms = 5 s and settles
        // the app each round until a drawable is set.
        for (int i = 0; i < 50 && photo.getDrawable() == null; i++) {
            Thread.sleep(100);
            host.settle();
        }
        assertNotNull(photo.getDrawable());

        host.act("tap:Open in map");
        // host.outside collects the intents sent out of the app; the last one must be the maps
        // view built from the record's coordinates and place name.
        assertEquals("http://maps.google.com/maps?q=22.2819,114.1582(Office)", host.outside.get(host.outside.size() - 1).getDataString());
    }

    /** Dana's job starts today: the server refuses her yesterday, the date strip refuses yesterday. */
    @Test
    public void datesBeforeTheJobsEffectiveDateAreRefused() throws Exception {
        String today = LocalDate.now().toString();
        // The first job of employee record 62 is set to start today before the app signs in, so
        // yesterday falls before its effective date.
        Server.start().company("harbour").records.find("employees", 62)
                .getJSONArray("jobs").getJSONObject(0).put("empl_eff_date", today);
        Host host = yesterday().act("tap:Absent;tap:cv_timesheet_highlight_employee_icon");
        // The server refuses the request, and the app shows the server's message with today's date
        // in it.
        assertEquals("The start date must be on or after the employee's effective date " + today + ".", dialog(host));

        host.act("tap:btn_dialog_error_message;tap:D");
        assertTrue(host.screen(), host.screen().contains("[tv_fragment_timesheet_employee_name] Dana\n"));
        // Once the employee view is open, the date strip itself refuses yesterday with its own
        // message.
        host.act("tap:" + LocalDate.now().minusDays(1).getDayOfMonth());
        assertEquals("Invalid timesheet date selection", dialog(host));
    }

    @Test
    public void theShiftPickerOfANewEntryBeforeAStoreIsChosenLeavesTheEditorOpen() throws Exception {
        // Tapping the shift-code picker and then Done before any store is chosen must leave the
        // bottom sheet open with its confirm button.
        Host host = chris().act("tap:Add;tap:tv_bottom_sheet_timesheet_editor_content_shift_adjusted_shift_code;tap:Done");
        assertNotNull(host.screen(), host.topDialog().findViewById(R.id.btn_bottom_sheet_timesheet_editor_shift_confirm));
    }

    /** Ben may create timesheets but not edit them: each day offers Add, an entry opens no editor. */
    @Test
    public void theCreateAndEditPermissionsAreReadApart() throws Exception {
        // Replaces the permissions set in startServer before chris() signs in, leaving out edit.
        Server.start().account(BEN).directPermissions = List.of("mobile-manager-timesheet-view", "mobile-manager-timesheet-create");
        Host host = chris();
        // A day still offers Add because the create permission remains.
        assertTrue(host.screen(), host.screen().contains("[tv_view_holder_timesheet_highlight_by_date_content_add] Add\n"));
        host.act(ROW);
        // Without the edit permission, tapping an entry opens no dialog.
        assertNull(host.screen(), host.topDialog());
    }
}
