/*
 * Storage contract for ChatHistory entries, addressed by the owner's userId and the partner's
 * chatUserId. It lists an owner's conversations, updates an entry when a message arrives, is read
 * or is deleted, and toggles top and notification flags. It also resets unread, credit, notice and
 * activity counters and answers lookups and keyword searches.
 */
package com.belrevex.moca.model.chat;

import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg;

import java.util.Date;
import java.util.List;

public interface ChatHistoryDao {
	/**
	 * 获取会话列表
	 */
	List<ChatHistory> GetListByUserIdOrderBy(String userId);

    List<ChatHistory>  GetListByUserIdOrderByTime(String userId);
	
	/**
	 * This overload and the next both take an int after latestTime. Here it is the unread count;
	 * in the next it is vipLevel, followed by a flower type.
	 */
	void updateChatHistoryByReceive(String userId, String chatUserId, String latestMsg,boolean isGroup,Date latestTime, int unReadCount);
	
	void updateChatHistoryByReceive(String userId, String chatUserId, String latestMsg,boolean isGroup,Date latestTime, int vipLevel,FlowerSendViewDimBg.FlowerType flowerType);

    void updateChatHistoryByUnread(String userId, String chatUserId, String key, String content, int type, Date date);
	
	void updateChatHistoryByDelete(String userId,String chatUserId,String newTopMsg,boolean delete,Date latestTime);
	
	int getUnreadCount(String userId);
	
	/**
	 * Takes a whole ChatHistory rather than separate fields.
	 */
	long AddChatHistory(ChatHistory chatHistory);
	
	boolean IsChatHistoryExisted(String userId, String chatUserId);
	
	boolean IsSendFlowered(String userId, String chatUserId);
	
	Date GetLatestTime(String userId, String chatUserId);

	long deleteChatHistory(String userId, String chatUserId);
	
	long resetChatHistory(String userId, String chatUserId);
	
	ChatHistory getChatHistory(String userId, String chatUserId);
	
	void updateFlowerExchanged(String userId, String chatUserId, FlowerMsg flowerMsg);
			
	int getCreditsUnClaimed(String userId, String chatUserId);
	
	long resetCreditsUnclaimed(String userId, String chatUserId);
	
	long resetAnn(String userId, String chatUserId);
	
	long enableMessageTopState(String userId, String chatUserId);
	
	long enableMessageNoti(String userId, String chatUserId);
	
	long disableMessageTopState(String userId, String chatUserId);

    long disableMessageNoti(String userId, String chatUserId);

	int searchMessage(String userId, String keyWord);
	
	/**
	 * Takes no user id.
	 */
	long deleteEmptyChatHistory();
	
	long ignoreUnReadMsg(String userId);

    /**
     * 更新群聊信息
     */
    long updateChatGroupInfo(String userId, String chatUserId, String level, int type, int is_lock);

    long updateChatUserInfo(String userId,String chatUserId,String avatar,int type,int value);

    /**
     * This and getChatUserAvatar take only chatUserId, with no owner userId.
     */
    long resetNotiCount(String chatUserId);

    String getChatUserAvatar(String chatUserId);

    int getNotiCount(String userId);

    int getActivityCount(String userId);

    long resetActivityCount(String userId);

    public void updateChatHistoryMessageState(String userId, String _uid);

}
