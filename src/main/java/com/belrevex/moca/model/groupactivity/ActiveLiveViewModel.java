/*
 * Groups live pictures under a time label and sorts the groups newest first. get15MinutesDate
 * builds those labels by rounding minutes down to a quarter hour.
 */
package com.belrevex.moca.model.groupactivity;

import com.belrevex.moca.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class ActiveLiveViewModel implements Serializable,Comparable<ActiveLiveViewModel>{
	private static final long serialVersionUID = 1L;

	private String time;
	
	private List<ActivityLivePic> picList;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<ActivityLivePic> getPicList() {
		return picList;
	}

	public void setPicList(List<ActivityLivePic> picList) {
		this.picList = picList;
	}

	@Override
	public int compareTo(ActiveLiveViewModel another) {
		// The operands are swapped, so times sort in descending string order. A null time on
		// either side throws NullPointerException.
		return another.getTime().compareTo(getTime());
	}
	
	/**
	 * 将时间变成15分钟取整后作为分组
	 */
	public static String get15MinutesDate(String date) {
		if (StringUtil.isEmpty(date) || StringUtil.containsCjk(date) || date.length() < 5) {
			return "";
		}
		// This strips the seconds, leaving the minutes as the last two characters. For example,
		// "10:37:20" becomes "10:37", which gives groupDate "10:" and time 37, so the result is
		// "10:30".
		date = date.substring(0, date.length() - 3);
		int len = date.length();
		String groupDate = date.subSequence(0, len - 2).toString();
		// Non-digit minutes throw NumberFormatException, and values of 60 or more leave the suffix
		// empty.
		int time = Integer.parseInt(date.subSequence(len - 2, len).toString());
		String last ="";
		if (time >= 0 && time < 15) {
			last = "00";
		} else if (time >= 15 && time < 30) {
			last = "15";
		} else if (time >= 30 && time < 45) {
			last = "30";
		} else if (time >= 45 && time < 60) {
			last = "45";
		}
		return groupDate +last;
	}
}
