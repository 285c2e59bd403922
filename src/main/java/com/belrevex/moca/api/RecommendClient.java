/*
 * Fetches recommended users with their videos and photo albums, and posts grades and video flower
 * actions to the server. Each call sends parallel name and value arrays through
 * HttpHelper.postArrays to an ApiEndpoints URL and URL-decodes the reply. The list query parses a
 * top-level JSON array into RecommentModel objects. The grade and cost calls only test whether a
 * reply came back, and checkVideoFlower hands back the raw text.
 */
package com.belrevex.moca.api;

import com.google.gson.Gson;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.model.recommend.RecommendService;
import com.belrevex.moca.model.recommend.RecommentModel;
import com.belrevex.moca.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频推荐接口
 */
public class RecommendClient implements RecommendService {

	/**
	 * 查询推荐视频列表
	 * 
	 * @return 返回视频列表
	 * @param flags
	 *            标志
	 * @param offset
	 *            偏移量
	 * @param limit
	 *            每页数量
	 * @param suppressed
	 *            suppressed 参数
	 * @param uid
	 *            用户id
	 * @param lng
	 *            经度
	 * @param lat
	 *            纬度
	 * @param distance
	 *            距离
	 * @throws MCException
	 */
	@Override
	public List<RecommentModel> queryRecommendList(String uid, String flags, String lng, String lat, Integer distance,
			Integer offset, Integer limit, String suppressed) throws MCException {

		String url = ApiEndpoints.getFindNeighborsPhotoUrl();
		// String.valueOf on an Integer uses the Object overload, so a null distance, offset or
		// limit is sent as the text null. An offset of 20 and a limit of 10 are sent as 20 and 10.
		String result = HttpHelper.urlDecode(HttpHelper.postArrays(url, new String[] { "login_uid", "flags", "lng",
				"lat", "distance", "offset", "limit", "suppressed" },
				new String[] { uid, flags, lng, lat, String.valueOf(distance), String.valueOf(offset),
						String.valueOf(limit), suppressed }, true));

		List<RecommentModel> ret = new ArrayList<RecommentModel>();
		// An empty reply yields an empty list rather than null.
		if (!StringUtil.isEmpty(result)) {
			ret = parseRecommendations(result);
		}
		return ret;
	}

	private List<RecommentModel> parseRecommendations(String result) throws MCException {
		List<RecommentModel> ret = new ArrayList<RecommentModel>();
		try {
			// The reply must be a JSON array whose elements are all objects. Any other shape ends
			// in MCException code 4, and no partial list is returned.
			JSONArray objs = new JSONArray(result);
			if (objs != null) {
				for (int i = 0; i < objs.length(); i++) {
					JSONObject obj = objs.getJSONObject(i);
					RecommentModel rm = parseRecommendation(obj);
					ret.add(rm);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
		return ret;
	}

	private RecommentModel parseRecommendation(JSONObject obj) {
		RecommentModel ret = new RecommentModel();
		ret.setUid(obj.optString("uid"));
		ret.setNick(obj.optString("nick"));
		ret.setIntroduce(obj.optString("introduce"));
		ret.setBirthday(obj.optString("birthday"));
		ret.setAvatar(obj.optString("avatar"));
		ret.setHxId(obj.optString("hxId"));
		ret.setVideoId(obj.optString("videoId"));
		ret.setVideo(obj.optString("video"));
		List<String> photoAlbum = new ArrayList<String>();
		try {
			// album is read as text and parsed again, which works because optString returns a
			// nested array as its JSON text. A missing album gives an empty string, which fails to
			// parse; the error is printed and the album stays empty, but the record is still
			// built.
			JSONArray arrayPhotoAlbum = new JSONArray(obj.optString("album"));
			if (arrayPhotoAlbum != null) {
				for (int i = 0; i < arrayPhotoAlbum.length(); i++) {
					photoAlbum.add((String) arrayPhotoAlbum.get(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ret.setAlbum(photoAlbum);
		ret.setFlags(obj.optString("flags"));

		ret.setCity(obj.optString("city"));
		ret.setLat(obj.optString("lat"));
		ret.setLng(obj.optString("lng"));

		ret.setTime(obj.optString("time"));

		return ret;
	}

	/**
	 * 检查是否给此人推荐过
	 * 
	 * @param uid
	 *            用户id
	 * @param toUid
	 *            对方的用户id
	 * @param arcType
	 *            类型
	 * @return 是否有返回结果
	 * @throws MCException
	 */

	@Override
	public boolean gradePhoto(String uid, String toUid, int arcType) throws MCException {
		String result = null;
		String url = ApiEndpoints.getGradePhotoUrl();
		result = HttpHelper.urlDecode(HttpHelper.postArrays(url, new String[] { "login_uid", "to_uid", "arc_type" },
				new String[] { uid, toUid, String.valueOf(arcType) }, true));
		// Success means only that the decoded reply is non-null; its content is not checked.
		return result != null;
	}

	/**
	 * 将推荐的结果批量进行上报
	 * 
	 * @throws MCException
	 */

	@Override
	public boolean gradePhotos(String loginUid, List<String> likeList, List<String> dislikeList) throws MCException {
		String result = null;
		String url = ApiEndpoints.getGradePhotosUrl();
		result = HttpHelper.urlDecode(HttpHelper.postArrays(url, new String[] { "login_uid", "like", "dislike" },
				new String[] { loginUid, serializeList(likeList), serializeList(dislikeList) }, true));
		return result != null;
	}

	private String serializeList(List<String> list) {
		Gson gson = new Gson();
		return gson.toJson(list);
	}

	/**
	 * 判断是否已经推荐
	 * 
	 * @param uid
	 *            用户id
	 * @param videoId
	 *            视频的id
	 * @return 是否有返回结果
	 * @throws MCException
	 */
	@Override
	public boolean costVideoFlower(String uid, String videoId) throws MCException {
		String result = null;
		String url = ApiEndpoints.getVideoCostFlowerUrl();
		result = HttpHelper.urlDecode(HttpHelper.postArrays(url, new String[] { "uid", "videoid" }, new String[] {
				uid, videoId }, true));
		// As with gradePhoto, the body of the reply is not inspected.
		return result != null;
	}

	/**
	 * 获取推荐理由
	 * 
	 * @param uid
	 *            用户id
	 * @param videoId
	 *            视频的id
	 * @throws MCException
	 */
	@Override
	public String checkVideoFlower(String uid, String videoId) throws MCException {
		String result = null;
		String url = ApiEndpoints.getVideoCheckFlowerUrl();
		result = HttpHelper.urlDecode(HttpHelper.postArrays(url, new String[] { "uid", "videoid" }, new String[] {
				uid, videoId }, true));
		// Returned as decoded text for the caller to interpret.
		return result;
	}
}
