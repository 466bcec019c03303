package com.belvinor.pinshiftmanager.networking;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.android.gms.safetynet.SafetyNet;
import com.belvinor.pinshiftmanager.helper.Utils;
import com.belvinor.pinshiftmanager.model.EmployeeSearch;
import com.belvinor.pinshiftmanager.model.JobInformation;
import com.belvinor.pinshiftmanager.model.QuickSetUpEmployee;
import com.belvinor.pinshiftmanager.model.QuicksetupDataWrapper;
import com.belvinor.pinshiftmanager.model.Roster;
import com.belvinor.pinshiftmanager.model.SaveRosterDataWrapper;
import com.belvinor.pinshiftmanager.model.Shift;
import com.belvinor.pinshiftmanager.model.TeamRosterSearchParams;
import com.belvinor.pinshiftmanager.model.TimesheetRoster;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The app's client for the manager API: one Volley queue per application and one method per
 * endpoint. Paths are relative to getCompanyBaseUrl. POST requests send their fields as a JSON
 * body, GET requests as URL-encoded query parameters. Values go through Utils.gson, so null fields
 * are left out and models use their registered serializers.
 * <p>
 * Every method answers through MyCallBack: success when the body's "status" is "ok", fail with the
 * body when it is "error" (or when an HTTP error other than 401 carries a JSON "message"), error
 * with {"errorType": VolleyError class} for any other Volley error, and no_response with the body
 * (or {}) when it has no usable status. Requests carry getAuthHeader unless noted.
 * <p>
 * The trailing boolean some methods take is shouldCache, handed to Request#setShouldCache.
 */
public class VolleyController {

    private static final String API_PATH = "/api/mobile/manager/v1/";
    private static final String DEFAULT_BASE_URL = "https://rosterapp.example";
    private static final String LOGIN_URL = DEFAULT_BASE_URL + API_PATH + "login";
    private static final String REGISTER_URL = "https://rosterservice.example" + API_PATH + "register";
    private static final String RECAPTCHA_SITE_KEY = "6LdRosterAppManagerRecaptchaSiteKey0000";
    private static final float THUMBNAIL_SIZE_MULTIPLIER = 0.25f;

    private static VolleyController instance;

    private final Context context;
    private final RequestQueue requestQueue;
    /**
     * Query of the last getTimesheetHighlightByEmployee request, resent by its one-argument form.
     */
    private JSONObject lastHighlightByEmployeeParams;

    /**
     * Callback of every request. response is never null: the server's body, or
     * {"errorType": ...} for error.
     */
    @FunctionalInterface
    public interface MyCallBack {
        void onResponse(Status status, JSONObject response);

        enum Status {success, fail, no_response, error}
    }

    private VolleyController(Context context) {
        this.context = context;
        this.requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Keeps the application context. A new application (as in each Robolectric test) gets a new
     * instance and queue, and the old queue is stopped.
     */
    public static synchronized VolleyController getInstance(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != application) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new VolleyController(application);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * The "base_url" preference (default https://rosterapp.example) plus the API path, ending
     * in "/".
     */
    public static String getCompanyBaseUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("base_url", DEFAULT_BASE_URL) + API_PATH;
    }

    public static Map<String, String> getAuthHeader(Context context) {
        Map<String, String> headers = jsonHeaders();
        headers.put("Authorization", "Bearer " + PreferenceManager.getDefaultSharedPreferences(context).getString(Utils.prefs_access_token, null));
        return headers;
    }

    private static Map<String, String> jsonHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return headers;
    }

    //region Request helpers

    /**
     * Authenticated request to a path under getCompanyBaseUrl.
     */
    private void send(int method, String path, JSONObject params, boolean shouldCache, MyCallBack callBack) {
        send(method, getCompanyBaseUrl(context) + path, params, true, shouldCache, callBack);
    }

