/*
 * Turns a timeline comment into display text: a positive number picks CommentsExpressionUtil's
 * gift-info builder, any other value picks its text-reply builder, and ExpressionUtil then
 * processes the result into the returned span.
 */
package com.belrevex.moca.util;

import android.text.SpannableString;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.model.CommentType;
import com.belrevex.moca.model.friendRing.TLComment;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.timeline.CommentsExpressionUtil;

public class CommentTextUtil {
	
	/**
	 * A null comment gives an empty SpannableString. The gift text is built from the sender and
	 * receiver nicknames, the uid and the number.
	 */
	public static SpannableString buildCommentText(TLComment comment) {
		
		SpannableString text = new SpannableString("");
		
		if (comment != null) {
			if (comment.getNumber() > 0) {
				SpannableString giftInfo = CommentsExpressionUtil.getGiftInfoString(MainApplication.appContext, comment.getNickname(), comment.getToNickName(), comment.getUid(), comment.getNumber(), CommentType.TIMELINE);
				text = ExpressionUtil.getExpressionString(MainApplication.appContext, giftInfo, true);
			} else if (comment.getNumber() < 0) {
				SpannableString deleteInfo = CommentsExpressionUtil.getTextReplyString(MainApplication.appContext, comment, CommentType.TIMELINE);
				text = ExpressionUtil.getExpressionString(MainApplication.appContext, deleteInfo, true);
			} else {
				SpannableString baseText = CommentsExpressionUtil.getTextReplyString(MainApplication.appContext, comment, CommentType.TIMELINE);
				text = ExpressionUtil.getExpressionString(MainApplication.appContext, baseText, true);
			}
		}
		
		return  text;
	}
}
