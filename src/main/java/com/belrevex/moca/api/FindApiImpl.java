/*
 * Fetches discovery data from the server and maps the JSON replies onto model objects. It covers a
 * search by id that yields a Person or a NearbyGroup, pages of identification videos, and the
 * detail of one dynamic. That detail is built as either a TLDynamic or a VideoDetail from the same
 * request and field layout. getIdentificationVideos and getIdentificationVideoList share
 * parseIdentificationVideos and the optional CacheKeys store. A network fetch writes its raw reply
 * under the video id and sex, and the cached read parses that reply again without writing it back.
 * Every JSON failure here is printed and swallowed, so callers get null, an empty list or a partly
 * filled object instead of an exception.
 */
package com.belrevex.moca.api;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.find.FindDataSource;
import com.belrevex.moca.model.find.IdentificationVideo;
import com.belrevex.moca.model.find.UserInfo;
import com.belrevex.moca.model.find.VComment;
import com.belrevex.moca.model.find.VPraise;
import com.belrevex.moca.model.find.VideoDetail;
import com.belrevex.moca.model.friendRing.TLComment;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.friendRing.TLPraise;
import com.belrevex.moca.model.nearby.NearbyGroup;
import com.belrevex.moca.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindApiImpl implements FindDataSource {

	/**
	 * Stays null until setCache is called. Every use in this class checks for null first.
	 */
	private CacheKeys cache;
	
	@Override
	public void setCache(CacheKeys cache) {
		this.cache = cache;
	}

	/**
	 * Returns a Person when the reply has a non-empty uid, else a NearbyGroup when it has a
	 * non-empty group_id, else null. An empty reply or unparseable JSON also gives null, so
	 * callers must check the runtime type.
	 */
	@Override
	public Object searchById(String uid, int id) throws MCException {
		String url = ApiEndpoints.getSearchUrl();
		String s = HttpHelper.postArrays(url, new String[] { "uid", "id" },
				new String[] { uid, String.valueOf(id) }, true);
		Object obj = null;
		if (!StringUtil.isEmpty(s)) {
			try {
				JSONObject json = new JSONObject(s);
				String member_uid = json.optString("uid");
				String memeber_gid = json.optString("group_id");
				// a result with a uid is a person, otherwise one with a group_id is a group
				if (!StringUtil.isEmpty(member_uid)) {
					Person p = new Person();
					// The setters below read with opt accessors, which give 0 or an empty string
					// for missing keys rather than throwing.
					obj = p;
					p.setUid(json.optString("uid"));
					p.setBirthDay(json.optString("birthday"));
					p.setSex(json.optInt("sex"));
					p.setVipLevel(VIPLevel.valueOf(json.optInt("level")));
					p.setVideoAuth(json.optInt("is_auth"));
					p.setNickName(json.optString("nickname"));
					p.setAvatar(json.optString("avatar"));
					p.setLastDynamic(json.optString("last_dynamic"));
					p.setEachotherFav(json.optInt("each_fav"));
				} else if (!StringUtil.isEmpty(memeber_gid)) {
					NearbyGroup g = new NearbyGroup();
					obj = g;
					g.setGroup_id(json.optString("group_id"));
					g.setAvatar(json.optString("avatar"));
					g.setNick(json.optString("nickname"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	 * hasMore from the reply is stored into valueHolder when one is given. An empty reply returns
	 * null, not an empty list.
	 */
	@Override
	public List<IdentificationVideo> getIdentificationVideos(ValueHolder valueHolder,String videoId, int sex) throws MCException {
		List<IdentificationVideo> videos = null;
		String url = ApiEndpoints.getVideoListUrl();
		String res = HttpHelper.postArrays(url, new String[] { "video_id","sex"},
				new String[] { videoId, String.valueOf(sex)}, true);
		LogUtil.error("RESULT", "视频认证" + res);
		if (!StringUtil.isEmpty(res)) {
			// videoId and sex fill the uid and offset slots, so the cache entry is keyed by video
			// id and sex, the same key getIdentificationVideoList reads.
			videos = parseIdentificationVideos(valueHolder,videoId, sex, res,false);
		}
		return videos;
	}

	/**
	 * Builds one IdentificationVideo per element of the list field. On a JSON error it prints the
	 * trace and returns whatever was added so far. isCache is true when res came from the cache.
	 */
	private List<IdentificationVideo> parseIdentificationVideos(ValueHolder valueHolder,String uid,int offset,String res,boolean isCache) {
		List<IdentificationVideo> videos = new ArrayList<IdentificationVideo>();
		try {
			JSONObject j = new JSONObject(res);
			// getString and getInt throw when list or hasMore is missing, which lands in the
			// catch. Because list is read first, a missing list also leaves valueHolder untouched.
			String listString = j.getString("list");
			int hasMore = j.getInt("hasMore");
			if(valueHolder!=null){
				valueHolder.setValue(hasMore);
			}
			// An empty list returns here, before the caching step, so empty pages are never
			// stored.
			if (StringUtil.isEmpty(listString)) {
				return videos;
			}
			JSONArray jsonArray = new JSONArray(listString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				IdentificationVideo tv = new IdentificationVideo();
				tv.setVideo_id(json.optString("video_id"));
				tv.setAvatar(json.optString("avatar"));
				tv.setNickName(json.optString("nickname"));
				tv.setCommentNum(json.optString("comment_num"));
				tv.setUid(json.optString("uid"));
				tv.setContent(json.optString("content"));

				videos.add(tv);
			}
			// responses read from the cache are not written back
			if(!isCache&&videos.size()>0&&cache!=null){
				// The raw reply is stored rather than the parsed list, so the cached read goes
				// back through this same parser.
				cache.putCacheValue(uid, "IDENTIFICATION_LIST", String.valueOf(offset), res);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videos;
	}

	/**
	 * Reads only the cache and returns null when no cache is set or nothing is stored for videoId
	 * and sex. hasMore is dropped because no ValueHolder is passed.
	 */
	@Override
	public List<IdentificationVideo> getIdentificationVideoList(String videoId,
			int sex) throws MCException {
		List<IdentificationVideo> videos = null;
		if(cache!=null){
			String response = cache.getCacheValue(videoId, "IDENTIFICATION_LIST", String.valueOf(sex));
			if(response!=null){
				videos = parseIdentificationVideos(null,videoId, sex, response,true);
			}
		}
		return videos;
	}

	/**
	 * Posts login_uid, did and type and builds a TLDynamic. It returns null for an empty reply, an
	 * empty or missing dynamic field, or JSON that fails before the object exists. A failure
	 * later, in user_info, praise or comment, is swallowed and the partly filled object is
	 * returned.
	 */
	@Override
	public TLDynamic getDynamicDetail(String loginUid, String did, int type)
			throws MCException {
		String url = ApiEndpoints.getDynamicDetailUrl();
		String response = HttpHelper.postArrays(url, new String[] { "login_uid","did", "type"},
				new String[] { loginUid,did, String.valueOf(type)}, true);
		LogUtil.info("RESULT",response);
		TLDynamic dy = null;
		if (StringUtil.isEmpty(response)) {
			return dy;
		}

		try {
			JSONObject json = new JSONObject(response);
			// getString throws when dynamic is absent; the catch then leaves dy null, so null is
			// returned.
			String dynamicData = json.getString("dynamic");
			if(StringUtil.isEmpty(dynamicData)){
				return dy;
			}
			// Nested values are fetched with optString and parsed again, which works whether the
			// server sends nested JSON or JSON text.
			JSONObject dyJ = new JSONObject(dynamicData);
			dy = new TLDynamic();
			dy.setUid(dyJ.optString("uid"));
			dy.setSex(dyJ.optInt("sex"));
			dy.setExamine(dyJ.optString("examine"));
			dy.setOperating_time(dyJ.optString("operating_time"));
			dy.setVideo_time(dyJ.optString("video_time"));
			dy.setDid(dyJ.optString("did"));
			dy.setType(dyJ.optInt("type"));
			dy.setFile_name(dyJ.optString("file_name"));
			dy.setReport_num(dyJ.optInt("report_num"));
			dy.setIs_deleted(dyJ.optInt("is_deleted"));
			dy.setSend_time(dyJ.optString("send_time"));

			dy.setVideo_url(dyJ.optString("video_url"));
			
			String userInfo = dyJ.optString("user_info");
			if(!StringUtil.isEmpty(userInfo)){
				JSONObject userObj = new JSONObject(userInfo);
				UserInfo user = new UserInfo();
				user.setUid(userObj.optString("uid"));
				user.setBirthday(userObj.optString("birthday"));
				user.setSex(userObj.optInt("sex"));
				user.setLevel(userObj.optInt("level"));
				user.setIs_auth(userObj.optInt("is_auth"));
				user.setAvatar(userObj.optString("avatar"));
				user.setNickname(userObj.optString("nickname"));
				user.setCity(userObj.optString("city"));
				dy.setUser_info(user);
			}
			

			String praiseData = dyJ.optString("praise");
			// The praise list is set only when praise is non-empty; otherwise the TLDynamic's
			// praise list is left unset.
			if (!StringUtil.isEmpty(praiseData)) {
				List<TLPraise> pList = new ArrayList<TLPraise>();
				JSONArray jsonArray = new JSONArray(praiseData);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json2 = jsonArray.optJSONObject(i);
					TLPraise p = new TLPraise();

					p.setAvatar(json2.optString("avatar"));
					p.setNickName(json2.optString("nickname"));
					p.setUid(json2.optString("uid"));
					
					pList.add(p);
				}
				dy.setPraiseList(pList);
			}

			// comments come as an array of comment threads
			String commentData = dyJ.optString("comment");
			LogUtil.info("RESULT",  "commentData:" + commentData);
			if (!StringUtil.isEmpty(commentData)) {
				List<List<TLComment>> commentList = new ArrayList<List<TLComment>>();
				JSONArray jsonArray = new JSONArray(commentData);
				// Each outer element is one inner array; for [[a,b],[c]] the result is two lists
				// holding two and one comments, in server order.
				for (int i = 0; i < jsonArray.length(); i++) {
					List<TLComment> cList = new ArrayList<TLComment>();
					JSONArray jsonArray2 = jsonArray.optJSONArray(i);
					for (int j = 0; j < jsonArray2.length(); j++) {
						JSONObject json2 = jsonArray2.optJSONObject(j);
						TLComment c = new TLComment();
						
						c.setGiftid(json2.optInt("giftid"));
						c.setUid(json2.optString("uid"));
						c.setToUid(json2.optString("to_uid"));
						c.setGiftStatus(json2.optInt("giftstatus"));
						c.setIs_auth(json2.optInt("is_auth"));
						c.setNickname(json2.optString("nickname"));
						c.setDid(json2.optString("did"));
						c.setToNickName(json2.optString("to_nickname"));
						c.setAvatar(json2.optString("avatar"));
						c.setContent(json2.optString("content"));
						// id stays a string here, while getVideoDetail reads it as an int.
						c.setId(json2.optString("id"));
						c.setNumber(json2.optInt("num"));
						c.setLevel(json2.optInt("level"));
						c.setColor(json2.optInt("color"));
						c.setCreate_time(json2.optString("create_time"));
						
						cList.add(c);
					}
					commentList.add(cList);
				}
				dy.setComment(commentList);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dy;
	}
	
	/**
	 * Sends the same request as getDynamicDetail and reads the same fields, but into VideoDetail,
	 * VPraise and VComment. The same null and partial-result rules apply, so a change to the reply
	 * layout has to be made in both methods.
	 */
	public VideoDetail getVideoDetail(String loginUid, String did, int type)
			throws MCException {
		String url = ApiEndpoints.getDynamicDetailUrl();
		String response = HttpHelper.postArrays(url, new String[] { "login_uid","did", "type"},
				new String[] { loginUid,did, String.valueOf(type)}, true);
		LogUtil.info("RESULT",response);

		VideoDetail vd = null;
		if (StringUtil.isEmpty(response)) {
			return vd;
		}

		try {
			JSONObject json = new JSONObject(response);
			String dynamicData = json.getString("dynamic");
			if(StringUtil.isEmpty(dynamicData)){
				return vd;
			}
			JSONObject vdj = new JSONObject(dynamicData);
			vd = new VideoDetail();
			vd.setUid(vdj.optString("uid"));
			vd.setSex(vdj.optInt("sex"));
			vd.setExamine(vdj.optString("examine"));
			vd.setOperating_time(vdj.optString("operating_time"));
			vd.setVideo_time(vdj.optString("video_time"));
			vd.setDid(vdj.optString("did"));
			vd.setType(vdj.optInt("type"));
			vd.setFile_name(vdj.optString("file_name"));
			vd.setReport_num(vdj.optInt("report_num"));
			vd.setIs_deleted(vdj.optInt("is_deleted"));
			vd.setSend_time(vdj.optString("send_time"));

			vd.setVideo_url(vdj.optString("video_url"));
			
			String userInfo = vdj.optString("user_info");
			if(!StringUtil.isEmpty(userInfo)){
				JSONObject userObj = new JSONObject(userInfo);
				UserInfo user = new UserInfo();
				user.setUid(userObj.optString("uid"));
				user.setBirthday(userObj.optString("birthday"));
				user.setSex(userObj.optInt("sex"));
				user.setLevel(userObj.optInt("level"));
				user.setIs_auth(userObj.optInt("is_auth"));
				user.setAvatar(userObj.optString("avatar"));
				user.setNickname(userObj.optString("nickname"));
				user.setCity(userObj.optString("city"));
				vd.setUser_info(user);
			}
			

			String praiseData = vdj.optString("praise");
			// As with TLDynamic, an absent praise field leaves the praise list unset.
			if (!StringUtil.isEmpty(praiseData)) {
				List<VPraise> pList = new ArrayList<VPraise>();
				JSONArray jsonArray = new JSONArray(praiseData);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json2 = jsonArray.optJSONObject(i);
					VPraise p = new VPraise();

					p.setAvatar(json2.optString("avatar"));
					p.setNickname(json2.optString("nickname"));
					p.setUid(json2.optString("uid"));
					
					pList.add(p);
				}
				vd.setPraise(pList);
			}

			// comments come as an array of comment threads
			String commentData = vdj.optString("comment");
			LogUtil.info("RESULT",  "commentData:" + commentData);
			if (!StringUtil.isEmpty(commentData)) {
				List<List<VComment>> commentList = new ArrayList<List<VComment>>();
				JSONArray jsonArray = new JSONArray(commentData);
				// One VComment list is built per inner array, keeping the thread grouping.
				for (int i = 0; i < jsonArray.length(); i++) {
					List<VComment> cList = new ArrayList<VComment>();
					JSONArray jsonArray2 = jsonArray.optJSONArray(i);
					for (int j = 0; j < jsonArray2.length(); j++) {
						JSONObject json2 = jsonArray2.optJSONObject(j);
						VComment c = new VComment();
						
						c.setGiftid(json2.optInt("giftid"));
						c.setUid(json2.optString("uid"));
						c.setTo_uid(json2.optString("to_uid"));
						c.setGiftstatus(json2.optInt("giftstatus"));
						c.setIs_auth(json2.optInt("is_auth"));
						c.setNickname(json2.optString("nickname"));
						c.setDid(json2.optString("did"));
						c.setTo_nickname(json2.optString("to_nickname"));
						c.setAvatar(json2.optString("avatar"));
						c.setContent(json2.optString("content"));
						// optInt turns a missing or non-numeric id into 0.
						c.setId(json2.optInt("id"));
						c.setNum(json2.optInt("num"));
						c.setLevel(json2.optInt("level"));
						c.setColor(json2.optInt("color"));
						c.setCreate_time(json2.optString("create_time"));
						
						cList.add(c);
					}
					commentList.add(cList);
				}
				vd.setComment(commentList);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return vd;
	}


	
}
