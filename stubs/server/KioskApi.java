// Stand-in of the app's server: the attendance kiosk's endpoints (manager password, staff QR scan,
// store Wi-Fi routers, Bluetooth beacons) and the RSA key pair whose public half is the app's
// R.string.rsa_public_key (the private half is kiosk_private_key.b64 beside this file).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * check_password, timeclock/scan, store/wifi (list, create, remove), beacon/create, beacon/remove.
 * Tables: "timeclocks" (shared with TimesheetApi), "store_wifis" {store_id, mac_address} and
 * "beacons" {account_id, store_id, mac_address, uuid, major, minor}: one per manager, major the
 * store id, minor its own id, uuid the company's.
 * <p>
 * QR codes are Base64 of RSA/ECB/PKCS1 ciphertext of "key=value&..." under the app's public key:
 * the kiosk shows qr_manager_id_staff_scan, store_id, expiry_unix_timestamp (see readCode); a staff
 * member's code, as the staff app shows it, holds qr_empl_id_manager_scan and expiry_unix_timestamp
 * (see staffCode), and the kiosk's scan of it clocks that employee in at the kiosk's store.
 */
public final class KioskApi implements Server.Api {

    @Override
    public void routes(Server server) {
        server.route("POST", "check_password", this::checkPassword);
        server.route("POST", "timeclock/scan", this::scan);
        server.route("GET", "store/wifi", this::wifis);
        server.route("POST", "store/wifi/create", this::addWifi);
        server.route("POST", "store/wifi/remove", this::removeWifi);
        server.route("POST", "beacon/create", this::createBeacon);
        server.route("POST", "beacon/remove", this::removeBeacon);
    }

    //region What a test does: the QR codes outside the app

    /** The fields of a code the kiosk shows, or null if it is not one this key pair made. */
    public static Map<String, String> readCode(String code) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey());
            String text = new String(cipher.doFinal(Base64.getMimeDecoder().decode(code.trim())), StandardCharsets.UTF_8);
            Map<String, String> fields = new HashMap<>();
            for (String pair : text.split("&")) fields.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            return fields;
        } catch (Exception e) {
            return null;
        }
    }

    /** The QR code the staff app shows for this employee: valid for 60 s from now. */
    public static String staffCode(int employeeId) {
        try {
            RSAPrivateCrtKey key = privateKey();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
            String text = "qr_empl_id_manager_scan=" + employeeId + "&expiry_unix_timestamp=" + (System.currentTimeMillis() / 1000 + 60);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static RSAPrivateCrtKey privateKey() throws IOException, java.security.GeneralSecurityException {
        try (InputStream in = KioskApi.class.getResourceAsStream("kiosk_private_key.b64")) {
            byte[] der = Base64.getMimeDecoder().decode(in.readAllBytes());
            return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        }
    }
    //endregion

    //region Endpoints

    /** {password}: the bearer's own password. */
    private Reply checkPassword(Call call) {
        if (!call.account().password.equals(call.params().optString("password"))) return Reply.error(422, "The password is incorrect.");
        return Reply.ok();
    }

    /** {user_id, store_id, qr_code}: a staff member's valid code records a QR timeclock now at the store. */
    private Reply scan(Call call) throws JSONException {
        Records r = Records.of(call);
        JSONObject store = r.find("stores", call.params().optInt("store_id"));
        Map<String, String> code = call.text("qr_code") == null ? null : readCode(call.text("qr_code"));
        if (store == null) return Reply.error(422, "The store is not found.");
        if (code == null || !code.containsKey("qr_empl_id_manager_scan")) return Reply.error(422, "The QR code is not a staff QR code.");
        if (Long.parseLong(code.get("expiry_unix_timestamp")) < System.currentTimeMillis() / 1000) {
            return Reply.error(422, "The QR code has expired. Please show a new one.");
        }
        JSONObject employee = r.find("employees", Integer.parseInt(code.get("qr_empl_id_manager_scan")));
        if (employee == null) return Reply.error(422, "The employee is not found.");
        String now = State.now();
        JSONObject clock = r.add("timeclocks", new JSONObject().put("empl_id", employee.getInt("id")).put("store_id", store.getInt("id"))
                .put("date", now.substring(0, 10)).put("datetime", now).put("method", "qr_code")
                .put("lat", JSONObject.NULL).put("lng", JSONObject.NULL).put("photo", JSONObject.NULL).put("is_in_store", 1));
        return Reply.ok("timeclock", clock);
    }

    /** ?store_id: data {wifis}. */
    private Reply wifis(Call call) throws JSONException {
        int store = call.params().optInt("store_id");
        return Reply.ok("data", new JSONObject().put("wifis", new JSONArray(Records.of(call).where("store_wifis", w -> w.optInt("store_id") == store))));
    }

    /** {store_id, mac_address}: a router of a store, once. */
    private Reply addWifi(Call call) throws JSONException {
        Records r = Records.of(call);
        String mac = call.text("mac_address");
        if (r.find("stores", call.params().optInt("store_id")) == null) return Reply.error(422, "The store is not found.");
        if (mac == null) return Reply.error(422, "The mac address field is required.");
        if (wifi(r, call.params().optInt("store_id"), mac) != null) return Reply.error(422, "The Wi-Fi router is already an endpoint of the store.");
        r.add("store_wifis", new JSONObject().put("store_id", call.params().optInt("store_id")).put("mac_address", mac));
        return Reply.ok();
    }

    private Reply removeWifi(Call call) {
        Records r = Records.of(call);
        JSONObject wifi = wifi(r, call.params().optInt("store_id"), call.text("mac_address"));
        if (wifi == null) return Reply.error(404, "The Wi-Fi router is not an endpoint of the store.");
        r.remove("store_wifis", wifi.optInt("id"));
        return Reply.ok();
    }

    /** {store_id, mac_address}: the bearer's beacon (a former one is replaced); data {uuid, major, minor, mac}. */
    private Reply createBeacon(Call call) throws JSONException {
        Records r = Records.of(call);
        if (r.find("stores", call.params().optInt("store_id")) == null) return Reply.error(422, "The store is not found.");
        r.table("beacons").removeIf(b -> b.optInt("account_id") == call.account().id);
        JSONObject beacon = r.add("beacons", new JSONObject().put("account_id", call.account().id).put("store_id", call.params().optInt("store_id"))
                .put("mac_address", call.params().optString("mac_address"))
                .put("uuid", UUID.nameUUIDFromBytes(call.account().company.code.getBytes(StandardCharsets.UTF_8)).toString()));
        beacon.put("major", beacon.getInt("store_id")).put("minor", beacon.getInt("id"));
        return Reply.ok("data", new JSONObject().put("uuid", beacon.getString("uuid")).put("major", beacon.getString("major"))
                .put("minor", beacon.getString("minor")).put("mac", beacon.getString("mac_address")));
    }

    /** {}: the bearer's beacon, if any, is gone. */
    private Reply removeBeacon(Call call) {
        Records.of(call).table("beacons").removeIf(b -> b.optInt("account_id") == call.account().id);
        return Reply.ok();
    }
    //endregion

    private static JSONObject wifi(Records r, int store, String mac) {
        for (JSONObject w : r.where("store_wifis", w -> w.optInt("store_id") == store)) if (w.optString("mac_address").equalsIgnoreCase(String.valueOf(mac))) return w;
        return null;
    }
}
