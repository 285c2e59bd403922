/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), DbUtils part: a WHERE clause whose values are
 * bound as parameters. Own code, only the members the app calls.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();

    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    /**
     * "column op ?" with value bound; op is a comparison ("=", "<", ">=", "!=", "like" ...), or
     * "in" / "not in" with an Iterable or array. A null value with "=" or "!=" tests for null.
     */
    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(null, columnName, op, value);
        return builder;
    }

    /** Adds "connector column op ?" (connector "and" or "or", none for the first term). */
    WhereBuilder append(String connector, String columnName, String op, Object value) {
        if (sql.length() > 0 && connector != null) {
            sql.append(' ').append(connector).append(' ');
        }
        String o = op == null ? "=" : op.trim();
        sql.append('"').append(columnName.replace("\"", "")).append('"');
        if (value == null) {
            if ("=".equals(o) || "is".equalsIgnoreCase(o)) {
                sql.append(" IS NULL");
            } else if ("!=".equals(o) || "<>".equals(o) || "is not".equalsIgnoreCase(o)) {
                sql.append(" IS NOT NULL");
            } else {
                sql.append(' ').append(checkedOp(o)).append(" NULL");
            }
            return this;
        }
        if ("in".equalsIgnoreCase(o) || "not in".equalsIgnoreCase(o)) {
            List<Object> items = new ArrayList<Object>();
            if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) {
                    items.add(item);
                }
            } else if (value.getClass().isArray()) {
                int n = java.lang.reflect.Array.getLength(value);
                for (int i = 0; i < n; i++) {
                    items.add(java.lang.reflect.Array.get(value, i));
                }
            } else {
                items.add(value);
            }
            sql.append(' ').append(o.toUpperCase()).append(" (");
            for (int i = 0; i < items.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.add(toArg(items.get(i)));
            }
            sql.append(')');
            return this;
        }
        sql.append(' ').append(checkedOp(o)).append(" ?");
        args.add(toArg(value));
        return this;
    }

    private static String checkedOp(String op) {
        String lower = op.toLowerCase();
        if (lower.matches("=|==|<|>|<=|>=|!=|<>|like|not like|is|is not|glob")) {
            return op;
        }
        throw new IllegalArgumentException("unsupported operator: " + op);
    }

    /** Values bound as text; SQLite applies the column's affinity when comparing. */
    static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }

    String getSql() {
        return sql.toString();
    }

    List<String> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return sql + " " + args;
    }
}
