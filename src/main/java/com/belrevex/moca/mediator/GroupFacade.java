package com.belrevex.moca.mediator;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.model.MemberPostBean;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.chat.ChatUserDao;
import com.belrevex.moca.model.friendRing.TimeLine;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.model.group.GroupActivityInfoList;
import com.belrevex.moca.model.group.GroupActivityProfileInfo;
import com.belrevex.moca.model.group.GroupApplicationInfo;
import com.belrevex.moca.model.group.GroupNoticeInfo;
import com.belrevex.moca.model.group.GroupProfileInfo;
import com.belrevex.moca.model.group.GroupService;
import com.belrevex.moca.model.groupactivity.ActiveLiveViewModel;
import com.belrevex.moca.model.groupactivity.ActivityLivePic;
import com.belrevex.moca.model.groupactivity.GroupActiveLive;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.groupactivities.ApplyUserAcitivityInfo;
import com.belrevex.moca.view.setting.friends.FavouriteGroupBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Front for GroupService plus the chat-user store. Most methods forward their arguments to the
 * service unchanged and in the order given.
 */
public class GroupFacade {

	public static String REFRESH_RIGHT_TITLE_ACTION = "com.belrevex.moca.Refresh_Right_Title_TV";

	private GroupService groupService;
	private ChatUserDao chatUserDao;

	private CacheKeys cache;

	public GroupFacade(GroupService groupService,CacheKeys cache,ChatUserDao chatUserDao) {
		super();
		this.groupService = groupService;
		this.cache = cache;
		this.chatUserDao = chatUserDao;

		// The same CacheKeys instance becomes the service's listener, is the source of the cache
		// times read below, and is what getUserCache returns.
		this.groupService.setCache(cache);
	}
	/** creates a group (group/Chat/Create) */
	public void createGroup(String uid, String name, String introduce, String address, double latitude, double longitude, int check) throws MCException{
		groupService.createGroup(uid, name, introduce, address, latitude, longitude, check);
	}

	public void modifyGroupInfo(String tags,String uid,String actionId,String title,String content,String lat,String lon,int actionType) throws MCException{
		groupService.modifyGroupInfo(tags, uid, actionId, title, content, lat, lon, actionType);
	}
	public void editGroupProfile(String tags, String actionId, String userId, String allowUsers, String rejectUsers, String allowRemind, String blocked, int actionType) throws MCException{
		groupService.updateGroupInfo(tags,actionId,userId,allowUsers,rejectUsers,allowRemind,blocked,actionType);
	}

	public void editGroup(String uid, String gid, String name, String introduce, String address, String lat, String lng, int check) throws MCException{
		editGroupProfile(uid, gid, name, introduce, address, lat, lng, check);
	}

	public void updateGroupInfo(String uid, String gid, String name, String introduce, String address, String lat, String lng, int check) throws MCException{
		editGroupProfile(uid, gid, name, introduce, address, lat, lng, check);
	}

	public void setJoinPolicy(String tags, String uid, String actionId) throws MCException{
		groupService.setJoinPolicy(tags, uid, actionId);
	}
	
	public void quitGroup(String tags, String actionId) throws MCException{
		groupService.quitGroup(tags, actionId);
	}
	
	public void dismissGroup(String tags, String actionId) throws MCException{
		groupService.dismissGroup(tags, actionId);
	}
	
	public void setGroupNotice(String tags, String uid, String comment, String targetId) throws MCException{
		groupService.setGroupNotice(tags, uid, comment, targetId);
	}
	
	/**
	 * Removes the members uids from the group (group/Chat/OutGroup).
	 */
	public void deleteMembers(String gid, String uid, List<String> uids) throws MCException{
		groupService.removeMembers(gid,uid, uids);
	}

	public void updateMemberLevels(String gid, String uid, List<MemberPostBean> members) throws MCException{
		groupService.updateMemberRoles(gid,uid, members);
	}

	public List<Person> getGroupMembers(String tags,String gid, String nearBy, String comps) throws MCException{
		return groupService.getGroupMembers(tags,gid, nearBy, comps);
	}
	
