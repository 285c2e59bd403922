/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), DbUtils part: a query on one entity class, turned
 * into parameterised SQL by DbUtils. Own code, only the members the app calls.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    private final Class<?> entityType;

    private WhereBuilder where;

    private final List<String> orderBy = new ArrayList<String>();

    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.where = whereBuilder;
        return this;
    }

    /** Orders by the column, descending when desc; later calls add further keys. */
    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add('"' + columnName.replace("\"", "") + '"' + (desc ? " DESC" : " ASC"));
        return this;
    }

    /** At most this many rows. */
    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** " WHERE ..." with ? placeholders, or "" (for DbUtils). */
    public String whereSql() {
        return where == null || where.getSql().length() == 0 ? "" : " WHERE " + where.getSql();
    }

    /** The values for whereSql's placeholders, in order (for DbUtils). */
    public String[] whereArgs() {
        return where == null ? new String[0] : where.getArgs().toArray(new String[0]);
    }

    /** The SELECT for this query on table, reading at most maxRows rows when maxRows > 0 (for DbUtils). */
    public String toSelectSql(String table, int maxRows) {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table).append('"');
        sql.append(whereSql());
        if (!orderBy.isEmpty()) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < orderBy.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(orderBy.get(i));
            }
        }
        int n = limit;
        if (maxRows > 0 && (n < 0 || n > maxRows)) {
            n = maxRows;
        }
        if (n >= 0) {
            sql.append(" LIMIT ").append(n);
        }
        return sql.toString();
    }

    @Override
    public String toString() {
        return entityType.getName() + whereSql() + " " + orderBy + (limit >= 0 ? " limit " + limit : "");
    }
}
