/*
 * Collects a password for the phone number carried in the arguments bundle, then does one of two
 * things based on the bean's abroad-origin tag: log in with phone and password, or bind that phone
 * to the third-party identity given by from, authID and openID. The network call runs on the
 * application executor inside one of two Runnables, and each posts a Message back to mHandler. The
 * handler closes the progress dialog and, when arg1 is 0, picks the follow-up by message type. A
 * bind result goes to the profile fragment, the account chooser or MainActivity, depending on the
 * server's status.
 */
package com.belrevex.moca.view.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.model.user.AccountInfo;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.umeng.ConversationActivity;

import java.util.ArrayList;

/**
 * 登录页面
 */
public class AbroadBindPhoneFragment extends AbstractFragment implements
		View.OnClickListener {

	private TextView feedbackTextView;
	private Button nextButton;
	private EditText passwordEditText;

	private String phone;
	private String password;
	private RegisterUserInfo mRegisterUserInfo;
	/* 模块间传递数据 */
	private RegisterUserBean userBean;

	private String from;
	private String authID;
	private String openID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.bind_phone_login_abroad_fragment, container, false);
		initValue();
		initView(rootView);

		return rootView;
	}

	/**
	 * Reads the RegisterUserBean passed under the "bundle" key; with no arguments or no bean,
	 * phone and the identity fields stay null.
	 */
	private void initValue() {
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			userBean = (RegisterUserBean) bundle.getSerializable("bundle");
		}

		if (userBean != null) {
			phone = userBean.getTelephone();
			from = userBean.getFrom();
			authID = userBean.getAuthID();
			openID = userBean.getOpenId();
		}
	}

	private void initView(View rootView) {
		feedbackTextView = (TextView) rootView
				.findViewById(R.id.feedback_textview);
		nextButton = (Button) rootView.findViewById(R.id.next_button);
		nextButton.setOnClickListener(this);
		passwordEditText = (EditText) rootView
				.findViewById(R.id.edittext_password);

		feedbackTextView.setText(Html.fromHtml("<u>遇到问题？</u>"));
		feedbackTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_textview:
			onClickFeedBack();
			break;
		case R.id.next_button:
			onClickPhoneLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * 手机号登录
	 */
	public void onClickPhoneLogin() {
		password = passwordEditText.getText().toString();
		// Rejects an empty password first, then one outside the 6 to 18 range; for example a
		// 5-character entry gets the length toast and no request is sent.
		if (InputValidator.isEmpty(password)) {
			ToastUtil.showToast(R.string.verify_empty, loginMainActivity);
			return;
		}

		if (!InputValidator.isLengthInRange(password, 6, 18)) {
			ToastUtil.showToast("密码长度须为6-18位", getActivity());
			return;
		}

		// The dialog is shown before dispatch and is dismissed only in mHandler, so each submitted
		// Runnable has to post exactly one message.
		ProgressDialogHelper.show(getString(R.string.common_wait),
				loginMainActivity);

		// The abroad-origin tag picks the request: "from_register" logs in, "from_bind" binds the
		// phone, and any other tag submits nothing.
		if (userBean != null && userBean.getAbroadFrom().equals("from_register")) {
			MainApplication.getExecutor().submit(new LoginRunnable());
		} else if (userBean != null
				&& userBean.getAbroadFrom().equals("from_bind")) {
			MainApplication.getExecutor().submit(new BindPhoneRunnable());
		}
	}

	public void onClickFeedBack() {
		Intent intent = new Intent(loginMainActivity, ConversationActivity.class);
		loginMainActivity.startActivity(intent);
	}

	private void loginSuccess() {
		Intent intent = new Intent(loginMainActivity, MainActivity.class);
		loginMainActivity.startActivity(intent);
		loginMainActivity.finish();
	}

	private void bindAccountSuccess() {
		Intent intent = new Intent(loginMainActivity, MainActivity.class);
		loginMainActivity.startActivity(intent);
		loginMainActivity.finish();
	}

	/**
	 * Passes the server's account list to the account-chooser fragment inside userBean; a null or
	 * empty list opens nothing.
	 */
	private void selectAccount() {
		ArrayList<AccountInfo> accountInfoLists = mRegisterUserInfo
				.getAccountInfoList();
		if (accountInfoLists != null && accountInfoLists.size() > 0) {
			userBean.setAccountInfoList(accountInfoLists);
			loginMainActivity.createFragment("bind_account_fragment",
					true, userBean);
		}
	}

	private void bindPhoneSuccess(RegisterUserBean userBean) {
		loginMainActivity.createFragment("register_profile_fragment",
				true, userBean);
	}

	/**
	 * Maps the bind status string to the next screen: "0" opens the profile fragment with
	 * userBean, "1" offers account selection, "2" and "3" both go to MainActivity, and any other
	 * value, including null, does nothing.
	 */
	private void turnToNextFragment(String status) {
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

	/**
	 * 第三方帐号绑定
	 * 
	 */
	private class BindPhoneRunnable implements Runnable {

		@Override
		public void run() {
			// Runs on an executor thread and returns its result in the Message: obj holds the
			// RegisterUserInfo, and arg1 is 0 on success, the MCException code on a service error,
			// or -1 on any other exception.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_BIND_PHONE;
			try {
				RegisterUserInfo registerUserInfo = userMediator.bindPhone(from,
						authID, openID, phone, password);
				msg.obj = registerUserInfo;
				msg.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				msg.arg1 = e.getCode();
			} catch (Exception e) {
				e.printStackTrace();
				msg.arg1 = -1;
			}
			mHandler.sendMessage(msg);
		}
	}

	private static final int MSG_BIND_PHONE = 1;
	/**
	 * Created by the field initializer, so it delivers on the looper of the thread that constructs
	 * the fragment; all UI work for both requests happens here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			// arg1 decides success or failure first: any non-zero code, such as -1, goes to
			// showErrorToast, and only for 0 does msg.what choose the follow-up.
			switch (msg.arg1) {
			case 0:
				switch (msg.what) {
				case MSG_BIND_PHONE:
					// Phone and password are written back into userBean before routing, so the
					// next fragment receives them with the bean.
					userBean.setTelephone(phone);
					userBean.setPassword(password);

					mRegisterUserInfo = (RegisterUserInfo) msg.obj;
					mRegisterUserInfo.getStatus();
					turnToNextFragment(mRegisterUserInfo.getStatus());
					break;
				case MSG_LOGIN:
					loginSuccess();
					break;
				default:
					break;
				}
				break;
			default:
				ToastUtil.showErrorToast(msg.arg1, loginMainActivity);
				break;
			}
		}
	};

	/**
	 * 用户登录
	 */
	private class LoginRunnable implements Runnable {
		@Override
		public void run() {
			// Login carries no payload, only arg1 (0 on success or the MCException code); on
			// success the handler opens MainActivity and finishes the host activity.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_LOGIN;
			try {
				userMediator.login(phone, password, null);
				msg.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				msg.arg1 = e.getCode();
			}
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Must differ from MSG_BIND_PHONE because both Runnables post to the same handler, which
	 * branches on what.
	 */
	private static final int MSG_LOGIN = 2;
}
