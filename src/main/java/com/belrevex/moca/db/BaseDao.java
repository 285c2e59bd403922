package com.belrevex.moca.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs over moca.db. It holds the database handles DaoManager opens from
 * DatabaseHelper (which creates every table) and builds parameterised WHERE clauses.
 * <p>
 * DaoManager passes the read handle first; some subclasses name their constructor parameters the
 * other way round. SQLiteOpenHelper hands out one connection for both when the file is writable,
 * and getWritableDb picks whichever handle is not read-only, so the order does not matter.
 */
public abstract class BaseDao {

    private final SQLiteDatabase readDb;

    private final SQLiteDatabase writeDb;

    protected final Context context;

    protected BaseDao(SQLiteDatabase readDb, SQLiteDatabase writeDb, Context context) {
        this.readDb = readDb != null ? readDb : writeDb;
        this.writeDb = writeDb != null ? writeDb : readDb;
        this.context = context;
    }

    /** The handle for queries. */
    protected SQLiteDatabase getReadableDb() {
        return readDb;
    }

    /** The handle for inserts, updates and deletes. */
    protected SQLiteDatabase getWritableDb() {
        if (writeDb.isReadOnly() && !readDb.isReadOnly()) {
            return readDb;
        }
        return writeDb;
    }

    /** Same as getReadableDb. */
    protected SQLiteDatabase getReadDb() {
        return getReadableDb();
    }

    /** Same as getWritableDb. */
    protected SQLiteDatabase getWriteDb() {
        return getWritableDb();
    }

    /**
     * "col1=? and col2=? ..." for the given columns, in order, without "where"; the caller passes
     * the values as selection arguments in the same order. No columns gives null (every row).
     */
    protected String buildSelection(String... columns) {
        if (columns == null || columns.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(" and ");
            }
            sb.append(columns[i]).append("=?");
        }
        return sb.toString();
    }
}
