/*
 * Drives a code-request button from Android's CountDownTimer. Each tick disables the button and
 * shows the whole seconds left with a resend suffix, and finishing restores the get-code text and
 * re-enables it. getTimeNum reads the seconds back from the label so that fragments can save the
 * countdown across onStop and onResume.
 */
package com.belrevex.moca.view.account;

import android.os.CountDownTimer;
import android.widget.Button;

import com.belrevex.moca.R;

public class TimeCount extends CountDownTimer {
	private Button mbtnGetCaptcha;
	public TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
	}
	
	public TimeCount(long millisInFuture, long countDownInterval, Button btnGetCaptcha) {
		super(millisInFuture, countDownInterval);
		this.mbtnGetCaptcha = btnGetCaptcha;
	}
	
	@Override
	public void onFinish() {// 计时完毕时触发
		mbtnGetCaptcha.setText(R.string.user_getcaptcha);
		mbtnGetCaptcha.setClickable(true);
		mbtnGetCaptcha.setEnabled(true);
	}
	
	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		mbtnGetCaptcha.setClickable(false);
		mbtnGetCaptcha.setEnabled(false);
		// Integer division drops the fraction; for example, 59400 ms shows as 59.
		mbtnGetCaptcha.setText(millisUntilFinished / 1000 + "秒后重发");
	}
	
	public long getTimeNum() {
		String string = mbtnGetCaptcha.getText().toString();
		// Drops the four-character suffix set in onTick, so "59秒后重发" leaves "59". A label that
		// does not parse falls back to 60.
		String subString = string.substring(0, string.length() - 4);
		long time = 60;
		try {
			time = Long.parseLong(subString);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return time;
	}
}
