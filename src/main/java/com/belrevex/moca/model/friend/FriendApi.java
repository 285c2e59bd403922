/*
 * Declares the user relation calls: visitors, blacklist, friends and groups, wealth items,
 * following, fans, follow and unfollow. Several reads come in pairs, a fetching form and a
 * getCached form that take the same kind of arguments. setCache takes a CacheKeys instance apart
 * from all other calls.
 */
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

	ArrayList<WealthItem> getWealthItems(String uid, String type) throws MCException;

	FavouriteBean getCachedFollowing(String uid) throws MCException;

	/**
	 * Paged by a start time and a limit, both of which are passed as strings instead of numbers.
	 */
	FavouriteBean getFollowing(String uid, String startTime, String limit) throws MCException;

	FavBean unfollow(String uid, String toUid) throws MCException;

	FavBean follow(String uid, String toUid) throws MCException;

	/**
	 * Takes only a relation type and no user id.
	 */
	void clearRelation(String type) throws MCException;

	void setCache(CacheKeys cacheKeys);

	/**
	 * Blacklist changes return a String, not a boolean or a bean as follow and unfollow do.
	 */
	String removeFromBlacklist(String uid, String toUid) throws MCException;

	String addToBlacklist(String uid, String toUid) throws MCException;

	/**
	 * Returns only ids, while getBlacklist returns full Person objects for the same uid.
	 */
	List<String> getBlacklistIds(String uid) throws MCException;

	/**
	 * Paged by a count and a fans time string; getCachedFans takes the same three arguments.
	 */
	List<Person> getFansPage(String uid, int number, String fansTime) throws MCException;
	
	List<Person> getCachedFans(String uid, int fansNumber, String fansTime) throws MCException;
}
