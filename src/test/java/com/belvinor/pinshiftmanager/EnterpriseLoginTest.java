/*
 * Drives the app through the enterprise login path with Host and checks the result against the
 * Server object and the app's shared preferences. Each test first runs pick, which taps through to
 * the company picker, chooses a row by its text and confirms with Done. It then types credentials
 * and taps login, and the assertions read the top activity, the company button, the stored base
 * URL and the access token.
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.BEN;
import static com.belvinor.pinshiftmanager.Steps.BEN_PASSWORD;
import static com.belvinor.pinshiftmanager.Steps.dialog;
import static com.belvinor.pinshiftmanager.Steps.prefs;
import static com.belvinor.pinshiftmanager.Steps.string;
import static com.belvinor.pinshiftmanager.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvinor.pinshiftmanager.activity.EnterpriseLoginActivity;
import com.belvinor.pinshiftmanager.activity.TabBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Server;

/** Enterprise login: the company list in the picker, the picked company's base URL, its accounts only. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseLoginTest {
    /**
     * JUnit builds a new instance per test method, so each test starts and resets the server
     * before it runs.
     */
    private final Server server = Server.start().reset();

    /** From the start of the app to the login form of the company picked in the list. */
    private Host pick(String company) throws Exception {
        // The row action walks up from the view showing the company name to its list row and
        // clicks that item; Done is matched by its shown text.
        return new Host().launch().act("tap:btn_login;tap:login_btn_enterprise_login;row:" + company + ";tap:" + string(R.string.done));
    }

    @Test
    public void logsInToThePickedCompanyWithAUsername() throws Exception {
        Host host = pick("Harbour Cafe");
        assertTrue(host.screen(), host.top() instanceof EnterpriseLoginActivity);
        assertEquals("Harbour Cafe", text(host, R.id.enterprise_login_btn_company));
        // The picked company's base URL is stored as soon as the picker closes, before any login.
        assertEquals(server.company("harbour").baseUrl(), prefs().getString("base_url", null));

        // The email field takes the bare username ben, not an address.
        host.act("type:enterprise_login_et_email=ben;type:enterprise_login_et_password=" + BEN_PASSWORD + ";tap:enterprise_login_btn_login");

        assertTrue(host.screen(), host.top() instanceof TabBarActivity);
        // The stored access token must resolve on the server to BEN's account, so the login
        // reached the picked company.
        assertEquals(BEN, server.holder(prefs().getString("access_token", null)).email);
        assertEquals(server.company("harbour").baseUrl(), prefs().getString("base_url", null));
    }

    @Test
    public void anotherCompanysAccountIsRefused() throws Exception {
        Host host = pick("Lantern Books").act("type:enterprise_login_et_email=ben;type:enterprise_login_et_password="
                + BEN_PASSWORD + ";tap:enterprise_login_btn_login");

        // Ben's credentials belong to Harbour Cafe, so at Lantern Books the form stays open.
        assertTrue(host.screen(), host.top() instanceof EnterpriseLoginActivity);
        assertEquals("These credentials do not match our records.", dialog(host));
        assertFalse(prefs().getBoolean("loggedIn", false));
    }
}
