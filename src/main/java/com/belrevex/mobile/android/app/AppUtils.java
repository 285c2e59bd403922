package com.belrevex.mobile.android.app;

/**
 * Static access to the running framework.
 */
public final class AppUtils {

	private AppUtils() {
	}

	/**
	 * The started framework, or null when none is running.
	 */
	public static IAndroidFramework getFramework() {
		return AndroidFramework.getRunningFramework();
	}

	/**
	 * The service registered under the class in the running framework, or null.
	 */
	public static <T> T getService(Class<T> serviceClass) {
		AndroidFramework<?> framework = AndroidFramework.getRunningFramework();
		return framework == null ? null : framework.getService(serviceClass);
	}
}
