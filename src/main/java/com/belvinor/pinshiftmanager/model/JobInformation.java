/*
 * A serializable holder for one job record of 31 String, Integer, Double and Boolean fields,
 * filled in one of four ways: by setters after the empty constructor, by the fifteen-argument
 * constructor, by copying another record, or by reading a JSONObject through JsonHelper. The JSON
 * constructor and the nested Gson serializer both look up keys through the k_ constants, so
 * changing a constant changes both the keys that are read and the keys that are written. Reading
 * assigns all 31 fields in a fixed order, while the serializer writes back only three of them. All
 * of the setters store their argument as given, with no checks.
 */
package com.belvinor.pinshiftmanager.model;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belvinor.pinshiftmanager.helper.JsonHelper;

import java.io.Serializable;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * All instance fields are String or boxed types, which are themselves Serializable, so Java
 * serialization can carry every field of an instance.
 */
public class  JobInformation implements Serializable {
    /**
     * JSON key names shared by the JSON constructor and Serializer; they are static, so Java
     * serialization does not store them, and they are package-private, so other classes in this
     * package can read them too.
     */
    static final String k_ID                = "id";
    static final String k_EMPL_ID           = "empl_id";
    static final String k_IS_CURRENT_JOB    = "is_current_job";
    static final String k_POSITION             = "position";
    static final String k_EMPL_TYPE         = "empl_type";
    static final String k_EMPL_STATUS       = "empl_status";
    static final String k_EMPL_EFF_DATE     = "empl_eff_date";
    static final String k_PROBATION_PERIOD  = "probation_period";
    static final String k_PROBATION_END_DATE= "probation_end_date";
    static final String k_RESIGNATION_DATE  = "resignation_date";
    static final String k_TERMINATION_DATE  = "termination_date";
    static final String k_RATE_OF_PAY       = "rate_of_pay";
    static final String k_PAY_AMOUNT        = "pay_amount";
    static final String k_MPF_EMPLOYER_MAN_PERCENT     = "mpf_employer_man_percent";
    static final String k_MPF_EMPLOYER_VOL_PERCENT     = "mpf_employer_vol_percent";
    static final String k_MPF_EMPLOYEE_MAN_PERCENT     = "mpf_employee_man_percent";
    static final String k_MPF_EMPLOYEE_VOL_PERCENT     = "mpf_employee_vol_percent";
    static final String k_OT_PAY_RATE       = "ot_pay_rate";
    static final String k_WORK_HR_PER_DAY   = "work_hr_per_day";
    static final String k_WORK_HR_PER_WEEK  = "work_hr_per_week";
    static final String k_WORK_DAY_PER_MONTH= "work_day_per_month";
    static final String k_MEAL_IS_WITH_PAY  = "meal_is_with_pay";
    static final String k_MEAL_HOUR         = "meal_hour";
    static final String k_REST_DAY_PER_WEEK = "rest_day_per_week";
    static final String k_REST_DAY_PER_MONTH= "rest_day_per_month";
    static final String k_HOL_ENTITLE_TYPE  = "hol_entitle_type";
    static final String k_AL_ENTITLEMENT_ID = "al_entitlement_id";
    static final String k_SL_ENTITLEMENT_ID = "sl_entitlement_id";
    static final String k_AL_PER_YEAR       = "al_per_year";
    static final String k_SL_PER_MONTH       = "sl_per_month";
    static final String k_JOB_NATURE       = "job_nature";
    static final String k_CREATED_AT        = "created_at";
    static final String k_UPDATED_AT        = "updated_at";
    static final String k_DELETED_AT        = "deleted_at";
    static final String k_LOCK_VERSION      = "lock_version";

    /**
     * These fifteen fields are the only ones set by the fifteen-argument constructor and the copy
     * constructor; being boxed or String, an unset value is null rather than 0 or false.
     */
    private Integer     id;
    private Integer     empl_id;
    private String      position;
    private String      empl_eff_date;
    private String      termination_date;
    private String      rate_of_pay;
    private Double      pay_amount;
    private Double      ot_pay_rate;
    private Double      work_hr_per_day;
    private Double      work_day_per_month;
    private Double      rest_day_per_month;
    private String      hol_entitle_type;
    private String      job_nature;
    private Double      al_per_year;
    private Double      sl_per_month;

