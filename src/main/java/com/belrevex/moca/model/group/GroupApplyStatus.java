/*
 * Maps integer application-status codes to constants and back.
 */
package com.belrevex.moca.model.group;

/**
 * 社团申请状态，0:未处理，1:同意，2:拒绝
 */
public enum GroupApplyStatus {
	APPLY_DISPOSE(0), APPLY_AGREE(1), APPLY_REJECT(2);

	private int value = 0;

	private GroupApplyStatus(int value) {
		this.value = value;
	}

	/**
	 * Unlike the built-in valueOf(String), this takes the int code. Any value other than 1 or 2,
	 * such as 7, yields APPLY_DISPOSE.
	 */
	public static GroupApplyStatus valueOf(int value) {
		switch (value) {
		case 0:
			return APPLY_DISPOSE;
		case 1:
			return APPLY_AGREE;
		case 2:
			return APPLY_REJECT;
		default:
			return APPLY_DISPOSE;
		}
	}

	public int value() {
		return this.value;
	}
}
