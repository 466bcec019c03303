// Stand-in of the app's server: the timesheet endpoints (store day, employee range, one entry,
// create and edit), computed from the rosters, the timeclocks and the timesheet rows.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * timesheet/highlight/date, timesheet/highlight/employee, timesheet/get, timesheet/create,
 * timesheet/edit. Tables: "rosters" (shared; confirmed shift and leave rows are the planned
 * entries), "timeclocks" {empl_id, store_id, date, datetime, method, lat, lng, photo} and
 * "timesheets" {roster_id (null: unplanned), empl_id, store_id, date, actual_*_timeclock_id, adj_*,
 * is_invalid, lock_version}. An entry's id is its roster's id, or its own for an unplanned one;
 * a planned entry without a timesheet row takes the day's first and last timeclocks as actual.
 */
final class TimesheetApi implements Server.Api {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern TIME = Pattern.compile("^([01]\\d|2[0-3]):[0-5]\\d$");
    private static final List<String> GROUPS = List.of("absent", "late", "early_leave", "late_n_early_leave",
            "unplanned_shift", "unplanned_leave", "late_n_working", "missing");
    private static final Map<String, String> COLORS = Map.ofEntries(Map.entry("on_time", "#43A047"),
            Map.entry("late", "#FB8C00"), Map.entry("early_leave", "#FDD835"), Map.entry("late_n_early_leave", "#F4511E"),
            Map.entry("late_n_working", "#FB8C00"), Map.entry("absent", "#E53935"), Map.entry("missing", "#8E24AA"),
            Map.entry("unplanned_shift", "#1E88E5"), Map.entry("unplanned_leave", "#00897B"),
            Map.entry("not_started", "#9E9E9E"), Map.entry("leave", "#3949AB"), Map.entry("invalid", "#757575"));
    /** Fields of a timesheet row the app sends back on create and edit. */
    private static final List<String> EDITABLE = List.of("actual_start_timeclock_id", "actual_end_timeclock_id",
            "adj_store_shift_id", "adj_ot_hrs", "adj_leave_type_id", "adj_leave_meridiem", "adj_leave_count",
            "adj_late_mins", "adj_early_leave_mins");

    @Override
    public void routes(Server server) {
        server.route("GET", "timesheet/highlight/date", this::byDate);
        server.route("GET", "timesheet/highlight/employee", this::byEmployee);
        server.route("GET", "timesheet/get", this::get);
        server.route("POST", "timesheet/create", call -> save(call, null));
        server.route("POST", "timesheet/edit", this::edit);
    }

