// Stand-in of the app's server: a mail it has sent (the outbox stands in for the mail server).
package server;

/** kind is "verify" (address verification) or "reset" (password reset); link carries token. */
public record Mail(String to, String kind, String subject, String link, String token) {
}
