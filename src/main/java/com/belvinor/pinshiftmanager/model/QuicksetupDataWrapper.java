/*
 * Bundles a store name, its shifts and its quick-setup employees into one object. The nested
 * Serializer turns that bundle into a JSON object with the keys store, shifts and empls.
 */
package com.belvinor.pinshiftmanager.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class QuicksetupDataWrapper implements Serializable {
    final Store store;
    final ArrayList<Shift> shifts;
    final ArrayList<QuickSetUpEmployee> empls;

    public QuicksetupDataWrapper(String storeName, ArrayList<Shift> shifts, ArrayList<QuickSetUpEmployee> empls) {
        // The store gets id 0 and the given name. The lists are kept by reference, so later
        // changes to them appear in the serialized output.
        this.store = new Store(0, storeName);
        this.shifts = shifts;
        this.empls = empls;
    }

    public static class Serializer implements JsonSerializer<QuicksetupDataWrapper> {

        @Override
        public JsonElement serialize(QuicksetupDataWrapper src, Type typeOfSrc, JsonSerializationContext context) {

            // A new Gson is built on each call, with the Shift and QuickSetUpEmployee serializers
            // registered so the list elements are written by them. The incoming context is not
            // used, so adapters registered on the caller's Gson do not apply to these three
            // fields.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Shift.class, new Shift.Serializer())
                    .registerTypeAdapter(QuickSetUpEmployee.class, new QuickSetUpEmployee.Serializer())
                    .setPrettyPrinting()
                    .create();

            JsonObject json = new JsonObject();

            json.add("store", gson.toJsonTree(src.store));
            json.add("shifts", gson.toJsonTree(src.shifts));
            json.add("empls", gson.toJsonTree(src.empls));
            return json;
        }
    }
}
