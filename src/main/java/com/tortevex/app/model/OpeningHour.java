package com.tortevex.app.model;

/**
 * One opening interval of a day; start and end are "H:mm" in the zone of the OpeningTime.
 */
public class OpeningHour {
    private int id;
    private String start;
    private String end;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
