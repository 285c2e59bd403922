package com.belrevex.moca.model.chat;

import java.util.Date;

/**
 * 消息回调处理类
 * 
 * */
public interface ChatingMessageHandler {

	/**
	 * 消息返回
	 * 
	 * @param msgId
	 *            消息Id
	 * @param chatTime
	 *            消息返回时间(yyyyMMddHHmmss)字符串
	 * @param isOffLine
	 *            是否离线消息 true 离线消息 false 非离线消息
	 * @param content
	 *            消息内容(json for chat)
	 * */
	public void onMessageReceive(String msgId, Date chatTime,
		boolean isOffLine, String content);
	
	/**
	 * 消息发送情况反馈
	 * 
	 * @param msgId
	 *            消息Id
	 * @param isSuccss
	 *            发送情况 true 成功 false 发送失败
	 * */
	public void onMessageSendResult(long msgId, boolean isSuccss);
}
