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
 * Every method except listGroupIds, startCacheGroup and removeGroupId declares MCException, which
 * callers must catch or rethrow.
 */
public interface GroupService {
	int countActivities(String groupId, String userId) throws MCException;

	GroupActivityInfoList getActivityList(ValueHolder holder, String groupUid,
			String constraint) throws MCException;

	GroupNoticeInfo getNotices(String mocaId, int page, int pageSize) throws MCException;

	GroupProfileInfo getGroupProfile(String userId, String groupUid,String pin) throws MCException;

	ApplyUserAcitivityInfo getApplyUserActivity(String userId,String groupid,String actid,String nexttime,String applystatus) throws MCException;

	/**
	 * Coordinates are doubles here, while createActivity takes lat and lng as strings.
	 */
	String postActivity(String userId, String groupId, String content, String image,
			double oprate_lat, double oprate_lon, int type) throws MCException;

	/**
	 * beginTime is passed as a String here, though GroupActivityInfo stores it as a long.
	 */
	String createActivity(String userId, String groupId, String actName, String actDesc,
			String beginTime, String address, String lat, String lng, String avatar)
			throws MCException;

	List<String> listGroupIds();

	List<GroupApplicationInfo> searchGroupApplications(
			ValueHolder sortType, String mocaid, String groupId,
			String alias) throws MCException;

	void startCacheGroup(CacheKeys groupCache);

	void setModifyMemberRole(String mocaid, int compareRole, String otherId)
			throws MCException;

	void updateActivityStatus(String mocaid, String groupId,
			String activityId, int status, String constraint) throws MCException;

	void joinGroup(String mocaid, String groupId, String ip, String groupPwd) throws MCException;

	void updateGroup(String mocaid, String groupId, String name,
			String description, String avatar, String constraint,
			String groupNickName, int memberNum) throws MCException;

	void inviteMembers(String mocaid, String groupId, List<String> mocaids) throws MCException;

	boolean checkApply(String groupId) throws MCException;

	int countMembers(String groupId, String userId) throws MCException;

	GroupNoticeInfo getUnreadNotices(String userId) throws MCException;

	GroupActiveLive getGroupActiveLive(String groupId, String mocaId, String actId) throws MCException;

	/**
	 * Takes the same parameters as searchGroupApplications.
	 */
	List<GroupApplicationInfo> getGroupApplications(
			ValueHolder sortType, String mocaid, String groupId,
			String alias) throws MCException;

	void replyApply(String mocaId, String groupId, String noticeId, int status,
			String constraint) throws MCException;

	void quitGroup(String mocaid, String groupId, String constraint, String ip) throws MCException;

	void createGroup(String mocaId, String cover, String name, String groupIntr,
			String manifesto, String lat, String lng, int verify) throws MCException;

	void updateMembers(String mocaid, String groupId, List<MemberPostBean> members) throws MCException;

	TimeLine getTimeLine(String myUid,String userId,String nexttime) throws MCException;

	List<Person> getMembers(String userId, String groupId, String nexttime,
			String constraint) throws MCException;

	void deleteActivity(String actId) throws MCException;

	void followGroup(String userId, String groupId) throws MCException;

	/**
	 * Returns a boxed Boolean; unboxing a null result throws NullPointerException.
	 */
	Boolean breakGroup(String musterId, String groupId, String pin, String constraint) throws MCException;

	void deleteAllNotices(String userId) throws MCException;

	void unfollowGroup(String userId, String groupId) throws MCException;

	void exitManage(String userId, String groupId,String pin) throws MCException;

	void removeGroupId(String groupId);

	void praiseActivity(String userId, String activityId) throws MCException;

	void changeNameAtGroup(String group_id, String m_id,
			String group_nickname) throws MCException;

	void setManager(String musterId, String toUid,String groupId,String idle) throws MCException;

	/**
	 * Takes only myUid, while getTimeLine also takes the viewed userId and a nexttime string.
	 */
	TimeLine getMyTimeLine(String myUid) throws MCException;

	FavouriteGroupBean getFavouriteGroup(String joinUid, String groupUid,
			String constraint) throws MCException;

	void markNoticeRead(String userId, String id) throws MCException;

	void commentActivity(String myUid,String content,String act_id,String comment_id) throws MCException;

	GroupActivityInfo getGroupActivityInfo(String actId) throws MCException;

	void cancelApply(String joinUid, String auth_id) throws MCException;

	void applyJoinGroup(String musterId, String groupId, String reason) throws MCException;

	GroupActivityProfileInfo getGroupActityProfile(String userId, String actId) throws MCException;

	FavouriteGroupBean getFavouriteGroupById(String groupId) throws MCException;

	String uploadGroupImg(String groupId, String userId,String fileName) throws MCException;

	/**
	 * Also a boxed Boolean, so check it for null before using it as a condition.
	 */
	Boolean applyJoinActivity(String mocaId, String actId) throws MCException;

	String uploadActivityImage(String userId, String groupId,
			String fileName) throws MCException;

	GroupActivityInfoList getMyGroupActivityList(String userId, String groupUid) throws MCException;

	GroupActivityInfoList getGroupActivityList(String userId, String groupUid) throws MCException;

	GroupActivityInfoList getFollowedActivityList(String userId, String groupUid) throws MCException;

	void deleteGroup(String myUid, String groupId) throws MCException;

	void removeMangaer(String mocaId, String oldManagerId) throws MCException;
}
