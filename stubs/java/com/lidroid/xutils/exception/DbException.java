/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), DbUtils part: the exception its database calls
 * throw. Own code, only the members the app calls.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
