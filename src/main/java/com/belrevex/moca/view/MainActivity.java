/*
 * Hosts the main screen as a TabHost with four tabs (location, gangging, message, settings), whose
 * tab changes are driven by a RadioGroup, and listens for the chat, flower, notice, unread-count
 * and network callbacks that it registers on the mediators. onCreate fetches the mediators, builds
 * the views, registers callbacks and the notice receiver in that order, and then routes any push
 * extras. onResume registers the push receiver, queues background jobs that refresh server config
 * and wake state, and applies the static SPerformClick request to choose a tab. Background jobs
 * post their results to UpdateTabTipsHandler, which applies them on the main thread. Notice counts
 * are written to PreferenceStore so that NewNoticeBroadcastReceiver can rebuild the tips badge
 * from them later.
 */
package com.belrevex.moca.view;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.SystemConfig;
import com.belrevex.moca.core.AppState;
import com.belrevex.moca.core.ErrorMessages;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.DynamicMediator;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.NetStateMediator;
import com.belrevex.moca.mediator.SettingMediator;
import com.belrevex.moca.mediator.SystemMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.account.SystemInfo;
import com.belrevex.moca.model.chat.ChatMsg;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.model.chat.FlowerMsg;
import com.belrevex.moca.model.chat.GroupFlowerMsg;
import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.model.chat.NewNoticeCallback;
import com.belrevex.moca.model.chat.NoreadMsgCountChanged;
import com.belrevex.moca.model.flower.ChatFlowerListener;
import com.belrevex.moca.model.flower.CommentFlowerListener;
import com.belrevex.moca.model.friendRing.CommentInfo;
import com.belrevex.moca.model.friendRing.NewNotice;
import com.belrevex.moca.model.friendRing.OnFriendRingStateChanged;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.model.recommend.RecommentModel;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.netstate.NetStateListener;
import com.belrevex.moca.push.PushType;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.util.BackgroundManager;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.DeviceUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StoragePaths;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.util.task.WeakTargetTask;
import com.belrevex.moca.util.volume.AudioPlayer;
import com.belrevex.moca.view.account.LoginMainActivity;
import com.belrevex.moca.view.chat.ChatSayHiFromListActivity;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.chat.MessageActivity;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.dynamic.DynamicDetailActivity;
import com.belrevex.moca.view.find.ComeAcrossActivity;
import com.belrevex.moca.view.find.CusDialogView;
import com.belrevex.moca.view.find.FindSwichActivity;
import com.belrevex.moca.view.find.FrindRingActivity;
import com.belrevex.moca.view.find.SendFlowerActivity;
import com.belrevex.moca.view.find.VisitorActivity;
import com.belrevex.moca.view.notice.FlowerNoticeActivity;
import com.belrevex.moca.view.notice.FlowerTaskNoticeActivity;
import com.belrevex.moca.view.notice.GroupSendFlowerNoti;
import com.belrevex.moca.view.notice.LeadActivity;
import com.belrevex.moca.view.setting.FreeFlowerListActivity;
import com.belrevex.moca.view.setting.SettingsActivity;
import com.belrevex.moca.view.setting.TipsUtils;
import com.belrevex.moca.view.webview.WebviewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 主界面
 */
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener,
		ChatMediator.GroupFlowerSendListener, ChatFlowerListener, CommentFlowerListener, NewNoticeCallback,
		NoreadMsgCountChanged, OnFriendRingStateChanged, NetStateListener,
		FlowerNoticeActivity.onClickIsShowListener {
	private static final String TAG = "MainActivity";
	/**
	 * Public extra key; handleIntentFromPush reads the push type under the same literal "FROM"
	 * key, defaulting to 0 when it is absent.
	 */
	public static final String FROM = "FROM";
	/**
	 * Static one-shot flag: when onNewIntent finds it true, it sends a single
	 * "com.belrevex.moca.GANGGING" broadcast and clears it again.
	 */
	public static boolean intentNewStartFromLoginSwitch = false;

	private SystemMediator systemMediator;
	private TabHost tabHost;
	private FrameLayout tabhostLayout;
	private RadioGroup mainTabRadioGroup;
	private RadioButton radioTabGangging, radioTabMessage, radioTabSettings, radioTabNearby;

	private static final String TAB_LOCATION = "locationTab";
	private static final String TAB_GANGGING = "ganggingTab";
	private static final String TAB_MESSAGE = "messageTab";
	private static final String TAB_SETTING = "settingsTab";

	/**
	 * Pending tab request shared across the app: onResume checks the matching radio button and
	 * then resets this to ClickDefault, so each request is applied only once. The login-required
	 * paths here set it to ClickComeAcross.
	 */
	public static PERFORMCLICK SPerformClick = PERFORMCLICK.ClickDefault;

	private TextView tipsNumberTextView, messageTipsTextView;
	private ImageView tipsIconImaeView;

	/**
	 * Used both as the job type of UpdateTabTipsThread and as Message.what in
	 * UpdateTabTipsHandler, so the two switches must agree.
	 */
	private static final int UPDATE_SERVER_IP = 20;
	private static final int CHECK_WAKE_STATE = 18;

	public static final String SETTABFIND = "SETTABFIND";

	private UserMediator userMediator;
	private FriendRingFacade friendRingMediator;
	private ChatMediator chatMediator;
	private SettingMediator settingMediator;
	private FeedbackAgent mAgent;
	private LoadChatMessage loadChatMessage;
	private NetStateMediator netStateMediator;
	private View view = null;
	private LocationMediator mapLocMediator;
	/**
	 * Set by UpdateTabTipsThread when it takes an UPDATE_SERVER_IP job and cleared by the handler
	 * once it processes that result; while it is set, another such job posts nothing.
	 */
	private boolean serveIpThreadRun = false;

	/**
	 * Tag of the tab shown before the latest radio change; onCheckedChanged stores it before
	 * switching, so the click listeners can tell a repeat tap on the current tab from a switch.
	 */
	private String lastTabTag = TAB_GANGGING;

	/**
	 * Cleared by dialogShow(true) while FlowerNoticeActivity reports its dialog as shown; while
	 * false, chat flower messages do not open another FlowerNoticeActivity.
	 */
	private boolean isshow = true;

	/**
	 * Last chat flower notice text; intentToLeadActivity passes it as the "INFO" extra.
	 */
	private String info = "";

	/**
	 * The "group" extra of the latest onNewIntent; any non-empty value switches to the message
	 * tab.
	 */
	private String flagFrom = "";

	/**
	 * Static chat message that triggered the lead screen; intentToLeadActivity opens LeadActivity
	 * only after this has been set, and being static it outlives this activity instance.
	 */
	private static ChatMsg mChatMsg;

	/**
	 * Each non-default value maps to one radio button in onResume; ClickDefault leaves the current
	 * selection as it is.
	 */
	public enum PERFORMCLICK {
		ClickMsg, ClickComeAcross, ClickMe, ClickNearby, ClickDefault;
	}

	/**
	 * 新通知广播接收者
	 */
	private NewNoticeBroadcastReceiver feedbackBroadcastReceiver;
	/**
	 * 传递到主页面的推送的广播接收者
	 */
	private PushBroadcastReceiver pushBroadcastReceiver;

	/**
	 * 小圆点更新的Handler
	 */
	Handler UpdateTabTipsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A Handler built with no Looper binds to the thread that creates it (the activity's
			// main thread), so the views and dialogs below are touched on that thread while the
			// network calls stay on the worker.
			switch (msg.what) {
			case UPDATE_SERVER_IP:
				serveIpThreadRun = false;
				Map<String, String> serverMap = null;
				// arg1 0 means the worker's fetch succeeded and obj holds the fresh map; any error
				// code falls back to the cached config of the current user.
				if (msg.arg1 == 0) {
					serverMap = (Map<String, String>) msg.obj;
				} else {
					serverMap = systemMediator.getCachedConfig(userMediator.getCurrentUserId());
				}
				// Each key is applied only when present, so a partial map keeps the earlier
				// endpoint values. Note that the "upload_domain_name" key feeds the CDN base URL
				// and "down_domain_name" feeds the upload base URL, and these two are held in
				// memory only, not put into SystemConfig.
				if (serverMap != null) {
					String cdn_base_url = serverMap.get("upload_domain_name");
					if (cdn_base_url != null) {
						ApiEndpoints.setCdnBaseUrl(cdn_base_url);
					}

					String upload_base_url = serverMap.get("down_domain_name");
					if (upload_base_url != null) {
						ApiEndpoints.setUploadBaseUrl(upload_base_url);
					}
					SystemConfig systemConfig = SystemConfig.getInstance(MainApplication.appContext);
					// The rpc domain and the upload log name are both applied to ApiEndpoints and
					// stored in SystemConfig, but only when non-empty.
					String rpc_domain_name = serverMap.get("rpc_domain_name");
					if (!StringUtil.isEmpty(rpc_domain_name)) {
						ApiEndpoints.setRpcDomainName(rpc_domain_name);
						systemConfig.putString("rpc_domain_name", rpc_domain_name);
					}
					String upload_log_name = serverMap.get("upload_log_name");
					if (!StringUtil.isEmpty(upload_log_name)) {
						ApiEndpoints.setUploadLogName(upload_log_name);
						systemConfig.putString("upload_log_name", upload_log_name);
					}

					// The flags string is stored before the flag checks below because those checks
					// read from SystemConfig; when the map carries no flags they see the value
					// stored earlier.
					final String FLAGS = serverMap.get("flags");
					if (!StringUtil.isEmpty(FLAGS)) {
						systemConfig.putString("flags", FLAGS);
					}

					// spread_service holds a JSON array of strings; for example ["a","b"] replaces
					// MainApplication.spreadServices with a new two-item list, while an empty
					// array or a parse error keeps the previous list (the raw string is still
					// stored).
					String spreadService = serverMap.get("spread_service");
					if (!StringUtil.isEmpty(spreadService)) {
						systemConfig.putString("spread_service", spreadService);
						try {
							JSONArray jArray = new JSONArray(spreadService);
							if (jArray != null && jArray.length() > 0) {
								MainApplication.spreadServices = null;
								MainApplication.spreadServices = new ArrayList<String>();
								int size = jArray.length();
								for (int i = 0; i < size; i++) {
									MainApplication.spreadServices.add(jArray.getString(i));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					MainApplication.flagSixteenEnabled = systemConfig.isFlagSixteenSet();
					MainApplication.flagEightEnabled = systemConfig.isFlagEightSet();
					MainApplication.flagOneTwentyEightEnabled = systemConfig.isFlagOneTwentyEightSet();
					// Publishing in gangging follows the same setting as flagEightEnabled.
					MainApplication.canPublishGangging = MainApplication.flagEightEnabled;
				}
				break;
			// arg1 is the error code from wake(). -19 shows a dialog that cannot be cancelled,
			// whose button exits the app (the worker has already logged the user out); -4 and 0
			// show nothing; any other code shows an error toast.
			case CHECK_WAKE_STATE:
				if (msg.arg1 == -19) {
					final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
					dialog.setCancelable(false);
					dialog.show("提示", ErrorMessages.getMessage(msg.arg1), "确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							MainApplication.getInstance().exitApp();
						}
					});
				} else if (msg.arg1 != -4 && msg.arg1 != 0) {
					ToastUtil.showErrorToast(msg.arg1, MainActivity.this);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * A job submitted to the shared executor by startUpdateTabTipsThread; it does the blocking
	 * mediator call for its type on a worker thread and hands the outcome to UpdateTabTipsHandler
	 * in a Message.
	 */
	public class UpdateTabTipsThread extends Thread {

		private int type = 0;

		public UpdateTabTipsThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			boolean flag = true;
			Message msg = new Message();
			// The same type constant becomes Message.what, which selects the matching branch in
			// the handler.
			msg.what = type;
			/**
			 * 网络正常直接获取
			 */
			try {
				switch (msg.what) {
				case UPDATE_SERVER_IP:
					msg.obj = systemMediator.fetchConfig(userMediator.getCurrentUserId());
					if (!serveIpThreadRun) {
						serveIpThreadRun = true;
						msg.obj = systemMediator.fetchConfig(userMediator.getCurrentUserId());
					} else {
						flag = false;
					}
					break;
				case CHECK_WAKE_STATE:
					msg.obj = userMediator.wake();
					break;
				default:
					break;
				}
				// arg1 0 marks success; the handler reads it to choose between the fresh map and
				// the cached config.
				msg.arg1 = 0;
			} catch (MCException e) {
				// On failure arg1 carries the error code instead; for -19 the user is also logged
				// out here, before the handler shows its exit dialog.
				msg.arg1 = e.getCode();
				if (e.getCode() == -19) {
					try {
						userMediator.logout();
					} catch (MCException e1) {
						e.printStackTrace();
					}
				}
				e.printStackTrace();
			}
			// flag is false only when an UPDATE_SERVER_IP job found serveIpThreadRun already set;
			// in that case nothing is posted. Failed jobs still post so the handler can report the
			// code.
			if (flag)
				UpdateTabTipsHandler.sendMessage(msg);
		}
	}

	/** 发送花之后的提示控件 **/
	private GroupSendFlowerNoti groupSendFlowerNotice = null;

	/**
	 * The activity itself, kept as a Context for the inner classes, dialogs and intents below.
	 */
	private Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance as the app's current activity before any other setup.
		MainApplication.getInstance().currentActivity = this;

		LogUtil.debug(TAG, "onCreate");
		setContentView(R.layout.main_activity);
		if (MainApplication.isDebugMode()) {
			LogInit();
		}
		// The decor view is kept so dispatchKeyEvent can take its window token to hide the soft
		// keyboard.
		view = ((Activity) context).getWindow().peekDecorView();
		FlowerNoticeActivity fna = new FlowerNoticeActivity();
		// Registers this activity for dialogShow callbacks, which toggle isshow.
		fna.setListener(this);
		// Must run first: netStateMediator, InitView, initUICallback and the user checks below all
		// read the fields it fills.
		initMediator();
		netStateMediator.addListener(this);
		// Foreground/background tracking is only hooked up on API 14 or later; going to the
		// background calls MainApplication.onAppBackground, and coming to the foreground does
		// nothing.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH))
			BackgroundManager.getInstance(getApplication()).addListener(new BackgroundManager.ForegroundListener() {

				@Override
				public void onBecameForeground() {
				}

				@Override
				public void onBecameBackground() {
					MainApplication.onAppBackground();
				}
			});
		InitView();

		initUICallback();
		/**
		 * 如果为游客 就默认为不提示
		 */
		if (!userMediator.isGuest()) {
			MainApplication.getExecutor().submit(new CheckFlowerStatus());

			if (userMediator.isReady()) {
				chatMediator.ensureDefaultBoxes();
			}
			loadOfflineEMMessage();
		}
		registerBroadcastReceiver();
		if (!userMediator.isVisitor()) {
			User user = userMediator.getCurrentUser();
			// The free flower task notice needs free flowers, status 0 and a type other than 1,
			// and it is skipped when the per-user key flower_task_notice holds a time from today.
			if (user != null && user.getFreeFlowerNum() > 0 && user.getFreeFlowerStatus() == 0) {
				if (user.getFreeFlowerType() != 1) {
					long lastTime = PreferenceStore.getLong(user.getUid(), "flower_task_notice", 0);
					boolean todayLogin = DateUtil.isToday(lastTime);
					if (!todayLogin) {
						Intent intent = new Intent(context, FlowerTaskNoticeActivity.class);
						intent.putExtra("FLOWER", user.getFreeFlowerNum());
						startActivity(intent);
					}
				}
			}
		}
		// Push extras on the launch intent are routed only now, because the routing switches tabs
		// through tabHost and the radios that InitView set up.
		handleIntentFromPush(getIntent().getExtras());
		/**
		 * 友盟意见反馈相关
		 */
		mAgent = new FeedbackAgent(this);
		mAgent.sync();

		/**
		 * 友盟推送
		 */
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		/** 更新坐标 */
		updateUpdateCoordinate();

		// With EXTRA_SHOW_LOGIN set, the login screen opens on top of the tabs.
		if (getIntent().getBooleanExtra(MainApplication.EXTRA_SHOW_LOGIN, false)) {
			Intent intentToLoginActivity = new Intent();
			intentToLoginActivity.setClass(this, LoginMainActivity.class);
			startActivity(intentToLoginActivity);
		}
		
	}

    /**
     * Starts a new plain thread on each call, not a job on the shared executor.
     */
    private void updateUpdateCoordinate() {
        new UpdateCoordinateThread().start();
    }

    /** 更新位置线程 */
    public class UpdateCoordinateThread extends Thread {

        @Override
        public void run() {
            // Runs off the main thread; an MCException is only logged, and the location is then
            // not sent.
            try {
                LocationInfo locationInfo = mapLocMediator.getLocation();
                if (null != locationInfo) {
                    // The label is the province followed by the city with no separator, e.g.
                    // province "A" and city "B" give "AB"; a missing part is skipped, so both
                    // missing gives "".
                    StringBuffer buffer = new StringBuffer();
                    if (null != locationInfo.getProvince()) {
                        buffer.append(locationInfo.getProvince());
                    }
                    if (null != locationInfo.getCity()) {
                        buffer.append(locationInfo.getCity());
                    }
                    userMediator.updateLocation(locationInfo.getLatitude(), locationInfo.getLongitude(), buffer.toString(),
                        locationInfo.getCityCode());
                }
            } catch (MCException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Makes sure the storage directories exist, and initializes device info only when no user id
	 * is stored and neither an IMEI nor a MAC address can be read.
	 */
	private void LogInit() {
		// 初始化路径
		StoragePaths.ensureDirectories();
		String id = PreferenceStore.getString("userId", null);
		PreferenceStore.getString("userToken", null);
		if (null == id && null == DeviceUtil.getImei(this) && null == DeviceUtil.getMacAddress(this)) {
			DeviceUtil.initDeviceInfo(this);
		}
	}

	/**
	 * Maps the int under "FROM" to a PushType and opens the matching screen. It is called from
	 * onCreate, onNewIntent and PushBroadcastReceiver, and does nothing when the bundle is null.
	 */
	private void handleIntentFromPush(Bundle bundle) {
		if (bundle != null) {
			PushType fromType = PushType.valueOf(bundle.getInt("FROM", 0));
			Intent intent = new Intent();
			switch (fromType) {
			case MESSAGE:
				String uid = bundle.getString("from_uid");
				String nickname = bundle.getString("from_nickname");
				String hxId = bundle.getString("hx_id");
				boolean isGroup = bundle.getBoolean("is_group");
				// Visitors are not routed to a chat. The message tab is selected before the chat
				// opens; the avatar comes from chatMediator and the VIP level is fixed to NOTVIP.
				if (!userMediator.isVisitor() && uid != null && nickname != null) {
					tabHost.setCurrentTabByTag(TAB_MESSAGE);
					radioTabMessage.setChecked(true);
					ChatUserBean chatUserBean = new ChatUserBean(hxId, uid, nickname, chatMediator.getAvatar(uid), 0,
							VIPLevel.NOTVIP, isGroup);
					intent.setClass(context, ChattingActivity.class);
					intent.putExtra("KEY_CHATUSER", chatUserBean);
					startActivity(intent);
				}
				break;
			case VISITOR:
				if (!userMediator.isVisitor()) {
					intent.setClass(context, VisitorActivity.class);
					startActivity(intent);
				}
				break;
			case DYNAMIC:
				String did = bundle.getString("did");
				String dUid = bundle.getString("uid");
				// Dynamic and banner pushes open their screen only when the id or URL is
				// non-empty; a missing title or author uid is passed along as is.
				if (StringUtil.isNotEmpty(did)) {
					intent.setClass(context, DynamicDetailActivity.class);
					intent.putExtra("userId", dUid);
					intent.putExtra("dynamicId", did);
					startActivity(intent);
				}
				break;
			case BANNER:
				String url = bundle.getString("url");
				String title = bundle.getString("title");
				if (StringUtil.isNotEmpty(url)) {
					intent.setClass(context, WebviewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					startActivity(intent);
				}
				break;
			// A flower task push is the one case that opens its screen for any account, visitors
			// included.
			case FLOWERTASK:
				intent.setClass(context, FreeFlowerListActivity.class);
				startActivity(intent);
				break;
			case MESSAGE_BOX:
				if (!userMediator.isVisitor()) {
					tabHost.setCurrentTabByTag(TAB_MESSAGE);
					radioTabMessage.setChecked(true);
					intent.setClass(context, ChatSayHiFromListActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Looks each mediator up by its registered string name; note that the location mediator is
	 * registered as "MapLocMediator".
	 */
	private void initMediator() {
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
		friendRingMediator = (FriendRingFacade) MediatorManager.getInstance().getMediator(
				"FriendRingMediator");
		chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator("ChatMediator");
		settingMediator = (SettingMediator) MediatorManager.getInstance().getMediator("SettingMediator");
		systemMediator = (SystemMediator) MediatorManager.getInstance().getMediator("SystemMediator");
		netStateMediator = (NetStateMediator) MediatorManager.getInstance().getMediator("NetStateMediator");
		mapLocMediator = (LocationMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the new intent, so the EXTRA_SHOW_LOGIN check
		// at the end reads this intent and not the launch one.
		setIntent(intent);
		Bundle bundle = intent.getExtras();
		// With extras, only a non-empty "group" value changes the tab (to messages); an intent
		// with no extras at all selects the default gangging tab again.
		if (bundle != null) {
			flagFrom = bundle.getString("group");
			if (flagFrom != null && !flagFrom.equals("")) {
				tabHost.setCurrentTabByTag(TAB_MESSAGE);
				radioTabMessage.setChecked(true);
			}
		} else {
			tabHost.setCurrentTabByTag(TAB_GANGGING);
			radioTabGangging.setChecked(true);
		}
		// Visitors get all three tip badges hidden instead of a flower status check.
		if (!userMediator.isVisitor()) {
			MainApplication.getExecutor().submit(new CheckFlowerStatus());
		} else {
			tipsNumberTextView.setVisibility(View.GONE);
			messageTipsTextView.setVisibility(View.GONE);
			tipsIconImaeView.setVisibility(View.GONE);
		}
		handleIntentFromPush(intent.getExtras());
		if (!userMediator.isGuest()) {
			MainApplication.getExecutor().submit(new CheckFlowerStatus());
			if (userMediator.isReady()) {
				chatMediator.ensureDefaultBoxes();
			}
			loadOfflineEMMessage();
		}
		// The static flag is consumed here, so the GANGGING broadcast goes out once per time it is
		// set.
		if(intentNewStartFromLoginSwitch){
			Intent firstIntent = new Intent();
			firstIntent.setAction("com.belrevex.moca.GANGGING");
			context.sendBroadcast(firstIntent);
			intentNewStartFromLoginSwitch = false;
		}
		if (getIntent().getBooleanExtra(MainApplication.EXTRA_SHOW_LOGIN, false)) {
			// Besides opening login, this queues ClickComeAcross so that the next onResume selects
			// the gangging tab.
			SPerformClick = PERFORMCLICK.ClickComeAcross;
			Intent intentToLoginActivity = new Intent();
			intentToLoginActivity.setClass(this, LoginMainActivity.class);
			startActivity(intentToLoginActivity);
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes what onCreate set up: the network listener and the notice receiver.
		super.onDestroy();
		netStateMediator.removeListener(this);
		unRegisterBroadcastReceiver();
	}

	@Override
	protected void onResume() {

		// The config refresh is queued on every resume, for visitors too; the wake check and the
		// unread badge refresh are for non-visitors only.
		startUpdateTabTipsThread(UPDATE_SERVER_IP);
		super.onResume();
		LogUtil.debug(TAG, "onResume");
		LogUtil.debug("MMM", "registerPushBroadcast");
		// The push receiver lives only from onResume to onPause, so pushes are routed only while
		// this screen is in front.
		registerPushBroadcast();
		if (!userMediator.isVisitor()) {
			startUpdateTabTipsThread(CHECK_WAKE_STATE);
			updateNoreadMsgCount(chatMediator.getUnreadMsgCount());
		}

		if (userMediator.isVisitor()) {
			messageTipsTextView.setVisibility(View.GONE);
			tipsNumberTextView.setVisibility(View.GONE);
			tipsIconImaeView.setVisibility(View.GONE);
			if (tabHost.getCurrentTabTag() == TAB_GANGGING) {
				radioTabGangging.setChecked(true);
			}
		}
		// is_first read as true for the current user opens the lead screen, which only happens
		// once mChatMsg has been set by onChatFlowerReceived.
		boolean leadFlag = PreferenceStore.getBoolean(userMediator.getCurrentUserId(), "is_first",
				false);
		if (leadFlag) {
			intentToLeadActivity();
		}

		// Checking a radio button fires onCheckedChanged, which does the actual tab switch and the
		// login checks.
		switch (SPerformClick) {
		case ClickMsg:
			radioTabMessage.setChecked(true);
			break;
		case ClickComeAcross:
			radioTabGangging.setChecked(true);
			break;
		case ClickMe:
			radioTabSettings.setChecked(true);
			break;
		case ClickNearby:
			radioTabNearby.setChecked(true);
			break;
		case ClickDefault:
			break;
		}
		SPerformClick = PERFORMCLICK.ClickDefault;
		MainApplication.refreshSession();
	}

	/**
	 * Starts a new LoadChatMessage task on each call, holding this activity only as a weak target.
	 */
	private void loadOfflineEMMessage() {
		loadChatMessage = new LoadChatMessage(this);
		loadChatMessage.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerPushBroadcast in onResume.
		unRegisterPushBroadcast();
	}

	// 按下返回鍵
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key release and is always consumed. With the tab bar hidden it does
		// nothing; otherwise it first hides the soft keyboard when softInputShown is set, and else
		// sends the user to the home screen instead of finishing this activity.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			if (tabhostLayout.getVisibility() == View.GONE) {

			} else {
				if (MainApplication.softInputShown) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					MainApplication.softInputShown = false;
				} else {
					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					homeIntent.addCategory(Intent.CATEGORY_HOME);
					startActivity(homeIntent);
				}
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}

	}

	private void registerBroadcastReceiver() {
		// This receiver lives from onCreate to onDestroy and covers notice counts, the user's own
		// dynamic events, login requests and SETTABFIND.
		feedbackBroadcastReceiver = new NewNoticeBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UserMediator.messageNoticeAction);
		intentFilter.addAction(UserMediator.dynamicNoticeAction);
		intentFilter.addAction(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
		intentFilter.addAction(DynamicMediator.SELF_DYNAMIC_SENDING_ACTION);
		intentFilter.addAction(DynamicMediator.SELF_DYNAMIC_FAILED_ACTION);
		intentFilter.addAction("com.belrevex.moca.ACTION_USER_LOGIN");
		intentFilter.addAction(MainActivity.SETTABFIND);
		registerReceiver(feedbackBroadcastReceiver, intentFilter);

	}

	private void unRegisterBroadcastReceiver() {
		unregisterReceiver(feedbackBroadcastReceiver);
	}

	private void registerPushBroadcast() {
		pushBroadcastReceiver = new PushBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UserMediator.receivePushAction);
		intentFilter.addAction(UserMediator.updateTabTipsAction);
		// Registered with receivePushPermission, so only senders holding that permission reach it.
		registerReceiver(pushBroadcastReceiver, intentFilter, UserMediator.receivePushPermission, null);
	}

	private void unRegisterPushBroadcast() {
		unregisterReceiver(pushBroadcastReceiver);

	}

	private void InitView() {
		tabhostLayout = (FrameLayout) findViewById(R.id.tabhost_layout);

		tipsNumberTextView = (TextView) findViewById(R.id.tipsNumberTextView);
		messageTipsTextView = (TextView) findViewById(R.id.messageTipsTextView);
		tipsIconImaeView = (ImageView) findViewById(R.id.tipsIconImaeView);
		tabHost = getTabHost();
		// When system info exists, the gangging rule dialog is requested before the tabs are
		// built.
		SystemInfo systemConfig = systemMediator.getSystemInfo();
		if (systemConfig != null) {
			showDialogView(systemConfig);
		}
		// Tabs are added in the order location, gangging, message, settings; each tab hosts its
		// own activity.
		tabHost.addTab(tabHost.newTabSpec(TAB_LOCATION).setIndicator(
				getResources().getString(R.string.main_tab_location)).setContent(
				new Intent(this, FindSwichActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_GANGGING)
				.setIndicator(getResources().getString(R.string.main_tab_ganging))
				.setContent(new Intent(this, ComeAcrossActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_MESSAGE)
				.setIndicator(getResources().getString(R.string.main_tab_message))
				.setContent(new Intent(this, MessageActivity.class)));

		tabHost.addTab(tabHost.newTabSpec(TAB_SETTING)
				.setIndicator(getResources().getString(R.string.main_tab_settings))
				.setContent(new Intent(this, SettingsActivity.class)));
		initRadios();
		// The gangging tab and its radio start selected together so the two stay in step.
		tabHost.setCurrentTabByTag(TAB_GANGGING);
		radioTabGangging.setChecked(true);
		radioTabGangging.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the gangging radio while lastTabTag is already gangging (a repeat tap
				// on the shown tab) triggers the tab activity's special effect.
				Activity act = getCurrentActivity();
				if (act instanceof ComeAcrossActivity) {
					if (lastTabTag == TAB_GANGGING) {
						((ComeAcrossActivity) act).setSpecialEffect();
					}
					lastTabTag = TAB_GANGGING;
				}
			}
		});
		radioTabMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the message tab the effect flag is true for a repeat tap and false when
				// arriving from another tab.
				Activity act = getCurrentActivity();
				if (act instanceof MessageActivity) {
					if (lastTabTag == TAB_MESSAGE) {
						((MessageActivity) act).setSpecialEffect(true);
					} else {
						((MessageActivity) act).setSpecialEffect(false);
					}
					lastTabTag = TAB_MESSAGE;
				}
			}
		});
	}

	private void initRadios() {
		mainTabRadioGroup = (RadioGroup) findViewById(R.id.mainTabRadioGroup);
		radioTabGangging = (RadioButton) findViewById(R.id.radioTabGangging);
		radioTabMessage = (RadioButton) findViewById(R.id.radioTabMessage);
		radioTabSettings = (RadioButton) findViewById(R.id.radioTabSettings);
		radioTabNearby = (RadioButton) findViewById(R.id.radioTabNearby);
		// All tab switching goes through onCheckedChanged from here on.
		mainTabRadioGroup.setOnCheckedChangeListener(this);
	}

	private void initUICallback() {
		// Must run after initMediator; it makes this activity the target of the flower, unread,
		// notice, group flower and friend ring state callbacks.
		friendRingMediator.setFlowerListener(this);
		chatMediator.setChatFlowerListener(this);
		chatMediator.setUnreadListener(this);
		chatMediator.setNewNoticeListener(this);
		chatMediator.setGroupFlowerListener(this);
		chatMediator.setCommentFlowerListener(this);
		friendRingMediator.setStateListener(this);
	}

	@Override 
	public void onCheckedChanged(RadioGroup paramRadioGroup, int paramInt) {
		// The shown tab is recorded before switching so the click listeners can compare against
		// it.
		lastTabTag = tabHost.getCurrentTabTag();
		// For visitors, a tap on messages or settings calls requireLogin(); when that returns
		// false the tapped radio is unchecked again and no tab changes.
		if (userMediator.isVisitor() && (paramInt == R.id.radioTabMessage || paramInt == R.id.radioTabSettings)) {
			if (!userMediator.requireLogin()) {
				if (paramInt == R.id.radioTabMessage) {
					radioTabMessage.setChecked(false);
				} else if (paramInt == R.id.radioTabSettings) {
					radioTabSettings.setChecked(false);
				}
			}
		} else {
			switch (paramInt) {
			case R.id.radioTabGangging:
				tabHost.setCurrentTabByTag(TAB_GANGGING);
				break;
			case R.id.radioTabNearby:
				tabHost.setCurrentTabByTag(TAB_LOCATION);
				break;
			case R.id.radioTabMessage:
				// Message and settings taps record a statistic; when requireLogin() returns true
				// the tab stays as it is and ClickComeAcross is queued for onResume.
				BehaviorStatistics.getInstance(this).addRecord(1, EventNames.clickMessage);
				if (userMediator.requireLogin()) {
					SPerformClick = PERFORMCLICK.ClickComeAcross;
				} else {
					tabHost.setCurrentTabByTag(TAB_MESSAGE);
				}
				break;
			case R.id.radioTabSettings:
				BehaviorStatistics.getInstance(this).addRecord(1, EventNames.clickMe);
				if (userMediator.requireLogin()) {
					SPerformClick = PERFORMCLICK.ClickComeAcross;
				} else {
					tabHost.setCurrentTabByTag(TAB_SETTING);
				}
				break;
			}
		}
	}

	/**
	 * 新消息未读数变化
	 */
	@Override
	public void onNoreadMsgCountChanged(final int count, final boolean isRing) {
		// The callback may come off the main thread, so the badge update and ringtone are posted
		// with runOnUiThread.
		runOnUiThread(new Runnable() {
			int noreadCount = count;

			@Override
			public void run() {
				updateNoreadMsgCount(noreadCount);
				// The ringtone plays only for a positive count with isRing set, while the app is
				// in the foreground and the top activity is not ChattingActivity.
				if (count > 0 && isRing) {
					if (AppState.isForeground) {
						String name = AppState.getTopActivityName(getApplicationContext());
						if (!name.equalsIgnoreCase(ChattingActivity.class.getName())) {
							AudioPlayer.playRingtone(getApplicationContext());
						}
					}
				}
			}
		});
	}

	/**
	 * 系统通知数量变化
	 */
	@Override
	public void onNewNoticeCountCallback(NewNotice info, final boolean isRing) {
		LogUtil.error(TAG, "通知到达最上层-----------------");
		// updateNewNoticeNumber posts its own work to the main thread; the ringtone is posted
		// separately.
		updateNewNoticeNumber(info);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isRing) {
					AudioPlayer.playRingtone(getApplicationContext());
				}
			}
		});
	}

	@Override
	public void onDynamicAndCommentsChanged() {
	}

	@Override
	public void onConectionChanged(boolean connected) {
		// Only reconnects are handled: startOnlineUpdate gets 1 in the foreground, where the
		// session is also refreshed, and 0 in the background.
		if (connected) {
			if (AppState.isAppOnForeground(context)) {
				LogUtil.debug(TAG, "isAppOnForeground FOREGROUND");
				userMediator.startOnlineUpdate(1);
				MainApplication.refreshSession();
			} else {
				LogUtil.debug(TAG, "isAppOnForeground BACKGROUND");
				userMediator.startOnlineUpdate(0);
			}
		}
	}

	@Override
	public void onGpsChanged(boolean isGpsOn) {

	}

	private void updateNoreadMsgCount(final int count) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shows the count on the message badge and broadcasts MESSAGE_UPDATE so other
				// screens can refresh.
				TipsUtils.showFlowerCountView(count, messageTipsTextView);
				Intent intent = new Intent("com.belrevex.moca.MESSAGE_UPDATE");
				context.sendBroadcast(intent);
			}
		});
	}

	/**
	 * Turns a notice into stored per-user counts, broadcasts, the tips badge and an inbox update,
	 * all on the main thread; a null notice does nothing.
	 */
	private void updateNewNoticeNumber(final NewNotice noticeInfo) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (noticeInfo != null) {
					boolean updateVersion = systemMediator.hasSystemInfo();
					int umengNum = PreferenceStore.getInt(userMediator.getCurrentUserId(),
							"umengFbNum", 0);
					int dynamic_comments = noticeInfo.getCount(); // 评论和点赞
					boolean dynamic = false;
					// A DYNAMIC notice with a positive count sets the dynamic flag and zeroes the
					// number; a COMMENT notice with a positive count keeps its count as the
					// number. For example, COMMENT with count 3, 2 new fans and umengFbNum 1 gives
					// addCount 6.
					if (NewNotice.NoticeType.DYNAMIC == noticeInfo.getType() && noticeInfo.getCount() > 0) {
						dynamic_comments = 0;
						dynamic = true;
					} else if (NewNotice.NoticeType.COMMENT == noticeInfo.getType() && noticeInfo.getCount() > 0) {
						dynamic = false;
						dynamic_comments = noticeInfo.getCount();
					}
					int fansNum = noticeInfo.getFansNotice(); // 未读跟踪
					// Broadcasts are delivered later on the main thread, after this runnable
					// returns, so NewNoticeBroadcastReceiver reads the values stored just below.
					Intent intent = new Intent(UserMediator.messageNoticeAction);
					sendBroadcast(intent);
					Intent dynamicIntent = new Intent(UserMediator.dynamicNoticeAction);
					dynamicIntent.putExtra("dynamicNum", noticeInfo);
					sendBroadcast(dynamicIntent);
					PreferenceStore.putInt(userMediator.getCurrentUserId(), "newFans", fansNum);
					PreferenceStore.putInt(userMediator.getCurrentUserId(), "newDynamic_comments",
							dynamic_comments);
					PreferenceStore.putBoolean(userMediator.getCurrentUserId(), "newDynamic", dynamic);
					PreferenceStore.putBoolean(userMediator.getCurrentUserId(), "update_version",
							updateVersion);
					PreferenceStore.putInt(userMediator.getCurrentUserId(), "new_visitor_notice",
							noticeInfo.getVisitorNum());
					int addCount = dynamic_comments + fansNum + umengNum;
					User user = userMediator.getCurrentUser();
					// Without a user or uid, the method stops before the badge and inbox update,
					// but the counts above have already been stored.
					if (user == null || user.getUid() == null) {
						return;
					}
					String localNewsIds = PreferenceStore.getString(user.getUid(), "news_id", "");
					String remoteNewsIds = user.getNews_id();
					boolean isShowNews = true;
					// No local news ids means news is shown; local ids with empty remote ids means
					// hidden; otherwise isShowNews compares the two lists.
					if (localNewsIds == null || localNewsIds.equals("")) {
					} else if (remoteNewsIds == null || remoteNewsIds.equals("")) {
						isShowNews = false;
					} else {
						isShowNews = isShowNews(localNewsIds, remoteNewsIds);
					}
					TipsUtils.showTipsCountView(addCount, tipsNumberTextView, dynamic, updateVersion,
							isShowNews, tipsIconImaeView);
					// The inbox unread number and last message of the notice go to chatMediator.
					chatMediator.updateReceiveBox(noticeInfo.getInboxNoReadNum(),
							noticeInfo.getInboxLastMsg());
				}
			}
		});

	}

	/**
	 * Replays messages held by the chat SDK through chatMediator, then clears them from the SDK.
	 */
	class LoadChatMessage extends WeakTargetTask<Void, Void, String, MainActivity> {

		public LoadChatMessage(MainActivity target) {
			super(target);
		}

		@Override
		protected String doInBackground(MainActivity target, Void... arg0) {

			// Every message in every conversation whose sender is not the current user's hx id is
			// passed to onMessageReceive with its "body" attribute and send time.
			Hashtable<String, EMConversation> conversation = EMChatManager.getInstance()
					.getAllConversations();
			User user = userMediator.getCurrentUser();
			// Hashtable methods lock on the table itself, so holding that lock keeps other threads
			// from changing it during the enumeration.
			synchronized (conversation) {
				for (Enumeration<EMConversation> items = conversation.elements(); items.hasMoreElements();) {
					EMConversation con = items.nextElement();
					if (con.getAllMessages().size() == 0) {
						continue;
					}
					List<EMMessage> list = con.getAllMessages();
					for (int i = 0; i < list.size(); i++) {
						if (null != list.get(i)) {
							EMMessage emMessage = list.get(i);
							if (emMessage.getFrom().equalsIgnoreCase(user.getHxId())) {
								LogUtil.error(TAG, "emMessage.getFrom() : me");
							}
							if (!emMessage.getFrom().equalsIgnoreCase(user.getHxId())) {
								LogUtil.debug(TAG, "离线消息 : ");
								String from = emMessage.getFrom();
								// For group chats the sender is replaced by the message's target,
								// so the message is filed under the group.
								if (emMessage.getChatType() == EMMessage.ChatType.GroupChat) {
									from = emMessage.getTo();
									LogUtil.debug(TAG, "onReceive 群聊消息 : " + from);
								}

								LogUtil.error(MainActivity.class, "");
								if (null != emMessage) {
									try {
										String msgJson = emMessage.getStringAttribute("body");
										LogUtil.debug(TAG, "新消息来了 : " + msgJson);
										chatMediator.onMessageReceive(msgJson, new Date(emMessage.getMsgTime()),
												true, from);
									} catch (EaseMobException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(MainActivity target, String s) {
			// With a null target nothing is notified or deleted, so the messages stay in the SDK
			// for the next load.
			if (target != null) {
				chatMediator.notifyMsgChanged(null, false); // 此处为处理离线消息
				// Conversations are deleted after the replay so a later load does not feed the
				// same messages in again.
				EMChatManager.getInstance().deleteAllConversation();
			}
		}
	}

	public class PushBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A receivePushAction intent routes its extras exactly like a push in the launch
			// intent.
			if (intent.getAction().equalsIgnoreCase(UserMediator.receivePushAction)) {
				LogUtil.debug("MMM", "PushBroadcastReceiver onReceive ACTION_RECEIVE_PUSH");
				handleIntentFromPush(intent.getExtras());
			} else if (intent.getAction().equalsIgnoreCase(UserMediator.updateTabTipsAction)) {

			}
		}
	}

	public class NewNoticeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both notice actions rebuild the tips badge only from stored values: umengFbNum +
			// newDynamic_comments + newFans, plus the dynamic and version flags and the same news
			// rule as updateNewNoticeNumber.
			if (UserMediator.messageNoticeAction.equals(intent.getAction())
					|| UserMediator.dynamicNoticeAction.equals(intent.getAction())) {

				int umengNum = PreferenceStore.getInt(userMediator.getCurrentUserId(),
						"umengFbNum", 0);
				int dynamic_comments = PreferenceStore.getInt(userMediator.getCurrentUserId(),
						"newDynamic_comments", 0);
				int fansNum = PreferenceStore.getInt(userMediator.getCurrentUserId(), "newFans", 0);
				boolean dynamic = PreferenceStore.getBoolean(userMediator.getCurrentUserId(),
						"newDynamic", false);
				boolean version = PreferenceStore.getBoolean(userMediator.getCurrentUserId(),
						"update_version", false);
				PreferenceStore.getInt(userMediator.getCurrentUserId(), "new_visitor_notice", 0);
				User user = userMediator.getCurrentUser();
				if (user == null) {
					return;
				}
				String localNewsIds = PreferenceStore.getString(user.getUid(), "news_id", "");
				String remoteNewsIds = user.getNews_id();
				boolean isShowNews = true;
				if (localNewsIds == null || localNewsIds.equals("")) {
					isShowNews = true;
				} else if (remoteNewsIds == null || remoteNewsIds.equals("")) {
					isShowNews = false;
				} else {
					isShowNews = isShowNews(localNewsIds, remoteNewsIds);
				}
				TipsUtils.showTipsCountView(umengNum + dynamic_comments + fansNum, tipsNumberTextView, dynamic,
						version, isShowNews, tipsIconImaeView);
			} else if (DynamicMediator.SELF_DYNAMIC_ADDED_ACTION.equals(intent.getAction())) {
			} else if (DynamicMediator.SELF_DYNAMIC_SENDING_ACTION.equals(intent.getAction())) {
				// 跳转，
				Intent fi = new Intent(MainActivity.this, FrindRingActivity.class);
				// A dynamic being sent opens FrindRingActivity, passing the dynamic object from
				// the broadcast along.
				fi.putExtra("dynamic", intent.getSerializableExtra("dynamic"));
				MainActivity.this.startActivity(fi);
			} else if (DynamicMediator.SELF_DYNAMIC_FAILED_ACTION.equals(intent.getAction())) {
			} else if (intent.getAction().equalsIgnoreCase("com.belrevex.moca.ACTION_USER_LOGIN")) {
				// A login request queues ClickComeAcross for the next onResume and brings the
				// login screen to the front with a custom animation.
				SPerformClick = PERFORMCLICK.ClickComeAcross;
				Intent intentToLoginActivity = new Intent();
				intentToLoginActivity.setClass(MainActivity.this, LoginMainActivity.class);
				intentToLoginActivity.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				MainActivity.this.startActivity(intentToLoginActivity);
				MainActivity.this.overridePendingTransition(R.anim.fragment_show_in_center,
						R.anim.fragment_hide);
			}
		}
	}

	/**
	 * 群聊送花回调
	 */
	@Override
	public void onCallbackGroupSend(final GroupFlowerMsg flowerGroupMsg) {
		// Acts only when MainActivity itself is the top activity. Any shown notice is dismissed
		// first and the same notice object is reused; it shows when the current user is the group
		// manager or the recipient.
		LogUtil.checkMainThread(getClass(), "送花回调检测");
		if (AppState.getTopActivityName(this).equals(MainActivity.class.getName())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (groupSendFlowerNotice != null) {
						groupSendFlowerNotice.dismiss();
					}
					if (flowerGroupMsg != null
							&& StringUtil.isNotEmpty(flowerGroupMsg.getManager_uid())
							&& flowerGroupMsg.getManager_uid().equals(userMediator.getCurrentUserId())
							|| (flowerGroupMsg != null && StringUtil.isNotEmpty(flowerGroupMsg.getTo_uid()) && flowerGroupMsg
									.getTo_uid().equals(userMediator.getCurrentUserId()))) {
						if (groupSendFlowerNotice == null) {
							groupSendFlowerNotice = new GroupSendFlowerNoti(MainActivity.this);
						}

						// Type 0 fills the plain text, and any other type fills the lucky text.
						if (flowerGroupMsg.getType() == 0) {
							groupSendFlowerNotice.setTextView(flowerGroupMsg.getChatUserName(),
									flowerGroupMsg.getGroupName(), flowerGroupMsg.getCount());

						} else {
							groupSendFlowerNotice.setLuckyTextView(flowerGroupMsg.getChatUserName(),
									flowerGroupMsg.getGroupName(), flowerGroupMsg.getCount());
						}
						groupSendFlowerNotice.setGroupSendNotiListener(new GroupSendFlowerNoti.GroupSendNotiListener() {
							@Override
							public void onGroupSendClick() {
								LogUtil.error(MainActivity.this.getClass(), "Group Send Flower Notice ");
								Intent intent = new Intent(context, ChattingActivity.class);
								// Tapping opens the group chat only when the message has a chat hx
								// id, then dismisses the notice.
								if (flowerGroupMsg != null
										&& !StringUtil.isEmpty(flowerGroupMsg.getChatUserHxId())) {
									intent.putExtra("KEY_CHATUSER", new ChatUserBean(
											flowerGroupMsg.getChatUserHxId(), flowerGroupMsg.getGroupId(),
											flowerGroupMsg.getGroupName(), flowerGroupMsg.getGroupAvatar(), 0,
											VIPLevel.NOTVIP, true, flowerGroupMsg.getGroupRole()));
									startActivity(intent);
									groupSendFlowerNotice.dismiss();
								}
							}
						});
						groupSendFlowerNotice.show();
					}
				}
			});
		}
	}

	/**
	 * 收到聊天鲜花消息
	 */
	@Override
	public void onChatFlowerReceived(final ChatMsg chatMsg) {
		// The FlowerMsg is parsed from the content when the runnable is created, i.e. on the
		// caller's thread, before run() is posted.
		runOnUiThread(new Runnable() {
			FlowerMsg flowerMsg = new FlowerMsg(chatMsg.getContent());
			@Override
			public void run() {
				LogUtil.error(this.getClass(),
						"-------------------------------------onChatFlowerReceived-------------------------------------");
				final int type = flowerMsg.getType();
				 int isPriorLove = 0;
				// For group messages, the current user's level for that group comes from
				// getGroupLevelMap; a missing entry or level 0 drops the message.
				if(chatMsg.isGroup()){
					if (userMediator.getCurrentUser() != null && chatMsg.getChatUserId() != null) {
						HashMap<String, Integer> levelMap = userMediator.getCurrentUser().getGroupLevelMap();
						if (levelMap != null) {
							if (levelMap.containsKey(chatMsg.getChatUserId())) {
								isPriorLove = levelMap.get(chatMsg.getChatUserId());
							}
						}
					}
					if (isPriorLove == 0) {
						return;
					}
				}
				// The lucky flower dialog is for type 1 in a private chat, or type 1 in a group
				// where the level is 2; tapping it opens that user's chat.
				if ((type == 1 && !chatMsg.isGroup())
						|| (chatMsg.isGroup() && type == 1 && isPriorLove == 2)) {
					final ChatUserBean mChatUserBean = new ChatUserBean(chatMsg.getChatUserHxId(),
							chatMsg.getChatUserId(), chatMsg.getChatUserName(), chatMsg.getChatUserAvatar(),
							chatMsg.getChatUserAuth(), VIPLevel.valueOf(chatMsg.getChatUserVipLevel()),
							false);
					CusDialogView.showLuckyFlowerDialogView(context, chatMsg.getChatUserName() + "送给你"
							+ flowerMsg.getCount() + "朵幸运鲜花", new CusDialogView.DialogListener() {
						@Override
						public void addDialogListener(CusDialogView dialogView) {
							Intent intent = new Intent(context, ChattingActivity.class);
							intent.putExtra("KEY_CHATUSER", mChatUserBean);
							intent.putExtra("isFast", false);
							startActivity(intent);
						}
					});
				} else {
					info = getFlowserMessageInfo(flowerMsg);
					// Only for that exact chat user id: while is_first (default true here) holds,
					// the message is kept in mChatMsg and the lead screen opens at once if
					// MainActivity is on top; otherwise is_first is set so the next onResume opens
					// it.
					if (chatMsg.getChatUserId().equals("1000213")) {
						boolean leadFlag = PreferenceStore.getBoolean(userMediator.getCurrentUserId(),
								"is_first", true);
						if (leadFlag) {
							mChatMsg = chatMsg;
							String name = AppState.getTopActivityName(MainActivity.this);
							if (name.equals(MainActivity.class.getName())) {
								intentToLeadActivity();
							} else {
								PreferenceStore.putBoolean(userMediator.getCurrentUserId(), "is_first",
										true);
							}
						} else if (flowerMsg.getMsgType() != MessageType.GROUP_FLOWER_MESSAGE) {
							if (isshow == true) {
								Intent intent = new Intent(MainActivity.this, FlowerNoticeActivity.class);
								intent.putExtra("REQUEST_TYPE", FlowerNoticeActivity.CHAT_REQUEST);
								ChatUserBean chatUserBean = new ChatUserBean(chatMsg.getChatUserHxId(),
										chatMsg.getChatUserId(), chatMsg.getChatUserName(),
										chatMsg.getChatUserAvatar(), chatMsg.getChatUserAuth(),
										VIPLevel.valueOf(chatMsg.getChatUserVipLevel()), false);
								intent.putExtra("KEY_CHATUSER", chatUserBean);
								intent.putExtra("INFO", info);
								startActivity(intent);
							}
						}

					} else {

						// All other cases open FlowerNoticeActivity in chat mode, except for group
						// flower message types or while isshow is false.
						if (flowerMsg.getMsgType() != MessageType.GROUP_FLOWER_MESSAGE) {
							if (isshow == true) {
								Intent intent = new Intent(MainActivity.this, FlowerNoticeActivity.class);
								intent.putExtra("REQUEST_TYPE", FlowerNoticeActivity.CHAT_REQUEST);
								ChatUserBean chatUserBean = new ChatUserBean(chatMsg.getChatUserHxId(),
										chatMsg.getChatUserId(), chatMsg.getChatUserName(),
										chatMsg.getChatUserAvatar(), chatMsg.getChatUserAuth(),
										VIPLevel.valueOf(chatMsg.getChatUserVipLevel()), false);
								intent.putExtra("KEY_CHATUSER", chatUserBean);
								intent.putExtra("INFO", info);
								startActivity(intent);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Opens FlowerNoticeActivity in comment mode with the recipient, nickname, dynamic id and
	 * target type; getNum() fills both placeholders, e.g. 5 gives "送你了5朵鲜花，回复本条信息可得5积分".
	 */
	@Override
	public void onCommentsFlowerReceived(final CommentInfo comment) {
		runOnUiThread(new Runnable() {
			private CommentInfo flowerComment = comment;

			@Override
			public void run() {
				String info = MainApplication.showPointsText ? String.format(
						"送你了%1$d朵鲜花，回复本条信息可得%1$d积分", comment.getNum()) : String.format("送你了%1$d朵鲜花，回复本条信息可得%1$d积分",
						comment.getNum());
				Intent intent = new Intent(MainActivity.this, FlowerNoticeActivity.class);
				intent.putExtra("REQUEST_TYPE", FlowerNoticeActivity.COMMENT_REQUEST);
				intent.putExtra("UID", flowerComment.getToUid());
				intent.putExtra("NICKNAME", flowerComment.getNickname());
				intent.putExtra("DYNAMICID", flowerComment.getDynamicId());
				intent.putExtra("TYPE", flowerComment.getTarget_type());
				intent.putExtra("INFO", info);
				startActivity(intent);
			}
		});
	}

	/**
	 * The count fills both placeholders of the same template used for comment flowers.
	 */
	private String getFlowserMessageInfo(FlowerMsg flowerMsg) {
		return MainApplication.showPointsText ? String.format("送你了%1$d朵鲜花，回复本条信息可得%1$d积分",
				flowerMsg.getCount()) : String.format("送你了%1$d朵鲜花，回复本条信息可得%1$d积分", flowerMsg.getCount());
	}

	@Override
	public void notiLove(@ChatMsg.IsPriorLove int isPriorLove, ChatMsg chatMsg) {
		// Level 2 opens SendFlowerActivity for the sender as a RecommentModel; any other level
		// only shows the top toast with the sender's avatar and name.
		if (isPriorLove == 2) {
			Intent intent = new Intent(this, SendFlowerActivity.class);
			RecommentModel recommentModel = new RecommentModel();
			recommentModel.setNick(chatMsg.getChatUserName());
			recommentModel.setAvatar(chatMsg.getChatUserAvatar());
			recommentModel.setUid(chatMsg.getChatUserId());
			intent.putExtra("recommentModel", recommentModel);
			startActivity(intent);
		} else {
			showToastView(ImageUrlUtil.getHeadAvatarUrl(chatMsg.getChatUserId(), chatMsg.getChatUserAvatar()), chatMsg.getChatUserName());

		}
	}

	private void showToastView(final String imageUrl,String mChatUserName) {
			// The layout is padded by the status bar height so it sits below the status bar.
			final View mLayout = this.getLayoutInflater().inflate(R.layout.top_notification_layout, null);
			DensityUtil.setTopPadding(mLayout.findViewById(R.id.main_layout), DensityUtil.getStatusBarHeight(context));
			TextView mTextView = (TextView) mLayout.findViewById(R.id.tv_nickname);
			mTextView.setText(mChatUserName);
			final ImageView mImageView = (ImageView) mLayout.findViewById(R.id.avatarImageView);
			// The default avatar is set first; the toast itself is shown only once the image
			// loader delivers a bitmap, so a failed or cancelled load shows no toast.
			ImageManager.getInstance().displayImageAt(imageUrl, mImageView, R.drawable.avatar_default);
			ImageLoader.getInstance().displayImage(imageUrl, mImageView, MainApplication.displayOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						mImageView.setImageBitmap(loadedImage);
						Toast toast = new Toast(MainActivity.this.getApplicationContext());
						toast.setGravity(Gravity.TOP, 0, 0);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.setView(mLayout);
						toast.show();
					}
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {

				}
			});
	}

	private void showDialogView(SystemInfo systemConfig) {
		// The rule text shows with "**" turned into line breaks, e.g. "a**b" becomes two lines;
		// nothing shows when the rule is empty.
		final String token = systemConfig.getGangingRule();
		if (StringUtil.isNotEmpty(token)) {
			String newToken = token;
			if (token.contains("**")) {
				newToken = token.replace("**", "\n");
			}
			// The dialog is skipped once knowComeacressTips reads false; the confirm button stores
			// the string "false" under that key.
			final boolean isShow = settingMediator.getBoolean(PrefKeys.knowComeacressTips, true);
			if (isShow) {
				final String tipsText = newToken;
				CusDialogView.showCommonDialog(context, R.layout.dialog_application, new CusDialogView.DialogListener() {
					@Override
					public void addDialogListener(final CusDialogView dialogView) {
						dialogView.setPos(Gravity.CENTER);
						final View contentView = dialogView.getView();
						final TextView title_textView = (TextView) contentView.findViewById(R.id.text_title);
						TextView content_textView = (TextView) contentView.findViewById(R.id.text_content);
						Button confirm_button = (Button) contentView.findViewById(R.id.button_confirm);

						title_textView.setVisibility(View.GONE);

						content_textView.setText(tipsText);
						content_textView.setTextSize(13f);

						confirm_button.setText("知道了");
						confirm_button.setTextSize(15f);
						confirm_button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								settingMediator.putString(PrefKeys.knowComeacressTips, String.valueOf(false));
								CusDialogView.cusDialogDismiss();
							}
						});
					}
				});
			}
		}

	}

	public class CheckFlowerStatus implements Runnable {
		@Override
		public void run() {
			try {
				chatMediator.refreshFlowerMessageStatus(userMediator.getCurrentUserId());
			} catch (MCException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 新通知的弹出框是否出现
	 */
	@Override
	public void dialogShow(boolean flag) {
		// isshow is the inverse of flag.
		if (flag) {
			isshow = false;
		} else {
			isshow = true;
		}
	}

	// 隐藏tabhost导航
	public void hideTabHost(boolean flag) {
		// While the tab bar is hidden, dispatchKeyEvent ignores back.
		if (flag) {
			tabhostLayout.setVisibility(View.GONE);
		} else {
			tabhostLayout.setVisibility(View.VISIBLE);
		}

	}

	private void intentToLeadActivity() {
		Intent intent = new Intent(this, LeadActivity.class);
		intent.putExtra("REQUEST_TYPE", LeadActivity.CHAT_REQUEST);
		// Without mChatMsg nothing is launched; otherwise the lead screen gets that chat user and
		// the current info text.
		if (mChatMsg != null) {
			intent.putExtra("KEY_CHATUSER", new ChatUserBean(mChatMsg.getChatUserHxId(), mChatMsg.getChatUserId(),
					mChatMsg.getChatUserName(), mChatMsg.getChatUserAvatar(), mChatMsg.getChatUserAuth(),
					VIPLevel.valueOf(mChatMsg.getChatUserVipLevel()), false));
			intent.putExtra("INFO", info);
			startActivity(intent);
		}
	}

	private void startUpdateTabTipsThread(int type) {
		// Queued on the shared executor rather than started as a thread, so
		// UpdateTabTipsThread.run executes as an executor job.
		MainApplication.getExecutor().submit(new UpdateTabTipsThread(type));
	}

	/**
	 * Both strings are parsed as JSON arrays; a parse failure or an empty remote list gives false.
	 * A remote list longer than the local one gives true; otherwise the lists are compared
	 * position by position. E.g. local ["1","2","3"] with remote ["1","4"] is true at index 1, and
	 * remote ["1","2"] is false.
	 */
	private boolean isShowNews(String LocalNewsIds, String RemoteNewsIds) {
		boolean isShowNews = false;
		String[] LocalNewsArr = getNewsIds(LocalNewsIds);
		String[] remoteNewsArr = getNewsIds(RemoteNewsIds);
		if (LocalNewsArr == null || remoteNewsArr == null || remoteNewsArr.length <= 0) {
			return isShowNews;
		}
		if (remoteNewsArr.length > LocalNewsArr.length) {
			return true;
		} else {
			for (int i = 0; i < remoteNewsArr.length; i++) {
				if (!LocalNewsArr[i].equals(remoteNewsArr[i])) {
					return true;
				}
			}
		}
		return isShowNews;
	}

	/**
	 * Returns null when the text is not a JSON array; each element is read with optString, so
	 * non-string entries become their string form.
	 */
	private String[] getNewsIds(String newsId) {

		String[] it = null;
		try {
			JSONArray ja = new JSONArray(newsId);
			if (ja != null) {
				it = new String[ja.length()];
				for (int i = 0; i < ja.length(); i++) {
					it[i] = ja.optString(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return it;
	}
}
