/*
 * Handles the first step of phone registration: the user enters a mobile number, confirms it in a
 * dialog, and the screen then either requests an SMS code or goes straight to the code-entry step.
 * A click leads through sendTelCode to showTelephoneDialog, and the dialog's confirm callback uses
 * isSendCaptcha to choose between sendCaptcha and changeFragment. Network work runs as Runnable
 * tasks on the application's executor and reports back to mHandler on the main thread through
 * Message codes. The phone number is shared through the telephone field and registerUserBean. The
 * fragment also logs screen events and listens for connection changes through netStateMediator.
 */
package com.belrevex.moca.view.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.netstate.NetStateListener;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.util.ClickFilter;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.umeng.analytics.MobclickAgent;

public class RegisterTelCodeFragment extends AbstractFragment implements View.OnClickListener,NetStateListener {
	
	/**
	 * Message codes for mHandler. Each background task posts one of these as msg.what, and the
	 * matching case casts msg.obj to the payload type it expects: a Bitmap, an Integer error code
	 * or a String.
	 */
	private static final int GET_PVAIL_SUCCESS=2;
	private static final int GET_PVAIL_ERROR=3;
	
	private static final int MATCH_PVAIL_SUCCESS = 4;
	private static final int MATCH_PVAIL_ERROR = 5;
	
	private static final int SEND_CAPTCHA_SUCCESS = 6;
	private static final int SEND_CAPTCHA_ERROR = 7;
	
	
	private EditText telEditText;
	private EditText telCodEditText;
	private ImageView telCodeImageView;
	private Button refreshButton;
	private Bitmap lastBitmap;
	
	/**
	 * Set from the input box in sendTelCode on the UI thread and read again by SendCaptcha on an
	 * executor thread, so it must be set before the task is submitted.
	 */
	private String telephone;
	private String tel_code;
	
