/*
 * Describes one kind of leave that can be put on a roster. It extends the common roster-type
 * fields with a leave category, time-off limits, a set of leave flags, timestamps and a balance.
 * Instances come from a server JSON object, from a copy of another instance, or from the setters.
 * The JSON constructor lets the base class read the shared fields first and then adds the
 * leave-specific ones. The static start and end time helpers turn a leave category and an optional
 * shift into "HH:mm" strings. Equality and hashing depend only on id and comp_id.
 */
package com.belvinor.pinshiftmanager.model;

import android.util.Log;

import com.contrarywind.interfaces.IPickerViewData;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belvinor.pinshiftmanager.helper.JsonHelper;

import java.util.Objects;

import org.json.JSONObject;

public class LeaveType extends RosterType implements IPickerViewData {
    /**
     * Set only by the copy constructor and setComp_id and never read from JSON. It still takes
     * part in equals and hashCode, so every JSON-built instance compares with comp_id 0.
     */
    int comp_id;
    Type type;
    /**
     * Boxed so that a missing or null JSON value stays null instead of becoming 0. The boolean
     * flags below default to false instead.
     */
    Integer time_off_interval_min;
    Integer time_off_max;
    boolean is_enabled;
    boolean is_editable;
    boolean is_rest_day;
    boolean is_annual_leave;
    boolean is_statutory_leave;
    boolean is_time_off;
    boolean is_sick_leave;
    boolean is_no_pay_leave;
    boolean is_maternity_leave;
    boolean is_paternity_leave;
    String created_at;
    String updated_at;
    String deleted_at;
    /**
     * Read from the JSON key "bal" when it is present and not null; otherwise it stays 0.
     */
    int bal;

    public LeaveType() {
    }

    /**
     * Copies field by field after the base-class copy. A field added to this class must also be
     * added here and in the JSON constructor, or copies and parsed instances will lose it.
     */
    public LeaveType(LeaveType t) {
        super(t);
        this.comp_id = t.comp_id;
        this.type = t.type;
        this.time_off_interval_min = t.time_off_interval_min;
        this.time_off_max = t.time_off_max;
        this.is_enabled = t.is_enabled;
        this.is_editable = t.is_editable;
        this.is_rest_day = t.is_rest_day;
        this.is_annual_leave = t.is_annual_leave;
        this.is_statutory_leave = t.is_statutory_leave;
        this.is_time_off = t.is_time_off;
        this.is_sick_leave = t.is_sick_leave;
        this.is_no_pay_leave = t.is_no_pay_leave;
        this.is_maternity_leave = t.is_maternity_leave;
        this.is_paternity_leave = t.is_paternity_leave;
        this.created_at = t.created_at;
        this.updated_at = t.updated_at;
        this.deleted_at = t.deleted_at;
        this.bal = t.bal;
    }

