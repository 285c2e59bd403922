// Stand-in for the AMap search SDK: the answer to a forward geocode (no caller asks for one).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
