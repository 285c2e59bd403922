/*
 * Static helpers that read device, SIM, network, screen and package information from Android
 * system services and Java network interfaces. The methods do not depend on one another. The only
 * state touched is the "uniqueId" preference, which getDeviceId writes when it falls back to a
 * generated id. Several methods return null, an empty string or 0 when the information is
 * unavailable.
 */
package com.belrevex.moca.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.belrevex.moca.core.Logger;
import com.belrevex.moca.core.PreferenceHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

/**
 * 获取手机相关信息的类
 */
public class TelePhoneInfoUtil {
	private static final String TAG = "TelePhoneInfoUtil";

	/**
	 * 获取mac address
	 */
	public static String getMacAddress(Context context) {
		return ((WifiManager) context
				.getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo().getMacAddress();
	}

	/**
	 * 获取 SERVICE_IMSI
	 */
	public static String getImsi(Context context) {
		return ((TelephonyManager)context
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getSubscriberId();
	}

	/**
	 * 获取 deviceId
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm     = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String DeviceId    		= tm.getDeviceId() != null ? tm.getDeviceId() : "";
		if (StringUtils.isBlank(DeviceId)
				|| "Unknown".equalsIgnoreCase(DeviceId)
				|| "000000000000000".equalsIgnoreCase(DeviceId)) {
			// The generated id is saved under "uniqueId" but never read back here, so each call
			// with an unusable id computes it again; the result stays the same as long as the
			// inputs to generateDeviceUUID do.
			DeviceId 		    =  generateDeviceUUID(context);
			PreferenceHelper.save("uniqueId", DeviceId);
		}

		return DeviceId;
	}
	
	protected static String generateDeviceUUID(Context context){
		final TelephonyManager tm   = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		// Prefixing "" turns a null result into the text "null", so the hashCode calls below never
		// run on null.
		final String tmDevice       = "" + tm.getDeviceId();  
		final String tmSerial       = "" + tm.getSimSerialNumber();  
		final String androidId      = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);  
		// The ANDROID_ID hash fills the high 64 bits. The low 64 bits hold the device id hash
		// shifted up 32 bits and ORed with the SIM serial hash. That hash is sign-extended, so a
		// negative serial hash sets the whole upper half to ones.
		UUID deviceUuid             = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());  
		return MD5.getMD5(deviceUuid.toString());
	}

	/**
	 * 获取手机运营商信息
	 * @return
	 */
	public static String getOP(Context context) {
		Logger.i(TAG, "获取运营商信息");
		String ProvidersName      = "";
		TelephonyManager iPhone      = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI               = iPhone.getSubscriberId();
		// A null IMSI, or one with any other prefix, yields the empty string.
		if (IMSI != null) {
			// IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName     = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName     = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName     = "中国电信";
			}
		}
		return ProvidersName;
	}


	/**
	 * 获取手机系统版本号
	 * @return
	 */
	public static String getPhoneVersion() {
		// The API level as text, for example "23".
		return Build.VERSION.SDK_INT+"";
	}

	/**
	 * 获取手机分辨率
	 * @return
	 */
	public static String getRatio(Context context) {
		WindowManager  wm 		     = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm 		     = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int w_screen 				 = dm.widthPixels;
		int h_screen 				 = dm.heightPixels;
		// Width and then height in pixels, for example "1080*1920".
		return w_screen + "*" + h_screen;
	}

	/**
	 * 手机型号
	 * @return
	 */
	public static String getPhoneType() {
		// Build.DEVICE is the device name, not Build.MODEL.
		return android.os.Build.DEVICE;
	}

	/**
	 * 获取用户的ip地址
	 * @return
	 */
	public static String getUserIp() {
		String Ip = null;
		try {
			// Returns the first non-loopback address in enumeration order, which may be IPv6;
			// returns null if none is found or a SocketException occurs.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						Ip = inetAddress.getHostAddress().toString();
						return Ip;
					}
				}
			}
		} catch (SocketException ex) {
		}
		return null;
	}

	/**
	 * 获取当前网络环境wifi 2G 3G
	 * 
	 * @return
	 */
	public static String getNetwork(Context context) {
		boolean wifiState = false;
		String netType = null;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netWorkInfo = null;
		if (connectivity != null) {
			netWorkInfo = connectivity.getAllNetworkInfo();
			if (netWorkInfo != null) {
				for (int i = 0; i < netWorkInfo.length; i++) {
					// Any connected network whose type name is "WIFI" sets "wifi"; the mobile
					// network type is checked only when none is found.
					if (netWorkInfo[i].getTypeName().equals("WIFI")
							&& netWorkInfo[i].isConnected()) {
						wifiState = true;
						netType = "wifi";
					}
				}
			}
		}
		if (!wifiState) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Types not listed, such as LTE or an unknown type, leave netType null.
			switch (tm.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
				netType = "2G";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000 kbps
			case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
			case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-7000 kbps
			case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 400-7000 kbps
			case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
				netType = "3G";
				break;
			}
		}
		return netType;
	}
	
	/**
	 * 获得当前手机号码
	 * @param context
	 * @return
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		// Returns whatever the SIM reports, which may be null or empty.
		return tm.getLine1Number();
	}
	
	public static String getVersion(Context context) {
		String versionName = "";
		try {
			// Looks up this app by its fixed package name; if it is not found, the error is logged
			// and the empty string is returned.
			versionName = context.getPackageManager().getPackageInfo("com.belrevex.moca", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG,e.getMessage());
		}
		Logger.i(TAG, "获取客户端版本---------->"+ versionName);
		return versionName;
	}
	
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// Same lookup as getVersion; 0 is returned when the package is not found.
			versionCode = context.getPackageManager().getPackageInfo("com.belrevex.moca", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG,e.getMessage());
		}
		return versionCode;
	}
}
