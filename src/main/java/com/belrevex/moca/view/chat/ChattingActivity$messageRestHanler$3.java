package com.belrevex.moca.view.chat;

import android.view.View;

import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.view.common.MyTipsDialog;

class ChattingActivity$messageRestHanler$3 implements View.OnClickListener {
	final ChattingActivity.messageRestHanler outer$1;
	private final ChattingActivity val$activity;
	private final MyTipsDialog val$dialog;
	
	ChattingActivity$messageRestHanler$3 (final ChattingActivity.messageRestHanler outer$1, final ChattingActivity val$activity, final MyTipsDialog val$dialog) {
		this.outer$1 = outer$1;
		this.val$activity = val$activity;
		this.val$dialog = val$dialog;
	}
	
	@Override public void onClick (View v) {
		// Saves "false" as text under sendFlowerTips before dismissing, like the other click
		// handler.
		val$activity.settingMediator.saveSetting(PrefKeys.sendFlowerTips, String.valueOf(false));
		val$dialog.dismiss();
	}
}
