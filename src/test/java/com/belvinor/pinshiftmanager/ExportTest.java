/*
 * Checks the roster export screen end to end. Each test logs in through Steps, then taps through
 * the export settings with Host action strings built from the constants. It then inspects the PDF
 * written to Downloads, the share intent the app hands outside, or the notification rows the
 * server recorded. Plan changes on the server are made before logging in. The helpers at the end
 * read the single saved PDF as flattened text and copy the company's notification records.
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.ANNA;
import static com.belvinor.pinshiftmanager.Steps.ANNA_PASSWORD;
import static com.belvinor.pinshiftmanager.Steps.dialog;
import static com.belvinor.pinshiftmanager.Steps.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;

import com.belvinor.pinshiftmanager.activity.PdfActivity;
import com.google.android.gms.ads.AdView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import server.Server;

/** The roster screen's export: the PDF of Harbour Cafe's Central store this month, its sharing, the push to staff. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    private static final String EXPORT = "tap:button_export;";
    private static final String AVAILABILITY = "tap:tv_activity_export_setting_show_roster_type_selection_availability;";
    private static final String PENDING = "tap:tv_activity_export_setting_show_roster_type_selection_pending;";
    private static final String CONFIRMED = "tap:tv_activity_export_setting_show_roster_type_selection_confirmed;";
    private static final String BALANCE = "tap:sc_activity_export_setting_show_balance;";
    /**
     * PDF lacks the trailing ';' the other constants carry, so it goes last in a chain or is
     * followed by ';', as in the share test; Host skips any blank piece an extra ';' leaves.
     */
    private static final String PDF = "tap:tv_activity_export_setting_export_pdf";
    /**
     * First day of the current month; the title's range ends at withDayOfMonth(lengthOfMonth()),
     * for example the 28th in a February of a non-leap year, and roster rows are checked at
     * offsets 0 to 4 from it.
     */
    private final LocalDate first = LocalDate.now().withDayOfMonth(1);
    private final Server server = Steps.returningUser();

    @Test
    public void exportsTheChosenPartsAsAPdfSavedInDownloads() throws Exception {
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act(EXPORT + PENDING + BALANCE + PDF);

        assertTrue(host.screen(), host.top() instanceof PdfActivity);
        File saved = savedPdf();
        // The saved file name must be fourteen digits followed by _roster.pdf.
        assertTrue(saved.getName(), saved.getName().matches("\\d{14}_roster\\.pdf"));
        String text = pdfText(saved);
        assertTrue(text, text.contains("Roster CEN Central " + first + " - " + first.withDayOfMonth(first.lengthOfMonth())));
        assertTrue(text, text.contains("Chris Balance (days):") && text.contains("Dana") && text.contains("Eric") && !text.contains("Fiona"));
        // Confirmed rows appear without a CONFIRMED tap, next to the pending row the PENDING tap
        // added.
        assertTrue(text, text.contains(first + " confirmed A Morning 07:00-15:00"));
        assertTrue(text, text.contains(first.plusDays(1) + " pending B Evening 15:00-23:00"));
        assertTrue(text, text.contains(first.plusDays(2) + " confirmed AL Annual leave"));
        assertFalse(text, text.contains("availability"));
        assertTrue(host.top().findViewById(R.id.pdfview).isShown());
        ViewGroup ad = host.top().findViewById(R.id.pdf_adView);
        assertTrue(ad.isShown() && ad.getChildAt(0) instanceof AdView); // trial plan
    }

    @Test
    public void sharesTheSavedPdfThroughTheChooser() throws Exception {
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act(EXPORT + PDF + ";tap:share_button");

        // Host.start puts each intent without a component into outside, so the newest entry is the
        // chooser the share button sent.
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.belvinor.pinshiftmanager.provider", stream.getAuthority());
        // The shared URI must point to the same file that savedPdf finds in Downloads.
        assertEquals(savedPdf().getName(), stream.getLastPathSegment());
    }

    @Test
    public void pushesTheRosterToTheChosenStaff() throws Exception {
        server.setPlan(ANNA, "enterprise");
        // C and E are found by id name or, failing that, by shown text; two employees are tapped,
        // so two notification rows are expected.
        Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:nav_roster;" + EXPORT + "tap:C;tap:E;tap:tv_activity_export_notification_push_notification");

        assertEquals(string(R.string.push_succeeded), ShadowToast.getTextOfLatestToast());
        List<JSONObject> sent = notifications();
        assertEquals(2, sent.size());
        assertEquals(61, sent.get(0).getInt("empl_id"));
        assertEquals(63, sent.get(1).getInt("empl_id"));
        // Each pushed row carries the roster's start date, the first of the month.
        assertEquals(first.toString(), sent.get(1).getString("start_date"));
    }

    @Test
    public void aPaidPlanShowsThePdfWithoutBanner() throws Exception {
        server.setPlan(ANNA, "annually_professional");
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:nav_roster;" + EXPORT + PDF);

        assertTrue(host.screen(), host.top() instanceof PdfActivity);
        assertFalse(host.top().findViewById(R.id.pdf_adView).isShown());
    }

    /** The choices reach the server: availability and balance only. */
    @Test
    public void theChosenFlagsReachTheServer() throws Exception {
        // CONFIRMED is tapped here and confirmed rows vanish, while the first test shows them
        // untapped, so these taps toggle; with AVAILABILITY also tapped, only availability rows
        // remain.
        Steps.logIn(ANNA, ANNA_PASSWORD).act(EXPORT + AVAILABILITY + CONFIRMED + BALANCE + PDF);

        String text = pdfText(savedPdf());
        assertTrue(text, text.contains("Balance (days): Work"));
        assertTrue(text, text.contains(first.plusDays(3) + " availability A Morning 07:00-15:00"));
        assertTrue(text, text.contains(first.plusDays(4) + " availability NA Not available"));
        assertFalse(text, text.contains("confirmed") || text.contains("pending"));
    }

    /** Without a chosen employee (none tapped, or all chosen and unchosen) nothing is pushed. */
    @Test
    public void noStaffChosenPushesNothing() throws Exception {
        server.setPlan(ANNA, "enterprise");
        String push = "tap:tv_activity_export_notification_push_notification";
        // Pushing with nobody chosen opens a dialog instead of sending.
        Host host = Steps.logIn(ANNA, ANNA_PASSWORD).act("tap:nav_roster;" + EXPORT + push);
        assertEquals(string(R.string.please_select_employees), dialog(host));

        // Host sends back to the open dialog, so it closes first; the two select-all taps choose
        // everyone and then nobody.
        host.act("back;tap:tv_activity_export_notification_info_select_all;tap:tv_activity_export_notification_info_select_all;" + push);
        assertEquals(string(R.string.please_select_employees), dialog(host));
        // The table is checked after both attempts, so neither attempt may have pushed.
        assertTrue(notifications().isEmpty());
    }

    private File savedPdf() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // Exactly one file must be in Downloads; a test that exported twice would fail here.
        assertEquals(1, files.length);
        return files[0];
    }

    /** The PDF's text, whitespace as single spaces. */
    private static String pdfText(File pdf) throws Exception {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            // Collapsing whitespace lets the contains checks match text that PDFTextStripper
            // breaks across lines.
            return new PDFTextStripper().getText(document).replaceAll("\\s+", " ");
        }
    }

    private List<JSONObject> notifications() {
        // The new list is a snapshot of the records table for the assertions.
        return new ArrayList<>(server.company("harbour").records.table("notifications"));
    }
}