    /**
     * Harbour, Central: yesterday Chris's morning shift clocked 07:12 to 15:02 (late), Dana's
     * evening shift with no timeclock (absent), Eric on annual leave; the day before, Chris's
     * morning shift clocked 07:00 to 14:00 (early leave).
     */
    @Override
    public void seed(State state) {
        try {
            Company harbour = state.companies.get("harbour");
            Records r = harbour.records;
            LocalDate y = LocalDate.now().minusDays(1), y2 = y.minusDays(1);
            int chris = shift(r, 61, y, 31, "07:00", "15:00");
            shift(r, 62, y, 32, "15:00", "23:00");
            r.add("rosters", roster(63, y, "leave").put("leave_type_id", 41).put("leave_meridiem", "fd").put("leave_count", 1)
                    .put("start", y + " 00:00:00").put("end", y + " 23:59:00"));
            shift(r, 61, y2, 31, "07:00", "15:00");
            clock(r, 61, y, "07:12:00", "qr_code", "timeclocks/chris-in.png");
            clock(r, 61, y, "15:02:00", "beacon", null);
            clock(r, 61, y2, "07:00:00", "wifi", null);
            clock(r, 61, y2, "14:00:00", "wifi", null);
            harbour.files.put("timeclocks/chris-in.png", new Company.StoredFile("image/png", photo()));
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject roster(int empl, LocalDate date, String type) throws JSONException {
        return new JSONObject().put("empl_id", empl).put("store_id", 1).put("date", date.toString())
                .put("status", "confirmed").put("type", type).put("is_unava", 0);
    }

    private static int shift(Records r, int empl, LocalDate date, int shiftId, String start, String end) throws JSONException {
        return r.add("rosters", roster(empl, date, "shift").put("store_shift_id", shiftId)
                .put("start", date + " " + start + ":00").put("end", date + " " + end + ":00")
                .put("duration_hrs", 8).put("duration_mins", 480).put("ot_hrs", 0)).getInt("id");
    }

    private static void clock(Records r, int empl, LocalDate date, String time, String method, String photo) throws JSONException {
        r.add("timeclocks", new JSONObject().put("empl_id", empl).put("store_id", 1).put("date", date.toString())
                .put("datetime", date + " " + time).put("method", method).put("lat", 22.2819).put("lng", 114.1582)
                .put("photo", photo == null ? JSONObject.NULL : photo).put("is_in_store", 1));
    }

    private static byte[] photo() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    //region Endpoints

    /** ?date (default today), store_id (0: the first store): the store's day. */
    private Reply byDate(Call call) throws JSONException {
        Records r = Records.of(call);
        LocalDate day = call.text("date") == null ? LocalDate.now() : LocalDate.parse(call.text("date"));
        JSONObject store = store(r, call.params().optInt("store_id"));
        int storeId = store.getInt("id");
        JSONObject groups = new JSONObject();
        for (String group : GROUPS) groups.put(group, new JSONArray());
        JSONObject leaveStats = new JSONObject(), shiftStats = new JSONObject();
        for (JSONObject type : r.table("leave_types")) {
            leaveStats.put(type.getString("id"), new JSONObject().put("leave_type", type).put("employees", new JSONArray()));
        }
        for (JSONObject shift : r.where("shifts", s -> s.optInt("store_id") == storeId)) {
            shiftStats.put(shift.getString("id"), new JSONObject().put("store_shift", shift).put("employees", new JSONArray()));
        }
        JSONArray employees = new JSONArray();
        for (JSONObject employee : employees(r, storeId)) {
            employees.put(employee);
            for (JSONObject entry : entries(r, employee.getInt("id"), day.toString())) {
                if (entry.optInt("store_id") != storeId) continue;
                JSONArray ids = groups.optJSONArray(entry.getString("shift_status"));
                if (ids != null && !ids.toString().contains(employee.getString("id"))) ids.put(employee.getInt("id"));
                String leave = leaveTypeOf(entry), shift = shiftOf(entry);
                if (leave != null && leaveStats.has(leave)) leaveStats.getJSONObject(leave).getJSONArray("employees").put(entry);
                if (shift != null && shiftStats.has(shift)) shiftStats.getJSONObject(shift).getJSONArray("employees").put(entry);
            }
        }
        LocalDate first = day.withDayOfMonth(1);
        return Reply.ok("data", new JSONObject().put("date", day.toString())
                .put("dates", dates(first, day.withDayOfMonth(day.lengthOfMonth())))
                .put("start_date", first.toString()).put("end_date", day.withDayOfMonth(day.lengthOfMonth()).toString())
                .put("store_id", storeId).put("store", store).put("stores", new JSONArray(r.table("stores")))
                .put("leave_types", new JSONArray(r.table("leave_types")))
                .put("store_shifts", new JSONArray(r.where("shifts", s -> s.optInt("store_id") == storeId && !s.has("deleted_at"))))
                .put("employees", employees).put("highlighted_employees_grouped_by_status", groups)
                .put("leave_stats", leaveStats).put("shift_stats", shiftStats));
    }

    /**
     * ?start_date (default six days before today), end_date (default a week from the start),
     * store_id, empl_id (-1 or 0: the first store, the store's first employee). A start before the
     * employee's effective date fails with empl_eff_date.
     */
    private Reply byEmployee(Call call) throws JSONException {
        Records r = Records.of(call);
        JSONObject store = store(r, call.params().optInt("store_id"));
        List<JSONObject> employees = employees(r, store.getInt("id"));
        JSONObject employee = employees.get(0);
        for (JSONObject e : employees) if (e.getInt("id") == call.params().optInt("empl_id")) employee = e;
        String effective = employee.getJSONObject("current_job").getString("empl_eff_date");
        LocalDate start = call.text("start_date") == null ? LocalDate.now().minusDays(6) : LocalDate.parse(call.text("start_date"));
        LocalDate end = call.text("end_date") == null ? start.plusDays(6) : LocalDate.parse(call.text("end_date"));
        if (start.toString().compareTo(effective) < 0) {
            JSONObject body = new JSONObject().put("status", "error").put("empl_eff_date", effective)
                    .put("message", "The start date must be on or after the employee's effective date " + effective + ".");
            return Reply.json(422, body);
        }
        if (end.isBefore(start)) end = start;
        JSONObject byDate = new JSONObject(), leaveStats = new JSONObject(), shiftChart = new JSONObject(), shifts = new JSONObject();
        for (JSONObject type : r.table("leave_types")) leaveStats.put(type.getString("id"), 0.0);
        for (JSONObject s : r.table("stores")) {
            shifts.put(s.getString("id"), new JSONArray(r.where("shifts", shift -> shift.optInt("store_id") == s.optInt("id") && !shift.has("deleted_at"))));
        }
        for (JSONObject shift : r.table("shifts")) shiftChart.put(shift.getString("id"), 0);
        double hours = 0;
        int taken = 0;
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            JSONArray list = new JSONArray();
            for (JSONObject entry : entries(r, employee.getInt("id"), d.toString())) {
                list.put(entry);
                String leave = leaveTypeOf(entry), shift = shiftOf(entry);
                if (leave != null) leaveStats.put(leave, leaveStats.getDouble(leave)
                        + entry.optDouble(entry.has("adj_leave_type_id") ? "adj_leave_count" : "leave_count", 1));
                double worked = entry.optDouble("adj_total_hrs", entry.optDouble("actual_total_hrs", 0));
                if (shift != null && worked > 0 && !"invalid".equals(entry.getString("shift_status"))) {
                    hours += worked;
                    taken++;
                    shiftChart.put(shift, shiftChart.optInt(shift) + 1);
                }
            }
            byDate.put(d.toString(), list);
        }
        return Reply.ok("data", new JSONObject().put("dates", dates(start, end))
                .put("start_date", start.toString()).put("end_date", end.toString())
                .put("store", store).put("stores", new JSONArray(r.table("stores")))
                .put("leave_types", new JSONArray(r.table("leave_types"))).put("shifts", shifts)
                .put("employee", employee).put("employees", new JSONArray(employees))
                .put("highlights", new JSONObject().put("total_working_hours", round(hours)).put("total_shift_taken", taken)
                        .put("leave_stats", leaveStats).put("shift_chart", shiftChart))
                .put("timesheets_by_date", byDate));
    }

    /** ?id: data {roster: the entry, timeclocks: the employee's timeclocks of that day}. */
    private Reply get(Call call) throws JSONException {
        Records r = Records.of(call);
        JSONObject entry = entry(r, call.params().optInt("id"));
        if (entry == null) return Reply.error(404, "The timesheet does not exist.");
        return Reply.ok("data", new JSONObject().put("roster", entry)
                .put("timeclocks", new JSONArray(clocks(r, entry.getInt("empl_id"), entry.getString("date")))));
    }

    /** The TimesheetRoster fields with id and lock_version: the entry's timesheet row becomes them. */
    private Reply edit(Call call) throws JSONException {
        Records r = Records.of(call);
        int id = call.params().optInt("id");
        JSONObject roster = r.find("rosters", id);
        JSONObject row = roster != null ? timesheetOf(r, id) : r.find("timesheets", id);
        if (roster == null && (row == null || !row.isNull("roster_id"))) return Reply.error(404, "The timesheet does not exist.");
        int version = row == null ? 0 : row.optInt("lock_version");
        if (call.params().optInt("lock_version", version) != version) {
            return Reply.error(409, "The timesheet has been changed by someone else. Please reload it.");
        }
        if (row == null) {
            row = new JSONObject().put("roster_id", id).put("empl_id", roster.getInt("empl_id"))
                    .put("store_id", roster.getInt("store_id")).put("date", roster.getString("date"));
        }
        return save(call, row);
    }
    //endregion

    //region Saving

    /**
     * Writes the sent fields into the row (a new unplanned one when row is null): a missing field
     * clears it. A new row needs empl_id, a date not before the employee's effective date, and an
     * adjusted shift or leave; adjusted times are "HH:mm".
     */
    private Reply save(Call call, JSONObject row) throws JSONException {
        Records r = Records.of(call);
        JSONObject p = call.params();
        Map<String, List<String>> problems = new LinkedHashMap<>();
        for (String key : List.of("adj_start", "adj_end")) {
            if (call.text(key) != null && !TIME.matcher(call.text(key)).matches()) {
                problems.put(key, List.of("The " + key.replace('_', ' ') + " does not match the format H:i."));
            }
        }
        if (row == null) {
            JSONObject employee = employee(r, p.optInt("empl_id"));
            if (employee == null) return Reply.error(422, "The employee does not exist.");
            String effective = employee.getJSONObject("current_job").getString("empl_eff_date");
            if (call.text("date") == null || call.text("date").compareTo(effective) < 0) {
                problems.put("date", List.of("The date must be on or after the employee's effective date " + effective + "."));
            }
            if (call.text("adj_store_shift_id") == null && call.text("adj_leave_type_id") == null) {
                problems.put("adj_store_shift_id", List.of("Choose a shift or a leave for the new timesheet."));
            }
            if (!problems.isEmpty()) return Reply.invalid(problems);
            JSONObject shift = r.find("shifts", p.optInt("adj_store_shift_id"));
            int store = shift != null ? shift.getInt("store_id") : employee.getJSONArray("store_ids").getInt(0);
            row = r.add("timesheets", new JSONObject().put("roster_id", JSONObject.NULL).put("empl_id", employee.getInt("id"))
                    .put("store_id", store).put("date", call.text("date")).put("lock_version", -1));
        }
        if (!problems.isEmpty()) return Reply.invalid(problems);
        for (String key : EDITABLE) row.put(key, p.has(key) ? p.get(key) : JSONObject.NULL);
        String date = row.getString("date");
        row.put("adj_start", call.text("adj_start") == null ? JSONObject.NULL : date + " " + call.text("adj_start") + ":00");
        String end = call.text("adj_end") == null ? null : date + " " + call.text("adj_end") + ":00";
        if (end != null && call.text("adj_start") != null && end.compareTo(row.getString("adj_start")) <= 0) {
            end = LocalDate.parse(date).plusDays(1) + end.substring(10);
        }
        row.put("adj_end", end == null ? JSONObject.NULL : end);
        Object invalid = p.opt("is_invalid");
        row.put("is_invalid", Boolean.TRUE.equals(invalid) || "1".equals(String.valueOf(invalid)) ? 1 : 0);
        row.put("lock_version", row.optInt("lock_version") + 1);
        if (!r.table("timesheets").contains(row)) r.add("timesheets", row);
        return Reply.ok();
    }
    //endregion

    //region Entries

    /** The employee's entries of a day: planned (confirmed shift or leave rosters), then unplanned. */
    private static List<JSONObject> entries(Records r, int empl, String date) throws JSONException {
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject roster : r.where("rosters", x -> x.optInt("empl_id") == empl && date.equals(x.optString("date"))
                && "confirmed".equals(x.optString("status")) && List.of("shift", "leave").contains(x.optString("type")))) {
            entries.add(entry(r, roster, timesheetOf(r, roster.getInt("id"))));
        }
        for (JSONObject row : r.where("timesheets", x -> x.isNull("roster_id") && x.optInt("empl_id") == empl && date.equals(x.optString("date")))) {
            entries.add(entry(r, null, row));
        }
        return entries;
    }

