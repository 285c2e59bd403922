/*
 * Lets the user pick a new group address from a map, then submits it as a group-info update.
 * Device location fixes and finished map drags each set the point `lp` and start an asynchronous
 * reverse geocode. Its result becomes the first list entry and starts a nearby POI search, whose
 * results fill the list and move the selection marker. The list adapter's checked state decides
 * which item `getLocation` returns. The confirm button sends that item's coordinates and snippet
 * to the group mediator on a background executor.
 */
package com.belrevex.moca.view.group.modifyinformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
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
import com.amap.api.maps.model.BitmapDescriptor;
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
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.group.GroupProfileInfo;
import com.belrevex.moca.util.StoragePaths;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.group.LocationListAdapter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupModifyMsgAddress extends AbstractGroupModifyFragment implements TextWatcher, OnClickListener, OnItemClickListener, AMapLocationListener,
		OnCameraChangeListener, OnMapClickListener, OnMapScreenShotListener, OnMapTouchListener, OnMarkerClickListener, LocationSource, OnGeocodeSearchListener, OnPoiSearchListener{

	/**
	 * Holds null when the fragment is constructed; onCreate reassigns it once the activity is
	 * attached.
	 */
	private Context mContext = getActivity();
	private static final String TAG = "PickLocationActivity";
	private AutoCompleteTextView searchEditText;
	private ListView locationListView;
	public static final String KEY_FROM = "FROM";
	public static final int FROM_GROUP = 0;
	public static final int FROM_ACTIVITY = 1;
	public static final int FROM_LOCATION_MSG = 2;
	public static final int FROM_LOCATION_ACTIVITY_MSG = 3;
	/**
	 * Zoom level applied once in setUpMap.
	 */
	private static final float ZOOM = 15.00f;
	TextView titleBarCenterTextview, titleBarRightTextview;
	ImageButton titleBarLeftImageButton;
	
	// 从何处启动
	private int from;	
	private MapView mapView;
	private AMap aMap;
	protected MediatorManager<?> mediatorManager;

	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	
	/**
	 * Backing list for the location adapter; doSearchQuery replaces it with a new list whose first
	 * entry is the reverse-geocoded point.
	 */
	private List<PoiItem> poiItems;
	private Marker centerMarker ;
	// 是否第一次定位
	private boolean first;
	// 定义一个逆地址解析查询对象,成功解析后回调通知
	private GeocodeSearch geocoderSearch;
	// 当前查询的经纬度
	private LatLonPoint lp;
	/**
	 * Supplies the last known city name and code in onActivityCreated.
	 */
	private LocationMediator mapLocMediator;
	// 选中的PoiItem
	private PoiItem selectPoiItem;
	private String cityName;
	private String cityCode;

	// 选择的坐标点
	private Marker selectMarker;
	// 地图上我自己的定位图标
	private Marker locationMarker;
	/**
	 * Set once a POI search result is accepted; from then on location fixes stop re-centring the
	 * map and re-geocoding.
	 */
	private boolean hasQueryResult;
	private int width;
	private int height;
	/**
	 * Set by a drag in onTouch and cleared when a POI result is accepted, so only user-driven
	 * camera moves trigger a new reverse geocode.
	 */
	private boolean isRefresh;
	/**
	 * Values for the screenshot message's what field: SEND on a successful JPEG write, ERROR
	 * otherwise.
	 */
	public static final int SEND = 10;
	public static final int ERROR = 20;
	// 截屏图片文件路径
	private String path;
	// 定义一个查询参数对象
	private Query query;
	// 定义一个查询对象
	private PoiSearch poiSearch;
	// 定义一个搜索结果对象
	private PoiResult poiResult;
	// 定义地图marker
	private PoiOverlay poiOverlay;// poi图层
	private double lat;// 纬度
	private double lng;// 经度
	private String address;// 地址
	
	/**
	 * Read from the fragment arguments; groupInfo supplies the ID, nickname and introduction that
	 * the update call resends unchanged.
	 */
	GroupProfileInfo groupProfileInfo;
	GroupInfo groupInfo;
	
	//get出来
	public String getGroupSummary() {
		return groupSummary;
	}
	public String getGroupName() {
		return groupName;
	}
	private String groupSummary;
	private String groupName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Requires arguments to be set, since getArguments is dereferenced directly; only a
		// missing profile is tolerated, leaving groupInfo null.
		groupProfileInfo=(GroupProfileInfo) getArguments().getSerializable("groupProfileInfo");
		if (groupProfileInfo != null) {
			groupInfo=groupProfileInfo.getGroupInfo();
		}
		
	}
	/**
	 * Builds the title bar, looks up the location mediator and forwards savedInstanceState to the
	 * MapView before initMap runs in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_modify_fragment_three, container, false);
		titleBarCenterTextview=(TextView) view.findViewById(R.id.title_bar_centerTextview);
		titleBarRightTextview=(TextView) view.findViewById(R.id.title_bar_rightTextview);
		titleBarLeftImageButton=(ImageButton) view.findViewById(R.id.title_bar_leftImageButton);
		
		titleBarCenterTextview.setText("修改群组地址");
		titleBarRightTextview.setText("确定");
		titleBarLeftImageButton.setOnClickListener(this);
		titleBarRightTextview.setOnClickListener(this);
		// 初始化位置中介
		mediatorManager = MediatorManager.getInstance();
		// The cast assumes the mediator registered under this key is a LocationMediator.
		mapLocMediator = (LocationMediator) mediatorManager
				.getMediator("MapLocMediator");
		
		// 初始化地址信息
		poiItems = new ArrayList<PoiItem>();
		
		// The MapView must receive onCreate here and the matching lifecycle calls below, or it
		// does not render.
		mapView = (MapView) view.findViewById(R.id.mapview_modify);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// 初始化界面
		initView(view);
		return view;
	}

	
	
	/**
	 * Runs after onCreateView, so mapView exists when initMap reads its map.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initMap();// 初始化地图
		
		
		// 得到城市编号及城市名
		if (mapLocMediator.getLocation() != null) {
			cityName = mapLocMediator.getLocation().getCityName();
			cityCode = mapLocMediator.getLocation().getCityCode();
		}
		// lp is set only by a location fix or a finished drag, so this reverse geocode runs only
		// when the fragment already holds a point from earlier.
		if (lp != null) {
			getAddress(lp);
		}
		// Whichever of this block and activate runs first creates the manager; the null check
		// stops the other from registering a second one.
		if (mAMapLocationManager == null) {
			// 通过高德SDK通过小区基站和GPS获得android手机上的坐标
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 2000, 10, this);
		}
		// The confirm button stays disabled until a reverse geocode succeeds.
		titleBarRightTextview.setEnabled(false);// 刚进入页面只有发和取消
	}

	/**
	 * Returns the item whose adapter state is true, or null with a toast if no adapter is set or
	 * nothing was ever chosen.
	 */
	public PoiItem getLocation() {
		
		
		
		LocationListAdapter listAdapter = (LocationListAdapter) locationListView
				.getAdapter();
		if(listAdapter!=null){


		if (listAdapter != null && listAdapter.states != null) {

			Iterator<Map.Entry<String, Boolean>> it = listAdapter.states
					.entrySet().iterator();
			// If several entries are true, the last one iterated wins. If none is true,
			// selectPoiItem keeps its value from an earlier call.
			while (it.hasNext()) {
				Map.Entry<String, Boolean> pair = it
						.next();
				if (pair.getValue()) {
					// The key is a position in the adapter's own list.
					selectPoiItem = (PoiItem) listAdapter.getItem(Integer.valueOf(pair.getKey()));
				}
			}
			// Only reached when no item has ever been chosen, because the field is never reset to
			// null here.
			if (selectPoiItem == null) {
				ToastUtil.showToast(R.string.group_error_location_pick, mContext);
				return null;
			}
			return selectPoiItem;
		}
		}
		return null;

	}

	private void initView(View view) {
		locationListView = (ListView) view.findViewById(R.id.location_listview);
	}

	/**
	 * 初始化高德地图
	 */
	private void initMap() {
		// Guards against re-running setUpMap, which would register the listeners and the geocoder
		// again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * Configures the location dot style, makes this fragment the map's location source and
	 * listener, and creates the geocoder that getAddress uses.
	 */
	private void setUpMap() {
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));

		MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.map_location_icon));
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		 myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle); 

		// 设置当前地图显示为当前位置
		aMap.setMyLocationRotateAngle(180);
		aMap.setLocationSource(this);// 设置定位资源
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		// Enabling the location layer makes the map call activate with its own listener, which
		// onLocationChanged then feeds.
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位,false表示隐藏定位层并不可触发定位,默认是false
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnMapClickListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapTouchListener(this);
		aMap.setMyLocationType(1); // 定位一次，且将视角移动到地图中心点
		// getAddress depends on this geocoder, so it may only be called after setUpMap has run.
		geocoderSearch = new GeocodeSearch(getActivity());
		geocoderSearch.setOnGeocodeSearchListener(this);
		// Zooms to 15 without animation; later camera moves change only the centre, so this zoom
		// is kept.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM));
	}

	/**
	 * 屏幕坐标转换为经纬度
	 */
	private LatLng getLatLngByPoint(int x, int y) {
		// Uses the map projection to turn a screen pixel into a coordinate; returns null before
		// initMap has set aMap.
		if (aMap != null) {
			return aMap.getProjection().fromScreenLocation(
					new Point(x, y));
		}
		return null;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		// Dismisses any progress dialog before the fragment and the map are torn down.
		ProgressDialogHelper.dismiss();
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 根据定位坐标查找地址
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// RegeocodeQuery(LatLonPoint point, float radius, String latLonType);
		// point：要逆地理编码的地理坐标点。 radius：查询POI的范围半径，单位：米。 latLonType：坐标系类型
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");
		// 异步查询返回逆地理编码结果
		geocoderSearch.getFromLocationAsyn(query);

	}

	/**
	 * 定位成功后回调
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes are ignored until the map has called activate, because mListener stays null until
		// then and again after deactivate.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);
			lp = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
			final LatLng latLng = new LatLng(lp.getLatitude(),
					lp.getLongitude());
			// Until a POI search has succeeded, each fix re-centres the camera, places the location
			// marker and reverse-geocodes. After that, fixes only update the rotation angle.
			if (first || !hasQueryResult) {// 第一次定位或尚无查询结果时查询
				first = false;
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
				if (locationMarker == null) {
				 locationMarker = aMap.addMarker(new MarkerOptions()
						.anchor(0.5f, 1.0f).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_my_location))
						.position(latLng));
				} else {
					locationMarker.setPosition(latLng);
				}
				// 逆地址查询当前位置
				getAddress(lp);
			}
			// Rotates the location icon to the camera's current bearing so it stays aligned when
			// the map is rotated; setUpMap started it at 180.
			final float bearing = aMap.getCameraPosition().bearing;
			// 设置当前地图显示为当前位置
			aMap.setMyLocationRotateAngle(bearing);
			// Half the map size is the screen centre that onCameraChangeFinish converts back to
			// coordinates. For example, a 1080×1600 map gives (540, 800). Both values are also
			// refreshed when a drag settles.
			width = mapView.getWidth() / 2;
			height = mapView.getHeight() / 2;
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(final OnLocationChangedListener listener) {
		// The map calls this when the location layer is enabled; the listener it passes receives
		// every fix forwarded by onLocationChanged.
		mListener = listener;
		if (mAMapLocationManager == null) {
			// 通过高德SDK通过小区基站和GPS获得android手机上的坐标
			mAMapLocationManager = LocationManagerProxy
					.getInstance(getActivity());
			// Location API定位采用GPS和网络混合定位方式
			mAMapLocationManager.setGpsEnable(true);
			// Requests fixes every 2000 ms or 10 m through the same "lbs" provider that
			// onActivityCreated uses.
			mAMapLocationManager.requestLocationData(
					"lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing the listener first makes any late fix a no-op in onLocationChanged.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Nulling the manager lets a later activate create and register a fresh one.
		mAMapLocationManager = null;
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

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}

	// 逆地址解析回调函数
	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

		LogUtil.debug(TAG, "onRegeocodeSearched : doSearchQuery");
		// Only code 0 is treated as success; every other code, including 27 and 32, shows the same
		// network-error toast.
		if (rCode == 0) {
			if (regeocodeResult != null
					&& regeocodeResult.getRegeocodeAddress() != null
					&& regeocodeResult.getRegeocodeAddress()
							.getFormatAddress() != null) {
				// The formatted address becomes the snippet of the first list entry, which
				// getaddress later returns when that entry is chosen.
				String addressName = regeocodeResult.getRegeocodeAddress()
						.getFormatAddress();// 得到详细地址
				// The city name from the result, not a numeric code, is what doSearchQuery passes
				// as the search city.
				final String adcode = regeocodeResult.getRegeocodeAddress()
						.getCity();// 得到城市名
				// 记录查询地址的信息
				PoiItem init = new PoiItem("id", lp, "位置", addressName);
				// 仅在第一次定位、地图拖动或尚无查询结果时查询周边
				if (first || isRefresh || !hasQueryResult) {
					// A reverse geocode that follows a location fix after results already exist
					// skips the POI search, so the current list stays.
					LogUtil.debug(TAG, "onRegeocodeSearched : start doSearchQuery");
					doSearchQuery(init, adcode);
				}
				// Enabling here means the button works after any successful reverse geocode, even
				// if no POI search follows.
				titleBarRightTextview.setEnabled(true);// 设置发送和删除按钮可用
			} else {
				ToastUtil.showToast( R.string.location_error_network,getActivity());
			}
		} else if (rCode == 27) {
			ToastUtil.showToast(R.string.location_error_network,getActivity());
		} else if (rCode == 32) {
			ToastUtil.showToast(R.string.location_error_network,getActivity());
		} else {
			ToastUtil.showToast(R.string.location_error_network,getActivity());
		}
	}

	/**
	 * ListView加载之前刷新
	 */
	private void doSearchQuery(PoiItem init, String adcode) {
		// The new list starts with the reverse-geocoded point, so POI results are appended after
		// it and it always sits at position 0.
		if (init == null) {
			return;
		}
		LogUtil.debug(TAG, "doSearchQuery : city" + adcode);
		poiItems = new ArrayList<PoiItem>();
		poiItems.add(init);
		titleBarRightTextview.setEnabled(true);

		// Map clicks are switched off from the first search on; onMapClick does nothing in any
		// case.
		aMap.setOnMapClickListener(null);
		// 检索参数为城市
		query = new Query("", "", adcode);
		if (lp != null) {
			if (getActivity() != null && query != null) {
				// Searches with an empty keyword and type in a 2000 m radius around lp; the result
				// arrives in onPoiSearched.
				poiSearch = new PoiSearch(getActivity(), query);
				poiSearch.setOnPoiSearchListener(this);
				// 设置搜索区域为某一点周围
				poiSearch.setBound(new SearchBound(lp, 2000, true));
				poiSearch.searchPOIAsyn();
			}
		}
	}

	@Override
	public void onTouch(MotionEvent motionEvent) {
		// A drag marks the map for a re-query when the camera settles.
		if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			// Stays true through every settled camera move until onPoiSearched accepts a result.
			isRefresh = true;
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		LogUtil.debug(TAG, "onCameraChangeFinish");
		// Camera moves started by code, such as selecting an item, do not re-query while isRefresh
		// is false.
		if (isRefresh) {
			width = mapView.getWidth() / 2;
			height = mapView.getHeight() / 2;
			Point point = new Point(width, height);
			// Converts the map centre back to a coordinate, so the point under the centre of the
			// view becomes the new lp.
			LatLng latLng = aMap.getProjection().fromScreenLocation(point);
			lp = new LatLonPoint(latLng.latitude, latLng.longitude);
			getAddress(lp);
		}

	}

	/**
	 * 高德地图截屏回调
	 */
	@Override
	public void onMapScreenShot(final Bitmap bitmap) {
		// Writes the map screenshot on a background thread so the JPEG compression does not block
		// the UI thread.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileOutputStream out = null;
					boolean result = false;
					// The file name is the image directory plus a second-resolution timestamp, for
					// example map_20240101120000.jpg, so two shots in the same second share a
					// name.
					String provider = StoragePaths.getImagePath();
					String tempFileName = "map_" + sdf.format(new Date())
							+ ".jpg";
					out = new FileOutputStream(provider + tempFileName);
					path = provider + tempFileName;
					// Quality 60 of 100; result is false if the bitmap could not be encoded.
					result = bitmap.compress(CompressFormat.JPEG, 60, out);
					try {
						out.flush();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// The message code records whether compression succeeded; a missing directory
					// ends the run through FileNotFoundException before this point.
					Message msg = new Message();
					if (result) {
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
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * MarkerClick回调事件监听
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

		/**
	 * 地图点击事件回调
	 */
	@Override
	public void onMapClick(LatLng arg0) {


	}

	/**
	 * ListView某一项点击回调事件监听
	 */
	@Override
	public void onItemClick(AdapterView<?> a, View view, final int position,
			long id) {

		// Assumes an adapter is set, which is true only after a POI result has been accepted.
		LocationListAdapter listAdapter = (LocationListAdapter) locationListView
				.getAdapter();
		// Marks this position as the only checked entry; getLocation reads this state.
		listAdapter.selectItem(position);// 将绿色的√移动到position后

		PoiItem item = (PoiItem) listAdapter.getItem(position);
		if (item == null) {
			return;
		}
		LatLonPoint lp = item.getLatLonPoint();
		if (lp == null) {
			return;
		}
		LatLng latLng = new LatLng(lp.getLatitude(), lp.getLongitude());
		// isRefresh is false after a result unless the user has dragged since, so this camera move
		// does not start a new reverse geocode.
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
		// One selection marker is created lazily and then moved, so the map never shows more than
		// one.
		if (selectMarker == null) {
			selectMarker = aMap
					.addMarker(new MarkerOptions()
							.anchor(0.5f, 1.0f)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.icon_map_select_point))
							.position(latLng));
		} else {
			selectMarker.setPosition(latLng);
		}
	}

	/**
	 * 查询搜索点详情后回调
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	/**
	 * 查询检索回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult sesult, int rCode) {
		// Dismissed first so the dialog closes whatever the result code.
		ProgressDialogHelper.dismiss();
		// A result that arrives after the fragment has detached is dropped, since the adapter and
		// toasts need the activity.
		if (getActivity() == null) {
			return;
		}
		if (rCode == 0) {// 返回成功
			if (sesult != null && sesult.getQuery() != null) {
				// doSearchQuery replaces query on every search, so results from an older search
				// are ignored and the list reflects only the latest point.
				if (sesult.getQuery().equals(query)) {
					hasQueryResult = true;
					// Clearing isRefresh before moving the camera below keeps that programmatic
					// move from starting another reverse geocode.
					isRefresh = false;
					poiResult = sesult;
					// Appends the first page after the geocoded entry at index 0; for example
					// three POIs give a four-item list.
					poiItems.addAll(poiResult.getPois());// 取得第一页的poiitem数据，页数从数字0开始
					LocationListAdapter listAdapter = new LocationListAdapter(
							getActivity(), poiItems);
					locationListView.setAdapter(listAdapter);
					locationListView.setOnItemClickListener(this);// ListView点击事件监听
					// Position 0 is the reverse-geocoded point, so the default choice is the
					// address under the map centre or device fix.
					listAdapter.selectItem(0);// 将选中的条目设为第一条
					PoiItem item = (PoiItem) listAdapter.getItem(0);
					if (item != null) {
						LatLonPoint lp = item.getLatLonPoint();
						if (lp != null) {
							LatLng latLng = new LatLng(lp.getLatitude(),
									lp.getLongitude());// 上一步转变的LatLng点
							aMap.animateCamera(CameraUpdateFactory
									.changeLatLng(latLng));
							if (selectMarker == null) {
								selectMarker = aMap
										.addMarker(new MarkerOptions()
												.anchor(0.5f, 1.0f)
												.icon(BitmapDescriptorFactory
														.fromResource(R.drawable.icon_map_select_point))
												.position(latLng));
							} else {
								selectMarker.setPosition(latLng);
							}
						}
					}

					// 取得第一页的POI数据
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
					// poiItems holds at least the geocoded entry here, so the overlay branch is
					// taken and the empty-data toast below it does not show.
					if (poiItems != null && poiItems.size() > 0) {
						poiOverlay = new PoiOverlay(aMap, poiItems);
						poiOverlay.removeFromMap();// 添加之前先删除图标
					} else if (suggestionCities == null
							|| suggestionCities.size() <= 0) {
						ToastUtil.showToast( R.string.location_error_data_none,mContext);
					}
				}
			} else {
				// A successful code with no result or query shows the no-data toast.
				ToastUtil.showToast( R.string.location_error_data_none,mContext);
			}
		} else if (rCode == 27) {// 网络请求失败
			ToastUtil.showToast( R.string.location_error_network,mContext);
		} else if (rCode == 32) {// key验证出错
			ToastUtil.showToast( R.string.location_error_key,mContext);
		} else {
			ToastUtil.showToast( R.string.location_error_none,mContext);
		}
		
		
		
		

	}

	
	/**
	 * These three accessors each call getLocation and read its result directly, so a selected item
	 * must exist before they are called.
	 */
	public double getLat() {
		selectPoiItem = getLocation();
		lat = selectPoiItem.getLatLonPoint().getLatitude();
		return lat;
	}
	public double getLng() {
		selectPoiItem = getLocation();
		lng = selectPoiItem.getLatLonPoint().getLongitude();
		return lng;
	}
	public String getaddress() {
		selectPoiItem = getLocation();
		address = selectPoiItem.getSnippet();
		return address;
	}

	@Override
	public void onClick(View v) {
		// Back delegates to the inherited fragment creator; confirm submits the selected address.
		switch (v.getId()) {
		case R.id.title_bar_leftImageButton:
			mFragmentCreator.onClickBack();
			break;
		case R.id.title_bar_rightTextview:
			
		// getLocation shows the pick-location toast itself when nothing is selected.
		selectPoiItem = getLocation();
		if (selectPoiItem != null) {
			lat = selectPoiItem.getLatLonPoint().getLatitude();
			lng = selectPoiItem.getLatLonPoint().getLongitude();
			address = selectPoiItem.getSnippet();
			// An empty snippet sends nothing and shows no message, so the screen stays open.
			if (!StringUtil.isEmpty(address)) {
				
				
				
				
				// The network update runs on the application executor; the result returns to the
				// UI through the inherited mHandler.
				MainApplication.getExecutor().submit(new Runnable() {
					@Override
					public void run() {
						try {
							// Resends the current nickname and introduction from groupInfo, so
							// only the address and its coordinates change; groupInfo must not be
							// null here.
							groupMediator.updateGroupInfo(userMediator.getCurrentUser().getUid(), groupInfo.getGroupID(), groupInfo.getNickname(), groupInfo.getIntroduce(), address, String.valueOf(lat), String.valueOf(lng), 0);
							// Handler message 1 reports success and message 0 carries the error
							// text. The static address fields are only updated after the call
							// returns without an exception, and before the overview returns.
							GroupModifyFragmentActivity.groupAddressm=address;
							GroupModifyFragmentActivity.groupAddressmlat=lat;
							GroupModifyFragmentActivity.groupAddressmlng=lng;
							mHandler.sendEmptyMessage(1);
						} catch (MCException e) {
							e.printStackTrace();
							// Message 0 carries the exception text as its obj for the handler to
							// display.
							mHandler.sendMessage(mHandler.obtainMessage(0, e.getMessage()));
						}
					}
				});
			}
		}

			
			break;

		default:
			break;
		}
		
	}


}
