/*
 * Exercises the attendance kiosk sheet with Robolectric against a test server whose records are
 * reset before each test. Before each test the manager account gets the enterprise plan and
 * exactly two direct permissions, and each test then signs in and opens the kiosk. The tests drive
 * the UI through semicolon-separated step scripts, then check the rendered screen text and the
 * company's server tables. Bluetooth, camera surfaces and the main looper are controlled through
 * shadows. QR codes pass both ways through ZXing: they are encoded into bitmaps fed to the back
 * camera, and decoded from the kiosk's image view.
 */
package com.belvinor.pinshiftmanager;

import static com.belvinor.pinshiftmanager.Steps.BEN;
import static com.belvinor.pinshiftmanager.Steps.BEN_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.google.android.gms.vision.CameraSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import server.KioskApi;
import server.Server;

/**
 * The attendance kiosk of a manager on the enterprise plan who may view timesheets and run the
 * kiosk, opened from the timesheet tab (Harbour Cafe: Central, Kowloon; Chris works at Central).
 */
@RunWith(RobolectricTestRunner.class)
public class KioskTest {
    /**
     * View id of the beacon switch; the same tap starts the transmitter when off and stops it when
     * on.
     */
    private static final String BEACON = "sw_bottom_sheet_attendance_kiosk_bluetooth_beacon_enable_transmitter";
    private static final String PASSWORD = "et_bottom_sheet_attendance_kiosk_password_check_password_entry";
    /**
     * Already carries its "tap:" prefix, so it can be appended to a script as a whole step, unlike
     * PASSWORD, which is used as a "type:" target.
     */
    private static final String CONFIRM = "tap:btn_bottom_sheet_attendance_kiosk_password_check_password_confirm";
    private Server server;

    @Before
    public void startServer() {
        // Reset right after start, so rows written by an earlier test never reach the next one.
        server = Server.start().reset();
        server.setPlan(BEN, "enterprise");
        // Assigning a new list replaces any permissions the account held, so the account has
        // exactly these two.
        server.account(BEN).directPermissions = List.of("mobile-manager-timesheet-view", "mobile-manager-attendance-kiosk");
    }

    /** From the start: sign in and open the kiosk from the store's timesheet. */
    private static Host kiosk() throws Exception {
        // Static and starting from sign-in, so every call builds a fresh screen stack; tests must
        // not assume state from an earlier call.
        return Steps.logIn(BEN, BEN_PASSWORD).act("tap:btn_fragment_timesheet_store_attendance_kiosk");
    }

    private List<JSONObject> table(String name) {
        // Rows of the named table for the "harbour" company; tests take the last row as the one
        // just written.
        return server.company("harbour").records.table(name);
    }

    @Test
    public void kioskFromTheEmployeeViewSwitchesStore() throws Exception {
        // Reaches the kiosk from the employee view instead of the store timesheet, changes the
        // location to the other store, and dismisses the confirmation.
        Host host = Steps.logIn(BEN, BEN_PASSWORD).act("tap:tv_action_bar_left_action;tap:btn_fragment_timesheet_employee_attendance_kiosk"
                + ";tap:tv_bottom_sheet_attendance_kiosk_location_current_store;tap:Kowloon;tap:OK, got it");
        String kiosk = host.screen();
        assertTrue(kiosk, kiosk.contains("[tv_bottom_sheet_attendance_kiosk_location_current_store] Kowloon\n"));
        assertTrue(kiosk, kiosk.contains("toast: Store changed"));
        host.act("tap:tv_bottom_sheet_attendance_kiosk_wifi_endpoint_configure");
        // The Wi-Fi sub-sheet's title must name the store chosen above, showing the switch carries
        // into later sheets.
        assertTrue(host.screen(), host.screen().contains("_wifi_location_title] Active Wi-Fi attendance endpoint(s) for Kowloon\n"));
    }

    @Test
    public void beaconIsRegisteredAdvertisedAndRemoved() throws Exception {
        Host host = kiosk().act("tap:" + BEACON);
        String on = host.screen();
        assertTrue(on, on.contains("toast: Success start bluetooth transmitter"));
        JSONObject beacon = table("beacons").get(0);
        // Reads what the shadow advertiser last broadcast, taking the manufacturer-specific
        // payload stored under key 0x004C.
        byte[] advertised = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getLastAdvertisingData()
                .getManufacturerSpecificData().get(0x004C);
        // Each byte is two hex digits, so characters 4 to 36 are bytes 2 to 17: 16 bytes, or 32
        // digits, matching the stored UUID with its dashes removed.
        assertEquals(beacon.getString("uuid").replace("-", ""), hex(advertised).substring(4, 36));
        // Characters 36 to 44 are two 16-bit values, 1 and then the beacon's minor; for a minor of
        // 7 the expected text is "00010007".
        assertEquals(String.format("%04x%04x", 1, beacon.getInt("minor")), hex(advertised).substring(36, 44));

        String off = host.act("tap:" + BEACON).screen();
        assertTrue(off, off.contains("toast: Success end bluetooth transmitter"));
        // Switching off must delete the beacon row on the server, not just stop advertising.
        assertTrue(table("beacons").isEmpty());
    }

