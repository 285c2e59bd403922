/*
 * Shows a pull-to-refresh, paged list of nearby people under a rotating banner, filtered by a
 * gender/status choice saved in settings. onCreate wires the mediators, restores the saved filter,
 * shows any locally listed people (or a progress dialog) and starts a refresh. onRefresh and
 * onLoadMore set refreshType and begin, then submit GetNearByPeapleThread to the application
 * executor. That thread uploads the user's location when the user is not a visitor, fetches one
 * page and posts it to GetNearByPeapleHandler on the main thread, where updateGetNearByPeaple
 * replaces or extends peapleList, using peopleSet to drop repeated uids. Banner data is fetched
 * off the main thread in onResume and posted to mHandler, while filter changes, a STATUS_CHANGE
 * broadcast and GPS or location callbacks all lead back to startRefresh on the list.
 */
package com.belrevex.moca.view.nearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.location.AmapLocationService;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.NearbyMediator;
import com.belrevex.moca.mediator.NetStateMediator;
import com.belrevex.moca.mediator.SettingMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.BannerInfo;
import com.belrevex.moca.model.GenderStatus;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.model.nearby.NearbyPeaple;
import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.netstate.NetStateListener;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.GpsUtil;
import com.belrevex.moca.view.base.NoRunwayAbstractActivity;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.filter.BaseFilterView;
import com.belrevex.moca.view.filter.NearbyFilterView;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.xlistview.ExtendedListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 附近页面
 */
