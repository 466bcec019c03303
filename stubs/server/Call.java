// Stand-in of the app's server: one request as a handler sees it.
package server;

import org.json.JSONObject;

/**
 * company is the company of the base URL the request came to (null on the plain API path);
 * account and token are the bearer's (null on a route without auth); params are the JSON body, or
 * the query for GET; path is relative to the API root, e.g. "user/token".
 */
record Call(State state, Company company, Account account, String token, String path, JSONObject params) {

    /** A parameter as text, or null when it is missing, null or blank. */
    public String text(String key) {
        return text(params, key);
    }

    /** A field of the object as text, or null when it is missing, null or blank. */
    static String text(JSONObject object, String key) {
        if (!object.has(key) || object.isNull(key)) return null;
        String value = String.valueOf(object.opt(key));
        return value.isBlank() ? null : value;
    }

    /** The company the call is for: its base URL's, else the bearer's. */
    Company home() {
        return company != null ? company : account.company;
    }
}