    @Test
    public void qrCodeCarriesManagerAndStoreAndIsRenewed() throws Exception {
        Host host = kiosk().act("tap:sw_bottom_sheet_attendance_kiosk_qr_code_enable_attendance");
        String shown = shown(host);
        // The code is read the way a phone would see it, then split into fields; it must carry
        // this manager's id and store 1.
        Map<String, String> code = KioskApi.readCode(shown);
        assertEquals(String.valueOf(server.account(BEN).id), code.get("qr_manager_id_staff_scan"));
        assertEquals("1", code.get("store_id"));

        // idleFor moves the looper clock ahead 10 seconds and runs any delayed tasks that fall
        // due. A renewed code must then differ in text but keep the same store.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotEquals(shown, shown(host));
        assertEquals(code.get("store_id"), KioskApi.readCode(shown(host)).get("store_id"));
    }

    @Test
    public void scannedStaffCodeClocksTheEmployeeIn() throws Exception {
        Host host = scanner();
        // A staff code for employee 61, rendered as a camera frame.
        CameraSource.feed(CameraSource.CAMERA_FACING_BACK, qr(KioskApi.staffCode(61)));
        String result = until(host, "Chris");
        assertTrue(result, result.contains("_scan_result_employee_name] Chris\n"));
        // The newest clock row must belong to the scanned employee and record the QR method.
        JSONObject clock = table("timeclocks").get(table("timeclocks").size() - 1);
        assertEquals(61, clock.getInt("empl_id"));
        assertEquals("qr_code", clock.getString("method"));
        assertTrue(result, result.contains("_scan_result_date] " + LocalDate.now() + "\n"));
        // Drops the first ten characters of the stored datetime, so the time on screen must match
        // the rest of the server value exactly.
        assertTrue(result, result.contains("_scan_result_time] " + clock.getString("datetime").substring(10) + "\n"));
        assertTrue(result, result.contains("_scan_result_store] CEN\n"));
    }

    /** The device destroys the preview surface when the scanner is left and creates it again on return. */
    @Test
    public void theScannerReadsCodesAgainAfterItsSurfaceIsRecreated() throws Exception {
        Host host = scanner();
        SurfaceView back = host.topDialog().findViewById(R.id.sv_bottom_sheet_attendance_kiosk_qr_code_scanner_back);
        // Calls every callback the app registered: first destroyed, then created, as happens when
        // leaving and returning to the scanner. A scan afterwards must still clock in.
        shadowOf(back).getFakeSurfaceHolder().getCallbacks().forEach(callback -> callback.surfaceDestroyed(back.getHolder()));
        shadowOf(back).getFakeSurfaceHolder().getCallbacks().forEach(callback -> callback.surfaceCreated(back.getHolder()));
        CameraSource.feed(CameraSource.CAMERA_FACING_BACK, qr(KioskApi.staffCode(61)));
        String result = until(host, "Chris");
        assertTrue(result, result.contains("_scan_result_employee_name] Chris\n"));
    }

    @Test
    public void wifiEndpointIsAddedAndRemoved() throws Exception {
        // Opens the Wi-Fi settings, adds the current connection, and opens them again so the list
        // is rendered.
        Host host = kiosk().act("tap:tv_bottom_sheet_attendance_kiosk_wifi_endpoint_configure;tap:btn_bottom_sheet_attendance_kiosk_wifi_endpoints_add_connection"
                + ";tap:tv_bottom_sheet_attendance_kiosk_wifi_endpoint_configure");
        assertTrue(host.screen(), host.screen().contains("[tv_view_holder_attendance_kiosk_wifi_mac_address] " + Host.BSSID + "\n"));
        assertEquals(1, table("store_wifis").size());

        // Removing the only endpoint and going back must show a count of zero and clear the table.
        host.act("tap:iv_view_holder_attendance_kiosk_wifi_mac_remove;tap:Back");
        assertTrue(host.screen(), host.screen().contains("_wifi_endpoint_configure_count] 0 Wifi attendance endpoints\n"));
        assertTrue(table("store_wifis").isEmpty());
    }

    @Test
    public void managersPasswordClosesTheKiosk() throws Exception {
        // Done opens a password check; the manager's own password then closes the kiosk.
        Host host = kiosk().act("tap:btn_bottom_sheet_attendance_kiosk_done;type:" + PASSWORD + "=" + BEN_PASSWORD + ";" + CONFIRM);
        String timesheet = host.screen();
        assertTrue(timesheet, timesheet.contains("toast: Succeeded"));
        // No dialog is left on top once the kiosk closes.
        assertNull(host.topDialog());
    }

