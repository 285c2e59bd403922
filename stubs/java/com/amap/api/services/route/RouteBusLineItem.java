// Stand-in for the AMap search SDK: the bus line a bus leg rides.
package com.amap.api.services.route;

public class RouteBusLineItem {

    private final String busLineName;

    RouteBusLineItem(String busLineName) {
        this.busLineName = busLineName;
    }

    public String getBusLineName() {
        return busLineName;
    }
}
