package com.belrevex.moca.model;

import java.util.Date;

/**
 * A visitor of the current user's profile: the person plus how far away they are and when they
 * visited.
 */
public class Visitor extends Person {
    private static final long serialVersionUID = 1L;

    /** Distance as the server words it ("未开启" when the visitor hides it). */
    private String distance;

    private Date visitTime;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public Date getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(Date visitTime) {
        this.visitTime = visitTime;
    }
}
