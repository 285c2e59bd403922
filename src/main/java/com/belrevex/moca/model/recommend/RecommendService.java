package com.belrevex.moca.model.recommend;

import com.belrevex.moca.core.MCException;

import java.util.List;

public interface RecommendService {
    List<RecommentModel> queryRecommendList(String uid, String flags, String lng, String lat, Integer distance, Integer offset, Integer limit, String suppressed) throws MCException;

    boolean checkRecommendStatus(String uid, String to_uid, int arc_type) throws MCException;

    boolean batchRecommend(String loginUid, List<String> likeList, List<String> dislikeList) throws MCException;

    boolean isRecommended(String uid, String videoId) throws MCException;

    String getRecommendReason(String uid, String videoId) throws MCException;
}
