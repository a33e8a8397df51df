/*
 * Holds a single time slot label, set once at construction and read back unchanged.
 */
package com.lannolix.bhaiaah;

public class TimeModel {

    private String timeSlot;

    public TimeModel(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public String getTimeSlot() {
        return timeSlot;
    }
}
