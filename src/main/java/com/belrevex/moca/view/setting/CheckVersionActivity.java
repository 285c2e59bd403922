/*
 * Settings screen that shows the installed version, the latest known version and a per-user
 * auto-download toggle, and can fetch update info on demand. Tapping the version calls
 * showUpdateDialog, which shows a progress dialog and loads system info on a plain thread. That
 * thread reports back through mHandler, which closes the dialog on the main thread and then opens
 * VersionDialogActivity on success or shows a toast on failure. initData fills the views that
 * initView looked up, and it attaches the toggle listener only after restoring the saved state, so
 * the restore does not write the preference back.
 */
package com.belrevex.moca.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.mediator.SystemMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.webview.WebviewActivity;

public class CheckVersionActivity extends RunwayAbstractActivity implements CompoundButton.OnCheckedChangeListener {

    private UserMediator userMediator;
    private SystemMediator systemMediator;

    private Context context = this;
    private TextView versionTextView;
    private TextView newVersionTextView;
    private ToggleButton versionToggle;
    private static final int MSG_CONFIG_SUCCESS = 5;
    private static final int MSG_VERSION_SUCCESS = 2;
    private static final int MSG_VERSION_FAIL = 3;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and can touch
     * views and start activities posted from the worker thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed for every message, including ones with an unknown
            // what.
            ProgressDialogHelper.dismiss();
            switch (msg.what) {

                // 获取版本信息成功
                case MSG_VERSION_SUCCESS:
                    Intent intent = new Intent(context, VersionDialogActivity.class);
                    startActivity(intent);
                    break;
                case MSG_VERSION_FAIL:
                    Toast.makeText(context, "获取版本信息失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void bindListener() {
        versionToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public int getTitleStyle() {
        titleManager.setTitle(2, "版本更新", 0);
        return 1;
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void onClickEvent(View v) {
    }

    @Override
    protected void initData() {
        if (userMediator.getCurrentUser() != null) {
            // The toggle defaults to on when this user has never changed it; without a current
            // user it keeps its layout state.
            boolean check = PreferenceStore.getBoolean(userMediator.getCurrentUser().getUid(), "wifi_auto_download", true);
            versionToggle.setChecked(check);
        }
        versionTextView.setText(systemMediator.getVersionName(this));
        if (systemMediator.getSystemInfo() != null) {
            // The latest version text is filled only when system info is already cached; otherwise
            // the field keeps its layout value.
            newVersionTextView.setText(systemMediator.getSystemInfo().getNewVersion());
        }
        bindListener();
    }

    @Override
    protected void initView() {

        mView = (ViewGroup) View.inflate(this, R.layout.check_version_activity, null);

        versionToggle = (ToggleButton) findViewById(R.id.toggle_version);

        versionTextView = (TextView) findViewById(R.id.check_version_code_text);

        newVersionTextView = (TextView) findViewById(R.id.new_version_code_text);

        ImageView settingTipImage = (ImageView) findViewById(R.id.setting_tip_image);

        TextView tv = (TextView) findViewById(R.id.version_code_text);

        // With system info loaded the tip image shows and the version text hides; without it, the
        // reverse.
        if (systemMediator.hasSystemInfo()) {

            settingTipImage.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
        } else {
            settingTipImage.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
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

    public void onClickVersion(View view) {
        showUpdateDialog();
    }

    public void onAgreementClick(View view) {
        Intent intent = new Intent(context, WebviewActivity.class);
        String url = ApiEndpoints.getClientIndexUrl();
        intent.putExtra("url", url);
        // The agreement page opens in the in-app web view with this title.
        intent.putExtra("title", "摩擦协议");
        startActivity(intent);
    }

    /**
     * 显示版本更新对话框
     */
    public void showUpdateDialog() {
        ProgressDialogHelper.show(getString(R.string.common_wait), context);
        new Thread() {

            @Override
            public void run() {
                try {
                    // Needs a logged-in current user; an MCException from loading is turned into
                    // the failure message.
                    systemMediator.loadSystemInfo(userMediator.getCurrentUser().getUid(), context);
                    LogUtil.error("MC", systemMediator.getSystemInfo().getUpdateInfo());
                    mHandler.sendEmptyMessage(MSG_VERSION_SUCCESS);
                } catch (MCException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_VERSION_FAIL);
                }
            }
        }.start();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each flip is saved at once under the current user's uid, the same key initData reads.
        PreferenceStore.putBoolean(userMediator.getCurrentUser().getUid(), "wifi_auto_download", isChecked);
    }
}
