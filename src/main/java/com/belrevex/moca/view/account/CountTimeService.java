/*
 * Runs a countdown as a started service. Each start cancels any running timer and begins a new one
 * of `totalTime` ms with 1-second ticks. Every tick, and the finish, sends a broadcast carrying
 * the remaining whole seconds as "time" and the stored phone number. The broadcast action is
 * chosen from `mType`. The phone number, type and duration are static, so a `setValue` call on any
 * instance changes what the next broadcast carries.
 */
package com.belrevex.moca.view.account;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.widget.Button;

/**
 * 倒计时服务
 */
public class CountTimeService extends Service {

	/**
	 * 60 × 1000 = 60,000 ms, a one-minute countdown.
	 */
	private static final int TOTAL_COUNT_TIME = 60 * 1000;

	public static final String TIME_CHANGED_ACTION = "TIME_CHANGED_ACTION";
	public static final String TIME_CHANGED_ACTION_REGISTER = "TIME_CHANGED_ACTION_REGISTER";
	public static final String TIME_CHANGED_ACTION_FINDTPWD = "TIME_CHANGED_ACTION_FINDTPWD";
	public static final String TIME_CHANGED_ACTION_BIND_PHONE = "TIME_CHANGED_ACTION_BIND_PHONE";

	/**
	 * Static, so `setTotalTime` takes effect at the next `onStartCommand`, not on a timer already
	 * running.
	 */
	private static int totalTime = TOTAL_COUNT_TIME;
	private static Context mContext;
	private static String mPhoneNum;
	/**
	 * Must equal one of the three action constants to give the broadcast an action.
	 */
	private static String mType; // 倒计时触发动作 register, bind_phone, resetPwd
	private TimeCount timeCount;

	public void setValue(Context context, String phoneNum) {
		mContext = context;
		mPhoneNum = phoneNum;
	}
	public void setValue(String type, String phoneNum) {
		mType = type;
		mPhoneNum = phoneNum;
	}

	public static void setTotalTime(int totalTime) {
		CountTimeService.totalTime = totalTime;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancelling first keeps a single timer running when the service is started again
		// mid-count.
		if (timeCount != null) {
			timeCount.cancel();
		}
		timeCount = new TimeCount(totalTime, 1000);
		timeCount.start();
		// `START_STICKY` lets the system restart the service after it is killed. `onStartCommand`
		// never reads the intent, so a null intent on restart does no harm here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public TimeCount(long millisInFuture, long countDownInterval, Button btn) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// -1 / 1000 is 0 in long division, so the finish broadcast carries "0", the same as
			// the last seconds of counting.
			sendTimeChangedBroadcast(-1);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// For example, 59,400 ms left is sent as "59".
			sendTimeChangedBroadcast(millisUntilFinished);
		}

		private void sendTimeChangedBroadcast(long millisUntilFinished) {
			Bundle bundle = new Bundle();
			bundle.putString("time", millisUntilFinished / 1000 + "");
			bundle.putString("phoneNum", mPhoneNum);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			// If `mType` matches none of the constants, the intent is sent without an action.
			if(TIME_CHANGED_ACTION_REGISTER.equals(mType)) {
				intent.setAction(TIME_CHANGED_ACTION_REGISTER);
			}else if(TIME_CHANGED_ACTION_FINDTPWD.equals(mType)) {
				intent.setAction(TIME_CHANGED_ACTION_FINDTPWD);
			}else if(TIME_CHANGED_ACTION_BIND_PHONE.equals(mType)) {
				intent.setAction(TIME_CHANGED_ACTION_BIND_PHONE);
			}
			sendBroadcast(intent);
		}
	}
}