public class LocationActivity extends NoRunwayAbstractActivity implements
		View.OnClickListener, AmapLocationService.LocationCallback, NetStateListener,
		BaseFilterView.PopuWindowCallBack<GenderStatus>, NearbyFilterView.onMapView,
		ExtendedListView.IXListViewListener {

	private final String TAG = "LocationActivity";
	/**
	 * Broadcast action handled by MyBroadCastReceiver: the saved filter is reloaded from settings
	 * and the list refreshed.
	 */
	public static final String STATUS_CHANGE = "change_status";

	private ExtendedListView personListview;
	private List<NearbyPeaple> peapleList;
	private NearbyFilterView filterPopupView;
	private NearbyMediator nearByMediator;
	private SettingMediator settingMediator;
	private LocationMediator mapLocMediator;
	private UserMediator userMediator;
	private Context context = this;
	private TextView mapText;
	private TextView gpsCloseTextView;

	private RelativeLayout bannerLayout;
	private RelativeLayout titleLayout;
	private TextView networkpoorTextView;

	public ViewPager bannerViewPager;
	private MyBroadCastReceiver broadCastReceiver;

	private LinearLayout bannerPointParent;
	public ImageHandler imageHandler;
	private NetStateMediator netStateMediator;
	private TextView titleTextView;
	private TextView filterTextView;

	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;

	/**
	 * Tells updateGetNearByPeaple and the error branch of GetNearByPeapleHandler whether the
	 * pending result replaces the list (REFRESH) or is appended to it (LOADMORE).
	 */
	private int refreshType = REFRESH;

	/**
	 * Offset of the requested page: reset to 0 by onRefresh and raised by pageCapacity in
	 * onLoadMore. A failed load-more takes it back, e.g. 20 returns to 0.
	 */
	private int begin;
	/**
	 * Comma-joined uid list, seeded with the user's own id by onRefresh and rebuilt by
	 * getExcludeId before each load-more.
	 */
	private StringBuffer excludeuid = null;
	private static final int pageCapacity = 20;

	private NearByPeapleListAdapter nearByPeapleAdapter;
	/**
	 * Set by onRefresh and cleared by updateGetNearByPeaple. While true, onLoadMore stops at once
	 * and setSpecialEffect starts no second refresh.
	 */
	public boolean isRefesh = false;
	private GenderStatus genderStatus;

	private LocationManager locationManager;

	/**
	 * Uids already in peapleList: rebuilt by initPeopleSet on refresh and grown by removeCommData
	 * on load-more, so a uid that comes back in a later page is shown once.
	 */
	private Set<String> peopleSet = new HashSet<String>();

	/**
	 * Orders people by distance, nearer first.
	 */
	private Comparator<NearbyPeaple> compartor = new Comparator<NearbyPeaple>() {
		@Override
		public int compare(NearbyPeaple o1, NearbyPeaple o2) {
			return (o1.getDistance() - o2.getDistance() > 0 ? 1 : -1);
		}
	};

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		// initValues needs both settingMediator and the title/filter views, so it runs after
		// initMediator and initView. initNearbyList reads the genderStatus it builds, and the
		// popup is created afterwards so it receives the restored filter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_activity);

		initMediator();
		initView();
		initValues();
		initNearbyList();
		netStateMediator.addListener(this);
		filterPopupView = new NearbyFilterView(this, genderStatus);
		filterPopupView.setMapViewListener(this);
		registerBroadReceiver();
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	};

	private void initMediator() {
		nearByMediator = (NearbyMediator) MediatorManager.getInstance()
				.getMediator("NearByMediator");
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		settingMediator = (SettingMediator) mediatorManager
				.getMediator("SettingMediator");
		mapLocMediator = (LocationMediator) MediatorManager.getInstance()
				.getMediator("MapLocMediator");
		netStateMediator = (NetStateMediator) MediatorManager.getInstance()
				.getMediator("NetStateMediator");
	}

	public void setSpecialEffect() {
		// A first tap scrolls back to the top. A tap while already at the top starts a refresh,
		// but only when none is running and GPS is on.
		if(personListview!=null){
			if (personListview.getFirstVisiblePosition() != 0) {
				personListview.setSelection(0);
			} else if (!isRefesh && GpsUtil.isGpsOpen(context)) {
				personListview.startRefresh(true);
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so updateBanner, posted here
	 * from BannerThread, runs on the UI thread; what 0 means banner data.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case 0:   // 更新banner
					updateBanner((ArrayList<BannerInfo>) msg.obj);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * 更新广告栏
	 */
	private void updateBanner(ArrayList<BannerInfo> bannerInfos) {
		// No banner data, e.g. a failed fetch that left obj null, hides the whole banner area.
		if(bannerInfos == null || bannerInfos.size() == 0) {
			bannerLayout.setVisibility(View.GONE);
			return;
		}else{
			bannerLayout.setVisibility(View.VISIBLE);
		}

		// onResume reloads the banner each time, so old indicator dots are cleared before new ones
		// are added.
		if (bannerPointParent != null)
			bannerPointParent.removeAllViews();

		BannerViewPagerAdapter bannerViewPagerAdapter = new BannerViewPagerAdapter(
				bannerInfos, LocationActivity.this);
		for (int i = 0; i < bannerInfos.size(); i++) {
			LogUtil.debug(TAG, bannerInfos.get(i).getImageUrl());
		}
		bannerViewPager.setAdapter(bannerViewPagerAdapter);
		// Dots and automatic paging are set up only for two or more banners. Dot 0 starts focused
		// to match the first page.
		if (bannerInfos.size()>1) {
			bannerPointParent.setVisibility(View.VISIBLE);
			ImageView[] imageTips = new ImageView[bannerInfos.size()];
			for (int i = 0; i < bannerInfos.size(); i++) {
				imageTips[i] = new ImageView(LocationActivity.this);
				if (i == 0) {
					imageTips[i].setImageResource(R.drawable.chat_page_focused);
				} else {
					imageTips[i].setImageResource(R.drawable.chat_page_unfocused);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				params.leftMargin = 5;
				params.rightMargin = 5;
				bannerPointParent.addView(imageTips[i], params);
			}

			bannerViewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int arg0) {
							// Highlights the dot of the selected page, e.g. with three banners and
							// page 2 selected, only imageTips[2] shows the focused drawable, then
							// reports the page to imageHandler.
							for (int j = 0; j < imageTips.length; j++) {
								if (j == arg0) {
									imageTips[j]
											.setImageResource(R.drawable.chat_page_focused);
								} else {
									imageTips[j]
											.setImageResource(R.drawable.chat_page_unfocused);
								}
							}
							imageHandler.sendMessage(imageHandler
									.obtainMessage(ImageHandler.MSG_PAGE_CHANGED,
											arg0, 0));
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
							switch (arg0) {
								case ViewPager.SCROLL_STATE_IDLE:
									// MSG_UPDATE_IMAGE is queued MSG_DELAY after scrolling settles,
									// and MSG_KEEP_SILENT is sent as soon as the user drags.
									imageHandler
											.sendEmptyMessageDelayed(
													ImageHandler.MSG_UPDATE_IMAGE,
													ImageHandler.MSG_DELAY);
									break;

								case ViewPager.SCROLL_STATE_DRAGGING:
									imageHandler
											.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
									break;

								default:
									break;
							}
						}
					});
			// Queues the first automatic page change MSG_DELAY after the adapter is set.
			imageHandler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,
					ImageHandler.MSG_DELAY);
		}else{
			bannerPointParent.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When consumeLoginFlag returns true, the filter and list are rebuilt exactly as in
		// onCreate.
		if (userMediator.consumeLoginFlag()) {
			initValues();
			initNearbyList();
		}
		// The banner is reloaded on every resume, on an executor thread because fetchBannerInfos
		// may go to the network.
		MainApplication.getExecutor().submit(new BannerThread());
	}

	private class BannerThread implements Runnable {

		@Override
		public void run() {
			// A user with no cached banners fetches by uid, cached banners are reused, and with no
			// current user the fetch uses uid "0". A new Message has what 0, so even after an
			// MCException a message with null obj is sent and updateBanner hides the banner.
			User currentUser = userMediator.getCurrentUser();
			Message message = new Message();
			if(currentUser != null) {
				String uid = currentUser.getUid();
				if(currentUser.getBannerInfos() == null){
					try {
						message.obj = userMediator.fetchBannerInfos(uid);
					} catch (MCException e) {
						e.printStackTrace();
					}
					message.what = 0;
				}else{
					message.obj = currentUser.getBannerInfos();  // 本地获取
					message.what = 0;
				}
			}else{
				try {
					message.obj = userMediator.fetchBannerInfos("0");
					message.what = 0;
				} catch (MCException e) {
					e.printStackTrace();
				}
			}
			mHandler.sendMessage(message);
		}
	}



	@Override
	protected void onDestroy() {
		// Undoes the registrations from onCreate. removeListener on mapLocMediator also covers the
		// registration that GetNearByPeapleThread makes when no location is known yet.
		super.onDestroy();
		netStateMediator.removeListener(this);
		mapLocMediator.removeListener(this);
		unRegisterBroadReceiver();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key press while the filter popup is open restores the map and filter labels and
		// closes the popup, consuming the event instead of passing it to the activity. Only non-UP
		// actions trigger this.
		boolean pressKey = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP
				&& filterPopupView.isPopuWindowShowing()) {
			mapView(true);
			filterPopupView.dismissPopuWindow();
		} else {
			pressKey = super.dispatchKeyEvent(event);
		}
		return pressKey;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		bannerViewPager = (ViewPager) findViewById(R.id.banner_viewPager);
		bannerPointParent = (LinearLayout) findViewById(R.id.banner_point);
		bannerLayout = (RelativeLayout) findViewById(R.id.layout_banner);

		networkpoorTextView = (TextView) findViewById(R.id.text_network_poor);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		personListview = (ExtendedListView) findViewById(R.id.personListview);
		// Image loading is paused while the list scrolls and while it flings (both flags true).
		personListview.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		filterTextView = (TextView) findViewById(R.id.filterTextView);

		gpsCloseTextView = (TextView) findViewById(R.id.text_gps_bar);
		// Initial state of the GPS bar; onGpsChanged keeps it current afterwards.
		if (!GpsUtil.isGpsOpen(context)) {
			gpsCloseTextView.setVisibility(View.VISIBLE);
		} else {
			gpsCloseTextView.setVisibility(View.GONE);
		}
		
		gpsCloseTextView.setOnClickListener(this);
		networkpoorTextView.setOnClickListener(this);

		mapText = (TextView) findViewById(R.id.map_text);
		
		personListview.setXListViewListener(this);
		personListview.setPullRefreshEnable(true);
		personListview.setPullLoadEnable(true);
		
		titleTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				personListview.setSelection(0);
			}
		});
		
		
		personListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Item positions are shifted by one: position 0 opens nothing, and position p
				// opens peapleList[p-1]. Positions at or past peapleList.size()+1 are ignored.
				if(position-1<peapleList.size()&&position>0){
					NearbyPeaple peaple = peapleList.get(position-1);
					Intent intent  = new Intent(LocationActivity.this,PersonageProfileActivity.class);
					intent.putExtra("o_uid", peaple.getUid());
					startActivity(intent);
				}
			}
			
		});
	}

	private void initValues() {
		// A fresh GenderStatus is built from settings each time, discarding any filter object
		// adopted earlier from the popup.
		genderStatus = new GenderStatus();
		initGenderStatus();
		updateTitle(genderStatus);
		updateCheck(genderStatus);
	}

	private void initGenderStatus() {
		// Without saved values, gender defaults to 0 and status to 3, which updateCheck and
		// updateTitle show as "筛选(女)" and "刚刚". The last values are set equal to the current ones.
		int gender = settingMediator.getInt(
				PrefKeys.nearbyFilterGender,
				0);
		int status = settingMediator.getInt(
				PrefKeys.nearbyFilterStatus, 3);
		genderStatus.setGender(gender);
		genderStatus.setStatus(status);
		genderStatus.setLastGender(gender);
		genderStatus.setLastStatus(status);
	}
	

	/**
	 * People listed by nearByMediator for this user and gender are shown at once. With none, a
	 * progress dialog stays up until GetNearByPeapleHandler dismisses it. A refresh is then
	 * started in both cases.
	 */
	private void initNearbyList() {
		List<NearbyPeaple> peaples = null;
		try {
			int gender = genderStatus.getGender();
			peaples = nearByMediator.listPeaples(
					userMediator.getCurrentUserId(), gender);
		} catch (MCException e) {
			e.printStackTrace();
		}
		if (peaples != null && peaples.size() > 0) {
			updateGetNearByPeaple(peaples);
		} else {
			ProgressDialogHelper.show("加载中...",this);
		}
		personListview.startRefresh(true);
	}


	public void onFilterClick(View view) {
		// Both labels stay hidden while the popup is open; mapView(true) shows them again.
		mapText.setVisibility(View.GONE);
		filterTextView.setVisibility(View.GONE);
		filterPopupView.setCallBack(this);
		// The popup is anchored to the title bar with a vertical offset of minus its height.
		filterPopupView.showPopuWindow(titleLayout,
				-(titleLayout.getHeight()));
	}

	public void onMapButtonClick(View view) {

	}

	public void onMapClick(View view) {
		// The map screen opens only with GPS on; otherwise the GPS tips dialog is shown.
		if (!GpsUtil.isGpsOpen(context)) {
			MyTipsDialog.showGpsTipsDialog(context);
		} else {
			startActivity(new Intent(this, GaodeMapActivity.class));
		}
	}

	public void onClickCloseBanner(View view) {
		bannerLayout.setVisibility(View.GONE);
	}

	public class GetNearByPeapleThread extends Thread {
		@Override
		public void run() {
			android.os.Message message = GetNearByPeapleHandler.obtainMessage();
			LocationInfo location = mapLocMediator.getLocation();
			try {
				// The location is uploaded before searching, and visitors skip it. The position
				// text is the province followed by the city with no separator, and a null part is
				// left out.
				if (!userMediator.isVisitor() && location != null) {
					StringBuffer position = new StringBuffer();
					if (location.getProvince() != null) {
						position.append(location.getProvince());
					}
					if (location.getCity() != null) {
						position.append(location.getCity());
					}
					userMediator.updateLocation(location.getLatitude(),
							location.getLongitude(), position.toString(),
							location.getCityCode());
				}
				// Without a location, the activity registers for location callbacks and still
				// posts what 0 with a null obj. The handler then keeps the current list and stops
				// the indicator, and onLocationGetCallBack restarts the refresh later.
				if (location != null) {
					LogUtil.debug(TAG, "begin:" + begin);
					LogUtil.debug(TAG, "exculid:" + excludeuid.toString());
					LogUtil.debug(TAG, "set:" + peopleSet);
					message.obj = nearByMediator.searchPeaples(userMediator.getCurrentUserId(), location.getLatitude(),
							location.getLongitude(), genderStatus.getGender(), begin, pageCapacity);
				} else {
					LogUtil.error(TAG, "location is NULL");
					mapLocMediator.registerListener(LocationActivity.this);
				}
				message.what = 0;
			} catch (MCException e) {
				// The exception code becomes what, which sends the handler into its error branch.
				message.what = e.getCode();
				e.printStackTrace();
			}
			GetNearByPeapleHandler.sendMessage(message);
		}
	}

	Handler GetNearByPeapleHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// On error the handler shows a toast, rolls back begin for a load-more, and falls back
			// to the locally listed people. In LOADMORE mode that fallback is merged through
			// removeCommData, so only uids not yet shown are added.
			if (msg.what == 0) {
				List<NearbyPeaple> peaples = (List<NearbyPeaple>) msg.obj;
				updateGetNearByPeaple(peaples);
			} else {
				ToastUtil.showErrorToast(msg.what, LocationActivity.this);
				if (refreshType == LOADMORE) {
					begin -= pageCapacity;
				}
				List<NearbyPeaple> peaples = null;
				try {
					int gender = genderStatus.getGender();
					peaples = nearByMediator.listPeaples(
							userMediator.getCurrentUserId(), gender);
				} catch (MCException e) {
					e.printStackTrace();
				}
				if (peaples != null && peaples.size() > 0) {
					updateGetNearByPeaple(peaples);
				}
			}
			// Runs in every branch, closing the dialog opened by initNearbyList.
			ProgressDialogHelper.dismiss();
		}
	};

	private void startGetGetNearByPeaple() {
		GetNearByPeapleThread GetNearByPeapleThread = new GetNearByPeapleThread();
		MainApplication.getExecutor().submit(GetNearByPeapleThread);
	}

	/**
	 * Appends only uids not yet in peopleSet. With A and B shown, a page of B and C adds only C; a
	 * null or empty page changes nothing.
	 */
	private void removeCommData(List<NearbyPeaple> peaples) {
		if (peaples == null || peaples.size() == 0) {
			return;
		}
		if (peapleList == null) {
			peapleList = new ArrayList<NearbyPeaple>();
		}
		for (NearbyPeaple peaple : peaples) {
			if (peopleSet.add(peaple.getUid())) {
				peapleList.add(peaple);
			}
		}
	}

	/**
	 * Registered at runtime in onCreate; it must be paired with unRegisterBroadReceiver in
	 * onDestroy.
	 */
	private void registerBroadReceiver() {
		broadCastReceiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(STATUS_CHANGE);
		registerReceiver(broadCastReceiver, filter);
	}

	private void unRegisterBroadReceiver() {

		unregisterReceiver(broadCastReceiver);
	}

	private void updateGetNearByPeaple(final List<NearbyPeaple> peaples) {
		isRefesh = false;
		// On REFRESH, a non-null page replaces the list and rebuilds peopleSet, while null keeps
		// the previous list. A new adapter is set either way, and pull refresh, turned off in
		// onRefresh, is turned back on.
		if (refreshType == REFRESH) {
			
			if(peaples!=null){
				peapleList = peaples;
				initPeopleSet(peaples);
			}
			if (peapleList != null) {
				nearByPeapleAdapter = new NearByPeapleListAdapter(
						LocationActivity.this, peapleList, personListview);
				personListview.setAdapter(nearByPeapleAdapter);
			} else {
				personListview.setAdapter(null);
			}
			personListview.stopRefresh();
			personListview.setPullRefreshEnable(true);
		} else if (refreshType == LOADMORE) {
			// On LOADMORE, the page is merged into the existing list and the adapter from the last
			// refresh is notified. Load-more, turned off in onLoadMore, is turned back on.
			if (peapleList != null&&peaples!=null) {
				removeCommData(peaples);
				nearByPeapleAdapter.notifyDataSetChanged();
			}
			personListview.stopLoadMore();
			personListview.setPullLoadEnable(true);
		}
	}
	
	

	private void initPeopleSet(List<NearbyPeaple> peaples) {
		if(peaples==null||peaples.size()==0){
			return;
		}
		// The set is only rebuilt from a non-empty page.
		peopleSet.clear();
		for (NearbyPeaple peaple : peaples) {
			peopleSet.add(peaple.getUid());
		}
	}

	/**
	 * 更新标题栏
	 */
	private void updateTitle(GenderStatus        genderStatus) {
		// Status 3 shows "刚刚" and 4 shows "最近"; any other value leaves the title unchanged.
		if (genderStatus.getStatus() == 3) {
			titleTextView.setText("刚刚");
		} else if (genderStatus.getStatus() == 4) {
			titleTextView.setText("最近");
		}

	}
	
	
	private void updateCheck(GenderStatus        genderStatus) {
		// Gender 0 labels the filter female, 1 male and 2 plain; other values leave the label
		// unchanged.
		if (genderStatus.getGender() == 0) {
			filterTextView.setText("筛选(女)");
		} else if (genderStatus.getGender() == 1) {
			filterTextView.setText("筛选(男)");
		} else if (genderStatus.getGender() == 2) {
			filterTextView.setText("筛选");
		}
	}

	@Override
	public void onLocationGetCallBack(boolean isSuccess,
			LocationInfo location) {
		// Only a successful fix restarts the refresh, and the listener is removed so it fires
		// once.
		if (isSuccess) {
			personListview.startRefresh(true);
			mapLocMediator.removeListener(this);
		}
	}

	@Override
	public void onRefresh() {
		// With GPS off, the refresh is cancelled and the GPS tips dialog is shown.
		if (!GpsUtil.isGpsOpen(context)) {
			ProgressDialogHelper.dismiss();
			personListview.stopRefresh();
			MyTipsDialog.showGpsTipsDialog(context);
		} else {
			isRefesh = true;
			refreshType = REFRESH;
			// A refresh always starts from offset 0. The indicator shows the mediator's last fetch
			// time for this user and gender, and pull refresh stays off until the result arrives.
			begin = 0;
			excludeuid = new StringBuffer(userMediator.getCurrentUserId());
			Date date = nearByMediator.getLastTime(
					userMediator.getCurrentUserId(),
					genderStatus.getGender());
			
			personListview.setRefreshTime(DateUtil.formatDate(date));
			
			personListview.setPullRefreshEnable(false);
			startGetGetNearByPeaple();
		}
	}

	@Override
	public void onLoadMore() {
		if (!GpsUtil.isGpsOpen(context)) {
			ProgressDialogHelper.dismiss();
			personListview.stopLoadMore();
			MyTipsDialog.showGpsTipsDialog(context);
		} else if (isRefesh) {
			personListview.stopLoadMore();
		} else {
			refreshType = LOADMORE;
			// Moves to the next page, e.g. begin 20 becomes 40.
			begin += pageCapacity;
			getExcludeId();
			personListview.setPullLoadEnable(false);
			startGetGetNearByPeaple();
		}
	}

	/**
	 * 生成排除的用户id列表，最多取最后40个
	 */
	private void getExcludeId() {
		// With no list, visitors get an empty string and others their own uid.
		if (peapleList == null) {
			if(userMediator.isVisitor()){
				excludeuid = new StringBuffer("");
			}else{
				excludeuid = new StringBuffer(userMediator.getCurrentUserId());
			}
		} else if (peapleList.size() <= 40) {
			excludeuid = new StringBuffer();
			for (int i = 0; i < peapleList.size(); i++) {
				excludeuid.append(peapleList.get(i).getUid());
				if (i != peapleList.size() - 1) {
					excludeuid.append(",");
				}
			}
		} else {
			excludeuid = new StringBuffer();
			for (int i = 0; i < 40; i++) {
				excludeuid.append(peapleList.get(peapleList.size() - i - 1)
						.getUid());
				if (i != 39) {
					excludeuid.append(",");
				}
			}

		}
	}

	@Override
	public void onConectionChanged(boolean isAvailable) {
		// Shows the poor-network bar while the connection is down and hides it when it returns.
		if (isAvailable) {
			networkpoorTextView.setVisibility(View.GONE);
		} else {
			networkpoorTextView.setVisibility(View.VISIBLE);
		}
		LogUtil.error(TAG, "onConectionChanged : " + isAvailable);
	}

	@Override
	public void filterCallback(GenderStatus genderStatus) {
		// With GPS off, the new filter is not adopted. Otherwise the popup's object always
		// replaces genderStatus, but a refresh happens only if gender or status changed.
		if (!GpsUtil.isGpsOpen(context)) {
			ProgressDialogHelper.dismiss();
			MyTipsDialog.showGpsTipsDialog(context);
		} else {
			this.genderStatus = genderStatus;
			if (genderStatus.isGenderChange() || genderStatus.isStatusChange()) {
				refresh(genderStatus);
			}
		}
	}

	private void refresh(GenderStatus genderStatus) {
		// Both values are saved as strings and read back as ints in initGenderStatus.
		settingMediator.updateSetting(
				PrefKeys.nearbyFilterGender,
				String.valueOf(genderStatus.getGender()));
		settingMediator.updateSetting(
				PrefKeys.nearbyFilterStatus,
				String.valueOf(genderStatus.getStatus()));
		personListview.startRefresh(true);
		updateTitle(genderStatus);
		updateCheck(genderStatus);
	}

	@Override
	public void mapView(boolean show) {
		// Only show=true acts. The labels are hidden in onFilterClick.
		if (show) {
			mapText.setVisibility(View.VISIBLE);
			filterTextView.setVisibility(View.VISIBLE);
		}
	}

	private class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the saved filter into the current genderStatus, pushes it to the popup and
			// refreshes, without checking GPS.
			if (intent.getAction().equals(STATUS_CHANGE)) {
				initGenderStatus();
				filterPopupView.setData(genderStatus);
				refresh(genderStatus);
			}
		}
	}

	@Override
	public void onGpsChanged(boolean isAvailable) {
		// With GPS off, both pull gestures are disabled. When it returns, they are enabled again
		// and a refresh starts.
		if(!isAvailable){
			gpsCloseTextView.setVisibility(View.VISIBLE);
			personListview.setPullLoadEnable(false);
			personListview.setPullRefreshEnable(false);
		}else{
			gpsCloseTextView.setVisibility(View.GONE);
			personListview.setPullLoadEnable(true);
			personListview.setPullRefreshEnable(true);
			personListview.startRefresh(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Both the network bar and the GPS bar open the system location source settings.
		switch (v.getId()) {
		case R.id.text_network_poor:
			Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			context.startActivity(intent);
			break;
		case R.id.text_gps_bar:
			Intent intent2 = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			context.startActivity(intent2);
			break;
		default:
			break;
		}
	}

}
