/*
 * Wraps a leave type as time off by copying it through the superclass constructor and adding an
 * optional duration.
 */
package com.belvinor.pinshiftmanager.model;

import org.threeten.bp.Duration;

public class TimeOff extends LeaveType {
   //Duration may be null
    Duration duration;

    private TimeOff(LeaveType leaveType, Duration duration) {
        super(leaveType);
        this.duration = duration;
    }

    static TimeOff of(LeaveType leaveType, Duration duration) {
        return new TimeOff(leaveType, duration);
    }

    static TimeOff of(LeaveType leaveType) {
        return new TimeOff(leaveType, null);
    }

    public Duration getDuration() {
        return duration;
    }

    /**
     * Returns this so the duration can be set in the same expression that creates the object.
     */
    public TimeOff setDuration(Duration duration) {
        this.duration = duration;
        return this;
    }
}
