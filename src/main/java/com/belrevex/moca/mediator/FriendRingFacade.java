/*
 * Forwards friend-ring requests to a FriendRingRest and adds some local behaviour around a few of
 * them. The constructor gives the REST layer the same CacheKeys instance that the cache-time
 * getters here read, so those times come from the store that layer works with. Two optional
 * listeners are set after construction. The state listener is told when the newest ring item
 * changes or comment lists are fetched. The flower listener receives the last comment of a comment
 * notice. addComment and addNewComment pass their text through EmojiMap.replaceEmojiKeys before
 * sending.
 */
package com.belrevex.moca.mediator;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.emoji.EmojiMap;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.flower.CommentFlowerListener;
import com.belrevex.moca.model.friendRing.CommentDetaileDynamic;
import com.belrevex.moca.model.friendRing.CommentDetaileMore;
import com.belrevex.moca.model.friendRing.CommentInfo;
import com.belrevex.moca.model.friendRing.CommentReplayList;
import com.belrevex.moca.model.friendRing.FriendRingRest;
import com.belrevex.moca.model.friendRing.GangGingInfoNew;
import com.belrevex.moca.model.friendRing.NewNotice;
import com.belrevex.moca.model.friendRing.OGroupInfo;
import com.belrevex.moca.model.friendRing.OnFriendRingStateChanged;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.friendRing.TimeLine;
import com.belrevex.moca.model.friendRing.TimeLine.ShowType;
import com.belrevex.moca.model.nearby.PraiseUserList;
import com.belrevex.moca.model.paodao.GangingBean;
import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.model.prefs.PrefStore;
import com.belrevex.moca.model.recommend.RecommentModel;

import java.util.Date;
import java.util.List;

public class FriendRingFacade {
	public static String NEW_NOTICE_ACTION="com.belrevex.moca.NEW_NOTICE_AVAILABLE";
	public static String DEL_NOTICE_ACTION="com.belrevex.moca.DEL_NOTICE_AVAILABLE";
	/**
	 * Receives the last comment of a positive comment notice in getNewNoticeCount. That call uses
	 * it without a null check, so it must be set before any notice count is fetched.
	 */
	private CommentFlowerListener flowerListener;
	/**
	 * Optional: every place that notifies it checks for null first.
	 */
	private OnFriendRingStateChanged stateListener;
	private FriendRingRest friendRingRest;
	private PrefStore preferences;
	private CacheKeys cache;
	
	/**
	 * The cache is handed to the REST layer before any request can run, so its reads and the
	 * cache-time getters below share one store.
	 */
	public FriendRingFacade(FriendRingRest rest, CacheKeys cache, PrefStore prefs) {
		this.friendRingRest = rest;
		this.friendRingRest.setTempCache(cache);
		this.cache = cache;
		
		this.preferences = prefs;
		
		this.friendRingRest.setTempCache(cache);
	}
	
	public void setFlowerListener(CommentFlowerListener listener) {
		this.flowerListener = listener;
	}
	
	public void setStateListener(OnFriendRingStateChanged listener) {
		this.stateListener = listener;
	}
	
	public Date getFriendRingCacheTime(ShowType type, String uid, String commentId) {
		// The key is built by the REST layer's getCacheKey from the comment id and show type
		// rather than here, so it follows that layer's own key scheme. The fixed group name is
		// "FRIEDRING".
		return cache.getCacheTime(uid, "FRIEDRING", friendRingRest.getCacheKey(commentId, type));
	}
	
	public Date getGangGingCacheTime(String uid, int radius) {
		// The radius becomes the key text, so each radius has its own cache time; for example, 500
		// looks up "500".
		return cache.getCacheTime(uid, "GANGGING_NEW", String.valueOf(radius));
	}
	
	public Date getPersonageDynamicCacheTime(ShowType type, String uid) {
		// Only OTHERS maps to "others". SELF, RINGS, any other type and null all read the "self"
		// entry.
		String postfix = "self";
		if (type == ShowType.OTHERS) {
			postfix = "others";
		} else if (type == ShowType.SELF) {
			postfix = "self";
		}
		
		return cache.getCacheTime(uid, "PERSONAGEDYNAMIC", postfix);
	}
	
	/**
	 * One page of a person's own dynamics (Moment/DynamicList), as the personal timeline shows it.
	 */
	public TimeLine getTimeLine(ValueHolder svh, ShowType type, String mytags, String uid, int page) throws MCException {
		return friendRingRest.getPersonageDynamicList(svh, type, mytags, uid, page);
	}
	
