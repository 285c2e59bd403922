/*
 * Static helpers that turn Date values and epoch timestamps into short Chinese display labels,
 * compute an age from a "yyyy-MM-dd" birthday, parse "yyyy-MM-dd HH:mm:ss" strings, and test
 * freshness and calendar-day relations. The label builders read the clock at call time and rely on
 * isSameDate, isYesterday and isTheDayBeforeYesterday, which compare year, month and day in the
 * default time zone. The formatTime family first normalises seconds or milliseconds with toMillis
 * and then reuses GetTimeAgoInfo. The "mm:ss" formatter is held statically, while the other
 * methods build their own SimpleDateFormat on each call.
 */
package com.belrevex.moca.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	public static int SECOND_TIME_SPAN = 1000;
	public static int HOUR_TIME_SPAN = 1000 * 3600;
	/**
	 * Five minutes (300000 ms). The relative-time labels show "刚刚" at or below this span, while
	 * MINUTES_TIME_SPAN is the one-minute divisor.
	 */
	public static int MIN_TIME_SPAN = 1000 * 5 * 60;
	public static int MINUTES_TIME_SPAN = 1000 * 60;
	public static int DAY_TIME_SPAN = 1000 * 60 * 60 * 24;
	
	
	private static SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
	
	public static String formatTimeFromMillisecondCount(long millisecondCount) {
		// The count is formatted as an epoch instant, so only its minute and second fields show
		// and whole hours drop out: 3725000 ms (1 h 2 min 5 s) prints "02:05" in a zone with a
		// whole-hour offset.
		return sdf.format(millisecondCount);
	}
	
	 //到目前为止，计算用户年龄
		public static int getAgeFromBirthday(String birthday) {  
			int age = 0;
			// dateFormat：日期格式为"yyyy-MM-dd"
			if(birthday != null){
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try {       
					// birthDay：用户出生的日期
					Date birthDay = dateFormat.parse(birthday);  

					// currentDate：当前的系统时间
					Calendar currentDate = Calendar.getInstance(Locale.CHINESE);     
					int currentYear = currentDate.get(Calendar.YEAR);  

					// userDate：代表用户的生日
					Calendar userDate = Calendar.getInstance(Locale.CHINESE);     
					// 让userDate设置为用户的生日
					userDate.setTimeInMillis(birthDay.getTime());  
					int userYear = userDate.get(Calendar.YEAR);

					// Takes the year difference first, then moves the birthday forward by that
					// many years; if this anniversary still lies after now, the birthday hasn't
					// come yet this year. Example: born in June and checked in March 24 years
					// later gives 24, the anniversary is still ahead, so the result is 23. Null or
					// unparsable input leaves 0.
					age = currentYear-userYear;
					userDate.add(Calendar.YEAR, age);

					if(userDate.getTimeInMillis() > currentDate.getTimeInMillis()){
						age = age - 1;
					}
				} catch (ParseException e) {        
					e.printStackTrace();
				}  
			}
			return age;        
		} 
  public static String GetTimeInfo(Date date, boolean willShowTime) {
	  String result = "";
	  if(date != null){
	    Date curDate = new Date();
	    // Today always shows HH:mm whatever willShowTime says. Yesterday and the day before get a
	    // word prefix, and anything older gets a yy-MM-dd date plus a space. The time is added to
	    // those only when willShowTime is true. A null date returns "".
	    if(isSameDate(curDate, date)) {
	      willShowTime = true;
	    } else if (isYesterday(curDate, date)) {
	      result = "昨天  ";
	    }else if (isTheDayBeforeYesterday(curDate, date)) {
	    	result = "前天  ";
	    } else {
	      SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
	      result += sdf.format(date) + " ";
	    }
	    if(willShowTime) {
	      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	      result += sdf.format(date);
	    }
	  }
	  return result;
	}
  
  public static boolean isOneMonthAgo(Date date) {
	  if(date != null) {
		  // Integer division counts whole elapsed days, so the result turns true only at 31 full
		  // days: 30.9 days divides to 30 and stays false.
		  if((System.currentTimeMillis() - date.getTime())/DAY_TIME_SPAN > 30) {
			  return true; 
		  }
	  }
	  return false;
  }

  public static String GetDateInfo(Date date) {
	  String result = "";
	  if(date != null){
	    Date curDate = new Date();
	    // Any day other than today or yesterday, future days included, gives MM.dd alone.
	    if(isSameDate(curDate, date)) {
	      result += "今天  ";
	    }else if (isYesterday(curDate, date)){
	       result +="昨天  ";
	    }else {
	      SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
	      result = sdf.format(date);
	    }
	  }
	  return result;
	}
  public static String GetTimeInfo(Date date) {
	  String result = "";
	  if (date!=null) {
		  Date now = new Date();
		  if(isSameDate(now, date)) {
			  // Only applies on the same day. More than an hour gives whole hours (90 minutes
			  // gives "1小时之前"), and more than five minutes gives whole minutes. Anything shorter
			  // gives "刚刚", which also catches a later time today, since the span is then
			  // negative. Other days show only HH:mm.
			  long timespan = now.getTime() - date.getTime();
			  if(timespan>HOUR_TIME_SPAN){
				  timespan/=HOUR_TIME_SPAN;
				  result = String.format("%1$d小时之前", timespan);
			  } else if(timespan>MIN_TIME_SPAN){
				  timespan/=MINUTES_TIME_SPAN;
				  result = String.format("%1$d分钟之前", timespan);
			  }else if (timespan <= MIN_TIME_SPAN) {
				result = "刚刚";
			  }else {
				  timespan/=1000;
				  result = String.format("%1$d秒之前", timespan);
			  }
		  }else {
			  SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			  result = "";
			  result += sdf.format(date);
		  }
	  }
	  return result;
  }
  
  public static String GetTimeAgoInfo(Date date) {
	  String result = "";
	  if (date!=null) {
		  Date now = new Date();
		  long timespan = now.getTime() - date.getTime();
		  // Beyond 48 hours the label switches to MM.dd. Below that, the span is truncated to
		  // whole hours, so 47.5 hours gives "47小时之前".
		  if (timespan>2*DAY_TIME_SPAN) {
			  SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
			  result = sdf.format(date);
		  }else if (timespan>HOUR_TIME_SPAN) {
			  timespan /= HOUR_TIME_SPAN;
			  result = String.format("%1$d小时之前", timespan);
		  }else if (timespan>MIN_TIME_SPAN) {
			  timespan/=MINUTES_TIME_SPAN;
			  result = String.format("%1$d分钟之前", timespan);
		  }else if (timespan <= MIN_TIME_SPAN) {
			  result = "刚刚";
		  }else {
			  timespan/=1000;
			  result = String.format("%1$d秒之前", timespan);
		  }
	  }
	  return result;
  }
  
  public static Date GetDateFromString(String date) {
	  Date result = null;
	  try {
	      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	      // Blank input returns null without parsing. A string that fails to parse also returns
	      // null, after its stack trace is printed.
	      if(!StringUtils.isBlank(date)) {
	    	  result = sdf.parse(date);
	      }
	  } catch (Exception e) {
	      e.printStackTrace();
	  }
	  return result;
  }
  
  public static Date get48HourBefore() {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date());  
      calendar.add(Calendar.HOUR, -48);  
      return calendar.getTime();
  }
  
  public static boolean isSameDate(Date sourceDate, Date targetDate) {
      // Starts true, so a null targetDate counts as the same day, and isToday(null) returns true.
      // Only the year, month and day of month are compared.
      boolean result = true;
      
      if(targetDate != null) {
          Calendar sourceCalendar = Calendar.getInstance();
          sourceCalendar.setTime(sourceDate);
          Calendar targetCalendar = Calendar.getInstance();
          targetCalendar.setTime(targetDate);
          if (sourceCalendar.get(Calendar.YEAR) != targetCalendar.get(Calendar.YEAR) || 
              sourceCalendar.get(Calendar.MONTH) != targetCalendar.get(Calendar.MONTH) ||
              sourceCalendar.get(Calendar.DATE) != targetCalendar.get(Calendar.DATE)) {
              result = false;
          }
      }

      return result;
  }
  
  public static boolean isToday(Date point) {
	  
	  return isSameDate(new Date(), point);
  }
  
  public static boolean isToday(long time) {
	  
	  return isSameDate(new Date(), new Date(time));
  }
  
  public static boolean isYesterday(Date sourceDate, Date targetDate) {
      Calendar sourceCalendar = Calendar.getInstance();
      sourceCalendar.setTime(sourceDate);
      // Stepping the source back through Calendar rolls over month and year boundaries, so the
      // first of a month matches the last day of the month before.
      sourceCalendar.add(Calendar.DATE, -1);
      Calendar targetCalendar = Calendar.getInstance();
      targetCalendar.setTime(targetDate);
      return sourceCalendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR) && 
              sourceCalendar.get(Calendar.MONTH) == targetCalendar.get(Calendar.MONTH) &&
              sourceCalendar.get(Calendar.DATE) == targetCalendar.get(Calendar.DATE) ? true : false;
  }
  
  public static boolean isTheDayBeforeYesterday(Date sourceDate, Date targetDate) {
      Calendar sourceCalendar = Calendar.getInstance();
      sourceCalendar.setTime(sourceDate);
      sourceCalendar.add(Calendar.DATE, -2);
      Calendar targetCalendar = Calendar.getInstance();
      targetCalendar.setTime(targetDate);
      return sourceCalendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR) && 
              sourceCalendar.get(Calendar.MONTH) == targetCalendar.get(Calendar.MONTH) &&
              sourceCalendar.get(Calendar.DATE) == targetCalendar.get(Calendar.DATE) ? true : false;
  }
  
  public static String getVisitTime(Date date){
	 
	  String value = null;
	   try{
		   SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		   // Any exception from formatting is printed, and the method then returns null.
		   value = sdf.format(date);
	   }catch(Exception e){
		   e.printStackTrace();
	   }
	   return value;
  }
  
  public static String getChatSayHiTime(Date date){
	  if(date != null){
		   	SimpleDateFormat sdf = null;
		   	Date nowDate = new Date();
		   	if(isSameDate(nowDate, date)){
		   		sdf = new SimpleDateFormat("HH:mm");
		   	}else{
		   	 sdf = new SimpleDateFormat("MM-dd");
		   	}
		   return sdf.format(date);
	  }
	  return "";
  }

  /**
   * How long a stored moment stays fresh for isExpired: one day.
   */
  public static final long EXPIRE_SPAN = 24L * 3600 * 1000;

  public static long getCurrentTime() {
	  return System.currentTimeMillis();
  }

  public static long currentTime() {
	  return getCurrentTime();
  }

  /**
   * True once more than EXPIRE_SPAN has passed since time (epoch ms). A null time counts as
   * expired.
   */
  public static boolean isExpired(Long time) {
	  if (time == null) {
		  return true;
	  }
	  // The test is strictly greater: a time exactly one day old is still fresh, and a future time
	  // never expires.
	  return System.currentTimeMillis() - time.longValue() > EXPIRE_SPAN;
  }

  /**
   * True when time (epoch ms) falls on an earlier calendar day than today, so a once-a-day
   * action is due again.
   */
  public static boolean isOutdated(long time) {
	  // Clearing the hour, minute, second and millisecond of now gives local midnight today. Any
	  // earlier time, even one millisecond earlier, counts as outdated.
	  Calendar startOfToday = Calendar.getInstance();
	  startOfToday.set(Calendar.HOUR_OF_DAY, 0);
	  startOfToday.set(Calendar.MINUTE, 0);
	  startOfToday.set(Calendar.SECOND, 0);
	  startOfToday.set(Calendar.MILLISECOND, 0);
	  return time < startOfToday.getTimeInMillis();
  }

  /**
   * Server timestamps come in seconds or milliseconds; values below 10^11 are taken as seconds.
   */
  static long toMillis(long time) {
	  // 10^11 ms is only about three years of epoch time. A ten-digit seconds value such as
	  // 1500000000 becomes 1500000000000, while a thirteen-digit millisecond value passes through
	  // unchanged.
	  return time < 100000000000L ? time * 1000 : time;
  }

  /**
   * Relative time of a timestamp (seconds or ms), as GetTimeAgoInfo: "刚刚", "n分钟之前",
   * "n小时之前", or MM.dd beyond two days.
   */
  public static String formatTime(long time) {
	  return GetTimeAgoInfo(new Date(toMillis(time)));
  }

  /**
   * Last-active label: the relative time followed by "活跃".
   */
  public static String formatActiveTime(long time) {
	  return formatTime(time) + "活跃";
  }
}
