package com.belrevex.moca.model.recommend;

import com.belrevex.moca.core.MCException;

import java.util.List;

/**
 * recommendType is an int in recommendUser but a String in the other methods, so callers must
 * convert between the two forms.
 */
public interface RecommendService {
    List<RecommentModel> queryRecommendList(String payloadUid, String context, String batchId, String recommendType, Integer recommendFlag, Integer orderColumn, Integer orderDir, String sessionId) throws MCException;

    boolean batchRecommend(String payloadUid, List<String> targetUids, List<String> recommendTypes) throws MCException;

    boolean recommendUser(String payloadUid, String targetUid, int recommendType) throws MCException;

    String getRecommendReason(String targetUid, String recommendType) throws MCException;

    boolean isRecommended(String payloadUid, String targetUid) throws MCException;
}
