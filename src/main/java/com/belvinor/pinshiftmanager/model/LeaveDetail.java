/*
 * A serializable holder for one leave request, built from a JSONObject. It holds ids, a reference
 * number with a "#" prefix, start and end dates with durations, time-off and total amounts, status
 * texts, and three pairs of actor and time strings. It also holds an Employee and a LeaveType,
 * each made by passing a nested JSON object to that class's constructor. The JSON constructor
 * copies each key only when it is present and not JSON null, so an absent key leaves its field
 * null. Every field has a getter and a setter that store and return values unchanged.
 */
package com.belvinor.pinshiftmanager.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class LeaveDetail implements Serializable {
    /**
     * Every field starts null and can be filled through the setters.
     */
    public LeaveDetail() { }

    /**
     * Each line checks both has and isNull before reading, so a key that is missing or explicitly
     * null in the JSON is skipped without an exception and the field keeps its null default.
     */
    public LeaveDetail(JSONObject obj) {
        try {
            if (obj.has("id")               && !obj.isNull("id"))               this.id = obj.getInt("id");
            if (obj.has("empl_id")          && !obj.isNull("empl_id"))          this.empl_id = obj.getInt("empl_id");
            if (obj.has("leave_type_id")    && !obj.isNull("leave_type_id"))    this.leave_type_id = obj.getInt("leave_type_id");
            // The reference number is stored with "#" prepended, so a JSON value "L0012" becomes
            // "#L0012"; setRef_num stores its argument as given and adds no prefix.
            if (obj.has("ref_num")          && !obj.isNull("ref_num"))          this.ref_num = "#" + obj.getString("ref_num");
            if (obj.has("code")             && !obj.isNull("code"))             this.code = obj.getString("code");
            if (obj.has("localized_name")   && !obj.isNull("localized_name"))   this.localized_name = obj.getString("localized_name");
            if (obj.has("status_color")     && !obj.isNull("status_color"))     this.status_color = obj.getString("status_color");
            if (obj.has("mode")             && !obj.isNull("mode"))             this.mode = obj.getString("mode");
            if (obj.has("fr_date")          && !obj.isNull("fr_date"))          this.fr_date = obj.getString("fr_date");
            if (obj.has("fr_duration")      && !obj.isNull("fr_duration"))      this.fr_duration = obj.getString("fr_duration");
            if (obj.has("to_date")          && !obj.isNull("to_date"))          this.to_date = obj.getString("to_date");
            if (obj.has("to_duration")      && !obj.isNull("to_duration"))      this.to_duration = obj.getString("to_duration");
            if (obj.has("timeoff_before_after") && !obj.isNull("timeoff_before_after"))   this.timeoff_before_after = obj.getString("timeoff_before_after");
            // getDouble also accepts an integer in the JSON, so a value of 3 is stored as 3.0.
            if (obj.has("timeoff_hrs")      && !obj.isNull("timeoff_hrs"))      this.timeoff_hrs = obj.getDouble("timeoff_hrs");
            if (obj.has("total_days")       && !obj.isNull("total_days"))       this.total_days = obj.getDouble("total_days");
            if (obj.has("total_hrs")        && !obj.isNull("total_hrs"))        this.total_hrs  = obj.getDouble("total_hrs");
            if (obj.has("status")           && !obj.isNull("status"))           this.status = obj.getString("status");
            if (obj.has("localized_status") && !obj.isNull("localized_status")) this.localized_status = obj.getString("localized_status");
            if (obj.has("remarks")          && !obj.isNull("remarks"))          this.remarks = obj.getString("remarks");
            if (obj.has("attachment")       && !obj.isNull("attachment"))       this.attachment = obj.getString("attachment");
            if (obj.has("approved_by")      && !obj.isNull("approved_by"))      this.approved_by = obj.getString("approved_by");
            if (obj.has("approved_at")      && !obj.isNull("approved_at"))      this.approved_at = obj.getString("approved_at");
            if (obj.has("rejected_by")      && !obj.isNull("rejected_by"))      this.rejected_by = obj.getString("rejected_by");
            if (obj.has("rejected_at")      && !obj.isNull("rejected_at"))      this.rejected_at = obj.getString("rejected_at");
            if (obj.has("cancelled_by")      && !obj.isNull("cancelled_by"))     this.cancelled_by = obj.getString("cancelled_by");
            if (obj.has("cancelled_at")      && !obj.isNull("cancelled_at"))     this.cancelled_at = obj.getString("cancelled_at");

            // The nested objects are read last, so a failure on any scalar key above leaves both
            // employee and leave_type null; a failure building employee, or an employee value that
            // is not a JSON object, also leaves leave_type null.
            if (obj.has("employee")         && !obj.isNull("employee"))         this.employee   = new Employee(obj.getJSONObject("employee"));
            if (obj.has("leave_type")       && !obj.isNull("leave_type"))       this.leave_type = new LeaveType(obj.getJSONObject("leave_type"));
        } catch (Exception e) {
            // An exception on any key skips every line after it, so later fields stay null even
            // when their keys are valid; the error is logged under the simple class name and the
            // object is still returned.
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    private Integer     id;
    private Integer     empl_id;
    private Integer     leave_type_id;
    /**
     * Holds the value with "#" already prepended when it comes from JSON, but the raw argument
     * when it comes from setRef_num.
     */
    private String      ref_num;
    private String      code;
    private String      localized_name;
    private String      status_color;
    private String      mode;
    private String      fr_date;
    private String      fr_duration;
    private String      to_date;
    private String      to_duration;
    private String      timeoff_before_after;
    private Double      timeoff_hrs;
    private Double      total_days;
    private Double      total_hrs;
    private String      status;
    private String      remarks;
    private String      attachment;

    /**
     * These actor and time values are kept as the raw JSON strings; no date parsing or checking
     * happens in this class.
     */
    private String      approved_by;
    private String      approved_at;
    private String      rejected_by;
    private String      rejected_at;
    private String      cancelled_by;
    private String      cancelled_at;

    private String      localized_status;

    /**
     * Package-private rather than private, so other classes in this package can read and assign
     * these fields directly, bypassing the getters and setters.
     */
    Employee    employee;
    LeaveType   leave_type;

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

    public Integer getLeave_type_id() {
        return leave_type_id;
    }

    public void setLeave_type_id(Integer leave_type_id) {
        this.leave_type_id = leave_type_id;
    }

    public String getRef_num() {
        return ref_num;
    }

    /**
     * Stores the argument as given, unlike the JSON constructor, which prepends "#" to the
     * reference number.
     */
    public void setRef_num(String ref_num) {
        this.ref_num = ref_num;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus_color() {
        return status_color;
    }

    public void setStatus_color(String status_color) {
        this.status_color = status_color;
    }

    public String getLocalized_name() {
        return localized_name;
    }

    public void setLocalized_name(String localized_name) {
        this.localized_name = localized_name;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getFr_date() {
        return fr_date;
    }

    public void setFr_date(String fr_date) {
        this.fr_date = fr_date;
    }

    public String getFr_duration() {
        return fr_duration;
    }

    public void setFr_duration(String fr_duration) {
        this.fr_duration = fr_duration;
    }

    public String getTo_date() {
        return to_date;
    }

    public void setTo_date(String to_date) {
        this.to_date = to_date;
    }

    public String getTo_duration() {
        return to_duration;
    }

    public void setTo_duration(String to_duration) {
        this.to_duration = to_duration;
    }

    public String getTimeoff_before_after() {
        return timeoff_before_after;
    }

    public void setTimeoff_before_after(String timeoff_before_after) {
        this.timeoff_before_after = timeoff_before_after;
    }

    public Double getTimeoff_hrs() {
        return timeoff_hrs;
    }

    public void setTimeoff_hrs(Double timeoff_hrs) {
        this.timeoff_hrs = timeoff_hrs;
    }

    public Double getTotal_days() {
        return total_days;
    }

    public void setTotal_days(Double total_days) {
        this.total_days = total_days;
    }

    public Double getTotal_hrs() { return total_hrs; }

    public void setTotal_hrs(Double total_hrs) { this.total_hrs = total_hrs; }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachments) {
        this.attachment = attachments;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocalized_status() {
        return localized_status;
    }

    public void setLocalized_status(String localized_status) {
        this.localized_status = localized_status;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getApproved_by() {
        return approved_by;
    }

    public void setApproved_by(String approved_by) {
        this.approved_by = approved_by;
    }

    public String getApproved_at() {
        return approved_at;
    }

    public void setApproved_at(String approved_at) {
        this.approved_at = approved_at;
    }

    public String getRejected_by() {
        return rejected_by;
    }

    public void setRejected_by(String rejected_by) {
        this.rejected_by = rejected_by;
    }

    public String getRejected_at() {
        return rejected_at;
    }

    public void setRejected_at(String rejected_at) {
        this.rejected_at = rejected_at;
    }

    public String getCancelled_by() {
        return cancelled_by;
    }

    public void setCancelled_by(String cancelled_by) {
        this.cancelled_by = cancelled_by;
    }

    public String getCancelled_at() {
        return cancelled_at;
    }

    public void setCancelled_at(String cancelled_at) {
        this.cancelled_at = cancelled_at;
    }

    /**
     * Returns null when the employee key was absent or null, or when an earlier read failed.
     */
    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public LeaveType getLeave_type() {
        return leave_type;
    }

    public void setLeave_type(LeaveType leave_type) {
        this.leave_type = leave_type;
    }
}
