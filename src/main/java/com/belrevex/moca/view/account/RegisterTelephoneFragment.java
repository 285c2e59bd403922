/*
 * Handles the second step of phone registration. It shows the number received in its arguments,
 * runs a 60-second resend countdown on timeButton, and checks the entered code and password before
 * moving on to the profile step. sendValidate checks the input, stores the code and password in
 * registerUserBean and submits ValidateRunnable; a resend tap submits SendCaptcha. Both tasks run
 * on the application's executor and report to mHandler, which shows toasts or calls
 * changeFragment. onStop saves the remaining seconds and the time to PreferenceStore, and onResume
 * rebuilds the countdown from them, so leaving and returning does not restart the minute.
 */
package com.belrevex.moca.view.account;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.util.ClickFilter;
import com.umeng.analytics.MobclickAgent;

public class RegisterTelephoneFragment extends AbstractFragment implements View.OnClickListener {
	public static final String TAG="RegisterTelephoneActivity";
	
	private EditText captchaEditText;
	private EditText passwordEditText;
	private Button sendButton;
	private TextView telephoneTextView;
	private ColorStateList csl;
	private TimeCount timeCount;
	private Button timeButton;
    /**
     * Message codes for mHandler. The two validation codes close the wait dialog and re-enable
     * sendButton; the two send codes do neither, because resends show no dialog.
     */
    private static final int VALIDATE_CAPTCHA_SUCCESS = 1;
    
    private static final int VALIDATE_CAPTCHA_FAILURE = -1;
    
    private static final int SEND_CAPTCHA_SUCCESS = 2;
	
	private static final int SEND_CAPTCHA_ERROR = 3;
	
	/**
	 * Filled from the fragment arguments in initData. It stays null if no bean was passed, and
	 * sendCaptcha then does nothing.
	 */
	private RegisterUserBean registerUserBean;
	/**
	 * Counts resend taps on this fragment instance and is passed to requestCaptcha with each
	 * resend. It starts again from 0 for each new fragment.
	 */
	private int resendCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		MobclickAgent.onEvent(loginMainActivity, "register_telphone_validate");
		return inflater.inflate(R.layout.register_telephone_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}
	
	private void initView(View mainView){
		captchaEditText = (EditText) mainView.findViewById(R.id.register_tel_code);
		passwordEditText = (EditText) mainView.findViewById(R.id.register_password);
		timeButton = (Button) mainView.findViewById(R.id.register_tel_refresh);
		telephoneTextView=(TextView) mainView.findViewById(R.id.Register_top_txt);
		TextView titleTextView=(TextView) mainView.findViewById(R.id.title_bar_centerTextview);
		titleTextView.setText("手机注册");
		TextView question=(TextView) mainView.findViewById(R.id.feedback_question);
		question.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		sendButton=(Button) mainView.findViewById(R.id.send_register_telephone);
		sendButton.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		// initData must run after telephoneTextView is found, because it writes the phone number
		// into that view.
		initData();
		csl = loginMainActivity.getResources().getColorStateList(R.color.send_captcha_button_color);
	}
	
	private void initData(){
		Bundle bundle=this.getArguments();
		if(bundle!=null){
			registerUserBean=(RegisterUserBean) bundle.getSerializable("bundle");
			if(registerUserBean!=null){
				telephoneTextView.setText("请查看手机"+registerUserBean.getTelephone()+"收到的验证码");
			}
		}
	
	}
	
	@Override
	public void onResume() {
		// Restores the countdown from the values onStop saved: COUNT_TIME holds the seconds left
		// on the button and CURRENT_TIME the moment they were saved. For example, 40 s left and a
		// return 15 s later gives 40000 - 15000 = 25000 ms. With no saved count, the default of 60
		// starts a full minute.
		long time = PreferenceStore.getLong("COUNT_TIME", 60);
		long currentTime = System.currentTimeMillis();
		long currentOffTime = PreferenceStore.getLong("CURRENT_TIME",currentTime);
		long offTime = currentTime - currentOffTime;

		if (time < 60) {
			// If the user was away longer than the saved seconds, the length is zero or negative,
			// and CountDownTimer then calls onFinish at once, which re-enables the button.
			timeCount = new TimeCount(time * 1000 - offTime, 1000, timeButton);
		} else {
			timeCount = new TimeCount(60000, 1000, timeButton);
		}
		timeCount.start();
		super.onResume();
	}
	
