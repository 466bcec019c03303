/*
 * Stores balance-related settings: a roster default view mode string, nine enable flags and six
 * day-mode flags. Each flag is held both as its own field and as a slot in one of two Boolean
 * snapshot arrays. The flags come from defaults, from a pair of arrays, or from a JSON object read
 * through JsonHelper, and every path that assigns them ends by rebuilding both arrays. Each flag
 * setter writes its field and then rebuilds the array containing it, so the arrays track the
 * fields as long as flags change only through these setters. The array order matches what the
 * array constructor expects, so getIs_enable_settings and getDay_mode_settings can be passed
 * straight back into it.
 */
package com.belvinor.pinshiftmanager.model;

import com.belvinor.pinshiftmanager.helper.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class BalanceSetting implements Serializable {

    /**
     * JSON keys read by the JSON constructor; each key string equals the name of the field it
     * fills.
     */
    public static final String IS_ENABLE_FT_WORKING_HR_DAY = "is_enable_ft_working_hr_day",
            IS_ENABLE_FT_WORKING_OT_HR = "is_enable_ft_working_ot_hr",
            IS_ENABLE_FT_AL_HR_DAY = "is_enable_ft_al_hr_day",
            IS_ENABLE_FT_SL_HR_DAY = "is_enable_ft_sl_hr_day",
            IS_ENABLE_FT_PL_HR_DAY = "is_enable_ft_pl_hr_day",
            IS_ENABLE_FT_R_HR_DAY = "is_enable_ft_r_hr_day",
            IS_ENABLE_PT_WORKING_HR_DAY = "is_enable_pt_working_hr_day",
            IS_ENABLE_PT_WORKING_OT_HR = "is_enable_pt_working_ot_hr",
            IS_ENABLE_PT_418 = "is_enable_pt_418",
            IS_FT_WORKING_DAY_MODE = "is_ft_working_day_mode",
            IS_FT_AL_DAY_MODE = "is_ft_al_day_mode",
            IS_FT_SL_DAY_MODE = "is_ft_sl_day_mode",
            IS_FT_R_DAY_MODE = "is_ft_r_day_mode",
            IS_FT_PL_DAY_MODE = "is_ft_pl_day_mode",
            IS_PT_WORKING_DAY_MODE = "is_pt_working_day_mode",
            ROSTER_DEFAULT_VIEW_MODE = "roster_default_view_mode";

    /**
     * The default constructor sets monthly; the other constructors store the value they receive
     * without checking it.
     */
    private String roster_default_view_mode;

    // enable flag
    private Boolean is_enable_ft_al_hr_day, is_enable_ft_pl_hr_day, is_enable_ft_r_hr_day,
            is_enable_ft_sl_hr_day, is_enable_ft_working_hr_day, is_enable_ft_working_ot_hr,
            is_enable_pt_418, is_enable_pt_working_hr_day, is_enable_pt_working_ot_hr;
    // day mode flag
    private Boolean is_ft_al_day_mode, is_ft_pl_day_mode, is_ft_r_day_mode,
            is_ft_sl_day_mode, is_ft_working_day_mode, is_pt_working_day_mode;
    // array sequence mapping is:
    // ft working hour, ft working ot, ft al hour, ft sl hour, ft r hour, ft pl hour,
    // pt working, pt working ot, pt 418 flag
    private Boolean[] is_enable_settings;

    // array sequence mapping is:
    // ft working hour, ft al hour, ft sl hour, ft r hour, ft pl hour, pt working use day as default unit
    private Boolean[] day_mode_settings;

    /**
     * Every flag starts false, so the two arrays hold nine and six false entries.
     */
    public BalanceSetting(){
        roster_default_view_mode = "monthly";

        is_enable_ft_working_hr_day = false;
        is_enable_ft_working_ot_hr = false;
        is_enable_ft_al_hr_day = false;
        is_enable_ft_sl_hr_day = false;
        is_enable_ft_r_hr_day = false;
        is_enable_ft_pl_hr_day = false;
        is_enable_pt_working_hr_day = false;
        is_enable_pt_working_ot_hr = false;
        is_enable_pt_418 = false;

        is_ft_working_day_mode = false;
        is_ft_al_day_mode = false;
        is_ft_sl_day_mode = false;
        is_ft_r_day_mode = false;
        is_ft_pl_day_mode = false;
        is_pt_working_day_mode = false;

        // The arrays copy the current field values, so they must be built after the flags are
        // assigned; building them first would capture nulls.
        setIs_enable_settings();
        setDay_mode_settings();
    }

    /**
     * The arrays must have exactly 9 and 6 entries, in the index order listed beside the array
     * fields. Other lengths return early and leave every flag null. The snapshot arrays are built
     * after every flag is set; an early return leaves their getters returning null. A null argument throws
     * NullPointerException on the length check.
     */
    public BalanceSetting(String roster_view_mode, Boolean[] enable_settings, Boolean[] daymode_setting){
        // Assigned before the length check, so the view mode is kept even when the arrays are
        // rejected.
        roster_default_view_mode = roster_view_mode;

        if(enable_settings.length != 9 || daymode_setting.length != 6) return;

        // This index order matches setIs_enable_settings, so an array taken from
        // getIs_enable_settings maps back onto the same fields. Null entries become null flags.
        is_enable_ft_working_hr_day = enable_settings[0];
        is_enable_ft_working_ot_hr = enable_settings[1];
        is_enable_ft_al_hr_day = enable_settings[2];
        is_enable_ft_sl_hr_day = enable_settings[3];
        is_enable_ft_r_hr_day = enable_settings[4];
        is_enable_ft_pl_hr_day = enable_settings[5];
        is_enable_pt_working_hr_day = enable_settings[6];
        is_enable_pt_working_ot_hr = enable_settings[7];
        is_enable_pt_418 = enable_settings[8];

        // Day-mode indices match setDay_mode_settings in the same way.
        is_ft_working_day_mode = daymode_setting[0];
        is_ft_al_day_mode = daymode_setting[1];
        is_ft_sl_day_mode = daymode_setting[2];
        is_ft_r_day_mode = daymode_setting[3];
        is_ft_pl_day_mode = daymode_setting[4];
        is_pt_working_day_mode = daymode_setting[5];

        setIs_enable_settings();
        setDay_mode_settings();
    }

    /**
     * Each field is looked up by its key constant, and JsonHelper decides what an absent or
     * mistyped key yields.
     */
    public BalanceSetting(JSONObject balance_setting ){
        JsonHelper helper = new JsonHelper(balance_setting);

        roster_default_view_mode = helper.getString(ROSTER_DEFAULT_VIEW_MODE);
        is_enable_ft_al_hr_day = helper.getBoolean(IS_ENABLE_FT_AL_HR_DAY);
        is_enable_ft_pl_hr_day = helper.getBoolean(IS_ENABLE_FT_PL_HR_DAY);
        is_enable_ft_r_hr_day = helper.getBoolean(IS_ENABLE_FT_R_HR_DAY);
        is_enable_ft_sl_hr_day = helper.getBoolean(IS_ENABLE_FT_SL_HR_DAY);
        is_enable_ft_working_hr_day = helper.getBoolean(IS_ENABLE_FT_WORKING_HR_DAY);
        is_enable_ft_working_ot_hr = helper.getBoolean(IS_ENABLE_FT_WORKING_OT_HR);
        is_enable_pt_418 = helper.getBoolean(IS_ENABLE_PT_418);
        is_enable_pt_working_hr_day = helper.getBoolean(IS_ENABLE_PT_WORKING_HR_DAY);
        is_enable_pt_working_ot_hr = helper.getBoolean(IS_ENABLE_PT_WORKING_OT_HR);

        is_ft_al_day_mode = helper.getBoolean(IS_FT_AL_DAY_MODE);
        is_ft_pl_day_mode = helper.getBoolean(IS_FT_PL_DAY_MODE);
        is_ft_r_day_mode = helper.getBoolean(IS_FT_R_DAY_MODE);
        is_ft_sl_day_mode = helper.getBoolean(IS_FT_SL_DAY_MODE);
        is_ft_working_day_mode = helper.getBoolean(IS_FT_WORKING_DAY_MODE);
        is_pt_working_day_mode = helper.getBoolean(IS_PT_WORKING_DAY_MODE);

        // Rebuilt last so both arrays reflect every value just read.
        setIs_enable_settings();
        setDay_mode_settings();
    }

    public String getRoster_default_view_mode() {
        return roster_default_view_mode;
    }

    /**
     * Neither array includes the view mode, so no rebuild is needed.
     */
    public void setRoster_default_view_mode(String value) {
        roster_default_view_mode = value;
    }

    public Boolean getIs_enable_ft_al_hr_day() {
        return is_enable_ft_al_hr_day;
    }

    /**
     * Every enable-flag setter follows this pattern. Each rebuild allocates a new array, so an
     * array fetched from getIs_enable_settings before the change keeps the old values.
     */
    public void setIs_enable_ft_al_hr_day(Boolean is_enable_ft_al_hr_day) {
        this.is_enable_ft_al_hr_day = is_enable_ft_al_hr_day;
        setIs_enable_settings();
    }

    public Boolean getIs_enable_ft_pl_hr_day() {
        return is_enable_ft_pl_hr_day;
    }

    public void setIs_enable_ft_pl_hr_day(Boolean is_enable_ft_pl_hr_day) {
        this.is_enable_ft_pl_hr_day = is_enable_ft_pl_hr_day;
        setIs_enable_settings();
    }

    public Boolean getIs_enable_ft_r_hr_day() {
        return is_enable_ft_r_hr_day;
    }

    public void setIs_enable_ft_r_hr_day(Boolean is_enable_ft_r_hr_day) {
        this.is_enable_ft_r_hr_day = is_enable_ft_r_hr_day;
        setIs_enable_settings();
    }

    public Boolean getIs_enable_ft_sl_hr_day() {
        return is_enable_ft_sl_hr_day;
    }

    public void setIs_enable_ft_sl_hr_day(Boolean is_enable_ft_sl_hr_day) {
        this.is_enable_ft_sl_hr_day = is_enable_ft_sl_hr_day;
        setIs_enable_settings();
    }

    public Boolean getIs_enable_ft_working_hr_day() {
        return is_enable_ft_working_hr_day;
    }

    public void setIs_enable_ft_working_hr_day(Boolean is_enable_ft_working_hr_day) {
        this.is_enable_ft_working_hr_day = is_enable_ft_working_hr_day;
        setIs_enable_settings();
    }

    public Boolean getIs_enable_ft_working_ot_hr() {
        return is_enable_ft_working_ot_hr;
    }

    public void setIs_enable_ft_working_ot_hr(Boolean is_enable_ft_working_ot_hr) {
        this.is_enable_ft_working_ot_hr = is_enable_ft_working_ot_hr;
        setIs_enable_settings();
    }

    public Boolean getIs_enable_pt_418() {
        return is_enable_pt_418;
    }

    public void setIs_enable_pt_418(Boolean is_enable_pt_418) {
        this.is_enable_pt_418 = is_enable_pt_418;
        setIs_enable_settings();
    }

    public Boolean getIs_enable_pt_working_hr_day() {
        return is_enable_pt_working_hr_day;
    }

    public void setIs_enable_pt_working_hr_day(Boolean is_enable_pt_working_hr_day) {
        this.is_enable_pt_working_hr_day = is_enable_pt_working_hr_day;
        setIs_enable_settings();
    }

    public Boolean getIs_enable_pt_working_ot_hr() {
        return is_enable_pt_working_ot_hr;
    }

    public void setIs_enable_pt_working_ot_hr(Boolean is_enable_pt_working_ot_hr) {
        this.is_enable_pt_working_ot_hr = is_enable_pt_working_ot_hr;
        setIs_enable_settings();
    }

    public Boolean getIs_ft_al_day_mode() {
        return is_ft_al_day_mode;
    }

    public void setIs_ft_al_day_mode(Boolean is_ft_al_day_mode) {
        // Day-mode setters rebuild only the day-mode array and leave the enable array untouched.
        this.is_ft_al_day_mode = is_ft_al_day_mode;
        setDay_mode_settings();
    }

    public Boolean getIs_ft_pl_day_mode() {
        return is_ft_pl_day_mode;
    }

    public void setIs_ft_pl_day_mode(Boolean is_ft_pl_day_mode) {
        this.is_ft_pl_day_mode = is_ft_pl_day_mode;
        setDay_mode_settings();
    }

    public Boolean getIs_ft_r_day_mode() {
        return is_ft_r_day_mode;
    }

    public void setIs_ft_r_day_mode(Boolean is_ft_r_day_mode) {
        this.is_ft_r_day_mode = is_ft_r_day_mode;
        setDay_mode_settings();
    }

    public Boolean getIs_ft_sl_day_mode() {
        return is_ft_sl_day_mode;
    }

    public void setIs_ft_sl_day_mode(Boolean is_ft_sl_day_mode) {
        this.is_ft_sl_day_mode = is_ft_sl_day_mode;
        setDay_mode_settings();
    }

    public Boolean getIs_ft_working_day_mode() {
        return is_ft_working_day_mode;
    }

    public void setIs_ft_working_day_mode(Boolean is_ft_working_day_mode) {
        this.is_ft_working_day_mode = is_ft_working_day_mode;
        setDay_mode_settings();
    }

    public Boolean getIs_pt_working_day_mode() {
        return is_pt_working_day_mode;
    }

    public void setIs_pt_working_day_mode(Boolean is_pt_working_day_mode) {
        this.is_pt_working_day_mode = is_pt_working_day_mode;
        setDay_mode_settings();
    }

    /**
     * Returns the internal array itself. Writing into it changes what later callers receive until
     * the next rebuild, but never changes the flag fields or their getters.
     */
    public Boolean[] getDay_mode_settings() {
        return day_mode_settings;
    }

    /**
     * Takes no arguments and only re-reads the six fields. Example: on a default-constructed
     * object, setIs_ft_r_day_mode(true) leaves this array as false, false, false, true, false,
     * false.
     */
    public void setDay_mode_settings() {
        this.day_mode_settings = new Boolean[]{is_ft_working_day_mode, is_ft_al_day_mode, is_ft_sl_day_mode,
                is_ft_r_day_mode, is_ft_pl_day_mode, is_pt_working_day_mode};
    }

    public Boolean[] getIs_enable_settings() {
        return is_enable_settings;
    }

    /**
     * The same snapshot rule applies to the nine enable flags. Example: on a default-constructed
     * object, setIs_enable_pt_418(true) makes index 8 true and the other eight false.
     */
    public void setIs_enable_settings() {
        this.is_enable_settings = new Boolean[]{is_enable_ft_working_hr_day, is_enable_ft_working_ot_hr,
                is_enable_ft_al_hr_day, is_enable_ft_sl_hr_day, is_enable_ft_r_hr_day,
                is_enable_ft_pl_hr_day, is_enable_pt_working_hr_day,
                is_enable_pt_working_ot_hr, is_enable_pt_418};
    }
}
