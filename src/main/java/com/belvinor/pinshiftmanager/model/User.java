/*
 * Represents the signed-in account: identity, language, company and store ids, billing plan fields
 * and two onboarding flags. An instance is built either from just a name and email or from a JSON
 * object. The JSON constructor reads every field through JsonHelper in a fixed order inside one
 * try block, and a failure is logged, leaving later fields at their defaults. Most of the class is
 * read-only getters, and several of them unbox Integer or Boolean fields into primitives.
 */
package com.belvinor.pinshiftmanager.model;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belvinor.pinshiftmanager.helper.JsonHelper;

import java.io.Serializable;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class User
        implements Serializable {

    /**
     * JSON keys read by the JSON constructor; ROSTER_DEFAULT_VIEW_MODE is the key that fills
     * default_time_range.
     */
    public static final String ID = "id";
    public static final String NAME  = "name";
    public static final String EMAIL = "email";
    public static final String EMAIL_VERIFIED_AT = "email_verified_at";
    public static final String LANG = "lang";
    public static final String COMP_ID = "comp_id";
    public static final String IS_PRIMARY_ACCOUNT = "is_primary_account";
    public static final String PRIMARY_STORE_ID = "primary_store_id";
    public static final String PLAN_CODE = "plan_code";
    public static final String PAYMENT_METHOD = "payment_method";
    public static final String QTY = "qty";
    public static final String STRIPE_PLAN_ID = "stripe_plan_id";

    public static final String PAID_CODE_ENTERPRISE = "enterprise";

    public static final String PAID_CODE_MONTHLY_PROFESSIONAL = "monthly_professional";
    public static final String PAID_CODE_ANNUALLY_PROFESSIONAL = "annually_professional";
    public static final String TRAIL_CODE = "trial";
    public static final String ROSTER_DEFAULT_VIEW_MODE = "roster_default_view_mode";
    public static final String IS_MOBILE_QUICK_STARTED = "is_mobile_quick_started";
    public static final String IS_QUICK_STARTED = "is_quick_started";

    /********************************************/
    /********       ATTRIBUTES        ***********/
    /********************************************/
    Integer id;
    String name;
    String email;
    String email_verified_at;
    String lang;
    Integer comp_id;
    Boolean is_primary_account;
    Integer primary_store_id;
    String plan_code;
    String stripe_plan_id;
    Integer qty;
    String payment_method;
    String default_time_range;
    /**
     * Both onboarding flags start false, so a User built from a name and email alone reports
     * neither as done.
     */
    boolean is_mobile_quick_started = false;
    boolean is_quick_started = false;

    /**
     * Sets only name and email; every other object field stays null, so the unboxing getters below
     * throw on an instance built this way.
     */
    public User(String name, String email){
        this.name = name;
        this.email = email;
    }

    /**
     * Verified means email_verified_at is non-null and non-empty; any such string counts, and its
     * content is not parsed as a date.
     */
    public boolean isUserVerified(){
        return this.email_verified_at != null && !this.email_verified_at.isEmpty();
    }

    public User(JSONObject user) {
        // Fields are read in declaration order. is_primary_account, qty and the two quick-start
        // flags pass an explicit default to JsonHelper (true, 0, false, false). If any read
        // throws, the exception is logged, fields already assigned keep their values and the rest
        // keep their defaults.
        try {
            JsonHelper jo_user = new JsonHelper(user);
            id               = jo_user.getInt(ID);
            name             = jo_user.getString(NAME);
            email            = jo_user.getString(EMAIL);
            email_verified_at = jo_user.getString(EMAIL_VERIFIED_AT);
            lang             = jo_user.getString(LANG);
            comp_id          = jo_user.getInt(COMP_ID);
            is_primary_account = jo_user.getBoolean(IS_PRIMARY_ACCOUNT, true);
            primary_store_id = jo_user.getInt(PRIMARY_STORE_ID);
            plan_code = jo_user.getString(PLAN_CODE);
            stripe_plan_id = jo_user.getString(STRIPE_PLAN_ID);
            qty = jo_user.getInt(QTY, 0);
            payment_method = jo_user.getString(PAYMENT_METHOD);
            default_time_range = jo_user.getString(ROSTER_DEFAULT_VIEW_MODE);
            is_mobile_quick_started = jo_user.getBoolean(IS_MOBILE_QUICK_STARTED, false);
            is_quick_started = jo_user.getBoolean(IS_QUICK_STARTED, false);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public Integer getId() { return id; }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getLang() { return lang; }

    public String getEmail_verified_at() { return email_verified_at; }

    /**
     * Unboxes comp_id, so calling this while comp_id is null throws NullPointerException; the same
     * holds for isIs_primary_account, getPrimary_store_id and getQty.
     */
    public int getComp_id() {
        return comp_id;
    }

    public boolean isIs_primary_account() {
        return is_primary_account;
    }

    public int getPrimary_store_id() {
        return primary_store_id;
    }

    public String getPlan_code() {
        return plan_code;
    }

    public String getDefault_time_range() { return default_time_range; }

    public boolean isIs_mobile_quick_started() {
        return is_mobile_quick_started;
    }

    public boolean isIs_quick_started() {
        return is_quick_started;
    }

    public String getStripe_plan_id() { return stripe_plan_id; }

    public int getQty() {
        return qty;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public static class Serializer implements JsonSerializer<User> {
        @Override
        public JsonElement serialize(User user, Type typeOfSrc, JsonSerializationContext context) {
            return null;
        }
    }
}
