package com.belrevex.moca.model.recommend;

/**
 * Lookups keyed by user id. Counts and totals come back as long, and the rank as an int.
 */
public interface RecommendStore {
    long insertRecommend(String userId,String recommendType,String status);
    long deleteRecommend(String userId);
    RecommendItem getRecommendItem(String userId);
    int updateRecommend(String userId,String objectId,String objectType);
}
