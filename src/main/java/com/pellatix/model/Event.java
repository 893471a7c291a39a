/*
 * Immutable calendar entry: name, date, time, address, icon and event id, all set once by the
 * constructor; date and time are kept as ready-formatted text.
 */
package com.pellatix.model;

/**
 * A calendar entry built by calendar.Utility from a session event.
 */
public class Event {
    private String name;
    /**
     * Already formatted; EventMenuTest expects the dd-MMM-yyyy pattern here and HH:mm in time.
     */
    private String date;
    private String time;
    private String address;
    private int icon;
    private Integer idevent;

    public Event(String name, String date, String time, String address, int icon, Integer idevent) {
        this.name = name;
        this.date = date;
        this.time = time;
        this.address = address;
        this.icon = icon;
        this.idevent = idevent;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public Integer getIdevent() {
        return idevent;
    }
}
