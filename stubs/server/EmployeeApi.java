// Stand-in of the app's server: the employee endpoints of the employee tab and its screens.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import static server.Call.text;

/**
 * employee/search, setting, get, edit, create, photo/check, photo/update, mobile_login,
 * store_assignment, job/create, job/edit, job/resign, leave_balance.
 * <p>
 * Employees are rows of the company's "employees" table with their "jobs" and "stores" (store
 * assignments {store_id, store_post_id, effective_date, end_date}). This class keeps the tables
 * "payment_methods" {value, display}, "leave_entitlements" {value, display, kind "al" | "sl", days}
 * and "leave_balances" {empl_id, year, leave_type_id, open_bal, taken}. Photos are company files
 * served at storage/{path}.
 */
final class EmployeeApi implements Server.Api {
    /** Rows per page of employee/search. */
    static final int PAGE_SIZE = 3;
    /** Employees a company may have on any plan but enterprise. */
    static final int EMPLOYEE_CAP = 5;
    private static final String[] EDITABLE = {"code", "display_name", "name_en", "name_tc", "email", "address", "phone",
            "payment_method", "bank_name", "bank_code", "bank_acct_num", "bank_holder_name"};
    private static final String[] CREATED_JOB = {"empl_eff_date", "position", "job_nature", "rate_of_pay", "pay_amount"};

    @Override
    public void routes(Server server) {
        server.route("GET", "employee/search", this::search);
        server.route("GET", "employee/setting", this::setting);
        server.route("GET", "employee/get", this::get);
        server.route("POST", "employee/edit", this::edit);
        server.route("POST", "employee/create", this::create);
        server.route("POST", "employee/photo/check", this::checkPhoto);
        server.route("POST", "employee/photo/update", this::updatePhoto);
        server.route("POST", "employee/mobile_login", this::mobileLogin);
        server.route("POST", "employee/store_assignment", this::storeAssignment);
        server.route("POST", "employee/job/create", this::createJob);
        server.route("POST", "employee/job/edit", this::editJob);
        server.route("POST", "employee/job/resign", this::resign);
        server.route("GET", "employee/leave_balance", this::leaveBalance);
    }

