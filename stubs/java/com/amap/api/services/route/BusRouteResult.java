// Stand-in for the AMap search SDK: the routes found by a bus route search.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class BusRouteResult extends RouteResult {

    private final List<BusPath> paths;

    BusRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<BusPath> paths) {
        super(startPos, targetPos);
        this.paths = paths;
    }

    public List<BusPath> getPaths() {
        return paths;
    }
}
