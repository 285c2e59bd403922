package com.belrevex.moca.service;

import com.belrevex.moca.model.chat.ChatUser;

/**
 * Chat user information management service.
 * <p>
 * 聊天管理服务
 */
public interface IChatUserInfoManagementService {

	/**
	 * Find user id according to profile.
	 * <p>
	 * 根据昵称和头像找到用户ID
	 */
	String findUserId(String nick, String avatar);

	/**
	 * Save chat user information by users uid, nickName and avatar.
	 * <p>
	 * 保存聊天用户信息
	 */
	void addUserInfo(String uid, String nickName, String avatar);

	/**
	 * Get User Info By Uid.
	 * <p>
	 * 根据Uid得到用户对象
	 */
	ChatUser getUserInfoById(String u_id);
	/**
	 * Add a key to store duplicate messages
	 * @param key
	 * <p>
	 * 添加重复消息的key
	 */
	void addMessageKey(String key);
	/**
	 * Judge a message is already exists
	 * @param key
	 * @return
	 * <p>
	 * 判断一个消息是不是存在
	 */
	boolean existsMsgKey(String key);

}
