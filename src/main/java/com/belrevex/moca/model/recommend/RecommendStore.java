package com.belrevex.moca.model.recommend;

/**
 * Lookups keyed by user id. Counts and totals come back as long, and the rank as an int.
 */
public interface RecommendStore {
    long countRecommends(String userId,String recommendType,String status);
    long getRecommendTotal(String userId);
    RecommendItem getRecommendItem(String userId);
    int getRecommendRank(String userId,String objectId,String objectType);
}
