// Stand-in for the AMap search SDK: one leg of a walking route and the road it follows ("" if unnamed).
package com.amap.api.services.route;

public class WalkStep {

    private final String road;

    WalkStep(String road) {
        this.road = road;
    }

    public String getRoad() {
        return road;
    }
}
