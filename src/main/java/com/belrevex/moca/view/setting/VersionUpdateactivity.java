/*
 * Downloads an update package in the background and then opens it with the installer. onCreate
 * reads the "url" extra and calls startDownload, which runs download on the application executor.
 * download streams the file to its cache path and reports a progress percent, completion with the
 * path, or failure as handler messages, which update the bar, the text and the retry button on the
 * main thread. The downloading flag is set before the task starts and cleared only by the done or
 * failed message, so a second download cannot overlap the first. The "apk_download" preference is
 * false while a download is unfinished and true only after the stream completed without error.
 */
package com.belrevex.moca.view.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.util.CacheUtils;
import com.belrevex.moca.view.base.AbstractActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Forced update: downloads the package named by the "url" extra into its cache path, showing the
 * progress, then hands it to the installer. Back does not leave; a failed download can be retried.
 */
public class VersionUpdateactivity extends AbstractActivity {
	/**
	 * Message codes that download posts to handler.
	 */
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_DONE = 2;
	private static final int MSG_FAILED = 3;

	private ProgressBar progressBar;
	private TextView stateTextView;
	private Button retryButton;
	private String url;
	/**
	 * True from the start of a download until handler gets MSG_DONE or MSG_FAILED.
	 */
	private boolean downloading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_update_activity);
		progressBar = (ProgressBar) findViewById(R.id.version_update_progress);
		stateTextView = (TextView) findViewById(R.id.version_update_text);
		retryButton = (Button) findViewById(R.id.version_update_retry);
		url = getIntent().getStringExtra("url");
		startDownload();
	}

	public void onClickRetry(View v) {
		startDownload();
	}

	private void startDownload() {
		// An empty url shows the failure text and starts nothing; while a download is running the
		// call is simply ignored.
		if (downloading || url == null || url.length() == 0) {
			if (url == null || url.length() == 0) {
				stateTextView.setText(R.string.version_update_failed);
			}
			return;
		}
		downloading = true;
		retryButton.setVisibility(View.GONE);
		progressBar.setProgress(0);
		stateTextView.setText(getString(R.string.version_update_progress, 0));
		MainApplication.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				download(url, CacheUtils.getCachePath(url));
			}
		});
	}

	private void download(String urlPath, String filePath) {
		// Cleared first, so a failed or interrupted download does not leave a true value from an
		// earlier success.
		PreferenceStore.putBoolean("apk_download", false);
		HttpURLConnection conn = null;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			conn = (HttpURLConnection) new URL(urlPath).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the server sends no length; the percent then stays at
			// 0 and the completeness check below is skipped.
			long total = conn.getContentLength();
			long count = 0;
			int lastPercent = -1;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					count += len;
					// For example, 3,000,000 of 12,000,000 bytes gives 25; a message goes out only
					// when the whole percent changes, so the handler sees about a hundred updates
					// however small the reads are.
					int percent = total > 0 ? (int) (100 * count / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, percent, 0));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A stream that ends early, say at 9,000,000 of 12,000,000 bytes, counts as a failure.
			if (total > 0 && count != total) {
				throw new Exception("incomplete " + count + "/" + total);
			}
			PreferenceStore.putBoolean("apk_download", true);
			handler.sendMessage(handler.obtainMessage(MSG_DONE, filePath));
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partial file, so a broken package is not left at the cache path.
			new File(filePath).delete();
			handler.sendEmptyMessage(MSG_FAILED);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Runs on the thread that created the activity, so the worker's progress reaches the views
	 * through here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				progressBar.setProgress(msg.arg1);
				stateTextView.setText(getString(R.string.version_update_progress, msg.arg1));
				break;
			case MSG_DONE:
				downloading = false;
				progressBar.setProgress(100);
				stateTextView.setText(R.string.version_update_done);
				installApk((String) msg.obj);
				break;
			case MSG_FAILED:
				downloading = false;
				stateTextView.setText(R.string.version_update_failed);
				retryButton.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Hands the file to the package installer in a new task; this screen stays open behind it.
	 */
	private void installApk(String installPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(installPath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Left empty so Back cannot leave the update screen.
	 */
	@Override
	public void onBackPressed() {
	}
}
