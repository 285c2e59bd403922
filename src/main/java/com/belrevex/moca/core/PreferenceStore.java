/*
 * Names the keys the app stores in SharedPreferences and offers static get, put and remove helpers
 * over them. Each helper takes the context from MainApplication.getAppContext and opens the file
 * named properties, or properties followed by the hash argument when one is given, then reads or
 * writes one value. Writes go through commit, so they run synchronously, and the Boolean they
 * return reports whether the write reached storage. The save overloads route to the hashed put
 * helpers, so the same key can hold a separate value for each hash.
 */
package com.belrevex.moca.core;

import com.belrevex.moca.MainApplication;

public class PreferenceStore {
	
	/**
	 * 启动图下载
	 */
	public static final String START_IMAGE_DOWNLOAD="startImage_download";
	/**
	 * 客户端的版本信息
	 */
	public static final String CLIENT_VERSION="client_version";
	/**
	 * 是否开启花絮入圈通知
	 */
	public static final String FLOWER_TASK_NOTICE="flower_task_notice";
	/**
	 * 是否开启群组聊天消息通知
	 */
	public static final String GROUP_MESSAGE_NOTIFY="group_message_notify";
	/**
	 * 是否开启访客入圈通知
	 */
	public static final String NEW_VISITOR_NOTICE="new_visitor_notice";
	/**
	 * 日志用户信息
	 */
	public static final String LOG_USER_MSG="LOG_USER_MSG";
	/**
	 * 未处理的入圈通知消息提示
	 */
	public static final String CIRCLE_MESSAGE_NOREAD="CIRCLE_MESSAGE_NOREAD";
	/**
	 * 圈子头部背景
	 */
	public static final String CIRCLE_HEAD_BG="CIRCLE_HEAD_BG";
	/**
	 * 用户编号
	 */
	public static final String USER_ID = "userId";
	/**
	 * 用户token
	 */
	public static final String USER_TOKEN = "userToken";
	/**
	 * 环信密码
	 */
	public static final String HX_PSD = "hxPsd";
	
	/**
	 * 会话ID
	 */
	public static final String SESSION_ID = "sessionId";

	/**
	 * 验证码
	 */
	public static final String CHECK_CODE = "checkCode";

	/**
	 * JPUSH注册ID
	 */
	public static final String JPUSH_REG_ID = "jpushRegId";
	/**
	 * 微信ID
	 */
	public static final String WXID = "wxid";
	public static final String LTGG_KEY = "LTGG";

	/**
	 * 设备唯一标识
	 */
	public static final String UNIQUE_ID = "uniqueId";

	/**
	 * 友盟反馈ID
	 */
	public static final String UMENG_FB_ID = "umengFbId";
	/**
	 * 友盟反馈最新消息数量
	 */
	public static final String UMENG_FB_NUM = "umengFbNum";

	/**
	 * 新粉丝
	 */
	public static final String NEW_FANS = "newFans";
	/**
	 * 新动态
	 */
	public static final String NEW_DYNAMIC="newDynamic";
	/**
	 * 关注的人动态评论
	 */
	public static final String NEW_DYNAMIC_COMMENTS = "newDynamic_comments";


	/**
	 * 版本更新状态
	 */
	public static final String UPDATE_VERSION = "update_version";
	
	/**
	 * wifi自动下载
	 */
	public static final String WIFI_AUTO_DOWNLOAD = "wifi_auto_download";
	
	/**
	 * 版本更新取消时间
	 */
	public static final String UPDATE_VERSION_CANCEL_TIME = "update_version_cancel_time";
	
	/**是否为扩音器播放*/
	public static final String SPEAKER_ON="speakerOn";
	
	/**
	 * 用户信息
	 */
	public static final String PROFILE="profile";
	
	/**
	 * 最后活动时间
	 */
	public static final String ACTIVE="active";

	/**
	 * 经纬度
	 */
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String LOCATION_CITY = "location_city";
	public static final String LOCATION_CITYCODE =	"location_citycode";
	
	/**
	 * 是否首次
	 */
	public static final String IS_FIRST ="is_first";
	/**
	 * 启动APK下载
	 */
	public static final String APK_DOWNLOAD="apk_download";
	
