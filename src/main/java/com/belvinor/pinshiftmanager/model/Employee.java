/*
 * Builds an employee from a JSON object. Scalar fields are read by the k_ key constants through
 * JsonHelper, and the nested current_job and store_position objects go to JobInformation and
 * StorePosition when present. Equality and hashing rest on id alone.
 */
package com.belvinor.pinshiftmanager.model;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belvinor.pinshiftmanager.helper.JsonHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Objects;

import org.json.JSONObject;

public class Employee implements Serializable {

    Integer id;

    String photo, display_name, username, localized_name;

    Integer annual_leave_bal;

    JobInformation current_job;

    StorePosition store_position;

    public Employee(JSONObject json) {
        try {
            JsonHelper helper = new JsonHelper(json);

            Employee employee = this;

            employee.id = helper.getInt(k_id);
            employee.photo = helper.getString(k_photo);
            employee.display_name = helper.getString(k_display_name);
            employee.username = helper.getString(k_username);
            employee.localized_name = helper.getString(k_localized_name);
            employee.annual_leave_bal = helper.getInt(k_annual_leave_bal);

            // deserialize for job information object
            JSONObject jo = helper.getJSONObject(k_current_job);
            // A missing nested object leaves current_job null, so callers of getCurrent_job must
            // check for null.
            if (jo != null) {
                JobInformation jobInformation = new JobInformation(jo);
                employee.current_job = jobInformation;
            }

            // deserialize for store position object
            JSONObject jsPosition = helper.getJSONObject(k_store_position);
            if(jsPosition != null) {
                StorePosition storePosition = new StorePosition(jsPosition);
                employee.store_position = storePosition;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public static class Serializer implements JsonSerializer<Employee> {
        @Override
        public JsonElement serialize(Employee src, Type typeOfSrc, JsonSerializationContext context) {
            return null;
        }
    }

    /**
     * Keys read by the constructor; they must match the incoming JSON field names.
     */
    static final String k_id = "id";
    static final String k_photo = "photo";
    static final String k_display_name = "display_name";
    static final String k_username = "username";
    static final String k_localized_name = "localized_name";
    static final String k_annual_leave_bal = "annual_leave_bal";
    static final String k_current_job = "current_job";
    static final String k_store_position = "store_position";

    /**
     * Unboxes id, so it throws NullPointerException when id was never assigned; equals and
     * hashCode call it and share that behaviour.
     */
    public int getId() {
        return id;
    }

    /**
     * Falls back to the literal No Position when no store position was parsed.
     */
    public String getStore_position_name() {
        return (store_position != null) ? store_position.getLocalized_name() : "No Position";
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getUsername() {
        return username;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) { this.photo = photo; }

    public String getLocalized_name() {
        return localized_name;
    }

    public int getAnnual_Leave_Bal() {
        // A null balance reads as 0.
        return annual_leave_bal == null ? 0 : annual_leave_bal;
    }

    public JobInformation getCurrent_job() {
        return current_job;
    }

    public StorePosition getStore_position() {
        return store_position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Employee)) return false;
        Employee employee = (Employee) o;
        // Compares the id values, so two employees with the same id are equal even when every
        // other field differs; hashCode hashes the same id to stay consistent.
        return Objects.equals(getId(), employee.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }
}
