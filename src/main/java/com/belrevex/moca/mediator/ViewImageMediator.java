package com.belrevex.moca.mediator;

import android.graphics.Bitmap;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.util.CacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片查看中介者：保存图片到本地、缓存启动图片
 * 
 */
public class ViewImageMediator {

	private static final String tag = "ViewImageMediator";

	/**
	 * Downloads the start image and stores it where the splash screen reads it
	 * (CacheUtils.getStartImagePath). Nothing is replaced when the download brings no data.
	 */
	public void cacheImage(String url) throws MCException {
		byte[] data = HttpHelper.downloadBytes(url);
		if (data == null || data.length == 0) {
			throw new MCException(3);
		}
		if (!writeFile(data, CacheUtils.getStartImagePath())) {
			throw new MCException(11);
		}
	}

	/**
	 * Writes the bitmap as a JPEG to path, creating missing folders; false when there is no bitmap
	 * or the file cannot be written.
	 */
	public boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = openForWrite(path);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			LogUtil.error(tag, "save bitmap failed: " + e.getMessage());
			return false;
		} finally {
			close(out);
		}
	}

	private boolean writeFile(byte[] data, String path) {
		FileOutputStream out = null;
		try {
			out = openForWrite(path);
			out.write(data);
			return true;
		} catch (IOException e) {
			LogUtil.error(tag, "cache image failed: " + e.getMessage());
			return false;
		} finally {
			close(out);
		}
	}

	/** Opens path for writing, creating missing folders first. */
	private static FileOutputStream openForWrite(String path) throws IOException {
		File dir = new File(path).getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return new FileOutputStream(path);
	}

	private void close(FileOutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
