/*
 * Shows nearby users as markers on an AMap view and reloads them as the visible area changes. Each
 * camera stop recomputes the screen's latitude/longitude box into needPoint. When a search is
 * pending, or the saved screen centre has left that box, it posts a delayed UpdateDataRunnable
 * through GetNearByPeapleHandler. That runnable, the refresh button and filter changes all reach
 * onRefreshButtonClick, which starts a background search of the box; the handler swaps in the new
 * markers. Avatar downloads later replace the default icons by matching the avatar URL to a marker
 * index, and the filter popup saves its choice through SettingMediator.
 */
package com.belrevex.moca.view.nearby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.NearbyMediator;
import com.belrevex.moca.mediator.SettingMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.GenderStatus;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.model.nearby.NearbyPeaple;
import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.DownloadImage;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.base.NoRunwayAbstractActivity;
import com.belrevex.moca.view.filter.BaseFilterView;
import com.belrevex.moca.view.filter.MapFilterView;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("HandlerLeak")
public class GaodeMapActivity extends NoRunwayAbstractActivity implements 
AMap.OnCameraChangeListener,AMap.OnMarkerClickListener ,ImageManager.ImageLoadedListener,BaseFilterView.PopuWindowCallBack<GenderStatus>,
MapFilterView.onClicMapPop {
	
	private static final String TAG = "GaodeMapActivity";

	private Context context;
	
	private MapView mMapView;
	private AMap mAMap;
	private BitmapDescriptor bitmapDescriptor;
	
	private ImageButton backImageButton;
	private TextView filterTextView;
	private MapFilterView mapPopuwindow;
	private GenderStatus genderStatus;
	private RelativeLayout titleLayout;
	
	private List<NearbyPeaple> peapleList;
	/**
	 * Bounding box of the last computed visible map area; created lazily on the first corner
	 * computation, reused afterwards, and read by the search thread.
	 */
	private GeoNeedPoint needPoint;
	private Marker locationMark;
	
	private LocationMediator mapLocMediator;
	private NearbyMediator nearByMediator;
	private UserMediator userMediator;
	private SettingMediator settingMediator;
	private ImageManager asyncImageLoader;
	
	/**
	 * The delayed refresh most recently posted; it is removed before another is posted, on a
	 * manual refresh, on pause and before opening a profile, so at most one is pending.
	 */
	private Runnable lastRunnable;
	
	/**
	 * Set true when the map is recentred on the user or the centre leaves the searched box, and
	 * cleared by the search thread when a query ends; while true, each equal-zoom camera stop
	 * schedules a refresh.
	 */
	private boolean     isSearching = false;
	/**
	 * Markers of the current result, at the same positions as peapleList, so a list index found
	 * for an avatar URL selects its marker.
	 */
	private ArrayList<Marker> mItems = new ArrayList<Marker>();
	
	/**
	 * Zoom seen at the previous camera stop; a differing zoom only refreshes the saved centre and
	 * does not schedule a search.
	 */
	private float lastZoom = 14.0f;
	
	private float screenLat;	//屏幕中心的Lat
	private float screenLon;
	
	private final static float MAP_ZOOM = 14.0f;
	
	 /**
	  * Created with the activity on the main thread, so markers are only touched there; what 0
	  * carries the people list in obj, any other value is an error code shown as a toast, and the
	  * progress dialog is closed either way.
	  */
	 Handler GetNearByPeapleHandler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
        
            if (msg.what == 0) {
                updateGetNearByPeaple((List<NearbyPeaple>) msg.obj);
            } else {
                ToastUtil.showErrorToast(msg.what, GaodeMapActivity.this);
            }

            ProgressDialogHelper.dismiss();
        }
        
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gaodemap_activity);
		
		context = this;
		
		mMapView 	  = (MapView)findViewById(R.id.map);
		// The MapView must receive the activity's lifecycle calls; the same forwarding happens in
		// onResume, onPause, onDestroy and onSaveInstanceState.
		mMapView.onCreate(savedInstanceState);

		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		
		filterTextView 					 = (TextView)findViewById(R.id.filtermapTextView);
		backImageButton 				 = (ImageButton)findViewById(R.id.backImageButton);
		
		// Order matters: initValues sets the label on filterTextView, and startLocation needs
		// mAMap from initAmap to add the location marker and move the camera.
		initValues();
		initAmap();
		startLocation();
		//筛选
		mapPopuwindow = new MapFilterView(this, genderStatus);
		mapPopuwindow.setMapPopListener(this);
	}
	
	private void initAmap() {
		// Guarded so the map is configured only once; the two listeners registered here drive the
		// reload and profile paths.
		if(mAMap == null && mMapView != null) {
			mAMap = mMapView.getMap();
			mAMap.setMyLocationEnabled(true);
			mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
			
			UiSettings uiSettings = mAMap.getUiSettings();
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setRotateGesturesEnabled(false);
			uiSettings.setScaleControlsEnabled(false);
			uiSettings.setTiltGesturesEnabled(false);
			uiSettings.setZoomControlsEnabled(true);
			
			mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
			//设置地图移动监听
			mAMap.setOnCameraChangeListener(this);
			//设置点击监听
			mAMap.setOnMarkerClickListener(this);
		}
	}
	
	private void initValues() {
		
		nearByMediator 	   = (NearbyMediator)MediatorManager.getInstance().getMediator("NearByMediator");
		userMediator 	   = (UserMediator)mediatorManager.getMediator("UserMediator");
		mapLocMediator	   = (LocationMediator)MediatorManager.getInstance().getMediator("MapLocMediator");
		settingMediator    = (SettingMediator)MediatorManager.getInstance().getMediator("SettingMediator");
		
		// Filter defaults come from saved settings: gender 0 and status 3 when nothing is stored;
		// current and last values start equal.
		genderStatus=new GenderStatus();
		//性别
		int gender = settingMediator.getInt(PrefKeys.nearbyFilterGender, 0);
		//状态
		int status = settingMediator.getInt(PrefKeys.nearbyFilterStatus, 3);

		genderStatus.setGender(gender);
		genderStatus.setStatus(status);
		genderStatus.setLastGender(gender);
		genderStatus.setLastStatus(status);
		
		asyncImageLoader   = ImageManager.getInstance();
		
		// The default marker icon is the rounded default avatar rendered inside map_item_view; one
		// descriptor is shared by all markers until their avatars arrive, and it is recycled in
		// onDestroy.
		View avatarView = LayoutInflater.from(this).inflate(R.layout.map_item_view, null);
		
		Bitmap mBitmap     = DownloadImage.toCircleBitmap(this, BitmapUtil.decodeResource(context, R.drawable.avatar_default));
		ImageView mAvatar  = (ImageView)avatarView.findViewById(R.id.map_item_img);
		mAvatar.setImageBitmap(mBitmap);
		
		bitmapDescriptor   = BitmapDescriptorFactory.fromView(avatarView);
		updateCheck(genderStatus);
	}
	
	/***
	 * 点击刷新按钮
	 * @param v
	 */
	public void onRefreshButtonClick(View v) {
		
		// Cancels a delayed refresh still pending so this request is not followed by a duplicate
		// one.
		if (lastRunnable != null) {
			GetNearByPeapleHandler.removeCallbacks(lastRunnable);
		}

		// Box and centre are taken from the current camera, so the search area and the centre used
		// by the out-of-bounds check match what is on screen.
		getMapCornPoint();
		getCenterPoint();		//取得屏幕中心点
		startGetGetNearByPeaple();
	}
	
	/***
	 * 回到当前位置
	 * @param v
	 * 把地图放到当前位置
	 */
	public void onLocationButtonClick(View v) {
		
		startLocation();
	}
	
	/***
	 * 筛选
	 * @param v
	 */
	public void onMapFilterClick(View v) {
		filterTextView.setVisibility(View.GONE);
		backImageButton.setVisibility(View.GONE);
		mapPopuwindow.setCallBack(this);
		mapPopuwindow.showPopuWindow(titleLayout, -titleLayout.getHeight());
	}
	
	
	
	private void startGetGetNearByPeaple() {
		ProgressDialogHelper.show("Loading", this);
		// Computes the box on demand if no camera stop has produced one yet.
		if (needPoint == null) {
			getMapCornPoint();
		}
		
		// The thread holds the shared needPoint instance, not a copy, so it reads whatever bounds
		// that object has when run() calls the getters.
		GetNearByPeapleThread thread = new GetNearByPeapleThread(needPoint);
		thread.start();
	}
	
	public class GetNearByPeapleThread extends Thread {

		private GeoNeedPoint point;
		
		public GetNearByPeapleThread(GeoNeedPoint point) {
			this.point = point;
		}
		
        @Override
        public void run() {

            Message msg = new Message();
            
            try {
            	
            	// Arguments go in the order max latitude, max longitude, min latitude, min
            	// longitude, then the current user id and the filter's gender; the result list
            	// travels in msg.obj.
            	msg.obj = nearByMediator.searchPeaplesInArea(point.getMaxLatidute(), point.getMaxLongitude(), point.getMinLatitude(), point.getMinLongitude(), userMediator
                        .getCurrentUserId(),3,genderStatus.getGender());
            	
                msg.what = 0;
            } catch (MCException e) {
                e.printStackTrace();
                // On failure the exception code becomes msg.what, which the handler treats as an
                // error because it is not 0.
                msg.what = e.getCode();
            }
            // Cleared on success and failure alike, before the result is posted.
            isSearching = false;//表示查询结束，可以继续操作
            GetNearByPeapleHandler.sendMessage(msg);
        }
    }

	public void onClickBack(View v){
		finish();
	}
	

	/**
	 * Projects the four screen corners, with the origin at top-left, to map coordinates and folds
	 * them into the min/max box held by needPoint.
	 */
	private void getMapCornPoint() {
		//只需要知道屏幕四个角的坐标，从而算出经纬度的上下限即可
		//原点为左上角。
		
		LatLng leftUpPoint = getLatLngByPoint(0, 0);
		LatLng leftDownPoint = getLatLngByPoint(0, mMapView.getHeight());
		LatLng rightUpPoint = getLatLngByPoint(mMapView.getWidth(), 0);
		LatLng rightDownPoint = getLatLngByPoint(mMapView.getWidth(), mMapView.getHeight());
		
		if (needPoint == null) {
			needPoint = new GeoNeedPoint();
		}
		getUsedGeopoint(new LatLng[] {leftUpPoint, leftDownPoint, rightUpPoint, rightDownPoint});
	}

	/***
	 * 获得屏幕位置LatLng
	 * 
	 */
	private LatLng getLatLngByPoint(int x, int y) {
		
		// Returns null when the map has not been created.
		return mAMap != null ? mAMap.getProjection().fromScreenLocation(new Point(x, y)) : null;
	}
	
	//取得屏幕中心点的经纬度
	private void getCenterPoint() {
		// Uses the view's pixel midpoint; stored as floats so it compares directly with the float
		// box.
		LatLng centerPoint = getLatLngByPoint(mMapView.getWidth() / 2, mMapView.getHeight() / 2);

		screenLat = (float) centerPoint.latitude;
		
		screenLon = (float)centerPoint.longitude;
	}

	/**
	 * Sorting each axis puts its extremes at both ends: latitudes 30.02, 29.98, 30.02, 29.98 sort
	 * to 29.98, 29.98, 30.02, 30.02, giving min 29.98 and max 30.02; longitudes are handled the
	 * same way.
	 */
	private void getUsedGeopoint(LatLng[] points) {
		float[] lat = new float[points.length];
		float[] lon = new float[points.length];
		
		for (int i = 0; i < points.length; i++) {
			lat[i] = (float) points[i].latitude;
			lon[i] = (float) points[i].longitude;
		}
		
		Arrays.sort(lat);
		needPoint.setMinLatitude(lat[0]);
		needPoint.setMaxLatidute(lat[lat.length - 1]);
		
		Arrays.sort(lon);
		needPoint.setMinLongitude(lon[0]);
		needPoint.setMaxLongitude(lon[lon.length - 1]);
		
	}
	
	/***
	 * 更新地图上的位置点并加载头像
	 * 
	 * @param peaples
	 */
	private void updateGetNearByPeaple(List<NearbyPeaple> peaples) {
		
		peapleList = peaples;
		if (peapleList != null) {
			// Old markers are removed from the map before the list is cleared, otherwise they
			// would stay visible with no entry in mItems.
			if (mItems != null && mItems.size() > 0) {
				for(Marker marker : mItems) {
					marker.remove();
				}
			}
			mItems.clear();
			
			for (int i=0;i<peapleList.size();i++) {
				NearbyPeaple people = peapleList.get(i);
				
				// A null person ends the whole method: people after it get no marker, and no
				// avatar load is started for anyone.
				if (people == null) {
					return;
				}
				
				MarkerOptions markerOptions = new MarkerOptions();
				
				markerOptions.position(new LatLng(Double.valueOf(people.getLatitude()), Double.valueOf(people.getLongitude())));
				
				markerOptions.icon(bitmapDescriptor);
				
				Marker marker = mAMap.addMarker(markerOptions);

				// The list index is stored on the marker so onMarkerClick can find the person.
				marker.setObject(i);
				mItems.add(marker);
			}
			
			// The avatar field is rewritten to the full URL before loading, and imageLoaded
			// compares incoming URLs with this rewritten value.
			for (NearbyPeaple people : peapleList) {
				String avatarUrl = ImageUrlUtil.getAvatarUrl(people.getUid(), people.getAvatar(), ImageUrlUtil.AvatarSize.H_AVATAR);
				people.setAvatar(avatarUrl);
				
				asyncImageLoader.displayRounded(people.getAvatar(),mMapView);
			}
		}
	}
	
	/**
     * 开启定位功能
     * 
     */
    private void startLocation() {

        // Uses the mediator's last known location; when none is available only a toast is shown
        // and the camera stays put.
        LocationInfo locationInfo = mapLocMediator.getLocation();
        if(locationInfo != null) {
            
            // The coordinates are narrowed to float before building the LatLng, dropping some
            // precision.
            LatLng current = new LatLng((float)locationInfo.getLatitude(), (float)locationInfo.getLongitude());
            
            BitmapDescriptor bitmapDescriptor
                = BitmapDescriptorFactory.fromBitmap(BitmapUtil.decodeResource(context, R.drawable.map_location_icon));
            
            // The location marker is created once, centred on its point, and moved on later calls;
            // it carries no Integer object, so clicking it opens no profile.
            if(locationMark == null) {
                locationMark = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).
                        icon(bitmapDescriptor));    
            }
            
            locationMark.setPosition(current);
            
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(current,  GaodeMapActivity.MAP_ZOOM));
            mAMap.animateCamera(update);

            // Marks a search as pending and syncs lastZoom with the target, so when the animation
            // stops at zoom 14 the equal-zoom branch schedules a load.
            isSearching = true;
            lastZoom = GaodeMapActivity.MAP_ZOOM;
        } else {
            ToastUtil.showToast("定位失败", GaodeMapActivity.this);
        }
    }
    
    
	@Override
	protected void onResume() {
		super.onResume();
		if(mMapView != null) {
			mMapView.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(mMapView != null) {
			mMapView.onPause();
		}
		// Keeps a pending delayed refresh from firing while the activity is not shown; nothing
		// reposts it on resume.
		if (lastRunnable != null) {
			GetNearByPeapleHandler.removeCallbacks(lastRunnable);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mMapView != null) {
			mMapView.onDestroy();
		}
		// The shared default icon is released here and the field nulled.
		if(bitmapDescriptor != null) {
			bitmapDescriptor.recycle();
			bitmapDescriptor = null;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back first closes an open filter popup, restoring the title views and consuming the key;
		// otherwise the key goes to the superclass.
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mapPopuwindow.isPopuWindowShowing()) {
				onMapPopClosed(true);
				mapPopuwindow.dismissPopuWindow();
				return b;
			}
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
	
	
	@Override
	public void onCameraChange(CameraPosition arg0) {
		
	}
	
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		
		// The box is recomputed before the centre check, so the check asks whether the previous
		// centre still lies inside the newly visible area.
		getMapCornPoint();	//取得屏幕四个点的经纬度
		
		// A zoom change only records the new zoom and centre. Otherwise the saved centre is tested
		// against the new box: with latitudes 30.00 to 30.10 and a saved centre at 29.99, the
		// centre is outside, so a search is marked pending and the centre updated.
		if (lastZoom != cameraPosition.zoom) {
			//当zoom发生变化，需要取得中心点
			lastZoom = cameraPosition.zoom;
			
			getCenterPoint();	//取得屏幕中心点
		} else {
			
			//当屏幕中心超出原来取点的范围
			if (screenLat <= needPoint.getMinLatitude() || screenLat >= needPoint.getMaxLatidute() 
					|| screenLon <= needPoint.getMinLongitude() || screenLon >= needPoint.getMaxLongitude()) {
				isSearching = true;
				getCenterPoint();	//取得屏幕中心点
			}
			
			if (isSearching) {
				if (lastRunnable != null) {
					GetNearByPeapleHandler.removeCallbacks(lastRunnable);
				}
			
				lastRunnable = new UpdateDataRunnable();
				// Each qualifying camera stop replaces the pending runnable, so the refresh runs
				// only 2000 ms after the last stop.
				GetNearByPeapleHandler.postDelayed(lastRunnable, 2000);
			}
		}
	}
	
	@Override
	public void imageLoaded(Bitmap bitmap, String url) {
		Log.i(TAG, "image loaded and refresh map view!");
		if (peapleList == null) {
			return;
		}
		
		// Finds the first person whose avatar URL equals the loaded URL, ignoring case; no match
		// or a null bitmap leaves the markers unchanged.
		int index = -1;
		for (int i = 0; i < peapleList.size(); i++) {
			if (peapleList.get(i).getAvatar().equalsIgnoreCase(url)) {
				index = i;
				break;
			}
		}
		
		if (index > -1) {
			// The size check covers a list longer than mItems, which happens when marker creation
			// stopped at a null entry.
			if (bitmap == null || mItems.size() <= index) {
				return;
			}
			
			Marker mker = mItems.get(index);
			if (mker != null) {
				
				View avatarView = LayoutInflater.from(this).inflate(R.layout.map_item_view, null);
				ImageView mAvatar  = (ImageView)avatarView.findViewById(R.id.map_item_img);
				
				mAvatar.setImageBitmap(bitmap);
				// A fresh view is inflated for each image so every marker gets its own icon
				// descriptor.
				mker.setIcon(BitmapDescriptorFactory.fromView(avatarView));
			}
			
		}
	}
	
	private void startPesonDetailActivity(int position) {
		if (lastRunnable != null) {
			GetNearByPeapleHandler.removeCallbacks(lastRunnable);
		}

		String toUid = peapleList.get(position).getUid();
		Intent intent = new Intent(this.context, PersonageProfileActivity.class);
		intent.putExtra("o_uid",toUid);
		context.startActivity(intent);
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only people markers carry an Integer index.
		if (marker.getObject() instanceof Integer) {
			startPesonDetailActivity((Integer)marker.getObject());
		}
		
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}
	
	/***
	 * 选择不同的条件更新 
	 *@param  newGS
	 *@return void 
	 */
	private void updateCheck(GenderStatus newGS){
		
		// Gender 0 labels the filter for women, 1 for men and 2 with no qualifier; any other value
		// leaves the text unchanged.
		if(newGS.getGender() == 0)
		{
			filterTextView.setText("筛选(女)");
		}else if(newGS.getGender() == 1)
		{
			filterTextView.setText("筛选(男)");
		}else if(newGS.getGender() == 2){
			filterTextView.setText("筛选");
		}
	}
	/**
	 * 返回的回调方法
	 */
	@Override
	public void filterCallback(GenderStatus newGS) {
		// The new object is stored even when nothing changed; settings are written and a search
		// started only when gender or status changed.
		genderStatus=newGS;
		
			if (newGS!=null) {
				
				//性别
				boolean  genderB = newGS.isGenderChange();
				//状态
				boolean  statusB = newGS.isStatusChange();
				
				if (genderB || statusB) {
					
					// Values are saved as strings, while initValues reads them back with getInt.
					settingMediator.updateSetting(PrefKeys.nearbyFilterGender,String.valueOf(newGS.getGender()));
					settingMediator.updateSetting(PrefKeys.nearbyFilterStatus,String.valueOf(newGS.getStatus()));
					onRefreshButtonClick(null);
					updateCheck(newGS);
					//通知更新界面
					Intent intent = new Intent("change_status");
					// An app-wide "change_status" broadcast tells other screens the filter
					// changed.
					MainApplication.getInstance().sendBroadcast(intent);
				}
			}
	}

	/**
	 * 取消后的操作，为刷新按钮恢复原状
	 * 是否显示标题与返回
	 */
	@Override
	public void onMapPopClosed(boolean b) {
		// Only true restores the filter text and back button that onMapFilterClick hid.
		if (b) {
			filterTextView.setVisibility(View.VISIBLE);
			backImageButton.setVisibility(View.VISIBLE);
		}
	}
	
	/***
	 * 搜索点
	 */
	class GeoNeedPoint {
		
		//最大的纬度(北纬)
		private float maxLatidute;
		//最大的经度(东经)
		private float maxLongitude;
		
		//最小的维度
		private float minLatitude;
		//最小的经度
		private float minLongitude;
		
		public float getMaxLatidute() {
			return maxLatidute;
		}
		public void setMaxLatidute(float maxLatidute) {
			this.maxLatidute = maxLatidute;
		}
		public float getMaxLongitude() {
			return maxLongitude;
		}
		public void setMaxLongitude(float maxLongitude) {
			this.maxLongitude = maxLongitude;
		}
		public float getMinLatitude() {
			return minLatitude;
		}
		public void setMinLatitude(float minLatitude) {
			this.minLatitude = minLatitude;
		}
		public float getMinLongitude() {
			return minLongitude;
		}
		public void setMinLongitude(float minLongitude) {
			this.minLongitude = minLongitude;
		}
	}
	
	/**
	 * Posted with a delay by onCameraChangeFinish; running it performs the same steps as the
	 * refresh button.
	 */
	private class UpdateDataRunnable implements Runnable {

		@Override
		public void run() {
			onRefreshButtonClick(null);
		}
	}
}
