/*
 * Shows users near the current location in a pull-to-refresh list with a rank banner header, and
 * loads each page on a worker thread. On the first view creation it reads the gender filters from
 * settings and shows the mediator's stored list; only if that is missing does it start
 * GetNearByPeapleThread. That thread reads the location, reports it for non-visitors, runs the
 * search and posts the result to GetNearByPeapleHandler. Pull-down resets the paging state (begin,
 * lastDistance) and replaces dataList; pull-up advances begin by pageCount, remembers the last
 * row's distance and appends. With no location yet, the fragment registers as a location listener
 * and fetches again once a fix succeeds.
 */
package com.belrevex.moca.view.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.location.AmapLocationService;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.NearbyMediator;
import com.belrevex.moca.mediator.SettingMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.model.nearby.NearbyUser;
import com.belrevex.moca.model.nearby.NearbyUserList;
import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.model.rank.RankHeadInfo;
import com.belrevex.moca.netstate.NetStateListener;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.util.GpsUtil;
import com.belrevex.moca.util.ItemCache;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.widget.RankHeadViewPager;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 附近
 */
public class NearbyFragment extends Fragment implements View.OnClickListener,
		AmapLocationService.LocationCallback, NetStateListener, PullToRefreshBase.OnRefreshListener<ListView> {
	public static final String TAG = "NearbyFragment";
	/**
	 * Created lazily by getInstance and reused afterwards; the shown code never clears it.
	 */
	private static NearbyFragment instance = null;
	private PullToRefreshListView nearbyListView;
	private NearbyListAdapter nearbyListAdapter;
	private Activity activity;
	private SettingMediator settingMediator;
	private UserMediator userMediator;
	private NearbyMediator nearByMediator;
	private TextView networkpoorTextView;
	private LocationMediator mapLocMediator;
	/**
	 * Root view kept across onCreateView calls, so a re-attached fragment returns the same
	 * inflated tree with its list state.
	 */
	private View view = null;
	/**
	 * Gender filter from settings. The search sends gender + 1, so the stored default 0 goes out
	 * as 1, while the stored-list lookup uses the raw value.
	 */
	private int gender = -1;
	/**
	 * Distance string of the last shown row, sent with load-more requests; null on a fresh
	 * refresh.
	 */
	private String lastDistance = null;
	/**
	 * Set after the first initView, so later onViewCreated calls on the cached view skip
	 * re-initialising listeners and data.
	 */
	private boolean isFirst;
	private int gender_video;
	private int pageCount = 20;
	private int refreshType = 1;

	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;

	private List<NearbyUser> dataList;

	/**
	 * Row offset of the requested page: 0 on refresh, advanced by pageCount on each load-more and
	 * stepped back after a failed load-more, e.g. 0 → 20 → back to 0.
	 */
	private int begin;
	RankHeadViewPager mRankViewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.find_nearby_fragment, null);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (!isFirst) {
			initView(view);
			isFirst = true;
		}
	}

	/**
	 * Closes both loading indicators: the progress dialog from the first load and the pull header
	 * of the view that last fired onRefresh. mRefreshedView stays null until the first pull.
	 */
	protected void cleanLoading() {
		ProgressDialogHelper.dismiss();
		if (mRefreshedView != null) {
			mRefreshedView.onRefreshComplete();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Public entry for reloading page one. It resets paging like a pull-down, then goes through
	 * initSexCheckText, so the stored list is preferred before any network call.
	 */
	public void reFreshData() {
		refreshType = REFRESH;
		begin = 0;
		lastDistance = null;
		initSexCheckText();
	}

	private void initView(View view) {
		initMediator();

		nearbyListView = (PullToRefreshListView) view
				.findViewById(R.id.list_find_nearby);

		nearbyListView.setLoadingDrawable(activity.getResources().getDrawable(R.drawable.refresh_arrow));
		mRankViewPager = new RankHeadViewPager(getActivity());
		showRankViewPager();
		nearbyListView.getRefreshableView().addHeaderView(mRankViewPager);
		nearbyListView
				.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions 0 and 1 are header rows and data starts at 2: position 2 maps to
				// dataList index 0, and a position past the last row is ignored.
				if (position - 2 < dataList.size() && position > 1) {
					if (userMediator.isVisitor()) {
						BehaviorStatistics.getInstance(activity).addRecord(
								1,
								EventNames.clickNearbyUserCell);
					}
					NearbyUser user = dataList.get(position - 2);
					Intent intent = new Intent(activity,
							PersonageProfileActivity.class);
					intent.putExtra("o_uid", user.getUid());
					startActivity(intent);
				}
			}
		});
		// 设置刷新监听
		nearbyListView.setOnRefreshListener(this);
		/** 设置操作模式，是 下拉刷新还是，上拉加载更多，这里我们要它能上下都滑动 */
		nearbyListView.setMode(PullToRefreshBase.Mode.BOTH);
		// This list is shared with every adapter that setAdapter builds, so it must exist before
		// initSexCheckText can deliver results.
		dataList = new ArrayList<NearbyUser>();
		initSexCheckText();
		
	}

	/**
	 * Builds two default banner entries. If the item cache holds either cached head entry, the
	 * defaults are replaced by only the cached ones (one or two) before the list goes to the
	 * banner.
	 */
	private void showRankViewPager() {

		RankHeadInfo info = new RankHeadInfo();
		info.setRank_front_three(18);
		info.setRank_tips(324);
		
		RankHeadInfo info2 = new RankHeadInfo();
		info2.setRank_front_three(RankHeadInfo.RANK_HEAD_LOCAL);
		info2.setRank_tips(RankHeadInfo.RANK_HEAD_WEALTH);
		
			ArrayList<RankHeadInfo> list = new  ArrayList<RankHeadInfo>();
		
			list.add(info);
			list.add(info2);
		
		HashMap<Integer, Object> headInfoCache = ItemCache.getInstance(getActivity()).getHeadInfoCache();
		if(headInfoCache!=null){
			
			RankHeadInfo cityCharmHeadInfo = (RankHeadInfo) headInfoCache.get(342);
			RankHeadInfo cityWealthHeadInfo = (RankHeadInfo) headInfoCache.get(39);
			if(cityCharmHeadInfo!=null||cityWealthHeadInfo!=null){
				list.clear();
			}
			if(cityCharmHeadInfo!=null) list.add(cityCharmHeadInfo);
			if(cityWealthHeadInfo!=null) list.add(cityWealthHeadInfo);
		}
		
		
		mRankViewPager.updateBanner(list);

	}

	/**
	 * Uses the mediator's stored list for the current gender. Only when that list is missing or
	 * empty, or its lookup throws, does it show the progress dialog and fetch from the network.
	 */
	private void initNearbyList() {
		NearbyUserList nearbyUserList = null;
		try {
			nearbyUserList = nearByMediator.getUserList(
					userMediator.getCurrentUserId(), gender);
		} catch (MCException e) {
			e.printStackTrace();
		}
		if (nearbyUserList != null && nearbyUserList.getList().size() > 0) {
			updateGetNearByPeaple(nearbyUserList);
		} else {
			ProgressDialogHelper.show(
					activity.getString(com.belrevex.moca.R.string.loading),
					activity);
			startGetNearByPeaple();
		}
	}

	private void startGetNearByPeaple() {
		GetNearByPeapleThread nearByPeapleThread = this.new GetNearByPeapleThread();
		nearByPeapleThread.start();
	}

	private void initSexCheckText() {
		// Both filters default to 0 when unset.
		gender = settingMediator.getInt(PrefKeys.NEARBY_GENDER, 0);
		gender_video = settingMediator.getInt(PrefKeys.NEARBY_GENDER_VIDEO, 0);
		initNearbyList();
	}

	private void initMediator() {
		settingMediator = (SettingMediator) MediatorManager.getInstance()
				.getMediator("SettingMediator");
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator(
				"UserMediator");
		nearByMediator = (NearbyMediator) MediatorManager.getInstance().getMediator("NearByMediator");
		mapLocMediator = (LocationMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
	}

	public static NearbyFragment getInstance() {
		if (instance == null) {
			instance = new NearbyFragment();
		}
		return instance;
	}

	@Override
	public void onClick(View view) {
	}



	/**
	 * Runs off the main thread so the location lookup and search calls don't block the UI. Whether
	 * it finishes normally or hits MCException, it sends one message to GetNearByPeapleHandler.
	 */
	public class GetNearByPeapleThread extends Thread {
		@Override
		public void run() {
			Message msg = GetNearByPeapleHandler.obtainMessage();
			LocationInfo locationInfo = mapLocMediator.getLocation();
			try {
				if (locationInfo != null) {
					if (locationInfo != null) {
						// The address is the province followed by the city, each skipped when
						// null. It is sent with the coordinates and city code only for
						// non-visitors.
						StringBuffer address = new StringBuffer();
						if (locationInfo.getProvince() != null)
							address.append(locationInfo.getProvince());
						if (locationInfo.getCity() != null)
							address.append(locationInfo.getCity());
						if (!userMediator.isVisitor())
							userMediator.updateLocation(
									locationInfo.getLatitude(),
									locationInfo.getLongitude(),
									address.toString(),
									locationInfo.getCityCode());
					}
					msg.obj = nearByMediator.searchUsers(
							userMediator.getCurrentUserId(),
							locationInfo.getLatitude(),
							locationInfo.getLongitude(), gender + 1, begin,
							pageCount, lastDistance, gender_video);
				}else{
					// With no fix yet, it registers for location updates. The message still goes
					// out with what = 0 and no obj, so the handler only clears loading, and
					// onLocationGetCallBack starts the fetch again.
					mapLocMediator.registerListener(NearbyFragment.this);
				}
				msg.what = 0;
			} catch (MCException e) {
				// The MCException code becomes msg.what, which the handler passes to the error
				// toast.
				msg.what = e.getCode();
				e.printStackTrace();
			}
			GetNearByPeapleHandler.sendMessage(msg);
		}
	}

	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper and runs
	 * handleMessage there, where the list views can be updated. A successful but empty result
	 * leaves the list as it was.
	 */
	Handler GetNearByPeapleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cleanLoading();
			if (msg.what == 0) {
				NearbyUserList nearbyUserList = (NearbyUserList) msg.obj;
				if (nearbyUserList != null
						&& nearbyUserList.getList().size() != 0) {
					updateGetNearByPeaple(nearbyUserList);
				}
			} else {
				// After showing the error, a failed refresh falls back to the cached list for the
				// current gender; a failed load-more only steps begin back.
				ToastUtil.showErrorToast(msg.what, activity);
				if (refreshType == LOADMORE) {
					begin -= pageCount;
					return;
				}
				NearbyUserList nearbyUserList = null;
				try {
					nearbyUserList = nearByMediator
							.getUserList(userMediator.getCurrentUserId(),
									gender);
				} catch (MCException e) {
					e.printStackTrace();
				}
				if (nearbyUserList != null
						&& nearbyUserList.getList().size() > 0) {
					updateGetNearByPeaple(nearbyUserList);
				}
			}

		}
	};

	/**
	 * REFRESH replaces dataList's contents and builds a new adapter. LOADMORE appends to the list
	 * and notifies the existing adapter, then shows a "no more data" toast when getIsLoad is zero.
	 * Any other refreshType changes nothing.
	 */
	private void updateGetNearByPeaple(NearbyUserList nearbyUserList) {
		if (refreshType == REFRESH) {
				if (nearbyUserList != null) {
					dataList.clear();
					dataList.addAll(nearbyUserList.getList());
					setAdapter(dataList);
				}

			nearbyListView.computeScroll();

		} else if (refreshType == LOADMORE) {
				if (nearbyUserList != null) {
					dataList.addAll(nearbyUserList.getList());
					nearbyListAdapter.notifyDataSetChanged();
				}
			nearbyListView.computeScroll();
			if (!ValueHolder.isNonZero(nearbyUserList.getIsLoad()))
				Toast.makeText(activity, "没有更多的数据了", Toast.LENGTH_SHORT).show();
			
		}
	}
	
	/**
	 * Builds the adapter over the shared dataList rather than over the argument, so later appends
	 * to dataList appear after notifyDataSetChanged.
	 */
	private void setAdapter(List<NearbyUser> list) {
		if (list != null) {
			nearbyListAdapter = new NearbyListAdapter(activity, dataList,nearbyListView);
			nearbyListView.setAdapter(nearbyListAdapter);
		} else {
			nearbyListView.setAdapter(null);
		}
		nearbyListAdapter.notifyDataSetChanged();
	}

	/**
	 * Acts only when GPS is off: it closes the progress dialog and shows the GPS tips dialog. The
	 * caller's refresh still goes ahead afterwards.
	 */
	public void checkOpenGps(Context context) {
		if (!GpsUtil.isGpsEnabled(context)) {
			ProgressDialogHelper.dismiss();
			MyTipsDialog.showGpsTipsDialog(context);
		}
	}

	/**
	 * On a successful fix it shows the refreshing header, stops listening so later updates don't
	 * start more fetches, and fetches again. A failed fix is ignored and the listener stays
	 * registered.
	 */
	@Override
	public void onLocationGetCallBack(boolean sucess, LocationInfo locationInfo) {
		if (sucess) {
			nearbyListView.setRefreshing();
			mapLocMediator.removeListener(this);
			startGetNearByPeaple();
		}
	}

	@Override
	public void onConectionChanged(boolean isConnect) {
		if (isConnect) {
			networkpoorTextView.setVisibility(View.GONE);
		} else {
			networkpoorTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onGpsChanged(boolean isOpen) {
		if (!isOpen) {
			// With GPS off, pulling is disabled; turning GPS on re-enables pulling and puts the
			// list into the refreshing state.
			nearbyListView.setPullToRefreshEnabled(false);
		} else {
			nearbyListView.setPullToRefreshEnabled(true);
			nearbyListView.setRefreshing();
		}

	}
	private PullToRefreshBase<?> mRefreshedView;
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stored so that cleanLoading can end this view's refresh animation when the result
		// arrives.
		this.mRefreshedView = refreshView;
		switch (mRefreshedView.getCurrentMode()) {
		case PULL_FROM_START:
			// 下拉刷新 在此我们要设置 去服务器重新获取数据 重新刷新数据列表
			checkOpenGps(activity);
			refreshType = REFRESH;
			begin = 0;
			lastDistance = null;
			startGetNearByPeaple();
			break;
		case PULL_FROM_END:
			// 上拉加载更多 ，原理同下拉刷新
			checkOpenGps(activity);
			refreshType = LOADMORE;
			// Example: with 20 rows shown, begin goes from 0 to 20 and lastDistance becomes row
			// 19's distance. When dataList is empty, lastDistance keeps its previous value.
			begin += pageCount;
			if(dataList !=null && dataList.size()>0){
			lastDistance = dataList.get(
					dataList.size() - 1).getDistance();
			}
			startGetNearByPeaple();
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the location listener so a late fix no longer calls back into this fragment,
		// and drops pending mHandler messages.
		if (mapLocMediator != null) {
			mapLocMediator.removeListener(this);
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
	
	/**
	 * Ends loading when it receives what == REFRESH; other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				cleanLoading();
			break;

			default:
				break;
			}
		}

	};
 
}
