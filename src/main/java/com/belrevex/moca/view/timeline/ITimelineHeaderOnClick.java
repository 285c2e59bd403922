package com.belrevex.moca.view.timeline;

/**
 * 时间轨头部面板点击事件反馈
 *
 */
public interface ITimelineHeaderOnClick {

	/**
	 * Values are passed to onHeaderButtonClick. Inserting entries changes the ordinal() of later
	 * values.
	 */
	public enum ClickType {
		/**
		 * 过往效果
		 */
		PASSBY, 
		/**
		 * 查看更多
		 */
		CHECKMORE, 
		/**
		 * 我的收藏
		 */
		MINEFAV, 
		NONE, 
		/**
		 * 评论
		 */
		COMMENTS, 
		/**
		 * 消息中心
		 */
		NEWMESSAGE, 
		/**
		 * 我收藏的
		 */
		FAVORIATE, 
		/**
		 * 聊天
		 */
		CHAT, 
		/**
		 * 头像
		 */
		AVATAR, 
		/**
		 * 背景图片
		 */
		BGIMAGE,
		/**
		 * 返回
		 */
		BACK, 
		/**
		 * 加入时间轨
		 */
		JOIN }

	/**
	 * 用于在点击头部面板时反馈事件类型
	 * @param clickType
	 */
	void onHeaderButtonClick(ClickType clickType);

}
