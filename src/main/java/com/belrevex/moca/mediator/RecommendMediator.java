/*
 * Forwards recommendation queries, photo grading and video flower calls to the RecommendService.
 * It also keeps a per-user local record in RecommendStore for batch grades the service did not
 * accept. gradePhotos calls the service first; when that returns false, mergeRecommend appends the
 * nicknames and avatars to that user's record, creating the record if needed. The record stores
 * both lists as Gson JSON arrays.
 */
package com.belrevex.moca.mediator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.recommend.RecommendItem;
import com.belrevex.moca.model.recommend.RecommendService;
import com.belrevex.moca.model.recommend.RecommendStore;
import com.belrevex.moca.model.recommend.RecommentModel;

import java.util.ArrayList;
import java.util.List;

public class RecommendMediator {

	private RecommendService recommendRest;
	private RecommendStore recommendDao;
	
	/**
	 * Used by mergeRecommend to read and write the JSON list columns.
	 */
	Gson gson = new Gson();
	
	public RecommendMediator(RecommendService recommendRest, RecommendStore dao) {
	    super();
	    this.recommendRest = recommendRest;
	    this.recommendDao = dao;
    }
	
	public List<RecommentModel> getRecommends(String uid, String flags, String lng,
            String lat, Integer distance, Integer offset, Integer limit, String suppressed)
            throws MCException {
		return recommendRest.queryRecommendList(uid, flags, lng, lat, distance, offset, limit, suppressed);
	}
	
	public boolean gradePhoto(String uid, String toUid, int arcType) throws MCException{
		return recommendRest.gradePhoto(uid, toUid, arcType);
	}
	
	/**
	 * Names are saved locally only when the batch call returns false. If gradePhotos throws
	 * MCException, nothing is saved.
	 */
	public boolean gradePhotos(String myUid, List<String> nickNames, List<String> avatars)
			throws MCException {
		boolean success = recommendRest.gradePhotos(myUid, nickNames,
				avatars);
		if(!success) { // 推荐失败则保存
			mergeRecommend(myUid, nickNames, avatars);
		}
		return success;
	}
	
	/**
	 * 将推荐列表与本地缓存的列表合并
	 * @param uid
	 * @param nickNames
	 * @param avatars
	 */
	public void mergeRecommend(String uid, List<String> nickNames, List<String> avatars) {
		// Nicknames live in the record's likes column and avatars in its dislikes column. Lists
		// are appended without removing duplicates: a stored likes ["a"] merged with ["a","b"] is
		// written back as ["a","a","b"]. With no record, the given lists are inserted as they are.
		RecommendItem recommend = getRecommendRecord(uid);
		List<String> savedNickNames = new ArrayList<String>();
		List<String> savedAvatars = new ArrayList<String>();
		if(recommend != null) {
			//合并昵称和头像
			savedNickNames = gson.fromJson(recommend.getLikes(), 
					new TypeToken<List<String>>(){}.getType());
			savedAvatars = gson.fromJson(recommend.getDislikes(), 
					new TypeToken<List<String>>(){}.getType());
			savedNickNames.addAll(nickNames);
			savedAvatars.addAll(avatars);
			
			//更新数据库
			updateRecommend(uid, gson.toJson(savedNickNames), gson.toJson(savedAvatars));
		} else { //无记录直接保存
			saveRecommend(uid, gson.toJson(nickNames), gson.toJson(avatars));
		}
		
	}
	
	private long saveRecommend(String uid, String likes, String dislikes) {
		return recommendDao.insertRecommend(uid, likes, dislikes);
	}
	
	public long deleteRecommendRecord(String uid) {
		return recommendDao.deleteRecommend(uid);
	}
	
	public RecommendItem getRecommendRecord(String uid) {
		return recommendDao.getRecommendItem(uid);
	}
	
	private int updateRecommend(String uid, String likes, String dislikes) {
		return recommendDao.updateRecommend(uid, likes, dislikes);
	}
	
	public boolean costVideoFlower(String uid, String videoId)
			throws MCException {
		return recommendRest.costVideoFlower(uid, videoId);
	}
	
	public String checkVideoFlower(String uid, String videoId)
			throws MCException {
		return recommendRest.checkVideoFlower(uid, videoId);
	}
}
