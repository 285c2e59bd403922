// Stand-in for the AMap location SDK: receives AMap fixes, and the plain android.location callbacks it extends.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