    @Test
    public void aCodeNotTheAppsIsIgnoredAndOneTheServerCannotReadIsRefused() throws Exception {
        Host host = scanner();
        int clocks = table("timeclocks").size();
        // A code in no staff-code form must be passed over without any error dialog.
        CameraSource.feed(CameraSource.CAMERA_FACING_BACK, qr("https://harbourcafe.test/menu"));
        // settle lets the scan's processing finish before the screen is read.
        host.settle();
        assertFalse(host.screen(), host.screen().contains("open dialog:\n    [tv_dialog_error_messages]"));

        // This code reaches the server, which refuses it; the message is shown and no clock row is
        // added.
        CameraSource.feed(CameraSource.CAMERA_FACING_BACK, qr("aGFyYm91cg=="));
        host.settle();
        assertEquals("The QR code is not a staff QR code.", Steps.dialog(host));
        assertEquals(clocks, table("timeclocks").size());
    }

    @Test
    public void emptyOrWrongPasswordKeepsTheKiosk() throws Exception {
        // Confirming with the field left empty is caught with the no-input message.
        Host host = kiosk().act("tap:btn_bottom_sheet_attendance_kiosk_done;" + CONFIRM);
        assertEquals(Steps.string(R.string.no_input_found), Steps.dialog(host));
        host.act("tap:OK;type:" + PASSWORD + "=harbour3;" + CONFIRM);
        assertEquals("The password is incorrect.", Steps.dialog(host));

        // After two backs the password sheet is still up; its other button returns to the kiosk,
        // still on the first store.
        host.act("tap:OK;back;back");
        assertTrue(host.screen(), host.screen().contains("[btn_bottom_sheet_attendance_kiosk_password_check_password_confirm]"));
        host.act("tap:btn_bottom_sheet_attendance_kiosk_password_check_attendance_kiosk");
        assertTrue(host.screen(), host.screen().contains("[tv_bottom_sheet_attendance_kiosk_location_current_store] Central\n"));
    }

    @Test
    public void bluetoothOffKeepsTheBeaconSwitchOff() throws Exception {
        Host host = kiosk();
        // Bluetooth is turned off only after the kiosk opened, so the failure comes from the
        // switch tap itself.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.act("tap:" + BEACON);
        assertEquals(Steps.string(R.string.bluetooth_not_enabled), Steps.dialog(host));
        host.act("tap:OK");
        // After the error the switch must not stay checked, and no beacon row may exist.
        assertFalse(((CompoundButton) host.topDialog().findViewById(R.id.sw_bottom_sheet_attendance_kiosk_bluetooth_beacon_enable_transmitter)).isChecked());
        assertTrue(table("beacons").isEmpty());
    }

    /** The kiosk in scanner mode, camera allowed: the device creates the back camera's preview surface, which starts it. */
    private static Host scanner() throws Exception {
        // Camera permission is granted before scanner mode is chosen, so no permission prompt
        // interrupts the script.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Host host = kiosk().act("tap:sw_bottom_sheet_attendance_kiosk_qr_code_enable_attendance;tap:Scanner");
        SurfaceView back = host.topDialog().findViewById(R.id.sv_bottom_sheet_attendance_kiosk_qr_code_scanner_back);
        // The shadow holder keeps the callbacks the app added; calling surfaceCreated on each
        // stands in for the device creating the surface.
        shadowOf(back).getFakeSurfaceHolder().getCallbacks().forEach(callback -> callback.surfaceCreated(back.getHolder()));
        return host;
    }

    /** Lets the app work without moving its clock (the scan result closes itself after 3 s) until the text shows. */
    private static String until(Host host, String text) throws InterruptedException {
        // At most 200 rounds of 100 ms, about 20 seconds. idle() runs only tasks already due, and
        // the real sleep lets work on other threads progress. The screen is returned even if the
        // text never showed, and the caller's assertion reports it.
        for (int i = 0; i < 200 && !host.screen().contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return host.screen();
    }

    /** The text of the QR code the kiosk shows, read as a staff member's phone does. */
    private static String shown(Host host) throws Exception {
        // Assumes the image view holds a BitmapDrawable; any other drawable type makes the cast
        // throw.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) host.topDialog().findViewById(R.id.iv_bottom_sheet_attendance_kiosk_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Fills the buffer row by row, with the stride equal to the width, as RGBLuminanceSource
        // expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells ZXing the image holds only an unrotated code. decode throws if no
        // code is found, so the test fails there rather than with a null.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    /** A QR code with this text, as a camera sees it. */
    private static Bitmap qr(String text) throws Exception {
        // 400 by 400 pixels; QRCodeWriter scales the modules to fit and adds a white margin.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Set modules become black and all others white, giving the camera a plain high-contrast
        // frame.
        for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        return bitmap;
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        // Two lowercase digits per byte, and a negative byte is printed unsigned: byte -1 gives
        // "ff", not "-1".
        for (byte b : bytes) out.append(String.format("%02x", b));
        return out.toString();
    }
}
