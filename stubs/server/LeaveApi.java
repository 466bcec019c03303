// Stand-in of the app's server: the leave applications of a company's employees, as the leave tab
// lists, counts and decides them.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;

/**
 * leave/get (pages of applications, newest leave first, with the statuses), leave/summary (the
 * pending applications per leave type), leave/approve, leave/reject, leave/cancel ({"id"}).
 * Tables: "leave_apps" {id, empl_id, leave_type_id, ref_num, mode, fr_date, fr_duration, to_date,
 * to_duration, timeoff_before_after, timeoff_hrs, total_days, total_hrs, status, remarks,
 * approved/rejected/cancelled_by/_at} and "leave_statuses" {value, display_en, display_tc,
 * order_seq, has_others, color}; employees and leave types are the shared tables.
 */
final class LeaveApi implements Server.Api {
    static final int PER_PAGE = 5;

    @Override
    public void routes(Server server) {
        server.route("GET", "leave/get", this::list);
        server.route("GET", "leave/summary", this::summary);
        server.route("POST", "leave/approve", call -> decide(call, "approved", "pending"));
        server.route("POST", "leave/reject", call -> decide(call, "rejected", "pending"));
        server.route("POST", "leave/cancel", call -> decide(call, "cancelled", "pending", "approved", "rejected"));
    }

