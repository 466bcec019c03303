/*
 * Reads JSON with lenient, null-returning typed getters. A helper wraps either one object, read by
 * key, or one array, read by index; the field not given is an empty placeholder. Every keyed
 * getter strips spaces from the key, checks the key with Utils.checkJsonNotNull, then tries the
 * JSONObject accessor. A missing key or a type mismatch gives null, or an empty array for
 * getJSONArray, instead of an exception. Primitive overloads turn that null into a caller-supplied
 * default.
 */
package com.belvinor.pinshiftmanager.helper;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    public final JSONObject json;
    public final JSONArray jsonArray;

    public JsonHelper(JSONObject json) {
        this.json = json;
        // An empty array keeps index lookups on an object-backed helper returning null rather than
        // failing.
        this.jsonArray = new JSONArray();
    }

    public JsonHelper(JSONArray jsonArray) {
        // An empty object makes every keyed getter on an array-backed helper return its null or
        // default.
        this.json = new JSONObject();
        this.jsonArray = jsonArray;
    }

    public boolean has(String key) {
        // The key is passed as given, without the space stripping the getters apply.
        return Utils.checkJsonNotNull(json, key);
    }

    public Boolean getBoolean(String key) {

        // A key such as "is active" is looked up as "isactive"; only space characters are removed,
        // not tabs or newlines.
        if (!(key.equals(removeWhiteSpace(key)))) {
            Log.d(getClass().toString(), "white space detected in key '" + key + "'... Auto-remove whitespace...");
            key = removeWhiteSpace(key);
        }

        if (Utils.checkJsonNotNull(json, key)) {
            try {
                return json.getBoolean(key);
            } catch (JSONException jsonException) {
                try {
                    // Falls back to numbers: 1 gives true, any other integer gives false, and a
                    // value that is neither boolean nor integer gives null.
                    return (json.getInt(key) == 1);
                } catch (JSONException ignored) {
                }
            }
        }
        return null;
    }

    public boolean getBoolean(String key, boolean default_value) {
        Boolean b = getBoolean(key);
        // The default is used only when the value is missing or unreadable, never to override a
        // stored false.
        return (b != null) ? b : default_value;
    }

    public Double getDouble(String key) {

        if (!(key.equals(removeWhiteSpace(key)))) {
            Log.d(getClass().toString(), "white space detected in key '" + key + "'... Auto-remove whitespace...");
            key = removeWhiteSpace(key);
        }

        if (Utils.checkJsonNotNull(json, key)) {
            try {
                // org.json converts numeric strings as well, so "2.5" reads as 2.5.
                return json.getDouble(key);
            } catch (JSONException ignored) { }
        }
        return null;
    }

    public double getDouble(String key, double default_value) {
        Double d = getDouble(key);
        return (d != null) ? d : default_value;
    }

    public Integer getInt(String key) {

        if (!(key.equals(removeWhiteSpace(key)))) {
            Log.d(getClass().toString(), "white space detected in key '" + key + "'... Auto-remove whitespace...");
            key = removeWhiteSpace(key);
        }

        if (Utils.checkJsonNotNull(json, key)) {
            try {
                // org.json truncates a non-integral number here, so 3.9 reads as 3.
                return json.getInt(key);
            } catch (JSONException ignored) { }
        }
        return null;
    }

    public int getInt(String key, int default_value) {
        Integer i = getInt(key);
        return (i != null) ? i : default_value;
    }

    public String getString(String key) {

        if (!(key.equals(removeWhiteSpace(key)))) {
            Log.d(getClass().toString(), "white space detected in key '" + key + "'... Auto-remove whitespace...");
            key = removeWhiteSpace(key);
        }

        if (Utils.checkJsonNotNull(json, key)) {
            try {
                // Non-string values come back as their text form, e.g. 12 gives "12".
                return json.getString(key);
            } catch (JSONException ignored) { }
        }
        return null;
    }

    public String getString(String key, String default_value) {
        String s = getString(key);
        return (s != null) ? s : default_value;
    }

    public JSONObject getJSONObject(String key) {

        if (!(key.equals(removeWhiteSpace(key)))) {
            Log.d(getClass().toString(), "white space detected in key '" + key + "'... Auto-remove whitespace...");
            key = removeWhiteSpace(key);
        }
        if (Utils.checkJsonNotNull(json, key)) {
            try {
                return json.getJSONObject(key);
            } catch (JSONException e) {
                // Unlike the scalar getters, a type mismatch here is logged with a stack trace
                // before null is returned.
                e.printStackTrace();
            }
        }
        return null;
    }

    public JSONArray getJSONArray(String key) {

        if (!(key.equals(removeWhiteSpace(key)))) {
            Log.d(getClass().toString(), "white space detected in key '" + key + "'... Auto-remove whitespace...");
            key = removeWhiteSpace(key);
        }

        if (Utils.checkJsonNotNull(json, key)) {
            try {
                return json.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returns an empty array, not null, so callers can loop over the result without a null
        // check.
        return new JSONArray();
    }

    public JSONObject getJSONObject(int index) {
        // An index at or past the end gives null, e.g. index 3 of a three-element array; an
        // element that is not an object also gives null.
        if (jsonArray.length() > index) {
            try {
                return jsonArray.getJSONObject(index);
            } catch (JSONException ignored) { }
        }
        return null;
    }

    private String removeWhiteSpace(String s) {
        // Removes every space, not just those at the ends: " a b " becomes "ab".
        return s.replace(" ", "");
    }
}
