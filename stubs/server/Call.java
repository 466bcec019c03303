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
        if (!params.has(key) || params.isNull(key)) return null;
        String value = String.valueOf(params.opt(key));
        return value.isBlank() ? null : value;
    }
}
