/*
 * Shift is a roster entry with a start and end time, a split first and second period, and a
 * duration. It is built from hour/minute numbers, copied from another Shift, or read from server
 * JSON. The times are kept as text and parsed through the inherited formatter dtf only when a
 * LocalTime getter is called, so any string set through a String setter must match that format.
 * equals and hashCode rest on id and store_id alone. Serializer writes the RosterType fields
 * first, then adds the duration and period strings.
 */
package com.belvinor.pinshiftmanager.model;

import android.util.Log;

import com.contrarywind.interfaces.IPickerViewData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belvinor.pinshiftmanager.helper.JsonHelper;

import java.lang.reflect.Type;
import java.util.Objects;

import org.json.JSONObject;
import org.threeten.bp.LocalTime;

public class Shift extends RosterType implements IPickerViewData {
  public static final String DURATION_HRS = "duration_hrs";
  public static final String DURATION_MINS = "duration_mins";
  public static final String AM_START = "am_start";
  public static final String AM_END = "am_end";
  public static final String PM_START = "pm_start";
  public static final String PM_END = "pm_end";
  public static final String COLOR = "color";
  public static final String CREATED_AT = "created_at";
  public static final String UPDATED_AT = "updated_at";
  public static final String DELETED_AT = "deleted_at";

  /**
   * The hour/minute constructors never set the two durations, so they stay null there and
   * Serializer writes them as JSON null.
   */
  Double duration_hrs;
  Double duration_mins;
  String am_start;
  String am_end;
  String pm_start;
  String pm_end;
  String color;
  String created_at;
  String updated_at;
  String deleted_at;

  public Shift(String name, int start_hrs, int start_mins,
               int end_hrs, int end_mins, int color) {
    this(null, name, start_hrs, start_mins, end_hrs, end_mins, color);
  }

  public Shift(Integer id, String name, int start_hrs, int start_mins,
               int end_hrs, int end_mins, int color) {
    super(id, null, name, null, null, color, null, null);
    // LocalTime.of throws DateTimeException for hours outside 0–23 or minutes outside 0–59, so bad
    // input fails before start is stored; (9, 30) becomes 09:30 rendered through dtf.
    start = LocalTime.of(start_hrs, start_mins).format(dtf);
    end = LocalTime.of(end_hrs, end_mins).format(dtf);
    setColor(color);
  }

  public Shift(Shift shift) {
    // super(shift) copies only RosterType state, so any field added to Shift must also be copied
    // below or copies will lose it.
    super(shift);
    this.duration_hrs = shift.duration_hrs;
    this.duration_mins = shift.duration_mins;
    this.am_start = shift.am_start;
    this.am_end = shift.am_end;
    this.pm_start = shift.pm_start;
    this.pm_end = shift.pm_end;
    this.color = shift.color;
    this.created_at = shift.created_at;
    this.updated_at = shift.updated_at;
    this.deleted_at = shift.deleted_at;
  }

  public Shift(JSONObject d) {
    super(d);
    try {
      // Values are read in order inside one try; if a read throws, earlier fields keep their
      // values, later ones stay null, and the object is still built with the error only logged.
      JsonHelper h = new JsonHelper(d);
      duration_hrs = h.getDouble(DURATION_HRS);
      duration_mins = h.getDouble(DURATION_MINS);
      am_start = h.getString(AM_START);
      am_end = h.getString(AM_END);
      pm_start = h.getString(PM_START);
      pm_end = h.getString(PM_END);
      color = h.getString(COLOR);
      created_at = h.getString(CREATED_AT);
      updated_at = h.getString(UPDATED_AT);
      deleted_at = h.getString(DELETED_AT);
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(getClass().getSimpleName(), e.getMessage(), e);
    }
  }

  public void setStore_id(int store_id) {
    this.store_id = store_id;
  }

  public void setStart(String start) {
    this.start = start;
  }

  public void setEnd(String end) {
    this.end = end;
  }

  public void setDuration_hrs(Double duration_hrs) {
    this.duration_hrs = duration_hrs;
  }

  public void setDuration_mins(Double duration_mins) {
    this.duration_mins = duration_mins;
  }

  public void setAm_start(String am_start) {
    this.am_start = am_start;
  }

  public void setAm_end(String am_end) {
    this.am_end = am_end;
  }

  public void setPm_start(String pm_start) {
    this.pm_start = pm_start;
  }

  public void setPm_end(String pm_end) {
    this.pm_end = pm_end;
  }

  public void setCreated_at(String created_at) {
    this.created_at = created_at;
  }

  public void setUpdated_at(String updated_at) {
    this.updated_at = updated_at;
  }

  public void setDeleted_at(String deleted_at) {
    this.deleted_at = deleted_at;
  }

  /**
   * A null start, or one stored through setStartTime(String) in another format, makes parse throw.
   */
  public LocalTime getStartTime() {
    return LocalTime.parse(start, dtf);
  }

  public String getStartString() {
    return start;
  }

  /**
   * This overload formats through dtf, keeping start in the form getStartTime expects; the String
   * overload stores the text as given.
   */
  public void setStartTime(LocalTime start_time) {
    this.start = start_time.format(dtf);
  }

  public void setStartTime(String start_time) {
    this.start = start_time;
  }

  public LocalTime getEndTime() {
    return LocalTime.parse(end, dtf);
  }

  public String getEndString() {
    return end;
  }

  public void setEndTime(LocalTime end_time) {
    this.end = end_time.format(dtf);
  }
  public void setEndTime(String end_time) {
    this.end = end_time;
  }

  /**
   * The four period getters throw when their string is null, as in a Shift from the hour/minute
   * constructors, which never set am_start through pm_end.
   */
  public LocalTime getFirstStartTime() {
    return LocalTime.parse(am_start, dtf);
  }

  public LocalTime getFirstEndTime() {
    return LocalTime.parse(am_end, dtf);
  }

  public LocalTime getSecondStartTime() {
    return LocalTime.parse(pm_start, dtf);
  }

  public LocalTime getSecondEndTime() {
    return LocalTime.parse(pm_end, dtf);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;

    // Because this is instanceof, a ShiftTimeOff or ShiftLeave can equal a plain Shift with the
    // same id and store_id.
    if (!(obj instanceof Shift)) {
      return false;
    }
    Shift other = (Shift) obj;
    // A shift with a null id equals only itself, so two new shifts with identical times stay
    // distinct.
    if (id == null || other.id == null) return false;

    return Objects.equals(id, other.id) &&
            Objects.equals(store_id, other.store_id);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal shifts hash alike.
    return Objects.hash(id, store_id);
  }

  @Override
  public String getPickerViewText() {
    // A null localized_name becomes "", so the picker never gets null.
    return localized_name!=null ? localized_name : "";
  }

  public static class Serializer implements JsonSerializer<Shift> {
    @Override
    public JsonElement serialize(Shift src, Type typeOfSrc,
                                 JsonSerializationContext context) {
      // The RosterType serializer's result must be a JsonObject for this cast to succeed. Only the
      // duration and the four period strings are added, so color and the timestamps held in Shift
      // are not written here.
      JsonObject obj = (JsonObject) new RosterType.Serializer().serialize(src, typeOfSrc, context);
      obj.addProperty(DURATION_HRS, src.duration_hrs);
      obj.addProperty(DURATION_MINS, src.duration_mins);

      obj.addProperty(AM_START, src.am_start);
      obj.addProperty(AM_END, src.am_end);
      obj.addProperty(PM_START, src.pm_start);
      obj.addProperty(PM_END, src.pm_end);
      return obj;
    }
  }
}
