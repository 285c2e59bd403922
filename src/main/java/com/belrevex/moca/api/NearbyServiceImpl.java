/*
 * Fetches nearby people, nearby groups and user profiles, parsing them by hand with org.json or,
 * for the paged lists, with Gson. Each network method calls HttpHelper.request, unwraps the body
 * with HttpHelper.parseResponse, then parses it. Several of them store that unwrapped string in
 * the cache under a uid, a key name and a sub-key, and the cache-only readers
 * getNearbyPeopleByPage, getNearbyGroups and getNearbyUserPage fetch the same string and parse it
 * again. Writers skip empty results, so an empty page never replaces an earlier cached list.
 */
package com.belrevex.moca.api;

import com.google.gson.Gson;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.model.ProfileInfo;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.nearby.FansBoard;
import com.belrevex.moca.model.nearby.NearbyDataSource;
import com.belrevex.moca.model.nearby.NearbyGroup;
import com.belrevex.moca.model.nearby.NearbyGroupList;
import com.belrevex.moca.model.nearby.NearbyPeaple;
import com.belrevex.moca.model.nearby.NearbyUserList;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mixes network calls with reads from an optional cache. The cache is set through
 * setCache, and every cache access is skipped while it is null.
 */
public class NearbyServiceImpl implements NearbyDataSource {
	private CacheKeys cache;

	@Override
	public void setCache(CacheKeys cacheKeys) {
		this.cache=cacheKeys;
		
	}
	/**
	 * Cache-only lookup with sex as the sub-key. Returns null on a miss or without a cache, and
	 * makes no request.
	 */
	@Override
	public List<NearbyPeaple> getNearbyPeopleByPage(String uid, int sex)
			throws MCException {
		String result = null;
		if(cache!=null){
			// The sub-key is sex as a string, so sex 1 reads the entry getNearbyPeopleAt stored
			// under "1".
			result = cache.get(uid, "NEARBYUSER", String.valueOf(sex));
			if(result != null){
				return parseUserList(result);
			}
		}
		return null;
		
	}

	/**
	 * Expects an object whose "list" is an array; a body that is not an object, or lacks that
	 * array, raises JSONException, which is rethrown as MCException(4).
	 */
	private List<NearbyPeaple> parseUserList(String result)
			throws MCException {
		List<NearbyPeaple> userDataList = new ArrayList<NearbyPeaple>();
		try {
			JSONObject jsonobj = new JSONObject(result);
			JSONArray jsary = null;
			if (jsonobj != null)
				jsary = jsonobj.getJSONArray("list");
			if (jsary != null) {
				for (int i = 0, l = jsary.length(); i < l; i++) {
					NearbyPeaple data = parsePeaple(jsary.getJSONObject(i));
					userDataList.add(data);
				}
			}
		} catch (JSONException e) {
			throw new  MCException(4);
		}
		return userDataList;
	}
	/**
	 * Expects a bare top-level array rather than an object with "list"; getNearbyPeopleInArea uses
	 * this form.
	 */
	private List<NearbyPeaple> parseUserArray(String result)
			throws MCException {
		List<NearbyPeaple> userDataList = new ArrayList<NearbyPeaple>();
		try {
			JSONArray jsary = new JSONArray(result);
			if (jsary != null) {
				for (int i = 0, l = jsary.length(); i < l; i++) {
					NearbyPeaple data = parsePeaple(jsary.getJSONObject(i));
					userDataList.add(data);
				}
			}
		} catch (JSONException e) {
			throw new  MCException(4);
		}
		return userDataList;
	}
	/**
	 * Absent fields fall back to optString's empty string or optInt's 0, but sex and is_auth go
	 * through Integer.valueOf, which throws NumberFormatException on a non-numeric value, so those
	 * two must be present and numeric.
	 */
	private NearbyPeaple parsePeaple(JSONObject jsonObject){

		NearbyPeaple data = new NearbyPeaple();
		data.setUid(jsonObject.optString("uid"));
		data.setNickName(jsonObject.optString("nickname"));
		data.setSex(Integer.valueOf(jsonObject.optString("sex")));
		data.setBirthDay(jsonObject.optString("birthday"));
		data.setAvatar(jsonObject.optString("avatar"));
		data.setLastDynamic(jsonObject.optString("last_dynamic"));
		data.setVideoAuth(Integer.valueOf(jsonObject.optString("is_auth")));//是否视频认证
		data.setDistanceStr(jsonObject.optString("distance_str"));
		data.setDistance(jsonObject.optInt("distance"));
		data.setAge(jsonObject.optInt("age"));
		data.setLatitude(jsonObject.optString("lat"));
		data.setLongitude(jsonObject.optString("lng"));
		data.setVipLevel(VIPLevel.valueOf(jsonObject.optInt("level")));
		//活跃度
		data.setActivity(jsonObject.optString("activity"));
		return data;
		
	}
	
