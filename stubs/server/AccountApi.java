// Stand-in of the app's server: the account endpoints the start-up and sign-in screens call.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * login, register, version, forget_password (no token); user, user/token, email/resend,
 * email/verified, logout, reset_password, storage/{file} (bearer token).
 */
final class AccountApi implements Server.Api {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    @Override
    public void routes(Server server) {
        server.open("POST", "login", this::login);
        server.open("POST", "register", this::register);
        server.open("GET", "version", this::version);
        server.open("POST", "forget_password", this::forgetPassword);
        server.route("GET", "user", this::user);
        server.route("POST", "user/token", this::pushToken);
        server.route("POST", "email/resend", this::resendVerification);
        server.route("GET", "email/verified", this::emailVerified);
        server.route("POST", "logout", this::logout);
        server.route("POST", "reset_password", this::resetPassword);
        server.route("GET", "storage/*", this::storage);
    }

    /**
     * {email, password}. On the plain path the email of any account; on a company's base URL its
     * username or email within that company.
     */
    private Reply login(Call call) throws JSONException {
        Map<String, List<String>> problems = required(call, "email", "password");
        if (!problems.isEmpty()) return Reply.invalid(problems);
        String login = call.text("email");
        Account account = null;
        for (Account candidate : call.state().accounts) {
            boolean named = candidate.email.equalsIgnoreCase(login)
                    || (call.company() != null && login.equals(candidate.username));
            if (named && (call.company() == null || candidate.company == call.company())) account = candidate;
        }
        if (account == null || !account.password.equals(call.params().optString("password"))) {
            return Reply.error(200, "These credentials do not match our records.");
        }
        return Reply.ok("user", account.toJson(), "access_token", call.state().issueToken(account));
    }

    /** {email, password}: a new company with its owner, unverified, on trial; mails the verification link. */
    private Reply register(Call call) throws JSONException {
        Map<String, List<String>> problems = required(call, "email", "password");
        String email = call.text("email");
        String password = call.params().optString("password");
        if (email != null && !EMAIL.matcher(email).matches()) {
            problems.put("email", List.of("The email must be a valid email address."));
        } else if (email != null && call.state().accountByEmail(email) != null) {
            problems.put("email", List.of("The email has already been taken."));
        }
        if (!problems.containsKey("password") && password.length() < 6) {
            problems.put("password", List.of("The password must be at least 6 characters."));
        }
        if (!problems.isEmpty()) return Reply.invalid(problems);

        State state = call.state();
        Company company = state.addCompany("c" + (state.companies.size() + 1), email);
        Account account = state.addAccount(company, email, password, email.substring(0, email.indexOf('@')));
        state.sendVerification(account);
        return Reply.ok("user", account.toJson(), "access_token", state.issueToken(account));
    }

    private Reply version(Call call) throws JSONException {
        Release release = call.state().release;
        return Reply.ok("android", new JSONObject()
                .put("version", release.version())
                .put("version_code", release.versionCode())
                .put("update_warning", release.updateWarning())
                .put("update_force", release.updateForce()));
    }

    /** {email}: mails a reset link to that account (within the company on its base URL). */
    private Reply forgetPassword(Call call) {
        Map<String, List<String>> problems = required(call, "email");
        if (!problems.isEmpty()) return Reply.invalid(problems);
        Account account = call.state().accountByEmail(call.text("email"));
        if (account == null || (call.company() != null && account.company != call.company())) {
            return Reply.error(200, "We can't find a user with that email address.");
        }
        call.state().sendPasswordReset(account);
        return Reply.ok();
    }

    /** data: the user; direct_permissions: the granted permissions, left out when not restricted. */
    private Reply user(Call call) throws JSONException {
        return Reply.ok("data", call.account().toJson(), "direct_permissions", call.account().permissionsJson());
    }

    /** {token}: the device's FCM token, kept for push notifications. */
    private Reply pushToken(Call call) {
        Map<String, List<String>> problems = required(call, "token");
        if (!problems.isEmpty()) return Reply.invalid(problems);
        List<String> tokens = call.account().pushTokens;
        if (!tokens.contains(call.text("token"))) tokens.add(call.text("token"));
        return Reply.ok();
    }

    private Reply resendVerification(Call call) {
        if (call.account().verified()) return Reply.error(200, "Your email address is already verified.");
        call.state().sendVerification(call.account());
        return Reply.ok();
    }

    private Reply emailVerified(Call call) {
        if (!call.account().verified()) return Reply.error(200, "Your email address is not verified.");
        return Reply.ok();
    }

    private Reply logout(Call call) {
        call.state().revoke(call.token());
        return Reply.ok();
    }

    /** {password, password_confirmation}: at least 6 characters, both the same. data: the user. */
    private Reply resetPassword(Call call) throws JSONException {
        Map<String, List<String>> problems = required(call, "password");
        String password = call.params().optString("password");
        if (!problems.containsKey("password") && password.length() < 6) {
            problems.put("password", List.of("The password must be at least 6 characters."));
        } else if (!problems.containsKey("password") && !password.equals(call.params().optString("password_confirmation"))) {
            problems.put("password", List.of("The password confirmation does not match."));
        }
        if (!problems.isEmpty()) return Reply.invalid(problems);
        call.account().password = password;
        return Reply.ok("data", call.account().toJson());
    }

    /** A file of the account's company. */
    private Reply storage(Call call) {
        Company.StoredFile file = call.account().company.files.get(call.path().substring("storage/".length()));
        return file == null ? Reply.error(404, "Not Found") : Reply.file(file.type(), file.bytes());
    }

    /** "The x field is required." for each missing or blank key. */
    private static Map<String, List<String>> required(Call call, String... keys) {
        Map<String, List<String>> problems = new LinkedHashMap<>();
        for (String key : keys) {
            if (call.text(key) == null) problems.put(key, List.of("The " + key + " field is required."));
        }
        return problems;
    }
}
