// Stand-in of the app's server: a manager's account.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Account {
    public final int id;
    public final Company company;
    public String email;
    /** Name for enterprise login within the company; null if none. */
    public String username;
    public String password;
    public String name;
    public String lang = "en";
    /** trial (every new account), monthly_professional, annually_professional or enterprise. */
    public String plan = "trial";
    /** "yyyy-MM-dd HH:mm:ss" once the email is verified, else null. */
    public String emailVerifiedAt;
    /** Quick setup done on the web / in the app. */
    public boolean quickStarted;
    public boolean mobileQuickStarted;
    /** The company's owner; a staff manager is not. */
    public boolean primary = true;
    public Integer primaryStoreId;
    public String rosterViewMode = "monthly";
    /** Mobile permissions granted to this manager; null: not restricted (the field is left out). */
    public List<String> directPermissions;
    /** FCM tokens sent by the app (user/token), oldest first. */
    public final List<String> pushTokens = new ArrayList<>();

    Account(int id, Company company) {
        this.id = id;
        this.company = company;
    }

    public boolean verified() {
        return emailVerifiedAt != null;
    }

    /** The user object of login, register and user (quick-start flags as 1/0). */
    JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("id", id)
                .put("name", name)
                .put("email", email)
                .put("email_verified_at", emailVerifiedAt == null ? JSONObject.NULL : emailVerifiedAt)
                .put("lang", lang)
                .put("comp_id", company.id)
                .put("is_primary_account", primary)
                .put("primary_store_id", primaryStoreId == null ? JSONObject.NULL : primaryStoreId)
                .put("plan_code", plan)
                .put("stripe_plan_id", JSONObject.NULL)
                .put("qty", 0)
                .put("payment_method", JSONObject.NULL)
                .put("roster_default_view_mode", rosterViewMode)
                .put("is_mobile_quick_started", mobileQuickStarted ? 1 : 0)
                .put("is_quick_started", quickStarted ? 1 : 0);
    }

    JSONArray permissionsJson() {
        return directPermissions == null ? null : new JSONArray(directPermissions);
    }
}
