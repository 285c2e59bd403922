/*
 * Holds one mutable int that starts at MIN_VALUE; setValue's argument is annotated to allow only
 * MIN_VALUE or MAX_VALUE.
 */
package com.belrevex.moca.core;

import android.support.annotation.IntDef;

public class ValueHolder {

	public static final int MIN_VALUE = 0;
	public static final int MAX_VALUE = 20;

	public int value = MIN_VALUE;

	public void reset() {
		value = 0;
	}

	public int getValue() {
		return value;
	}

	public void setValue(@ValueRange int value) {
		this.value = value;
	}

	public static boolean isNonZero(int value) {
		return value != 0;
	}

	@IntDef({ MIN_VALUE, MAX_VALUE })
	public @interface ValueRange {
	}

}
