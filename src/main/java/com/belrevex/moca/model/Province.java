/*
 * Pairs a province name with the list of its city names; both fields stay null until set, and
 * getCities returns the stored list itself, so a caller that changes that list changes this
 * object.
 */
package com.belrevex.moca.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A province and its cities from the bundled area list.
 */
public class Province implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private ArrayList<String> cities;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getCities() {
        return cities;
    }

    public void setCities(ArrayList<String> cities) {
        this.cities = cities;
    }
}
