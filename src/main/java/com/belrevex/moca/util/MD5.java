package com.belrevex.moca.util;

import java.io.File;

/**
 * Older name of {@link Md5Utils}, used by ImageUploadUtil and TelePhoneInfoUtil.
 */
public class MD5 {

	public static String getMD5(String text) {
		return Md5Utils.md5(text);
	}

	public static String getFileMD5(File file) {
		return Md5Utils.fileMd5(file);
	}

	/**
	 * Upload file name: the MD5 of the file's digest joined with its modification time, so a file
	 * edited in place gets a new name while two calls for the same file agree.
	 */
	public static String getFileMD5AndTime(File file) {
		return Md5Utils.md5(Md5Utils.fileMd5(file) + "_" + file.lastModified());
	}
}