    private static JSONObject entry(Records r, int id) throws JSONException {
        JSONObject roster = r.find("rosters", id);
        if (roster != null) return entry(r, roster, timesheetOf(r, id));
        JSONObject row = r.find("timesheets", id);
        return row != null && row.isNull("roster_id") ? entry(r, null, row) : null;
    }

    private static JSONObject timesheetOf(Records r, int rosterId) {
        for (JSONObject row : r.table("timesheets")) if (row.optInt("roster_id", -1) == rosterId) return row;
        return null;
    }

    /** A TimesheetRoster as the app reads it, with its related objects, totals and status. */
    private static JSONObject entry(Records r, JSONObject roster, JSONObject row) throws JSONException {
        JSONObject e = new JSONObject();
        JSONObject source = roster != null ? roster : row;
        for (String key : List.of("empl_id", "store_id", "date")) e.put(key, source.get(key));
        e.put("id", source.getInt("id"));
        if (roster != null) {
            for (String key : List.of("type", "store_shift_id", "leave_type_id", "start", "end", "duration_hrs",
                    "duration_mins", "ot_hrs", "leave_meridiem", "leave_count")) e.putOpt(key, roster.opt(key));
        } else {
            e.put("type", row.isNull("adj_store_shift_id") ? "leave" : "shift");
        }
        List<JSONObject> clocks = clocks(r, e.getInt("empl_id"), e.getString("date"));
        if (row != null) {
            for (String key : EDITABLE) if (!row.isNull(key)) e.put(key, row.get(key));
            for (String key : List.of("adj_start", "adj_end")) if (!row.isNull(key)) e.put(key, row.get(key));
            e.put("is_invalid", row.optInt("is_invalid")).put("lock_version", row.optInt("lock_version"));
        } else {
            if (!clocks.isEmpty()) e.put("actual_start_timeclock_id", clocks.get(0).getInt("id"));
            if (clocks.size() > 1) e.put("actual_end_timeclock_id", clocks.get(clocks.size() - 1).getInt("id"));
            e.put("is_invalid", 0).put("lock_version", 0);
        }
        JSONObject in = r.find("timeclocks", e.optInt("actual_start_timeclock_id"));
        JSONObject out = r.find("timeclocks", e.optInt("actual_end_timeclock_id"));
        e.putOpt("start_timeclock", in).putOpt("end_timeclock", out);
        if (in != null && out != null) e.put("actual_total_hrs", hours(in.getString("datetime"), out.getString("datetime")));
        if (e.has("end") && out != null) {
            e.put("actual_late_mins", Math.max(0, minutes(e.getString("start"), in == null ? e.getString("start") : in.getString("datetime"))));
            e.put("actual_early_leave_mins", Math.max(0, minutes(out.getString("datetime"), e.getString("end"))));
            e.put("actual_ot_hrs", Math.floor(Math.max(0, minutes(e.getString("end"), out.getString("datetime"))) / 30) / 2);
        }
        if (e.has("adj_start") && e.has("adj_end")) e.put("adj_total_hrs", hours(e.getString("adj_start"), e.getString("adj_end")));
        e.putOpt("store", r.find("stores", e.getInt("store_id")));
        e.putOpt("shift_type", r.find("shifts", e.optInt("store_shift_id")));
        e.putOpt("leave_type", r.find("leave_types", e.optInt("leave_type_id")));
        e.putOpt("adj_store_shift", r.find("shifts", e.optInt("adj_store_shift_id")));
        e.putOpt("adj_leave_type", r.find("leave_types", e.optInt("adj_leave_type_id")));
        String status = status(e, roster != null, in, out);
        return e.put("shift_status", status).put("shift_status_color", COLORS.get(status));
    }

