// Stand-in for the AMap SDK: the POI overlay; its markers are the ones it added (none unless addToMap
// runs, which no caller does), removeFromMap takes them off, getPoiIndex maps one back to its POI index (-1 otherwise).
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {

    private final List<Marker> markers = new ArrayList<Marker>();

    public PoiOverlay(AMap map, List<PoiItem> pois) {
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
    }

    public int getPoiIndex(Marker marker) {
        return markers.indexOf(marker);
    }
}