    /**
     * These sixteen fields are filled only by the JSON constructor or by their setters, so they
     * stay null in objects built by the other two non-empty constructors.
     */
    private Boolean     is_current_job;
    private String      empl_status;
    private String      empl_type;
    private String      probation_period;
    private String      probation_end_date;
    private String      resignation_date;
    private Double      mpf_employer_man_percent;
    private Double      mpf_employer_vol_percent;
    private Double      mpf_employee_man_percent;
    private Double      mpf_employee_vol_percent;
    private Double      work_hr_per_week;
    private Boolean     meal_is_with_pay;
    private Double      meal_hour;
    private Double      rest_day_per_week;
    private Integer     al_entitlement_id;
    private Integer     sl_entitlement_id;

    /**
     * Every field starts null here and is filled later through the setters.
     */
    public JobInformation() { }

    /**
     * Copies only the fifteen first-group fields, sharing the same String and boxed references;
     * the sixteen fields from is_current_job onward stay null, so a source whose meal_hour is 1.0
     * yields a copy whose getMeal_hour() returns null.
     */
    public JobInformation(JobInformation other) {
        this.id = other.id;
        this.empl_id = other.empl_id;
        this.position = other.position;
        this.empl_eff_date = other.empl_eff_date;
        this.termination_date = other.termination_date;
        this.rate_of_pay = other.rate_of_pay;
        this.pay_amount = other.pay_amount;
        this.ot_pay_rate = other.ot_pay_rate;
        this.work_hr_per_day = other.work_hr_per_day;
        this.work_day_per_month = other.work_day_per_month;
        this.rest_day_per_month = other.rest_day_per_month;
        this.hol_entitle_type = other.hol_entitle_type;
        this.job_nature = other.job_nature;
        this.al_per_year = other.al_per_year;
        this.sl_per_month = other.sl_per_month;
    }

    /**
     * Stores each of the fifteen arguments in the field of the same name, so a null argument stays
     * null.
     */
    public JobInformation(Integer id, Integer empl_id, String position, String empl_eff_date, String termination_date,
                          String rate_of_pay, Double pay_amount, Double ot_pay_rate, Double work_hr_per_day,
                          Double work_day_per_month, Double rest_day_per_month, String hol_entitle_type,
                          String job_nature, Double al_per_year, Double sl_per_month) {
        this.id = id;
        this.empl_id = empl_id;
        this.position = position;
        this.empl_eff_date = empl_eff_date;
        this.termination_date = termination_date;
        this.rate_of_pay = rate_of_pay;
        this.pay_amount = pay_amount;
        this.ot_pay_rate = ot_pay_rate;
        this.work_hr_per_day = work_hr_per_day;
        this.work_day_per_month = work_day_per_month;
        this.rest_day_per_month = rest_day_per_month;
        this.hol_entitle_type = hol_entitle_type;
        this.job_nature = job_nature;
        this.al_per_year = al_per_year;
        this.sl_per_month = sl_per_month;
    }

