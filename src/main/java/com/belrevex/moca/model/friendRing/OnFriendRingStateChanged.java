/*
 * Declares a single no-argument callback, so listeners get no details of what changed.
 */
package com.belrevex.moca.model.friendRing;

/**
 * 动态和评论改变的回调
 */
public interface OnFriendRingStateChanged {


    public  void onDynamicAndCommentsChanged();

}
