// Stand-in for the AMap SDK: a change of the camera, made by CameraUpdateFactory and applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera after this update, given the camera before it and the view size. */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
