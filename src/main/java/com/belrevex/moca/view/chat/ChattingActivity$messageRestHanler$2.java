package com.belrevex.moca.view.chat;

import com.belrevex.moca.core.RewardPopup;

class ChattingActivity$messageRestHanler$2 implements Runnable {
	final ChattingActivity.messageRestHanler outer$1;
	private final int val$luckyFNum;
	private final ChattingActivity val$activity;
	private final String val$showTipContent;
	
	ChattingActivity$messageRestHanler$2 (final ChattingActivity.messageRestHanler outer$1, final int val$luckyFNum, final ChattingActivity val$activity, final String val$showTipContent) {
		this.outer$1 = outer$1;
		this.val$luckyFNum = val$luckyFNum;
		this.val$activity = val$activity;
		this.val$showTipContent = val$showTipContent;
	}
	
	/**
	 * Uses the static ChattingActivity.groupAlertTv as the anchor, so that field must be set
	 * before this runs.
	 */
	@Override public void run () {
		// The reward popup appears only when val$luckyFNum is non-zero. Zero shows nothing.
		if (val$luckyFNum != 0 && val$luckyFNum != 0) {
			RewardPopup.show(val$activity, ChattingActivity.groupAlertTv, val$showTipContent, true);
		}
	}
}
