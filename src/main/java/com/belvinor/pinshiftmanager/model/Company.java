package com.belvinor.pinshiftmanager.model;

import android.util.Log;

import com.contrarywind.interfaces.IPickerViewData;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One company of the enterprise login list. It travels as an intent extra and is a row of the
 * company picker, which shows its name.
 */
public class Company implements Serializable, IPickerViewData {
    private String      name;
    private String      base_url;

    public Company(JSONObject obj) {
        try {
            if (obj.has("name")             && !obj.isNull("name"))             this.name = obj.getString("name");
            if (obj.has("base_url")         && !obj.isNull("base_url"))         this.base_url = obj.getString("base_url");
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public String getName() {
        return name;
    }

    public String getBase_url() {
        return base_url;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
