/*
 * Holds one unavailability type as a RosterType extended with a company id, three timestamp
 * strings, an is_unava flag and its own type id, and lets it be shown as a picker entry. The JSON
 * constructor runs the parent's parsing first and then fills only the keys that are present and
 * non-null, so an absent key leaves its field null. The copy constructor and the setters let
 * callers build and edit instances field by field.
 */
package com.belvinor.pinshiftmanager.model;

import android.util.Log;

import com.contrarywind.interfaces.IPickerViewData;
import com.belvinor.pinshiftmanager.helper.JsonHelper;

import org.json.JSONObject;

public class UnavaType extends RosterType implements IPickerViewData {

    /**
     * Key names read by the JSON constructor; each matches the field spelled the same way below.
     */
    public static final String COMP_ID = "comp_id";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String DELETED_AT = "deleted_at";
    public static final String IS_UNAVA = "is_unava";
    public static final String UNAVA_TYPE_ID = "unava_type_id";

    Integer comp_id;
    String created_at;
    String updated_at;
    String deleted_at;
    Integer is_unava;
    Integer unava_type_id;

    public UnavaType() { super(); }

    /**
     * Passes the source to the parent copy constructor first, then copies every field declared in
     * this class.
     */
    public UnavaType(UnavaType unavaType) {
        super(unavaType);
        this.comp_id = unavaType.comp_id;
        this.created_at = unavaType.created_at;
        this.updated_at = unavaType.updated_at;
        this.deleted_at = unavaType.deleted_at;
        this.is_unava = unavaType.is_unava;
        this.unava_type_id = unavaType.unava_type_id;
    }

    public UnavaType(JSONObject jo) {
        super(jo);
        try {
            JsonHelper jo_  = new JsonHelper(jo);
            // Each key is checked with has and isNull before it is read, so a missing or JSON-null
            // value never replaces the default null. If any read throws, the error is logged and
            // parsing stops: fields read before the failure keep their values and later ones stay
            // null.
            if( jo.has(COMP_ID)      && ! jo.isNull(COMP_ID) )      this.comp_id       = jo_.getInt(COMP_ID)     ;
            if( jo.has(CREATED_AT)   && ! jo.isNull(CREATED_AT) )   this.created_at    = jo_.getString(CREATED_AT)  ;
            if( jo.has(UPDATED_AT)   && ! jo.isNull(UPDATED_AT) )   this.updated_at    = jo_.getString(UPDATED_AT)  ;
            if( jo.has(DELETED_AT)   && ! jo.isNull(DELETED_AT) )   this.deleted_at    = jo_.getString(DELETED_AT)  ;
            if( jo.has(IS_UNAVA)     && ! jo.isNull(IS_UNAVA) )     this.is_unava      = jo_.getInt(IS_UNAVA)  ;
            if( jo.has(UNAVA_TYPE_ID) && ! jo.isNull(UNAVA_TYPE_ID) ) this.unava_type_id = jo_.getInt(UNAVA_TYPE_ID)  ;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().toString(), e.getMessage(), e);
        }
    }

    public Integer getComp_id() {
        return comp_id;
    }
    public void setComp_id(Integer comp_id) {
        this.comp_id = comp_id;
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

    public Integer getIsUnava() {
        return is_unava;
    }
    public void setIs_unava(Integer is_unava) {
        this.is_unava = is_unava;
    }

    public Integer getUnava_type_id() {
        return unava_type_id;
    }
    public void setUnava_type_id(Integer unava_type_id) {
        this.unava_type_id = unava_type_id;
    }

    /**
     * The picker label is the inherited localized_name, or an empty string when that is null, so
     * the picker never receives null.
     */
    @Override
    public String getPickerViewText() {
        return localized_name!=null?localized_name:"";
    }
}