	@Override
	public List<NearbyPeaple> getNearbyPeopleAt(String uid,double lat,double lng,int sex,int offset,int limit)
			throws MCException {
		// Coordinates are sent as Java decimal strings, so lat 31.2 goes out as "31.2".
		String result = HttpHelper.request(ApiEndpoints.getNearbyIndexUrl(), new String[]{"uid","lat","lng","sex","offset","limit"}, new String[]{uid,String.valueOf(lat),String.valueOf(lng),String.valueOf(sex),String.valueOf(offset),String.valueOf(limit)}, true);
		result = HttpHelper.parseResponse(result);
		List<NearbyPeaple> userDataList = parseUserList(result);
		// Caching only a non-empty list keeps the last useful page for getNearbyPeopleByPage; the
		// cached value is the unwrapped body, not the parsed list.
		if(userDataList.size() > 0 && cache != null){
			cache.put(uid, "NEARBYUSER", String.valueOf(sex), result);
		}
		return userDataList;
	}
	@Override
	public List<NearbyPeaple> getNearbyPeopleInArea(float maxLatitude, float maxLongitude,
			float minLatitude, float minLongitude, String uid,int status,int sex)
			throws MCException {
		// The uid is sent as loginuid through String.valueOf, so a null uid goes out as "null";
		// results from this map-area query are never cached.
		String result = HttpHelper.request(ApiEndpoints.getNearbyMapUserUrl(), new String[]{"maxlat","maxlng","minlat","minlng","loginuid","status","sex"}, new String[]{String.valueOf(maxLatitude),String.valueOf(maxLongitude),String.valueOf(minLatitude),String.valueOf(minLongitude),String.valueOf(uid),String.valueOf(status),String.valueOf(sex)}, true);
	
			result = HttpHelper.parseResponse(result);
			return parseUserArray(result);

	}
	@Override
	public NearbyPeaple getNearbyPerson(String uid, String myUid, String lat, String lng)
			throws MCException {
		// Sends both the viewed uid and myUid; the cache entry is keyed by the viewed uid with the
		// "OTHERPROFILE" key and an empty sub-key.
		String result = HttpHelper.request(ApiEndpoints.getUserInfoUrl(), new String[]{"uid","my_uid","lat","lng"}, new String[]{uid,myUid,lat,lng}, true);
		result = HttpHelper.parseResponse(result);
		JSONObject jsonobj;
		try {
			jsonobj = new JSONObject(result);
			LogUtil.log("RESULT", "资料："+jsonobj);
			NearbyPeaple data = parseUserProfile(jsonobj);
			// The cache is written only after parseUserProfile returns without throwing.
			if(data!=null&&cache!=null)
				cache.put(uid, "OTHERPROFILE", "", result);
			return data;
		} catch (JSONException e) {
			e.printStackTrace();
			// parseUserProfile uses only opt accessors, so this handler is reached when the body
			// is not a JSON object.
			throw new MCException(4);
		}
	}

