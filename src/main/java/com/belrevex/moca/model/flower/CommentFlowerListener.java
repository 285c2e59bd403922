/*
 * Callback that receives the CommentInfo when a comment gets a flower.
 */
package com.belrevex.moca.model.flower;

import com.belrevex.moca.model.friendRing.CommentInfo;

public interface CommentFlowerListener {
	public void onCommentsFlowerReceived(CommentInfo data);
}