	/**
	 * persons must be non-null, and every person's vip level must be non-null. Each person gets
	 * one addChatUser call, tagged with gid and that person's level in the group. An empty list
	 * writes nothing.
	 */
	public void saveChatUsers(String gid, List<Person> persons) {
		for (int i = 0; i < persons.size(); i++) {
			Person p = persons.get(i);
			chatUserDao.addChatUser(p.getHxId(), p.getUid(), p.getNickName(), p.getAvatar(), p.getVideoAuth(), p.getVipLevel().value(),gid, p.getGroupLevel(gid));
		}
	}
	
	public Date getGroupApplicationCacheTime(String uid, String gid) {
		// The key group "GROUP_APPLICTION_LIST" is used as spelled. The group id is the sub-key,
		// so each group has its own cache time.
		return cache.getCacheTime(uid, "GROUP_APPLICTION_LIST", gid);
	}
	
	public List<GroupApplicationInfo> getCachedApplicationList(ValueHolder svh,String tags,String formatFor, String uid) throws MCException{
		return groupService.getCachedGroupApplications(svh, tags, formatFor, uid);
	}
	
	public List<GroupApplicationInfo> getApplicationList(ValueHolder svh,String tags,String formatFor, String uid) throws MCException{
		return groupService.getGroupApplications(svh, tags, formatFor, uid);
	}

	/** drops the cached applications, so the next cached read finds none */
	public void clearApplicationCache(String uid, String gid) {
		cache.putCacheValue(uid, CacheKeys.GROUP_APPLICATION_LIST, gid, null);
	}

	public void emptyApplications(String tags, String id) throws MCException{
		groupService.clearGroupApplications(tags, id);
	}
	
	public void agreeGroupApplication(String tags, String id) throws MCException{
		groupService.agreeGroupApplication(tags, id);
	}
	
	public void applyJoinGroup(String uid, String gid, String content, String inviteUid) throws MCException{
		groupService.joinGroup(uid, gid, content, inviteUid);
	}

	/** follows the group (group/focus/add) */
	public int focusGroup(String uid, String gid) throws MCException{
		return groupService.followGroup(uid, gid);
	}
	
	/** stops following the group (group/focus/del) */
	public int cancelFocusGroup(String uid, String gid) throws MCException{
		return groupService.unfollowGroup(uid, gid);
	}

	public GroupProfileInfo getGroupProfile(String tags, String myId,String gid) throws MCException{
		return groupService.getGroupProfile(tags, myId,gid);
	}

	public GroupProfileInfo getGroupProfileInfo(String uid, String gid, String inviteUid) throws MCException{
		return getGroupProfile(uid, gid, inviteUid);
	}
	
	public GroupActivityProfileInfo getGroupActivityProfile(String tags, String activityId) throws MCException{
		return groupService.getActivityProfile(tags, activityId);
	}
	
