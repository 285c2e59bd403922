// Stand-in for the AMap search SDK: route planning without road or bus data. Answers come on the main
// looper with code 0: walking and driving give one path along the straight line between the points
// (its length from the coordinates, its time at 1.2 m/s walking or 30 km/h driving, one unnamed leg);
// bus gives no path, as there are no bus lines to ride.
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {

    public static final int BusDefault = 0;
    public static final int DrivingDefault = 0;
    public static final int WalkDefault = 0;

    private static final double WALK_SPEED = 1.2;
    private static final double DRIVE_SPEED = 30.0 / 3.6;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    /** Start and end of a route. */
    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class BusRouteQuery {
        private final FromAndTo fromAndTo;

        /**
         * Only the end points are kept here: mode, city and nightFlag are ignored, while the AMap
         * SDK plans bus routes by them.
         */
        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;

        /**
         * mode, passedBy, avoidPolygons and avoidRoad are ignored here, so the straight-line
         * answer never passes waypoints or avoids areas and roads, unlike the AMap SDK.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
                List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    private static float metres(FromAndTo ft) {
        float[] d = new float[1];
        Location.distanceBetween(ft.from.getLatitude(), ft.from.getLongitude(), ft.to.getLatitude(),
                ft.to.getLongitude(), d);
        return d[0];
    }

    public void calculateBusRouteAsyn(final BusRouteQuery query) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBusRouteSearched(new BusRouteResult(query.fromAndTo.from, query.fromAndTo.to,
                            new ArrayList<BusPath>()), 0);
                }
            }
        });
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    float d = metres(query.fromAndTo);
                    DrivePath path = new DrivePath(d, Math.round(d / DRIVE_SPEED),
                            Collections.singletonList(new DriveStep("")));
                    listener.onDriveRouteSearched(new DriveRouteResult(query.fromAndTo.from, query.fromAndTo.to,
                            Collections.singletonList(path)), 0);
                }
            }
        });
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    float d = metres(query.fromAndTo);
                    WalkPath path = new WalkPath(d, Math.round(d / WALK_SPEED),
                            Collections.singletonList(new WalkStep("")));
                    listener.onWalkRouteSearched(new WalkRouteResult(query.fromAndTo.from, query.fromAndTo.to,
                            Collections.singletonList(path)), 0);
                }
            }
        });
    }
}
