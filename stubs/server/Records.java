// Stand-in of the app's server: a company's records (stores, shifts, leave and unavailability
// types, employees, rosters ...), each a JSON object with the field names the app reads, in tables
// by name. The initial records of the seeded companies are in records.json beside this file.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Records {
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private int lastId;

    /** The records of the company a call is for: its base URL's, else the bearer's. */
    public static Records of(Call call) {
        return call.home().records;
    }

    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, key -> new ArrayList<>());
    }

    public JSONObject find(String table, int id) {
        for (JSONObject row : table(table)) if (row.optInt("id") == id) return row;
        return null;
    }

    public List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : table(table)) if (test.test(row)) rows.add(row);
        return rows;
    }

    /** Adds the row with a new id (its "id" field) and returns it. */
    public JSONObject add(String table, JSONObject row) throws JSONException {
        row.put("id", ++lastId);
        table(table).add(row);
        return row;
    }

    /** A new id for a row held inside another (a store's positions, an employee's jobs). */
    public int nextId() {
        return ++lastId;
    }

    public boolean remove(String table, int id) {
        return table(table).removeIf(row -> row.optInt("id") == id);
    }

    /** Loads records.json: {company code: {table: [row, ...]}}; rows keep their ids. */
    static void load(State state) {
        try (InputStream in = Records.class.getResourceAsStream("records.json")) {
            JSONObject all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Iterator<String> codes = all.keys(); codes.hasNext(); ) {
                String code = codes.next();
                Records records = state.companies.get(code).records;
                JSONObject tables = all.getJSONObject(code);
                for (Iterator<String> names = tables.keys(); names.hasNext(); ) {
                    String name = names.next();
                    JSONArray rows = tables.getJSONArray(name);
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        records.table(name).add(row);
                        records.lastId = Math.max(records.lastId, row.optInt("id"));
                    }
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("records.json", e);
        }
    }
}
