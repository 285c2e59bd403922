// Stand-in for the AMap location SDK: the outcome of a fix; error code 0 means success.
package com.amap.api.location.core;

public class AMapLocException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int SUCCESS = 0;
    /** No location provider could be asked (none present, none allowed). */
    public static final int ERROR_NO_PROVIDER = 12;

    private final int errorCode;

    public AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