    @Override
    public void seed(State state) {
        try {
            Records records = state.companies.get("harbour").records;
            records.add("payment_methods", new JSONObject().put("value", "bank_transfer").put("display", "Bank transfer"));
            records.add("payment_methods", new JSONObject().put("value", "cash").put("display", "Cash"));
            records.add("payment_methods", new JSONObject().put("value", "cheque").put("display", "Cheque"));
            records.add("leave_entitlements", new JSONObject().put("value", 1).put("display", "Statutory annual leave (7-14 days)").put("kind", "al").put("days", 7));
            records.add("leave_entitlements", new JSONObject().put("value", 2).put("display", "Senior annual leave (18 days)").put("kind", "al").put("days", 18));
            records.add("leave_entitlements", new JSONObject().put("value", 3).put("display", "Statutory sick leave (2-4 days a month)").put("kind", "sl").put("days", 24));
            int year = LocalDate.now().getYear();
            records.add("leave_balances", new JSONObject().put("empl_id", 61).put("year", year).put("leave_type_id", 41).put("open_bal", 3).put("taken", 4));
            records.add("leave_balances", new JSONObject().put("empl_id", 61).put("year", year).put("leave_type_id", 42).put("open_bal", 0).put("taken", 2));
            records.add("leave_balances", new JSONObject().put("empl_id", 61).put("year", year - 1).put("leave_type_id", 41).put("open_bal", 1).put("taken", 8));
            for (JSONObject employee : records.table("employees")) {
                JSONObject job = current(employee);
                if (job != null && !job.has("al_entitlement_id")) job.put("al_entitlement_id", 1).put("sl_entitlement_id", 3);
                if (!employee.has("created_at")) employee.put("created_at", firstJobDate(employee) + " 09:00:00");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    //region Employees

    /** ?search (code, names, email or phone containing it, any case), page (-1: the first). */
    private Reply search(Call call) throws JSONException {
        String text = call.text("search") == null ? "" : call.text("search").toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject employee : Records.of(call).table("employees")) {
            for (String key : new String[]{"code", "display_name", "name_en", "name_tc", "email", "phone"}) {
                if (employee.optString(key).toLowerCase().contains(text)) {
                    found.add(employee);
                    break;
                }
            }
        }
        int lastPage = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = call.params().optInt("page", -1) < 1 ? 1 : call.params().optInt("page");
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            rows.put(view(call, found.get(i)));
        }
        return Reply.ok("data", new JSONObject().put("current_page", page).put("last_page", lastPage)
                .put("per_page", PAGE_SIZE).put("total", found.size()).put("data", rows));
    }

    /** data {payment_method, leave_entitlements}; employee_cap: no more employees on this plan. */
    private Reply setting(Call call) throws JSONException {
        Records records = Records.of(call);
        return Reply.ok("data", new JSONObject().put("payment_method", new JSONArray(records.table("payment_methods")))
                        .put("leave_entitlements", new JSONArray(records.table("leave_entitlements"))),
                "employee_cap", capReached(call));
    }

    /** ?id. data {empl {..., employee_non_current_jobs, employee_stores}, stores}. */
    private Reply get(Call call) throws JSONException {
        JSONObject employee = Records.of(call).find("employees", call.params().optInt("id"));
        if (employee == null) return Reply.error(404, "The employee is not found.");
        JSONObject empl = view(call, employee);
        JSONArray others = new JSONArray();
        JSONObject current = current(employee);
        for (JSONObject job : list(employee, "jobs")) if (job != current) others.put(job);
        empl.put("employee_non_current_jobs", others).put("employee_stores", employee.optJSONArray("stores"));
        return Reply.ok("data", new JSONObject().put("empl", empl).put("stores", new JSONArray(Records.of(call).table("stores"))));
    }

    /** The EmployeeSearch fields; the editable ones are taken. code and display_name are required. */
    private Reply edit(Call call) throws JSONException {
        JSONObject employee = Records.of(call).find("employees", call.params().optInt("id"));
        if (employee == null) return Reply.error(404, "The employee is not found.");
        Map<String, List<String>> problems = check(call, call.params(), employee.getInt("id"));
        if (!problems.isEmpty()) return Reply.invalid(problems);
        for (String key : EDITABLE) employee.put(key, text(call.params(), key));
        employee.put("localized_name", localized(call, employee)).put("updated_at", State.now())
                .put("lock_version", employee.optInt("lock_version") + 1);
        return Reply.ok("data", view(call, employee));
    }

    /**
     * The app's reflected EmployeeSearch with current_job {empl_eff_date, position, job_nature,
     * rate_of_pay, pay_amount}; null values come as "". Problems come back with HTTP 200, as the
     * app reads them from the body of a success.
     */
    private Reply create(Call call) throws JSONException {
        JSONObject params = call.params();
        if (capReached(call)) return Reply.error(200, "You have reached the maximum number of employees of your plan.");
        Map<String, List<String>> problems = check(call, params, 0);
        if (!problems.isEmpty()) return Reply.invalid(problems);
        JSONObject employee = new JSONObject();
        for (String key : EDITABLE) employee.put(key, text(params, key));
        employee.put("localized_name", localized(call, employee)).put("status", "active")
                .put("created_at", State.now()).put("updated_at", State.now());
        Records.of(call).add("employees", employee);
        JSONObject sent = params.optJSONObject("current_job") == null ? new JSONObject() : params.optJSONObject("current_job");
        JSONObject job = new JSONObject().put("id", Records.of(call).nextId()).put("empl_id", employee.getInt("id")).put("is_current_job", 1);
        for (String key : CREATED_JOB) job.put(key, text(sent, key));
        if (job.isNull("empl_eff_date")) job.put("empl_eff_date", LocalDate.now().toString());
        if (!job.isNull("pay_amount")) job.put("pay_amount", Double.parseDouble(job.getString("pay_amount")));
        employee.put("jobs", new JSONArray().put(job)).put("stores", new JSONArray());
        return Reply.ok("data", view(call, employee));
    }

    /** {photo: JPEG Base64}: must be an image; kept as a company file. data: its full URL. */
    private Reply checkPhoto(Call call) throws JSONException {
        byte[] photo = image(call.text("photo"));
        if (photo == null) return Reply.invalid("photo", "The photo must be an image.");
        String path = store(call, "employees/checked/", photo);
        String base = call.company() != null ? call.company().baseUrl() : "https://rosterapp.example";
        return Reply.ok("data", base + "/api/mobile/manager/v1/storage/" + path);
    }

    /** {empl_id, photo: JPEG Base64}: the employee's new photo. photo: its storage path. */
    private Reply updatePhoto(Call call) throws JSONException {
        JSONObject employee = Records.of(call).find("employees", call.params().optInt("empl_id"));
        if (employee == null) return Reply.error(404, "The employee is not found.");
        byte[] photo = image(call.text("photo"));
        if (photo == null) return Reply.invalid("photo", "The photo must be an image.");
        String path = store(call, "employees/" + employee.getInt("id") + "/", photo);
        employee.put("photo", path);
        return Reply.ok("photo", path);
    }

    /** {empl_id, username, password}: the employee's login to the staff app, unique username, password of 6 or more. */
    private Reply mobileLogin(Call call) throws JSONException {
        JSONObject employee = Records.of(call).find("employees", call.params().optInt("empl_id"));
        if (employee == null) return Reply.error(404, "The employee is not found.");
        Map<String, List<String>> problems = new LinkedHashMap<>();
        String username = call.text("username");
        String password = call.params().optString("password");
        if (username == null) problems.put("username", List.of("The username field is required."));
        else for (JSONObject other : Records.of(call).table("employees")) {
            if (other != employee && username.equals(other.optString("username"))) problems.put("username", List.of("The username has already been taken."));
        }
        if (password.length() < 6) problems.put("password", List.of("The password must be at least 6 characters."));
        if (!problems.isEmpty()) return Reply.invalid(problems);
        employee.put("username", username).put("password", password);
        return Reply.ok();
    }

    /** {empl_id, stores: {storeId: {enabled, store_post_id, effective_date, end_date}}}: the enabled ones replace the assignments. */
    private Reply storeAssignment(Call call) throws JSONException {
        Records records = Records.of(call);
        JSONObject employee = records.find("employees", call.params().optInt("empl_id"));
        if (employee == null) return Reply.error(404, "The employee is not found.");
        JSONObject sent = call.params().optJSONObject("stores");
        if (sent == null) return Reply.invalid("stores", "The stores field is required.");
        JSONArray assignments = new JSONArray();
        for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject one = sent.getJSONObject(key);
            if (one.optInt("enabled") != 1) continue;
            JSONObject store = records.find("stores", Integer.parseInt(key));
            if (store == null) return Reply.error(422, "The store is not found.");
            boolean position = false;
            for (JSONObject post : list(store, "positions")) position |= post.optInt("id") == one.optInt("store_post_id");
            if (!position) return Reply.error(422, "The position does not belong to " + store.optString("name_en") + ".");
            String from = text(one, "effective_date");
            Object to = text(one, "end_date");
            if (from == null) return Reply.error(422, "The effective date of " + store.optString("name_en") + " is required.");
            if (to != null && to.toString().compareTo(from) < 0) {
                return Reply.error(422, "The end date of " + store.optString("name_en") + " must be on or after its effective date.");
            }
            assignments.put(new JSONObject().put("store_id", store.getInt("id")).put("store_post_id", one.getInt("store_post_id"))
                    .put("effective_date", from).put("end_date", to));
        }
        employee.put("stores", assignments);
        return Reply.ok();
    }
    //endregion

