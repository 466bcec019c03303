/*
 * A serializable holder for one leave status option read from a JSONObject: a value, three display
 * texts, a deletion time, an order number, a has_others flag and a color. Each key is copied only
 * when present and not JSON null, otherwise the field stays null. Only the display text has a
 * setter, so every other field can change only through construction.
 */
package com.belvinor.pinshiftmanager.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class LeaveStatus implements Serializable {
    private String      value;
    private String      display;
    private String      display_tc;
    private String      display_en;
    private String      deleted_at;
    private Integer     order_seq;
    private Boolean     has_others;
    private String color;

    /**
     * Has no no-argument constructor, so every instance comes from JSON; an exception on a key,
     * such as a non-numeric order_seq, skips the keys after it and is logged.
     */
    public LeaveStatus(JSONObject obj) {
        try {
            if (obj.has("value")            && !obj.isNull("value"))            this.value = obj.getString("value");
            if (obj.has("display")          && !obj.isNull("display"))          this.display = obj.getString("display");
            if (obj.has("display_tc")       && !obj.isNull("display_tc"))       this.display_tc = obj.getString("display_tc");
            if (obj.has("display_en")       && !obj.isNull("display_en"))       this.display_en = obj.getString("display_en");
            if (obj.has("deleted_at")       && !obj.isNull("deleted_at"))       this.deleted_at = obj.getString("deleted_at");
            if (obj.has("order_seq")        && !obj.isNull("order_seq"))        this.order_seq = obj.getInt("order_seq");
            // has_others arrives as an integer and becomes true only for 1, so 0 and 2 both give
            // false.
            if (obj.has("has_others")       && !obj.isNull("has_others"))       this.has_others = obj.getInt("has_others") == 1 ? true: false;
            if (obj.has("color")            && !obj.isNull("color"))            this.color = obj.getString("color");
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public String getValue() {
        return value;
    }

    public String getColor() {
        return color;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getDisplay_tc() {
        return display_tc;
    }

    public String getDisplay_en() {
        return display_en;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public Integer getOrder_seq() {
        return order_seq;
    }

    public Boolean getHas_others() {
        return has_others;
    }
}
