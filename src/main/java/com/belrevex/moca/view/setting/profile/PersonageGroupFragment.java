/*
 * Loads the group list for one user id and shows it in a ListView that sits inside a
 * pull-to-refresh scroll view passed in from outside. Loading starts on the first onViewCreated
 * and again on addData, which both run initView. initView starts a REFRESH request on the
 * application executor, and onLoadMoreGroup starts a LOADMORE request. Each request captures the
 * request type and the last loaded group id when it is created, calls NearbyMediator.listGroups,
 * and posts the result or error code back through a Handler. The handler stops the progress
 * indicators, then replaces or appends to the shared gList.
 */
package com.belrevex.moca.view.setting.profile;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.NearbyMediator;
import com.belrevex.moca.model.nearby.NearbyGroup;
import com.belrevex.moca.util.ListViewUtils;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.find.GroupListAdapter;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshZoomBase.ZoomMode;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshZoomScrollView;

import java.util.ArrayList;
import java.util.List;

public class PersonageGroupFragment extends Fragment {

	private String TAG = PersonageGroupFragment.class.getSimpleName();

	private Activity context;

	/**
	 * One shared fragment object, created lazily by getInstance and reused by every caller.
	 */
	private static PersonageGroupFragment actFrag = null;

	private NearbyMediator nearByMediator;
	private View view = null;
	private PullToRefreshZoomScrollView scrollView;
	private ListView groupListView;
	private GroupListAdapter pGroupAdapter;
	/**
	 * Holds the groups loaded so far; a refresh replaces its contents and a load-more appends, and
	 * its last element's group id is the cursor for the next page.
	 */
	private List<NearbyGroup> gList = new ArrayList<NearbyGroup>();
	private ImageView progressView = null;
	private AnimationDrawable animDrawable = null;
	/**
	 * REFRESH or LOADMORE; it must be set before startGetGroups, and the handler overwrites it
	 * from the reply's arg1.
	 */
	private int type;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	private static final int HASMORE = 1;
	private String uid;
	/**
	 * Paging state shared with listGroups; onLoadMoreGroup compares its value with HASMORE (1).
	 */
	private ValueHolder page = null;
	private boolean isFirst = false;

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.personage_group_item_view, null);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Only the first call initializes, so the retained view keeps its data when it is attached
		// again.
		if (!isFirst) {
			if (view != null) {
				initMediator();
				initView(view);
			}
			isFirst = true;
		}
	}

	private void initMediator() {
		nearByMediator = (NearbyMediator) MediatorManager.getInstance().getMediator("NearByMediator");
	}

	public static PersonageGroupFragment getInstance() {
		if (actFrag == null) {
			actFrag = new PersonageGroupFragment();
		}
		return actFrag;
	}
	/**
	 * The reload runs only when the view exists, a scroll view is given and uid is non-empty;
	 * otherwise the values are just stored for a later initView.
	 */
	public void addData(PullToRefreshZoomScrollView scrollView, String uid) {
		this.scrollView = scrollView;
		this.uid = uid;
		if (view != null && scrollView != null && !StringUtil.isEmpty(uid)) {
			initView(view);
		}
	}

	private void closeProgress() {
		if (scrollView != null) {
			scrollView.onRefreshComplete();
		}
		if (progressView != null && animDrawable != null) {
			animDrawable.stop();
			progressView.setVisibility(View.GONE);
		}
	}

	private void initView(View view) {
		// A new holder on each initView, so a refresh does not reuse the paging state of an
		// earlier load.
		page = new ValueHolder(); // 是否还有更多

		if (scrollView != null) {
			scrollView.setZoomMode(ZoomMode.BOTH);
			scrollView.smoothScrollToTopView();
		}
		groupListView = (ListView) view.findViewById(R.id.group_listview);
			type = REFRESH;
			progressView = (ImageView) view.findViewById(R.id.progressImageview);
			animDrawable = (AnimationDrawable) progressView.getDrawable();
			animDrawable.start();
			startGetGroups();
	}
	private void startGetGroups() {
		// Constructing the thread here, on the caller's thread, is what fixes reqType and
		// lastGroupId; the executor runs it as a Runnable.
		GetPersonageGroupThread gpgThread = new GetPersonageGroupThread();
		MainApplication.getExecutor().submit(gpgThread);
	}

	Handler GetPersonageGroupHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Restores the type of the request that produced this reply, so updateGetGroups acts
			// on that request even if the field changed in the meantime.
			type = msg.arg1;
			closeProgress();
			// what is 0 on success; otherwise it is the MCException code, and passing null makes a
			// REFRESH end with an empty list.
			if (msg.what == 0) {
				List<NearbyGroup> gList = (List<NearbyGroup>) msg.obj;
				updateGetGroups(gList);
			} else {
				ToastUtil.showErrorToast(msg.what, context);
				updateGetGroups(null);
			}
		}
	};
	
	public void onLoadMoreGroup() {
		// Example: with page value 1 a LOADMORE request starts; any other value ends the refresh
		// and allows only pulling from the start.
		if (HASMORE == page.getValue()) {
			type = LOADMORE;
			startGetGroups();
		} else {
			if (scrollView != null) {
				scrollView.onRefreshComplete();
				scrollView.setZoomMode(ZoomMode.PULL_FROM_START);
			}
		}
	}
	private void updateGetGroups(List<NearbyGroup> gList) {
		// gList is null only after onDestroy, so a reply that arrives after destruction changes
		// nothing.
		if (this.gList != null) {
			if (type == REFRESH) {
				this.gList.clear();
				if (gList != null) {
					this.gList.addAll(gList);
				}
				// A refresh builds a new adapter, while a load-more reuses the existing one.
				pGroupAdapter = new GroupListAdapter(context);
				groupListView.setAdapter(pGroupAdapter);
				pGroupAdapter.setData(this.gList);
			} else if (type == LOADMORE) {
				if (gList != null) {
					this.gList.addAll(gList);
					pGroupAdapter.setData(this.gList);
				} else {
					if (scrollView != null) {
						scrollView.onRefreshComplete();
						scrollView.setZoomMode(ZoomMode.PULL_FROM_START);
					}
				}
			}
			ListViewUtils.setListHeightWithWidth(context,groupListView);
			if (scrollView != null && type == REFRESH) {
				scrollView.smoothScrollToTopView();
			}
		}
	}
	

	@Override
	public void onDestroy() {
		gList = null;
		pGroupAdapter = null;
		view = null;
		super.onDestroy();
	}

	public class GetPersonageGroupThread extends Thread {
		private final int reqType = type;
		/**
		 * Example: for loaded groups A, B, C the cursor is C's group id; an empty list gives "".
		 */
		private final String lastGroupId = gList != null && gList.size() > 0 ? gList.get(gList.size() - 1).getGroup_id() : "";

		@Override
		public void run() {
			Message msg = GetPersonageGroupHandler.obtainMessage();
			msg.arg1 = reqType;
			try {
				// type and the cursor are read when the thread is created, so they must be set
				// before startGetGroups is called.
				if (reqType == REFRESH) {
					// A refresh always asks from the start, with an empty cursor.
					msg.obj = nearByMediator.listGroups(page, uid, "");
				} else if (reqType == LOADMORE) {
					msg.obj = nearByMediator.listGroups(page, uid, lastGroupId);
				}
				msg.what = 0;
			} catch (MCException e) {
				msg.what = e.getCode();
				e.printStackTrace();
			}
			GetPersonageGroupHandler.sendMessage(msg);
		}
	}
}
