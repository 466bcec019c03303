/*
 * Runs the forgot-password form from a fresh launch and checks both outcomes against the Server
 * object. A known address returns to login with a toast and puts a reset mail in that address's
 * outbox. An unknown address keeps the form open with the server's message in a dialog.
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.CARMEN;
import static com.belvinor.pinshiftmanager.Steps.dialog;
import static com.belvinor.pinshiftmanager.Steps.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvinor.pinshiftmanager.activity.ForgetPasswordActivity;
import com.belvinor.pinshiftmanager.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** Forgot password, after the reCAPTCHA check: a reset mail for an address the server knows. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    /**
     * A new instance per test method, so each test begins with a started, reset server.
     */
    private final Server server = Server.start().reset();

    /** From the start of the app, the forgot-password form sent with this address. */
    private Host requestReset(String email) throws Exception {
        return new Host().launch().act("tap:btn_login;tap:login_btn_forget;type:forgetpassword_et_email=" + email
                + ";tap:forgetpassword_btn_reset");
    }

    @Test
    public void mailsAResetLink() throws Exception {
        Host host = requestReset(CARMEN);

        assertTrue(host.screen(), host.top() instanceof LoginActivity);
        assertEquals(string(R.string.resent_password_email), ShadowToast.getTextOfLatestToast());
        // Only the first mail for CARMEN is read, and its kind must be reset.
        assertEquals("reset", server.outbox(CARMEN).get(0).kind());
    }

    @Test
    public void unknownAddressShowsTheServersMessage() throws Exception {
        Host host = requestReset("nobody@lanternbooks.test");

        assertTrue(host.screen(), host.top() instanceof ForgetPasswordActivity);
        assertEquals("We can't find a user with that email address.", dialog(host));
        // The whole outbox must stay empty, not only this address's.
        assertTrue(server.outbox().isEmpty());
    }
}
