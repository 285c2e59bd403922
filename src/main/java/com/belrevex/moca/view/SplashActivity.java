/*
 * Launch screen that sets the welcome image, makes sure a saved user or a visitor session exists,
 * then starts two background jobs: a version and system-info check, and a server-config fetch.
 * Both jobs report back through MyHandler on the main thread. The version result decides between
 * an update dialog, a background APK download, or going straight in. Going in always passes
 * through MSG_ENTER, which either auto-logs in or routes to registration or the main screen. The
 * config result points ApiEndpoints at server-supplied domains and stores feature flags in
 * SystemConfig.
 */
package com.belrevex.moca.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.SystemConfig;
import com.belrevex.moca.UpdateService;
import com.belrevex.moca.core.AppState;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.SystemMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.mediator.ViewImageMediator;
import com.belrevex.moca.model.account.SystemInfo;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.util.CacheUtils;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.DeviceUtil;
import com.belrevex.moca.util.NetworkUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.account.FragmentCreator;
import com.belrevex.moca.view.account.LoginMainActivity;
import com.belrevex.moca.view.base.NoRunwayAbstractActivity;
import com.belrevex.moca.view.setting.VersionDialogActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

public class SplashActivity extends NoRunwayAbstractActivity {
    /**
     * Success and failure share one branch, because a failed check still leaves getSystemInfo to
     * decide what happens.
     */
    private static final int MSG_VERSION_SUCCESS = 1;
    private static final int MSG_VERSION_FAILED = 2;
    private static final int MSG_ENTER = 3;

    /**
     * Carries the config fetch result. An arg1 of 0 means obj holds the fetched map; any other
     * arg1 is an error code.
     */
    private static final int UPDATE_SERVER_IP = 20;

    private UserMediator userMediator;
    private LocationMediator mapLocMediator;
    private ChatMediator chatMediator;
    private SystemMediator systemMediator;
    private ViewImageMediator viewImageMediator;

    private Context context = this;
    private RelativeLayout welcomeLayout;
    private ImageView logoImageView;