    /**
     * invalid; an adjusted leave: unplanned_leave on a shift (or unplanned), leave on a leave;
     * unplanned, or an adjusted shift on a leave: unplanned_shift; a leave: leave; a shift by its
     * start (adjusted, else the start timeclock) and end against the scheduled times and now.
     */
    private static String status(JSONObject e, boolean planned, JSONObject in, JSONObject out) throws JSONException {
        if (e.getInt("is_invalid") == 1) return "invalid";
        boolean leave = "leave".equals(e.optString("type"));
        if (e.has("adj_leave_type_id")) return planned && leave ? "leave" : "unplanned_leave";
        if (!planned || (leave && (e.has("adj_store_shift_id") || e.has("adj_start")))) return "unplanned_shift";
        if (leave) return "leave";
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime start = LocalDateTime.parse(e.getString("start"), STAMP), end = LocalDateTime.parse(e.getString("end"), STAMP);
        String from = e.has("adj_start") ? e.getString("adj_start") : in == null ? null : in.getString("datetime");
        String to = e.has("adj_end") ? e.getString("adj_end") : out == null ? null : out.getString("datetime");
        if (from == null) return now.isBefore(start) ? "not_started" : now.isBefore(end) ? "late" : "absent";
        boolean late = LocalDateTime.parse(from, STAMP).isAfter(start);
        if (to == null) return now.isBefore(end) ? (late ? "late_n_working" : "on_time") : "missing";
        boolean early = LocalDateTime.parse(to, STAMP).isBefore(end);
        return late && early ? "late_n_early_leave" : late ? "late" : early ? "early_leave" : "on_time";
    }

