/*
 * String helpers for emptiness checks, list and array conversion, star-sign lookup from a
 * month-day, distance and duration labels in Chinese units, CJK detection, decimal formatting and
 * byte-limited truncation. isEmpty is the shared definition of empty: isNotEmpty and
 * filterNonEmpty build on it here, and SecurityUtil and ShareHelper call it too. Every member is
 * static and keeps no state.
 */
package com.belrevex.moca.util;

import java.io.UnsupportedEncodingException;
import java.lang.Character.UnicodeBlock;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Treats null, "", whitespace-only text and the literal "null" in any case as empty; for
	 * example, "  " and "NULL" both give true.
	 */
	public static boolean isEmpty(String string) {
		return string == null || "".equals(string) || string.trim().length() <= 0 || string.equalsIgnoreCase("null") ;
	}
	
	public static String trimOrEmpty(String string){
		// The "null" check sees the untrimmed string, so " null " slips past it and comes back as
		// "null".
		if(string == null || string.trim().length()<=0 || string.equalsIgnoreCase("null") ){
			return "";
		}
		return string.trim();
	}
	
	public static boolean isNotEmpty(String string) {
		return !isEmpty(string);
	}
	
	/**
	 * 把传入的数据中非空的字符串加入到一个list中返回
	 * 
	 * @param strings 需要筛选的数组
	 * @return 过滤好的list
	 */
	public static ArrayList<String> filterNonEmpty(String[] strings){
		ArrayList<String> filteredString = new ArrayList<String>();
		// Order is kept; whitespace-only entries and "null" text are dropped along with null and
		// "".
		for (int i = 0; i < strings.length; i++) {
			if(!isEmpty(strings[i])){
				filteredString.add(strings[i]);
			}
		}
		return filteredString;
	}
	
	/**
	 * 把传入的数据转为String数组
	 */
	public static String[] toArray(List<String> list){
		String[] tags = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			tags[i] = list.get(i);
		}
		return tags;
	}
	
	public static String getConstellation(String ageConstellation) {
		
		// Keeps the part after the first '-', so "25-03-21" becomes "03-21"; with no '-', indexOf
		// returns -1 and the whole string is kept.
		ageConstellation = ageConstellation.substring(ageConstellation.indexOf("-") + 1,ageConstellation.length());
		
		String name[] = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
				"天蝎座", "射手座", "魔羯座", "水瓶座", "双鱼座", "" };
		int index = 0;
		String value = ageConstellation;
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");// 格式化对象
		Date myDate = null;
		try {
			// SimpleDateFormat is lenient by default, so an out-of-range day rolls over, e.g.
			// "02-30" parses as March 2. Text that cannot be parsed returns the empty last entry.
			myDate = format.parse(value);
		} catch (ParseException e) {
			e.printStackTrace();
			return name[12];
		}
		
		int month = myDate.getMonth() + 1;
		int day = myDate.getDate();
		// Encodes the date as month.day with a two-digit day, so values compare in calendar order
		// within a month. Example: March 21 gives 3.21, which falls in the first range and yields
		// index 0.
		Double myMonth = Double.parseDouble(month + "." + String.format("%02d", day));
		if (3.21 <= myMonth && 4.19 >= myMonth) {
			index = 0;
		} else if (4.20 <= myMonth && 5.20 >= myMonth) {
			index = 1;
		} else if (5.21 <= myMonth && 6.21 >= myMonth) {
			index = 2;
		} else if (6.22<= myMonth && 7.22>= myMonth) {
			index = 3;
		} else if (7.23<= myMonth && 8.22>= myMonth) {
			index = 4;
		} else if (8.23<= myMonth && 9.22>= myMonth) {
			index = 5;
		} else if (9.23<= myMonth && 10.23>= myMonth) {
			index = 6;
		} else if (10.24<= myMonth && 11.22>= myMonth) {
			index = 7;
		} else if (11.23<= myMonth && 12.21>= myMonth) {
			index = 8;
		} else if (12.22<= myMonth && 12.31>= myMonth) {
			// The sign at index 9 spans the year boundary, so both the late-December range and the
			// early-January range map to it.
			index = 9;
		} else if (1.01<= myMonth && 1.19>= myMonth) {
			index = 9;
		} else if (1.20<= myMonth && 2.18>= myMonth) {
			index = 10;
		} else if (2.19 <= myMonth && 3.20 >= myMonth) {
			index = 11;
		} else { 
			index = 12;
		}
		return name[index];
	}
	
	public static String formatKilometers(float meters) {
		// Example: 1234 m gives 1.234, rounded half-up to one decimal as 1.2, so the result is
		// "1.2公里". The rounding works on the exact binary value of the float.
		float km = new BigDecimal(meters / 1000f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
		return String.valueOf(km) + "公里";
	}
	
	public static String formatDuration(long seconds) {
		// Leftover seconds are dropped: 3725 s gives 1 hour and 2 minutes, "1小时2分钟". Under an hour
		// only minutes appear, so 59 s gives "0分钟".
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;

		if (hours == 0)
			return String.valueOf(minutes) + "分钟";
		return String.valueOf(hours) + "小时" + minutes + "分钟";
	}
	
	/**
	 * Besides ideographs, this counts CJK punctuation, halfwidth/fullwidth forms and general
	 * punctuation, so a fullwidth comma or an ellipsis character returns true.
	 */
	private static boolean isCjkChar(char c) {
	    UnicodeBlock ub = UnicodeBlock.of(c);
	    if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
	        ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
	        ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
	        ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||
	        ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
	        ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ||
	        ub == UnicodeBlock.GENERAL_PUNCTUATION)
	    {
            return true;
	    }
	    return false;
	}
	
	public static boolean containsCjk(String s) {
		boolean containsCjk = false;
	  
	    // Stops at the first match; an empty string gives false.
	    char[] ca = s.toCharArray();
	    for (int i = 0; i < ca.length; i++) {
	        if (isCjkChar(ca[i])) {
	            containsCjk = true;
	            break;
	        }
	    }

	    return containsCjk;
	}
	
	public static boolean isDigits(String value) {
		Pattern pattern = Pattern.compile("[0-9]*");
		// The '*' also matches zero digits, so "" returns true.
		return pattern.matcher(value).matches();
	}

	public static String formatDecimal6(String data) {
		double value = Double.parseDouble(data);
		// new BigDecimal(double) keeps the exact binary value before rounding half-up to six
		// places, so "1.5" gives "1.500000". Non-numeric input throws NumberFormatException.
		return new BigDecimal(value).setScale(6, BigDecimal.ROUND_HALF_UP).toString();
	}
	
	/**
	 * 判断是否为多字节字符
	 * 
	 * @return 多字节字符返回true，否则返回false
	 * @throws UnsupportedEncodingException
	 */
	public static boolean isMultiByteChar(char c) throws UnsupportedEncodingException{
		// Every char outside ASCII takes two or more UTF-8 bytes, so this returns true for any
		// non-ASCII char.
		if(String.valueOf(c).getBytes("UTF-8").length > 1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 把字符串按字节截取,多余的以"..."代替
	 * 
	 * @param str 原字符串
	 * @param max 最大长度
	 * @return 处理过的字符串.切割过的会在原字符串基础上加"..."
	 * @throws UnsupportedEncodingException
	 */
	public static String truncateWithEllipsis(String str, int max) throws UnsupportedEncodingException {
		if (str == null || "".equals(str)) {
			return str;
		}
		
		// The limit is measured in GBK bytes, where such characters take two bytes. A non-positive
		// max, or a string that already fits, comes back unchanged.
		if (max <= 0 || max >= str.getBytes("GBK").length) {
			return str;
		}
		
		StringBuffer buffer = new StringBuffer();
		char c;
		// max drops by one for each multibyte char, so such a char costs two units. Example:
		// "你好世界abc" with max 5 takes 你 (max 4), 好 (max 3), 世 (max 2), then stops at i=3, giving
		// "你好世...".
		for (int i = 0; i < max; i++) {
			c = str.charAt(i);
			buffer.append(c);
			//多字节字符算两个字节
			if (isMultiByteChar(c)) {
				max--;
			}
		}
		buffer.append("...");
		// Encodes with the platform default charset and decodes as UTF-8; Android's default
		// charset is UTF-8, so there the text round-trips unchanged.
		str = new String(buffer.toString().getBytes(), "UTF-8");
		return str;
	}
	
	/**
	 * 把字符截取到指定的字节长度.
	 * 
	 * @param str 要处理的字符串
	 * @param length 希望的长度
	 * @return 处理过后的字符串
	 */
	public static String truncateToBytes(String str, int length) {
		// Drops one trailing char per recursive call until the default-charset byte count fits.
		// Example: "ab你" with length 4 is 5 UTF-8 bytes, so it becomes "ab". A negative length
		// eventually calls substring on an empty string and throws.
		if (str.getBytes().length > length) {
			str = truncateToBytes(str.substring(0,str.length() - 1), length);
		}
		return str;
	}
}
