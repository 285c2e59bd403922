/*
 * Declares the storage contract for chat participants: adding one with its hx and moca ids,
 * profile and group data, reading one by moca id, deleting by hx id, and looking up ids.
 */
package com.belrevex.moca.model.chat;

import java.util.HashMap;

public interface ChatUserDao {

	/**
	 * 返回数据库插入该信息后的唯一id
	 * 
	 * 必须检查唯一性
	 */
	public abstract long addChatUser(String hxUid, String mocaUid,
			String name, String avartar, int authState, int vipLevel,String uidType,int group_role);
	public abstract long addChatUser(String hxUid, String mocaUid,
			String name, String avartar, int authState, int vipLevel,HashMap<String, Integer> ext);
	
	public abstract ChatUser getChatUserInfo(String mocaUid);

	/**
	 * 返回修改个数
	 */
	public abstract int delChatUser(String hxUid);

	public abstract String findChatUserId(String userName, String from);

	public abstract String findChatUserHxId(String id);

}
