/*
 * Plain serializable holder with no logic; each value stays as set, and stays null or zero until
 * set.
 */
package com.belrevex.moca.view.groupactivities;

import com.belrevex.moca.model.Person;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Applicants of a group activity, their number and the current user's role in the group.
 */
public class ApplyUserAcitivityInfo implements Serializable {
    /**
     * A fixed id lets serialized copies be read back by builds whose field layout is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private ArrayList<Person> applyUsers;
    /**
     * count is stored on its own and not derived from applyUsers, so the two can differ.
     */
    private int count;
    private int role;

    public ArrayList<Person> getApplyUsers() {
        return applyUsers;
    }

    public void setApplyUsers(ArrayList<Person> applyUsers) {
        this.applyUsers = applyUsers;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
