/*
 * Holds one timesheet roster entry as nullable fields and can build itself from a JSONObject. The
 * JSON constructor copies each present, non-null key into its field. It turns 0/1 integers into
 * Boolean flags and wraps nested objects in Shift, LeaveType, Store and Timeclock instances. The
 * getters and setters then read and assign the fields directly, with no checks and no derived
 * values. Parsing runs top to bottom in one try block, so the first key that fails stops it and
 * leaves every field after it null.
 */
package com.belvinor.pinshiftmanager.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Because the class is Serializable, serializing an instance with a non-null shift_type,
 * leave_type, store, timeclock or adjusted field also needs those classes to be Serializable, or
 * Java throws NotSerializableException. No serialVersionUID is declared, so the default is
 * computed from the class shape, and adding or removing a field makes earlier serialized copies
 * unreadable.
 */
public class TimesheetRoster implements Serializable {

    /**
     * Every field uses a boxed type so that a key missing from the JSON stays null rather than
     * becoming 0, false or 0.0. Callers must null-check before unboxing.
     */
    private Integer id, empl_id, store_id;
    private String type;
    private Integer store_shift_id, leave_type_id;
    /**
     * Dates and times are kept as the exact strings received. Nothing here parses or checks their
     * format, so any comparison or arithmetic on them happens in the caller.
     */
    private String date, start, end;
    /**
     * The two durations are stored separately, and nothing here derives one from the other. A
     * value of 90.0 minutes matches 1.5 hours only if the JSON sent both that way.
     */
    private Double duration_mins, duration_hrs;
    private String before_after;
    private Double ot_hrs;
    /**
     * These flags have three states. True comes from an integer 1, false from any other integer,
     * and null from a missing or JSON-null key.
     */
    private Boolean meal_is_with_pay;
    private Double meal_hour;
    private Boolean shift_is_meal_hour_included;
    private Boolean is_invalid;
    private String leave_meridiem;
    private Integer leave_app_id;
    private Double timeoff_hrs, leave_count;
    private String published_at;
    private String payroll_setting;
    /**
     * The timeclock ids are filled independently of the start_timeclock and end_timeclock objects
     * below. An id can be set while its object is null, or the reverse.
     */
    private Integer actual_start_timeclock_id, actual_end_timeclock_id;
    private Integer actual_meal_start_timeclock_id, actual_meal_end_timeclock_id;
    private String actual_start, actual_end;
    private Double actual_total_hrs, actual_meal_hrs, actual_ot_hrs;
    private Double actual_late_mins, actual_early_leave_mins;
    private String actual_remarks;
    private Integer adj_store_shift_id;
    private String adj_start, adj_end;
    private Double adj_total_hrs;
    private String adj_meal_start, adj_meal_end;
    private Double adj_meal_hrs, adj_ot_hrs;
    private String adj_leave_meridiem;
    private String adj_remarks;
    private Integer adj_leave_type_id;
    private Double adj_late_mins, adj_early_leave_mins, adj_leave_count;
    private Boolean is_not_adw, is_full_pay;
    private String created_at, updated_at, deleted_at;
    private Integer lock_version;
    /**
     * This field is filled with getString, so an object or number sent under leave_app ends up as
     * its JSON text. For example, {"id":4} is stored as the string {"id":4}.
     */
    private String shift_status, shift_status_color, leave_app;

    // related
    private Shift shift_type;
    /**
     * The nested objects are not linked to the matching id fields above. Changing leave_type_id
     * through its setter leaves leave_type as it was, and the same holds for the store and the
     * shift pairs.
     */
    private LeaveType leave_type;
    private Store store;
    private Timeclock start_timeclock, end_timeclock;
    private LeaveType adj_leave_type;
    private Shift adj_store_shift;

    /**
     * Leaves every field null, so an instance built here is filled only through the setters.
     */
    public TimesheetRoster() { }