	/**
	 * Builds the full profile with opt accessors, so missing scalar fields default to empty
	 * strings or 0.
	 */
	private NearbyPeaple parseUserProfile(JSONObject jsonobj){

		NearbyPeaple userData = new NearbyPeaple();
		userData.setUid(jsonobj.optString("uid"));
		userData.setHxId(jsonobj.optString("hx_id"));
		userData.setVideoAuth(jsonobj.optInt("is_auth"));
		userData.setNickName(jsonobj.optString("nickname"));
		userData.setSex(jsonobj.optInt("sex"));
		userData.setAvatar(jsonobj.optString("avatar"));
		userData.setRegion(jsonobj.optString("region"));
		userData.setSignature(jsonobj.optString("signature"));
		userData.setAge(jsonobj.optInt("age"));
		userData.setBackground_img(jsonobj.optString("background_img"));
		userData.setBirthDay(jsonobj.optString("birthday"));
		userData.setCareer(jsonobj.optString("career"));
		userData.setInterest(jsonobj.optString("hobby"));
		userData.setFav(jsonobj.optInt("fav"));
		userData.setCount(jsonobj.optInt("count"));
		userData.setLastDynamicFilename(jsonobj
				.optString("last_dynamic_file_name"));
		userData.setCity_code(jsonobj.optString("city_code"));// 城市code码
		userData.setLocal_rank(jsonobj.optString("local_rank"));

		userData.setLastLoginTime(jsonobj.optString("last_login_time"));// 最后一次登陆时间
		userData.setLastDynamic(jsonobj.optString("last_dynamic"));// 最新动态描述
		userData.setDynamicType(jsonobj.optInt("dynamic_type"));// 最新动态文件类型
		// Here the profile's "distance" string goes into distanceStr, whereas parsePeaple fills it
		// from "distance_str".
		userData.setDistanceStr(jsonobj.optString("distance"));
		userData.setEachotherFav(jsonobj.optInt("each_fav"));
		// 用户当前等级开通程度
		userData.setVipLevel(VIPLevel.valueOf(jsonobj.optInt("level")));
		//视频相关：缩略图，视频播放地址，文件名称,视频Id
		userData.setVideo_picture(jsonobj.optString("video_picture_url"));
		userData.setVideo_url(jsonobj.optString("video_url"));
		userData.setVideo_name(jsonobj.optString("video_name"));
		userData.setVideo_id(jsonobj.optString("video_id"));
		userData.setLabels(jsonobj.optString("label"));
		//活动总数量、动态总数量、群总数量
		userData.setActivityCount(jsonobj.optInt("activity_count"));
		userData.setDynamicCount(jsonobj.optInt("dynamic_count"));
		userData.setGroupCount(jsonobj.optInt("group_count"));

		// 动态类型列表
		JSONArray tmpArr2 = jsonobj.optJSONArray("dynamic");
		// "dynamic" is optional; file names and file types are two parallel arrays filled at the
		// same index k.
		if (tmpArr2 != null) {
			String[] mDynamicFiles = new String[tmpArr2.length()];
			int[] mDynamicFileType = new int[tmpArr2.length()];
			for (int k = 0, len = tmpArr2.length(); k < len; k++) {
				JSONObject tmpObj = tmpArr2.optJSONObject(k);
				mDynamicFileType[k] = tmpObj.optInt("file_type");
				mDynamicFiles[k] = tmpObj.optString("file_name");
			}
			userData.setDynamicFiles(mDynamicFiles);
			userData.setDynamicFileType(mDynamicFileType);
		}
		// 粉丝榜
		if(jsonobj.has("fans_board")){
			JSONArray fans = jsonobj.optJSONArray("fans_board");
			ArrayList<FansBoard> fans_board = new ArrayList<FansBoard>();
			for (int k = 0; k < fans.length(); k++) {
				JSONObject tmpObj = fans.optJSONObject(k);
				FansBoard fansBoard = new FansBoard();
				fansBoard.setUid(tmpObj.optString("uid"));
				fansBoard.setAvatar(tmpObj.optString("avatar"));
				fansBoard.setIs_auth(tmpObj.optString("is_auth"));
				fans_board.add(fansBoard);
			}
			userData.setFans_board(fans_board);
		}
		// "visitor", "album", "group" and "activity" are read without a null check, so the
		// response must carry each as an array or a NullPointerException follows.
		JSONArray visitor = jsonobj.optJSONArray("visitor");
		// 最近访客，借用ProfileInfo对象装载
		ArrayList<ProfileInfo> visitor_list = new ArrayList<ProfileInfo>();
		for (int k = 0; k < visitor.length(); k++) {
			JSONObject tmpObj = visitor.optJSONObject(k);
			ProfileInfo data = new ProfileInfo();
			data.setUid(tmpObj.optString("uid"));
			data.setNickname(tmpObj.optString("nickname"));
			data.setSex(tmpObj.optInt("sex"));
			data.setBirthday(tmpObj.optString("birthday"));
			data.setAvatar(tmpObj.optString("avatar"));
			data.setLastDynamic(tmpObj.optString("lats_dynamic"));
			data.setIsAuth(tmpObj.optInt("is_auth"));
			data.setDistance(tmpObj.optString("distance"));
			data.setVisitTime(tmpObj.optString("visit_time"));
			data.setLevel(tmpObj.optInt("level"));
			visitor_list.add(data);
		}

		userData.setVisitors(visitor_list);
		// The "address" field is stored as the seat.
		userData.setSeat(jsonobj.optString("address"));
		// 相册列表
		JSONArray tmpArr = jsonobj.optJSONArray("album");
		ArrayList<String> fileList = new ArrayList<String>();
		for (int i = 0; i < tmpArr.length(); i++) {
			fileList.add(tmpArr.optString(i));
		}
		userData.setFileList(fileList);

		JSONArray group = jsonobj.optJSONArray("group");
		ArrayList<GroupInfo> groupList = new ArrayList<GroupInfo>();
		for (int i = 0; i < group.length(); i++) {
			JSONObject tmpObj = group.optJSONObject(i);
			GroupInfo groupinfo = new GroupInfo();
			groupinfo.setGroupID(tmpObj.optString("group_id"));
			groupinfo.setAvatar(tmpObj.optString("avatar"));
			groupinfo.setReplaceNickname(tmpObj.optString("replace_nickname"));
			groupinfo.setRole(tmpObj.optInt("role"));
			groupList.add(groupinfo);
		}
		userData.setGroupList(groupList);

		// 活动列表
		JSONArray act = jsonobj.optJSONArray("activity");
		List<GroupActivityInfo> actList = new ArrayList<GroupActivityInfo>();
		for (int i = 0; i < act.length(); i++) {
			JSONObject tmpObj = act.optJSONObject(i);
			GroupActivityInfo groupActivityinfo = new GroupActivityInfo();
			// The activity name comes from "replace_name".
			groupActivityinfo.setActName(tmpObj.optString("replace_name"));
			groupActivityinfo.setActID(tmpObj.optString("act_id"));
			groupActivityinfo.setAvatar(tmpObj.optString("avatar"));
			groupActivityinfo.setGroupID(tmpObj.optString("group_id"));
			groupActivityinfo.setCreateUid(tmpObj.optString("create_uid"));
			actList.add(groupActivityinfo);

		}
		userData.setGroupActivityInfoList(actList);

		return userData;
	}
	@Override
	public List<NearbyGroup> getGroupsByCategory(ValueHolder isLoad,
			String uid, String groupId) throws MCException {
		List<NearbyGroup> groups = null;
		String rs = HttpHelper.parseResponse(HttpHelper.request(ApiEndpoints.getPartGroupUrl(), new String[]{"uid","group_id"}, new String[]{uid,groupId}, true));
		LogUtil.log("RESULT", "群组："+rs);
		// An empty body returns null before isLoad is touched.
		if(!StringUtil.isNotEmpty(rs)) return null;
		try {
			JSONObject jsonobj = new JSONObject(rs);
			// getInt throws when "is_load" is missing; the handler below then makes the method
			// return null. isLoad is set before the list is parsed, so the caller gets it even
			// when the list is empty.
			int is_load = jsonobj.getInt("is_load");
			if(isLoad!=null){
				isLoad.setValue(is_load);
			}
			String result = jsonobj.optString("list");
			// An empty "list" returns null rather than an empty list.
			if(StringUtil.isEmpty(result))return null;
			JSONArray jsary = new JSONArray(result);
			int length = jsary.length();
			groups = new ArrayList<NearbyGroup>();
			for (int i = 0; i < length; i++) {
				JSONObject job = jsary.optJSONObject(i);
				NearbyGroup group = new NearbyGroup();
				group.setCreate_uid(job.optString("create_uid"));// 创建者uid
				group.setGroup_id(job.optString("group_id"));
				group.setAvatar(job.optString("avatar"));
				group.setNick(job.optString("nickname"));
				group.setIntroduce(job.optString("introduce"));
				group.setCreate_time(job.optString("create_time"));// 创建时间
				group.setNum(job.optInt("num"));
				group.setTotal_num(job.optInt("total_num"));// 总数
				group.setMax_num(job.optInt("max_num"));// 群人数上限
				groups.add(group);
			}
		} catch (JSONException e) {
			// A JSONException can only come before groups is assigned, so the method returns null
			// in that case.
			e.printStackTrace();
		}
		return groups;
	}



