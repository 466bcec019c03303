package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.BEN;
import static com.belvinor.pinshiftmanager.Steps.BEN_PASSWORD;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;

import server.Server;

/**
 * The timesheet tab of a manager on the enterprise plan who may view, create and edit timesheets:
 * the store's day and one employee's timesheet, against the timesheets seeded in server.TimesheetApi
 * for yesterday (Chris late, Dana absent, Eric on annual leave).
 */
@RunWith(RobolectricTestRunner.class)
public class TimesheetTest {
    private static final String ADJUSTED_START = "et_bottom_sheet_timesheet_editor_content_shift_adjusted_time_start";

    @Before
    public void startServer() {
        Server server = Server.start().reset();
        server.setPlan(BEN, "enterprise");
        server.account(BEN).directPermissions = List.of("mobile-manager-timesheet-view",
                "mobile-manager-timesheet-create", "mobile-manager-timesheet-edit");
    }

    /** From the start: sign in (the timesheet tab is the only one), pick yesterday in the strip. */
    private static Host yesterday() throws Exception {
        return Steps.logIn(BEN, BEN_PASSWORD).act("tap:" + LocalDate.now().minusDays(1).getDayOfMonth());
    }

    @Test
    public void storeDayGroupsEmployeesAndOpensOnesTimesheet() throws Exception {
        Host host = yesterday();
        String day = host.screen();
        assertTrue(day, day.contains("Late\n  [tv_timesheet_content_content] 1 employee(s)"));
        assertTrue(day, day.contains("Absent\n  [tv_timesheet_content_content] 1 employee(s)"));
        assertTrue(day, day.contains("Annual leave\n  [tv_timesheet_content_content] 1 employee(s)"));

        host.act("tap:Late");
        assertTrue(host.screen(), host.screen().contains("open dialog:\n    [cv_timesheet_highlight_employee_icon] (CardView)\n"
                + "    [tv_timesheet_highlight_employee_icon] C\n    [tv_timesheet_highlight_employee_name] Chris\n"));

        host.act("tap:cv_timesheet_highlight_employee_icon");
        String timesheet = host.screen();
        assertTrue(timesheet, timesheet.contains("[tv_fragment_timesheet_employee_name] Chris"));
        assertTrue(timesheet, timesheet.contains("[tv_fragment_timesheet_employee_highlight_total_working_hour] 7.83 hour(s)"));
        assertTrue(timesheet, timesheet.contains("_content_actual] 07:12 - 15:02"));
        assertTrue(timesheet, timesheet.contains("_content_status] Late"));
    }

    @Test
    public void adjustedStartIsFormattedSavedAndShownAfterTheReload() throws Exception {
        Host host = yesterday().act("tap:Late;tap:cv_timesheet_highlight_employee_icon"
                + ";tap:tv_view_holder_timesheet_highlight_by_date_content_store_name;type:" + ADJUSTED_START + "=070");
        assertTrue(host.screen(), host.screen().contains("[" + ADJUSTED_START + "] 07:0\n"));

        host.act("tap:btn_bottom_sheet_timesheet_editor_shift_confirm");
        String timesheet = host.screen();
        assertTrue(timesheet, timesheet.contains("toast: Edit succeeded"));
        assertTrue(timesheet, timesheet.contains("_content_adjusted] 07:00 - \n"));
        assertTrue(timesheet, timesheet.contains("_content_status] On time"));
    }
}
