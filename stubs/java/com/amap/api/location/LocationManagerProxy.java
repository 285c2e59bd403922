// Stand-in for the AMap location SDK: hands requests on to Android's LocationManager ("lbs" = network
// provider, plus GPS once setGpsEnable(true); "gps" = GPS), so a run sets the position the Android way
// (e.g. Robolectric's ShadowLocationManager.simulateLocation). The last known position is delivered first.
// Each fix gets its city and city code from the fix's own extras "city"/"citycode" when present, else from
// the shared Geocoder (GeocodeSearch.getGeocoder: locality, address extras "citycode"), on a worker thread,
// and reaches the listener on the main looper. When no provider can be asked (none present, location
// permission not granted) the listener gets one failed AMapLocation (error code 12).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each request first drops the listener's earlier registration, then keeps one Android listener
 * wrapper per provider it could register in the registered map. Fixes pass through a single shared
 * geocoding thread, and each is handed to the listener only if that listener is still in the map
 * when it reaches the main thread. So removeUpdates or destroy also drop fixes already in flight.
 */
public class LocationManagerProxy {

    private static final ExecutorService GEOCODER = Executors.newSingleThreadExecutor();

    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, List<LocationListener>> registered =
            new HashMap<AMapLocationListener, List<LocationListener>>();
    private boolean gpsEnabled;

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnabled = enable;
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        removeUpdates(listener);
        List<String> providers = new ArrayList<String>();
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            providers.add(LocationManager.GPS_PROVIDER);
        } else {
            providers.add(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
        }
        List<LocationListener> wrappers = new ArrayList<LocationListener>();
        Location last = null;
        String failure = null;
        for (String p : providers) {
            try {
                if (manager == null || !manager.getAllProviders().contains(p)) {
                    continue;
                }
                LocationListener wrapper = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        deliver(listener, location);
                    }

                    @Override
                    public void onStatusChanged(String p, int status, Bundle extras) {
                        listener.onStatusChanged(p, status, extras);
                    }

                    @Override
                    public void onProviderEnabled(String p) {
                        listener.onProviderEnabled(p);
                    }

                    @Override
                    public void onProviderDisabled(String p) {
                        listener.onProviderDisabled(p);
                    }
                };
                manager.requestLocationUpdates(p, minTime, minDistance, wrapper, Looper.getMainLooper());
                wrappers.add(wrapper);
                Location known = manager.getLastKnownLocation(p);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                failure = e.getMessage();
            }
        }
        synchronized (registered) {
            registered.put(listener, wrappers);
        }
        if (wrappers.isEmpty()) {
            final AMapLocation failed = new AMapLocation(provider);
            failed.setAMapException(new AMapLocException(AMapLocException.ERROR_NO_PROVIDER,
                    failure != null ? failure : "no location provider"));
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged(failed);
                }
            });
        } else if (last != null) {
            deliver(listener, last);
        }
    }

    private void deliver(final AMapLocationListener listener, final Location location) {
        GEOCODER.execute(new Runnable() {
            @Override
            public void run() {
                final AMapLocation fix = new AMapLocation(location);
                Bundle extras = location.getExtras();
                if (extras != null && extras.containsKey("city")) {
                    fix.setCity(extras.getString("city"));
                    fix.setCityCode(extras.getString("citycode"));
                } else {
                    lookUpCity(fix);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean stillWanted;
                        synchronized (registered) {
                            stillWanted = registered.containsKey(listener);
                        }
                        if (stillWanted) {
                            listener.onLocationChanged(fix);
                        }
                    }
                });
            }
        });
    }

    private void lookUpCity(AMapLocation fix) {
        try {
            if (!Geocoder.isPresent()) {
                return;
            }
            List<Address> found = GeocodeSearch.getGeocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                fix.setCity(a.getLocality() != null ? a.getLocality() : a.getAdminArea());
                if (a.getExtras() != null) {
                    fix.setCityCode(a.getExtras().getString("citycode"));
                }
            }
        } catch (Exception e) {
            // no city for this fix
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        List<LocationListener> wrappers;
        synchronized (registered) {
            wrappers = registered.remove(listener);
        }
        if (wrappers != null && manager != null) {
            for (LocationListener w : wrappers) {
                manager.removeUpdates(w);
            }
        }
    }

    public void destroy() {
        List<AMapLocationListener> all;
        synchronized (registered) {
            all = new ArrayList<AMapLocationListener>(registered.keySet());
        }
        for (AMapLocationListener l : all) {
            removeUpdates(l);
        }
    }

    /** The SDK's misspelt name for destroy. */
    public void destory() {
        destroy();
    }
}
