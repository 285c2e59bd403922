/*
 * Keeps a set of seen strings in the msgverify table: IsExisted looks a value up, AddKeyValue
 * inserts one, and Clear deletes every row.
 */
package com.belrevex.moca.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.moca.model.chat.MessageVerifyDao;

public class MessageVerifyDaoImpl extends BaseDao implements MessageVerifyDao {

	public static final String TABLE_NAME = "msgverify";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_KEY_VALUE = "keyValue";

	public MessageVerifyDaoImpl(SQLiteDatabase writableDatabase,
			SQLiteDatabase readableDatabase, Context context) {
		super(writableDatabase, readableDatabase, context);
	}

	@Override
	public boolean IsExisted(String keyValue) {
		Cursor cursor = getReadableDb().query(TABLE_NAME,
				new String[] { COLUMN_KEY_VALUE }, buildSelection(new String[] { COLUMN_KEY_VALUE }),
				new String[] { keyValue }, null, null, null);
		// moveToNext is true when at least one row matches, so a value stored more than once still
		// counts as existing.
		boolean result = cursor.moveToNext();
		cursor.close();
		return result;
	}

	@Override
	public long AddKeyValue(String keyValue) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_KEY_VALUE, keyValue);
		// There is no duplicate check, so adding the same value twice stores two rows. Returns the
		// new row id, or -1 if the insert fails.
		return getWritableDb().insert(TABLE_NAME, null, values);
	}

	@Override
	public int Clear() {
		return getWritableDb().delete(TABLE_NAME, null, null);
	}
}
