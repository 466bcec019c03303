/*
 * Robolectric tests of the screen shown right after Steps.register, each run against a freshly
 * reset Server. The verified button is tapped twice. Before the mailed link is opened, the server
 * still reports the address as unverified and an error dialog appears. Once server.openLink
 * follows the first mail's link, the same tap leads to QuickSetupActivity and sets the
 * verification and permission flags in prefs. Resending is checked through the server outbox, and
 * logout through the token holder and the cleared prefs.
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.dialog;
import static com.belvinor.pinshiftmanager.Steps.prefs;
import static com.belvinor.pinshiftmanager.Steps.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvinor.pinshiftmanager.activity.EmailVerifyActivity;
import com.belvinor.pinshiftmanager.activity.OnBoardActivity;
import com.belvinor.pinshiftmanager.activity.QuickSetupActivity;
import com.belvinor.pinshiftmanager.helper.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** The screen of a new account: check the verification, resend the mail, log out. */
@RunWith(RobolectricTestRunner.class)
public class EmailVerifyTest {
    private static final String DORA = "dora@tinybakery.test";
    /**
     * The reset means the registration mail is the only one in the outbox when a test starts, so
     * the resend test can expect exactly two.
     */
    private final Server server = Server.start().reset();

    @Test
    public void verifiedEmailLeadsToQuickSetup() throws Exception {
        Host host = Steps.register(DORA, "bakery1").act("tap:btn_verified");
        assertEquals("Your email address is not verified.", dialog(host));
        assertFalse(prefs().getBoolean("isEmailVerified", false));

        host.act("tap:btn_dialog_error_message");
        // The first outbox entry is the registration mail. The assertion stops the test if opening
        // its link is not accepted.
        assertTrue(server.openLink(server.outbox(DORA).get(0).link()));
        host.act("tap:btn_verified");

        assertTrue(host.screen(), host.top() instanceof QuickSetupActivity);
        assertTrue(prefs().getBoolean("isEmailVerified", false));
        // Every flag in Utils.prefs_permissions must be stored as true once the address is
        // verified.
        for (String permission : Utils.prefs_permissions) assertTrue(permission, prefs().getBoolean(permission, false));
    }

    @Test
    public void resendMailsTheLinkAgain() throws Exception {
        Host host = Steps.register(DORA, "bakery1").act("tap:btn_resend");

        assertTrue(host.screen(), host.top() instanceof EmailVerifyActivity);
        assertEquals(string(R.string.resent_email), ShadowToast.getTextOfLatestToast());
        // One registration mail plus one resend make two, and index 1 is the resent one.
        assertEquals(2, server.outbox(DORA).size());
        assertEquals("verify", server.outbox(DORA).get(1).kind());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        Host host = Steps.register(DORA, "bakery1");
        // The token is captured before logout because logout removes access_token from prefs.
        String token = prefs().getString("access_token", null);

        host.act("tap:btn_logout");

        assertTrue(host.screen(), host.top() instanceof OnBoardActivity);
        assertFalse(prefs().getBoolean("loggedIn", false));
        assertFalse(prefs().contains("access_token"));
        assertNull(server.holder(token));
    }
}
