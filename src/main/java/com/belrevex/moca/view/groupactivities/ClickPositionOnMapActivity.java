/*
 * Lets the user pick a point on an AMap map and returns its coordinates to the caller. onCreate
 * forwards to the MapView, and init gets the map, shows a prompt and registers this activity for
 * map, marker and info window clicks. While isClickStart is true, each map tap adds a marker and
 * opens its info window. Clicking the info window of the newest marker returns its position under
 * lat and lon. The lifecycle callbacks are forwarded to the MapView as the AMap SDK expects.
 */
package com.belrevex.moca.view.groupactivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.belrevex.moca.R;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.view.base.AbstractActivity;

public class ClickPositionOnMapActivity extends AbstractActivity implements
		AMap.OnInfoWindowClickListener, AMap.OnMapClickListener,
		AMap.OnMarkerClickListener {

	private MapView mapView;
	private static final String TAG = "ClickPositionOnMapActivity";
	private AMap aMap;
	/**
	 * Holds only the newest marker; earlier markers stay on the map, but their info windows return
	 * nothing.
	 */
	private Marker startMk;
	/**
	 * Set by startImagePoint and cleared by any info window click, after which map taps add no
	 * markers.
	 */
	private boolean isClickStart = false;
	private String startStr;
	private LatLonPoint startPoint = null;
	private View bottomView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_route_activity);
		bottomView = findViewById(R.id.other_profile_otherbar_linear);
		bottomView.setVisibility(View.INVISIBLE);
		mapView = (MapView) findViewById(R.id.mapview);
		// Must receive the saved state before getMap is called in init.
		mapView.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		// The guard keeps the map lookup, prompt and listener registration to a single run.
		if (aMap == null) {
			aMap = mapView.getMap();

			startImagePoint();
		}
	}

	/**
	 * 点击地图事件，isClickStart为true时在地图上添加标记
	 */
	@Override
	public void onMapClick(LatLng latng) {
		if (isClickStart) {
			// An anchor of (0.5, 1) puts the bottom center of the icon on the tapped point.
			startMk = aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 1)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.point))
					.position(latng).title("点击选择为起点"));
			startMk.showInfoWindow();
		}
	}

	/**
	 * 对marker标注点点击响应事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {
			marker.showInfoWindow();
		}
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Picking ends on any info window click, but only the newest marker leads to a result.
		isClickStart = false;
		if (marker.equals(startMk)) {
			startStr = "指定位置";
			startPoint = convertToLatLonPoint(startMk.getPosition());
			toBack();
		}
	}

	/**
	 * 返回界面
	 */
	public void toBack() {
		Intent intent = new Intent();
		// Both values are doubles taken from the LatLonPoint built from the marker's position.
		intent.putExtra("lat", startPoint.getLatitude());
		intent.putExtra("lon", startPoint.getLongitude());
		// Callers must check for PositionDialogActivity.RESULT_MAP_POSITION, not RESULT_OK.
		setResult(PositionDialogActivity.RESULT_MAP_POSITION, intent);
		finish();
	}

	/**
	 * 设置起点
	 */
	private void startImagePoint() {
		ToastUtil.showToast("在地图上点击您的起点", this);
		isClickStart = true;
		registerListener();
	}

	/**
	 * Converts the map's LatLng into the search services' LatLonPoint with the same latitude and
	 * longitude.
	 */
	public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
		return new LatLonPoint(latLng.latitude, latLng.longitude);
	}

	/**
	 * 监听amap地图的回调函数
	 */
	private void registerListener() {
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	public void onClickBack(View v) {
		finish();
	}
}
