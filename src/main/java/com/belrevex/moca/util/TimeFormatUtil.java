package com.belrevex.moca.util;

/**
 * Activity times (epoch ms); hands on to {@link DateUtil}.
 */
public class TimeFormatUtil {

	/** "HH:mm" */
	public static String formatTime(long time) {
		return DateUtil.formatClock(time);
	}

	/** "MM月dd日" */
	public static String formatDay(long time) {
		return DateUtil.formatDate(time);
	}

	/** "星期X" */
	public static String formatWeek(long time) {
		return DateUtil.formatWeekday(time);
	}
}
