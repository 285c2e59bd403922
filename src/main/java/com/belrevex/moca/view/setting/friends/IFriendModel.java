/*
 * Relation model whose cache read returns friends and groups together in one bean.
 */
package com.belrevex.moca.view.setting.friends;

public interface IFriendModel extends IRelationModel {
	
	public FriendsBean getFriendListWithGroupFromCache(String userName);
	
}
