/*
 * Wraps the group, group-activity and group-timeline server calls behind GroupService. Most
 * methods post form fields through HttpHelper.postArrays, pairing a name array with a value array
 * of the same order, and often URL-decode the reply before giving it to a private parser. The
 * parsers build model objects with org.json and print any JSONException instead of throwing it, so
 * callers get partly filled or empty results rather than errors. A CacheKeys instance given
 * through setCache keeps raw reply text for notices, join applications, favourite groups and the
 * timeline, and the getCached methods re-parse that text without a request. The loadedCount field
 * is per-instance state shared by the activity-list fetches to work out the show-more flag.
 */
package com.belrevex.moca.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.belrevex.moca.cache.BlockNoticeGroupCache;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.model.AUTH;
import com.belrevex.moca.model.MemberPostBean;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.friendRing.TLComment;
import com.belrevex.moca.model.friendRing.TLPraise;
import com.belrevex.moca.model.friendRing.TimeLine;
import com.belrevex.moca.model.group.Contact;
import com.belrevex.moca.model.group.GroupActiveShare;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.model.group.GroupActivityInfoList;
import com.belrevex.moca.model.group.GroupActivityProfileInfo;
import com.belrevex.moca.model.group.GroupApplicationInfo;
import com.belrevex.moca.model.group.GroupApplyStatus;
import com.belrevex.moca.model.group.GroupCreateStatus;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.group.GroupNotice;
import com.belrevex.moca.model.group.GroupNoticeInfo;
import com.belrevex.moca.model.group.GroupNoticeType;
import com.belrevex.moca.model.group.GroupProfileInfo;
import com.belrevex.moca.model.group.GroupRole;
import com.belrevex.moca.model.group.GroupService;
import com.belrevex.moca.model.groupactivity.GroupActiveLive;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.groupactivities.ApplyUserAcitivityInfo;
import com.belrevex.moca.view.setting.friends.FavouriteGroupBean;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupServiceImpl implements GroupService {
	/**
	 * Running total of activities parsed by parseActivityList on this instance. It is compared
	 * with the server's "count" to decide whether more pages exist. getActivityList resets it when
	 * it loads the first page, which has no actID. Otherwise it keeps growing across calls.
	 */
	private int loadedCount = 0;
	/**
	 * Null until setCache is called. Every read and write goes through a null check first, so
	 * with no cache the cache-only getters return null and the fetch methods just skip storing.
	 */
	private CacheKeys cache;
	
	@Override
	public String createGroup(String uid, String name, String introduce,
			String address, double lat, double lng, int check)
			throws MCException {
		// The value array lines up with the name array by position, so "ckeck" receives the last
		// value, which is the constant "1" whatever check holds. lat and lng are turned into their
		// decimal text.
		String result =  HttpHelper.postArrays( ApiEndpoints.getCreateGroupUrl(), 
   			 new String[] { "uid", "nickname", "introduce", "address", "lat", "lng", "ckeck" }, 
   			 new String[] { uid, name, introduce, address, String.valueOf(lat), String.valueOf(lng), String.valueOf(1) }, true);
		JSONObject jsonObject;
		// The reply is parsed here only to read "groupid". A JSONException is printed and not
		// rethrown, so the method still returns the raw reply.
		try {
			jsonObject = new JSONObject(result);
			String groupid = jsonObject.getString("groupid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns the reply text exactly as postArrays gave it, without URL-decoding, whether or
		// not it parsed as JSON.
		return result;
	}

	@Override
	public void modifyGroupInfo(String uid, String groupId, String nickName,
			String introduce, String address, String lat, String lng, int check)
			throws MCException {
		// Posts to the same endpoint as updateGroupInfo but with seven fields and no check field.
		// String.valueOf on a String argument binds to valueOf(Object), so a null lat or lng is
		// sent as the text "null".
		String result =  HttpHelper.postArrays( ApiEndpoints.getUpdateGroupInfoUrl(), 
	   			 new String[] { "uid", "group_id", "nickname", "introduce", "address", "lat", "lng"}, 
	   			 new String[] { uid, groupId, nickName, introduce, address, String.valueOf(lat), String.valueOf(lng)}, true);
	}

	@Override
	public void updateGroupInfo(String uid, String groupId, String nickName,
			String introduce, String address, String lat, String lng,
			int checkType) throws MCException {
		// The eight-field variant: the extra "ckeck" field always carries "1". Null lat or lng
		// become the text "null" through String.valueOf(Object).
		String result =  HttpHelper.postArrays( ApiEndpoints.getUpdateGroupInfoUrl(), 
	   			 new String[] { "uid", "group_id", "nickname", "introduce", "address", "lat", "lng", "ckeck" }, 
	   			 new String[] { uid, groupId, nickName, introduce, address, String.valueOf(lat), String.valueOf(lng), String.valueOf(1) }, true);
		// Nothing in the decoded reply is checked, so only an exception thrown by HttpHelper
		// reaches the caller.
		result = HttpHelper.urlDecode(result);
	}

	@Override
	public void dismissGroup(String uid, String gid) throws MCException {
		// Sends the group id under "group_id" with the acting uid. The reply is decoded but not
		// read.
		String result =  HttpHelper.postArrays( ApiEndpoints.getGroupBreakUrl(), 
	   			 new String[] { "uid", "group_id"}, 
	   			 new String[] { uid, gid}, true);
		result = HttpHelper.urlDecode(result);
	}

	@Override
	public void quitGroup(String uid, String gid) throws MCException {
		// Same two-field request as dismissGroup, sent to the quit endpoint. The decoded reply is
		// not read.
		String result =  HttpHelper.postArrays( ApiEndpoints.getGroupQuitUrl(), 
	   			 new String[] { "uid", "group_id" }, 
	   			 new String[] { uid, gid }, true);
		result = HttpHelper.urlDecode(result);
	}

	@Override
	public void setGroupNotice(String uid, String groupId, String nickName,
			String type) throws MCException {
		// nickName is accepted but not sent; only uid, group id and type are posted.
		String result =  HttpHelper.postArrays( ApiEndpoints.getGroupNoticeUrl(), 
	   			 new String[] { "uid", "group_id", "type" }, 
	   			 new String[] { uid, groupId, type}, true);
		result = HttpHelper.urlDecode(result);
		// Only "0" (in any case) adds the group to the local block list; every other type value,
		// for example "1", removes it. A null type throws here, after the request has already been
		// sent.
		if (type.equalsIgnoreCase("0")) {//屏蔽
			BlockNoticeGroupCache.add(uid, new String[]{groupId});
		} else {//取消屏蔽
			BlockNoticeGroupCache.remove(uid, new String[]{groupId});
		}
		// Writes the uid's block list through the current cache. This runs only after postArrays
		// returns, so an MCException from the request leaves the local list unchanged.
		BlockNoticeGroupCache.saveTo(cache, uid);
	}

	@Override
	public void clearGroupApplications(String uid, String groupId)
			throws MCException {
		// This endpoint takes the user id under "login_uid" rather than "uid".
		String result =  HttpHelper.postArrays( ApiEndpoints.getDeleteMyGroupSystemMsgUrl(), 
				 new String[] { "login_uid", "group_id" }, 
				 new String[] { uid, groupId }, true);
		result = HttpHelper.urlDecode(result);
	}

	@Override
	public void agreeGroupApplication(String id, String type) throws MCException {
		// Posts the application id and the decision type, then logs the decoded reply at info
		// level.
		String result =  HttpHelper.postArrays( ApiEndpoints.getGroupAgreeApplyUrl(), 
				 new String[] { "id", "type" }, 
				 new String[] { id, type }, true);
		result = HttpHelper.urlDecode(result);
		LogUtil.info("RESULT", "同意申请结果：" + result);
	}

	@Override
	public List<Person> getGroupMembers(String groupId, String uid, String lat,
			String lng) throws MCException {
		// lat and lng go as given, so the server can fill each member's "distance" field.
		String result =  HttpHelper.postArrays( ApiEndpoints.getGroupMemberListUrl(), 
				 new String[] { "group_id", "uid", "lat", "lng" }, 
				 new String[] { groupId, uid, lat, lng }, true);
		result = HttpHelper.urlDecode(result);
		// groupId is passed down so each parsed member records its role for this group.
		return parsePersonList(result, groupId);
	}
	
	
	/**
	 * Expects a top-level JSON array of member objects. The list is filled as it goes, so on a
	 * JSONException the caller gets the members parsed before the failure, or an empty list if the
	 * text is not an array at all.
	 */
	private List<Person> parsePersonList(String json, String groupId){
		List<Person> list = new ArrayList<Person>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for(int i = 0, size = jsonArray.length(); i < size; ++i) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				Person person = new Person();
				person.setUid(jsonObject.optString("member_uid"));
				person.setAvatar(jsonObject.optString("avatar"));
				person.setNickName(jsonObject.optString("nickname"));
				person.setSex(jsonObject.optInt("sex"));
				person.setBirthDay(jsonObject.optString("birthday"));
				person.setVipLevel(VIPLevel.valueOf(jsonObject.optInt("level")));
				person.setLastDynamic(jsonObject.optString("last_dynamic"));
				person.setFriendDistance(jsonObject.optString("distance"));
				person.setVideoAuth(jsonObject.optInt("is_auth"));
				Date loginTime = DateUtil.parseDate(jsonObject.optString("login_time"));
				person.setLastOnlineTime(loginTime);
				person.setHxId(jsonObject.optString("hx_id"));
				
				// Each Person gets its own one-entry map from this groupId to the member's role.
				// For example, group "g1" with role 2 gives {"g1"=2}; a missing "role" gives 0
				// through optInt.
				HashMap<String,Integer> hashMap = new HashMap<String,Integer>();
				hashMap.put(groupId, jsonObject.optInt("role"));
				person.setGroupLevelMap(hashMap);
				list.add(person);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads only the cache under "GROUP_APPLICTION_LIST", keyed by groupId. No request is made. The
	 * result is null when there is no cache or no entry.
	 */
	@Override
	public List<GroupApplicationInfo> getCachedGroupApplications(ValueHolder isLoad, String uid,
			String groupId, String lastID) throws MCException {
		String json = null;
		if (cache != null) {
			json = cache.getCacheValue(uid, "GROUP_APPLICTION_LIST", groupId);
			if (json != null) {
				// Passes isSearch true so parseApplyList does not write the same text back into
				// the cache. lastID is not used on this path.
				return parseApplyList(isLoad, uid, groupId, json, true);
			}
		}
		return null;
	}
	@Override
	public List<GroupApplicationInfo> getGroupApplications(ValueHolder isLoad, String uid, String groupId,
			String lastID) throws MCException {
		String result =  HttpHelper.postArrays( ApiEndpoints.getGroupSystemMsgListUrl(), 
				 new String[] { "login_uid", "group_id", "last_id" }, 
				 new String[] { uid, groupId, lastID }, true);
		result= HttpHelper.urlDecode(result);
		LogUtil.info("RESULT", "入群申请结果：" + result);
		// isSearch false lets a non-empty parsed list store this reply as the cached copy for
		// groupId.
		return parseApplyList(isLoad, uid, groupId, result, false);
	}
	
	
	/**
	 * Expects an object with "list" (read as a string, then parsed as an array) and an int
	 * "isLoad". If either key is missing, getString or getInt throws, and the JSONException
	 * handler returns the empty list.
	 */
	private List<GroupApplicationInfo> parseApplyList(ValueHolder isLoad, String uid, String gid, String json, boolean isSearch) {
		List<GroupApplicationInfo> list = new ArrayList<GroupApplicationInfo>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String applyList = jsonObject.getString("list");
			int isShowMoreBtn = jsonObject.getInt("isLoad");
			// The show-more flag is copied before the empty-list check, so an empty page still
			// updates the caller's holder.
			if (isLoad != null) {
				isLoad.setValue(isShowMoreBtn);
			}
			// An empty "list" returns at once, so an empty reply never replaces an earlier cached
			// copy.
			if (StringUtil.isEmpty(applyList)) {
				return list;
			}
			JSONArray jsonArray = new JSONArray(applyList);
			for(int i = 0, size = jsonArray.length(); i < size; ++i) {
				JSONObject object = jsonArray.optJSONObject(i);
				GroupApplicationInfo info = new GroupApplicationInfo();
				info.setCreateTime(object.optString("create_time"));
				info.setContent(object.optString("content"));
				info.setId(object.optString("id"));
				info.setType(object.optString("type"));
				info.setStatus(object.optString("status"));
				info.setCreateTime(object.optString("create_time"));
				info.setAcnAgree(object.optInt("canAgree"));
				String user = object.optString("user");
				if (!StringUtil.isEmpty(user)) {
					Person person = new Person();
					JSONObject userObject = new JSONObject(user);
					person.setUid(userObject.optString("uid"));
					person.setBirthDay(userObject.optString("birthday"));
					// sex is read as text and converted only when not empty; an empty value leaves
					// the Person default. A non-numeric value raises NumberFormatException, which
					// leaves this method because only JSONException is caught.
					String sex = userObject.optString("sex");
					if (!StringUtil.isEmpty(sex)) {
							person.setSex(Integer.parseInt(sex));
					}
					person.setVipLevel(VIPLevel.valueOf(userObject.optInt("level")));
					person.setAvatar(userObject.optString("avatar"));
					person.setNickName(userObject.optString("nickname"));
					info.setPerson(person);
				}
				list.add(info);
				// The write happens inside the loop with the whole reply text each time. The
				// stored value is therefore the full reply as soon as one item has been added, and
				// later passes store the same text again.
				if (!isSearch && list.size() > 0 && cache != null) {
					cache.putCacheValue(uid, "GROUP_APPLICTION_LIST", gid, json);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Gson writes the beans as a JSON array of objects, and this text is posted as the
	 * "update_data" field.
	 */
	private String toJsonMembers(List<MemberPostBean> list) {
		return new Gson().toJson(list);
	}

	/**
	 * Gives a JSON array of strings, for example ids 12 and 34 become ["12","34"], which is posted
	 * as "uids".
	 */
	private String toJsonUids(List<String> list) {
		return new Gson().toJson(list);
	}

	@Override
	public void removeMembers(String groupId, String adminUid, List<String> uids) throws MCException {
		// The member ids go as one JSON text field; the decoded reply is not read.
		String result =  HttpHelper.postArrays( ApiEndpoints.getOutGroupUrl(), 
				 new String[] { "group_id", "admin_uid", "uids" }, 
				 new String[] { groupId, adminUid, toJsonUids(uids) }, true);
		result = HttpHelper.urlDecode(result);
	}

	@Override
	public void updateMemberRoles(String groupId, String ownerUid, List<MemberPostBean> updateData) throws MCException {
		// Role changes travel as one JSON array in "update_data", keyed by the owner's uid.
		String result =  HttpHelper.postArrays( ApiEndpoints.getUpdateAdminUrl(), 
				 new String[] { "group_id", "owner_uid", "update_data" }, 
				 new String[] { groupId, ownerUid, toJsonMembers(updateData) }, true);
		result = HttpHelper.urlDecode(result);
	}

	@Override
	public void joinGroup(String uid, String groupId, String content, String inviteUid)
			throws MCException {
		// The reply is ignored entirely; an empty inviteUid is still sent as a field.
		HttpHelper.postArrays( ApiEndpoints.getGroupApplyUrl(), 
				 new String[] { "uid", "group_id" , "content", "invite_uid"  }, 
				 new String[]{ uid, groupId, content, inviteUid}, true);
	}

	@Override
	public int followGroup(String uid, String groupId) throws MCException {
		// Returns the int "fav" from the reply. An unparsable reply leaves jsonObject null and
		// gives 0, and a missing "fav" also gives 0 through optInt.
		String result =  HttpHelper.postArrays( ApiEndpoints.getGroupFocusAddUrl(), 
				 new String[] { "uid", "group_id"  }, 
				 new String[]{ uid, groupId}, true);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
		}catch(JSONException e) {
			e.printStackTrace();
		}
		return jsonObject != null ? jsonObject.optInt("fav") : 0;
	}

	@Override
	public int unfollowGroup(String uid, String groupId) throws MCException {
		// Same reply handling as followGroup: "fav" is returned, and 0 when the reply does not
		// parse or lacks the key.
		String result =  HttpHelper.postArrays( ApiEndpoints.getGroupFocusDeleteUrl(), 
				 new String[] { "uid", "group_id"  }, 
				 new String[]{ uid, groupId}, true);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
		}catch(JSONException e) {
			e.printStackTrace();
		}
		return jsonObject != null ? jsonObject.optInt("fav") : 0;
	}

	@Override
	public GroupNoticeInfo getNotices(String userID, int start, int number) throws MCException {
		// start and number are sent as decimal text, for example 20 and 10 become "20" and "10".
		// The reply is not URL-decoded on this path.
		String result =  HttpHelper.postArrays( ApiEndpoints.getGroupMessageListUrl(), 
   			 new String[] { "uid", "start", "number" }, 
   			 new String[] { userID, String.valueOf(start), String.valueOf(number) }, true);
		if (cache != null) {
			// The raw reply is cached under an empty sub-key before parsing, so getCachedNotices
			// re-parses the latest page even if parsing here fails.
			cache.putCacheValue(userID, "GROUP_NOTICE", "", result);
		}
	   	return parseNoticeInfo(result);
	}
	
	
	/**
	 * A null input gives null. Any other input gives a non-null GroupNoticeInfo, even when parsing
	 * fails part way, holding whatever count and notices were set before the exception.
	 */
	private GroupNoticeInfo parseNoticeInfo(String json) {
		GroupNoticeInfo noticeInfo = null;
		if (json != null) {
			try {
				noticeInfo = new GroupNoticeInfo();
				JSONObject jsonObject = new JSONObject(json);
				noticeInfo.setCount(jsonObject.optInt("count"));
				List<GroupNotice> list = new ArrayList<GroupNotice>();
				// getJSONArray throws when "message_list" is missing, so the returned info then
				// has only its count set.
				JSONArray jsonArray = jsonObject.getJSONArray("message_list");
				for(int i = 0; i < jsonArray.length(); ++i) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					GroupNotice notice = new GroupNotice();
					notice.setId(jsonObject2.optString("id"));//id
					notice.setIsRead(jsonObject2.optInt("is_read"));//是否已读
					notice.setType(GroupNoticeType.valueOf(jsonObject2.optInt("type")));
					notice.setContent(jsonObject2.optString("content"));
					notice.setStatus(GroupApplyStatus.valueOf(jsonObject2.optInt("status")));
					
					Date date = DateUtil.parseDate(jsonObject2.optString("create_time"));
					notice.setCreateTime(date);
					
					JSONObject userObject = jsonObject2.optJSONObject("user");
					Person person = new Person();
					person.setUid(userObject.optString("uid"));
					person.setAvatar(userObject.optString("avatar"));
					person.setNickName(userObject.optString("nickname"));
					person.setVideoAuth(userObject.optInt("is_auth"));
					person.setVipLevel(VIPLevel.valueOf(userObject.optInt("level")));
					person.setSex(userObject.optInt("sex"));
					person.setBirthDay(userObject.optString("birthday"));
					notice.setUser(person);
					
					// The recipient is built as a User rather than a Person, because it carries
					// the current group status and current role.
					JSONObject toUserObject = jsonObject2.optJSONObject("to_user");
					User userTo = new User();
					userTo.setUid(toUserObject.optString("uid"));
					userTo.setAvatar(toUserObject.optString("avatar"));
					userTo.setNickName(toUserObject.optString("nickname"));
					userTo.setVideoAuth(toUserObject.optInt("is_auth"));
					userTo.setCurrentGroupStatus(GroupCreateStatus.valueOf(toUserObject.optInt("current_status")));
					userTo.setBirthDay(toUserObject.optString("birthday"));
					userTo.setSex(toUserObject.optInt("sex"));
					userTo.setCurrentRole(GroupRole.valueOf(toUserObject.optInt("current_role")));
					
					notice.setToUser(userTo);
					
					// The group's status comes from the int "status", and its role from "role",
					// defaulting to 0 when absent.
					JSONObject groupObject = jsonObject2.optJSONObject("group");
					GroupInfo groupInfo = new GroupInfo();
					groupInfo.setRole(groupObject.optInt("role"));
					groupInfo.setAvatar(groupObject.optString("avatar"));
					groupInfo.setNickname(groupObject.optString("nickname"));
					groupInfo.setGroupID(groupObject.optString("group_id"));
					groupInfo.setStatus(GroupCreateStatus.valueOf(groupObject.optInt("status")));
					notice.setGroup(groupInfo);
					
					JSONObject actUserObject = jsonObject2.optJSONObject("act_user");
					Person user = new Person();
					user.setUid(actUserObject.optString("uid"));
					user.setAvatar(actUserObject.optString("avatar"));
					user.setNickName(actUserObject.optString("nickname"));
					user.setVideoAuth(actUserObject.optInt("is_auth"));
					user.setSex(actUserObject.optInt("sex"));
					user.setBirthDay(actUserObject.optString("birthday"));
					user.setVipLevel(VIPLevel.valueOf(actUserObject.optInt("level")));
					notice.setActUser(user);
					
					list.add(notice);
					// The same list object is set again on each pass. An empty message_list
					// therefore never calls setData, and the info keeps its default data.
					noticeInfo.setData(list);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return noticeInfo;
	}

	@Override
	public void deleteGroupMessage(String uid, String id) throws MCException {
		// Deletes one notice by id. The reply is not decoded or read.
		String result =  HttpHelper.postArrays( ApiEndpoints.getGroupMessageDeleteUrl(), 
				 new String[] { "uid", "id"  }, 
				 new String[]{ uid, id}, true);
		
	}

	@Override
	public void deleteAllGroupMessages(String uid) throws MCException {
		// Only the uid is posted; the reply is ignored.
		String result =  HttpHelper.postArrays( ApiEndpoints.getGroupMessageDeleteAllUrl(), 
				 new String[] { "uid"  }, 
				 new String[]{ uid }, true);
		
	}

	@Override
	public void cancelApply(String userID) throws MCException {
				
	}

	@Override
	public GroupProfileInfo getGroupProfile(String uid, String groupID,
			String inviteUid) throws MCException {
		// Unlike most calls, the reply is parsed without URL-decoding first.
		String json =  HttpHelper.postArrays( ApiEndpoints.getGroupInfoUrl(), new String[] { "group_id", "uid", "invite_uid"}, 
				new String[]{groupID, uid, inviteUid}, true);
		return parseGroupProfile(json);
	}
	
	/**
	 * Fields are filled in order, so a JSONException stops the rest. For example, a missing
	 * "owner" makes optString return an empty string, new JSONObject of that throws, and members,
	 * activity, visit and fan counts and the avatar size are left at their defaults.
	 */
	private GroupProfileInfo parseGroupProfile(String json) {
		GroupProfileInfo groupProfileInfo = new GroupProfileInfo();
		try {
			JSONObject jsonObject = new JSONObject(json);
			groupProfileInfo.setVerify_join(jsonObject.optInt("verify_join"));
			groupProfileInfo.setCount(jsonObject.optInt("count"));
			groupProfileInfo.setDistance(jsonObject.optLong("distance"));
			groupProfileInfo.setRole(jsonObject.optInt("role"));
			// Only focus == 1 counts as followed; 0, 2 or a missing key give false.
			groupProfileInfo.setFocusd((jsonObject.optInt("focus") == 1 ? true : false));
			groupProfileInfo.setJoinGroupCount(jsonObject.optInt("join_group_count"));
			groupProfileInfo.setMaxGroupCount(jsonObject.optInt("max_group_count"));
			groupProfileInfo.setNotice(jsonObject.optInt("notice"));
			groupProfileInfo.setGroupActNum(jsonObject.optInt("group_act_count"));
			groupProfileInfo.setPublishGroupAct(jsonObject.optInt("group_act"));
			//GroupInfo
			String groupInfo = jsonObject.optString("group_info");
			// parseGroupInfo catches its own JSONException, so a bad "group_info" yields an empty
			// GroupInfo without stopping the profile parse.
			groupProfileInfo.setGroupInfo(parseGroupInfo(groupInfo));
			String owner = jsonObject.optString("owner");
			groupProfileInfo.setOwner(parsePerson(new JSONObject(owner)));
			//GroupMembers
			String members = jsonObject.optString("members");
			groupProfileInfo.setGroupMembers(parseMemberList(members));
			//GroupActivityInfo
			String activity = jsonObject.optString("activity");
			// An absent "activity" turns into an empty string, and the JSONObject constructor
			// throws on it, which ends the profile parse at this point.
			groupProfileInfo.setGroupActivityInfo(parseGroupActivity(new JSONObject(activity)));
			groupProfileInfo.setVisit_count(jsonObject.optInt("visit_count"));
			groupProfileInfo.setFan_count(jsonObject.optInt("fan_count"));
			
			String avatar_size = jsonObject.optString("avatar_size");
			// The image size is a nested object; a missing one throws here, leaving width and
			// height unset.
			JSONObject jsonObject2 = new JSONObject(avatar_size);
			groupProfileInfo.setWidth(jsonObject2.optInt("width"));
			groupProfileInfo.setHeight(jsonObject2.optInt("height"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return groupProfileInfo;
	}
	
	/**
	 * A text that is not a JSON array gives an empty list. Otherwise each element goes through
	 * parsePerson in order.
	 */
	private ArrayList<Person> parseMemberList(String json) {
		ArrayList<Person> list = new ArrayList<Person>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for(int i = 0; i < jsonArray.length(); ++i) {
				Person member = parsePerson(jsonArray.optJSONObject(i));
				list.add(member);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * On Android's org.json, optString returns the text "null" for a JSON null. That text is
	 * turned back into a Java null for the avatar and name, so callers can test for null. A
	 * missing apply_num gives 0.
	 */
	private GroupActivityInfo parseGroupActivity(JSONObject jsonObject) {
		GroupActivityInfo activityInfo = new GroupActivityInfo();
		String avatar = jsonObject.optString("avatar");
		String actName = jsonObject.optString("act_name");
		if ("null".equals(avatar)) {
			avatar = null;
		}
		if ("null".equals(actName)) {
			actName = null;
		}
		activityInfo.setAvatar(avatar);
		activityInfo.setActName(actName);
		activityInfo.setApplyNum(jsonObject.optInt("apply_num"));
		return activityInfo;
	}
	
	/**
	 * Shared by the profile owner, member lists and activity apply lists. Missing keys give empty
	 * strings or zeros, and "distance" is read as a long into the activity distance.
	 */
	private Person parsePerson(JSONObject jsonObject) {
		Person person = new Person();
		person.setUid(jsonObject.optString("uid"));
		person.setAvatar(jsonObject.optString("avatar"));
		person.setNickName(jsonObject.optString("nickname"));
		person.setVideoAuth(jsonObject.optInt("is_auth"));
		person.setRole(jsonObject.optInt("role"));
		person.setBirthDay(jsonObject.optString("birthday"));
		person.setVipLevel(VIPLevel.valueOf(jsonObject.optInt("level")));
		person.setSex(jsonObject.optInt("sex"));
		person.setInvFrom(jsonObject.optInt("inv_from"));
		person.setPhone(jsonObject.optString("phone"));
		
		person.setActDistance(jsonObject.optLong("distance"));
		return person;
	}
	
	/**
	 * A JSONException leaves every later field at its default, but the object is still returned.
	 * Passed status is true only for status == 1, and isAtt defaults to false when absent.
	 */
	private GroupInfo parseGroupInfo(String json){
		GroupInfo groupInfo = new GroupInfo();
		try {
			JSONObject jsonObject = new JSONObject(json);
			groupInfo.setGroupID(jsonObject.optString("group_id"));
			groupInfo.setHxID(jsonObject.optString("hx_id"));
			groupInfo.setAvatar(jsonObject.optString("avatar"));
			groupInfo.setNickname(jsonObject.optString("nickname"));
			groupInfo.setIntroduce(jsonObject.optString("introduce"));
			groupInfo.setLat(jsonObject.optString("lat"));
			groupInfo.setLng(jsonObject.optString("lng"));
			groupInfo.setAddress(jsonObject.optString("address"));
			groupInfo.setOwner(jsonObject.optString("owner"));
			groupInfo.setNumber(jsonObject.optInt("number"));
			groupInfo.setCheck(jsonObject.optInt("check"));
			groupInfo.setPassedStatus((jsonObject.optInt("status") == 1 ? true : false));
			groupInfo.setLevel(jsonObject.optInt("level"));
			groupInfo.setAtten(jsonObject.optBoolean("isAtt"));
			groupInfo.setCreateTime(jsonObject.optString("create_time"));
			groupInfo.setReplaceNickname(jsonObject.optString("replace_nickname"));
			groupInfo.setReplaceIntroduce(jsonObject.optString("replace_introduce"));
			groupInfo.setRole(jsonObject.optInt("role"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return groupInfo;
	}

	@Override
	public void leaveActivity(String uid) {
		
	}

	@Override
	public GroupActivityInfoList getMyActivities(String uid,
			String actNum) throws MCException {
		
		// Uses the same endpoint and fields as getCreatedActivities. The null holder skips the
		// show-more flag, but loadedCount still grows by the page size.
		String json =  HttpHelper.postArrays( ApiEndpoints.getStatJoinActUrl(), new String[] { "uid", "act_num" }, 
				  new String[] { uid, actNum}, true);
	 	return parseActivityList(null, json);
	}
	
	@Override
	public GroupActivityInfoList getJoinedActivities(String uid,
			String actNum) throws MCException {
		// A null holder again: the page count is added to loadedCount, and no flag is set.
		String json =  HttpHelper.postArrays( ApiEndpoints.getAllActivitiesUrl(), new String[] { "uid", "act_num" }, 
				  new String[] { uid, actNum}, true);
		return parseActivityList(null,json);
	}
	
	@Override
	public GroupActivityInfoList getActivityList(ValueHolder isShow, String userID, String actID) throws MCException {
		String json =  HttpHelper.postArrays( ApiEndpoints.getPartActUrl(), new String[] { "uid","act_id" }, 
				  new String[] { userID, actID}, true);
		LogUtil.info("RESULT", "个人活动：" + json);
		// TextUtils.isEmpty treats both null and "" as the first page, so either resets the
		// counter before the new page is counted.
		if (TextUtils.isEmpty(actID)) {
			loadedCount = 0;
		}
		return parseActivityList(isShow, json);
	}
	
	@Override
	public GroupActivityInfoList getCreatedActivities(String uid, String actNum)
			throws MCException {
		
		String json =  HttpHelper.postArrays( ApiEndpoints.getStatJoinActUrl(), new String[] { "uid", "act_num" }, 
				  new String[] { uid, actNum}, true);
		// A fresh holder is filled with the show-more value and then dropped, so callers get only
		// the returned list.
		return parseActivityList(new ValueHolder(), json);
	}
	
	
	/**
	 * The show-more value is 20 while loadedCount is below the server "count", otherwise 0. For
	 * example, with count 45 and pages of 20, the totals after each page are 20, 40 and 45, giving
	 * 20, 20 and then 0.
	 */
	private GroupActivityInfoList parseActivityList(ValueHolder isShowMore, String json) {
		GroupActivityInfoList activityList = new GroupActivityInfoList();
		// An empty reply returns a bare list object and leaves loadedCount and the holder
		// untouched.
		if(!TextUtils.isEmpty(json)){
			try {
				JSONObject jsonObject = new JSONObject(json);
				String array = jsonObject.optString("list");
				if(!StringUtil.isEmpty(array)){
					// The array is read again with getJSONArray, which throws if "list" holds a
					// non-array value. The catch then returns the object with no list set.
					JSONArray jsonObject2 = jsonObject.getJSONArray("list");
					List<GroupActivityInfo> list = new ArrayList<GroupActivityInfo>();
					
					for(int i = 0; i < jsonObject2.length(); ++i) {
						JSONObject object = jsonObject2.getJSONObject(i);
						GroupActivityInfo info = new GroupActivityInfo();
						info.setCreateUid(object.optString("create_uid"));
						info.setActID(object.optString("act_id"));
						info.setAuth(object.optInt("author"));
						info.setAvatar(object.optString("avatar"));
						info.setBeginTime(DateUtil.parseDate(object.optString("begin_time")).getTime());
						info.setAddress(object.optString("location"));
						if (object.optString("group_avatar")!=null ) {
							info.setGroupAvatar(object.optString("group_avatar"));
						}
						if (object.optString("group_name")!=null) {
							info.setGroupNickName(object.optString("group_name"));
						}
						info.setActName(object.optString("replace_name"));
						list.add(info);
					}
					activityList.setGroupActivityList(list);
				}
				
				activityList.setTotalCount(jsonObject.optInt("count"));
				// Adds this page's size to the running total that the comparison below uses.
				loadedCount += activityList.getGroupActivityList().size();
				if (isShowMore != null) {
					if (activityList != null) {
						if (loadedCount < activityList.getTotalCount()) {
							isShowMore.setValue(20);
						} else {
							isShowMore.setValue(0);
						}
					} else {
						isShowMore.setValue(0);
					}
				}
				return activityList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return activityList;
	}

	@Override
	public void applyForActivity(String uid, int invFrom, String actId)
			throws MCException {
		// inv_from is sent as decimal text. The reply is not read.
		String json =  HttpHelper.postArrays( ApiEndpoints.getActivityApplyUrl(), new String[] { "uid", "inv_from", "act_id" }, 
			  new String[] { uid, String.valueOf(invFrom), actId}, true);
		
	}

	@Override
	public GroupActivityInfo getActivityInfo(String actID) throws MCException {
		// The whole reply is parsed as the activity itself, whereas getActivityProfile parses only
		// its "activity" member.
		String json =  HttpHelper.postArrays( ApiEndpoints.getActivityInfoUrl(), new String[] { "act_id" }, 
				  new String[] { actID}, true);
		return parseActivityDetail(json);
	}

	@Override
	public void setJoinPolicy(String uid, String groupId, String type)
			throws MCException {
		// type is passed through as given; the decoded reply is not read.
		String result =  HttpHelper.postArrays( ApiEndpoints.getGroupCheckUrl(), 
				 new String[] { "uid", "group_id", "type" }, 
				 new String[] { uid, groupId, type }, true);
		result= HttpHelper.urlDecode(result);
	}

	@Override
	public void inviteToActivity(String actID, String uid, String toUid,
			String groupID) throws MCException {
		// The field order on the wire differs from the parameter order: act_id, group_id, uid,
		// to_uid.
		String result =  HttpHelper.postArrays( ApiEndpoints.getActivityInviteUrl(), 
				 new String[] { "act_id", "group_id",  "uid", "to_uid"}, 
				 new String[] { actID , groupID, uid, toUid }, true);
		result= HttpHelper.urlDecode(result);
	}

	@Override
	public void inviteToGroup(String uid, String groupId, String inviteUids)
			throws MCException {
		// inviteUids goes as one field, so any joining of several ids has to be done by the
		// caller.
		String result =  HttpHelper.postArrays( ApiEndpoints.getGroupInviteUrl(), 
				 new String[] { "uid", "group_id", "invite_uids" }, 
				 new String[] { uid, groupId, inviteUids }, true);
		result= HttpHelper.urlDecode(result);
	}

	@Override
	public FavouriteGroupBean getFavouriteGroup(String uid, String focustime, String limit) throws MCException {
		// "status" is always sent as "1"; focustime and limit page the list.
		String json =  HttpHelper.postArrays( ApiEndpoints.getGroupFocusListUrl(), new String[] { "uid", "focustime", "limit", "status" }, 
				  new String[] { uid, focustime, limit, "1" }, true);
		json = HttpHelper.urlDecode(json);
		// Only the first page, which has no focustime, is cached. getCachedFavouriteGroups therefore
		// returns first-page data only.
		if (cache != null && (focustime == null || focustime.equals(""))) {
			cache.putCacheValue(uid, "GROUP_FAV_LIST", "1", json);
		}
		return parseFavouriteGroups(json);
	}

	/**
	 * A null or empty reply gives null. Otherwise a bean is created before parsing, so a
	 * JSONException returns it with no data list or count set.
	 */
	private FavouriteGroupBean parseFavouriteGroups(String json) {
		FavouriteGroupBean bean = null;
		if(!StringUtil.isEmpty(json)){
			bean  = new FavouriteGroupBean();
			try {
				List<GroupInfo> list = new ArrayList<GroupInfo>();
				JSONObject dataObject = new JSONObject(json);
				JSONArray data = dataObject.optJSONArray("focus_list");
				for(int i = 0 ; i < data.length(); i++ ){
					JSONObject jsonObject = data.optJSONObject(i);
					GroupInfo groupInfo = new GroupInfo();
					groupInfo.setGroupID(jsonObject.optString("group_id"));
					groupInfo.setAvatar(jsonObject.optString("avatar"));
					groupInfo.setNickname(jsonObject.optString("nickname"));
					groupInfo.setRole(jsonObject.optInt("role"));
					// Every group in this list gets favStatus 1, since the list is read from
					// "focus_list".
					groupInfo.setFavStatus(1);
					list.add(groupInfo);
				}
				bean.setDataList(list);
				// The count stays as text; a missing key gives an empty string.
				String count = dataObject.optString("focus_count");
				bean.setCount(count);
				return bean;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return bean;
	}

	@Override
	public void decideGroupApplication(String uid, String groupId, String adminId, int type, String id) throws MCException {
		// type is sent as decimal text, and the application id goes under "id".
		String result =  HttpHelper.postArrays( ApiEndpoints.getGroupOperateUrl(), 
				 new String[] { "uid", "group_id", "admin_id", "type", "id" }, 
				 new String[] { uid, groupId, adminId, String.valueOf(type), id }, true);
		result= HttpHelper.urlDecode(result);
	}

	@Override
	public FavouriteGroupBean getCachedFavouriteGroups(String uid) throws MCException {
		// json is replaced only when a cache is set. The parser then decides on its own whether
		// the text is empty.
		String json = "";
		if (cache != null) {
			json = cache.getCacheValue(uid, "GROUP_FAV_LIST", "1");
		}
		FavouriteGroupBean bean = null;
		bean = parseFavouriteGroups(json);
		return bean;
	}

	@Override
	public void applyForActivity(String uid, String invFrom) throws MCException {
		// This overload sends only uid and inv_from, with no act_id.
		String result =  HttpHelper.postArrays( ApiEndpoints.getActivityApplyUrl(), 
				 new String[] { "uid", "inv_from"}, 
				 new String[] { uid, invFrom }, true);
		result= HttpHelper.urlDecode(result);
	}

	@Override
	public GroupActivityProfileInfo getActivityProfile(String uid, String actID) throws MCException {
		// The result object is created before the request. A JSONException returns it partly
		// filled, while an MCException from postArrays is not caught and reaches the caller.
		GroupActivityProfileInfo groupActivityProfileInfo = new GroupActivityProfileInfo();
		try{
			String json = HttpHelper.postArrays( ApiEndpoints.getActivityInfoUrl(), 
					new String[] { "uid", "act_id"}, 
					new String[] { uid, actID }, true);
			json = HttpHelper.urlDecode(json);
			JSONObject jsonObject = new JSONObject(json);
			String activity = jsonObject.optString("activity");
			// The activity comes from the nested "activity" member and the group from "group",
			// each with its own catch in the helper parser.
			GroupActivityInfo groupActivityInfo = parseActivityDetail(activity);
			groupActivityProfileInfo.setGroupActInfo(groupActivityInfo);
			String groupInfo = jsonObject.optString("group");
			GroupInfo group = parseGroupInfo(groupInfo);
			groupActivityProfileInfo.setGroupInfo(group);
			// Applicants are read from the "appl_user" array; if it is absent, the list is empty.
			ArrayList<Person> groupActivityApplyUsers = parseApplyUsers(jsonObject);
			groupActivityProfileInfo.setApplyUsers(groupActivityApplyUsers);
			
			String share = jsonObject.optString("share");
			if(!StringUtil.isEmpty(share)){
				Gson gson = new Gson();
				// Gson maps the "share" object text straight onto GroupActiveShare. An empty share
				// is skipped, so the field stays unset.
				GroupActiveShare groupActiveShare = gson.fromJson(share, GroupActiveShare.class);
				groupActivityProfileInfo.setGroupActiveShare(groupActiveShare);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	   return groupActivityProfileInfo;
	}
	
	
	@Override
	public GroupActiveLive getActiveLive(String uid, String actID, String picNum)
			throws MCException {
		// The whole decoded reply is mapped by Gson onto GroupActiveLive; an empty reply gives
		// null.
		String json =  HttpHelper.postArrays( ApiEndpoints.getActivityPicUrl(), 
				 new String[] { "uid", "act_id",  "pic_num"}, 
				 new String[] { uid, actID , picNum }, true);
		json= HttpHelper.urlDecode(json);
		GroupActiveLive active = null;
		if(!StringUtil.isEmpty(json)){
			Gson gson = new Gson();
			active = gson.fromJson(json, GroupActiveLive.class);
		}
		return active;
	}


	/**
	 * Reads people from "list" through parsePerson; a missing or non-array key gives an empty
	 * list.
	 */
	private ArrayList<Person> parseUserList(JSONObject jsonObject){
		ArrayList<Person> users = new ArrayList<Person>();
		JSONArray jsonArray = jsonObject.optJSONArray("list");
		if(jsonArray != null){
			for(int i = 0, size = jsonArray.length();i < size;++i){
				Person user = parsePerson(jsonArray.optJSONObject(i));
				users.add(user);
			}
		return users;
		}
		return users;
	}
	
	/**
	 * Same as parseUserList but reads the "appl_user" array.
	 */
	private ArrayList<Person> parseApplyUsers(JSONObject jsonObject){
		ArrayList<Person> users = new ArrayList<Person>();
		JSONArray jsonArray = jsonObject.optJSONArray("appl_user");
		if(jsonArray != null){
			for(int i = 0, size = jsonArray.length();i < size;++i){
				Person user = parsePerson(jsonArray.optJSONObject(i));
				users.add(user);
			}
		return users;
		}
		return users;
	}

	/**
	 * act_id is read as an int and turned into text, so "57" or 57 both become "57", and a missing
	 * id becomes "0". A JSONException leaves later fields at their defaults.
	 */
	private GroupActivityInfo parseActivityDetail(String json) {
		GroupActivityInfo activityInfo = new GroupActivityInfo();
		try {
			JSONObject jsonObject = new JSONObject(json);
			activityInfo.setActID(String.valueOf(jsonObject.optInt("act_id")));
			activityInfo.setGroupID( jsonObject.optString("group_id"));
			activityInfo.setCreateUid(jsonObject.optString("create_uid"));
			activityInfo.setCreateTime(jsonObject.optString("create_time"));
			activityInfo.setBeginTime(DateUtil.parseDate(jsonObject.optString("begin_time")).getTime() );
			activityInfo.setAddress(jsonObject.optString("location"));
			activityInfo.setActName(jsonObject.optString("replace_name"));
			activityInfo.setActDesc(jsonObject.optString("replace_desc"));
			activityInfo.setCostFemale(jsonObject.optString("cost_female"));
			activityInfo.setCostmale(jsonObject.optString("cost_male"));
			activityInfo.setContactList(parseContacts(jsonObject));
			activityInfo.setApplyNum(jsonObject.optInt("apply_num"));
			activityInfo.setLimitType(jsonObject.optInt("limit_type"));
					
			activityInfo.setAvatar(jsonObject.optString("avatar"));
			activityInfo.setMapUrl(jsonObject.optString("map"));
			activityInfo.setActStatus(jsonObject.optInt("act_status"));
			activityInfo.setLat(jsonObject.optString("lat"));
			activityInfo.setLng(jsonObject.optString("lng"));
			// The applied flag defaults to false when "is_appl" is absent.
			activityInfo.setApply(jsonObject.optBoolean("is_appl", false));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return activityInfo;
	}
	
	/**
	 * Each "contact_way" entry is split at its first hyphen. For example, "Desk-555-0100" gives
	 * name "Desk" and phone "555-0100". A missing array gives an empty list.
	 */
	private ArrayList<Contact> parseContacts(JSONObject jsonObject){
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		JSONArray jsonArray = jsonObject.optJSONArray("contact_way");
		if(jsonArray != null){
			for(int i = 0,size = jsonArray.length();i <size;++i ){
				Contact contact = new Contact();
				String string = jsonArray.optString(i);
				int index = string.indexOf("-");
				contact.setName(string.substring(0, index));
				contact.setPhone(string.substring(index + 1));
				contacts.add(contact);
			}
		}
		return contacts;
	}

	@Override
	public TimeLine getTimeLine(String uid, String groupId, String actNum)
			throws MCException {
		// act_num pages the timeline; the reply is URL-decoded before it is cached and parsed.
		String json = HttpHelper.postArrays( ApiEndpoints.getActivityByGroupIdUrl(), new String[] {"uid", "group_id", "act_num"},
				new String[] { uid, groupId, actNum}, true);
		json = HttpHelper.urlDecode(json);
		if (cache != null) {
			// Cached under an empty sub-key, not per group, so getCachedTimeLine returns whichever
			// group's timeline was fetched last.
			cache.putCacheValue(uid, "GROUP_ACTIVITIES_LIST", "", json);
		}
		return parseTimeLine(json);
	}
	
	/**
	 * A null or empty reply gives null. The show type is always GROUP, and the group follow flag
	 * maps isAtt true to 1 and false to 0.
	 */
	private TimeLine parseTimeLine(String json) {
		TimeLine timeLine = null;
		if(!StringUtil.isEmpty(json)){
			try {
				timeLine = new TimeLine();
				JSONObject jsonObject = new JSONObject(json);
				timeLine.setIsNext(jsonObject.optInt("isNext"));
				timeLine.setShowType(TimeLine.ShowType.GROUP);
				JSONObject groupInfo = jsonObject.optJSONObject("group");
				GroupInfo info = new GroupInfo();
				info.setGroupID(groupInfo.optString("group_id"));
				info.setNickname(groupInfo.optString("nickname"));
				info.setAvatar(groupInfo.optString("avatar"));//groupAvatar
				info.setBg_path(groupInfo.optString("background"));//groupBg
				info.setHxID(groupInfo.optString("hx_id"));
				info.setRole(groupInfo.optInt("role"));
				info.setCheck(groupInfo.optInt("check"));
				
				info.setFavStatus(groupInfo.optBoolean("isAtt")? 1 : 0);
				timeLine.setGroupInfo(info);
				
				JSONArray listArray = jsonObject.optJSONArray("list");
				List<GroupActivityInfo> list = new ArrayList<GroupActivityInfo>();
				if(listArray != null){
					for(int i = 0; i < listArray.length();++i){
						GroupActivityInfo groupActivityInfo = new GroupActivityInfo();
						JSONObject object = listArray.optJSONObject(i);
						groupActivityInfo.setActID(String.valueOf(object.optInt("act_id")));
						groupActivityInfo.setAvatar(object.optString("act_avatar"));
						groupActivityInfo.setCreateUid(object.optString("create_uid"));
						groupActivityInfo.setUser_avatar(object.optString("user_avatar"));
						groupActivityInfo.setUser_name(object.optString("nickname"));
						groupActivityInfo.setActName(object.optString("replace_name"));
						groupActivityInfo.setActDesc(object.optString("replace_desc"));
						Date optDate = null;
						// df.parse runs first; only a text it cannot read goes to the deprecated
						// Date(String). If that throws too, optDate stays null and the failure is
						// only printed.
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							optDate = df.parse(object.optString("operate_time"), new ParsePosition(0));
							if(optDate==null){
								optDate = new Date(object.optString("operate_time"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						groupActivityInfo.setOprate_date(optDate);
						// Begin and create times share one try block, so a bad value there is
						// printed and the item is still added, with later fields filled.
						try {
							groupActivityInfo.setBeginTime(DateUtil.parseDate(object.optString("begin_time")).getTime());
							//在日期和时间中间加个“#”
							String create_date = DateUtil.formatDate(DateUtil.parseDate(object.optString("create_time")));
							String create_time = DateUtil.formatTime(DateUtil.parseDate(object.optString("create_time")));
							// The date and time parts are joined with "#" in one string, so
							// readers of createTime must split on that character.
							groupActivityInfo.setCreateTime(create_date+"#"+create_time);
						} catch (Exception e) {
							e.printStackTrace();
						}
						groupActivityInfo.setAddress(object.optString("location"));
						// The activity status comes from "isBeing" here, not from "act_status" as
						// in parseActivityDetail.
						groupActivityInfo.setActStatus(object.optInt("isBeing"));
						//活动图片
						JSONObject obj_act_pic = object.optJSONObject("act_pic");
						// The image list is set only when "act_pic" is an object; otherwise the
						// item keeps its default image list.
						if (obj_act_pic != null) {
							JSONArray imga_url_arry = obj_act_pic.optJSONArray("file_url");
							ArrayList<String> url_list = new ArrayList<String>();
							if (imga_url_arry != null) {
								for (int m=0; m< imga_url_arry.length();m++ ) {
									String url = imga_url_arry.optString(m);
									url_list.add(url);
								}
							}
							groupActivityInfo.setImageList(url_list);
						}
						groupActivityInfo.setParise_num(object.optInt("praise_num"));
						//赞
						List<TLPraise> praiseList = new ArrayList<TLPraise>();
						
						// A missing "praise" array still sets an empty praise list.
						JSONArray praiseArray = object.optJSONArray("praise");
						if (praiseArray != null) {
							for (int areset=0; areset< praiseArray.length();areset++) {
								TLPraise tl = new TLPraise();
								JSONObject praise_js = praiseArray.optJSONObject(areset);
								tl.setUid(praise_js.optString("uid"));
								tl.setNickName(praise_js.optString("nickname"));
								tl.setAvatar(praise_js.optString("avatar"));
								praiseList.add(tl);
							}
						}
						groupActivityInfo.setPraiseList(praiseList);
						groupActivityInfo.setComm_num(object.optInt("comment_num"));
						//comment
						ArrayList<TLComment> rev_commentList = new ArrayList<TLComment>();
						JSONArray comment_array = object.optJSONArray("comment");
						
						// "comment" is an array of arrays. Every inner array's comments are
						// flattened, in order, into one list.
						if (comment_array != null) {
							for (int ks = 0; ks< comment_array.length(); ks++) {
								JSONArray jsonarr = comment_array.optJSONArray(ks);
								for (int z = 0; z<jsonarr.length();z++){
									TLComment tlcomment = new TLComment();
									JSONObject js_comment = jsonarr.optJSONObject(z);
									tlcomment.setAct_id(js_comment.optString("act_id"));
									tlcomment.setAvatarURL(js_comment.optString("avatar"));
									tlcomment.setContent(js_comment.optString("content"));
									SimpleDateFormat np_dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									Date optDatecomm;
									try {
										// A create_time that cannot be parsed gives a null comment
										// time instead of dropping the comment.
										optDatecomm = np_dff.parse(js_comment.optString("create_time"));
									} catch (ParseException e) {
										e.printStackTrace();
										optDatecomm = null;
									}
									tlcomment.setCreateTime(optDatecomm);
									tlcomment.setDelete_status(js_comment.optString("delete_status"));
									tlcomment.setId(js_comment.optString("id"));
									tlcomment.setAuth(AUTH.valueOf(js_comment.optInt("is_auth")));
									tlcomment.setNickname(js_comment.optString("nickname"));
									tlcomment.setReplace_content(js_comment.optString("replace_content"));
									tlcomment.setToNickName(js_comment.optString("to_nickname"));
									tlcomment.setToUid(js_comment.optString("to_uid"));
									tlcomment.setUid(js_comment.optString("uid"));
									rev_commentList.add(tlcomment);
								}
							}
						}
						groupActivityInfo.setCommentList(rev_commentList);
						
						list.add(groupActivityInfo);
					}
				}
				timeLine.setGroupDynamicList(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return timeLine;
	}

	@Override
	public void replyApply(String uid, String groupId, String inviteUid, int type, String applyId) throws MCException {
		// type is sent as decimal text and applyId under "id"; the reply is not read.
		String result =  HttpHelper.postArrays( ApiEndpoints.getGroupInviteOperateUrl(), 
				 new String[] { "uid", "group_id", "invite_uid", "type", "id" }, 
				 new String[] { uid, groupId, inviteUid, String.valueOf(type), applyId }, true);
		result= HttpHelper.urlDecode(result);
	}

	@Override
	public ApplyUserAcitivityInfo getApplyUserActivity(String uid,
			String groupID, String actID, String lat, String lng)
			throws MCException {
		// Same shape as getActivityProfile: a JSONException returns the partly filled object, and
		// an MCException propagates.
		ApplyUserAcitivityInfo activityInfo = new ApplyUserAcitivityInfo();
		try{
			String json = HttpHelper.postArrays( ApiEndpoints.getActivityAppListUrl(), 
					new String[] { "uid", "group_id", "act_id", "lat", "lng"}, 
					new String[] { uid, groupID, actID, lat, lng }, true);
			json = HttpHelper.urlDecode(json);
			JSONObject jsonObject = new JSONObject(json);
			ArrayList<Person> userList = parseUserList(jsonObject);
			activityInfo.setApplyUsers(userList);
			// count and role default to 0 when absent.
			activityInfo.setCount(jsonObject.optInt("count"));
			activityInfo.setRole(jsonObject.optInt("role"));
		}catch(JSONException e){
			e.printStackTrace();
		}
	   return activityInfo;
	}

	@Override
	public void commentActivity(String uid, String actId, String toUid,
			String content) throws MCException {
		// to_uid lets the comment be a reply to one user; the decoded reply is not read.
		String result =  HttpHelper.postArrays(ApiEndpoints.getActivityAddCommentUrl(), 
				 new String[] { "uid", "act_id", "to_uid", "content" }, 
				 new String[] { uid, actId, toUid, content }, true);
		result = HttpHelper.urlDecode(result);
	}

	@Override
	public void deleteActivityComment(String uid, String actId, String id)
			throws MCException {
		// Removes the comment by id within the activity; the decoded reply is not read.
		String result =  HttpHelper.postArrays(ApiEndpoints.getActivityDeleteCommentUrl(), 
				 new String[] { "uid", "act_id", "id" }, 
				 new String[] { uid, actId, id }, true);
		result = HttpHelper.urlDecode(result);
	}

	@Override
	public void praiseActivity(String uid, String actId) throws MCException {
		// Only uid and act_id are sent; the reply is decoded and discarded.
		String result =  HttpHelper.postArrays(ApiEndpoints.getActivityPraiseUrl(), 
				 new String[] { "uid", "act_id", }, 
				 new String[] { uid, actId }, true);
		result = HttpHelper.urlDecode(result);
	}

	@Override
	public GroupNoticeInfo getCachedNotices(String uid) throws MCException {
		// With no cache, json stays null, and parseNoticeInfo returns null.
		String json = null;
		if (cache != null) {
			json = cache.getCacheValue(uid, "GROUP_NOTICE", "");
		}
		return parseNoticeInfo(json);
	}

	@Override
	public TimeLine getCachedTimeLine(String uid) throws MCException {
		// Returns null with no cache; otherwise the parser decides on empty text.
		if (cache != null) {
			return parseTimeLine(cache.getCacheValue(uid, "GROUP_ACTIVITIES_LIST", ""));
		}
		return null;
	}

	@Override
	public void setCache(CacheKeys cache) {
		// Replaces any earlier cache. Passing null turns off every later cache read and write in
		// this class.
		this.cache = cache;
	}

	/**
	 * Catches every Exception, including MCException, and returns the entries read before the
	 * failure, or an empty list.
	 */
	@Override
	public List<String> listActivityTypes() {
		List<String> groupIds = new ArrayList<String>();
		try {
			String json =  HttpHelper.postArrays( ApiEndpoints.getActivityTypeUrl(), new String[] { }, new String[] { }, true);
			json= HttpHelper.urlDecode(json);
			JSONArray jsonArray = new JSONArray(json);
			for(int i = 0; i < jsonArray.length(); ++i) {
				groupIds.add(jsonArray.getString(i));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return groupIds;
	}
	
	//type 固定传 7
	@Override
	public String shareActivityToRing(String actId, String uid, String report_nickname)
			throws MCException {
		// report_nickname is accepted but not posted. Returns the decoded reply text for the
		// caller to read.
		String result =  HttpHelper.postArrays(ApiEndpoints.getAddShareDynamicUrl(), 
				 new String[] { "act_id", "uid", "type" }, 
				 new String[] { actId, uid, "7" }, true);
		return HttpHelper.urlDecode(result);
	}
	
	@Override
	public String shareActivity(String actId, String uid,
			String toUid) throws MCException {
		// Returns the decoded reply text unchanged.
		String result =  HttpHelper.postArrays(ApiEndpoints.getShareActivityUrl(), 
				 new String[] { "act_id", "uid", "to_uid" }, 
				 new String[] { actId, uid, toUid }, true);
		return HttpHelper.urlDecode(result);
	}
	
	

	@Override
	public Boolean addLike(String uid, String toUid, String did,String type)throws MCException {
		// The result is true exactly when urlDecode returns non-null; the reply content is not
		// examined.
		String json = HttpHelper.postArrays(ApiEndpoints.getAddLikeUrl(),new String[] { "uid", "to_uid", "did" ,"type"},new String[] {uid, toUid, did,type}, true);
		json = HttpHelper.urlDecode(json);
		if(json != null){
			return true;
		}
		return false;
	}

	@Override
	public Boolean deleteActivityPic(String uid, String picId)throws MCException {
		// Same rule as addLike: any non-null decoded reply gives true.
		String json = HttpHelper.postArrays(ApiEndpoints.getDeleteActivityPicUrl(),new String[] { "uid", "pic_id" }, new String[] {uid, picId}, true);
		json = HttpHelper.urlDecode(json);
		if(json != null){
			return true;
		}
		return false;
	}
	
	
	@Override
	public String addActivityPic(String uid, String actId, String content, String imgSize,
			String shootDate, String location, String lat, String lng, String exif) throws MCException {
		// Posts nine fields by position and returns the decoded reply text.
		String result =  HttpHelper.postArrays(ApiEndpoints.getDeleteActivityPicUrl(), 
				 new String[] { "uid", "act_id", "content", "img_size","shoot_date","location","lat","lng","exif" }, 
				 new String[] { uid, actId, content, imgSize, shootDate, location, lat, lng, exif }, true);
		return HttpHelper.urlDecode(result);
	}

	@Override
	public boolean canCreateGroup(String userID) throws MCException {
		// True whenever the decoded reply is non-null; the reply's content is not checked.
		String result =  HttpHelper.postArrays(ApiEndpoints.getCheckCreateGroupUrl(), 
				 new String[] { "uid" }, new String[] { userID }, true);
		if (HttpHelper.urlDecode(result) != null) {
			return true;
		}else {
			return false;
		}
	}
	
}