	@Override
	public void onStop() {
		// Saves the stop time and the seconds still shown on the button before cancelling.
		// RegisterTelCodeFragment.isSendCaptcha also reads CURRENT_TIME to decide whether a new
		// code may be requested.
		PreferenceStore.putLong("CURRENT_TIME",System.currentTimeMillis());
		PreferenceStore.putLong("COUNT_TIME", timeCount.getTimeNum());
		timeCount.cancel();
		super.onStop();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_tel_refresh:// 重新发送
			BehaviorStatistics.getInstance(getActivity()).addRecord(1, EventNames.clickRegisterCaptcha);
			if (!ClickFilter.isFastClick()) {
				// The counter is raised before SendCaptcha runs, so the first resend passes 1. The
				// countdown restarts at a full minute at the same moment the request is submitted.
				resendCount++;
				hideInputMethod(this);
				timeCount = new TimeCount(60000, 1000, timeButton);
				timeCount.start();
				sendCaptcha();
			}
			break;
		case R.id.send_register_telephone:
			if(!ClickFilter.isFastClick()){
				/**
				 * 用戶行爲數據收集
				 */
				BehaviorStatistics.getInstance(getActivity()).addRecord(1, EventNames.clickRegisterNext);
				sendValidate();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 验证
	 */
	private void sendValidate(){
		hideInputMethod(this);
		String captchaString = captchaEditText.getText().toString().trim();
		String password =passwordEditText.getText().toString().trim();
		// The checks run in order and stop at the first failure, each with its own toast: an empty
		// code, a code that is not exactly four digits (such as "123" or "12a4"), an empty
		// password, or a password outside 6 to 18 characters.
		if(StringUtil.isEmpty(captchaString)){
			ToastUtil.showToast("验证码为空", loginMainActivity);
			return;
		}else if(!(captchaString.trim().length()==4&&StringUtil.isDigits(captchaString.trim()))){
			ToastUtil.showToast("验证码四位长度数字", loginMainActivity);
			return;
		}else if(StringUtil.isEmpty(password)){
			ToastUtil.showToast("密码为空", loginMainActivity);
			return;
		}else if(!InputValidator.isLengthInRange(password, 6, 18)){
			ToastUtil.showToast("密码长度须为6-18位", getActivity());
			return;
		}else{
			registerUserBean.setCaptcha(captchaString);//验证码
			registerUserBean.setPassword(password);//密码
			ProgressDialogHelper.show(loginMainActivity.getString(R.string.common_wait), loginMainActivity);
			// mHandler makes the button clickable again after handling the validation result.
			sendButton.setClickable(false);
			// ValidateRunnable only verifies the phone and code with the server; the password
			// stays in registerUserBean for the next step.
			MainApplication.getExecutorService().submit(new ValidateRunnable());
		}
	}
	
	private void sendCaptcha() {
		if (registerUserBean != null) {
			MainApplication.getExecutorService().submit(new SendCaptcha());
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only validation results close the wait dialog; resend results leave it as it is.
			boolean validateResult = msg.what == VALIDATE_CAPTCHA_SUCCESS || msg.what == VALIDATE_CAPTCHA_FAILURE;
			if (validateResult) {
				ProgressDialogHelper.dismiss();
			}
			switch (msg.what) {
			case VALIDATE_CAPTCHA_SUCCESS:
				changeFragment(registerUserBean);
				break;
			case VALIDATE_CAPTCHA_FAILURE:
				// Validation failures carry the error code in arg1, while send failures carry it
				// in obj as an Integer.
				ToastUtil.showErrorToast(msg.arg1, loginMainActivity);
				break;
			case SEND_CAPTCHA_SUCCESS:
				String msgCaptcha = (String) msg.obj;
				ToastUtil.showToast(msgCaptcha, loginMainActivity);
				break;
			case SEND_CAPTCHA_ERROR:
				ToastUtil.showErrorToast((Integer)msg.obj, loginMainActivity);
				break;
			default:
				break;
			}
			// Runs only for validation results, not for resend results.
			if (validateResult) {
				sendButton.setClickable(true);
			}
		}
	};
	
	private void changeFragment(RegisterUserBean bean) {
		// Opens the profile step by tag and hands on the bean, which now holds the telephone, code
		// and password.
		loginMainActivity.createFragment("register_profile_fragment", true, bean);
	}
	
	private class ValidateRunnable implements Runnable {
		@Override
		public void run() {
			Message message = new Message();
			try {
				userMediator.verifyCaptcha(registerUserBean.getTelephone(),
						registerUserBean.getCaptcha());
				message.what = VALIDATE_CAPTCHA_SUCCESS;
			} catch (MCException e) {
				e.printStackTrace();
				message.what = VALIDATE_CAPTCHA_FAILURE;
				message.arg1 = e.getCode();
			}
			mHandler.sendMessage(message);
		}
	}
	
	private class SendCaptcha implements Runnable {
		@Override
		public void run() {
			Message message = new Message();
			try {
				// resendCount is read when the task runs on the executor thread, not when the task
				// was submitted.
				userMediator.requestCaptcha(registerUserBean.getTelephone(), resendCount, "0");
				message.what = SEND_CAPTCHA_SUCCESS;
				message.obj = "验证码发送成功";
			} catch (MCException e) {
				e.printStackTrace();
				message.what = SEND_CAPTCHA_ERROR;
				message.obj = e.getCode();
			}
			mHandler.sendMessage(message);
		}
	}
}