    public LeaveType(JSONObject jsonObject) {
        // The base constructor fills id, store, code, names, color, start, end, lock version and
        // localized name before the leave-specific checks below run.
        super(jsonObject);

        // All reads share one try block. The first failure skips every later field, which then
        // keeps its default, and the error is only logged. For example, a type string that matches
        // no Type constant makes valueOf throw IllegalArgumentException.
        try {
            JsonHelper jsonHelper = new JsonHelper(jsonObject);

            // Each field is assigned only when its key exists and is not JSON null. Absent keys
            // leave the Java defaults: null for objects, false for booleans and 0 for ints.
            if (jsonObject.has("type") && !jsonObject.isNull("type")) {
                this.type = LeaveType.Type.valueOf(jsonHelper.getString("type"));
            }
            if (jsonObject.has("time_off_interval_min") && !jsonObject.isNull("time_off_interval_min")) {
                this.time_off_interval_min = jsonHelper.getInt("time_off_interval_min");
            }
            if (jsonObject.has("time_off_max") && !jsonObject.isNull("time_off_max")) {
                this.time_off_max = jsonHelper.getInt("time_off_max");
            }
            // Color is read again here; when present it replaces whatever the base constructor
            // stored.
            if (jsonObject.has("color") && !jsonObject.isNull("color")) {
                this.color = jsonHelper.getString("color");
            }
            if (jsonObject.has("is_enabled") && !jsonObject.isNull("is_enabled")) {
                this.is_enabled = jsonHelper.getBoolean("is_enabled");
            }
            if (jsonObject.has("is_editable") && !jsonObject.isNull("is_editable")) {
                this.is_editable = jsonHelper.getBoolean("is_editable");
            }
            if (jsonObject.has("is_rest_day") && !jsonObject.isNull("is_rest_day")) {
                this.is_rest_day = jsonHelper.getBoolean("is_rest_day");
            }
            if (jsonObject.has("is_annual_leave") && !jsonObject.isNull("is_annual_leave")) {
                this.is_annual_leave = jsonHelper.getBoolean("is_annual_leave");
            }
            if (jsonObject.has("is_statutory_leave") && !jsonObject.isNull("is_statutory_leave")) {
                this.is_statutory_leave = jsonHelper.getBoolean("is_statutory_leave");
            }
            if (jsonObject.has("is_time_off") && !jsonObject.isNull("is_time_off")) {
                this.is_time_off = jsonHelper.getBoolean("is_time_off");
            }
            if (jsonObject.has("is_sick_leave") && !jsonObject.isNull("is_sick_leave")) {
                this.is_sick_leave = jsonHelper.getBoolean("is_sick_leave");
            }
            if (jsonObject.has("is_no_pay_leave") && !jsonObject.isNull("is_no_pay_leave")) {
                this.is_no_pay_leave = jsonHelper.getBoolean("is_no_pay_leave");
            }
            if (jsonObject.has("is_maternity_leave") && !jsonObject.isNull("is_maternity_leave")) {
                this.is_maternity_leave = jsonHelper.getBoolean("is_maternity_leave");
            }

            if (jsonObject.has("is_paternity_leave") && !jsonObject.isNull("is_paternity_leave")) {
                this.is_paternity_leave = jsonHelper.getBoolean("is_paternity_leave");
            }

            if (jsonObject.has("created_at") && !jsonObject.isNull("created_at")) {
                this.created_at = jsonHelper.getString("created_at");
            }
            if (jsonObject.has("updated_at") && !jsonObject.isNull("updated_at")) {
                this.updated_at = jsonHelper.getString("updated_at");
            }
            if (jsonObject.has("deleted_at") && !jsonObject.isNull("deleted_at")) {
                this.deleted_at = jsonHelper.getString("deleted_at");
            }
            if (jsonObject.has("bal") && !jsonObject.isNull("bal")) {
                this.bal = jsonHelper.getInt("bal");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(this.getClass().toString(), e.getMessage(), e);
        }
    }

    /**
     * Checks run in this order. time_off gives null; full_day, or a null shift, gives "00:00".
     * Otherwise shiftName "am" picks the shift's first start time and any other name picks the
     * second, formatted with the base "HH:mm" formatter. For example, full_or_half_day with a
     * shift and "pm" returns the second start time as text such as "14:00". A null leaveType with
     * a non-null shift also reaches the last branch, and shiftName must then be non-null.
     */
    public static String getStartTime(LeaveType.Type leaveType, Shift shift, String shiftName) {
        if (leaveType == LeaveType.Type.time_off) {
            return null;
        } else if (leaveType == LeaveType.Type.full_day || shift == null) {
            return "00:00";
        }

        return (shiftName.equals("am") ? shift.getFirstStartTime() : shift.getSecondStartTime()).format(dtf);
    }

    /**
     * Follows the same branches as getStartTime but uses "23:59" as the full-day end, so a full
     * day covers 00:00 to 23:59.
     */
    public static String getEndTime(LeaveType.Type leaveType, Shift shift, String shiftName) {
        if (leaveType == LeaveType.Type.time_off) {
            return null;
        } else if (leaveType == LeaveType.Type.full_day || shift == null) {
            return "23:59";
        }

        return (shiftName.equals("am") ? shift.getFirstEndTime() : shift.getSecondEndTime()).format(dtf);
    }

    /**
     * The result comes only from type and is false when type is null. The is_time_off flag only
     * triggers the printed mismatch report.
     */
    public boolean isTimeOff() {
        // Report a mismatch between the type and the is_time_off flag, but trust the type
        if (this.type != null && (this.type == Type.time_off) != this.is_time_off) {
            try {
                throw new Exception("is time off conflict");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this.type == Type.time_off;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setComp_id(int comp_id) {
        this.comp_id = comp_id;
    }

    public void setTime_off_interval_min(Integer time_off_interval_min) {
        this.time_off_interval_min = time_off_interval_min;
    }

    public void setTime_off_max(Integer time_off_max) {
        this.time_off_max = time_off_max;
    }

    public void setIs_enabled(boolean is_enabled) {
        this.is_enabled = is_enabled;
    }

    public void setIs_editable(boolean is_editable) {
        this.is_editable = is_editable;
    }

    public void setIs_rest_day(boolean is_rest_day) {
        this.is_rest_day = is_rest_day;
    }

    public void setIs_annual_leave(boolean is_annual_leave) {
        this.is_annual_leave = is_annual_leave;
    }

    public void setIs_statutory_leave(boolean is_statutory_leave) {
        this.is_statutory_leave = is_statutory_leave;
    }

    public void setIs_time_off(boolean is_time_off) {
        this.is_time_off = is_time_off;
    }

    public void setIs_sick_leave(boolean is_sick_leave) {
        this.is_sick_leave = is_sick_leave;
    }

    public void setIs_no_pay_leave(boolean is_no_pay_leave) {
        this.is_no_pay_leave = is_no_pay_leave;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public boolean isIs_enabled() {
        return is_enabled;
    }

    public boolean isIs_editable() {
        return is_editable;
    }

    public boolean isIs_rest_day() {
        return is_rest_day;
    }

    public boolean isIs_annual_leave() {
        return is_annual_leave;
    }

    public boolean isIs_statutory_leave() {
        return is_statutory_leave;
    }

    public boolean isIs_time_off() {
        return is_time_off;
    }

    public boolean isIs_sick_leave() {
        return is_sick_leave;
    }

    public boolean isIs_no_pay_leave() {
        return is_no_pay_leave;
    }

    public boolean isIs_maternity_leave() {
        return is_maternity_leave;
    }

    public void setIs_maternity_leave(boolean is_maternity_leave) {
        this.is_maternity_leave = is_maternity_leave;
    }

    public boolean isIs_paternity_leave() {
        return is_paternity_leave;
    }

    public void setIs_paternity_leave(boolean is_paternity_leave) {
        this.is_paternity_leave = is_paternity_leave;
    }


    public int getBal() {
        return bal;
    }

    public void setBal(int bal) {
        this.bal = bal;
    }

    @Override
    public void setLock_version(Integer lock_version) {
        this.lock_version = lock_version;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof LeaveType))
            return false;
        LeaveType leaveType = (LeaveType) obj;
        return (Objects.equals(this.id, leaveType.id) && this.comp_id == leaveType.comp_id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id, this.comp_id);
    }

    @Override
    public String getPickerViewText() {
        // Falls back to an empty string so the picker never receives null.
        return this.localized_name != null ? this.localized_name : "";
    }

    public static class Serializer implements JsonSerializer<LeaveType> {

        @Override
        public JsonElement serialize(LeaveType src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
            return null;
        }
    }


    /**
     * Constant names must match the JSON "type" strings exactly, because the constructor resolves
     * them with valueOf. The constants also choose the branch in getStartTime and getEndTime.
     */
    public enum Type {
        full_day,
        full_or_half_day,
        time_off
    }
}
