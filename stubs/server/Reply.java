// Stand-in of the app's server: an HTTP answer.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

record Reply(int status, String type, byte[] body) {

    /** 200 {"status":"ok", key: value, ...}; a key with a null value is left out. */
    public static Reply ok(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "ok");
            for (int i = 0; i < keysAndValues.length; i += 2) {
                if (keysAndValues[i + 1] != null) json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json(200, json);
    }

    /** {"status":"error","message": message} with this HTTP status. */
    public static Reply error(int status, String message) {
        return errorJson(status, message);
    }

    /**
     * {"status":"error","message": {field: [text, ...], ...}} for a refused request, in a 200 answer:
     * the app's own direct requests (ResetPasswordActivity, LeaveFragment) read the message there.
     */
    public static Reply invalid(Map<String, List<String>> problems) {
        return errorJson(200, new JSONObject(problems));
    }

    /** invalid with one problem. */
    public static Reply invalid(String field, String message) {
        return invalid(Map.of(field, List.of(message)));
    }

    public static Reply file(String type, byte[] bytes) {
        return new Reply(200, type, bytes);
    }

    private static Reply errorJson(int status, Object message) {
        try {
            return json(status, new JSONObject().put("status", "error").put("message", message));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static Reply json(int status, JSONObject json) {
        return new Reply(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
