/*
 * Keeps per-uid likes and dislikes as Strings, with insert, delete, read and update keyed by uid.
 */
package com.belrevex.moca.model.recommend;

public interface RecommendStore {
    long insertRecommend(String uid,String likes,String dislikes);
    long deleteRecommend(String uid);
    RecommendItem getRecommendItem(String uid);
    int updateRecommend(String uid,String likes,String dislikes);
}
