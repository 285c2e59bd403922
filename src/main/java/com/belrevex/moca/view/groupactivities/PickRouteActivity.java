/*
 * Shows the group activity's place and the user's current position on an AMap view, and lets the
 * user choose a travel mode for a route. The activity's coordinates and address come in as string
 * extras, and the current position comes from LocationMediator. addMarkersToMap places both
 * markers and onMapLoaded frames them. The bus, car and foot buttons pass type 1, 2 or 3, with the
 * address and coordinates, in a bundle to RouteActivity. GPS updates are written to
 * PreferenceStore until onPause releases the location proxy.
 */
package com.belrevex.moca.view.groupactivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.belrevex.moca.R;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.view.base.AbstractActivity;

import java.util.ArrayList;

public class PickRouteActivity extends AbstractActivity implements AMapLocationListener, AMap.OnMapLoadedListener {
    private static final String TAG = "nnn";

    private AMap aMap;
    private MapView mapView;
    private LocationManagerProxy locationManager;

    private ListView locationListView;
    private Context mContext = this;

    private LocationMediator mapLocMediator;
    private MarkerOptions markerOption;
    private LocationInfo locationInfo;

    private String actLat;// 活动经纬度
    private String actLng;
    private String address;// 活动地址
    private String position;// 当前地址
    private Double curLat;// 当前经纬度
    private Double curLng;
    public final static String KEY_TYPE = "KEY_TYPE";// 从地图传递到路线界面的key
    public final static String KEY_ADDRESS = "KEY_ADDRESS";
    public final static String KEY_LAT = "KEY_LAT";
    public final static String KEY_LNG = "KEY_LNG";
    public final static String KEY_ROUTE_BUNDLE = "KEY_ROUTE_BUNDLE";

    private static final float ZOOM = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_route_activity);
        mapView = (MapView) findViewById(R.id.mapview);
        // MapView must receive the activity's lifecycle calls, starting here with the saved state.
        // onResume, onPause, onDestroy and onSaveInstanceState below forward the rest.
        mapView.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        mapLocMediator = (LocationMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
        locationInfo = mapLocMediator.getLocation();
        // locationInfo is dereferenced directly, so the mediator must already hold a location when
        // this screen opens.
        curLat = locationInfo.getLatitude();
        curLng = locationInfo.getLongitude();
        position = locationInfo.getAddr();
        Intent intent = getIntent();
        // Coordinates arrive as strings and are parsed later with Double.valueOf, so they must be
        // present and numeric, or marker setup and framing throw.
        actLng = intent.getStringExtra(KEY_LNG);
        actLat = intent.getStringExtra(KEY_LAT);
        address = intent.getStringExtra(KEY_ADDRESS);

        locationManager = LocationManagerProxy.getInstance(this);
        // Asks for GPS fixes no more often than every 2000 ms and 10 m of movement. Results arrive
        // in onLocationChanged(AMapLocation).
        locationManager.requestLocationUpdates("gps", 2000, 10, this);

        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

    }

    private void setUpMap() {
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        addMarkersToMap();// 往地图上添加marker
    }

    private void addMarkersToMap() {

        markerOption = new MarkerOptions();
        // The activity marker uses the map-center icon with its default anchor. The
        // current-position marker below is anchored at its middle (0.5, 0.5) and uses the
        // my-location icon.
        markerOption.position(new LatLng(Double.valueOf(actLat), Double.valueOf(actLng)));
        markerOption.title("活动地点").snippet(address);
        markerOption.perspective(true);
        markerOption.draggable(true);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_map_center)));
        markerOption.setFlat(true);

        MarkerOptions markerOption2 = new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(curLat, curLng)).title("当前位置").snippet(position)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_map_my_location))).perspective(true).draggable(true)
                .period(50);
        ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
        markers.add(markerOption);
        markers.add(markerOption2);
        // Both markers are added in one call, the activity place first.
        aMap.addMarkers(markers, true);
    }

    public void onClickBack(View v) {
        finish();
    }

    public void onPickRouteByBus(View v) {
        intent2RouteActiviy(1);
    }

    public void onPickRouteByCar(View v) {
        intent2RouteActiviy(2);
    }

    public void onPickRouteByFoot(View v) {
        intent2RouteActiviy(3);
    }

    /**
     * Every route mode gets the same bundle and only KEY_TYPE differs, so the car button sends 2.
     * The bundle travels as a single extra under KEY_ROUTE_BUNDLE, not as top-level extras.
     */
    private void intent2RouteActiviy(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putString(KEY_ADDRESS, address);
        bundle.putString(KEY_LAT, actLat);
        bundle.putString(KEY_LNG, actLng);
        Intent intent = new Intent(this, RouteActivity.class);
        intent.putExtra(KEY_ROUTE_BUNDLE, bundle);
        startActivity(intent);
    }

    @Override
    public void onMapLoaded() {
        // Framing waits for the map to load so the view has its size. The bounds cover both
        // points, and 150 is the padding in pixels kept around them.
        LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(curLat, curLng)).include(new LatLng(Double.valueOf(actLat), Double.valueOf(actLng))).build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {

        // Updates stop and the proxy is destroyed on every pause. Since onResume does not request
        // them again, the stored location is refreshed only until the first pause.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destory();
        }
        locationManager = null;
        super.onPause();
        mapView.onPause();

    }

    @Override
    protected void onDestroy() {
        // After a normal pause the field is already null, so this release is skipped.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destory();
        }
        locationManager = null;
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Only the AMapLocation overload does any work; these plain LocationListener callbacks are
     * left empty.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Saves the fix as strings under latitude, longitude, location_city and location_citycode,
        // then rereads locationInfo from the mediator. The markers drawn in init are not moved.
        if (location != null) {
            PreferenceStore.putString("latitude", String.valueOf(location.getLatitude()));
            PreferenceStore.putString("longitude", String.valueOf(location.getLongitude()));
            PreferenceStore.putString("location_city", location.getCity());
            PreferenceStore.putString("location_citycode", location.getCityCode());
            locationInfo = mapLocMediator.getLocation();
        }
    }

}
