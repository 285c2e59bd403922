/*
 * Holds the daily login task's flower count, receive status and title in plain fields with getters
 * and setters; it is serializable with a fixed serialVersionUID.
 */
package com.belrevex.moca.model;

import java.io.Serializable;

/**
 * The daily login task of the free-flower page.
 */
public class LoginFlowerTask implements Serializable {
    private static final long serialVersionUID = 1L;

    private int flowerNum;
    /** 0 not yet received */
    private int status;
    private String taskTitle;

    public int getFlowerNum() {
        return flowerNum;
    }

    /**
     * Second getter for the flowerNum field, so it and getFlowerNum always return the same value
     * and one setter serves both.
     */
    public int getFlowerCount() {
        return flowerNum;
    }

    public void setFlowerNum(int flowerNum) {
        this.flowerNum = flowerNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }
}
