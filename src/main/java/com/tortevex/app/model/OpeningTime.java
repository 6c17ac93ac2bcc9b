package com.tortevex.app.model;

import java.util.List;

/**
 * Opening times of a distributor: the time zone id they are given in and one entry per group of
 * days with the same hours.
 */
public class OpeningTime {
    private String zone;
    private int id;
    private List<Weekday> weekdays;

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Weekday> getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(List<Weekday> weekdays) {
        this.weekdays = weekdays;
    }
}