    /** The leave type id an entry counts under (adjusted first), or null for a shift. */
    private static String leaveTypeOf(JSONObject e) {
        if (e.has("adj_leave_type_id")) return e.optString("adj_leave_type_id");
        return "leave".equals(e.optString("type")) && !e.optString("shift_status").equals("unplanned_shift") ? e.optString("leave_type_id", null) : null;
    }

    /** The shift id an entry counts under (adjusted first), or null for a leave. */
    private static String shiftOf(JSONObject e) {
        if (e.has("adj_leave_type_id")) return null;
        if (e.has("adj_store_shift_id")) return e.optString("adj_store_shift_id");
        return "shift".equals(e.optString("type")) ? e.optString("store_shift_id", null) : null;
    }
    //endregion

    //region Lookups

    private static JSONObject store(Records r, int id) {
        JSONObject store = r.find("stores", id);
        return store != null ? store : r.table("stores").get(0);
    }

    /** The store's employees as EmployeeSearch reads them (with current_job). */
    private static List<JSONObject> employees(Records r, int storeId) throws JSONException {
        List<JSONObject> employees = new ArrayList<>();
        for (JSONObject row : r.table("employees")) {
            JSONObject employee = employee(r, row.getInt("id"));
            JSONArray stores = employee.getJSONArray("store_ids");
            for (int i = 0; i < stores.length(); i++) if (stores.getInt(i) == storeId) employees.add(employee);
        }
        return employees;
    }

