/*
 * Signs in without the roster tutorial marked seen, so the tutorial comes first. The test then
 * steps through its pages with the back and next buttons and checks where it ends and when the
 * seen flag is set.
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.ANNA;
import static com.belvinor.pinshiftmanager.Steps.ANNA_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvinor.pinshiftmanager.activity.MainRosterActivity;
import com.belvinor.pinshiftmanager.activity.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void theFirstTutorialPagesThroughItsPagesAndFinishesOnTheRoster() throws Exception {
        // Unlike Steps.returningUser, this does not set hasQuickTutor, so signing in lands on
        // TutorialActivity.
        Server.start().reset();
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD);
        assertTrue(host.screen(), host.top() instanceof TutorialActivity);
        String first = Steps.text(host, R.id.tv_tutorial_title);

        // Back on the first page stays on the first page.
        host.act("tap:tutorial_btn_back");
        assertEquals(first, Steps.text(host, R.id.tv_tutorial_title));
        host.act("tap:tutorial_btn_next");
        String second = Steps.text(host, R.id.tv_tutorial_title);
        assertFalse(first.equals(second));
        host.act("tap:tutorial_btn_back");
        assertEquals(first, Steps.text(host, R.id.tv_tutorial_title));
        // The flag stays false until the tutorial has been finished.
        assertFalse(Steps.prefs().getBoolean("hasQuickTutor", false));

        // The default tutorial has three pages: Next on the third ends it.
        host.act("tap:tutorial_btn_next;tap:tutorial_btn_next;tap:tutorial_btn_next");
        assertTrue(host.screen(), host.top() instanceof MainRosterActivity);
        // Finishing sets hasQuickTutor, which keeps the tutorial from covering the roster again.
        assertTrue(Steps.prefs().getBoolean("hasQuickTutor", false));
    }
}
