/*
 * Loads app update and start-up info, the chat server address and domain settings from the server,
 * and can keep them in a CacheKeys for offline reads. Replies come URL-decoded from
 * HttpHelper.postArrays and are parsed with org.json. Parse errors here are printed and become
 * null results rather than exceptions. fetchSystemInfo stores its raw reply under SYTEMINFO keyed
 * by versionCode, and fetchConfig stores each domain field under SYTEMINFO keyed by the field's
 * own name. The getCached methods read those entries back, and they need setCache to have been
 * called first.
 */
package com.belrevex.moca.api;

import android.text.TextUtils;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.model.account.SystemInfo;
import com.belrevex.moca.model.account.AccountService;
import com.belrevex.moca.model.cache.CacheKeys;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoClient implements AccountService {

	/**
	 * Null until setCache is called. While it is null, nothing is cached and the getCached methods
	 * return null.
	 */
	private CacheKeys cache = null;

	@Override
	public void setCache(CacheKeys cache) {
		this.cache = cache;
	}

	/**
	 * 获取系统信息
	 * 
	 * @param uid
	 *            登陆的用户
	 * @param version
	 *            版本号
	 * @param versionCode
	 *            版本编码号
	 * @throws MCException
	 */
	@Override
	public SystemInfo fetchSystemInfo(String uid, String version, int versionCode) throws MCException {
		String response = HttpHelper.urlDecode(HttpHelper.postArrays(ApiEndpoints.getSystemInfoUrl(), new String[] {
				"uid", "version", "versionCode" }, new String[] { uid, version, String.valueOf(versionCode) }, true));
		SystemInfo ret = parseSystemInfo(response);
		// Only replies that parsed are cached, keyed by versionCode as text. A build with
		// versionCode 12 stores its reply under 12 and does not read a reply cached under 11.
		if (ret != null && this.cache != null) {
			this.cache.putCacheValue(uid, "SYTEMINFO", String.valueOf(versionCode), response);
		}
		return ret;
	}

	@Override
	public SystemInfo getCachedSystemInfo(String uid, String version, int versionCode) throws MCException {
		SystemInfo ret = null;
		if (this.cache != null) {
			String response = this.cache.getCacheValue(uid, "SYTEMINFO", String.valueOf(versionCode));
			// TextUtils.isEmpty treats both null and empty text as a cache miss, and either one
			// returns null.
			if (!TextUtils.isEmpty(response)) {
				ret = parseSystemInfo(response);
			}
		}
		return ret;
	}

	@Override
	public String fetchOpenfireIp(String uid) throws MCException {
		String response = HttpHelper.urlDecode(HttpHelper.postArrays(ApiEndpoints.getOpenfireIpUrl(),
				new String[] { "uid" }, new String[] { uid }, true));
		String ret = null;
		try {
			JSONObject jso = new JSONObject(response);
			// A reply that is not a JSON object returns null, and a missing server_ip returns an
			// empty string.
			ret = jso.optString("server_ip");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;

	}

	private SystemInfo parseSystemInfo(String response) {
		// The result stays null only when the text fails to parse as a JSON object. Otherwise
		// every absent field defaults to empty text or 0.
		SystemInfo ret = null;
		try {
			JSONObject jso = new JSONObject(response);
			ret = new SystemInfo();
			ret.setNewVersion(jso.optString("version"));
			ret.setVersionCode(jso.optInt("versionCode"));
			ret.setApkUrl(jso.optString("url"));
			ret.setUpdateInfo(jso.optString("updateDesc"));
			ret.setType(jso.optInt("type"));
			String imgIphone1 = jso.optString("start_img_iphone_1");
			ret.setStartImageUrl1(imgIphone1);
			String imgIphone2 = jso.optString("start_img_iphone_2");
			ret.setStartImageUrl2(imgIphone2);

			String helpHtml = jso.optString("help_html");
			ret.setHelpImageUrl(helpHtml);

			String gangingRule = jso.optString("ganging_rule");
			ret.setGangingRule(gangingRule);

			// systime is read as a long and stored unchanged as the server time.
			long curTimeLong = jso.optLong("systime");
			ret.setServerTime(curTimeLong);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public Map<String, String> fetchConfig(String uid) throws MCException {
		String response = HttpHelper.urlDecode(HttpHelper.postArrays(ApiEndpoints.getDomainInfoUrl(),
				new String[] { "uid" }, new String[] { uid }, true));

		Map<String, String> ret = null;
		try {
			JSONObject jsonObj = new JSONObject(response);
			// The map is created only after the reply parses, so a bad reply returns null rather
			// than an empty map.
			ret = new HashMap<String, String>();
			if (jsonObj != null) {
				String upload = jsonObj.optString("upload_domain_name");
				String down = jsonObj.optString("down_domain_name");
				String log = jsonObj.optString("upload_log_name");
				String rpc = jsonObj.optString("rpc_domain_name");
				String flags = jsonObj.optString("flags");
				String spreadService = jsonObj.optString("spread_service");

				// optString gives empty text for an absent key, so a missing field is put and
				// cached as an empty string, replacing any earlier cached value.
				if (down != null) {
					ret.put("down_domain_name", down);
					if (this.cache != null) {
						this.cache.putCacheValue(uid, "SYTEMINFO", "down_domain_name", down);
					}
				}

				if (upload != null) {
					ret.put("upload_domain_name", upload);
					if (this.cache != null) {
						this.cache.putCacheValue(uid, "SYTEMINFO", "upload_domain_name", upload);
					}
				}

				if (log != null) {
					ret.put("upload_log_name", log);
					if (this.cache != null) {
						this.cache.putCacheValue(uid, "SYTEMINFO", "upload_log_name", log);
					}
				}

				if (rpc != null) {
					ret.put("rpc_domain_name", rpc);
					if (this.cache != null) {
						this.cache.putCacheValue(uid, "SYTEMINFO", "rpc_domain_name", rpc);
					}
				}

				if (flags != null) {
					ret.put("flags", flags);
					if (this.cache != null) {
						this.cache.putCacheValue(uid, "SYTEMINFO", "flags", flags);
					}
				}

				if (spreadService != null) {
					ret.put("spread_service", spreadService);
					if (this.cache != null) {
						this.cache.putCacheValue(uid, "SYTEMINFO", "spread_service", spreadService);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 从缓存读取域名等设置
	 */
	@Override
	public Map<String, String> getCachedConfig(String uid) {
		Map<String, String> ret = null;
		if (this.cache != null) {
			// All seven keys are put, each with whatever getCacheValue returns, so callers should
			// check the values and not just whether a key is present.
			ret = new HashMap<String, String>();
			String uploadDomainName = this.cache.getCacheValue(uid, "SYTEMINFO", "upload_domain_name");
			String downDomainName = this.cache.getCacheValue(uid, "SYTEMINFO", "down_domain_name");
			String openfireDomainName = this.cache.getCacheValue(uid, "SYTEMINFO", "openfire_domain_name");
			String logUploadDomainName = this.cache.getCacheValue(uid, "SYTEMINFO", "upload_log_name");
			String rpcDomainName = this.cache.getCacheValue(uid, "SYTEMINFO", "rpc_domain_name");
			String flags = this.cache.getCacheValue(uid, "SYTEMINFO", "flags");
			String spreadService = this.cache.getCacheValue(uid, "SYTEMINFO", "spread_service");
			ret.put("upload_domain_name", uploadDomainName);
			ret.put("down_domain_name", downDomainName);
			ret.put("openfire_domain_name", openfireDomainName);
			ret.put("upload_log_name", logUploadDomainName);
			ret.put("rpc_domain_name", rpcDomainName);
			ret.put("flags", flags);
			ret.put("spread_service", spreadService);
		}
		return ret;
	}

}
