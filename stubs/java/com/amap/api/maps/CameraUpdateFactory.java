// Stand-in for the AMap SDK: camera updates (zoom to a level, move to a point, a whole position, or fit a box).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(c.target, AMap.clampZoom(zoom), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(position.target, AMap.clampZoom(position.zoom), position.tilt,
                        position.bearing);
            }
        };
    }

    /** Centre on the box and take the largest zoom that shows it inside the view less padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                double size0 = Projection.worldSize(0);
                double x1 = Projection.worldX(bounds.southwest.longitude, size0);
                double x2 = Projection.worldX(bounds.northeast.longitude, size0);
                double y1 = Projection.worldY(bounds.northeast.latitude, size0);
                double y2 = Projection.worldY(bounds.southwest.latitude, size0);
                LatLng centre = Projection.fromWorld((x1 + x2) / 2, (y1 + y2) / 2, size0);
                double availW = width - 2.0 * padding;
                double availH = height - 2.0 * padding;
                float zoom = c.zoom;
                if (availW > 0 && availH > 0) {
                    double spanW = Math.max(x2 - x1, 1e-9);
                    double spanH = Math.max(y2 - y1, 1e-9);
                    zoom = (float) (Math.log(Math.min(availW / spanW, availH / spanH)) / Math.log(2));
                }
                return new CameraPosition(centre, AMap.clampZoom(zoom), c.tilt, c.bearing);
            }
        };
    }
}
