package com.belrevex.moca.view.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belrevex.moca.R;
import com.belrevex.moca.view.base.AbstractActivity;

/**
 * Shows one place on the map: the "latitude"/"longitude" double extras centre the map and carry a
 * marker whose title is the "locationName" extra (a group's address, a chat location message).
 */
public class LocationMapActivity extends AbstractActivity {

	private static final float ZOOM = 16F;
	private MapView mapView;
	private AMap aMap;
	private Marker marker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loaction_map_activity);
		mapView = (MapView) findViewById(R.id.mapview);
		// MapView needs the activity lifecycle forwarded to it, as in the other map screens.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();

		Intent intent = getIntent();
		double latitude = intent.getDoubleExtra("latitude", 0);
		double longitude = intent.getDoubleExtra("longitude", 0);
		String locationName = intent.getStringExtra("locationName");
		((TextView) findViewById(R.id.title_bar_centerTextview)).setText(locationName);

		LatLng latLng = new LatLng(latitude, longitude);
		marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.point))
				.position(latLng).title(locationName));
		marker.showInfoWindow();
		aMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM));
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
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
