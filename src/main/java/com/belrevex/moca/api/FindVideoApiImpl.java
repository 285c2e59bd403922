/*
 * Loads the find-video feed from the server and keeps its first page in a CacheKeys store.
 * getFindVideos posts offset, city, sex and did, URL-decodes the reply and parses it as a JSON
 * array. It then caches the raw text under a city-and-sex key, and getCachedFindVideos parses that
 * same text back. addPlay posts an md5 and returns the decoded reply unparsed.
 */
package com.belrevex.moca.api;

import android.text.TextUtils;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.findvideo.FindVideo;
import com.belrevex.moca.model.findvideo.FindVideoApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindVideoApiImpl implements FindVideoApi {
	
	/**
	 * Used without a null check. setCache must run before getCachedFindVideos and before
	 * getFindVideos with offset 0.
	 */
	private CacheKeys cache;
	
	@Override
	public void setCache(CacheKeys cache) {
		this.cache = cache;
	}

	@Override
	public List<FindVideo> getFindVideos(int offset,String city,int sex,String did) throws MCException {
		String url = ApiEndpoints.getFindIndexUrl();
		String response = HttpHelper.postArrays(url, new String[]{"offset","city","sex","did"},
				new String[]{offset+"",city,sex+"",did}, true);
		response = HttpHelper.urlDecode(response);
		// A reply that is not a JSON array throws MCException with code 4 here, before anything is
		// cached.
		List<FindVideo> list = parseFindVideos(response);
		// only the first page is cached
		if(list!=null && list.size()>0 && offset==0){
			// The decoded reply is stored under an empty first key, so an empty first page leaves
			// the previous entry in place.
			cache.putCacheValue("", "FINDVIDEO", buildCacheKey(city,sex), response);
		}
		return list;
	}

	@Override
	public List<FindVideo> getCachedFindVideos(String city, int sex)
			throws MCException {
		String response = cache.getCacheValue("", "FINDVIDEO", buildCacheKey(city,sex));
		// A missing entry gives null, while a stored empty array gives an empty list.
		if(TextUtils.isEmpty(response)){
			return null;
		}
		return parseFindVideos(response);
	}

	@Override
	public String addPlay(String md5) throws MCException {
		String url = ApiEndpoints.getAddPlayUrl();
		String response = HttpHelper.postArrays(url, new String[]{"md5"},
				new String[]{md5}, true);
		return HttpHelper.urlDecode(response);
	}

	private String buildCacheKey(String city,int sex){
		// For city "X" and sex 1 the key is "X_1"; a null city is concatenated as "null".
		return city + "_" + sex;
	}
	
	private List<FindVideo> parseFindVideos(String response) throws MCException{
		List<FindVideo> list = new ArrayList<FindVideo>();
		try {
			JSONArray array = new JSONArray(response);
			if(array!=null){
				for(int i=0;i<array.length();i++){
					// getJSONObject throws for an element that is not an object, which fails the
					// whole page with code 4.
					list.add(parseFindVideo(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
		
		return list;
	}
	
	private FindVideo parseFindVideo(JSONObject object){
		String[] array;
		FindVideo findVideo = new FindVideo();
		findVideo.setUid(object.optString("uid"));
		findVideo.setCount(object.optInt("count"));
		findVideo.setAvatar(object.optString("avatar"));
		findVideo.setContent(object.optString("content"));
		findVideo.setDid(object.optString("did"));
		findVideo.setTime(object.optString("time"));
		findVideo.setFocus(object.optInt("focus"));
		// "video" holds the video and its preview image, comma separated
		String str = object.optString("video");
		if(str!=null){
			array = str.split(",");
			// For "v.mp4,v.jpg" the video is "v.mp4" and the image "v.jpg". Fewer than two parts,
			// as with an empty value, leaves both unset, and any later parts are ignored.
			if(array!=null && array.length>=2){
				findVideo.setVideo(array[0]);
				findVideo.setVideoImage(array[1]);
			}
		}
		return findVideo;
	}

	

	

}
