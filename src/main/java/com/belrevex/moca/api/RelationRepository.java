/*
 * Implements FriendApi with posts through HttpHelper. Follow, unfollow and blacklist add or remove
 * all use the focus add or delete endpoints, where status "1" means a follow and "2" a blacklist
 * entry. The fetchers for followed users, blacklist, fans, visitors and friends store the reply
 * text under uid in the CacheKeys given to setCache and then parse it. Each getCached method
 * parses that stored text instead, so it sees whatever the last fetch stored. Blacklisted ids are
 * also kept in BlacklistCache, which is saved to that cache after every change and reloaded when
 * read. Parsers turn the JSON into Person, FavouriteBean, VisitorList and FriendsBean lists,
 * adding a header row before each non-empty section.
 */
package com.belrevex.moca.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.moca.cache.BlacklistCache;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.endpoints.HttpHelper;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.Visitor;
import com.belrevex.moca.model.VisitorList;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.friend.FriendApi;
import com.belrevex.moca.model.paodao.WealthItem;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.util.PinyinHelper;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.setting.friends.FavBean;
import com.belrevex.moca.view.setting.friends.FavouriteBean;
import com.belrevex.moca.view.setting.friends.FriendsBean;
import com.belrevex.moca.view.setting.friends.FriendsGroupInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我与好友关系 仓
 */
public class RelationRepository implements FriendApi {

    /**
     * This stays null until setCache is called. Network methods still work without it, while
     * cache-only readers return null.
     */
    private CacheKeys cache;

    @Override
    public void setCache(CacheKeys cacheKeys) {
        // A later call replaces the target of every cache read and write that follows, including
        // BlacklistCache saves and loads.
        cache = cacheKeys;
    }

    /**
     * 关注别关
     */
    @Override
    public String addToBlacklist(String uid, String toUid) throws MCException {
        // toUid is recorded in BlacklistCache under uid. The post comes first, so a thrown MCException leaves the local list unchanged.
        String result = HttpHelper.postArrays(ApiEndpoints.getFocusAddUrl(), new String[]{"uid", "to_uid", "status"}, new String[]{uid, toUid, "2"}, true);
        //把用户加入到黑名单
        BlacklistCache.add(uid, new String[]{toUid});
        // getBlacklistIds reloads from cache before reading, so the change is saved here for it to be
        // seen there.
        BlacklistCache.saveTo(cache, uid);
        // The raw post reply is returned without urlDecode, unlike the list fetchers.
        return result;
    }

