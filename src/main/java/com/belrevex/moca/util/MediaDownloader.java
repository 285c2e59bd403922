/*
 * Downloads a received voice or video file on the application's executor. It writes the body under
 * a ".part" name and renames the file to its final cache name only once the whole body has
 * arrived. Only after that rename is the path stored in PathCache. loadMediaAsync does nothing
 * when the name or URL is blank, or when PathCache already maps the name to an existing file.
 */
package com.belrevex.moca.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.LogUtil;

/**
 * Fetches a received voice or video message into the local cache in the background, and
 * records the file in {@link PathCache} so it plays from disk.
 */
public class MediaDownloader {
	private static final String TAG = "MediaDownloader";
	private static final int TIME_OUT = 30 * 1000;

	public static void loadMediaAsync(final String name, final String url) {
		if (StringUtils.isBlank(name) || StringUtils.isBlank(url) || PathCache.getPath(name) != null) {
			return;
		}
		MainApplication.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				download(name, url);
			}
		});
	}

	private static void download(String name, String url) {
		String suffix = "";
		// The suffix is taken only from a dot after the last slash. "…/v.amr" gives ".amr"; in
		// "…/a.b/v" the dot comes before the slash, so the suffix is "".
		int dot = url.lastIndexOf('.');
		if (dot > url.lastIndexOf('/')) {
			suffix = url.substring(dot);
		}
		// Only ".amr", in any case, goes to the voice folder; every other suffix, including the
		// empty one, goes to the video folder.
		String folder = ".amr".equalsIgnoreCase(suffix) ? StoragePaths.getVoiceDir() : StoragePaths.getVideoDir();
		File target = new File(folder + name + suffix);
		File part = new File(target.getPath() + ".part");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.error(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
				return;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
			if (part.renameTo(target)) {
				PathCache.putPath(name, target.getAbsolutePath());
			}
		} catch (IOException e) {
			LogUtil.error(TAG, "cannot fetch " + url + ": " + e);
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
			// Removes what a failed or non-200 fetch left behind. After a successful rename the
			// .part file no longer exists, so this does nothing.
			part.delete();
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
