// Stand-in for the AMap SDK: base of the route overlays; shows a route's start and end as markers and fits the camera to them.
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteOverlay {

    private final AMap map;
    private final LatLng start;
    private final LatLng end;
    private final List<Marker> markers = new ArrayList<Marker>();

    RouteOverlay(AMap map, LatLonPoint start, LatLonPoint end) {
        this.map = map;
        this.start = start == null ? null : new LatLng(start.getLatitude(), start.getLongitude());
        this.end = end == null ? null : new LatLng(end.getLatitude(), end.getLongitude());
    }

    /**
     * Only the start and end markers are added here, and the path given to the subclasses is never
     * drawn, unlike AMap's route overlays, which draw the route line.
     */
    public void addToMap() {
        if (start != null) {
            markers.add(map.addMarker(new MarkerOptions().position(start).title("起点")));
        }
        if (end != null) {
            markers.add(map.addMarker(new MarkerOptions().position(end).title("终点")));
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /**
     * The camera fits only the start and end points here, not the whole route.
     */
    public void zoomToSpan() {
        if (start == null || end == null) {
            return;
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(start).include(end).build(), 50));
    }
}
