/*
 * Maps integer notice-type codes to constants and back, including code 10 (NETER), which the type
 * comment does not list.
 */
package com.belrevex.moca.model.group;

/**
 * 社团消息分类，1：申请加入自己的社团，2：某成员退出社团，3：自己被踢出社团，4：设置指定人员为管理员，5：管理员权限被撤销，6：邀请加入
 * 社团，7：本社团人员已满，8:社团被审核，9:二次邀请的入社请求
 *
 */
public enum GroupNoticeType {
	APPLY(1), 
	QUIT(2), 
	KICKEDOUT(3), 
	SET_MANAGER(4), 
	REMOVE_MANAGER(5), 
	INVITE(6), 
	FULL(7), 
	GROUP_STATUS(8),
	INVITE_APPLY(9),
	NETER(10);

	private int value = 0;

	private GroupNoticeType(int value) {
		this.value = value;
	}

	/**
	 * Codes 1 to 10 map one to one. Anything else, 0 included, returns FULL, so after conversion
	 * an unknown code looks the same as code 7.
	 */
	public static GroupNoticeType valueOf(int value) {
		switch (value) {
		case 1:
			return APPLY;
		case 2:
			return QUIT;
		case 3:
			return KICKEDOUT;
		case 4:
			return SET_MANAGER;
		case 5:
			return REMOVE_MANAGER;
		case 6:
			return INVITE;
		case 7:
			return FULL;
		case 8:
			return GROUP_STATUS;
		case 9:
			return INVITE_APPLY;
		case 10:
			return NETER;

		default:
			return FULL;
		}
	}

	public int value() {
		return this.value;
	}
}