	/**
	 * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file. commit blocks the
	 * calling thread until the write finishes.
	 */
	public static Boolean putLong(String key, long value) {
		return MainApplication.getAppContext().getSharedPreferences("properties", 0)
				.edit().putLong(key, value).commit();
	}

	/**
	 * The file name is plain string concatenation, so hash 42 opens properties42, and a null hash
	 * opens propertiesnull, a file separate from the unhashed one.
	 */
	public static Boolean putLong(String hash, String key, long value) {
		return MainApplication.getAppContext()
				.getSharedPreferences("properties" + hash, 0).edit()
				.putLong(key, value).commit();
	}

	/**
	 * SharedPreferences treats a null value as a removal of the key, so a later getString returns
	 * defValue.
	 */
	public static Boolean putString(String key, String value) {
		return MainApplication.getAppContext().getSharedPreferences("properties", 0)
				.edit().putString(key, value).commit();
	}

	public static Boolean putString(String hash, String key, String value) {
		return MainApplication.getAppContext()
				.getSharedPreferences("properties" + hash, 0).edit()
				.putString(key, value).commit();
	}

	public static Boolean putInt(String key, int value) {
		return MainApplication.getAppContext().getSharedPreferences("properties", 0)
				.edit().putInt(key, value).commit();
	}

	public static Boolean putInt(String hash, String key, int value) {
		return MainApplication.getAppContext()
				.getSharedPreferences("properties" + hash, 0).edit()
				.putInt(key, value).commit();
	}
	/**
	 * The Boolean argument is auto-unboxed for putBoolean, so passing null throws
	 * NullPointerException.
	 */
	public static Boolean putBoolean(String key, Boolean value) {
		return MainApplication.getAppContext().getSharedPreferences("properties", 0)
				.edit().putBoolean(key, value).commit();
	}

	public static Boolean putBoolean(String hash, String key, Boolean value) {
		return MainApplication.getAppContext()
				.getSharedPreferences("properties" + hash, 0).edit()
				.putBoolean(key, value).commit();
	}

	/**
	 * A missing key yields defValue. Reading a key stored under another type, such as getLong on a
	 * key written by putInt, throws ClassCastException.
	 */
	public static long getLong(String key, long defValue) {
		return MainApplication.getAppContext().getSharedPreferences("properties", 0)
				.getLong(key, defValue);
	}

	public static long getLong(String hash, String key, long defValue) {
		return MainApplication.getAppContext()
				.getSharedPreferences("properties" + hash, 0)
				.getLong(key, defValue);
	}

	public static String getString(String key, String defValue) {
		return MainApplication.getAppContext().getSharedPreferences("properties", 0)
				.getString(key, defValue);
	}

	public static String getString(String hash, String key,
			String defValue) {
		return MainApplication.getAppContext()
				.getSharedPreferences("properties" + hash, 0)
				.getString(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return MainApplication.getAppContext().getSharedPreferences("properties", 0)
				.getInt(key, defValue);
	}

	public static int getInt(String hash, String key, int defValue) {
		return MainApplication.getAppContext()
				.getSharedPreferences("properties" + hash, 0)
				.getInt(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return MainApplication.getAppContext().getSharedPreferences("properties", 0)
				.getBoolean(key, defValue);
	}

	public static boolean getBoolean(String hash, String key, boolean defValue) {
		return MainApplication.getAppContext()
				.getSharedPreferences("properties" + hash, 0)
				.getBoolean(key, defValue);
	}

	/**
	 * Deletes the key from the unhashed file only; hashed files keep their own copies of the same
	 * key.
	 */
	public static boolean remove(String key) {
		return MainApplication.getAppContext().getSharedPreferences("properties", 0)
				.edit().remove(key).commit();
	}

	public static boolean remove(String hash, String key) {
		return MainApplication.getAppContext()
				.getSharedPreferences("properties" + hash, 0).edit()
				.remove(key).commit();
	}

	/**
	 * The primitive boolean is boxed before it reaches putBoolean, so this path can't hit the null
	 * unboxing case.
	 */
	public static Boolean save(String hash, String key, boolean value) {
		return putBoolean(hash, key, value);
	}

	/**
	 * Overload resolution picks this overload for both long and int arguments, because an int
	 * widens to long but never converts to Boolean.
	 */
	public static Boolean save(String hash, String key, long value) {
		return putLong(hash, key, value);
	}
}
