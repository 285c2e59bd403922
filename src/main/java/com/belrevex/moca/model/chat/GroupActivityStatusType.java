/*
 * Maps the integer codes 0, 1 and 2 to activity invite states and back. valueOf turns any other
 * code into GS_NORMAL; for example, valueOf(5) gives GS_NORMAL.
 */
package com.belrevex.moca.model.chat;

/**
 * 群活动（邀请）状态
 *
 */
public enum GroupActivityStatusType {
	/**
	 * 0 普通状态
	 * 1 已报名
	 * 2 自己发布
	 */
	GS_NORMAL(0), GS_HAS_APPLY(1), GS_MINE_PUBLISH(2);

	private int value = -1;

	private GroupActivityStatusType(int v) {
		this.value = v;
	}

	public static GroupActivityStatusType valueOf(int v) {
		switch (v) {
		case 0:
			return GS_NORMAL;
		case 1:
			return GS_HAS_APPLY;
		case 2:
			return GS_MINE_PUBLISH;
		default:
			return GS_NORMAL;
		}
	}

	public int value() {
		return this.value;
	}

}
