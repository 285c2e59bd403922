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
		this.friendService.setObserver(cacheStore);
	}

	public String getRemark(String userId, String friendId) throws MCException {
		return friendService.getFriendAlias(userId, friendId);
	}

	public FavBean getFriendProfile(String userId, String friendId)
			throws MCException {
		return friendService.getFav(userId, friendId);
	}

	public String getFriendAlias(String userId, String friendId)
			throws MCException {
		return friendService.getAliasOf(userId, friendId);
	}

	public FavBean getFriendDetail(String userId, String friendId)
			throws MCException {
		return friendService.getFavOf(userId, friendId);
	}

	/** follows friendId (Focus/Add, status 1) */
	public FavBean follow(String userId, String friendId) throws MCException {
		return getFriendProfile(userId, friendId);
	}

	/** stops following friendId (Focus/Del, status 1) */
	public FavBean unfollow(String userId, String friendId) throws MCException {
		return getFriendDetail(userId, friendId);
	}

	/** puts friendId on the blacklist (Focus/Add, status 2) */
	public String addToBlacklist(String userId, String friendId) throws MCException {
		return getRemark(userId, friendId);
	}

	public String addBlack(String userId, String friendId) throws MCException {
		return getRemark(userId, friendId);
	}

	public List<Person> getFriends(String userId) throws MCException {
		return friendService.getFriends(userId);
	}

	public void removeFriend(String userId) throws MCException {
		friendService.getFriendIds(userId);
	}

	public FavouriteBean getFriendRelation(String userId, String friendId,
			String markName) throws MCException {
		return friendService.getFavourite(userId, friendId, markName);
	}

	/**
	 * pageNo and authInfo are passed through unchanged.
	 */
	public List<Person> getFansPage(String userId, int pageNo,
			String authInfo) throws MCException {
		return friendService.getFriendsPage(userId, pageNo, authInfo);
	}

	/**
	 * This key, "FIRENDLIST" with part "1", differs from the one in getFriendListTimeByUser. Each
	 * key must match the one used when that list was cached.
	 */
	public Date getFriendListTime(String userId) {
		return cacheStore.getCacheTime(userId, "FIRENDLIST", "1");
	}

	public FavouriteBean getFriendFavourite(String userId)
			throws MCException {
		return friendService.getFavouriteOf(userId);
	}

	/**
	 * Pages come from the service's fans call; pageNo and authInfo pass through unchanged.
	 */
	public List<Person> getFollowingPage(String userId, int pageNo,
			String authInfo) throws MCException {
		return friendService.getFans(userId, pageNo, authInfo);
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
		return friendService.getNearbyFriends(name);
	}

	public List<Person> getFriendPersons(String userId)throws MCException  {
		return friendService.getBlacklist(userId);
	}
	
	/**
	 * Uses "FRIENDLIST" with an empty part, one time for the whole list, unlike getFriendListTime.
	 */
	public Date getFriendListTimeByUser(String userId) {
		return cacheStore.getCacheTime(userId, "FRIENDLIST", "");
	}

	public FriendsBean getFriendBeanById(String userId)throws MCException  {
		return friendService.getRecommendFriends(userId);
	}

	public VisitorList getFriendStatus(String query)throws MCException  {
		return friendService.getProfile(query);
	}

	public VisitorList getFriendStatusByUser(String userId)throws MCException  {
		return friendService.getPersonInfo(userId);
	}

	/**
	 * The third key part is empty, so visitors have a single cache time.
	 */
	public Date getVisitorListTime(String userId) {
		return cacheStore.getCacheTime(userId, "VISITOR", "");
	}

	public void clearVisitors(String query)throws MCException  {
		friendService.removeFriend(query);
	}

}
