/*
 * Computes MD5 digests as 32 lowercase hex characters. Strings are hashed over their UTF-8 bytes,
 * and files are streamed through a digest in 8 KB chunks; both routes end in toHex. Each call
 * creates its own MessageDigest, so calls share no digest state.
 */
package com.belrevex.moca.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.belrevex.moca.core.LogUtil;

/**
 * MD5 digests as 32 lowercase hex characters.
 */
public class Md5Utils {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 not available", e);
		}
	}

	public static String toMd5Hex(byte[] data) {
		MessageDigest digest = newDigest();
		// A null array is hashed as zero bytes, so it gives the same hex as md5(null) and md5("").
		return toHex(digest.digest(data == null ? new byte[0] : data));
	}

	/**
	 * MD5 of the UTF-8 bytes of text (null counts as "").
	 */
	public static String md5(String text) {
		try {
			return toMd5Hex((text == null ? "" : text).getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String md5HexString(String text) {
		return md5(text);
	}

	/**
	 * MD5 of a file's content; "" when the file cannot be read.
	 */
	public static String fileMd5(File file) {
		// A missing path, a folder and a read failure all give "" instead of a hex string, so
		// callers must check for the empty result.
		if (file == null || !file.isFile()) {
			LogUtil.error("Md5Utils", "no file to digest: " + file);
			return "";
		}
		MessageDigest digest = newDigest();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
			return toHex(digest.digest());
		} catch (IOException e) {
			LogUtil.error("Md5Utils", "cannot read " + file + ": " + e);
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private static String toHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The & 0xf removes the sign bits that Java's signed byte carries into the shift. For
			// 0xAB (-85), -85 >> 4 is -6 and -6 & 0xf is 10, giving "a"; the low nibble 0xB gives
			// "b".
			out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
			out[i * 2 + 1] = HEX[bytes[i] & 0xf];
		}
		return new String(out);
	}
}
