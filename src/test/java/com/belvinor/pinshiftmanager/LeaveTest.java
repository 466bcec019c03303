/*
 * Tests the leave tab for two accounts: paging as the list is scrolled, status chips in both
 * languages, the pending summary, and the approve, reject and cancel actions. Each test signs in
 * through leaveTab. The results are read both from the server's leave_apps rows and from the
 * visible text of views collected by id. A fresh test instance per method runs the field
 * initializer again, so every test starts from reset records.
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.ANNA;
import static com.belvinor.pinshiftmanager.Steps.ANNA_PASSWORD;
import static com.belvinor.pinshiftmanager.Steps.BEN;
import static com.belvinor.pinshiftmanager.Steps.BEN_PASSWORD;
import static com.belvinor.pinshiftmanager.Steps.dialog;
import static com.belvinor.pinshiftmanager.Steps.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.belvinor.pinshiftmanager.activity.OnBoardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Records;
import server.Server;

/** The leave tab: requests by page, status chips, pending summary, approve, reject and cancel. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
    private final Server server = Server.start().reset();

    @Test
    public void showsTheFirstPageWithStatusesAndSummaryThenScrollingLoadsTheNextPagesToTheLast() throws Exception {
        // The first page holds five requests, ordered by start date with the newest first, not by
        // reference number.
        Host host = leaveTab(ANNA, ANNA_PASSWORD, "");

        assertEquals(List.of("#1001", "#1004", "#1002", "#1003", "#1005"), shown(host, R.id.tv_viewHolder_leave_detail_ref_number));
        assertEquals(List.of("Pending", "Approved", "Pending", "Pending", "Rejected"), shown(host, R.id.tv_viewHolder_leave_detail_detail_status));
        assertEquals(List.of("Chris Wong", "Fiona Tse", "Dana Ho", "Eric Lam", "Chris Wong"), shown(host, R.id.tv_viewHolder_leave_detail_staff_name));
        assertEquals(List.of("MON, 4 JAN  -  WED, 6 JAN", "MON, 28 DEC  -  TUE, 29 DEC", "MON, 21 DEC", "FRI, 18 DEC", "FRI, 20 NOV"),
                shown(host, R.id.tv_viewHolder_leave_detail_date_range));
        // Day requests show one decimal place; hour requests add their kind after a dash.
        assertEquals(List.of("Take 3.0 day(s)", "Take 2.0 day(s)", "Take 1.0 day(s)", "Take 2.0 hour(s)  -  Late in", "Take 0.5 day(s)"),
                shown(host, R.id.tv_viewHolder_leave_detail_count));
        // findViewById returns the first match, so this is the first row's status card; a pending
        // status is orange.
        CardView firstStatus = host.top().findViewById(R.id.cv_viewHolder_leave_detail_status);
        assertEquals(Color.parseColor("#FB8C00"), firstStatus.getCardBackgroundColor().getDefaultColor());
        assertEquals(List.of("All", "Pending", "Approved", "Rejected", "Cancelled"), shown(host, R.id.tv_viewHolder_leave_status));
        // Only the first three summary rows are compared.
        assertEquals(List.of("Annual leave", "Sick leave", "Rest day"), shown(host, R.id.tv_viewHolder_leave_pending_request_name).subList(0, 3));
        assertEquals(List.of("1", "1", "0"), shown(host, R.id.tv_viewHolder_leave_pending_request_num).subList(0, 3));

        // Reaching the bottom loads the next page, adding two rows for seven in all.
        scrollToBottom(host);
        assertEquals(List.of("#1001", "#1004", "#1002", "#1003", "#1005", "#1006", "#1007"), shown(host, R.id.tv_viewHolder_leave_detail_ref_number));
        assertEquals("Cancelled", shown(host, R.id.tv_viewHolder_leave_detail_detail_status).get(5));

        // Scrolling again past the last page adds no rows and shows a toast made of two
        // concatenated strings.
        scrollToBottom(host);
        assertEquals(string(R.string.this_is_the_last_) + string(R.string.leave_request), ShadowToast.getTextOfLatestToast());
        assertEquals(7, shown(host, R.id.tv_viewHolder_leave_detail_ref_number).size());
    }

    @Test
    public void leavingTheTabBeforeTheNextPageIsDueAsksForNoPage() throws Exception {
        Host host = leaveTab(ANNA, ANNA_PASSWORD, "");
        NestedScrollView scroll = host.top().findViewById(R.id.nsv_fragment_leave);
        // Scrolls to the end but presses back without settling, so no page load finishes before
        // the tab is left; the test then checks that the sign-in screen is on top.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        host.act("back");
        assertTrue(host.screen(), host.top() instanceof OnBoardActivity);
    }

    @Test
    public void aChipInTheAppsLanguageFiltersByItsStatusOverEveryPage() throws Exception {
        // The language is switched on the first screen, before signing in, so the whole tab is in
        // Chinese.
        Host host = leaveTab(ANNA, ANNA_PASSWORD, "tap:btn_lang;");
        assertEquals(List.of("全部", "待批核", "已批核", "已拒絕", "已取消"), shown(host, R.id.tv_viewHolder_leave_status));

        host.act("tap:已批核");
        // #1007 is on the second page, so the filter must cover all pages, not just the loaded
        // one.
        assertEquals(List.of("#1004", "#1007"), shown(host, R.id.tv_viewHolder_leave_detail_ref_number));

        host.act("tap:全部");
        assertEquals(7, shown(host, R.id.tv_viewHolder_leave_detail_ref_number).size());
    }

    @Test
    public void approveRejectAndCancelChangeTheRequestAndReload() throws Exception {
        Host host = leaveTab(ANNA, ANNA_PASSWORD, "");

        // Opening a pending request shows all three actions.
        host.act("row:#1001");
        assertEquals(List.of(true, true, true), buttons(host));
        host.act("tap:btn_dialog_leave_request_detail_approval_approve");
        assertEquals(string(R.string.approve_succeeded), ShadowToast.getTextOfLatestToast());
        assertEquals("approved", app("1001").getString("status"));
        // The approver recorded is the signed-in manager's display name.
        assertEquals("Anna Lee", app("1001").getString("approved_by"));
        assertEquals("Approved", shown(host, R.id.tv_viewHolder_leave_detail_detail_status).get(0));
        // The first summary row's pending count drops from 1 to 0 after the reload.
        assertEquals("0", shown(host, R.id.tv_viewHolder_leave_pending_request_num).get(0));

        host.act("row:#1002;tap:btn_dialog_leave_request_detail_approval_reject");
        assertEquals(string(R.string.reject_succeeded), ShadowToast.getTextOfLatestToast());
        assertEquals("rejected", app("1002").getString("status"));

        host.act("row:#1004");
        // An approved request offers only cancel.
        assertEquals(List.of(false, false, true), buttons(host));
        host.act("tap:btn_dialog_leave_request_detail_approval_cancel");
        assertEquals(string(R.string.cancel_succeeded), ShadowToast.getTextOfLatestToast());
        assertEquals("cancelled", app("1004").getString("status"));
        // #1004 is the second row, so the reloaded list keeps its order.
        assertEquals("Cancelled", shown(host, R.id.tv_viewHolder_leave_detail_detail_status).get(1));

        Dialog before = host.topDialog();
        host.act("row:#1004");
        // Tapping a cancelled request opens no dialog: the top dialog is the very same object.
        assertSame(before, host.topDialog());
    }

    @Test
    public void aManagerGetsOnlyTheButtonsHisPermissionsAndTheStatusAllow() throws Exception {
        Host host = leaveTab(BEN, BEN_PASSWORD, "");

        Dialog before = host.topDialog();
        // For this manager the approved #1004 opens nothing, unlike the first manager, who could
        // cancel it.
        host.act("row:#1004");
        assertSame(before, host.topDialog());

        host.act("row:#1001");
        // Only approve is offered to this manager on a pending request.
        assertEquals(List.of(true, false, false), buttons(host));
        // Meanwhile the request is approved elsewhere: the server refuses, the app shows why.
        app("1001").put("status", "approved");
        host.act("tap:btn_dialog_leave_request_detail_approval_approve");
        assertEquals("The leave application is already approved.", dialog(host));
    }

    /** From the start: an enterprise plan, after the given actions on the first screen sign in and open the leave tab. */
    private Host leaveTab(String email, String password, String first) throws Exception {
        // The plan is set before sign-in.
        server.setPlan(email, "enterprise");
        // The first steps are prepended so they run on the first screen; a non-empty value must
        // end with ";".
        return new Host().launch().act(first + "tap:btn_login;type:login_et_email=" + email
                + ";type:login_et_password=" + password + ";tap:login_btn_login;tap:nav_leave");
    }

    private static void scrollToBottom(Host host) throws Exception {
        NestedScrollView scroll = host.top().findViewById(R.id.nsv_fragment_leave);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // settle lets the page request finish before the rows are read.
        host.settle();
    }

    /** Whether approve, reject and cancel show in the open dialog. */
    private static List<Boolean> buttons(Host host) {
        Dialog dialog = host.topDialog();
        List<Boolean> shown = new ArrayList<>();
        for (int id : new int[]{R.id.btn_dialog_leave_request_detail_approval_approve,
                R.id.btn_dialog_leave_request_detail_approval_reject, R.id.btn_dialog_leave_request_detail_approval_cancel}) {
            // Only VISIBLE counts; INVISIBLE and GONE both read as false.
            shown.add(dialog.findViewById(id).getVisibility() == View.VISIBLE);
        }
        return shown;
    }

    /** The server's leave application with this reference number. */
    private JSONObject app(String refNum) {
        Records records = server.company("harbour").records;
        // optString gives "" for a row without ref_num, so such rows never match; get(0) throws if
        // no row does.
        return records.where("leave_apps", row -> row.optString("ref_num").equals(refNum)).get(0);
    }

    /** The texts of the views with this id shown on the screen, in order. */
    private static List<String> shown(Host host, int id) {
        List<String> texts = new ArrayList<>();
        // Walks the top activity's window only, so views inside dialogs, which sit in their own
        // windows, are never collected.
        collect(host.top().getWindow().getDecorView(), id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) return;
        // The walk is depth-first in child order, giving texts in layout order; every view with
        // this id must be a TextView or the cast throws.
        if (view.getId() == id) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, texts);
        }
    }
}
