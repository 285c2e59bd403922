package com.belrevex.moca.util;

import java.util.Locale;
import java.util.UUID;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.PreferenceStore;

/**
 * Device facts sent with requests. The readings themselves are {@link TelePhoneInfoUtil}'s;
 * this class keeps the device identity stable and never answers null: a reading the system
 * refuses (newer systems keep IMEI, IMSI and the like from apps) gives "".
 */
public class DeviceUtil {
	private static final String TAG = "DeviceUtil";

	private static String deviceId = null;

	/**
	 * The device identity used as "imei", "device_id" and login device: the telephony id when
	 * the system gives one, else an id made once for this installation and kept under
	 * "uniqueId".
	 */
	public static synchronized String getDeviceId(Context context) {
		if (deviceId != null) {
			return deviceId;
		}
		String id = PreferenceStore.getString(PreferenceStore.UNIQUE_ID, null);
		if (StringUtils.isBlank(id)) {
			try {
				id = TelePhoneInfoUtil.getDeviceId(context);
			} catch (RuntimeException e) {
				// SecurityException without phone permission, or no telephony service.
				LogUtil.info(TAG, "no telephony id: " + e);
				id = null;
			}
			if (StringUtils.isBlank(id)) {
				String androidId = null;
				try {
					androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (RuntimeException e) {
					LogUtil.info(TAG, "no ANDROID_ID: " + e);
				}
				id = Md5Utils.md5(androidId + "_" + UUID.randomUUID());
			}
			PreferenceStore.putString(PreferenceStore.UNIQUE_ID, id);
		}
		deviceId = id;
		return id;
	}

	public static String getImei(Context context) {
		return getDeviceId(context);
	}

	public static String getUdid(Context context) {
		return getDeviceId(context);
	}

	/**
	 * Reads and keeps the device identity (MainActivity calls it when none is known yet).
	 */
	public static void initDeviceInfo(Context context) {
		getDeviceId(context);
	}

	/**
	 * The telephony device id as the system gives it, "" when refused or absent.
	 */
	@SuppressWarnings("deprecation")
	public static String getOriginalImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return nonNull(tm == null ? null : tm.getDeviceId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			return nonNull(TelePhoneInfoUtil.getImsi(context));
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		try {
			return nonNull(TelePhoneInfoUtil.getMacAddress(context));
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getIpAddress() {
		return nonNull(TelePhoneInfoUtil.getUserIp());
	}

	/**
	 * "wifi", "2G", "3G", or "" when unknown.
	 */
	public static String getNetworkType(Context context) {
		try {
			return nonNull(TelePhoneInfoUtil.getNetwork(context));
		} catch (RuntimeException e) {
			return NetworkUtil.isWifiAvailable(context) ? "wifi" : "";
		}
	}

	/**
	 * Mobile operator name from the IMSI prefix, "" when unknown.
	 */
	public static String getOperator(Context context) {
		try {
			return nonNull(TelePhoneInfoUtil.getOP(context));
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * "width*height" in pixels.
	 */
	public static String getScreenRatio(Context context) {
		try {
			return TelePhoneInfoUtil.getRatio(context);
		} catch (RuntimeException e) {
			android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return dm.widthPixels + "*" + dm.heightPixels;
		}
	}

	/** The system release, e.g. "15". */
	public static String getOsVersion() {
		return nonNull(Build.VERSION.RELEASE);
	}

	/** The API level. */
	public static int getOsVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	public static String getVersionName(Context context) {
		return nonNull(TelePhoneInfoUtil.getVersion(context));
	}

	public static int getVersionCode(Context context) {
		return TelePhoneInfoUtil.getVersionCode(context);
	}

	/**
	 * Country code of the device's locale, e.g. "CN".
	 */
	@SuppressWarnings("deprecation")
	public static String getCountry(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale == null ? "" : locale.getCountry();
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
