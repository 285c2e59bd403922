/*
 * Lets the user set a password, entered twice, for the phone number in the arguments bundle, then
 * continues the abroad registration or binding flow. For the "from_register" tag, the phone and
 * password go into the bean and the profile fragment opens at once, with no network call. For
 * "from_bind", the phone is bound to the third-party identity (from, authID, openID) on the
 * application executor. BindPhoneRunnable posts its result to mHandler, and the handler's own
 * helper methods route by server status to the profile fragment, the account chooser or
 * MainActivity.
 */
package com.belrevex.moca.view.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
 * 设置密码页面
 */
public class AbroadSetPwdFragment extends AbstractFragment implements
		View.OnClickListener {

	private TextView feedbackTextView;
	private Button nextButton;
	private EditText passwordEditText;
	private EditText passwordAgainEditText;

	private String phone;
	private String password;
	private String passwordAgain;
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
				R.layout.bind_phone_reset_pwd_abroad_fragment, container, false);
		initValue();
		initView(rootView);

		return rootView;
	}

	/**
	 * The bean from the "bundle" argument supplies phone and the third-party identifiers; without
	 * it they stay null.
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
		passwordAgainEditText = (EditText) rootView
				.findViewById(R.id.edittext_password_again);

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
	 * 提交密码
	 */
	public void onClickPhoneLogin() {
		password = passwordEditText.getText().toString();
		passwordAgain = passwordAgainEditText.getText().toString();
		// Checks run in the order empty, mismatch, then length. For example "abc" typed twice
		// passes the first two checks and fails the 6 to 18 length check, while "abcdef" and
		// "abcdeg" stop at the mismatch toast.
		if (InputValidator.isEmpty(password) || InputValidator.isEmpty(passwordAgain)) {
			ToastUtil.showToast(R.string.password_empty, loginMainActivity);
			return;
		}
		if (!password.equals(passwordAgain)) {
			ToastUtil.showToast(R.string.password_not_same, loginMainActivity);
			return;
		}
		if (!InputValidator.isLengthInRange(password, 6, 18)) {
			ToastUtil.showToast("密码长度须为6-18位", getActivity());
			return;
		}

		// The bean is updated before branching, so the register path carries the new password on
		// to the profile fragment without any request.
		userBean.setTelephone(phone);
		userBean.setPassword(password);

		if (userBean != null && userBean.getAbroadFrom().equals("from_register")) {
			bindPhoneSuccess(userBean);
		} else if (userBean != null
				&& userBean.getAbroadFrom().equals("from_bind")) {
			// Only the bind path shows the progress dialog, because only that path waits for
			// mHandler to dismiss it.
			ProgressDialogHelper.show(getString(R.string.common_wait),
					loginMainActivity);
			MainApplication.getExecutor().submit(new BindPhoneRunnable());
		}
		// Hides the keyboard through the override below, which dereferences getView(), so this
		// fragment's view must exist at this point.
		this.hideInputMethod(this);
	}

	public void onClickFeedBack() {
		Intent intent = new Intent(loginMainActivity, ConversationActivity.class);
		loginMainActivity.startActivity(intent);
	}

	private void bindPhoneSuccess(RegisterUserBean userBean) {
		loginMainActivity.createFragment("register_profile_fragment",
				true, userBean);
	}

	/**
	 * 第三方帐号绑定
	 * 
	 */
	private class BindPhoneRunnable implements Runnable {

		@Override
		public void run() {
			// Builds the reply on the executor thread: obj carries the RegisterUserInfo, and arg1
			// is 0 on success or the MCException code on a service error.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_SEND_PASSWORD;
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
			}
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * The what tag for this fragment's only request; the handler ignores any other value.
	 */
	private static final int MSG_SEND_PASSWORD = 1;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the dialog before anything else, so it closes on success and on every
			// error code.
			ProgressDialogHelper.dismiss();
			switch (msg.arg1) {
			case 0:
				switch (msg.what) {
				case MSG_SEND_PASSWORD:
					userBean.setTelephone(phone);
					userBean.setPassword(password);

					// obj may be null when no RegisterUserInfo was put in the message, and then no
					// navigation happens.
					mRegisterUserInfo = (RegisterUserInfo) msg.obj;
					if (mRegisterUserInfo != null) {
						turnToNextFragment(mRegisterUserInfo.getStatus());
					}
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

		// Status routing lives inside the handler here: "0" goes to the profile fragment, "1" to
		// account selection, "2" or "3" to MainActivity; unknown or null statuses leave the screen
		// as it is.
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

		// Relies on mRegisterUserInfo, which handleMessage sets just before; a null or empty
		// account list opens nothing.
		private void selectAccount() {
			ArrayList<AccountInfo> accountInfoLists = mRegisterUserInfo
					.getAccountInfoList();
			if (accountInfoLists != null && accountInfoLists.size() > 0) {
				userBean.setAccountInfoList(accountInfoLists);
				loginMainActivity.createFragment(
						"bind_account_fragment", true, userBean);
			}
		}

		// Starts MainActivity and finishes the host activity, so the back button does not return
		// to this flow.
		private void bindAccountSuccess() {
			Intent intent = new Intent(loginMainActivity, MainActivity.class);
			loginMainActivity.startActivity(intent);
			loginMainActivity.finish();
		}

		// Takes the bean as a parameter, but its one caller, turnToNextFragment, always passes the
		// outer userBean.
		private void bindPhoneSuccess(RegisterUserBean userBean) {
			loginMainActivity.createFragment("register_profile_fragment",
					true, userBean);
		}
	};

	/**
	 * Same body as the base method; it reads the window token of the given fragment's view, so
	 * that view must exist.
	 */
	@Override
	protected void hideInputMethod(AbstractFragment fragment) {
		InputMethodManager imm = (InputMethodManager) loginMainActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
	}
}
