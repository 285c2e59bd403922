/*
 * Runs a three-step wizard for creating a group: a name, then a summary, then a place picked on a
 * map, and finally a background call that creates the group. The integer step decides what the
 * title-bar button in onClick and the back handling in goBackView do. The first two steps swap
 * fragments in one container; the third hides that container and shows the map layout. On the map,
 * each location fix or finished drag is reverse-geocoded, which starts a POI search around that
 * point, and the results fill a selectable list. The first, isRefresh and hasQueryResult flags
 * decide when a new geocode or search runs, and poiItems backs both the list and the final choice.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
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
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.util.KeyboardUtil;
import com.belrevex.moca.util.StoragePaths;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 创建群页面
 */
public class GroupCreateFragmentActivity extends FragmentActivity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener, AMapLocationListener,
		AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapScreenShotListener,
		AMap.OnMapTouchListener, AMap.OnMarkerClickListener, LocationSource,
		GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {

	/**
	 * Tag passed to LogUtil.debug by the geocode, POI search and camera callbacks.
	 */
	private static final String TAG = "GroupCreateFragmentActivity";

	/** 发送 **/
	public static final int SEND = 10;
	/** 错误 **/
	public static final int ERROR = 20;
	/**
	 * Broadcast by mHandler after a successful create, just before the activity finishes with
	 * RESULT_OK.
	 */
	public static final String ACTION_CREATE_GROUP = "com.belrevex.moca.ACTION_CREATE_GROUP";
	/**
	 * 协会创建关键字
	 */
	public static final String KEY_FROM = "FROM";
	/**
	 * 0为创建 1为编辑
	 */
	public static final int FROM_CREATE = 0;
	public static final int FROM_EDIT = 1;
	/**
	 * 当前所在步骤（1~3）
	 **/
	private int step = 1;
	/**
	 * Index 0 holds the name step and index 1 the summary step; setCheckItem(0) and
	 * setCheckItem(1) pick from this order.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	private Fragment fragmentone;
	private Fragment fragmentTwo;

	/**
	 * Built in onCreate over fragments and the R.id.group_activity container; onClick and
	 * goBackView switch it by index as step changes between 1 and 2.
	 */
	private StepFragmentManager fragmentManager = null;
	private Context mContext;
	private ImageButton button;
	private TextView titleTextView, rightTextView;
	/**第一步中输入的群名称 **/
	private String groupName;
	/** 第二步中输入的群简介**/
	private String groupSummary;
	/** 防止重复点击 **/
	private boolean isclick = false;
	/** 协会创建地图相关变量**/
	private static final float ZOOM = 15F;
	private AMap aMap;
	private MapView mapView;
	/**
	 * Backs the location list. Rebuilt by doSearchQuery and extended by onPoiSearched, so adapter
	 * positions index straight into it.
	 */
	private List<PoiItem> poiItems;
	/**
	 * The listener that gets fixes right now. It is null outside step 3, so onLocationChanged
	 * ignores fixes while the map is hidden.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Copy of the listener given to activate(), kept while goBackView clears mListener, so
	 * returning to step 3 can restore it.
	 */
	private LocationSource.OnLocationChangedListener mMapListener;
	/**
	 * Created by whichever of activate() or onClick step 2 needs it first; goBackView and
	 * deactivate destroy it and set it to null.
	 */
	private LocationManagerProxy mAMapLocationManager;
	private double lng, lat;
	/**
	 * True until the first fix has started a reverse geocode. While true, entering step 3 also
	 * runs setUpMap and disables the confirm button.
	 */
	private boolean first = true;
	private UserMediator userMediator;
	/**
	 * These mediator fields are only filled inside the background thread that submits the group.
	 */
	private MediatorManager<?> mediatorManager;
	private GroupFacade groupMediator;
	private LocationMediator mapLocMediator;
	private String address;
	private String cityName;
	private String cityCode;
	private String path;

	/**
	 * Created in setUpMap, so getAddress works only after step 3 has been entered once.
	 */
	private GeocodeSearch geocoderSearch;
	/**
	 * The point that the last reverse geocode and POI search used. A location fix or the map
	 * centre after a drag sets it.
	 */
	private LatLonPoint lp;
	private Marker locationMarker; // 选择的点
	/**
	 * Created on the first selection, then moved for each later one, so the map shows one
	 * selection pin.
	 */
	private Marker selectMarker;// 选中表示marker
	private PoiItem selectPoiItem;

	/**
	 * Kept so onPoiSearched can drop results whose query is not the latest one.
	 */
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private PoiOverlay poiOverlay;// poi图层
	private PoiResult poiResult; // poi返回的结果

	/**
	 * Set once POI results have arrived. While false, each location fix starts another reverse
	 * geocode.
	 */
	private boolean hasQueryResult;
	private int width;
	private int height;
	/**
	 * Set by activate() and by map drags, and cleared when POI results arrive. It gates the
	 * geocode in onCameraChangeFinish.
	 */
	private boolean isRefresh;
	private ListView locationListView;

	/**
	 * The worker thread posts this code on success and GROUP_ERROR on failure; mHandler reacts to
	 * both.
	 */
	private static final int GROUP_SUCCESS = 1;

	private static final int GROUP_ERROR = 0;

	/**
	 * Step 3 hides ll_goupLayout and shows ll_map_layout; going back from step 3 reverses that.
	 */
	private LinearLayout ll_goupLayout, ll_map_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_create_fragment_activity);
		ll_goupLayout = (LinearLayout) findViewById(R.id.group_activity);
		ll_map_layout = (LinearLayout) findViewById(R.id.ll_map_layout);
		mContext = this;
		poiItems = new ArrayList<PoiItem>();
		mapView = (MapView) findViewById(R.id.mapview);
		// The MapView must get onCreate with the saved state before initMap asks it for its AMap.
		mapView.onCreate(savedInstanceState);
		initChildView();
		initMap();
		fragmentone = new GroupCreateFragmentStepOne();
		fragments.add(fragmentone);
		if (fragmentTwo == null) {
			fragmentTwo = new GroupCreateFragmentStepTwo();
		}
		fragments.add(fragmentTwo);
		fragmentManager = new StepFragmentManager(this, fragments, R.id.group_activity);
		// Must run before any click, since onClick and goBackView use the title and right-hand
		// views that InitView looks up.
		InitView("填写昵称(1/3)");
		rightTextView.setOnClickListener(this);
	}

	/**
	 * Looks up the title bar views, shows the given title and labels the right-hand button for
	 * moving to the next step.
	 */
	private void InitView(String title) {
		titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
		rightTextView = (TextView) findViewById(R.id.title_bar_rightTextview);
		button = (ImageButton) findViewById(R.id.title_bar_leftImageButton);
		titleTextView.setText(title);
		rightTextView.setText("下一步");
	}

	/**
	 * Back arrow handler: back() throttles the arrow for 500 ms, then the wizard goes one step
	 * back, or closes on step 1.
	 */
	public void onClickBack(View v) {
		back();
		try {
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		goBackView();

	}

	/**
	 * Step 3 back to 2 stops location updates and clears mListener, but keeps mMapListener and the
	 * map setup so step 3 can be entered again. Step 2 back to 1 only switches the fragment.
	 */
	public void goBackView() {

		switch (step) {
		case 1:
			finish();
			break;
		case 2:
			step = 1;
			fragmentManager.setCheckItem(0);
			titleTextView.setText("填写昵称(1/3)");
			rightTextView.setText("下一步");
			rightTextView.setEnabled(true);
			break;
		case 3:
			mListener = null;
			if (mAMapLocationManager != null) {
				mAMapLocationManager.removeUpdates(this);
				mAMapLocationManager.destory();
			}
			mAMapLocationManager = null;
			step = 2;
			fragmentManager.setCheckItem(1);
			titleTextView.setText("填写介绍(2/3)");
			rightTextView.setText("下一步");
			rightTextView.setEnabled(true);
			ll_goupLayout.setVisibility(View.VISIBLE);
			ll_map_layout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Debounce: the first call disables the back arrow and posts SEND 500 ms later; calls inside
	 * that window change nothing until mHandler clears isclick.
	 */
	public void back() {
		if (!isclick) {
			button.setClickable(false);
			isclick = true;
			mHandler.sendEmptyMessageDelayed(SEND, 500);
		}
	}

	/**
	 * Only the title bar's right-hand view reaches the inner switch. A failed check returns early,
	 * so step keeps its value and the log line below is skipped.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_rightTextview:
			Bundle b = new Bundle();
			switch (step) {
			case 1:
				String groupNames = ((EditText) findViewById(R.id.group_one)).getText().toString();
				if (InputValidator.validateGroupName(mContext, groupNames)) {
					groupName = groupNames;
					titleTextView.setText("填写介绍(2/3)");
					b.putString("groupName", groupName);
					// A fragment's arguments can only be set before it is attached, so after the
					// first visit the second fragment keeps the name it first got.
					if (!fragmentTwo.isAdded()) {
						fragmentTwo.setArguments(b);
					}
					fragmentManager.setCheckItem(1);
					step = 2;
				} else {
					return;
				}

				break;
			case 2:
				KeyboardUtil.hideKeyboard(mContext);
				String groupSummarys = ((EditText) findViewById(R.id.group_two)).getText()
						.toString();
				if (InputValidator.validateGroupSummary(mContext, groupSummarys)) {
					groupSummary = groupSummarys;
					ll_goupLayout.setVisibility(View.GONE);
					ll_map_layout.setVisibility(View.VISIBLE);
					// The confirm button stays disabled until onRegeocodeSearched gets a usable
					// address.
					if (first) {
						setUpMap();// 初始化地图
						rightTextView.setEnabled(false);
					}
					// Restores the map listener that goBackView cleared on an earlier return to
					// step 2.
					mListener = mMapListener;
					// 绑定amapLoccationManager
					if (mAMapLocationManager == null) {
						mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
						// 使用网络定位，每2000毫秒、10米更新一次
						mAMapLocationManager.requestLocationUpdates(
								LocationProviderProxy.AMapNetwork, 2000, 10, this);
					}

					titleTextView.setText("选择地点(3/3)");
					rightTextView.setText("确定");
					step = 3;
				} else {
					return;
				}

				break;
			case 3:
				// Runs only while the button reads "确定", the label set on entering step 3.
				if ("确定".equals(rightTextView.getText().toString())) {			
					// A null result or a point without coordinates means no usable place yet, so
					// the user gets a wait message and nothing is sent.
					PoiItem location = getLocation();
					if(location==null){
						ToastUtil.showToast("位置信息获取中...", mContext);
						return;
					}
					if(location.getLatLonPoint()==null){
						ToastUtil.showToast("位置信息获取中...", mContext);
						return;
					}
					
					// Each getter calls getLocation again and reads the same item, which the check
					// above has shown is non-null.
					lat = getLat();
					lng = getLng();
					address = getaddress();
					// Name and summary are checked again here before the network call.
					if (!InputValidator.validateGroupName(mContext, groupName)) {
						return;
					}
					if (!InputValidator.validateGroupSummary(mContext, groupSummary)) {
						return;
					}
					if (StringUtil.isEmpty(address)) {
						ToastUtil.showToast(R.string.group_create_location_tips, mContext);
						return;
					}
					ProgressDialogHelper.show("正在申请请稍后", this);
					// The create call runs off the UI thread. Its outcome returns through mHandler
					// as GROUP_SUCCESS, or as GROUP_ERROR carrying the exception message for the
					// toast.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								mediatorManager = MediatorManager.getInstance();
								userMediator = (UserMediator) mediatorManager
										.getMediator("UserMediator");
								groupMediator = (GroupFacade) mediatorManager
										.getMediator("GroupMediator");
								groupMediator.createGroup(
										userMediator.getCurrentUser().getUid(), groupName,
										groupSummary, address, lat, lng, 0);
								Message m = mHandler.obtainMessage();
								m.what = GROUP_SUCCESS;
								mHandler.sendMessage(m);
							} catch (MCException e) {
								e.printStackTrace();
								mHandler.sendMessage(mHandler.obtainMessage(GROUP_ERROR,
										e.getMessage()));
							}
						}
					}).start();

				} else {
					break;
				}
				break;
			}

			break;
		}
		Log.e("step", "下一步" + step);
	}

	/** 处理按钮恢复可点击和创建结果 */
	Handler mHandler = new Handler() {
		// Created on the UI thread, so it runs there and can touch views for both the debounce
		// timer and the worker's result.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND:
				isclick = false;
				button.setClickable(true);
				break;
			// Closes the dialog that onClick step 3 opened, reports RESULT_OK, broadcasts
			// ACTION_CREATE_GROUP and closes the wizard.
			case GROUP_SUCCESS:
				ProgressDialogHelper.dismiss();
				ToastUtil.showToast("提交成功", GroupCreateFragmentActivity.this);
				setResult(Activity.RESULT_OK);
				sendBroadcast(new Intent(ACTION_CREATE_GROUP));
				finish();
				break;
			case GROUP_ERROR:
				ToastUtil.showToast((String) msg.obj, GroupCreateFragmentActivity.this);
				ProgressDialogHelper.dismiss();
				break;

			}

		};
	};

	/**
	 * Returns the checked list entry. It returns null with no toast while the list is empty, and
	 * null with a toast when no entry was ever picked.
	 */
	public PoiItem getLocation() {

		LocationListAdapter adapter = (LocationListAdapter) locationListView.getAdapter();
		// This is null until a POI search has filled the list, and while a new one is pending.
		if (adapter == null || adapter.states == null) {
			return null;
		}
		// Each key in states is a list position stored as a string. If several entries are true,
		// the last one iterated wins. If none is true, selectPoiItem keeps whatever it held from
		// an earlier call. Keys at or past the end of poiItems are skipped.
		Iterator it = adapter.states.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Boolean> entry = (Map.Entry<String, Boolean>) it.next();
			if (entry.getValue() && Integer.valueOf(entry.getKey()) < poiItems.size()) {
				selectPoiItem = poiItems.get(Integer.valueOf(entry.getKey()));
			}
		}
		if (selectPoiItem == null) {
			ToastUtil.showToast(R.string.group_error_location_pick, mContext);
			return null;
		}
		return selectPoiItem;
	}

	/**
	 * 初始化控件
	 */
	private void initChildView() {

		locationListView = (ListView) findViewById(R.id.location_listview);
	}

	private void initMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
	}

	/**
	 * Registers this activity as the map's location source and turns on the location layer, which
	 * makes the map call activate(). It also creates the geocoder and sets zoom level 15.
	 */
	private void setUpMap() {

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_map_my_location));

		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnMapClickListener(this);// 设置点击地图事件监听器
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapTouchListener(this);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM));
	}

	/**
	 * 根据地图相对屏幕的位置坐标获取地图的经纬度坐标。
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 * @return 经纬度坐标
	 */
	private LatLng getLatLngByPoint(int x, int y) {
		// Returns null when no map exists yet.
		if (aMap != null) {
			return aMap.getProjection().fromScreenLocation(new Point(x, y));
		} else {
			return null;
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each activity lifecycle call forwarded to it, or the map does not render
		// or release its resources.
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
		// Closes any open progress dialog, stops location updates through deactivate() and
		// destroys the MapView.
		ProgressDialogHelper.dismiss();
		super.onDestroy();
		deactivate();
		mapView.onDestroy();
		rightTextView.setEnabled(true);
	}

	/**
	 * Starts an async reverse geocode within 200 metres of the point in AMap coordinates. The
	 * answer arrives in onRegeocodeSearched.
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		// Fixes are dropped while mListener is null, that is before activate(), outside step 3 or
		// after deactivate().
		if (mListener != null && amapLocation != null) {
			lp = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
			LatLng marker1 = new LatLng(lp.getLatitude(), lp.getLongitude());

			// Geocodes the first fix, and every later fix until a POI search has returned.
			if (first || !hasQueryResult) {
				first = false;
				getAddress(lp);
			}
			mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			// 定位中心旋转动向
			CameraPosition camera = aMap.getCameraPosition();
			float bearing = camera.bearing;
			aMap.setMyLocationRotateAngle(bearing);
			// These hold the pixel centre of the map view, which onCameraChangeFinish turns back
			// into a coordinate. A 1080x1400 view gives (540, 700). Before the first fix they are
			// 0 and onCameraChangeFinish skips the geocode.
			width = mapView.getWidth() / 2;
			height = mapView.getHeight() / 2;

		}
	}

	/**
	 * The platform listener callbacks do nothing; fixes arrive through the AMapLocation overload
	 * above.
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	/**
	 * The map calls this once its location layer is enabled. Setting first and isRefresh makes the
	 * next fix and the next finished camera move start a fresh search. The listener goes into both
	 * fields.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		first = true;
		isRefresh = true;
		mListener = listener;
		mMapListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.setGpsEnable(true);
			// Network location with GPS enabled, at most every 2000 ms and 10 metres.
			mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 10,
					this);

		}
	}

	@Override
	public void deactivate() {
		// Clears both listeners, so returning to step 3 has no stored listener to restore until
		// the map calls activate() again.
		mListener = null;
		mMapListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		LogUtil.debug(TAG, "onRegeocodeSearched : doSearchQuery");
		// Code 0 is success. Every non-zero code shows the same network-error toast, and the
		// confirm button stays as it was.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress().getFormatAddress();
				String city = result.getRegeocodeAddress().getCity();
				// The formatted address goes in as the snippet. If this entry is picked,
				// getaddress returns it as the group address.
				PoiItem item = new PoiItem("id", lp, "位置", addressName);
				if (first || isRefresh || !hasQueryResult) {
					LogUtil.debug(TAG, "onRegeocodeSearched : start doSearchQuery");
					// Skipped once results exist and no drag or activate() has asked for a
					// refresh, so a later fix does not rebuild the list.
					doSearchQuery(item, city);
				}
				// Enables confirm even when no search started, since the list from an earlier
				// search is still there.
				rightTextView.setEnabled(true);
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

	/**
	 * 开始进行poi搜索
	 */
	private void doSearchQuery(PoiItem item, String city) {
		if (item != null) {

			LogUtil.debug(TAG, "doSearchQuery : city" + city);
			// poiItems is rebuilt on every search. Index 0 always holds the reverse-geocoded point
			// at lp, and the POI results are appended after it. Adapter positions and the numeric
			// keys in adapter.states index this same list, so the adapter is detached before the
			// list shrinks.
			locationListView.setAdapter(null);
			poiItems.clear();
			poiItems.add(item);
			// The wait dialog stays up until onPoiSearched dismisses it.
			ProgressDialogHelper.show(getResources().getString(R.string.common_wait), mContext);// 显示进度框
			aMap.setOnMapClickListener(null);// 进行poi搜索时清除掉地图点击事件
			// Empty keyword and type with the geocoded city; the bound below limits results to
			// 2000 metres around lp.
			query = new PoiSearch.Query("", "", city); // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区
			if (lp != null) {
				poiSearch = new PoiSearch(this, query);
				poiSearch.setOnPoiSearchListener(this);
				poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000, true));// 设置搜索区域为以lp点为圆心，其周围2000米范围
				poiSearch.searchPOIAsyn();// 异步搜索
			}
		}
	}

	@Override
	public void onTouch(MotionEvent motionEvent) {
		// A drag marks the view stale, so onCameraChangeFinish geocodes the new centre when the
		// camera stops.
		if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			// 拖动地图后需要重新查询位置
			isRefresh = true;
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(final CameraPosition cameraPosition) {
		LogUtil.debug(TAG, "onCameraChangeFinish");
		// onPoiSearched clears isRefresh before it moves the camera to the first result, so that
		// move does not start another search.
		if (isRefresh && width > 0 && height > 0) {
			Point point = new Point(width, height);
			LatLng latLng = aMap.getProjection().fromScreenLocation(point);
			lp = new LatLonPoint(latLng.latitude, latLng.longitude);
			getAddress(lp);
		}
	}

	/**
	 * Writes the screenshot as a JPEG at quality 60 named by a timestamp under the storage path,
	 * stores the full path in the path field, and picks SEND or ERROR by the result of compress.
	 */
	@Override
	public void onMapScreenShot(Bitmap arg0) {

		final Bitmap bitmap = arg0;
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// 将截屏保存到本地
		new Thread(new Runnable() {
			public void run() {
				try {
					String path = StoragePaths.getStoragePath();
					String fileName = "map_" + sdf.format(new Date()) + ".jpg";
					FileOutputStream fos = new FileOutputStream(path + fileName);
					GroupCreateFragmentActivity.this.path = path + fileName;
					boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
					try {
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fos != null)
								fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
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
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Returning false leaves the map's default marker-click handling in place.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {

	}

	/**
	 * The adapter records the pick, which getLocation later reads; the camera pans there and the
	 * one selection pin moves.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LocationListAdapter adapter = (LocationListAdapter) locationListView.getAdapter();
		// 选中位置
		adapter.selectItem(position);
		// 定位到该位置
		PoiItem item = (PoiItem) adapter.getItem(position);
		if (item != null) {
			LatLonPoint p = item.getLatLonPoint();
			if (p != null) {
				LatLng marker1 = new LatLng(p.getLatitude(), p.getLongitude());
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker1)); // 设置可视区域变化
				if (selectMarker == null) { // 绘制选中marker
					selectMarker = aMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 1)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.icon_map_select_point))
							.position(marker1));
				} else {
					selectMarker.setPosition(marker1);
				}
			}
		}

	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	/**
	 * POI 搜索
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Closes the dialog opened by doSearchQuery before it checks the result code.
		ProgressDialogHelper.dismiss();
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// A result from an older query is dropped, so a slow reply cannot overwrite a
				// newer list.
				if (result.getQuery().equals(query)) {// 是否是同一条
					hasQueryResult = true;
					isRefresh = false;
					poiResult = result;
					// POIs are added after the geocoded entry at index 0, so selecting position 0
					// below preselects the user's own point and confirm works without a pick.
					poiItems.addAll(poiResult.getPois());// 取得第一页的poiitem数据，页数从数字0开始
					LocationListAdapter adapter = new LocationListAdapter(mContext, poiItems);
					locationListView.setAdapter(adapter);
					locationListView.setOnItemClickListener(this);
					// 对地图进行改变
					// 选中第一行
					adapter.selectItem(0);
					// 定位到第一位

					PoiItem item = (PoiItem) adapter.getItem(0);
					if (item != null) {
						LatLonPoint p = item.getLatLonPoint();
						if (p != null) {
							LatLng marker1 = new LatLng(p.getLatitude(), p.getLongitude());
							aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker1)); // 设置可视区域变化
							if (selectMarker == null) { // 绘制选中marker
								selectMarker = aMap.addMarker(new MarkerOptions()
										.anchor(0.5f, 1)
										.icon(BitmapDescriptorFactory
												.fromResource(R.drawable.icon_map_select_point))
										.position(marker1));
							} else {
								selectMarker.setPosition(marker1);
							}
						}
					}
					List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

					if (poiItems != null && poiItems.size() > 0) {
						poiOverlay = new PoiOverlay(aMap, poiItems);
						poiOverlay.removeFromMap();
					} else if (suggestionCities == null || suggestionCities.size() <= 0) {// 定位到的地址无数据，默认定位功能不可用
						ToastUtil.showToast(R.string.location_error_data_none, mContext);
					}
				}
			} else {
				ToastUtil.showToast(R.string.location_error_data_none, mContext);
			}
		} else if (rCode == 27) {
			ToastUtil.showToast(R.string.location_error_network, mContext);
		} else if (rCode == 32) {
			// Each failure code gets its own message; code 0 with an empty result shows the
			// no-data message.
			ToastUtil.showToast(R.string.location_error_key, mContext);
		} else {
			ToastUtil.showToast(R.string.location_error_none, mContext);
		}

	}

	/**
	 *拦截返回键事件,返回上一步
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A first back press, not a repeat, steps back one stage instead of closing, and on step 1
		// goBackView closes the activity. Key repeats and other keys go to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// 这里重写返回键
			if (event.getRepeatCount() == 0) {
				goBackView();
				return true;
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Calls getLocation again and reads its point, so the caller must first make sure getLocation
	 * returns an item with coordinates, as onClick step 3 does.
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

	/**
	 * Returns the snippet of the selected item: the formatted address for the geocoded entry at
	 * index 0, otherwise the snippet the POI search gave.
	 */
	public String getaddress() {
		selectPoiItem = getLocation();
		address = selectPoiItem.getSnippet();
		return address;

	}
}
