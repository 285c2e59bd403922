/*
 * Serializable user model that mostly stores and returns server values as they are. A few getters
 * derive their result: getAge computes age from the birthDay string, getFileList strips default
 * picture names from the stored list in place, getVipLevel substitutes NOTVIP when unset, and
 * getGroupLevel looks up a per-group level with 0 as the fallback.
 */
package com.belrevex.moca.model;

import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.model.group.GroupCreateStatus;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.util.StringUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * There is no constructor that takes values; fields are filled through setters, so any of them may
 * be null or 0 until set.
 */
public class Person implements Serializable {

	/**
	 * A fixed version id; changing it makes Person data serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Group role codes; the numbers don't follow declaration order: member 0, manager 1, master 2,
	 * visitor 3.
	 */
	public static final int GROUP_MANAGER = 1;// 管理员
	public static final int GROUP_MASTER = 2;// 群主
	public static final int GROUP_MEMBER = 0;// 群成员
	public static final int GROUP_VISITOR = 3;// 访客

	public static final int SEX_MALE = 1; // 男
	public static final int SEX_FEMALE = 0;// 女

	/**
	 * The same codes as the three AUTH states; AUTH.valueOf turns one of these ints into the enum.
	 */
	public static final int VIDEO_AUTH_STATE_NO_UPLOAD = 0;// 未上传视频状态
	public static final int VIDEO_AUTH_STATE_PASSED = 1; // 认证通过
	public static final int VIDEO_AUTH_STATE_AUTHING = 2; // 认证中

	public static final int TYPE_PERSON = 0;
	public static final int TYPE_TITLE = 1;

	private String uid;
	private String nickName;
	private String birthDay;
	private int sex;
	private String avatar;
	private int videoAuth;// 是否可以查看该用户的视频
	private int age;
	private String lastDynamic;// 最新发布的坊间内容
	private String lastDynamicFilename;// 最新坊间的图片地址

	private String signature;// 个性签名
	private String interest;// 用逗号分隔
	/**
	 * Picture names. getFileList removes default entries from this very list, so the stored list
	 * shrinks on the first read.
	 */
	private ArrayList<String> fileList;
	private String career;// 职业
	private String region;// 地区
	private String background_img;// 背景图片url
	// 个人页信息
	private int count;// 声波
	private int followNum;// 关注的用户个数
	private int fansNum;// 粉丝的用户个数
	private int friendsNum;// 好友个数
	private int eachotherFav;// 互相关注标识
	private int isNewFans;// 新粉丝数
	private int fav;// 我是否关注了他
	private String friendDistance;
	/**
	 * May stay null; getVipLevel then reports NOTVIP.
	 */
	private VIPLevel vipLevel;
	private String expire_time;
	private String percent;// 认证进度
	private String video_id;// 认证视频id
	
	private String video_url;//认证或发布的视频url
	private String video_picture;//快照
	private String video_name;//初始化的时候为空

	private String fansTime; // 新关注时间
	private int group_num;// 他所加的群数量
	private String labels;

	/**
	 * Level per group id, read by getGroupLevel. It is protected, so subclasses and package
	 * classes can fill it directly.
	 */
	protected HashMap<String, Integer> groupLevelMap;

	private String focusTime;

	private int role;

	private Date lastOnlineTime;

	// 群
	private List<GroupInfo> groupList;
	private List<GroupActivityInfo> groupActivityInfoList;
	private int invFrom;
	private long actDistance;// 群活动与活动发起人距离
	private String phone;

	private String hxId;
	// 是否创建过群聊
	private GroupCreateStatus currentGroupStatus;

	private String index; // 0为搜索用户结果集合 如果应1那么为提示用户的标题

	private int dataType;// 仅用于前端使用

	private String city_code;
	private String local_rank;// 当地城市排名


