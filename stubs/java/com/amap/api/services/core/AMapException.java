// Stand-in for the AMap search SDK: an error of a search call.
package com.amap.api.services.core;

public class AMapException extends Exception {

    private static final long serialVersionUID = 1L;

    public AMapException(String message) {
        super(message);
    }
}
