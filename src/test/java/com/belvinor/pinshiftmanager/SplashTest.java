/*
 * Launches the app from the splash screen through Host and checks where it goes, based on the
 * server's release information and on the session stored by an earlier login. Sessions come from
 * Steps.logIn or Steps.register, and Steps.restart relaunches the app. Between the two steps the
 * tests change the server's account, so they can check that the splash refresh picks up
 * quick-setup and permission changes, ended sessions and tokens the server no longer knows.
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.ANNA;
import static com.belvinor.pinshiftmanager.Steps.ANNA_PASSWORD;
import static com.belvinor.pinshiftmanager.Steps.BEN;
import static com.belvinor.pinshiftmanager.Steps.BEN_PASSWORD;
import static com.belvinor.pinshiftmanager.Steps.CARMEN;
import static com.belvinor.pinshiftmanager.Steps.CARMEN_PASSWORD;
import static com.belvinor.pinshiftmanager.Steps.dialog;
import static com.belvinor.pinshiftmanager.Steps.prefs;
import static com.belvinor.pinshiftmanager.Steps.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvinor.pinshiftmanager.activity.EmailVerifyActivity;
import com.belvinor.pinshiftmanager.activity.MainRosterActivity;
import com.belvinor.pinshiftmanager.activity.OnBoardActivity;
import com.belvinor.pinshiftmanager.activity.QuickSetupActivity;
import com.belvinor.pinshiftmanager.activity.SplashScreenActivity;
import com.belvinor.pinshiftmanager.activity.TabBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.Server;

/** The start of the app: version check, then the screen chosen from the stored session. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Server server = Server.start().reset();

    @Test
    public void firstLaunchShowsOnboarding() throws Exception {
        // With no stored session the first launch shows onboarding and records that the app has
        // been started before.
        Host host = new Host().launch();

        assertTrue(host.screen(), host.top() instanceof OnBoardActivity);
        assertTrue(prefs().getBoolean("pref_previously_started", false));
    }

    @Test
    public void forcedUpdateStopsAtTheOutdatedDialog() throws Exception {
        // This release forces an update. The flags of the next test only warn.
        server.publishRelease("2.22", 29, false, true);

        Host host = new Host().launch();

        assertTrue(host.screen(), host.top() instanceof SplashScreenActivity);
        // A forced update leaves the app on the splash screen behind the outdated-version dialog.
        assertEquals(string(R.string.version_outdate), dialog(host));
    }

    @Test
    public void updateWarningLetsTheUserGoOn() throws Exception {
        server.publishRelease("2.22", 29, true, false);

        Host host = new Host().launch();
        assertEquals(string(R.string.new_version), dialog(host));
        // Dismissing the warning lets the start continue to onboarding.
        host.act("tap:btn_dialog_error_message");

        assertTrue(host.screen(), host.top() instanceof OnBoardActivity);
    }

    @Test
    public void quickStartedTrialUserReturnsToTheRoster() throws Exception {
        Steps.tutorialSeen();
        // The relaunch uses the session stored by the login, with the tutorial already marked as
        // seen.
        Host host = Steps.restart(Steps.logIn(ANNA, ANNA_PASSWORD));

        assertTrue(host.screen(), host.top() instanceof MainRosterActivity);
    }

    @Test
    public void enterpriseUserReturnsToTheTabBar() throws Exception {
        // The enterprise plan sends the returning user to the tab bar instead of the roster.
        server.setPlan(ANNA, "enterprise");
        Host host = Steps.restart(Steps.logIn(ANNA, ANNA_PASSWORD));

        assertTrue(host.screen(), host.top() instanceof TabBarActivity);
    }

    @Test
    public void quickSetupDoneElsewhereIsPickedUpByTheRefresh() throws Exception {
        Steps.tutorialSeen();
        Host host = Steps.logIn(CARMEN, CARMEN_PASSWORD);
        assertTrue(host.screen(), host.top() instanceof QuickSetupActivity);

        // Flipped only on the server. The app learns of it only through the refresh at relaunch.
        server.account(CARMEN).quickStarted = true;
        host = Steps.restart(host);

        assertTrue(host.screen(), host.top() instanceof MainRosterActivity);
        // The refreshed flag is also written back to the preferences.
        assertTrue(prefs().getBoolean("isQuickStarted", false));
    }

    @Test
    public void refreshRewritesThePermissions() throws Exception {
        Host host = Steps.logIn(BEN, BEN_PASSWORD);
        assertTrue(prefs().getBoolean("mobile-manager-roster-view", false));

        // Replaces BEN's permission list on the server before relaunching.
        server.account(BEN).directPermissions = List.of("mobile-manager-timesheet-view");
        Steps.restart(host);

        assertTrue(prefs().getBoolean("mobile-manager-timesheet-view", false));
        // The default of true makes this fail unless the dropped permission was stored as false
        // rather than left behind.
        assertFalse(prefs().getBoolean("mobile-manager-roster-view", true));
    }

    @Test
    public void unverifiedUserReturnsToEmailVerification() throws Exception {
        // Registration leaves the account unverified, so relaunching returns to email
        // verification.
        Host host = Steps.restart(Steps.register("dora@tinybakery.test", "bakery1"));

        assertTrue(host.screen(), host.top() instanceof EmailVerifyActivity);
    }

    @Test
    public void endedSessionAsksToLogInAgainAndLogsOut() throws Exception {
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD);
        // Ends ANNA's sessions on the server while the app keeps its stored token.
        server.endSessions(ANNA);

        host = Steps.restart(host);
        assertTrue(dialog(host), dialog(host).toLowerCase().contains("login again"));
        // Two dismissals of the error dialog are needed before the app reaches onboarding with the
        // session cleared.
        host.act("tap:btn_dialog_error_message;tap:btn_dialog_error_message");

        assertTrue(host.screen(), host.top() instanceof OnBoardActivity);
        assertFalse(prefs().getBoolean("loggedIn", false));
        // The token key must be removed, not just emptied.
        assertFalse(prefs().contains("access_token"));
    }

    @Test
    public void tokenTheServerDoesNotKnowShowsASystemError() throws Exception {
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD);
        // Resetting the server drops every account and token, so the stored token becomes unknown
        // to it.
        server.reset();

        host = Steps.restart(host);

        assertTrue(host.screen(), host.top() instanceof SplashScreenActivity);
        assertEquals(string(R.string.system_error_try_later), dialog(host));
        // Unlike an ended session, an unknown token only shows the system error on the splash
        // screen and keeps the local session.
        assertTrue(prefs().getBoolean("loggedIn", false));
    }
}
