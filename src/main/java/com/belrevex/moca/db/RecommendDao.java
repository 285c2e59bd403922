/*
 * Stores one person's like and dislike lists in the recoment table, keyed by the login_uid column,
 * and serves them through the RecommendStore interface. Writes go through BaseDao's getWritableDb
 * and reads through getReadableDb, and each method runs one statement with the uid as the match
 * value. Inserting never checks for an existing row, so repeated inserts for one uid add more
 * rows, and getRecommendItem then returns the last of them that it reads.
 */
package com.belrevex.moca.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.moca.model.recommend.RecommendItem;
import com.belrevex.moca.model.recommend.RecommendStore;

public class RecommendDao extends BaseDao implements RecommendStore {

    private String visitorId = "VISITOR_ID";
    public final static String TABLE_NAME = "recoment";
    public static final String ID = "id";
    public static final String LOGIN_UID = "login_uid";
    public static final String LIKE = "like";
    public static final String DISLIKE = "dislike";

    public RecommendDao(SQLiteDatabase db, SQLiteDatabase rdb, Context context) {
        super(db, rdb, context);
    }

    /* (non-Javadoc)
     * @see com.belrevex.moca.model.recommend.RecommendStore#insertRecommend(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public long insertRecommend(String uid, String likes, String dislikes) {
        // SQLiteDatabase.insert yields the new row id, or -1 when SQLite rejects the row.
        ContentValues cv = new ContentValues();
        cv.put(LOGIN_UID, uid);
        cv.put(LIKE, likes);
        cv.put(DISLIKE, dislikes);
        return getWritableDb().insert(TABLE_NAME, null, cv);
    }

    /* (non-Javadoc)
     * @see com.belrevex.moca.model.recommend.RecommendStore#deleteRecommend(java.lang.String)
     */
    @Override
    public long deleteRecommend(String uid) {
        // delete yields the number of removed rows, widened here to long; 0 means no row had this
        // uid.
        return getWritableDb().delete(TABLE_NAME, buildSelection(new String[]{LOGIN_UID}), new String[]{uid});
    }

    /* (non-Javadoc)
     * @see com.belrevex.moca.model.recommend.RecommendStore#updateRecommend(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public int updateRecommend(String uid, String likes, String dislikes) {
        ContentValues values = new ContentValues();
        values.put(LIKE, likes);
        values.put(DISLIKE, dislikes);
        // Only the two list columns change, and login_uid stays as the match key. The result is
        // the number of rows touched, 0 when the uid is absent, and nothing is inserted in that
        // case.
        return getWritableDb().update(TABLE_NAME, values, buildSelection(new String[]{LOGIN_UID}), new String[]{uid});
    }


    /**
     * Reads columns by name, which works with the full-row result that getRecommendItem gets by
     * passing null as the column list.
     */
    private RecommendItem cursorToRecommend(Cursor cursor) {
        RecommendItem recommend = new RecommendItem();

        recommend.setUid(cursor.getString(cursor.getColumnIndex(LOGIN_UID)));
        recommend.setLikes(cursor.getString(cursor.getColumnIndex(LIKE)));
        recommend.setDislikes(cursor.getString(cursor.getColumnIndex(DISLIKE)));

        return recommend;
    }

    /* (non-Javadoc)
     * @see com.belrevex.moca.model.recommend.RecommendStore#getRecommendItem(java.lang.String)
     */
    @Override
    public RecommendItem getRecommendItem(String uid) {
        RecommendItem recommend = null;
        Cursor cursor = getReadableDb().query(TABLE_NAME, null, buildSelection(new String[]{LOGIN_UID}), new String[]{uid}, null, null, null);
        // Every matching row is read and each one replaces the previous result, so with duplicate
        // uids the last row wins; with no match the method returns null.
        while (cursor.moveToNext()) {
            recommend = cursorToRecommend(cursor);
        }
        cursor.close();
        return recommend;
    }

}
