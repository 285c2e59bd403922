/*
 * Callbacks that send a comment or flowers to a target given by id and name.
 */
package com.belrevex.moca.view.chatedit;

public interface ICommentsEditCallBack {

	public void sendCommments(String comments, String targetId,String targetName);
	public void sendFlowers(int flowerCount,String targetId,String targetName);
	
}
