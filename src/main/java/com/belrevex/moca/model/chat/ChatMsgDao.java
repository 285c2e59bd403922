package com.belrevex.moca.model.chat;

import java.util.List;

/**
 * 聊天消息表操作接口
 */
public interface ChatMsgDao {

	/**
	 * 插入一条聊天信息记录
	 * 
	 * @param msg
	 * @return
	 */
	public long addChatMsg(ChatMsg msg);
	/**
	 * Takes a whole ChatMsg, unlike updateFlowerReplyed below, which is keyed by owner id and chat
	 * id.
	 */
	public int updateFlowerStatus(ChatMsg msg);

	/**
	 * 获取未读消息数
	 * 
	 * @param curUserId
	 * @param chatUserId
	 * @param isGroup
	 */
	int getChatNotReadMessage(String curUserId, String chatUserId,boolean isGroup);

	/**
	 * 获取当前用户的聊天记录列表
	 * 
	 * @param mainUserId
	 * @return
	 */
	public List<ChatMsg> getListByUserId(String mainUserId, String mainChatId,
			boolean addGroup);

	/**
	 * 根据消息id获取消息
	 * 
	 * @param msgId
	 * @return
	 */
	public ChatMsg getListByMsgId(long msgId);

    /**
     * 获取聊天记录数据
     * 
     * @param mainUserId
     *            当前用户
     * @param mainChatId
     *            当前对话用户
     * @return
     */
	public List<ChatMsg> getListByUserId(String mainUserId, String mainChatId,
			int startPostion, int markNumer, boolean addGroup);
	
    /**
     * 根据用户，消息类型获取对象
     * 
     * @param userId
     * @param msgType
     * @return
     */
    public List<ChatMsg> getListByUserIdAndMessageType(String userId, MessageType msgType,ChatMsg.ReplyState replySate);
	/**
	 * 查询最近一条聊天消息
	 * 
	 * @param mainUserId
	 * @param chatUserId
	 * @return
	 */
	public ChatMsg latestChatMsgByChatId(String mainUserId, String chatUserId,
			boolean addGroup);

	/**
	 * 更新消息状态
	 * 
	 * @param msgId
	 * @param msgState
	 */
	public long updateMessageState(long msgId, ChatMsg.MessageState msgState);

	/**
	 * 获取用户消息总数目
	 * 
	 * @param mainUserId
	 * @param isGroup
	 * @return
	 */
	int getTotalCountByUserId(String mainUserId, String mainChatId,
			boolean isGroup);

	/** 修改红花回复状态 */
	int updateFlowerReplyed(String mainUserId, String mainChatId,
			ChatMsg.ReplyState replyState);
	
	/** 删除记录 */
	public long deleteChatMsgById(int msgId);
	/**
	 * Removes a whole conversation identified by owner id and chat id. It takes the same boolean
	 * flag as the list and latest-message queries.
	 */
	public long deleteChatMsgByChatId(String mainUserId, String mainChatId,
			boolean addGroup);
	// --------------------sendBox
	/**
	 * 获取发件箱好友列表
	 * 
	 * @return
	 */
	public List<ChatSayHiBean> getSendBoxList(int start);

	/**
	 * 清空发件箱聊天记录
	 * 
	 * @return
	 */
	public long deleteSendBoxAll(String mainUid);

	/**
	 * 保存收件箱消息记录
	 * 
	 * @param msg
	 * @return
	 */
	public long addInBoxMsg(ChatMsg msg);

	/**
	 * Takes the same owner id, chat id and boolean triple as the other per-conversation queries,
	 * but returns only text instead of a ChatMsg.
	 */
	String getLatestReveiverContents(String mainUid, String chatId,
			boolean groupState);
}
