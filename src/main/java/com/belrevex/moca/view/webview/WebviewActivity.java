/*
 * Hosts an in-app web page and links its JavaScript to native code through a WVJB bridge. initView
 * reads the page address, title and share data from the launching Intent. initData then loads the
 * page, installs a MyWebViewClient whose named handlers answer page requests, and registers a
 * receiver for three app broadcasts. Requests that hit the network (CallInterface) run on a worker
 * thread and send their replies back through mHanlder. Replies that finish later (WeChat payment,
 * share success) arrive through the receiver.
 */
package com.belrevex.moca.view.webview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.pay.AlipayPayment;
import com.belrevex.moca.pay.PayManager;
import com.belrevex.moca.pay.WxPayment;
import com.belrevex.moca.mediator.FlowerTaskService;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.bankcard.GiftItem;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.ShareHelper;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.umeng.ConversationActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class WebviewActivity extends RunwayAbstractActivity {
	protected static final String TAG = "WebviewActivity";
	private ProgressWebView webview;
	private Context context = this;
	private String url;
	private WVJBWebViewClient webViewClient;
	private Gson gson = new Gson();
	private ShareHelper share;
	private String shareUrl;
	private String shareText;
	private byte[] shareIcon;
	private String shareID;
	/**
	 * Holds the page's reply for a WeChat purchase until a WxPay_SUCCESS broadcast arrives; it is
	 * set to null after one use, so each purchase is answered at most once.
	 */
	private WVJBWebViewClient.WVJBResponseCallback mWxCallback = null;
	/**
	 * Set from the FROM extra, defaulting to 0; only FROM_TASK shows the right-hand share button.
	 */
	private int from;
	public static final String FROM = "FROM";
	public static final int FROM_TASK = 1;
	private LinearLayout layout;
	private MyBroadCastReceiver broadCastReceiver;
	private String title;
	private TextView tv_middle;

	@Override
	public int getTitleStyle() {
		titleManager.initTitle(2, "", "", 1, "");
		return 1;
	}

	private FlowerTaskService transactionMediator;

	@Override
	protected void initMediator() {
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		transactionMediator = (FlowerTaskService) mediatorManager.getMediator("TransactionMediator");
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {
		// initWebView needs webview and url, which initView sets; the receiver registered here is
		// removed in onDestroy.
		initWebView();
		registerBroadReceiver();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// Also called again by the SendLuckDraw broadcast, which reloads url and installs a new
		// MyWebViewClient, so every handler is registered afresh.
		WebSettings settings = webview.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		// 设置适应Html5
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.loadUrl(url);
		// Every page-to-native call goes through this client's handlers; enableLogging is also
		// called inside its constructor.
		webViewClient = new MyWebViewClient(webview);
		webViewClient.enableLogging();
		webview.setWebViewClient(webViewClient);
	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void initView() {
		share=new ShareHelper(this);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		shareUrl = getIntent().getStringExtra("shareUrl");
		shareText = getIntent().getStringExtra("shareText");
		shareIcon = getIntent().getByteArrayExtra("shareIcon");
		shareID = getIntent().getStringExtra("news_id");
		from=getIntent().getIntExtra(FROM, 0);
		// Every lookup below uses the activity's findViewById, not mView, so these views come from
		// whatever layout is already set on the activity.
		mView = (ViewGroup) View.inflate(this, R.layout.webview, null);
		layout = (LinearLayout) findViewById(R.id.layout);
		webview = (ProgressWebView) findViewById(R.id.webview);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		TextView right = (TextView) findViewById(R.id.tv_right);
		tv_middle.setText(title);
		// When the right button is visible, tapping it runs onRightClick, which shares the
		// shareUrl, shareText, shareIcon and news_id extras.
		if(from==FROM_TASK){
			right.setVisibility(View.VISIBLE);
		}else{
			right.setVisibility(View.GONE);
		}
	}

	public void onClickBack(View v) {
		finish();
	}

	/**
	 * 分享
	 */
	@Override
	public void onRightClick() {
		share.shareNews(shareUrl, shareText, shareIcon, shareID);
	}

	@Override
	public void onLeftClick() {
		finish();
	}
	/**
	 * 把CallInterface的请求结果回传给H5
	 */
	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ProgressDialogHelper.dismiss();

				Object[] reply = (Object[]) msg.obj;
				WVJBWebViewClient.WVJBResponseCallback okCallback = (WVJBWebViewClient.WVJBResponseCallback) reply[0];
				if (okCallback != null) {
					String result = (String) reply[1];
					// result is placed into the reply unquoted, so it must itself be JSON; e.g.
					// result {"a":1} gives {"succes":true,"result":{"a":1}}.
					okCallback.callback("{\"succes\":true,\"result\":" + result + "}");

				}
				break;
			case 2:
				ProgressDialogHelper.dismiss();
				WVJBWebViewClient.WVJBResponseCallback failCallback = (WVJBWebViewClient.WVJBResponseCallback) msg.obj;
				if (failCallback != null) {
					failCallback.callback("{\"succes\":false ,\"result\":{}}");
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Written by the CallInterface handler; the worker thread reads final copies, so a later
	 * request overwriting these fields doesn't change one already in flight.
	 */
	private String callInterfaceUrl = null;
	private Map<String, String> callInterfaceParams = null;

	@Override
	protected void onDestroy() {
		if (webview != null) {
			// The view is detached from its parent before it is destroyed, and its cache is
			// cleared first.
			layout.removeView(webview);
			webview.clearCache(true);
			webview.destroy();
		}
		unRegisterBroadReceiver();
		super.onDestroy();
	}

	private void registerBroadReceiver() {
		broadCastReceiver = new MyBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SendLuckDraw");
		intentFilter.addAction("com.belrevex.moca.WxPay_SUCCESS");
		intentFilter.addAction("com.belrevex.moca.SHARE_SUCCESS");
		registerReceiver(broadCastReceiver, intentFilter);
	}

	private void unRegisterBroadReceiver() {
		unregisterReceiver(broadCastReceiver);
	}

	private class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// SendLuckDraw reloads the page, SHARE_SUCCESS calls the page's shareSuccess(true)
			// function, and WxPay_SUCCESS answers the pending WeChat purchase with the
			// wx_pay_success extra, which defaults to false.
			if (intent.getAction().equals("SendLuckDraw")) {
				Log.i(TAG, "------------------get broadcast");
				initWebView();
			} else if (intent.getAction().equals("com.belrevex.moca.SHARE_SUCCESS")) {
				webview.loadUrl("javascript:shareSuccess(true)");
			} else if(intent.getAction().equals("com.belrevex.moca.WxPay_SUCCESS")){
				boolean success  = intent.getBooleanExtra("wx_pay_success", false);
				if (mWxCallback != null) {
					mWxCallback.callback(success);
					mWxCallback = null;
				}
			}
		}

	}

	private static boolean isAppServerUrl(String url) {
		// A plain prefix test against the active API base address; a null address returns false.
		return url != null && url.startsWith(ApiEndpoints.activeApiUrl);
	}

	private static final int[] flowerNum = new int[] { 20, 100, 370, 760, 1360, 2560 };

	class MyWebViewClient extends WVJBWebViewClient {

		public MyWebViewClient(WebView webView) {
			// The default handler takes any message that has no handler name and does nothing with
			// it.
			super(webView, new WVJBWebViewClient.WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback jsCallback) {
				}
			});

			this.enableLogging();

			// 跳转界面 (only for the app server's own pages)
			registerHandler("PushView", new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback jsCallback) {
					// The page's own address must be on the app server; data is then used as a
					// class name inside this app's package. No reply is ever sent to the page.
					if (isAppServerUrl(webview.getUrl())) {
						Intent intent = new Intent();
						intent.setClassName("com.belrevex.moca", data.toString());
						startActivity(intent);
					}
				}
			});

			// 获取设备信息
			registerHandler("DeviceInfo", new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback jsCallback) {
					jsCallback.callback(HttpHelper.getDeviceInfo());
				}
			});

			// 取当前登录用户信息
			registerHandler("UserInfo", new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback jsCallback) {
					// Returns "{}" when a login is required, when there is no user, when the uid
					// is empty, or when it is the visitor id; otherwise it returns the user object
					// serialised by Gson.
					if (userMediator.requireLogin()) {
						jsCallback.callback("{}");
					} else {
						User user = userMediator.getCurrentUser();
						if (user != null && StringUtil.isNotEmpty(user.getUid()) && !user.getUid().equalsIgnoreCase("VISITOR_ID")) {
							String jsonString = gson.toJson(user);
							jsCallback.callback(jsonString);
						} else {
							jsCallback.callback("{}");
						}
					}
				}
			});

			// 关闭当前页面
			registerHandler("PopView", new WVJBHandler() {

				@Override
				public void request(Object data, WVJBResponseCallback jsCallback) {
					// The page is answered with true right after finish(); the activity is not
					// destroyed until later.
					finish();
					jsCallback.callback(true);
				}
			});

			// 分享信息
			registerHandler("ShareInfo", new WVJBHandler() {

				@Override
				public void request(Object data, WVJBResponseCallback jsCallback) {
					if (data != null) {
						// optString returns "" for any missing key; only url and title go to
						// shareWebpageDirect, and icon is read but not passed on.
						JSONObject json = (JSONObject) data;
						String shareUrl = json.optString("url");
						String shareTitle = json.optString("title");
						String shareIcon = json.optString("icon");
						share.shareWebpageDirect(shareUrl, shareTitle);
						jsCallback.callback(true);
					} else {
						jsCallback.callback(false);
					}
				}
			});

			registerHandler("CallInterface", new WVJBHandler() {
				@Override
				public void request(Object data, final WVJBResponseCallback jsCallback) {
					if (data != null) {
						JSONObject json = (JSONObject) data;
						callInterfaceUrl = json.optString("url");
						String params = json.optString("params");
						// An empty params string makes Gson return null, and that leads to the
						// failure reply below.
						callInterfaceParams = gson.fromJson(params, new TypeToken<Map<String, String>>() {}.getType());
						// The user's session goes only to the app server, for its own pages.
						if (!StringUtil.isEmpty(callInterfaceUrl) && callInterfaceParams != null
								&& isAppServerUrl(webview.getUrl()) && isAppServerUrl(callInterfaceUrl)) {
							ProgressDialogHelper.show("\u8bf7\u6c42\u4e2d", context);
							final String reqUrl = callInterfaceUrl;
							final Map<String, String> reqParams = callInterfaceParams;
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// postRequest blocks, so it runs here on a new thread;
										// success and MCException are both routed through mHanlder
										// so the dialog is dismissed and the page is answered.
										String result = userMediator.postRequest(reqUrl, reqParams);
										mHanlder.obtainMessage(1, new Object[] { jsCallback, result }).sendToTarget();
									} catch (MCException e) {
										e.printStackTrace();
										mHanlder.obtainMessage(2, jsCallback).sendToTarget();
									}
								}
							}).start();
						} else {
							// Same failure JSON as mHanlder's what 2 branch, so the page sees one
							// shape for failures it causes and for failed requests.
							jsCallback.callback("{\"succes\":false ,\"result\":{}}");
						}
					} else {
						jsCallback.callback("{\"succes\":false ,\"result\":{}}");
					}
				}
			});

			registerHandler("SetUserInfo", new WVJBHandler() {

				@Override
				public void request(Object data, WVJBResponseCallback jsCallback) {
					// Only the in-memory current user object is updated; a missing key sets
					// numbers to 0 and strings to "".
					if (userMediator.requireLogin()) {
						jsCallback.callback(false);
					} else {
						if (data != null) {
							User user = userMediator.getCurrentUser();
							JSONObject json = (JSONObject) data;

							user.setRmb(json.optLong("rmb"));
							user.setIntegral(json.optLong("integral"));
							user.setEachotherFav(json.optInt("attr_num"));
							user.setFansNum(json.optInt("attr_num"));
							user.setFansNum(json.optInt("fans_num"));
							user.setFriendsNum(json.optInt("friends_num"));
							user.setVipLevel(VIPLevel.valueOf(json.optInt("level")));
							user.setSignature(json.optString("signature"));
							json.optJSONArray("album");
							user.setRegion(json.optString("region"));
							user.setAvatar(json.optString("avatar"));
							user.setBirthDay(json.optString("birthday"));
							user.setNickName(json.optString("nickname"));
							user.setVideoAuth(json.optInt("is_auth"));
							jsCallback.callback(true);
						} else {
							jsCallback.callback(false);
						}
					}
				}

			});

			registerHandler("BuyFlower", new WVJBHandler() {// data:{type:支付渠道,amount:支付金额，number:获得鲜花数目,params:支付参数}

				@Override
				public void request(Object data, WVJBResponseCallback jsCallback) {
					if (userMediator.requireLogin()) {
						jsCallback.callback(false);
					} else {
						if (data != null) {
							JSONObject json = (JSONObject) data;
							// params is the channel's payment parameter map, passed as a JSON
							// string inside data; the PayManager built below is not used
							// afterwards.
							String payparams = json.optString("params");
							Gson gson = new Gson();
							Map<String, String> params = gson.fromJson(payparams, new TypeToken<Map<String, String>>() {}.getType()); // 基本参数
							float amount = Float.parseFloat(json.optString("amount"));
							int number = json.optInt("number");
							PayManager payManager = new PayManager(context, transactionMediator, userMediator);
							// number goes in as getOrder's price argument and amount as its flower
							// argument; see getOrder.
							GiftItem flower = getOrder(userMediator.getCurrentUserId(), number, amount);
							flower.setTid(getOutTradeNo());
							final WVJBResponseCallback callback = jsCallback;
							// type 1 is WeChat: the reply waits in mWxCallback for the broadcast.
							// type 2 is Alipay: its listener replies directly. For any other type
							// no reply is sent, and setPrice carries the channel number 1 or 2.
							if (json.optInt("type") == 1) {// 微信
								mWxCallback = callback;
								flower.setPrice(1);// 微信支付
								WxPayment wx = new WxPayment(context, transactionMediator);
								wx.pay(flower, params);
							} else if (json.optInt("type") == 2) {// 支付宝
								flower.setPrice(2);
								AlipayPayment a = new AlipayPayment(context, transactionMediator, userMediator, new AlipayPayment.PaySuccessListener() {
									@Override
									public void paySuccuss(boolean success) {
										callback.callback(success);
									}
								});

								a.pay(flower, params);
							}

						} else {
							jsCallback.callback(false);
						}
					}
				}
			});

		}

		/**
		 * Ten date digits (MMddHHmmss) followed by a random number of at least 100000, cut to 15
		 * characters; e.g. 0315142530 + 1234567 gives 031514253012345, that is the date plus the
		 * random number's first five digits.
		 */
		private String getOutTradeNo() {
			SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
			Date date = new Date();
			String key = format.format(date);

			key = key + (Math.abs(random.nextInt()) + 100000);
			key = key.substring(0, 15);
			LogUtil.debug(TAG, "outTradeNo: " + key);
			return key;
		}

		/**
		 * num gets price, which callers pass as the flower count, and weight gets 100 × flower,
		 * which callers pass as the amount; e.g. amount 6.5 gives weight 650. stock is fixed at 1
		 * and level at 30.
		 */
		private GiftItem getOrder(String userId, int price, float flower) {
			GiftItem flowers = new GiftItem();
			flowers.setUid(userId);
			flowers.setNum(price);
			flowers.setStock(1);
			flowers.setLevel(30);
			flowers.setWeight(100 * flower);

			return flowers;
		}
		Random random = new Random();
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	/*
	 * 传递给H5的javascript接口
	 */
	class JavaScriptinterface {
		private Context mContext;

		public JavaScriptinterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void intentToFeedback() {
			Intent intent = new Intent(mContext, ConversationActivity.class);
			startActivity(intent);
		}

	}
}