    /**
     * Sends params as the JSON body, or for GET as the query string, with a 10 s timeout and one
     * retry for GET only (a POST that timed out may have been done), and maps the outcome to
     * callBack (see the class comment).
     */
    private void send(int method, String url, JSONObject params, boolean withAuth, boolean shouldCache, MyCallBack callBack) {
        JSONObject body = params;
        if (method == Request.Method.GET) {
            StringBuilder query = new StringBuilder();
            if (params != null) {
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    query.append(query.length() == 0 ? "?" : "&").append(Uri.encode(key))
                            .append("=").append(Uri.encode(String.valueOf(params.opt(key))));
                }
            }
            url += query;
            body = null;
        }
        JsonObjectRequest request = new JsonObjectRequest(method, url, body,
                response -> onResult(callBack, response),
                error -> onError(callBack, error)) {
            @Override
            public Map<String, String> getHeaders() {
                return withAuth ? getAuthHeader(context) : jsonHeaders();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, method == Request.Method.GET ? 1 : 0, 1.0f));
        request.setShouldCache(shouldCache);
        addToRequestQueue(request);
    }

    private static void onResult(MyCallBack callBack, JSONObject response) {
        String status = response == null ? null : response.optString("status", null);
        if ("ok".equalsIgnoreCase(status)) {
            callBack.onResponse(MyCallBack.Status.success, response);
        } else if ("error".equalsIgnoreCase(status)) {
            callBack.onResponse(MyCallBack.Status.fail, response);
        } else {
            callBack.onResponse(MyCallBack.Status.no_response, response == null ? new JSONObject() : response);
        }
    }

    /**
     * An HTTP error whose body is JSON with a "message" is a fail (401 excepted, which stays an
     * AuthFailureError); everything else is an error carrying the VolleyError class.
     */
    private static void onError(MyCallBack callBack, VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.statusCode != 401 && networkResponse.data != null) {
            try {
                JSONObject body = new JSONObject(new String(networkResponse.data, StandardCharsets.UTF_8));
                if (Utils.checkJsonNotNull(body, "message")) {
                    callBack.onResponse(MyCallBack.Status.fail, body);
                    return;
                }
            } catch (JSONException ignored) {
                // not a JSON body: reported as an error below
            }
        }
        callBack.onResponse(MyCallBack.Status.error, params("errorType", error.getClass().toString()));
    }

    /**
     * Key/value pairs as a JSON object. Values go through Utils.gson; null values are left out.
     */
    private static JSONObject params(Object... keysAndValues) {
        return put(new JSONObject(), keysAndValues);
    }

    /**
     * A model serialised with Utils.gson.
     */
    private static JSONObject model(Object model) {
        return (JSONObject) toJson(model);
    }

    private static JSONObject put(JSONObject target, Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value != null) {
                try {
                    target.put((String) keysAndValues[i], toJson(value));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return target;
    }

    private static Object toJson(Object value) {
        try {
            return new JSONTokener(Utils.gson.toJson(value)).nextValue();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * JPEG, Base64 without line breaks.
     */
    private static String encodePhoto(Bitmap photo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
    //endregion

    //region Account

    /**
     * GET user. Reads data.is_quick_started / data.is_mobile_quick_started and direct_permissions.
     */
    public void getUserObj(MyCallBack callBack) {
        send(Request.Method.GET, "user", null, true, callBack);
    }

    /**
     * GET version, no auth. Reads android {version, version_code, update_warning, update_force}.
     */
    public void checkVersion(MyCallBack callBack) {
        send(Request.Method.GET, getCompanyBaseUrl(context) + "version", null, false, true, callBack);
    }

    /**
     * POST https://rosterapp.example/api/mobile/manager/v1/login {email, password}, no auth. Reads
     * user, access_token.
     */
    public void login(String email, String password, MyCallBack callBack) {
        send(Request.Method.POST, LOGIN_URL, params("email", email, "password", password), false, true, callBack);
    }

    /**
     * POST login {email, password} on the picked company's base URL, no auth. Reads user,
     * access_token.
     */
    public void enterprise_login(String email, String password, MyCallBack callBack) {
        send(Request.Method.POST, getCompanyBaseUrl(context) + "login", params("email", email, "password", password), false, true, callBack);
    }

    /**
     * POST https://rosterservice.example/api/mobile/manager/v1/register {email, password}, no
     * auth. Reads user, access_token.
     */
    public void register(String email, String password, MyCallBack callBack) {
        send(Request.Method.POST, REGISTER_URL, params("email", email, "password", password), false, true, callBack);
    }

    /**
     * POST user/token {token: the FCM token from the "token" preference}.
     */
    public void updateToken(MyCallBack callBack) {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString(Utils.prefs_token, null);
        send(Request.Method.POST, "user/token", params("token", token), true, callBack);
    }

    /**
     * SafetyNet reCAPTCHA, no server call: success {"token": ...}; no_response for an empty
     * token; error {"errorType": exception class} on failure.
     */
    public void checkReCAPTCHA(Activity activity, MyCallBack callBack) {
        SafetyNet.getClient(activity).verifyWithRecaptcha(RECAPTCHA_SITE_KEY)
                .addOnSuccessListener(response -> {
                    String token = response.getTokenResult();
                    if (token != null && !token.isEmpty()) {
                        callBack.onResponse(MyCallBack.Status.success, params("token", token));
                    } else {
                        callBack.onResponse(MyCallBack.Status.no_response, new JSONObject());
                    }
                })
                .addOnFailureListener(e -> callBack.onResponse(MyCallBack.Status.error, params("errorType", e.getClass().toString())));
    }

    /**
     * POST email/resend {}.
     */
    public void resendEmail(MyCallBack callBack) {
        send(Request.Method.POST, "email/resend", params(), true, callBack);
    }

    /**
     * POST logout {}.
     */
    public void logout(MyCallBack callBack) {
        send(Request.Method.POST, "logout", params(), true, callBack);
    }

    /**
     * GET email/verified; status "ok" means the email is verified.
     */
    public void checkEmailVerified(MyCallBack callBack) {
        send(Request.Method.GET, "email/verified", null, true, callBack);
    }

    /**
     * POST forget_password {email}, no auth.
     */
    public void forgetPw(String email, MyCallBack callBack) {
        send(Request.Method.POST, getCompanyBaseUrl(context) + "forget_password", params("email", email), false, true, callBack);
    }

    /**
     * POST quick_setup {store: {id: 0, code, name_tc, name_en, ...}, shifts: [Shift], empls:
     * [{id, name, position}]} (QuicksetupDataWrapper).
     */
    public void createQuickSetup(String shopName, ArrayList<Shift> shifts, ArrayList<QuickSetUpEmployee> employees, MyCallBack callBack) {
        send(Request.Method.POST, "quick_setup", model(new QuicksetupDataWrapper(shopName, shifts, employees)), true, callBack);
    }
    //endregion

    //region Roster

    /**
     * GET roster/team ?start_date, end_date, store_id, time_range, sort_by, sort_order (null ones
     * left out). Reads data (TeamRosterResult); on fail message, action.
     */
    public void teamRoster(String startDate, String endDate, Integer storeId, String timeRange, String sortBy, String sortOrder, MyCallBack callBack) {
        JSONObject query = put(model(new TeamRosterSearchParams(startDate, endDate, storeId)),
                "time_range", timeRange, "sort_by", sortBy, "sort_order", sortOrder);
        send(Request.Method.GET, "roster/team", query, true, callBack);
    }

    /**
     * POST roster/confirm {start_date, end_date, store_id, type: "shift" | "leave"}.
     */
    public void confirmRosters(String startDate, String endDate, int storeId, String type, MyCallBack callBack) {
        send(Request.Method.POST, "roster/confirm", params("start_date", startDate, "end_date", endDate, "store_id", storeId, "type", type), true, callBack);
    }

    /**
     * POST roster/confirm {start_date, end_date, store_id} (no type: every roster).
     */
    public void confirmRosters(String startDate, String endDate, int storeId, MyCallBack callBack) {
        confirmRosters(startDate, endDate, storeId, null, callBack);
    }

    /**
     * POST roster/remove {start_date, end_date, store_id, type: "shift" | "leave" | "ava" |
     * "unava"}.
     */
    public void removeRosters(String startDate, String endDate, int storeId, String type, MyCallBack callBack) {
        send(Request.Method.POST, "roster/remove", params("start_date", startDate, "end_date", endDate, "store_id", storeId, "type", type), true, callBack);
    }

    /**
     * POST roster/remove {start_date, end_date, store_id} (no type: every roster).
     */
    public void removeRosters(String startDate, String endDate, int storeId, MyCallBack callBack) {
        removeRosters(startDate, endDate, storeId, null, callBack);
    }

    /**
     * POST roster/save {date, empl_id, store_id, data: {key: [Roster]}} (SaveRosterDataWrapper);
     * key is "confirmed", "pending" or "availability", an empty list clears it.
     */
    public void saveRoster(String date, int storeId, int employeeId, String key, ArrayList<Roster> rosters, MyCallBack callBack) {
        send(Request.Method.POST, "roster/save", model(new SaveRosterDataWrapper(date, storeId, employeeId, key, rosters)), true, callBack);
    }

    /**
     * POST roster/save_batch {empl_id, store_id, data: {"yyyy-MM-dd": {kind: [Roster.getParams()]}}}.
     */
    public void saveBatchRoster(int employeeId, int storeId, HashMap<String, Object> requests, MyCallBack callBack) {
        send(Request.Method.POST, "roster/save_batch", params("empl_id", employeeId, "store_id", storeId, "data", requests), true, callBack);
    }

    /**
     * POST roster/save_batch_staff {empl_ids: [..], store_id, data: [{"yyyy-MM-dd": {confirmed:
     * [..], pending: [..]}}]}; data[i] belongs to empl_ids[i].
     */
    public void saveBatchRosterStaff(ArrayList<Integer> employeeIds, int storeId, ArrayList<HashMap<String, HashMap<String, ArrayList<Map<String, Object>>>>> rosters, MyCallBack callBack) {
        send(Request.Method.POST, "roster/save_batch_staff", params("empl_ids", employeeIds, "store_id", storeId, "data", rosters), true, callBack);
    }

    /**
     * POST shift/save {store_id, shifts: [Shift]}.
     */
    public void saveShifts(int storeId, ArrayList<Shift> shifts, MyCallBack callBack) {
        send(Request.Method.POST, "shift/save", params("store_id", storeId, "shifts", shifts), true, callBack);
    }

    /**
     * POST employee/save {empls: [{id, name, position}]}.
     */
    public void saveEmpls(ArrayList<QuickSetUpEmployee> employees, MyCallBack callBack) {
        send(Request.Method.POST, "employee/save", params("empls", employees), true, callBack);
    }

    /**
     * GET roster/pdf ?store_id, start_date, end_date, time_range, show_balance, show_availability,
     * show_pending, show_confirmed (1/0). Reads response (the PDF in Base64).
     */
    public void downloadRosterPdf(int storeId, String startDate, String endDate, String timeRange, int showBalance, int showAvailability, int showPending, int showConfirmed, MyCallBack callBack) {
        send(Request.Method.GET, "roster/pdf", params("store_id", storeId, "start_date", startDate, "end_date", endDate, "time_range", timeRange,
                "show_balance", showBalance, "show_availability", showAvailability, "show_pending", showPending, "show_confirmed", showConfirmed), true, callBack);
    }

    /**
     * POST roster/push_notification {store_id, start_date, end_date, empl_ids: [..]}.
     */
    public void pushNotification(int storeId, String startDate, String endDate, ArrayList<Integer> employeeIds, MyCallBack callBack) {
        send(Request.Method.POST, "roster/push_notification", params("store_id", storeId, "start_date", startDate, "end_date", endDate, "empl_ids", employeeIds), true, callBack);
    }
    //endregion

    //region Employee

    /**
     * GET employee/search ?search, page (-1: first page). Reads data {current_page, last_page,
     * data: [employee]}.
     */
    public void searchEmployee(String text, int page, MyCallBack callBack, boolean shouldCache) {
        send(Request.Method.GET, "employee/search", params("search", text, "page", page), shouldCache, callBack);
    }

    /**
     * GET employee/setting. Reads data {payment_method: [{value, display}], leave_entitlements},
     * employee_cap.
     */
    public void employeeSetting(MyCallBack callBack, boolean shouldCache) {
        send(Request.Method.GET, "employee/setting", null, shouldCache, callBack);
    }

    /**
     * GET employee/get ?id. Reads data {empl {..., employee_non_current_jobs, employee_stores},
     * stores}.
     */
    public void getEmployee(Integer employeeId, MyCallBack callBack, boolean shouldCache) {
        send(Request.Method.GET, "employee/get", params("id", employeeId), shouldCache, callBack);
    }

    /**
     * GET employee/get ?id, as above.
     */
    public void getEmployee(int employeeId, MyCallBack callBack) {
        getEmployee(Integer.valueOf(employeeId), callBack, true);
    }

    /**
     * POST employee/edit with the EmployeeSearch fields (id, code, display_name, ...).
     */
    public void editEmployee(EmployeeSearch employee, MyCallBack callBack) {
        send(Request.Method.POST, "employee/edit", model(employee), true, callBack);
    }

    /**
     * POST employee/photo/check {photo: JPEG Base64}. Reads data (a full image URL).
     */
    public void checkPhoto(Bitmap photo, MyCallBack callBack, boolean shouldCache) {
        send(Request.Method.POST, "employee/photo/check", params("photo", encodePhoto(photo)), shouldCache, callBack);
    }

    /**
     * POST employee/photo/update {empl_id, photo: JPEG Base64}. Reads photo (a storage path).
     */
    public void updatePhoto(Integer employeeId, Bitmap photo, MyCallBack callBack, boolean shouldCache) {
        send(Request.Method.POST, "employee/photo/update", params("empl_id", employeeId, "photo", encodePhoto(photo)), shouldCache, callBack);
    }

    /**
     * Glide GET storage/{photo} with the bearer token; thumbnail loads it at a quarter of the
     * view's size. A null photo loads nothing.
     */
    public void loadPhotoToView(Context context, boolean thumbnail, String photo, ImageView imageView) {
        if (photo == null) {
            return;
        }
        GlideUrl url = new GlideUrl(getCompanyBaseUrl(context) + "storage/" + photo, new LazyHeaders.Builder()
                .addHeader("Authorization", getAuthHeader(context).get("Authorization"))
                .build());
        RequestBuilder<Drawable> request = Glide.with(context).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
        (thumbnail ? request.sizeMultiplier(THUMBNAIL_SIZE_MULTIPLIER) : request).into(imageView);
    }

    /**
     * POST employee/mobile_login {empl_id, username, password}.
     */
    public void saveEmplsUsernameNPassword(Integer employeeId, String username, String password, MyCallBack callBack) {
        send(Request.Method.POST, "employee/mobile_login", params("empl_id", employeeId, "username", username, "password", password), true, callBack);
    }

    /**
     * POST employee/store_assignment {empl_id, stores: {"storeId": {enabled: 1 | 0, store_post_id,
     * effective_date, end_date (left out when null)}}}.
     */
    public void editStoreAssignment(int employeeId, HashMap<Integer, HashMap<String, Object>> assignments, MyCallBack callBack) {
        send(Request.Method.POST, "employee/store_assignment", params("empl_id", employeeId, "stores", assignments), true, callBack);
    }

    /**
     * POST employee/job/create {empl_id, job: {JobInformation fields}}.
     */
    public void createJob(Integer employeeId, JobInformation job, MyCallBack callBack) {
        send(Request.Method.POST, "employee/job/create", params("empl_id", employeeId, "job", job), true, callBack);
    }

    /**
     * POST employee/job/edit {empl_id, job_id, job: {JobInformation fields}}.
     */
    public void editJob(Integer employeeId, Integer jobId, JobInformation job, MyCallBack callBack) {
        send(Request.Method.POST, "employee/job/edit", params("empl_id", employeeId, "job_id", jobId, "job", job), true, callBack);
    }

    /**
     * POST employee/job/resign {empl_id, job: {JobInformation fields, with resignation_date and
     * termination_date}}.
     */
    public void resignOrTerminateJob(int employeeId, JobInformation job, MyCallBack callBack) {
        send(Request.Method.POST, "employee/job/resign", params("empl_id", employeeId, "job", job), true, callBack);
    }

    /**
     * GET employee/leave_balance ?empl_id, year. Reads data {bals: [{open_bal, entitlement, taken,
     * leave_type {is_enabled, is_annual_leave, is_sick_leave}}]}.
     */
    public void getEmployeeLeaveBalance(int employeeId, int year, MyCallBack callBack) {
        send(Request.Method.GET, "employee/leave_balance", params("empl_id", employeeId, "year", year), true, callBack);
    }
    //endregion

    //region Timesheet

    /**
     * GET timesheet/highlight/date ?date, store_id (0: none chosen yet). Reads data {date, dates,
     * start_date, end_date, store_id, store, stores, employees, ...}.
     */
    public void getTimesheetHighlightByDate(String date, int storeId, MyCallBack callBack, boolean shouldCache) {
        send(Request.Method.GET, "timesheet/highlight/date", params("date", date, "store_id", storeId), shouldCache, callBack);
    }

    /**
     * GET timesheet/highlight/employee ?start_date, end_date (left out when null), store_id,
     * empl_id (-1 or 0: none chosen). Reads data {dates, start_date, end_date, store, stores,
     * employee, employees, timesheets_by_date, ...}; on fail empl_eff_date.
     */
    public void getTimesheetHighlightByEmployee(String startDate, String endDate, int storeId, int employeeId, MyCallBack callBack, boolean shouldCache) {
        lastHighlightByEmployeeParams = params("start_date", startDate, "end_date", endDate, "store_id", storeId, "empl_id", employeeId);
        send(Request.Method.GET, "timesheet/highlight/employee", lastHighlightByEmployeeParams, shouldCache, callBack);
    }

    /**
     * GET timesheet/highlight/employee with the last request's query, or none (the server
     * chooses) before the first one.
     */
    public void getTimesheetHighlightByEmployee(MyCallBack callBack) {
        send(Request.Method.GET, "timesheet/highlight/employee", lastHighlightByEmployeeParams, true, callBack);
    }

    /**
     * GET timesheet/get ?id. Reads data {roster, timeclocks}.
     */
    public void getTimesheet(int timesheetId, MyCallBack callBack) {
        send(Request.Method.GET, "timesheet/get", params("id", timesheetId), true, callBack);
    }

    /**
     * POST timesheet/create with the TimesheetRoster fields (empl_id, store_id, date, adj_*, ...).
     */
    public void createTimesheet(TimesheetRoster timesheetRoster, MyCallBack callBack) {
        send(Request.Method.POST, "timesheet/create", model(timesheetRoster), true, callBack);
    }

    /**
     * POST timesheet/edit with the TimesheetRoster fields (id, lock_version, adj_*, ...).
     */
    public void editTimesheet(TimesheetRoster timesheetRoster, MyCallBack callBack) {
        send(Request.Method.POST, "timesheet/edit", model(timesheetRoster), true, callBack);
    }
    //endregion

    //region Attendance kiosk

    /**
     * POST check_password {password} (the signed-in manager's password).
     */
    public void checkPassword(String password, MyCallBack callBack) {
        send(Request.Method.POST, "check_password", params("password", password), true, callBack);
    }

    /**
     * POST timeclock/scan {user_id, store_id, qr_code}. Reads timeclock {empl_id, date,
     * datetime}.
     */
    public void scanStaffQRCode(Integer userId, int storeId, String qrCode, MyCallBack callBack) {
        send(Request.Method.POST, "timeclock/scan", params("user_id", userId, "store_id", storeId, "qr_code", qrCode), true, callBack);
    }

    /**
     * GET store/wifi ?store_id. Reads data {wifis: [{store_id, mac_address}]}.
     */
    public void getStoreWifi(int storeId, MyCallBack callBack) {
        send(Request.Method.GET, "store/wifi", params("store_id", storeId), true, callBack);
    }

    /**
     * POST store/wifi/create {store_id, mac_address}.
     */
    public void createStoreWifi(int storeId, String macAddress, MyCallBack callBack) {
        send(Request.Method.POST, "store/wifi/create", params("store_id", storeId, "mac_address", macAddress), true, callBack);
    }

    /**
     * POST store/wifi/remove {store_id, mac_address}.
     */
    public void removeStoreWifi(int storeId, String macAddress, MyCallBack callBack) {
        send(Request.Method.POST, "store/wifi/remove", params("store_id", storeId, "mac_address", macAddress), true, callBack);
    }

    /**
     * POST beacon/create {store_id, mac_address}. Reads data {uuid, major, minor, mac}.
     */
    public void createBeacon(int storeId, String macAddress, MyCallBack callBack) {
        send(Request.Method.POST, "beacon/create", params("store_id", storeId, "mac_address", macAddress), true, callBack);
    }

    /**
     * POST beacon/remove {} (the signed-in user's beacon).
     */
    public void removeBeacon(MyCallBack callBack) {
        send(Request.Method.POST, "beacon/remove", params(), true, callBack);
    }
    //endregion
}
