/*
 * Robolectric tests that drive the settings screen of a non-enterprise account through a Host,
 * using semicolon-joined steps such as tap, type and row, and check both the views and the records
 * the Server keeps. Most tests begin with settings(), which logs in with the ANNA credentials and
 * opens the settings screen. The balance test starts from the roster instead. Shared preferences,
 * read through Steps.prefs(), show what login, logout and the balance dialog leave behind. count()
 * tallies labels in the text dump from host.screen(), so a test can check how many rows show a
 * given balance.
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.ANNA;
import static com.belvinor.pinshiftmanager.Steps.ANNA_PASSWORD;
import static com.belvinor.pinshiftmanager.Steps.prefs;
import static com.belvinor.pinshiftmanager.Steps.string;
import static com.belvinor.pinshiftmanager.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvinor.pinshiftmanager.activity.LoginActivity;
import com.belvinor.pinshiftmanager.activity.MainRosterActivity;
import com.belvinor.pinshiftmanager.activity.OnBoardActivity;
import com.belvinor.pinshiftmanager.activity.SettingActivity;
import com.belvinor.pinshiftmanager.activity.TutorialActivity;
import com.belvinor.pinshiftmanager.helper.LocaleManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import server.Server;

/** The settings screen of a non-enterprise account: profile, password, language, tutorials, pages, logout; balance options. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own Server from
     * Steps.returningUser(). The password and logout checks read this account's password and token
     * holders from it.
     */
    private final Server server = Steps.returningUser();

    private Host settings() throws Exception {
        // Every test but the balance one starts here, on SettingActivity with a live session.
        return Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:main_btn_setting");
    }

    private static int count(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so the piece count is always occurrences plus
        // one: "a[x]b[x]" split on "[x]" gives "a", "b", "" and returns 2. Pattern.quote keeps the
        // square brackets in the labels literal.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void eachTutorialButtonOpensItsPages() throws Exception {
        Host host = settings();
        // Each row holds the settings row id suffix, the expected title, the number of indicator
        // dots expected as a string, and the id appended to the embed URL.
        String[][] tutorials = {{"assign_shift", "Assigning a Shift", "4", "_2773od9c9w"}, {"assign_leave", "Assigning a Leave to a Staff", "4", "WHPmBMgXKFs"},
                {"confirm_mode", "Confirming Roster(s) - Enabling Pending Mode / Change Tracking", "4", "KCdVsu6RD8k"},
                {"remove_mode", "Removing Roster(s)", "3", "WQ6Qi2WQX5k"}, {"availability", "Availability Mode", "3", "KCdVsu6RD8k"}};
        for (String[] tutorial : tutorials) {
            host.act("tap:ll_activity_setting_" + tutorial[0]);
            assertTrue(host.screen(), host.top() instanceof TutorialActivity);
            assertEquals(tutorial[1], text(host, R.id.tv_tutorial_title));
            ViewGroup dots = host.top().findViewById(R.id.vpi_tutorial_indicator);
            int shown = 0;
            // Only VISIBLE dots are counted, so the check is on the dots shown, not on how many
            // children the indicator holds.
            for (int i = 0; i < dots.getChildCount(); i++) if (dots.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
            assertEquals(tutorial[0], Integer.parseInt(tutorial[2]), shown);
            WebView video = host.top().findViewById(R.id.wv_tutorial_player);
            assertEquals("https://www.youtube.com/embed/" + tutorial[3], shadowOf(video).getLastLoadedUrl());
            // Going back returns to settings, so the next row id can be found.
            host.act("back");
        }
    }

    @Test
    public void resetsThePasswordThenLogsOutAndInWithIt() throws Exception {
        Host host = settings();
        assertEquals("Anna Lee", text(host, R.id.tv_activity_setting_username));
        assertEquals(ANNA, text(host, R.id.tv_activity_setting_email));

        // "new12" has five characters, one short of the six required, so the first save is refused
        // with the length toast.
        host.act("tap:btn_activity_setting_reset_password;type:et_activity_reset_passwor_new_password=new12;tap:tv_action_bar_right_action");
        assertEquals(string(R.string.password_must_more_than_or_equal_6_characters), ShadowToast.getTextOfLatestToast());
        host.act("type:et_activity_reset_passwor_new_password=newpass1;type:et_activity_reset_password_confirm_password=newpass2;tap:tv_action_bar_right_action");
        assertEquals(string(R.string.password_does_not_match), ShadowToast.getTextOfLatestToast());
        // After two refused saves the server password is unchanged, so neither bad attempt reached
        // the account.
        assertEquals(ANNA_PASSWORD, server.account(ANNA).password);
        host.act("type:et_activity_reset_password_confirm_password=newpass1;tap:tv_action_bar_right_action");
        assertTrue(host.screen(), host.top() instanceof SettingActivity);
        assertEquals(string(R.string.save_succeeded), ShadowToast.getTextOfLatestToast());

        // The token is read before logout because logout removes it from prefs, and
        // server.holder(token) needs it afterwards.
        String token = prefs().getString("access_token", null);
        host.act("tap:btn_activity_setting_logout");
        assertTrue(host.screen(), host.top() instanceof OnBoardActivity);
        assertEquals(null, server.holder(token));
        // The keys left may be any subset of token and hasQuickTutor, so every other session key
        // must be cleared while the tutorial flag survives.
        assertTrue(prefs().getAll().toString(), Set.of("token", "hasQuickTutor").containsAll(prefs().getAll().keySet()));
        assertTrue(prefs().getBoolean("hasQuickTutor", false));

        host.act("tap:btn_login;type:login_et_email=" + ANNA + ";type:login_et_password=" + ANNA_PASSWORD + ";tap:login_btn_login");
        // The old password no longer works: the app stays on LoginActivity behind a dialog, whose
        // OK is tapped before the new password is tried.
        assertTrue(host.screen(), host.top() instanceof LoginActivity);
        host.act("tap:OK;type:login_et_password=newpass1;tap:login_btn_login");
        assertTrue(host.screen(), host.top() instanceof MainRosterActivity);
    }

    @Test
    public void chineseBringsTheScreensBackInChinese() throws Exception {
        // Picking the Chinese row reopens the app on the roster, not on settings, which is why the
        // next step taps the settings button again.
        Host host = settings().act("tap:cv_activity_setting_accessibility;row:中文");

        assertTrue(host.screen(), host.top() instanceof MainRosterActivity);
        assertEquals(LocaleManager.LANGUAGE_CHINESE, LocaleManager.getLanguagePref(host.top()));
        assertEquals(new Locale("zh", "HK"), LocaleManager.getLocale(host.top().getResources()));
        host.act("tap:main_btn_setting");
        assertEquals("中文", text(host, R.id.tv_activity_setting_language));
        assertEquals("重設密碼", text(host, R.id.btn_activity_setting_reset_password));
    }

    @Test
    public void opensTheWebsiteTermsAndPrivacyPages() throws Exception {
        Host host = settings();
        // Each row holds the suffix shared by the row id, the web view id and the back button id,
        // plus the URL the view must load.
        String[][] pages = {{"website", "https://app.example/contact-us"}, {"terms", "https://app.example/en/terms-and-conditions"},
                {"privacy", "https://app.example/en/privacy-policy"}};
        for (String[] page : pages) {
            host.act("tap:ll_activity_setting_" + page[0]);
            // The web view id is built from the page suffix at run time, so it is resolved by name
            // through getIdentifier instead of a compile-time R field.
            WebView view = host.top().findViewById(host.top().getResources().getIdentifier("wv_account_" + page[0], "id", host.top().getPackageName()));
            assertEquals(page[1], shadowOf(view).getLastLoadedUrl());
            host.act("tap:btn_account_" + page[0] + "_back");
            assertTrue(host.screen(), host.top() instanceof SettingActivity);
        }
    }

    @Test
    public void balanceOptionsAreSavedAndShownOnTheRoster() throws Exception {
        // This test skips settings; it turns the balance switch on directly on the roster.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:sw_balance_on");
        String before = host.screen();
        assertEquals(before, 3, count(before, "[tv_ot_bal]"));
        // Before any change, three rows show an OT balance and three show a work balance counted
        // in days ("WD ").
        assertEquals(before, 3, count(before, "[tv_work_bal] WD "));

        // The script unticks full-time OT, switches full-time work from days to hours, and
        // confirms.
        host.act("tap:ib_balance_setting;tap:cb_ft_ot;tap:sw_ft_work;tap:balance_setting_btn_confirm");
        String after = host.screen();
        assertTrue(after, host.top() instanceof MainRosterActivity);
        assertEquals(after, 1, count(after, "[tv_ot_bal]")); // part-time OT stays
        // After the change, the two full-time rows show work balance in hours ("WH ").
        assertEquals(after, 2, count(after, "[tv_work_bal] WH "));
        // The default "{}" makes getBoolean throw if nothing was saved, so a missing setting fails
        // the test.
        JSONObject saved = new JSONObject(prefs().getString("balance_setting", "{}"));
        assertFalse(saved.getBoolean("is_enable_ft_working_ot_hr"));
        assertFalse(saved.getBoolean("is_ft_working_day_mode"));
    }
}