	public GroupActiveLive getGroupActiveLive(String tags,String activeId,String formatFor)throws MCException{

		return groupService.getActiveLive(tags, activeId,formatFor);
	}
	
	
	/**
	 * Buckets live pictures by the string get15MinutesDate makes from each shoot date. Pictures
	 * with matching strings share one model and keep the order of the source list. An empty or "0"
	 * string forms no model of its own. Those pictures are gathered into one trailing model with a
	 * null time. A null groupActiveLive gives an empty list; otherwise getList() must be non-null.
	 */
	public List<ActiveLiveViewModel> groupLiveByTime(
			GroupActiveLive groupActiveLive) throws MCException{
		//按时间分组得到的list
		List<ActiveLiveViewModel> liveList = new ArrayList<ActiveLiveViewModel>();
		//时间为null的图片list
		List<ActivityLivePic> nullList = new ArrayList<ActivityLivePic>();
		if(groupActiveLive!=null){
			//只获取时间，相同只取一个，进行比较
			Set<String> timeSet = new HashSet<String>();
			//图片list大小
			int size = groupActiveLive.getList().size();
			
			// The set keeps each distinct time string once, so each bucket is built once.
			for(int t=0;t<size;t++){
				timeSet.add(ActiveLiveViewModel.get15MinutesDate(groupActiveLive.getList().get(t).getShoot_date()));
			}
			//按时间分组
			Iterator<String> iterator = timeSet.iterator(); 
	   	 	while(iterator.hasNext()){
	   	 		//该时间段的现场模型
	   	 		ActiveLiveViewModel groupModel = new ActiveLiveViewModel();
	   	 		//时间
	   	 		String time = iterator.next();
	   	 		//该时间下的图片list
	   	 		List<ActivityLivePic>  pic = new ArrayList<ActivityLivePic>();
	   	 		// Each distinct time rescans the whole picture list, so work grows as pictures
	   	 		// times distinct times. For example, 200 pictures over 10 time strings give 2,000
	   	 		// conversions here.
	   	 		for(int a=0;a<size;a++){
	   	 			//获取图片数据的时间
	   	 			String shootTime = ActiveLiveViewModel.get15MinutesDate(groupActiveLive.getList().get(a).getShoot_date());
	   	 		  if(!StringUtil.isEmpty(time)&&!"0".equals(time)){
	   	 			if(time.equals(shootTime)){
	   	 				pic.add(groupActiveLive.getList().get(a));
		   	 		}
	   	 		  }else{
			   	 		if(time.equals(shootTime)){
			   	 			nullList.add(groupActiveLive.getList().get(a));
		   	 		}
	   	 		  }
	   	 		}
	   	 	  if(!StringUtil.isEmpty(time)&&!"0".equals(time)){
	   	 		groupModel.setPicList(pic);
		   	 	groupModel.setTime(time);
		   	 	//添加模型到集合
		   	 	liveList.add(groupModel);
	   	 	  }

	   	 	}
		}
		// HashSet iteration order carries no meaning, so this sort decides the order of the timed
		// models. It runs before the untimed model is added, which keeps that model last.
		Collections.sort(liveList);
		//添加null（默认显示在底部）
		if(nullList!=null){
			if(nullList.size()>0){
				ActiveLiveViewModel groupModel = new ActiveLiveViewModel();
				groupModel.setPicList(nullList);
				groupModel.setTime(null);
				liveList.add(groupModel);
			}
		}
		return liveList;
	}
	public TimeLine getGroupTimeLine(String tags, String uid, String formatFor) throws MCException{
		return groupService.getTimeLine(tags, uid, formatFor);
	}

	/** the group's activities, one page after lastActId (group/Activity/GetActByGId) */
	public TimeLine getGroupActivities(String uid, String gid, String lastActId) throws MCException{
		return getGroupTimeLine(uid, gid, lastActId);
	}

	public TimeLine getGroupDynamics(String uid, String gid, String lastActId) throws MCException{
		return getGroupTimeLine(uid, gid, lastActId);
	}
	
	public TimeLine getGroupTimeLineFromCache(String uid) throws MCException{
		return groupService.getCachedTimeLine(uid);
	}
	
	public GroupNoticeInfo getGroupNotices(String tags, int noticeType, int contentType) throws MCException{
		return groupService.getNotices(tags, noticeType, contentType);
	}
	
	public GroupNoticeInfo getCachedGroupNotices(String noticeId) throws MCException{
		return groupService.getCachedNotices(noticeId);
	}
	
	/** deletes one group message, e.g. an application (group/Message/Del) */
	public void deleteApplication(String uid, String id) throws MCException{
		groupService.deleteGroupMessage(uid, id);
	}

	public void deleteAllGroupMessages(String tags) throws MCException{
		groupService.deleteAllGroupMessages(tags);
	}
	
	public void deleteGroupActivity(String tags) throws MCException{
		groupService.leaveActivity(tags);
	}
	
	public GroupActivityInfoList getMyGroupActivities(String actionId, String goupId) throws MCException{
		return groupService.getMyActivities(actionId, goupId);
	}
	public GroupActivityInfoList getAllActivities(String actionId, String goupId) throws MCException{
		return groupService.getJoinedActivities(actionId, goupId);
	}
	public GroupActivityInfoList getCreatedActivities(String actionId, String goupId) throws MCException{
		return groupService.getCreatedActivities(actionId, goupId);
	}
	
