/*
 * Runs an on-device attendance kiosk from four bottom-anchored dialogs. The main sheet picks the
 * store and toggles both a server-registered Bluetooth beacon and QR attendance; the others are a
 * scan-result card, a sheet of the store's Wi-Fi router MAC addresses, and a password sheet. With
 * QR on, the kiosk tab shows an RSA-encrypted Base64 code that a Handler timer redraws every 10
 * seconds, while the scanner tab feeds front or back camera frames to barcode detectors that post
 * padded codes to the server and then look up the employee. The constructor only binds views;
 * setupDataView must run before show, and flags such as isKiosk, isScanned, isFrontCamera and
 * isSendBeaconApi coordinate the timer, the detector threads and the switch listeners. Until the
 * server accepts the password, any dismissal that leaves neither the main sheet nor the result
 * card visible replaces this object with a freshly built one that reopens the password sheet.
 */
package com.belvinor.pinshiftmanager.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.belvinor.pinshiftmanager.R;
import com.belvinor.pinshiftmanager.activity.BaseActivity;
import com.belvinor.pinshiftmanager.helper.DialogHelper;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.helper.LocaleManager;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.Store;
import com.belvinor.pinshiftmanager.model.User;
import com.belvinor.pinshiftmanager.model.WifiRouter;
import com.belvinor.pinshiftmanager.networking.VolleyController;

import java.net.NetworkInterface;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not a View itself: each instance owns four Dialogs created in its constructor, and its flags,
 * callbacks and listeners exist only after setupDataView, so callers construct it, call
 * setupDataView, then show.
 */
public class AttendanceKiosk {
    final Activity activity;
    final BaseActivity baseActivity;
    final Context context;
    /**
     * Deserialised with Gson from the "user" JSON string in the default shared preferences, once
     * per instance; its id goes into every generated QR plaintext and into each scan request.
     */
    final User user;
    /**
     * Main sheet, full height and not closed by an outside touch; its dismissal, like that of the
     * other three dialogs, runs the rebuild check installed by setupDialog.
     */
    final Dialog dialogBase;
    final ConstraintLayout clBase;
    final RelativeLayout rlContent;
    final Button btnDone;
    final ScrollView slvContent;
    final TextView tvStore;
    final SwitchCompat swEnableBluetoothBeacon;
    final SwitchCompat swEnableQRCodeAttendance;
    final RelativeLayout rlMethod;
    final LinearLayout llSectionMethod;
    final TextView tvScanner;
    final TextView tvKiosk;
    final ImageView ivQRCode;
    final RelativeLayout rlQrCodeScanner;
    final LinearLayout llQrCodeScanner;
    final ImageView ivSwitchCamera;
    final SurfaceView sfvQrCodeScannerFront;
    final SurfaceView sfvQrCodeScannerBack;
    final TextView tvWifiCount;
    final TextView tvWifiConfigure;
    /**
     * Scan-result card; it wraps its content and closes on an outside touch, is shown only after
     * the employee lookup succeeds, and hides itself after 3 seconds.
     */
    final Dialog dialogScanned;
    final ImageView ivClose;
    final ImageView ivStatusIcon;
    final TextView tvScanStatus;
    final TextView tvEmployeeName;
    final TextView tvScanDate;
    final TextView tvScanTime;
    final TextView tvScanStore;
    final Dialog dialogWifiEndpoints;
    final Button tvBack;
    final TextView tvWifiLocationTitle;
    final RecyclerView rvWifiList;
    final Button btnAddConnection;
    /**
     * Full-height password sheet; a successful checkPassword response is the only place
     * isPasswordChecked becomes true and all sheets are closed for good.
     */
    final Dialog dialogPassword;
    final Button tvAttendanceKiosk;
    final EditText etPassword;
    final Button btnConfirmPassword;
    /**
     * Kept as a field so the OK action, which runs after show, can read the checked index from the
     * same builder.
     */
    QMUIDialog.CheckableDialogBuilder shopPickerBuilder;
    /**
     * Mirrors the beacon switch once the Bluetooth check passes; when a beacon request fails, its
     * negation is the state the switch is restored to.
     */
    private boolean isEnableBeacon;
    /**
     * Set to false just before a failed beacon request flips the switch back, so the listener run
     * triggered by that setChecked skips the server call; the listener then sets it true again.
     */
    private boolean isSendBeaconApi;
    private boolean isEnableQRCode;
    /**
     * True while the kiosk tab showing the code is selected and false on the scanner tab;
     * initialised true in setupDataView and afterwards changed only through setupSection, and the
     * timer redraws codes only while it is true.
     */
    private boolean isKiosk;
    /**
     * Latch that blocks new scans from the moment a padded code is accepted until the result card
     * closes or a request fails; both detector threads read it while main-thread callbacks clear
     * it.
     */
    private boolean isScanned;
    /**
     * While false, the dismiss listener can rebuild the kiosk; it never returns to false within an
     * instance.
     */
    private boolean isPasswordChecked;
    /**
     * Chooses which camera surface is visible and which of the two detector processors acts on its
     * detections; it starts false, so the back camera runs first.
     */
    private boolean isFrontCamera;
    private ArrayList<Store> stores;
    /**
     * Store whose id goes into generated codes, scan requests, beacon registration and router
     * requests; the shop picker replaces it.
     */
    private Store currentStore;
    /**
     * Hardware address of the wlan0 interface in upper-case colon form, sent when registering the
     * beacon; getMobileMacAddress decides its fallbacks.
     */
    private String macAddress;
    private BeaconTransmitter beaconTransmitter;
    private Beacon mobileBeacon;
    /**
     * Request code passed with both camera permission requests; 201 is assigned in setupDataView.
     */
    private int REQUEST_CAMERA_PERMISSION;
    private BarcodeDetector qrCodeScannerFront;
    private CameraSource qrCodeSourceFront;
    private BarcodeDetector qrCodeScannerBack;
    private CameraSource qrCodeSourceBack;
    /**
     * Last decoded value written by whichever processor is active, from the detector thread; a
     * later frame may overwrite it, which is why requests send a local copy taken at acceptance.
     */
    private String qrCodeContent;
    /**
     * Points at the list getStoreWifiRouters returns empty and fills when its response arrives;
     * each reassignment swaps the adapter's data source to a new list.
     */
    private ArrayList<WifiRouter> storeWifiRouters;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> wifiListAdapter;
    /**
     * Captured once in setupDataView and not refreshed, so the add button registers the BSSID of
     * the network connected at that moment; it is null below API 23.
     */
    private WifiInfo currentConnectedWifiInfo;
    /**
     * Bound to the looper of the thread that calls setupDataView; it posts timerRunnable, and
     * removeCallbacks on it is what ends the redraw loop.
     */
    private Handler timerHandler;
    private Runnable timerRunnable;
    /**
     * Last text read from the password field; sent to checkPassword only when it is not empty.
     */
    private String password;
    /**
     * Both callbacks are assigned in setupDataView; this one handles the scanStaffQRCode response
     * from either detector.
     */
    VolleyController.MyCallBack qrCodeScanCallBack;
    VolleyController.MyCallBack passwordCheckCallBack;

