/*
 * Wraps a copied Shift with overtime durations and TimeOff entries before and after it; all four
 * are set only by the constructors and may be null, since nothing checks them.
 */
package com.belvinor.pinshiftmanager.model;

import org.threeten.bp.Duration;

public class ShiftTimeOff extends Shift {
  Duration otBefore, otAfter;
  TimeOff timeOffBefore, timeOffAfter;

  public ShiftTimeOff(Shift shift, Duration otBefore, Duration otAfter, TimeOff timeOffBefore, TimeOff timeOffAfter) {
    super(shift);
    this.otBefore = otBefore;
    this.otAfter = otAfter;
    this.timeOffBefore = timeOffBefore;
    this.timeOffAfter = timeOffAfter;
  }

  /**
   * Also copies the four extras, which is how ShiftLeave keeps them.
   */
  public ShiftTimeOff(ShiftTimeOff shiftTimeOff) {
    super(shiftTimeOff);
    otBefore = shiftTimeOff.otBefore;
    otAfter = shiftTimeOff.otAfter;
    timeOffBefore = shiftTimeOff.timeOffBefore;
    timeOffAfter = shiftTimeOff.timeOffAfter;
  }

  public Duration getOtBefore() {
    return otBefore;
  }

  public Duration getOtAfter() {
    return otAfter;
  }

  public TimeOff getTimeOffBefore() {
    return timeOffBefore;
  }

  public TimeOff getTimeOffAfter() {
    return timeOffAfter;
  }
}
