/*
 * Shows a pull-to-refresh list of nearby groups, paged by an offset plus the distance of the last
 * row shown. On first view creation it looks up its mediators, wires the list, and shows cached
 * groups or else fetches from the network. Fetches run on a worker thread that calls the nearby
 * mediator with the current location and posts the result to mHandler, which closes the loading UI
 * and merges the groups into dataList. refreshType, begin and lastDistance are shared between
 * onRefresh, the worker and the handler, so each pull sets them before a fetch starts. Location,
 * GPS and network callbacks restart fetches or toggle the UI.
 */
package com.belrevex.moca.view.find;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.belrevex.moca.mediator.NetStateMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.model.nearby.NearbyGroup;
import com.belrevex.moca.model.nearby.NearbyGroupList;
import com.belrevex.moca.netstate.NetStateListener;
import com.belrevex.moca.util.GpsUtil;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class GroupFragment extends Fragment implements AmapLocationService.LocationCallback, NetStateListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView groupListView;
	// 数据加载完成标识
	private boolean isFirst;
	private Activity activity;
	private NearbyMediator nearByMediator;
	private LocationMediator mapLocMediator;
	private NetStateMediator netStateMediator;
	private TextView networkpoorTextView;
	private List<NearbyGroup> dataList;
	private GroupListAdapter nearbyGroupAdapter;
	private UserMediator userMediator;
	private View view;
	/**
	 * Holds the single fragment handed out by getInstance, so the fields below survive switching
	 * away and back.
	 */
	private static GroupFragment instance = null;
	/**
	 * 刷新的类型： 1：下拉刷新，2，上拉加载更多
	 */
	private int refreshType = 1;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	/**
	 * 请求的数据开始下标
	 */
	private int begin;
	/**
	 * 最后一行的距离
	 */
	private String lastDistance = null;
	/**
	 * 每页数量
	 */
	private int pageCount = 20;
	/**
	 * The list that fired the last pull, kept so cleanLoading can close its refresh indicator once
	 * a result arrives.
	 */
	private PullToRefreshBase<?> mRefreshedView;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached and returned again on later calls, so rows and adapter state
		// persist across view re-creation.
		if (view == null) {
			view = inflater.inflate(R.layout.find_group_fragment, null);
		}
		System.out
				.println("devuser---------------------------------------------------------------------------");
		return view;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// isFirst guards setup so mediators, views and the network listener are set up once, even
		// though the same view is handed back each time.
		if (!isFirst) {
			initMediator();
			initView(view);
			netStateMediator.addListener(this);
			isFirst = true;
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	private void initMediator() {
		userMediator = (UserMediator) MediatorManager.getInstance()
				.getMediator("UserMediator");
		nearByMediator = (NearbyMediator) MediatorManager.getInstance()
				.getMediator("NearByMediator");
		mapLocMediator = (LocationMediator) MediatorManager.getInstance()
				.getMediator("MapLocMediator");
		netStateMediator = (NetStateMediator) MediatorManager.getInstance()
				.getMediator("NetStateMediator");
	}

	private void initView(View view) {
		networkpoorTextView = (TextView) view
				.findViewById(R.id.text_network_poor);
		groupListView = (PullToRefreshListView) view
				.findViewById(R.id.list_find_group);
		groupListView.setLoadingDrawable(activity.getResources().getDrawable(
				R.drawable.refresh_arrow));
		groupListView
				.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
						true, true));
		groupListView.setOnRefreshListener(this);
		// BOTH lets a pull from the top refresh and a pull from the bottom load more, and both
		// arrive in onRefresh.
		groupListView.setMode(PullToRefreshBase.Mode.BOTH);
		// This list is passed by reference to every adapter built in setAdapter, so appending to
		// it and notifying is enough to show new rows.
		dataList = new ArrayList<NearbyGroup>();
		initNearbyGroupList();
	}

	/**
	 * Lazily creates one shared instance; it is not synchronized, so it must be called from one
	 * thread.
	 */
	public static GroupFragment getInstance() {
		if (instance == null) {
			instance = new GroupFragment();
		}
		return instance;
	}

	/**
	 * Called first on every handler message, so the pull indicator and progress dialog close
	 * whether the fetch worked or failed.
	 */
	protected void cleanLoading() {
		if (mRefreshedView != null) {
			mRefreshedView.onRefreshComplete();
		}
		ProgressDialogHelper.dismiss();
	}

	/**
	 * Reads begin, pageCount and lastDistance as they stand when it runs, so onRefresh must update
	 * them before starting it.
	 */
	public class GetNearbyGroupThread extends Thread {
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			LocationInfo locationInfo = mapLocMediator.getLocation();
			try {
				if (locationInfo != null) {
					NearbyGroupList list = nearByMediator
							.searchGroups(userMediator.getCurrentUserId(),
									locationInfo.getLatitude(),
									locationInfo.getLongitude(), begin,
									pageCount, lastDistance);
					msg.obj = list;
				} else {
					// With no location yet the fragment waits for onLocationGetCallBack, which
					// starts the fetch again.
					mapLocMediator.registerListener(GroupFragment.this);
				}
				// what stays 0 here even with no location; obj is then null, so the handler only
				// closes the loading UI.
				msg.what = 0;

			} catch (MCException e) {
				// A non-zero error code makes the handler show an error toast and roll back or
				// restore.
				msg.what = e.getCode();
				e.printStackTrace();
			}
			// Results go back through mHandler because list views may only be touched on the
			// thread that owns that handler.
			GroupFragment.this.mHandler.sendMessage(msg);
		}
	}

	private void startGetGroups() {
		new GetNearbyGroupThread().start();
	}

	/**
	 * 先读缓存，如果没有则联网获取
	 */
	private void initNearbyGroupList() {
		NearbyGroupList list = null;
		try {
			list = nearByMediator.getGroupList(userMediator.getCurrentUserId());
		} catch (MCException e) {
			e.printStackTrace();
		}
		// An empty cache counts as no cache and triggers a network fetch under a progress dialog.
		if (list != null && list.getList().size() > 0) {
			updateGetGroups(list);
		} else {
			ProgressDialogHelper.show(activity.getString(R.string.loading),
					activity);
			startGetGroups();
		}
	}

	/**
	 * Built with no Looper argument, so it runs messages on the thread that created the fragment.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cleanLoading();
			if (msg.what == 0) {
				NearbyGroupList list = (NearbyGroupList) msg.obj;
				if (list != null && list.getList().size() != 0) {
					updateGetGroups(list);
				}
			} else {
				ToastUtil.showErrorToast(msg.what, activity);
				// Undoes the offset step from onRefresh: with pageCount 20, a failed load from
				// begin 20 returns begin to 0 so the same page is asked for again.
				if (refreshType == LOADMORE) {
					begin = begin - pageCount;
				}

				// 刷新失败时回退到缓存数据（加载更多失败只回退 begin）
				NearbyGroupList list = null;
				try {
					list = nearByMediator.getGroupList(userMediator.getCurrentUserId());
				} catch (MCException e) {
					e.printStackTrace();
				}
				if (refreshType == REFRESH && list != null && list.getList().size() > 0) {
					updateGetGroups(list);
				}
			}
		}

	};

	/**
	 * refreshType is 1 on first load, so cached data shown at startup takes the replace path.
	 */
	private void updateGetGroups(NearbyGroupList list) {
		if (refreshType == REFRESH) {
			dataList.clear();
			dataList.addAll(list.getList());
			setAdapter(dataList);
		} else if (refreshType == LOADMORE) {
			if (list != null) {
				dataList.addAll(list.getList());
				nearbyGroupAdapter.notifyDataSetChanged();
			}
			groupListView.computeScroll();
			// isLoad of zero means the server has no further page, which the toast reports.
			if (!ValueHolder.isNonZero(list.getIsLoad())) {
				Toast.makeText(activity, "没有更多的数据了", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A fresh adapter is built on each refresh, so the nearbyGroupAdapter used by load-more is
	 * always the one for the current list.
	 */
	private void setAdapter(List<NearbyGroup> dataList) {
		if (dataList != null) {
			nearbyGroupAdapter = new GroupListAdapter(activity, dataList,
					groupListView);
			groupListView.setAdapter(nearbyGroupAdapter);
		} else {
			groupListView.setAdapter(null);
		}
		nearbyGroupAdapter.notifyDataSetChanged();
	}

	/**
	 * When GPS is off the progress dialog is closed so the GPS tips dialog is not hidden behind
	 * it.
	 */
	public void checkOpenGps(Context context) {
		if (!GpsUtil.isGpsEnabled(context)) {
			ProgressDialogHelper.dismiss();
			MyTipsDialog.showGpsTipsDialog(context);
		}
	}

	/**
	 * The fetch is started only on success; the listener is removed first so later location
	 * updates do not start more fetches.
	 */
	@Override
	public void onLocationGetCallBack(boolean success, LocationInfo locationInfo) {
		if (success) {
			groupListView.setRefreshing();
			mapLocMediator.removeListener(this);
			startGetGroups();
		}
	}

	/**
	 * Pending handler messages are dropped so a late fetch result cannot update views after the
	 * fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapLocMediator != null) {
			mapLocMediator.removeListener(this);
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Shows the poor-network banner while the connection is down.
	 */
	@Override
	public void onConectionChanged(boolean connected) {
		if (connected) {
			networkpoorTextView.setVisibility(View.GONE);
		} else {
			networkpoorTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pulling is blocked while GPS is off; switching it back on shows the refresh indicator so the
	 * list can reload.
	 */
	@Override
	public void onGpsChanged(boolean enable) {
		if (!enable) {
			groupListView.setPullToRefreshEnabled(false);
		} else {
			groupListView.setPullToRefreshEnabled(true);
			groupListView.setRefreshing();
		}
	}

	/**
	 * Both pull directions check GPS first, set the paging state, then start a fetch.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mRefreshedView = refreshView;
		switch (mRefreshedView.getCurrentMode()) {
		case PULL_FROM_START:
			checkOpenGps(activity);
			refreshType = REFRESH;
			// A top pull restarts paging: offset 0 and no distance anchor.
			begin = 0;
			lastDistance = null;
			startGetGroups();
			break;
		case PULL_FROM_END:
			checkOpenGps(activity);
			refreshType = LOADMORE;
			// Each bottom pull moves the offset one page: with pageCount 20, begin goes 0, 20, 40
			// as pages load.
			begin = begin + pageCount;
			// The last row's distance goes with the offset as the next page's starting point. With
			// no rows, no request is sent, begin is restored and the pull indicator is closed.
			if (dataList.size() > 0) {
				lastDistance = dataList.get(dataList.size() - 1).getDistance();
				startGetGroups();
			} else {
				begin = begin - pageCount;
				mHandler.sendEmptyMessage(0);
			}
		default:
			break;
		}
	}

}
