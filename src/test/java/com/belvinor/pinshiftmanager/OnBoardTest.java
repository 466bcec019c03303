/*
 * Checks the first-launch screen: the intro pager's five titles, and the language button, whose
 * choice is saved as a preference, survives a restart and goes back to English when tapped twice.
 * The server is reset before each test so the app launches fresh.
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.string;
import static com.belvinor.pinshiftmanager.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager2.widget.ViewPager2;

import com.belvinor.pinshiftmanager.activity.OnBoardActivity;
import com.belvinor.pinshiftmanager.helper.LocaleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import server.Server;

/** The intro pages of a first launch, the way to log in or register, and the language toggle. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardTest {

    @Before
    public void startServer() {
        Server.start().reset();
    }

    @Test
    public void pagesThroughTheFiveIntroPages() throws Exception {
        Host host = new Host().launch();
        ViewPager2 pager = host.top().findViewById(R.id.page_container);
        int[] titles = {R.string.intro_title1, R.string.intro_title2, R.string.intro_title3, R.string.intro_title4, R.string.intro_title5};

        for (int page = 0; page < titles.length; page++) {
            pager.setCurrentItem(page); // as a swipe to that page
            // settle lets the page change finish before the title is read.
            host.settle();
            assertEquals(string(titles[page]), text(host, R.id.tv_page_title));
        }
    }

    @Test
    public void chineseStaysChosenAfterARestart() throws Exception {
        // One tap must store the Chinese preference and apply the Hong Kong Chinese locale at
        // once.
        Host host = new Host().launch().act("tap:btn_lang");
        assertEquals(LocaleManager.LANGUAGE_CHINESE, LocaleManager.getLanguagePref(RuntimeEnvironment.getApplication()));
        assertEquals(new Locale("zh", "HK"), LocaleManager.getLocale(host.top().getResources()));

        // After a restart the app must come up on the same screen, still in Chinese.
        host = Steps.restart(host);

        assertTrue(host.screen(), host.top() instanceof OnBoardActivity);
        assertEquals(new Locale("zh", "HK"), LocaleManager.getLocale(host.top().getResources()));
        // The button names the other language, so in Chinese it reads English.
        assertEquals("English", text(host, R.id.btn_lang));
    }

    @Test
    public void toggledTwiceIsEnglishAgain() throws Exception {
        Host host = new Host().launch().act("tap:btn_lang;tap:btn_lang");

        // A second tap stores English again and returns the locale to US English, and the button
        // then offers Chinese.
        assertEquals(LocaleManager.LANGUAGE_ENGLISH, LocaleManager.getLanguagePref(RuntimeEnvironment.getApplication()));
        assertEquals(Locale.US, LocaleManager.getLocale(host.top().getResources()));
        assertEquals("中文", text(host, R.id.btn_lang));
    }
}