	private String id;
	private String title;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Joins the fields into one string; null fields print as null, and the list and map fields
	 * print through their own toString.
	 */
	@Override
	public String toString() {
		return "Person [uid=" + uid + ", nickName=" + nickName + ", birthDay="
				+ birthDay + ", sex=" + sex + ", avatar=" + avatar
				+ ", videoAuth=" + videoAuth + ", age=" + age + ", lastDynamic="
				+ lastDynamic + ", lastDynamicFilename=" + lastDynamicFilename
				+ ", signature=" + signature + ", interest=" + interest
				+ ", fileList=" + fileList + ", career=" + career + ", region="
				+ region + ", background_img=" + background_img + ", count="
				+ count + ", followNum=" + followNum + ", fansNum=" + fansNum
				+ ", friendsNum=" + friendsNum + ", eachotherFav="
				+ eachotherFav + ", isNewFans=" + isNewFans + ", fav=" + fav
				+ ", friendDistance=" + friendDistance + ", vipLevel="
				+ vipLevel + ", expire_time=" + expire_time + ", percent="
				+ percent + ", video_id=" + video_id + ", video_url="
				+ video_url + ", video_picture=" + video_picture
				+ ", video_name=" + video_name + ", fansTime=" + fansTime
				+ ", labels=" + labels + ", groupLevelMap=" + groupLevelMap
				+ ", focusTime=" + focusTime + ", role=" + role
				+ ", lastOnlineTime=" + lastOnlineTime + ", groupList="
				+ groupList + ", groupActivityInfoList="
				+ groupActivityInfoList + ", invFrom=" + invFrom
				+ ", actDistance=" + actDistance + ", phone=" + phone
				+ ", hxId=" + hxId + ", currentGroupStatus="
				+ currentGroupStatus + ", index=" + index + "]";
	}

	public List<GroupActivityInfo> getGroupActivityInfoList() {
		return groupActivityInfoList;
	}

	public void setGroupActivityInfoList(
			List<GroupActivityInfo> groupActivityInfoList) {
		this.groupActivityInfoList = groupActivityInfoList;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public String getLocal_rank() {
		return local_rank;
	}

	public void setLocal_rank(String local_rank) {
		this.local_rank = local_rank;
	}

	public String getFriendDistance() {
		return friendDistance;
	}

	public void setFriendDistance(String friendDistance) {
		this.friendDistance = friendDistance;
	}

	public List<GroupInfo> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<GroupInfo> groupList) {
		this.groupList = groupList;
	}

	public String getFocusTime() {
		return focusTime;
	}

	public int getFriendsNum() {
		return friendsNum;
	}

	public int getGroup_num() {
		return group_num;
	}

	public void setGroup_num(int group_num) {
		this.group_num = group_num;
	}

	public void setFriendsNum(int friendsNum) {
		this.friendsNum = friendsNum;
	}

	public void setFocusTime(String focusTime) {
		this.focusTime = focusTime;
	}

