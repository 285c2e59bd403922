/*
 * Callbacks for comment events: changes to a comment, and actions tagged with a CommentDetailType,
 * optionally with extra arguments.
 */
package com.belrevex.moca.model.comment;

/**
 * 专为评论服务的监听者.
 *
 */
public interface CommentListener {
	public void onCommentUpdated(Object comment); // 评论本身更新
	public void onCommentAction(Object object, CommentDetailType type);
	public void onCommentActionWithArgs(Object object,CommentDetailType type,Object...args);
}