    /**
     * Created during activity construction on the main thread, so the no-argument Handler binds to
     * the main looper and background jobs can post UI work to it.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so messages still queued do not keep a finished
     * splash alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SplashActivity> mActivity;

        public MyHandler(SplashActivity activity) {
            mActivity = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = mActivity.get();
            // Drops late messages once the activity is finishing or has been collected, so nothing
            // starts activities from a dead screen.
            if (activity instanceof Activity && ((Activity) activity).isFinishing()) {
                return;
            } else if (activity == null || activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_VERSION_SUCCESS:
                case MSG_VERSION_FAILED:
                    SystemInfo cloud = activity.systemMediator.getSystemInfo();
                    if (cloud != null) {
                        // A non-empty second start-image URL is downloaded for the next launch; an
                        // empty one deletes the cached image so initLogo falls back to the bundled
                        // one.
                        if (StringUtil.isNotEmpty(cloud.getStartImageUrl2())) {
                            activity.startDownLoadImageThread(cloud.getStartImageUrl2());
                        } else {
                            CacheUtils.deleteStartImage();
                        }
                        // Type 1 weighs the saved cancel time and network rules, type 2 always
                        // shows the version dialog and waits for its result, and any other type
                        // enters directly.
                        switch (cloud.getType()) {
                            case 1:
                                String uid = "";
                                if (activity.userMediator.getCurrentUser() != null) {
                                    uid = activity.userMediator.getCurrentUser().getUid();
                                }
                                boolean isDownload = PreferenceStore.getBoolean("apk_download", false);
                                String cachedPath = CacheUtils.getCachePath(cloud.getApkUrl());
                                File cachedFile = new File(cachedPath);
                                // While the stored cancel time is not yet expired by DateUtil's
                                // rule, the dialog is shown. Otherwise the APK is downloaded in
                                // the background, when NetworkUtil allows it for this uid, and the
                                // app is entered.
                                if (!DateUtil.isExpired(PreferenceStore.getLong("update_version_cancel_time", 0))) {
                                    activity.startActivityForResult(new Intent(activity, VersionDialogActivity.class), 0);
                                } else if (NetworkUtil.canDownload(activity, uid)) {
                                    if (isDownload && cachedFile.isFile() && cachedFile.exists() && !DateUtil.isExpired(PreferenceStore.getLong("update_version_cancel_time", 0))) {
                                        activity.startActivityForResult(new Intent(activity, VersionDialogActivity.class), 0);
                                    } else {
                                        activity.startDownloadApk(cloud.getApkUrl(), false);
                                        // The 1 ms delay posts entry as its own message instead of
                                        // running it inside this handler call.
                                        activity.mHandler.sendEmptyMessageDelayed(MSG_ENTER, 1);
                                    }
                                } else {
                                    activity.mHandler.sendEmptyMessageDelayed(MSG_ENTER, 1);
                                }
                                break;
                            case 2:
                                activity.startActivityForResult(new Intent(activity, VersionDialogActivity.class), 0);
                                break;
                            default:
                                activity.mHandler.sendEmptyMessageDelayed(MSG_ENTER, 1);
                                break;
                        }
                    } else {
                        activity.mHandler.sendEmptyMessageDelayed(MSG_ENTER, 1);
                    }
                    break;
                case MSG_ENTER:
                    if (MainApplication.autoLoginEnabled) {
                        activity.autoLogin();
                    } else {
                        activity.enterMain();
                    }
                    break;
                case UPDATE_SERVER_IP:
                    Map<String, String> map;
                    // On a failed fetch the last cached config for the current user is used. For
                    // example, e.getCode() of 500 gives arg1 = 500 and takes the cached map. A
                    // code of 0 takes the fetched branch with a null obj, and the map block is
                    // skipped.
                    if (msg.arg1 == 0) {
                        map = (Map) msg.obj;
                    } else {
                        map = activity.systemMediator.getCachedConfig(activity.userMediator.getCurrentUserId());
                    }
                    if (map != null) {
                        String uploadCdnName = map.get("upload_domain_name");
                        if (!StringUtil.isEmpty(uploadCdnName)) {
                            ApiEndpoints.setCdnBaseUrl(uploadCdnName);
                        }
                        String downCdnName = map.get("down_domain_name");
                        if (!StringUtil.isEmpty(downCdnName)) {
                            ApiEndpoints.setUploadBaseUrl(downCdnName);
                        }
                        SystemConfig systemConfig = SystemConfig.getInstance(MainApplication.appContext);
                        String rpcDomain = map.get("rpc_domain_name");
                        if (!StringUtil.isEmpty(rpcDomain)) {
                            // The RPC domain and log-upload name are both applied now and
                            // persisted in SystemConfig; the two CDN values are applied in memory
                            // only.
                            ApiEndpoints.setRpcDomainName(rpcDomain);
                            systemConfig.putString("rpc_domain_name", rpcDomain);
                        }
                        String uploadLogName = map.get("upload_log_name");
                        if (!StringUtil.isEmpty(uploadLogName)) {
                            ApiEndpoints.setUploadLogName(uploadLogName);
                            systemConfig.putString("upload_log_name", uploadLogName);
                        }
                        String flags = map.get("flags");
                        if (!StringUtil.isEmpty(flags)) {
                            systemConfig.putString("flags", flags);
                        }
                        String spreadService = map.get("spread_service");
                        if (!StringUtil.isEmpty(spreadService)) {
                            systemConfig.putString("spread_service", spreadService);
                        }
                        // Flags are re-read from SystemConfig after the writes, so values stored
                        // on an earlier run still apply when this map carries no "flags" entry.
                        MainApplication.flagSixteenEnabled = systemConfig.isFlagSixteenSet();
                        MainApplication.flagEightEnabled = systemConfig.isFlagEightSet();
                        MainApplication.flagOneTwentyEightEnabled = systemConfig.isFlagOneTwentyEightSet();
                        MainApplication.canPublishGangging = MainApplication.flagEightEnabled;
                    }
                    break;
            }
        }
    }

    private void startDownloadApk(String url, boolean isInstallAfterCompleted) {
        // Skips starting UpdateService when AppState.isForeground reports it, so an update already
        // in progress is not requested again.
        if (!AppState.isForeground(context, UpdateService.class.getName())) {
            Intent intent = new Intent(SplashActivity.this, UpdateService.class);
            intent.putExtra("url", url);
            intent.putExtra("isInstallAfterDownload", isInstallAfterCompleted);
            startService(intent);
        }
    }

    private void enterMain() {
        // Runs before routing so a version change resets system data before any screen reads it.
        clearCache();
        // Visitors and users with neither files nor a saved profile string are routed differently.
        // Only the second case goes through RegisterInterestFragment first, hosted by the login screen.
        if (userMediator.getCurrentUserId() != null && !userMediator.getCurrentUserId().equalsIgnoreCase("VISITOR_ID")) {
            // The profile string is stored under the user's uid and defaults to empty, so a user
            // with no files and no saved profile goes through interest registration.
            String title = PreferenceStore.getString(userMediator.getCurrentUser().getUid(), "profile", "");
            if ((userMediator.getCurrentUser().getFileList() == null || userMediator.getCurrentUser().getFileList().size() == 0) && title.equals("")) {
                Intent intent = new Intent(context, LoginMainActivity.class);
                // The extra tells LoginMainActivity which fragment to host instead of its usual
                // login screen.
                intent.putExtra(LoginMainActivity.EXTRA_FRAGMENT_TAG, FragmentCreator.REGISTER_INTEREST_FRAGMENT_TAG);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            // No user id, or the visitor id, goes straight to the main screen.
            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void clearCache() {
        // The stored code defaults to 0, so the first run after install or upgrade sees a
        // mismatch. That mismatch releases system data, stores the current code and marks the user
        // mediator ready.
        int cacheVersion = PreferenceStore.getInt("client_version", 0);
        int curVersion = DeviceUtil.getVersionCode(context);

        if (cacheVersion != curVersion) {
            systemMediator.release();
            PreferenceStore.putInt("client_version", DeviceUtil.getVersionCode(context));
            userMediator.setReady(true);
        }
    }

    private void autoLogin() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Login runs off the main thread. On failure onPostExecute does nothing, so the
                // splash stays on screen.
                try {
                    userMediator.loginByPhone("13800000000", "PASSWORD_PLACEHOLDER", null);
                    return true;
                } catch (MCException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        task.execute();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        initMediator();
        initLogo();

        // Falls back to visitor mode so the version check and config fetch below always have a
        // current-user state to read.
        if (userMediator.loadLocalUser() == null) {
            userMediator.enterVisitorMode();
        }
        BehaviorStatistics.getInstance(this).addRecord(1, EventNames.mainActive);
        BehaviorStatistics.getInstance(this).loadPending();
        // Both background jobs start only after the user or visitor is set up, because each reads
        // the current user.
        checkNewVersion();
        this.startUpdateServiceIPThread();
    }

    private void initLogo() {
        welcomeLayout = (RelativeLayout) findViewById(R.id.welcomeLayout);
        boolean isDownload = PreferenceStore.getBoolean("startImage_download", false);
        File file = new File(CacheUtils.getStartImagePath());
        // Uses the downloaded start image only when the flag is set and the path is an existing
        // file; otherwise it decodes the bundled guide image.
        if (isDownload && file.isFile() && file.exists()) {
            Bitmap bitmap = BitmapUtil.decodeFile(CacheUtils.getStartImagePath());
            Drawable drawable = new BitmapDrawable(bitmap);
            welcomeLayout.setBackgroundDrawable(drawable);
        } else {
            Bitmap bitmap = BitmapUtil.decodeResource(context, R.drawable.guide_image);
            Drawable drawable = new BitmapDrawable(bitmap);
            welcomeLayout.setBackgroundDrawable(drawable);
        }
        logoImageView = (ImageView) findViewById(R.id.logo_imageview);
        String channel = MainApplication.getChannel();
        logoImageView.setVisibility(View.GONE);
        // The logo stays hidden unless the channel name contains "m360".
        if (channel.contains("m360")) {
            logoImageView.setImageResource(R.drawable.m360);
            logoImageView.setVisibility(View.VISIBLE);
        }
    }

    private void initMediator() {
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        systemMediator = (SystemMediator) mediatorManager.getMediator("SystemMediator");
        viewImageMediator = (ViewImageMediator) mediatorManager.getMediator("ViewImagetMediator");
        mapLocMediator = (LocationMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
        chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator("ChatMediator");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the version dialog. Only RESULT_OK continues into the app; any other
        // result leaves the splash open.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            mHandler.sendEmptyMessageDelayed(MSG_ENTER, 1);
        }
    }

    private void startUpdateServiceIPThread() {
        // Runs on the application's shared executor rather than a dedicated thread.
        MainApplication.getExecutor().submit(new UpdateTabTipsRunnable());
    }

    public class UpdateTabTipsRunnable implements Runnable {
        @Override
        public void run() {
            Message msg = new Message();
            try {
                // Setting what before the fetch means a thrown exception still delivers an
                // UPDATE_SERVER_IP message, with arg1 holding the error code.
                msg.what = UPDATE_SERVER_IP;
                msg.obj = systemMediator.fetchConfig(userMediator.getCurrentUserId());
                msg.arg1 = 0;
            } catch (MCException e) {
                msg.arg1 = e.getCode();
                e.printStackTrace();
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 版本号检查
     */
    public void checkNewVersion() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Defaults to "0" when no user is loaded, unlike the empty uid the handler
                    // uses for the download check.
                    String uid = "0";
                    if (userMediator.getCurrentUser() != null) {
                        uid = userMediator.getCurrentUser().getUid();
                    }
                    // Device info is synced only while the "active" preference is still false.
                    boolean active = PreferenceStore.getBoolean("active", false);
                    if (!active) {
                        userMediator.syncDeviceInfo();
                    }
                    // Online loads system info from the server and offline uses updateSystemInfo.
                    // Either way the handler then reads getSystemInfo.
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        systemMediator.loadSystemInfo(uid, context);
                    } else {
                        systemMediator.updateSystemInfo(uid, context);
                    }
                    mHandler.sendEmptyMessage(MSG_VERSION_SUCCESS);
                } catch (MCException e) {
                    // Failure is reported rather than swallowed, so the splash still moves on
                    // through the shared handler branch.
                    mHandler.sendEmptyMessage(MSG_VERSION_FAILED);
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private void startDownLoadImageThread(String url) {
        DownloadImageThread downloadImageThread = new DownloadImageThread(url);
        downloadImageThread.start();
    }

    class DownloadImageThread extends Thread {
        String imageUrl;

        public DownloadImageThread(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void run() {
            super.run();
            try {
                viewImageMediator.cacheImage(imageUrl);
                // The flag is set only after cacheImage returns without an exception, so initLogo
                // uses the cached start image only after a download that completed.
                PreferenceStore.putBoolean("startImage_download", Boolean.valueOf(true));
            } catch (MCException e) {
                e.printStackTrace();
            }
        }
    }
}
