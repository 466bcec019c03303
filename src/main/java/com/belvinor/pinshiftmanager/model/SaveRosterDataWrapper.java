/*
 * Carries a date, employee id, store id and a map from one key to a list of rosters, which is the
 * payload for saving an employee's rosters for that date.
 */
package com.belvinor.pinshiftmanager.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SaveRosterDataWrapper implements Serializable {
    String date;
    int empl_id, store_id;
    HashMap<String, ArrayList<Roster>> data;

    /**
     * Argument order is date, store id, then employee id. With null rosters the map stays empty
     * instead of holding the key with a null list.
     */
    public SaveRosterDataWrapper(String date, int store_id, int id, String key, ArrayList<Roster> rosters) {
        this.date = date;
        this.empl_id = id;
        this.store_id = store_id;
        if (rosters == null)
            data = new HashMap<>();
        else {
            data = new HashMap<>();
            data.put(key, rosters);
        }
    }
    static class Serializer implements JsonSerializer<SaveRosterDataWrapper> {

        @Override
        public JsonElement serialize(SaveRosterDataWrapper src, Type typeOfSrc, JsonSerializationContext context) {

            return null;
        }
    }
}
