package com.belrevex.moca.mediator;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VisitorList;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.friend.FriendApi;
import com.belrevex.moca.model.paodao.WealthItem;
import com.belrevex.moca.view.setting.friends.FavBean;
import com.belrevex.moca.view.setting.friends.FavouriteBean;
import com.belrevex.moca.view.setting.friends.FriendsBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Passes calls through to the friend API. Cache times come from the same store that is registered
 * as the API's observer.
 */
public class FriendMediator {

	private FriendApi friendService;
	private CacheKeys cacheStore;

	public FriendMediator(FriendApi friendService,CacheKeys cacheStore) {
		this.friendService = friendService;
		this.cacheStore = cacheStore;
		this.friendService.setCache(cacheStore);
	}

	/** puts toUid on the blacklist (Focus/Add, status 2) */
	public String addToBlacklist(String uid, String toUid) throws MCException {
		return friendService.addToBlacklist(uid, toUid);
	}

	/** follows toUid (Focus/Add, status 1) */
	public FavBean follow(String uid, String toUid) throws MCException {
		return friendService.follow(uid, toUid);
	}

	public String removeFromBlacklist(String uid, String toUid)
			throws MCException {
		return friendService.removeFromBlacklist(uid, toUid);
	}

	/** stops following toUid (Focus/Del, status 1) */
	public FavBean unfollow(String uid, String toUid) throws MCException {
		return friendService.unfollow(uid, toUid);
	}

	public String addBlack(String userId, String friendId) throws MCException {
		return addToBlacklist(userId, friendId);
	}

	public List<Person> getBlacklist(String uid) throws MCException {
		return friendService.getBlacklist(uid);
	}

	public void loadBlacklist(String uid) throws MCException {
		friendService.getBlacklistIds(uid);
	}

	public FavouriteBean getFollowingPage(String uid, String startTime,
			String limit) throws MCException {
		return friendService.getFollowing(uid, startTime, limit);
	}

	/**
	 * The arguments are passed through unchanged.
	 */
	public List<Person> getFansPage(String uid, int number,
			String fansTime) throws MCException {
		return friendService.getFansPage(uid, number, fansTime);
	}

	/**
	 * This key, "FIRENDLIST" with part "1", differs from the one in getFriendListTime. Each
	 * key must match the one used when that list was cached.
	 */
	public Date getFollowingListTime(String userId) {
		return cacheStore.getCacheTime(userId, "FIRENDLIST", "1");
	}

	public FavouriteBean getCachedFollowing(String uid)
			throws MCException {
		return friendService.getCachedFollowing(uid);
	}

	/**
	 * Pages come from the service's fans cache; the arguments pass through unchanged.
	 */
	public List<Person> getCachedFansPage(String uid, int fansNumber,
			String fansTime) throws MCException {
		return friendService.getCachedFans(uid, fansNumber, fansTime);
	}

	/**
	 * The third key part is empty, so the fans list has one cache time for all pages.
	 */
	public Date getFansListTime(String userId) {
		return cacheStore.getCacheTime(userId, "FANSLIST", "");
	}

	public ArrayList<WealthItem> getWealthItems(String uid, String type)throws MCException {
		return friendService.getWealthItems(uid, type);
	}

	public FriendsBean getFriendBean(String uid)throws MCException {
		return friendService.getFriendsBean(uid);
	}

	/** the groups the user created or joined (Focus/FriendListNew) */
	public FriendsBean getMyGroupList(String uid)throws MCException  {
		return friendService.getMyGroups(uid);
	}

	public List<Person> getFriendPersons(String uid)throws MCException  {
		return friendService.getFriendPersons(uid);
	}
	
	/**
	 * Uses "FRIENDLIST" with an empty part, one time for the whole list, unlike getFollowingListTime.
	 */
	public Date getFriendListTime(String userId) {
		return cacheStore.getCacheTime(userId, "FRIENDLIST", "");
	}

	public FriendsBean getCachedFriendBean(String uid)throws MCException  {
		return friendService.getCachedFriendsBean(uid);
	}

	public VisitorList getVisitors(String uid)throws MCException  {
		return friendService.getVisitors(uid);
	}

	public VisitorList getCachedVisitors(String uid)throws MCException  {
		return friendService.getCachedVisitors(uid);
	}

	/**
	 * The third key part is empty, so visitors have a single cache time.
	 */
	public Date getVisitorListTime(String userId) {
		return cacheStore.getCacheTime(userId, "VISITOR", "");
	}

	public void clearRelation(String type)throws MCException  {
		friendService.clearRelation(type);
	}

}
