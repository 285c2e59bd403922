/*
 * Combines the string constants used as the type part of cache entries with the cache contract
 * itself. An entry is addressed by user id, type and key, and holds a string value along with the
 * time it was written. The default methods are short aliases that forward to the abstract ones, so
 * an implementation only needs clearAll, putCacheValue, getCacheValue and getCacheTime.
 */
package com.belrevex.moca.model.cache;

import java.util.Date;

public interface CacheKeys {
	// 粉丝关注好友数
	public final static String  FANS_LIST = "FANSLIST";
	// 好友圈
	public final static String FRIEND_RING = "FRIEDRING";
	// 个人动态
	public final static String PERSONAGE_DYNAMIC = "PERSONAGEDYNAMIC";
	// 我的评论
	public final static String MY_COMMENTS = "MYCOMMENTS";
	
	/**
	 * The value differs from FRIEND_LIST's, so entries stored under these two types are kept
	 * apart.
	 */
	public final static String FRIEND_LIST_CACHE = "FIRENDLIST";
	// 寻美视频
	public final static String FIND_VIDEO = "FINDVIDEO";
	//系统消息
	public final static String SYSTEM_INFO = "SYTEMINFO";
	
	public final static String BANK_CARD = "BANKCARD";
	
	public final static String GANG_NEW = "GANGGING_NEW";
	
	public final static String  VISITOR = "VISITOR"; 

	public final static String  BLACKLIST =  "BLACKLIST"; 

	/**
	 * The value differs from NEARBY_USER_LIST's, so these are two separate cache types.
	 */
	public final static String  NEARBY_USER = "NEARBYUSER"; 

	public final static String  OTHER_PROFILE = "OTHERPROFILE"; 
	
	public static final String  FRIEND_LIST = "FRIENDLIST";
	
	public static final String  LABEL_LIST = "LABELLIST";
	
	public static final String RECEIVE_BOX = "RECEIVEBOX";
	
	public static final String GROUP_APPLICATION_LIST = "GROUP_APPLICTION_LIST";
	
	public static final String FRIEND_CIRCLE_SEND_FAIL_DATA = "FRIEND_CIRCLE_SEND_FAIL_DATA";
	
	public static final String GROUP_NOTICE = "GROUP_NOTICE";
	
	public static final String CIRCLE_FAIL_LIST = "CIRCLE_FAIL_LIST";
	
	public static final String GROUP_ACTIVITIES = "GROUP_ACTIVITIES";
	
	public static final String MY_GROUP_ACTIVITY = "MY_GROUP_ACTIVITY";
	
	public static final String FLOWER_TASK = "FLOWERTASK";
	
	//维护群组列表收藏状态
	public static final String GROUP_FAV_LIST = "GROUP_FAV_LIST"; 
	
	//维护用户群组活动列表
	public static final String GROUP_ACTIVITIES_LIST = "GROUP_ACTIVITIES_LIST"; 
	
	//维护用户列表（阻止群组公告）
	public static final String BLOCK_GROUP_NOTICE = "BLOCK_GROUP_NOTICE"; 
	
	//维护附近的群
	public static final String NEARBY_GROUP_LIST = "NEARBY_GROUP_LIST"; 
	
	//维护附近的人
	public static final String NEARBY_USER_LIST = "NEARBY_USER_LIST"; 
	
	public static final String IDENTIFICATION_LIST = "IDENTIFICATION_LIST";
	
	/**
	 * Takes no arguments, so it covers entries of every user and type.
	 */
	public void clearAll();
	
	/**
	 * Writes the value under the triple (userId, type, key); type is normally one of the constants
	 * above.
	 */
	public void putCacheValue(String userId, String type, String key, String value);
	
	public String getCacheValue(String userId, String type, String key);
	
	/**
	 * Returns the write time of the entry addressed by the same triple.
	 */
	public Date getCacheTime(String userId, String type, String key);

	/** Same as putCacheValue. */
	default void put(String userId, String type, String key, String value) {
		// An implementation that supplies putCacheValue gets this alias for free.
		putCacheValue(userId, type, key, value);
	}

	/** Same as getCacheValue. */
	default String get(String userId, String type, String key) {
		return getCacheValue(userId, type, key);
	}

	/** Same as getCacheTime: when the entry was last written. */
	default Date getRefreshTime(String userId, String type, String key) {
		return getCacheTime(userId, type, key);
	}
	
}
