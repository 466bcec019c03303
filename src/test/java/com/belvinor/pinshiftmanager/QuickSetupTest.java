/*
 * Checks the quick setup flow of a new account. It fills in a store, edits the shift list, adds
 * employees and submits, then checks the company's stores, shifts and employees on the server and
 * the quick-started flags on both sides. A reset server per test instance keeps accounts and
 * records from leaking between tests.
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.CARMEN;
import static com.belvinor.pinshiftmanager.Steps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvinor.pinshiftmanager.activity.QuickSetupActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.Records;
import server.Server;

/** Quick setup of a new account: store, shifts, employees, submitted at once; its checks. */
@RunWith(RobolectricTestRunner.class)
public class QuickSetupTest {
    private final Server server = Server.start().reset();

    private boolean nextEnabled(Host host) {
        // Reads the next button of whatever activity is on top, so it only makes sense while setup
        // is showing.
        return host.top().findViewById(R.id.quicksetup_btn_next).isEnabled();
    }

    @Test
    public void createsTheStoreItsShiftsAndEmployees() throws Exception {
        Host host = Steps.logIn(CARMEN, "lantern1");
        assertTrue(host.screen(), host.top() instanceof QuickSetupActivity);
        // Next stays disabled until a store name is typed.
        assertFalse(nextEnabled(host));

        // Adds one shift, then passes the shift page and tries to leave the employee page with a
        // blank employee.
        host.act("type:quicksetup_store_et=Lantern Main;tap:quicksetup_btn_next;tap:quicksetup_setshift_addButton;tap:quicksetup_btn_next;tap:quicksetup_btn_next");
        assertEquals(2, ((QuickSetupActivity) host.top()).currentPage); // a blank employee keeps the page
        // The name is typed with surrounding spaces, and the stored name has them trimmed.
        host.act("type:quicksetup_addEmployee_cardView_et_employeeName= Gary Poon ;type:quicksetup_addEmployee_cardView_et_position=Clerk;tap:quicksetup_btn_next");

        Records records = server.company("lantern").records;
        JSONObject store = records.table("stores").get(0);
        assertEquals("Lantern Main", store.getString("name_en"));
        List<JSONObject> shifts = records.where("shifts", row -> row.optInt("store_id") == store.optInt("id"));
        // Concatenates the codes in row order, so rows A, B, C and D give "ABCD".
        assertEquals("ABCD", shifts.stream().map(row -> row.optString("code")).reduce("", String::concat));
        // The fourth shift's start time is compared.
        assertEquals("13:00", shifts.get(3).getString("start"));
        JSONObject employee = records.table("employees").get(0);
        assertEquals("Gary Poon", employee.getString("display_name"));
        assertEquals("Clerk", employee.getJSONArray("jobs").getJSONObject(0).getString("position"));
        assertTrue(server.account(CARMEN).mobileQuickStarted);
        assertTrue(prefs().getBoolean("isQuickStarted", false));
        // After submitting, setup no longer sits on top.
        assertFalse(host.top() instanceof QuickSetupActivity);
    }

    @Test
    public void aShiftBelowARemovedOneGetsItsOwnTimes() throws Exception {
        // Swipes the first shift away, then edits the start of row #0, which now holds the shift
        // that moved up, and confirms the picker.
        Host host = Steps.logIn(CARMEN, "lantern1").act("type:quicksetup_store_et=Lantern Main;tap:quicksetup_btn_next"
                + ";drag:quicksetup_setshift_et_shiftname#0=-300,0;tap:quicksetup_setshift_et_start#0;drag:hourpicker=0,-60"
                + ";tap:" + Steps.string(R.string.ok_get_it) + ";tap:" + Steps.string(R.string.ok_get_it) + ";tap:quicksetup_btn_next"
                + ";type:quicksetup_addEmployee_cardView_et_employeeName=Gary;type:quicksetup_addEmployee_cardView_et_position=Clerk;tap:quicksetup_btn_next");

        List<JSONObject> shifts = server.company("lantern").records.table("shifts");
        // The removed shift is gone, and the remaining two keep their own start times rather than
        // the removed shift's.
        assertEquals("BC", shifts.stream().map(row -> row.optString("code")).reduce("", String::concat));
        assertEquals("16:00", shifts.get(0).getString("start"));
        assertEquals("23:00", shifts.get(1).getString("start"));
    }

    @Test
    public void goesOnAfterTheSystemRecreatesTheScreen() throws Exception {
        Host host = Steps.logIn(CARMEN, "lantern1");
        // recreate() destroys and rebuilds the activity as a configuration change would; settle
        // lets that finish.
        host.top().recreate();
        host.settle();

        host.act("type:quicksetup_store_et=Lantern Main");
        // Typing into the rebuilt screen must still enable next and advance to page 1.
        assertTrue(nextEnabled(host));
        host.act("tap:quicksetup_btn_next");
        assertEquals(1, ((QuickSetupActivity) host.top()).currentPage);
    }

    @Test
    public void logsOutFromTheFirstPage() throws Exception {
        Host host = Steps.logIn(CARMEN, "lantern1");
        // The token is captured first so the server can be checked for it after logout.
        String token = prefs().getString("access_token", null);

        host.act("tap:quicksetup_btn_logout");

        assertEquals("OnBoardActivity", host.top().getClass().getSimpleName());
        // The server no longer maps the old token to an account, and the app's preferences no
        // longer hold it.
        assertEquals(null, server.holder(token));
        assertFalse(prefs().contains("access_token"));
    }
}
