/*
 * Formats a distance in metres as kilometres with up to two decimals: 1234 gives "1.23km" and 2000
 * gives "2km".
 */
package com.belrevex.moca.util;

import java.text.DecimalFormat;

/** 
 * 描述:格式化和用户之间的距离
 * 
 *
 */
public class DistanceFormatter {
	
	/** 
	 * 描述:将和用户之间的距离(米)格式化为公里
	 * 输入:传入用户距离
	 * 返回:返回距离
	 */
	public static String formatDistance(long distance){
		
		DecimalFormat df	=	new DecimalFormat("#.##");
		double d = distance*0.001;
		int i = (int) (distance / 1000);
		return d > i ? df.format(d)+"km" : i+"km";
	}
}
