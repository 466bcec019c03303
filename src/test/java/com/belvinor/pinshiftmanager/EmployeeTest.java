/*
 * Robolectric tests of the employee tab of an enterprise account and the edit, job, leave, store
 * and create screens it opens. Each test gets a reset Server. employeeTab() sets the plan and logs
 * in, and chris() opens the first listed employee. After each save, employee(code) and job() read
 * rows back from the company's employees table, so the assertions check what the server stored and
 * not only what the screen shows. pickDate, scrollToBottom and shownColour handle what the step
 * script does not: date picker dialogs, paging by scrolling, and images that Glide loads outside
 * the watched looper.
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.ANNA;
import static com.belvinor.pinshiftmanager.Steps.ANNA_PASSWORD;
import static com.belvinor.pinshiftmanager.Steps.dialog;
import static com.belvinor.pinshiftmanager.Steps.string;
import static com.belvinor.pinshiftmanager.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinor.pinshiftmanager.activity.EditEmployeeActivity;
import com.belvinor.pinshiftmanager.activity.EditEmployeeJobActivity;
import com.belvinor.pinshiftmanager.activity.EditEmployeeJobLeaveActivity;
import com.belvinor.pinshiftmanager.activity.EditEmployeeJobLeaveBalanceActivity;
import com.belvinor.pinshiftmanager.activity.OnBoardActivity;
import com.belvinor.pinshiftmanager.activity.TabBarActivity;
import com.belvinor.pinshiftmanager.helper.LocaleManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import server.Server;

/** The employee tab of an enterprise account and the screens it opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeTest {
    private final Server server = Server.start().reset();

    /** Anna on the enterprise plan signs in; the employee tab is the first tab. */
    private Host employeeTab() throws Exception {
        // The plan is set before logging in, so the session starts on enterprise. A later test
        // switches it to "trial" to reach the employee cap.
        server.setPlan(ANNA, "enterprise");
        return Steps.logIn(ANNA, ANNA_PASSWORD);
    }

    private Host chris() throws Exception {
        // The employee is tapped by its list label, display name in brackets, which opens
        // EditEmployeeActivity.
        return employeeTab().act("tap:Chris Wong (Chris)");
    }

    private JSONObject employee(String code) throws Exception {
        // A linear scan of the server's employees table that matches the "code" field. It returns
        // null when nothing matches, so a later call on the result fails if the app never saved
        // that employee.
        for (JSONObject row : server.company("harbour").records.table("employees")) if (code.equals(row.optString("code"))) return row;
        return null;
    }

    private static JSONObject job(JSONObject employee, int i) throws Exception {
        // In these tests index 0 is the job the current-job screen edits, and a job added later
        // appears at index 1.
        return employee.getJSONArray("jobs").getJSONObject(i);
    }

    /**
     * Takes the month as 1 to 12 and passes month - 1 to updateDate, which counts from 0. So
     * pickDate(host, 2024, 1, 15) picks 15 January 2024 before OK is tapped.
     */
    private static void pickDate(Host host, int year, int month, int day) throws Exception {
        ((DatePickerDialog) host.topDialog()).updateDate(year, month - 1, day);
        host.act("tap:OK");
    }

    private static void scrollToBottom(Host host) throws Exception {
        NestedScrollView scroll = host.top().findViewById(R.id.nsv_fragment_employee);
        // Content height minus viewport height is the furthest scroll position. Reaching it makes
        // the list ask for its next page, and settle() lets that request finish.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        host.settle();
    }

    /** The centre of the picture Glide put in the view (Glide loads outside the looper the host watches). */
    private static int shownColour(Host host, int id) throws Exception {
        ImageView view = host.top().findViewById(id);
        // Waits up to 50 settle rounds for Glide to set a drawable. If none arrives, the cast on
        // the next line fails on the null drawable.
        for (int i = 0; i < 50 && view.getDrawable() == null; i++) host.settle();
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Only the centre pixel is read. Callers compare its channels within ±3, which tolerates
        // scaling and compression.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void listsPagesAndSearchesEmployees() throws Exception {
        Host host = employeeTab();
        String screen = host.screen();
        assertTrue(screen, host.top() instanceof TabBarActivity);
        // The first page lists the first employee with the store labels, but Fiona appears only on
        // a later page.
        assertTrue(screen, screen.contains("Chris Wong (Chris)") && screen.contains("KLN, CEN") && !screen.contains("Fiona"));

        scrollToBottom(host);
        assertTrue(host.screen(), host.screen().contains("Fiona Tse (Fiona)"));
        scrollToBottom(host);
        // A second scroll past the last page shows the end-of-list toast, built from two joined
        // strings.
        assertEquals(string(R.string.this_is_the_last_) + string(R.string.employee), ShadowToast.getTextOfLatestToast());

        // A search still pages: Fiona shows up again only after scrolling down the results.
        host.act("type:et_fragment_employee_search=harbourcafe;enter:et_fragment_employee_search");
        scrollToBottom(host);
        assertTrue(host.screen(), host.screen().contains("Fiona Tse (Fiona)"));

        host.act("type:et_fragment_employee_search=lam;enter:et_fragment_employee_search");
        screen = host.screen();
        assertTrue(screen, screen.contains("Eric Lam (Eric)") && !screen.contains("Chris Wong"));

        // A term that matches nobody must leave none of the earlier rows on screen.
        host.act("type:et_fragment_employee_search=zzz;enter:et_fragment_employee_search");
        assertFalse(host.screen(), host.screen().contains("Eric Lam"));
    }

    @Test
    public void leavingTheTabBeforeTheNextPageIsDueAsksForNoPage() throws Exception {
        Host host = employeeTab();
        NestedScrollView scroll = host.top().findViewById(R.id.nsv_fragment_employee);
        // The scroll to the end is not followed by settle(), so the page request it starts is
        // still pending when back leaves at once. Reaching OnBoardActivity shows the pending page
        // does not hold the app on the tab.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        host.act("back");
        assertTrue(host.screen(), host.top() instanceof OnBoardActivity);
    }

    @Test
    public void backFromAnEditScreenThatIsItsTasksRootOpensTheEmployeeTab() throws Exception {
        Host host = chris();
        // The empty step stays on the employee edit screen. The others open the current job, the
        // app account and a new store assignment.
        for (String screen : new String[]{"", "tap:rl_activity_edit_employee_current_job", "tap:rl_activity_edit_employee_employee_app_content",
                "tap:v_activity_edit_employee_store_assignment_new"}) {
            host.act(screen);
            // With the task-root flag set, the left action cannot just reveal the screen
            // underneath. It has to bring up the tab with the employee listed.
            shadowOf(host.top()).setIsTaskRoot(true); // the screens below it are gone
            host.act("tap:tv_action_bar_left_action");
            assertTrue(screen + host.screen(), host.top() instanceof TabBarActivity && host.screen().contains("Chris Wong (Chris)"));
            // Reopens the employee so the next loop pass starts from its edit screen.
            host.act("tap:Chris Wong (Chris)");
        }
    }

    @Test
    public void offlineTheJobScreensStillShowTheJobTheyWereGiven() throws Exception {
        Host host = chris().act("tap:rl_activity_edit_employee_current_job");
        // A null active network makes the app see itself as offline, which brings up the
        // connection dialog on the job screens.
        shadowOf((ConnectivityManager) host.top().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        JSONObject job = job(employee("E001"), 0);

        host.act("tap:tv_activity_edit_employee_job_working_hour");
        assertEquals(string(R.string.make_sure_connect_to_internet), dialog(host).trim());
        // String.valueOf(double) always adds a decimal, so a stored 8 must appear as "8.0". The
        // screen still shows the job it was handed although it cannot load.
        assertEquals(String.valueOf(job.getDouble("work_hr_per_day")), text(host, R.id.et_activity_edit_employee_job_working_hour_working_hour_per_day));
        host.act("tap:OK;back;tap:tv_activity_edit_employee_job_salary_wage");
        // The pay field shows "$" before the double's text, e.g. 60.0 becomes "$60.0".
        assertEquals("$" + job.getDouble("pay_amount"), text(host, R.id.et_activity_edit_employee_job_salary_wage_pay_amount));
        host.act("tap:OK;back;back;tap:rl_activity_edit_employee_employee_app_content");
        assertEquals("Chris", text(host, R.id.tv_action_bar_title));
    }

    @Test
    public void aManagerWithoutCreateOrEditPermissionOnlyLists() throws Exception {
        // Logs in through the enterprise path with a manager account that has neither create nor
        // edit rights, so no create button is expected.
        Host host = new Host().launch().act("tap:btn_login;tap:login_btn_enterprise_login;row:Harbour Cafe;tap:" + string(R.string.done)
                + ";type:enterprise_login_et_email=ben;type:enterprise_login_et_password=" + Steps.BEN_PASSWORD + ";tap:enterprise_login_btn_login");
        assertTrue(host.screen(), host.screen().contains("Dana Ho (Dana)"));
        assertFalse(host.screen(), host.screen().contains(string(R.string.create_employee)));

        host.act("tap:Dana Ho (Dana)");
        // Tapping an employee keeps this manager on the tab instead of opening the edit screen.
        assertTrue(host.screen(), host.top() instanceof TabBarActivity);
    }

    @Test
    public void editsTheCurrentJobWithCappedInputs() throws Exception {
        Host host = chris().act("tap:rl_activity_edit_employee_current_job;tap:tv_activity_edit_employee_job_salary_wage"
                + ";tap:tv_activity_edit_employee_job_salary_wage_job_nature_part_time;tap:tv_activity_edit_employee_job_salary_wage_rate_of_pay_hourly"
                + ";type:et_activity_edit_employee_job_salary_wage_pay_amount=75;type:et_activity_edit_employee_job_salary_wage_mpf_info_employee=150");
        assertEquals("$75", text(host, R.id.et_activity_edit_employee_job_salary_wage_pay_amount));
        // The typed MPF value of 150 is capped and shown as "100.0", while the pay of 75 stays as
        // typed.
        assertEquals("100.0", text(host, R.id.et_activity_edit_employee_job_salary_wage_mpf_info_employee));
        host.act("tap:tv_action_bar_right_action;tap:tv_activity_edit_employee_job_working_hour"
                + ";type:et_activity_edit_employee_job_working_hour_working_hour_per_day=30;type:et_activity_edit_employee_job_working_hour_rest_day=9");
        // Inputs above the limits are capped as typed: 30 hours a day becomes 24.0 and 9 rest days
        // a week becomes 7.0.
        assertEquals("24.0", text(host, R.id.et_activity_edit_employee_job_working_hour_working_hour_per_day));
        assertEquals("7.0", text(host, R.id.et_activity_edit_employee_job_working_hour_rest_day));
        host.act("tap:tv_action_bar_right_action;tap:tv_activity_edit_employee_job_leave;tap:Senior annual leave (18 days);tap:tv_action_bar_right_action"
                + ";type:et_activity_edit_employee_job_name=Head barista;tap:tv_action_bar_right_action");
        assertTrue(host.screen(), host.top() instanceof EditEmployeeActivity);
        assertEquals("Head barista", text(host, R.id.tv_activity_edit_employee_current_job_post_name));
        JSONObject job = job(employee("E001"), 0);
        assertEquals("part_time", job.getString("job_nature"));
        assertEquals("hourly", job.getString("rate_of_pay"));
        assertEquals(75, job.getDouble("pay_amount"), 0);
        assertEquals(100, job.getDouble("mpf_employee_vol_percent"), 0);
        assertEquals(24, job.getDouble("work_hr_per_day"), 0);
        assertEquals(7, job.getDouble("rest_day_per_week"), 0);
        // The stored entitlement id is the one of the option tapped on the leave screen.
        assertEquals(2, job.getInt("al_entitlement_id"));
    }

    @Test
    public void anEmptyOrUnfinishedNumberIsSavedAsZero() throws Exception {
        // An empty field and a lone "." are typed in both sub-screens. The working-hour screen is
        // left by its left action, not by saving, yet its zeros still reach the final save.
        chris().act("tap:rl_activity_edit_employee_current_job;tap:tv_activity_edit_employee_job_salary_wage"
                + ";type:et_activity_edit_employee_job_salary_wage_pay_amount=;type:et_activity_edit_employee_job_salary_wage_mpf_info_employer=."
                + ";tap:tv_action_bar_right_action;tap:tv_activity_edit_employee_job_working_hour"
                + ";type:et_activity_edit_employee_job_working_hour_meal_hour=.;type:et_activity_edit_employee_job_working_hour_rest_day="
                + ";tap:tv_action_bar_left_action;tap:tv_action_bar_right_action");
        JSONObject job = job(employee("E001"), 0);
        assertEquals(0, job.getDouble("pay_amount"), 0);
        assertEquals(0, job.getDouble("mpf_employer_vol_percent"), 0);
        assertEquals(0, job.getDouble("meal_hour"), 0);
        assertEquals(0, job.getDouble("rest_day_per_week"), 0);
    }

    @Test
    public void theLeaveScreenOfAJobWithoutEntitlementOpensWhenTheCompanyHasNone() throws Exception {
        server.company("harbour").records.table("leave_entitlements").clear();
        // Neither the company nor the job has a leave entitlement, so the leave screen must still
        // open with nothing to select.
        job(employee("E001"), 0).remove("al_entitlement_id");
        Host host = chris().act("tap:rl_activity_edit_employee_current_job;tap:tv_activity_edit_employee_job_leave");
        assertTrue(host.screen(), host.top() instanceof EditEmployeeJobLeaveActivity);
    }

    @Test
    public void showsTheLeaveBalanceOfAYear() throws Exception {
        Host host = chris().act("tap:rl_activity_edit_employee_current_job;tap:tv_activity_edit_employee_job_leave;tap:tv_activity_edit_employee_job_leave_view_leave_balance");
        assertTrue(host.screen(), host.top() instanceof EditEmployeeJobLeaveBalanceActivity);
        // open 3 + entitlement 7 - taken 4, and one more day of confirmed annual leave on the roster this month
        assertEquals("3", text(host, R.id.tv_activity_edit_employee_job_leave_balance_al_extra_entitlement));
        assertEquals("7", text(host, R.id.tv_activity_edit_employee_job_leave_balance_al_entitlement));
        assertEquals("5", text(host, R.id.tv_activity_edit_employee_job_leave_balance_al_remained));
        // Sick leave has 22 days left in the current year.
        assertEquals("22", text(host, R.id.tv_activity_edit_employee_job_leave_balance_sl_remained));

        // The leave type is disabled after the balance screen has loaded, so only the next request
        // for a year sees the change.
        server.company("harbour").records.find("leave_types", 42).put("is_enabled", 0); // sick leave turned off meanwhile
        // The right action opens the year picker, and the previous year's row is chosen.
        host.act("tap:tv_action_bar_right_action;row:" + (LocalDate.now().getYear() - 1) + ";tap:OK");
        assertEquals(String.valueOf(LocalDate.now().getYear() - 1), text(host, R.id.tv_action_bar_right_action));
        assertEquals("8", text(host, R.id.tv_activity_edit_employee_job_leave_balance_al_taken));
        // In the previous year, 8 days taken leave no annual leave, and the disabled sick leave
        // shows 0.
        assertEquals("0", text(host, R.id.tv_activity_edit_employee_job_leave_balance_al_remained));
        assertEquals("0", text(host, R.id.tv_activity_edit_employee_job_leave_balance_sl_remained));
    }

    @Test
    public void createsAnEmployeeWithACheckedPhotoUpToTheCap() throws Exception {
        Host host = employeeTab();
        // With camera permission granted, tapping the photo captures and uploads at once, with no
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.act("tap:" + string(R.string.create_employee) + ";tap:iv_activity_create_employee_photo");
        assertEquals(string(R.string.succeeded), ShadowToast.getTextOfLatestToast());
        // Exactly one file lies under employees/checked/ once the photo is uploaded, before the
        // employee itself is saved.
        assertEquals(1, server.company("harbour").files.keySet().stream().filter(p -> p.startsWith("employees/checked/")).count());
        // The shown picture's centre has a red value of 200, within 3.
        assertEquals(200, Color.red(shownColour(host, R.id.iv_activity_create_employee_photo)), 3);

        host.act("type:et_activity_create_employee_code=E001;type:et_activity_create_employee_display_name=Gina"
                + ";type:et_activity_create_employee_personal_info_name_en=Gina Yu;tap:et_activity_create_employee_payment_info_method;row:Cash"
                + ";tap:ll_activity_create_employee_job_nature;row:Full Time"
                + ";tap:ll_activity_create_employee_rate_of_pay;row:" + string(R.string.hourly_capital)
                + ";type:et_activity_create_employee_position=Barista;type:et_activity_create_employee_pay_amount=70;tap:tv_action_bar_right_action");
        // E001 already belongs to an employee, so the server rejects the code and the app shows
        // its message.
        assertEquals("The code has already been taken.", dialog(host).trim());

        host.act("tap:OK;type:et_activity_create_employee_code=E005;tap:tv_action_bar_right_action");
        assertTrue(host.screen(), host.top() instanceof TabBarActivity);
        assertEquals(string(R.string.create_succeeded_with_photo), ShadowToast.getTextOfLatestToast());
        host.act("type:et_fragment_employee_search=Gina;enter:et_fragment_employee_search");
        assertEquals(200, Color.red(shownColour(host, R.id.iv_employee_content_icon)), 3);
        host.act("tap:Gina Yu (Gina)");
        assertEquals(200, Color.red(shownColour(host, R.id.iv_activity_edit_employee_photo)), 3);
        JSONObject gina = employee("E005");
        assertTrue(server.company("harbour").files.containsKey(gina.getString("photo")));
        assertEquals("cash", gina.getString("payment_method"));
        assertEquals("full_time", job(gina, 0).getString("job_nature"));
        assertEquals("hourly", job(gina, 0).getString("rate_of_pay"));
        assertEquals(70, job(gina, 0).getDouble("pay_amount"), 0);
        // The job's effective date, never typed in, is saved as today.
        assertEquals(LocalDate.now().toString(), job(gina, 0).getString("empl_eff_date"));

        // Switching to "trial" after one more employee puts the company at its cap, so the next
        // create shows the limit dialog and stays on the tab.
        server.setPlan(ANNA, "trial");
        host.act("back;tap:" + string(R.string.create_employee));
        assertEquals(string(R.string.reached_max_employee_qty), dialog(host));
        host.act("tap:OK");
        assertTrue(host.screen(), host.top() instanceof TabBarActivity);
    }

    @Test
    public void createsAnEmployeeWithTheShownFullTimeMonthlyJobInChinese() throws Exception {
        // The locale is set before login, so the create label is looked up through the activity's
        // localized resources. No pickers are touched, so the defaults shown for nature and pay
        // rate are what gets saved.
        LocaleManager.setNewLocale(RuntimeEnvironment.getApplication(), LocaleManager.LANGUAGE_CHINESE);
        Host host = employeeTab();
        host.act("tap:" + host.top().getString(R.string.create_employee) + ";type:et_activity_create_employee_code=E005;type:et_activity_create_employee_display_name=Gina"
                + ";type:et_activity_create_employee_personal_info_name_en=Gina Yu;type:et_activity_create_employee_position=Barista"
                + ";type:et_activity_create_employee_pay_amount=9000;tap:tv_action_bar_right_action");
        JSONObject gina = employee("E005");
        assertEquals("full_time", job(gina, 0).getString("job_nature"));
        assertEquals("monthly", job(gina, 0).getString("rate_of_pay"));
    }

    @Test
    public void setsTheAppLoginWithAPasswordTheServerAccepts() throws Exception {
        Host host = chris().act("tap:rl_activity_edit_employee_employee_app_content;type:et_activity_edit_employee_employee_app_username=chris"
                + ";type:et_activity_edit_employee_employee_app_password=abc;tap:tv_action_bar_right_action");
        // A three-character password is refused, and the app shows the server's message.
        assertEquals("The password must be at least 6 characters.", dialog(host).trim());

        host.act("tap:OK;type:et_activity_edit_employee_employee_app_password=secret1;tap:tv_action_bar_right_action");
        assertTrue(host.screen(), host.top() instanceof EditEmployeeActivity);
        assertEquals("chris", text(host, R.id.tv_activity_edit_employee_app_account));
        // The accepted password is stored as typed on the employee row.
        assertEquals("secret1", employee("E001").getString("password"));
    }

    @Test
    public void assignsStoresWithPositionAndDates() throws Exception {
        // Adds a store, changes its position to Cashier, and taps the 2023-01-01 date to open its
        // picker, setting the effective date to 2024-01-15.
        Host host = chris().act("tap:v_activity_edit_employee_store_assignment_new;tap:Kowloon;tap:Barista;row:Cashier;tap:2023-01-01");
        pickDate(host, 2024, 1, 15);
        host.act("tap:tv_activity_edit_employee_job_end_date");
        pickDate(host, 2023, 12, 31);
        host.act("tap:tv_action_bar_right_action");
        // An end date of 2023-12-31, before the new effective date, is refused by the server.
        assertEquals("The end date of Central must be on or after its effective date.", dialog(host).trim());

        host.act("tap:OK;tap:2023-12-31");
        pickDate(host, 2030, 6, 30);
        host.act("tap:tv_action_bar_right_action");
        assertTrue(host.screen(), host.top() instanceof EditEmployeeActivity);
        JSONArray stores = employee("E001").getJSONArray("stores");
        assertEquals(stores.toString(), 2, stores.length());
        // The order of the stores array is not fixed, so the store with store_id 1 is picked by
        // id.
        JSONObject central = stores.getJSONObject(0).getInt("store_id") == 1 ? stores.getJSONObject(0) : stores.getJSONObject(1);
        assertEquals(12, central.getInt("store_post_id"));
        assertEquals("2024-01-15", central.getString("effective_date"));
        assertEquals("2030-06-30", central.getString("end_date"));
    }

    @Test
    public void savingWithoutThePayMethodPickerKeepsTheStoredMethod() throws Exception {
        // The payment-method picker is never opened, so the save must keep the stored "cash"
        // instead of clearing it.
        employeeTab().act("tap:Dana Ho (Dana);type:et_activity_edit_employee_display_name=Danny;tap:tv_action_bar_right_action");
        assertEquals("Danny", employee("E002").getString("display_name"));
        assertEquals("cash", employee("E002").getString("payment_method"));
    }

    @Test
    public void editsAnEmployeeAndTakesItsPhoto() throws Exception {
        Host host = chris().act("type:et_activity_edit_employee_display_name=Chrissy;type:et_activity_edit_employee_personal_info_phone=98765432"
                + ";tap:et_activity_edit_employee_payment_info_method;row:Cash;tap:tv_action_bar_right_action");
        assertEquals("Chrissy", text(host, R.id.tv_action_bar_title));
        assertEquals("Cash", text(host, R.id.et_activity_edit_employee_payment_info_method));
        JSONObject chris = employee("E001");
        assertEquals("98765432", chris.getString("phone"));
        assertEquals("cash", chris.getString("payment_method"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.act("tap:iv_activity_edit_employee_photo");
        assertEquals(string(R.string.succeeded), ShadowToast.getTextOfLatestToast());
        assertTrue(server.company("harbour").files.containsKey(employee("E001").getString("photo")));
        int shown = shownColour(host, R.id.iv_activity_edit_employee_photo);
        assertEquals(200, Color.red(shown), 3);
        // Both red and blue are checked, so the shown picture must match the captured colours.
        assertEquals(60, Color.blue(shown), 3);
    }

    @Test
    public void createsAJobAndEditsAnotherOne() throws Exception {
        Host host = chris().act("tap:v_activity_edit_employee_other_job_new;tap:tv_action_bar_right_action");
        // Saving a new job with no position is refused with the server's message.
        assertEquals("The position field is required.", dialog(host).trim());

        host.act("tap:OK;type:et_activity_edit_employee_job_name=Weekend cashier;tap:tv_action_bar_right_action");
        assertTrue(host.screen(), host.top() instanceof EditEmployeeActivity);
        JSONObject added = job(employee("E001"), 1);
        assertEquals("Weekend cashier", added.getString("position"));
        // The added job sits at index 1 and is not marked current.
        assertEquals(0, added.getInt("is_current_job"));

        host.act("tap:Weekend cashier;type:et_activity_edit_employee_job_name=Weekend barista;tap:tv_action_bar_right_action");
        assertTrue(host.screen(), host.screen().contains("Weekend barista"));
        assertEquals("Weekend barista", job(employee("E001"), 1).getString("position"));
        // Editing the second job leaves the first one's position untouched.
        assertEquals("Barista", job(employee("E001"), 0).getString("position"));
    }

    @Test
    public void terminatesTheCurrentJob() throws Exception {
        // The termination picker is set to 2020-01-01, earlier than the resignation date, so
        // confirming is refused.
        Host host = chris().act("tap:rl_activity_edit_employee_current_job;tap:tv_activity_edit_employee_job_resign;tap:tv_bottom_sheet_employee_job_resign_terminate_dates_termination");
        pickDate(host, 2020, 1, 1);
        host.act("tap:tv_bottom_sheet_employee_job_resign_terminate_confirm");
        assertEquals("The termination date must be on or after the resignation date.", dialog(host).trim());

        LocalDate today = LocalDate.now();
        host.act("tap:OK;tap:tv_bottom_sheet_employee_job_resign_terminate_dates_termination");
        pickDate(host, today.getYear(), today.getMonthValue(), today.getDayOfMonth());
        host.act("tap:tv_bottom_sheet_employee_job_resign_terminate_confirm");
        assertEquals(string(R.string.update_success), ShadowToast.getTextOfLatestToast());
        JSONObject barista = job(employee("E001"), 0);
        assertEquals(today.toString(), barista.getString("termination_date"));
        // Terminating on today stores the date and clears the current-job flag.
        assertEquals(0, barista.getInt("is_current_job"));

        host.act("tap:tv_action_bar_left_action;tap:tv_action_bar_left_action;tap:Chris Wong (Chris)");
        // With no current job left, the current-job slot shows the empty placeholder text.
        assertEquals(string(R.string.x_recycler_data_empty), text(host, R.id.tv_activity_edit_employee_current_job_post_name));
        ((RecyclerView) host.top().findViewById(R.id.rv_activity_edit_employee_other_job)).getChildAt(0).performClick();
        // performClick bypasses the step script, so settle() runs the queued work until the
        // terminated job's screen opens.
        host.settle();
        host.act("tap:tv_activity_edit_employee_job_resign");
        // The reopened sheet shows the stored termination date, today.
        assertTrue(host.screen(), host.screen().contains("[tv_bottom_sheet_employee_job_resign_terminate_dates_termination] " + today));
    }
}