	/**
	 * 获取附近的群列表
	 */
	@Override
	public NearbyGroupList getNearbyGroupsAt(String uid, double lat, double lng, int offset,
			int limit, String lastDistance) throws MCException {
		// lastDistance is sent as given, with no conversion.
		String result = HttpHelper.request(ApiEndpoints.getNearGroupsUrl(), new String[]{"uid","lat","lng","offset","limit","last_distance"}, new String[]{uid,String.valueOf(lat),String.valueOf(lng),String.valueOf(offset),String.valueOf(limit),lastDistance}, true);
		result = HttpHelper.parseResponse(result);
		NearbyGroupList nearbyGroupList = parseNearbyGroupList(result);
		// 列表非空时才写入缓存
		if(nearbyGroupList != null && nearbyGroupList.getList() != null && nearbyGroupList.getList().size() > 0 && cache != null){
			cache.put(uid, "NEARBY_GROUP_LIST", null, result); //写入缓存
		}
		return nearbyGroupList;
	}
	
	@Override
	public NearbyGroupList getNearbyGroups(String uid) throws MCException {
		NearbyGroupList nearbyGroupList = null;
		String result = null;
		if(cache!=null){
			result = cache.get(uid, "NEARBY_GROUP_LIST", null); //从缓存获取
			if(result != null){
				nearbyGroupList = parseNearbyGroupList(result); //解析结果
			}
		}
		return nearbyGroupList;
	}
	
