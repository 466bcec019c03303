// Stand-in of the app's server: a company (tenant) with its own base URL and stored files.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Later endpoints keep their company data (stores, shifts, employees, rosters ...) in their own
 * classes, one instance per company: part(Rosters.class, Rosters::new).
 */
public final class Company {
    public final int id;
    /** The path segment of its base URL, https://rosterapp.example/c/{code}. */
    public final String code;
    public String name;
    /** Files served at storage/{path}: path to content type and bytes. */
    public final Map<String, StoredFile> files = new HashMap<>();
    private final Map<Class<?>, Object> parts = new HashMap<>();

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

    public <T> T part(Class<T> type, Supplier<T> create) {
        return type.cast(parts.computeIfAbsent(type, key -> create.get()));
    }

    /** A row of the companies list. */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("base_url", baseUrl());
    }
}