	/**
	 * Carries the entered telephone to the next step through changeFragment. It is created once
	 * per fragment instance, so a second attempt overwrites the same object.
	 */
	private RegisterUserBean registerUserBean = new RegisterUserBean();
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Records a view of this screen with the Umeng analytics agent each time the layout is
		// inflated.
		MobclickAgent.onEvent(loginMainActivity, "register_bitmap_validate");
		return inflater.inflate(R.layout.register_telcode_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		/**
		 * 用戶行爲數據收集,手機註冊頁面出現
		 */
		BehaviorStatistics.getInstance(getActivity()).addRecord(1, EventNames.appearRegisterMobile);
		// Registers for connectivity callbacks, which arrive in onConectionChanged and
		// onGpsChanged.
		netStateMediator.addListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initView(View mainView){
		telEditText=(EditText) mainView.findViewById(R.id.register_tel);
		telCodEditText=(EditText) mainView.findViewById(R.id.register_tel_code);
		telCodeImageView=(ImageView) mainView.findViewById(R.id.register_tel_code_img);
		refreshButton=(Button) mainView.findViewById(R.id.register_tel_refresh);
		
		
		TextView titleTextView=(TextView) mainView.findViewById(R.id.title_bar_centerTextview);
		titleTextView.setText("手机注册");
		// An underline span makes the refresh label read like a link; the feedback label gets the
		// same look through its paint's underline flag.
		SpannableString ss=new SpannableString("刷新");
		ss.setSpan(new UnderlineSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		refreshButton.setText(ss);
		TextView question=(TextView) mainView.findViewById(R.id.feedback_question);
		question.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		
		refreshButton.setOnClickListener(this);
		telCodeImageView.setOnClickListener(this);
		
		mainView.findViewById(R.id.send_register_tel_code).setOnClickListener(this);
	}
	
	private void initData(){
	}

	
	/**
	 * Runs on the main thread that created it and receives the results of the executor tasks.
	 * Because dispatchMessage is overridden, the progress dialog is dismissed for every message
	 * before the switch, whichever case it hits.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(android.os.Message msg){
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case GET_PVAIL_SUCCESS:
				Bitmap msgBitmap=(Bitmap) msg.obj;
				telCodeImageView.setImageBitmap(msgBitmap);
				// The new bitmap is shown first and only then is the previous one recycled, so the
				// ImageView never draws a recycled bitmap and lastBitmap always holds the one on
				// screen.
				if(lastBitmap!=null){
					lastBitmap.recycle();
					lastBitmap=null;
				}
				lastBitmap=msgBitmap;
				break;
			case MATCH_PVAIL_ERROR:
				ToastUtil.showErrorToast((Integer)msg.obj, loginMainActivity);
				break;
			case MATCH_PVAIL_SUCCESS:
				showTelephoneDialog();
				break;
			case GET_PVAIL_ERROR:
				String msgString=(String) msg.obj;
				ToastUtil.showToast(msgString, loginMainActivity);
				// After the toast, the picture is replaced with a bundled error image so that the
				// stale code image is not left on screen.
				telCodeImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.register_pvail_error));
				break;
			case SEND_CAPTCHA_SUCCESS:
				// Moves to the code-entry step first, then toasts the String that SendCaptcha put
				// in msg.obj.
				changeFragment();
				String msgCaptcha = (String) msg.obj;
				ToastUtil.showToast(msgCaptcha, loginMainActivity);
				break;
			case SEND_CAPTCHA_ERROR:
				ToastUtil.showErrorToast((Integer)msg.obj, loginMainActivity);
				break;
			}
		};
	};
	
	/**
	 * 验证码发送
	 */
	private void sendTelCode() {
		// Hides the keyboard, then checks for an empty number before checking its format. Only a
		// number that passes both checks is stored in the bean and confirmed through the dialog.
		hideInputMethod(this);
		telephone=telEditText.getText().toString().trim();
		tel_code=telCodEditText.getText().toString().trim();
		
		if(InputValidator.isEmpty(telephone)){
			ToastUtil.showToast(R.string.verify_telephone_null, loginMainActivity);
		}else if(InputValidator.isValidPhone(loginMainActivity, telephone)){
			registerUserBean.setTelephone(telephone);
			showTelephoneDialog();
		}
	}
	
	/**
	 * 显示手机号码提示
	 */
	private void showTelephoneDialog(){
		if (!StringUtil.isEmpty(telephone)) {
			// Splits the number into 3-4-4 groups for the confirmation dialog; for example,
			// 13812345678 becomes 138-1234-5678. The substrings need at least 11 characters.
			String showTel = new StringBuilder(telephone.substring(0, 3))
					.append("-").append(telephone.substring(3, 7)).append("-")
					.append(telephone.substring(7, 11)).toString();
			MyTipsDialog.showTelephoneTipsDialog(loginMainActivity, showTel,
					new MyTipsDialog.TelephoneClick() {
						@Override
						public void sure() {
							// On confirm, a new code is requested only when isSendCaptcha allows
							// it. Otherwise the flow goes straight to the next step, where the
							// countdown saved from the earlier visit resumes.
							if (!isSendCaptcha()) {
								changeFragment();
							}else{
								sendCaptcha();
							}
						}
					});
		}
	}
	
	/**
	 * Measures whole seconds since CURRENT_TIME, which RegisterTelephoneFragment writes in onStop.
	 * With no stored value, the default clock is read after the left-hand one, giving zero or
	 * less, so a code is allowed. For example, a value stored 30 s ago gives 30, so no new code is
	 * sent; one stored 90 s ago gives 90, so a new one is sent.
	 */
	private boolean isSendCaptcha(){
		long countSeconds = (System.currentTimeMillis() - PreferenceStore.getLong("CURRENT_TIME",System.currentTimeMillis()))/1000;
		return countSeconds > 60 || countSeconds <=0;
	}

	private void sendCaptcha() {
		if (!StringUtil.isEmpty(telephone)) {
			/**
			 * 用戶行爲數據收集,點擊註冊發送驗證碼
			 */
			BehaviorStatistics.getInstance(getActivity()).addRecord(1, EventNames.clickRegisterCaptcha);
			// Shows a wait dialog that mHandler dismisses when SendCaptcha posts its result.
			ProgressDialogHelper.show(this.getResources().getString(R.string.common_wait), loginMainActivity);
			MainApplication.getExecutorService().submit(new SendCaptcha());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_tel_refresh:
			initData();
			break;
		case R.id.register_tel_code_img:
			initData();
			break;
		case R.id.send_register_tel_code:
			// ClickFilter drops rapid repeat taps, so one burst of taps cannot open several
			// dialogs.
			if(!ClickFilter.isFastClick()){
				sendTelCode();
			}
			break;
		default:
			break;
		}
	}
	
	
	private class SendPVail implements Runnable {
		@Override
		public void run() {
			Message message = new Message();
			try {
				userMediator.validatePvc(tel_code);
				message.what = MATCH_PVAIL_SUCCESS;
			} catch (MCException e) {
				e.printStackTrace();
				message.what = MATCH_PVAIL_ERROR;
				message.obj = e.getCode();
			}
			mHandler.sendMessage(message);
		}
	}
	
	private class SendCaptcha implements Runnable{
		@Override
		public void run() {
			Message message = new Message();
			try {
				// Runs on the executor thread. Both the success text and the error code travel to
				// mHandler in msg.obj, which the SEND_CAPTCHA cases cast to String or Integer.
				// RegisterTelephoneFragment passes its resend count where 0 is passed here.
				userMediator.requestCaptcha(telephone, 0, "0");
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
	
	private void changeFragment() {
		// Opens the code-entry step by its tag name and hands over registerUserBean;
		// RegisterTelephoneFragment expects that bean under the argument key "bundle".
		loginMainActivity.createFragment("register_telphone_fragment", true, registerUserBean);
	}

	@Override
	public void onConectionChanged(boolean isConnected) {
		if(isConnected){
			initData();
		}
	}

	@Override
	public void onGpsChanged(boolean opened) {
		
	}

}