	public GroupActivityInfoList getGroupActivitiesByPage(ValueHolder svh,String actionId, String goupId) throws MCException{
		return groupService.getActivityList(svh,actionId, goupId);
	}
	public void applyForActivity(String actionId, int contentType, String goupId) throws MCException{
		groupService.applyForActivity(actionId, contentType, goupId);
	}
	public GroupActivityInfo getGroupActivityDetail(String actionId) throws MCException {
		return groupService.getActivityInfo(actionId);
	}
	
	public void inviteToActivity(String tags, String uid, String actionId, String img) throws MCException {
		groupService.inviteToActivity(tags, uid, actionId, img);
	}
	
	public FavouriteGroupBean getFavouriteGroup(String uid, String tags, String formatFor) throws MCException {
		return groupService.getFavouriteGroup(uid, tags, formatFor);
	}
	
	public FavouriteGroupBean getCachedFavouriteGroups(String gid) throws MCException {
		return groupService.getCachedFavouriteGroups(gid);
	}
	
	public void inviteToGroup(String actionId, String tags, String uid) throws MCException {
		groupService.inviteToGroup(actionId, tags, uid);
	}
	
	public void decideGroupApplication(String actionId, String tags, String activeId, int contentType, String formatFor) throws MCException {
		groupService.decideGroupApplication(actionId, tags, activeId, contentType, formatFor);
	}
	
	/**
	 * The favourite group list uses the fixed sub-key "1", giving one cache time per user.
	 */
	public Date getFavGroupListTime(String uid) {
		return cache.getCacheTime(uid,"GROUP_FAV_LIST","1");
	}
	
	public void replyGroupInvite(String goupId, String actionId,String leaveId, int status, String uid) throws MCException {
		groupService.replyApply(goupId, actionId, leaveId, status, uid);
	}
	
	public void applyForActivity(String goupId, String userId) throws MCException {
		groupService.applyForActivity(goupId, userId);
	}
	
	public void commentActivity(String goupId, String actionId,String type, String status) throws MCException {
		groupService.commentActivity(goupId, actionId, type, status);
	}
	
	public void deleteActivityComment(String goupId, String actionId,String status) throws MCException {
		groupService.deleteActivityComment(goupId, actionId, status);
	}
	
	public void praiseActivity(String goupId, String actionId) throws MCException {
		groupService.praiseActivity(goupId, actionId);
	}
	
	public List<String> getActivityTypes() throws MCException {
		return groupService.listActivityTypes();
	}
	
	public  ApplyUserAcitivityInfo getApplyUserInfo(String tags,String activity_id,String request,String offset,String formatFor) throws MCException {
		return groupService.getApplyUserActivity(tags, activity_id, request, offset, formatFor);
	}
	
	public CacheKeys getUserCache() {
		return cache;
	}
	
	public String shareActivityToRing(String gid, String qrcode) throws MCException {
		return groupService.shareActivityToRing(qrcode, gid, "7");
	}
	
	public String shareActivity(String gid,String path,String qrcode) throws MCException {
		return groupService.shareActivity(path,gid,qrcode);
	}
	
	public boolean likeActivityPic(String oper,String tags,String gid,String state) throws MCException {
		return groupService.addLike(oper, tags, gid, state);
	}
	
	public boolean deleteActivityPic(String tags,String gid) throws MCException {
		return groupService.deleteActivityPic(tags, gid);
	}
	
	public String addActivityPic(String tags, String creatFor, String userName, String headImgUrl, String myUserName, String content, String gpid, String hxId, String avatarSource) throws MCException {
		return groupService.addActivityPic(tags, creatFor, userName, headImgUrl, myUserName, content, gpid, hxId, avatarSource);
	}
	
	public boolean canCreateGroup(String uid) throws MCException {
		return groupService.canCreateGroup(uid);
	}

}
