// Stand-in of the app's server: a company (tenant) with its own base URL and stored files.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class Company {
    public final int id;
    /** The path segment of its base URL, https://rosterapp.example/c/{code}. */
    public final String code;
    public String name;
    /** Files served at storage/{path}: path to content type and bytes. */
    public final Map<String, StoredFile> files = new HashMap<>();
    /** Its stores, shifts, employees, rosters ... */
    public final Records records = new Records();

    public record StoredFile(String type, byte[] bytes) {
    }

    Company(int id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public String baseUrl() {
        return "https://rosterapp.example/c/" + code;
    }

    /** A row of the companies list. */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("base_url", baseUrl());
    }
}
