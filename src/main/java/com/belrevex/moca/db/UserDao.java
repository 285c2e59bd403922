/*
 * Mirrors user profiles into the user table, one row per userid, and keeps one User in memory as
 * the current user, serving both through the UserStore interface. Lookups by uid or by phone and
 * password read a row through cursorToUser and place the result in the cache; saveUser caches the
 * given User and then updates or inserts its row through upsertUser, which first runs a count
 * query. toContentValues and cursorToUser map between User fields and columns in opposite
 * directions, packing the album list into one " , "-joined string and the group-level map into a
 * JSON array. getCurrentUser, the lookups and saveUser are synchronized on this object, so those
 * calls on one UserDao run one at a time.
 */
package com.belrevex.moca.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.model.user.UserStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDao extends BaseDao implements UserStore {

    public static final String ALBUM = "album";  //相册
    public static final String DYNAMIC_NUM = "dynamic_num";
    public static final String ATTENTION_NUM = "attention_num";  //关注数量
    public static final String FANS_NUM = "fans_num";  //粉丝数量
    public static final String FRIENDS_NUM = "friends_num";
    public static final String GROUP_NUM = "group_num";
    public static final String ATTE = "atte";
    public static final String NOTICE = "notice";
    public static final String VIP_LEVEL = "viplevel";
    public static final String VIDEO_NAME = "video_name";  	//认证信息
    public static final String GANGGING_TIME = "gangging_time";
    public static final String LABEL = "label";			//标签
    public static final String GROUP_LEVEL = "grouplevel";   //群等级
    public static final String HX_ID = "hxid";			//环信ID
    public static final String SYSTEM_NOTICE = "system_notice";//程序内系统消息的推送
    public static final String PUSH_MSG_TYPE = "push_msg_type";
    public final static String TABLE_NAME = "user";
    public final static String ID = "id";
    public final static String USER_ID = "userid";
    public final static String PHONE = "phone";
    public final static String IS_AUTH = "is_auth";
    public final static String SEX = "sex";
    public final static String NICKNAME = "nickname";
    public final static String AVATAR = "avatar";
    public final static String REGION = "region";
    public final static String SIGNATURE = "signature";
    public final static String AGE = "age";
    public final static String INTEGRAL = "integral";
    public final static String BACKGROUND_IMG = "background_img";
    public final static String BIRTHDAY = "birthday";
    public final static String RMB = "rmb";
    public final static String SHARE_CNT = "shareCnt";
    public final static String PASSWORD = "password";
    public final static String VIP_ARR = "vipArr";

    public final static String MESSAGE = "message";
    public final static String GIFT = "gift";
    public final static String INTEREST = "interest";
    public final static String CAREER = "career";
    /**
     * Projection used by both user queries; cursorToUser reads each column from it by name.
     * USER_ID comes first, so in these cursors index 0 is always userid and every other column has
     * an index above 0.
     */
    private static final String[] COLUMNS = {USER_ID, PHONE, IS_AUTH, SEX, NICKNAME, AVATAR, REGION, SIGNATURE, AGE, INTEGRAL, BACKGROUND_IMG, BIRTHDAY
            , RMB, SHARE_CNT, PASSWORD, VIP_ARR, MESSAGE, GIFT, INTEREST, CAREER, ALBUM, DYNAMIC_NUM, ATTENTION_NUM, FANS_NUM
            , ATTE, NOTICE, VIP_LEVEL, VIDEO_NAME, GANGGING_TIME, LABEL, GROUP_LEVEL, HX_ID, SYSTEM_NOTICE, PUSH_MSG_TYPE, FRIENDS_NUM, GROUP_NUM};
    /**
     * Last user found or saved; null at first, after clearCurrentUser, and after a uid lookup that
     * matched nothing.
     */
    private User currentUser;


    public UserDao(SQLiteDatabase db, SQLiteDatabase rdb, Context context) {

        super(db, rdb, context);


    }

    /* (non-Javadoc)
     * @see com.belrevex.moca.model.user.UserStore#getCurrentUser()
     */
    @Override
    public synchronized User getCurrentUser() {
        // Returns the cached reference as is; no database read happens here.
        return currentUser;
    }


    /* (non-Javadoc)
     * @see com.belrevex.moca.model.user.UserStore#findUserByUid(java.lang.String)
     */
    @Override
    public synchronized User findUserByUid(String uid) {
        // The cache is overwritten even when no row matches, so a miss leaves getCurrentUser
        // returning null.
        currentUser = queryUser(uid);
        return currentUser;
    }


    /* (non-Javadoc)
     * @see com.belrevex.moca.model.user.UserStore#saveUser(com.belrevex.moca.model.user.User)
     */
    @Override
    public synchronized long saveUser(User user) {
        // The cache takes the caller's object before the write, so it holds that user whatever the
        // write returns. The result is a count of updated rows for a known uid, or the new row id
        // (-1 on failure) for a new one.
        currentUser = user;
        return upsertUser(user);
    }


    /* (non-Javadoc)
     * @see com.belrevex.moca.model.user.UserStore#clearCurrentUser()
     */
    @Override
    public void clearCurrentUser() {
        // Drops only the in-memory reference; the user's row stays in the table.
        currentUser = null;

    }

    /* (non-Javadoc)
     * @see com.belrevex.moca.model.user.UserStore#findUserByAccount(java.lang.String, java.lang.String)
     */
    @Override
    public synchronized User findUserByAccount(String account, String password) {
        // Matches the account against the phone column and the password text against the stored
        // password column; on a miss the cache keeps its previous user.
        Cursor cursor = getReadableDb().query(TABLE_NAME, COLUMNS, buildSelection(new String[]{PHONE, PASSWORD}), new String[]{account, password}, null, null, null);
        User user = null;
        if (cursor.moveToNext()) {
            user = cursorToUser(cursor);
            currentUser = user;
        }
        cursor.close();
        return user;
    }

    private synchronized User queryUser(String uid) {
        // Reads the first row with this userid; null when there is none.
        Cursor cursor = getReadableDb().query(TABLE_NAME, COLUMNS, buildSelection(new String[]{USER_ID}), new String[]{uid}, null, null, null);
        User user = null;
        if (cursor.moveToNext()) {
            user = cursorToUser(cursor);
        }
        cursor.close();
        return user;
    }

    /**
     * Checks for the row, then updates it or inserts it, so update's row count and insert's row id
     * or -1 both come back through one long.
     */
    private synchronized long upsertUser(User user) {
        ContentValues cv = toContentValues(user);
        long result;
        if (existsUser(user.getUid())) {
            result = getWritableDb().update(TABLE_NAME, cv, buildSelection(new String[]{USER_ID}), new String[]{user.getUid()});
        } else {
            result = getWritableDb().insert(TABLE_NAME, null, cv);
        }
        return result;
    }

    private synchronized boolean existsUser(String uid) {
        // count(*) always yields one row, so exists is true exactly when at least one row has this
        // uid.
        Cursor cursor = getReadableDb().query(TABLE_NAME, new String[]{"count(*)"}, buildSelection(new String[]{USER_ID}), new String[]{uid}, null, null, null);
        boolean exists = false;
        if (cursor.moveToNext()) {
            int num = cursor.getInt(0);
            exists = num > 0;
        }
        cursor.close();
        return exists;
    }

    /**
     * Fills every column listed in COLUMNS, so an update rewrites the whole row from the User
     * object.
     */
    private ContentValues toContentValues(User user) {
        ContentValues cv = new ContentValues();
        cv.put(USER_ID, user.getUid());
        cv.put(PHONE, user.getPhone());
        // Column and getter names differ in places, such as is_auth from getVideoAuth, dynamic_num
        // from getCount and push_msg_type from getShowDetail; cursorToUser uses the same pairings,
        // so both methods must change together.
        cv.put(IS_AUTH, user.getVideoAuth());
        cv.put(SEX, user.getSex());
        cv.put(AVATAR, user.getAvatar());
        cv.put(REGION, user.getRegion());
        cv.put(SIGNATURE, user.getSignature());
        cv.put(AGE, user.getAge());
        cv.put(INTEGRAL, user.getIntegral());
        cv.put(BACKGROUND_IMG, user.getBackground_img());
        cv.put(BIRTHDAY, user.getBirthDay());
        cv.put(RMB, user.getRmb());
        cv.put(SHARE_CNT, user.getShareCnt());
        cv.put(PASSWORD, user.getPassWord());
        cv.put(VIP_ARR, user.getVipArr());
        cv.put(MESSAGE, user.getMessage());
        cv.put(GIFT, user.getGift());
        cv.put(NICKNAME, user.getNickName());
        cv.put(DYNAMIC_NUM, user.getCount());
        cv.put(ATTENTION_NUM, user.getFollowNum());
        cv.put(FANS_NUM, user.getFansNum());
        cv.put(ATTE, user.getAtte());
        cv.put(NOTICE, user.getNotice());
        // Stored as the level's int from value(); cursorToUser turns it back with
        // VIPLevel.valueOf.
        cv.put(VIP_LEVEL, user.getVipLevel().value());
        cv.put(VIDEO_NAME, user.getVideo_name());
        cv.put(LABEL, user.getLabels());
        // The map is kept as JSON text, for example a map of "a" to 2 is stored as [{"a":2}], and
        // a null map is stored as "[]".
        cv.put(GROUP_LEVEL, mapToJsonArray(user.getGroupLevelMap()).toString());
        cv.put(HX_ID, user.getHxId());
        cv.put(SYSTEM_NOTICE, user.getSystemNotice());
        cv.put(PUSH_MSG_TYPE, user.getShowDetail());
        cv.put(FRIENDS_NUM, user.getFriendsNum());
        cv.put(GROUP_NUM, user.getGroup_num());
        StringBuilder str = new StringBuilder("");
        ArrayList<String> fileList = user.getFileList();
        // 将相册数据取出来转换为字符串保存
        if (fileList != null && fileList.size() > 0) {
            // Joins the entries with " , " and no trailing separator, so ["x.jpg", "y.jpg"]
            // becomes "x.jpg , y.jpg"; a null or empty list leaves the string empty.
            for (int index = 0; index < fileList.size(); index++) {
                if (index != (fileList.size() - 1)) {
                    str.append(fileList.get(index) + " , ");
                } else {
                    str.append(fileList.get(index));
                }
            }
        }
        cv.put(INTEREST, user.getInterest());
        cv.put(CAREER, user.getCareer());
        // An empty string here reads back in cursorToUser as an empty list.
        cv.put(ALBUM, str.toString());
        cv.put(GANGGING_TIME, user.getGanggingLimit());
        return cv;
    }


    /**
     * Each entry becomes its own one-key JSON object at the next array index, in the map's
     * iteration order, so entries g1=3 and g2=5 give [{"g1":3},{"g2":5}] or the reverse order; a
     * null map gives an empty array.
     */
    public JSONArray mapToJsonArray(HashMap<String, Integer> map) {
        JSONArray jsonArr = new JSONArray();
        if (map != null) {
            int i = 0;
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                String key = entry.getKey();
                int value = map.get(key);
                JSONObject json = new JSONObject();
                try {
                    json.put(key, value);
                    jsonArr.put(i, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                i++;
            }
            return jsonArr;
        }
        return jsonArr;
    }

    /**
     * Merges the keys of every object in the array into one map; optInt gives 0 for a value that
     * cannot be read as a number, and a later duplicate key replaces an earlier one. For example
     * [{"a":1},{"b":2}] gives a=1 and b=2, while null or unparsable text gives an empty map.
     */
    public HashMap<String, Integer> jsonArrayToMap(String jsonStringValue) {
        HashMap<String, Integer> lvMap = new HashMap<String, Integer>();
        try {
            if (jsonStringValue != null) {
                JSONArray jasonArr = new JSONArray(jsonStringValue);
                for (int i = 0; i < jasonArr.length(); i++) {
                    JSONObject jsonObj = jasonArr.optJSONObject(i);
                    for (Iterator<String> it = jsonObj.keys(); it.hasNext(); ) {
                        String key = it.next();
                        lvMap.put(key, jsonObj.optInt(key));
                    }
                }
                return lvMap;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return lvMap;
    }

    /**
     * Column indexes are looked up by name, so the cursor must come from a query that projects
     * COLUMNS, as both queries here do.
     */
    private User cursorToUser(Cursor cursor) {
        User user = new User();
        user.setUid(cursor.getString(cursor.getColumnIndex(USER_ID)));
        user.setNickName(cursor.getString(cursor.getColumnIndex(NICKNAME)));
        user.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
        user.setVideoAuth(cursor.getInt(cursor.getColumnIndex(IS_AUTH)));
        user.setSex(cursor.getInt(cursor.getColumnIndex(SEX)));
        user.setRegion(cursor.getString(cursor.getColumnIndex(REGION)));
        user.setSignature(cursor.getString(cursor.getColumnIndex(SIGNATURE)));
        user.setAge(cursor.getInt(cursor.getColumnIndex(AGE)));
        user.setIntegral(cursor.getInt(cursor.getColumnIndex(INTEGRAL)));
        user.setAvatar(cursor.getString(cursor.getColumnIndex(AVATAR)));
        user.setBackground_img(cursor.getString(cursor.getColumnIndex(BACKGROUND_IMG)));
        user.setBirthDay(cursor.getString(cursor.getColumnIndex(BIRTHDAY)));
        user.setRmb(cursor.getInt(cursor.getColumnIndex(RMB)));
        user.setShareCnt(cursor.getInt(cursor.getColumnIndex(SHARE_CNT)));
        user.setPassWord(cursor.getString(cursor.getColumnIndex(PASSWORD)));
        user.setVipArr(cursor.getString(cursor.getColumnIndex(VIP_ARR)));
        user.setMessage(cursor.getInt(cursor.getColumnIndex(MESSAGE)));
        user.setGift(cursor.getInt(cursor.getColumnIndex(GIFT)));
        user.setCount(cursor.getInt(cursor.getColumnIndex(DYNAMIC_NUM)));
        user.setFollowNum(cursor.getInt(cursor.getColumnIndex(ATTENTION_NUM)));
        user.setFansNum(cursor.getInt(cursor.getColumnIndex(FANS_NUM)));
        user.setGroup_num(cursor.getInt(cursor.getColumnIndex(GROUP_NUM)));
        user.setFriendsNum(cursor.getInt(cursor.getColumnIndex(FRIENDS_NUM)));
        user.setAtte(cursor.getInt(cursor.getColumnIndex(ATTE)));
        user.setNotice(cursor.getInt(cursor.getColumnIndex(NOTICE)));
        // Rebuilds the level from the int that toContentValues wrote.
        user.setVipLevel(VIPLevel.valueOf(cursor.getInt(cursor.getColumnIndex(VIP_LEVEL))));
        user.setVideo_name(cursor.getString(cursor.getColumnIndex(VIDEO_NAME)));
        user.setGanggingLimit(cursor.getInt(cursor.getColumnIndex(GANGGING_TIME)));
        user.setLabels(cursor.getString(cursor.getColumnIndex(LABEL)));

        // getColumnIndex returns -1 for a column absent from the cursor; the > 0 checks below skip
        // such columns and leave the User's own values. This works because userid holds index 0,
        // so none of these columns can be at 0.
        int index_systemNotice = cursor.getColumnIndex(SYSTEM_NOTICE);
        int id_push = cursor.getColumnIndex(PUSH_MSG_TYPE);

        if (index_systemNotice > 0) {
            user.setSystemNotice(cursor.getInt(index_systemNotice));
        }
        if (id_push > 0) {
            user.setShowDetail(cursor.getInt(id_push));
        }

        int index_hxId = cursor.getColumnIndex(HX_ID);
        if (index_hxId > 0) {
            user.setHxId(cursor.getString(index_hxId));
        }

        // A NULL column value reaches jsonArrayToMap as null and becomes an empty map.
        int level = cursor.getColumnIndex(GROUP_LEVEL);
        if (level > 0) {
            user.setGroupLevelMap(jsonArrayToMap(cursor.getString(level)));
        }


        String albumString = cursor.getString(cursor.getColumnIndex(ALBUM));
        ArrayList<String> fileList = new ArrayList<String>();
        if (albumString != null && albumString.length() > 0) {
            // split takes a regex, and " , " holds no special characters, so "x.jpg , y.jpg" gives
            // two entries; a name that itself contains " , " comes back as several entries.
            String[] albums = albumString.split(" , ");
            for (int i = 0; i < albums.length; i++) {
                fileList.add(albums[i]);
            }
        }

        // An empty or NULL album column still sets a non-null, empty list.
        user.setFileList(fileList);
        user.setInterest(cursor.getString(cursor.getColumnIndex(INTEREST)));
        user.setCareer(cursor.getString(cursor.getColumnIndex(CAREER)));
        return user;
    }

}