    //region Jobs

    /** {empl_id, job}: a new job of the employee; position is required. */
    private Reply createJob(Call call) throws JSONException {
        JSONObject employee = Records.of(call).find("employees", call.params().optInt("empl_id"));
        if (employee == null) return Reply.error(404, "The employee is not found.");
        JSONObject job = call.params().optJSONObject("job");
        if (job == null || text(job, "position") == null) return Reply.invalid("position", "The position field is required.");
        job.put("id", Records.of(call).nextId()).put("empl_id", employee.getInt("id"))
                .put("is_current_job", current(employee) == null ? 1 : 0);
        employee.getJSONArray("jobs").put(job);
        return Reply.ok("data", job);
    }

    /** {empl_id, job_id, job}: the job's fields replaced by those sent; position is required. */
    private Reply editJob(Call call) throws JSONException {
        JSONObject employee = Records.of(call).find("employees", call.params().optInt("empl_id"));
        JSONObject job = employee == null ? null : job(employee, call.params().optInt("job_id"));
        if (job == null) return Reply.error(404, "The job is not found.");
        JSONObject sent = call.params().optJSONObject("job");
        if (sent == null || text(sent, "position") == null) return Reply.invalid("position", "The position field is required.");
        for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("id") && !key.equals("empl_id") && !key.equals("is_current_job")) job.put(key, sent.get(key));
        }
        return Reply.ok("data", job);
    }

    /**
     * {empl_id, job {id, resignation_date, termination_date}}: at least one date; termination not
     * before resignation. A job terminated by today is no longer current.
     */
    private Reply resign(Call call) throws JSONException {
        JSONObject employee = Records.of(call).find("employees", call.params().optInt("empl_id"));
        JSONObject sent = call.params().optJSONObject("job");
        JSONObject job = employee == null || sent == null ? null : job(employee, sent.optInt("id"));
        if (job == null) return Reply.error(404, "The job is not found.");
        String resignation = text(sent, "resignation_date");
        String termination = text(sent, "termination_date");
        if (resignation == null && termination == null) return Reply.error(422, "A resignation or termination date is required.");
        if (resignation != null && termination != null && termination.compareTo(resignation) < 0) {
            return Reply.error(422, "The termination date must be on or after the resignation date.");
        }
        job.put("resignation_date", resignation).put("termination_date", termination);
        if (termination != null && termination.compareTo(LocalDate.now().toString()) <= 0) job.put("is_current_job", 0);
        return Reply.ok("data", job);
    }

    /**
     * ?empl_id, year. data {bals: one per enabled annual / sick leave type {open_bal, entitlement
     * (days of the current job's entitlement), taken (recorded plus confirmed leave rosters of the
     * year), leave_type}, years: the first job's year to this year and any year with a balance}.
     */
    private Reply leaveBalance(Call call) throws JSONException {
        Records records = Records.of(call);
        JSONObject employee = records.find("employees", call.params().optInt("empl_id"));
        if (employee == null) return Reply.error(404, "The employee is not found.");
        int id = employee.getInt("id");
        int year = call.params().optInt("year", LocalDate.now().getYear());
        JSONObject job = current(employee);
        JSONArray bals = new JSONArray();
        for (JSONObject type : records.table("leave_types")) {
            boolean annual = type.optInt("is_annual_leave") == 1, sick = type.optInt("is_sick_leave") == 1;
            if (type.optInt("is_enabled") != 1 || !(annual || sick)) continue;
            double open = 0, taken = 0;
            for (JSONObject bal : records.where("leave_balances", b -> b.optInt("empl_id") == id && b.optInt("year") == year
                    && b.optInt("leave_type_id") == type.optInt("id"))) {
                open += bal.optDouble("open_bal", 0);
                taken += bal.optDouble("taken", 0);
            }
            for (JSONObject roster : records.where("rosters", r -> r.optInt("empl_id") == id && "leave".equals(r.optString("type"))
                    && "confirmed".equals(r.optString("status")) && r.optInt("leave_type_id") == type.optInt("id")
                    && r.optString("date").startsWith(year + "-"))) {
                taken += roster.optDouble("leave_count", 1);
            }
            double entitlement = entitlement(records, job, annual ? "al_entitlement_id" : "sl_entitlement_id");
            JSONObject leaveType = new JSONObject(type.toString()).put("is_enabled", true).put("is_annual_leave", annual).put("is_sick_leave", sick);
            bals.put(new JSONObject().put("leave_type_id", type.getInt("id")).put("year", year).put("open_bal", open)
                    .put("entitlement", entitlement).put("taken", taken).put("leave_type", leaveType));
        }
        TreeSet<Integer> years = new TreeSet<>();
        for (int y = Integer.parseInt(firstJobDate(employee).substring(0, 4)); y <= LocalDate.now().getYear(); y++) years.add(y);
        for (JSONObject bal : records.where("leave_balances", b -> b.optInt("empl_id") == id)) years.add(bal.optInt("year"));
        return Reply.ok("data", new JSONObject().put("bals", bals).put("years", new JSONArray(years)));
    }
    //endregion

    //region Helpers

    /** An employee as the app reads it: its fields with current_job and the stores it is assigned to, without jobs and password. */
    private static JSONObject view(Call call, JSONObject employee) throws JSONException {
        JSONObject view = new JSONObject(employee.toString()).put("comp_id", call.home().id)
                .put("lock_version", employee.optInt("lock_version"));
        view.remove("jobs");
        view.remove("password");
        view.put("current_job", current(employee) == null ? JSONObject.NULL : current(employee));
        JSONArray stores = new JSONArray();
        String today = LocalDate.now().toString();
        for (JSONObject assignment : list(employee, "stores")) {
            JSONObject store = Records.of(call).find("stores", assignment.optInt("store_id"));
            String end = text(assignment, "end_date");
            if (store != null && (end == null || end.compareTo(today) >= 0)) stores.put(store);
        }
        return view.put("stores", stores);
    }

    /** The days of the job's leave entitlement held in that field ("al_entitlement_id" or "sl_entitlement_id"), 0 without one. */
    static double entitlement(Records records, JSONObject job, String field) {
        int held = job == null ? 0 : job.optInt(field);
        double days = 0;
        for (JSONObject entitled : records.where("leave_entitlements", e -> e.optInt("value") == held)) days = entitled.optDouble("days", 0);
        return days;
    }

    /** The job marked current, or null. */
    static JSONObject current(JSONObject employee) {
        for (JSONObject job : list(employee, "jobs")) if (job.optInt("is_current_job") == 1 || job.optBoolean("is_current_job")) return job;
        return null;
    }

    private static JSONObject job(JSONObject employee, int id) {
        for (JSONObject job : list(employee, "jobs")) if (job.optInt("id") == id) return job;
        return null;
    }

    private static String firstJobDate(JSONObject employee) {
        String first = LocalDate.now().toString();
        for (JSONObject job : list(employee, "jobs")) {
            String date = text(job, "empl_eff_date");
            if (date != null && date.compareTo(first) < 0) first = date;
        }
        return first;
    }

    private static List<JSONObject> list(JSONObject row, String key) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = row.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) rows.add(array.optJSONObject(i));
        return rows;
    }

    /** code and display_name required, code unique within the company. */
    private static Map<String, List<String>> check(Call call, JSONObject params, int id) {
        Map<String, List<String>> problems = new LinkedHashMap<>();
        String code = text(params, "code");
        if (code == null) problems.put("code", List.of("The code field is required."));
        else for (JSONObject other : Records.of(call).table("employees")) {
            if (other.optInt("id") != id && code.equalsIgnoreCase(other.optString("code"))) problems.put("code", List.of("The code has already been taken."));
        }
        if (text(params, "display_name") == null) problems.put("display_name", List.of("The display name field is required."));
        return problems;
    }

    private static Object localized(Call call, JSONObject employee) {
        String name = text(employee, call.account().lang.startsWith("zh") ? "name_tc" : "name_en");
        return name != null ? name : employee.opt("display_name");
    }

    private static boolean capReached(Call call) {
        return !"enterprise".equals(call.account().plan) && Records.of(call).table("employees").size() >= EMPLOYEE_CAP;
    }

    /** The decoded image, or null when it is not one. */
    private static byte[] image(String base64) {
        try {
            byte[] bytes = Base64.getDecoder().decode(base64 == null ? "" : base64);
            return bytes.length > 0 && ImageIO.read(new ByteArrayInputStream(bytes)) != null ? bytes : null;
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    private static String store(Call call, String folder, byte[] photo) {
        Company company = call.home();
        String path = folder + (company.files.size() + 1) + ".jpg";
        company.files.put(path, new Company.StoredFile("image/jpeg", photo));
        return path;
    }
    //endregion
}
