/*
 * Plans a bus, driving or walking route with the AMap route search. The route runs from the device
 * location, given by the "MapLocMediator" LocationMediator, to a destination passed in the
 * "KEY_ROUTE_BUNDLE" extra. onCreate sets up the MapView, then init reads both points, and
 * initView checks the radio button for the requested mode and starts the chain startSearchResult,
 * endSearchResult, searchRouteResult, which sends one asynchronous query for the current
 * routeType. The matching route callback fills RouteLinesAdapter and the list, and tapping a row
 * draws that path on the map in a detail view that onClickBack leaves. routeType is the shared
 * state: each mode switch, start change or point swap reruns the chain, and callbacks for any
 * other mode are ignored.
 */
package com.belrevex.moca.view.groupactivities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.overlay.BusRouteOverlay;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.belrevex.moca.R;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.view.base.AbstractActivity;

import java.util.List;

/**
 * 路线规划地图
 */
public class RouteActivity extends AbstractActivity implements AdapterView.OnItemClickListener,
        AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener {

    private LinearLayout selectLayoutView; // 选择起点和终点地址和方式布局
    private TextView startTextView; // 起点文本
    private TextView endTextView; // 终点文本
    public static final String START_TEXT = "StartText"; // 起点位置数据Key值
    public static final String END_TEXT = "EndText"; // 终点位置数据Key值
    public static final String STARTPOS_LAN = "StartPosLan";
    public static final String STARTPOS_LON = "StartPosLon";
    private String endAddress = ""; // 终点简介
    public static final String TARGETPOS_LAN = "TargetPosLan";
    public static final String TARGETPOS_LON = "TargetPosLon";
    private RouteSearch routeSearch; // 路线规划
    private ProgressDialog progDialog = null; // 加载进度框
    /**
     * The three query modes stay at the API defaults because nothing in this class reassigns them.
     * searchRouteResult passes each one to the query of its type.
     */
    private int busMode = RouteSearch.BusDefault; // 公交路线计算其中路线方案 默认
    private int drivingMode = RouteSearch.DrivingDefault; // 驾驶路线计算其中路线方案
    private int walkMode = RouteSearch.WalkDefault; // 步行路线计算其中路线方案
    private MapView mapView; // 显示地图
    private AMap aMap; // 地图操控
    private ListView routeListView; // 列表布局
    private RadioGroup routeWayRadioGroup; // 公交，自驾，步行选择器
    private RadioButton busRadioButton; // 公交
    private RadioButton drivingRadioButton; // 自驾
    private RadioButton walkRadioButton; // 步行
    private TextView noLineTextView; // 提示信息
    private LatLonPoint startPoint = null; // 起点位置
    private LatLonPoint endPoint = null; // 终点位置
    /**
     * These fields hold the last successful result for each mode. onItemClick indexes into the one
     * that matches routeType, and onWalkRouteSearched reuses the walk result when a later walk
     * search finds no path.
     */
    private BusRouteResult busRouteResult; // 公交路线返回结果
    private DriveRouteResult driveRouteResult; // 驾驶路线返回结果
    private WalkRouteResult walkRouteResult; // 步行路线返回结果
    private RouteLinesAdapter mAdapter; // 路线适配器
    private int routeType = 1; // 切换路径方式 1公交 2自驾 3步行
    /**
     * True while the map detail view is showing. onClickBack reads it to go back to the list
     * instead of finishing the activity.
     */
    private boolean isBusLineDetail = false; // 路线详情
    public static final String BUSPATH = "BusPath"; // 公交路径
    private int previousRouteType = 1; // 切换路径方式
    private String strStart; // 起点位置
    private String strEnd;// 终点位置
    private PoiSearch.Query startSearchQuery; // 搜索起点条件
    private PoiSearch.Query endSearchQuery; // 搜索终点条件
    /**
     * Device location, read once in init. It provides the start point, the city code for the start
     * POI search and the city name for bus queries.
     */
    private LocationInfo locationInfo;
    private LocationMediator mapLocMediator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_activity);
        // 地图
        mapView = (MapView) findViewById(R.id.mapview_route);
        // MapView needs its lifecycle calls forwarded: onCreate here, and onResume, onPause,
        // onSaveInstanceState and onDestroy below. Without them the map is not created or kept in step.
        mapView.onCreate(savedInstanceState);// 必须要写
        // The marker click listener is registered as soon as the AMap instance is obtained from
        // the view.
        if (aMap == null) {
            aMap = mapView.getMap();
            registerListener();
        }
        init();
    }

    /**
     * 初始化路线搜索和起终点数据
     */
    private void init() {

        // 路线搜索
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        // 路线适配器
        mAdapter = new RouteLinesAdapter(this);
        // The mediator is looked up by name, and getLocation's result is used at once, so this
        // code expects the mediator to be registered and to hold a location before this activity
        // opens.
        mapLocMediator = (LocationMediator) MediatorManager.getInstance().getMediator(
                "MapLocMediator");
        locationInfo = mapLocMediator.getLocation();
        Bundle bundle = new Bundle();
        bundle = getIntent().getBundleExtra("KEY_ROUTE_BUNDLE");
        // KEY_TYPE selects the first mode: 1 bus, 2 driving, 3 walking. Any other value checks no
        // radio button in initView, and searchRouteResult then sends no query.
        routeType = bundle.getInt("KEY_TYPE");
        startPoint = new LatLonPoint(locationInfo.getLatitude(), locationInfo.getLongitude());// 起点
        // KEY_LAT and KEY_LNG arrive as strings. Double.valueOf throws if either one is missing or
        // is not a number, so the caller must supply both.
        endPoint = new LatLonPoint(Double.valueOf(bundle.getString("KEY_LAT")), Double.valueOf(bundle
                .getString("KEY_LNG")));
        endAddress = bundle.getString("KEY_ADDRESS");
        initView();

    }

    /**
     * 初始化控件和监听器
     */
    private void initView() {
        selectLayoutView = (LinearLayout) findViewById(R.id.lay_select_view);
        startTextView = (TextView) findViewById(R.id.tv_start_position);
        endTextView = (TextView) findViewById(R.id.tv_end_position);

        routeWayRadioGroup = (RadioGroup) findViewById(R.id.radio_group_route_way);
        busRadioButton = (RadioButton) findViewById(R.id.radio_button_bus);
        drivingRadioButton = (RadioButton) findViewById(R.id.radio_button_driving);
        walkRadioButton = (RadioButton) findViewById(R.id.radio_button_walk);

        // Each branch sets routeType before searching, because searchRouteResult and the callbacks
        // pick their behaviour from it. The listener is attached before the setChecked calls
        // below, so checking a button there can run a search here as well as the one that ends
        // initView.
        routeWayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.radio_button_bus:
                    showListView();
                    routeType = 1;
                    startSearchResult();
                    break;
                case R.id.radio_button_driving:
                    showListView();
                    routeType = 2;
                    startSearchResult();
                    break;
                case R.id.radio_button_walk:
                    showListView();
                    routeType = 3;
                    startSearchResult();
                    break;
                }
            }
        });
        routeListView = (ListView) findViewById(R.id.list_route);
        routeListView.setOnItemClickListener(this);
        noLineTextView = (TextView) findViewById(R.id.tv_no_line);
        // The callbacks show this hint only when a result comes back with no usable path. The HTML
        // markup colours and bolds the words that point to the walking route.
        noLineTextView.setText(Html.fromHtml("当前距离过近，请查看<font color='#007AFF'> <b>步行路线</b></font>"));
        endTextView.setText(endAddress);
        // Checks the button for the mode read from the bundle so that the selector matches
        // routeType before the first search.
        switch (routeType) {
        case 1:
            busRadioButton.setChecked(true);
            showListView();
            break;

        case 2:
            drivingRadioButton.setChecked(true);
            showListView();
            break;

        case 3:
            walkRadioButton.setChecked(true);
            showListView();
            break;

        default:
            break;
        }
        startSearchResult();
    }

    /**
     * 显示list
     */
    private void showListView() {
        // List mode: the route list is visible, while the no-route hint and the map are hidden
        // until a callback or a row tap shows them.
        noLineTextView.setVisibility(View.GONE);
        routeListView.setVisibility(View.VISIBLE);
        mapView.setVisibility(View.GONE);
    }

    /**
     * 注册监听
     */
    private void registerListener() {

        aMap.setOnMarkerClickListener(this);
    }

    /**
     * 方法必须重写
     *
     * 点击ListVeiw布局显示公交详情的方法
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showDetailXML();
        // position is a row of mAdapter, which was filled from the result for the same routeType,
        // so it indexes that result's path list.
        switch (routeType) {
        case 1:
            BusPath busPath = busRouteResult.getPaths().get(position);
            // aMap.clear removes the previous overlay and markers, so only the tapped path is
            // drawn. zoomToSpan then fits the camera to it.
            aMap.clear();
            BusRouteOverlay busRouteOverlay = new BusRouteOverlay(this, aMap, busPath,
                    busRouteResult.getStartPos(), busRouteResult.getTargetPos());
            busRouteOverlay.removeFromMap();
            busRouteOverlay.addToMap();
            busRouteOverlay.zoomToSpan();
            break;
        case 2:
            DrivePath drivePath = driveRouteResult.getPaths().get(position);
            aMap.clear();
            DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath,
                    driveRouteResult.getStartPos(), driveRouteResult.getTargetPos());
            drivingRouteOverlay.removeFromMap();
            drivingRouteOverlay.addToMap();
            drivingRouteOverlay.zoomToSpan();
            break;
        case 3:
            WalkPath walkPath = walkRouteResult.getPaths().get(position);
            aMap.clear();
            WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath,
                    walkRouteResult.getStartPos(), walkRouteResult.getTargetPos());
            walkRouteOverlay.removeFromMap();
            walkRouteOverlay.addToMap();
            walkRouteOverlay.zoomToSpan();
            break;
        default:
            break;
        }
    }

    /**
     * 公交路线详情view显示
     */
    public void showDetailXML() {

        // Switches to the map detail view and sets the flag that onClickBack checks.
        isBusLineDetail = true;
        selectLayoutView.setVisibility(View.GONE);
        routeListView.setVisibility(View.GONE);
        noLineTextView.setVisibility(View.GONE);
        mapView.setVisibility(View.VISIBLE);
    }

    /**
     * 点击退出按钮
     */
    public void onClickBack(View view) {
        // In the detail view, Back brings the selection bar and the list back and hides the map.
        // Otherwise it finishes the activity.
        if (isBusLineDetail) {
            isBusLineDetail = false;
            selectLayoutView.setVisibility(View.VISIBLE);
            routeListView.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
        } else {
            finish();
        }

    }

    /**
     * 点击起点布局
     *
     * @param view
     */
    public void onClickStartPostion(View view) {
        Intent intent = new Intent(this, PositionDialogActivity.class);
        // Request code 1 is the one onActivityResult checks for this picker.
        startActivityForResult(intent, 1);
    }

    /**
     * 切换到步行路线
     */
    public void onClickToWalkLine(View view) {
        // previousRouteType remembers the mode in use before switching to walking. onWalkRouteSearched
        // restores it when a walk search returns no paths.
        previousRouteType = routeType;
        routeType = 3;
        walkRadioButton.setChecked(true);
        showListView();
        startSearchResult();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // PositionDialogActivity answers RESULT_MY_POSITION for the current location and RESULT_MAP_POSITION
            // for a chosen point. Both carry "lat" and "lon" extras.
            if (resultCode == PositionDialogActivity.RESULT_MY_POSITION) { // 我的位置
                setBackContent("我的位置", data);
            } else if (resultCode == PositionDialogActivity.RESULT_MAP_POSITION) { // 指定点
                setBackContent("指定位置", data);
            }
        }

    }

    /**
     * 回显数据
     *
     * @param contentTop
     *            地点
     * @param data
     */
    public void setBackContent(String contentTop, Intent data) {
        showListView();
        // If an extra is missing, getDoubleExtra falls back to 0 for that coordinate.
        startPoint = new LatLonPoint(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lon", 0));
        startTextView.setText(contentTop);
        startSearchResult();
    }

    /**
     * 切换起点终点
     */
    public void onClickChangeRoute(View view) {
        // The points and the labels are swapped together so that each label stays with its
        // coordinates. The search then reruns for the current mode.
        LatLonPoint temp = startPoint;
        startPoint = endPoint;
        endPoint = temp;
        String s_temp = startTextView.getText().toString();
        startTextView.setText(endTextView.getText().toString());
        endTextView.setText(s_temp);
        startSearchResult();
    }

    /**
     * 开始搜索路径规划方案
     */
    public void startSearchResult() {
        strStart = startTextView.getText().toString().trim();
        // With a known start point, the POI lookup is skipped. Otherwise the start text is
        // searched as a POI in the current city, first page, 20 results per page.
        if (startPoint != null) {
            endSearchResult();
        } else {
            showProgressDialog();
            startSearchQuery = new PoiSearch.Query(strStart, "", locationInfo.getCityCode());
            startSearchQuery.setPageNum(0);
            startSearchQuery.setPageSize(20);
            PoiSearch poiSearch = new PoiSearch(this, startSearchQuery);
            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * 搜索终点
     */
    public void endSearchResult() {
        strEnd = endTextView.getText().toString().trim();
        if (endPoint != null) {
            searchRouteResult(startPoint, endPoint);
        } else {
            showProgressDialog();
            // The end POI search uses the fixed city code "010", not the code from locationInfo.
            endSearchQuery = new PoiSearch.Query(strEnd, "", "010");
            endSearchQuery.setPageNum(0);
            endSearchQuery.setPageSize(20);
            PoiSearch poiSearch = new PoiSearch(this, endSearchQuery);
            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        // The progress dialog shown here is dismissed by the callback for the same routeType.
        showProgressDialog();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        if (routeType == 1) {// 公交路径规划
            // Bus routing needs a city name, which is taken from the current location.
            RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode, locationInfo.getCity(), 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
            routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
        } else if (routeType == 2) {// 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        } else if (routeType == 3) {// 步行路径规划
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
            routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
        }

    }

    /**
     * 显示进度框
     */
    private void showProgressDialog() {
        // A single dialog instance is created lazily and reused. Each search sets it up again and
        // shows it.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("正在搜索");
        progDialog.show();
    }

    /**
     * 隐藏进度框
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * 公交结果方法必须重写
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
        // Drops results for a mode the user has since left, so that a late bus reply cannot
        // replace the list of another mode.
        if (routeType != 1)
            return;
        dissmissProgressDialog();
        // rCode 0 is handled as success. 27 and 32 each map to their own error string, and any
        // other code shows a generic one.
        if (rCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                busRouteResult = result;
                List<BusPath> busPaths = busRouteResult.getPaths();
                mAdapter.setBusPathList(busPaths, routeType);
                routeListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {
                // 适配器数据为空
                routeListView.setAdapter(null);
                mAdapter.notifyDataSetChanged();
                if (result == null) {
                    ToastUtil.showToast(R.string.location_error_data_none, this);
                } else {
                    noLineTextView.setVisibility(View.VISIBLE);
                }
            }
        } else if (rCode == 27) {
            ToastUtil.showToast(R.string.location_error_network, this);
        } else if (rCode == 32) {
            ToastUtil.showToast(R.string.location_error_key, this);
        } else {
            ToastUtil.showToast(R.string.location_error_none, this);
        }
    }

    /**
     * 驾驶路径方法必须重写
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        if (routeType != 2)
            return;
        dissmissProgressDialog();
        if (rCode == 0) {
            // A driving result is listed only when its first path's getDistance is at least 1000.
            // For example, a first path of 600 empties the list and shows the walking hint.
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0
                    && result.getPaths().get(0).getDistance() >= 1000) {
                driveRouteResult = result;
                List<DrivePath> drivePaths = driveRouteResult.getPaths();
                mAdapter.setDrivePathList(drivePaths, routeType);
                routeListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

            } else {
                // 适配器数据为空
                routeListView.setAdapter(null);
                mAdapter.notifyDataSetChanged();
                if (result == null) {
                    ToastUtil.showToast(R.string.location_error_data_none, this);
                } else {
                    noLineTextView.setVisibility(View.VISIBLE);
                }
            }
        } else if (rCode == 27) {
            ToastUtil.showToast(R.string.location_error_network, this);
        } else if (rCode == 32) {
            ToastUtil.showToast(R.string.location_error_key, this);
        } else {
            ToastUtil.showToast(R.string.location_error_none, this);
        }
    }

    /**
     * 步行方法必须重写
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        if (routeType != 3)
            return;
        dissmissProgressDialog();
        if (rCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                walkRouteResult = result;
                List<WalkPath> walkPaths = walkRouteResult.getPaths();
                mAdapter.setWalkPathList(walkPaths, routeType);
                routeListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {
                // 适配器数据为空
                routeListView.setAdapter(null);
                mAdapter.notifyDataSetChanged();
                if (result == null) {
                    ToastUtil.showToast(R.string.location_error_data_none, this);
                } else {
                    noLineTextView.setVisibility(View.VISIBLE);
                    // walkRouteResult was not overwritten by this callback, so it still holds the
                    // last successful walk search. Its first path is drawn, and the mode saved in
                    // previousRouteType is restored.
                    if (walkRouteResult != null) {
                        routeType = previousRouteType;
                        showDetailXML();
                        WalkPath walkPath = walkRouteResult.getPaths().get(0);
                        aMap.clear();
                        WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this, aMap,
                                walkPath, walkRouteResult.getStartPos(),
                                walkRouteResult.getTargetPos());
                        walkRouteOverlay.removeFromMap();
                        walkRouteOverlay.addToMap();
                        walkRouteOverlay.zoomToSpan();
                    }

                }
            }
        } else if (rCode == 27) {
            ToastUtil.showToast(R.string.location_error_network, this);
        } else if (rCode == 32) {
            ToastUtil.showToast(R.string.location_error_key, this);
        } else {
            ToastUtil.showToast(R.string.location_error_none, this);
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }
        // Returning true consumes the click, so the map's default marker handling does not undo
        // the info window toggle.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding resume, pause and state saving keeps the MapView in step with the activity.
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
        // The progress dialog is dismissed before the map and the activity are destroyed, so no
        // dialog window stays attached to a finished activity.
        dissmissProgressDialog();
        mapView.onDestroy();
        super.onDestroy();
    }

}
