/*
 * Declares the recommendation operations: querying a candidate list, grading one or several users,
 * and checking or spending flowers on a video; each can throw MCException.
 */
package com.belrevex.moca.model.recommend;

import com.belrevex.moca.core.MCException;

import java.util.List;

public interface RecommendService {
    /**
     * distance, offset and limit are boxed Integer, so callers may pass null.
     */
    List<RecommentModel> queryRecommendList(String uid, String flags, String lng, String lat, Integer distance, Integer offset, Integer limit, String suppressed) throws MCException;

    boolean gradePhoto(String uid, String toUid, int arcType) throws MCException;

    boolean gradePhotos(String loginUid, List<String> likeList, List<String> dislikeList) throws MCException;

    boolean costVideoFlower(String uid, String videoId) throws MCException;

    String checkVideoFlower(String uid, String videoId) throws MCException;
}
