// Stand-in of the app's server: the roster grid endpoints (team roster, saving, confirming,
// removing and copying rosters, the store's shifts, the employees' names and positions).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * roster/team, roster/save, roster/save_batch, roster/save_batch_staff, roster/confirm,
 * roster/remove, shift/save, employee/save (bearer token). Rosters are rows of the "rosters" table:
 * {id, empl_id, store_id, date, status (pending, confirmed, availability), type (shift, leave,
 * unava), store_shift_id, leave_type_id, unava_type_id, is_unava, start, end, duration_hrs,
 * duration_mins, ot_hrs, before_after, timeoff_hrs, leave_meridiem, leave_count}. A leave has no
 * store and belongs to every store of the employee. An employee works in a store on a date when
 * one of its "stores" assignments covers that date. The company's "holidays" {date (MM-dd, every
 * year), name_en, is_stat_hol} are public holidays.
 */
final class RosterApi implements Server.Api {
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] RANGES = {"weekly", "bi_weekly", "monthly", "custom"};

    @Override
    public void routes(Server server) {
        server.route("GET", "roster/team", this::team);
        server.route("POST", "roster/save", this::save);
        server.route("POST", "roster/save_batch", this::saveBatch);
        server.route("POST", "roster/save_batch_staff", this::saveBatchStaff);
        server.route("POST", "roster/confirm", this::confirm);
        server.route("POST", "roster/remove", this::remove);
        server.route("POST", "shift/save", this::saveShifts);
        server.route("POST", "employee/save", this::saveEmployees);
    }

    /** Harbour Cafe's rosters of this month: a few shifts, a leave, availability and unavailability. */
    @Override
    public void seed(State state) {
        Records records = state.companies.get("harbour").records;
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        try {
            records.add("rosters", shift(61, 1, first, "confirmed", 31, "07:00", "15:00"));
            records.add("rosters", shift(62, 1, first.plusDays(1), "pending", 32, "15:00", "23:00"));
            records.add("rosters", shift(63, 2, first, "confirmed", 33, "08:00", "16:00"));
            records.add("rosters", new JSONObject().put("empl_id", 61).put("date", first.plusDays(2).toString())
                    .put("status", "confirmed").put("type", "leave").put("leave_type_id", 41).put("leave_meridiem", "fd")
                    .put("leave_count", 1.0).put("start", first.plusDays(2) + " 00:00:00").put("end", first.plusDays(2) + " 23:59:00"));
            records.add("rosters", shift(62, 1, first.plusDays(3), "availability", 31, "07:00", "15:00"));
            records.add("rosters", new JSONObject().put("empl_id", 62).put("store_id", 1).put("date", first.plusDays(4).toString())
                    .put("status", "availability").put("type", "unava").put("unava_type_id", 51).put("is_unava", 1)
                    .put("start", first.plusDays(4) + " 00:00:00").put("end", first.plusDays(4) + " 00:00:00"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject shift(int employee, int store, LocalDate date, String status, int shiftId, String start, String end) throws JSONException {
        return new JSONObject().put("empl_id", employee).put("store_id", store).put("date", date.toString()).put("status", status)
                .put("type", "shift").put("store_shift_id", shiftId).put("start", date + " " + start + ":00").put("end", date + " " + end + ":00")
                .put("duration_hrs", 8.0).put("duration_mins", 480.0);
    }

    //region roster/team

    /**
     * ?start_date, end_date, store_id, time_range, sort_by, sort_order: the period of time_range
     * (else the account's default view) holding start_date (else today), or start_date..end_date
     * for custom; the store (else the account's primary store, else the first).
     */
    Reply team(Call call) throws JSONException {
        Records records = Records.of(call);
        List<JSONObject> stores = records.table("stores");
        if (stores.isEmpty()) {
            return Reply.json(422, new JSONObject().put("status", "error").put("message", "Please set up your store first.")
                    .put("action", "quick_start"));
        }
        String range = call.text("time_range") != null ? call.text("time_range") : call.account().rosterViewMode;
        if (!List.of(RANGES).contains(range)) return Reply.invalid("time_range", "The selected time range is invalid.");
        LocalDate start, end;
        try {
            start = call.text("start_date") != null ? LocalDate.parse(call.text("start_date")) : LocalDate.now();
            end = call.text("end_date") != null ? LocalDate.parse(call.text("end_date")) : null;
        } catch (DateTimeParseException e) {
            return Reply.invalid("start_date", "The dates must be dates in the format yyyy-MM-dd.");
        }
        if (range.equals("custom")) {
            if (end == null) end = start.plusDays(6);
            if (end.isBefore(start)) return Reply.invalid("end_date", "The end date must be a date after or equal to start date.");
        } else {
            LocalDate[] period = period(range, start);
            start = period[0];
            end = period[1];
        }
        JSONObject store = call.text("store_id") != null ? records.find("stores", call.params().optInt("store_id"))
                : call.account().primaryStoreId != null ? records.find("stores", call.account().primaryStoreId) : stores.get(0);
        if (store == null) return Reply.invalid("store_id", "The selected store is invalid.");
        int storeId = store.getInt("id");

        long days = ChronoUnit.DAYS.between(start, end) + 1;
        LocalDate[] prev = range.equals("custom") ? new LocalDate[]{start.minusDays(days), start.minusDays(1)} : period(range, start.minusDays(1));
        LocalDate[] next = range.equals("custom") ? new LocalDate[]{end.plusDays(1), end.plusDays(days)} : period(range, end.plusDays(1));

        JSONObject data = new JSONObject()
                .put("time_range", range)
                .put("date_current_str", label(range, start, end))
                .put("current_start_date_ymd", start.toString()).put("current_end_date_ymd", end.toString())
                .put("period_prev_start_date_ymd", prev[0].toString()).put("period_prev_end_date_ymd", prev[1].toString())
                .put("period_prev_str", label(range, prev[0], prev[1])).put("period_prev_url", url(range, prev, storeId))
                .put("period_next_start_date_ymd", next[0].toString()).put("period_next_end_date_ymd", next[1].toString())
                .put("period_next_str", label(range, next[0], next[1])).put("period_next_url", url(range, next, storeId))
                .put("store", store)
                .put("allow_cross_store_roster_view", false)
                .put("balance_setting", balanceSetting(call));
        JSONObject storeMap = new JSONObject();
        for (JSONObject row : stores) storeMap.put(String.valueOf(row.getInt("id")), row);
        data.put("stores", storeMap);

        JSONArray dates = new JSONArray();
        for (LocalDate date = start; !date.isAfter(end); date = date.plusDays(1)) {
            JSONObject holiday = holiday(records, date);
            dates.put(new JSONObject().put("value", date.toString()).put("day", String.valueOf(date.getDayOfMonth()))
                    .put("weekday", date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH))
                    .put("is_sat", date.getDayOfWeek() == DayOfWeek.SATURDAY).put("is_sun", date.getDayOfWeek() == DayOfWeek.SUNDAY)
                    .put("is_public_hol", holiday != null).put("is_stat_hol", holiday != null && holiday.optBoolean("is_stat_hol")));
        }
        data.put("dates", dates);

        List<JSONObject[]> staff = new ArrayList<>(); // employee row, its assignment to the store
        for (JSONObject employee : records.table("employees")) {
            JSONObject assignment = assignment(employee, storeId, start, end);
            if (assignment != null) staff.add(new JSONObject[]{employee, assignment});
        }
        String sortBy = call.text("sort_by");
        if (sortBy != null) {
            Comparator<JSONObject[]> order = Comparator.comparing(pair -> sortKey(records, sortBy, pair));
            staff.sort("desc".equals(call.text("sort_order")) ? order.reversed() : order);
        }
        JSONArray employees = new JSONArray();
        JSONArray result = new JSONArray();
        for (JSONObject[] pair : staff) {
            employees.put(employee(records, pair[0], pair[1]));
            result.put(rostersOf(records, pair[0], start, end));
        }
        data.put("employees", employees).put("result", result);

        JSONArray shifts = new JSONArray();
        for (JSONObject shift : records.where("shifts", row -> row.optInt("store_id") == storeId && !row.has("deleted_at"))) shifts.put(shift);
        data.put("shifts", shifts)
                .put("leaves", new JSONArray(records.where("leave_types", row -> row.optInt("is_enabled", 1) == 1)))
                .put("unava_types", new JSONArray(records.table("unava_types")));
        return Reply.ok("data", data);
    }

    /** The company's holiday on the date (a "holidays" row, whose date is a month and day of every year), or null. */
    private static JSONObject holiday(Records records, LocalDate date) {
        for (JSONObject row : records.table("holidays")) if (date.toString().endsWith("-" + row.optString("date"))) return row;
        return null;
    }

    /** The monthly, weekly (from Monday) or bi-weekly period holding the date. */
    private static LocalDate[] period(String range, LocalDate date) {
        if (range.equals("monthly")) {
            LocalDate first = date.withDayOfMonth(1);
            return new LocalDate[]{first, first.with(TemporalAdjusters.lastDayOfMonth())};
        }
        LocalDate monday = date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        return new LocalDate[]{monday, monday.plusDays(range.equals("weekly") ? 6 : 13)};
    }

    private static String label(String range, LocalDate start, LocalDate end) {
        if (range.equals("monthly")) return start.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH));
        DateTimeFormatter day = DateTimeFormatter.ofPattern("d MMM", Locale.ENGLISH);
        return start.format(day) + " - " + end.format(day) + " " + end.getYear();
    }

    private static String url(String range, LocalDate[] period, int storeId) {
        return "roster/team?start_date=" + period[0] + "&end_date=" + period[1] + "&store_id=" + storeId + "&time_range=" + range;
    }

    /** The company's balance display settings: every line on, in days. */
    private static JSONObject balanceSetting(Call call) throws JSONException {
        JSONObject setting = new JSONObject().put("roster_default_view_mode", call.account().rosterViewMode);
        for (String key : new String[]{"is_enable_ft_working_hr_day", "is_enable_ft_working_ot_hr", "is_enable_ft_al_hr_day",
                "is_enable_ft_sl_hr_day", "is_enable_ft_pl_hr_day", "is_enable_ft_r_hr_day", "is_enable_pt_working_hr_day",
                "is_enable_pt_working_ot_hr", "is_enable_pt_418", "is_ft_working_day_mode", "is_ft_al_day_mode", "is_ft_sl_day_mode",
                "is_ft_r_day_mode", "is_ft_pl_day_mode", "is_pt_working_day_mode"}) {
            setting.put(key, true);
        }
        return setting;
    }

    /** The employee's assignment to the store overlapping start..end, or null. */
    private static JSONObject assignment(JSONObject employee, int storeId, LocalDate start, LocalDate end) {
        JSONArray stores = employee.optJSONArray("stores");
        for (int i = 0; stores != null && i < stores.length(); i++) {
            JSONObject assignment = stores.optJSONObject(i);
            if (assignment.optInt("store_id") != storeId) continue;
            String from = assignment.optString("effective_date", "");
            String to = assignment.isNull("end_date") ? null : assignment.optString("end_date");
            if (from.compareTo(end.toString()) <= 0 && (to == null || to.compareTo(start.toString()) >= 0)) return assignment;
        }
        return null;
    }

    /** Whether the employee works in the store on the date. */
    private static boolean works(JSONObject employee, int storeId, String date) {
        LocalDate day = LocalDate.parse(date);
        return employee != null && assignment(employee, storeId, day, day) != null;
    }

    private static JSONObject position(Records records, JSONObject assignment) {
        JSONObject store = records.find("stores", assignment.optInt("store_id"));
        JSONArray positions = store == null ? null : store.optJSONArray("positions");
        for (int i = 0; positions != null && i < positions.length(); i++) {
            if (positions.optJSONObject(i).optInt("id") == assignment.optInt("store_post_id")) return positions.optJSONObject(i);
        }
        return null;
    }

    private static String sortKey(Records records, String sortBy, JSONObject[] pair) {
        if (sortBy.equals("position")) {
            JSONObject position = position(records, pair[1]);
            return position == null ? "" : position.optString("localized_name");
        }
        if (sortBy.equals("job_nature")) {
            JSONObject job = EmployeeApi.current(pair[0]);
            return job == null ? "" : job.optString("job_nature");
        }
        return pair[0].optString("display_name");
    }

    /** An employee of the answer: its fields, current_job and store_position (in this store). */
    private static JSONObject employee(Records records, JSONObject row, JSONObject assignment) throws JSONException {
        JSONObject employee = new JSONObject().put("id", row.getInt("id")).put("display_name", row.optString("display_name"))
                .put("localized_name", row.optString("localized_name")).put("username", row.opt("username"))
                .put("photo", row.opt("photo")).put("annual_leave_bal", row.opt("annual_leave_bal"));
        JSONObject job = EmployeeApi.current(row);
        if (job != null) employee.put("current_job", job);
        JSONObject position = position(records, assignment);
        JSONObject storePosition = position == null ? new JSONObject() : new JSONObject(position.toString());
        storePosition.put("effective_date", assignment.opt("effective_date")).put("end_date", assignment.opt("end_date"));
        if (position != null) employee.put("store_position", storePosition);
        return employee;
    }

    /** One entry of "result": id, balances, leave_taken, the 18-hour weeks and each date's rosters. */
    private static JSONObject rostersOf(Records records, JSONObject employee, LocalDate start, LocalDate end) throws JSONException {
        int id = employee.getInt("id");
        JSONObject entry = new JSONObject().put("id", id);
        double statHolidays = 0;
        for (LocalDate date = start; !date.isAfter(end); date = date.plusDays(1)) {
            JSONObject holiday = holiday(records, date);
            if (holiday != null && holiday.optBoolean("is_stat_hol")) statHolidays++;
            entry.put(date.toString(), new JSONObject().put("availability", new JSONArray())
                    .put("confirmed", new JSONArray()).put("pending", new JSONArray()));
        }
        for (JSONObject row : records.where("rosters", row -> row.optInt("empl_id") == id
                && row.optString("date").compareTo(start.toString()) >= 0 && row.optString("date").compareTo(end.toString()) <= 0)) {
            entry.getJSONObject(row.getString("date")).getJSONArray(row.getString("status")).put(roster(records, row));
        }
        JSONObject job = EmployeeApi.current(employee);
        long days = ChronoUnit.DAYS.between(start, end) + 1;
        double restDays = job == null ? 0 : Math.round(days * job.optDouble("rest_day_per_week", 0) / 7);
        double workDays = job == null || !"full_time".equals(job.optString("job_nature")) ? 0 : days - restDays;
        double hoursPerDay = job == null ? 0 : job.optDouble("work_hr_per_day", 0);
        double al = EmployeeApi.entitlement(records, job, "al_entitlement_id"), sl = EmployeeApi.entitlement(records, job, "sl_entitlement_id");
        entry.put("balances", new JSONObject()
                .put("days", new JSONObject().put("Work", workDays).put("AL", al).put("SL", sl).put("R", restDays).put("PL", statHolidays))
                .put("hours", new JSONObject().put("Work", workDays * hoursPerDay).put("AL", al * hoursPerDay).put("SL", sl * hoursPerDay)
                        .put("R", restDays * hoursPerDay).put("PL", statHolidays * hoursPerDay)));
        entry.put("leave_taken", new JSONObject().put("AL", leaveTaken(records, id, "is_annual_leave", start))
                .put("SL", leaveTaken(records, id, "is_sick_leave", start)));
        int weeks = 0;
        for (LocalDate weekEnd = start.minusDays(1); hours(records, id, weekEnd.minusDays(6), weekEnd) >= 18; weekEnd = weekEnd.minusDays(7)) weeks++;
        return entry.put("consecutive_weeks_exceed_18_hrs", weeks);
    }

    /** Confirmed leave days of that kind (a leave type flag) in the year before the date. */
    private static double leaveTaken(Records records, int employeeId, String kind, LocalDate before) {
        double taken = 0;
        for (JSONObject row : records.where("rosters", row -> row.optInt("empl_id") == employeeId && "confirmed".equals(row.optString("status"))
                && "leave".equals(row.optString("type")) && row.optString("date").compareTo(before.toString()) < 0
                && row.optString("date").startsWith(String.valueOf(before.getYear())))) {
            JSONObject type = records.find("leave_types", row.optInt("leave_type_id"));
            if (type != null && type.optInt(kind) == 1) taken += row.optDouble("leave_count", 1);
        }
        return taken;
    }

    /** Confirmed shift hours of the employee from..to. */
    private static double hours(Records records, int employeeId, LocalDate from, LocalDate to) {
        double hours = 0;
        for (JSONObject row : records.where("rosters", row -> row.optInt("empl_id") == employeeId && "confirmed".equals(row.optString("status"))
                && "shift".equals(row.optString("type")) && row.optString("date").compareTo(from.toString()) >= 0
                && row.optString("date").compareTo(to.toString()) <= 0)) {
            hours += row.optDouble("duration_hrs", 0);
        }
        return hours;
    }

    /** A roster as the app reads it: the row, its times and its shift, leave or unavailability type. */
    private static JSONObject roster(Records records, JSONObject row) throws JSONException {
        JSONObject roster = new JSONObject(row.toString());
        roster.put("start_time", row.optString("start", "").length() >= 16 ? row.getString("start").substring(11, 16) : "00:00");
        roster.put("end_time", row.optString("end", "").length() >= 16 ? row.getString("end").substring(11, 16) : "00:00");
        JSONObject shift = row.has("store_shift_id") ? records.find("shifts", row.optInt("store_shift_id")) : null;
        if (shift != null) roster.put("shift_type", shift);
        JSONObject leave = row.has("leave_type_id") ? records.find("leave_types", row.optInt("leave_type_id")) : null;
        if (leave != null) roster.put("leave_type", leave);
        JSONObject unava = row.has("unava_type_id") ? records.find("unava_types", row.optInt("unava_type_id")) : null;
        if (unava != null) roster.put("unavailability_type", unava);
        double ot = row.optDouble("ot_hrs", 0), timeOff = row.optDouble("timeoff_hrs", 0);
        boolean otBefore = "before".equals(row.optString("before_after")), timeOffBefore = timeOff > 0 && timeOffBefore(records, row);
        return roster.put("ot_before_hrs", otBefore ? ot : 0).put("ot_after_hrs", otBefore ? 0 : ot)
                .put("comp_before_hrs", 0).put("comp_after_hrs", 0)
                .put("timeoff_before_hrs", timeOffBefore ? timeOff : 0).put("timeoff_after_hrs", timeOffBefore ? 0 : timeOff);
    }

    /**
     * Whether the time-off of the roster's cell is before its shift: the app saves it as a
     * "time_off" leave that starts when the shift's store shift does (one after ends when it ends).
     */
    private static boolean timeOffBefore(Records records, JSONObject row) {
        List<JSONObject> cell = records.where("rosters", other -> other.optInt("empl_id") == row.optInt("empl_id")
                && other.optString("date").equals(row.optString("date")) && other.optString("status").equals(row.optString("status")));
        for (JSONObject leave : cell) {
            if (!"time_off".equals(leave.optString("leave_meridiem"))) continue;
            for (JSONObject shift : cell) {
                JSONObject type = records.find("shifts", shift.optInt("store_shift_id"));
                if (type != null && leave.optString("start").endsWith(" " + type.optString("start") + ":00")) return true;
            }
        }
        return false;
    }
    //endregion

    //region Saving

    /** {date, empl_id, store_id, data: {status: [Roster]}}: the employee's rosters of that status on the date. */
    private Reply save(Call call) throws JSONException {
        JSONObject data = call.params().optJSONObject("data");
        if (call.text("date") == null || data == null) return Reply.invalid("date", "The date field is required.");
        JSONObject day = new JSONObject().put(call.text("date"), data);
        return saveDays(Records.of(call), call.params().optInt("empl_id"), call.params().optInt("store_id"), day);
    }

    /** {empl_id, store_id, data: {"yyyy-MM-dd": {status: [Roster]}}}. */
    private Reply saveBatch(Call call) throws JSONException {
        JSONObject data = call.params().optJSONObject("data");
        if (data == null) return Reply.invalid("data", "The data field is required.");
        return saveDays(Records.of(call), call.params().optInt("empl_id"), call.params().optInt("store_id"), data);
    }

    /** {empl_ids: [..], store_id, data: [{"yyyy-MM-dd": {status: [Roster]}}]}: data[i] is empl_ids[i]'s. */
    private Reply saveBatchStaff(Call call) throws JSONException {
        JSONArray ids = call.params().optJSONArray("empl_ids");
        JSONArray data = call.params().optJSONArray("data");
        if (ids == null || data == null || ids.length() != data.length()) return Reply.invalid("data", "Every employee needs its rosters.");
        Records records = Records.of(call);
        for (int i = 0; i < ids.length(); i++) {
            Reply problem = check(records, ids.getInt(i), call.params().optInt("store_id"), data.getJSONObject(i));
            if (problem != null) return problem;
        }
        for (int i = 0; i < ids.length(); i++) saveDays(records, ids.getInt(i), call.params().optInt("store_id"), data.getJSONObject(i));
        return Reply.ok();
    }

    /**
     * Checks every day first, then replaces the employee's rosters of each given status on each day
     * (this store's and those of no store; other stores' rosters in the lists are left as they are).
     */
    private static Reply saveDays(Records records, int employeeId, int storeId, JSONObject days) throws JSONException {
        Reply problem = check(records, employeeId, storeId, days);
        if (problem != null) return problem;
        for (Iterator<String> dates = days.keys(); dates.hasNext(); ) {
            String date = dates.next();
            JSONObject statuses = days.getJSONObject(date);
            for (Iterator<String> keys = statuses.keys(); keys.hasNext(); ) {
                String status = keys.next();
                records.table("rosters").removeIf(row -> row.optInt("empl_id") == employeeId && date.equals(row.optString("date"))
                        && status.equals(row.optString("status")) && (!row.has("store_id") || row.optInt("store_id") == storeId));
                JSONArray rosters = statuses.getJSONArray(status);
                for (int i = 0; i < rosters.length(); i++) {
                    if (!otherStore(rosters.getJSONObject(i), storeId)) records.add("rosters", row(rosters.getJSONObject(i), employeeId, date, status));
                }
            }
        }
        return Reply.ok();
    }

    /** The employee works in the store on every day; each roster is of a known kind of this store. */
    private static Reply check(Records records, int employeeId, int storeId, JSONObject days) throws JSONException {
        JSONObject employee = records.find("employees", employeeId);
        if (employee == null) return Reply.invalid("empl_id", "The selected employee is invalid.");
        if (records.find("stores", storeId) == null) return Reply.invalid("store_id", "The selected store is invalid.");
        for (Iterator<String> dates = days.keys(); dates.hasNext(); ) {
            String date = dates.next();
            try {
                LocalDate.parse(date);
            } catch (DateTimeParseException e) {
                return Reply.invalid("date", "The date is not a valid date.");
            }
            if (!works(employee, storeId, date)) {
                return Reply.error(422, employee.optString("display_name") + " does not work in this store on " + date + ".");
            }
            JSONObject statuses = days.optJSONObject(date);
            if (statuses == null) return Reply.invalid("data", "The data must be rosters by status.");
            for (Iterator<String> keys = statuses.keys(); keys.hasNext(); ) {
                String status = keys.next();
                if (!List.of("pending", "confirmed", "availability").contains(status)) return Reply.invalid("data", "The status " + status + " is invalid.");
                if (statuses.optJSONArray(status) == null) return Reply.invalid("data", "The rosters must be a list.");
                for (int i = 0; i < statuses.getJSONArray(status).length(); i++) {
                    JSONObject roster = statuses.getJSONArray(status).getJSONObject(i);
                    String problem = otherStore(roster, storeId) ? null : problem(records, storeId, roster, status);
                    if (problem != null) return Reply.error(422, problem);
                }
            }
        }
        return null;
    }

    /** Another store's roster the app sends back along with a cell: that store keeps it as it is. */
    private static boolean otherStore(JSONObject roster, int storeId) {
        return roster.has("store_id") && !roster.isNull("store_id") && roster.optInt("store_id") != 0 && roster.optInt("store_id") != storeId;
    }

    private static String problem(Records records, int storeId, JSONObject roster, String status) {
        String type = roster.optString("type");
        if (type.equals("shift")) {
            JSONObject shift = records.find("shifts", roster.optInt("store_shift_id"));
            return shift == null || shift.optInt("store_id") != storeId ? "The shift is not a shift of this store." : null;
        }
        if (type.equals("leave")) {
            if (status.equals("availability")) return "A leave cannot be an availability.";
            return records.find("leave_types", roster.optInt("leave_type_id")) == null ? "The leave type is invalid." : null;
        }
        if (type.equals("unava")) {
            if (!status.equals("availability")) return "An unavailability can only be an availability.";
            return records.find("unava_types", roster.optInt("unava_type_id")) == null ? "The unavailability type is invalid." : null;
        }
        return "The roster type is invalid.";
    }

    /** A rosters row from what the app sent. */
    private static JSONObject row(JSONObject roster, int employeeId, String date, String status) throws JSONException {
        JSONObject row = new JSONObject().put("empl_id", employeeId).put("date", date).put("status", status).put("type", roster.getString("type"));
        for (String key : new String[]{"store_id", "store_shift_id", "leave_type_id", "unava_type_id", "is_unava", "start", "end",
                "duration_hrs", "duration_mins", "ot_hrs", "before_after", "timeoff_hrs", "leave_meridiem", "leave_count"}) {
            if (roster.has(key) && !roster.isNull(key)) row.put(key, roster.get(key));
        }
        if (!row.has("start")) row.put("start", date + " 00:00:00");
        if (!row.has("end")) row.put("end", row.getString("start"));
        if (!row.has("duration_hrs") && row.getString("type").equals("shift")) {
            long minutes = ChronoUnit.MINUTES.between(LocalDateTime.parse(row.getString("start"), DATE_TIME), LocalDateTime.parse(row.getString("end"), DATE_TIME));
            row.put("duration_mins", (double) minutes).put("duration_hrs", minutes / 60.0);
        }
        return row;
    }
    //endregion

    //region Confirming and removing

    /** {start_date, end_date, store_id, type?}: the store's pending rosters (of that type) become its confirmed ones. */
    private Reply confirm(Call call) throws JSONException {
        Records records = Records.of(call);
        Reply problem = checkPeriod(call, records, "shift", "leave");
        if (problem != null) return problem;
        int storeId = call.params().optInt("store_id");
        String type = call.text("type");
        List<JSONObject> pending = inPeriod(call, records, row -> "pending".equals(row.optString("status"))
                && (type == null || type.equals(row.optString("type"))));
        Map<String, Boolean> cells = new LinkedHashMap<>();
        for (JSONObject row : pending) cells.put(row.optInt("empl_id") + " " + row.optString("date"), true);
        records.table("rosters").removeIf(row -> "confirmed".equals(row.optString("status")) && cells.containsKey(row.optInt("empl_id") + " " + row.optString("date"))
                && (type == null || type.equals(row.optString("type"))) && (!row.has("store_id") || row.optInt("store_id") == storeId));
        for (JSONObject row : pending) row.put("status", "confirmed");
        return Reply.ok("count", pending.size());
    }

    /** {start_date, end_date, store_id, type?}: removes the store's shifts, leaves, availabilities ("ava") or unavailabilities, or all. */
    private Reply remove(Call call) throws JSONException {
        Records records = Records.of(call);
        Reply problem = checkPeriod(call, records, "shift", "leave", "ava", "unava");
        if (problem != null) return problem;
        String type = call.text("type");
        List<JSONObject> gone = inPeriod(call, records, row -> {
            boolean availability = "availability".equals(row.optString("status"));
            if (type == null) return true;
            if (type.equals("ava")) return availability && row.optInt("is_unava") != 1;
            if (type.equals("unava")) return availability && row.optInt("is_unava") == 1;
            return !availability && type.equals(row.optString("type"));
        });
        records.table("rosters").removeAll(gone);
        return Reply.ok("count", gone.size());
    }

    private static Reply checkPeriod(Call call, Records records, String... types) {
        try {
            if (LocalDate.parse(String.valueOf(call.text("end_date"))).isBefore(LocalDate.parse(String.valueOf(call.text("start_date"))))) {
                return Reply.invalid("end_date", "The end date must be a date after or equal to start date.");
            }
        } catch (DateTimeParseException e) {
            return Reply.invalid("start_date", "The dates must be dates in the format yyyy-MM-dd.");
        }
        if (records.find("stores", call.params().optInt("store_id")) == null) return Reply.invalid("store_id", "The selected store is invalid.");
        if (call.text("type") != null && !List.of(types).contains(call.text("type"))) return Reply.invalid("type", "The selected type is invalid.");
        return null;
    }

    /** Rosters in the period of employees working in the store that day, of this store or of no store. */
    private static List<JSONObject> inPeriod(Call call, Records records, java.util.function.Predicate<JSONObject> test) {
        String start = call.text("start_date"), end = call.text("end_date");
        int storeId = call.params().optInt("store_id");
        return records.where("rosters", row -> row.optString("date").compareTo(start) >= 0 && row.optString("date").compareTo(end) <= 0
                && (!row.has("store_id") || row.optInt("store_id") == storeId)
                && works(records.find("employees", row.optInt("empl_id")), storeId, row.optString("date")) && test.test(row));
    }
    //endregion

    //region Shifts and employees

    /** {store_id, shifts: [Shift]}: the store's shifts become these (a shift without id is new). */
    private Reply saveShifts(Call call) throws JSONException {
        Records records = Records.of(call);
        int storeId = call.params().optInt("store_id");
        JSONArray shifts = call.params().optJSONArray("shifts");
        if (records.find("stores", storeId) == null) return Reply.invalid("store_id", "The selected store is invalid.");
        if (shifts == null) return Reply.invalid("shifts", "The shifts field is required.");
        List<Integer> kept = new ArrayList<>();
        for (int i = 0; i < shifts.length(); i++) {
            JSONObject shift = shifts.getJSONObject(i);
            if (shift.optString("code").isBlank()) return Reply.invalid("shifts." + i + ".code", "The code field is required.");
            if (!shift.optString("start").matches("\\d\\d:\\d\\d") || !shift.optString("end").matches("\\d\\d:\\d\\d")) {
                return Reply.invalid("shifts." + i + ".start", "The start and end must be times in the format HH:mm.");
            }
            JSONObject old = shift.has("id") ? records.find("shifts", shift.getInt("id")) : null;
            if (old != null && old.optInt("store_id") == storeId) kept.add(old.getInt("id"));
        }
        // A removed shift is marked deleted, not dropped: the rosters made with it still show it.
        for (JSONObject row : records.where("shifts", row -> row.optInt("store_id") == storeId && !kept.contains(row.optInt("id")))) {
            row.put("deleted_at", LocalDate.now().toString());
        }
        for (int i = 0; i < shifts.length(); i++) {
            JSONObject shift = shifts.getJSONObject(i);
            JSONObject row = shift.has("id") && kept.contains(shift.getInt("id")) ? records.find("shifts", shift.getInt("id"))
                    : records.add("shifts", new JSONObject().put("store_id", storeId));
            int start = minutes(shift.getString("start")), end = minutes(shift.getString("end"));
            int length = end > start ? end - start : end + 24 * 60 - start;
            String middle = time(start + length / 2);
            row.put("code", shift.getString("code")).put("start", shift.getString("start")).put("end", shift.getString("end"))
                    .put("name_en", shift.optString("name_en", shift.getString("code"))).put("name_tc", shift.optString("name_tc", shift.getString("code")))
                    .put("localized_name", shift.optString("localized_name", shift.getString("code")))
                    .put("color", shift.optString("color", "#9E9E9E")).put("duration_mins", length).put("duration_hrs", length / 60.0)
                    .put("am_start", shift.getString("start")).put("am_end", middle).put("pm_start", middle).put("pm_end", shift.getString("end"));
        }
        return Reply.ok();
    }

    private static int minutes(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }

    private static String time(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    /**
     * {empls: [{id, name, position}]}: each employee's display name and its position in the stores
     * it works in today (by position name); an employee without id is new, hired in the first
     * store as quick setup's are.
     */
    private Reply saveEmployees(Call call) throws JSONException {
        Records records = Records.of(call);
        JSONArray employees = call.params().optJSONArray("empls");
        if (employees == null) return Reply.invalid("empls", "The empls field is required.");
        for (int i = 0; i < employees.length(); i++) {
            JSONObject employee = employees.getJSONObject(i);
            if (employee.optString("name").isBlank()) return Reply.invalid("empls." + i + ".name", "The name field is required.");
            if (employee.has("id") && records.find("employees", employee.getInt("id")) == null) return Reply.invalid("empls." + i + ".id", "The selected employee is invalid.");
        }
        String today = LocalDate.now().toString();
        for (int i = 0; i < employees.length(); i++) {
            JSONObject employee = employees.getJSONObject(i);
            JSONObject row = employee.has("id") ? records.find("employees", employee.getInt("id")) : null;
            if (row == null) {
                row = records.add("employees", new JSONObject());
                QuickSetupApi.hire(records, records.table("stores").get(0), row, employee.optString("position"));
            }
            row.put("display_name", employee.getString("name")).put("localized_name", employee.getString("name"));
            JSONArray stores = row.getJSONArray("stores");
            for (int k = 0; k < stores.length(); k++) {
                JSONObject assignment = stores.getJSONObject(k);
                if (!works(row, assignment.getInt("store_id"), today)) continue;
                JSONObject store = records.find("stores", assignment.getInt("store_id"));
                JSONArray positions = store.optJSONArray("positions");
                for (int p = 0; positions != null && p < positions.length(); p++) {
                    if (positions.getJSONObject(p).optString("localized_name").equals(employee.optString("position"))) {
                        assignment.put("store_post_id", positions.getJSONObject(p).getInt("id"));
                    }
                }
            }
        }
        return Reply.ok();
    }
    //endregion
}