    /**
     * The cast requires the activity to be a BaseActivity, since its progress-dialog methods are
     * used throughout; no listener, timer, camera or network call is set up until setupDataView.
     */
    public AttendanceKiosk(Activity activity) {
        this.activity = activity;
        this.baseActivity = (BaseActivity) activity;
        this.context = activity;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        String userString = sharedPref.getString("user", null);

        Gson gson = new Gson();
        this.user = gson.fromJson(userString, User.class);

        // Each setupDialog call installs a dismiss listener that reads dialogBase, dialogScanned,
        // timerHandler and isPasswordChecked only when a dismissal happens, so creating the
        // dialogs before those fields are assigned works; here the sheet fills the screen and
        // ignores outside touches.
        this.dialogBase = setupDialog(R.layout.bottom_sheet_attendance_kiosk, true, false);
        this.clBase = dialogBase.findViewById(R.id.cl_bottom_sheet_attendance_kiosk);
        this.rlContent = dialogBase.findViewById(R.id.rl_bottom_sheet_attendance_kiosk);
        this.btnDone = dialogBase.findViewById(R.id.btn_bottom_sheet_attendance_kiosk_done);
        this.slvContent = dialogBase.findViewById(R.id.sv_bottom_sheet_attendance_kiosk);
        this.tvStore = dialogBase.findViewById(R.id.tv_bottom_sheet_attendance_kiosk_location_current_store);
        this.swEnableBluetoothBeacon = dialogBase.findViewById(R.id.sw_bottom_sheet_attendance_kiosk_bluetooth_beacon_enable_transmitter);
        this.swEnableQRCodeAttendance = dialogBase.findViewById(R.id.sw_bottom_sheet_attendance_kiosk_qr_code_enable_attendance);
        this.rlMethod = dialogBase.findViewById(R.id.rl_bottom_sheet_attendance_kiosk_qr_code_method);
        this.llSectionMethod = dialogBase.findViewById(R.id.ll_bottom_sheet_attendance_kiosk_qr_code_method_section);
        this.tvScanner = dialogBase.findViewById(R.id.tv_bottom_sheet_attendance_kiosk_qr_code_method_section_scanner);
        this.tvKiosk = dialogBase.findViewById(R.id.tv_bottom_sheet_attendance_kiosk_qr_code_method_section_kiosk);
        this.ivQRCode = dialogBase.findViewById(R.id.iv_bottom_sheet_attendance_kiosk_qr_code);
        this.rlQrCodeScanner = dialogBase.findViewById(R.id.rl_bottom_sheet_attendance_kiosk_qr_code_scanner);
        this.llQrCodeScanner = dialogBase.findViewById(R.id.ll_bottom_sheet_attendance_kiosk_qr_code_scanner);
        this.ivSwitchCamera = dialogBase.findViewById(R.id.iv_bottom_sheet_attendance_kiosk_qr_code_scanner_switch_camera);
        this.sfvQrCodeScannerFront = dialogBase.findViewById(R.id.sv_bottom_sheet_attendance_kiosk_qr_code_scanner_front);
        this.sfvQrCodeScannerBack = dialogBase.findViewById(R.id.sv_bottom_sheet_attendance_kiosk_qr_code_scanner_back);
        this.tvWifiCount = dialogBase.findViewById(R.id.tv_bottom_sheet_attendance_kiosk_wifi_endpoint_configure_count);
        this.tvWifiConfigure = dialogBase.findViewById(R.id.tv_bottom_sheet_attendance_kiosk_wifi_endpoint_configure);

        // Unlike the other three dialogs, this one wraps its content and closes on an outside
        // touch.
        this.dialogScanned = setupDialog(R.layout.bottom_sheet_attendance_qrcode_scan_result, false, true);
        this.ivClose = dialogScanned.findViewById(R.id.iv_bottom_sheet_attendance_qrcode_scan_result_close);
        this.ivStatusIcon = dialogScanned.findViewById(R.id.iv_bottom_sheet_attendance_qrcode_scan_result_icon);
        this.tvScanStatus = dialogScanned.findViewById(R.id.tv_bottom_sheet_attendance_qrcode_scan_result_status);
        this.tvEmployeeName = dialogScanned.findViewById(R.id.tv_bottom_sheet_attendance_qrcode_scan_result_employee_name);
        this.tvScanDate = dialogScanned.findViewById(R.id.tv_bottom_sheet_attendance_qrcode_scan_result_date);
        this.tvScanTime = dialogScanned.findViewById(R.id.tv_bottom_sheet_attendance_qrcode_scan_result_time);
        this.tvScanStore = dialogScanned.findViewById(R.id.tv_bottom_sheet_attendance_qrcode_scan_result_store);

        this.dialogWifiEndpoints = setupDialog(R.layout.bottom_sheet_attendance_kiosk_wifi_endpoints, true, false);
        this.tvBack = dialogWifiEndpoints.findViewById(R.id.btn_bottom_sheet_attendance_kiosk_wifi_endpoints_back);
        this.tvWifiLocationTitle = dialogWifiEndpoints.findViewById(R.id.tv_bottom_sheet_attendance_kiosk_wifi_endpoints_wifi_location_title);
        this.rvWifiList = dialogWifiEndpoints.findViewById(R.id.rv_bottom_sheet_attendance_kiosk_wifi_endpoints_wifi_list);
        this.btnAddConnection = dialogWifiEndpoints.findViewById(R.id.btn_bottom_sheet_attendance_kiosk_wifi_endpoints_add_connection);

        this.dialogPassword = setupDialog(R.layout.bottom_sheet_attendance_kiosk_password_check, true, false);
        this.tvAttendanceKiosk = dialogPassword.findViewById(R.id.btn_bottom_sheet_attendance_kiosk_password_check_attendance_kiosk);
        this.etPassword = dialogPassword.findViewById(R.id.et_bottom_sheet_attendance_kiosk_password_check_password_entry);
        this.btnConfirmPassword = dialogPassword.findViewById(R.id.btn_bottom_sheet_attendance_kiosk_password_check_password_confirm);
    }

