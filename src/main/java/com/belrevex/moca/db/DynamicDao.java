/*
 * Stores TLDynamic objects in the dynamic table that DatabaseHelper creates, and reads them back
 * per user. saveDynamic inserts when the object has no id and writes the new row id back into it;
 * otherwise it updates the matching row. toContentValues and cursorToDynamic convert in each
 * direction, packing file names into one semicolon-joined string and keeping sending as 1 or 0.
 * The two handles given to the constructor pass to BaseDao and are reached through getWritableDb
 * and getReadableDb.
 */
package com.belrevex.moca.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.moca.model.dynamic.DynamicRepository;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DynamicDao extends BaseDao implements DynamicRepository {

	public static final String TABLE_NAME = "dynamic";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_AVATAR = "avatar";
	public static final String COLUMN_NICKNAME = "nickname";
	public static final String COLUMN_AUTH = "auth";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_FILE_NAMES = "fileNames";
	public static final String COLUMN_INPUT_TIME = "inputTime";
	public static final String COLUMN_SENDTO = "sendto";
	public static final String COLUMN_SENDING = "sending";
	public static final String COLUMN_THUMB_TIME = "thumbtime";

	public DynamicDao(SQLiteDatabase writableDatabase,
			SQLiteDatabase readableDatabase, Context context) {
		super(writableDatabase, readableDatabase, context);
	}

	@Override
	public long saveDynamic(TLDynamic dynamic) {
		ContentValues values = toContentValues(dynamic);
		long id = 0;
		// A null id means the object is not stored yet. insert returns the new row id, or -1 if it
		// fails, and that value becomes the object's id as a string, so a later save of the same
		// object updates instead of inserting.
		if(dynamic.getId() == null){
			id = getWritableDb().insert(TABLE_NAME, null, values);
			dynamic.setId(String.valueOf(id));
		}else{
			// Long.valueOf needs a numeric id and throws NumberFormatException otherwise. The
			// update's row count is not returned, only the id.
			id = Long.valueOf(dynamic.getId());
			getWritableDb().update(TABLE_NAME, values, buildSelection(new String[] { COLUMN_ID }),
					new String[] { dynamic.getId() });
		}
		return id;
	}

	private ContentValues toContentValues(TLDynamic dynamic) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_USERID, dynamic.getUid());
		values.put(COLUMN_AVATAR, dynamic.getAvatar());
		values.put(COLUMN_NICKNAME, dynamic.getNickname());
		values.put(COLUMN_AUTH, dynamic.getIsAuth());
		values.put(COLUMN_CONTENT, dynamic.getContent());
		values.put(COLUMN_TYPE, dynamic.getType());
		values.put(COLUMN_FILE_NAMES, joinFileNames(dynamic.getFileNames()));
		// getInputTime must be non-null. The time is stored as epoch milliseconds and read back as
		// a Date in cursorToDynamic.
		values.put(COLUMN_INPUT_TIME, dynamic.getInputTime().getTime());
		values.put(COLUMN_SENDTO, dynamic.getSendto());
		values.put(COLUMN_SENDING, dynamic.isSending()?1:0);
		// thumbTime is stored as text and parsed back with Long.valueOf only when non-empty.
		values.put(COLUMN_THUMB_TIME, String.valueOf(dynamic.getThumbTime()));
		return values;
	}

	/**
	 * Joins the names with ';', so a.jpg and b.jpg become "a.jpg;b.jpg"; null or no names give "".
	 * A name containing ';' would read back as two names.
	 */
	private String joinFileNames(String[] fileNames) {
		StringBuffer sb = new StringBuffer();
		if (fileNames != null) {
			for (int i = 0; i < fileNames.length; i++) {
				sb.append(fileNames[i]).append(";");
			}
			if (sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	@Override
	public int deleteDynamic(String id) {
		return getWritableDb().delete(TABLE_NAME, buildSelection(new String[] { COLUMN_ID }), new String[] { id });
	}

	@Override
	public List<TLDynamic> getDynamics(String userId) {
		List<TLDynamic> list = new ArrayList<TLDynamic>();
		// Returns all rows for one userId with no ORDER BY, so the order is whatever SQLite
		// returns.
		Cursor cursor = getReadableDb().query(TABLE_NAME, null, buildSelection(new String[] { COLUMN_USERID }), new String[]{userId}, null, null, null);
		while (cursor.moveToNext()) {
			list.add(cursorToDynamic(cursor));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Every object built here gets setLocal(true), and sending is true only when the stored value
	 * is exactly 1.
	 */
	private TLDynamic cursorToDynamic(Cursor cursor){
		int isSending = cursor.getInt(cursor.getColumnIndex(COLUMN_SENDTO));
			TLDynamic dynamic = new TLDynamic();
			dynamic.setSendto(cursor.getInt(cursor.getColumnIndex(COLUMN_SENDTO)));
			dynamic.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
			dynamic.setUid(cursor.getString(cursor.getColumnIndex(COLUMN_USERID)));
			dynamic.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_AVATAR)));
			dynamic.setNickname(cursor.getString(cursor.getColumnIndex(COLUMN_NICKNAME)));
			dynamic.setIsAuth(cursor.getInt(cursor.getColumnIndex(COLUMN_AUTH)));
			dynamic.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
			dynamic.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
			dynamic.setFileNames(splitFileNames(cursor.getString(cursor.getColumnIndex(COLUMN_FILE_NAMES))));
			dynamic.setInputTime(new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_INPUT_TIME))));
			dynamic.setLocal(true);
			String thumbtime = cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_TIME));
			if(StringUtil.isNotEmpty(thumbtime))
				dynamic.setThumbTime(Long.valueOf(thumbtime));
			dynamic.setSending(cursor.getInt(cursor.getColumnIndex(COLUMN_SENDING)) == 1?true:false);
			return dynamic;
	}

	/**
	 * An empty string gives an empty array, so an item saved with no files reads back with no
	 * names.
	 */
	private String[] splitFileNames(String fileNames) {
		// The column must be non-null here; rows written through saveDynamic always hold a string.
		if (fileNames.length() == 0)
			return new String[0];
		// String.split drops trailing empty parts, so "a.jpg;" gives one name.
		return fileNames.split(";");
	}

	@Override
	public int setSending(String id, boolean sending) {
		ContentValues values = new ContentValues();
		// ContentValues binds the Boolean as 1 or 0, which matches the == 1 test in
		// cursorToDynamic. The result is the number of rows updated, which is 0 for an unknown id.
		values.put(COLUMN_SENDING, sending);
		return getWritableDb().update(TABLE_NAME, values, buildSelection(new String[] { COLUMN_ID }), new String[]{id});
	}

}
