/*
 * Stores chat user profiles in the "chatuser" SQLite table, one row per user id, using the write
 * and read databases supplied through BaseDao. Both addChatUser overloads act as upserts: they
 * look up the user with getChatUserInfo, then insert or update. Per-group levels live in one text
 * column as a JSON array of single-entry objects, written by toJsonArray and read back by
 * parseGroupLevels.
 */
package com.belrevex.moca.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.chat.ChatUser;
import com.belrevex.moca.model.chat.ChatUserDao;
import com.belrevex.moca.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqliteChatUserDao extends BaseDao implements ChatUserDao {
	
	public static final String TABLE_NAME = "chatuser";
	
	public static final String COLUMN_ID = "id";
	
	public static final String COLUMN_USER_ID = "userid";
	
	public static final String COLUMN_NICKNAME = "nickname";
	
	public static final String COLUMN_AVATAR = "avatar";
	
	public static final String COLUMN_AUTH_STATE = "authstate";
	
	public static final String COLUMN_VIP_LEVEL = "viplevel";
	
	public static final String COLUMN_GROUP_LEVEL = "grouplevel";
	
	public static final String COLUMN_HX_ID = "hxid";
	

	public SqliteChatUserDao(SQLiteDatabase write, SQLiteDatabase read,
			Context context) {
		super(write, read, context);
	}
	
	/**
	 * Returns the new row id from insert, or the count of updated rows from update, so the meaning
	 * of the long depends on whether the user existed. A null groupLevel leaves the group column
	 * out, so an update keeps the stored levels.
	 */
	@Override
	public long addChatUser(String hxId, String userId, String nickname,
			String avatar, int authState, int vipLevel, HashMap<String, Integer> groupLevel){
		ContentValues values = new ContentValues();
		values.put(COLUMN_USER_ID, userId);
		values.put(COLUMN_NICKNAME, nickname);
		values.put(COLUMN_AVATAR, avatar);
		values.put(COLUMN_AUTH_STATE, authState);
		values.put(COLUMN_VIP_LEVEL, vipLevel);
		values.put(COLUMN_HX_ID, hxId);
		if(groupLevel != null)
			values.put(COLUMN_GROUP_LEVEL, toJsonArray(groupLevel).toString());
		ChatUser user = getChatUserInfo(userId);
		return user == null ? getWriteDb().insert(TABLE_NAME, null, values) : 
			getWriteDb().update(TABLE_NAME, values, buildSelection(COLUMN_USER_ID), new String[]{ userId });
	}
	
	/**
	 * Turns each map entry into its own object, so {g1=3, g2=5} becomes [{"g1":3},{"g2":5}].
	 * Element order follows the map's iteration order.
	 */
	private JSONArray toJsonArray(Map<String, Integer> map){
		Iterator<Map.Entry<String, Integer>> it = map.entrySet().iterator();
		JSONArray jsonArray = new JSONArray();
		int i = 0;
		while(it.hasNext()){
			String key = it.next().getKey();
			int value = map.get(key);
			JSONObject obj = new JSONObject();
			try{
				obj.put(key, value);
				jsonArray.put(i, obj);
			}catch(JSONException e){
				e.printStackTrace();
			}
			i++;
		}
		return jsonArray;
	}
	
	@Override
	public int delChatUser(String userId){
		return getWriteDb().delete(TABLE_NAME, buildSelection(COLUMN_USER_ID), new String[]{ userId });
	}
	
	@Override
	public ChatUser getChatUserInfo(String userId){
		Cursor cursor = getReadDb().query(TABLE_NAME, null, buildSelection(COLUMN_USER_ID), new String[]{ userId }, null, null, null);
		ChatUser user = null;
		// Keeps the last matching row; with no match the result stays null.
		while(cursor.moveToNext()){
			user = readUser(cursor);
		}
		cursor.close();
		return user;
	}
	
	private ChatUser readUser(Cursor c){
		ChatUser user = new ChatUser();
		user.setUid(c.getString(c.getColumnIndex(COLUMN_USER_ID)));
		user.setNickName(c.getString(c.getColumnIndex(COLUMN_NICKNAME)));
		user.setAvatar(c.getString(c.getColumnIndex(COLUMN_AVATAR)));
		user.setVideoAuth(c.getInt(c.getColumnIndex(COLUMN_AUTH_STATE)));
		user.setVipLevel(VIPLevel.valueOf(c.getInt(c.getColumnIndex(COLUMN_VIP_LEVEL))));
		String groupLevelstr = c.getString(c.getColumnIndex(COLUMN_GROUP_LEVEL));
		user.setHxId(c.getString(c.getColumnIndex(COLUMN_HX_ID)));
		user.setGroupLevelMap(parseGroupLevels(groupLevelstr));
		return user;
	}
	
	/**
	 * Null input gives an empty map, as does text that is not a JSON array. Non-object elements
	 * are skipped and a non-numeric level reads as 0 through optInt, so [{"g1":"x"}, 7] gives
	 * {g1=0}.
	 */
	private HashMap<String, Integer> parseGroupLevels(String groupLevelstr) {
		HashMap<String, Integer> mapGroupLevel = new HashMap<String, Integer>();
		try {
			if(groupLevelstr != null){
				JSONArray jsonArray = new JSONArray(groupLevelstr);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					if(obj != null){
						Iterator<?> it = obj.keys();
						while(it.hasNext()){
							String groupid = (String) it.next();
							int grouplevel = obj.optInt(groupid);
							mapGroupLevel.put(groupid, grouplevel);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mapGroupLevel;
	}
	
	@Override
	public String findChatUserId(String nickname, String avatar){
		String uid = null;
		Cursor cursor = getReadDb().query(TABLE_NAME, new String[]{ COLUMN_USER_ID }, buildSelection(COLUMN_NICKNAME, COLUMN_AVATAR), 
				new String[]{ nickname, avatar }, null, null, null);
		// When several rows share this nickname and avatar, the last one's id is returned; none
		// gives null.
		while(cursor.moveToNext()){
			uid = cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID));
		}
		cursor.close();
		return uid;
	}

	/**
	 * Merges one group level into the user's map instead of replacing it: stored [{"g1":3}] plus
	 * g2 at 5 becomes [{"g1":3},{"g2":5}], and repeating g1 overwrites its level. An empty groupId
	 * still rewrites the other columns and keeps existing levels; for a new user it writes an
	 * empty array. The return value follows the same insert-or-update rule as the other overload.
	 */
	@Override
	public long addChatUser(String hxId, String userId, String nickname,
			String avatar, int authState, int vipLevel, String groupId,
			int groupLevel) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_USER_ID, userId);
		values.put(COLUMN_NICKNAME, nickname);
		values.put(COLUMN_AVATAR, avatar);
		values.put(COLUMN_AUTH_STATE, authState);
		values.put(COLUMN_VIP_LEVEL, vipLevel);
		values.put(COLUMN_HX_ID, hxId);
		ChatUser user = getChatUserInfo(userId);
		if(user == null){
			HashMap<String,Integer> glevel = new HashMap<String, Integer>();
			if(StringUtil.isNotEmpty(groupId))
				glevel.put(groupId, groupLevel);
			values.put(COLUMN_GROUP_LEVEL, toJsonArray(glevel).toString());
			return getWriteDb().insert(TABLE_NAME, null, values);
		}else{
			HashMap<String, Integer> groupLevelMap = user.getGroupLevelMap();
			if(groupLevelMap == null)
				groupLevelMap = new HashMap<String, Integer>();
			if(StringUtil.isNotEmpty(groupId))
			groupLevelMap.put(groupId, groupLevel);
			values.put(COLUMN_GROUP_LEVEL, toJsonArray(groupLevelMap).toString());
			return getWriteDb().update(TABLE_NAME, values, buildSelection(COLUMN_USER_ID),
					new String[] { userId });
		}
	}

	@Override
	public String findChatUserHxId(String uid) {
		String hxId = null;
		Cursor cursor = getReadDb().query(TABLE_NAME, new String[] { COLUMN_HX_ID }, buildSelection(COLUMN_USER_ID),
				new String[] { uid }, null, null, null);
		// Null when the user has no row; the last match wins if there are several.
		while(cursor.moveToNext()){
			hxId = cursor.getString(cursor.getColumnIndex(COLUMN_HX_ID));
		}
		cursor.close();
		return hxId;
	}

}
