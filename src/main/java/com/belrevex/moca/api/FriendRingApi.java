/*
 * Talks to the server's friend-circle, comment, notice and nearby-list endpoints. Each public
 * method posts parallel name and value arrays through HttpHelper.postArrays, URL-decodes the
 * reply, and turns the JSON into model objects, either field by field with org.json or through
 * Gson and GsonUtil. Timeline replies flow through parseTimeLine, which calls parseUserInfo and
 * parseDynamic; parseDynamic in turn calls parsePraise and parseCommentList, and
 * trimDynamicComments then cuts each comment list down. Some replies are also stored as raw JSON
 * in the CacheKeys object passed to setTempCache, and the FromCache methods parse those stored
 * strings again, so setTempCache has to run before any of them. Most parse failures surface as
 * MCException(4).
 */
package com.belrevex.moca.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.moca.MainApplication;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.model.AUTH;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.friendRing.CommentDetaileDynamic;
import com.belrevex.moca.model.friendRing.CommentDetaileMore;
import com.belrevex.moca.model.friendRing.CommentInfo;
import com.belrevex.moca.model.friendRing.CommentInfoShuck;
import com.belrevex.moca.model.friendRing.CommentReplayList;
import com.belrevex.moca.model.friendRing.FriendRingRest;
import com.belrevex.moca.model.friendRing.GangGingInfoNew;
import com.belrevex.moca.model.friendRing.NewNotice;
import com.belrevex.moca.model.friendRing.NewNotice.NoticeType;
import com.belrevex.moca.model.friendRing.OGroupInfo;
import com.belrevex.moca.model.friendRing.TLComment;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.friendRing.TLNoreadMessage;
import com.belrevex.moca.model.friendRing.TLPraise;
import com.belrevex.moca.model.friendRing.TLUserInfo;
import com.belrevex.moca.model.friendRing.TimeLine;
import com.belrevex.moca.model.friendRing.TimeLine.ShowType;
import com.belrevex.moca.model.group.GroupApplyStatus;
import com.belrevex.moca.model.group.GroupCreateStatus;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.group.GroupNotice;
import com.belrevex.moca.model.group.GroupNoticeType;
import com.belrevex.moca.model.group.GroupRole;
import com.belrevex.moca.model.groupactivity.ActivityLivePic;
import com.belrevex.moca.model.nearby.PraiseUserList;
import com.belrevex.moca.model.paodao.GangingBean;
import com.belrevex.moca.model.recommend.RecommentModel;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.GsonUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.chatedit.ExpressionUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRingApi implements FriendRingRest {

    /**
     * The only per-instance state. Entries are addressed by an owner uid, a category string and a
     * sub-key; for example getTimeLine writes under ("42", "FRIEDRING", "42_RINGS"). It stays null
     * until setTempCache is called, and every method that reads or writes the cache dereferences
     * it without a check.
     */
    private CacheKeys tempCache;

    @Override
    public void setTempCache(CacheKeys cache) {
        this.tempCache = cache;
    }

    /**
     * Fetches one user's dynamics page by page. The uid, the oldid paging anchor and the type are
     * posted as strings. The reply must carry a user_info object, because parseTimeLine is called
     * with parseUserInfo set to true. The caller's ValueHolder receives the reply's is_load flag
     * as 1 or 0.
     */
    @Override
    public TimeLine getPersonageDynamicList(ValueHolder vh, ShowType showType, String uid, String oldid, int type) throws MCException {

        String name = "self";
        if (showType != ShowType.OTHERS) {
            if (showType == ShowType.SELF) {
                name = "self";
            }
        }

        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getDynamicListUrl(), new String[] { "uid", "oldid", "type" }, new String[] { uid, oldid, String.valueOf(type) }, true);

        // Each endpoint reply in this class is URL-decoded before any JSON parsing, so the parsers
        // only ever see decoded text.
        jsonStr = HttpHelper.urlDecode(jsonStr);

        LogUtil.info("RESULT","\u52a8\u6001\uff1a"+jsonStr);

        // parseTimeLine returns null only when the decoded text is null. In that case the ShowType
        // below is not set and the caller gets null rather than an exception.
        TimeLine tl = parseTimeLine(vh, jsonStr, true);

        if (tl != null) {
            tl.setShowType(showType);
        }

        return tl;
    }

    /**
     * Reads a previously stored personal-dynamics reply from tempCache under the category
     * PERSONAGEDYNAMIC. The reply is parsed with user info and no ValueHolder. If the cache yields
     * null, the method returns null.
     */
    @Override
    public TimeLine getPersonageDynamicFromCache(ShowType showType, String uid) throws MCException {

        // Any ShowType other than OTHERS, RINGS for example, falls back to the sub-key "self".
        String name = "self";
        if (showType == ShowType.OTHERS) {
            name = "others";
        } else if (showType == ShowType.SELF) {
            name = "self";
        }

        String jsonStr = tempCache.getCacheValue(uid, "PERSONAGEDYNAMIC", name);

        TimeLine tl = parseTimeLine(null, jsonStr, true);

        if (tl != null) {
            tl.setShowType(showType);
        }

        return tl;
    }

    /**
     * The showType decides both the type name and whose uid is queried. RINGS sends "all" with
     * myUid as uid. OTHERS sends "me" with the uid given. SELF sends "me" with myUid as uid. The
     * reassigned uid is also what getCacheKey receives further down.
     */
    @Override
    public TimeLine getTimeLine(ShowType showType, String myUid, String uid, String oldid, String direction, String type) throws MCException {

        String name = "me";
        if (showType == ShowType.RINGS) {
            name = "all";
            uid = myUid;
        } else if (showType == ShowType.OTHERS) {
            name = "me";
        } else if (showType == ShowType.SELF) {
            name = "me";
            uid = myUid;
        }

        String jsonStr;
        // An "up" request carries no oldid and sends the derived name as type. Any other direction
        // sends the caller's own type argument plus oldid as the paging anchor. For example,
        // OTHERS with direction "down" posts type exactly as passed, not "me".
        if ("up".equals(direction)) {
            jsonStr = HttpHelper.postArrays(ApiEndpoints.getMomentCircleUrl(), new String[] { "uid", "my_uid", "type", "direction", "platform_name" },
                    new String[] { uid, myUid, name, direction, "android" }, true);
        } else {
            jsonStr = HttpHelper.postArrays(ApiEndpoints.getMomentCircleUrl(), new String[] { "uid", "my_uid", "type", "direction", "platform_name", "oldid" },
                    new String[] { uid, myUid, type, direction, "android", oldid }, true);
        }

        jsonStr = HttpHelper.urlDecode(jsonStr);
        // Timeline replies here always include user_info, and no ValueHolder is passed, so is_load
        // is available only through the returned TimeLine.
        TimeLine tl = parseTimeLine(null, jsonStr, true);

        if (tl != null) {
            tl.setShowType(showType);
            // Only "up" replies replace the cached copy, so paging further never overwrites what
            // getTimeLineFromCache returns. Example: RINGS with myUid "42" is stored under owner
            // "42", category "FRIEDRING" and key "42_RINGS".
            if (direction.equals("up")) {
                tempCache.putCacheValue(myUid, "FRIEDRING", getCacheKey(uid, showType), jsonStr);
                // Each successful "up" fetch sets the CIRCLE_MESSAGE_NOREAD preference to true. A
                // reply that parses to null leaves the preference untouched.
                PreferenceStore.putBoolean("CIRCLE_MESSAGE_NOREAD", true);
            }
        }

        return tl;
    }

    /**
     * Builds its key from uid exactly as given, with no RINGS or SELF substitution. To read what
     * getTimeLine stored for those two types, the caller must pass myUid as uid as well. For
     * example, getTimeLine(RINGS, "42", "7", ...) stored under "42_RINGS", so a lookup with uid
     * "7" would look for "7_RINGS" instead.
     */
    @Override
    public TimeLine getTimeLineFromCache(ShowType showType, String myUid, String uid) throws MCException {
        String cacheValue = tempCache.getCacheValue(myUid, "FRIEDRING", getCacheKey(uid, showType));
        TimeLine tl = parseTimeLine(null, cacheValue, true);
        if (tl != null) {
            tl.setShowType(showType);
        }
        return tl;
    }

    /**
     * Joins uid and the enum constant name with an underscore, so "42" with SELF gives "42_SELF".
     * A null showType throws NullPointerException at name().
     */
    @Override
    public String getCacheKey(String uid, ShowType showType) {
        return uid + "_" + showType.name();
    }

    /**
     * Posts did, type and the image id. extra and uid are accepted but not sent. The decoded reply
     * goes to parseDetailDynamic.
     */
    @Override
    public CommentDetaileDynamic getCommentDetailDynamic(String extra, String uid, String did, int type, String imgid) throws MCException {
        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getDynamicDetailUrl(), new String[] { "did", "type", "id" }, new String[] { did, type + "", imgid }, true);
        jsonStr = HttpHelper.urlDecode(jsonStr);

        // LogUtil.checkMainThread runs only after the request has already returned, tagged with
        // this class and the method label.
        LogUtil.checkMainThread(getClass(), "getCommentDetailDynamic");

        return parseDetailDynamic(jsonStr);
    }

    /**
     * Null or empty text yields null. Otherwise Gson maps the whole reply, and a nonzero is_load
     * turns on the local flag of the embedded dynamic: 1 gives true, 0 gives false. Any exception
     * inside the try, including a NullPointerException when the reply has no dynamic object, is
     * reported as MCException(4).
     */
    private CommentDetaileDynamic parseDetailDynamic(String json) throws MCException {
        if (json == null || json.length() == 0) {
            return null;
        }
        CommentDetaileDynamic cdd = null;
        try {
            Gson gson = new Gson();
            cdd = gson.fromJson(json, CommentDetaileDynamic.class);
            if (cdd != null) {
                cdd.getDynamic().setLocal(cdd.getIs_load() != 0);
            }
        } catch (Exception e) {
            throw new MCException(4);
        }
        return cdd;
    }

    /**
     * Uses the same request shape as getCommentDetailDynamic against the comment-more endpoint.
     * The local flag is set on the top-level result rather than on an embedded dynamic.
     */
    @Override
    public CommentDetaileMore getCommentDetailDynamicMore(String extra, String uid, String did, int type, String imgid) throws MCException {
        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getCommentMoreUrl(), new String[] { "did", "type", "id" }, new String[] { did, type + "", imgid }, true);
        jsonStr = HttpHelper.urlDecode(jsonStr);

        LogUtil.checkMainThread(getClass(), "getCommentDetailDynamic");

        // An empty or null reply returns null before Gson is involved. Gson failures become
        // MCException(4).
        if (jsonStr == null || jsonStr.length() == 0) {
            return null;
        }
        CommentDetaileMore more = null;
        try {
            Gson gson = new Gson();
            more = gson.fromJson(jsonStr, CommentDetaileMore.class);
            if (more != null) {
                more.setLocal(more.getIs_Load() != 0);
            }
        } catch (Exception e) {
            throw new MCException(4);
        }
        return more;
    }

    /**
     * Looks up a single dynamic through the moment-circle endpoint by did with type "me".
     * parseUserInfo is false, so the reply needs no user_info. Only the first dynamic of the
     * parsed list is returned, and an empty or absent list gives null.
     */
    @Override
    public TLDynamic getDynamic(String myUid, String uid, String did) throws MCException {

        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getMomentCircleUrl(), new String[] { "uid", "my_uid", "did", "type" }, new String[] { uid, myUid, did, "me" }, true);
        jsonStr = HttpHelper.urlDecode(jsonStr);
        TimeLine tl = parseTimeLine(null, jsonStr, false);
        if (tl.getDynamicList() != null && tl.getDynamicList().size() > 0) {
            return tl.getDynamicList().get(0);
        }

        return null;
    }

    /**
     * Returns the decoded reply text unparsed; the caller interprets it.
     */
    @Override
    public String newAddPraise(String uid, String did, String to_uid, String type) throws MCException {
        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getAddLikeUrl(), new String[] { "uid", "did", "to_uid", "type" }, new String[] { uid, did, to_uid, type }, true);
        jsonStr = HttpHelper.urlDecode(jsonStr);

        return jsonStr;
    }

    /**
     * The reply's comment field is an array of comment groups. parseCommentList flattens it, with
     * separator entries between groups. integral_single, integral and num fill the three counters,
     * and optInt gives 0 when one is missing. Malformed JSON becomes MCException(4).
     */
    @Override
    public CommentReplayList addComment(String uid, String did, String to_uid, String cid, String content, String extra) throws MCException {
        CommentReplayList commentReplayList = new CommentReplayList();
        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getAddCommentUrl(), new String[] { "uid", "did", "to_uid", "cid", "content" },
                new String[] { uid, did, to_uid, cid, content }, true);
        jsonStr = HttpHelper.urlDecode(jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            List<TLComment> commentsList = parseCommentList(jsonObject.optJSONArray("comment"));
            commentReplayList.setCommentList(commentsList);
            commentReplayList.setIntegralSingle(jsonObject.optInt("integral_single"));
            commentReplayList.setIntegralSum(jsonObject.optInt("integral"));
            commentReplayList.setFlowerRmb(jsonObject.optInt("num"));
            return commentReplayList;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
    }

    /**
     * Posts a comment with the dynamic's own type and num 0. It then builds the new TLComment from
     * the reply's id and create_time plus the caller's content, nickname and ids. The new comment
     * is inserted into the dynamic's existing comment list, so the caller's TLDynamic is changed
     * in place as well as returned.
     */
    @Override
    public CommentReplayList addNewCommentCommentDetail(String uid, TLDynamic dynmic, String to_uid, String cid, String content, String nickName, String did)
            throws MCException {
        CommentReplayList commentReplayList = new CommentReplayList();
        try {
            String jsonStr = HttpHelper.postArrays(ApiEndpoints.getAddCommentUrl(), new String[] { "uid", "did", "to_uid", "cid", "content", "type", "num" },
                    new String[] { uid, did, to_uid, cid, content, String.valueOf(dynmic.getType()), String.valueOf(0) }, true);

            jsonStr = HttpHelper.urlDecode(jsonStr);

            List<TLComment> commentsList = dynmic.getCommentsList();

            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                TLComment tlComment = new TLComment();
                tlComment.setId(jsonObject.optString("id"));
                tlComment.setCreateTime(DateUtil.parseDate(jsonObject.optString("create_time")));
                tlComment.setCreate_time(jsonObject.optString("create_time"));
                tlComment.setContent(content);
                tlComment.setNickname(nickName);
                tlComment.setDid(did);
                tlComment.setToUid(to_uid);
                tlComment.setAct_id(uid);
                tlComment.setUid(uid);
                // Index 0 puts the newest comment first, and the trim below removes from the end.
                // Example: five existing comments plus the new one make six, and the last old
                // comment is dropped.
                commentsList.add(0, tlComment);
                // Entries whose content and id are both null are removed. i is stepped back after
                // each removal so that the element shifted into index i is checked too. The
                // comment whose id equals cid is marked GIFT_STATUS_COLLECTED.
                for (int i = 0; i < commentsList.size(); i++) {
                    TLComment tl = commentsList.get(i);
                    if (commentsList.get(i).getContent() == null && commentsList.get(i).getId() == null) {
                        commentsList.remove(i);
                        i--;
                    } else {
                        if (tl != null && tl.getId().equals(cid)) {
                            tl.setGiftStatus(TLComment.GIFT_STATUS_COLLECTED);
                        }
                    }
                }
                // Caps the list at five entries.
                if (commentsList.size() > 5) {
                    while (commentsList.size() > 5) {
                        commentsList.remove(commentsList.size() - 1);
                    }
                }
                commentReplayList.setCommentList(commentsList);
                // When cid is empty, the single-integral field gets the marker -1 instead of the
                // server value. Both counters otherwise come from integral_num, and the flower
                // amount comes from flower_num.
                if (StringUtil.isEmpty(cid)) {
                    commentReplayList.setIntegralSingle(-1);
                } else {
                    commentReplayList.setIntegralSingle(jsonObject.optInt("integral_num"));
                }
                commentReplayList.setIntegralSum(jsonObject.optInt("integral_num"));
                commentReplayList.setFlowerRmb(jsonObject.optInt("flower_num"));
                return commentReplayList;
            } catch (JSONException e) {
                e.printStackTrace();
                throw new MCException(4);
            }
        } catch (MCException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentReplayList;

    }

    /**
     * Works like addNewCommentCommentDetail but does not touch any existing list. The result holds
     * a fresh one-element list with only the new comment. The flower ids from the reply are also
     * attached when they are present.
     */
    @Override
    public CommentReplayList addNewComment(String uid, String did, String type, String to_uid, String cid, String content, String nickName) throws MCException {
        CommentReplayList commentReplayList = new CommentReplayList();

        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getAddCommentUrl(), new String[] { "uid", "did", "to_uid", "cid", "content", "type", "num" }, new String[] { uid, did, to_uid,
                cid, content, type, String.valueOf(0) }, true);

        jsonStr = HttpHelper.urlDecode(jsonStr);
        List<TLComment> commentsList = new ArrayList<TLComment>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            TLComment tlComment = new TLComment();
            tlComment.setId(jsonObject.optString("id"));
            tlComment.setCreateTime(DateUtil.parseDate(jsonObject.optString("create_time")));
            tlComment.setContent(content);
            tlComment.setNickname(nickName);
            tlComment.setToUid(to_uid);
            tlComment.setUid(uid);

            // flower_id arrives as a string that itself holds a JSON array. For example, the text
            // ["11","12"] becomes the list 11, 12. An empty value leaves the flower list unset,
            // and malformed text throws a JSONException that ends in MCException(4).
            String pushFlowerIds = jsonObject.optString("flower_id");
            if (StringUtil.isNotEmpty(pushFlowerIds)) {
                JSONArray jsonFlowerArray = new JSONArray(pushFlowerIds);
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < jsonFlowerArray.length(); i++) {
                    list.add(jsonFlowerArray.optString(i));
                }
                commentReplayList.setmFlowerAry(list);
            }

            commentsList.add(tlComment);
            commentReplayList.setCommentList(commentsList);
            if (StringUtil.isEmpty(cid)) {
                commentReplayList.setIntegralSingle(-1);
            } else {
                commentReplayList.setIntegralSingle(jsonObject.optInt("integral_num"));
            }
            commentReplayList.setIntegralSum(jsonObject.optInt("integral_num"));
            commentReplayList.setFlowerRmb(jsonObject.optInt("flower_num"));
            return commentReplayList;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
    }

    /**
     * The parameters map to different request fields: go_uid goes out as uid, uid goes out as id,
     * and type is sent as given. The decoded reply is returned unparsed.
     */
    @Override
    public String delDynamicComment(String go_uid, String uid, String did, String type) throws MCException {
        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getDeleteDynamicCommentUrl(), new String[] { "uid", "id", "did", "type" }, new String[] { go_uid, uid, did, type }, true);
        jsonStr = HttpHelper.urlDecode(jsonStr);
        return jsonStr;
    }

    /**
     * Uses the same go_uid-to-uid and uid-to-id mapping as delDynamicComment, but hits the
     * friend-ring delete endpoint and sends no type.
     */
    @Override
    public String delComment(String go_uid, String uid, String did) throws MCException {
        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getFriendRingDeleteDynamicUrl(), new String[] { "uid", "id", "did" }, new String[] { go_uid, uid, did }, true);
        jsonStr = HttpHelper.urlDecode(jsonStr);
        return jsonStr;
    }

    @Override
    public CommentReplayList sendFlower(String fromUid, String did, String to_uid, String cid, int number, String nickName, int type, TLDynamic dynmic)
            throws MCException {
        // Sending exactly one flower picks a colour from 1 to 5: nextInt(5) gives 0 to 4, and one
        // is added. Any other number keeps colour 1.
        int color = 1;
        if (number == 1) {
            int i = new Random().nextInt(5);
            color = i + 1;
        }

        // The request always sends cid "0" and the content "/flower/", whatever cid the caller
        // passed. The chosen colour goes out as the color field.
        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getAddCommentUrl(), new String[] { "uid", "did", "to_uid", "cid", "content", "type", "num", "color" }, new String[] { fromUid, did,
                to_uid, "0", "/flower/", String.valueOf(type), String.valueOf(number), String.valueOf(color) }, true);

        jsonStr = HttpHelper.urlDecode(jsonStr);

        CommentReplayList commentReplayList = new CommentReplayList();
        List<TLComment> commentsList = dynmic.getCommentsList();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            TLComment tlComment = new TLComment();
            tlComment.setId(jsonObject.optString("id"));
            tlComment.setCreateTime(DateUtil.parseDate(jsonObject.optString("create_time")));
            tlComment.setContent("/flower/");
            tlComment.setNickname(nickName);
            tlComment.setToNickName(dynmic.getNickname());
            tlComment.setToUid(to_uid);
            tlComment.setAct_id(fromUid);
            tlComment.setUid(fromUid);
            tlComment.setNumber(number);
            tlComment.setColor(Integer.valueOf(color));
            // Unlike addNewCommentCommentDetail, the flower comment is appended at the end of the
            // dynamic's list, again modifying the caller's TLDynamic in place.
            commentsList.add(tlComment);
            // Applies the same removal of entries whose content and id are both null, stepping i
            // back after each removal.
            for (int i = 0; i < commentsList.size(); i++) {
                TLComment tl = commentsList.get(i);
                if (commentsList.get(i).getContent() == null && commentsList.get(i).getId() == null) {
                    commentsList.remove(i);
                    i--;
                } else {
                    if (tl != null && tl.getId().equals(cid)) {
                    }
                }
            }
            // The new entry sits at the end, so the oldest entries are removed from the front. For
            // example, seven comments lose the first two.
            if (commentsList.size() > 5) {
                while (commentsList.size() > 5) {
                    commentsList.remove(0);
                }
            }
            commentReplayList.setCommentList(commentsList);
            commentReplayList.setIntegralSingle(-1);
            commentReplayList.setIntegralSum(jsonObject.optInt("integral_num"));
            // The flower amount is three times flower_num, so 4 becomes 12. The single-integral
            // field is always -1 here.
            commentReplayList.setFlowerRmb(jsonObject.optInt("flower_num") * 3);
            return commentReplayList;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
    }

    /**
     * Fetches the user's comment list by offset and limit, sent as start and number, with
     * praise_comment fixed to "1". The reply is a bare JSON array, so it is wrapped before Gson
     * maps it through CommentInfoShuck.
     */
    @Override
    public List<CommentInfo> getMyComment(String uid, int offset, int limit) throws MCException {
        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getMyCommentListUrl(), new String[] { "uid", "start", "number", "praise_comment" }, new String[] { uid, String.valueOf(offset),
                String.valueOf(limit), "1" }, true);
        jsonStr = HttpHelper.urlDecode(jsonStr);
        List<CommentInfo> commentList = parseCommentInfoList(wrapDataJson(jsonStr));
        // Only a non-empty first page replaces the MYCOMMENTS cache entry, and it is stored
        // unwrapped. Later pages, or an empty first page, leave the earlier copy in place.
        if (offset == 0 && commentList != null && commentList.size() > 0) {
            tempCache.putCacheValue(uid, "MYCOMMENTS", "", jsonStr);
        }
        return commentList;
    }

    /**
     * Puts the array under a data key: [{...}] becomes {"data":[{...}]}. A null input becomes
     * {"data":null}, because StringBuilder appends the text null for a null String.
     */
    private String wrapDataJson(String jsonStr) {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"data\":").append(jsonStr);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Gson maps the wrapped text onto CommentInfoShuck, so field matching follows that class
     * rather than the key names used in parseCommentInfo.
     */
    private List<CommentInfo> parseCommentInfoList(String str) {
        Gson gson = new Gson();
        CommentInfoShuck shuck = gson.fromJson(str, CommentInfoShuck.class);
        return shuck.getData();
    }

    /**
     * The cached text is the raw array that getMyComment stored. It is parsed here field by field
     * with parseCommentInfos rather than through Gson, and a null cache value gives null.
     */
    @Override
    public List<CommentInfo> getMyCommentFromCache(String uid) throws MCException {
        String jsonStr = tempCache.getCacheValue(uid, "MYCOMMENTS", "");
        return parseCommentInfos(jsonStr);
    }

    /**
     * Sends the uid as login_uid with praise_comment fixed to "1". The reply is parsed as a plain
     * array of comment objects.
     */
    @Override
    public List<CommentInfo> getNoreadComment(String uid) throws MCException {
        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getNoReadCommentListUrl(), new String[] { "login_uid", "praise_comment" }, new String[] { uid, "1" }, true);
        jsonStr = HttpHelper.urlDecode(jsonStr);
        return parseCommentInfos(jsonStr);
    }

    /**
     * Sends the uid as my_uid and returns the decoded reply unparsed.
     */
    @Override
    public String ignoreComment(String uid) throws MCException {
        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getFriendRingIgnoreCommentUrl(), new String[] { "my_uid" }, new String[] { uid }, true);
        jsonStr = HttpHelper.urlDecode(jsonStr);
        return jsonStr;
    }

    /**
     * comment_time is posted as oldid. The reply's type picks COMMENT or DYNAMIC, and any other
     * value leaves the notice type unset. The counters, inbox and group system message are read
     * whatever the type is.
     */
    @Override
    public NewNotice getNewNoticeCount(String uid, String comment_time) throws MCException {
        NewNotice nn = new NewNotice();
        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getFriendRingNewNoticeUrl(), new String[] { "uid", "oldid", "praise_comment" }, new String[] { uid, comment_time, "1" }, true);
        jsonStr = HttpHelper.urlDecode(jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String type = jsonObject.optString("type");
            // optString returns an empty string for a missing key, so a reply without type reaches
            // neither branch instead of throwing.
            if (type.equals("comment")) {
                nn.setType(NoticeType.COMMENT);
                String commentsInfo = jsonObject.optString("flowerinfo");
                // flowerinfo is a string holding a JSON object. Empty text, or the word false in
                // any case, means there is no last comment to attach.
                if (!StringUtil.isEmpty(commentsInfo) && !commentsInfo.equalsIgnoreCase("false")) {
                    JSONObject commentObj = new JSONObject(commentsInfo);
                    CommentInfo comment = new CommentInfo();
                    comment.setUid(commentObj.optString("uid"));
                    comment.setNickname(commentObj.optString("nickname"));
                    comment.setNum(commentObj.optInt("num"));
                    comment.setAvatar(commentObj.optString("avatar"));
                    comment.setDynamicId(commentObj.optString("did"));
                    nn.setLastComment(comment);
                }
            } else if (type.equals("dynamic")) {
                nn.setType(NoticeType.DYNAMIC);
            }
            // These fields are read with optInt and optString, so missing keys give 0 or an empty
            // string rather than failing the parse.
            nn.setCount(jsonObject.optInt("num"));
            nn.setUid(jsonObject.optString("uid"));
            nn.setAvatar(jsonObject.optString("avatar"));
            nn.setFansNotice(jsonObject.optInt("fans_notice"));
            nn.setVisitorNum(jsonObject.optInt("visitor_notice"));

            // inbox is optional. When it is absent, the inbox unread count and last message keep
            // NewNotice's defaults.
            JSONObject inboxObj = jsonObject.optJSONObject("inbox");
            if (inboxObj != null) {
                nn.setInboxNoReadNum(inboxObj.optInt("noread_num"));
                nn.setInboxLastMsg(inboxObj.optString("lastmsg"));
            }

            // 群系统消息
            JSONObject sysboxObj = jsonObject.optJSONObject("sysbox");
            // A group notice is built only when both sysbox and its lastmsg object are present.
            // Its user, to_user and group parts are each optional.
            if (sysboxObj != null) {
                JSONObject lastMsgObj = sysboxObj.optJSONObject("lastmsg");
                if (lastMsgObj != null && StringUtil.isNotEmpty(lastMsgObj.toString())) {
                    GroupNotice groupNotice = new GroupNotice();
                    groupNotice.setUnReadNum(sysboxObj.optInt("noread_num"));
                    groupNotice.setId(lastMsgObj.optString("id"));
                    groupNotice.setIsRead(lastMsgObj.optInt("is_read"));
                    // The integer codes for type and status are turned into enums with
                    // GroupNoticeType.valueOf and GroupApplyStatus.valueOf.
                    groupNotice.setType(GroupNoticeType.valueOf(lastMsgObj.optInt("type")));
                    groupNotice.setContent(lastMsgObj.optString("content"));
                    groupNotice.setStatus(GroupApplyStatus.valueOf(lastMsgObj.optInt("status")));
                    groupNotice.setCreateTime(DateUtil.parseDate(lastMsgObj.optString("create_time")));

                    // 解析user
                    JSONObject userObj = lastMsgObj.optJSONObject("user");
                    if (userObj != null) {
                        Person user = new Person();
                        user.setUid(userObj.optString("uid"));
                        user.setAvatar(userObj.optString("avatar"));
                        user.setNickName(userObj.optString("nickname"));
                        user.setVideoAuth(userObj.optInt("is_auth"));
                        // The level code becomes a VIPLevel through VIPLevel.valueOf, the same
                        // conversion parseUserInfo and parseComment use.
                        user.setVipLevel(VIPLevel.valueOf(userObj.optInt("level")));

                        groupNotice.setUser(user);
                    }

                    // 解析 touser
                    JSONObject toUserObj = lastMsgObj.optJSONObject("to_user");
                    if (toUserObj != null) {
                        User toUser = new User();
                        toUser.setUid(toUserObj.optString("uid"));
                        toUser.setAvatar(toUserObj.optString("avatar"));
                        toUser.setNickName(toUserObj.optString("nickname"));
                        toUser.setVideoAuth(toUserObj.optInt("is_auth"));
                        // The to_user part carries the group status and role through
                        // GroupCreateStatus and GroupRole, and is stored as a User rather than a
                        // Person.
                        toUser.setCurrentGroupStatus(GroupCreateStatus.valueOf(toUserObj.optInt("current_status")));
                        toUser.setCurrentRole(GroupRole.valueOf(toUserObj.optInt("current_role")));
                        groupNotice.setToUser(toUser);

                    }

                    // 解析 group
                    JSONObject groupObj = lastMsgObj.optJSONObject("group");
                    if (groupObj != null) {
                        GroupInfo groupInfo = new GroupInfo();
                        groupInfo.setRole(groupObj.optInt("role"));
                        groupInfo.setAvatar(groupObj.optString("avatar"));
                        groupInfo.setNickname(groupObj.optString("nickname"));
                        groupInfo.setGroupID(groupObj.optString("group_id"));
                        groupInfo.setStatus(GroupCreateStatus.valueOf(groupObj.optInt("status")));
                        groupNotice.setGroup(groupInfo);
                    }

                    nn.setSystemNotice(groupNotice);
                }
            }

        } catch (JSONException e) {
            throw new MCException(4);
        }

        return nn;
    }

    /**
     * Null text gives null. With parseUserInfo set, user_info must be an object, because
     * getJSONObject throws otherwise. The broad catch turns any failure in the steps below, JSON
     * or not, into MCException(4).
     */
    private TimeLine parseTimeLine(ValueHolder vh, String jsonStr, boolean parseUserInfo) throws MCException {
        if (jsonStr == null) {
            return null;
        }
        TimeLine tl = new TimeLine();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (parseUserInfo) {
                JSONObject userInfoObj = jsonObject.getJSONObject("user_info");
                TLUserInfo userInfo = parseUserInfo(userInfoObj);
                tl.setUserInfo(userInfo);
            }
            // When a holder is given, it gets 1 for a true is_load and 0 for false or missing. The
            // same flag is copied onto the TimeLine.
            if (vh != null) {
                if (jsonObject.optBoolean("is_load")) {
                    vh.setValue(1);
                } else {
                    vh.setValue(0);
                }
            }
            tl.setLoad(jsonObject.optBoolean("is_load"));

            // A reply with no dynamic key makes opt return null, and the toString call then throws
            // inside the try, which ends in MCException(4). An empty dynamic value skips the list
            // and returns the TimeLine without dynamics.
            if (StringUtil.isNotEmpty(jsonObject.opt("dynamic").toString())) {
                JSONArray array = jsonObject.getJSONArray("dynamic");
                if (array != null) {
                    List<TLDynamic> dynamicList = new ArrayList<TLDynamic>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        TLDynamic dy = parseDynamic(obj);
                        dynamicList.add(dy);
                    }
                    // Trimming runs once, after every dynamic has been parsed.
                    trimDynamicComments(dynamicList);
                    tl.setDynamicList(dynamicList);
                    return tl;
                }
            }
        } catch (Exception e) {
            throw new MCException(4);
        }
        return tl;
    }

    /**
     * For each dynamic, this drops entries whose content and id are both null, keeps the first
     * five, and reverses the order. Example: server order c1 to c7 becomes c1 to c5, then c5, c4,
     * c3, c2, c1. A dynamic whose comment key was absent has a null list, so size() throws;
     * parseTimeLine reports that as MCException(4).
     */
    private void trimDynamicComments(List<TLDynamic> dynamicList) {
        for (int i = 0; i < dynamicList.size(); i++) {
            TLDynamic dy = dynamicList.get(i);
            List<TLComment> tempList = dy.getCommentsList();
            for (int j = 0; j < tempList.size(); j++) {
                if (tempList.get(j).getContent() == null && tempList.get(j).getId() == null) {
                    tempList.remove(j);
                    j--;
                }
            }
            if (tempList.size() > 5) {
                while (tempList.size() > 5) {
                    tempList.remove(tempList.size() - 1);
                }
            }
            // Reversal comes after the cap, so the five kept are the first five in server order,
            // just shown the other way round.
            Collections.reverse(tempList);
            dy.setCommentsList(tempList);
        }
    }

    /**
     * Flattens an array of comment groups into one list and adds an entry with number -1 between
     * consecutive groups, but not after the last one. Example: [[a,b],[c]] gives a, b, separator,
     * c. A null array gives null.
     */
    private List<TLComment> parseCommentList(JSONArray array) throws MCException {
        if (array != null) {
            List<TLComment> list = new ArrayList<TLComment>();
            for (int j = 0; j < array.length(); j++) {
                JSONArray innerArray = array.optJSONArray(j);
                for (int i = 0; i < innerArray.length(); i++) {
                    JSONObject dyObj = innerArray.optJSONObject(i);

                    TLComment comment = parseComment(dyObj);
                    list.add(comment);
                }

                // separator entry between comment groups
                if (j < array.length() - 1) {
                    TLComment tempComment = new TLComment();
                    tempComment.setNumber(-1);
                    list.add(tempComment);
                }

            }
            return list;
        }
        return null;
    }

    /**
     * Null text gives null. Otherwise each array element is mapped with parseCommentInfo, and a
     * JSONException becomes MCException(4).
     */
    private List<CommentInfo> parseCommentInfos(String jsonStr) throws MCException {
        try {
            if (jsonStr != null) {
                JSONArray array = new JSONArray(jsonStr);
                if (array != null) {
                    List<CommentInfo> dynamicList = new ArrayList<CommentInfo>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        CommentInfo comment = parseCommentInfo(obj);
                        dynamicList.add(comment);
                    }
                    return dynamicList;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
        return null;
    }

    /**
     * Null or empty text gives an empty list rather than null, which differs from
     * parseCommentInfos. Each element is mapped with parseGangGingInfo.
     */
    private List<GangGingInfoNew> parseGangGingInfoList(String jsonStr) throws MCException {
        List<GangGingInfoNew> ggList = new ArrayList<GangGingInfoNew>();
        boolean empty = TextUtils.isEmpty(jsonStr);
        try {

            if (!empty) {
                JSONArray array = new JSONArray(jsonStr);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        GangGingInfoNew loaction = parseGangGingInfo(obj);
                        ggList.add(loaction);
                    }
                }
            }
            return ggList;
        } catch (JSONException e) {
            throw new MCException(4);
        }
    }

    /**
     * Copies the header user's fields key by key; the key city fills the region and eachFav fills
     * the mutual-follow value. user_info must contain a noread object, because parseNoreadMessage
     * reads from it without a null check.
     */
    private TLUserInfo parseUserInfo(JSONObject obj) {
        TLUserInfo userInfo = new TLUserInfo();
        userInfo.setUid(obj.optString("uid"));
        userInfo.setIsRecommend(obj.optInt("is_recommend"));
        userInfo.setHxId(obj.optString("hx_id"));
        userInfo.setVipLevel(VIPLevel.valueOf(obj.optInt("level")));
        userInfo.setNickName(obj.optString("nickname"));
        userInfo.setSex(obj.optInt("sex"));
        userInfo.setBirthDay(obj.optString("birthday"));
        userInfo.setAvatar(obj.optString("avatar"));
        userInfo.setSignature(obj.optString("signature"));
        userInfo.setLastDynamic(obj.optString("last_dynamic"));
        userInfo.setVideoAuth(obj.optInt("is_auth"));
        userInfo.setBackground_img(obj.optString("background_img"));
        userInfo.setFav(obj.optInt("fav"));
        userInfo.setRegion(obj.optString("city"));
        userInfo.setEachotherFav(obj.optInt("eachFav"));

        JSONObject noreadMessage = obj.optJSONObject("noread");
        TLNoreadMessage m = parseNoreadMessage(noreadMessage);

        userInfo.setNoreadMessage(m);
        return userInfo;
    }

    /**
     * Reads the three noread_ fields from a non-null object. optInt and optString give 0 or an
     * empty string for missing keys.
     */
    private TLNoreadMessage parseNoreadMessage(JSONObject obj) {
        TLNoreadMessage m = new TLNoreadMessage();
        m.setNum(obj.optInt("noread_num"));
        m.setUid(obj.optString("noread_uid"));
        m.setAvatar(obj.optString("noread_avatar"));
        return m;
    }

    /**
     * Maps one dynamic. Type 5 fills the activity-recommendation fields, types 7, 4 and 8 add
     * their own extra fields, and every other type takes the plain content and file-name path. The
     * type, praise count, praise list and comments are set for all types at the end.
     */
    @SuppressWarnings("unused")
    private TLDynamic parseDynamic(JSONObject obj) throws MCException, ParseException {
        TLDynamic dy = new TLDynamic();

        JSONObject userInfo = null;
        try {
            // user_info is read as text and parsed again. optString renders a nested object as its
            // JSON text, so the key works whether it holds an object or a string containing one.
            userInfo = new JSONObject(obj.optString("user_info"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dy.setUid(userInfo.optString("uid"));
        dy.setBirthday(userInfo.optString("birthday"));
        dy.setSex(userInfo.optInt("sex"));
        dy.setVip_level(userInfo.optInt("level"));

        dy.setIsAuth(userInfo.optInt("is_auth"));
        
        // The nickname goes through ExpressionUtil.getExpressionString with the application
        // context, and the toString of the result is stored.
        String nameUnicode = ExpressionUtil.getExpressionString(MainApplication.appContext, userInfo.optString("nickname"), false).toString();
        dy.setNickname(nameUnicode);
        // The avatar field holds the URL that ImageUrlUtil builds from uid and avatar, not the raw
        // avatar value.
        String headURL = ImageUrlUtil.getHeadAvatarUrl(userInfo.optString("uid"), userInfo.optString("avatar"));
        dy.setAvatar(headURL);
        dy.setLocation(obj.optString("location"));
        // For type 5, the ids come from act_id. The raw user avatar and nickname go into the
        // activity-recommend fields. begin_time is split into a date-plus-weekday string and a
        // clock string.
        if (obj.optInt("type") == 5) {
            dy.setCircleActRecommend(userInfo.optString("avatar"));
            dy.setCircleActNickname(userInfo.optString("nickname"));
            dy.setAvatarCircleActRd(obj.optString("act_avatar"));
            dy.setNickNameCircleActRd(obj.optString("replace_name"));
            long beginTime = DateUtil.parseMillis(obj.optString("begin_time"));
            String clockTime = DateUtil.formatClock(beginTime);
            String date = DateUtil.formatDate(beginTime);
            String weekDay = DateUtil.formatWeekday(beginTime);
            dy.setDateCircleActRd(date + " " + weekDay);
            dy.setTimeCircleActRd(clockTime);
            dy.setLocationCircleActRd(obj.optString("location"));
            dy.setReStatus(obj.optInt("re_status"));
            dy.setActId(obj.optString("act_id"));
            dy.setId(obj.optString("act_id"));
            dy.setDid(obj.optString("act_id"));
            JSONArray act_pics = obj.optJSONArray("act_pic");
            if (act_pics != null) {
                List<ActivityLivePic> pics = new ArrayList<ActivityLivePic>();
                for (int i = 0; i < act_pics.length(); i++) {
                    try {
                        // Each picture element is turned back into text and parsed by GsonUtil as
                        // an ActivityLivePic. A JSONException from get(i) is printed and that
                        // picture is skipped.
                        pics.add((ActivityLivePic) GsonUtil.fromJson(act_pics.get(i).toString(), new TypeToken<ActivityLivePic>() {
                        }.getType()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dy.setActPicS(pics);
            }
            String date2 = obj.optString("send_time");
            long time = DateUtil.parseMillis(date2);
            String clockTime2 = DateUtil.formatClock(time);
            String date3 = DateUtil.formatDate(time);
            String timeUpCircleRD = DateUtil.formatRefreshTime(DateUtil.parseDate(date2));
            // The formatted refresh time from send_time gets the fixed prefix literal before it is
            // stored.
            timeUpCircleRD = "最近更新 " + timeUpCircleRD;
            dy.setCircleActRdUpTime(timeUpCircleRD);
        } else {

            if (obj.optInt("type") == 7) {
                dy.setLocal(false);
                dy.setActId(obj.optString("act_id"));
                dy.setDsshareactId(obj.optString("act_id"));
                dy.setDsActivityName(obj.optString("act_name"));
                dy.setDsActivityContent(obj.optString("act_desc"));
            } else if (obj.optInt("type") == 4) {
                dy.setActId(obj.optString("act_id"));
                dy.setActName(obj.optString("act_name"));
            } else if (obj.optInt("type") == 8) {
                dy.setFile_name_small(obj.optString("file_name_small"));
                dy.setFile_name_big(obj.optString("file_name_big"));
            }
            // The top-level uid replaces the one from user_info only when it is non-empty.
            if (!"".equals(obj.optString("uid")) && obj.optString("uid") != null) {
                dy.setUid(obj.optString("uid"));
            }

            String content = obj.optString("content");
            // A missing or empty content becomes an empty string. So does the literal text null,
            // which is what a JSON null turns into through optString.
            dy.setContent((StringUtil.isEmpty(content) || content.equals("null")) ? "" : content);
            // Types 3 and 6 with a video_url containing .mp4 take their file names from that URL,
            // with every .mp4 replaced by .jpg and the text split on commas. For example,
            // a.mp4,b.mp4 gives a.jpg and b.jpg. An empty file_name splits into one empty string,
            // not an empty array.
            if (obj.optInt("type") == 3 || obj.optInt("type") == 6) {
                String videoUrl = obj.optString("video_url");
                if (StringUtil.isNotEmpty(videoUrl) && videoUrl.contains(".mp4")) {
                    String file_name = videoUrl;
                    file_name = file_name.replace(".mp4", ".jpg");
                    dy.setFileNames(file_name.split(","));
                } else {
                    dy.setFileNames(obj.optString("file_name").split(","));
                }
            } else {
                dy.setFileNames(obj.optString("file_name").split(","));
            }
            // Both the send time and the input time are parsed from the same send_time value.
            dy.setSendTime(DateUtil.parseDate(obj.optString("send_time")));
            dy.setGiftNum(obj.optInt("gift_num"));
            dy.setInputTime(DateUtil.parseDate(obj.optString("send_time")));
            // String.split never returns null, so the first comma-separated entry always reaches
            // BitmapUtil.parseImageSizes, and its result replaces the whole array.
            dy.setImageSizes(obj.optString("img_size").split(","));
            if (dy.getImageSizes() != null) {
                dy.setImageSizes(BitmapUtil.parseImageSizes(dy.getImageSizes()[0]));
            }
        }
        dy.setType(obj.optInt("type"));
        dy.setPraise_num(obj.optInt("praise_num"));
        // A non-empty did overrides the id and did set earlier, including the act_id values used
        // for type 5.
        if (StringUtil.isNotEmpty(obj.optString("did"))) {
            dy.setId(obj.optString("did"));
            dy.setDid(obj.optString("did"));
        }

        // When praise is absent, the praise list is left unset rather than set to an empty list.
        JSONArray praiseArray = obj.optJSONArray("praise");
        if (praiseArray != null) {
            List<TLPraise> praiseList = new ArrayList<TLPraise>();
            for (int i = 0; i < praiseArray.length(); i++) {
                JSONObject dyObj = praiseArray.optJSONObject(i);
                TLPraise praise = parsePraise(dyObj);
                praiseList.add(praise);
            }
            dy.setPraiseList(praiseList);
        }
        dy.setComment_num(obj.optInt("comment_num"));

        JSONArray jsonArray = obj.optJSONArray("comment");
        // A missing comment key yields a null list here.
        List<TLComment> commentList = parseCommentList(jsonArray);

        dy.setCommentsList(commentList);
        return dy;
    }

    private TLPraise parsePraise(JSONObject obj) {
        TLPraise praise = new TLPraise();
        praise.setNickName(obj.optString("nickname"));
        praise.setUid(obj.optString("uid"));
        praise.setAvatar(obj.optString("avatar"));
        return praise;
    }

    /**
     * Maps one comment object key by key. num gives the count, which is also the field
     * parseCommentList sets to -1 on separators. is_auth and level become enums through
     * AUTH.valueOf and VIPLevel.valueOf.
     */
    private TLComment parseComment(JSONObject obj) {
        TLComment comment = new TLComment();
        comment.setId(obj.optString("id"));
        comment.setUid(obj.optString("uid"));
        comment.setNickname(obj.optString("nickname"));
        comment.setContent(obj.optString("content"));
        comment.setCreateTime(DateUtil.parseDate(obj.optString("create_time")));
        comment.setToNickName(obj.optString("to_nickname"));
        comment.setToUid(obj.optString("to_uid"));
        comment.setNumber(obj.optInt("num"));

        comment.setColor(obj.optInt("color"));
        comment.setGiftStatus(obj.optInt("giftstatus"));
        comment.setAvatarURL(obj.optString("avatar"));
        comment.setAuth(AUTH.valueOf(obj.optInt("is_auth")));
        comment.setVipLevel(VIPLevel.valueOf(obj.optInt("level")));
        return comment;
    }

    /**
     * Maps one comment-list row. The key did_uid fills the target uid, and cid is read as an int.
     */
    private CommentInfo parseCommentInfo(JSONObject obj) {
        CommentInfo comment = new CommentInfo();
        comment.setCid(obj.optInt("cid"));
        comment.setUid(obj.optString("uid"));
        comment.setNickname(obj.optString("nickname"));
        comment.setContent(obj.optString("content"));
        comment.setCreateTime(DateUtil.parseDate((obj.optString("create_time"))));
        comment.setAvatar(obj.optString("avatar"));
        comment.setFileName(obj.optString("file_name"));
        comment.setDynamicId(obj.optString("did"));
        comment.setdContent(obj.optString("dynamic_content"));
        comment.setNum(obj.optInt("num"));
        comment.setToUid(obj.optString("did_uid"));
        comment.setAuth(AUTH.valueOf(obj.optInt("is_auth")));
        comment.setVipLevel(VIPLevel.valueOf(obj.optInt("level")));
        comment.setTarget_type(obj.optInt("target_type"));
        return comment;
    }

    /**
     * Copies each key onto GangGingInfoNew. The color_*_val keys fill the text colour fields and
     * the color_* keys fill the numeric ones.
     */
    private GangGingInfoNew parseGangGingInfo(JSONObject obj) throws MCException {
        GangGingInfoNew info = new GangGingInfoNew();
        info.setId(obj.optString("id"));
        info.setUid(obj.optString("uid"));
        info.setLocation(obj.optString("location"));
        info.setSex(obj.optInt("sex"));
        info.setSendTime(obj.optString("send_time"));
        info.setNickname(obj.optString("nickname"));
        info.setAvatar(obj.optString("avatar"));
        info.setIsAuth(obj.optInt("is_auth"));
        info.setBirthDay(obj.optString("birthday"));
        info.setColorAll(obj.optString("color_all_val"));
        info.setColorGirl(obj.optString("color_girl_val"));
        info.setColorBoy(obj.optString("color_boy_val"));
        info.setColorA(obj.optInt("color_all"));
        info.setColorG(obj.optInt("color_girl"));
        info.setColorB(obj.optInt("color_boy"));
        info.setHasFlower(obj.optInt("has_flower"));
        info.setVipLevel(obj.optInt("level"));
        info.setType(obj.optInt("type"));
        return info;
    }

    /**
     * The beans as GangGingInfoNew rows: parseGangGingInfo reads the beans' own field names.
     */
    @Override
    public List<GangGingInfoNew> toGangGingInfoList(List<GangingBean> beans) throws MCException {
        // A null bean list becomes null text, which parseGangGingInfoList treats as empty, so the
        // result is an empty list.
        return parseGangGingInfoList(beans == null ? null : new Gson().toJson(beans));
    }

    /**
     * Loads the nearby list. Four request shapes come from two choices: whether firstId is sent,
     * and whether uid is sent. uid is left out when it is null or equals VISITOR_ID ignoring case.
     * sex, lat, lng and areaType are always posted as strings.
     */
    @Override
    public List<GangingBean> getGangGingListNew(String uid, String firstId, String did, int sex, double lat, double lng, int areaType) throws MCException {

        String jsonStr;
        if (StringUtil.isNotEmpty(firstId)) {

            if (uid != null && !uid.equalsIgnoreCase("VISITOR_ID")) {

                jsonStr = HttpHelper.postArrays(ApiEndpoints.getGangingListUrl(), new String[] { "first_id", "uid", "did", "sex", "lat", "lng", "area_type" }, new String[] { firstId, uid, did,
                        String.valueOf(sex), String.valueOf(lat), String.valueOf(lng), String.valueOf(areaType) }, true);
            } else {

                jsonStr = HttpHelper.postArrays(ApiEndpoints.getGangingListUrl(), new String[] { "first_id", "did", "sex", "lat", "lng", "area_type" }, new String[] { firstId, did,
                        String.valueOf(sex), String.valueOf(lat), String.valueOf(lng), String.valueOf(areaType) }, true);
            }

        } else {

            if (uid != null && !uid.equalsIgnoreCase("VISITOR_ID")) {

                jsonStr = HttpHelper.postArrays(ApiEndpoints.getGangingListUrl(), new String[] { "uid", "did", "sex", "lat", "lng", "area_type" }, new String[] { uid, did,
                        String.valueOf(sex), String.valueOf(lat), String.valueOf(lng), String.valueOf(areaType) }, true);

            } else {

                jsonStr = HttpHelper.postArrays(ApiEndpoints.getGangingListUrl(), new String[] { "did", "sex", "lat", "lng", "area_type" }, new String[] { did, String.valueOf(sex),
                        String.valueOf(lat), String.valueOf(lng), String.valueOf(areaType) }, true);
            }
        }

        jsonStr = HttpHelper.urlDecode(jsonStr);
        // GsonUtil maps the decoded reply directly onto a list of GangingBean.
        List<GangingBean> list = GsonUtil.fromJson(jsonStr, new TypeToken<List<GangingBean>>() {
        }.getType());

        // Results are only remembered when did is empty and the list is non-empty. In that case
        // the first entry's id becomes MainApplication.lastGangingId.
        if (list != null && list.size() > 0 && TextUtils.isEmpty(did)) {
            MainApplication.lastGangingId = list.get(0).getId();
            // With a firstId, the cache is replaced only when more than 20 entries arrived.
            // Without one, any non-empty result replaces it. Example: firstId set and 15 entries
            // updates lastGangingId but leaves the cache alone, while 21 entries overwrites it.
            // The sub-key is sex as text, so sex 2 is stored under "2".
            if (StringUtil.isNotEmpty(firstId)) {
                if (list.size() > 20) {
                    tempCache.putCacheValue(uid, "GANGGING_NEW", String.valueOf(sex), jsonStr);
                }
            } else {
                tempCache.putCacheValue(uid, "GANGGING_NEW", String.valueOf(sex), jsonStr);
            }
        }

        return list;
    }

    /**
     * did does not affect the lookup. The entry is addressed only by uid and the sex string that
     * getGangGingListNew wrote.
     */
    @Override
    public List<GangingBean> getGangGingListFromCacheNew(String uid, String did, int sex) throws MCException {
        String jsonStr = tempCache.getCacheValue(uid, "GANGGING_NEW", String.valueOf(sex));
        return GsonUtil.fromJson(jsonStr, new TypeToken<List<GangingBean>>() {
        }.getType());
    }

    @Override
    public GangingBean addGangGingNew(String uid, String location, int areaType, double lat, double lng) throws MCException {
        // Every occurrence of the two literal characters is removed anywhere in the location.
        // Neither character has a regex meaning, so replaceAll acts as a plain replace.
        if (location != null) {
            location = location.replaceAll("省", "");
            location = location.replaceAll("市", "");
        }

        String jsonStr;

        // Only areaType 1 sends a type field. Any other value posts without it.
        if (areaType == 1) {
            jsonStr = HttpHelper.postArrays(ApiEndpoints.getGangingAddUrl(), new String[] { "uid", "location", "type", "lat", "lng" }, new String[] { uid, location, String.valueOf(areaType),
                    String.valueOf(lat), String.valueOf(lng) }, true);
        } else {
            jsonStr = HttpHelper.postArrays(ApiEndpoints.getGangingAddUrl(), new String[] { "uid", "location", "lat", "lng" }, new String[] { uid, location, String.valueOf(lat),
                    String.valueOf(lng) }, true);
        }

        jsonStr = HttpHelper.urlDecode(jsonStr);
        try {
            // A null reply throws inside the try. The catch below prints it and throws a new
            // MCException(4), as it does for a missing model key, since getString throws in that
            // case.
            if (jsonStr == null) {
                throw new MCException(4);
            }
            JSONObject jo = new JSONObject(jsonStr);
            String model = jo.getString("model");
            if (model != null) {
                return (GangingBean) GsonUtil.fromJson(model, new TypeToken<GangingBean>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new MCException(4);
        }
        return null;
    }

    /**
     * Returns true whenever the decoded reply is non-null, without looking at its content. The
     * three values go out as login_uid, to_uid and arc_type.
     */
    @Override
    public boolean favFriendRingPic(String uid, String nuid, int type) throws MCException {

        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getBindingLoginUrl(), new String[] { "login_uid", "to_uid", "arc_type" },
                new String[] { uid, nuid, String.valueOf(type) }, true);

        jsonStr = HttpHelper.urlDecode(jsonStr);

        if (jsonStr != null) {

            return true;
        } else {

            return false;
        }

    }

    @Override
    public List checkMoreFriendRingPic(String uid) {

        return null;
    }

    @Override
    public List checkMoreFriendRingLivePic(String uid) {

        return null;
    }

    /**
     * typeid is sent as flags, and lat and lng pass through as the caller's strings. The reply is
     * mapped straight onto a list of RecommentModel.
     */
    @Override
    public List<RecommentModel> getFavFriendRingPic(String uid, String typeid, String lng, String lat, int offset, int limit) throws MCException {
        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getFindNeighborsPhotoUrl(), new String[] { "login_uid", "flags", "lat", "lng", "offset", "limit" }, new String[] { uid, typeid, lat,
                lng, String.valueOf(offset), String.valueOf(limit) }, true);

        jsonStr = HttpHelper.urlDecode(jsonStr);

        return GsonUtil.fromJson(jsonStr, new TypeToken<List<RecommentModel>>() {
        }.getType());
    }

    /**
     * lastID is sent as lastId, for paging through the users who liked the item.
     */
    @Override
    public PraiseUserList getPraiseUser(String id, String type, String lastID) throws MCException {

        String jsonStr = HttpHelper.postArrays(ApiEndpoints.getActivityPraiseListUrl(), new String[] { "id", "type", "lastId" }, new String[] { id, type, lastID }, true);
        jsonStr = HttpHelper.urlDecode(jsonStr);
        return parsePraiseUserList(jsonStr);
    }

    /**
     * Empty text is logged and gives null. Otherwise the text is logged and mapped by GsonUtil
     * onto PraiseUserList.
     */
    private PraiseUserList parsePraiseUserList(String jsonStr) {
        PraiseUserList mPraiseUserList = null;

        if (StringUtil.isEmpty(jsonStr)) {
            LogUtils.logTest("-------------------mPraiseUserList------------------" + jsonStr);
        } else {
            LogUtils.logTest("------------------sssssssssssssssssssssssss---" + jsonStr);
            mPraiseUserList = GsonUtil.fromJson(jsonStr, new TypeToken<PraiseUserList>() {
            }.getType());
        }
        return mPraiseUserList;
    }

    /**
     * A request failure is printed rather than thrown and leaves jsonStr null, so the method
     * returns false. Any non-null reply gives true.
     */
    @Override
    public boolean favHideGroupActivity(String uid, String nuid, int type) {
        String jsonStr = null;
        try {
            jsonStr = HttpHelper.postArrays(ApiEndpoints.getLikeOperateUrl(), new String[] { "login_uid", "did", "like_type" }, new String[] { uid, nuid, String.valueOf(type) }, true);
            jsonStr = HttpHelper.urlDecode(jsonStr);
        } catch (MCException e) {
            e.printStackTrace();
        }
        if (jsonStr != null) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * A request failure is printed and the null text is still handed to GsonUtil. The reply is
     * expected to be an array, and only its first group is returned; an empty or null list gives
     * null.
     */
    @Override
    public OGroupInfo getOGroupInfo(String groupid, String from_uid) throws MCException {
        String jsonStr = null;
        try {
            jsonStr = HttpHelper.postArrays(ApiEndpoints.getIntoGroupUrl(), new String[] { "group_id", "uid" }, new String[] { groupid, from_uid }, true);
            jsonStr = HttpHelper.urlDecode(jsonStr);
        } catch (MCException e) {
            e.printStackTrace();
        }

        List<OGroupInfo> list = GsonUtil.<List<OGroupInfo>> fromJson(jsonStr, new TypeToken<List<OGroupInfo>>() {
        }.getType());
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        } else {
            return null;
        }

    }

}
