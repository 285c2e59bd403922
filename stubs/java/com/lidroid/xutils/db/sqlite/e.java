/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), DbUtils part: the obfuscated name of Selector's
 * factory as some callers use it. Hands on to Selector. Own code.
 */
package com.lidroid.xutils.db.sqlite;

public class e {

    private e() {
    }

    /** Selector.from. */
    public static Selector a(Class<?> entityType) {
        return Selector.from(entityType);
    }
}
