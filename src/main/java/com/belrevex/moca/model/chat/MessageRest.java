/*
 * Server calls for private messaging: user info, flowers to a user or in a room, say-hi requests
 * and replies, the inbox list and chat-record reports. Most calls return a raw string or nothing
 * and can throw MCException; the cache reader, the two refresh-time getters and setTempCache
 * declare no exception.
 */
package com.belrevex.moca.model.chat;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.cache.CacheKeys;

import java.util.Date;

public interface MessageRest {
	public String getChatUserBeanInfo(String userId, String targetId) throws MCException;

	public String sendFlower(String userId, String targetId, int type, int num, String content) throws MCException;

	public String groupSendFlower(String userId, String roomId, String targetId, int type, int num, String content) throws MCException;

	/**
	 * 获取收件箱列表
	 */
	public String getChatReceiveBoxList(String userId, int pageNum, int pageSize) throws MCException;

	public void addSayHiVideoInvite(String userId, String targetId) throws MCException;

	public void addSayHi(String userId, String targetId) throws MCException;;

	public void replySayHi(String userId, String targetId) throws MCException;

	public void sendHiIgnore(String userId) throws MCException;

	public void delSayHi(String userId, String targetId, int op) throws MCException;

	public void delSayHiAll(String userId) throws MCException;

	public void sendChatRecord(String imId, String targetImId, String imHeader) throws MCException;

	/**
	 * Varargs, so status can be asked for zero or more target ids in one call.
	 */
	public String getFlowerMessageStatus(String userId, String... toIds)
			throws MCException;

	public String replyMessage(String userId, String content)
			throws MCException;

	/**
	 * Sends a media file given its local path and url, typed by MessageType, and reports success
	 * as a boolean.
	 */
	boolean sendMediaMessage(String userId, String path, String url, MessageType type)throws MCException;


	public void systemMessageIgnore(String userId)throws MCException;

	public String getChatReceiveBoxListFromCache(String userId);

	public Date getChatReceiveBoxListRefreshTime(String userId);

	public Date getChatSystemBoxListRefreshTime(String userId);

	public void setTempCache(CacheKeys cacheKeys);
}
