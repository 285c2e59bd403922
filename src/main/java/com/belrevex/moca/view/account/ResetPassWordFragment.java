/*
 * Lets a user reset a forgotten password. One button requests an SMS code for the entered number
 * and starts a 60-second countdown on itself; the other checks all fields and asks the server to
 * reset the password. Each request runs on its own Thread and reports to mHandler, which dismisses
 * the wait dialog, shows the outcome and leaves the screen after a successful reset. The countdown
 * is saved in onStop and restored in onResume through PreferenceStore keys that are separate from
 * the registration ones.
 */
package com.belrevex.moca.view.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.util.ClickFilter;

/**
 * 重置密码页面
 */
public class ResetPassWordFragment extends AbstractFragment implements View.OnClickListener {

	private EditText telEditText, passwordEditText, codeEditText;
	private Button codeButton, submitButton;
	private String telNumber;

	private TimeCount timeCount;

	/**
	 * Message codes for mHandler. MSG_PASSWORD_RESET_ERROR is also posted when sending the code
	 * fails, with the exception message as obj.
	 */
	private static final int MSG_CAPTCHA_SUCCESS = 2;
	
	private static final int MSG_PASSWORD_RESET_SUCCESS = 1;
	
	private static final int MSG_PASSWORD_RESET_ERROR = -1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the wait dialog for every message, including code-sent results, which were
			// started without one.
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case MSG_CAPTCHA_SUCCESS:
				ToastUtil.showToast("验证码发送成功", loginMainActivity);
				break;
			case MSG_PASSWORD_RESET_SUCCESS:
				ToastUtil.showToast("密码重置成功", loginMainActivity);
				// After a successful reset, the activity's back handling leaves this screen.
				loginMainActivity.onClickBack(null);
				break;
			case MSG_PASSWORD_RESET_ERROR:
				// Shows the exception message when there is one; otherwise it shows a generic
				// failure text.
				ToastUtil.showToast(msg.obj != null ? msg.obj.toString() : "操作失败", loginMainActivity);
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_reset_password, container, false);
		telEditText = (EditText) contentView.findViewById(R.id.reset_tel_edittext);
		passwordEditText = (EditText) contentView.findViewById(R.id.reset_passworid_edittext);
		codeEditText = (EditText) contentView.findViewById(R.id.reset_code_edittext);
		codeButton = (Button) contentView.findViewById(R.id.reset_code_button);
		// userMediator is looked up by name here, before any click can start a thread that uses
		// it.
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
		submitButton = (Button) contentView.findViewById(R.id.reset_password_finish_button);
		TextView titleTextView=(TextView) contentView.findViewById(R.id.title_bar_centerTextview);
		titleTextView.setText("找回密码");
		submitButton.setOnClickListener(this);
		codeButton.setOnClickListener(this); 
		BehaviorStatistics.getInstance(getActivity()).addRecord(1, EventNames.appearRetrieve);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		String telString;
		switch (v.getId()) {
		case R.id.reset_code_button:
			if(!ClickFilter.isFastClick()){
				telNumber = telEditText.getText().toString();
				if(InputValidator.isEmpty(telNumber)){
					ToastUtil.showToast(R.string.verify_telephone,getActivity());
				}else if (!InputValidator.isValidPhone(telNumber)) {
					ToastUtil.showToast(R.string.verify_telephone,getActivity());
				}else{
					// The countdown starts before the request goes out, so the button is disabled
					// even if the send later fails.
					timeCount = new TimeCount(60000,
							1000, codeButton);
					timeCount.start();
					// The request runs on a new background thread and reports back only through
					// mHandler.
					new Thread() {
						public void run() {
							try {
								userMediator.sendCaptcha(telNumber);
								mHandler.sendEmptyMessage(MSG_CAPTCHA_SUCCESS);
							} catch (Exception e) {
								e.printStackTrace();
								mHandler.sendMessage(mHandler.obtainMessage(MSG_PASSWORD_RESET_ERROR,e.getMessage()));
							}
						}
					}.start();
				}
			}
			break;
		case R.id.reset_password_finish_button:
			if(!ClickFilter.isFastClick()){
				telNumber = telEditText.getText().toString().trim();
				final String password = passwordEditText.getText().toString().trim();
				final String code = codeEditText.getText().toString().trim();
				// The checks stop at the first failure: any empty field, then a code that is not
				// four characters, then a password outside 6 to 18 characters, and finally the
				// phone format.
				if (InputValidator.isEmpty(telNumber)
						|| InputValidator.isEmpty(code)
						|| InputValidator.isEmpty(password)) {
					ToastUtil.showToast(R.string.verify_empty, getActivity());
					break;
				}
				if(code.length()!=4){
					ToastUtil.showToast(R.string.verify_code_error, getActivity());
					break;
				}
				if (!InputValidator.isLengthInRange(password, 6, 18)) {
					ToastUtil.showToast("密码长度须为6-18位", getActivity());
					break;
				}
				if (InputValidator.isValidPhone(getActivity(), telNumber)) {
					telString = this.getString(R.string.common_wait);
					ProgressDialogHelper.show(telString, getActivity());
					// Stops the resend countdown once a reset is submitted. timeCount is set by
					// onResume, and cancel does not call onFinish, so the button keeps its current
					// state.
					timeCount.cancel();
					new Thread() {
						public void run() {
							try {
								
								userMediator.resetPassword(telNumber,password, code);
								
								mHandler.sendEmptyMessage(MSG_PASSWORD_RESET_SUCCESS);
								
							} catch (MCException e) {
								e.printStackTrace();
								mHandler.sendMessage(mHandler.obtainMessage(MSG_PASSWORD_RESET_ERROR,e.getMessage()));
							}
						}
					}.start();
				}
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Performs the same restore as registration, but under the _REST keys, so the two
		// countdowns never share state. A saved count below 60 resumes the remainder; otherwise
		// the timer is created but not started, which leaves the button usable.
		long time = PreferenceStore.getLong("COUNT_TIME_REST",60);
		long currentTime = System.currentTimeMillis();
		long currentOffTime = PreferenceStore.getLong("CURRENT_TIME_REST", currentTime);
		long offTime = currentTime - currentOffTime;

		if (time < 60) {
			timeCount = new TimeCount(time * 1000 - offTime, 1000, codeButton);
			timeCount.start();
		} else {
			timeCount = new TimeCount(60000, 1000, codeButton);
		}
		super.onResume();
	}
	
	@Override
	public void onStop() {
		PreferenceStore.putLong("CURRENT_TIME_REST", System.currentTimeMillis());
		// The seconds are parsed from the button label. If the label holds no number, getTimeNum
		// returns 60, and the next onResume leaves the timer unstarted.
		PreferenceStore.putLong("COUNT_TIME_REST", timeCount.getTimeNum());
		timeCount.cancel();
		super.onStop();
	}
	
	/**
	 * Finishes the whole host activity, not only this fragment.
	 */
	public void onClickBack(View view) {
		this.getActivity().finish();
	}
}
