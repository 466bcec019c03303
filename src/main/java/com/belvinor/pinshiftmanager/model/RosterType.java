/*
 * Abstract base for roster entry types, such as leave types. It holds an id, store id, code,
 * English and tc names, color text, start and end strings, a lock version and a localized name.
 * JSON key names are constants, so the JSON constructor and the Serializer use the same keys for
 * reading and writing. The shared "HH:mm" formatter is used by subclasses to turn times into text.
 */
package com.belvinor.pinshiftmanager.model;

import android.graphics.Color;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.helper.Utils;

import java.io.Serializable;
import java.lang.reflect.Type;

import org.json.JSONObject;
import org.threeten.bp.format.DateTimeFormatter;

@SuppressWarnings({"SpellCheckingInspection", "WeakerAccess"})
public abstract class RosterType implements Serializable {
    public static final String END = "end";
    public static final String START = "start";
    public static final String ID = "id";
    public static final String CODE = "code";
    public static final String STORE_ID = "store_id";
    public static final String NAME_TC = "name_tc";
    public static final String NAME_EN = "name_en";
    // The lock_version field is read and written under this key, "locked_version", not
    // "lock_version".
    public static final String LOCKED_VERSION = "locked_version";
    public static final String COLOR = "color";
    public static final String LOCALIZED_NAME = "localized_name";
    // Used by subclasses such as LeaveType to format shift times, for example as "09:30".
    public static final DateTimeFormatter dtf = DateTimeFormatter.ofPattern("HH:mm");
    Integer id;
    Integer store_id;
    String start, end, code, name_en, name_tc, color, localized_name;
    Integer lock_version;

    public RosterType() {
        super();
    }

    // Stores the int color as hex text through Utils.getColorHexString. start and end are not set
    // here and stay null.
    public RosterType(Integer id, Integer store_id, String code, String name_en, String name_tc, int color, Integer lock_version, String localized_name) {
        this.id = id;
        this.store_id = store_id;
        this.code = code;
        this.name_en = name_en;
        this.name_tc = name_tc;
        this.setColor(color);
        this.lock_version = lock_version;
        this.localized_name = localized_name;
    }

    // Unlike the field-list constructor, this copy also carries over start and end.
    public RosterType(RosterType t) {
        this.id = t.id;
        this.store_id = t.store_id;
        this.code = t.code;
        this.name_en = t.name_en;
        this.name_tc = t.name_tc;
        this.color = t.color;
        this.start = t.start;
        this.end = t.end;
        this.lock_version = t.lock_version;
        this.localized_name =t.localized_name;
    }

    // Reads the fields in a fixed order inside one try block. If a read throws, every later field
    // keeps its default and the error is only logged.
    public RosterType(JSONObject jsonObj) {
        try {
            JsonHelper jsonHelper = new JsonHelper(jsonObj);

            this.id = jsonHelper.getInt(ID);
            this.store_id = jsonHelper.getInt(STORE_ID);
            this.code = jsonHelper.getString(CODE);
            this.start = jsonHelper.getString(START);
            this.end = jsonHelper.getString(END);
            this.name_en = jsonHelper.getString(NAME_EN);
            this.name_tc = jsonHelper.getString(NAME_TC);
            this.color = jsonHelper.getString(COLOR);
            this.lock_version = jsonHelper.getInt(LOCKED_VERSION);
            this.localized_name = jsonHelper.getString(LOCALIZED_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(this.getClass().toString(), Utils.getFormattedErrorMsg(e), e);
        }
    }

    // Returns null when no color is stored. Otherwise Color.parseColor converts the text and
    // throws IllegalArgumentException for text it cannot parse.
    public Integer getColor() {
        return this.color == null ? null : Color.parseColor(this.color);
    }

    public void setColor(String color) {
        this.color = color;
    }

    // Converts the int to hex text so that getColor can parse it back later.
    public void setColor(int color) {
        this.color = Utils.getColorHexString(color);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getStore_id() {
        return store_id;
    }

    public void setStore_id(Integer store_id) {
        this.store_id = store_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getName_tc() {
        return name_tc;
    }

    public void setName_tc(String name_tc) {
        this.name_tc = name_tc;
    }

    public Integer getLock_version() {
        return lock_version;
    }

    public void setLock_version(Integer lock_version) {
        this.lock_version = lock_version;
    }

    public String getLocalized_name() {
        return localized_name;
    }

    public void setLocalized_name(String localized_name) {
        this.localized_name = localized_name;
    }

    public static class Serializer implements JsonSerializer<RosterType> {

        @Override
        public JsonElement serialize(RosterType src, Type typeOfSrc, JsonSerializationContext context) {

            JsonObject json = new JsonObject();
            json.addProperty(RosterType.CODE, src.code);
            json.addProperty(RosterType.ID, src.id);
            json.addProperty(RosterType.STORE_ID, src.store_id);
            json.addProperty(RosterType.NAME_TC, src.name_tc);
            json.addProperty(RosterType.NAME_EN, src.name_en);
            json.addProperty(RosterType.START, src.start);
            json.addProperty(RosterType.END, src.end);
            json.addProperty(RosterType.LOCKED_VERSION, src.lock_version);
            json.addProperty(RosterType.COLOR, src.color);
            json.addProperty(RosterType.LOCALIZED_NAME, src.localized_name);
            return json;
        }
    }
}
