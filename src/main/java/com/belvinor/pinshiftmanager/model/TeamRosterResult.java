/*
 * Turns one roster-period JSON response into an in-memory model: period date strings and
 * navigation links, stores, period dates, employees, day-by-day rosters for three statuses, leave
 * balances, shifts, leave types and unavailability types. Employees and the three roster lists are
 * read as parallel by index, with each roster entry holding one inner list per entry of dates. The
 * two copy constructors build a narrower view of an already parsed result. They pick employee
 * indexes, copy the matching roster entries and share every other field by reference.
 * setAllRosters and getAllRosters convert between the three separate lists and per-day maps keyed
 * by status.
 */
package com.belvinor.pinshiftmanager.model;

import android.util.Log;

import com.belvinor.pinshiftmanager.helper.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamRosterResult implements Serializable {

    /**
     * JSON keys read from the response; AVAILABILITY, CONFIRMED and PENDING also name the per-day
     * status arrays and are the map keys used by setAllRosters and getAllRosters.
     */
    public static final String ID = "id";
    public static final String DATE_CURRENT_STR = "date_current_str";
    public static final String CURRENT_START_DATE_YMD = "current_start_date_ymd";
    public static final String CURRENT_END_DATE_YMD = "current_end_date_ymd";
    public static final String PERIOD_NEXT_START_DATE_YMD = "period_next_start_date_ymd";
    public static final String PERIOD_NEXT_END_DATE_YMD = "period_next_end_date_ymd";
    public static final String PERIOD_NEXT_STR = "period_next_str";
    public static final String PERIOD_NEXT_URL = "period_next_url";
    public static final String PERIOD_PREV_START_DATE_YMD = "period_prev_start_date_ymd";
    public static final String PERIOD_PREV_END_DATE_YMD = "period_prev_end_date_ymd";
    public static final String PERIOD_PREV_STR = "period_prev_str";
    public static final String PERIOD_PREV_URL = "period_prev_url";
    public static final String TIME_RANGE = "time_range";
    public static final String SHIFTS = "shifts";
    public static final String LEAVES = "leaves";
    public static final String DATES = "dates";
    public static final String RESULT = "result";
    public static final String EMPLOYEES = "employees";
    public static final String AVAILABILITY = "availability";
    public static final String PENDING = "pending";
    public static final String CONFIRMED = "confirmed";
    public static final String STORE = "store";
    public static final String STORES = "stores";
    public static final String BALANCES = "balances";
    public static final String LEAVE_TAKEN = "leave_taken";
    public static final String BALANCE_SETTING = "balance_setting";
    public static final String UNAVAS = "unava_types";
    public static final String ALLOW_CROSS_STORE_ROSTER_VIEW = "allow_cross_store_roster_view";

    /**
     * Kept exactly as the response gives them; nothing here parses or checks their content.
     */
    private String strDateCurrent,
            strStartDateCurrentYmd,
            strEndDateCurrentYmd,
            strStartDatePrevPeriodYmd,
            strEndDatePrevPeriodYmd,
            strPrevPeriod,
            strPrevPeriodUrl,
            strStartDateNextPeriodYmd,
            strEndDateNextPeriodYmd,
            strNextPeriod,
            strNextPeriodUrl,
            strTimeRange;
    /**
     * One entry per period day, in response order; this order fixes where each day's list sits
     * inside every employee's roster lists.
     */
    private ArrayList<RosterDate> dates = new ArrayList<>();

    /**
     * Index i here is treated by the copy constructors and the roster getters as matching index i
     * of the three roster lists.
     */
    private final ArrayList<Employee> rostersEmployees = new ArrayList<>();

    /**
     * Shape is [entry][date][rosters]: one list per RESULT entry, one inner list per entry of
     * dates, empty on days without data; for example 3 entries over 7 dates give 3 lists of 7
     * lists each.
     */
    private final List<List<ArrayList<Roster>>> rostersAvailability = new ArrayList<>();
    private final List<List<ArrayList<Roster>>> rostersPending = new ArrayList<>();
    private final List<List<ArrayList<Roster>>> rostersConfirmed = new ArrayList<>();

    /**
     * Keyed by the id of each RESULT entry; only entries carrying both balances and leave_taken
     * get a key.
     */
    private final HashMap<Integer, Balance> employeeBalances = new HashMap<>();
    private Store store;
    /**
     * Keyed by the numeric keys of the stores object in the response.
     */
    private HashMap<Integer, Store> stores = new HashMap<>();
    private ArrayList<Shift> shifts;
    private ArrayList<LeaveType> leaves;
    private ArrayList<UnavaType> unavas;
    private Filter filter;
    private boolean isAllowCrossStoreRosterView;

    private BalanceSetting balanceSetting;
    /**
     * Distinct position names in first-seen order, collected while reading employees; for example
     * positions A, B, A give [A, B].
     */
    private ArrayList<String> store_positions = new ArrayList<>();


    /**
     * Leaves store, shifts, leaves, unavas, filter and balanceSetting null and every list empty.
     */
    public TeamRosterResult() {
    }


    /**
     * Fields are shared by reference, so lists such as dates, shifts and stores are the same
     * objects as in result and changes through either instance show in both. An empty position
     * selection counts as no filter, so all employees are kept and getFilter returns null.
     */
    public TeamRosterResult(TeamRosterResult result, Filter filter) {
        this.dates = result.dates;
        this.store = result.store;
        this.stores = result.stores;
        this.strDateCurrent = result.strDateCurrent;
        this.strStartDateCurrentYmd = result.strStartDateCurrentYmd;
        this.strEndDateCurrentYmd = result.strEndDateCurrentYmd;
        this.strStartDatePrevPeriodYmd = result.strStartDatePrevPeriodYmd;
        this.strEndDatePrevPeriodYmd = result.strEndDatePrevPeriodYmd;
        this.strPrevPeriod = result.strPrevPeriod;
        this.strPrevPeriodUrl = result.strPrevPeriodUrl;
        this.strStartDateNextPeriodYmd = result.strStartDateNextPeriodYmd;
        this.strEndDateNextPeriodYmd = result.strEndDateNextPeriodYmd;
        this.strNextPeriod = result.strNextPeriod;
        this.strNextPeriodUrl = result.strNextPeriodUrl;
        this.strTimeRange = result.strTimeRange;
        this.shifts = result.shifts;
        this.leaves = result.leaves;
        this.unavas = result.unavas;
        this.isAllowCrossStoreRosterView = result.isAllowCrossStoreRosterView;
        this.store_positions = result.store_positions;
        this.balanceSetting = result.balanceSetting;
        if (filter != null && filter.getSelectedPosition().isEmpty())
            filter = null;
        this.filter = filter;
        ArrayList<Integer> indexes = new ArrayList<>();
        // Keeps employees whose position name is in the selection, in original order; for example
        // positions [A, B, A] with selection {A} give indexes [0, 2].
        if (filter != null && !filter.getSelectedPosition().isEmpty())
            for (int i = 0; i < result.rostersEmployees.size(); i++) {
                if (filter.getSelectedPosition().contains(result.rostersEmployees.get(i).getStore_position_name())) {
                    indexes.add(i);
                }
            }
        else for (int i = 0; i < result.rostersEmployees.size(); i++) {
            indexes.add(i);
        }
        // Each kept index takes the same position from all three roster lists, so result must hold
        // a roster entry for every kept employee index; a missing balance is copied across as a
        // null value under that id.
        for (Integer employeeIndex : indexes) {

            Employee employee = result.rostersEmployees.get(employeeIndex);
            this.rostersEmployees.add(employee);
            this.rostersAvailability.add(result.rostersAvailability.get(employeeIndex));
            this.rostersConfirmed.add(result.rostersConfirmed.get(employeeIndex));
            this.rostersPending.add(result.rostersPending.get(employeeIndex));
            int id = employee.getId();
            this.employeeBalances.put(id, result.employeeBalances.get(id));
        }
    }


    /**
     * Keeps only employees whose flag is true, matched by index, and leaves filter null; a null or
     * empty list keeps no employees. Every flag index must be a valid employee index in result.
     * For example [true, false, true] keeps employees 0 and 2.
     */
    public TeamRosterResult(TeamRosterResult result, ArrayList<Boolean> checkedItemPositions) {
        this.dates = result.dates;
        this.store = result.store;
        this.stores = result.stores;
        this.strDateCurrent = result.strDateCurrent;
        this.strStartDateCurrentYmd = result.strStartDateCurrentYmd;
        this.strEndDateCurrentYmd = result.strEndDateCurrentYmd;
        this.strStartDatePrevPeriodYmd = result.strStartDatePrevPeriodYmd;
        this.strEndDatePrevPeriodYmd = result.strEndDatePrevPeriodYmd;
        this.strPrevPeriod = result.strPrevPeriod;
        this.strPrevPeriodUrl = result.strPrevPeriodUrl;
        this.strStartDateNextPeriodYmd = result.strStartDateNextPeriodYmd;
        this.strEndDateNextPeriodYmd = result.strEndDateNextPeriodYmd;
        this.strNextPeriod = result.strNextPeriod;
        this.strNextPeriodUrl = result.strNextPeriodUrl;
        this.strTimeRange = result.strTimeRange;
        this.shifts = result.shifts;
        this.leaves = result.leaves;
        this.unavas = result.unavas;
        this.isAllowCrossStoreRosterView = result.isAllowCrossStoreRosterView;
        this.store_positions = result.store_positions;
        this.balanceSetting = result.balanceSetting;
        ArrayList<Integer> indexes = new ArrayList<>();
        if (checkedItemPositions != null && !checkedItemPositions.isEmpty())
            for (int i = 0; i < checkedItemPositions.size(); i++) {
                if (checkedItemPositions.get(i))
                    indexes.add(i);
            }
        for (Integer employeeIndex : indexes) {

            Employee employee = result.rostersEmployees.get(employeeIndex);
            this.rostersEmployees.add(employee);
            this.rostersAvailability.add(result.rostersAvailability.get(employeeIndex));
            this.rostersConfirmed.add(result.rostersConfirmed.get(employeeIndex));
            this.rostersPending.add(result.rostersPending.get(employeeIndex));
            int id = employee.getId();
            this.employeeBalances.put(id, result.employeeBalances.get(id));
        }
    }


    /**
     * Steps run in a fixed order because later ones read earlier results: roster days are looked
     * up through the parsed dates and store falls back to stores. An exception outside the stores
     * block stops parsing where it occurs and is only logged, so fields assigned later keep their
     * defaults, for example shifts, leaves and unavas stay null.
     */
    public TeamRosterResult(JSONObject response) {
        try {
            JsonHelper json = new JsonHelper(response);
            strDateCurrent = json.getString(DATE_CURRENT_STR);
            strStartDateCurrentYmd = json.getString(CURRENT_START_DATE_YMD);
            strEndDateCurrentYmd = json.getString(CURRENT_END_DATE_YMD);

            strStartDatePrevPeriodYmd = json.getString(PERIOD_PREV_START_DATE_YMD);
            strEndDatePrevPeriodYmd = json.getString(PERIOD_PREV_END_DATE_YMD);
            strPrevPeriod = json.getString(PERIOD_PREV_STR);
            strPrevPeriodUrl = json.getString(PERIOD_PREV_URL);

            strStartDateNextPeriodYmd = json.getString(PERIOD_NEXT_START_DATE_YMD);
            strEndDateNextPeriodYmd = json.getString(PERIOD_NEXT_END_DATE_YMD);
            strNextPeriod = json.getString(PERIOD_NEXT_STR);
            strNextPeriodUrl = json.getString(PERIOD_NEXT_URL);

            strTimeRange = json.getString(TIME_RANGE);

            // Failures here are caught locally, so a bad stores object leaves stores partly filled
            // instead of ending the whole parse; a non-numeric key makes Integer.valueOf throw
            // into this catch.
            try {
                if (json.has(STORES) && json.getJSONObject(STORES).length() > 0) {
                    JSONObject object = json.getJSONObject(STORES);

                    Iterator storeKeys = object.keys();
                    while (storeKeys.hasNext()) {
                        String key = (String) storeKeys.next();
                        JSONObject storeJsonObject = object.getJSONObject(key);
                        stores.put(Integer.valueOf(key), new Store(storeJsonObject));
                    }
                }
            } catch (Exception e) {
                Log.e(getClass().toString(), e.getMessage(), e);
            }
            // Without a store object, falls back to the entry keyed 0 in stores, which is null
            // when no such key exists.
            store = json.has(STORE) ? new Store(json.getJSONObject(STORE)) : stores.get(0);
            // A default BalanceSetting is used when the key is absent, so a parse that reaches
            // this point never leaves balanceSetting null.
            balanceSetting = json.has(BALANCE_SETTING) ? new BalanceSetting(response.getJSONObject(TeamRosterResult.BALANCE_SETTING)) : new BalanceSetting();


            if (json.has(DATES)) {
                JSONArray jsonDates = response.getJSONArray(DATES);
                for (int i = 0; i < jsonDates.length(); i++) {
                    dates.add(new RosterDate(jsonDates.getJSONObject(i)));
                }
            }

            // Employees come from their own array, separate from RESULT; index-based pairing with
            // the roster lists only holds if both arrays list employees in the same order.
            if (json.has(EMPLOYEES)) {
                JSONArray jsonStaffings = response.getJSONArray(EMPLOYEES);
                for (int i = 0; i < jsonStaffings.length(); i++) {
                    Employee employee = new Employee(jsonStaffings.getJSONObject(i));
                    rostersEmployees.add(employee);
                    if (!store_positions.contains(employee.getStore_position_name()))
                        store_positions.add(employee.getStore_position_name());
                }
            }

            // Every RESULT entry adds one roster entry to each of the three lists whether or not
            // it has balances, so positions in those lists follow RESULT order.
            if (json.has(RESULT)) {
                JSONArray jArr = response.getJSONArray(RESULT);
                ArrayList<JSONObject> jsonObjectList = new ArrayList<>();
                for (int i = 0; i < jArr.length(); i++) {
                    jsonObjectList.add(jArr.getJSONObject(i));
                }
                for (int i = 0; i < jsonObjectList.size(); i++) {
                    JSONObject jsonObject = jsonObjectList.get(i);
                    // days and hours fall back to empty objects when missing or null, so Balance
                    // always receives three objects.
                    if (jsonObject.has(BALANCES) && !jsonObject.isNull(BALANCES) && jsonObject.has(LEAVE_TAKEN) && !jsonObject.isNull(LEAVE_TAKEN)) {
                        Balance balance = new Balance();
                        try {
                            JSONObject leaves = jsonObject.getJSONObject(LEAVE_TAKEN);
                            JSONObject balances = jsonObject.getJSONObject(BALANCES);
                            JSONObject days = new JSONObject();
                            JSONObject hours = new JSONObject();
                            if (balances.has("days") && !balances.isNull("days"))
                                days = balances.getJSONObject("days");
                            if (balances.has("hours") && !balances.isNull("hours"))
                                hours = balances.getJSONObject("hours");
                            // A non-null consecutive-weeks value selects the four-argument Balance
                            // constructor; otherwise the three-argument one is used.
                            if (jsonObject.has("consecutive_weeks_exceed_18_hrs") && !jsonObject.isNull("consecutive_weeks_exceed_18_hrs"))
                                balance = new Balance(leaves, days, hours, jsonObject.getDouble("consecutive_weeks_exceed_18_hrs"));
                            else balance = new Balance(leaves, days, hours);
                        } catch (JSONException e) {
                            // On failure the empty Balance created above is still stored under the
                            // entry's id.
                            e.printStackTrace();
                        }
                        // getInt throws when the entry has no id, which ends the whole parse
                        // through the outer catch.
                        employeeBalances.put(jsonObject.getInt(ID), balance);
                    }
                    // Each status makes one full pass over dates, so every entry gets exactly
                    // dates.size() day lists per status.
                    String[] rosterStatuses = new String[]{AVAILABILITY, CONFIRMED, PENDING};
                    for (String rosterStatus : rosterStatuses) {
                        List<ArrayList<Roster>> employeeRosters = new ArrayList<>();
                        for (RosterDate date : dates) {
                            ArrayList<Roster> dayRosters = new ArrayList<>();
                            // The day key is the date formatted with RosterDate.dtf; an absent or
                            // null day adds an empty list so positions stay aligned with dates. A
                            // present day must carry all three status arrays, since getJSONArray
                            // throws on a missing one.
                            if (jsonObject.has(date.getValue().format(RosterDate.dtf)) && !jsonObject.isNull(date.getValue().format(RosterDate.dtf))) {
                                JSONObject day = jsonObject.getJSONObject(date.getValue().format(RosterDate.dtf));
                                final JSONArray availSet = day.getJSONArray(rosterStatus);
                                for (int k = 0; k < availSet.length(); k++) {
                                    dayRosters.add(new Roster(availSet.getJSONObject(k)));
                                }
                            }
                            employeeRosters.add(dayRosters);
                        }
                        switch (rosterStatus) {
                            case AVAILABILITY:
                                rostersAvailability.add(employeeRosters);
                                break;
                            case PENDING:
                                rostersPending.add(employeeRosters);
                                break;
                            case CONFIRMED:
                                rostersConfirmed.add(employeeRosters);
                                break;
                        }
                    }

                }
            }

            ArrayList<Shift> sts = new ArrayList<>();
            if (json.has(SHIFTS)) {
                JSONArray jsonShiftsJsonArray = response.getJSONArray(SHIFTS);
                for (int i = 0; i < jsonShiftsJsonArray.length(); i++) {
                    sts.add(new Shift(jsonShiftsJsonArray.getJSONObject(i)));
                }
                // Ascending by start time; Collections.sort is stable, so shifts with equal start
                // times keep response order.
                Collections.sort(sts, (dShift, t1) -> dShift.getStartTime().compareTo(t1.getStartTime()));
            }
            // Assigned even when the key is absent, so a completed parse leaves an empty list
            // instead of null.
            shifts = sts;

            ArrayList<LeaveType> lvs = new ArrayList<>();
            if (json.has(LEAVES)) {
                JSONArray leavesJsonArray = response.getJSONArray(LEAVES);
                for (int i = 0; i < leavesJsonArray.length(); i++) {
                    LeaveType leave = new LeaveType(leavesJsonArray.getJSONObject(i));
                    // Time-off leave types are replaced by TimeOff wrappers with no duration, so
                    // leaves can mix LeaveType and TimeOff objects.
                    if (leave.isTimeOff())
                        leave = TimeOff.of(leave);
                    lvs.add(leave);
                }
            }
            leaves = lvs;

            ArrayList<UnavaType> unavs = new ArrayList<>();
            if (json.has(UNAVAS)) {
                JSONArray unavasJsonArray = response.getJSONArray(UNAVAS);
                for (int i = 0; i < unavasJsonArray.length(); i++) {
                    unavs.add(new UnavaType(unavasJsonArray.getJSONObject(i)));
                }
            }
            unavas = unavs;
            isAllowCrossStoreRosterView = json.getBoolean(ALLOW_CROSS_STORE_ROSTER_VIEW, false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().toString(), e.toString());
        }
    }

    public String getStrTimeRange() {
        return strTimeRange;
    }

    public ArrayList<String> getStore_positions() {
        return store_positions;
    }

    public Filter getFilter() {
        return filter;
    }

    /**
     * Linear search over new objects from getTimeOffs; returns null when no id matches, and a
     * match is never the object held in leaves.
     */
    public TimeOff getTimeOffByID(int id) {
        for (TimeOff timeOff : getTimeOffs()) {
            if (timeOff.getId() == id) {
                return timeOff;
            }
        }
        return null;
    }

    /**
     * One id per time-off leave type, in leaves order; a repeated id in leaves repeats here.
     */
    public ArrayList<Integer> getTimeOffIDs() {
        ArrayList<TimeOff> timeOffList = getTimeOffs();
        ArrayList<Integer> timeOffIds = new ArrayList<>();
        for (TimeOff timeOff : timeOffList) {
            timeOffIds.add(timeOff.getId());
        }
        return timeOffIds;
    }

    /**
     * Creates a new TimeOff with a null duration for each time-off type on every call, so setting
     * a duration on a returned object does not change the stored leaves.
     */
    public ArrayList<TimeOff> getTimeOffs() {
        ArrayList<TimeOff> timeOffs = new ArrayList<>();
        for (LeaveType leaveType : getLeaves()) {
            if (leaveType.isTimeOff())
                timeOffs.add(TimeOff.of(leaveType));
        }
        return timeOffs;
    }

    public String getStrDateCurrent() {
        return strDateCurrent;
    }


    public String getStrStartDateCurrentYmd() {
        return strStartDateCurrentYmd;
    }


    public String getStrEndDateCurrentYmd() {
        return strEndDateCurrentYmd;
    }


    public String getStrNextPeriod() {
        return strNextPeriod;
    }


    public String getStrStartDateNextPeriodYmd() {
        return strStartDateNextPeriodYmd;
    }


    public String getStrEndDateNextPeriodYmd() {
        return strEndDateNextPeriodYmd;
    }


    public String getStrNextPeriodUrl() {
        return strNextPeriodUrl;
    }


    public String getStrPrevPeriod() {
        return strPrevPeriod;
    }


    public String getStrStartDatePrevPeriodYmd() {
        return strStartDatePrevPeriodYmd;
    }


    public String getStrEndDatePrevPeriodYmd() {
        return strEndDatePrevPeriodYmd;
    }

    public String getStrPrevPeriodUrl() {
        return strPrevPeriodUrl;
    }

    public ArrayList<LeaveType> getLeaves() {
        return leaves;
    }

    public ArrayList<Shift> getShifts() {
        return shifts;
    }

    public ArrayList<UnavaType> getUnavas() {
        return unavas;
    }


    public ArrayList<RosterDate> getDates() {
        return dates;
    }

    /**
     * Index i here lines up with index i of the lists returned by the roster getters.
     */
    public ArrayList<Employee> getRostersEmployees() {
        return rostersEmployees;
    }

    //e.g [resultIncludes]{availability, confirmed, pending} = [true false true]
    public void setAllRosters(List<List<HashMap<String, ArrayList<Roster>>>> rosters, boolean... resultIncludes) {
        // The three lists are built first and then swapped in with clear and addAll because the
        // fields are final; anyone holding a list from the getters sees the new contents. Flags
        // follow the order availability, confirmed, pending and a missing flag keeps its status,
        // for example passing only true, false keeps availability, empties confirmed and keeps
        // pending.
        List<List<ArrayList<Roster>>> dRostersAvailability = new ArrayList<>();
        List<List<ArrayList<Roster>>> dRostersConfirmed = new ArrayList<>();
        List<List<ArrayList<Roster>>> dRostersPending = new ArrayList<>();

        for (int i = 0; i < rosters.size(); i++) {
            dRostersAvailability.add(new ArrayList<>());
            dRostersConfirmed.add(new ArrayList<>());
            dRostersPending.add(new ArrayList<>());
            for (int i1 = 0; i1 < rosters.get(i).size(); i1++) {
                // A day map without one of the status keys yields null here, and that null is
                // stored as the day's list.
                ArrayList<Roster> availability = rosters.get(i).get(i1).get(AVAILABILITY),
                        confirmed = rosters.get(i).get(i1).get(CONFIRMED),
                        pending = rosters.get(i).get(i1).get(PENDING);

                // A false flag puts an empty list, not null, so each status still has one day list
                // per date.
                dRostersAvailability.get(i)
                        .add(resultIncludes.length >= 1 && !resultIncludes[0] ? new ArrayList<>() : availability);
                dRostersConfirmed.get(i)
                        .add(resultIncludes.length >= 2 && !resultIncludes[1] ? new ArrayList<>() : confirmed);
                dRostersPending.get(i)
                        .add(resultIncludes.length >= 3 && !resultIncludes[2] ? new ArrayList<>() : pending);
            }
        }

        rostersAvailability.clear();
        rostersAvailability.addAll(dRostersAvailability);

        rostersConfirmed.clear();
        rostersConfirmed.addAll(dRostersConfirmed);

        rostersPending.clear();
        rostersPending.addAll(dRostersPending);
    }

    /**
     * Sizes come from rostersAvailability, so the confirmed and pending lists must have at least
     * as many entries and days. Maps are new, but the roster lists inside them are the stored
     * ones, so editing them changes this instance.
     */
    public List<List<HashMap<String, ArrayList<Roster>>>> getAllRosters() {
        List<List<HashMap<String, ArrayList<Roster>>>> rTemp = new ArrayList<>();
        for (int i = 0; i < this.rostersAvailability.size(); i++) {
            rTemp.add(new ArrayList());
            for (int i1 = 0; i1 < this.rostersAvailability.get(i).size(); i1++) {
                rTemp.get(i).add(new HashMap<>());
                rTemp.get(i).get(i1).put(AVAILABILITY, this.rostersAvailability.get(i).get(i1));
                rTemp.get(i).get(i1).put(CONFIRMED, this.rostersConfirmed.get(i).get(i1));
                rTemp.get(i).get(i1).put(PENDING, this.rostersPending.get(i).get(i1));
            }
        }
        return rTemp;
    }

    /**
     * Returns the live list, so changes made through it alter this result.
     */
    public List<List<ArrayList<Roster>>> getRostersAvailability() {
        return rostersAvailability;
    }

    public List<List<ArrayList<Roster>>> getRostersPending() {
        return rostersPending;
    }

    public List<List<ArrayList<Roster>>> getRostersConfirmed() {
        return rostersConfirmed;
    }

    public Store getStore() {
        return store;
    }

    public HashMap<Integer, Store> getStores() {
        return stores;
    }

    /**
     * Values can be null for ids copied by the filtering constructors when the source had no
     * balance for them.
     */
    public HashMap<Integer, Balance> getEmployeeBalances() {
        return employeeBalances;
    }

    public BalanceSetting getBalanceSetting() {
        return balanceSetting;
    }

    public boolean isAllowCrossStoreRosterView() {
        return isAllowCrossStoreRosterView;
    }
}
