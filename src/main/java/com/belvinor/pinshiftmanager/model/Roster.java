/*
 * Models one roster entry for an employee on a date, whose `Type` is shift, leave or
 * unavailability. An entry is built either from a server JSON object through the `JSONObject`
 * constructor, or from shift, leave and unavailability objects through the static factories, which
 * work out start and end date-times and hour totals. Dates, times and colours are stored as
 * strings, and getters parse them back on each call, so the formatter constants control both
 * writing and reading. Going out, `getParams` builds a flat map of the non-null fields, and the
 * nested `Serializer` writes a Gson JSON tree.
 */
package com.belvinor.pinshiftmanager.model;

import android.graphics.Color;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belvinor.pinshiftmanager.helper.JsonHelper;
import com.belvinor.pinshiftmanager.helper.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;
import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;
import org.threeten.bp.temporal.ChronoUnit;

public class Roster implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------------------------------------------------
    public static final String ID = "id";
    public static final String EMPL_ID = "empl_id";
    public static final String STORE_SHIFT_ID = "store_shift_id";
    public static final String LEAVE_TYPE_ID = "leave_type_id";
    public static final String UNAVA_TYPE_ID = "unava_type_id";
    public static final String SHIFT_TYPE = "shift_type";
    public static final String LEAVE_TYPE = "leave_type";
    public static final String UNAVA_TYPE = "unavailability_type";
    public static final String IS_UNAVA = "is_unava";
    public static final String DATE = "date";
    public static final String START = "start";
    public static final String END = "end";
    public static final String CODE = "code";
    public static final String STORE_ID = "store_id";
    public static final String COLOR = "color";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String TYPE = "type";
    public static final String DURATION_MINS = "duration_mins";
    public static final String DURATION_HRS = "duration_hrs";
    public static final String TIMEOFF_HRS = "timeoff_hrs";
    public static final String OT_HRS = "ot_hrs";
    public static final String LEAVE_MERIDIEM = "leave_meridiem";
    public static final String LEAVE_COUNT = "leave_count";
    public static final String OT_BEFORE_HRS = "ot_before_hrs";
    public static final String OT_AFTER_HRS = "ot_after_hrs";
    public static final String TIMEOFF_BEFORE_HRS = "timeoff_before_hrs";
    public static final String TIMEOFF_AFTER_HRS = "timeoff_after_hrs";
    public static final String COMP_BEFORE_HRS = "comp_before_hrs";
    public static final String COMP_AFTER_HRS = "comp_after_hrs";
    public static final String BEFORE_AFTER = "before_after";
    public static final String LEAVE_BEFORE_STR = "leave_before_str";
    public static final String LEAVE_AFTER_STR = "leave_after_str";
    public static final String SHIFT_BEFORE_STR = "shift_before_str";
    public static final String SHIFT_AFTER_STR = "shift_after_str";
    public static final String BEFORE = "before";
    public static final String AFTER = "after";
    /**
     * Full date-time layout used for the `start` and `end` strings, for example "yyyy-MM-dd
     * HH:mm:ss". The constructor also uses it to pull a time of day out of `start` and `end`.
     */
    public static final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter ISO_short = DateTimeFormatter.ISO_DATE;
    public static final DateTimeFormatter ISO_long = DateTimeFormatter.ISO_DATE_TIME;
    /**
     * The time and date formatters come from `RosterType` and `RosterDate`, so `start_time`,
     * `end_time` and `date` are written and parsed in their layouts.
     */
    public static final DateTimeFormatter timeFormatter = RosterType.dtf;
    public static final DateTimeFormatter dateFormatter = RosterDate.dtf;
    //-----------------------------------------------------------------------------------------------------------------
    // Fields
    //-----------------------------------------------------------------------------------------------------------------
    Integer id, store_id, empl_id, store_shift_id, leave_type_id, unava_type_id, is_unava;
    /**
     * `date`, `start_time`, `end_time`, `start`, `end` and `color` are kept as formatted strings.
     * The typed getters parse them on every call, so a string in another layout fails only when it
     * is read.
     */
    String date, code, color, start_time, end_time, leave_meridiem;
    String shift_before_str, shift_after_str, leave_before_str, leave_after_str, start, end;
    /**
     * Hour values are minutes divided by 60.0, so 90 minutes is stored as 1.5.
     */
    Double duration_mins, duration_hrs, timeoff_hrs, ot_hrs, leave_count;
    Shift shift_type;
    LeaveType leave_type;
    UnavaType unava_type;
    /**
     * Decides which of the three type objects and ids an entry is expected to carry.
     */
    Roster.Type type;
    /**
     * Says on which side of the shift overtime or time off applies. `both` is set only when there
     * is overtime on both sides.
     */
    Roster.BeforeAfter before_after;
    /**
     * Per-side hours. `ot_hrs` and `timeoff_hrs` hold the totals of both sides.
     */
    Double ot_before_hrs, ot_after_hrs, timeoff_before_hrs, timeoff_after_hrs, comp_before_hrs, comp_after_hrs;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------------------------------------------------------
    public Roster() {
    }

    /**
     * Fills every field from a server JSON object through `JsonHelper`. Missing times of day are
     * then derived from `start` and `end`. Code and colour are then replaced by those of any
     * nested shift, leave or unavailability object. The outer catch only logs an `Exception`,
     * leaving the fields set so far in place. The `AssertionError`s below are Errors, not
     * Exceptions, so they escape this constructor.
     */
    public Roster(JSONObject jsonObject) {
        try {
            JsonHelper j = new JsonHelper(jsonObject);
            id = j.getInt(ID);
            empl_id = j.getInt(EMPL_ID);
            store_id = j.getInt(STORE_ID);
            code = j.getString(CODE);

            start_time = j.getString(START_TIME);
            end_time = j.getString(END_TIME);
            color = j.getString(COLOR);
            // `valueOf` needs the exact enum name "shift", "leave" or "unava". Any other value
            // throws, and the outer catch stops parsing here, leaving the later fields unset.
            type = Roster.Type.valueOf(j.getString(TYPE));
            shift_before_str = j.getString(SHIFT_BEFORE_STR);
            shift_after_str = j.getString(SHIFT_AFTER_STR);
            leave_before_str = j.getString(LEAVE_BEFORE_STR);
            leave_after_str = j.getString(LEAVE_AFTER_STR);
            ot_before_hrs = j.getDouble(OT_BEFORE_HRS);
            ot_after_hrs = j.getDouble(OT_AFTER_HRS);
            comp_before_hrs = j.getDouble(COMP_BEFORE_HRS);
            comp_after_hrs = j.getDouble(COMP_AFTER_HRS);
            timeoff_before_hrs = j.getDouble(TIMEOFF_BEFORE_HRS);
            timeoff_after_hrs = j.getDouble(TIMEOFF_AFTER_HRS);
            duration_mins = j.getDouble(DURATION_MINS);
            duration_hrs = j.getDouble(DURATION_HRS);
            timeoff_hrs = j.getDouble(TIMEOFF_HRS);
            leave_meridiem = j.getString(LEAVE_MERIDIEM);
            leave_count = j.getDouble(LEAVE_COUNT);
            ot_hrs = j.getDouble(OT_HRS);
            start = j.getString(START);
            end = j.getString(END);
            //use backend start, end to calculate start_time and end_time if they are not in json
            if (start_time == null) {
                // `LocalTime.parse` with the full date-time pattern keeps only the time of day, so
                // `start` must be in the "yyyy-MM-dd HH:mm:ss" layout for this fallback to work.
                LocalTime startLocalTime = LocalTime.parse(start, dateTimeFormatter);
                start_time = startLocalTime.format(timeFormatter);
            }
            if (end_time == null) {
                LocalTime endLocalTime = LocalTime.parse(end, dateTimeFormatter);
                end_time = endLocalTime.format(timeFormatter);
            }

            setStore_shift_id(j.getInt(STORE_SHIFT_ID));
            // The nested objects are applied in the order shift, leave, unavailability. When more
            // than one is present, the last one's code and colour win.
            JSONObject shiftObj = j.getJSONObject(SHIFT_TYPE);
            if (shiftObj != null) {
                shift_type = new Shift(shiftObj);
                code = shift_type.getCode();
                color = Utils.getColorHexString(shift_type.getColor());
            }
            if (type == Type.shift && shift_type == null && getStore_shift_id() == null)
                throw new AssertionError("type is shift but has no shift type object or store shift id ");

            setLeave_type_id(j.getInt(LEAVE_TYPE_ID));
            JSONObject leaveObj = j.getJSONObject(LEAVE_TYPE);
            if (leaveObj != null) {
                leave_type = new LeaveType(leaveObj);
                code = leave_type.getCode();
                color = Utils.getColorHexString(leave_type.getColor());
            }
            if (type == Type.leave && (leave_type == null || leave_type_id == null))
                throw new AssertionError("type is leave but has no leave type object or leave type id ");

            setUnava_type_id(j.getInt(UNAVA_TYPE_ID));
            JSONObject unavaObj = j.getJSONObject(UNAVA_TYPE);
            if (unavaObj != null) {
                unava_type = new UnavaType(unavaObj);
                code = unava_type.getCode();
                color = Utils.getColorHexString(unava_type.getColor());
            }
            if (type == Type.unava && (unava_type == null || unava_type_id == null))
                throw new AssertionError("type is unava but has no unava type object or unava type id ");

            // A parse failure here is logged and swallowed, so the rest of the object is still
            // read. Only "before" and "after" are taken; "both" or any other text leaves
            // `before_after` null.
            try {
                String beforeAfterString = j.getString(BEFORE_AFTER);
                if (beforeAfterString != null)
                    if (beforeAfterString.equals(BEFORE) || beforeAfterString.equals(AFTER))
                        before_after = BeforeAfter.valueOf(beforeAfterString);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(Roster.class.toString(), Utils.getFormattedErrorMsg(e), e);
            }

            //if api does not provide _before_after hrs and if before_after then put ot_hrs as _before_after_hrs
            if (ot_hrs != null && ot_hrs != 0) {
                if (before_after == BeforeAfter.before) ot_before_hrs = ot_hrs;
                else if (before_after == BeforeAfter.after) ot_after_hrs = ot_hrs;
            }
            if (timeoff_hrs != null && timeoff_hrs != 0) {
                if (getTimeOffBeforeAfter() == BeforeAfter.before) timeoff_before_hrs = timeoff_hrs;
                else if (getTimeOffBeforeAfter() == BeforeAfter.after) timeoff_after_hrs = timeoff_hrs;
            }

            // Read last, so any exception earlier in the block leaves `is_unava` unset.
            is_unava = j.getInt(IS_UNAVA);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * Builds the shift entry, plus any time-off entries, for the part of the shift the leave does
     * not cover. It then appends the leave entry itself. Both use the shift's own
     * `leave_meridiem`.
     */
    public static ArrayList<Roster> fromShiftLeave(ShiftLeave shift, int store_id, LocalDate date, int empl_id) {
        ArrayList<Roster> rosters = new ArrayList<>(Roster.fromShiftTimeOff(shift, shift.getLeave_meridiem(), date, empl_id));
        rosters.add(Roster.fromLeaveType(shift.getLeaveType(), shift, shift.getLeave_meridiem(), store_id, date, empl_id));
        return rosters;
    }

    /**
     * Builds a single leave entry. It yields null when the leave type is a time-off type, since
     * time off is handled by `fromTimeOff`. `leave_meridiem` must not be null, because it is
     * compared with "fd". A full day ("fd") counts as 1.0 leave; any other value counts as 0.5.
     */
    public static Roster fromLeaveType(LeaveType leaveType, Shift shift, String leave_meridiem, int store_id, LocalDate date, int empl_id) {
        if (leaveType.isTimeOff()) return null;
        Roster roster = new Roster();
        roster.setType(Type.leave);
        roster.setLeave_type(leaveType);
        roster.setEmpl_id(empl_id);
        roster.setDate(date);
        roster.setLeave_type_id(leaveType.getId());
        roster.setCode(leaveType.getCode());
        roster.setColor(leaveType.getColor().intValue());
        // `LeaveType` works out the covered time span from the leave kind, the shift and the half
        // of the day.
        roster.setStart_time(LeaveType.getStartTime(leaveType.getType(), shift, leave_meridiem));
        roster.setEnd_time(LeaveType.getEndTime(leaveType.getType(), shift, leave_meridiem));
        // Start and end sit on the same date. The minute difference is made absolute, so a span of
        // 13:00 to 17:00 gives 240 minutes and 4.0 hours.
        LocalDateTime start = LocalDateTime.of(date, roster.getStart_time());
        roster.setStart(start.format(dateTimeFormatter));
        LocalDateTime end = LocalDateTime.of(date, roster.getEnd_time());
        roster.setEnd(end.format(dateTimeFormatter));
        roster.setDuration_hrs(Math.abs(ChronoUnit.MINUTES.between(start, end) / 60.0));
        roster.setDuration_mins(Math.abs((double) ChronoUnit.MINUTES.between(start, end)));
        if (leave_meridiem.equals("fd")) roster.setLeave_count(1.0);
        else roster.setLeave_count(0.5);
        roster.setLeave_meridiem(leave_meridiem);
        return roster;
    }

    /**
     * Builds the shift entry and then one time-off entry per side that has time off, in that
     * order: shift, before, after. The shift's time span is first picked from the leave half. It
     * is then widened by overtime and narrowed by time off on each side, and rolled into the next
     * day when it ends at or before its start.
     */
    public static ArrayList<Roster> fromShiftTimeOff(ShiftTimeOff shift, String leave_meridiem, LocalDate date, int empl_id) {

        ArrayList<Roster> rosters = new ArrayList<>();
        TimeOff timeOff_before = shift.getTimeOffBefore();
        TimeOff timeOff_after = shift.getTimeOffAfter();
        Duration ot_before = shift.getOtBefore();
        Duration ot_after = shift.getOtAfter();

        Roster shift_roster = new Roster();
        shift_roster.setType(Type.shift);
        shift_roster.setEmpl_id(empl_id);
        shift_roster.setDate(date);
        shift_roster.setStore_shift_id(shift.getId());
        shift_roster.setCode(shift.getCode());
        shift_roster.setStore_id(shift.getStore_id());
        shift_roster.setColor(shift.getColor().intValue());

        // A full-day leave cannot coexist with a shift. For null or "time_off" the whole shift is
        // used. For "am" the second part of the shift is used. Any other value, such as "pm", uses
        // the first part.
        if (leave_meridiem != null && leave_meridiem.equals("fd"))
            throw new AssertionError("it is not possible to have full time leave and shift ");
        else {
            if (leave_meridiem == null || leave_meridiem.equals("time_off")) {
                shift_roster.setStart_time(shift.getStartTime());
                shift_roster.setEnd_time(shift.getEndTime());
            } else if (leave_meridiem.equals("am")) {
                shift_roster.setStart_time(shift.getSecondStartTime());
                shift_roster.setEnd_time(shift.getSecondEndTime());
            } else {
                shift_roster.setStart_time(shift.getFirstStartTime());
                shift_roster.setEnd_time(shift.getFirstEndTime());
            }
        }

        // Overtime starts at zero, so `ot_hrs` is 0.0 rather than null when neither side has
        // overtime. Each side's hours are minutes / 60, so 90 minutes gives 1.5.
        Duration ot_duration = Duration.ofHours(0);
        if (ot_before != null && ot_after != null) {
            ot_duration = ot_before.plus(ot_after);
            shift_roster.setBefore_after(Roster.BeforeAfter.both);
            shift_roster.setOt_before_hrs(ot_before.toMinutes() / 60.0);
            shift_roster.setOt_after_hrs(ot_after.toMinutes() / 60.0);
        } else if (ot_before != null) {
            ot_duration = ot_before;
            shift_roster.setBefore_after(Roster.BeforeAfter.before);
            shift_roster.setOt_before_hrs(ot_before.toMinutes() / 60.0);
        } else if (ot_after != null) {
            ot_duration = ot_after;
            shift_roster.setBefore_after(Roster.BeforeAfter.after);
            shift_roster.setOt_after_hrs(ot_after.toMinutes() / 60.0);
        }

        if (ot_duration != null)
            shift_roster.setOt_hrs(ot_duration.toMinutes() / 60.0);
        else
            shift_roster.setOt_hrs(null);

        Duration timeoff_duration = null;
        // Time off only fills `before_after` when overtime has not already set it. With time off
        // on both sides, `before_after` keeps whatever overtime set, possibly null.
        if (timeOff_before != null && timeOff_after != null) {
            timeoff_duration = timeOff_before.getDuration().plus(timeOff_after.getDuration());
            shift_roster.setTimeoff_before_hrs(timeOff_before.getDuration().toMinutes() / 60.0);
            shift_roster.setTimeoff_after_hrs(timeOff_after.getDuration().toMinutes() / 60.0);
        } else if (timeOff_before != null) {
            timeoff_duration = timeOff_before.getDuration();
            if (shift_roster.before_after == null) shift_roster.setBefore_after(Roster.BeforeAfter.before);
            shift_roster.setTimeoff_before_hrs(timeOff_before.getDuration().toMinutes() / 60.0);
        } else if (timeOff_after != null) {
            timeoff_duration = timeOff_after.getDuration();
            if (shift_roster.before_after == null) shift_roster.setBefore_after(Roster.BeforeAfter.after);
            shift_roster.setTimeoff_after_hrs(timeOff_after.getDuration().toMinutes() / 60.0);
        }
        if (timeoff_duration != null)
            shift_roster.setTimeoff_hrs(timeoff_duration.toMinutes() / 60.0);

        // Overtime before moves the start earlier and time off before moves it later. For example,
        // a 09:00 shift with 1h of overtime and 30 minutes of time off starts at 08:30.
        LocalDateTime start = LocalDateTime.of(date, shift_roster.getStart_time());
        if (ot_before != null && timeOff_before != null) start = start.minus(ot_before).plus(timeOff_before.getDuration());
        else if (ot_before != null) start = start.minus(ot_before);
        else if(timeOff_before != null) start = start.plus(timeOff_before.getDuration());
        LocalDateTime end = LocalDateTime.of(date, shift_roster.getEnd_time());
        // a shift ending at or before its start time runs into the next day
        if(!end.isAfter(start)) end = end.plusDays(1);
        // Time off after pulls the end earlier and overtime after pushes it later. For example,
        // 17:00 with 1h of overtime ends at 18:00.
        if (ot_after != null && timeOff_after != null) end = end.minus(timeOff_after.getDuration()).plus(ot_after);
        else if (ot_after != null) end = end.plus(ot_after);
        else if(timeOff_after != null) end = end.minus(timeOff_after.getDuration());

        shift_roster.setStart(start);
        shift_roster.setEnd(end);
        // Getters re-parse the stored strings, so this check compares the formatted values.
        if (shift_roster.getEnd().isBefore(shift_roster.getStart()))
            throw new AssertionError("end time is before start time");
        // For example, 08:30 to 17:00 is 510 minutes, or 8.5 hours.
        shift_roster.setDuration_hrs(Math.abs(ChronoUnit.MINUTES.between(start, end) / 60.0));
        shift_roster.setDuration_mins(Math.abs((double) ChronoUnit.MINUTES.between(start, end)));
        rosters.add(shift_roster);
        // Time-off entries are anchored to the shift's own start and end times of day, not to the
        // adjusted start and end computed above.
        if (timeOff_before != null)
            rosters.add(fromTimeOff(shift_roster.getStart_time(), shift.getStore_id(), date, empl_id, timeOff_before, BeforeAfter.before));
        if (timeOff_after != null)
            rosters.add(fromTimeOff(shift_roster.getEnd_time(), shift.getStore_id(), date, empl_id, timeOff_after, BeforeAfter.after));

        return rosters;
    }

    /**
     * Builds a leave-typed entry for one block of time off, marked with the meridiem "time_off". A
     * before block starts at the anchor and runs forward. An after block ends at the anchor and
     * starts earlier. For example, an anchor of 17:00 with 2 hours gives 15:00 to 17:00, and with
     * before it gives 09:00 to 11:00 from an anchor of 09:00.
     */
    private static Roster fromTimeOff(LocalTime time, int store_id, LocalDate date, int empl_id, TimeOff timeOff, BeforeAfter beforeAfter) {
        Roster roster = new Roster();
        roster.setType(Type.leave);
        roster.setEmpl_id(empl_id);
        roster.setDate(date);
        // The time off's own id is stored as `leave_type_id`, and no `LeaveType` object is
        // attached.
        roster.setLeave_type_id(timeOff.getId());
        roster.setCode(timeOff.getCode());
        roster.setColor(timeOff.getColor().intValue());

        roster.setLeave_meridiem("time_off");

        LocalDateTime time_dt = LocalDateTime.of(date, time);

        roster.setStart_time((beforeAfter == BeforeAfter.before) ? time_dt.toLocalTime() : time_dt.minus(timeOff.getDuration()).toLocalTime());
        roster.setEnd_time((beforeAfter == BeforeAfter.before) ? time_dt.plus(timeOff.getDuration()).toLocalTime() : time_dt.toLocalTime());
        roster.setStart((beforeAfter == BeforeAfter.before) ? time_dt : time_dt.minus(timeOff.getDuration()));
        roster.setEnd((beforeAfter == BeforeAfter.before) ? time_dt.plus(timeOff.getDuration()) : time_dt);
        roster.setTimeoff_hrs(Math.abs(timeOff.getDuration().toMinutes() / 60.0));
        roster.setDuration_hrs(Math.abs(timeOff.getDuration().toMinutes() / 60.0));
        roster.setDuration_mins(Math.abs((double) timeOff.getDuration().toMinutes()));
        return roster;
    }

    /**
     * Builds an unavailability entry covering the whole date. Both `start` and `end` are set to
     * that date's midnight as a string, so no duration is filled in.
     */
    public static Roster fromUnava(UnavaType unavaType, int store_id, LocalDate date, int empl_id) {
        Roster roster = new Roster();
        roster.setType(Type.unava);
        roster.setUnava_Type(unavaType);
        roster.setStore_id(store_id);
        roster.setEmpl_id(empl_id);
        roster.setDate(date);
        roster.setIs_unava(1);
        roster.setUnava_type_id(unavaType.getId());
        DateTimeFormatter unavaFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        roster.start = date.format(unavaFormatter) + " 00:00:00";
        roster.end = date.format(unavaFormatter) + " 00:00:00";
        roster.setCode(unavaType.getCode());
        roster.setColor(unavaType.getColor().intValue());
        return roster;
    }

    public BeforeAfter getTimeOffBeforeAfter() {
        if (timeoff_hrs == null) return null;
        else if (timeoff_hrs == 0) return null;
        else return (before_after != BeforeAfter.before ? BeforeAfter.before : BeforeAfter.after);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getEmpl_id() {
        return empl_id;
    }

    public void setEmpl_id(Integer empl_id) {
        this.empl_id = empl_id;
    }

    public Integer getStore_shift_id() {
        return store_shift_id;
    }

    public void setStore_shift_id(Integer store_shift_id) {
        this.store_shift_id = store_shift_id;
    }

    public Integer getLeave_type_id() {
        return leave_type_id;
    }

    public void setLeave_type_id(Integer leave_type_id) {
        this.leave_type_id = leave_type_id;
    }

    public Integer getUnava_type_id() {
        return unava_type_id;
    }

    public void setUnava_type_id(Integer unava_type_id) {
        this.unava_type_id = unava_type_id;
    }

    /**
     * Returns null when no date is stored, otherwise parses it with the shared date formatter on
     * each call.
     */
    public LocalDate getDate() {
        if (date == null)
            return null;
        else
            return LocalDate.parse(date, dateFormatter);
    }

    public String getStringDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDate(LocalDate date) {
        this.date = date.format(dateFormatter);
    }

    public Double getDuration_mins() {
        return duration_mins;
    }

    public void setDuration_mins(Double duration_mins) {
        this.duration_mins = duration_mins;
    }

    public Double getDuration_hrs() {
        return duration_hrs;
    }

    public void setDuration_hrs(Double duration_hrs) {
        this.duration_hrs = duration_hrs;
    }

    public String getLeave_meridiem() {
        return leave_meridiem;
    }

    public void setLeave_meridiem(String leave_meridiem) {
        this.leave_meridiem = leave_meridiem;
    }

    public Double getLeave_count() {
        return leave_count;
    }

    public void setLeave_count(Double leave_count) {
        this.leave_count = leave_count;
    }

    public Double getTimeoff_hrs() {
        return timeoff_hrs;
    }

    public void setTimeoff_hrs(Double timeoff_hrs) {
        this.timeoff_hrs = timeoff_hrs;
    }

    public Double getOt_hrs() {
        return ot_hrs;
    }

    public void setOt_hrs(Double ot_hrs) {
        this.ot_hrs = ot_hrs;
    }

    public Shift getShift_type() {
        return shift_type;
    }

    public void setShift_type(Shift shift_type) {
        this.shift_type = shift_type;
    }

    public LeaveType getLeave_type() {
        return leave_type;
    }

    public void setLeave_type(LeaveType leave_type) {
        this.leave_type = leave_type;
    }

    public UnavaType getUnava_type() {
        return unava_type;
    }

    public void setUnava_Type(UnavaType unava_type) {
        this.unava_type = unava_type;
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

    /**
     * The colour is held as the string `Utils` produces from an int, and is turned back into a
     * platform colour int here. A null or unrecognised string makes `Color.parseColor` throw.
     */
    public Integer getColor() {
        return Color.parseColor(color);
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Converts the int colour to the string form that `getColor` parses back.
     */
    public void setColor(int color) {
        this.color = Utils.getColorHexString(color);
    }

    public Double getOt_after_hrs() {
        return ot_after_hrs;
    }

    public void setOt_after_hrs(Double ot_after_hrs) {
        this.ot_after_hrs = ot_after_hrs;
    }

    public Double getOt_before_hrs() {
        return ot_before_hrs;
    }

    public void setOt_before_hrs(Double ot_before_hrs) {
        this.ot_before_hrs = ot_before_hrs;
    }

    public Double getTimeoff_after_hrs() {
        return timeoff_after_hrs;
    }

    public void setTimeoff_after_hrs(Double timeoff_after_hrs) {
        this.timeoff_after_hrs = timeoff_after_hrs;
    }

    public Double getTimeoff_before_hrs() {
        return timeoff_before_hrs;
    }

    public void setTimeoff_before_hrs(Double timeoff_before_hrs) {
        this.timeoff_before_hrs = timeoff_before_hrs;
    }

    /**
     * Tries the "yyyy-MM-dd HH:mm:ss" layout first, then falls back to ISO date-time, such as a
     * value with a 'T' separator. If both fail, the second parse's exception reaches the caller.
     */
    public LocalDateTime getStart() {
        try {
            return LocalDateTime.parse(start, dateTimeFormatter);
        } catch (DateTimeParseException e) {
            return LocalDateTime.parse(start, ISO_long);
        }
    }

    public String getStringStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setStart(LocalDateTime start) {
        this.start = start.format(dateTimeFormatter);
    }

    /**
     * Parses on each call, so an unset `start_time` fails here rather than returning null.
     */
    public LocalTime getStart_time() {
        return LocalTime.parse(start_time, timeFormatter);
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setStart_time(LocalTime startTime) {
        this.start_time = startTime.format(timeFormatter);
    }

    /**
     * Same two-layout parse as `getStart`, applied to `end`.
     */
    public LocalDateTime getEnd() {
        try {
            return LocalDateTime.parse(end, dateTimeFormatter);
        } catch (DateTimeParseException e) {
            return LocalDateTime.parse(end, ISO_long);
        }
    }

    public String getStringEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setEnd(LocalDateTime end) {
        this.end = end.format(dateTimeFormatter);
    }

    public LocalTime getEnd_time() {
        return LocalTime.parse(end_time, timeFormatter);
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setEnd_time(LocalTime endTime) {
        this.end_time = endTime.format(timeFormatter);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public BeforeAfter getBefore_after() {
        return before_after;
    }

    public void setBefore_after(BeforeAfter before_after) {
        this.before_after = before_after;
    }

    public Integer getIs_unava() {
        return is_unava;
    }

    public void setIs_unava(Integer is_unava) {
        this.is_unava = is_unava;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Custom Functions
    //-----------------------------------------------------------------------------------------------------------------
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        if (empl_id != null) params.put(EMPL_ID, empl_id);
        if (store_id != null) params.put(STORE_ID, store_id);
        if (type != null) params.put(TYPE, type.toString());
        if (store_shift_id != null) params.put(STORE_SHIFT_ID, store_shift_id);
        if (leave_type_id != null) params.put(LEAVE_TYPE_ID, leave_type_id);
        if (date != null) params.put(DATE, date);
        if (start != null) params.put(START, start);
        if (end != null) params.put(END, end);
        if (duration_mins != null) params.put(DURATION_MINS, duration_mins);
        if (duration_hrs != null) params.put(DURATION_HRS, duration_hrs);
        if (before_after != null) params.put(BEFORE_AFTER, before_after);
        if (ot_hrs != null) params.put(OT_HRS, ot_hrs);
        if (leave_meridiem != null) params.put(LEAVE_MERIDIEM, leave_meridiem);
        if (timeoff_hrs != null) params.put(TIMEOFF_HRS, timeoff_hrs);
        if (leave_count != null) params.put(LEAVE_COUNT, leave_count);
        if (is_unava != null) params.put(IS_UNAVA, is_unava);
        if (unava_type_id != null) params.put(UNAVA_TYPE_ID, unava_type_id);
        return params;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Roster)) {
            return false;
        } else {
            Roster r = (Roster) obj;
            // Two entries are equal only when id, store, employee, store shift, leave type, `Type`
            // and parsed date all match. Null ids on both sides count as a match, so two unsaved
            // entries with the same other values are equal.
            return !Objects.equals(this.getId(), r.getId()) || !Objects.equals(this.getStore_id(), r.getStore_id()) ||
                    !Objects.equals(this.getEmpl_id(), r.getEmpl_id()) || !Objects.equals(this.getStore_shift_id(), r.getStore_shift_id()) ||
                    !Objects.equals(this.getLeave_type_id(), r.getLeave_type_id()) || this.getType() != r.getType() ||
                    !Objects.equals(this.getDate(), r.getDate()) ? false : true;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same seven values that `equals` compares, keeping the two consistent.
        return Objects.hash(getId(), getStore_id(), getEmpl_id(), getStore_shift_id(), getLeave_type_id(), getType(), getDate());
    }
    //-----------------------------------------------------------------------------------------------------------------
    // Inner Classes
    //-----------------------------------------------------------------------------------------------------------------
    public enum Type {
        shift, leave, unava
    }

    public enum BeforeAfter {
        before, after, both
    }

    /**
     * Gson serializer for the server form of an entry. `type` must be non-null, because its
     * `toString` is called unguarded. Code, colour, times of day, per-side hours and `unava_type`
     * are not written.
     */
    public static class Serializer implements JsonSerializer<Roster> {
        @Override
        public JsonElement serialize(Roster src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
            JsonObject roster = new JsonObject();
            roster.addProperty(ID, src.id);
            roster.addProperty(STORE_ID, src.store_id);
            roster.addProperty(EMPL_ID, src.empl_id);
            roster.addProperty(STORE_SHIFT_ID, src.store_shift_id);
            roster.addProperty(LEAVE_TYPE_ID, src.leave_type_id);
            roster.addProperty(UNAVA_TYPE_ID, src.unava_type_id);
            roster.addProperty(TYPE, src.type.toString());
            roster.addProperty(IS_UNAVA, src.is_unava);
            roster.addProperty(DATE, src.date);
            roster.addProperty(START, src.start);
            roster.addProperty(END, src.end);
            roster.addProperty(DURATION_HRS, src.duration_hrs);
            roster.addProperty(DURATION_MINS, src.duration_mins);
            roster.addProperty(LEAVE_MERIDIEM, src.leave_meridiem);
            roster.addProperty(LEAVE_COUNT, src.leave_count);
            roster.addProperty(TIMEOFF_HRS, src.timeoff_hrs);
            if (src.before_after != null)
                roster.addProperty(BEFORE_AFTER, src.before_after.toString());
            roster.addProperty(OT_HRS, src.ot_hrs);
            if (src.shift_type != null) {
                Shift.Serializer shiftSerializer = new Shift.Serializer();
                // The nested shift is written with `Shift`'s own serializer. The leave type goes
                // through a default Gson string round trip to become a `JsonObject`.
                roster.add(SHIFT_TYPE, (JsonObject) shiftSerializer.serialize(src.shift_type, typeOfSrc, context));
            }
            if (src.leave_type != null) {
                Gson gson = new Gson();
                String json = gson.toJson(src.leave_type);
                roster.add(LEAVE_TYPE, gson.fromJson(json, JsonObject.class));
            }
            return roster;
        }
    }
}
