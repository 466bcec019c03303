/*
 * Checks the enterprise tab bar by signing in through Steps and reading the BottomNavigationView
 * that the top activity holds. Each test first puts the signed-in account on the enterprise plan,
 * then drives the app with Host actions. It compares tab entry names, the selected tab and texts
 * on screen. The server field is set up per test instance, so every test begins from
 * Steps.returningUser with the roster tutorial marked seen.
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.ANNA;
import static com.belvinor.pinshiftmanager.Steps.ANNA_PASSWORD;
import static com.belvinor.pinshiftmanager.Steps.BEN;
import static com.belvinor.pinshiftmanager.Steps.BEN_PASSWORD;
import static com.belvinor.pinshiftmanager.Steps.prefs;
import static com.belvinor.pinshiftmanager.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import com.belvinor.pinshiftmanager.activity.CreateEmployeeActivity;
import com.belvinor.pinshiftmanager.activity.MainRosterActivity;
import com.belvinor.pinshiftmanager.activity.OnBoardActivity;
import com.belvinor.pinshiftmanager.activity.ResetPasswordActivity;
import com.belvinor.pinshiftmanager.activity.TabBarActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import server.Server;

/** The enterprise main screen: its tabs by the manager's permissions, the roster tab, the account tab. */
@RunWith(RobolectricTestRunner.class)
public class TabBarTest {
    /**
     * JUnit makes a new instance for each test, so this initializer calls Steps.returningUser
     * again before every test.
     */
    private final Server server = Steps.returningUser();

    private static BottomNavigationView navigation(Host host) {
        return host.top().findViewById(R.id.navigation);
    }

    /**
     * Returns the tabs in menu order as resource entry names, such as nav_account, so the lists
     * compare the same in any app language.
     */
    private static List<String> tabs(Host host) {
        Menu menu = navigation(host).getMenu();
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) tabs.add(host.top().getResources().getResourceEntryName(menu.getItem(i).getItemId()));
        return tabs;
    }

    @Test
    public void tabsFollowTheManagersPermissions() throws Exception {
        server.setPlan(BEN, "enterprise");
        Host host = Steps.logIn(BEN, BEN_PASSWORD);
        assertTrue(host.screen(), host.top() instanceof TabBarActivity);
        // With the seeded permissions there are four tabs in this order, and the employee tab is
        // selected first and lists its employees.
        assertEquals(List.of("nav_employee", "nav_leave", "nav_roster", "nav_account"), tabs(host));
        assertEquals(R.id.nav_employee, navigation(host).getSelectedItemId());
        assertTrue(host.screen(), host.screen().contains("Chris Wong (Chris)"));

        server.account(BEN).directPermissions = List.of(); // the owner takes every permission away on the web
        // The app is closed and started again, so the next screen is built with the emptied
        // permission list; only the account tab is left, still showing the account's name.
        host = Steps.restart(host);
        assertEquals(List.of("nav_account"), tabs(host));
        assertEquals("Ben Chan", text(host, R.id.tv_activity_setting_username));
    }

    @Test
    public void switchesTabsAndTheRosterTabOpensTheRoster() throws Exception {
        server.setPlan(BEN, "enterprise");
        // nav_leave is a menu item id, so tap:ID taps that tab directly.
        Host host = Steps.logIn(BEN, BEN_PASSWORD).act("tap:nav_leave");
        assertEquals("Leave", text(host, R.id.tv_action_bar_title));
        assertTrue(host.screen(), host.top().findViewById(R.id.nsv_fragment_leave).isShown());

        host.act("tap:nav_account");
        assertEquals(BEN, text(host, R.id.tv_activity_setting_email));
        assertFalse(host.top().findViewById(R.id.rl_fragment_account_tutorials).isShown()); // a paid plan has no tutorials
        host.act("tap:btn_activity_setting_reset_password");
        assertTrue(host.screen(), host.top() instanceof ResetPasswordActivity);

        // back leaves the reset-password screen for the tab bar before the roster tab is tapped;
        // the roster then opens as its own MainRosterActivity on top.
        host.act("back;tap:nav_roster");
        assertTrue(host.screen(), host.top() instanceof MainRosterActivity);
        host.act("back");
        assertTrue(host.screen(), host.top() instanceof TabBarActivity);
        assertEquals(R.id.nav_leave, navigation(host).getSelectedItemId()); // back to the auto-routing tab
        assertTrue(host.screen(), host.top().findViewById(R.id.nsv_fragment_leave).isShown());
    }

    @Test
    public void backFromCreateEmployeeLinksToTheEmployeeTab() throws Exception {
        server.setPlan(ANNA, "enterprise");
        // The action is tapped by its label, read from the string resource so it matches the
        // current app language.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:" + Steps.string(R.string.create_employee));
        assertTrue(host.screen(), host.top() instanceof CreateEmployeeActivity);

        // The action bar's left action leaves the form and lands back on TabBarActivity, with the
        // employee tab selected and its list shown.
        host.act("tap:tv_action_bar_left_action");
        assertTrue(host.screen(), host.top() instanceof TabBarActivity);
        assertEquals(R.id.nav_employee, navigation(host).getSelectedItemId());
        assertTrue(host.screen(), host.screen().contains("Chris Wong (Chris)"));
    }

    @Test
    public void accountTabChangesTheLanguageAndLogsOut() throws Exception {
        server.setPlan(ANNA, "enterprise");
        // row:中文 picks the language from the dialog that the accessibility card opens; the tab
        // titles are then in Chinese.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:nav_account;tap:cv_activity_setting_accessibility;row:中文");
        assertTrue(host.screen(), host.top() instanceof TabBarActivity);
        assertEquals("員工", navigation(host).getMenu().findItem(R.id.nav_employee).getTitle().toString());

        // The token is read before logging out, so the server can be asked afterwards whether it
        // still has a holder for it.
        String token = prefs().getString("access_token", null);
        host.act("tap:nav_account");
        assertEquals("中文", text(host, R.id.tv_activity_setting_language));
        host.act("tap:btn_activity_setting_logout");
        assertTrue(host.screen(), host.top() instanceof OnBoardActivity);
        assertEquals(null, server.holder(token));
        // After logout the saved preferences may hold only token and hasQuickTutor: access_token
        // and every other key are gone, while the tutorial flag outlives the session.
        assertTrue(prefs().getAll().toString(), Set.of("token", "hasQuickTutor").containsAll(prefs().getAll().keySet()));
    }
}
