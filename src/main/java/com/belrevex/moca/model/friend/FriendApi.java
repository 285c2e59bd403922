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
 * Every method here declares MCException except setCache, so callers of the others must handle
 * or rethrow it.
 */
public interface FriendApi {
	VisitorList getVisitors(String uid) throws MCException;

	VisitorList getCachedVisitors(String uid) throws MCException;

	List<Person>getBlacklist(String uid) throws MCException;

	FriendsBean getFriendsBean(String uid) throws MCException;

	List<Person> getFriendPersons(String uid) throws MCException;

	FriendsBean getCachedFriendsBean(String uid) throws MCException;

	FriendsBean getMyGroups(String uid) throws MCException;

	/**
	 * Declares the concrete ArrayList type, so implementations cannot return another List kind.
	 */
	ArrayList<WealthItem> getWealthItems(String uid, String cuid) throws MCException;

	FavouriteBean getCachedFollowing(String uid) throws MCException;

	FavouriteBean getFollowing(String uid, String key, String token) throws MCException;

	FavBean unfollow(String uid, String token) throws MCException;

	FavBean follow(String uid, String key) throws MCException;

	void clearRelation(String uid) throws MCException;

	void setCache(CacheKeys observer);

	String removeFromBlacklist(String uid, String cuid) throws MCException;

	String addToBlacklist(String uid, String cuid) throws MCException;

	List<String> getBlacklistIds(String uid) throws MCException;

	List<Person> getFansPage(String uid, int page, String searchKey) throws MCException;
	
	List<Person> getCachedFans(String uid, int page, String searchName) throws MCException;
}
