/*
 * Runs the personal settings screen, which has one toggle synced to the server, a cache size check
 * and deletion, entries for feedback, version, privacy, share and logout, and a feedback count
 * badge. Background work runs on SubmitConfigThread or the application executor and reports back
 * through mHandler with a MSG_ code. handleMessage closes the progress dialog before acting on any
 * code. initMediator must run before initView, which reads systemMediator. initData sets the
 * toggle before binding its listener and registers the broadcast receiver that onDestroy
 * unregisters.
 */
package com.belrevex.moca.view.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.mediator.SystemMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.util.CacheUtils;
import com.belrevex.moca.util.StoragePaths;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.account.LoginMainActivity;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.umeng.ConversationActivity;
import com.belrevex.moca.view.webview.WebviewActivity;

import java.io.File;

public class SettingPersonalActivity extends RunwayAbstractActivity implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the activity itself, for the toasts, dialogs and intents built inside inner classes.
     */
    private Context context = this;
    private ToggleButton atteToggle;
    private UserMediator userMediator;
    private SystemMediator systemMediator;
    private boolean atteStateOld;
    private TextView titleTextView;
    private TextView feedTipTextView;
    /**
     * MSG_LOGOUT_EXCEPTION carries an exception message in obj, and MSG_GETFILESIZE_SUCCESS
     * carries a formatted size string.
     */
    private static final int MSG_LOGOUT_SUCCESS = 1;
    private static final int MSG_VERSION_SUCCESS = 2;
    private static final int MSG_GETFILESIZE_SUCCESS = 3;
    private static final int MSG_DEL_SUCCESS = 4;
    private static final int MSG_CONFIG_SUCCESS = 5;
    private static final int MSG_LOGOUT_EXCEPTION = 6;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs first for every message code, so each report from a background task closes the
            // progress dialog, even when nothing else follows.
            ProgressDialogHelper.dismiss();
            switch (msg.what) {
            case MSG_LOGOUT_SUCCESS:
                MainActivity.SPerformClick = MainActivity.PERFORMCLICK.ClickComeAcross;
                Intent intent = new Intent(context, LoginMainActivity.class);
                startActivity(intent);
                break;
            case MSG_VERSION_SUCCESS:
                Intent intent2 = new Intent(context, VersionDialogActivity.class);
                startActivity(intent2);

                break;
            case MSG_GETFILESIZE_SUCCESS:
                // obj is the size string from CalcFileSizeTask, shown in the delete confirmation.
                showTipsDialog(msg.obj.toString());
                break;
            case MSG_DEL_SUCCESS:
                ToastUtil.showToast("删除成功", context);
                break;
            case MSG_LOGOUT_EXCEPTION:
                String error = (String) msg.obj;
                // A message containing the re-login phrase sends the user to the login screen; any
                // other text is shown as a toast.
                if (StringUtil.isNotEmpty(error) && error.contains("重新登录")) {
                    Intent intent3 = new Intent(context, LoginMainActivity.class);
                    startActivity(intent3);
                } else {
                    ToastUtil.showToast(error, getApplicationContext());
                }
                break;
            default:
                break;
            }
        }

    };

    @Override
    public int getTitleStyle() {

        titleManager.setTitleText(2, "个人设置", 0);
        return 1;
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onClickEvent(View view) {

    }

    private void bindListener() {
        atteToggle.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        User user = userMediator.getCurrentUser();
        if (user != null) {
            // Only the value 1 turns the toggle on; a null user leaves the layout's state.
            atteStateOld = user.getAtte() == 1;
            atteToggle.setChecked(atteStateOld);
        }
        // Bound after setChecked, so loading the stored value does not submit it back.
        bindListener();
        registerBroadcastReceiver();
    }

    @Override
    protected void initView() {
        mView = (ViewGroup) View.inflate(this, R.layout.setting_personal_activity, null);

        atteToggle = (ToggleButton) findViewById(R.id.toggle_atte);

        ImageView settingTipImageView = (ImageView) findViewById(R.id.setting_tip_image);
        TextView cacheSizeTextView = (TextView) findViewById(R.id.version_code_text);
        feedTipTextView = (TextView) findViewById(R.id.setting_feed_tips);

        // With system info present the tip image takes the place of the text view; otherwise the
        // text view shows and the image is hidden.
        if (systemMediator.hasSystemInfo()) {
            settingTipImageView.setVisibility(View.VISIBLE);
            cacheSizeTextView.setVisibility(View.GONE);
        } else {
            settingTipImageView.setVisibility(View.GONE);
            cacheSizeTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initMediator() {
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        systemMediator = (SystemMediator) mediatorManager.getMediator("SystemMediator");
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    public void onEntryPushToggleActivity(View v) {
        startActivity(new Intent(this, PushToggleActivity.class));
    }

    private void submitConfig() {
        SubmitConfigThread s = new SubmitConfigThread();
        s.start();
    }

    public void onClickPrivacy(View v) {
        startActivity(new Intent(this, PrivacyActivity.class));
    }

    public void onClickCleanCache(View v) {
        ProgressDialogHelper.show("请稍后...", context);
        // The size is measured off the UI thread; the progress dialog stays until mHandler
        // receives MSG_GETFILESIZE_SUCCESS.
        MainApplication.getExecutorService().submit(new CalcFileSizeTask());
    }

    private void showTipsDialog(String cacheSize) {
        final MyTipsDialog dialog = new MyTipsDialog(this, R.style.my_tips_dialog);
        dialog.show("提示", "确认删除缓存(" + cacheSize + ")？", "确认删除", "取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletion starts only on confirmation; cancelling leaves the cache untouched.
                MainApplication.getExecutorService().submit(new DeleteFileTask());
            }
        });
    }

    // 计算缓存文件
    private class CalcFileSizeTask implements Runnable {

        public void run() {
            // Stays "0MB" if measuring throws, so the confirmation dialog still appears.
            String appCache = "0MB";

            try {
                File file = new File(StoragePaths.getRootCacheDir());
                long fileSize = CacheUtils.getDirSize(file);
                appCache = CacheUtils.formatFileSize(fileSize);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A formatted result of ".00B" is shown as "0.0KB" instead.
            if (".00B".equals(appCache)) {
                appCache = "0.0KB";
            }
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GETFILESIZE_SUCCESS, appCache));
        }
    }

    // 删除缓存文件
    private class DeleteFileTask implements Runnable {

        public void run() {
            // Clears the caches and releases the system mediator before removing the four storage
            // directories; a directory whose path is empty is skipped.
            CacheUtils.clearCaches();
            systemMediator.release();
            if (!StringUtil.isEmpty(StoragePaths.getAvatarDir())) {
                delFolder(StoragePaths.getAvatarDir());
            }
            if (!StringUtil.isEmpty(StoragePaths.getVideoDir())) {
                delFolder(StoragePaths.getVideoDir());
            }
            if (!StringUtil.isEmpty(StoragePaths.getVoiceDir())) {
                delFolder(StoragePaths.getVoiceDir());
            }
            if (!StringUtil.isEmpty(StoragePaths.getTempDir())) {
                delFolder(StoragePaths.getTempDir());
            }
            // delFolder catches its own exceptions, so a failed directory deletion still ends in
            // the success toast.
            mHandler.sendEmptyMessage(MSG_DEL_SUCCESS);
        }

    }

    /**
     * Deletes every file under path and, through delFolder, every subdirectory, leaving path
     * itself in place. Returns false when path is missing or not a directory, and true only if at
     * least one subdirectory was found.
     */
    public static boolean delAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Adds a separator only when path lacks one: "/a/b/" with entry "c" and "/a/b" with
            // "c" both give "/a/b/c".
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // Empties the subdirectory first because File.delete removes only empty
                // directories; delFolder then empties it again and deletes it.
                delAllFile(path + "/" + tempList[i]);
                delFolder(path + "/" + tempList[i]);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Empties folderPath with delAllFile, ignoring its result, then deletes the folder itself; any
     * exception is printed and dropped.
     */
    public static void delFolder(String folderPath) {
        try {
            delAllFile(folderPath);
            String filePath = folderPath.toString();
            File myFilePath = new File(filePath);
            myFilePath.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 意见反馈的响应
     */
    public void onClickFeedback(View v) {
        // A stored per-user count above 0 opens the conversation screen; otherwise, including the
        // default 0, the FAQ page opens in a web view.
        int m = PreferenceStore.getInt(userMediator.getCurrentUserId(), "umengFbNum", 0);
        if (m > 0) {
            startActivity(new Intent(this, ConversationActivity.class));
        } else {
            Intent intent = new Intent(context, WebviewActivity.class);
            intent.putExtra("url", ApiEndpoints.getFaqUrl());
            intent.putExtra("title", getString(R.string.setting_feedback_fqq));
            startActivity(intent);
        }
    }

    // 检查版本
    public void onClickVersion(View v) {
        startActivity(new Intent(this, CheckVersionActivity.class));
    }

    /**
     * 退出登录
     */
    public void onClickLogout(View v) {
        // Records the event, resets application state and clears data, then only finishes this
        // screen; it does not open the login screen itself.
        BehaviorStatistics.getInstance(this).addRecord(1,
                EventNames.clickLogout);
        MainApplication.getInstance();
        MainApplication.resetState();
        MainApplication.getInstance().clearData();
        MainActivity.SPerformClick = MainActivity.PERFORMCLICK.ClickComeAcross;
        finish();
    }

    public void onClickShare(View v) {
        startActivity(new Intent(this, ShareActivity.class));
    }

    // 提交设置
    public class SubmitConfigThread extends Thread {

        @Override
        public void run() {
            super.run();
            // Read once, before the call, so the failure path knows which value was attempted.
            int atteValue = atteToggle.isChecked() ? 1 : 0;
            try {

                userMediator.reloadSettings(atteValue);
            } catch (MCException e) {
                e.printStackTrace();
                // The toggle flips one state per change, so the state before it is the inverse of
                // the value sent: a failed 1 restores off.
                final boolean previous = atteValue != 1;
                // Posted before the error message on the same handler, so the toggle is restored
                // before handleMessage acts on the error; detaching the listener keeps the restore
                // from submitting again.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        atteToggle.setOnCheckedChangeListener(null);
                        atteToggle.setChecked(previous);
                        bindListener();
                    }
                });
                mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGOUT_EXCEPTION, e.getMessage()));
                return;
            }
            // This is sent only after success. The handler only closes the progress dialog
            // for it.
            mHandler.sendEmptyMessage(MSG_CONFIG_SUCCESS);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        submitConfig();

    }

    private FeedbackBroadcastReceiver feedbackBroadcastReceiver;

    private void registerBroadcastReceiver() {

        // Created once and reused on later registrations.
        if (feedbackBroadcastReceiver == null) {
            feedbackBroadcastReceiver = new FeedbackBroadcastReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        // Both actions are registered, but onReceive acts only on messageNoticeAction.
        intentFilter.addAction(UserMediator.messageNoticeAction);
        intentFilter.addAction(UserMediator.dynamicNoticeAction);
        this.registerReceiver(feedbackBroadcastReceiver, intentFilter);
    }

    private void unRegisterBroadcastReceiver() {
        unregisterReceiver(feedbackBroadcastReceiver);
    }

    public class FeedbackBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (UserMediator.messageNoticeAction.equals(intent.getAction())) {
                int m = PreferenceStore.getInt(userMediator.getCurrentUserId(), "umengFbNum", 0);
                // Refreshes the feedback badge from the same stored count that onClickFeedback
                // reads.
                TipsUtils.showTipsCountView(m,feedTipTextView);
            }

        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Balances the registration made in initData.
        unRegisterBroadcastReceiver();
    }
}
