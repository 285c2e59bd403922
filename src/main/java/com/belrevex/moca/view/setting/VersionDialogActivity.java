/*
 * Shows the update dialog for the version data held by SystemMediator and handles its buttons.
 * initView chooses a layout from the SystemInfo type: 0 or missing data shows only a confirm
 * button, 1 is an optional update with cancel, and 2 is a forced update without cancel. For types
 * 1 and 2 it sets isInstall when an earlier download is already on disk. The click handlers read
 * isInstall to choose between installing that file and downloading through UpdateService or
 * VersionUpdateactivity. The back key is ignored, so only a button can close the screen.
 */
package com.belrevex.moca.view.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.UpdateService;
import com.belrevex.moca.core.AppState;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.mediator.SystemMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.account.SystemInfo;
import com.belrevex.moca.util.CacheUtils;
import com.belrevex.moca.util.NetworkUtil;
import com.belrevex.moca.view.base.AbstractActivity;

import java.io.File;

/**
 * 版本更新对话框
 * 
 * 
 */
public class VersionDialogActivity extends AbstractActivity {
	private static final String TAG = "VersionDialogActivity";
	private SystemMediator systemMediator;
	private Context context = this;
	private LinearLayout updateLayout;
	private Button confirmView, cancelView, downloadView;
	private TextView updateDescView;
	private SystemInfo systemInfo; // 版本信息
	/**
	 * Set only in initView, when both the stored flag and the cached file confirm a finished
	 * download; every click handler relies on it.
	 */
	private boolean isInstall = false; // 是否已下载安装包
	private UserMediator userMediator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		systemMediator = (SystemMediator) mediatorManager
				.getMediator("SystemMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		// May be null; initView then uses type 0, and only the confirm button, which never reads
		// systemInfo, stays visible.
		systemInfo = systemMediator.getSystemInfo();
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		updateLayout = (LinearLayout) findViewById(R.id.layout_update);
		confirmView = (Button) findViewById(R.id.button_confirm);
		cancelView = (Button) findViewById(R.id.button_cancel);
		downloadView = (Button) findViewById(R.id.button_download);
		updateDescView = (TextView) findViewById(R.id.text_content);

		LogUtil.info(TAG, "appVersionCode : "
				+ systemMediator.getVersionCode(context));
		LogUtil.info(TAG, "appVersion : "
				+ systemMediator.getVersionName(context));

		// Defaults to 0, so missing version data falls into the no-update layout.
		int type = 0;
		if (systemInfo != null) {
			LogUtil.info(TAG, "Version : " + systemInfo.getNewVersion());
			LogUtil.info(TAG, "VersionCode : " + systemInfo.getVersionCode());
			type = systemInfo.getType();
		}

		switch (type) {
		case 0:// 没版本更新
			updateLayout.setVisibility(View.GONE);
			confirmView.setVisibility(View.VISIBLE);

			break;
		case 2:// 强制升级
			updateLayout.setVisibility(View.VISIBLE);
			confirmView.setVisibility(View.GONE);
			cancelView.setVisibility(View.GONE);
			updateDescView.setText(systemInfo.getUpdateInfo());
			boolean isApkDownload = PreferenceStore.getBoolean(
					"apk_download", false);
			// Installation is offered only when the "apk_download" flag is true and a real file
			// exists at the cache path derived from the APK URL.
			String path = CacheUtils.getCachePath(systemInfo.getApkUrl());
			File apkFile = new File(path);
			if (isApkDownload && apkFile.isFile() && apkFile.exists()) {
				isInstall = true;
				downloadView.setText("立即安装");
			}
			break;
		case 1:// 提示更新
			updateLayout.setVisibility(View.VISIBLE);
			confirmView.setVisibility(View.GONE);
			updateDescView.setText(systemInfo.getUpdateInfo());
			// isApkDownload, path and apkFile were declared under case 2, but a switch body is one
			// scope, and each is assigned here before use, so this case does not depend on case 2
			// running.
			isApkDownload = PreferenceStore.getBoolean(
					"apk_download", false);
			path = CacheUtils.getCachePath(systemInfo.getApkUrl());
			apkFile = new File(path);
			if (isApkDownload && apkFile.isFile() && apkFile.exists()) {
				isInstall = true;
				downloadView.setText("立即安装");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 取消按钮点击事件
	 * 
	 */
	public void onClickCancel(View v) {
		setResult(Activity.RESULT_OK, new Intent());
		// Records the time the user declined, in epoch milliseconds.
		PreferenceStore.putLong("update_version_cancel_time",
				System.currentTimeMillis());
		// Falls back to an empty uid when no user is logged in, then asks NetworkUtil whether a
		// background download is allowed.
		String uid = userMediator.getCurrentUser() != null ? userMediator
				.getCurrentUser().getUid() : "";
		if (!isInstall && NetworkUtil.isDownloadAllowed(context, uid)) {
			// Passes false, so the download does not start an installation when it finishes.
			startDownloadApk(systemInfo.getApkUrl(), false);
		}
		finish();
	}

	/**
	 * 无新版本时的确定按钮：关闭对话框
	 */
	public void onClickConfirm(View v) {
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	/**
	 * 升级或者立即安装点击事件
	 * 
	 */
	public void onClickDownload(View v) {
		String url = systemInfo.getApkUrl();

		// A forced update installs the cached file or hands the URL to VersionUpdateactivity, then
		// closes without setting a result. An optional update installs the file or starts a
		// download that installs when done, then returns RESULT_OK.
		if (systemInfo.getType() == 2) {
			if (isInstall) {
				installApk(CacheUtils.getCachePath(systemInfo.getApkUrl()));
			} else {
				Intent intent = new Intent(this, VersionUpdateactivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			finish();
		} else {
			if (isInstall) {
				installApk(CacheUtils.getCachePath(systemInfo.getApkUrl()));
			} else {
				startDownloadApk(url, true);
			}
			setResult(Activity.RESULT_OK, new Intent());
			finish();
		}
	}

	/**
	 * 开始下载
	 * 
	 */
	private void startDownloadApk(String url, boolean isInstallAfterDownload) {
		// UpdateService is started only when AppState.isForeground returns false for its class
		// name.
		if (!AppState.isForeground(context, UpdateService.class.getName())) {
			Intent intent = new Intent(this, UpdateService.class);
			intent.putExtra("url", url);
			intent.putExtra("isInstallAfterDownload", isInstallAfterDownload);
			startService(intent);
		}
	}

	/**
	 * 安装APK
	 * 
	 * 
	 */
	private void installApk(String installPath) {
		// Opens the APK through a file Uri with the package-archive MIME type in a new task;
		// setAction repeats the action already given to the constructor.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(installPath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	/**
	 * Empty override: the back key does nothing, so the dialog closes only through its buttons.
	 */
	@Override
	public void onBackPressed() {
	}
}