	public TimeLine getCachedTimeLine(ShowType type, String uid) throws MCException {
		return friendRingRest.getPersonageDynamicFromCache(type, uid);
	}
	
	/**
	 * Cursor-based ring or list page. For a ring refresh it also tracks the newest item and
	 * notifies the state listener when that item changes.
	 */
	public TimeLine getTimeLine(ShowType type, String myTags, String uid, String lastId, String flag, String lastIdents) throws MCException {
		TimeLine target = friendRingRest.getTimeLine(type, myTags, uid, lastId, flag, lastIdents);
		// flag is only read when type is RINGS, so a null flag throws only for that type. Only the
		// "up" direction can move the newest-item marker.
		if (type == ShowType.RINGS && flag.equals("up")) {
			// 记录最新一条动态的ID
			if (target != null && target.getDynamicList() != null && target.getDynamicList().size() > 0) {
				// Compares the stored id of the newest ring item with the first item of this page.
				// For example, with stored "A" and a new first item "B", it stores "B" and
				// notifies once; a later refresh that still starts with "B" stays silent. A null
				// page or an empty or missing list leaves the marker unchanged.
				if (!preferences.getString(PrefKeys.findLastDid, "").equals(target.getDynamicList().get(0).getId())) {
					//告诉主页面有最新回复
					preferences.putString(PrefKeys.findLastDid, target.getDynamicList().get(0).getId());
					
					if (stateListener != null) {
						stateListener.onDynamicAndCommentsChanged();
					}
				}
			}
		}
		
		return target;
	}
	
	public TimeLine getTimeLineFromCache(ShowType type, String uid, String lastIdents) throws MCException {
		return friendRingRest.getTimeLineFromCache(type, uid, lastIdents);
	}
	
	public List<GangingBean> getGangGingList(String mytags, String uid, String groupId, int pageType,double latitude, double longitude, int range) throws MCException {
		return friendRingRest.getGangGingListNew(mytags, uid, groupId, pageType, latitude, longitude, range);
	}
	
	public List<GangingBean> getGangGingListFromCache(String mytags, String uid, int radius) throws MCException {
		return friendRingRest.getGangGingListFromCacheNew(mytags, uid, radius);
	}
	
	/** The cached newest page of the older encounter board for this gender filter. */
	public List<GangGingInfoNew> getGangs(String uid, String firstId, int sex) throws MCException {
		// Passes uid, firstId and sex positionally into the mytags, uid and radius slots of
		// getGangGingListFromCache. It then converts the GangingBean list with toGangGingInfoList.
		return friendRingRest.toGangGingInfoList(getGangGingListFromCache(uid, firstId, sex));
	}

	/** A page of the older encounter board after lastId (empty for the newest page). */
	public List<GangGingInfoNew> queryGangs(String uid, String lastId, int sex, double latitude,
			double longitude, int type) throws MCException {
		// Fills getGangGingList's slots in order: uid as mytags, an empty uid, lastId as groupId,
		// sex as pageType and type as range. The resulting beans are converted with
		// toGangGingInfoList.
		return friendRingRest.toGangGingInfoList(getGangGingList(uid, "", lastId, sex, latitude, longitude, type));
	}

	public TLDynamic getDynamic(String mytags, String uid, String dynamicId) throws MCException {
		return friendRingRest.getDynamic(mytags, uid, dynamicId);
	}
	
	public CommentDetaileDynamic getCommentDetailDynamic(String mytags, String uid, String dynamicId, int page, String comIds) throws MCException {
		return friendRingRest.getCommentDetailDynamic(mytags, uid, dynamicId, page, comIds);
	}
	
	public CommentDetaileMore getCommentDetailDynamicMore(String mytags, String uid, String dynamicId, int page, String comIds) throws MCException {
		return friendRingRest.getCommentDetailDynamicMore(mytags, uid, dynamicId, page, comIds);
	}
	
	public String addPraise(String mytags, String uid, String dynamicId, String type) throws MCException {
		return friendRingRest.newAddPraise(mytags, uid, dynamicId, type);
	}
	
	public CommentReplayList addComment(String mytags, String uid, String dynamicId, String toUid, String content, String type) throws MCException {
		// Emoji keys in the text are replaced before sending. addCommentToDynamicDetail below
		// sends its content unchanged, and addNewComment applies the same replacement.
		return friendRingRest.addComment(mytags, uid, dynamicId, toUid, EmojiMap.replaceEmojiKeys(content), type);
	}
	
	public CommentReplayList addCommentToDynamicDetail(String mytags, TLDynamic dynamic, String uid, String dynamicId, String toUid, String content, String type) throws MCException {
		return friendRingRest.addNewCommentCommentDetail(mytags, dynamic, uid, dynamicId, toUid, content, type);
	}
	
