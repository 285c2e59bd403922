/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), DbUtils part: the obfuscated name of WhereBuilder
 * as some callers use it (a = b(...), b = and(...)). Hands on to WhereBuilder. Own code.
 */
package com.lidroid.xutils.db.sqlite;

public class h {

    final WhereBuilder builder;

    private h(WhereBuilder builder) {
        this.builder = builder;
    }

    /** WhereBuilder.b: "column op ?". */
    public static h a(String columnName, String op, Object value) {
        return new h(WhereBuilder.b(columnName, op, value));
    }

    /** Adds "and column op ?". */
    public h b(String columnName, String op, Object value) {
        builder.append("and", columnName, op, value);
        return this;
    }
}
