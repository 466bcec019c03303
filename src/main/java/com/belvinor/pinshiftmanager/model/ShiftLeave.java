/*
 * A ShiftTimeOff copied together with the LeaveType and leave_meridiem it was given; neither has a
 * setter, so both stay fixed.
 */
package com.belvinor.pinshiftmanager.model;

public class ShiftLeave extends ShiftTimeOff {
  private String leave_meridiem;
  private LeaveType leaveType;
  public ShiftLeave(ShiftTimeOff shiftTimeOff, LeaveType leaveType, String leave_meridiem) {
    super(shiftTimeOff);
    this.leaveType = leaveType;
    this.leave_meridiem = leave_meridiem;
  }

  public String getLeave_meridiem() {
    return leave_meridiem;
  }

  public LeaveType getLeaveType() {
    return leaveType;
  }
}
