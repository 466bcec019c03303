/*
 * Represents one calendar day of a roster: the date text, day and weekday labels, and weekend and
 * holiday flags. It can be built from explicit values or from a JSON object. The date is stored as
 * text and parsed as an ISO local date only when getValue, equals or hashCode is called.
 */
package com.belvinor.pinshiftmanager.model;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belvinor.pinshiftmanager.helper.Utils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Objects;

import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class RosterDate implements Serializable {
    /**
     * ISO_LOCAL_DATE expects yyyy-MM-dd text. Both getValue and equality rely on it.
     */
    public static final DateTimeFormatter dtf = DateTimeFormatter.ISO_LOCAL_DATE;

    String value, day, weekday;
    boolean is_sat, is_sun, is_public_hol, is_stat_hol;

    public RosterDate(String _value, String _day, String _weekday, boolean _is_sat, boolean _is_sun, boolean _is_public_hol,
                      boolean _is_stat_hol) {
        value = _value;
        day = _day;
        weekday = _weekday;
        is_sat = _is_sat;
        is_sun = _is_sun;
        is_public_hol = _is_public_hol;
        is_stat_hol = _is_stat_hol;
    }

    public RosterDate(JSONObject jsonObj) {
        // Each key is read only when Utils.checkJsonNotNull passes for it. A getString or
        // getBoolean failure stops the remaining reads, which keep their defaults, and is logged.
        try {
            if (Utils.checkJsonNotNull(jsonObj, "value")) this.value = jsonObj.getString("value");
            if (Utils.checkJsonNotNull(jsonObj, "day")) this.day = jsonObj.getString("day");
            if (Utils.checkJsonNotNull(jsonObj, "weekday")) this.weekday = jsonObj.getString("weekday");
            if (Utils.checkJsonNotNull(jsonObj, "is_sat")) this.is_sat = jsonObj.getBoolean("is_sat");
            if (Utils.checkJsonNotNull(jsonObj, "is_sun")) this.is_sun = jsonObj.getBoolean("is_sun");
            if (Utils.checkJsonNotNull(jsonObj, "is_public_hol"))
                this.is_public_hol = jsonObj.getBoolean("is_public_hol");
            if (Utils.checkJsonNotNull(jsonObj, "is_stat_hol"))
                this.is_stat_hol = jsonObj.getBoolean("is_stat_hol");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public String getDay() {
        return day;
    }

    public String getWeekday() {
        return weekday;
    }

    /**
     * Parses on every call and throws when value is null or not in yyyy-MM-dd form.
     */
    public LocalDate getValue() {
        return LocalDate.parse(this.value, RosterDate.dtf);
    }

    public boolean isIs_sat() {
        return is_sat;
    }

    public boolean isIs_sun() {
        return is_sun;
    }

    public boolean isIs_public_hol() {
        return is_public_hol;
    }

    public boolean isIs_stat_hol() {
        return is_stat_hol;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof RosterDate))
            return false;
        RosterDate date = (RosterDate) obj;
        return (this.isIs_sat() == date.isIs_sat() && this.isIs_sun() == date.isIs_sun() &&
                this.isIs_public_hol() == date.isIs_public_hol() && this.isIs_stat_hol() == date.isIs_stat_hol() &&
                Objects.equals(this.getValue(), date.getValue()) && Objects.equals(this.getDay(), date.getDay()) && Objects.equals(this.getWeekday(), date.getWeekday()));

    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getValue(), this.getDay(), this.getWeekday(), this.isIs_sat(), this.isIs_sun(),
                this.isIs_public_hol(), this.isIs_stat_hol());
    }

    public static class Serializer implements JsonSerializer<RosterDate> {

        @Override
        public JsonElement serialize(RosterDate src, Type typeOfSrc, JsonSerializationContext context) {
            return null;
        }
    }
}
