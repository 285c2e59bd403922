/*
 * Gives the UI one entry point for nearby people and groups. Most methods pass their arguments
 * straight to the NearbyDataSource and return its result, while getCachedPeople and getLastTime
 * read the temp cache directly. The constructor hands the data source that same cache object, so
 * both work on one cache. getCachedPeople turns the cached profile JSON into a NearbyPeaple
 * through parsePeaple, which calls parseVisitors for the visitor list.
 */
package com.belrevex.moca.mediator;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.model.ProfileInfo;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.nearby.NearbyDataSource;
import com.belrevex.moca.model.nearby.NearbyGroup;
import com.belrevex.moca.model.nearby.NearbyGroupList;
import com.belrevex.moca.model.nearby.NearbyPeaple;
import com.belrevex.moca.model.nearby.NearbyUserList;
import com.belrevex.moca.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyMediator {

    private NearbyDataSource nearbyRest;

    private CacheKeys tempCache;

    public NearbyMediator(NearbyDataSource nearbyRest, CacheKeys tempCache) {
        super();
        this.nearbyRest = nearbyRest;
        this.tempCache = tempCache;
        // Hands the cache to the data source before any query method can run.
        nearbyRest.setCache(tempCache);
    }

    /**
     * Takes latitude before longitude.
     */
    public List<NearbyPeaple> searchPeaples(String uid, double lat, double lng, int sex, int offset,
            int limit) throws MCException {
        return nearbyRest.getNearbyPeopleAt(uid, lat, lng, sex, offset, limit);
    }

    /**
     * Bounds are forwarded in the order maxLat, maxLng, minLat, minLng.
     */
    public List<NearbyPeaple> searchPeaplesInArea(float maxLatitude, float maxLongitude, float minLatitude, float minLongitude, String uid,
            int status, int sex) throws MCException {
        return nearbyRest.getNearbyPeopleInArea(maxLatitude, maxLongitude, minLatitude, minLongitude, uid, status, sex);
    }

    public NearbyPeaple getPeaple(String uid, String myUid, String lat, String lng) throws MCException {
        return nearbyRest.getNearbyPerson(uid, myUid, lat, lng);
    }

    /**
     * Gives the same result as getPeaple, with cuid passed in the myUid position.
     */
    public NearbyPeaple loadPeople(String uid, String cuid, String lat, String lng) throws MCException {
        return getPeaple(uid, cuid, lat, lng);
    }

    /**
     * Reads the "OTHERPROFILE" entry stored under uid, with an empty string as the default. An
     * empty or missing entry yields null. So does text that is not a JSON object: the
     * JSONException is printed and peaple stays null.
     */
    public NearbyPeaple getCachedPeople(String uid) {
        String cache = tempCache.getCacheValue(uid, "OTHERPROFILE", "");
        NearbyPeaple peaple = null;
        LogUtil.info("RESULT", "资料" + cache);
        if (StringUtil.isNotEmpty(cache)) {
            JSONObject jobj;
            try {
                jobj = new JSONObject(cache);
                if (jobj != null) {
                    peaple = parsePeaple(jobj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return peaple;
    }

    public List<NearbyPeaple> listPeaples(String uid, int sex) throws MCException {
        return nearbyRest.getNearbyPeopleByPage(uid, sex);
    }

    /**
     * Returns when the "NEARBYUSER" entry for this uid and level was cached. The level is turned
     * into its decimal string, so level 2 reads the key "2".
     */
    public Date getLastTime(String uid, int level) {
        return tempCache.getCacheTime(uid, "NEARBYUSER", String.valueOf(level));
    }

    /**
     * Every scalar field is read with opt*, so a missing key gives "" for strings and 0 for
     * numbers instead of throwing. Visitors and fileList are set to empty lists when their arrays
     * are absent. Dynamic files are set only when a "dynamic" array exists.
     */
    private NearbyPeaple parsePeaple(JSONObject jobj) {
        NearbyPeaple peaple = new NearbyPeaple();
        peaple.setUid(jobj.optString("uid"));
        peaple.setVideoAuth(jobj.optInt("is_auth"));
        peaple.setNickName(jobj.optString("nickname"));
        peaple.setSex(jobj.optInt("sex"));
        peaple.setAvatar(jobj.optString("avatar"));
        peaple.setRegion(jobj.optString("region"));
        peaple.setSignature(jobj.optString("signature"));
        peaple.setAge(jobj.optInt("age"));
        peaple.setBackground_img(jobj.optString("background_img"));
        peaple.setBirthDay(jobj.optString("birthday"));
        peaple.setCareer(jobj.optString("career"));
        peaple.setInterest(jobj.optString("hobby"));
        peaple.setFav(jobj.optInt("fav"));
        peaple.setCount(jobj.optInt("count"));
        peaple.setLastDynamicFilename(jobj.optString("last_dynamic_file_name"));
        peaple.setLastDynamic(jobj.optString("last_dynamic"));
        peaple.setDynamicType(jobj.optInt("dynamic_type"));
        peaple.setDistanceStr(jobj.optString("distance"));
        peaple.setVideo_picture(jobj.optString("video_picture_url"));
        peaple.setVideo_url(jobj.optString("video_url"));
        peaple.setVideo_name(jobj.optString("video_name"));
        peaple.setLabels(jobj.optString("label"));
        JSONArray dynamic = jobj.optJSONArray("dynamic");
        if (dynamic != null) {
            // Both arrays are sized to the whole "dynamic" array and filled by index, so names[i]
            // and types[i] describe the same file. An entry that is not a JSON object throws
            // inside the loop, is printed and skipped, leaving names[i] null and types[i] 0. For
            // [{"file_type":1,"file_name":"a"}, 5] the result is names {"a", null} and types {1,
            // 0}.
            String[] names = new String[dynamic.length()];
            int[] types = new int[dynamic.length()];
            JSONObject jsonObject;
            for (int i = 0; i < dynamic.length(); i++) {
                try {
                    jsonObject = dynamic.getJSONObject(i);
                    types[i] = jsonObject.optInt("file_type");
                    names[i] = jsonObject.optString("file_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            peaple.setDynamicFiles(names);
            peaple.setDynamicFileType(types);
        }
        peaple.setVisitors(parseVisitors(jobj.optJSONArray("visitor")));
        peaple.setSeat(jobj.optString("address"));
        // Each "album" entry is read with optString, so it becomes its string form; a missing
        // array gives an empty list.
        JSONArray JSONArray = jobj.optJSONArray("album");
        ArrayList<String> imgUrls = new ArrayList<String>();
        if (JSONArray != null) {
            for (int i = 0; i < JSONArray.length(); i++) {
                imgUrls.add(JSONArray.optString(i));
            }
        }
        peaple.setFileList(imgUrls);
        return peaple;
    }

    /**
     * Returns a new list in both branches, so a null array gives an empty list. Each entry is
     * expected to be a JSON object, because optJSONObject yields null for anything else and the
     * reads below use the result directly.
     */
    private ArrayList<ProfileInfo> parseVisitors(JSONArray jarr) {
        ArrayList<ProfileInfo> list = new ArrayList<ProfileInfo>();
        if (jarr != null) {
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jobj = jarr.optJSONObject(i);
                ProfileInfo profile = new ProfileInfo();
                profile.setUid(jobj.optString("uid"));
                profile.setNickname(jobj.optString("nickname"));
                profile.setSex(jobj.optInt("sex"));
                profile.setBirthday(jobj.optString("birthday"));
                profile.setAvatar(jobj.optString("avatar"));
                profile.setLastDynamic(jobj.optString("lats_dynamic"));
                profile.setIsAuth(jobj.optInt("is_auth"));
                profile.setDistance(jobj.optString("distance"));
                profile.setVisitTime(jobj.optString("visit_time"));
                profile.setLevel(jobj.optInt("level"));
                list.add(profile);
            }
            return list;
        } else {
            return list;
        }
    }

    /**
     * offset, limit and lastDistance are passed through unchanged. This class keeps no paging
     * state, so callers supply them for each page.
     */
    public NearbyGroupList searchGroups(String uid, double lat, double lng, int offset, int limit, String lastDistance)
            throws MCException {
        return nearbyRest.getNearbyGroupsAt(uid, lat, lng, offset, limit, lastDistance);
    }

    /**
     * isLoad is passed to the data source as given.
     */
    public List<NearbyGroup> listGroups(ValueHolder isLoad, String uid, String groupId) throws MCException {
        return nearbyRest.getGroupsByCategory(isLoad, uid, groupId);
    }

    public NearbyGroupList getGroupList(String uid) throws MCException {
        return nearbyRest.getNearbyGroups(uid);
    }

    /**
     * Same pass-through as searchGroups, with sex and areaType also forwarded.
     */
    public NearbyUserList searchUsers(String uid, double lat, double lng, int sex, int offset, int limit,
            String lastDistance, int areaType) throws MCException {
        return nearbyRest.getNearbyUsers(uid, lat, lng, sex, offset, limit, lastDistance, areaType);
    }

    public NearbyUserList getUserList(String uid, int sex) throws MCException {
        return nearbyRest.getNearbyUserPage(uid, sex);
    }

    

}
