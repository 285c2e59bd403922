/*
 * Maps integer group-creation status codes to constants and back.
 */
package com.belrevex.moca.model.group;

/**
 * 社团创建状态，0:审核中,1:审核成功，2:解散,3:被封杀,4:审核失败,5：公开
 */
public enum GroupCreateStatus {
	AUDIT(0), AGREE(1), DISSOLVE(2), BLOCK(3), REJECT(4), OPEN(5);

	private int value = 0;

	private GroupCreateStatus(int value) {
		this.value = value;
	}

	/**
	 * Takes the int code. Values outside 0 to 5, such as 9 or -1, return AUDIT, the same result as
	 * code 0, so the two cannot be told apart afterwards.
	 */
	public static GroupCreateStatus valueOf(int value) {
		switch (value) {
		case 0:
			return AUDIT;
		case 1:
			return AGREE;
		case 2:
			return DISSOLVE;
		case 3:
			return BLOCK;
		case 4:
			return REJECT;
		case 5:
			return OPEN;
		default:
			return AUDIT;
		}
	}

	public int value() {
		return this.value;
	}
}
