/*
 * Holds one clock record built from a JSON object, exposes every field through getters and
 * setters, and labels the record in a picker wheel with its hour and minute. The JSON constructor
 * copies each present, non-null key into the matching field and leaves the rest null.
 * getPickerViewText reads the datetime field set by that constructor or by setDatetime, so it
 * yields an empty label until that field holds text in the expected pattern. toString gives only
 * the id.
 */
package com.belvinor.pinshiftmanager.model;

import android.util.Log;

import com.contrarywind.interfaces.IPickerViewData;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * IPickerViewData makes the picker library call getPickerViewText for the text shown on each wheel
 * row, while Serializable lets instances go through Java object serialization.
 */
public class Timeclock implements Serializable, IPickerViewData {

    /**
     * Boxed types are used throughout so that null can mean the key was absent or null in the
     * JSON, which a primitive could not express.
     */
    private Integer id;
    private Integer store_id;
    private Integer empl_id;
    private String date;
    private String datetime;

    private String method;

    private Double lat;
    private Double lng;

    private String photo;

    private Boolean is_in_store;

    private Integer roster_id;
    private Integer store_shift_id;

    private String type;

    private Integer lock_version;

    private String created_at;

    private String updated_at;

    private String deleted_at;

    private String timeclockscol;

    /**
     * Leaves every field null, for callers that fill the record through the setters.
     */
    public Timeclock() {}

    /**
     * All reads share one try block, so a key whose value cannot be converted ends parsing there:
     * if "lat" held non-numeric text, id through method would be set, lat and every later field
     * would stay null, and the constructor would still return normally.
     */
    public Timeclock(JSONObject jclock){
        try{
            // Both checks are needed because a key holding JSON null passes has, yet getInt on it
            // would throw and abort the remaining keys.
            if (jclock.has("id") && !jclock.isNull("id")) {
                this.id = jclock.getInt("id");
            }

            if (jclock.has("store_id") && !jclock.isNull("store_id")) {
                this.store_id = jclock.getInt("store_id");
            }

            if (jclock.has("empl_id") && !jclock.isNull("empl_id")) {
                this.empl_id = jclock.getInt("empl_id");
            }

            if (jclock.has("date") && !jclock.isNull("date")) {
                this.date = jclock.getString("date");
            }

            if (jclock.has("datetime") && !jclock.isNull("datetime")) {
                this.datetime = jclock.getString("datetime");
            }

            if (jclock.has("method") && !jclock.isNull("method")) {
                this.method = jclock.getString("method");
            }

            if (jclock.has("lat") && !jclock.isNull("lat")) {
                this.lat = jclock.getDouble("lat");
            }

            if (jclock.has("lng") && !jclock.isNull("lng")) {
                this.lng = jclock.getDouble("lng");
            }

            if (jclock.has("photo") && !jclock.isNull("photo")) {
                this.photo = jclock.getString("photo");
            }

            if (jclock.has("is_in_store") && !jclock.isNull("is_in_store")) {
                // Only an integer value of exactly 1 gives true; 0, 2 or any other number gives
                // false, and a missing or null key leaves the field null rather than false.
                this.is_in_store = (1 == jclock.getInt("is_in_store"));
            }

            if (jclock.has("roster_id") && !jclock.isNull("roster_id")) {
                this.roster_id = jclock.getInt("roster_id");
            }

            if (jclock.has("store_shift_id") && !jclock.isNull("store_shift_id")) {
                this.store_shift_id = jclock.getInt("store_shift_id");
            }

            if (jclock.has("type") && !jclock.isNull("type")) {
                this.type = jclock.getString("type");
            }

            if (jclock.has("lock_version") && !jclock.isNull("lock_version")) {
                this.lock_version = jclock.getInt("lock_version");
            }

            if (jclock.has("created_at") && !jclock.isNull("created_at")) {
                this.created_at = jclock.getString("created_at");
            }

            if (jclock.has("updated_at") && !jclock.isNull("updated_at")) {
                this.updated_at = jclock.getString("updated_at");
            }

            if (jclock.has("deleted_at") && !jclock.isNull("deleted_at")) {
                this.deleted_at = jclock.getString("deleted_at");
            }

            if (jclock.has("timeclockscol") && !jclock.isNull("timeclockscol")) {
                this.timeclockscol = jclock.getString("timeclockscol");
            }
        } catch (Exception e) {
            // The error is only logged, tagged with the class's simple name, so callers receive a
            // partly filled object and cannot tell that parsing stopped early.
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getStore_id() {
        return store_id;
    }

    public void setStore_id(Integer store_id) {
        this.store_id = store_id;
    }

    public Integer getEmpl_id() {
        return empl_id;
    }

    public void setEmpl_id(Integer empl_id) {
        this.empl_id = empl_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Boolean getIs_in_store() {
        return is_in_store;
    }

    public void setIs_in_store(Boolean is_in_store) {
        this.is_in_store = is_in_store;
    }

    public Integer getRoster_id() {
        return roster_id;
    }

    public void setRoster_id(Integer roster_id) {
        this.roster_id = roster_id;
    }

    public Integer getStore_shift_id() {
        return store_shift_id;
    }

    public void setStore_shift_id(Integer store_shift_id) {
        this.store_shift_id = store_shift_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getLock_version() {
        return lock_version;
    }

    public void setLock_version(Integer lock_version) {
        this.lock_version = lock_version;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public String getTimeclockscol() {
        return timeclockscol;
    }

    public void setTimeclockscol(String timeclockscol) {
        this.timeclockscol = timeclockscol;
    }

    @Override
    public String toString() {
        // String.valueOf on a null Integer yields the text "null", so a record without an id
        // prints that way.
        return String.valueOf(id);
    }

    @Override
    public String getPickerViewText() {
        // The input must follow the pattern year-month-day, a space, then a 24-hour time with
        // seconds; Locale.US keeps the digits ASCII regardless of the device locale.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat outputTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);

        String strTime = "";
        try {
            // A null datetime or text that does not fit the pattern throws, and the catch below
            // turns that into an empty label. A time part of 09:05:30 comes out as "09:05".
            Date date = inputDateFormat.parse(this.datetime);
            strTime = date!=null?outputTimeFormat.format(date):"";
        } catch ( Exception e) {
            // The failure is printed rather than rethrown, so the picker still gets a row, just
            // with blank text.
            e.printStackTrace();
        }



        return strTime;
    }
}
