/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), DbUtils part: a small ORM over Android's SQLite.
 * An entity class maps to the table named after the class (dots as underscores); its columns
 * are its non-static, non-transient fields of simple types (numbers, boolean, char, String, Date,
 * byte[]); the id is the field marked @Id, else one named "id" or "_id", and an int or long id is
 * filled by the database. A table is created on first use and gains columns its class has
 * gained. Values always go to SQLite as bound parameters.
 * Own code, only the members the app calls.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    private static final String TAG = "DbUtils";

    /** Called when the stored version differs from the one asked for. */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();

    private static final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase database;

    /** Tables known to exist with all their columns in this database. */
    private final Set<String> checkedTables = new HashSet<String>();

    private boolean debug;

    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) the app-private database dbName. When its stored version is not
     * dbVersion, the listener is called with the stored one (0 for a new file), or without a
     * listener every table is dropped; then dbVersion is stored. One instance per database file.
     */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
            DbUpgradeListener listener) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Keyed by the file, so a new data directory (a new app install or test) gets a new one.
        String path = app.getDatabasePath(dbName).getPath();
        // Instances are keyed by the database file's path and reopened when closed, whereas xUtils
        // keys its instances by the database name.
        DbUtils db = instances.get(path);
        if (db == null || !db.database.isOpen()) {
            SQLiteDatabase database = app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            db = new DbUtils(database);
            instances.put(path, db);
        }
        int oldVersion = db.database.getVersion();
        // The listener, or without one the full drop, runs here even when the stored version is 0,
        // as for a new file. In xUtils both are skipped for version 0, and only the new version is
        // stored.
        if (oldVersion != dbVersion) {
            if (listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            } else {
                try {
                    db.dropDb();
                } catch (DbException e) {
                    Log.e(TAG, "drop on version change failed", e);
                }
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    /** Log every statement. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Run each write, and each list save, in a transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    // ---------------------------------------------------------------- writes

    /** Inserts the entity; a database-filled id is set on it. */
    public synchronized void save(Object entity) throws DbException {
        // Here save writes the database-filled id back to the entity through insert. In xUtils,
        // save leaves the id as it is, and saveBindingId is the call that sets it.
        begin();
        try {
            insert(entity);
            commit();
        } finally {
            end();
        }
    }

    /** Inserts every entity of the list, all or none. */
    public synchronized void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // This stub wraps the list in its own transaction whenever none is running, whatever
        // configAllowTransaction says. In xUtils the list is wrapped only when transactions are
        // allowed.
        boolean own = !database.inTransaction();
        if (own) {
            database.beginTransaction();
        }
        try {
            for (Object entity : entities) {
                insert(entity);
            }
            if (own) {
                database.setTransactionSuccessful();
            }
        } finally {
            if (own) {
                database.endTransaction();
            }
        }
    }

    /** Writes every column of the entity to its row (found by id). */
    public synchronized void update(Object entity) throws DbException {
        update(entity, new String[0]);
    }

    /** Writes the named columns (all when none are named) of the entity to its row. */
    public synchronized void update(Object entity, String... columns) throws DbException {
        Table table = ensureTable(entity.getClass());
        Object id = table.idValue(entity);
        if (id == null) {
            throw new DbException("update: " + table.name + " entity has no id");
        }
        Set<String> only = new HashSet<String>();
        if (columns != null) {
            for (String column : columns) {
                only.add(column);
            }
        }
        ContentValues values = new ContentValues();
        for (Column column : table.columns) {
            if (column == table.id || (!only.isEmpty() && !only.contains(column.name))) {
                continue;
            }
            column.put(values, entity);
        }
        if (values.size() == 0) {
            return;
        }
        begin();
        try {
            log("UPDATE " + table.name + " " + values + " id=" + id);
            database.update(quote(table.name), values, quote(table.id.name) + "=?",
                    new String[]{String.valueOf(id)});
            commit();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            end();
        }
    }

    /** Removes the entity's row (found by id). */
    public synchronized void delete(Object entity) throws DbException {
        Table table = ensureTable(entity.getClass());
        Object id = table.idValue(entity);
        if (id == null) {
            throw new DbException("delete: " + table.name + " entity has no id");
        }
        begin();
        try {
            log("DELETE " + table.name + " id=" + id);
            database.delete(quote(table.name), quote(table.id.name) + "=?", new String[]{String.valueOf(id)});
            commit();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            end();
        }
    }

    /** Removes the matching rows (all rows for a null builder). */
    public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        Table table = ensureTable(entityType);
        Selector selector = Selector.from(entityType).where(whereBuilder);
        String where = selector.whereSql();
        begin();
        try {
            log("DELETE FROM " + table.name + " " + where);
            database.execSQL("DELETE FROM " + quote(table.name) + where, selector.whereArgs());
            commit();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            end();
        }
    }

    // ---------------------------------------------------------------- reads

    /** The first entity the query matches, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<Object> list = select(selector, 1);
        return list.isEmpty() ? null : (T) list.get(0);
    }

    /** Every entity the query matches, in its order. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) (List<?>) select(selector, -1);
    }

    /** How many rows the query matches. */
    public synchronized long count(Selector selector) throws DbException {
        Table table = ensureTable(selector.getEntityType());
        String sql = "SELECT COUNT(*) FROM " + quote(table.name) + selector.whereSql();
        log(sql);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, selector.whereArgs());
            return cursor.moveToNext() ? cursor.getLong(0) : 0;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ---------------------------------------------------------------- schema

    /** Creates the entity's table, or adds the columns it lacks. */
    public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
        ensureTable(entityType);
    }

    /** Drops the entity's table; the next use creates it again. */
    public synchronized void dropTable(Class<?> entityType) throws DbException {
        Table table = table(entityType);
        try {
            log("DROP TABLE " + table.name);
            database.execSQL("DROP TABLE IF EXISTS " + quote(table.name));
            checkedTables.remove(table.name);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Drops every table of the database. */
    public synchronized void dropDb() throws DbException {
        List<String> names = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type=?", new String[]{"table"});
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            for (String name : names) {
                if ("android_metadata".equals(name) || name.startsWith("sqlite_")) {
                    continue;
                }
                log("DROP TABLE " + name);
                database.execSQL("DROP TABLE IF EXISTS " + quote(name));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        checkedTables.clear();
    }

    // ---------------------------------------------------------------- internals

    private List<Object> select(Selector selector, int maxRows) throws DbException {
        Table table = ensureTable(selector.getEntityType());
        String sql = selector.toSelectSql(table.name, maxRows);
        log(sql);
        List<Object> result = new ArrayList<Object>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, selector.whereArgs());
            while (cursor.moveToNext()) {
                result.add(table.read(cursor));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private void insert(Object entity) throws DbException {
        if (entity == null) {
            throw new DbException("save: null entity");
        }
        Table table = ensureTable(entity.getClass());
        ContentValues values = new ContentValues();
        for (Column column : table.columns) {
            if (column == table.id && table.autoId) {
                continue;
            }
            column.put(values, entity);
        }
        log("INSERT " + table.name + " " + values);
        long rowId;
        try {
            rowId = database.insertOrThrow(quote(table.name), null, values);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        if (table.autoId) {
            table.id.setLong(entity, rowId);
        }
    }

    private Table table(Class<?> entityType) throws DbException {
        synchronized (tables) {
            Table table = tables.get(entityType);
            if (table == null) {
                table = new Table(entityType);
                tables.put(entityType, table);
            }
            return table;
        }
    }

    private Table ensureTable(Class<?> entityType) throws DbException {
        Table table = table(entityType);
        if (checkedTables.contains(table.name)) {
            return table;
        }
        try {
            Set<String> existing = new HashSet<String>();
            Cursor cursor = database.rawQuery("PRAGMA table_info(" + quote(table.name) + ")", null);
            try {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(nameIndex));
                }
            } finally {
                cursor.close();
            }
            if (existing.isEmpty()) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
                for (int i = 0; i < table.columns.size(); i++) {
                    Column column = table.columns.get(i);
                    sql.append(i == 0 ? "" : ", ").append(quote(column.name)).append(' ').append(column.sqlType);
                    if (column == table.id) {
                        sql.append(table.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                    }
                }
                sql.append(')');
                log(sql.toString());
                database.execSQL(sql.toString());
            } else {
                for (Column column : table.columns) {
                    if (!existing.contains(column.name)) {
                        String sql = "ALTER TABLE " + quote(table.name) + " ADD COLUMN " + quote(column.name) + " " + column.sqlType;
                        log(sql);
                        database.execSQL(sql);
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        checkedTables.add(table.name);
        return table;
    }

    private void begin() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void commit() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void end() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "") + '"';
    }

    /** The mapping of one entity class. */
    private static final class Table {
        final Class<?> type;
        final String name;
        final List<Column> columns = new ArrayList<Column>();
        final Column id;
        final boolean autoId;

        Table(Class<?> type) throws DbException {
            this.type = type;
            this.name = type.getName().replace('.', '_').replace('$', '_');
            Column marked = null;
            Column named = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                        continue;
                    }
                    String sqlType = Column.sqlType(field.getType());
                    if (sqlType == null) {
                        continue;
                    }
                    Column column = new Column(field, sqlType);
                    columns.add(column);
                    if (marked == null && field.isAnnotationPresent(com.lidroid.xutils.db.annotation.Id.class)) {
                        marked = column;
                    }
                    if (named == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                        named = column;
                    }
                }
            }
            this.id = marked != null ? marked : named;
            if (id == null) {
                throw new DbException(type.getName() + " has no id field");
            }
            Class<?> t = id.field.getType();
            this.autoId = t == int.class || t == Integer.class || t == long.class || t == Long.class;
        }

        Object idValue(Object entity) throws DbException {
            Object value = id.get(entity);
            if (autoId && value instanceof Number && ((Number) value).longValue() == 0) {
                return null;
            }
            return value;
        }

        Object read(Cursor cursor) throws DbException {
            Object entity;
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                entity = constructor.newInstance();
            } catch (Exception e) {
                throw new DbException("cannot create " + type.getName(), e);
            }
            for (Column column : columns) {
                int index = cursor.getColumnIndex(column.name);
                if (index >= 0 && !cursor.isNull(index)) {
                    column.read(cursor, index, entity);
                }
            }
            return entity;
        }
    }

    /** One field stored as a column. */
    private static final class Column {
        final Field field;
        final String name;
        final String sqlType;

        Column(Field field, String sqlType) {
            this.field = field;
            this.name = field.getName();
            this.sqlType = sqlType;
            field.setAccessible(true);
        }

        static String sqlType(Class<?> t) {
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                    || t == boolean.class || t == Boolean.class || Date.class.isAssignableFrom(t)) {
                return "INTEGER";
            }
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return "REAL";
            }
            if (t == String.class || t == char.class || t == Character.class) {
                return "TEXT";
            }
            if (t == byte[].class) {
                return "BLOB";
            }
            return null;
        }

        Object get(Object entity) throws DbException {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void put(ContentValues values, Object entity) throws DbException {
            Object v = get(entity);
            // SQLiteDatabase writes the keys into the statement as they are: quoted, a column
            // may carry any name.
            String name = quote(this.name);
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof Boolean) {
                values.put(name, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Date) {
                values.put(name, ((Date) v).getTime());
            } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
                values.put(name, ((Number) v).intValue());
            } else if (v instanceof Long) {
                values.put(name, (Long) v);
            } else if (v instanceof Float || v instanceof Double) {
                values.put(name, ((Number) v).doubleValue());
            } else if (v instanceof byte[]) {
                values.put(name, (byte[]) v);
            } else {
                values.put(name, v.toString());
            }
        }

        void setLong(Object entity, long value) throws DbException {
            try {
                Class<?> t = field.getType();
                if (t == int.class || t == Integer.class) {
                    field.set(entity, (int) value);
                } else {
                    field.set(entity, value);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void read(Cursor c, int i, Object entity) throws DbException {
            Class<?> t = field.getType();
            Object v;
            if (t == int.class || t == Integer.class) {
                v = c.getInt(i);
            } else if (t == long.class || t == Long.class) {
                v = c.getLong(i);
            } else if (t == short.class || t == Short.class) {
                v = c.getShort(i);
            } else if (t == byte.class || t == Byte.class) {
                v = (byte) c.getInt(i);
            } else if (t == boolean.class || t == Boolean.class) {
                v = c.getInt(i) != 0;
            } else if (t == float.class || t == Float.class) {
                v = c.getFloat(i);
            } else if (t == double.class || t == Double.class) {
                v = c.getDouble(i);
            } else if (t == char.class || t == Character.class) {
                String s = c.getString(i);
                if (s == null || s.length() == 0) {
                    return;
                }
                v = s.charAt(0);
            } else if (Date.class.isAssignableFrom(t)) {
                v = new Date(c.getLong(i));
            } else if (t == byte[].class) {
                v = c.getBlob(i);
            } else {
                v = c.getString(i);
            }
            try {
                field.set(entity, v);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }
}