    /**
     * 关注
     */
    @Override
    public FavBean follow(String uid, String toUid) throws MCException {
        // The add endpoint and key set are the same as in addToBlacklist; only status "1" instead
        // of "2" makes this a follow.
        String result = HttpHelper.postArrays(ApiEndpoints.getFocusAddUrl(), new String[]{"uid", "to_uid", "status"}, new String[]{uid, toUid, "1"}, true);
        FavBean favBean = new FavBean();
        try {
            // optInt gives 0 for a missing key, so {"fav":1} yields fav 1 and each_fav 0. A reply
            // that is not JSON is only logged, and the FavBean comes back with its initial field
            // values.
            JSONObject json = new JSONObject(result);
            int fav = json.optInt("fav");
            int each_fav = json.optInt("each_fav");
            favBean.setFav(fav);
            favBean.setEach_fav(each_fav);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return favBean;
    }

    /**
     * 取消关别关
     */
    @Override
    public String removeFromBlacklist(String uid, String toUid) throws MCException {
        // This undoes addToBlacklist. The id is dropped locally only after the delete post returns
        // without throwing.
        String result = HttpHelper.postArrays(ApiEndpoints.getFocusDeleteUrl(), new String[]{"uid", "to_uid", "status"}, new String[]{uid, toUid, "2"}, true);
        BlacklistCache.remove(uid, toUid);
        BlacklistCache.saveTo(cache, uid);
        return result;
    }

    /**
     * 取消关注
     */
    @Override
    public FavBean unfollow(String uid, String toUid) throws MCException {
        // This is follow sent to the delete endpoint. The reply is parsed the same way and has the
        // same JSON-error fallback.
        String result = HttpHelper.postArrays(ApiEndpoints.getFocusDeleteUrl(), new String[]{"uid", "to_uid", "status"}, new String[]{uid, toUid, "1"}, true);
        FavBean favBean = new FavBean();
        try {
            JSONObject json = new JSONObject(result);
            int fav = json.optInt("fav");
            int each_fav = json.optInt("each_fav");
            favBean.setFav(fav);
            favBean.setEach_fav(each_fav);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return favBean;
    }

    /**
     * 获取好友列表
     */
    @Override
    public List<Person> getBlacklist(String uid) throws MCException {
        // Status "2" asks the focus list endpoint for the list type that addToBlacklist and
        // removeFromBlacklist write.
        String request = HttpHelper.postArrays(ApiEndpoints.getFocusListUrl(), new String[]{"uid", "status"},
                new String[]{uid, "2"}, true);
        String result = HttpHelper.urlDecode(request);
        // Stored under FIRENDLIST with subkey "2", apart from the first page of followed users
        // under subkey "1".
        if (cache != null) {
            cache.putCacheValue(uid, "FIRENDLIST", "2", result);
        }
        List<Person> personList = null;
        try {
            JSONObject json = new JSONObject(result);
            JSONArray array = json.optJSONArray("focus_list");
            if (array != null) {
                // parsePersonList throws MCException(4) on bad array content. That exception is
                // not caught here, so the method exits before the local blacklist is replaced.
                personList = parsePersonList(array.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When the reply has no focus_list or fails to parse, personList is null and extractUids
        // gives an empty array. The steps below then empty the local list for uid.
        String[] users = extractUids(personList);
        //成功获取好友列表以后，替换本地缓存。
        BlacklistCache.clear(uid);
        BlacklistCache.add(uid, users);
        BlacklistCache.saveTo(cache, uid);
        // Reloading right after saving keeps the in-memory list equal to what getBlacklistIds will
        // load from the cache.
        BlacklistCache.loadFrom(cache, uid);
        // This is null when the reply had no focus_list, even though the local list was still
        // emptied above.
        return personList;
    }

    /**
     * 从列表中提取 用户 id
     */
    private String[] extractUids(List<Person> personList) {
        // Null is treated as an empty list, so callers always get an array, of length zero for no
        // entries.
        if (personList == null) {
            personList = new ArrayList<>();
        }
        String[] users = new String[personList.size()];
        for (int i = 0; i < personList.size(); i++) {
            // The server order is kept and duplicate uids are not removed.
            users[i] = personList.get(i).getUid();
        }
        return users;
    }

    /**
     * 拉取关注
     */
    @Override
    public FavouriteBean getFollowing(String uid, String startTime, String limit) throws MCException {
        // focustime and limit page the list of followed users: the first page is asked for with an
        // empty startTime, and limit sets the page size.
        String request = HttpHelper.postArrays(ApiEndpoints.getFocusListUrl(), new String[]{"uid", "status", "focustime", "limit"},
                new String[]{uid, "1", startTime, limit}, true);
        String result = HttpHelper.urlDecode(request);

        //第一页缓存这些数据
        if (cache != null && startTime.equals("")) {
            cache.putCacheValue(uid, "FIRENDLIST", "1", result);
        }
        // An empty decoded reply gives null here, not an empty bean.
        return parseFavouriteBean(result);
    }

    /**
     * 从本地cache中 获取关注
     */
    @Override
    public FavouriteBean getCachedFollowing(String uid) throws MCException {
        // Without a cache the empty string makes parseFavouriteBean return null.
        String result = cache != null ? cache.getCacheValue(uid, "FIRENDLIST", "1") : "";
        return parseFavouriteBean(result);
    }

    /**
     * 解析粉丝数据
     */
    private List<Person> parseFansList(String content) throws MCException {
        // Null marks "nothing to parse", apart from a parsed reply with no fans, which gives an
        // empty list.
        if (TextUtils.isEmpty(content)) {
            return null;
        } else {
            List<Person> personList = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(content);
                JSONArray newFansList = json.optJSONArray("new_fans_list");
                // New fans come first, after a header row of dataType 1, and the header is added
                // only if the array has entries.
                if (newFansList != null && newFansList instanceof JSONArray) {
                    int length = newFansList.length();
                    if (length > 0) {
                        Person p = new Person();
                        p.setDataType(1);
                        p.setTitle("新的粉丝");
                        personList.add(p);
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject fans = (JSONObject) newFansList.opt(i);
                        Person person = new Person();
                        person.setUid(fans.optString("uid"));
                        person.setNickName(fans.optString("nickname"));
                        person.setBirthDay(fans.optString("birthday"));
                        person.setAvatar(fans.optString("avatar"));
                        person.setSex(fans.optInt("sex"));
                        person.setVideoAuth(fans.optInt("is_auth"));
                        person.setEachotherFav(fans.optInt("each_fav"));
                        person.setFav(fans.optInt("fav"));
                        person.setVipLevel(VIPLevel.valueOf(fans.optInt("level")));
                        person.setLastDynamic(fans.optString("last_dynamic"));
                        // Only new fans get isNewFans 1; entries in fans_list leave it unset.
                        person.setIsNewFans(1);
                        person.setFansTime(fans.optString("time"));
                        person.setDataType(0);
                        personList.add(person);
                    }
                }
                // Regular fans follow the new ones under their own header. With 2 new and 3
                // regular fans the list holds 7 rows: header, 2 persons, header, 3 persons.
                JSONArray fansList = json.optJSONArray("fans_list");
                if (fansList != null) {
                    int length = fansList.length();
                    if (length > 0) {
                        Person p = new Person();
                        p.setDataType(1);
                        p.setTitle("我的粉丝");
                        personList.add(p);
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject fans = (JSONObject) fansList.opt(i);
                        Person person = new Person();
                        person.setUid(fans.optString("uid"));
                        person.setNickName(fans.optString("nickname"));
                        person.setBirthDay(fans.optString("birthday"));
                        person.setAvatar(fans.optString("avatar"));
                        person.setSex(fans.optInt("sex"));
                        person.setFav(fans.optInt("fav"));
                        person.setVideoAuth(fans.optInt("is_auth"));
                        person.setEachotherFav(fans.optInt("each_fav"));
                        person.setVipLevel(VIPLevel.valueOf(fans.optInt("level")));
                        person.setLastDynamic(fans.optString("last_dynamic"));
                        person.setFansTime(fans.optString("time"));
                        person.setDataType(0);
                        personList.add(person);
                    }
                }
                // If neither array is present the result is an empty list, not null.
                return personList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached only after a JSONException, which callers see as MCException code 4.
        throw new MCException(4);
    }

    /**
     * 解析关注数据
     */
    private FavouriteBean parseFavouriteBean(String result) throws MCException {
        if (StringUtil.isEmpty(result)) {
            return null;
        } else {
            FavouriteBean favouriteBean = null;
            try {
                // The bean is created before the JSON is parsed, so a reply that is not JSON
                // returns an empty bean rather than null.
                favouriteBean = new FavouriteBean();
                JSONObject json = new JSONObject(result);
                // focus_count is kept as a string and is "" when absent.
                String favCount = json.optString("focus_count");
                favouriteBean.setFavCount(favCount);
                JSONArray array = json.optJSONArray("focus_list");
                // Without focus_list the data list is never set on the bean.
                if (array != null) {
                    // The array is turned back into text because parsePersonList takes a string.
                    // Its MCException(4) is not caught here and passes to the caller.
                    List<Person> datalist = parsePersonList(array.toString());
                    favouriteBean.setDataList(datalist);
                }
                return favouriteBean;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return favouriteBean;
        }
    }

    /**
     * Turns a JSON array of users into Person objects. Empty text gives null, while text that is
     * not a valid array throws MCException(4) instead of returning a partial list.
     */
    private List<Person> parsePersonList(String content) throws MCException {
        if (!TextUtils.isEmpty(content)) {
            List<Person> personList = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(content);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject fans = (JSONObject) array.get(i);
                    Person person = new Person();
                    person.setUid(fans.optString("uid"));
                    person.setNickName(fans.optString("nickname"));
                    person.setBirthDay(fans.optString("birthday"));
                    person.setAvatar(fans.optString("avatar"));
                    person.setSex(fans.optInt("sex"));
                    person.setEachotherFav(fans.optInt("each_fav"));
                    person.setVideoAuth(fans.optInt("is_auth"));
                    person.setLastDynamic(fans.optString("last_dynamic"));
                    person.setFav(fans.optInt("fav"));
                    person.setVipLevel(VIPLevel.valueOf(fans.optInt("level")));
                    // time goes into focusTime here, whereas parseFansList stores the same key as
                    // fansTime.
                    person.setFocusTime(fans.optString("time"));
                    personList.add(person);
                }
                return personList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            throw new MCException(4);
        } else {
            return null;
        }
    }

    /**
     * Appends one FriendsGroupInfo per friend to the list passed in and returns that same list.
     * Empty content returns null and leaves the list untouched.
     */
    private List<FriendsGroupInfo> parseGroupList(String content, List<FriendsGroupInfo> personList) throws MCException {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        JSONArray array = null;

        try {
            array = new JSONArray(content);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject fans = (JSONObject) array.get(i);
                    FriendsGroupInfo groupInfo = new FriendsGroupInfo();
                    Person person = new Person();
                    person.setUid(fans.optString("uid"));
                    person.setNickName(fans.optString("nickname"));
                    person.setBirthDay(fans.optString("birthday"));
                    person.setAvatar(fans.optString("avatar"));
                    person.setSex(fans.optInt("sex"));
                    person.setEachotherFav(fans.optInt("each_fav"));
                    person.setVideoAuth(fans.optInt("is_auth"));
                    person.setLastDynamic(fans.optString("last_dynamic"));
                    person.setFav(fans.optInt("fav"));
                    person.setVipLevel(VIPLevel.valueOf(fans.optInt("level")));
                    // dataType 0 marks a person row, apart from group rows (1) and section headers
                    // (2) added by appendGroups.
                    groupInfo.setDataType(0);
                    // The index is the upper-cased first pinyin letter of the nickname, so a name
                    // whose pinyin starts with "li" gets "L". Names that are invalid or give empty
                    // pinyin get "#".
                    if (!InputValidator.isInvalid(person.getNickName())) {
                        String pinyin = PinyinHelper.getPinyin(person.getNickName());
                        if (pinyin.length() > 0) {
                            person.setIndex(String.valueOf(pinyin.charAt(0)).toUpperCase());
                        } else {
                            person.setIndex("#");
                        }
                    } else {
                        person.setIndex("#");
                    }

                    groupInfo.setPerson(person);
                    personList.add(groupInfo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike most parsers here, a JSON error is raised as MCException(4). Callers catching
            // only JSONException let it through.
            throw new MCException(4);
        }
        return personList;
    }

    /**
     * 获取好友列表
     */
    @Override
    public List<String> getBlacklistIds(String uid) throws MCException {
        // The list is reloaded from the cache on each call, so it shows the last saved state,
        // including changes from addToBlacklist and removeFromBlacklist.
        if (cache != null) {
            BlacklistCache.loadFrom(cache, uid);
            // Arrays.asList gives a fixed-size view, so callers cannot add or remove entries from
            // it.
            return Arrays.asList(BlacklistCache.getBlacklist(uid, false));
        }
        // Without a cache this is null, not an empty list.
        return null;
    }

    /**
     * 只有访客数据
     */
    @Override
    public VisitorList getVisitors(String uid) throws MCException {
        // The visitor reply is cached without urlDecode, and getCachedVisitors parses the cached text
        // the same way.
        String request = HttpHelper.postArrays(ApiEndpoints.getVisitorsInfoUrl(), new String[]{"uid"}, new String[]{uid}, true);
        // Stored under VISITOR with an empty subkey, so each fetch replaces the previous summary.
        if (cache != null) {
            cache.putCacheValue(uid, "VISITOR", "", request);
        }

        return parseVisitorSummary(request);
    }

    /**
     * 这里解析访客数据
     */
    private VisitorList parseVisitorSummary(String content) throws MCException {
        // Empty content gives null. Any JSON error becomes MCException(4) instead of being
        // swallowed.
        VisitorList visitorList = null;
        if (StringUtil.isEmpty(content)) {
            return null;
        }

        try {
            visitorList = new VisitorList();
            JSONObject json = new JSONObject(content);
            // total_count and day_count default to 0 when absent.
            visitorList.setTotalCount(json.optInt("total_count"));
            visitorList.setDayCount(json.optInt("day_count"));
            JSONArray data = json.optJSONArray("list");
            // Visitors keep the server order of the list array.
            List<Visitor> visitors = parseVisitors(data);
            visitorList.setVisitors(visitors);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }

        return visitorList;
    }

    private List<Visitor> parseVisitors(JSONArray data) {
        List<Visitor> visitors = new ArrayList<Visitor>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject visitorOBj = data.optJSONObject(i);
            Visitor visitor = new Visitor();
            visitor.setUid(visitorOBj.optString("uid"));
            visitor.setNickName(visitorOBj.optString("nickname"));
            visitor.setSex(visitorOBj.optInt("sex"));
            visitor.setBirthDay(visitorOBj.optString("birthday"));
            visitor.setAvatar(visitorOBj.optString("avatar"));
            // The key is read exactly as spelled here, so a reply must use this name for
            // lastDynamic to be filled.
            visitor.setLastDynamic(visitorOBj.optString("lats_dynamic"));
            visitor.setVideoAuth(visitorOBj.optInt("is_auth"));
            visitor.setDistance(visitorOBj.optString("distance"));
            String visit_time = visitorOBj.optString("visit_time");
            // A missing or unparseable visit_time leaves the visit time null.
            visitor.setVisitTime(parseVisitTime(visit_time));
            visitor.setVipLevel(VIPLevel.valueOf(visitorOBj.optInt("level")));
            visitors.add(visitor);
        }
        return visitors;
    }

    /**
     * A new formatter is made per call, so no SimpleDateFormat instance is shared across threads.
     * The text is read in the device's default time zone.
     */
    private Date parseVisitTime(String visit_time) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = sdf.parse(visit_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On ParseException the error is only logged and null is returned.
        return date;
    }

    /**
     * 只有访客数据，从缓存中拿数据
     */
    @Override
    public VisitorList getCachedVisitors(String uid) throws MCException {
        // Null both when there is no cache and when nothing has been stored under VISITOR yet.
        VisitorList person = null;
        if (cache != null) {
            String cacheValue = cache.getCacheValue(uid, "VISITOR", "");
            person = parseVisitorSummary(cacheValue);
        }
        return person;
    }

    @Override
    public List<Person> getFansPage(String uid, int number, String fansTime) throws MCException {

        // Every page overwrites the one FANSLIST cache entry, so getCachedFans returns whichever page
        // was fetched last.
        String request = HttpHelper.postArrays(ApiEndpoints.getFansListUrl(), new String[]{"uid", "number", "fanstime"}, new String[]{uid, String.valueOf(number), fansTime}, true);
        // The decoded text is what gets cached, so getCachedFans parses the same form.
        String content = HttpHelper.urlDecode(request);
        if (cache != null) {
            cache.putCacheValue(uid, "FANSLIST", "", content);
        }

        return parseFansList(content);
    }

    /** 只从cache 缓存中拿 **/
    @Override
    public List<Person> getCachedFans(String uid, int fansNumber, String fansTime) throws MCException {
        // Without a cache the empty string makes parseFansList return null.
        String content = cache != null ? cache.getCacheValue(uid, "FANSLIST", "") : "";

        return parseFansList(content);
    }

    /**
     * 获取friends .network
     **/
    @Override
    public FriendsBean getFriendsBean(String uid) throws MCException {
        // getFriendPersons posts to the same endpoint and writes the same FRIENDLIST key. Either call
        // refreshes what getCachedFriendsBean reads.
        String request = HttpHelper.postArrays(ApiEndpoints.getFriendListUrl(), new String[]{"uid"},
                new String[]{uid}, true);
        // Decoded before caching, the same as in getFriendPersons, so both share one stored
        // format.
        String content = HttpHelper.urlDecode(request);
        if (cache != null) {
            cache.putCacheValue(uid, "FRIENDLIST", "", content);
        }

        // The friend list reply gives groups and friends in one FriendsBean.
        return parseFriendsBean(content);
    }

    /**
     * 获取各个群组
     */
    @Override
    public FriendsBean getMyGroups(String uid) throws MCException {

        // This uses the newer friend list endpoint. Its reply is not cached and is parsed for
        // groups only.
        String request = HttpHelper.postArrays(ApiEndpoints.getFriendListNewUrl(), new String[]{"uid"},
                new String[]{uid}, true);
        String content = HttpHelper.urlDecode(request);
        return parseGroupsBean(content);
    }

    /** 从缓存中获取好友列表 **/
    @Override
    public FriendsBean getCachedFriendsBean(String uid) throws MCException {
        // Null without a cache, and also null when nothing has been stored yet.
        return cache != null ? parseFriendsBean(cache.getCacheValue(uid, "FRIENDLIST", "")) : null;
    }

    /**
     * Builds one mixed list: a header and the created groups, then joined groups, then applied-to
     * groups, and after them one row per friend.
     */
    private FriendsBean parseFriendsBean(String content) throws MCException {

        if (StringUtil.isEmpty(content)) {
            return null;
        } else {
            FriendsBean friendsBean = new FriendsBean();
            List<FriendsGroupInfo> list = new ArrayList<FriendsGroupInfo>();
            JSONObject json;

            try {
                json = new JSONObject(content);
                // my_apply is passed before my_join, but parseGroupsWithApply appends joined
                // groups before applied-to ones.
                parseGroupsWithApply(json.optJSONArray("my_create").toString(), json.optJSONArray("my_apply").toString(), json.optJSONArray("my_join").toString(), list);
                // Friend rows are appended after all group rows in the same list.
                parseGroupList(json.optJSONArray("list").toString(), list);
                friendsBean.setDataList(list);
                // num defaults to 0 when absent.
                friendsBean.setFriendsCount(json.optInt("num"));
                friendsBean.setCreateGroupError(json.optString("createGroupError"));
            } catch (JSONException e) {
                // After a JSONException the bean is still returned. Its data list is set only if
                // parsing got that far.
                e.printStackTrace();
            }
            return friendsBean;
        }
    }

    /**
     * The same flow as parseFriendsBean with only created and joined groups and no friend rows or
     * counts.
     */
    private FriendsBean parseGroupsBean(String content) throws MCException {

        if (StringUtil.isEmpty(content)) {
            return null;
        } else {
            FriendsBean friendsBean = new FriendsBean();
            List<FriendsGroupInfo> list = new ArrayList<FriendsGroupInfo>();
            JSONObject json;

            try {
                json = new JSONObject(content);
                parseGroups(json.optJSONArray("my_create").toString(), json.optJSONArray("my_join").toString(), list);
                friendsBean.setDataList(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return friendsBean;
        }
    }

    /**
     * 获取到的群组信息
     **/
    private List<FriendsGroupInfo> parseGroupsWithApply(String createGroup, String applyGroups, String joinGroups, List<FriendsGroupInfo> list) throws MCException {
        // Sections are appended in the order created (16), joined (18), applied (17). A parse
        // error in one array skips the rest, but rows already appended stay in the list.
        try {
            JSONArray createGroupArray = new JSONArray(createGroup);
            appendGroups(createGroupArray, list, 16);
            JSONArray joinGroupArray = new JSONArray(joinGroups);
            appendGroups(joinGroupArray, list, 18);
            JSONArray applyGroupsArray = new JSONArray(applyGroups);
            appendGroups(applyGroupsArray, list, 17);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Like parseGroupsWithApply without the applied-to section.
     */
    private List<FriendsGroupInfo> parseGroups(String createGroup, String joinGroups, List<FriendsGroupInfo> list) throws MCException {
        try {
            JSONArray createGroupArray = new JSONArray(createGroup);
            appendGroups(createGroupArray, list, 16);
            JSONArray joinGroupArray = new JSONArray(joinGroups);
            appendGroups(joinGroupArray, list, 18);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    // pType: 16 = created groups, 17 = applied-to groups, 18 = joined groups
    private void appendGroups(JSONArray array, List<FriendsGroupInfo> list, int pType) {

        // An empty or null array adds nothing, not even its section header.
        if (array == null || array.length() <= 0) {
            return;
        }

        // Each non-empty section starts with a header row of dataType 2. Two created groups give
        // three rows: the header and two groups.
        switch (pType) {

            case 16:
                FriendsGroupInfo group = new FriendsGroupInfo();
                group.setDataType(2);
                group.setTitle("创建的群组");
                list.add(group);
                break;
            case 17:
                FriendsGroupInfo group1 = new FriendsGroupInfo();
                group1.setDataType(2);
                group1.setTitle("申请加入的群组");
                list.add(group1);
                break;
            case 18:
                FriendsGroupInfo group2 = new FriendsGroupInfo();
                group2.setDataType(2);
                group2.setTitle("加入的群组");
                list.add(group2);
                break;
            default:
                break;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject group = array.optJSONObject(i);
            FriendsGroupInfo groupInfo = new FriendsGroupInfo();
            groupInfo.setGroup_avatar(group.optString("avatar"));
            groupInfo.setGroup_id(group.optString("group_id"));
            groupInfo.setGroup_name(group.optString("nickname"));
            if (pType == 16) {
                // Only created groups carry a status. When the serialized object holds no "status"
                // text it is set to -1.
                if (group.toString().contains("status")) {
                    groupInfo.setGroup_status(group.optInt("status"));
                } else {
                    groupInfo.setGroup_status(-1);
                }
            }
            // groupType keeps the section code (16, 17 or 18) on each row so views can tell
            // sections apart after the list is flattened.
            groupInfo.setGroupType(pType);
            groupInfo.setGroup_createTime(group.optString("create_time"));
            // dataType 1 marks a group row.
            groupInfo.setDataType(1);
            list.add(groupInfo);
        }
    }

    @Override
    public List<Person> getFriendPersons(String uid) throws MCException {

        // Same request and cache key as getFriendsBean, but only the friend entries are parsed.
        String request = HttpHelper.postArrays(ApiEndpoints.getFriendListUrl(), new String[]{"uid"},
                new String[]{uid}, true);
        String content = HttpHelper.urlDecode(request);
        if (cache != null) {
            cache.putCacheValue(uid, "FRIENDLIST", "", content);
        }
        return parseFriends(content);
    }

    /**
     * Takes the decoded friend list reply and reads only its list array. Despite the parameter
     * name, it is not blacklist data.
     */
    private List<Person> parseFriends(String blacklist) throws MCException {

        List<Person> personList = new ArrayList<Person>();
        try {
            JSONObject json = new JSONObject(blacklist);

            JSONArray array = json.optJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObj = array.getJSONObject(i);
                Person person = new Person();

                person.setUid(jsonObj.optString("uid"));
                // hx_id is read only in this parser, so persons from the other lists have no hxId.
                person.setHxId(jsonObj.optString("hx_id"));
                person.setNickName(jsonObj.optString("nickname"));
                person.setBirthDay(jsonObj.optString("birthday"));
                person.setAvatar(jsonObj.optString("avatar"));
                person.setSex(jsonObj.optInt("sex"));
                person.setEachotherFav(jsonObj.optInt("each_fav"));
                person.setLastDynamic(jsonObj.optString("last_dynamic"));
                person.setVideoAuth(jsonObj.optInt("is_auth"));
                person.setFav(jsonObj.optInt("fav"));
                person.setVipLevel(VIPLevel.valueOf(jsonObj.optInt("level")));
                if (!InputValidator.isInvalid(person.getNickName())) {
                    String pinyin = PinyinHelper.getPinyin(person.getNickName());
                    if (pinyin.length() > 0) {
                        // Sets the same first-letter index as parseGroupList, with "#" for names
                        // that are invalid or give empty pinyin.
                        person.setIndex(String.valueOf(pinyin.charAt(0)).toUpperCase());
                    } else {
                        person.setIndex("#");
                    }
                } else {
                    person.setIndex("#");
                }

                personList.add(person);
            }

        } catch (JSONException e) {
            // A JSON error is only logged, so the caller gets the persons parsed before it,
            // possibly none.
            e.printStackTrace();
        }
        return personList;
    }

    @Override
    public void clearRelation(String type) throws MCException {
        // The decoded reply is discarded, so failure shows only as an
        // MCException from HttpHelper.
        String subRequest = HttpHelper.postArrays(ApiEndpoints.getClearRelationUrl(), new String[]{"type"},
                new String[]{type}, true);
        HttpHelper.urlDecode(subRequest);
    }

    /**
     * Gson maps the "l" array straight to WealthItem objects, while the outer reply is read with
     * org.json.
     */
    @Override
    public ArrayList<WealthItem> getWealthItems(String uid, String type) throws MCException {
        Gson gson = new Gson();
        // type is the other user's id.
        String result = HttpHelper.postArrays(ApiEndpoints.getFansBoardDataUrl(),
                new String[]{"uid", "type"}, new String[]{uid, type}, true);
        result = HttpHelper.urlDecode(result);

        ArrayList<WealthItem> wealthItems = new ArrayList<>();

        // An empty reply, or one without the "l" key, returns the empty list made above.
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("l")) {
                    String itemString = json.optString("l");
                    wealthItems = gson.fromJson(itemString, new TypeToken<ArrayList<WealthItem>>() {}.getType());
                }

            } catch (JSONException e) {
                // JSON errors are only logged, and the empty list is returned.
                e.printStackTrace();
            }
        }
        return wealthItems;
    }
}
