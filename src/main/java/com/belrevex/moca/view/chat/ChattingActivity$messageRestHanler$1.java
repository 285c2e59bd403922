package com.belrevex.moca.view.chat;

import android.view.View;

import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.view.common.MyTipsDialog;

class ChattingActivity$messageRestHanler$1 implements View.OnClickListener {
	final ChattingActivity.messageRestHanler outer$1;
	private final ChattingActivity val$activity;
	private final MyTipsDialog val$dialog;
	
	ChattingActivity$messageRestHanler$1 (final ChattingActivity.messageRestHanler outer$1, final ChattingActivity val$activity, final MyTipsDialog val$dialog) {
		this.outer$1 = outer$1;
		this.val$activity = val$activity;
		this.val$dialog = val$dialog;
	}
	
	@Override public void onClick (View v) {
		// Stores the flag as the string "false", so readers must compare text, not a boolean.
		val$activity.settingMediator.saveSetting(PrefKeys.sendFlowerTips, String.valueOf(false));
		// The setting is saved before the dialog closes.
		val$dialog.dismiss();
	}
}
