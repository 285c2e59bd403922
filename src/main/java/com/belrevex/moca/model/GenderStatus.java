/*
 * Holds current and last-seen gender and status codes. Each change check compares the pair and, on
 * a difference, copies the current value into the last one, so a change is reported once.
 */
package com.belrevex.moca.model;

import java.io.Serializable;

public class GenderStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private int gender;

	private int status;

	private int lastGender;

	private int lastStatus;

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setLastGender(int gender) {
		this.lastGender = gender;
	}

	public void setLastStatus(int status) {
		this.lastStatus = status;
	}

	/**
	 * gender是否变化
	 */
	public boolean isGenderChange() {
		// Example: with gender 1 and lastGender 0 this returns true and sets lastGender to 1, so
		// the next call returns false.
		boolean change = false;
		if (gender != lastGender) {
			change = true;
			lastGender = gender;
		}
		return change;
	}

	/**
	 * status是否变化
	 */
	public boolean isStatusChange() {
		boolean change = false;
		if (status != lastStatus) {
			change = true;
			lastStatus = status;
		}
		return change;
	}
}
