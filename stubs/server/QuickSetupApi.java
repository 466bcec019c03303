// Stand-in of the app's server: the quick setup a new account does in the app (its first store,
// the store's shifts and its employees).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * quick_setup (bearer token): rows of the company's "stores", "shifts" and "employees" tables in
 * the fields of records.json, and the account marked quick-started in the app.
 */
final class QuickSetupApi implements Server.Api {

    @Override
    public void routes(Server server) {
        server.route("POST", "quick_setup", this::quickSetup);
    }

    /**
     * {store: {name_en, name_tc, code, color ...}, shifts: [{code, start, end, color}], empls:
     * [{name, position}]}. The store gets a position per distinct position named; each employee
     * a current job and an assignment to the store from today. data: the store.
     */
    private Reply quickSetup(Call call) throws JSONException {
        JSONObject store = call.params().optJSONObject("store");
        JSONArray shifts = call.params().optJSONArray("shifts");
        JSONArray empls = call.params().optJSONArray("empls");
        Map<String, List<String>> problems = new LinkedHashMap<>();
        if (store == null || store.optString("name_en").isBlank()) problems.put("store", List.of("The store name field is required."));
        if (shifts == null || shifts.length() == 0) problems.put("shifts", List.of("At least one shift is required."));
        for (int i = 0; shifts != null && i < shifts.length(); i++) {
            JSONObject shift = shifts.getJSONObject(i);
            if (shift.optString("code").isBlank()) problems.put("shifts." + i + ".code", List.of("The shift code field is required."));
        }
        for (int i = 0; empls != null && i < empls.length(); i++) {
            JSONObject empl = empls.getJSONObject(i);
            if (empl.optString("name").isBlank()) problems.put("empls." + i + ".name", List.of("The employee name field is required."));
            if (empl.optString("position").isBlank()) problems.put("empls." + i + ".position", List.of("The employee position field is required."));
        }
        if (!problems.isEmpty()) return Reply.invalid(problems);

        Records records = Records.of(call);
        String name = store.getString("name_en");
        String nameTc = store.optString("name_tc").isBlank() ? name : store.getString("name_tc");
        JSONObject row = records.add("stores", new JSONObject()
                .put("code", store.optString("code").isBlank() ? name : store.getString("code"))
                .put("name_en", name).put("name_tc", nameTc)
                .put("localized_name", call.account().lang.equals("en") ? name : nameTc)
                .put("address_en", store.optString("address_en")).put("address_tc", store.optString("address_tc"))
                .put("color", color(store.opt("color")))
                .put("positions", new JSONArray()));
        int storeId = row.getInt("id");

        for (int i = 0; i < shifts.length(); i++) {
            JSONObject shift = shifts.getJSONObject(i);
            String code = shift.getString("code");
            LocalTime start = LocalTime.parse(shift.getString("start"));
            int minutes = Math.floorMod(LocalTime.parse(shift.getString("end")).toSecondOfDay() / 60 - start.toSecondOfDay() / 60, 24 * 60);
            LocalTime half = start.plusMinutes(minutes / 2);
            records.add("shifts", new JSONObject()
                    .put("store_id", storeId).put("code", code)
                    .put("name_en", code).put("name_tc", code).put("localized_name", code)
                    .put("start", shift.getString("start")).put("end", shift.getString("end"))
                    .put("color", color(shift.opt("color")))
                    .put("duration_hrs", minutes / 60.0).put("duration_mins", minutes)
                    .put("am_start", shift.getString("start")).put("am_end", half.toString())
                    .put("pm_start", half.toString()).put("pm_end", shift.getString("end")));
        }

        for (int i = 0; empls != null && i < empls.length(); i++) {
            JSONObject empl = empls.getJSONObject(i);
            String emplName = empl.getString("name");
            JSONObject employee = records.add("employees", new JSONObject()
                    .put("code", String.format("E%03d", records.table("employees").size() + 1))
                    .put("display_name", emplName).put("name_en", emplName).put("name_tc", emplName).put("localized_name", emplName));
            hire(records, row, employee, empl.getString("position"));
        }
        call.account().mobileQuickStarted = true;
        return Reply.ok("data", row);
    }

    /**
     * The employee's current full-time job in the position and its assignment to the store in it,
     * both from today; the store gets a position of that name if it has none.
     */
    static void hire(Records records, JSONObject store, JSONObject employee, String position) throws JSONException {
        JSONArray positions = store.getJSONArray("positions");
        Integer positionId = null;
        for (int p = 0; p < positions.length(); p++) {
            if (positions.getJSONObject(p).optString("localized_name").equals(position)) positionId = positions.getJSONObject(p).getInt("id");
        }
        if (positionId == null) {
            positionId = records.nextId();
            positions.put(new JSONObject().put("id", positionId).put("store_id", store.getInt("id"))
                    .put("name_en", position).put("name_tc", position).put("localized_name", position));
        }
        String today = LocalDate.now().toString();
        employee.put("jobs", new JSONArray().put(new JSONObject().put("id", records.nextId()).put("empl_id", employee.getInt("id"))
                .put("is_current_job", 1).put("position", position).put("job_nature", "full_time").put("empl_eff_date", today)));
        employee.put("stores", new JSONArray().put(new JSONObject().put("store_id", store.getInt("id")).put("store_post_id", positionId)
                .put("effective_date", today).put("end_date", JSONObject.NULL)));
    }

    /** "#RRGGBB" from the app's colour text or an ARGB int. */
    private static String color(Object value) {
        if (value instanceof Number) return String.format("#%06X", ((Number) value).intValue() & 0xFFFFFF);
        return value == null ? "#FFFFFF" : value.toString().toUpperCase();
    }
}
