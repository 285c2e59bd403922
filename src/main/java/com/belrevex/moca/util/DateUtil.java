package com.belrevex.moca.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

import com.belrevex.moca.core.LogUtil;

/**
 * Date parsing, formatting and delayed UI work. Where {@link TimeUtil} already does the job,
 * the method hands on to it.
 */
public class DateUtil {
	private static final String TAG = "DateUtil";

	/** The server's date format ("begin_time", "send_time", "create_time" ...). */
	public static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final String[] WEEKDAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static long printStart = 0;

	/**
	 * Work run on the main thread by runDelayed / delayExecute / executeDelayed.
	 */
	public interface DelayCallback {
		void HandlerDelayExecute();
	}

	/**
	 * Runs callback.HandlerDelayExecute() on the main thread after delayMillis (a negative delay
	 * runs it as soon as the main thread is free).
	 */
	public static void runDelayed(final DelayCallback callback, int delayMillis) {
		if (callback == null) {
			return;
		}
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.HandlerDelayExecute();
			}
		}, delayMillis < 0 ? 0 : delayMillis);
	}

	public static void delayExecute(DelayCallback callback, int delayMillis) {
		runDelayed(callback, delayMillis);
	}

	public static void executeDelayed(DelayCallback callback, int delayMillis) {
		runDelayed(callback, delayMillis);
	}

	// ------------------------------------------------------------------ parsing

	/**
	 * Parses a server date: "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", or a number
	 * of seconds / milliseconds since the epoch. Returns null for blank or unreadable text.
	 */
	public static Date parseDate(String text) {
		if (StringUtils.isBlank(text)) {
			return null;
		}
		String value = text.trim();
		if (value.matches("-?\\d+")) {
			try {
				return new Date(TimeUtil.toMillis(Long.parseLong(value)));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		if (value.matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}")) {
			return TimeUtil.GetDateFromString(value);
		}
		String[] patterns = { "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(value);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		LogUtil.error(TAG, "unreadable date: " + text);
		return null;
	}

	public static Date toDate(String text) {
		return parseDate(text);
	}

	public static Date parseTime(String text) {
		return parseDate(text);
	}

	/**
	 * Epoch milliseconds of a server date (see parseDate), 0 when it cannot be read.
	 */
	public static long parseMillis(String text) {
		Date date = parseDate(text);
		return date == null ? 0 : date.getTime();
	}

	/**
	 * EXIF "yyyy:MM:dd HH:mm:ss" to the server format; "" when absent or unreadable.
	 */
	public static String formatExifDate(String exifDate) {
		if (StringUtils.isBlank(exifDate)) {
			return "";
		}
		try {
			Date date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.CHINA).parse(exifDate.trim());
			return format(SERVER_FORMAT, date);
		} catch (ParseException e) {
			LogUtil.error(TAG, "unreadable EXIF date: " + exifDate);
			return "";
		}
	}

	// ------------------------------------------------------------------ clock and calendar texts

	private static String format(String pattern, Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** "MM月dd日" */
	public static String formatDate(long time) {
		return format("MM月dd日", new Date(time));
	}

	public static String formatDate(Long time) {
		return time == null ? "" : formatDate(time.longValue());
	}

	public static String formatDate(Date date) {
		return format("MM月dd日", date);
	}

	/** Clock time "HH:mm" of an epoch-ms moment. */
	public static String formatTime(long time) {
		return format("HH:mm", new Date(time));
	}

	public static String formatTime(Long time) {
		return time == null ? "" : formatTime(time.longValue());
	}

	public static String formatClock(long time) {
		return formatTime(time);
	}

	/** "星期一" … "星期日" */
	public static String formatWeekday(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String formatWeekday(Long time) {
		return time == null ? "" : formatWeekday(time.longValue());
	}

	/**
	 * Epoch milliseconds of the given local date and time (month 1-12).
	 */
	public static long formatDateTime(int year, int month, int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, 0);
		return calendar.getTimeInMillis();
	}

	/** Today as "yyyy-MM-dd". */
	public static String getCurrentDate() {
		return format("yyyy-MM-dd", new Date());
	}

	/** Now as "yyyy-MM-dd HH:mm". */
	public static String getCurrentDateTime() {
		return format("yyyy-MM-dd HH:mm", new Date());
	}

	public static long getCurrentTime() {
		return TimeUtil.getCurrentTime();
	}

	/**
	 * Labels of count days from today: "MM月dd日 星期X" (month at chars 0-2, day at chars 3-5).
	 */
	public static String[] getNextDays(int count) {
		String[] days = new String[Math.max(count, 0)];
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < days.length; i++) {
			days[i] = format("MM月dd日", calendar.getTime()) + " "
					+ WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/**
	 * Video / audio length "mm:ss" from milliseconds (as TimeUtil formats a count).
	 */
	public static String formatDuration(long millis) {
		return TimeUtil.formatTimeFromMillisecondCount(millis);
	}

	// ------------------------------------------------------------------ relative texts

	/**
	 * How long ago: "刚刚", "n分钟之前", "n小时之前", or MM.dd beyond two days; "" for null.
	 */
	public static String formatTime(Date date) {
		return TimeUtil.GetTimeAgoInfo(date);
	}

	public static String formatOnlineTime(Date date) {
		return formatTime(date);
	}

	public static String formatRefreshTime(Date date) {
		return formatTime(date);
	}

	public static String getTimeString(Date date) {
		return formatTime(date);
	}

	/**
	 * Chat style: HH:mm today, "昨天"/"前天" or yy-MM-dd before, with the clock added when
	 * showTime is set.
	 */
	public static String formatTime(Date date, boolean showTime) {
		return TimeUtil.GetTimeInfo(date, showTime);
	}

	public static String formatChatTime(Date date, boolean showTime) {
		return formatTime(date, showTime);
	}

	public static String getDisplayTime(Date date, boolean showTime) {
		return formatTime(date, showTime);
	}

	// ------------------------------------------------------------------ tests

	public static boolean isToday(long time) {
		return TimeUtil.isToday(time);
	}

	public static boolean isToday(Date date) {
		return date != null && TimeUtil.isToday(date);
	}

	public static boolean isSameDay(Date a, Date b) {
		if (a == null || b == null) {
			return a == b;
		}
		return TimeUtil.isSameDate(a, b);
	}

	/**
	 * True once more than a day has passed since time (epoch ms); see TimeUtil.isExpired.
	 */
	public static boolean isExpired(long time) {
		return TimeUtil.isExpired(time);
	}

	public static boolean isExpired(Date date) {
		return date != null && TimeUtil.isExpired(date.getTime());
	}

	/**
	 * True when the date falls on today: such an entry of the own timeline loses its date label,
	 * since the fresh "today" entry placed above it already carries it.
	 */
	public static boolean isOutdated(Date date) {
		return isToday(date);
	}

	/**
	 * Age in whole years of a "yyyy-MM-dd" birthday (0 when unreadable).
	 */
	public static int getAge(String birthday) {
		return TimeUtil.getAgeFromBirthday(birthday);
	}

	/**
	 * Timing log: step 0 starts the clock; other steps log the milliseconds since.
	 */
	public static void printTime(int step, String tag) {
		long now = System.currentTimeMillis();
		if (step == 0) {
			printStart = now;
		}
		LogUtil.debug(TAG, tag + " step " + step + ": " + (now - printStart) + " ms");
	}
}
