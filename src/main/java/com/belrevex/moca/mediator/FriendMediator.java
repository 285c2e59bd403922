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

	/** puts friendId on the blacklist (Focus/Add, status 2) */
	public String addToBlacklist(String userId, String friendId) throws MCException {
		return friendService.addToBlacklist(userId, friendId);
	}

	/** follows friendId (Focus/Add, status 1) */
	public FavBean follow(String userId, String friendId) throws MCException {
		return friendService.follow(userId, friendId);
	}

	public String removeFromBlacklist(String userId, String friendId)
			throws MCException {
		return friendService.removeFromBlacklist(userId, friendId);
	}

	/** stops following friendId (Focus/Del, status 1) */
	public FavBean unfollow(String userId, String friendId) throws MCException {
		return friendService.unfollow(userId, friendId);
	}

	public String addBlack(String userId, String friendId) throws MCException {
		return addToBlacklist(userId, friendId);
	}

	public List<Person> getBlacklist(String userId) throws MCException {
		return friendService.getBlacklist(userId);
	}

	public void loadBlacklist(String userId) throws MCException {
		friendService.getBlacklistIds(userId);
	}

	public FavouriteBean getFollowingPage(String userId, String friendId,
			String markName) throws MCException {
		return friendService.getFollowing(userId, friendId, markName);
	}

	/**
	 * pageNo and authInfo are passed through unchanged.
	 */
	public List<Person> getFansPage(String userId, int pageNo,
			String authInfo) throws MCException {
		return friendService.getFansPage(userId, pageNo, authInfo);
	}

	/**
	 * This key, "FIRENDLIST" with part "1", differs from the one in getFriendListTime. Each
	 * key must match the one used when that list was cached.
	 */
	public Date getFollowingListTime(String userId) {
		return cacheStore.getCacheTime(userId, "FIRENDLIST", "1");
	}

	public FavouriteBean getCachedFollowing(String userId)
			throws MCException {
		return friendService.getCachedFollowing(userId);
	}

	/**
	 * Pages come from the service's fans call; pageNo and authInfo pass through unchanged.
	 */
	public List<Person> getCachedFansPage(String userId, int pageNo,
			String authInfo) throws MCException {
		return friendService.getCachedFans(userId, pageNo, authInfo);
	}

	/**
	 * The third key part is empty, so the fans list has one cache time for all pages.
	 */
	public Date getFansListTime(String userId) {
		return cacheStore.getCacheTime(userId, "FANSLIST", "");
	}

	public ArrayList<WealthItem> getWealthItems(String userId, String friendId)throws MCException {
		return friendService.getWealthItems(userId, friendId);
	}

	public FriendsBean getFriendBean(String query)throws MCException {
		return friendService.getFriendsBean(query);
	}

	/** the groups the user created or joined (Focus/FriendListNew) */
	public FriendsBean getMyGroupList(String name)throws MCException  {
		return friendService.getMyGroups(name);
	}

	public List<Person> getFriendPersons(String userId)throws MCException  {
		return friendService.getFriendPersons(userId);
	}
	
	/**
	 * Uses "FRIENDLIST" with an empty part, one time for the whole list, unlike getFollowingListTime.
	 */
	public Date getFriendListTime(String userId) {
		return cacheStore.getCacheTime(userId, "FRIENDLIST", "");
	}

	public FriendsBean getCachedFriendBean(String userId)throws MCException  {
		return friendService.getCachedFriendsBean(userId);
	}

	public VisitorList getVisitors(String query)throws MCException  {
		return friendService.getVisitors(query);
	}

	public VisitorList getCachedVisitors(String userId)throws MCException  {
		return friendService.getCachedVisitors(userId);
	}

	/**
	 * The third key part is empty, so visitors have a single cache time.
	 */
	public Date getVisitorListTime(String userId) {
		return cacheStore.getCacheTime(userId, "VISITOR", "");
	}

	public void clearRelation(String query)throws MCException  {
		friendService.clearRelation(query);
	}

}
