// Stand-in for the AMap search SDK: one leg of a driving route and the road it follows ("" if unnamed).
package com.amap.api.services.route;

public class DriveStep {

    private final String road;

    DriveStep(String road) {
        this.road = road;
    }

    public String getRoad() {
        return road;
    }
}