    /**
     * Reads every field by key through JsonHelper, in the order written below; what a missing or
     * JSON-null key turns into is decided by JsonHelper's getInt, getDouble, getBoolean and
     * getString, not by this constructor.
     */
    public JobInformation(JSONObject obj) {
        try {
            JsonHelper json   = new JsonHelper(obj);

            this.id                   = json.getInt(JobInformation.k_ID);
            this.empl_id              = json.getInt(JobInformation.k_EMPL_ID);
            // is_current_job is read right after the two ids, so a failure reading it leaves
            // position and every later field null.
            this.is_current_job       = json.getBoolean(JobInformation.k_IS_CURRENT_JOB);
            this.position             = json.getString(JobInformation.k_POSITION);
            this.empl_status          = json.getString(JobInformation.k_EMPL_STATUS);
            this.empl_type            = json.getString(JobInformation.k_EMPL_TYPE);
            this.empl_eff_date        = json.getString(JobInformation.k_EMPL_EFF_DATE);
            this.probation_period     = json.getString(JobInformation.k_PROBATION_PERIOD);
            this.probation_end_date   = json.getString(JobInformation.k_PROBATION_END_DATE);
            this.resignation_date     = json.getString(JobInformation.k_RESIGNATION_DATE);
            this.termination_date     = json.getString(JobInformation.k_TERMINATION_DATE);
            this.rate_of_pay          = json.getString(JobInformation.k_RATE_OF_PAY);
            // Numeric values go through getDouble even for amounts and percentages, so they are
            // held as Double values such as 15000.0.
            this.pay_amount           = json.getDouble(JobInformation.k_PAY_AMOUNT);
            this.mpf_employer_man_percent     = json.getDouble(JobInformation.k_MPF_EMPLOYER_MAN_PERCENT);
            this.mpf_employer_vol_percent     = json.getDouble(JobInformation.k_MPF_EMPLOYER_VOL_PERCENT);
            this.mpf_employee_man_percent     = json.getDouble(JobInformation.k_MPF_EMPLOYEE_MAN_PERCENT);
            this.mpf_employee_vol_percent     = json.getDouble(JobInformation.k_MPF_EMPLOYEE_VOL_PERCENT);
            this.ot_pay_rate          = json.getDouble(JobInformation.k_OT_PAY_RATE);
            this.work_hr_per_day      = json.getDouble(JobInformation.k_WORK_HR_PER_DAY);
            this.work_hr_per_week     = json.getDouble(JobInformation.k_WORK_HR_PER_WEEK);
            this.work_day_per_month   = json.getDouble(JobInformation.k_WORK_DAY_PER_MONTH);
            this.meal_is_with_pay     = json.getBoolean(JobInformation.k_MEAL_IS_WITH_PAY);
            this.meal_hour            = json.getDouble(JobInformation.k_MEAL_HOUR);
            this.rest_day_per_week    = json.getDouble(JobInformation.k_REST_DAY_PER_WEEK);
            this.rest_day_per_month   = json.getDouble(JobInformation.k_REST_DAY_PER_MONTH);
            this.hol_entitle_type     = json.getString(JobInformation.k_HOL_ENTITLE_TYPE);
            this.al_per_year          = json.getDouble(JobInformation.k_AL_PER_YEAR);
            this.sl_per_month         = json.getDouble(JobInformation.k_SL_PER_MONTH);
            // The two entitlement ids are read after al_per_year and sl_per_month, so an exception
            // on k_AL_PER_YEAR also leaves both ids and job_nature null.
            this.al_entitlement_id    = json.getInt(JobInformation.k_AL_ENTITLEMENT_ID);
            this.sl_entitlement_id    = json.getInt(JobInformation.k_SL_ENTITLEMENT_ID);
            this.job_nature           = json.getString(JobInformation.k_JOB_NATURE);
        } catch (Exception e) {
            // An exception on any key skips every assignment after it: fields read before the
            // failure keep their values, later ones stay null, and the constructor still returns
            // normally after printing the stack trace and logging under the class's toString text,
            // such as "class com.belvinor.pinshiftmanager.model.JobInformation".
            e.printStackTrace();
            Log.e(this.getClass().toString(), e.getMessage(), e);
        }
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getProbation_period() {
        return probation_period;
    }

    public void setProbation_period(String probation_period) {
        this.probation_period = probation_period;
    }

    public String getProbation_end_date() {
        return probation_end_date;
    }

    public void setProbation_end_date(String probation_end_date) {
        this.probation_end_date = probation_end_date;
    }

    public String getResignation_date() {
        return resignation_date;
    }

    public void setResignation_date(String resignation_date) {
        this.resignation_date = resignation_date;
    }

    public String getTermination_date() {
        return termination_date;
    }

    public void setTermination_date(String termination_date) {
        this.termination_date = termination_date;
    }

    public String getRate_of_pay() {
        return rate_of_pay;
    }

    public void setRate_of_pay(String rate_of_pay) {
        this.rate_of_pay = rate_of_pay;
    }

    public Double getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(Double pay_amount) {
        this.pay_amount = pay_amount;
    }

    /**
     * Like the other getters for the second field group, this returns null for objects made by the
     * copy or fifteen-argument constructor unless the setter was called.
     */
    public Double getMpf_employer_man_percent() {
        return mpf_employer_man_percent;
    }

    public void setMpf_employer_man_percent(Double mpf_employer_man_percent) {
        this.mpf_employer_man_percent = mpf_employer_man_percent;
    }

    public Double getMpf_employer_vol_percent() {
        return mpf_employer_vol_percent;
    }

    public void setMpf_employer_vol_percent(Double mpf_employer_vol_percent) {
        this.mpf_employer_vol_percent = mpf_employer_vol_percent;
    }

    public Double getMpf_employee_man_percent() {
        return mpf_employee_man_percent;
    }

    public void setMpf_employee_man_percent(Double mpf_employee_man_percent) {
        this.mpf_employee_man_percent = mpf_employee_man_percent;
    }

    public Double getMpf_employee_vol_percent() {
        return mpf_employee_vol_percent;
    }

    public void setMpf_employee_vol_percent(Double mpf_employee_vol_percent) {
        this.mpf_employee_vol_percent = mpf_employee_vol_percent;
    }

    public Double getOt_pay_rate() {
        return ot_pay_rate;
    }

    public void setOt_pay_rate(Double ot_pay_rate) {
        this.ot_pay_rate = ot_pay_rate;
    }

    public Double getWork_hr_per_day() {
        return work_hr_per_day;
    }

    public void setWork_hr_per_day(Double work_hr_per_day) {
        this.work_hr_per_day = work_hr_per_day;
    }

    public Double getWork_hr_per_week() {
        return work_hr_per_week;
    }

    public void setWork_hr_per_week(Double work_hr_per_week) {
        this.work_hr_per_week = work_hr_per_week;
    }

    public Double getWork_day_per_month() {
        return work_day_per_month;
    }

    public void setWork_day_per_month(Double work_day_per_month) {
        this.work_day_per_month = work_day_per_month;
    }

    /**
     * A Boolean wrapper, so callers that unbox it must allow for null when the JSON read failed
     * earlier or the object came from a non-JSON constructor.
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

    public Double getRest_day_per_week() {
        return rest_day_per_week;
    }

    public void setRest_day_per_week(Double rest_day_per_week) {
        this.rest_day_per_week = rest_day_per_week;
    }

    public Double getRest_day_per_month() {
        return rest_day_per_month;
    }

    public void setRest_day_per_month(Double rest_day_per_month) {
        this.rest_day_per_month = rest_day_per_month;
    }

    public Double getSl_per_month() {
        return sl_per_month;
    }

    public void setSl_per_month(Double sl_per_month) {
        this.sl_per_month = sl_per_month;
    }

    /**
     * Filled by the JSON constructor only after sl_per_month has been read, so a failure on any
     * earlier key leaves this null.
     */
    public Integer getSl_entitlement_id() {
        return sl_entitlement_id;
    }

    public void setSl_entitlement_id(Integer sl_entitlement_id) {
        this.sl_entitlement_id = sl_entitlement_id;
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

    /**
     * Returns null unless the JSON constructor read the key or setIs_current_job was called.
     */
    public Boolean getIs_current_job() {
        return is_current_job;
    }

    public void setIs_current_job(Boolean is_current_job) {
        this.is_current_job = is_current_job;
    }

    public String getEmpl_status() {
        return empl_status;
    }

    public void setEmpl_status(String empl_status) {
        this.empl_status = empl_status;
    }

    public String getEmpl_type() {
        return empl_type;
    }

    public void setEmpl_type(String empl_type) {
        this.empl_type = empl_type;
    }

    public String getEmpl_eff_date() {
        return empl_eff_date;
    }

    public void setEmpl_eff_date(String empl_eff_date) {
        this.empl_eff_date = empl_eff_date;
    }

    public String getHol_entitle_type() {
        return hol_entitle_type;
    }

    public void setHol_entitle_type(String hol_entitle_type) {
        this.hol_entitle_type = hol_entitle_type;
    }

    /**
     * Set by all four ways of building a record except the empty constructor, since al_per_year
     * belongs to the fifteen-field group.
     */
    public Double getAl_per_year() {
        return al_per_year;
    }

    public void setAl_per_year(Double al_per_year) {
        this.al_per_year = al_per_year;
    }

    public Integer getAl_entitlement_id() {
        return al_entitlement_id;
    }

    public void setAl_entitlement_id(Integer al_entitlement_id) {
        this.al_entitlement_id = al_entitlement_id;
    }

    public String getJob_nature() {
        return job_nature;
    }

    public void setJob_nature(String job_nature) {
        this.job_nature = job_nature;
    }

    /**
     * A Gson JsonSerializer that Gson uses for JobInformation once it is registered with a
     * GsonBuilder; it reads the private fields directly because it is nested in this class.
     */
    public static class Serializer implements JsonSerializer<JobInformation> {
        @Override
        public JsonElement serialize(JobInformation job, Type typeOfSrc, JsonSerializationContext context) {
            // The output object carries just the id, employee id and position keys; for id 5,
            // empl_id 12 and position "Cook" it holds {"id":5,"empl_id":12,"position":"Cook"}, and
            // the other 28 fields are left out.
            JsonObject output = new JsonObject();

            output.addProperty(k_ID,             job.id);
            output.addProperty(k_EMPL_ID,        job.empl_id);
            output.addProperty(k_POSITION,       job.position);

            return output;
        }
    }
}
