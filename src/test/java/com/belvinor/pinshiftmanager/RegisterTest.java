/*
 * Drives registration through Steps.register against a freshly reset Server and checks both sides
 * of it: the screen the app lands on, the account and outbox the server recorded, and the session
 * the app stored in shared preferences. One case registers a new address. The other reuses the
 * existing ANNA address so that the server's refusal appears in a dialog.
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.ANNA;
import static com.belvinor.pinshiftmanager.Steps.dialog;
import static com.belvinor.pinshiftmanager.Steps.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belvinor.pinshiftmanager.activity.EmailVerifyActivity;
import com.belvinor.pinshiftmanager.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Account;
import server.Server;

/** Registration, after the reCAPTCHA check: a new trial account that has to verify its email. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private static final String DORA = "dora@tinybakery.test";
    /**
     * Reset in a field initializer, so every test method, which JUnit runs on a new instance,
     * starts from the same server records.
     */
    private final Server server = Server.start().reset();

    @Test
    public void registersAndAsksToVerifyTheEmail() throws Exception {
        Host host = Steps.register(DORA, "bakery1");

        assertTrue(host.screen(), host.top() instanceof EmailVerifyActivity);
        Account dora = server.account(DORA);
        assertFalse(dora.verified());
        assertEquals("trial", dora.plan);
        // The stored access token must resolve to this very Account object, not just to an account
        // with the same email.
        assertSame(dora, server.holder(prefs().getString("access_token", null)));
        assertTrue(prefs().getBoolean("loggedIn", false));
        assertEquals("https://rosterservice.example", prefs().getString("base_url", null));
        // The first mail queued for the new address must be the verification mail.
        assertEquals("verify", server.outbox(DORA).get(0).kind());
    }

    @Test
    public void takenEmailShowsTheServersMessage() throws Exception {
        Host host = Steps.register(ANNA, "bakery1");

        assertTrue(host.screen(), host.top() instanceof RegisterActivity);
        assertEquals("The email has already been taken.", dialog(host).trim());
        assertFalse(prefs().getBoolean("loggedIn", false));
    }
}
