/*
 * Lets the user pick a place on an AMap map and hands it back to the caller through setResult. A
 * point reaches lp from a location fix (onLocationChanged) or from the map center after a drag
 * (onTouch, then onCameraChangeFinish). getAddress reverse geocodes lp, and onRegeocodeSearched
 * wraps the address in a PoiItem titled "位置" and passes it to doSearchQuery, which searches POIs
 * within 2000 m. onPoiSearched lists that item at index 0 with the POIs after it, and selects it.
 * On confirm, message callers get a map screenshot saved on a background thread, and handler
 * returns coordinates, address, city and image path. Group and activity callers get address and
 * coordinates at once. The flags first, isRefresh and hasQueryResult together decide when a new
 * geocode rebuilds the list.
 */
package com.belrevex.moca.view.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapScreenShotListener;
import com.amap.api.maps.AMap.OnMapTouchListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Inputtips.InputtipsListener;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.StoragePaths;
import com.belrevex.moca.view.base.AbstractActivity;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.groupactivities.GroupPublishActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PickLocationActivity extends AbstractActivity implements
		TextWatcher, OnItemClickListener, AMapLocationListener,
		OnCameraChangeListener, OnMapClickListener, OnMapScreenShotListener,
		OnMapTouchListener, OnMarkerClickListener, LocationSource,
		OnGeocodeSearchListener, OnPoiSearchListener {

	private static final float ZOOM = 15; // 地图放大级别
	/**
	 * Intent extra read in onCreate, defaulting to FROM_GROUP. FROM_LOCATION_MSG and
	 * FROM_LOCATION_ACTIVITY_MSG take the screenshot path on confirm. FROM_GROUP and FROM_ACTIVITY
	 * get address and coordinates directly. Only FROM_ACTIVITY shows the keyword search bar.
	 */
	public static final String KEY_FROM = "FROM";
	public static final int FROM_GROUP = 0;
	public static final int FROM_ACTIVITY = 1;
	public static final int FROM_LOCATION_MSG = 2;
	public static final int FROM_LOCATION_ACTIVITY_MSG = 3;

	/**
	 * Message codes the screenshot thread posts to handler: SEND returns the result and finishes,
	 * ERROR only shows a toast.
	 */
	public static final int SEND = 10;
	public static final int ERROR = 20;

	private static final String TAG = "PickLocationActivity";

	/**
	 * Half the map view's width and height, taken on each location fix; both stay 0 until the
	 * first fix.
	 */
	private int width, height;
	private int from;
	/**
	 * first is set in onCreate and activate and cleared by the first fix. isRefresh is set by
	 * activate and by drags and cleared when POI results arrive. hasQueryResult becomes true on
	 * the first matching POI result and is not cleared in this class.
	 */
	private boolean first;
	private boolean isRefresh;
	private boolean hasQueryResult;

	private Context mContext = this;
	private AMap aMap;
	private MapView mapView;
	private TextView confirmTextView;
	private ListView locationListView;
	private LinearLayout searchLayout;
	private AutoCompleteTextView searchEditText;
	private GeocodeSearch geocoderSearch;
	private UiSettings mUiSettings;

	private PoiSearch poiSearch;
	private PoiOverlay poiOverlay;// poi图层
	/**
	 * Index 0 is the reverse-geocoded point and the rest are POIs, so adapter positions index this
	 * list directly.
	 */
	private List<PoiItem> poiItems;// poi数据
	private PoiResult poiResult; // poi返回的结果
	/**
	 * Latest POI query; onPoiSearched drops any result whose query does not equal this one, so an
	 * earlier search's late reply is ignored.
	 */
	private Query query;

	private Marker locationMarker; // 选择的点
	private Marker selectMarker; // 选择的点
	private Marker centerMarker;

	private String cityName;
	private String cityCode;

	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Set by the confirm button or by a marker click and read by handler when SEND arrives.
	 */
	private PoiItem selectPoiItem;

	/**
	 * Last point used for reverse geocoding, from a location fix or from the map center after a
	 * drag; it is the center of the POI search and the position of the "位置" item.
	 */
	private LatLonPoint lp;
	/**
	 * Screenshot file path, written by the screenshot thread before it posts SEND.
	 */
	private String path;

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it; this field is built
	 * with the activity, so handleMessage runs on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// SEND is only posted from the screenshot path, which confirm only takes for
			// FROM_LOCATION_MSG and FROM_LOCATION_ACTIVITY_MSG, so one of these two targets is
			// chosen.
			case SEND:
				Intent intent = null;
				if (from == FROM_LOCATION_ACTIVITY_MSG) {
					intent = new Intent(PickLocationActivity.this,
							GroupPublishActivity.class);
				} else if (from == FROM_LOCATION_MSG) {
					intent = new Intent(PickLocationActivity.this,
							ChattingActivity.class);
				}
				if (selectPoiItem != null) {
					String address = selectPoiItem.getTitle();
					// The "位置" item carries the formatted address as its snippet, so that text is
					// returned instead of the placeholder title.
					if (address.equals("位置")) {
						address = selectPoiItem.getSnippet();
					}
					intent.putExtra("Latitude", selectPoiItem.getLatLonPoint().getLatitude());
					intent.putExtra("Longitude", selectPoiItem.getLatLonPoint().getLongitude());
					intent.putExtra("address", address);
					// POI city fields are used only when both are present; otherwise the city
					// cached from LocationMediator in onCreate is used, which may itself be null.
					if (selectPoiItem.getCityName() != null && selectPoiItem.getCityCode() != null) {
						intent.putExtra("city_name",selectPoiItem.getCityName());
						intent.putExtra("city_code",selectPoiItem.getCityCode());
					} else {
						intent.putExtra("city_name",cityName);
						intent.putExtra("city_code",cityCode);
					}
					LogUtil.error(TAG,"selectPoiItem.getLatLonPoint().getLatitude() :"+selectPoiItem.getLatLonPoint().getLatitude()+selectPoiItem.getLatLonPoint().getLongitude()+selectPoiItem.getTitle());
					intent.putExtra("path", path);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;
			case ERROR:
				ToastUtil.showToast(R.string.location_error, mContext);
				break;
			default:
				break;
			}
		}
	};

	private LocationMediator mapLocMediator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_location_activity);
		// The lookup is by name and may return null; the city fallback below checks for that.
		mapLocMediator = (LocationMediator) mediatorManager.getMediator("MapLocMediator");

		from = getIntent().getIntExtra(KEY_FROM, FROM_GROUP);
		first = true;
		isRefresh = false;
		poiItems = new ArrayList<PoiItem>();
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		initView();
		initMap();

		if (mapLocMediator != null && mapLocMediator.getLocation() != null) {
			cityName = mapLocMediator.getLocation().getCityName();
			cityCode = mapLocMediator.getLocation().getCityCode();
		}

		if (from == FROM_GROUP || from == FROM_LOCATION_MSG
				|| from == FROM_LOCATION_ACTIVITY_MSG) {

			if (lp != null) {
				getAddress(lp);// 先逆地理编码获取当前城市
			}

			// If activate has already created the manager, this skips a second registration.
			// Updates come from the "lbs" provider every 2000 ms or after 10 m of movement.
			// FROM_ACTIVITY skips this block and gets updates only through activate.
			if (mAMapLocationManager == null) {
				mAMapLocationManager = LocationManagerProxy.getInstance(this);
				mAMapLocationManager.requestLocationUpdates(
						"lbs", 2000, 10, this);
			}
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.title_bar_centerTextview))
				.setText(getResources().getString(R.string.group_location));
		confirmTextView = (TextView) findViewById(R.id.title_bar_rightTextview);
		confirmTextView.setText(getResources().getString(
				R.string.common_confirm));
		confirmTextView.setVisibility(View.VISIBLE);
		confirmTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The adapter is null between doSearchQuery and the next POI result, so confirm
				// does nothing then.
				LocationListAdapter adapter = (LocationListAdapter) locationListView
						.getAdapter();
				if (adapter == null || adapter.states == null) {
					return;
				}
				// states maps a position string to its checked flag. The key is parsed back into a
				// poiItems index, and if several entries are true, the last one iterated wins. If
				// none is true, selectPoiItem keeps any value set earlier by a marker click.
				for (Map.Entry<String, Boolean> entry : adapter.states.entrySet()) {
					if (entry.getValue()) {
						selectPoiItem = poiItems.get(Integer.valueOf(entry
								.getKey()));
					}
				}
				if (selectPoiItem == null) {
					ToastUtil.showToast(R.string.group_error_location_pick,
							mContext);
					return;
				}

				if (from == FROM_LOCATION_MSG
						|| from == FROM_LOCATION_ACTIVITY_MSG) {
					// Both markers are removed before the capture. The Timer runs the screenshot
					// once, 100 ms later, on its own thread, then cancels itself. The bitmap
					// arrives in onMapScreenShot.
					if (selectMarker != null) {
						selectMarker.remove();
					}

					if (locationMarker != null) {
						locationMarker.remove();
					}

					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							aMap.getMapScreenShot(PickLocationActivity.this);
							timer.cancel();
						}
					}, 100);
				} else if (from == FROM_GROUP || from == FROM_ACTIVITY) {
					// This path uses the keys "lat" and "lng", while handler uses "Latitude" and
					// "Longitude"; callers must read the keys of their own path.
					Intent intent = new Intent(PickLocationActivity.this,
							GroupCreateActivity.class);
					String address = selectPoiItem.getTitle();
					if (address.equals("位置")) {
						address = selectPoiItem.getSnippet();
					}
					intent.putExtra("address", address);
					intent.putExtra("lat", selectPoiItem.getLatLonPoint()
							.getLatitude());
					intent.putExtra("lng", selectPoiItem.getLatLonPoint()
							.getLongitude());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}

			}
		});

		locationListView = (ListView) findViewById(R.id.location_listview);
		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		searchEditText = (AutoCompleteTextView) findViewById(R.id.search_edittext);
		searchEditText.addTextChangedListener(this);// 添加文本输入框监听事件

		if (from != FROM_ACTIVITY) {
			searchLayout.setVisibility(View.GONE);
		} else {
			searchLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// The guard keeps setUpMap from registering listeners twice if initMap is called again.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_map_my_location));
		aMap.setMyLocationStyle(myLocationStyle);
		// Registering this activity as the location source makes the map call activate and
		// deactivate on it.
		aMap.setLocationSource(this);// 设置定位监听
		mUiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位,false表示隐藏定位层并不可触发定位,默认是false
		aMap.setOnMarkerClickListener(this);// 监听marker点击事件
		aMap.setOnMapClickListener(this);// 监听map点击事件
		aMap.setOnCameraChangeListener(this);// 监听地图变化事件
		aMap.setOnMapTouchListener(this);// 监听地图触摸事件
		aMap.setMyLocationType(1);
		geocoderSearch = new GeocodeSearch(this); // 初始化地理编码搜索
		geocoderSearch.setOnGeocodeSearchListener(this);// 监听坐标编码结果事件
		aMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM));// 默认的放大级别
	}

	/**
	 * Converts the view's pixel midpoint to map coordinates. For example, a 1080×1500 view gives
	 * the screen point (540, 750). The result is null while aMap is unset.
	 */
	private LatLng getCenterPoint() {
		int left = 0;
		int top = 0;
		int right = mapView.getWidth();
		int bottom = mapView.getHeight();
		int centerX = (left + right) / 2;
		int centerY = (top + bottom) / 2;
		return getLatLngByPoint(centerX, centerY);
	}

	private LatLng getLatLngByPoint(int x, int y) {
		if (aMap != null) {
			Projection projection = aMap.getProjection();
			Point point = new Point(x, y);
			return projection.fromScreenLocation(point);
		}
		return null;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		// Closes any progress dialog doSearchQuery left open before the activity goes away.
		ProgressDialogHelper.dismiss();
		super.onDestroy();
		mapView.onDestroy();
	}

	public void onClickBack(View v) {
		this.finish();
	}

	/**
	 * Blank input only shows a toast; any other text starts an unbounded keyword search.
	 */
	public void onClickSearch(View v) {
		String str = searchEditText.getText().toString();
		if (StringUtil.isEmpty(str)) {
			ToastUtil.showToast("请输入搜索关键字", mContext);
		} else {
			doSearchQueryByKeyword(str);
		}
	}

	private void doSearchQueryByKeyword(String keyword) {
		// poiItems is not cleared here, so onPoiSearched appends these results after whatever is
		// already listed.
		query = new Query(keyword, "", "");// 第一个参数表示关键字，第二个参数表示poi搜索类型，第三个参数表示城市区号或者城市名
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步请求
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

	}

	/**
	 * 响应地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Looks up addresses within 200 m of the point in the "autonavi" coordinate system; the
		// reply arrives in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Fixes are ignored after deactivate has cleared mListener. lp moves on every fix, but
		// geocoding runs only on the first fix or while no POI result has arrived. Each fix before
		// the first successful search therefore geocodes again.
		if (mListener != null && location != null) {
			lp = new LatLonPoint(location.getLatitude(), location.getLongitude());

			LatLng latlng = new LatLng(lp.getLatitude(), lp.getLongitude());

			if (first || !hasQueryResult) {
				first = false;
				getAddress(lp);
			}
			mListener.onLocationChanged(location);// 显示系统小蓝点
			CameraPosition cameraPosition = aMap.getCameraPosition();
			float bearing = cameraPosition.bearing;
			aMap.setMyLocationRotateAngle(bearing);// 设置小蓝点旋转角度
			width = mapView.getWidth() / 2;
			height = mapView.getHeight() / 2;
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// Resetting both flags makes the next fix and the next camera stop rebuild the list.
		first = true;
		isRefresh = true;
		mListener = listener;
		// A new manager is made only when none exists; deactivate nulls it so a later activate can
		// recreate it.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.setGpsEnable(true);
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 2000, 10, this);// 设置定位监听
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			// Updates are removed before the proxy is destroyed, and the field is cleared even
			// when it was already null.
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery(PoiItem item, String city) {
		if (item == null) {
			return;
		}
		LogUtil.debug(TAG, "doSearchQuery : city" + city);
		// The list is rebuilt with the reverse-geocoded point at index 0 and the nearby POIs after
		// it. The confirm button and the result adapter rely on index 0 being that point. The
		// adapter is detached first, so confirm does nothing until the new results arrive.
		locationListView.setAdapter(null);
		poiItems.clear();
		poiItems.add(item);

		ProgressDialogHelper.show(getResources()
				.getString(R.string.common_wait), mContext);
		// Map clicks are turned off while the search runs; the dialog is dismissed in
		// onPoiSearched.
		aMap.setOnMapClickListener(null);
		query = new Query("", "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		if (lp != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			// 设置搜索
			// 区域为以lp点为圆心，其周围2000米范围
			poiSearch.setBound(new SearchBound(lp, 2000, true));
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}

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

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		LogUtil.debug(TAG, "onPoiSearched : ");
		ProgressDialogHelper.dismiss();
		// Only code 0 fills the list. Codes 27 and 32 get their own messages, and other codes get
		// a generic one.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					hasQueryResult = true;
					isRefresh = false;
					poiResult = result;
					// Only the first page of results is appended, after the "位置" item added in
					// doSearchQuery.
					poiItems.addAll(poiResult.getPois());// 取得第一页的poiitem数据，页数从数字0开始
					LocationListAdapter adapter = new LocationListAdapter(
							mContext, poiItems);
					locationListView.setAdapter(adapter);
					locationListView.setOnItemClickListener(this);
					// Selecting position 0 marks the reverse-geocoded point. The camera centers on
					// it and the select marker is created once, then moved.
					adapter.selectItem(0);

					PoiItem poiItem = (PoiItem) adapter.getItem(0);
					if (poiItem != null) {
						LatLonPoint point = poiItem.getLatLonPoint();
						if (point != null) {
							LatLng mDefaultPoint = new LatLng(
									point.getLatitude(), point.getLongitude());
							aMap.animateCamera(CameraUpdateFactory
									.changeLatLng(mDefaultPoint));
							if (selectMarker == null) {
								selectMarker = aMap
										.addMarker((new MarkerOptions())
												.anchor(0.5f, 1.0f)
												.icon(BitmapDescriptorFactory
														.fromResource(R.drawable.icon_map_select_point))
												.position(mDefaultPoint));
							} else {
								selectMarker.setPosition(mDefaultPoint);
							}
						}
					}

					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
					// The overlay is built and taken off the map at once; it is kept only so
					// onMarkerClick can map a marker back to a poiItems index.
					if (poiItems != null && poiItems.size() > 0) {
						poiOverlay = new PoiOverlay(aMap, poiItems);
						poiOverlay.removeFromMap();
					} else {
						if (suggestionCities != null
								&& suggestionCities.size() > 0) {
						} else {
							ToastUtil.showToast(R.string.location_error_data_none,
									mContext);
						}
					}
				}
			} else {
				ToastUtil.showToast(R.string.location_error_data_none,
						mContext);
			}
		} else if (rCode == 27) {
			ToastUtil.showToast(R.string.location_error_network, mContext);
		} else if (rCode == 32) {
			ToastUtil.showToast(R.string.location_error_key, mContext);
		} else {
			ToastUtil.showToast(R.string.location_error_none, mContext);
		}

	}

	/**
	 * POI详情查询回调方法
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		// Updates the adapter's checked state, which confirm reads later, and moves the camera and
		// select marker to the tapped item; selectPoiItem itself is not set here.
		LocationListAdapter adapter = (LocationListAdapter) locationListView
				.getAdapter();
		adapter.selectItem(position);

		PoiItem poiItem = (PoiItem) adapter.getItem(position);
		if (poiItem != null) {
			LatLonPoint point = poiItem.getLatLonPoint();
			if (point != null) {
				LatLng mDefaultPoint = new LatLng(point.getLatitude(),
						point.getLongitude());
				aMap.animateCamera(CameraUpdateFactory
						.changeLatLng(mDefaultPoint));
				if (selectMarker == null) {
					selectMarker = aMap.addMarker((new MarkerOptions())
							.anchor(0.5f, 1.0f)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.icon_map_select_point))
							.position(mDefaultPoint));
				} else {
					selectMarker.setPosition(mDefaultPoint);
				}
			}
		}

	}

	@Override
	public void onMapClick(LatLng arg0) {
		// Shows the info window only when locationMarker has been set.
		if (locationMarker != null) {
			locationMarker.showInfoWindow();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Markers the overlay does not know give an index out of range and are ignored. The loop
		// checks the selection in the list by POI id. Returning false leaves the map's default
		// marker handling in place.
		if (poiOverlay != null && poiItems != null && poiItems.size() > 0) {
			int index = poiOverlay.getPoiIndex(marker);
			if (index < 0 || index >= poiItems.size()) {
				return false;
			}
			selectPoiItem = poiItems.get(index);
			LocationListAdapter adapter = (LocationListAdapter) locationListView
					.getAdapter();
			for (int i = 0; i < poiItems.size(); i++) {
				if (poiItems.get(i).getPoiId()
						.equals(selectPoiItem.getPoiId())) {
					adapter.selectItem(i);
					locationListView.setSelection(i);
				}
			}
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(final CharSequence s, int arg1, int arg2, int arg3) {
		// Each keystroke sends a new suggestion request, scoped to the city string passed below
		// rather than the located city.
		String newText = s.toString().trim();
		Inputtips inputTips = new Inputtips(PickLocationActivity.this,
				new InputtipsListener() {

					@Override
					public void onGetInputtips(List<Tip> tipList, int rCode) {
						// On success the tip names replace the dropdown adapter; on failure the
						// old suggestions stay.
						if (rCode == 0) {// 正确返回
							List<String> listString = new ArrayList<String>();
							for (int i = 0; i < tipList.size(); i++) {
								listString.add(tipList.get(i).getName());
							}
							ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
									getApplicationContext(),
									R.layout.route_inputs, listString);
							searchEditText.setAdapter(aAdapter);
							aAdapter.notifyDataSetChanged();
						}

					}
				});
		try {
			inputTips.requestInputtips(newText, "北京");
		} catch (AMapException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		// File names are "map_" plus 14 digits of local time and ".jpg". The file is written on a
		// new thread, and the result is posted to handler.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				FileOutputStream fos;
				try {
					String dir = StoragePaths.getDirectory();
					String filename = "map_" + format.format(new Date())
							+ ".jpg";
					fos = new FileOutputStream(dir + filename);
					// path is set before the message is posted, so the SEND handler can read it on
					// the main thread. If opening the file throws, an error message is sent and the
					// activity stays open.
					path = dir + filename;
					// JPEG quality 60. The compress result alone chooses SEND or ERROR; flush and
					// close failures are only logged.
					boolean b = bitmap.compress(
							android.graphics.Bitmap.CompressFormat.JPEG, 60,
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
					handler.sendMessage(msg);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			}
		});
		t.start();
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		LogUtil.debug(TAG, "onCameraChangeFinish");
		// isRefresh is true after activate() or a drag. Then the pixel at (width, height) is
		// reverse geocoded. These are half the map size taken at the last location fix, so the
		// point is the map center. Before any fix both are 0, so nothing is geocoded.
		if (isRefresh && width > 0 && height > 0) {
			Point point = new Point(width, height);
			LatLng centerLatLng = aMap.getProjection().fromScreenLocation(point);
			lp = new LatLonPoint(centerLatLng.latitude, centerLatLng.longitude);
			getAddress(lp);
		}
	}

	@Override
	public void onTouch(MotionEvent motionEvent) {
		// Only ACTION_MOVE sets the flag, so a tap does not cause a new geocode when the camera
		// stops.
		if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			isRefresh = true;
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		LogUtil.debug(TAG, "onRegeocodeSearched : doSearchQuery");
		// Every failure, including a missing formatted address, shows the same network message.
		if (rCode == 0) {
			if (regeocodeResult != null
					&& regeocodeResult.getRegeocodeAddress() != null
					&& regeocodeResult.getRegeocodeAddress()
							.getFormatAddress() != null) {
				String address = regeocodeResult.getRegeocodeAddress()
						.getFormatAddress();
				String city = regeocodeResult.getRegeocodeAddress().getCity();
				// The item takes lp as it is when the reply arrives, with id "id", title "位置" and
				// the formatted address as its snippet.
				PoiItem item = new PoiItem("id", lp, "位置", address);
				// Once a result has arrived and no fix or drag has set first or isRefresh, a later
				// geocode does not rebuild the list.
				if (first || isRefresh || !hasQueryResult) {
					LogUtil.debug(TAG,
							"onRegeocodeSearched : start doSearchQuery");
					doSearchQuery(item, city);
				}
			} else {
				ToastUtil.showToast(R.string.location_error_network, this);
			}
		} else if (rCode == 27) {
			ToastUtil.showToast(R.string.location_error_network, this);
		} else if (rCode == 32) {
			ToastUtil.showToast(R.string.location_error_network, this);
		} else {
			ToastUtil.showToast(R.string.location_error_network, this);
		}
	}
}
