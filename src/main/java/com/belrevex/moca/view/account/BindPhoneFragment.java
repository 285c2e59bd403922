/*
 * Binds a phone number to a third-party login using an SMS captcha and a new password. The
 * get-code button starts a 60-second TimeCount and sends SendCaptchaRunnable, and the next button
 * checks the inputs and sends BindPhoneRunnable; both run on the app executor and post to
 * mHandler. On a successful bind, the handler saves the phone and password into the shared
 * RegisterUserBean and routes by the returned status to profile registration, account selection or
 * MainActivity. onStop saves the countdown state in PreferenceStore and onResume restores it, so
 * the cooldown continues after the user leaves the screen.
 */
package com.belrevex.moca.view.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.model.user.AccountInfo;
import com.belrevex.moca.util.ClickFilter;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.umeng.ConversationActivity;

import java.util.ArrayList;

public class BindPhoneFragment extends AbstractFragment implements
		OnClickListener {

	private ImageView avatarImageView;
	private EditText phoneEditText;
	private EditText validateEditText;
	private Button getValidateButton;
	private EditText passwordEditText;
	private Button nextButton;

	/**
	 * These message.what codes tell mHandler which request a result belongs to.
	 */
	private static final int LOGIN_CAPTCHA = 1;
	private static final int BIND_PHONE = 3;
	private static final int VALIDATE_CAPTCHA = 2;
	/**
	 * Starts at 0 for each fragment instance; it is passed to sendCaptcha and goes up by one only
	 * after a send succeeds.
	 */
	private int resendCount;
	private TimeCount timeCount;
	private TextView feedbackTextView;

	private String from;
	private String authID;
	private String openID;
	private String avatarUrl;
	private String telephone;
	private String password;
	private String validateCode;

	/**
	 * The bean shared along the flow: read in initValue, given the phone and password after a
	 * successful bind, then passed to the next fragment.
	 */
	private RegisterUserBean userBean;
	private RegisterUserInfo mRegisterUserInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View bindPhoneLayout = inflater.inflate(
				R.layout.bind_phonenum_activity, container, false);
		// Records an appearance event for this screen each time its view is created.
		BehaviorStatistics.getInstance(getActivity()).addRecord(1,
				EventNames.appearLoginBinding);
		initValue();
		initView(bindPhoneLayout);
		return bindPhoneLayout;
	}

	private void initValue() {
		Bundle mBundle = this.getArguments();
		if (mBundle != null) {
			userBean = (RegisterUserBean) mBundle.getSerializable("bundle");
		}
		if (userBean != null) {
			from = userBean.getFrom();
			authID = userBean.getAuthID();
			openID = userBean.getOpenId();
			avatarUrl = userBean.getAvatarUrl();
		}
	}

	private void initView(View view) {
		avatarImageView = (ImageView) view.findViewById(R.id.image_head);
		phoneEditText = (EditText) view.findViewById(R.id.phone_edittext);
		validateEditText = (EditText) view.findViewById(R.id.validate_edittext);
		getValidateButton = (Button) view
				.findViewById(R.id.get_validate_button);
		getValidateButton.setOnClickListener(this);
		passwordEditText = (EditText) view.findViewById(R.id.password_edittext);
		nextButton = (Button) view.findViewById(R.id.next_button);
		nextButton.setOnClickListener(this);
		feedbackTextView = ((TextView) view.findViewById(R.id.feedback_textview));
		String underLineString = "<u>遇到问题？</u>";
		Spanned content = Html.fromHtml(underLineString);
		feedbackTextView.setText(content);
		feedbackTextView.setOnClickListener(this);
		avatarImageView.setTag(avatarUrl);
		ImageManager.getInstance().displayImageAt(avatarUrl, avatarImageView,
				R.drawable.avatar_default);

		// Only for "qq" or "weibo" logins is the prompt replaced with a new-device security
		// message; any other value keeps the layout's text.
		if ("qq".equals(from) || "weibo".equals(from)) {
			TextView contentShow = (TextView) (view
					.findViewById(R.id.bind_content_show));
			contentShow.setText("正在使用新设备，为了账号安全，请绑定手机号，绑定之后可以通过手机号登录");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_textview:
			onClickFeedBack();
			break;
		case R.id.next_button:
			onClickNext();
			break;
		case R.id.get_validate_button:
			getValidateCode();
			break;
		}
	}

	private void onClickBindAccountAbroad() {
		userBean.setAbroadFrom("from_bind");
		loginMainActivity.createFragment("register_abroad_fragment", true,
				userBean);
	}

	private void getValidateCode() {
		if (ClickFilter.isFastClick()) { // 防止重复提交
			return;
		}
		// Stored in the field because SendCaptchaRunnable reads telephone later, on the executor
		// thread.
		telephone = phoneEditText.getText().toString();
		if (InputValidator.isBlank(telephone)) {
			ToastUtil.showToast(R.string.verify_telephone_null,
					loginMainActivity);
		} else if (InputValidator.isValidPhone(loginMainActivity, telephone)) {
			// The countdown starts before the request is sent; mHandler cancels it if the send
			// fails.
			timeCount = new TimeCount(60 * 1000, 1000, getValidateButton);
			timeCount.start();
			ProgressDialogHelper.show(getString(R.string.common_wait),
					loginMainActivity);
			MainApplication.getExecutor().submit(new SendCaptchaRunnable());
		}
	}

	@Override
	public void onResume() {
		// When nothing has been stored, the defaults (60, now) take the else branch. Example: 25
		// left and a stop 10000 ms ago give 25*1000-10000 = 15000 ms of countdown left.
		long countTime = PreferenceStore.getLong("COUNT_TIME_BIND", 60);
		long currentTime = PreferenceStore.getLong("CURRENT_TIME_BIND",
				System.currentTimeMillis());
		long timeGap = System.currentTimeMillis() - currentTime;
		if (countTime < 60) {
			timeCount = new TimeCount(countTime * 1000 - timeGap, 1000,
					getValidateButton);
			timeCount.start();
		} else {
			// The timer is created but not started, so onStop and the error path can still call
			// getTimeNum and cancel on it.
			timeCount = new TimeCount(60 * 1000, 1000, getValidateButton);
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// Saves the stop time and the remaining count that onResume uses to work out how much
		// countdown is left.
		PreferenceStore.putLong("CURRENT_TIME_BIND",
				System.currentTimeMillis());
		PreferenceStore.putLong("COUNT_TIME_BIND",
				timeCount.getTimeNum());
		timeCount.cancel();
		super.onStop();
	}

	private class SendCaptchaRunnable implements Runnable {
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			msg.what = LOGIN_CAPTCHA;
			try {
				userMediator.sendCaptcha(telephone, resendCount);
				resendCount++;
				msg.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				msg.arg1 = e.getCode();
			}
			mHandler.sendMessage(msg);
		}
	}

	public void onClickNext() {
		telephone = phoneEditText.getText().toString();
		if (InputValidator.isBlank(telephone)) {
			ToastUtil.showToast(R.string.verify_telephone_null,
					loginMainActivity);
		} else if (InputValidator.isValidPhone(loginMainActivity, telephone)) {
			validateCode = validateEditText.getText().toString();
			password = passwordEditText.getText().toString();
			// The checks run in order: empty captcha, then empty password, then password length
			// within 6 to 18. The first failure shows its toast and nothing is submitted.
			if (TextUtils.isEmpty(validateCode)) {
				ToastUtil.showToast("验证码不能位空", loginMainActivity);
			} else if (TextUtils.isEmpty(password)) {
				ToastUtil.showToast("密码不能位空", loginMainActivity);
			} else if (!InputValidator.isLengthInRange(password, 6, 18)) {
				ToastUtil.showToast("密码长度须为6-18位", getActivity());
			} else {
				ProgressDialogHelper.show(getString(R.string.common_wait),
						loginMainActivity);
				MainApplication.getExecutor().submit(new BindPhoneRunnable());
				// The soft keyboard is hidden only once a request has been submitted.
				hideInputMethod(this);
			}
		}
	}

	private class BindPhoneRunnable implements Runnable {

		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			msg.what = BIND_PHONE;
			try {
				// On success, msg.obj carries the RegisterUserInfo that the handler casts and
				// reads its status from.
				msg.obj = userMediator.bindPhone(from, authID, openID,
						telephone, password, validateCode);
				msg.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				msg.arg1 = e.getCode();
			}
			mHandler.sendMessage(msg);
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			if (msg.arg1 == 0) {
				switch (msg.what) {
				case BIND_PHONE:
					// The bean keeps the phone and password, which BindAccountFragment later reads
					// through getTelephone and getPassword.
					userBean.setTelephone(telephone);
					userBean.setPassword(password);
					mRegisterUserInfo = (RegisterUserInfo) msg.obj;
					turnToNextFragment(mRegisterUserInfo.getStatus());
					break;
				case LOGIN_CAPTCHA:
					ToastUtil.showToast("验证码发送成功", loginMainActivity);
					break;
				}
			} else {
				// Any failure, whether of the captcha or of the bind, cancels the countdown so the
				// code can be requested again.
				ToastUtil.showErrorToast(msg.arg1, loginMainActivity);
				timeCount.cancel();
			}
		};

		private void turnToNextFragment(String status) {
			// "0" leads to profile registration, "1" to account selection, and "2" or "3" to
			// MainActivity; any other or null status does nothing and the user stays here.
			if ("0".equals(status)) {
				bindPhoneSuccess(userBean);
			} else if ("1".equals(status)) {
				selectAccount();
			} else if ("2".equals(status)) {
				bindAccountSuccess();
			} else if ("3".equals(status)) {
				bindAccountSuccess();
			}
		}

		private void selectAccount() {
			ArrayList<AccountInfo> mAccountInfo = mRegisterUserInfo
					.getAccountInfoList();
			// With a null or empty account list, no navigation happens and the user stays on this
			// screen.
			if (mAccountInfo != null && mAccountInfo.size() > 0) {
				userBean.setAccountInfoList(mAccountInfo);
				loginMainActivity.createFragment("bind_account_fragment", true,
						userBean);
			}
		}

		private void bindAccountSuccess() {
			loginMainActivity.startActivity(new Intent(loginMainActivity,
					MainActivity.class));
			loginMainActivity.finish();
		}

		private void bindPhoneSuccess(RegisterUserBean userBean2) {
			loginMainActivity.createFragment("register_profile_fragment", true,
					userBean2);
		}
	};

	public void onClickFeedBack() {
		startActivity(new Intent(loginMainActivity, ConversationActivity.class));
	}

	@Override
	protected void hideInputMethod(AbstractFragment fragment) {
		// Uses the window token of the fragment's root view, so the fragment's view must exist
		// when this is called.
		InputMethodManager imm = (InputMethodManager) loginMainActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
	}
}
