/*
 * Message kinds with the integer code each one is stored and sent as; valueOf(int) turns a code
 * back into a constant.
 */
package com.belrevex.moca.model.chat;

/**
 * 消息类型及其数值
 */
public enum MessageType {

	NORMAL_MESSAGE(0),//  普通文本消息             (0),
	FLOWER_MESSAGE(1),//  花消息                              (1),
	IMAGE_MESSAGE(2),//   图片消息                      (2),
	AUDIO_MESSAGE(3),//   语音消息                      (3),
	VIDEO_MESSAGE(4),//   视频消息                       (4),
	SENDBOX_MESSAGE(5), //  收件箱                        (5),
	RECEIVE_MESSAGE(6),//  发件箱                        (6),
	LOCATION_MESSAGE(7),// 定位消息                      (7),
	/**
	 * Declaration order differs from code order (10 before 9, 8 further down), so ordinal() and
	 * value() disagree and only value() gives the code.
	 */
	GROUP_ACT_MESSAGE(10), //群受欢迎  (10)
	GROUP_ACTIVITY_MESSAGE(9),//群活动消息 (9)
	LOVE_MESSAGE(11),//爱心消息 群受欢迎促发                   (11)
	GROUP_SYSTEM_MESSAGE(8),//群组添加删除消息,不前台显示    (8)
	THANKS_MESSAGE(15),//感谢消息 (15)
	GROUP_FLOWER_MESSAGE(12),//群花 即群消息中增加的花消息  	 (12)
	GROUP_TOP_SELLING_MESSAGE(13); //排行消息			       (13)

 ;

	/**
	 * The initial -1 is always replaced by the constructor argument.
	 */
	private int value = -1;

	private MessageType(int value) {
		this.value = value;
	}

	/**
	 * Overloads the generated valueOf(String). Code 14, negatives and any other unlisted number
	 * fall back to NORMAL_MESSAGE instead of failing.
	 */
	public static MessageType valueOf(int type) {
		switch (type) {
		case 0:
			return NORMAL_MESSAGE;
		case 1:
			return FLOWER_MESSAGE;
		case 2:
			return IMAGE_MESSAGE;
		case 3:
			return AUDIO_MESSAGE;
		case 4:
			return VIDEO_MESSAGE;
		case 5:
			return SENDBOX_MESSAGE;
		case 6:
			return RECEIVE_MESSAGE;
		case 7:
			return LOCATION_MESSAGE;
		case 8:
			return GROUP_SYSTEM_MESSAGE;
		case 9:
			return GROUP_ACTIVITY_MESSAGE;
		case 10:
			return GROUP_ACT_MESSAGE;
		case 11:
			return LOVE_MESSAGE;
		case 12:
			return GROUP_FLOWER_MESSAGE;
		case 13:
			return GROUP_TOP_SELLING_MESSAGE;
		case 15:
			return THANKS_MESSAGE;
		default:
			return NORMAL_MESSAGE;
		
		}
	}

	public int value() {
		return this.value;
	}

}
