/*
 * Static string helpers: blank checks that also treat the text "null" as blank, array and list
 * conversions, and a mapping from a date string to a star-sign name.
 */
package com.belrevex.moca.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StringUtils {

	/**
	 * The "null" test runs on the untrimmed string, so " null " is not blank.
	 */
	public static boolean isBlank(String str) {

		return str == null || str.trim().length() <= 0
				|| str.equalsIgnoreCase("null");
	}

	public static String getNotBlankStr(String str) {

		if (str == null || str.trim().length() <= 0
				|| str.equalsIgnoreCase("null")) {
			return "";
		}
		return str.trim();
	}

	public static boolean isNotBlank(String str) {

		return !isBlank(str);
	}
	
	/**
	 * Entries that isBlank rejects are dropped, and the rest keep their order.
	 */
	public static ArrayList<String> arrayToList(String[] str){
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < str.length; i++) {
			if (!isBlank(str[i])) {
				list.add(str[i]);
			}
		}
		return list;
	}
	
	public static String[] listToArray(List<String> list) {
		
		String[] array = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			array[i] = list.get(i);
		}
		return array;
	}
	
	
	public static String getStarSign(String str) {
		
		String[] sing = { "白羊座","金牛座","双子座","巨蟹座","狮子座","处女座",
				          "天秤座", "天蝎座","射手座", "魔羯座", "水瓶座", "双鱼座","",};
		// Keeps the text after the first "-", so "1990-03-25" becomes "03-25"; without a "-",
		// indexOf gives -1 and the whole string is kept.
		String birthday = str.substring(str.indexOf("-")+1,str.length());
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		Date date = null;
		try {
			date = sdf.parse(birthday);
		} catch (ParseException e) {
			e.printStackTrace();
			return sing[12];
		}
		// Month and two-digit day form a decimal, so 03-25 gives 3.25, which lies in 3.21..4.19
		// and returns entry 0. Parse failures and values that match no range return the last
		// entry.
		Double dd = Double.parseDouble(date.getMonth()+1+"."+String.format("%02d", date.getDate()));
		
		if (3.21 <= dd && 4.19 >= dd) {
			return sing[0];
		} else if (4.20 <= dd && 5.20 >= dd) {
			return sing[1];
		} else if (5.21 <= dd && 6.21 >= dd) {
			return sing[2];
		} else if (6.22 <= dd && 7.22 >= dd) {
			return sing[3];
		} else if (7.23 <= dd && 8.22 >= dd) {
			return sing[4];
		} else if (8.23 <= dd && 9.22 >= dd) {
			return sing[5];
		} else if (9.23 <= dd && 10.23 >= dd) {
			return sing[6];
		} else if (10.24 <= dd && 11.22 >= dd) {
			return sing[7];
		} else if (11.23 <= dd && 12.21 >= dd) {
			return sing[8];
		} else if (12.22 <= dd && 12.31 >= dd) {
			return sing[9];
		} else if (1.01 <= dd && 1.19 >= dd) {
			return sing[9];
		} else if (1.20 <= dd && 2.18 >= dd) {
			return sing[10];
		} else if (2.19<= dd && 3.20 >= dd) {
			return sing[11];
		}
		return sing[12];
	 }
}
