/*
 * StorePosition is one position under a store: a code, names in two languages, a color string,
 * effective and end dates, timestamps, lock_vesion and a localized name, with a getter and setter
 * for each. Store's JSON constructor builds one per entry in its positions data through the
 * JSONObject constructor here. The class is Serializable so that a Store holding a positions list
 * can be serialized together with it.
 */
package com.belvinor.pinshiftmanager.model;

import android.util.Log;

import com.belvinor.pinshiftmanager.helper.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class StorePosition implements Serializable {
  /**
   * These are the JSON keys the JSONObject constructor reads; k_lock_version fills the field
   * lock_vesion.
   */
  static final String k_id = "id";
  static final String k_store_id = "store_id";
  static final String k_code = "code";
  static final String k_name_en = "name_en";
  static final String k_name_tc = "name_tc";
  static final String k_color = "color";
  static final String k_effective_date = "effective_date";
  static final String k_end_date = "end_date";
  static final String k_created_at = "created_at";
  static final String k_updated_at = "updated_at";
  static final String k_deleted_at = "deleted_at";
  static final String k_lock_version = "lock_version";
  static final String k_localized_name = "localized_name";

  Integer id ;
  Integer store_id ;
  String code ;
  String name_en ;
  String name_tc ;
  /**
   * color stays the raw string, unlike Store, which converts its color to an int.
   */
  String color ;
  String effective_date ;
  String end_date ;
  String created_at ;
  String updated_at ;
  String deleted_at ;
  /**
   * The Integer fields can be null, for example when null is passed to the first constructor, and
   * unboxing such a value to int throws NullPointerException.
   */
  Integer lock_vesion ;
  String localized_name;


  /**
   * Takes no dates, so effective_date and end_date stay null until their setters are called.
   */
  public StorePosition(Integer id, Integer store_id, String code, String name_en, String name_tc, String color, String created_at, String updated_at, String deleted_at, Integer lock_vesion, String localized_name) {
    this.id = id;
    this.store_id = store_id;
    this.code = code;
    this.name_en = name_en;
    this.name_tc = name_tc;
    this.color = color;
    this.created_at = created_at;
    this.updated_at = updated_at;
    this.deleted_at = deleted_at;
    this.lock_vesion = lock_vesion;
    this.localized_name = localized_name;

  }

  /**
   * Copies all thirteen fields, dates included; Strings and Integers are immutable, so the copy
   * shares no mutable state with the source.
   */
  public StorePosition(StorePosition storePosition){
    this.id = storePosition.id;
    this.store_id = storePosition.store_id;
    this.code = storePosition.code;
    this.name_en = storePosition.name_en;
    this.name_tc = storePosition.name_tc;
    this.color = storePosition.color;
    this.effective_date = storePosition.effective_date;
    this.end_date = storePosition.end_date;
    this.created_at = storePosition.created_at;
    this.updated_at = storePosition.updated_at;
    this.deleted_at = storePosition.deleted_at;
    this.lock_vesion = storePosition.lock_vesion;
    this.localized_name = storePosition.localized_name;
  }
  public StorePosition(JSONObject jsonObject) {
    super();
    try {
      // Keys are read in order inside one try; if a read throws, earlier fields keep their values,
      // later ones stay null, and the exception is only logged, so Store still receives the
      // object.
      JsonHelper jsonHelper = new JsonHelper(jsonObject);
      this.id = jsonHelper.getInt(k_id);
      this.store_id = jsonHelper.getInt(k_store_id);
      this.code = jsonHelper.getString(k_code);
      this.name_en = jsonHelper.getString(k_name_en);
      this.name_tc = jsonHelper.getString(k_name_tc);
      this.color = jsonHelper.getString(k_color);
      this.effective_date = jsonHelper.getString(k_effective_date);
      this.end_date = jsonHelper.getString(k_end_date);
      this.created_at = jsonHelper.getString(k_created_at);
      this.updated_at = jsonHelper.getString(k_updated_at);
      this.deleted_at = jsonHelper.getString(k_deleted_at);
      this.lock_vesion = jsonHelper.getInt(k_lock_version);
      this.localized_name = jsonHelper.getString(k_localized_name);
    } catch (Exception e) {
      e.printStackTrace();
      // The log tag comes from getClass().toString(), which includes the "class " prefix and the
      // package, unlike the simple-name tag Shift uses.
      Log.e(getClass().toString(), e.getMessage(), e);
    }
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

  public String getColor() {
    return color;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public String getEffective_date() {
    return effective_date;
  }

  public void setEffective_date(String effective_date) {
    this.effective_date = effective_date;
  }

  public String getEnd_date() {
    return end_date;
  }

  public void setEnd_date(String end_date) {
    this.end_date = end_date;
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

  public Integer getLock_vesion() {
    return lock_vesion;
  }

  public void setLock_vesion(Integer lock_vesion) {
    this.lock_vesion = lock_vesion;
  }

  public void setLocalized_name(String localized_name){
    this.localized_name = localized_name;
  }
  public String getLocalized_name(){
    return this.localized_name;
  }
}
