/*
 * Downloads an APK on the IntentService worker thread and saves it to a cache path. Progress and
 * outcome go by message to a Handler, which updates the "apk_download" preference and, when
 * installation was requested, a progress notification. onHandleIntent must set
 * installAfterDownload and create the notification before downloadFile runs, because the handler
 * uses both. A finished download with installation requested ends by opening the system package
 * installer on the saved file.
 */
package com.belrevex.moca;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.util.CacheUtils;
import com.belrevex.moca.view.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends IntentService {
	private static final String TAG = "UpdateService";
	/**
	 * Set for each intent in onHandleIntent and read by the handler to decide whether to touch the
	 * notification and install.
	 */
	private boolean installAfterDownload;
	
	public UpdateService() {
		super("UpdateService");
	}
	
	private void installApk(String apkPath) {
		//通过Intent安装APK文件  
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        // A Service has no Activity task, so starting an Activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");  
        startActivity(intent);  
	}
	
	private NotificationManager notificationManager;
	private Notification notification;
	private void initNotification() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.tickerText = "即将开始下载，请稍后...";
		// Keeps the user from clearing the notification while downloading; the failure branch
		// removes this flag.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.icon = R.drawable.ic_launcher;
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notifi_layout);
		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), 0);
		notification.contentView.setProgressBar(R.id.pb_notifi, 100, 0, false);
		// Id 0 is reused by every later notify and cancel, so they all update this one
		// notification.
		notificationManager.notify(0, notification);
	}

	private final int MSG_DOWNLOAD_DONE = 1;
	private final int MSG_PROGRESS = 2;
	private final int MSG_DOWNLOAD_FAILED = 3;
	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that constructs the
	 * service. That is the main thread, so notification updates run there while downloadFile runs
	 * on the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DOWNLOAD_DONE:
				// The preference becomes true only once a complete file exists; progress and
				// failure messages reset it to false.
				PreferenceStore.putBoolean("apk_download", true);
				String savePath = msg.obj.toString();
				if(installAfterDownload) {
					notification.contentView.setProgressBar(R.id.pb_notifi, 100, 100, false);
					notification.contentView.setTextViewText(R.id.tv_downInfo, "下载完成");
					notificationManager.notify(0, notification);
					// Cancelling right after the final update removes the notification before the
					// installer opens.
					notificationManager.cancel(0);
					installApk(savePath);
				}
				break;
			case MSG_PROGRESS:
				PreferenceStore.putBoolean("apk_download", false);
				if(installAfterDownload) {
					notification.contentView.setProgressBar(R.id.pb_notifi, 100, msg.arg1, false);
					notification.contentView.setTextViewText(R.id.tv_downInfo, "已下载："+msg.arg1 + "%");
					notificationManager.notify(0, notification);
				}
				break;
			case MSG_DOWNLOAD_FAILED:
				PreferenceStore.putBoolean("apk_download", false);
				if(installAfterDownload) {
					notification.contentView.setTextViewText(R.id.tv_downInfo, "下载失败");
					// Lets the user dismiss the failure notice.
					notification.flags &= ~Notification.FLAG_NO_CLEAR;
					notificationManager.notify(0, notification);
				}
				// The partial file is deleted whether or not installation was requested; obj
				// always carries the save path.
				String path = msg.obj.toString();
				if(!TextUtils.isEmpty(path)) {
					File file = new File(path);
					if(file.exists()) {
						file.delete();
					}
				}
				break;
			}
		}
	};

	
	/**
	 * 下载文件到指定路径下
	 * 
	 * @param urlPath
	 *            待下载地址
	 * @param filePath
	 *            保存路径
	 * @return 返回已写入文件的字节数
	 */
	public long downloadFile(String urlPath, String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
		long count = 0;
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			LogUtil.debug(TAG, "downloadFile:" + urlPath);
			URL url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			// The value is -1 when the server sends no length; percent then stays 0, and only the
			// first chunk reports progress.
			int totalLength = conn.getContentLength();
			// A 404 is thrown into the catch below, which reports failure. Other error codes make
			// getInputStream throw IOException, which takes the same path.
			if (conn.getResponseCode() == 404) {
				throw new Exception("conection net 404！");
			}
			inputStream = conn.getInputStream();
			fos = new FileOutputStream(filePath);
			byte[] buffer = new byte[1024];
			int overPercent = 0;
			while (true) {
				int len = inputStream.read(buffer);
				if (len == -1) {
					break;
				}
				fos.write(buffer, 0, len);
				count += len;
				// The long arithmetic avoids int overflow. For example, with totalLength 10240 and
				// 1024-byte chunks, the second chunk gives count 2048 and percent 20.
				int percent = totalLength > 0 ? (int) (100 * count / totalLength) : 0;
				// The first chunk always reports 1. Later chunks raise the reported value by one
				// only while it stays below the true percent minus one. In the example above, 19 >
				// 1 reports 2, so reported progress rises one step per chunk and trails the real
				// figure.
				if(overPercent == 0 || --percent > overPercent) {
					overPercent++;
					handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, overPercent, 0, filePath));					
				}
			}
			// An unknown length counts as success. A known length must match exactly; a shorter
			// stream is reported as a failure.
			if (totalLength <= 0 || count == totalLength) {
				handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_DONE, filePath));
			} else {
				handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_FAILED, filePath));
			}
		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_FAILED, filePath));
			e.printStackTrace();

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The byte count is returned even after a failure, so it may be a partial size.
		return count;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.info("AAA", "onCreate===========================");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil.info("AAA", "onStart===========================");
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.info("AAA", "onStartCommand===========================");
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void setIntentRedelivery(boolean enabled) {
		super.setIntentRedelivery(enabled);
		LogUtil.info("AAA", "setIntentRedelivery===========================");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtil.info("AAA", "onHandleIntent===========================");
		String downloadUrl = intent.getStringExtra("url");
		// Installation is the default when the extra is absent.
		installAfterDownload = intent.getBooleanExtra("isInstallAfterDownload", true);
		String downloadCachePath = CacheUtils.getCachePath(downloadUrl);
		if(installAfterDownload) {
			initNotification();				
		}
		// Without a cache path nothing is downloaded and no message is sent.
		if (downloadCachePath != null) {
			File appFile = new File(downloadCachePath);
			if (appFile.isFile() && appFile.exists()) {
				appFile.delete();
			}
			downloadFile(downloadUrl, downloadCachePath);
		}
	}
}