	public String getLabels() {
		return labels;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public String getVideo_name() {
		return video_name;
	}

	public void setVideo_name(String video_name) {
		this.video_name = video_name;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getVideo_picture() {
		return video_picture;
	}

	public void setVideo_picture(String video_picture) {
		this.video_picture = video_picture;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public int getFav() {
		return fav;
	}

	public void setFav(int fav) {
		this.fav = fav;
	}

	public String getLastDynamicFilename() {
		return lastDynamicFilename;
	}

	public void setLastDynamicFilename(String lastDynamicFilename) {
		this.lastDynamicFilename = lastDynamicFilename;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getVideoAuth() {
		return videoAuth;
	}

	public void setVideoAuth(int videoAuth) {
		this.videoAuth = videoAuth;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Only writes the field. getAge ignores it and derives the age from birthDay, so calling this
	 * doesn't change what getAge returns.
	 */
	public void setAge(int age) {
		this.age = age;
	}

	public String getVideo_id() {
		return video_id;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	/**
	 * Delegates to getAgeFrombirthDay, which gives 0 when birthDay is empty or not in yyyy-MM-dd
	 * form.
	 */
	public int getAge() {
		return getAgeFrombirthDay();
	}

	/**
	 * Counts whole years between birthDay and now. It subtracts the years, moves the birth date
	 * forward by that many years, and takes one off if that anniversary is still in the future.
	 * Example: born in month 9 of year Y and read in month 3 of year Y+24 gives 24, but the
	 * birthday in Y+24 is still ahead, so the result is 23.
	 */
	private int getAgeFrombirthDay() {
		int age = 0;
		// When StringUtil.isEmpty reports the birthday as empty, no parsing happens and 0 is
		// returned.
		if (!StringUtil.isEmpty(birthDay)) {
			// A new formatter is made on each call, because SimpleDateFormat is not thread-safe
			// and a shared one would need locking.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = sdf.parse(birthDay);
				Calendar now = Calendar.getInstance(Locale.CHINESE);
				int nowYear = now.get(Calendar.YEAR);
				Calendar c = Calendar.getInstance(Locale.CHINESE);
				c.setTimeInMillis(date.getTime());
				age = nowYear - c.get(Calendar.YEAR);
				// Adding the year difference to the parsed date gives this year's birthday at
				// midnight, which the next check compares with the current instant.
				c.add(Calendar.YEAR, age);
				if (c.getTimeInMillis() > now.getTimeInMillis()) {
					age--;
				}
			} catch (ParseException e) {
				// A birthday in another format ends up here, and the age stays 0.
				e.printStackTrace();
			}

		}
		return age;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getLastDynamic() {
		return lastDynamic;
	}

	public void setLastDynamic(String lastDynamic) {
		this.lastDynamic = lastDynamic;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	/**
	 * Filters on read. It collects the names containing default (camera_default names also pass
	 * that test), removes them from fileList itself, and returns that same list; a null list stays
	 * null.
	 */
	public ArrayList<String> getFileList() {
		ArrayList<String> selected = new ArrayList<String>();
		if (fileList != null) {
			for (String file : fileList) {
				if (file.contains("camera_default")
						|| file.contains("default")) {
					selected.add(file);
				}
			}
			// removeAll drops every occurrence of each collected name, so duplicates of a default
			// name all go.
			if (selected != null && selected.size() > 0) {
				fileList.removeAll(selected);
			}

		}
		return fileList;
	}

	/**
	 * Stores the caller's list itself, so the filtering in getFileList also changes that caller's
	 * list.
	 */
	public void setFileList(ArrayList<String> fileList) {
		this.fileList = fileList;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getBackground_img() {
		return background_img;
	}

	public void setBackground_img(String background_img) {
		this.background_img = background_img;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public int getEachotherFav() {
		return eachotherFav;
	}

	public void setEachotherFav(int eachotherFav) {
		this.eachotherFav = eachotherFav;
	}

	public int getIsNewFans() {
		return isNewFans;
	}

	public void setIsNewFans(int isNewFans) {
		this.isNewFans = isNewFans;
	}

	/**
	 * Null maps to NOTVIP through VIPLevel.valueOf(0), while the field itself stays null.
	 */
	public VIPLevel getVipLevel() {
		if (vipLevel == null)
			return VIPLevel.valueOf(VIPLevel.NOTVIP.value());
		return vipLevel;
	}

	public void setVipLevel(VIPLevel vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getFansTime() {
		return fansTime;
	}

	public void setFansTime(String fansTime) {
		this.fansTime = fansTime;
	}

	public HashMap<String, Integer> getGroupLevelMap() {
		return groupLevelMap;
	}

	public void setGroupLevelMap(HashMap<String, Integer> groupLevelMap) {
		this.groupLevelMap = groupLevelMap;
	}

	/**
	 * Returns the stored level for the group id, or 0 when the map is unset or has no such key.
	 */
	public int getGroupLevel(String groupId) {
		// containsKey is checked first, so a group missing from the map gives 0 instead of
		// unboxing a missing value.
		if (groupLevelMap != null && groupLevelMap.containsKey(groupId)) {
			return groupLevelMap.get(groupId);
		}
		return 0;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getInvFrom() {
		return invFrom;
	}

	public void setInvFrom(int invFrom) {
		this.invFrom = invFrom;
	}

	public String getHxId() {
		return hxId;
	}

	public void setHxId(String hxId) {
		this.hxId = hxId;
	}

	public Date getLastOnlineTime() {
		return lastOnlineTime;
	}

	public void setLastOnlineTime(Date lastOnlineTime) {
		this.lastOnlineTime = lastOnlineTime;
	}

	public long getActDistance() {
		return actDistance;
	}

	public void setActDistance(long actDistance) {
		this.actDistance = actDistance;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public GroupCreateStatus getCurrentGroupStatus() {
		return currentGroupStatus;
	}

	public void setCurrentGroupStatus(
			GroupCreateStatus currentGroupCreateStatus) {
		this.currentGroupStatus = currentGroupCreateStatus;
	}
}
