/*
 * Turns the Uri that a picker put in an Intent into a readable local path. A file Uri, or one with
 * no scheme, gives its path directly. For a content Uri, the MediaStore DATA column is queried
 * first. If that column is absent or its file can't be read, the content is copied into the temp
 * folder and the path of the copy is returned. Any other scheme, a missing Uri and a failed read
 * all give null.
 */
package com.belrevex.moca.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.belrevex.moca.core.LogUtil;

/**
 * Local file of a picture or video a picker returned. getImagePath and getVideoPath are other
 * names for getPathFromIntent.
 */
public class MediaPathUtil {
	private static final String TAG = "MediaPathUtil";

	/**
	 * The file behind data's Uri: a file Uri's path, a media Uri's stored path, or else a copy of
	 * the content in the temporary folder. Null when there is no Uri or it cannot be read.
	 */
	public static String getPathFromIntent(Context context, Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}
		String path = queryDataColumn(context, uri);
		if (path != null && new File(path).canRead()) {
			return path;
		}
		return copyToTemp(context, uri);
	}

	public static String getImagePath(Context context, Intent data) {
		return getPathFromIntent(context, data);
	}

	public static String getVideoPath(Context context, Intent data) {
		return getPathFromIntent(context, data);
	}

	@SuppressWarnings("deprecation")
	private static String queryDataColumn(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			// A provider that rejects this query throws a RuntimeException, which is caught below
			// and turned into null, so getPathFromIntent falls back to copying.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				return index < 0 ? null : cursor.getString(index);
			}
		} catch (RuntimeException e) {
			LogUtil.info(TAG, "no stored path for " + uri + ": " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToTemp(Context context, Uri uri) {
		String type = context.getContentResolver().getType(uri);
		// The suffix follows the provider's MIME type: "video/..." gives ".mp4", and any other
		// type or an unknown type gives ".jpg".
		String suffix = type != null && type.startsWith("video/") ? ".mp4" : ".jpg";
		// Naming the copy by the current time in milliseconds gives picks made in different
		// milliseconds separate files in the temp folder.
		File target = new File(StoragePaths.getTempDir() + "pick_" + System.currentTimeMillis() + suffix);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return target.getAbsolutePath();
		} catch (IOException e) {
			LogUtil.error(TAG, "cannot read " + uri + ": " + e);
			// A failed copy deletes its partial file, so a truncated picture is not left in the
			// temp folder.
			target.delete();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ignored) {
			}
		}
	}
}
