package com.belrevex.moca.view.chat;

class ChattingActivity$MyHandler$1$1 implements Runnable {
	final ChattingActivity$MyHandler$1 outer$1;
	private final ChattingActivity val$activity;
	
	ChattingActivity$MyHandler$1$1 (final ChattingActivity$MyHandler$1 outer$1, final ChattingActivity val$activity) {
		this.outer$1 = outer$1;
		this.val$activity = val$activity;
	}
	
	@Override public void run () {
		// Posted via runOnUiThread so that hiding the banner touches views only on the main
		// thread.
		val$activity.bannerItemhide();
	}
}
