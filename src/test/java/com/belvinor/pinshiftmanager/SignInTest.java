/*
 * Logs in through Steps.logIn against a freshly reset Server and checks the outcome in three
 * places: the session preferences, the server's account and the activity shown. The input cases
 * check that an empty email or a short password stop at a dialog and that a wrong password shows
 * the server's message. The remaining cases check how the plan, the quick-setup flag and the
 * permission list choose the next screen and the stored flags.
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

import android.content.SharedPreferences;

import com.belvinor.pinshiftmanager.activity.LoginActivity;
import com.belvinor.pinshiftmanager.activity.MainRosterActivity;
import com.belvinor.pinshiftmanager.activity.QuickSetupActivity;
import com.belvinor.pinshiftmanager.activity.TabBarActivity;
import com.belvinor.pinshiftmanager.helper.Utils;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.Server;

/** Log in with email and password: checks, the stored session, the push token, where it leads. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Server server = Server.start().reset();

    @Test
    public void logsInWithEmailAndPassword() throws Exception {
        Steps.tutorialSeen();

        Host host = Steps.logIn(ANNA, ANNA_PASSWORD);

        assertTrue(host.screen(), host.top() instanceof MainRosterActivity);
        SharedPreferences prefs = prefs();
        assertTrue(prefs.getBoolean("loggedIn", false));
        // The stored token must map back to ANNA's account on the server.
        assertEquals(ANNA, server.holder(prefs.getString("access_token", null)).email);
        assertEquals("Anna Lee", Utils.getCurrentUser(RuntimeEnvironment.getApplication()).getName());
        assertEquals("https://rosterapp.example", prefs.getString("base_url", null));
        assertTrue(prefs.getBoolean("isEmailVerified", false));
        assertTrue(prefs.getBoolean("isQuickStarted", false));
        // A trial account shows ads and is not marked enterprise. The opposite defaults make both
        // checks fail if the key was never written.
        assertTrue(prefs.getBoolean("isAd", false));
        assertFalse(prefs.getBoolean("isEnterPrise", true));
        // The account must hold exactly one push token, the one FirebaseMessaging returns in this
        // environment.
        assertEquals(List.of(FirebaseMessaging.getInstance().getToken().getResult()), server.account(ANNA).pushTokens); // handed at launch
    }

    @Test
    public void emptyEmailIsAskedFor() throws Exception {
        Host host = Steps.logIn("", ANNA_PASSWORD);

        assertEquals(string(R.string.please_enter_your_email), dialog(host));
    }

    @Test
    public void shortPasswordIsRefusedBeforeAsking() throws Exception {
        // "harb1" has five characters. It is refused locally with the password hint, and no
        // session is stored.
        Host host = Steps.logIn(ANNA, "harb1");

        assertEquals(string(R.string.password_hint), dialog(host));
        assertFalse(prefs().getBoolean("loggedIn", false));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Host host = Steps.logIn(ANNA, "harbour9");

        assertTrue(host.screen(), host.top() instanceof LoginActivity);
        assertEquals("These credentials do not match our records.", dialog(host));
        assertFalse(prefs().getBoolean("loggedIn", false));
    }

    @Test
    public void paidPlanOpensTheTabBar() throws Exception {
        // A paid plan must mark the session enterprise and turn ads off.
        server.setPlan(ANNA, "annually_professional");

        Host host = Steps.logIn(ANNA, ANNA_PASSWORD);

        assertTrue(host.screen(), host.top() instanceof TabBarActivity);
        assertTrue(prefs().getBoolean("isEnterPrise", false));
        assertFalse(prefs().getBoolean("isAd", true));
    }

    @Test
    public void quickSetupNotDoneOpensQuickSetup() throws Exception {
        Host host = Steps.logIn(CARMEN, CARMEN_PASSWORD);

        assertTrue(host.screen(), host.top() instanceof QuickSetupActivity);
        assertFalse(prefs().getBoolean("isQuickStarted", true));
    }

    @Test
    public void listedPermissionsAreGrantedAndTheOthersDenied() throws Exception {
        Steps.logIn(BEN, BEN_PASSWORD);

        // BEN's account lists its permissions directly.
        List<String> listed = server.account(BEN).directPermissions;
        for (String permission : Utils.prefs_permissions) {
            boolean granted = listed.contains(permission);
            // The default is the opposite of the expected value, so the check fails unless each
            // permission was explicitly stored.
            assertEquals(permission, granted, prefs().getBoolean(permission, !granted));
        }
    }

    @Test
    public void withoutDirectPermissionsEveryPermissionIsGranted() throws Exception {
        // ANNA's account has no direct permission list.
        Steps.logIn(ANNA, ANNA_PASSWORD);

        for (String permission : Utils.prefs_permissions) {
            // The default of false means each permission must be stored as true.
            assertTrue(permission, prefs().getBoolean(permission, false));
        }
    }
}