    private static JSONObject employee(Records r, int id) throws JSONException {
        JSONObject row = r.find("employees", id);
        if (row == null) return null;
        JSONObject employee = new JSONObject();
        for (String key : List.of("id", "code", "display_name", "name_en", "name_tc", "localized_name", "photo")) {
            employee.putOpt(key, row.opt(key));
        }
        JSONArray stores = row.optJSONArray("stores"), ids = new JSONArray();
        employee.putOpt("current_job", EmployeeApi.current(row));
        for (int i = 0; stores != null && i < stores.length(); i++) ids.put(stores.getJSONObject(i).getInt("store_id"));
        return employee.put("store_ids", ids);
    }

    private static List<JSONObject> clocks(Records r, int empl, String date) {
        List<JSONObject> clocks = r.where("timeclocks", c -> c.optInt("empl_id") == empl && date.equals(c.optString("date")));
        clocks.sort((a, b) -> a.optString("datetime").compareTo(b.optString("datetime")));
        return clocks;
    }

    private static JSONArray dates(LocalDate start, LocalDate end) throws JSONException {
        JSONArray dates = new JSONArray();
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            dates.put(new JSONObject().put("date", d.toString()).put("day", d.getDayOfMonth())
                    .put("weekday", d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US))
                    .put("is_sat", d.getDayOfWeek().getValue() == 6).put("is_sun", d.getDayOfWeek().getValue() == 7));
        }
        return dates;
    }

    private static long minutes(String from, String to) {
        return Duration.between(LocalDateTime.parse(from, STAMP), LocalDateTime.parse(to, STAMP)).toMinutes();
    }

    private static double hours(String from, String to) {
        return round(minutes(from, to) / 60.0);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
    //endregion
}
