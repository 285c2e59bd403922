// Stand-in for the AMap search SDK: a bus route: its legs, bus distance and walking distance in metres.
package com.amap.api.services.route;

import java.util.List;

public class BusPath extends Path {

    private final List<BusStep> steps;
    private final float busDistance;
    private final float walkDistance;

    BusPath(float busDistance, float walkDistance, long duration, List<BusStep> steps) {
        super(busDistance + walkDistance, duration);
        this.busDistance = busDistance;
        this.walkDistance = walkDistance;
        this.steps = steps;
    }

    public List<BusStep> getSteps() {
        return steps;
    }

    public float getBusDistance() {
        return busDistance;
    }

    public float getWalkDistance() {
        return walkDistance;
    }
}