    /**
     * Passing null does not throw to the caller. The first has call raises NullPointerException,
     * the catch below logs it, and the result is an instance with every field null. An empty
     * JSONObject gives the same all-null instance with nothing logged.
     */
    public TimesheetRoster(JSONObject object)
    {
        try
        {
            // Each key needs both checks: has stops a missing key from throwing, and isNull stops
            // an explicit JSON null from reaching getInt. Either case leaves the field null.
            // getInt accepts any JSON number or numeric string and truncates decimals, so 12.9
            // becomes 12 and "12" becomes 12. A non-numeric value throws and ends parsing here.
            if (object.has("id") && !object.isNull("id"))
                this.id = object.getInt("id");
            if (object.has("empl_id") && !object.isNull("empl_id"))
                this.empl_id = object.getInt("empl_id");
            if (object.has("store_id") && !object.isNull("store_id"))
                this.store_id = object.getInt("store_id");
            if (object.has("type") && !object.isNull("type"))
                this.type = object.getString("type");
            if (object.has("store_shift_id") && !object.isNull("store_shift_id"))
                this.store_shift_id = object.getInt("store_shift_id");
            if (object.has("leave_type_id") && !object.isNull("leave_type_id"))
                this.leave_type_id = object.getInt("leave_type_id");
            if (object.has("date") && !object.isNull("date"))
                this.date = object.getString("date");
            if (object.has("start") && !object.isNull("start"))
                this.start = object.getString("start");
            if (object.has("end") && !object.isNull("end"))
                this.end = object.getString("end");
            if (object.has("duration_mins") && !object.isNull("duration_mins"))
                this.duration_mins = object.getDouble("duration_mins");
            if (object.has("duration_hrs") && !object.isNull("duration_hrs"))
                this.duration_hrs = object.getDouble("duration_hrs");
            if (object.has("before_after") && !object.isNull("before_after"))
                this.before_after = object.getString("before_after");
            if (object.has("ot_hrs") && !object.isNull("ot_hrs"))
                this.ot_hrs = object.getDouble("ot_hrs");
            if (object.has("meal_is_with_pay") && !object.isNull("meal_is_with_pay"))
                this.meal_is_with_pay = object.getInt("meal_is_with_pay") == 1;
            if (object.has("meal_hour") && !object.isNull("meal_hour"))
                this.meal_hour = object.getDouble("meal_hour");
            if (object.has("shift_is_meal_hour_included") && !object.isNull("shift_is_meal_hour_included"))
                this.shift_is_meal_hour_included = object.getInt("shift_is_meal_hour_included") == 1;
            if (object.has("is_invalid") && !object.isNull("is_invalid"))
                this.is_invalid = object.getInt("is_invalid") == 1;

            // The fields from here on are reached only if the three flags above parsed. A bad flag
            // value therefore also leaves the leave, actual, adjusted and nested fields null.
            if (object.has("leave_meridiem") && !object.isNull("leave_meridiem"))
                this.leave_meridiem = object.getString("leave_meridiem");
            if (object.has("leave_app_id") && !object.isNull("leave_app_id"))
                this.leave_app_id = object.getInt("leave_app_id");
            if (object.has("timeoff_hrs") && !object.isNull("timeoff_hrs"))
                this.timeoff_hrs = object.getDouble("timeoff_hrs");
            if (object.has("leave_count") && !object.isNull("leave_count"))
                this.leave_count = object.getDouble("leave_count");
            if (object.has("published_at") && !object.isNull("published_at"))
                this.published_at = object.getString("published_at");
            if (object.has("payroll_setting") && !object.isNull("payroll_setting"))
                this.payroll_setting = object.getString("payroll_setting");
            // Only the timeclock ids are read for the actual values. The actual totals, late
            // minutes and remarks below are independent numbers taken straight from the JSON, not
            // computed from the timeclocks.
            if (object.has("actual_start_timeclock_id") && !object.isNull("actual_start_timeclock_id"))
                this.actual_start_timeclock_id = object.getInt("actual_start_timeclock_id");
            if (object.has("actual_end_timeclock_id") && !object.isNull("actual_end_timeclock_id"))
                this.actual_end_timeclock_id = object.getInt("actual_end_timeclock_id");
            if (object.has("actual_meal_start_timeclock_id") && !object.isNull("actual_meal_start_timeclock_id"))
                this.actual_meal_start_timeclock_id = object.getInt("actual_meal_start_timeclock_id");
            if (object.has("actual_meal_end_timeclock_id") && !object.isNull("actual_meal_end_timeclock_id"))
                this.actual_meal_end_timeclock_id = object.getInt("actual_meal_end_timeclock_id");
            if (object.has("actual_total_hrs") && !object.isNull("actual_total_hrs"))
                this.actual_total_hrs = object.getDouble("actual_total_hrs");
            if (object.has("actual_meal_hrs") && !object.isNull("actual_meal_hrs"))
                this.actual_meal_hrs = object.getDouble("actual_meal_hrs");
            if (object.has("actual_ot_hrs") && !object.isNull("actual_ot_hrs"))
                this.actual_ot_hrs = object.getDouble("actual_ot_hrs");
            if (object.has("actual_late_mins") && !object.isNull("actual_late_mins"))
                this.actual_late_mins = object.getDouble("actual_late_mins");
            if (object.has("actual_early_leave_mins") && !object.isNull("actual_early_leave_mins"))
                this.actual_early_leave_mins = object.getDouble("actual_early_leave_mins");
            if (object.has("actual_remarks") && !object.isNull("actual_remarks"))
                this.actual_remarks = object.getString("actual_remarks");
            if (object.has("adj_store_shift_id") && !object.isNull("adj_store_shift_id"))
                this.adj_store_shift_id = object.getInt("adj_store_shift_id");
            if (object.has("adj_start") && !object.isNull("adj_start"))
                this.adj_start = object.getString("adj_start");
            if (object.has("adj_end") && !object.isNull("adj_end"))
                this.adj_end = object.getString("adj_end");
            if (object.has("adj_total_hrs") && !object.isNull("adj_total_hrs"))
                this.adj_total_hrs = object.getDouble("adj_total_hrs");
            if (object.has("adj_meal_start") && !object.isNull("adj_meal_start"))
                this.adj_meal_start = object.getString("adj_meal_start");
            if (object.has("adj_meal_end") && !object.isNull("adj_meal_end"))
                this.adj_meal_end = object.getString("adj_meal_end");
            if (object.has("adj_meal_hrs") && !object.isNull("adj_meal_hrs"))
                this.adj_meal_hrs = object.getDouble("adj_meal_hrs");
            if (object.has("adj_ot_hrs") && !object.isNull("adj_ot_hrs"))
                this.adj_ot_hrs = object.getDouble("adj_ot_hrs");
            if (object.has("adj_leave_meridiem") && !object.isNull("adj_leave_meridiem"))
                this.adj_leave_meridiem = object.getString("adj_leave_meridiem");
            if (object.has("adj_remarks") && !object.isNull("adj_remarks"))
                this.adj_remarks = object.getString("adj_remarks");
            if (object.has("adj_leave_type_id") && !object.isNull("adj_leave_type_id"))
                this.adj_leave_type_id = object.getInt("adj_leave_type_id");
            if (object.has("adj_late_mins") && !object.isNull("adj_late_mins"))
                this.adj_late_mins = object.getDouble("adj_late_mins");
            if (object.has("adj_early_leave_mins") && !object.isNull("adj_early_leave_mins"))
                this.adj_early_leave_mins = object.getDouble("adj_early_leave_mins");
            if (object.has("adj_leave_count") && !object.isNull("adj_leave_count"))
                this.adj_leave_count = object.getDouble("adj_leave_count");
            // These two flags follow the same 1-means-true rule as meal_is_with_pay, with the same
            // abort on a JSON boolean.
            if (object.has("is_not_adw") && !object.isNull("is_not_adw"))
                this.is_not_adw = object.getInt("is_not_adw") == 1;
            if (object.has("is_full_pay") && !object.isNull("is_full_pay"))
                this.is_full_pay = object.getInt("is_full_pay") == 1;
            if (object.has("created_at") && !object.isNull("created_at"))
                this.created_at = object.getString("created_at");
            if (object.has("updated_at") && !object.isNull("updated_at"))
                this.updated_at = object.getString("updated_at");
            if (object.has("deleted_at") && !object.isNull("deleted_at"))
                this.deleted_at = object.getString("deleted_at");
            // The lock version is stored as received. Nothing in this class changes or compares
            // it.
            if (object.has("lock_version") && !object.isNull("lock_version"))
                this.lock_version = object.getInt("lock_version");
            if (object.has("shift_status") && !object.isNull("shift_status"))
                this.shift_status = object.getString("shift_status");
            if (object.has("shift_status_color") && !object.isNull("shift_status_color"))
                this.shift_status_color = object.getString("shift_status_color");
            // The plain string and status fields come last among the scalars, so an earlier bad
            // number or flag leaves them null as well.
            if (object.has("leave_app") && !object.isNull("leave_app"))
                this.leave_app = object.getString("leave_app");

            // The nested objects are parsed after every scalar field, so a failure inside one of
            // them still leaves all scalar values in place. getJSONObject throws when the value is
            // not an object, for example a string or an array. That also leaves the nested fields
            // after it null; if store is a string, start_timeclock through adj_leave_type stay
            // unset.
            if (object.has("shift_type") && !object.isNull("shift_type"))
                this.shift_type = new Shift(object.getJSONObject("shift_type"));
            if (object.has("leave_type") && !object.isNull("leave_type"))
                this.leave_type = new LeaveType(object.getJSONObject("leave_type"));
            if (object.has("store") && !object.isNull("store"))
                this.store = new Store(object.getJSONObject("store"));
            if (object.has("start_timeclock") && !object.isNull("start_timeclock"))
                this.start_timeclock = new Timeclock(object.getJSONObject("start_timeclock"));
            if (object.has("end_timeclock") && !object.isNull("end_timeclock"))
                this.end_timeclock = new Timeclock(object.getJSONObject("end_timeclock"));
            // The adjusted shift and leave type are read last, so they are the first to be lost
            // when any earlier key fails.
            if (object.has("adj_store_shift") && !object.isNull("adj_store_shift"))
                this.adj_store_shift = new Shift(object.getJSONObject("adj_store_shift"));
            if (object.has("adj_leave_type") && !object.isNull("adj_leave_type"))
                this.adj_leave_type = new LeaveType(object.getJSONObject("adj_leave_type"));
        }
        catch (Exception e)
        {
            // The simple class name is used as the log tag. The constructor still returns normally
            // with a partly filled instance, so callers cannot tell a failed parse from a sparse
            // one, except through null fields.
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getEmpl_id() {
        return empl_id;
    }

    public void setEmpl_id(Integer empl_id) {
        this.empl_id = empl_id;
    }

    public Integer getStore_id() {
        return store_id;
    }

    public void setStore_id(Integer store_id) {
        this.store_id = store_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getStore_shift_id() {
        return store_shift_id;
    }

    public void setStore_shift_id(Integer store_shift_id) {
        this.store_shift_id = store_shift_id;
    }

    public Integer getLeave_type_id() {
        return leave_type_id;
    }

    public void setLeave_type_id(Integer leave_type_id) {
        this.leave_type_id = leave_type_id;
    }

    /**
     * Returns the date string as received, or null if the key was absent or parsing stopped before
     * it.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public Double getDuration_mins() {
        return duration_mins;
    }

    public void setDuration_mins(Double duration_mins) {
        this.duration_mins = duration_mins;
    }

    /**
     * Returns the stored hours unchanged. It is not recalculated from getDuration_mins, so the two
     * can disagree after a setter call.
     */
    public Double getDuration_hrs() {
        return duration_hrs;
    }

    public void setDuration_hrs(Double duration_hrs) {
        this.duration_hrs = duration_hrs;
    }

    public String getBefore_after() {
        return before_after;
    }

    public void setBefore_after(String before_after) {
        this.before_after = before_after;
    }

    public Double getOt_hrs() {
        return ot_hrs;
    }

    public void setOt_hrs(Double ot_hrs) {
        this.ot_hrs = ot_hrs;
    }

    /**
     * This may return null as well as true or false. Writing if (getMeal_is_with_pay()) directly
     * throws NullPointerException when the key was missing.
     */
    public Boolean getMeal_is_with_pay() {
        return meal_is_with_pay;
    }

    public void setMeal_is_with_pay(Boolean meal_is_with_pay) {
        this.meal_is_with_pay = meal_is_with_pay;
    }

    public Double getMeal_hour() {
        return meal_hour;
    }

    public void setMeal_hour(Double meal_hour) {
        this.meal_hour = meal_hour;
    }

    /**
     * The same null rule applies as for getMeal_is_with_pay. Check for null before using the value
     * as a boolean.
     */
    public Boolean getShift_is_meal_hour_included() {
        return shift_is_meal_hour_included;
    }

    public void setShift_is_meal_hour_included(Boolean shift_is_meal_hour_included) {
        this.shift_is_meal_hour_included = shift_is_meal_hour_included;
    }

    public String getLeave_meridiem() {
        return leave_meridiem;
    }

    public void setLeave_meridiem(String leave_meridiem) {
        this.leave_meridiem = leave_meridiem;
    }

    public Integer getLeave_app_id() {
        return leave_app_id;
    }

    public void setLeave_app_id(Integer leave_app_id) {
        this.leave_app_id = leave_app_id;
    }

    public Double getTimeoff_hrs() {
        return timeoff_hrs;
    }

    public void setTimeoff_hrs(Double timeoff_hrs) {
        this.timeoff_hrs = timeoff_hrs;
    }

    /**
     * Returns a Double, so a half-day value such as 0.5 keeps its fraction. A null result means
     * the key was absent, not zero leave.
     */
    public Double getLeave_count() {
        return leave_count;
    }

    public void setLeave_count(Double leave_count) {
        this.leave_count = leave_count;
    }

    public String getPublished_at() {
        return published_at;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public String getPayroll_setting() {
        return payroll_setting;
    }

    public void setPayroll_setting(String payroll_setting) {
        this.payroll_setting = payroll_setting;
    }

    /**
     * Returns the id only. The matching Timeclock object, if any, comes from getStart_timeclock
     * and is not looked up from this value.
     */
    public Integer getActual_start_timeclock_id() {
        return actual_start_timeclock_id;
    }

    public void setActual_start_timeclock_id(Integer actual_start_timeclock_id) {
        this.actual_start_timeclock_id = actual_start_timeclock_id;
    }

    public Integer getActual_end_timeclock_id() {
        return actual_end_timeclock_id;
    }

    public void setActual_end_timeclock_id(Integer actual_end_timeclock_id) {
        this.actual_end_timeclock_id = actual_end_timeclock_id;
    }

    public Integer getActual_meal_start_timeclock_id() {
        return actual_meal_start_timeclock_id;
    }

    public void setActual_meal_start_timeclock_id(Integer actual_meal_start_timeclock_id) {
        this.actual_meal_start_timeclock_id = actual_meal_start_timeclock_id;
    }

    public Integer getActual_meal_end_timeclock_id() {
        return actual_meal_end_timeclock_id;
    }

    public void setActual_meal_end_timeclock_id(Integer actual_meal_end_timeclock_id) {
        this.actual_meal_end_timeclock_id = actual_meal_end_timeclock_id;
    }

    /**
     * Returns null unless a caller has set it, since the JSON constructor does not read this key.
     */
    public String getActual_start() {
        return actual_start;
    }

    public void setActual_start(String actual_start) {
        this.actual_start = actual_start;
    }

    /**
     * Behaves like getActual_start. The value comes only from setActual_end.
     */
    public String getActual_end() {
        return actual_end;
    }

    public void setActual_end(String actual_end) {
        this.actual_end = actual_end;
    }

    public Double getActual_total_hrs() {
        return actual_total_hrs;
    }

    public void setActual_total_hrs(Double actual_total_hrs) {
        this.actual_total_hrs = actual_total_hrs;
    }

    public Double getActual_meal_hrs() {
        return actual_meal_hrs;
    }

    public void setActual_meal_hrs(Double actual_meal_hrs) {
        this.actual_meal_hrs = actual_meal_hrs;
    }

    public Double getActual_ot_hrs() {
        return actual_ot_hrs;
    }

    public void setActual_ot_hrs(Double actual_ot_hrs) {
        this.actual_ot_hrs = actual_ot_hrs;
    }

    public Double getActual_late_mins() {
        return actual_late_mins;
    }

    public void setActual_late_mins(Double actual_late_mins) {
        this.actual_late_mins = actual_late_mins;
    }

    public Double getActual_early_leave_mins() {
        return actual_early_leave_mins;
    }

    public void setActual_early_leave_mins(Double actual_early_leave_mins) {
        this.actual_early_leave_mins = actual_early_leave_mins;
    }

    public String getActual_remarks() {
        return actual_remarks;
    }

    public void setActual_remarks(String actual_remarks) {
        this.actual_remarks = actual_remarks;
    }

    public Integer getAdj_store_shift_id() {
        return adj_store_shift_id;
    }

    public void setAdj_store_shift_id(Integer adj_store_shift_id) {
        this.adj_store_shift_id = adj_store_shift_id;
    }

    public String getAdj_start() {
        return adj_start;
    }

    public void setAdj_start(String adj_start) {
        this.adj_start = adj_start;
    }

    public String getAdj_end() {
        return adj_end;
    }

    public void setAdj_end(String adj_end) {
        this.adj_end = adj_end;
    }

    /**
     * Returns the adjusted total exactly as sent or set. It is not computed from adj_start,
     * adj_end or the meal times.
     */
    public Double getAdj_total_hrs() {
        return adj_total_hrs;
    }

    public void setAdj_total_hrs(Double adj_total_hrs) {
        this.adj_total_hrs = adj_total_hrs;
    }

    public String getAdj_meal_start() {
        return adj_meal_start;
    }

    public void setAdj_meal_start(String adj_meal_start) {
        this.adj_meal_start = adj_meal_start;
    }

    public String getAdj_meal_end() {
        return adj_meal_end;
    }

    public void setAdj_meal_end(String adj_meal_end) {
        this.adj_meal_end = adj_meal_end;
    }

    public Double getAdj_meal_hrs() {
        return adj_meal_hrs;
    }

    public void setAdj_meal_hrs(Double adj_meal_hrs) {
        this.adj_meal_hrs = adj_meal_hrs;
    }

    public Double getAdj_ot_hrs() {
        return adj_ot_hrs;
    }

    public void setAdj_ot_hrs(Double adj_ot_hrs) {
        this.adj_ot_hrs = adj_ot_hrs;
    }

    public String getAdj_leave_meridiem() {
        return adj_leave_meridiem;
    }

    public void setAdj_leave_meridiem(String adj_leave_meridiem) {
        this.adj_leave_meridiem = adj_leave_meridiem;
    }

    public String getAdj_remarks() {
        return adj_remarks;
    }

    public void setAdj_remarks(String adj_remarks) {
        this.adj_remarks = adj_remarks;
    }

    public Integer getAdj_leave_type_id() {
        return adj_leave_type_id;
    }

    public void setAdj_leave_type_id(Integer adj_leave_type_id) {
        this.adj_leave_type_id = adj_leave_type_id;
    }

    public Double getAdj_late_mins() {
        return adj_late_mins;
    }

    public void setAdj_late_mins(Double adj_late_mins) {
        this.adj_late_mins = adj_late_mins;
    }

    public Double getAdj_early_leave_mins() {
        return adj_early_leave_mins;
    }

    public void setAdj_early_leave_mins(Double adj_early_leave_mins) {
        this.adj_early_leave_mins = adj_early_leave_mins;
    }

    public Double getAdj_leave_count() {
        return adj_leave_count;
    }

    public void setAdj_leave_count(Double adj_leave_count) {
        this.adj_leave_count = adj_leave_count;
    }

    /**
     * The value is null, true or false, following the 1-means-true rule used when parsing.
     */
    public Boolean getIs_not_adw() {
        return is_not_adw;
    }

    public void setIs_not_adw(Boolean is_not_adw) {
        this.is_not_adw = is_not_adw;
    }

    public Boolean getIs_full_pay() {
        return is_full_pay;
    }

    /**
     * Returns null when the key was missing, so an unboxing check such as if (getIs_invalid())
     * needs a null guard first.
     */
    public Boolean getIs_invalid() {
        return is_invalid;
    }

    public void setIs_invalid(Boolean is_invalid) {
        this.is_invalid = is_invalid;
    }

    /**
     * Accepts null, which puts the flag back in its unknown state. It does not set it to false.
     */
    public void setIs_full_pay(Boolean is_full_pay) {
        this.is_full_pay = is_full_pay;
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

    /**
     * Setting null clears the stored value. Nothing here checks that the string is a valid
     * timestamp.
     */
    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    /**
     * Returns the version as received from the JSON or from the setter. This class never
     * increments it.
     */
    public Integer getLock_version() {
        return lock_version;
    }

    /**
     * A setter call does not touch the other fields, so the version can stop matching the record's
     * content if a caller changes both.
     */
    public void setLock_version(Integer lock_version) {
        this.lock_version = lock_version;
    }

    public String getShift_status() {
        return shift_status;
    }

    public void setShift_status(String shift_status) {
        this.shift_status = shift_status;
    }

    public String getShift_status_color() {
        return shift_status_color;
    }

    public void setShift_status_color(String shift_status_color) {
        this.shift_status_color = shift_status_color;
    }

    /**
     * Returns the stored text, which may be the JSON text of an object if the server sent one
     * under leave_app.
     */
    public String getLeave_app() {
        return leave_app;
    }

    public void setLeave_app(String leave_app) {
        this.leave_app = leave_app;
    }

    /**
     * Returns null when the key was absent, JSON null, or when parsing stopped at an earlier key,
     * because the nested objects are read last.
     */
    public Shift getShift_type() {
        return shift_type;
    }

    /**
     * Replaces only the object reference. getStore_shift_id keeps its old value.
     */
    public void setShift_type(Shift shift_type) {
        this.shift_type = shift_type;
    }

    public LeaveType getLeave_type() {
        return leave_type;
    }

    public void setLeave_type(LeaveType leave_type) {
        this.leave_type = leave_type;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    /**
     * The same null cases apply as for getShift_type. This object is set independently of
     * getActual_start_timeclock_id.
     */
    public Timeclock getStart_timeclock() {
        return start_timeclock;
    }

    public void setStart_timeclock(Timeclock start_timeclock) {
        this.start_timeclock = start_timeclock;
    }

    public Timeclock getEnd_timeclock() {
        return end_timeclock;
    }

    public void setEnd_timeclock(Timeclock end_timeclock) {
        this.end_timeclock = end_timeclock;
    }

    /**
     * This is the last field the constructor reads, so it is null after any parsing failure at
     * all, as well as when the key is missing.
     */
    public LeaveType getAdj_leave_type() {
        return adj_leave_type;
    }

    public void setAdj_leave_type(LeaveType adj_leave_type) {
        this.adj_leave_type = adj_leave_type;
    }

    /**
     * Parsed just before adj_leave_type, so it is also null after most failures earlier in the
     * JSON.
     */
    public Shift getAdj_store_shift() {
        return adj_store_shift;
    }

    /**
     * Changing this object does not update adj_store_shift_id, so callers that depend on both must
     * set them together.
     */
    public void setAdj_store_shift(Shift adj_store_shift) {
        this.adj_store_shift = adj_store_shift;
    }
}
