/*
 * Keeps string key/value settings in the setting table, each row scoped to the user id held in
 * visitorId, and serves them through the PrefStore interface. The boolean and int getters turn
 * their default into text and go through getString, which reads the value for the current user and
 * key and, when none is found, writes the default as a new row. Writes go through updateSetting,
 * which updates first and inserts only when no row matched. Every query and insert uses visitorId,
 * so remove must be called with the intended uid before that user's reads and writes.
 */
package com.belrevex.moca.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.moca.model.prefs.PrefStore;

public class SettingDao extends BaseDao implements PrefStore {
    /**
     * User scope for every query and insert; it starts as the literal VISITOR_ID and is changed
     * only by remove.
     */
    private String visitorId = "VISITOR_ID";
    public final static String TABLE_NAME = "setting";
    public final static String ID = "id";
    public final static String USER_ID = "userid";
    public final static String KEY = "key";
    public final static String VALUE = "value";


    public SettingDao(SQLiteDatabase db, SQLiteDatabase rdb, Context context) {
        super(db, rdb, context);
    }

    /* (non-Javadoc)
     * @see com.belrevex.moca.model.prefs.PrefStore#remove(java.lang.String)
     */
    @Override
    public void remove(String uid) {
        // Deletes nothing: it only switches the scope, so later reads and writes use uid as the
        // userid value.
        visitorId = uid;
    }

    /* (non-Javadoc)
     * @see com.belrevex.moca.model.prefs.PrefStore#getBoolean(java.lang.String, boolean)
     */
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // Boolean.valueOf yields true only for "true" in any letter case, so any other stored text
        // reads as false.
        return Boolean.valueOf(getString(key, String.valueOf(defaultValue)));
    }

    /* (non-Javadoc)
     * @see com.belrevex.moca.model.prefs.PrefStore#getInt(java.lang.String, int)
     */
    @Override
    public int getInt(String key, int defaultValue) {
        // The stored text must parse as a decimal int or Integer.valueOf throws
        // NumberFormatException; a stored "12" returns 12.
        return Integer.valueOf(getString(key, String.valueOf(defaultValue)));
    }

    /* (non-Javadoc)
     * @see com.belrevex.moca.model.prefs.PrefStore#getString(java.lang.String, java.lang.String)
     */
    @Override
    public String getString(String key, String defaultValue) {
        String value = null;
        Cursor cursor = getReadableDb().query(TABLE_NAME, new String[]{VALUE}, buildSelection(new String[]{USER_ID, KEY}), new String[]{visitorId, key}, null, null, null);
        // Only the first matching row is read.
        if (cursor.moveToNext()) {
            value = cursor.getString(cursor.getColumnIndex(VALUE));
        }
        cursor.close();

        // A missing row and a NULL value both lead to inserting the default, which is returned
        // untrimmed; a found value is returned with outer whitespace removed, so " 5 " comes back
        // as "5".
        if (value == null) {
            insertSetting(key, defaultValue);
        } else {
            defaultValue = value.trim();
        }

        return defaultValue;
    }

    /* (non-Javadoc)
     * @see com.belrevex.moca.model.prefs.PrefStore#updateSetting(java.lang.String, java.lang.String)
     */
    @Override
    public int updateSetting(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(VALUE, value);
        int rows = getWritableDb().update(TABLE_NAME, values, buildSelection(new String[]{USER_ID, KEY}), new String[]{visitorId, key});
        // A key never read or written before has no row yet: store it.
        if (rows == 0 && insertSetting(key, value) != -1) {
            // rows becomes 1 only when the insert succeeded; an insert result of -1 leaves 0.
            rows = 1;
        }
        return rows;
    }

    @Override
    public void putString(String key, String value) {
        // Same update-then-insert path as updateSetting, with the row count dropped.
        updateSetting(key, value);
    }

    /**
     * Tags the row with the current visitorId; the result is the new row id or -1, which
     * updateSetting checks.
     */
    private long insertSetting(String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put(USER_ID, visitorId);
        cv.put(KEY, key);
        cv.put(VALUE, value);
        return getWritableDb().insert(TABLE_NAME, null, cv);
    }

}
