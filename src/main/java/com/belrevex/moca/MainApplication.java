package com.belrevex.moca;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belrevex.moca.chat.ChatHelper;
import com.belrevex.moca.core.ErrorMessages;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.paodao.PaoDaoWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: the framework of MocaApplication plus the app-wide state the screens share.
 * <p>
 * The system property {@value #SERVER_SETTING} ("host:port") points the app's servers (API,
 * upload, download; the RPC and log-upload addresses then come from that server's config answer)
 * at that address and turns on debug mode, in which {@link ApiEndpoints#initEndpoints()} reads the
 * debug addresses.
 */
public class MainApplication extends MocaApplication {

	public static final String SERVER_SETTING = "moca.server";
	public static final String EXTRA_SHOW_LOGIN = "extra_show_login";

	public static MainApplication instance;
	public static Context appContext;
	private static ExecutorService executor;
	private static String channel = "";

	public static boolean debugMode;
	public static boolean autoLoginEnabled;
	public static DisplayImageOptions displayOptions;
	public static boolean isPaoDaoShown;
	public static List<String> spreadServices = new ArrayList<String>();

	public static boolean flagSixteenEnabled;
	public static boolean flagEightEnabled;
	public static boolean flagOneTwentyEightEnabled;
	public static boolean highExchangeMin;
	public static String lastGangingId;
	public static boolean softInputShown;
	public static boolean isNewPrice;
	public static boolean tenPointsPerYuan;
	public static boolean showPointsText;
	public static boolean canPublishGangging;
	public static boolean openUserProfile;
	public static boolean recommendChanged;
	public static boolean luckyFlowerEnabled;
	public static boolean isNewVersion;
	public static boolean isBackToMain;

	public Activity currentActivity;

	@Override
	public void onCreate() {
		instance = this;
		appContext = getApplicationContext();
		executor = Executors.newCachedThreadPool();
		channel = readChannel();
		String server = System.getProperty(SERVER_SETTING);
		if (server != null && server.length() > 0) {
			debugMode = true;
			ApiEndpoints.defaultBaseUrl = "http://" + server + "/";
		}
		super.onCreate();
		ApiEndpoints.initEndpoints();
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(displayOptions).build());
		new ChatHelper().init(this);
		MediatorManager.getInstance().init(this);
	}

	private String readChannel() {
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.getString("UMENG_CHANNEL") != null) {
				return meta.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return appContext;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Context appContext() {
		return appContext;
	}

	public static ExecutorService getExecutor() {
		return executor;
	}

	public static ExecutorService getExecutorService() {
		return getExecutor();
	}

	public static ExecutorService getThreadPool() {
		return getExecutor();
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static boolean isTestEnvironment() {
		return isDebugMode();
	}

	public static String getChannel() {
		return channel;
	}

	public static boolean isMmChannel() {
		return channel.startsWith("mm");
	}

	public static void addPaoDaoView() {
		PaoDaoWindow window = PaoDaoWindow.getInstance(appContext);
		// A new window already shows its line; a second one would stay after removePaoDaoView.
		if (PaoDaoWindow.contentLayout == null) {
			window.inflateSlideView();
		}
	}

	public static void addPaodaoView() {
		addPaoDaoView();
	}

	public static void removePaoDaoView() {
		PaoDaoWindow.getInstance(appContext).removeSlideViews();
	}

	public static void removePaodaoView() {
		removePaoDaoView();
	}

	private static UserMediator userMediator() {
		return (UserMediator) MediatorManager.getInstance().getMediator(MediatorManager.userMediatorName);
	}

	/** Asks the server for a new session id for the signed-in user. */
	public static void refreshSession() {
		getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				UserMediator mediator = userMediator();
				if (!mediator.isVisitor()) {
					try {
						mediator.modifySessionId(mediator.getCurrentUserId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/** The app went to the background: report the user offline and take the overlay down. */
	public static void onAppBackground() {
		userMediator().startOnlineUpdate(0);
		isPaoDaoShown = false;
		removePaoDaoView();
	}

	/** Forgets the state kept for the signed-in user. */
	public static void resetState() {
		lastGangingId = null;
		softInputShown = false;
		spreadServices = new ArrayList<String>();
		isBackToMain = false;
	}

	/** Back on a tab's root screen sends the app to the background. */
	public static void handleBackKey() {
		if (instance != null && instance.currentActivity != null) {
			instance.currentActivity.moveTaskToBack(true);
		}
	}

	/** Closes the main screen and with it the app. */
	public static void exitApp() {
		if (instance != null && instance.currentActivity != null) {
			instance.currentActivity.finish();
			instance.currentActivity = null;
		}
	}

	/** Signs the user out, on the server and here. */
	public void clearData() {
		getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					userMediator().logout();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void copyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/** Tells the user that the server failed the request (result -100021). */
	public void handleServerFailed() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(ErrorMessages.getMessage(-100021), appContext);
			}
		});
	}
}
