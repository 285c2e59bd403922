/*
 * Integer codes for timeline actions in separate ranges: 0–4 for item add-ons, 16–18 for comment
 * operations, and 32–33 for flower and greeting actions.
 */
package com.belrevex.moca.view.timeline;

public class OperationType {
	public static final int ADDON_NONE = 0;   //无附加操作
	public static final int ADDON_PRAISE = 1;    // 赞一个
	
	public static final int ADDON_FLOWER = 2;     //送朵花
	
	public static final int ADDON_COMMENT = 3; //评论操作
	
	public static final int ADDON_DELETE = 4; //删除操作
	
	public static final int COMMENT_CANCEL = 16; //取消评论操作
	
	public static final int COMMENT_DELETE = 17; //删除评论操作
	
	public static final int COMMENT_REPLY = 18;   //回复评论操作
	

	public static final int SAY_FLOWER = 32; //送花
	public static final int SAY_HI = 33; //打招呼
}
