/*
 * Exercises the roster table screen end to end. Each test logs in through Steps, drives the app
 * with Host.act command strings, and then checks either the harbour company's server records, to
 * see what was saved, or host.screen() text, to see what is shown. Server state comes from
 * Steps.returningUser() for each test instance. Some tests edit the records before logging in, so
 * the app loads the changed data. Every date is an offset from the first of the current month; in
 * these tests "cell:r,c" addresses visible row r and day c, so row 0 is employee 61, row 1 is 62,
 * row 2 is 63, and c maps to first.plusDays(c).
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.ANNA;
import static com.belvinor.pinshiftmanager.Steps.ANNA_PASSWORD;
import static com.belvinor.pinshiftmanager.Steps.BEN;
import static com.belvinor.pinshiftmanager.Steps.BEN_PASSWORD;
import static com.belvinor.pinshiftmanager.Steps.dialog;
import static com.belvinor.pinshiftmanager.Steps.string;
import static com.belvinor.pinshiftmanager.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.activity.MainRosterActivity;
import com.evrencoskun.tableview.TableView;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import server.Records;
import server.Server;

/** The roster screen of Harbour Cafe against the stand-in's rosters (seeded in this month). */
@RunWith(RobolectricTestRunner.class)
public class RosterTest {
    /**
     * Prints the header as the full month name and a four-digit year. Locale.ENGLISH keeps the
     * month name the same whatever the machine's default locale is.
     */
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH);
    /**
     * Every expected date is derived from this, so the assertions do not depend on the day the
     * suite runs, matching rosters that are seeded relative to the current month.
     */
    private final LocalDate first = LocalDate.now().withDayOfMonth(1);
    /**
     * Set up again for each test method, because JUnit creates a new instance per method.
     */
    private final Server server = Steps.returningUser();

    @Test
    public void showsTheStoresRosterAndMovesBetweenPeriods() throws Exception {
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD);

        assertTrue(host.screen(), host.top() instanceof MainRosterActivity);
        assertEquals("Central", text(host, R.id.main_tv_store_name));
        assertEquals(first.format(MONTH), text(host, R.id.main_ts_month));
        String screen = host.screen();
        // The screen dump prefixes each text with its view id in brackets, so "[tv_name] X"
        // matches an employee name cell. The other store's employee must not appear while Central
        // is shown.
        assertTrue(screen, screen.contains("[tv_name] Chris") && screen.contains("[tv_name] Dana") && screen.contains("[tv_name] Eric"));
        assertFalse(screen, screen.contains("Fiona"));
        assertTrue(screen, screen.contains("[tv_adapter_row_roster_code] KLN")); // Eric's shift in Kowloon
        ViewGroup ad = host.top().findViewById(R.id.sliding_adView);
        assertTrue(ad.isShown() && ad.getChildAt(0) instanceof AdView); // trial plan

        host.act("tap:main_btn_next_period");
        assertEquals(first.plusMonths(1).format(MONTH), text(host, R.id.main_ts_month));
        // Starting from the next month, two previous taps end one month before the start: +1 -1 -1
        // = -1.
        host.act("tap:main_btn_previous_period;tap:main_btn_previous_period");
        assertEquals(first.minusMonths(1).format(MONTH), text(host, R.id.main_ts_month));
    }

    @Test
    public void putsAShiftIntoACellAndClearsIt() throws Exception {
        // "tap:07:00" selects the shift button labelled 07:00, then "cell:1,5" applies it to
        // employee 62 on first.plusDays(5).
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:07:00;cell:1,5");

        List<JSONObject> saved = rosters(62, first.plusDays(5));
        assertEquals(1, saved.size());
        assertEquals("confirmed", saved.get(0).getString("status")); // direct-confirm mode
        // The 07:00 button saves store shift 31, as this and later tests assert.
        assertEquals(31, saved.get(0).getInt("store_shift_id"));

        // With the trash tool selected, tapping the same cell deletes the roster instead of adding
        // one.
        host.act("tap:sliding_btn_trash;cell:1,5");
        assertTrue(rosters(62, first.plusDays(5)).isEmpty());
    }

    @Test
    public void cellsOutsideTheWorkingPeriodAreNotEdited() throws Exception {
        // Ends employee 61's first store assignment on day 9 before logging in, so the app loads
        // the shortened working period. The shift tapped on day 20, past the end, must not be
        // saved, while day 9 still accepts one, which shows the end date counts as a working day.
        records().find("employees", 61).getJSONArray("stores").getJSONObject(0).put("end_date", first.plusDays(9).toString());
        Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:07:00;cell:0,20;cell:0,9");

        assertTrue(rosters(61, first.plusDays(20)).isEmpty());
        assertEquals(1, rosters(61, first.plusDays(9)).size());
    }

    @Test
    public void confirmsACellThenThePeriodsShiftsAndRemovesItsUnavailabilities() throws Exception {
        // In confirm mode a tap confirms the pending roster seeded for employee 62 on day 1
        // instead of placing a shift.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:button_confirm_rosters;cell:1,1");
        assertEquals("confirmed", rosters(62, first.plusDays(1)).get(0).getString("status"));

        // Switching direct-confirm off, going back out of the confirm panel and placing a shift
        // must store it as pending. The preference default of true makes the assertion fail unless
        // false was actually written.
        host.act("tap:sw_sliding_layout_confirm_direct_confirm_mode;tap:sliding_layout_confirm_back;tap:07:00;cell:0,10");
        assertFalse(Steps.prefs().getBoolean("isDirectConfirmMode", true));
        assertEquals("pending", rosters(61, first.plusDays(10)).get(0).getString("status"));
        // "Shift only" confirmation, accepted in the confirm dialog, turns the period's pending
        // shift on day 10 into confirmed.
        host.act("tap:button_confirm_rosters;tap:sliding_layout_confirm_shift_only;tap:btn_bottom_confirm_dialog_confirm");
        assertEquals("confirmed", rosters(61, first.plusDays(10)).get(0).getString("status"));

        // A long press on trash opens the removal options. "Unavailability only" removes employee
        // 62's unavailability on day 4 and leaves the entry on day 3.
        host.act("tap:sliding_layout_confirm_back;hold:sliding_btn_trash;tap:btn_bottom_remove_dialog_options_remove_unava_only;tap:btn_bottom_confirm_dialog_confirm");
        assertTrue(rosters(62, first.plusDays(4)).isEmpty());
        assertEquals(1, rosters(62, first.plusDays(3)).size()); // the availability stays
    }

    @Test
    public void changesTheTimeRangeAndTheStore() throws Exception {
        // Choosing "weekly" from the header's menu switches the time range, which is also stored
        // under timeRange.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:main_ts_month;row:weekly");

        Calendar calendar = Calendar.getInstance(); // the app's week: the Monday of the shown month's first week
        calendar.setTime(java.util.Date.from(first.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant()));
        // Setting DAY_OF_WEEK moves within the week that holds the first, as this Calendar's
        // locale defines that week. The Monday can therefore fall in the previous month.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Calendar.MONTH counts from zero, hence the +1 for LocalDate.of.
        LocalDate monday = LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        DateTimeFormatter day = DateTimeFormatter.ofPattern("d MMM", Locale.ENGLISH);
        // Expected header: start as day and short month, a dash, end as day and short month, then
        // the year of the end day. A week running into a new year therefore shows the later year.
        assertEquals(monday.format(day) + " - " + monday.plusDays(6).format(day) + " " + monday.plusDays(6).getYear(), text(host, R.id.main_ts_month));
        assertEquals("weekly", Steps.prefs().getString("timeRange", null));

        // Picking the Kowloon row in the store chooser reloads the table with that store's
        // employees.
        host.act("tap:main_btn_store;row:Kowloon");
        assertEquals("Kowloon", text(host, R.id.main_tv_store_name));
        String screen = host.screen();
        // In the default order the Kowloon employees Eric and Fiona appear in that order, and
        // Central's Chris is gone.
        assertTrue(screen, screen.indexOf("[tv_name] Eric") < screen.indexOf("[tv_name] Fiona") && !screen.contains("Chris"));

        // The option rows are built from the app's string resources. The descending display-name
        // row reads as the display_name text followed by order_descending in parentheses.
        host.act("tap:filter_button;row:" + string(R.string.sorting) + ";row:" + string(R.string.display_name) + "(" + string(R.string.order_descending) + ")");
        screen = host.screen();
        // Checks Fiona is present first, because indexOf returns -1 for a missing name and -1
        // would pass the ordering check by itself.
        assertTrue(screen, screen.indexOf("[tv_name] Fiona") >= 0 && screen.indexOf("[tv_name] Fiona") < screen.indexOf("[tv_name] Eric"));
    }

    @Test
    public void showsACellOnLongPressAndFillsARectangle() throws Exception {
        // Long-pressing row 0, day 2 opens the preview dialog for that cell.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("holdcell:0,2");

        assertEquals("Chris", ((android.widget.TextView) host.topDialog().findViewById(R.id.tv_dialog_roster_availability_long_press_options_preview_employee_name)).getText().toString());
        // The preview counts that cell's rosters: one confirmed and none pending.
        assertTrue(host.screen(), host.screen().contains("1 " + string(R.string.confirmed_roster) + ", 0 " + string(R.string.pending_roster)));

        // Multiselect anchors a rectangle at the held cell (0,2). Choosing the 07:00 shift and
        // tapping the opposite corner (1,0) fills rows 0–1 over days 0–2, six cells, which the
        // loops check.
        host.act("tap:btn_dialog_roster_availability_long_press_options_multiselect;tap:07:00;cell:1,0");
        for (int day = 0; day <= 2; day++) {
            for (int employee : new int[]{61, 62}) {
                List<JSONObject> cell = rosters(employee, first.plusDays(day));
                assertEquals(employee + " " + day, 1, cell.size());
                assertEquals(31, cell.get(0).getInt("store_shift_id"));
            }
        }

        // The same rectangle, started from the other corner (1,2 to 0,0) with the trash tool,
        // clears all six cells, so corners may be given in either order.
        host.act("tap:sliding_btn_trash;holdcell:1,2;tap:btn_dialog_roster_availability_long_press_options_multiselect;cell:0,0");
        for (int day = 0; day <= 2; day++) assertTrue(rosters(61, first.plusDays(day)).isEmpty() && rosters(62, first.plusDays(day)).isEmpty());
    }

    @Test
    public void setsAvailabilityInAvailabilityMode() throws Exception {
        // cv_roster_mode switches to availability mode, so the tapped shift is saved with status
        // "availability" instead of as a roster.
        Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:cv_roster_mode;tap:07:00;cell:0,6");

        List<JSONObject> cell = rosters(61, first.plusDays(6));
        assertEquals(1, cell.size());
        assertEquals("availability", cell.get(0).getString("status"));
    }

    @Test
    public void editsTheStoresShiftsAndTheEmployeesNames() throws Exception {
        // Opens the shift editor, renames the first shift to AM and saves. Both the server record
        // of shift 31 and the shift card must show the new code.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD)
                .act("tap:sliding_btn_edit_shifts_rl;type:quicksetup_setshift_et_shiftname=AM;tap:main_bottom_sheet_btn_save");

        assertEquals("AM", records().find("shifts", 31).getString("code"));
        assertTrue(host.screen(), host.screen().contains("[shift_cardview_tv_cardCode] AM"));

        // The first employee card in the add-employee sheet edits employee 61. Renaming it and
        // typing the position Cashier saves a new display name and the position id asserted below
        // on its first store assignment.
        host.act("tap:table_ib_addEmployee;type:quicksetup_addEmployee_cardView_et_employeeName=Christopher;"
                + "type:quicksetup_addEmployee_cardView_et_position=Cashier;tap:main_bottom_sheet_btn_save");
        assertEquals("Christopher", records().find("employees", 61).getString("display_name"));
        assertEquals(12, records().find("employees", 61).getJSONArray("stores").getJSONObject(0).getInt("store_post_id"));
        assertTrue(host.screen(), host.screen().contains("[tv_name] Christopher"));

        // The add button appends a card. The "#3" suffix picks a later occurrence of the same
        // field id, here the fields of the new card.
        host.act("tap:table_ib_addEmployee;tap:quicksetup_addEmployee_addButton;type:quicksetup_addEmployee_cardView_et_employeeName#3=Zed"
                + ";type:quicksetup_addEmployee_cardView_et_position#3=Barista;tap:main_bottom_sheet_btn_save");
        assertTrue(host.screen(), host.screen().contains("[tv_name] Zed\n  [tv_pos] Barista"));
        // Dragging down on the sliding tab and on the name column reloads the table, as the pull
        // test further down shows. The new employee and position must still be there afterwards.
        host.act("drag:sliding_tab_button=0,400;drag:tv_name=0,400");
        assertTrue(host.screen(), host.screen().contains("[tv_name] Zed\n  [tv_pos] Barista"));
    }

    @Test
    public void copiesTheMonthToTheNext() throws Exception {
        // Copy flow: start, proceed with the shown month as the source, confirm the next month as
        // the target, then accept the confirmation dialog.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:button_copy;tap:btn_bottom_sheet_copy_rosters_start_copy;"
                + "tap:btn_bottom_sheet_copy_rosters_copy_from_proceed;tap:btn_bottom_sheet_copy_rosters_copy_to_confirm;tap:btn_bottom_confirm_dialog_confirm");

        LocalDate next = first.plusMonths(1);
        // Copied rosters keep their day of the month, shift and status: employee 61's shift on the
        // first and employee 62's pending roster on the second reappear one month later.
        assertEquals(31, rosters(61, next).get(0).getInt("store_shift_id"));
        assertEquals("pending", rosters(62, next.plusDays(1)).get(0).getString("status"));
        assertEquals(1, rosters(61, first).size()); // the source stays
        assertTrue(host.screen(), host.screen().contains("[tv_adapter_row_roster_code] B"));
    }

    @Test
    public void filtersByPositionAndShowsTheFilteredEmployeesCell() throws Exception {
        // Filters the table by the Cashier position through the filter menu, leaving only that
        // position's employee visible.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:filter_button;row:" + string(R.string.filter) + ";row:Cashier;tap:btn_bottom_options_dialog_confirm");

        String screen = host.screen();
        assertTrue(screen, screen.contains("[tv_name] Dana") && !screen.contains("Chris") && !screen.contains("Eric"));
        host.act("holdcell:0,1");
        // Row indices count visible rows, so row 0 is now the Cashier employee rather than
        // employee 61. That employee's day-1 cell holds one pending roster.
        assertTrue(host.screen(), host.screen().contains("0 " + string(R.string.confirmed_roster) + ", 1 " + string(R.string.pending_roster)));
    }

    @Test
    public void clearingThePositionFilterTakesItsTicksAway() throws Exception {
        // Tapping "clear" twice after ticking Cashier must untick every option in the still-open
        // options dialog.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:filter_button;row:" + string(R.string.filter) + ";row:Cashier;tap:" + string(R.string.clear) + ";tap:" + string(R.string.clear));
        RecyclerView rows = host.topDialog().findViewById(R.id.rv_bottom_options_dialog_options);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView option = rows.getChildAt(i).findViewById(R.id.tv_dialog_option);
            // Index 2 of getCompoundDrawablesRelative() is the end drawable, where a ticked option
            // shows its mark.
            assertNull(option.getText().toString(), option.getCompoundDrawablesRelative()[2]);
        }
    }

    @Test
    public void aPaidPlanHasNoAdAndItsCornerOpensTutorials() throws Exception {
        // On the enterprise plan the login lands on the tab bar, and the nav_roster tab opens the
        // roster screen.
        server.setPlan(ANNA, "enterprise");
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:nav_roster");

        assertTrue(host.screen(), host.top() instanceof MainRosterActivity);
        assertFalse(host.top().findViewById(R.id.sliding_adView).isShown());
        // On this plan the corner button leads to the tutorial list. Its copy-roster entry opens
        // tutorial number 2 with the matching title.
        host.act("tap:table_ib_addEmployee;tap:ll_activity_setting_copy_roster");
        assertEquals(2, host.top().getIntent().getIntExtra("tutorial_num", -1));
        assertEquals("Copying Roster(s)", text(host, R.id.tv_tutorial_title));
        host.act("back;back;tap:main_btn_setting"); // the settings button is a back arrow here
        assertEquals("TabBarActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void picksACustomRangeInTheCalendar() throws Exception {
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:main_ts_month;row:custom;tap:10;tap:20;tap:calendar_picker_btn_confirm");

        LocalDate month = first.minusMonths(3);
        assertEquals(month.withDayOfMonth(10).toString(), Steps.prefs().getString("current_start_date", null));
        DateTimeFormatter day = DateTimeFormatter.ofPattern("d MMM", Locale.ENGLISH);
        // Expected header: "10", the short month, a dash, day 20 with the short month, then the
        // year.
        assertEquals("10 " + month.format(DateTimeFormatter.ofPattern("MMM", Locale.ENGLISH)) + " - " + month.withDayOfMonth(20).format(day) + " " + month.getYear(),
                text(host, R.id.main_ts_month));
    }

    @Test
    public void aManagerWhoMayOnlyViewCannotEdit() throws Exception {
        // BEN's permissions do not include editing, so tapping any cell shows the no-permission
        // dialog and nothing is saved.
        Host host = Steps.logIn(BEN, BEN_PASSWORD).act("cell:0,5");

        assertEquals(string(R.string.no_permission_to_edit), dialog(host));
        assertTrue(rosters(61, first.plusDays(5)).isEmpty());
    }

    @Test
    public void multiShiftModePutsSeveralShiftsInACellAndLeavingItDropsTheChoice() throws Exception {
        // Multi-shift mode lets both the 07:00 and 23:00 buttons stay selected, so one tap stores
        // two rosters. They are compared after sorting because the order of the records is not
        // asserted.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:sw_multi_shift_mode;tap:07:00;tap:23:00;cell:0,10");

        assertEquals(List.of(31, 32), rosters(61, first.plusDays(10)).stream().map(row -> row.optInt("store_shift_id")).sorted().collect(Collectors.toList()));
        // Reaches through the table's cell layout manager to the first row's layout and takes the
        // cell view that shows the two new shifts.
        ViewGroup cell = (ViewGroup) ((ViewGroup) host.top().<TableView>findViewById(R.id.main_tableview).getCellLayoutManager().findViewByPosition(0)).getChildAt(11);
        ViewGroup shown = cell.findViewById(R.id.rv_cell_roster_team_confirmed);
        assertTrue(shown.getChildCount() == 2 && shown.getChildAt(1).getBottom() <= shown.getHeight()); // both shifts fit in the cell
        // Switching multi-shift mode off drops the selection, so the next cell tap asks for a
        // shift or the trash tool instead of saving anything.
        host.act("tap:sw_multi_shift_mode;cell:0,11");
        assertEquals(string(R.string.please_select_shift_leave_trash), dialog(host));
        host.act("tap:Time off"); // time-off needs a shift
        assertEquals(string(R.string.selectShiftFirstTimeOff), dialog(host));
    }

    @Test
    public void putsOvertimeTimeOffAndLeavesIntoCellsAndReloadsThemOnPull() throws Exception {
        // Selects the 07:00 shift and drags the hour picker to add one hour of overtime. It then
        // places the shift with Time off on day 11, with Annual leave on day 12 and with Rest day
        // on day 13.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:07:00;drag:hour_picker_numberpicker=0,-60;tap:Time off;cell:0,11;tap:Annual leave;cell:0,12;tap:Rest day;cell:0,13");

        JSONObject shift = rosters(61, first.plusDays(11)).get(0), timeOff = rosters(61, first.plusDays(11)).get(1);
        // The 07:00–15:00 shift becomes 06:00–14:00: one overtime hour before the start and one
        // time-off hour cut from the end. That is why the time-off record below starts at 14:00.
        assertEquals(first.plusDays(11) + " 06:00:00 " + first.plusDays(11) + " 14:00:00 1.0 before 1.0",
                shift.getString("start") + " " + shift.getString("end") + " " + shift.getDouble("ot_hrs") + " " + shift.getString("before_after") + " " + shift.getDouble("timeoff_hrs"));
        assertEquals("46 time_off " + first.plusDays(11) + " 14:00:00", timeOff.getInt("leave_type_id") + " " + timeOff.getString("leave_meridiem") + " " + timeOff.getString("start"));
        List<JSONObject> halfDay = rosters(61, first.plusDays(12));
        assertEquals("31 " + first.plusDays(12) + " 10:00:00", // the afternoon half with the hour of overtime still chosen
                halfDay.get(0).getInt("store_shift_id") + " " + halfDay.get(0).getString("start"));
        // Annual leave here takes the morning half, counted as 0.5 day.
        assertEquals("41 am 0.5", halfDay.get(1).getInt("leave_type_id") + " " + halfDay.get(1).getString("leave_meridiem") + " " + halfDay.get(1).getDouble("leave_count"));
        JSONObject restDay = rosters(61, first.plusDays(13)).get(0); // alone: a full-day leave drops the shift
        assertEquals("43 fd 1.0 false", restDay.getInt("leave_type_id") + " " + restDay.getString("leave_meridiem") + " " + restDay.getDouble("leave_count") + " " + restDay.has("store_id"));

        shift.put("ot_hrs", 2.0); // changed on the server meanwhile
        // Pulling both panes reloads from the server, so the cell now shows the changed overtime
        // of 2.0 next to the unchanged time off of 1.0.
        host.act("drag:sliding_tab_button=0,400;drag:tv_name=0,400");
        assertTrue(host.screen(), host.screen().contains("[tv_adapter_row_roster_before] OT + 2.0") && host.screen().contains("[tv_adapter_row_roster_after] TO - 1.0"));
        host.act("holdcell:0,11");
        // The long-press dialog shows the same reloaded values.
        assertTrue(host.screen(), host.screen().contains("[tv_dialog_roster_start_time] OT + 2.0") && host.screen().contains("[tv_dialog_roster_end_time] TO - 1.0"));
    }

    @Test
    public void showsOvertimeAfterAShiftOnLongPressAndThePlannedLeaveInTheBalances() throws Exception {
        // Selects the 23:00 shift with one hour of overtime, flips the switch to place the
        // overtime after the shift, saves it on day 10, then long-presses that cell.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:23:00;drag:hour_picker_numberpicker=0,-60;tap:hourPicker_switch;cell:0,10;holdcell:0,10");

        assertEquals("after", rosters(61, first.plusDays(10)).get(0).getString("before_after"));
        assertTrue(host.screen(), host.screen().contains("[tv_dialog_roster_end_time] OT + 1.0"));
        // Back closes the long-press dialog before the balances switch can be tapped.
        host.act("back;tap:sw_balance_on");
        assertTrue(text(host, R.id.tv_al_bal).endsWith(" / 7 D(s)") && text(host, R.id.tv_sl_bal).endsWith(" / 24 D(s)")); // Chris's entitlements
    }

    @Test
    public void setsAndClearsUnavailabilityOverARectangleButNotOverAnotherStoresAvailability() throws Exception {
        // Adds an availability for employee 63 in store 2 on day 8. The last rectangle below
        // covers that cell.
        records().add("rosters", new JSONObject().put("empl_id", 63).put("store_id", 2).put("date", first.plusDays(8).toString())
                .put("status", "availability").put("type", "shift").put("store_shift_id", 33));
        // In availability mode with NA selected, a rectangle from 0,5 to 1,6 covers two employees
        // over two days. Day 6 must hold unavailability type 51 and day 5 an availability entry
        // for both.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:cv_roster_mode;tap:NA;holdcell:0,5;tap:btn_dialog_roster_availability_long_press_options_multiselect;cell:1,6");
        for (int employee : new int[]{61, 62}) {
            assertEquals(51, rosters(employee, first.plusDays(6)).get(0).getInt("unava_type_id"));
            assertEquals("availability", rosters(employee, first.plusDays(5)).get(0).getString("status"));
        }

        // The reversed rectangle with the trash tool clears the unavailability in those cells.
        host.act("tap:sliding_btn_trash;holdcell:1,6;tap:btn_dialog_roster_availability_long_press_options_multiselect;cell:0,5");
        assertTrue(rosters(61, first.plusDays(5)).isEmpty() && rosters(62, first.plusDays(6)).isEmpty());

        // The rectangle over employee 63's days 7–8 meets the other store's availability on day 8.
        // The dialog appears and day 7 stays empty as well, so the whole rectangle is refused
        // rather than partly applied.
        host.act("tap:NA;holdcell:2,7;tap:btn_dialog_roster_availability_long_press_options_multiselect;cell:2,8");
        assertEquals(string(R.string.you_cannot_delete_shift_from_other_store), dialog(host));
        assertTrue(rosters(63, first.plusDays(7)).isEmpty());
    }

    @Test
    public void aCellShowsEachAvailabilityOnceInCodeOrderAndTheFooterKeepsTheHoursDigits() throws Exception {
        // Adds two availabilities for day 1 in reverse id order, so the cell has to order them by
        // code itself.
        for (int shift : new int[]{32, 31}) records().add("rosters", new JSONObject().put("empl_id", 61).put("store_id", 1)
                .put("date", first.plusDays(1).toString()).put("status", "availability").put("type", "shift").put("store_shift_id", shift));
        // A confirmed shift with 1.05 overtime hours. The overtime footer must print both
        // decimals.
        records().add("rosters", new JSONObject().put("empl_id", 61).put("store_id", 1).put("date", first.plusDays(2).toString())
                .put("status", "confirmed").put("type", "shift").put("store_shift_id", 31).put("start", first.plusDays(2) + " 07:00:00").put("end", first.plusDays(2) + " 15:00:00")
                .put("duration_hrs", 8).put("ot_hrs", 1.05).put("before_after", "after"));
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:sw_balance_on");
        // The exact text, including the trailing space and line break, shows each code once, in
        // order.
        assertTrue(host.screen(), host.screen().contains("[tv_cell_roster_team_availability] A B \n"));
        assertTrue(host.screen(), host.screen().contains("[tv_ot_bal] OT 1.05 Hr(s)\n"));
    }

    @Test
    public void editsAShiftsTimesAndColourThroughThePickersAndSwipesOneAway() throws Exception {
        // Picks a custom colour, moves the start time one hour with the hour picker, dismisses
        // both notices, swipes shift card B away, then saves.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:sliding_btn_edit_shifts_rl;tap:quicksetup_setshift_color;drag:custom=400,0;tap:" + string(R.string.ok_confirm)
                + ";tap:quicksetup_setshift_et_start;drag:hourpicker=0,-60;tap:" + string(R.string.ok_get_it) + ";tap:" + string(R.string.ok_get_it)
                + ";drag:B=-300,0;tap:main_bottom_sheet_btn_save");

        JSONObject shift = records().find("shifts", 31);
        // Upper-cased because the stored colour's hex case is not fixed. The start moves from
        // 07:00 to 08:00 and the end stays 15:00.
        assertEquals("#FF0000 08:00 15:00", shift.getString("color").toUpperCase(Locale.ROOT) + " " + shift.getString("start") + " " + shift.getString("end"));
        host.act("drag:sliding_tab_button=0,400;drag:tv_name=0,400;tap:sliding_btn_edit_shifts_rl");
        // Cuts the screen text at the "open dialog:" marker, so the check sees only the reopened
        // shift sheet.
        String sheet = host.screen().substring(host.screen().indexOf("open dialog:"));
        assertTrue(sheet, sheet.contains("shiftname] A\n") && !sheet.contains("shiftname] B\n"));
        assertTrue(host.screen(), host.screen().contains("[tv_adapter_row_roster_code] B\n")); // Dana's roster of the removed shift
    }

    @Test
    public void confirmsAndRemovesEverythingOfTheStoreInThePeriod() throws Exception {
        // In the confirm panel, with direct-confirm toggled, "remove all" followed by the confirm
        // dialog confirms the store's pending rosters in the period, as the day-1 roster of
        // employee 62 shows.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:button_confirm_rosters;tap:sw_sliding_layout_confirm_direct_confirm_mode;"
                + "tap:sliding_layout_remove_all;tap:btn_bottom_confirm_dialog_confirm");
        assertEquals("confirmed", rosters(62, first.plusDays(1)).get(0).getString("status"));

        // "Remove all" from the trash options deletes every roster of the shown store in the
        // period.
        host.act("tap:sliding_layout_confirm_back;hold:sliding_btn_trash;tap:btn_bottom_remove_dialog_options_remove_all;tap:btn_bottom_confirm_dialog_confirm");
        assertTrue(rosters(61, first).isEmpty() && rosters(61, first.plusDays(2)).isEmpty() && rosters(62, first.plusDays(4)).isEmpty());
        assertEquals(33, rosters(63, first).get(0).getInt("store_shift_id")); // Kowloon's
    }

    /**
     * The harbour company's records, the company the ANNA and BEN logins work in.
     */
    private Records records() {
        return server.company("harbour").records;
    }

    /**
     * Matches by employee id and by the ISO text of the date, because records keep dates as
     * yyyy-MM-dd strings. optInt and optString keep rows without these keys from throwing. The
     * matches are returned as a new list.
     */
    private List<JSONObject> rosters(int employee, LocalDate date) {
        return new ArrayList<>(records().where("rosters", row -> row.optInt("empl_id") == employee && row.optString("date").equals(date.toString())));
    }
}
