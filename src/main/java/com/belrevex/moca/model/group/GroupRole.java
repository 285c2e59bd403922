/*
 * Maps integer member-role codes to constants and back.
 */
package com.belrevex.moca.model.group;

/**
 * 用户在社团中的角色，0:普通成员,1:管理员,2:创建者,3:访客
 */
public enum GroupRole {
	MEMBER(0), MANAGER(1), MASTER(2),VISITOR(3);

	private int value = 0;

	private GroupRole(int value) {
		this.value = value;
	}

	/**
	 * Takes the int code. Values other than 1 to 3, such as 4 or -1, yield MEMBER, the same result
	 * as code 0.
	 */
	public static GroupRole valueOf(int value) {
		switch (value) {
		case 0:
			return MEMBER;
		case 1:
			return MANAGER;
		case 2:
			return MASTER;
		case 3:
			return VISITOR;
		default:
			return MEMBER;
		}
	}

	public int value() {
		return this.value;
	}
}
