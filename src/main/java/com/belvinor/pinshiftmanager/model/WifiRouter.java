/*
 * Holds a store id and MAC address, built either from the two values or from a JSON object, and is
 * Serializable so it can travel whole between components; only the MAC address is read back.
 */
package com.belvinor.pinshiftmanager.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A Wi-Fi router registered as an attendance endpoint of a store, known by its MAC address (BSSID).
 */
public class WifiRouter implements Serializable {
    /**
     * Boxed so a JSON object without a usable "store_id" leaves it null.
     */
    private Integer     store_id;
    private String      mac_address;

    public WifiRouter(int store_id, String mac_address) {
        this.store_id = store_id;
        this.mac_address = mac_address;
    }

    public WifiRouter(JSONObject obj) {
        // Missing or null keys leave their field null; a parse error is logged, not thrown, and
        // can leave later fields unset.
        try {
            if (obj.has("store_id")         && !obj.isNull("store_id"))         this.store_id = obj.getInt("store_id");
            if (obj.has("mac_address")      && !obj.isNull("mac_address"))      this.mac_address = obj.getString("mac_address");
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public String getMac_address() {
        return mac_address;
    }
}
