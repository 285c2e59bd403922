/*
 * Lets the user pick a place on an AMap map for a new group, and exposes that choice along with
 * the group name and summary passed in the arguments. The fragment is the map's own location
 * source. A location fix, or the end of a camera move after a drag, sets the centre point lp,
 * which is reverse geocoded. The answer becomes the first list row and starts a nearby POI search,
 * whose results are appended after it. The flags first, isRefresh and hasQueryResult are shared by
 * these callbacks and decide when a new lookup starts, while the list adapter's selection state is
 * where the public getters read the choice from.
 */
package com.belrevex.moca.view.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.util.StoragePaths;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GroupCreateFragmentThree extends Fragment implements TextWatcher,
		AdapterView.OnItemClickListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMarkerClickListener,
		AMap.OnMapClickListener, AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener,
		AMap.OnMapScreenShotListener, AMap.OnMapTouchListener, LocationSource,
		AMapLocationListener {
	/**
	 * Cached results of the getters; when getLocation returns null, the getters return these last
	 * values, which start at 0.0.
	 */
	private double lat;
	private double lng;
	private String address;
	private String path;
	public double getLat() {
		         // Refreshes selectPoiItem from the list selection and caches its latitude; getLng
		         // and getaddress follow the same pattern.
		         selectPoiItem = getLocation();
		         if (selectPoiItem != null) lat=selectPoiItem.getLatLonPoint().getLatitude();
		return lat;
	}
	public double getLng() {
		         selectPoiItem = getLocation();
                 if (selectPoiItem != null) lng=selectPoiItem.getLatLonPoint().getLongitude();
		return lng;
	}

	public String getaddress() {
		         selectPoiItem = getLocation();
		         // For the first row the snippet is the formatted address from reverse geocoding,
		         // so picking that row yields the street address.
		         if (selectPoiItem != null) address= selectPoiItem.getSnippet();
		return address;
	}
	private GeocodeSearch geocoderSearch;
	private String groupSummary;
	private String groupName;
	public String getGroupSummary() {
		return groupSummary;
	}
	public String getGroupName() {
		return groupName;
	}

	protected MediatorManager<?> mediatorManager;
	private static final String TAG = "PickLocationActivity";
	private LatLonPoint lp;
	private int from;

	private PoiResult poiResult;
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	private PoiOverlay poiOverlay;
	private List<PoiItem> poiItems;
	private Marker centerMarker;
	/**
	 * first marks the first fix after activate, isRefresh marks a user drag that ended since the
	 * last answered search, and hasQueryResult turns true once any matching POI search has
	 * answered.
	 */
	private boolean first;
	private boolean isRefresh;
	private boolean hasQueryResult;
	private String cityName;
	private String cityCode;
	private ListView locationListView;
	private int height;
	private int width;
	private LinearLayout searchLayout;
	private PoiItem selectPoiItem;
	private LocationMediator mapLocMediator;



	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private Marker selectMarker;

	private AutoCompleteTextView searchEditText;

	public static final String KEY_FROM = "FROM";
	public static final int FROM_GROUP = 0;
	public static final int FROM_ACTIVITY = 1;
	public static final int FROM_LOCATION_MSG = 2;
	public static final int FROM_LOCATION_ACTIVITY_MSG = 3;
	private static final float ZOOM = 15f;

	private Marker locationMarker;
	private AMap aMap;
	private MapView mapView;
	private UiSettings mUiSettings;
	public static final int SEND = 10;
	public static final int ERROR = 20;

	/**
	 * getActivity() still returns null while the fragment is being constructed, so onCreateView
	 * assigns this again once the fragment is attached.
	 */
	private Context mContext = getActivity();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_create_fragment_three, container,
				false);
		mediatorManager = MediatorManager.getInstance();
		mContext = getActivity();
		// The mediator is looked up by name and cast; its last known location, when present,
		// supplies the city name and code.
		mapLocMediator = (LocationMediator) mediatorManager
				.getMediator("MapLocMediator");
		poiItems = new ArrayList<PoiItem>();
		mapView = (MapView) view.findViewById(R.id.mapview);
		mapView.onCreate(savedInstanceState);
		initView(view);
		initMap();
		if (mapLocMediator.getLocation() != null) {
			cityName = mapLocMediator.getLocation().getCityName();
			cityCode = mapLocMediator.getLocation().getCityCode();
		}
		// lp is only set by a location fix or when a camera move ends, so this runs only when the
		// view is rebuilt on an instance that already has a centre.
		if (null != lp) {
			getAddress(lp);
		}
		
		
		 // Both argument keys must be present with non-null values, otherwise toString throws a
		 // NullPointerException.
		 groupName=getArguments().get("getgroupName").toString();
         groupSummary=getArguments().get("groupSummary").toString();
		return view;
	}
	/**
	 * Scans the adapter's states map, whose keys are list positions as strings, and takes the item
	 * for each entry marked true, so if several are true the last one visited wins. Returns null
	 * with no toast while no adapter is set, as during a running search. If no entry is true,
	 * whatever selectPoiItem already holds is returned, and the toast appears only when that is
	 * null too.
	 */
	public PoiItem getLocation() {
		LocationListAdapter mAdapter = (LocationListAdapter) locationListView
				.getAdapter();
		if (mAdapter == null || mAdapter.states == null) {
			return null;
		}
		for (Map.Entry<String, Boolean> entry : mAdapter.states.entrySet()) {
			if (entry.getValue()) {
				// A key of "3" maps to poiItems.get(3); position 0 is always the reverse-geocoded
				// position row built in doSearchQuery.
				selectPoiItem = poiItems.get(Integer.valueOf(entry.getKey()));
			}
		}

		if (selectPoiItem == null) {
			ToastUtil.showToast(R.string.group_error_location_pick,
					mContext);
			return null;
		}
		return selectPoiItem;
	}

	private void initView(View view) {
		locationListView = (ListView) view.findViewById(R.id.location_listview);
		searchLayout = (LinearLayout) view.findViewById(R.id.search_layout);
	}

	private void initMap() {
		// Guards setUpMap so listeners and the geocoder are set up only once for this instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			setUpMap();
		}
	}

	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_map_my_location));
		aMap.setMyLocationStyle(myLocationStyle);
		// Registering this fragment as the location source makes the map call activate, which
		// starts the updates that feed onLocationChanged.
		aMap.setLocationSource(this);
		mUiSettings.setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapTouchListener(this);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		 
		
		// getAddress relies on this geocoder, and onCreateView calls initMap before it can call
		// getAddress.
		geocoderSearch = new GeocodeSearch(getActivity());
		geocoderSearch.setOnGeocodeSearchListener(this);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM));
	}

	/**
	 * Converts a screen pixel into map coordinates, returning null until the map exists.
	 */
	private LatLng getLatLngByPoint(int x, int y) {
		LatLng latlng = null;
		if (aMap == null) {
			return latlng;
		}
		latlng = aMap.getProjection().fromScreenLocation(new Point(x, y));
		return latlng;
	}

	@Override
	public void onPause() {
		super.onPause();

		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Closes any progress dialog first so it does not outlive the fragment.
		ProgressDialogHelper.dismiss();
		super.onDestroy();
		mapView.onDestroy();
	}

	public void getAddress(final LatLonPoint point) {
		// Asks for the address within 200 metres of the point, in AMap coordinates; the answer
		// arrives asynchronously in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(point, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			// The first fix, and each one until a POI search has answered, is looked up at once.
			if (first || !hasQueryResult) {
				first = false;
				lp = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
				getAddress(lp);
			}
			// Passes the fix to the map so its location dot moves, then turns the dot to match the
			// current camera bearing.
			mListener.onLocationChanged(amapLocation);
			float b = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(b);

			// screen centre of the map, used when the camera stops moving
			width = mapView.getWidth() / 2;
			height = mapView.getHeight() / 2;
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Resetting first makes the next fix get looked up whatever the earlier search state was.
		first = true;
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy
					.getInstance(getActivity());
			mAMapLocationManager.setGpsEnable(true);
			// Network provider, at most one update per 60 * 1000 = 60000 ms (one minute), and only
			// after a move of at least 10 metres.
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 60 * 1000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Dropping the manager reference lets the next activate build a fresh one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		return false;
	}

	@Override
	public void onMapClick(LatLng arg0) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int arg2,
			long arg3) {
		LocationListAdapter adapter = (LocationListAdapter) locationListView
				.getAdapter();
		// selectItem marks the adapter state that getLocation reads. The camera move below does
		// not restart the search unless the user has dragged since the last results, because
		// isRefresh stays false otherwise.
		adapter.selectItem(arg2);
		PoiItem item = (PoiItem) adapter.getItem(arg2);
		if (item != null) {
			LatLonPoint llp = item.getLatLonPoint();
			if (llp != null) {
				LatLng latlng = new LatLng(llp.getLatitude(), llp
						.getLongitude());
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng));
				// A single selection marker is created once and then moved for every later choice.
				if (selectMarker == null) {
					MarkerOptions options = new MarkerOptions()
							.anchor(0.5f, 1.0f)
							.icon(
									BitmapDescriptorFactory
											.fromResource(R.drawable.icon_map_select_point))
							.position(latlng);
					selectMarker = aMap.addMarker(options);
				} else {
					selectMarker.setPosition(latlng);
				}
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int errorCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int errorCode) {
		LogUtil.debug(TAG, "onRegeocodeSearched : doSearchQuery");
		if (errorCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String address = result.getRegeocodeAddress()
						.getFormatAddress();
				String cityName = result.getRegeocodeAddress().getCity();
				// The row uses the current lp as its point, with a fixed literal title and the
				// formatted address as its snippet.
				PoiItem currentPoi = new PoiItem("id", lp, "位置", address);
				// On the fix path first is already false by now, so a search runs when the user
				// dragged or no search has answered yet.
				if (first || isRefresh || !hasQueryResult) {
					LogUtil.debug(TAG,
							"onRegeocodeSearched : start doSearchQuery");
					doSearchQuery(currentPoi, cityName);
				}
			} else {

				// A missing address and every non-zero error code all show the same network toast.
				ToastUtil.showToast(R.string.location_error_network,
						getActivity());
			}
		} else if (errorCode == 27) {

			ToastUtil.showToast(R.string.location_error_network, getActivity());
		} else if (errorCode == 32) {

			ToastUtil.showToast(R.string.location_error_network, getActivity());
		} else {
			
			ToastUtil.showToast(R.string.location_error_network, getActivity());
		}
	}

	private void doSearchQuery(PoiItem currentPoi, String cityName) {
		if (currentPoi != null) {
			LogUtil.debug(TAG, "doSearchQuery : city" + cityName);
			// Removing the adapter makes getLocation return null until the new results arrive, and
			// the list is rebuilt with only the position row.
			locationListView.setAdapter(null);
			poiItems.clear();
			poiItems.add(currentPoi);
			aMap.setOnMapClickListener(null);
			// Empty keyword and empty type, limited to the geocoded city; the bound below keeps
			// only results within 2000 metres of lp, sorted by distance.
			query = new PoiSearch.Query("", "", cityName);
			if (lp != null) {
				poiSearch = new PoiSearch(getActivity(), query);
				poiSearch.setOnPoiSearchListener(this);
				poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000, true));
				poiSearch.searchPOIAsyn();
			}
		}
	}

	@Override
	public void onTouch(MotionEvent pMotionEvent) {
		// Only drags set isRefresh, so taps and camera moves made by code do not trigger a new
		// lookup when the camera stops.
		if (pMotionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			isRefresh = true;
		}
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	/**
	 * width and height are half the map view size, recorded on each location fix and again before use. The screen point
	 * built from them is the map centre.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		LogUtil.debug(TAG, "onCameraChangeFinish");
		if (this.isRefresh) {
			width = mapView.getWidth() / 2;
			height = mapView.getHeight() / 2;
			Point point = new Point(width, height);
			LatLng latLng = aMap.getProjection().fromScreenLocation(point);
			lp = new LatLonPoint(latLng.latitude, latLng.longitude);
			getAddress(lp);
		}
	}

	@Override
	public void onMapScreenShot(final Bitmap bm) {
		// The file name is map_ plus a 14-digit timestamp to the second, so two screenshots taken
		// within the same second get the same name.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String localPath = StoragePaths.getStoragePath();
					String fileName = "map_" + sdf.format(new Date()) + ".jpg";
					FileOutputStream fos = new FileOutputStream(localPath
							+ fileName);
					// path is set only after the stream opens; on FileNotFoundException it keeps
					// its earlier value.
					path = localPath + fileName;
					// JPEG at quality 60; b is false when the compression fails, which chooses
					// ERROR below instead of SEND.
					boolean b = bm.compress(Bitmap.CompressFormat.JPEG, 60,
							fos);
					try {
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					Message msg = new Message();

					if (b) {
						LogUtil.debug(TAG, "截屏成功");
						msg.what = SEND;
					} else {
						LogUtil.debug(TAG, "截屏失败");
						msg.what = ERROR;
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPoiSearched(PoiResult result, int errorCode) {
		LogUtil.debug(TAG, "onPoiSearched : ");
		ProgressDialogHelper.dismiss();
		if (errorCode == 0) {
			if (result != null && result.getQuery() != null) {
				// Each doSearchQuery replaces query, so this equality check drops answers to
				// queries that a newer search has replaced.
				if (result.getQuery().equals(query)) {
					hasQueryResult = true;
					isRefresh = false;
					poiResult = result;
					// Results are appended after the position row, so 20 POIs give 21 rows, with
					// row 0 being the reverse-geocoded point.
					poiItems.addAll(poiResult.getPois());
					LocationListAdapter adapter = new LocationListAdapter(
							getActivity(), poiItems);
					locationListView.setAdapter(adapter);
					locationListView.setOnItemClickListener(this);
					// Preselecting row 0 makes the getters return the map centre until the user
					// taps another row.
					adapter.selectItem(0);
					PoiItem item = (PoiItem) adapter.getItem(0);
					if (item != null) {
						LatLonPoint llp = item.getLatLonPoint();
						if (llp != null) {
							LatLng latlng = new LatLng(llp.getLatitude(), llp
									.getLongitude());
							aMap.animateCamera(CameraUpdateFactory
									.changeLatLng(latlng));
							if (selectMarker == null) {
								MarkerOptions options = new MarkerOptions()
										.anchor(0.5f, 1.0f)
										.icon(
												BitmapDescriptorFactory
														.fromResource(R.drawable.icon_map_select_point))
										.position(latlng);
								selectMarker = aMap.addMarker(options);
							} else {
								selectMarker.setPosition(latlng);
							}
						}
					}
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();
					if (poiItems != null && poiItems.size() > 0) {

						poiOverlay = new PoiOverlay(aMap, poiItems);
						poiOverlay.removeFromMap();
					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {

					} else {

						ToastUtil.showToast(R.string.location_error_data_none,
								mContext);
					}
				}
			} else {
				
				ToastUtil.showToast(R.string.location_error_data_none, mContext);
			}
		} else if (errorCode == 27) {
			
			// Non-zero POI search codes map to toasts: 27 shows the network message, 32 the key
			// message, and any other code the generic one.
			ToastUtil.showToast(R.string.location_error_network, mContext);
		} else if (errorCode == 32) {
			
			ToastUtil.showToast(R.string.location_error_key, mContext);
		} else {
			
			ToastUtil.showToast(R.string.location_error_none, mContext);
		}
	}

}
