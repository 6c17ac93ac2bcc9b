/*
 * Plain data holder that OpeningTime keeps in its weekdays list, pairing day numbers with the
 * OpeningHour intervals they share.
 */
package com.tortevex.app.model;

import java.util.List;

/**
 * A group of days (1 = Monday ... 7 = Sunday) that share the same opening hours.
 */
public class Weekday {
    private int id;
    /**
     * Null until setDays is called, because no empty list is created; openingHours starts null the
     * same way.
     */
    private List<Integer> days;
    /**
     * Each entry is one start-to-end interval, so a day with two separate intervals holds two
     * entries.
     */
    private List<OpeningHour> openingHours;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Integer> getDays() {
        return days;
    }

    public void setDays(List<Integer> days) {
        this.days = days;
    }

    public List<OpeningHour> getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(List<OpeningHour> openingHours) {
        this.openingHours = openingHours;
    }
}
