/*
 * Builds an encrypted token string for requests and keeps a clock offset against the server.
 * getTokenKey joins an MD5 of the device id, the corrected time and any stored user token.
 * encryptString encodes that to UTF-8, and encryptBytes RSA-encrypts it piece by piece with a
 * public key that initPublicKey decodes once; the result is returned as Base64 text. The key, the
 * cipher and timeOffset are static and shared by every caller. Until setServerTime or
 * checkTimeDiff runs, the offset is 0 and the time readers return plain local time.
 */
package com.belrevex.moca.util;

import android.util.Base64;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.PreferenceStore;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Handle the token generation
 *
 */
public class SecurityUtil {
	
	private static final String LOG_TAG = "SecurityUtil";
	/**
	 * Created lazily by getPublicKey on first use, then reused.
	 */
	private static PublicKey publicKey = null;
	private final static String publicKeyEncoded = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCrg1ropl2pH2/MAko13BAnvUKXBpCCAX6vS39uKZaKPz6kS8QCiIyMOJJHWSDS3OsK5IvGi5aVxnc24fkVsggvqGLJcDUnRseyBbu2h4SWd/IirtbH7L3ZnoFYAbmaKuteuOtNBiPfznB1WDP7d7kfEICzh4rf8LirWyER7jzcsQIDAQAB";
	
	/**
	 * Server time minus local time in milliseconds, written only by setServerTime; every time
	 * reader here adds it to System.currentTimeMillis.
	 */
	private static long timeOffset = 0L;
	
	/**
	 * Cached after the first getInstance; encryptBytes re-inits it with the public key on every
	 * call.
	 */
	private static Cipher cipher = null;
	
	static PublicKey getPublicKey() throws InvalidKeySpecException {
		if (publicKey == null)
			initPublicKey();
		return publicKey;
	}

	private static byte[] encryptBytes(byte[] bytes) throws Exception {

		if (cipher == null) {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); // 拿到一个RSA/ECB/PKCS1Padding算法的实例
		}
		cipher.init(Cipher.ENCRYPT_MODE, getPublicKey()); // 用公钥进行加密的初始化操作
		LogUtil.debug(LOG_TAG, "data length : " + bytes.length);
		
		// Input is cut into blockLen-sized pieces, and each piece gets an output slot of outputLen
		// bytes. Example: with blockLen 100 and 250 input bytes, groups is 3, and pieces of 100,
		// 100 and 50 bytes are written at output offsets 0, outputLen and 2*outputLen.
		int blockLen = cipher.getBlockSize();// 针对RSA算法规定的
		int outputLen = cipher.getOutputSize(bytes.length);
		int groups = bytes.length % blockLen == 0 ? bytes.length / blockLen : bytes.length / blockLen + 1;;
		byte[] encrypted = new byte[outputLen * groups];

		int inputOffset = 0;
		int outputOffset = 0;
		int i = 0;
		while (bytes.length - inputOffset > 0) {
			if (bytes.length - inputOffset > blockLen) {
				cipher.doFinal(bytes, inputOffset, blockLen, encrypted,
						outputOffset);
			} else {
				cipher.doFinal(bytes, inputOffset, bytes.length - inputOffset,
						encrypted, outputOffset);
			}
			// i counts finished pieces, so both offsets stay at whole multiples of outputLen and
			// blockLen.
			outputOffset = ++i * outputLen;
			inputOffset = i * blockLen;
		}
		return encrypted;
	}

	private static String encryptString(String source) {
		// Empty in StringUtil's sense (null, blank or the text "null") gives an empty token
		// without touching the cipher.
		if (StringUtil.isEmpty(source)) {
			return "";
		}

		try {
			byte[] encryptedBytes = encryptBytes(source.getBytes("UTF-8"));
			if (encryptedBytes != null) {
				// Base64.DEFAULT wraps lines, so the returned text can contain newlines.
				return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
			}
		} catch (Exception e) {
			LogUtil.error(LOG_TAG, "Error when encrypting data by PublicKey");
			LogUtil.error(LOG_TAG, "Exception msg : " + e.getMessage() + "getStackTrace : " + e.getStackTrace());
		}
		// Reached when encryption throws or yields null, in which case the plain source is
		// returned unchanged.
		return source;
	}

	/**
	 * Instance accessor for the shared static offset.
	 */
	public long getTimeOffset(){
		return timeOffset;
	}
	
	public static String getTokenKey() {
		String deviceId = DeviceUtil.getDeviceId(MainApplication.getInstance());
		// The token carries server-aligned time, not the raw device clock.
		long currentTime = System.currentTimeMillis() + timeOffset;
		// The message has the shape md5(deviceId)_time, with _userToken appended when a non-empty
		// token is stored.
		String tokenMessage = String.format("%s_%d", Md5Utils.md5(deviceId), currentTime);
		
		String userToken = PreferenceStore.getString("userToken", null);
		if (StringUtil.isNotEmpty(userToken)) {
			tokenMessage += "_" + userToken;
		}
		LogUtil.debug(LOG_TAG, "getTokenKey data.length : " + tokenMessage.length());
		String encryptText = encryptString(tokenMessage);
		LogUtil.debug(LOG_TAG, "Token key length : " + encryptText.length());
		
		return encryptText;
	}
	
	public static long getServerTimeSeconds() {
		return (System.currentTimeMillis() + timeOffset) / 1000;
	}
	
	public static long getCurrentTimeMillis(){
		return System.currentTimeMillis() + timeOffset;
	}
	
	public static long getCorrectedTimeMillis() {
		return System.currentTimeMillis() + timeOffset;
	}
	
	/**
	 * Example: server time 15000 against local 10000 gives offset 5000; a later local reading of
	 * 12000 then reads as 17000, and getServerTimeSeconds returns 17.
	 */
	public static void setServerTime(long serverTime) {
		timeOffset = serverTime - System.currentTimeMillis();
		LogUtil.debug(LOG_TAG, String.format("Compare with server time,serverTime - clientTime=%d", timeOffset));
	}

	/**
	 * An upload was refused for its time (-100001): the server's "systime" (seconds or ms) resets
	 * the offset.
	 */
	public static void checkTimeDiff(long serverTime) {
		setServerTime(TimeUtil.toMillis(serverTime));
	}

	private static void initPublicKey() throws InvalidKeySpecException {
		// The constant is decoded into the X.509-encoded public key bytes that X509EncodedKeySpec
		// expects.
		byte[] publicKeyBytes = Base64.decode(publicKeyEncoded, Base64.DEFAULT);

		KeyFactory kf = null;
		try {
			kf = KeyFactory.getInstance("RSA");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fall back to the BouncyCastle provider
		if (kf == null) {
			try {
				kf = KeyFactory.getInstance("RSA", "BC");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		publicKey = kf.generatePublic(new X509EncodedKeySpec(publicKeyBytes));
		LogUtil.debug(LOG_TAG, String.format("%s:%s",publicKeyBytes, Arrays.toString(publicKeyBytes)));
	}
}