	public CommentReplayList addNewComment(String mytags, String uid, String dynamicId, String toUid, String comId, String content, String type) throws MCException {
		return friendRingRest.addNewComment(mytags, uid, dynamicId, toUid, comId, EmojiMap.replaceEmojiKeys(content), type);
	}
	
	public String deleteComment(String mytags, String uid, String comId) throws MCException {
		return friendRingRest.delComment(mytags, uid, comId);
	}
	
	public String deleteDynamicComment(String mytags, String uid, String disId, String comId) throws MCException {
		return friendRingRest.delDynamicComment(mytags, uid, disId, comId);
	}
	
	public CommentReplayList sendFlower(String mytags, String uid, String toUid, String comId, int flowerCount, String extra, TLDynamic dynamic) throws MCException {
		// The dynamic supplies both its own type and itself to the REST call, so a null dynamic
		// throws before any request is made.
		return friendRingRest.sendFlower(mytags, uid, toUid, comId, flowerCount, extra, dynamic.getType(), dynamic);
	}
	
	public List<CommentInfo> getMyComment(String uid, int pageNo, int pageSize) throws MCException {
		// The state listener is notified after every successful fetch, even an empty one. If the
		// fetch throws MCException, the notification is skipped.
		List<CommentInfo> data = friendRingRest.getMyComment(uid, pageNo, pageSize);
		
		if (stateListener != null) {
			stateListener.onDynamicAndCommentsChanged();
		}
		
		return data;
	}
	
	public List<CommentInfo> getMyCommentFromCache(String uid) throws MCException {
		return friendRingRest.getMyCommentFromCache(uid);
	}
	
	public List<CommentInfo> getNoreadComment(String uid) throws MCException {
		// The unread list is read before ignoreComment runs for the same uid, and only then is the
		// listener notified. If either call throws, the exception propagates and no notification
		// is sent.
		List<CommentInfo> data = friendRingRest.getNoreadComment(uid);
		friendRingRest.ignoreComment(uid);
		
		if (stateListener != null) {
			stateListener.onDynamicAndCommentsChanged();
		}
		
		return data;
	}
	
	public NewNotice getNewNoticeCount(final String uid, final String userId) throws MCException {
		NewNotice notice = friendRingRest.getNewNoticeCount(uid, userId);
		
		// Only a COMMENT notice with a positive count and a non-null last comment reaches the
		// flower listener. All other notices are returned without side effects.
		if (notice.getType() == NewNotice.NoticeType.COMMENT && notice.getCount() > 0) {
			if (notice.getLastComment() != null) {
				flowerListener.onCommentsFlowerReceived(notice.getLastComment());
			}
		}
		
		return notice;
	}
	
	public GangingBean addGangGing(final String uid, final String content,
			final int type, final double latitude, final double longitude) throws MCException {
		return friendRingRest.addGangGingNew(uid, content, type, latitude, longitude);
	}

	public GangingBean joinGangging(String uid, String content, int type, double latitude,
			double longitude) throws MCException {
		// Sends exactly the same request as addGangGing, as does publishGang below.
		return addGangGing(uid, content, type, latitude, longitude);
	}

	public GangingBean publishGang(String uid, String content, int type, double latitude,
			double longitude) throws MCException {
		return addGangGing(uid, content, type, latitude, longitude);
	}
	
	
	public boolean favFriendRingPic(String uid, String path, int width) throws MCException {
		return friendRingRest.favFriendRingPic(uid, path, width);
	}
	
	public List checkMoreFriendRingPic(String uid) {
		// Returns the REST layer's list as is, with no MCException declared on this path, unlike
		// the fetches above.
		return friendRingRest.checkMoreFriendRingPic(uid);
	}
	public List checkMoreFriendRingLivePic(String uid) {
		return friendRingRest.checkMoreFriendRingLivePic(uid);
	}
	public boolean favHideGroupActivity(String uid, String id, int type) {
		return friendRingRest.favHideGroupActivity(uid, id, type);
	}
	
	public List<RecommentModel> getFavFriendRingPic(String uid, String resUid, String sId,
			String sTags, int type, int page) throws MCException {
		return friendRingRest.getFavFriendRingPic(uid, resUid, sId, sTags, type, page);
	}
	
	public PraiseUserList getPraiseUser(String uid, String did, String type) throws MCException {
		return friendRingRest.getPraiseUser(uid, did, type);
	}
	
	public OGroupInfo getOGroupInfo(String uid, String shareid) throws MCException{
		return friendRingRest.getOGroupInfo(uid, shareid);
	}
}