    /**
     * Installs the two server callbacks, resets every flag, starts the router request and the code
     * timer, and wires all listeners; stores and currentStore must be non-null, because the store
     * id and name are read at once.
     */
    public void setupDataView(ArrayList<Store> stores, Store currentStore) {
        // On success the progress dialog stays up, because onQrCodeScanSuccess closes it when the
        // employee lookup answers; on fail or any other status, isScanned is cleared so the next
        // padded code can be sent.
        this.qrCodeScanCallBack = (status, serverReturn) -> {
            switch (status) {
                case success:
                    onQrCodeScanSuccess(serverReturn);
                    break;
                case fail:
                    baseActivity.closeProgressBarWithDialog();
                    isScanned = false;
                    DialogHelper.ErrorMessageAlert(activity, serverReturn, null);
                    break;
                default:
                    baseActivity.closeProgressBarWithDialog();
                    isScanned = false;
                    DialogHelper.ErrorMessageAlert(activity, null, R.string.system_error_try_later);
                    break;
            }
        };
        this.passwordCheckCallBack = (status, serverReturn) -> {
            baseActivity.closeProgressBarWithDialog();

            switch (status) {
                case success:
                    // isPasswordChecked is set before any dismissal so the dismiss listeners see
                    // it and do not rebuild the kiosk, and the timer is removed so no redraw loop
                    // outlives the closed sheets.
                    isPasswordChecked = true;
                    timerHandler.removeCallbacks(timerRunnable);
                    String succeeded = context.getResources().getString(R.string.succeeded);
                    FancyToast.makeText(context, succeeded, 40000, FancyToast.SUCCESS, false).show();

                    if (dialogPassword.isShowing()) {
                        dialogPassword.dismiss();
                    }

                    if (dialogScanned.isShowing()) {
                        dialogScanned.dismiss();
                    }

                    if (dialogBase.isShowing()) {
                        dialogBase.dismiss();
                    }

                    break;
                case fail:
                    // A rejected password keeps every sheet open so another attempt can be made.
                    DialogHelper.ErrorMessageAlert(activity, serverReturn, null);
                    break;
                default:
                    DialogHelper.ErrorMessageAlert(activity, null, R.string.system_error_try_later);
                    break;
            }
        };
        this.stores = stores;
        this.currentStore = currentStore;
        // True so the first user toggle of the beacon switch reaches the server.
        this.isSendBeaconApi = true;
        this.isEnableBeacon = false;
        this.isEnableQRCode = false;
        this.isKiosk = true;
        this.isScanned = false;
        this.isPasswordChecked = false;
        this.isFrontCamera = false;
        this.macAddress = getMobileMacAddress();
        // In this layout, bytes 2-3 must match 0215, the first identifier is the 16 bytes 4-19,
        // the second and third are two bytes each at 20-21 and 22-23, and byte 24 is power;
        // createBeaconFromJsonResponse sets the same 0x0215 type code.
        this.beaconTransmitter = new BeaconTransmitter(context, new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        this.REQUEST_CAMERA_PERMISSION = 201;
        this.qrCodeScannerFront = null;
        this.qrCodeSourceFront = null;
        this.qrCodeScannerBack = null;
        this.qrCodeSourceBack = null;
        this.qrCodeContent = null;
        // Returns an empty list at once and fills it later; the response handler also calls
        // wifiListAdapter, which is assigned further down this method, so it relies on the answer
        // arriving after this method returns.
        this.storeWifiRouters = getStoreWifiRouters();
        this.currentConnectedWifiInfo = getCurrentConnectedWifiInfo();
        this.timerHandler = new Handler();
        // Reposts itself every 10 s until the kiosk closes or is rebuilt. It regenerates the code only
        // while the base sheet is showing in kiosk mode with QR enabled. With the 60 s expiry set
        // in getEncryptedInfoQRCode, a code is replaced about six times before it expires.
        this.timerRunnable = new Runnable() {

            @Override
            public void run() {
                if (dialogBase.isShowing() && isEnableQRCode && isKiosk) {
                    Pair<String, Bitmap> encryptedPack = getEncryptedInfoQRCode();
                    ivQRCode.setImageBitmap(encryptedPack.second);
                    Log.d(context.getResources().getString(R.string.current_developer), "QR Code changed at " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).format(new Date()) +" to content:\n" + encryptedPack.first);
                }

                timerHandler.postDelayed(this, 10000);
            }
        };
        // The first tick draws nothing, because QR is off and the sheet is not shown yet; it only
        // starts the 10 s cycle.
        timerHandler.postDelayed(timerRunnable, 0);

        // On the scanner tab with no scan in flight, Done returns to the kiosk tab; in every other
        // case it opens the password sheet, which also turns both switches off.
        btnDone.setOnClickListener(v -> {
            if (isEnableQRCode && !isKiosk && !isScanned) {
                switchPage(false);
            }
            else {
                showPasswordDialog();
            }
        });

        slvContent.setVisibility(View.VISIBLE);
        tvStore.setText(currentStore.getLocalized_name());
        tvStore.setOnClickListener(v -> showShopPicker());

        swEnableBluetoothBeacon.setChecked(isEnableBeacon);
        // Turning on needs an enabled Bluetooth adapter; otherwise an error is shown and the
        // switch is put back off, which runs this listener again with isChecked false.
        swEnableBluetoothBeacon.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                    DialogHelper.ErrorMessageAlert(activity,null, R.string.bluetooth_not_enabled);
                    swEnableBluetoothBeacon.setChecked(false);
                    return;
                }
            }

            this.isEnableBeacon = isChecked;

            if (isSendBeaconApi) {
                // Opens the progress dialog that createMobileBeacon or removeMobileBeacon closes
                // in its response handler.
                baseActivity.showLoadingProgressBarWithDialog(activity, false, context.getResources().getString(R.string.loading));

                if (this.isEnableBeacon) {
                    createMobileBeacon();
                }
                else {
                    removeMobileBeacon();
                }
            }


            // Reset after every run, so a skipped server call affects only the one setChecked it
            // was set up for.
            isSendBeaconApi = true;
        });

        swEnableQRCodeAttendance.setChecked(isEnableQRCode);
        swEnableQRCodeAttendance.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Turning QR on selects the kiosk tab and draws a code at once instead of waiting up
            // to 10 s for the timer; turning it off only hides the method section, and the timer
            // stops redrawing since isEnableQRCode is false.
            this.isEnableQRCode = isChecked;

            rlMethod.setVisibility(isEnableQRCode ? View.VISIBLE : View.GONE);

            if (this.isEnableQRCode) {
                setupSection(true);
                Pair<String, Bitmap> encryptedPack = getEncryptedInfoQRCode();
                ivQRCode.setImageBitmap(encryptedPack.second);
                Log.d(context.getResources().getString(R.string.current_developer), "QR Code changed at " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).format(new Date()) +" to content:\n" + encryptedPack.first);
                // Delayed 200 ms so the newly visible method section is laid out before the scroll
                // view jumps to its bottom.
                new Handler().postDelayed(() -> slvContent.fullScroll(isChecked ? View.FOCUS_DOWN : View.FOCUS_UP), 200);
            }
        });

        // The method section and the scanner both start hidden; the QR switch and switchPage
        // reveal them.
        rlMethod.setVisibility(View.GONE);
        tvScanner.setOnClickListener(v -> switchPage(true));
        tvKiosk.setOnClickListener(v -> switchPage(false));
        tvWifiConfigure.setOnClickListener(v -> {
            // Reloads the current store's routers before opening the list, so it shows what the
            // server holds.
            storeWifiRouters = getStoreWifiRouters();
            dialogWifiEndpoints.show();
        });

        rlQrCodeScanner.setVisibility(View.GONE);
        // The flag flips first because switchCamera reads it to choose the visible surface, and
        // the processors read it to decide which detections count.
        ivSwitchCamera.setOnClickListener(v -> {
            isFrontCamera = !isFrontCamera;
            switchCamera();
        });
        // Clears the latch without waiting for the 3 s auto-close, then returns to the kiosk tab;
        // the main sheet is still showing, so the dismiss listener does not rebuild.
        ivClose.setOnClickListener(v -> {
            isScanned = false;
            dialogScanned.dismiss();
            switchPage(false);
        });

        tvBack.setOnClickListener(v -> {
            // Reloads on the way out; the main sheet stays open beneath, so closing this sheet
            // causes no rebuild.
            storeWifiRouters = getStoreWifiRouters();
            dialogWifiEndpoints.dismiss();
        });
        // English puts the store name after the label with a space between; every other language
        // puts the name before the label with no space.
        String wifiEndpointStringTitle;
        if (LocaleManager.getLanguagePref(context).equals("en")) {
            wifiEndpointStringTitle = context.getResources().getString(R.string.active_wifi_attendance_endpoint_s_for) + " " + currentStore.getLocalized_name();
        }
        else {
            wifiEndpointStringTitle = currentStore.getLocalized_name() + context.getResources().getString(R.string.active_wifi_attendance_endpoint_s_for);
        }
        tvWifiLocationTitle.setText(wifiEndpointStringTitle);

        // Reads the storeWifiRouters field on every call, so it follows whichever list the latest
        // getStoreWifiRouters returned.
        wifiListAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_attendance_kiosk_wifi, parent, false);

                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                WifiRouter wifiRouter = storeWifiRouters.get(position);

                TextView tvMacAddress = holder.itemView.findViewById(R.id.tv_view_holder_attendance_kiosk_wifi_mac_address);
                ImageView ivRemove = holder.itemView.findViewById(R.id.iv_view_holder_attendance_kiosk_wifi_mac_remove);

                tvMacAddress.setText(wifiRouter.getMac_address());
                ivRemove.setOnClickListener(v -> {
                    // The row is dropped locally and the adapter refreshed at once, before the
                    // server answers the removeWifiEndpoint request.
                    storeWifiRouters.remove(wifiRouter);
                    removeWifiEndpoint(wifiRouter);
                    wifiListAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public int getItemCount() {
                return storeWifiRouters.size();
            }
        };
        rvWifiList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvWifiList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        rvWifiList.setAdapter(wifiListAdapter);

        // The connected network's BSSID is registered as a router MAC for the current store.
        // The sheet closes, and the list is reloaded once the server accepts the router.
        btnAddConnection.setOnClickListener(v -> {
            // currentConnectedWifiInfo is null below API 23, which lands in the error branch.
            if (currentConnectedWifiInfo != null) {
                WifiRouter wifiRouter = new WifiRouter(currentStore.getId(), currentConnectedWifiInfo.getBSSID());
                createWifiEndpoint(wifiRouter);
                dialogWifiEndpoints.dismiss();
            }
            else {
                // The error's button triggers the back button, which reloads the list and closes
                // the sheet.
                DialogHelper.ErrorMessageAlert(activity, null, context.getResources().getString(R.string.fetchError), v1 -> tvBack.callOnClick());
            }
        });

        tvAttendanceKiosk.setOnClickListener(v -> {
            // Showing the main sheet before dismissing the password sheet keeps the dismiss
            // listener from rebuilding the kiosk, because it then finds the main sheet up.
            if (!isPasswordChecked && !dialogBase.isShowing() && !dialogScanned.isShowing()) {
                dialogBase.show();
            }

            dialogPassword.dismiss();
        });

        etPassword.setOnFocusChangeListener(Utils.editTextFocusChangeListener);
        etPassword.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of Enter sends a request, so one press sends one check, the same
            // as the confirm button; returning false leaves the event to the default handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                password = etPassword.getText().toString();
                if (password.length() == 0) {
                    DialogHelper.ErrorMessageAlert(activity, null, R.string.no_input_found);
                }
                else {
                    baseActivity.showLoadingProgressBarWithDialog(activity, false, context.getResources().getString(R.string.loading));
                    VolleyController.getInstance(context).checkPassword(password, passwordCheckCallBack);
                }
            }
            return false;
        });

        btnConfirmPassword.setOnClickListener(v -> {
            password = etPassword.getText().toString();
            if (password.length() == 0) {
                DialogHelper.ErrorMessageAlert(activity, null, R.string.no_input_found);
            }
            else {
                baseActivity.showLoadingProgressBarWithDialog(activity, false, context.getResources().getString(R.string.loading));
                VolleyController.getInstance(context).checkPassword(password, passwordCheckCallBack);
            }
        });

        // Selects the kiosk-tab tint, builds both detectors, and makes the back surface visible
        // because isFrontCamera starts false; that surface starts its camera once it is created.
        setupSection(isKiosk);
        setupQRCodeScanner();
        switchCamera();
    }

    public void show() {
        // Does nothing once the activity is finishing; setupDataView must already have run so the
        // listeners and timer exist.
        if (!activity.isFinishing()) {
            dialogBase.show();
        }
    }

    /**
     * Fills the result card from the scan response: the store code, date and time right away, and
     * the employee name from a second request, whose callback is also the one that closes the
     * progress dialog and shows the card.
     */
    private void onQrCodeScanSuccess(JSONObject serverReturn) {
        tvScanStore.setText(currentStore.getCode());

        if (Utils.checkJsonNotNull(serverReturn, "timeclock")) {
            JSONObject time;
            try {
                time = serverReturn.getJSONObject("timeclock");
                if (Utils.checkJsonNotNull(time, "empl_id")) {
                    int employeeId = time.getInt("empl_id");
                    // The progress dialog opened when the code was accepted stays up until this
                    // lookup answers.
                    VolleyController.getInstance(context).getEmployee(employeeId, (status, serverReturnEmployee) -> {
                        baseActivity.closeProgressBarWithDialog();

                        switch (status) {
                            case success:
                                JSONObject data;
                                JSONObject empl;
                                // Each level of data.empl.display_name is checked before reading;
                                // if any is missing, the card is not shown.
                                if (Utils.checkJsonNotNull(serverReturnEmployee, "data")) {
                                    try {
                                        data = serverReturnEmployee.getJSONObject("data");
                                        if (Utils.checkJsonNotNull(data, "empl")) {
                                            empl = data.getJSONObject("empl");
                                            if (Utils.checkJsonNotNull(empl, "display_name")) {
                                                tvEmployeeName.setText(empl.getString("display_name"));
                                                // The card appears only with a display name, and 3 s
                                                // later it closes and isScanned is cleared, so the
                                                // scanner takes the next code.
                                                dialogScanned.show();

                                                Handler handler = new Handler(Looper.getMainLooper());
                                                handler.postDelayed(() -> {
                                                    isScanned = false;
                                                    dialogScanned.dismiss();
                                                }, 3000);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case fail:
                                isScanned = false;
                                DialogHelper.ErrorMessageAlert(activity, serverReturnEmployee, null);
                                break;
                            default:
                                isScanned = false;
                                DialogHelper.ErrorMessageAlert(activity, null, R.string.system_error_try_later);
                                break;
                        }
                    });

                }
                // Filled in the same pass that starts the employee lookup, ahead of its callback.
                if (Utils.checkJsonNotNull(time, "date")) {
                    tvScanDate.setText(time.getString("date"));
                }
                if (Utils.checkJsonNotNull(time, "datetime")) {
                    String localTime = time.getString("datetime");
                    // Drops the first 10 characters; for a value laid out as yyyy-MM-dd followed
                    // by a separator and the time, what remains is the separator plus the time.
                    localTime = localTime.substring(10);
                    tvScanTime.setText(localTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All four dialogs get the same window setup and the same dismiss listener, so the rebuild
     * rule applies whichever one is closed.
     */
    private Dialog setupDialog(int layout, boolean isFullScreen, boolean isDismissAble) {
        Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Android requires window features to be requested before setContentView and throws
        // otherwise.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(isDismissAble);
        dialog.setContentView(layout);

        Window window = dialog.getWindow();
        // Full width in every case; height fills the screen or wraps the content, and the window
        // sits at the bottom.
        window.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, isFullScreen ? ConstraintLayout.LayoutParams.MATCH_PARENT : ConstraintLayout.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        // While the password is unconfirmed, a dismissal that leaves neither the main sheet nor
        // the result card visible rebuilds the kiosk with the same stores and current store, on
        // the kiosk tab with the password sheet on top; for example, closing the main sheet alone
        // yields a fresh kiosk.
        dialog.setOnDismissListener(dialog1 -> {
            if (!isPasswordChecked && !dialogBase.isShowing() && !dialogScanned.isShowing()) {
                // Stopping this instance's timer first leaves only the new instance's loop
                // running.
                timerHandler.removeCallbacks(timerRunnable);
                AttendanceKiosk attendanceKiosk = new AttendanceKiosk(activity);
                attendanceKiosk.setupDataView(stores, currentStore);
                attendanceKiosk.switchPage(false);
                attendanceKiosk.show();
                attendanceKiosk.showPasswordDialog();
            }
        });

        return dialog;
    }

    private void setupSection(boolean isKiosk) {
        // The true argument means the kiosk tab; white marks the selected tab and transparent the
        // other.
        this.isKiosk = isKiosk;

        ColorStateList colorActive = ColorStateList.valueOf(context.getResources().getColor(R.color.colorWhite));
        ColorStateList colorPassive = ColorStateList.valueOf(context.getResources().getColor(R.color.colorTransparent));

        tvScanner.setBackgroundTintList(isKiosk ? colorPassive : colorActive);
        tvKiosk.setBackgroundTintList(isKiosk ? colorActive : colorPassive);
    }

    /**
     * Builds one detector and camera source per lens, each bound to its own surface; surface
     * creation and destruction start and stop the sources, and each processor acts only while its
     * lens is the selected one.
     */
    private void setupQRCodeScanner() {
        // Front Scanner
        this.qrCodeScannerFront = new BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        // Requests a 300 by 400 preview with autofocus for the front lens.
        this.qrCodeSourceFront = new CameraSource.Builder(context, qrCodeScannerFront).setFacing(CameraSource.CAMERA_FACING_FRONT).setRequestedPreviewSize(300, 400).setAutoFocusEnabled(true).build();

        sfvQrCodeScannerFront.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                try {
                    // The source starts only when camera permission is granted; a denied
                    // permission shows an error and nothing starts.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        qrCodeSourceFront.start(sfvQrCodeScannerFront.getHolder());
                    }
                    else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED){
                        DialogHelper.ErrorMessageAlert(activity,null, R.string.camera_permission_denied);
                    }
                    else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error's button dismisses the main sheet, which, while the password is
                    // unconfirmed and no result card is up, rebuilds the kiosk.
                    DialogHelper.ErrorMessageAlert(activity,null, R.string.system_error_try_later, v -> dialogBase.dismiss());
                }
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) { }

            // Runs whenever the surface goes away, including when switchCamera hides this view.
            // The source is stopped here and started again when the surface is created.
            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                qrCodeSourceFront.stop();
            }
        });

        qrCodeScannerFront.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                // Shows the success toast when the detector releases this processor.
                String succeeded = context.getResources().getString(R.string.succeeded);
                FancyToast.makeText(context, succeeded, 40000, FancyToast.SUCCESS, false).show();
            }

            // Called on the detector's thread. Only the first code in a frame is examined. It is
            // taken only if it ends in "=", with or without the trailing newline that
            // Base64.DEFAULT adds, so padded Base64 like the kiosk's own codes passes and other
            // barcodes are ignored. isScanned is set here, and the request is posted to the view so
            // the UI work happens on the main thread.
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                final SparseArray<Barcode> codes = detections.getDetectedItems();

                // Detections from this detector count only while the front camera is selected.
                if (codes.size() != 0 & isFrontCamera) {
                    qrCodeContent = codes.valueAt(0).displayValue;
                    if (!isScanned && (qrCodeContent.endsWith("=") || qrCodeContent.endsWith("=\n"))) {
                        isScanned = true;
                        final String scannedContent = qrCodeContent;
                        sfvQrCodeScannerFront.post(() -> {
                            baseActivity.showLoadingProgressBarWithDialog(activity, false, context.getResources().getString(R.string.loading));
                            // The value detected in this frame is sent.
                            VolleyController.getInstance(context).scanStaffQRCode(user.getId(), currentStore.getId(), scannedContent, qrCodeScanCallBack);
                        });
                    }
                }
            }
        });



        // Back Scanner
        this.qrCodeScannerBack = new BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        this.qrCodeSourceBack = new CameraSource.Builder(context, qrCodeScannerBack).setFacing(CameraSource.CAMERA_FACING_BACK).setRequestedPreviewSize(300, 400).setAutoFocusEnabled(true).build();

        sfvQrCodeScannerBack.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                try {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        qrCodeSourceBack.start(sfvQrCodeScannerBack.getHolder());
                    }
                    else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED){
                        DialogHelper.ErrorMessageAlert(activity,null, R.string.camera_permission_denied);
                    }
                    else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogHelper.ErrorMessageAlert(activity,null, R.string.system_error_try_later, v -> dialogBase.dismiss());
                }
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) { }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                // As with the front surface, hiding this view stops the back source.
                qrCodeSourceBack.stop();
            }
        });

        // Back-camera twin of the front processor.
        qrCodeScannerBack.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                String succeeded = context.getResources().getString(R.string.succeeded);
                FancyToast.makeText(context, succeeded, 40000, FancyToast.SUCCESS, false).show();
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                final SparseArray<Barcode> codes = detections.getDetectedItems();

                // Acts only while the back camera is selected; the acceptance rule and the request
                // are the same as in the front processor.
                if (codes.size() != 0 && !isFrontCamera) {
                    qrCodeContent = codes.valueAt(0).displayValue;
                    if (!isScanned && (qrCodeContent.endsWith("=") || qrCodeContent.endsWith("=\n"))) {
                        isScanned = true;
                        final String scannedContent = qrCodeContent;
                        sfvQrCodeScannerBack.post(() -> {
                            baseActivity.showLoadingProgressBarWithDialog(activity, false, context.getResources().getString(R.string.loading));
                            VolleyController.getInstance(context).scanStaffQRCode(user.getId(), currentStore.getId(), scannedContent, qrCodeScanCallBack);
                        });
                    }
                }
            }
        });
    }

    private void switchCamera() {
        // Exactly one surface is visible at a time; hiding a SurfaceView destroys its surface,
        // which stops that source, and showing one creates its surface, which starts it.
        sfvQrCodeScannerFront.setVisibility(isFrontCamera ? View.VISIBLE : View.GONE);
        sfvQrCodeScannerBack.setVisibility(isFrontCamera ? View.GONE : View.VISIBLE);
    }

    /**
     * True opens the scanner tab and false the kiosk tab; either needs camera permission first,
     * and without it nothing changes on screen.
     */
    private void switchPage(boolean isKioskManually) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            slvContent.setVisibility(isKioskManually ? View.GONE : View.VISIBLE);
            rlQrCodeScanner.setVisibility(isKioskManually ? View.VISIBLE : View.GONE);
            // Either tab change turns the beacon off, which sends the remove request through the
            // switch listener if it was on.
            swEnableBluetoothBeacon.setChecked(false);
            // isKiosk becomes the negation, so the timer redraws only on the kiosk tab.
            setupSection(!isKioskManually);
        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            DialogHelper.ErrorMessageAlert(activity,null, R.string.camera_permission_denied, v -> {
                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(i);
            });
        }
        else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    /**
     * Lists stores by localized name and pre-checks the current one by id; no item is checked when
     * currentStore is not in stores, leaving the index at -1.
     */
    private void showShopPicker() {
        String[] stringStores = new String[stores.size()];
        int selectedIndex = -1;
        for (int i = 0; i < stores.size(); i++) {
            stringStores[i] = stores.get(i).getLocalized_name();
        }

        for (int i = 0; i < stores.size(); i++) {
            if (stores.get(i).getId() == currentStore.getId()) {
                selectedIndex = i;
                break;
            }
        }

        // Tapping an item only moves the check mark; the OK action applies the choice.
        shopPickerBuilder = new QMUIDialog.CheckableDialogBuilder(context)
                .setTitle(R.string.choose_store)
                .setCheckedIndex(selectedIndex)
                .setCanceledOnTouchOutside(true)
                .addItems(stringStores, (dialog, which) -> {})
                .addAction(R.string.cancel, (dialog, index) -> dialog.dismiss())
                .addAction(R.string.ok_get_it, (dialog, index) -> {
                    int position = shopPickerBuilder.getCheckedIndex();
                    // With index -1 or an empty list the picker stays open and an error is shown;
                    // picking the store already current just closes it.
                    if (position != -1 && stores.size() > 0) {
                        Store shop = stores.get(position);
                        if (shop != null) {
                            int storeID = shop.getId();
                            dialog.dismiss();

                            // A different store turns the beacon off so the switch listener sends
                            // the remove request, redraws the code with the new store id at once,
                            // and reloads that store's Wi-Fi title and routers.
                            if (storeID != currentStore.getId()) {
                                currentStore = shop;
                                tvStore.setText(currentStore.getLocalized_name());

                                if (isEnableBeacon) {
                                    swEnableBluetoothBeacon.setChecked(false);
                                }

                                if (isEnableQRCode) {
                                    Pair<String, Bitmap> encryptedPack = getEncryptedInfoQRCode();
                                    ivQRCode.setImageBitmap(encryptedPack.second);
                                    Log.d(context.getResources().getString(R.string.current_developer), "QR Code changed at " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).format(new Date()) +" to content:\n" + encryptedPack.first);
                                }

                                String wifiEndpointStringTitle;
                                if (LocaleManager.getLanguagePref(context).equals("en")) {
                                    wifiEndpointStringTitle = context.getResources().getString(R.string.active_wifi_attendance_endpoint_s_for) + " " + currentStore.getLocalized_name();
                                }
                                else {
                                    wifiEndpointStringTitle = currentStore.getLocalized_name() + context.getResources().getString(R.string.active_wifi_attendance_endpoint_s_for);
                                }
                                tvWifiLocationTitle.setText(wifiEndpointStringTitle);
                                storeWifiRouters = getStoreWifiRouters();
                                FancyToast.makeText(context, context.getResources().getString(R.string.store_changed), 40000, FancyToast.SUCCESS, false).show();
                            }
                        }
                    }
                    else {
                        DialogHelper.ErrorMessageAlert(activity, null, context.getResources().getString(R.string.system_error_try_later));
                    }
                });
        shopPickerBuilder.show();
    }

    /**
     * Turning both switches off fires their listeners, so an active beacon gets a remove request
     * and the QR method section hides before the password sheet appears.
     */
    private void showPasswordDialog() {
        swEnableBluetoothBeacon.setChecked(false);
        swEnableQRCodeAttendance.setChecked(false);
        dialogPassword.show();
    }

    /**
     * Searches the network interfaces for wlan0 and formats its hardware address; it returns an
     * empty string when wlan0 has no address, and the preset default when no wlan0 exists or the
     * lookup throws.
     */
    private String getMobileMacAddress() {
        String defaultMac = "02:00:00:00:00:00";

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder macAddress = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte prints as two upper-case hex digits and a colon, with a
                        // negative byte printed as its unsigned value, so -1 gives FF: and six
                        // bytes give 18 characters.
                        macAddress.append(String.format("%02X:", b));
                    }

                    // Removing the trailing colon leaves six bytes as 17 characters.
                    if (macAddress.length() > 0) {
                        macAddress.deleteCharAt(macAddress.length() - 1);
                    }

                    defaultMac = macAddress.toString();
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultMac;
    }

    /**
     * Starts a getStoreWifi request for the current store and returns an empty list at once, which
     * the response fills; callers assign it to storeWifiRouters so the adapter reads it, and the
     * progress dialog stays up until the response.
     */
    @SuppressLint("NotifyDataSetChanged")
    private ArrayList<WifiRouter> getStoreWifiRouters() {
        ArrayList<WifiRouter> storeWifiRouters = new ArrayList<>();
        baseActivity.showLoadingProgressBarWithDialog(activity, false, context.getResources().getString(R.string.loading));
        VolleyController.getInstance(context).getStoreWifi(currentStore.getId(), (status, serverReturn) -> {
            baseActivity.closeProgressBarWithDialog();
            switch (status) {
                case success:
                    JsonHelper resultJson = new JsonHelper(serverReturn);
                    // Only a body whose status is "ok" is used; a missing status counts as
                    // "error".
                    if (resultJson.getString("status", "error").equals("ok")) {
                        if (resultJson.has("data")) {
                            JsonHelper dataJson = new JsonHelper(resultJson.getJSONObject("data"));
                            if (dataJson.has("wifis")) {
                                JsonHelper wifisJsonArray = new JsonHelper(dataJson.getJSONArray("wifis"));
                                // An empty wifis array leaves the list empty and skips the
                                // refresh, yet the count line is still written, as 0 followed by
                                // the label.
                                if (wifisJsonArray.jsonArray.length() > 0) {
                                    JSONObject wifiJson;

                                    storeWifiRouters.clear();

                                    for (int i = 0; i < wifisJsonArray.jsonArray.length(); i++) {
                                        wifiJson = wifisJsonArray.getJSONObject(i);
                                        WifiRouter wifiRouter = new WifiRouter(wifiJson);
                                        storeWifiRouters.add(wifiRouter);
                                    }

                                    wifiListAdapter.notifyDataSetChanged();
                                }

                                String countString = storeWifiRouters.size() + " " + context.getResources().getString(R.string.wifi_attendance_endpoints);
                                tvWifiCount.setText(countString);
                            }
                        }
                    }
                    break;
                case fail:
                    DialogHelper.ErrorMessageAlert(activity, serverReturn, null, v -> dialogWifiEndpoints.dismiss());
                    break;
                default:
                    try {
                        // Other errors are told apart by errorType: the toString of Volley's
                        // NoConnectionError class means no network, and anything else gives the
                        // generic error; both dialogs' buttons close the Wi-Fi sheet.
                        if (Utils.checkJsonNotNull(serverReturn,"errorType") && serverReturn.getString("errorType").equals(NoConnectionError.class.toString())) {
                            DialogHelper.ErrorMessageAlert(activity, null, R.string.no_internet_connection, v -> {
                                dialogWifiEndpoints.dismiss();
                            });
                        }
                        else {
                            DialogHelper.ErrorMessageAlert(activity, null, R.string.system_error_try_later, v -> {
                                dialogWifiEndpoints.dismiss();
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        });

        return storeWifiRouters;
    }

    private WifiInfo getCurrentConnectedWifiInfo() {
        // On API 23 and above the current connection is read from the WifiManager obtained through
        // the application context; older versions get null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager.getConnectionInfo();
        }

        return null;
    }

    /**
     * Builds the plaintext qr_manager_id_staff_scan=<user id>&store_id=<store
     * id>&expiry_unix_timestamp=<expiry>, encrypts it with the bundled RSA public key,
     * Base64-encodes it and renders a square QR bitmap; callers log the text and display the
     * bitmap.
     */
    private Pair<String, Bitmap> getEncryptedInfoQRCode() {
        String publicKeyBase64 = context.getResources().getString(R.string.rsa_public_key);
        // For example, a code drawn at epoch second 1000 carries 1060.
        long expiryTime = System.currentTimeMillis()/1000 + 60; // Expire in 60 seconds
        String qrString = "qr_manager_id_staff_scan=" + user.getId() + "&store_id=" + currentStore.getId() + "&expiry_unix_timestamp=" + expiryTime;
        // If any crypto step throws, the QR encodes this string resource instead of ciphertext.
        String encryptedString = context.getResources().getString(R.string.failed);
        try {
            // The resource holds a Base64 X.509 SubjectPublicKeyInfo encoding, which the
            // KeyFactory turns into an RSA public key.
            byte[] publicKeyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey publicKey = kf.generatePublic(keySpec);
            // PKCS#1 v1.5 padding caps the plaintext at the key size in bytes minus 11, for
            // example 245 bytes for a 2048-bit key, and this plaintext is far shorter.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Ciphertext is as long as the key, so a 2048-bit key gives 256 bytes and Base64 gives
            // 344 characters ending in "=="; Base64.DEFAULT also wraps lines and appends a
            // newline, matching the scanner's acceptance of a trailing "=\n".
            encryptedString = Base64.encodeToString(cipher.doFinal(qrString.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts 260 dp to pixels: at density 2.0 the bitmap is 520 pixels square.
        float px = metrics.density * 260f;
        QRGEncoder qrgEncoder = new QRGEncoder(encryptedString, null, "TEXT_TYPE", (int)px);
        Bitmap qrBits = null;
        try {
            // On a WriterException the returned bitmap is null.
            qrBits = qrgEncoder.encodeAsBitmap();
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return new Pair<>(encryptedString, qrBits);
    }

    /**
     * Registers a beacon for the current store and this device's MAC; on success it builds the
     * beacon from the response and starts advertising, and in every branch it closes the progress
     * dialog the switch listener opened.
     */
    private void createMobileBeacon() {
        VolleyController.getInstance(context).createBeacon(currentStore.getId(), macAddress, (status, serverReturn) -> {
            baseActivity.closeProgressBarWithDialog();
            switch (status) {
                case success:
                    mobileBeacon = createBeaconFromJsonResponse(serverReturn);
                    beaconTransmitter.startAdvertising(mobileBeacon);

                    String succeeded = context.getResources().getString(R.string.success_start_bluetooth_transmitter);
                    FancyToast.makeText(context, succeeded, 40000, FancyToast.SUCCESS, false).show();
                    break;
                case fail:
                    // The error's button sets isSendBeaconApi false and restores the switch to its
                    // state before the toggle, so the listener run this causes sends nothing.
                    DialogHelper.ErrorMessageAlert(activity, serverReturn, null, v -> {
                        isSendBeaconApi = false;
                        swEnableBluetoothBeacon.setChecked(!isEnableBeacon);
                    });
                    break;
                default:
                    try {
                        if (Utils.checkJsonNotNull(serverReturn,"errorType") && serverReturn.getString("errorType").equals(NoConnectionError.class.toString())) {
                            DialogHelper.ErrorMessageAlert(activity, null, R.string.no_internet_connection, v -> {
                                isSendBeaconApi = false;
                                swEnableBluetoothBeacon.setChecked(!isEnableBeacon);
                            });
                        }
                        else {
                            DialogHelper.ErrorMessageAlert(activity, null, R.string.system_error_try_later, v -> {
                                isSendBeaconApi = false;
                                swEnableBluetoothBeacon.setChecked(!isEnableBeacon);
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        });
    }

    private void removeMobileBeacon() {
        // Asks the server to drop this device's beacon without a store id, and stops advertising
        // only on success; a failure restores the switch the same way as in createMobileBeacon.
        VolleyController.getInstance(context).removeBeacon((status, serverReturn) -> {
            baseActivity.closeProgressBarWithDialog();
            switch (status) {
                case success:
                    beaconTransmitter.stopAdvertising();

                    String succeeded = context.getResources().getString(R.string.success_end_bluetooth_transmitter);
                    FancyToast.makeText(context, succeeded, 40000, FancyToast.SUCCESS, false).show();
                    break;
                case fail:
                    DialogHelper.ErrorMessageAlert(activity, serverReturn, null, v -> {
                        isSendBeaconApi = false;
                        swEnableBluetoothBeacon.setChecked(!isEnableBeacon);
                    });
                    break;
                default:
                    try {
                        if (Utils.checkJsonNotNull(serverReturn,"errorType") && serverReturn.getString("errorType").equals(NoConnectionError.class.toString())) {
                            DialogHelper.ErrorMessageAlert(activity, null, R.string.no_internet_connection, v -> {
                                isSendBeaconApi = false;
                                swEnableBluetoothBeacon.setChecked(!isEnableBeacon);
                            });
                        }
                        else {
                            DialogHelper.ErrorMessageAlert(activity, null, R.string.system_error_try_later, v -> {
                                isSendBeaconApi = false;
                                swEnableBluetoothBeacon.setChecked(!isEnableBeacon);
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        });
    }

    /**
     * Registers the router on the server; the list on screen is reloaded once the server accepts
     * it.
     */
    private void createWifiEndpoint(WifiRouter wifiRouter) {
        baseActivity.showLoadingProgressBarWithDialog(activity, false, context.getResources().getString(R.string.loading));
        VolleyController.getInstance(context).createStoreWifi(currentStore.getId(), wifiRouter.getMac_address(), (status, serverReturn) -> {
            baseActivity.closeProgressBarWithDialog();

            switch (status) {
                case success:
                    String succeeded = context.getResources().getString(R.string.succeeded);
                    FancyToast.makeText(context, succeeded, 40000, FancyToast.SUCCESS, false).show();
                    // Reloads from the server rather than adding the router locally, so the list
                    // shows what the server stored.
                    storeWifiRouters = getStoreWifiRouters();
                    break;
                case fail:
                    DialogHelper.ErrorMessageAlert(activity, serverReturn, null);
                    break;
                default:
                    try {
                        if (Utils.checkJsonNotNull(serverReturn,"errorType") && serverReturn.getString("errorType").equals(NoConnectionError.class.toString())) {
                            DialogHelper.ErrorMessageAlert(activity, null, R.string.no_internet_connection);
                        }
                        else {
                            DialogHelper.ErrorMessageAlert(activity, null, R.string.system_error_try_later);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        });
    }

    /**
     * The caller has already removed the row locally; this sends the removal and reports the
     * outcome with a toast or an error dialog.
     */
    private void removeWifiEndpoint(WifiRouter wifiRouter) {
        baseActivity.showLoadingProgressBarWithDialog(activity, false, context.getResources().getString(R.string.loading));
        VolleyController.getInstance(context).removeStoreWifi(currentStore.getId(), wifiRouter.getMac_address(), (status, serverReturn) -> {
            baseActivity.closeProgressBarWithDialog();

            switch (status) {
                case success:
                    String succeeded = context.getResources().getString(R.string.succeeded);
                    FancyToast.makeText(context, succeeded, 40000, FancyToast.SUCCESS, false).show();
                    break;
                case fail:
                    DialogHelper.ErrorMessageAlert(activity, serverReturn, null);
                    break;
                default:
                    try {
                        if (Utils.checkJsonNotNull(serverReturn,"errorType") && serverReturn.getString("errorType").equals(NoConnectionError.class.toString())) {
                            DialogHelper.ErrorMessageAlert(activity, null, R.string.no_internet_connection);
                        }
                        else {
                            DialogHelper.ErrorMessageAlert(activity, null, R.string.system_error_try_later);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        });
    }

    /**
     * Reads uuid, major, minor and mac from data, leaving unset any that is missing or null; if
     * data itself is absent, the JSONException is caught and all four stay null.
     */
    private Beacon createBeaconFromJsonResponse(JSONObject serverReturn) {
        String beaconUUID = null, beaconMacAddress = null, beaconMajor = null, beaconMinor = null;
        try {
            JSONObject dataJson = serverReturn.getJSONObject("data");
            beaconUUID = Utils.checkJsonNotNull(dataJson, "uuid") ? dataJson.getString("uuid") : null;
            beaconMajor = Utils.checkJsonNotNull(dataJson, "major") ? dataJson.getString("major") : null;
            beaconMinor = Utils.checkJsonNotNull(dataJson, "minor") ? dataJson.getString("minor") : null;
            beaconMacAddress = Utils.checkJsonNotNull(dataJson, "mac") ? dataJson.getString("mac") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the identifiers come from the server; the type code 0x0215 matches the
        // transmitter's parser layout, and the manufacturer code, RSSI, transmit power and
        // Bluetooth name are fixed.
        Beacon.Builder builder = new Beacon.Builder()
                .setRssi(60)
                .setManufacturer(0x004C)
                .setBeaconTypeCode(0x0215)
                .setBluetoothName("PinSMobile")
                .setTxPower(-59);

        if (beaconUUID != null) {
            builder.setId1(beaconUUID);
        }

        if (beaconMajor != null) {
            builder.setId2(beaconMajor);
        }

        if (beaconMinor != null) {
            builder.setId3(beaconMinor);
        }

        if (beaconMacAddress != null) {
            builder.setParserIdentifier(beaconMacAddress);
        }

        return builder.build();
    }
}
