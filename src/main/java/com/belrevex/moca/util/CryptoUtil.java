package com.belrevex.moca.util;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;

import javax.crypto.Cipher;

import android.util.Base64;

import com.belrevex.moca.core.LogUtil;

/**
 * Reads the "rsa_key" texts the server signs with its private key: Base64, RSA/ECB/PKCS1Padding
 * blocks opened with the app's public key (the one {@link SecurityUtil} encrypts tokens with).
 */
public class CryptoUtil {
	private static final String TAG = "CryptoUtil";

	/**
	 * The plain text of encoded, or "" when it is empty or cannot be opened.
	 */
	public static String decrypt(String encoded) {
		if (StringUtil.isEmpty(encoded)) {
			return "";
		}
		try {
			PublicKey key = SecurityUtil.getPublicKey();
			byte[] data = Base64.decode(encoded, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			int blockLen = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int offset = 0; offset < data.length; offset += blockLen) {
				int len = Math.min(blockLen, data.length - offset);
				out.write(cipher.doFinal(data, offset, len));
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			LogUtil.error(TAG, "cannot open rsa_key: " + e);
			return "";
		}
	}
}
