/*
 * Presents the first login screen with three choices: Weibo, QQ and phone login. Phone login only
 * swaps to the login form fragment. The two third-party paths authorize with the vendor SDK, copy
 * the profile into userBean, then call userMediator.loginThirdParty on a background thread. Each
 * background result comes back as a Message to WeakRefHandler, which dismisses the wait dialog and
 * either opens MainActivity or hands routing to chageFragemnt. userBean and the static
 * LOGIN_THIRD_MSG are the state shared along that path, and each next fragment receives userBean
 * through createFragment.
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
import android.view.ViewGroup;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.model.user.LoginInfo;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.paodao.PaoDaoWindow;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.util.WeiboTokenStore;
import com.belrevex.moca.view.MainActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LoginChooseFragment extends AbstractFragment implements
		View.OnClickListener {

	/**
	 * These are Message what codes. For errors, arg1 carries the MCException code, and
	 * handleMessage treats any non-zero arg1 as an error whatever the what value is.
	 */
	private static final int MSG_LOGIN_SUCCESS = 1;
	private static final int MSG_REGISTER_QQ_SUCCESS = 3;
	private static final int MSG_REGISTER_WEIBO_SUCCESS = 4;
	private static final int MSG_LOGIN_CHANGE_DEVICE = 5;
	private static final int MSG_LOGIN_ERROR = 2;
	private static final String TAG = "LoginActivity";
	
	/**
	 * It is static, so every instance shares it. It is set to qq or weibo just before
	 * chageFragemnt runs for a third-party success, and it is copied into userBean's from field
	 * only in the server-error-code branch.
	 */
	private static String  LOGIN_THIRD_MSG="LOGIN_THIRD_MSG";

	// 腾讯
	private Tencent mTencent;
	private String openId;
	// 新浪微博
	private Oauth2AccessToken mAccessToken;
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private UsersAPI mUsersAPI;

	/**
	 * Collects credentials and third-party profile fields across the SDK callbacks and is passed
	 * as-is to whichever fragment comes next.
	 */
	RegisterUserBean userBean = new RegisterUserBean();

	private WeakRefHandler mHandler;
	private String telephone;
	private String password;

	/**
	 * Runs the phone login on the executor. Return code 0 posts MSG_LOGIN_SUCCESS and 500 posts
	 * MSG_LOGIN_CHANGE_DEVICE. An MCException posts MSG_LOGIN_ERROR with its code in arg1, which
	 * sends the message down the error branch of handleMessage.
	 */
	private class SendLoginRunnable implements Runnable {
		@Override
		public void run() {
			try {
				int code = userMediator.login(telephone, password,null);
				if (code == 0) {
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_LOGIN_SUCCESS, 0, 0));

				} else if (code == 500) {
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_LOGIN_CHANGE_DEVICE, 0, 0));
				}
			} catch (MCException ex) {
				ex.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_ERROR,
						ex.getCode(), 0));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_choose_view, container,
				false);
		// 登录主页面
		BehaviorStatistics.getInstance(loginMainActivity).addRecord(
				1, EventNames.appearAuthMain);
		initView(view);
		return view;
	}

	/**
	 * Created in onAttach on the calling thread's looper, and it holds the activity only weakly.
	 * Messages that arrive after the activity has started finishing are dropped before any toast
	 * or fragment change.
	 */
	public class WeakRefHandler extends Handler {
		WeakReference<Context> mWeakContext;

		public WeakRefHandler(Context context) {
			mWeakContext = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mWeakContext.get() instanceof Activity
					&& ((Activity) mWeakContext.get()).isFinishing()) {
				return;
			}

			if (mWeakContext != null) {
				ProgressDialogHelper.dismiss();
				// Third-party success messages come from obtainMessage() with arg1 left at 0, so
				// they reach the switch. A MSG_LOGIN_ERROR with code 0 also lands here, while any
				// non-zero code goes to the else branch.
				if (msg.arg1 == 0) {

					switch (msg.what) {
					case MSG_LOGIN_SUCCESS:

						ToastUtil.showToast(getResources().getString(
								R.string.login_success), loginMainActivity);
						MainActivity.intentNewStartFromLoginSwitch=true; 
						loginMainActivity.startActivity(new Intent(
								loginMainActivity, MainActivity.class));
						loginMainActivity.finish();
						break;
					case MSG_LOGIN_ERROR:
						chageFragemnt(msg);
						ToastUtil.showErrorToast(msg.arg1, loginMainActivity);
						break;
					case MSG_REGISTER_QQ_SUCCESS:
						LOGIN_THIRD_MSG="qq";
						chageFragemnt(msg);
						// Logging out after routing means the next QQ tap starts a fresh login in
						// onClickLoginQQ instead of taking its logout branch.
						mTencent.logout(loginMainActivity);
						break;
					case MSG_REGISTER_WEIBO_SUCCESS:
						LOGIN_THIRD_MSG="weibo";
						chageFragemnt(msg);
						break;
					case MSG_LOGIN_CHANGE_DEVICE:
						chageFragemnt(msg);
						break;
					default:
						break;
					}

				} else {
					chageFragemnt(msg);
					ToastUtil.showErrorToast(msg.arg1, loginMainActivity);
				}
				super.handleMessage(msg);
			}
		}

	}

	/**
	 * Chooses the next screen. The change-device branch reuses the typed phone and password for
	 * second-step verification. An arg1 of -16 sends third-party users to profile registration,
	 * with the openId used as both phone and password. Otherwise a User in msg.obj leads to phone
	 * verification or binding when its code equals ApiEndpoints.serverErrorCode, or else to
	 * MainActivity. Error messages carry no obj, so with any other error code this method only
	 * sets the MainActivity flag.
	 */
	private void chageFragemnt(Message msg) {
		MainActivity.intentNewStartFromLoginSwitch=true;
		if (msg.what == MSG_LOGIN_CHANGE_DEVICE) {// 手机二次验证
			userBean.setPassword(password);
			userBean.setTelephone(telephone);
			loginMainActivity.createFragment("USER_LOGIN_SWITCH", true, userBean);

		} else if (msg.arg1 == -16) {
			// Example: a QQ login failing with code -16 gives uid equal to the openId, because
			// authID was set to the openId in onClickLoginQQ, and the avatar comes from
			// figureurl_2.
			LoginInfo loginInfo=new LoginInfo();
			loginInfo.setUid(userBean.getAuthID());
			loginInfo.setAvatar(userBean.getAvatarUrl());
			userBean.setLoginInfo(loginInfo);
			userBean.setPassword(userBean.getOpenId());
			userBean.setTelephone(userBean.getOpenId());
			LogUtils.logSingle("REGISTER_PROFILE_FRAGMENT_TAG");
			loginMainActivity.createFragment("register_profile_fragment", true, userBean);
		} else {// 正常登录

			User user = (User) msg.obj;
			if (user != null) {

				LoginInfo loginInfo=new LoginInfo();
				loginInfo.setPhone(user.getPhone());
				loginInfo.setUid(user.getUid());
				loginInfo.setAvatar(user.getAvatar());
				userBean.setLoginInfo(loginInfo);
				if (ApiEndpoints.serverErrorCode.equals(user.getCode())) {

					// A server-error user with a valid mobile number goes to verification on that
					// number. One with an empty or invalid number must first bind a phone.
					if (StringUtil.isNotEmpty(user.getPhone()) && InputValidator.isMobileNumber(user.getPhone())) {
						LogUtils.logSingle("CODE_CHANGE_DEVICE_500_phone_verify");
						userBean.setTelephone(user.getPhone());
						
						userBean.setFrom(LOGIN_THIRD_MSG);
						loginMainActivity.createFragment("USER_LOGIN_SWITCH",
								true, userBean);
					} else {
						LogUtils.logSingle("CODE_CHANGE_DEVICE_500_phone_bind\u00df");
						userBean.setFrom(LOGIN_THIRD_MSG);
						loginMainActivity
								.createFragment("bind_telephone_fragment",
										true, userBean);
					}

				} else {
					LogUtils.logSingle("login_main");
					loginMainActivity.startActivity(new Intent(loginMainActivity,
							MainActivity.class));
					loginMainActivity.finish();
				}

			}

		}
	}

	@Override
	public void onAttach(Activity activity) {
		loginMainActivity = (LoginMainActivity) activity;
		super.onAttach(activity);
		// The handler is built here with the activity, so it exists before any click can start a
		// background login that posts to it.
		mHandler = new WeakRefHandler(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Any failure while dimming the window is printed and ignored, so resuming is never
			// interrupted by it.
			PaoDaoWindow.setWindowAlpha(0.4f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView(View rootView) {
		rootView.findViewById(R.id.sina_login).setOnClickListener(this);
		rootView.findViewById(R.id.qq_login).setOnClickListener(this);
		rootView.findViewById(R.id.phone_login).setOnClickListener(this);
	}

	/**
	 * 登陆逻辑判断
	 */

	public void onClickLogin() {

		// A blank password or empty phone is rejected first, then the phone format is checked.
		// Only input that passes both shows the wait dialog and queues SendLoginRunnable, whose
		// message later dismisses the dialog.
		if (InputValidator.isBlank(password) || StringUtil.isEmpty(telephone)) {
			ToastUtil.showToast(R.string.verify_empty, loginMainActivity);
		} else if (!InputValidator.isPhoneNumber(telephone)) {
			ToastUtil.showToast("手机号码必须是6-15位的数字", loginMainActivity);
		} else {
			ProgressDialogHelper.show(getString(R.string.common_wait), loginMainActivity);
			MainApplication.getExecutorService().submit(new SendLoginRunnable());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/***** 第三方登陆按钮 ****/
		case R.id.sina_login:// 新浪登陆
			onClickLoginSina();
			break;
		case R.id.qq_login:// 腾讯qq登陆
			onClickLoginQQ();
			break;
		case R.id.phone_login:// 手机号登陆
			BehaviorStatistics.getInstance(loginMainActivity).addRecord(
					1, EventNames.clickAuthPhone);
			// Phone login is only a fragment swap, and the shared userBean goes along with it.
			loginMainActivity.createFragment("login_fragment", true, userBean);
			break;
		default:
			break;
		}

	}

	/**
	 * 腾讯qq登陆
	 */
	public void onClickLoginQQ() {
		// 统计点击次数
		BehaviorStatistics.getInstance(loginMainActivity).addRecord(
				1, EventNames.clickAuthQq);
		// A new Tencent instance is made on each tap. If its session is already valid, the tap
		// only logs out, so the user must tap again to log in.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				loginMainActivity.getApplicationContext());
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", new BaseUIListener(loginMainActivity) {
				@Override
				protected void doComplete(JSONObject response) {
					LogUtil.info("BaseUIListener", "JSONObject--->"
							+ (response == null ? null : response.optString("openid")));
					// A null response returns before the wait dialog is shown, so there is nothing
					// to dismiss.
					if (response == null) {
						return;
					}

					ProgressDialogHelper.show(getString(R.string.common_wait), loginMainActivity);
					openId = response.optString("openid");
					userBean.setFrom("qq");// 来源qq
					userBean.setOpenId(openId);
					userBean.setAuthID(openId);
					UserInfo info = new UserInfo(loginMainActivity,
							mTencent.getQQToken());
					info.getUserInfo(new BaseUIListener(loginMainActivity,
							"get_simple_userinfo") {
						public void doComplete(JSONObject response) {
							LogUtil.info("BaseUIListener", "response:"
									+ response);
							if (response != null) {
								// Only a gender of exactly 男 counts as male and gives sex 1. Empty
								// or any other value gives 0.
								boolean isMale = !TextUtils.isEmpty(response
										.optString("gender"))
										&& ("男".equals(response
												.optString("gender"))) ? true
										: false;

								userBean.setSex(isMale ? 1 : 0);
								userBean.setAvatarUrl(response
										.optString("figureurl_2"));
								userBean.setNickName(response
										.optString("nickname"));

								userBean.setOpenId(mTencent.getQQToken()
										.getOpenId());
								userBean.setAuthID(mTencent.getQQToken()
										.getOpenId());
								userBean.setFromFlag(1);

							}
							// Started even when the profile response is null, so login still runs
							// with the openId from the first callback. The result or error returns
							// through mHandler.
							new Thread() {

								@Override
								public void run() {
									Message msg = mHandler.obtainMessage();
									try {
										msg.obj = userMediator.loginThirdParty("qq", openId,
												openId, null,null);
										msg.what = MSG_REGISTER_QQ_SUCCESS;
										mHandler.sendMessage(msg);
									} catch (MCException e) {
										e.printStackTrace();
										mHandler.sendMessage(mHandler
												.obtainMessage(
														MSG_LOGIN_ERROR,
														e.getCode(), 0));
									}

								}
							}.start();

						};

						@Override
						public void onError(UiError e) {
							super.onError(e);
							// Dismisses the dialog shown in the outer doComplete, going through
							// the handler's thread.
							dismissWaitDialog();
						}

						@Override
						public void onCancel() {
							super.onCancel();
							dismissWaitDialog();
						}
					});

				}
			});
		} else {
			mTencent.logout(loginMainActivity);
		}

	}

	/**
	 * 新浪微博登陆
	 */
	public void onClickLoginSina() {

		BehaviorStatistics.getInstance(loginMainActivity).addRecord(
				1, EventNames.clickAuthSina);

		// Rebuilt on each tap along with mSsoHandler, and onActivityResult later forwards results
		// to that handler.
		mAuthInfo = new AuthInfo(
				loginMainActivity,
				"YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog,"
						+ "invitation_write");

		mSsoHandler = new SsoHandler(loginMainActivity,
				mAuthInfo);
		mSsoHandler.authorize(new AuthListener() {

			@Override
			protected void doComplete(Bundle values) {
				// An invalid token only logs the returned code. No wait dialog has been shown in
				// that case.
				mAccessToken = Oauth2AccessToken.parseAccessToken(values);
				if (mAccessToken.isSessionValid()) {
					ProgressDialogHelper.show(getString(R.string.common_wait), loginMainActivity);

					// 认证登陆信息
					WeiboTokenStore.saveToken(loginMainActivity, mAccessToken);		

					LogUtil.info("AuthListener", "WEIBO--TOKEN--->received");

					if (mAccessToken != null && mAccessToken.isSessionValid()) {

						// 获取新浪微博信息
						mUsersAPI = new UsersAPI(
								loginMainActivity.getApplicationContext(),
								"YOUR_WEIBO_APP_KEY", mAccessToken);
						long uid = Long.parseLong(mAccessToken.getUid());
						mUsersAPI.show(uid, new RequestListener() {

							@Override
							public void onWeiboException(WeiboException exception) {

								dismissWaitDialog();
								LogUtil.error("AuthListener",
										exception.getMessage());
								LogUtil.error("AuthListener",
										"errorInfo:"
												+ com.sina.weibo.sdk.openapi.models.ErrorInfo.parse(exception.getMessage())
														.toString());
							}

							@Override
							public void onComplete(String result) {
								if (!TextUtils.isEmpty(result)) {
									com.sina.weibo.sdk.utils.LogUtil.d("AuthListener", result);

									LogUtil.error("AuthListener",
											"thread:" + Thread.currentThread());

									com.sina.weibo.sdk.openapi.models.User response = com.sina.weibo.sdk.openapi.models.User
											.parse(result);
									if (response != null) {
										// Only f maps to 0, and any other gender value maps to 1,
										// which is the reverse default of the QQ path.
										userBean.setSex(response.gender.equals("f") ? 0
												: 1);
										userBean.setAvatarUrl(response.avatar_large);
										userBean.setNickName(response.screen_name);
										userBean.setCity(response.location);
										userBean.setAccessToken(mAccessToken
												.getToken());
										userBean.setAuthID(mAccessToken.getUid());
										userBean.setOpenId(mAccessToken.getUid());
										userBean.setFrom("weibo");
										userBean.setFromFlag(2);

										// Passes the Weibo uid as both id arguments, just as the
										// QQ path passes the openId twice. The message reaches
										// handleMessage with arg1 0.
										new Thread(new Runnable() {

											@Override
											public void run() {
												Message msg = mHandler
														.obtainMessage();
												try {
													msg.obj = userMediator.loginThirdParty(
															"weibo",
															mAccessToken.getUid(),
															mAccessToken.getUid(),
															null,null);
													msg.what = MSG_REGISTER_WEIBO_SUCCESS;
													mHandler.sendMessage(msg);
												} catch (MCException ex) {
													ex.printStackTrace();
													mHandler.sendMessage(mHandler
															.obtainMessage(
																	MSG_LOGIN_ERROR,
																	ex.getCode(),
																	0));
												}

											}
										}).start();

									} else {
										// An unparseable profile and an empty result both dismiss
										// the dialog without trying to log in.
										LogUtil.error("AuthListener", "response"
												+ result);
										dismissWaitDialog();
									}
								} else {
									dismissWaitDialog();
								}
							}
						});
					}
				} else {
					LogUtil.error("AuthListener",
							"code" + values.getString("code"));

				}
			}
		});

	}

	public void showError() {

	}

	/**
	 * Posting through mHandler lets SDK callbacks dismiss the dialog from whatever thread they run
	 * on, because the dismissal runs on the handler's looper thread.
	 */
	private void dismissWaitDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ProgressDialogHelper.dismiss();
			}
		});
	}

	@Override
	public void onDestroy() {
		if (mHandler != null) {
			// Drops queued login results and posted dismissals, so none of them run after the
			// fragment is destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding hands the Weibo SSO result to mSsoHandler, which reports it to the
		// AuthListener given to authorize in onClickLoginSina.
		if (mSsoHandler != null) {
			// 新浪微博
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
