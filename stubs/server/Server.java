// Stand-in of the app's server (the manager API of rosterapp.example and rosterservice.example):
// an HTTPS server on 127.0.0.1 that keeps its state in memory and computes every answer from the
// requests it has had. Tests start it once per JVM, reset it before each test and use the methods
// below to look at its state or to do what happens outside the app (a paid plan, a mail link, a
// new release).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes: GET /api/mobile/employee/v1/companies, and the manager API under
 * /api/mobile/manager/v1/ (either host name; no company: the account of the token decides) or
 * under a company's base URL, /c/{code}/api/mobile/manager/v1/ (that company only).
 * <p>
 * A route that needs a bearer token answers 401 without one or with one it never issued, so the
 * app sees an AuthFailureError; a token it revoked (logout) answers 403 with "please login
 * again", the message SplashScreenActivity turns into a logout.
 * <p>
 * Keystore and port come from the system properties server.keystore (target/standin.p12,
 * password "standin") and server.port (443).
 */
public final class Server {

    /** The API groups; each adds its routes and its part of the initial state. */
    private static final List<Api> APIS = List.of(new AccountApi(), new LeaveApi(), new RosterApi(), new TimesheetApi(), new EmployeeApi(),
            new QuickSetupApi(), new ExportApi(), new KioskApi());

    private static final Pattern MANAGER_PATH = Pattern.compile("^(?:/c/([^/]+))?/api/mobile/manager/v1/(.*)$");
    private static final String COMPANIES_PATH = "/api/mobile/employee/v1/companies";

    private static Server running;

    private final Map<String, Route> routes = new HashMap<>();
    private State state;

    /** One handler of "METHOD path"; a path ending in "*" takes every path under it. */
    interface Handler {
        Reply handle(Call call) throws JSONException;
    }

    /** A group of endpoints: registers its routes and seeds its state. */
    interface Api {
        void routes(Server server);

        default void seed(State state) {
        }
    }

    private record Route(boolean auth, Handler handler) {
    }

    private Server() {
        for (Api api : APIS) api.routes(this);
        reset();
    }

    /** Starts the server once (per JVM, as long as Robolectric keeps one sandbox) and returns it. */
    public static synchronized Server start() {
        if (running == null) {
            Server server = new Server();
            server.listen(System.getProperty("server.keystore", "target/standin.p12"),
                    Integer.getInteger("server.port", 443));
            running = server;
        }
        return running;
    }

    /** Back to the initial state: the seeded companies and accounts, no tokens, an empty outbox. */
    public synchronized Server reset() {
        state = new State();
        Seed.seed(state);
        for (Api api : APIS) api.seed(state);
        return this;
    }

    /** Adds a route that needs a bearer token. */
    void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, new Route(true, handler));
    }

    /** Adds a route that anybody may call. */
    void open(String method, String path, Handler handler) {
        routes.put(method + " " + path, new Route(false, handler));
    }

    //region What a test does or looks at

    /** The account with this email (any case), or null. */
    public synchronized Account account(String email) {
        return state.accountByEmail(email);
    }

    public synchronized Company company(String code) {
        return state.companies.get(code);
    }

    /** Every mail sent so far, oldest first. */
    public synchronized List<Mail> outbox() {
        return new ArrayList<>(state.outbox);
    }

    /** The mails sent to this address, oldest first. */
    public synchronized List<Mail> outbox(String to) {
        List<Mail> mails = new ArrayList<>();
        for (Mail mail : state.outbox) if (mail.to().equalsIgnoreCase(to)) mails.add(mail);
        return mails;
    }

    /** The account a live access token belongs to, or null (never issued, or revoked). */
    public synchronized Account holder(String token) {
        return token == null ? null : state.tokens.get(token);
    }

    /** Ends every session of the account, as a password change on the web does. */
    public synchronized void endSessions(String email) {
        Account account = state.accountByEmail(email);
        for (String token : new ArrayList<>(state.tokens.keySet())) {
            if (state.tokens.get(token) == account) state.revoke(token);
        }
    }

    /** What the browser does with a link from a mail: a verification link verifies the email. */
    public synchronized boolean openLink(String link) {
        return state.openLink(link);
    }

    /** A plan bought outside the app (the web shop): trial, monthly_professional, annually_professional, enterprise. */
    public synchronized void setPlan(String email, String plan) {
        state.accountByEmail(email).plan = plan;
    }

    /** The release the store offers from now on. */
    public synchronized void publishRelease(String version, int versionCode, boolean updateWarning, boolean updateForce) {
        state.release = new Release(version, versionCode, updateWarning, updateForce);
    }
    //endregion

    //region HTTP

    private void listen(String keystore, int port) {
        try (InputStream in = new FileInputStream(keystore)) {
            char[] password = "standin".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(managers.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::exchange);
            https.start();
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in cannot listen on 127.0.0.1:" + port, e);
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            reply = answer(exchange.getRequestMethod(), exchange.getRequestURI(),
                    exchange.getRequestHeaders().getFirst("Authorization"), new String(body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "Server Error");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private synchronized Reply answer(String method, URI uri, String authorization, String body) throws JSONException {
        String path = uri.getRawPath();
        if (path.equals(COMPANIES_PATH) && method.equals("GET")) {
            JSONArray companies = new JSONArray();
            for (Company company : state.companies.values()) companies.put(company.toJson());
            return Reply.ok("companies", companies);
        }
        Matcher matcher = MANAGER_PATH.matcher(path);
        if (!matcher.matches()) return Reply.error(404, "Not Found");
        Company company = null;
        if (matcher.group(1) != null) {
            company = state.companies.get(matcher.group(1));
            if (company == null) return Reply.error(404, "Not Found");
        }
        String rest = decode(matcher.group(2));
        Route route = find(method, rest);
        if (route == null) return Reply.error(404, "Not Found");

        JSONObject params = method.equals("GET") ? query(uri.getRawQuery())
                : body.isBlank() ? new JSONObject() : new JSONObject(body);
        Account account = null;
        String token = null;
        if (route.auth()) {
            token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
            account = token == null ? null : state.tokens.get(token);
            if (account == null && token != null && state.revoked.contains(token)) {
                return Reply.error(403, "Your session has ended. Please login again.");
            }
            if (account == null || (company != null && account.company != company)) {
                return Reply.error(401, "Unauthenticated.");
            }
        }
        return route.handler().handle(new Call(state, company, account, token, rest, params));
    }

    private Route find(String method, String path) {
        Route route = routes.get(method + " " + path);
        if (route != null) return route;
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("*") && (method + " " + path).startsWith(key.substring(0, key.length() - 1))) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static JSONObject query(String raw) throws JSONException {
        JSONObject params = new JSONObject();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
    //endregion
}
