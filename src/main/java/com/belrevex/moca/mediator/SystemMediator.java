/*
 * Fetches app system information and configuration through AccountService, sending this app's
 * installed version name and code, and keeps the last SystemInfo for later reads. loadSystemInfo
 * also passes a positive server time to SecurityUtil. updateSystemInfo replaces the info from the
 * service's cached variant without touching that time. The temp cache is handed to the service at
 * construction and emptied by release.
 */
package com.belrevex.moca.mediator;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.account.SystemInfo;
import com.belrevex.moca.model.account.AccountService;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.util.SecurityUtil;

import java.util.Map;

/**
 * Keeps the last fetched SystemInfo. It stays null until loadSystemInfo or updateSystemInfo
 * returns a value.
 */
public class SystemMediator {
	private static final String tag = "SystemMediator";

	private AccountService systemRest;

	private SystemInfo systemInfo;

	private CacheKeys tempCache;

	public SystemMediator(AccountService systemRest, CacheKeys tempCache) {
		super();
		this.systemRest = systemRest;
		this.tempCache = tempCache;
		this.systemRest.setCache(tempCache);
	}

	/**
	 * 获取系统信息，并同步服务器时间
	 * 
	 * @param uid
	 * @param context
	 * @throws MCException
	 */
	public void loadSystemInfo(String uid, Context context)
			throws MCException {
		systemInfo = systemRest.fetchSystemInfo(uid, getVersionName(context),
				getVersionCode(context));
		// A missing info, or a server time of 0 or below, leaves SecurityUtil's time as it was.
		if (systemInfo != null && systemInfo.getServerTime() > 0) {
			SecurityUtil.setServerTime(systemInfo.getServerTime());
		}
	}

	/**
	 * 更新系统信息
	 * 
	 * @param uid
	 * @param context
	 * @throws MCException
	 */
	public void updateSystemInfo(String uid, Context context)
			throws MCException {
		systemInfo = systemRest.getCachedSystemInfo(uid, getVersionName(context),
				getVersionCode(context));
	}

	/**
	 * //远程获取配置信息
	 * 
	 * @param uid
	 * @return
	 * @throws MCException
	 */
	public Map<String, String> fetchConfig(String uid) throws MCException {
		return systemRest.fetchConfig(uid);
	}

	/**
	 * 
	 * 获取配置信息
	 * 
	 * @param uid
	 * @return
	 */

	public Map<String, String> getCachedConfig(String uid){
		return systemRest.getCachedConfig(uid);
	}

	public SystemInfo getSystemInfo() {
		return systemInfo;
	}

	/**
	 * 判断当前是否存在系统参数值
	 * 
	 * @return
	 */
	public boolean hasSystemInfo() {
		// A record whose type is 0 counts as no system info.
		return systemInfo != null && systemInfo.getType() != 0;
	}

	/**
	 * 获取软件当前版本号
	 * 
	 * @param context
	 * @return
	 */
	public int getVersionCode(Context context) {
		// Stays -1 when the package cannot be found, and the service then receives -1 as the
		// version code.
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					"com.belrevex.moca", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.error(tag, e.getMessage());
		}
		return versionCode;
	}

	/**
	 * 
	 * 获取当前版本名
	 * @param context
	 * @return
	 */
	public String getVersionName(Context context) {
		// Stays "" when the package is not found.
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					"com.belrevex.moca", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.error(tag, e.getMessage());
		}
		return versionName;
	}

	public void release() {
		// Clears the whole cache passed to the constructor, which is the same object given to
		// systemRest.setCache.
		tempCache.clearAll();
	}
}
