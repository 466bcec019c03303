// Stand-in of the app's server: everything it knows, in memory.
package server;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Companies by code, accounts, access tokens (live and revoked), the outbox and the release on
 * offer.
 */
final class State {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern VERIFY_LINK = Pattern.compile("^https://rosterapp\\.example/email/verify/(\\d+)/([0-9a-f]+)$");

    final Map<String, Company> companies = new LinkedHashMap<>();
    final List<Account> accounts = new ArrayList<>();
    /** Live access token to its account. */
    final Map<String, Account> tokens = new HashMap<>();
    /** Tokens ended by logout. */
    final Set<String> revoked = new HashSet<>();
    final List<Mail> outbox = new ArrayList<>();
    /** Verification token of each unverified account id. */
    private final Map<Integer, String> verifyTokens = new HashMap<>();
    Release release;
    private int lastId;

    int nextId() {
        return ++lastId;
    }

    Company addCompany(String code, String name) {
        Company company = new Company(nextId(), code, name);
        companies.put(code, company);
        return company;
    }

    Account addAccount(Company company, String email, String password, String name) {
        Account account = new Account(nextId(), company);
        account.email = email;
        account.password = password;
        account.name = name;
        accounts.add(account);
        return account;
    }

    Account accountByEmail(String email) {
        for (Account account : accounts) if (account.email.equalsIgnoreCase(email)) return account;
        return null;
    }

    /** A new access token for the account. */
    String issueToken(Account account) {
        String token = randomHex(40);
        tokens.put(token, account);
        return token;
    }

    void revoke(String token) {
        if (tokens.remove(token) != null) revoked.add(token);
    }

    /** Mails a verification link; a new one replaces the last. */
    void sendVerification(Account account) {
        String token = randomHex(20);
        verifyTokens.put(account.id, token);
        outbox.add(new Mail(account.email, "verify", "Verify Email Address",
                "https://rosterapp.example/email/verify/" + account.id + "/" + token, token));
    }

    void sendPasswordReset(Account account) {
        String token = randomHex(32);
        outbox.add(new Mail(account.email, "reset", "Reset Password Notification",
                "https://rosterapp.example/password/reset/" + token + "?email=" + account.email, token));
    }

    /** A verification link with the account's current token verifies its email. */
    boolean openLink(String link) {
        Matcher matcher = VERIFY_LINK.matcher(link);
        if (!matcher.matches()) return false;
        int id = Integer.parseInt(matcher.group(1));
        if (!matcher.group(2).equals(verifyTokens.get(id))) return false;
        verifyTokens.remove(id);
        for (Account account : accounts) if (account.id == id) account.emailVerifiedAt = now();
        return true;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        return HexFormat.of().formatHex(random);
    }
}
