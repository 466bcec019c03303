/*
 * Holds the start date, end date and store id for a team roster query, and its nested Gson
 * serializer writes them as a JSON object under snake_case keys.
 */
package com.belvinor.pinshiftmanager.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;

public class TeamRosterSearchParams implements Serializable {
    final String start_date;
    final String end_date;
    final Integer store_id;
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String STORE_ID = "store_id";

    public TeamRosterSearchParams(String start_date, String end_date, Integer store_id) {
        this.start_date = start_date;
        this.end_date = end_date;
        this.store_id = store_id;
    }

    /**
     * Writes all three fields under the START_DATE, END_DATE and STORE_ID keys; Gson's addProperty
     * stores a null value as a JSON null member rather than skipping it.
     */
    public static class Serializer implements JsonSerializer<TeamRosterSearchParams> {
        @Override
        public JsonElement serialize(TeamRosterSearchParams rosterSearchParams, Type type, JsonSerializationContext jsonSerializationContext) {
            JsonObject result = new JsonObject();
            result.addProperty(START_DATE, rosterSearchParams.start_date);
            result.addProperty(END_DATE, rosterSearchParams.end_date);
            result.addProperty(STORE_ID, rosterSearchParams.store_id);
            return result;
        }
    }
}
