package com.belrevex.moca.model.friend;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VisitorList;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.paodao.WealthItem;
import com.belrevex.moca.view.setting.friends.FavBean;
import com.belrevex.moca.view.setting.friends.FavouriteBean;
import com.belrevex.moca.view.setting.friends.FriendsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method here declares MCException except setObserver, so callers of the others must handle
 * or rethrow it.
 */
public interface FriendApi {
	VisitorList getProfile(String uid) throws MCException;

	VisitorList getPersonInfo(String uid) throws MCException;

	List<Person>getFriends(String uid) throws MCException;

	FriendsBean getFriendsBean(String uid) throws MCException;

	List<Person> getBlacklist(String uid) throws MCException;

	FriendsBean getRecommendFriends(String uid) throws MCException;

	FriendsBean getNearbyFriends(String uid) throws MCException;

	/**
	 * Declares the concrete ArrayList type, so implementations cannot return another List kind.
	 */
	ArrayList<WealthItem> getWealthItems(String uid, String cuid) throws MCException;

	FavouriteBean getFavouriteOf(String uid) throws MCException;

	FavouriteBean getFavourite(String uid, String key, String token) throws MCException;

	FavBean getFavOf(String uid, String token) throws MCException;

	FavBean getFav(String uid, String key) throws MCException;

	void removeFriend(String uid) throws MCException;

	void setObserver(CacheKeys observer);

	String getAliasOf(String uid, String cuid) throws MCException;

	String getFriendAlias(String uid, String cuid) throws MCException;

	List<String> getFriendIds(String uid) throws MCException;

	List<Person> getFriendsPage(String uid, int page, String searchKey) throws MCException;
	
	List<Person> getFans(String uid, int page, String searchName) throws MCException;
}
