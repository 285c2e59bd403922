package com.belrevex.moca.util;

/**
 * Time choosing: the picked value comes back through TimeSetCallback.
 */
public class TimePickerHelper {

	public interface TimeSetCallback<T> {
		void timeSetCallback(T value);
	}
}
