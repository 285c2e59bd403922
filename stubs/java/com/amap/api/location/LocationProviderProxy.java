// Stand-in for the AMap location SDK: provider names; AMapNetwork ("lbs") is AMap's network positioning.
package com.amap.api.location;

public final class LocationProviderProxy {

    public static final String AMapNetwork = "lbs";

    private LocationProviderProxy() {
    }
}
