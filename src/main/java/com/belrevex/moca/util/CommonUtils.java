/*
 * Debounces taps. A call within 800 ms of the last accepted call reports a double click and keeps
 * the stored time, so a burst of taps never extends the window.
 */
package com.belrevex.moca.util;

/**
 * 公用工具类
 *
 */
public class CommonUtils {

	private static long lastClickTime;
	
	/**
	 * 判断双击事件,连击800ms内连续按按钮判断为连击
	 * @return boolean
	 */
	public static boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime;   
	    if (0 < timeD && timeD < 800) {   
	        return true;   
	    }   
	    lastClickTime = time;   
	    return false;   
	}  
}
