/*
 * Declares the friend ring calls: timelines and personal dynamic lists, comments and comment
 * details, praise, flowers, notices, and encounter lists based on position. Several reads have a
 * FromCache twin. setTempCache takes the cache keys, and getCacheKey returns a key string for a
 * uid and a show type.
 */
package com.belrevex.moca.model.friendRing;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.nearby.PraiseUserList;
import com.belrevex.moca.model.paodao.GangingBean;
import com.belrevex.moca.model.recommend.RecommentModel;

import java.util.List;

public interface FriendRingRest {

	/**
	 * Here page and size arrive as strings, while getPersonageDynamicList takes an int page.
	 */
	TimeLine getTimeLine(final TimeLine.ShowType type, final String uid, final String data,
			final String page, String size,final String nearby_uid) throws MCException;

	TimeLine getPersonageDynamicList(final ValueHolder holder, TimeLine.ShowType type, String uid, String token, int page) throws MCException;
	
	/**
	 * Both picture checks return a raw List, so callers get unchecked elements and must cast them.
	 */
	@SuppressWarnings("rawtypes")
	List checkMoreFriendRingPic(final String uid);
	
	@SuppressWarnings("rawtypes")
    List checkMoreFriendRingLivePic(final String uid);
	
	void setTempCache(CacheKeys cacheKey);

	/**
	 * getCommentDetailDynamicMore takes the same arguments as this call but returns a
	 * CommentDetaileMore.
	 */
	CommentDetaileDynamic getCommentDetailDynamic(String uid,
			String dynamic_id, String type, int page, String token) throws MCException;

	boolean favFriendRingPic(String uid, String did, int type) throws MCException;

	TLDynamic getDynamic(String uid, String did, String token)throws MCException;

	List<RecommentModel> getFavFriendRingPic(String uid, String did, String type,
			String page, int sex, int activity) throws MCException;

	/**
	 * addNewComment takes these arguments plus a type string; both calls return a
	 * CommentReplayList.
	 */
	CommentReplayList addComment(String uid, String did, String to_uid,
			String content, String time, String token) throws MCException;

	CommentReplayList addNewComment(String uid, String did, String to_uid,
			String content, String time, String token, String type) throws MCException;

	String delDynamicComment(String uid, String did, String cid, String token)throws MCException;

	TimeLine getPersonageDynamicFromCache(final TimeLine.ShowType type, final String uid)throws MCException;

	String getCacheKey(String uid, TimeLine.ShowType type);

	TimeLine getTimeLineFromCache(TimeLine.ShowType type, String uid, String token) throws MCException;

	/**
	 * Shares its argument list with getCommentDetailDynamic, so the same values can feed both
	 * calls.
	 */
	CommentDetaileMore getCommentDetailDynamicMore(String uid,
			String dynamic_id, String type, int page, String token) throws MCException;

	String newAddPraise(String uid, String did, String haschecked, String token) throws MCException;

	NewNotice getNewNoticeCount(String uid, String token) throws MCException;

	/**
	 * The flower amount flower_sum is a string, while type and targetType are ints, and the
	 * dynamic itself is passed along as well.
	 */
	CommentReplayList sendFlower(String give_uid, String content,
			String flower_sum, String token, int type,String uid,int targetType,TLDynamic mTLDynamic) throws MCException;

	/**
	 * Takes a position as doubles plus an int lang, and returns a single GangingBean.
	 */
	GangingBean addGangGingNew(String uid, String token, int lang, double lat,
			double lon) throws MCException;

	String delComment(String cid, String haschecked, String token) throws MCException;

	CommentReplayList addNewCommentCommentDetail(
			String dyid, TLDynamic mTLDynamic, String uid, String to_uid, String content,
			String time, String token) throws MCException;

	List<CommentInfo> getMyCommentFromCache(String uid) throws MCException;

	List<CommentInfo> getMyComment(String uid, int page, int size) throws MCException;

	PraiseUserList getPraiseUser(String token, String uid, String did) throws MCException;

	OGroupInfo getOGroupInfo(final String key, final String cid) throws MCException;
   /**
    * 忽略指定评论
    * @param cid
    * @throws MCException
    */
	String ignoreComment(String cid) throws MCException;

	List<CommentInfo> getNoreadComment(String uid) throws MCException;
	
	List<GangingBean> getGangGingListFromCacheNew(String uid, String token, int type) throws MCException;
	
	/** the same encounter rows as the older board reads them */
	List<GangGingInfoNew> toGangGingInfoList(List<GangingBean> beans) throws MCException;

	/**
	 * is_sex is passed as a string, while the position mlat and mlon is passed as doubles.
	 */
	List<GangingBean> getGangGingListNew(String user_uid, String is_sex, String uid, int page, double mlat,
			double mlon, int size) throws MCException;
	
	/**
	 * Declares no MCException, unlike the network calls around it, so callers see only the boolean
	 * result.
	 */
	boolean favHideGroupActivity(String token, String activityId, int fav) ;

}
