/*
 * Store holds a store's code, names and addresses in two languages, an ARGB color int and its
 * positions, filled in by hand or from server JSON. The JSON constructor accepts color as either
 * an int or a color string, and positions as either an array or an object of position objects.
 * getNameMustHave picks the first non-empty name for display and for the picker. equals, hashCode
 * and Serializer cover only the id, code, names, addresses and color.
 */
package com.belvinor.pinshiftmanager.model;

import android.graphics.Color;

import com.contrarywind.interfaces.IPickerViewData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.helper.Utils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store implements Serializable, IPickerViewData {
  public static final String ID = "id";
  public static final String POSITIONS = "positions";
  public static final String CODE = "code";
  public static final String NAME_TC = "name_tc";
  public static final String NAME_EN = "name_en";
  public static final String LOCALIZED_NAME = "localized_name";
  public static final String ADDRESS_TC = "address_tc";
  public static final String ADDRESS_EN = "address_en";
  public static final String COLOR = "color";
  public static final String CREATED_AT = "created_at";
  public static final String UPDATED_AT = "updated_at";
  public static final String DELETED_AT = "deleted_at";
  //Basic info
  int id;
  String code;
  String name_tc;
  String name_en;
  String localized_name;
  String address_tc;
  String address_en;
  int color;
  String created_at;
  String updated_at;
  String deleted_at;

  ArrayList<StorePosition> positions;

  /**
   * Leaves every field at its default: id and color 0, strings and positions null.
   */
  public Store() {
  }

  public Store(int id, String code) {
    // Uses code for all three names so getNameMustHave has something to show, with empty addresses
    // and Color.WHITE; (3, "A01") gives localized_name "A01".
    this(id, code, code, code, "", "", "", Color.WHITE);
  }

  public Store(int id, String code, String name_tc, String name_en, String localized_name, String address_tc, String address_en, int color) {
    this.id = id;
    this.code = code;
    this.name_tc = name_tc;
    this.name_en = name_en;
    this.localized_name = localized_name;
    this.address_en = address_en;
    this.address_tc = address_tc;
    this.color = color;
  }

  public Store(JSONObject jsonObject) {
    JsonHelper jsonHelper = new JsonHelper(jsonObject);
    this.id = jsonHelper.getInt(ID);
    this.code = jsonHelper.getString(CODE);
    this.name_tc = jsonHelper.getString(NAME_TC);
    this.name_en = jsonHelper.getString(NAME_EN);
    this.localized_name = jsonHelper.getString(LOCALIZED_NAME);
    this.address_tc = jsonHelper.getString(ADDRESS_TC);
    this.address_en = jsonHelper.getString(ADDRESS_EN);
    // A numeric color is taken as is; otherwise the string goes to Color.parseColor, which throws
    // IllegalArgumentException for a string it cannot read, and nothing here catches that.
    if (jsonHelper.getInt(COLOR) != null) {
      this.color = jsonHelper.getInt(COLOR);
    } else {
      this.color = Color.parseColor(jsonHelper.getString(COLOR));
    }

    this.created_at = jsonHelper.getString(CREATED_AT);
    this.updated_at = jsonHelper.getString(UPDATED_AT);
    this.deleted_at = jsonHelper.getString(DELETED_AT);

    JSONArray array = jsonHelper.getJSONArray(POSITIONS);

    // A non-empty array is read element by element; an element that is not a JSON object is logged
    // and skipped, so positions can be shorter than the array.
    if (array != null && array.length() > 0) {
      positions = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        try {
          JSONObject obj = array.getJSONObject(i);
          StorePosition data = new StorePosition(obj);
          positions.add(data);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } else {
      // An empty or missing array falls to this branch, which reads positions as an object whose
      // values are position objects; if neither form is found, positions stays null rather than
      // empty.
      JSONObject obj = jsonHelper.getJSONObject(POSITIONS);
      if (obj != null) {
        JsonHelper posJsonHelper = new JsonHelper(obj);
        positions = new ArrayList<>();
        for (Iterator it = obj.keys(); it.hasNext(); ) {
          String s = (String) it.next();
          JSONObject posJsonObj = posJsonHelper.getJSONObject(s);
          if (posJsonObj != null) {
            StorePosition data = new StorePosition(posJsonObj);
            positions.add(data);
          } else {
            // A key whose value is not an object adds null, so code iterating positions read from
            // this form must handle null entries.
            positions.add(null);
          }
        }
      }
    }
  }

  public int getId() {
    return id;
  }

  public String getCode() {
    return code;
  }

  public String getName_tc() {
    return name_tc;
  }

  public String getName_en() {
    return name_en;
  }

  public String getLocalized_name() {
    return localized_name;
  }

  public String getAddress_tc() {
    return address_tc;
  }

  public String getAddress_en() {
    return address_en;
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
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

  public ArrayList<StorePosition> getPositions() {
    return positions;
  }

  public void setPositions(ArrayList<StorePosition> positions) {
    this.positions = positions;
  }

  /**
   * Falls back from localized_name to name_en to name_tc, skipping null or empty names; with
   * localized_name "" and name_en "Central" it returns "Central", and with all three empty it
   * returns "--".
   */
  public String getNameMustHave() {
    if (getLocalized_name()!=null && !getLocalized_name().isEmpty()) return getLocalized_name();
    else if (getName_en()!=null && !getName_en().isEmpty()) return getName_en();
    else if (getName_tc()!=null && !getName_tc().isEmpty()) return getName_tc();
    else return "--";
  }

  /**
   * English comes first in the arguments; localized_name is left unchanged.
   */
  public void setNameLanguage(String name_en, String name_tc) {
    this.name_en = name_en;
    this.name_tc = name_tc;
  }

  public void setAddressLanguage(String addr_en, String addr_tc) {
    this.address_tc = addr_tc;
    this.address_en = addr_en;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof Store)) {
      return false;
    }
    Store other = (Store) obj;
    // Any mismatch makes the result false. localized_name, the timestamps and positions are
    // ignored, so two stores differing only in those are equal.
    return (getId() != other.getId() || getColor() != other.getColor() ||
            !Objects.equals(getCode(), other.getCode()) ||
            !Objects.equals(getName_tc(), other.getName_tc()) ||
            !Objects.equals(getName_en(), other.getName_en()) ||
            !Objects.equals(getAddress_tc(), other.getAddress_tc()) ||
            !Objects.equals(getAddress_en(), other.getAddress_en())) ? false : true;
  }

  @Override
  public int hashCode() {
    // Hashes the same seven fields that equals compares, keeping the two consistent.
    return Objects.hash(getId(), getCode(), getName_tc(), getName_en(), getAddress_tc(), getAddress_en(), getColor());
  }

  @Override
  public String getPickerViewText() {
    return getNameMustHave();
  }

  public static class Serializer implements JsonSerializer<Store> {
    @Override
    public JsonElement serialize(Store src, Type typeOfSrc,
                                 JsonSerializationContext context) {
      JsonObject obj = new JsonObject();
      obj.addProperty(ID, src.id);
      obj.addProperty(CODE, src.code);
      obj.addProperty(NAME_TC, src.name_tc);
      obj.addProperty(NAME_EN, src.name_en);
      obj.addProperty(ADDRESS_TC, src.address_tc);
      obj.addProperty(ADDRESS_EN, src.address_en);
      // Color is written as a hex string from Utils.getColorHexString, not as an int;
      // localized_name, the timestamps and positions are not written.
      obj.addProperty(COLOR, Utils.getColorHexString(src.color));
      return obj;
    }
  }
}
