/*
 * Holds planned and actual balances for working time and the AL, SL, R and PL leave types, each as
 * a day count and an hour count, plus actual overtime and an actual418 figure. The JSON
 * constructors copy planned values from two maps keyed by the WORK, AL, SL, R and PL constants,
 * and leave-taken values from a third. They then call initializeActualDayHour to seed the actual
 * side. After that, callers accumulate actuals through the setters, while planned values stay
 * fixed because they have no setters.
 */
package com.belvinor.pinshiftmanager.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Balance implements Serializable {

    /**
     * Keys looked up in the planned-days and planned-hours JSON objects; only AL and SL are read
     * from the leave-taken object.
     */
    public static final String WORK = "Work";
    public static final String AL = "AL";
    public static final String SL = "SL";
    public static final String R = "R";
    public static final String PL = "PL";
    public static final String CONSECUTIVE_418 = "consecutive_weeks_exceed_18_hrs";
    public static final String HOURS = "hours";
    public static final String DAYS = "days";

    /**
     * Planned values are written only by the JSON constructors, and actual values only by
     * initializeActualDayHour and the setters. All are boxed, so a field that no code reaches
     * stays null.
     */
    private Double plannedWorkingDay, actualWorkingDay, plannedWorkingHour, actualWorkingHour, actualOt,
            plannedAlDay, actualAlDay, plannedAlHour, actualAlHour, plannedSlDay, actualSlDay,
            plannedSlHour, actualSlHour, plannedRDay, actualRDay, plannedRHour, actualRHour,
            plannedPlDay, actualPlDay, plannedPlHour, actualPlHour, actual418, previous418;

    /**
     * Leave already taken, which seeds actualAlDay and actualSlDay in place of zero.
     */
    private Double alLeaveTaken, slLeaveTaken;

    /**
     * Leaves every field null and skips initializeActualDayHour, so each getter returns null until
     * its setter is called.
     */
    public Balance() {}

    public Balance(JSONObject leaveTaken, JSONObject plannedDays, JSONObject plannedHours, double previous418){
        try{
            // A missing key yields 0.0, not null. Only JSONException is caught: a non-numeric
            // value stops the block at that line and leaves this and later fields null. A null
            // JSONObject argument throws NullPointerException out of the constructor.
            alLeaveTaken = leaveTaken.has(AL)? leaveTaken.getDouble(AL): 0;
            slLeaveTaken = leaveTaken.has(SL)? leaveTaken.getDouble(SL): 0;

            plannedRDay = plannedDays.has(R) ? plannedDays.getDouble(R) : 0;
            plannedAlDay = plannedDays.has(AL) ? plannedDays.getDouble(AL) : 0;
            plannedPlDay = plannedDays.has(PL) ? plannedDays.getDouble(PL) : 0;
            plannedSlDay = plannedDays.has(SL) ? plannedDays.getDouble(SL) : 0;
            plannedWorkingDay = plannedDays.has(WORK) ? plannedDays.getDouble(WORK) : 0;

            plannedRHour = plannedHours.has(R) ? plannedHours.getDouble(R) : 0;
            plannedAlHour = plannedHours.has(AL) ? plannedHours.getDouble(AL) : 0;
            plannedPlHour = plannedHours.has(PL) ? plannedHours.getDouble(PL) : 0;
            plannedSlHour = plannedHours.has(SL) ? plannedHours.getDouble(SL) : 0;
            plannedWorkingHour = plannedHours.has(WORK) ? plannedHours.getDouble(WORK) : 0;

            // The primitive argument is boxed, so actual418 starts non-null here, unlike in the
            // three-argument constructor.
            this.previous418 = previous418;

        } catch (JSONException e){
            e.printStackTrace();
        }

        // Runs after the try block, so it also runs when parsing stopped partway; actual AL and SL
        // days then copy whatever the leave-taken fields hold, possibly null.
        initializeActualDayHour();

    }

    /**
     * Same parsing as the four-argument constructor, but previous418 is null, so actual418 starts
     * as null.
     */
    public Balance(JSONObject leaveTaken, JSONObject plannedDays, JSONObject plannedHours){
        try{
            alLeaveTaken = leaveTaken.has(AL)? leaveTaken.getDouble(AL): 0;
            slLeaveTaken = leaveTaken.has(SL)? leaveTaken.getDouble(SL): 0;

            plannedRDay = plannedDays.has(R) ? plannedDays.getDouble(R) : 0;
            plannedAlDay = plannedDays.has(AL) ? plannedDays.getDouble(AL) : 0;
            plannedPlDay = plannedDays.has(PL) ? plannedDays.getDouble(PL) : 0;
            plannedSlDay = plannedDays.has(SL) ? plannedDays.getDouble(SL) : 0;
            plannedWorkingDay = plannedDays.has(WORK) ? plannedDays.getDouble(WORK) : 0;

            plannedRHour = plannedHours.has(R) ? plannedHours.getDouble(R) : 0;
            plannedAlHour = plannedHours.has(AL) ? plannedHours.getDouble(AL) : 0;
            plannedPlHour = plannedHours.has(PL) ? plannedHours.getDouble(PL) : 0;
            plannedSlHour = plannedHours.has(SL) ? plannedHours.getDouble(SL) : 0;
            plannedWorkingHour = plannedHours.has(WORK) ? plannedHours.getDouble(WORK) : 0;

            previous418 = null;

        } catch (JSONException e){
            e.printStackTrace();
        }

        initializeActualDayHour();
    }

    /**
     * Sets working, overtime, R and PL actuals and both AL and SL hours to zero, sets AL and SL
     * days to the leave already taken, and sets actual418 to previous418. Because it is public,
     * calling it later discards whatever the setters accumulated. Example: with AL 2 in the leave
     * JSON, actualAlDay is 2.0 and actualAlHour 0.0 afterwards.
     */
    public void initializeActualDayHour(){
        setActualWorkingDay(0d);
        setActualWorkingHour(0d);
        setActualOt(0d);
        setActualAlDay(alLeaveTaken);
        setActualAlHour(0d);
        setActualSlDay(slLeaveTaken);
        setActualSlHour(0d);
        setActualRDay(0d);
        setActualRHour(0d);
        setActualPlDay(0d);
        setActualPlHour(0d);
        setActual418(previous418); //set default as previous weeks exceed 18 hrs
    }

    public Double getAlLeaveTaken() {
        return alLeaveTaken;
    }

    public Double getSlLeaveTaken() {
        return slLeaveTaken;
    }

    public Double getActualWorkingDay() {
        return actualWorkingDay;
    }

    public void setActualWorkingDay(Double actualWorkingDay) {
        this.actualWorkingDay = actualWorkingDay;
    }

    public Double getPlannedWorkingDay() {
        return plannedWorkingDay;
    }

    public Double getActualWorkingHour() {
        return actualWorkingHour;
    }

    public void setActualWorkingHour(Double actualWorkingHour) {
        this.actualWorkingHour = actualWorkingHour;
    }

    public Double getPlannedWorkingHour() {
        return plannedWorkingHour;
    }

    public Double getActualOt() {
        return actualOt;
    }

    public void setActualOt(Double actualOt) {
        this.actualOt = actualOt;
    }

    public Double getActualAlDay() {
        return actualAlDay;
    }

    public void setActualAlDay(Double actualAlDay) {
        this.actualAlDay = actualAlDay;
    }

    public Double getPlannedAlDay() {
        return plannedAlDay;
    }

    public Double getActualAlHour() {
        return actualAlHour;
    }

    public void setActualAlHour(Double actualAlHour) {
        this.actualAlHour = actualAlHour;
    }

    public Double getPlannedAlHour() {
        return plannedAlHour;
    }

    public Double getActualSlDay() {
        return actualSlDay;
    }

    public void setActualSlDay(Double actualSlDay) {
        this.actualSlDay = actualSlDay;
    }

    public Double getPlannedSlDay() {
        return plannedSlDay;
    }

    public Double getActualSlHour() {
        return actualSlHour;
    }

    public void setActualSlHour(Double actualSlHour) {
        this.actualSlHour = actualSlHour;
    }

    public Double getPlannedSlHour() {
        return plannedSlHour;
    }

    public Double getActualRDay() {
        return actualRDay;
    }

    public void setActualRDay(Double actualRDay) {
        this.actualRDay = actualRDay;
    }

    public Double getPlannedRDay() {
        return plannedRDay;
    }

    public Double getActualRHour() {
        return actualRHour;
    }

    public void setActualRHour(Double actualRHour) {
        this.actualRHour = actualRHour;
    }

    public Double getPlannedRHour() {
        return plannedRHour;
    }

    public Double getActualPlDay() {
        return actualPlDay;
    }

    public void setActualPlDay(Double actualPlDay) {
        this.actualPlDay = actualPlDay;
    }

    public Double getPlannedPlDay() {
        return plannedPlDay;
    }

    public Double getActualPlHour() {
        return actualPlHour;
    }

    public void setActualPlHour(Double actualPlHour) {
        this.actualPlHour = actualPlHour;
    }

    public Double getPlannedPlHour() {
        return plannedPlHour;
    }

    public Double getActual418() {
        return actual418;
    }

    public void setActual418(Double actual418) {
        this.actual418 = actual418;
    }
}
