/*
 * Wraps one xUtils DbUtils handle on the SQLite file "rpc.db" behind a process-wide singleton. It
 * exposes save, update, delete and query helpers for the entity classes created in onUpgrade.
 * Every data method is synchronized on the single instance, so calls from different threads run
 * one at a time. Most helpers catch the library's exceptions and report failure as false or null
 * instead of throwing. findFirst and count are the only ones that let DbException reach the
 * caller.
 */
package com.belrevex.moca.paodao;

import android.content.Context;
import android.util.Log;

import com.belrevex.moca.model.paodao.CfgBean;
import com.belrevex.moca.model.paodao.CityCodeBean;
import com.belrevex.moca.model.paodao.SlideModel;
import com.belrevex.moca.model.paodao.TuiBean;
import com.belrevex.moca.model.paodao.WealthBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class RpcDbHelper implements DbUtils.DbUpgradeListener {
    private final String dbName = "rpc.db";
    /**
     * Passed to DbUtils.create; raising it makes the library call onUpgrade on the next open, and
     * that wipes every stored row.
     */
    private int version = 3;
    private DbUtils dbUtils;

    private static RpcDbHelper instance;

    /**
     * Creates the instance on the first call, and the context given then is the one the database
     * is opened with; contexts passed on later calls are ignored.
     */
    public static RpcDbHelper getInstance(Context context) {
        if (instance == null) instance = new RpcDbHelper(context);
        return instance;
    }

    private RpcDbHelper(Context context) {
        this.dbUtils = DbUtils.create(context, dbName, version, this);
        this.dbUtils.configDebug(true);
        // With transactions off, saveAll writes rows without a surrounding transaction, so a
        // failure partway through a list can leave earlier rows stored while saveList returns
        // false.
        this.dbUtils.configAllowTransaction(false);
    }

    @Override
    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
        // Only an increase triggers the rebuild. Dropping the whole database first means no data
        // survives an upgrade, and each of the five tables is recreated empty from its entity
        // class. A failure at any step is only logged, leaving whatever tables were created before
        // it.
        if (oldVersion < newVersion) {
            try {
                db.dropDb();

                db.createTableIfNotExist(TuiBean.class);
                db.createTableIfNotExist(SlideModel.class);
                db.createTableIfNotExist(WealthBean.class);
                db.createTableIfNotExist(CfgBean.class);
                db.createTableIfNotExist(CityCodeBean.class);
            } catch (Exception e) {
                Log.d("devuser", "失败了");
            }
        }
    }

    /**
     * Returns true when the insert went through, and false after printing the DbException; callers
     * get no other failure detail.
     */
    public synchronized boolean save(Object entity) {
        try {
            dbUtils.save(entity);
            return true;
        } catch (DbException e) {
            if (e != null)
                e.printStackTrace();
        }
        return false;
    }

    public synchronized boolean saveList(List<?> list) {
        try {
            dbUtils.saveAll(list);
            return true;
        } catch (DbException e) {
            if (e != null)
                e.printStackTrace();
        }
        return false;
    }

    public synchronized boolean delete(Object entity) {
        try {
            dbUtils.delete(entity);
            return true;
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes every row of the class's table whose column equals value exactly; the column name
     * goes to the query builder as given.
     */
    public synchronized boolean deleteWhere(Class<?> clazz, String colum, String value) {
        try {
            dbUtils.delete(clazz, WhereBuilder.b(colum, "=", value));
            return true;
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
        return false;
    }

    public synchronized boolean update(Object entity) {
        try {
            dbUtils.update(entity);
            return true;
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
        return false;
    }

    public synchronized boolean updateColumns(Object entity, String... columns) {
        try {
            dbUtils.update(entity, columns);
            return true;
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike the other finders, this lets DbException propagate, so the caller must handle it.
     */
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        return dbUtils.findFirst(selector);
    }

    public synchronized long count(Selector selector) throws DbException {
        return dbUtils.count(selector);
    }

    /**
     * Matches on the "id" column, and returns null after printing any exception raised by the
     * query.
     */
    public synchronized <T> Object findById(Class<T> clazz, int id) {
        try {
            return dbUtils.findFirst(Selector.from(clazz).where(WhereBuilder.b("id", "=", id)));
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
        return null;
    }

    /**
     * The true flag makes the ordering descending, so this returns the row with the largest
     * orderBy value, e.g. the last-inserted row when ordering by an increasing id.
     */
    public synchronized <T> Object findFirstOrderBy(Class<T> clazz, String orderBy) {
        try {
            return dbUtils.findFirst(Selector.from(clazz).orderBy(orderBy, true));
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
        return null;
    }

    public synchronized <T> Object findFirstWhere(Class<T> clazz, WhereBuilder whereBuilder, String orderBy) {
        try {
            return dbUtils.findFirst(Selector.from(clazz).where(whereBuilder).orderBy(orderBy, true));
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
        return null;
    }

    public synchronized <T> Object findFirstOrderByLimit(Class<T> clazz, String orderBy, int limit) {
        try {
            return dbUtils.findFirst(Selector.from(clazz).orderBy(orderBy, true).limit(limit));
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
        return null;
    }

    /**
     * A null result here means the query threw and its trace was printed.
     */
    public synchronized <T> List<T> findAll(Class<T> clazz) {
        try {
            return dbUtils.findAll(Selector.from(clazz));
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
        return null;
    }

    /**
     * Rows come largest id first, since the order flag is descending. Unlike findAll, a failure
     * here returns null without printing anything.
     */
    public synchronized <T> List<T> findAllOrderById(Class<T> clazz) {
        try {
            return dbUtils.findAll(Selector.from(clazz).orderBy("id", true));
        } catch (Exception e) {
        }
        return null;
    }

    public synchronized <T> List<T> findAllWhere(Class<T> clazz, String colum, String value) {
        try {
            return dbUtils.findAll(Selector.from(clazz).where(WhereBuilder.b(colum, "=", value)));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns false without printing when the drop fails.
     */
    public synchronized <T> boolean dropTable(Class<T> clazz) {
        try {
            dbUtils.dropTable(clazz);
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
