/*
 * Declares the group-related operations with no state of its own: creating, editing and dismissing
 * groups, membership and role changes, join applications and invitations, notices, follows, and
 * activities with their comments, praises, pictures and sharing. Callers pass user, group and
 * activity ids, mostly as Strings. They get back model types such as GroupProfileInfo,
 * GroupNoticeInfo, GroupActivityInfo and TimeLine. Several lookups have a getCached counterpart;
 * only the application pair shares one parameter list, while the other cached lookups take just a
 * uid. setCache hands a CacheKeys value to the implementation.
 */
package com.belrevex.moca.model.group;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.model.MemberPostBean;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.friendRing.TimeLine;
import com.belrevex.moca.model.groupactivity.GroupActiveLive;
import com.belrevex.moca.view.groupactivities.ApplyUserAcitivityInfo;
import com.belrevex.moca.view.setting.friends.FavouriteGroupBean;

import java.util.List;

/**
 * Every method except setCache, listActivityTypes and leaveActivity declares MCException, which
 * callers must catch or rethrow. addLike and deleteActivityPic return a boxed Boolean;
 * unboxing a null result throws NullPointerException.
 */
public interface GroupService {
	/**
	 * Takes coordinates as doubles and returns a String, while modifyGroupInfo and updateGroupInfo
	 * take lat and lng as Strings, so callers moving between them must convert.
	 */
	String createGroup(String uid, String name, String introduce, String address, double lat, double lng, int check) throws MCException;
	/**
	 * Shares its full parameter list with updateGroupInfo, and only the last parameter's name
	 * differs, so the types alone do not tell the two apart.
	 */
	void modifyGroupInfo(String uid, String groupId, String nickName, String introduce, String address, String lat, String lng, int check) throws MCException;
	void updateGroupInfo(String uid, String groupId, String nickName, String introduce, String address, String lat, String lng, int checkType) throws MCException;
	void dismissGroup(String uid, String gid) throws MCException;
	void quitGroup(String uid, String gid) throws MCException;
	void setGroupNotice(String uid, String groupId, String nickName, String type) throws MCException;
	void clearGroupApplications(String uid, String groupId) throws MCException;
	/**
	 * The application type is a String here, but an int in decideGroupApplication and replyApply.
	 */
	void agreeGroupApplication(String id, String type) throws MCException;
	List<Person> getGroupMembers(String groupId, String uid, String lat, String lng) throws MCException;
	/**
	 * Has the same parameters and result type as getGroupApplications; both take a ValueHolder as
	 * their first argument.
	 */
	List<GroupApplicationInfo> getCachedGroupApplications(ValueHolder isLoad, String uid, String groupId, String lastID) throws MCException;
	List<GroupApplicationInfo> getGroupApplications(ValueHolder isLoad, String uid, String groupId, String lastID) throws MCException;
	/**
	 * Takes the target uids as a List, whereas inviteToGroup takes inviteUids as a single String.
	 */
	void removeMembers(String groupId, String adminUid, List<String> uids) throws MCException;
	void updateMemberRoles(String groupId, String ownerUid, List<MemberPostBean> updateData) throws MCException;
	void joinGroup(String uid, String groupId, String content, String inviteUid) throws MCException;
	/**
	 * Both follow methods return an int, unlike the void membership methods around them.
	 */
	int followGroup(String uid, String groupId) throws MCException;
	int unfollowGroup(String uid, String groupId) throws MCException;
	GroupNoticeInfo getNotices(String userID, int start, int number) throws MCException;
	void deleteGroupMessage(String uid, String id) throws MCException;
	void deleteAllGroupMessages(String uid) throws MCException;
	void cancelApply(String userID) throws MCException;
	GroupProfileInfo getGroupProfile(String uid, String groupID, String inviteUid) throws MCException;
	void leaveActivity(String uid);
	GroupActivityInfoList getMyActivities(String uid, String actNum) throws MCException;
	GroupActivityInfoList getJoinedActivities(String uid, String actNum) throws MCException;
	GroupActivityInfoList getActivityList(ValueHolder isShow, String userID, String actID) throws MCException;
	GroupActivityInfoList getCreatedActivities(String uid, String actNum) throws MCException;
	/**
	 * Overloaded with applyForActivity(String, String); an int second argument and a third actId
	 * argument select this form.
	 */
	void applyForActivity(String uid, int invFrom, String actId) throws MCException;
	GroupActivityInfo getActivityInfo(String actID) throws MCException;
	void setJoinPolicy(String uid, String groupId, String type) throws MCException;
	void inviteToActivity(String actID, String uid, String toUid, String groupID) throws MCException;
	void inviteToGroup(String uid, String groupId, String inviteUids) throws MCException;
	FavouriteGroupBean getFavouriteGroup(String uid, String focustime, String limit) throws MCException;
	void decideGroupApplication(String uid, String groupId, String adminId, int type, String id) throws MCException;
	FavouriteGroupBean getCachedFavouriteGroups(String uid) throws MCException;
	void applyForActivity(String uid, String invFrom) throws MCException;
	GroupActivityProfileInfo getActivityProfile(String uid, String actID) throws MCException;
	GroupActiveLive getActiveLive(String uid, String actID, String picNum) throws MCException;
	TimeLine getTimeLine(String uid, String groupId, String actNum) throws MCException;
	void replyApply(String uid, String groupId, String inviteUid, int type, String applyId) throws MCException;
	ApplyUserAcitivityInfo getApplyUserActivity(String uid, String groupID, String actID, String lat, String lng) throws MCException;
	void commentActivity(String uid, String actId, String toUid, String content) throws MCException;
	void deleteActivityComment(String uid, String actId, String id) throws MCException;
	void praiseActivity(String uid, String actId) throws MCException;
	GroupNoticeInfo getCachedNotices(String uid) throws MCException;
	TimeLine getCachedTimeLine(String uid) throws MCException;
	void setCache(CacheKeys cache);
	/**
	 * Takes no arguments and declares no checked exception, so it can be called without a try
	 * block.
	 */
	List<String> listActivityTypes();
	String shareActivityToRing(String actId, String uid, String report_nickname) throws MCException;
	String shareActivity(String actId, String uid, String toUid) throws MCException;
	Boolean addLike(String uid, String toUid, String did, String type) throws MCException;
	Boolean deleteActivityPic(String uid, String picId) throws MCException;
	String addActivityPic(String uid, String actId, String content, String imgSize, String shootDate, String location, String lat, String lng, String exif) throws MCException;
	/**
	 * Returns a primitive boolean, so unlike addLike there is no null result to unbox.
	 */
	boolean canCreateGroup(String userID) throws MCException;
}
