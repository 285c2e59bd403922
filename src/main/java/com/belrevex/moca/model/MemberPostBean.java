package com.belrevex.moca.model;

import java.io.Serializable;

/**
 * A member and the role to set, sent as JSON ({"uid":..,"role":..}) when roles change.
 */
public class MemberPostBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    /** "1" manager, "0" member */
    private String role;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
