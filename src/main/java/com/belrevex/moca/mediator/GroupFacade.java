/*
 * Reaches groups and group activities through a GroupService, forwarding nearly every call and
 * keeping a few local helpers. The constructor gives the service the same CacheKeys instance that
 * this facade reads cache times from and clears entries in, and getUserCache exposes that instance
 * to callers. Several public names are aliases. editGroup and updateGroupInfo go through
 * editGroupProfile, getGroupProfileInfo through getGroupProfile, and getGroupActivities and
 * getGroupDynamics through getGroupTimeLine. The local logic is limited to two methods:
 * saveChatUsers copies member data into the chat-user store, and groupLiveByTime buckets live
 * pictures by the slot ActiveLiveViewModel.get15MinutesDate gives their shoot dates.
 */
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

		// Sharing the cache puts the service's cached data and this facade's getCacheTime and
		// putCacheValue calls on one store.
		this.groupService.setCache(cache);
	}
	/** creates a group (group/Chat/Create) */
	public void createGroup(String uid, String name, String introduce, String address, double lat, double lng, int check) throws MCException{
		groupService.createGroup(uid, name, introduce, address, lat, lng, check);
	}

	public void modifyGroupInfo(String uid,String groupId,String nickName,String introduce,String address,String lat,String lng,int check) throws MCException{
		// Calls the service's modifyGroupInfo. That is a different service method from the
		// updateGroupInfo that editGroupProfile and its aliases end in.
		groupService.modifyGroupInfo(uid, groupId, nickName, introduce, address, lat, lng, check);
	}
	public void editGroupProfile(String uid, String groupId, String nickName, String introduce, String address, String lat, String lng, int checkType) throws MCException{
		// editGroup and updateGroupInfo below both land here, so a change to this routing affects
		// all three names.
		groupService.updateGroupInfo(uid,groupId,nickName,introduce,address,lat,lng,checkType);
	}

	public void editGroup(String uid, String gid, String name, String introduce, String address, String lat, String lng, int check) throws MCException{
		editGroupProfile(uid, gid, name, introduce, address, lat, lng, check);
	}

	public void updateGroupInfo(String uid, String gid, String name, String introduce, String address, String lat, String lng, int check) throws MCException{
		editGroupProfile(uid, gid, name, introduce, address, lat, lng, check);
	}

	public void setJoinPolicy(String uid, String groupId, String type) throws MCException{
		groupService.setJoinPolicy(uid, groupId, type);
	}
	
	public void quitGroup(String uid, String gid) throws MCException{
		groupService.quitGroup(uid, gid);
	}
	
	public void dismissGroup(String uid, String gid) throws MCException{
		groupService.dismissGroup(uid, gid);
	}
	
	public void setGroupNotice(String uid, String groupId, String nickName, String type) throws MCException{
		groupService.setGroupNotice(uid, groupId, nickName, type);
	}
	
	/**
	 * Removes the members uids from the group (group/Chat/OutGroup).
	 */
	public void deleteMembers(String groupId, String adminUid, List<String> uids) throws MCException{
		groupService.removeMembers(groupId,adminUid, uids);
	}

	/**
	 * The owner uid and the list of member/role pairs go to the service's updateMemberRoles
	 * unchanged.
	 */
	public void updateMemberLevels(String groupId, String ownerUid, List<MemberPostBean> updateData) throws MCException{
		groupService.updateMemberRoles(groupId,ownerUid, updateData);
	}

	public List<Person> getGroupMembers(String groupId,String uid, String lat, String lng) throws MCException{
		return groupService.getGroupMembers(groupId,uid, lat, lng);
	}
	
	public void saveChatUsers(String gid, List<Person> persons) {
		// Writes one chat-user row per member, tagged with this group id and the member's level
		// within it. An empty list writes nothing. Each person needs a non-null VIP level because
		// value() is called on it.
		for (int i = 0; i < persons.size(); i++) {
			Person p = persons.get(i);
			chatUserDao.addChatUser(p.getHxId(), p.getUid(), p.getNickName(), p.getAvatar(), p.getVideoAuth(), p.getVipLevel().value(),gid, p.getGroupLevel(gid));
		}
	}
	
	public Date getGroupApplicationCacheTime(String uid, String gid) {
		// Cache time for one group's application list, keyed by user and group id.
		return cache.getCacheTime(uid, "GROUP_APPLICTION_LIST", gid);
	}
	
	public List<GroupApplicationInfo> getCachedApplicationList(ValueHolder isLoad,String uid,String groupId, String lastID) throws MCException{
		return groupService.getCachedGroupApplications(isLoad, uid, groupId, lastID);
	}
	
	public List<GroupApplicationInfo> getApplicationList(ValueHolder isLoad,String uid,String groupId, String lastID) throws MCException{
		return groupService.getGroupApplications(isLoad, uid, groupId, lastID);
	}

	/** drops the cached applications, so the next cached read finds none */
	public void clearApplicationCache(String uid, String gid) {
		// Only the local cache entry is nulled and no request is sent. emptyApplications below
		// asks the server to clear the applications instead.
		cache.putCacheValue(uid, CacheKeys.GROUP_APPLICATION_LIST, gid, null);
	}

	public void emptyApplications(String uid, String groupId) throws MCException{
		groupService.clearGroupApplications(uid, groupId);
	}
	
	public void agreeGroupApplication(String id, String type) throws MCException{
		groupService.agreeGroupApplication(id, type);
	}
	
	public void applyJoinGroup(String uid, String groupId, String content, String inviteUid) throws MCException{
		groupService.joinGroup(uid, groupId, content, inviteUid);
	}

	/** follows the group (group/focus/add) */
	public int focusGroup(String uid, String groupId) throws MCException{
		return groupService.followGroup(uid, groupId);
	}
	
	/** stops following the group (group/focus/del) */
	public int cancelFocusGroup(String uid, String groupId) throws MCException{
		return groupService.unfollowGroup(uid, groupId);
	}

	public GroupProfileInfo getGroupProfile(String uid, String groupID,String inviteUid) throws MCException{
		return groupService.getGroupProfile(uid, groupID,inviteUid);
	}

	public GroupProfileInfo getGroupProfileInfo(String uid, String gid, String inviteUid) throws MCException{
		return getGroupProfile(uid, gid, inviteUid);
	}
	
	public GroupActivityProfileInfo getGroupActivityProfile(String uid, String actID) throws MCException{
		return groupService.getActivityProfile(uid, actID);
	}
	
	public GroupActiveLive getGroupActiveLive(String uid,String actID,String picNum)throws MCException{

		return groupService.getActiveLive(uid, actID,picNum);
	}
	
	
	/**
	 * Buckets a live album's pictures by the slot string get15MinutesDate returns for each shoot
	 * date. It builds one view model per named slot, sorts those models, and appends pictures
	 * whose slot is empty or "0" as a final model with null time. Example: slots "10:00", "10:00"
	 * and "" give one model holding two pictures for "10:00", followed by a null-time model
	 * holding one picture. A null argument returns an empty list.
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
			
			for(int t=0;t<size;t++){
				// The set keeps each slot once, so each distinct slot later yields at most one
				// model.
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
	   	 		// Every slot rescans the whole picture list and recomputes each picture's slot, so
	   	 		// the work grows with slots times pictures.
	   	 		for(int a=0;a<size;a++){
	   	 			//获取图片数据的时间
	   	 			String shootTime = ActiveLiveViewModel.get15MinutesDate(groupActiveLive.getList().get(a).getShoot_date());
	   	 		  // Empty and "0" slots are not given their own model. Their pictures go to
	   	 		  // nullList, and if both kinds occur they share that one list.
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
	   	 	  // Only named slots get a model here. The undated group is added after sorting.
	   	 	  if(!StringUtil.isEmpty(time)&&!"0".equals(time)){
	   	 		groupModel.setPicList(pic);
		   	 	groupModel.setTime(time);
		   	 	//添加模型到集合
		   	 	liveList.add(groupModel);
	   	 	  }

	   	 	}
		}
		// HashSet iteration order is arbitrary, so the models are put into ActiveLiveViewModel's
		// natural order here. The undated model is appended afterwards, so sorting never moves it
		// off the end.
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
	public TimeLine getGroupTimeLine(String uid, String groupId, String actNum) throws MCException{
		return groupService.getTimeLine(uid, groupId, actNum);
	}

	/** the group's activities, one page after lastActId (group/Activity/GetActByGId) */
	public TimeLine getGroupActivities(String uid, String gid, String lastActId) throws MCException{
		// lastActId is passed as the service's actNum argument, which pages the timeline.
		return getGroupTimeLine(uid, gid, lastActId);
	}

	public TimeLine getGroupDynamics(String uid, String gid, String lastActId) throws MCException{
		// Sends the same request as getGroupActivities.
		return getGroupTimeLine(uid, gid, lastActId);
	}
	
	public TimeLine getGroupTimeLineFromCache(String uid) throws MCException{
		return groupService.getCachedTimeLine(uid);
	}
	
	public GroupNoticeInfo getGroupNotices(String userID, int start, int number) throws MCException{
		// start and number are passed through as the paging window of the notice list.
		return groupService.getNotices(userID, start, number);
	}
	
	public GroupNoticeInfo getCachedGroupNotices(String uid) throws MCException{
		return groupService.getCachedNotices(uid);
	}
	
	/** deletes one group message, e.g. an application (group/Message/Del) */
	public void deleteApplication(String uid, String id) throws MCException{
		groupService.deleteGroupMessage(uid, id);
	}

	public void deleteAllGroupMessages(String uid) throws MCException{
		groupService.deleteAllGroupMessages(uid);
	}
	
	public void deleteGroupActivity(String uid) throws MCException{
		// Calls the service's leaveActivity with only the user id.
		groupService.leaveActivity(uid);
	}
	
	public GroupActivityInfoList getMyGroupActivities(String uid, String actNum) throws MCException{
		return groupService.getMyActivities(uid, actNum);
	}
	public GroupActivityInfoList getAllActivities(String uid, String actNum) throws MCException{
		return groupService.getJoinedActivities(uid, actNum);
	}
	public GroupActivityInfoList getCreatedActivities(String uid, String actNum) throws MCException{
		return groupService.getCreatedActivities(uid, actNum);
	}
	
	public GroupActivityInfoList getGroupActivitiesByPage(ValueHolder isShow,String userID, String actID) throws MCException{
		return groupService.getActivityList(isShow,userID, actID);
	}
	public void applyForActivity(String uid, int invFrom, String actId) throws MCException{
		groupService.applyForActivity(uid, invFrom, actId);
	}
	public GroupActivityInfo getGroupActivityDetail(String actID) throws MCException {
		return groupService.getActivityInfo(actID);
	}
	
	public void inviteToActivity(String actID, String uid, String toUid, String groupID) throws MCException {
		groupService.inviteToActivity(actID, uid, toUid, groupID);
	}
	
	public FavouriteGroupBean getFavouriteGroup(String uid, String focustime, String limit) throws MCException {
		return groupService.getFavouriteGroup(uid, focustime, limit);
	}
	
	public FavouriteGroupBean getCachedFavouriteGroups(String uid) throws MCException {
		return groupService.getCachedFavouriteGroups(uid);
	}
	
	public void inviteToGroup(String uid, String groupId, String inviteUids) throws MCException {
		groupService.inviteToGroup(uid, groupId, inviteUids);
	}
	
	public void decideGroupApplication(String uid, String groupId, String adminId, int type, String id) throws MCException {
		groupService.decideGroupApplication(uid, groupId, adminId, type, id);
	}
	
	public Date getFavGroupListTime(String uid) {
		// The favourite-group list has one cache entry per user, under the fixed key "1".
		return cache.getCacheTime(uid,"GROUP_FAV_LIST","1");
	}
	
	public void replyGroupInvite(String uid, String groupId,String inviteUid, int type, String applyId) throws MCException {
		groupService.replyApply(uid, groupId, inviteUid, type, applyId);
	}
	
	/**
	 * Overload with a text invFrom and no activity id. It maps to the service's two-argument
	 * applyForActivity, while the int overload above also sends actId.
	 */
	public void applyForActivity(String uid, String invFrom) throws MCException {
		groupService.applyForActivity(uid, invFrom);
	}
	
	public void commentActivity(String uid, String actId,String toUid, String content) throws MCException {
		groupService.commentActivity(uid, actId, toUid, content);
	}
	
	public void deleteActivityComment(String uid, String actId,String id) throws MCException {
		groupService.deleteActivityComment(uid, actId, id);
	}
	
	public void praiseActivity(String uid, String actId) throws MCException {
		groupService.praiseActivity(uid, actId);
	}
	
	public List<String> getActivityTypes() throws MCException {
		return groupService.listActivityTypes();
	}
	
	public  ApplyUserAcitivityInfo getApplyUserInfo(String uid,String groupID,String actID,String lat,String lng) throws MCException {
		return groupService.getApplyUserActivity(uid, groupID, actID, lat, lng);
	}
	
	public CacheKeys getUserCache() {
		// Returns the shared instance itself, so anything a caller writes through it is seen by
		// this facade and the service.
		return cache;
	}
	
	public String shareActivityToRing(String uid, String actId) throws MCException {
		// The service takes the activity id before the user id and also receives the fixed type
		// argument "7".
		return groupService.shareActivityToRing(actId, uid, "7");
	}
	
	public String shareActivity(String uid,String actId,String toUid) throws MCException {
		// Here too the activity id comes before the user id in the service call.
		return groupService.shareActivity(actId,uid,toUid);
	}
	
	public boolean likeActivityPic(String uid,String toUid,String did,String type) throws MCException {
		// Liking goes to the service's generic addLike, with did and type passed through
		// unchanged.
		return groupService.addLike(uid, toUid, did, type);
	}
	
	public boolean deleteActivityPic(String uid,String picId) throws MCException {
		return groupService.deleteActivityPic(uid, picId);
	}
	
	public String addActivityPic(String uid, String actId, String content, String imgSize, String shootDate, String location, String lat, String lng, String exif) throws MCException {
		return groupService.addActivityPic(uid, actId, content, imgSize, shootDate, location, lat, lng, exif);
	}
	
	public boolean canCreateGroup(String userID) throws MCException {
		return groupService.canCreateGroup(userID);
	}

}