	private NearbyGroupList parseNearbyGroupList(String json){
		// A new Gson is built per call; an empty body yields null instead of a parse.
		return StringUtil.isEmpty(json) ? null : new Gson().fromJson(json, NearbyGroupList.class);
	}
	
	
	/**
	 * 获取附近的人
	 */
	@Override
	public NearbyUserList getNearbyUsers(String uid, double lat, double lng, int sex,
			int offset, int limit, String lastDistance, int areaType)
					throws MCException {
		// For example, areaType 3 sends "3", while areaType 1 sends "0".
		int area_type = 0;
		// Only areaType 3 is sent as 3. Every other value sends 0.
		if(areaType == 3){
			area_type = 3;
		}
		String result = HttpHelper.request(ApiEndpoints.getNeighboursUrl(), 
				new String[]{"login_uid","lat","lng","sex","offset","limit","last_distance","area_type"}, 
				new String[]{uid,String.valueOf(lat),String.valueOf(lng),String.valueOf(sex),String.valueOf(offset),String.valueOf(limit),lastDistance,""+area_type}, true);
		result = HttpHelper.parseResponse(result);
		NearbyUserList nearbyUserList = parseNearbyUserList(result);
		if(nearbyUserList != null && nearbyUserList.getList().size() > 0 && cache != null){
			// The sub-key is sex minus one, so sex 2 is stored under "1", while getNearbyUserPage
			// uses its sex argument directly as the sub-key.
			cache.put(uid, "NEARBY_USER_LIST", String.valueOf(sex-1),result);
		}
		return nearbyUserList;
	}
	
	/**
	 * 获取附近的人
	 */
	@Override
	public NearbyUserList getNearbyUserPage(String uid,int sex) throws MCException{
		NearbyUserList nearbyUserList = null;
		String result = null;
		if(cache!=null){
			// The sub-key is the sex value as given, without the minus-one offset applied when
			// writing.
			result = cache.get(uid, "NEARBY_USER_LIST", String.valueOf(sex));
			if(result != null){
				nearbyUserList = parseNearbyUserList(result);
			}
		}
		return nearbyUserList;
	}
	
	/**
	 * 解析附近的人列表
	 */
	private NearbyUserList parseNearbyUserList(String json){
		NearbyUserList nearbyUserList;
		// An empty body gives null; otherwise Gson maps the JSON onto NearbyUserList.
		if(StringUtil.isEmpty(json)){
			LogUtils.log("-------------------getNearbyUserList------------------" + json);
			nearbyUserList = null;
		} else {
			LogUtils.log("------------------sssssssssssssssssssssssss---"+json);
			nearbyUserList = new Gson().fromJson(json, NearbyUserList.class);
		}
		return nearbyUserList;
	}
}
