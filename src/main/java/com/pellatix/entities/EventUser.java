/*
 * Plain holder linking an event id and a user id to the date of enrolment; all three fields stay
 * null until their setters are called.
 */
package com.pellatix.entities;

public class EventUser {
    private Integer idevent;
    private Integer iduser;
    private java.util.Date dateenrolled;

    public EventUser() {
    }

    public Integer getIdevent() {
        return idevent;
    }

    public void setIdevent(Integer idevent) {
        this.idevent = idevent;
    }

    public Integer getIduser() {
        return iduser;
    }

    public void setIduser(Integer iduser) {
        this.iduser = iduser;
    }

    public java.util.Date getDateenrolled() {
        return dateenrolled;
    }

    public void setDateenrolled(java.util.Date dateenrolled) {
        this.dateenrolled = dateenrolled;
    }
}
