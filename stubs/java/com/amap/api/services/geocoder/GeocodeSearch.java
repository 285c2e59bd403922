// Stand-in for the AMap search SDK: reverse geocoding handed on to android.location.Geocoder, on a worker
// thread, answered on the main looper: code 0 with the address lines joined and the locality as city (no
// address: both null), code 27 when no geocoder answers. All AMap stand-ins share one Geocoder
// (getGeocoder), so a run can feed it, e.g. shadowOf(GeocodeSearch.getGeocoder(context)).setFromLocation(...).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {

    /** Coordinate type of a query: AMap's own (GCJ-02). */
    public static final String AMAP = "autonavi";

    /** Error code of the SDK for "the service could not be reached". */
    static final int CODE_NO_SERVICE = 27;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private static Geocoder geocoder;
    private static Context geocoderContext;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The Geocoder the AMap stand-ins ask (one per application). */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app, Locale.getDefault());
            geocoderContext = app;
        }
        return geocoder;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code;
                try {
                    if (!Geocoder.isPresent()) {
                        throw new IOException("no geocoder");
                    }
                    List<Address> found = getGeocoder(context).getFromLocation(
                            query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
                    RegeocodeAddress address = new RegeocodeAddress(null, null);
                    if (found != null && !found.isEmpty()) {
                        Address a = found.get(0);
                        StringBuilder text = new StringBuilder();
                        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                            if (a.getAddressLine(i) != null) {
                                text.append(a.getAddressLine(i));
                            }
                        }
                        String city = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
                        address = new RegeocodeAddress(text.length() > 0 ? text.toString() : null, city);
                    }
                    result = new RegeocodeResult(query, address);
                    code = 0;
                } catch (IOException | RuntimeException e) {
                    code = CODE_NO_SERVICE;
                }
                final RegeocodeResult answer = result;
                final int rCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        OnGeocodeSearchListener l = listener;
                        if (l != null) {
                            l.onRegeocodeSearched(answer, rCode);
                        }
                    }
                });
            }
        }, "amap-regeocode").start();
    }
}