    /** Harbour Cafe: four statuses and seven applications of its employees, two of them decided, one cancelled. */
    @Override
    public void seed(State state) {
        Records records = state.companies.get("harbour").records;
        try {
            status(records, "pending", "Pending", "待批核", 1, "#FB8C00");
            status(records, "approved", "Approved", "已批核", 2, "#43A047");
            status(records, "rejected", "Rejected", "已拒絕", 3, "#E53935");
            status(records, "cancelled", "Cancelled", "已取消", 4, "#9E9E9E");
            app(records, 1001, 61, 41, "2027-01-04", "2027-01-06", 3, "pending");
            app(records, 1002, 62, 42, "2026-12-21", "2026-12-21", 1, "pending");
            app(records, 1003, 63, 46, "2026-12-18", "2026-12-18", 0, "pending")
                    .put("mode", "time_off").put("timeoff_before_after", "before").put("timeoff_hrs", 2).put("total_hrs", 2);
            app(records, 1004, 64, 41, "2026-12-28", "2026-12-29", 2, "approved")
                    .put("approved_by", "Anna Lee").put("approved_at", "2026-12-01 10:00:00");
            app(records, 1005, 61, 45, "2026-11-20", "2026-11-20", 0.5, "rejected")
                    .put("fr_duration", "am").put("to_duration", "am")
                    .put("rejected_by", "Anna Lee").put("rejected_at", "2026-11-02 10:00:00");
            app(records, 1006, 62, 41, "2026-11-10", "2026-11-12", 3, "cancelled")
                    .put("cancelled_by", "Anna Lee").put("cancelled_at", "2026-11-01 10:00:00");
            app(records, 1007, 63, 42, "2026-10-05", "2026-10-05", 1, "approved")
                    .put("approved_by", "Anna Lee").put("approved_at", "2026-10-06 09:00:00");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void status(Records records, String value, String en, String tc, int order, String color) throws JSONException {
        records.table("leave_statuses").add(new JSONObject().put("value", value).put("display_en", en).put("display_tc", tc)
                .put("order_seq", order).put("has_others", 0).put("color", color));
    }

    private static JSONObject app(Records records, int refNum, int employee, int leaveType, String from, String to,
                                  double days, String status) throws JSONException {
        return records.add("leave_apps", new JSONObject().put("empl_id", employee).put("leave_type_id", leaveType)
                .put("ref_num", String.valueOf(refNum)).put("mode", "day").put("fr_date", from).put("fr_duration", "fd")
                .put("to_date", to).put("to_duration", "fd").put("total_days", days).put("total_hrs", 0)
                .put("status", status).put("remarks", JSONObject.NULL).put("created_at", "2026-09-01 09:00:00"));
    }

    /** {page}: data.leaves {current_page, data, next_page_url (null on the last page)}, data.statuses. */
    private Reply list(Call call) throws JSONException {
        Records records = Records.of(call);
        List<JSONObject> apps = records.where("leave_apps", row -> true);
        apps.sort(Comparator.comparing((JSONObject row) -> row.optString("fr_date")).thenComparing(row -> row.optInt("id")).reversed());
        int page = Math.max(1, call.params().optInt("page", 1));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(apps.size(), page * PER_PAGE); i++) rows.put(view(call, records, apps.get(i)));
        boolean more = page * PER_PAGE < apps.size();
        String base = call.company() != null ? call.company().baseUrl() : "https://rosterapp.example";
        JSONObject leaves = new JSONObject().put("current_page", page).put("data", rows)
                .put("next_page_url", more ? base + "/api/mobile/manager/v1/leave/get?page=" + (page + 1) : JSONObject.NULL);
        JSONArray statuses = new JSONArray();
        for (JSONObject status : records.table("leave_statuses")) {
            statuses.put(new JSONObject(status.toString()).put("display", localized(call, status, "display_en", "display_tc")));
        }
        return Reply.ok("data", new JSONObject().put("leaves", leaves).put("statuses", statuses));
    }

    /** data: every enabled leave type with bal = its pending applications. */
    private Reply summary(Call call) throws JSONException {
        Records records = Records.of(call);
        JSONArray types = new JSONArray();
        for (JSONObject type : records.where("leave_types", row -> row.optInt("is_enabled") == 1)) {
            int pending = records.where("leave_apps", row -> row.optInt("leave_type_id") == type.optInt("id")
                    && row.optString("status").equals("pending")).size();
            types.put(leaveType(call, type).put("bal", pending));
        }
        return Reply.ok("data", types);
    }

    /** {id}: moves an application in one of the from statuses to status; data: the application. */
    private Reply decide(Call call, String status, String... from) throws JSONException {
        Records records = Records.of(call);
        JSONObject app = records.find("leave_apps", call.params().optInt("id"));
        if (app == null) return Reply.error(404, "The leave application does not exist.");
        if (!List.of(from).contains(app.optString("status"))) {
            return Reply.error(200, "The leave application is already " + app.optString("status") + ".");
        }
        app.put("status", status).put(status + "_by", call.account().name).put(status + "_at", State.now());
        return Reply.ok("data", view(call, records, app));
    }

    /** An application as the app reads it: with its status colour and text, employee and leave type. */
    private static JSONObject view(Call call, Records records, JSONObject app) throws JSONException {
        JSONObject row = new JSONObject(app.toString());
        for (JSONObject status : records.table("leave_statuses")) {
            if (status.optString("value").equals(app.optString("status"))) {
                row.put("status_color", status.optString("color")).put("localized_status", localized(call, status, "display_en", "display_tc"));
            }
        }
        JSONObject employee = records.find("employees", app.optInt("empl_id"));
        if (employee != null) {
            row.put("employee", new JSONObject().put("id", employee.optInt("id")).put("photo", employee.opt("photo"))
                    .put("display_name", employee.optString("display_name"))
                    .put("localized_name", localized(call, employee, "name_en", "name_tc")));
        }
        JSONObject type = records.find("leave_types", app.optInt("leave_type_id"));
        if (type != null) row.put("leave_type", leaveType(call, type));
        return row;
    }

    private static JSONObject leaveType(Call call, JSONObject type) throws JSONException {
        return new JSONObject(type.toString()).put("localized_name", localized(call, type, "name_en", "name_tc"));
    }

    /** The text in the account's language. */
    private static String localized(Call call, JSONObject row, String en, String tc) {
        return call.account().lang.startsWith("zh") ? row.optString(tc) : row.optString(en);
    }
}
