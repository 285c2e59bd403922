package com.belrevex.moca.view.chat;

import android.os.Message;

import com.belrevex.moca.core.LogUtil;

class ChattingActivity$MyHandler$1 implements Runnable {
	final ChattingActivity.MyHandler outer$1;
	private final ChattingActivity val$activity;
	
	ChattingActivity$MyHandler$1 (final ChattingActivity.MyHandler outer$1, final ChattingActivity val$activity) {
		this.outer$1 = outer$1;
		this.val$activity = val$activity;
	}
	
	/**
	 * Blocks its thread for 5000 ms before hiding the banner, so it must never run on the UI
	 * thread.
	 */
	@Override public void run () {
		LogUtil.error(this.getClass(), "横幅显示!");
		Message m = new Message();
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			// On interrupt the sleep is cut short and the banner is hidden early.
			e.printStackTrace();
		}
		// If there is no activity after the wait, nothing is hidden.
		if (val$activity == null) {
			return;
		}
		val$activity.runOnUiThread(new ChattingActivity$MyHandler$1$1(this, val$activity));
	}
}
