/*
 * Runs the phone-and-password and QQ sign-in screens and routes the user to the next step from the
 * server's answer. Phone login reads the two fields on the main thread and calls the login on the
 * application executor. QQ login chains two SDK callbacks, filling userBean, then calls the
 * third-party login on a new thread. Every result is posted to WeakRefHandler, which dismisses the
 * progress dialog and picks a branch from arg1: 0 means what is one of the MSG_ codes, 1 means
 * what is a phone-login error code, and any other value is a QQ error code. chageFragemnt then
 * opens the next fragment or MainActivity using the shared fields.
 */
package com.belrevex.moca.view.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.model.user.LoginInfo;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.MainActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LoginFragment extends AbstractFragment implements OnClickListener {

	private static final String TAG = "LoginActivity";
	/** 登录成功 **/
	private static final int MSG_LOGIN_SUCCESS = 1;
	/**
	 * Sent by the QQ login thread with the error code in arg1, so the handler's arg1 test decides
	 * which branch handles it.
	 */
	private static final int MSG_LOGIN_ERROR = 2;
	/** qq登陆第三方 **/
	private static final int MSG_REGISTER_QQ_SUCCESS = 3;
	/**微博登陆第三方**/
	private static final int MSG_REGISTER_WEIBO_SUCCESS = 4;
	/**
	 * Posted when the phone login returns 500; it leads to the device-switch screen with the typed
	 * credentials.
	 */
	private static final int MSG_LOGIN_CHANGE_DEVICE = 5;
	/**
	 * Static and reassigned by the handler to "qq" or "weibo" just before chageFragemnt stores it
	 * as the bean's source. The value therefore carries over to later instances of this fragment.
	 */
	private static String LOGIN_THIRD_MSG = "LOGIN_THIRD_MSG";

	/**
	 * Created in onAttach, so it exists before any click can post to it.
	 */
	private WeakRefHandler mHandler;
	private EditText telephoneView;
	private EditText passwordView;
	/**
	 * Captured on the main thread in onClickLogin. It is read later by SendLoginRunnable and by
	 * chageFragemnt for the device-switch bean.
	 */
	private String telephone;
	private String password;
	private TextView feedbackTextView;
	/**
	 * Set in the QQ login callback and read by the login thread and by chageFragemnt.
	 */
	private String openId;
	private Activity actvity;

	private UsersAPI mUsersAPI;
	private AuthInfo mAuthInfo;
	private Oauth2AccessToken mAccessToken;
	private Tencent mTencent;
	/**
	 * Filled step by step across the QQ callbacks and passed whole to the next fragment, so its
	 * values last for the life of this fragment.
	 */
	RegisterUserBean userBean = new RegisterUserBean();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login_fragment, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actvity = activity;
		mHandler = new WeakRefHandler(activity);
	}

	@Override
	public void onViewCreated(View contentView, Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);
		BehaviorStatistics.getInstance(actvity).addRecord(1, EventNames.appearLoginPhone);
		initView(contentView);
	}

	private void initView(View view) {
		feedbackTextView = (TextView) view.findViewById(R.id.feedback_textview);
		// 8 is Paint.UNDERLINE_TEXT_FLAG. setFlags replaces the paint's flags rather than adding
		// to them, so underline is the only flag left.
		feedbackTextView.getPaint().setFlags(8);
		TextView findPasswordtextView = (TextView) view.findViewById(R.id.find_password_textview);
		findPasswordtextView.getPaint().setFlags(8);
		findPasswordtextView.setOnClickListener(this);
		telephoneView = (EditText) view.findViewById(R.id.edittext_telephone);
		passwordView = (EditText) view.findViewById(R.id.edittext_password);
		View loginBtn = view.findViewById(R.id.login_login_btn);
		loginBtn.setOnClickListener(this);
		view.findViewById(R.id.login_loginQQ).setOnClickListener(this);
		view.findViewById(R.id.login_loginSina).setOnClickListener(this);
		TextView centerTv = (TextView) view.findViewById(R.id.title_bar_centerTextview);
		centerTv.setText("登录");

	}

	/**
	 * Checks run in order: an empty password or phone first, then the phone format. Only input
	 * that passes both shows the wait dialog, which the handler dismisses once a result arrives.
	 */
	public void onClickLogin() {
		telephone = telephoneView.getText().toString();
		password = passwordView.getText().toString();
		if (InputValidator.isPasswordEmpty(password) || StringUtil.isEmpty(telephone)) {
			ToastUtil.showToast(R.string.verify_empty, this.loginMainActivity);
		} else if (!InputValidator.isValidPhoneNumber(telephone)) {
			ToastUtil.showToast("手机号码必须是6-15位的数字", this.loginMainActivity);
		} else {
			ProgressDialogHelper.show(getString(R.string.common_wait), this.loginMainActivity);
			MainApplication.getExecutorService().submit(new SendLoginRunnable());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_login_btn:
			BehaviorStatistics.getInstance(actvity).addRecord(1, EventNames.clickLoginLogin);
			onClickLogin();
			break;
		case R.id.find_password_textview:
			this.loginMainActivity.createFragment("reset_password_fragment", true);
			break;
		case R.id.login_loginQQ:
			onClickLoginQQ();
			break;
		default:
			break;
		}
	}

	/**
	 * A new Tencent instance is made on every click. With a valid session the click only logs out,
	 * so the following click starts the login.
	 */
	public void onClickLoginQQ() {

		mTencent = Tencent.createInstance("QQ_APP_ID", this.loginMainActivity.getApplicationContext());
		if (!mTencent.isSessionValid()) {
			// The login callback stores the openid, then asks for the profile. The profile
			// callback then starts the server login, so each step runs only after the one before
			// it succeeds.
			mTencent.login(this, "all", new BaseUIListener(this.loginMainActivity) {
				@Override
				protected void doComplete(JSONObject values) {
					LogUtil.info("BaseUIListener", "JSONObject--->" + values);
					if (null != values) {
						openId = values.optString("openid");

						userBean.setFrom("qq");
						userBean.setOpenId(openId);
						userBean.setAuthID(openId);
						UserInfo info = new UserInfo(LoginFragment.this.loginMainActivity, mTencent.getQQToken());
						info.getUserInfo(new BaseUIListener(LoginFragment.this.loginMainActivity, "get_simple_userinfo") {
							@Override
							public void doComplete(final JSONObject response) {
								LogUtil.info("BaseUIListener", "response:" + response);
								if (response != null) {
									// Sex is 1 only when gender is exactly "男"; an empty or any
									// other value gives 0.
									userBean.setSex(!TextUtils.isEmpty(response.optString("gender"))
											&& "男".equals(response.optString("gender")) ? 1 : 0);
									userBean.setAvatarUrl(response.optString("figureurl_2"));
									userBean.setNickName(response.optString("nickname"));
									userBean.setOpenId(mTencent.getQQToken().getOpenId());
									userBean.setAuthID(mTencent.getQQToken().getOpenId());
									userBean.setFromFlag( 1);
								}
								// Shown even when the profile response is null, so the login still
								// runs with only the openid filled in.
								ProgressDialogHelper.show(LoginFragment.this.getString(R.string.common_wait), LoginFragment.this.loginMainActivity);
								new Thread() {
									public void run() {
										Message msg = mHandler.obtainMessage();
										try {
											// The openid is passed as both identifiers. The
											// returned object becomes msg.obj, which chageFragemnt
											// casts to User.
											Object obj = userMediator.loginByThirdParty("qq", openId, openId, null, null);
											msg.obj = obj;
											msg.what = MSG_REGISTER_QQ_SUCCESS;
											mHandler.sendMessage(msg);
										} catch (MCException e) {
											e.printStackTrace();
											// The code goes in arg1. For example, -16 reaches the
											// handler's last branch and leads to the profile
											// sign-up screen.
											mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_ERROR, e.getCode(), 0));
										}
									};
								}.start();
							}
						});
					}
				}
			});
		} else {
			mTencent.logout(this.loginMainActivity);
		}

	}

	public void showError() {
		ProgressDialogHelper.dismiss();
	}

	/**
	 * Runs on the executor and reads telephone and password, which onClickLogin set before
	 * submitting it.
	 */
	private class SendLoginRunnable implements Runnable {

		@Override
		public void run() {
			try {
				int errorCode = userMediator.login(telephone, password, null);
				if (errorCode == 0) {
					// Return 0 posts success with arg1 0; the handler's switch handles it.
					mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_SUCCESS, 0, 0));
				} else if (errorCode == 500) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_CHANGE_DEVICE, 0, 0));
				}

			} catch (MCException e) {
				e.printStackTrace();
				Message msg = mHandler.obtainMessage();
				msg.obj = e.getMessage();
				msg.what = e.getCode();
				// arg1 1 marks a phone-login error. The exception code sits in what, so it cannot
				// be mistaken for a MSG_ code.
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Picks the next screen from the message. A device change opens the switch screen with the
	 * typed credentials. Code -16 opens profile sign-up with the openid standing in for phone and
	 * password. Otherwise the User in msg.obj decides the route, and a null user opens nothing.
	 */
	private void chageFragemnt(Message msg) {
		// Set before any route is taken, so MainActivity sees it whichever way the user reaches
		// it.
		MainActivity.intentNewStartFromLoginSwitch = true;
		if (msg.what == MSG_LOGIN_CHANGE_DEVICE) {
			userBean.setPassword(password);
			userBean.setTelephone(telephone);
			this.loginMainActivity.createFragment("USER_LOGIN_SWITCH", true,userBean);
		} else {
			if(msg.arg1 == -16) {
				LoginInfo info =new LoginInfo();
				info.setUid(userBean.getAuthID());
				info.setAvatar(userBean.getAvatarUrl());
				userBean.setLoginInfo(info);
				userBean.setPassword(userBean.getOpenId());
				userBean.setTelephone(userBean.getOpenId());
				LogUtils.logSingle("REGISTER_PROFILE_FRAGMENT_TAG");
				this.loginMainActivity.createFragment("register_profile_fragment", true,userBean);
			} else {
				User user = (User) msg.obj;
				if(user!=null){
					LoginInfo info =new LoginInfo();
					info.setPhone(user.getPhone());
					info.setUid(user.getUid());
					info.setAvatar(user.getAvatar());
					userBean.setLoginInfo(info);
					// The server's error code on the user asks for device verification. A valid
					// mobile number goes to the switch screen; otherwise the user must bind a
					// phone.
					if(ApiEndpoints.serverErrorCode.equals(user.getCode())){
						if(StringUtil.isNotEmpty(user.getPhone())&&InputValidator.isMobileNumber(user.getPhone())){
							LogUtils.logSingle("CODE_CHANGE_DEVICE_500_phone_verify");
							userBean.setTelephone(user.getPhone());
							userBean.setOpenId(openId);
							
							userBean.setFrom(LOGIN_THIRD_MSG);
							this.loginMainActivity.createFragment("USER_LOGIN_SWITCH", true,userBean);
						}else{
							LogUtils.logSingle("CODE_CHANGE_DEVICE_500_phone_bindß");
							userBean.setFrom(LOGIN_THIRD_MSG);
							this.loginMainActivity.createFragment("bind_telephone_fragment", true,userBean);
						}
					}else{
						LogUtils.logSingle("login_main");
						this.loginMainActivity.startActivity(new Intent(this.loginMainActivity,MainActivity.class));
						this.loginMainActivity.finish();
					}
				}
			}
			
		}
	}

	/** 消息处理的handler类 **/
	public class WeakRefHandler extends Handler {
		WeakReference<Context> mWeakContext;

		public WeakRefHandler(Context context) {
			mWeakContext = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			// Drops the message once the activity is finishing, so no dialog, toast or fragment
			// change touches a closing screen.
			if ((mWeakContext.get() instanceof Activity) && ((Activity) mWeakContext.get()).isFinishing()) {
				return;
			}

			if (mWeakContext != null) {
				// Dismissed for every message handled, whatever the branch.
				ProgressDialogHelper.dismiss();
				if (msg.arg1 == 0) {
					switch (msg.what) {
					case MSG_LOGIN_SUCCESS:
						String loginSuccessStr = LoginFragment.this.getResources().getString(R.string.login_success);
						ToastUtil.showToast(loginSuccessStr, LoginFragment.this.loginMainActivity);
						MainActivity.intentNewStartFromLoginSwitch = true;
						LoginFragment.this.loginMainActivity.startActivity(
								new Intent(LoginFragment.this.loginMainActivity, MainActivity.class));
						LoginFragment.this.loginMainActivity.finish();
						break;
					case MSG_LOGIN_ERROR:
						chageFragemnt(msg);
						ToastUtil.showErrorToast(msg.arg1, LoginFragment.this.loginMainActivity);
						break;
					case MSG_REGISTER_WEIBO_SUCCESS:
						// Assigned before chageFragemnt, which copies it into the bean.
						LOGIN_THIRD_MSG = "weibo";
						chageFragemnt(msg);
						break;
					case MSG_LOGIN_CHANGE_DEVICE:
						chageFragemnt(msg);
						break;
					case MSG_REGISTER_QQ_SUCCESS:
						LOGIN_THIRD_MSG =  "qq";
						chageFragemnt(msg);
						// Logged out after routing, so the next QQ click finds no session and
						// starts a fresh login.
						mTencent.logout(LoginFragment.this.loginMainActivity);
						break;
					default:
						break;
					}

				} else if (msg.arg1 == 1) {
					// what holds the error code here, as set by SendLoginRunnable.
					ToastUtil.showErrorToast(msg.what, LoginFragment.this.loginMainActivity);
				} else {
					// A QQ sign-in failure carries its code here (arg1); -16 goes on to sign-up.
					chageFragemnt(msg);
					ToastUtil.showErrorToast(msg.arg1, LoginFragment.this.loginMainActivity);
					// Any attached text is shown in a second toast.
					if (msg.obj != null)
						ToastUtil.showToast(msg.obj.toString(), LoginFragment.this.loginMainActivity);
				}
			}
			super.handleMessage(msg);
		}

	}

	@Override
	public void onDestroy() {
		if (mHandler != null) {
			// Clears queued results so none are handled after the fragment is destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
