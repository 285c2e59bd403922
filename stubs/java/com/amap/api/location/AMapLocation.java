// Stand-in for the AMap location SDK: an android.location.Location plus the city and city code found for
// it and the outcome (getAMapException().getErrorCode() == 0 for a fix).
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

    private String city;
    private String cityCode;
    private AMapLocException exception = new AMapLocException(AMapLocException.SUCCESS, "success");

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    void setAMapException(AMapLocException exception) {
        this.exception = exception;
    }
}
