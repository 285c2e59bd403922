/*
 * Plain holder pairing a title with a list of item strings; setItems keeps the given list itself
 * rather than a copy.
 */
package com.belrevex.moca.model;

import java.util.ArrayList;

public class TitledItems {
    private String title;
    private ArrayList<String> items;

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
