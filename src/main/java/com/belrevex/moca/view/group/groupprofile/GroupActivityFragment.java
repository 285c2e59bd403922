/*
 * Shows a group's activities in a pull-to-refresh list and loads them page by page on a background
 * executor. initView builds the adapter over groupActivityList and calls getActivities, which
 * starts a progress animation and runs one of two Runnables. onRefresh sets type and the
 * last-activity cursor before calling getActivities again. The Runnables fetch a page through
 * groupMediator and post SUCCESS or ERROR to mHandler, which updates the adapter, ends the loading
 * indicators and disables pulling once the server reports no further page.
 */
package com.belrevex.moca.view.group.groupprofile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.model.friendRing.TimeLine;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.model.group.GroupActivityInfoList;
import com.belrevex.moca.model.group.GroupProfileInfo;
import com.belrevex.moca.view.groupactivities.GroupActivitiesProfileActivity;
import com.belrevex.moca.view.groupactivities.GroupActivityMineAdapter;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class GroupActivityFragment extends GroupProfileFragment implements
		OnItemClickListener, OnRefreshListener<ListView> {

	/**
	 * Argument key under which the caller stores a serializable GroupProfileInfo; onCreate reads
	 * groupID from it.
	 */
	public final static String GROUP_SETTING_KEY = "GROUP_SETTING_KEY";

	/**
	 * The adapter is built over this same instance, so items appended here appear after
	 * notifyDataSetChanged.
	 */
	private List<GroupActivityInfo> groupActivityList;

	private PullToRefreshListView listview;

	private View view = null;
	private AnimationDrawable animDrawable = null;
	private ImageView progressView = null;

	/**
	 * Set by onRefresh and used by cleanLoading to call onRefreshComplete; it stays null until the
	 * first pull, so the initial load only closes the progress views.
	 */
	private PullToRefreshBase<?> mRefreshedView;
	/**
	 * Written by the worker thread and read by the handler; true when the server's isNext value is
	 * 0.
	 */
	private boolean isNext;
	private boolean isMyActivityPage;
	private String groupID;

	private String lastGroupActivitiesActId = "";// 活动最后一条
	private String lastMyGroupActivitiesActId = "";

	public final static int SUCCESS = 1;
	public final static int ERROR = 2;
	public final static int REFRESH = 3;// 下拉刷新
	public final static int LOADMORE = 4;// 是在拉动获取
	private int type;

	private GroupProfileInfo groupProfileInfo;

	private GroupActivityMineAdapter adapter;

	private GroupActivityInfoList mGroupActivityInfoList;

	/**
	 * Runs on the thread that created the fragment; closeProgress runs for every message before
	 * the switch on msg.what.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeProgress();
			switch (msg.what) {
			// 成功，更新数据
			case SUCCESS:
				if (msg.obj != null) {
					groupActivityList.addAll((List<GroupActivityInfo>) msg.obj);
				}
				updataAdapter();
				cleanLoading();
				// After the page flagged as last, Mode.DISABLED turns off pulling, so neither
				// refresh nor load-more can fire again.
				if (isNext) {
					listview.setMode(Mode.DISABLED);
				}
				break;
			case ERROR:
				// obj carries the MCException message posted by the worker.
				ToastUtil.showToast((String) msg.obj, mContext);
				cleanLoading();
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// onCreate runs before onCreateView, so groupID is set before initView starts the
			// first load; without arguments or profile info, groupID stays null and is passed on
			// as null.
			groupProfileInfo = (GroupProfileInfo) bundle
					.getSerializable(GROUP_SETTING_KEY);
			if (groupProfileInfo != null) {
				groupID = groupProfileInfo.getGroupInfo().getGroupID();
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.group_activity_fragment_act, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		listview = (PullToRefreshListView) view
				.findViewById(R.id.group_activity_listview);
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true,
				true));
		listview.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh_arrow));
		listview.setOnRefreshListener(this);
		// The initial mode is PULL_FROM_END, the case onRefresh treats as load-more.
		listview.setMode(Mode.PULL_FROM_END);
		listview.setOnItemClickListener(this);

		isMyActivityPage = false;
		type = REFRESH;
		groupActivityList = new ArrayList<GroupActivityInfo>();
		adapter = new GroupActivityMineAdapter(mContext, userMediator.getCurrentUser().getUid(),
				groupActivityList);
		listview.setAdapter(adapter);
		groupActivityList.clear();
		getActivities();
	}

	/**
	 * Looks up the progress image on each call and starts its AnimationDrawable; before
	 * onCreateView has stored view, it does nothing.
	 */
	private void progressDialog() {
		if (view != null) {
			progressView = (ImageView) view.findViewById(R.id.progressImageview);
			animDrawable = (AnimationDrawable) progressView.getDrawable();
			animDrawable.start();
		}
	}

	/**
	 * Does nothing until progressDialog has stored both views; otherwise it stops the animation if
	 * running and hides the image.
	 */
	public void closeProgress() {
		if (progressView != null && animDrawable != null) {
			if (animDrawable.isRunning()) {
				animDrawable.stop();
			}
			progressView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Ends all three loading indicators: the pull header, the inline animation and the shared
	 * ProgressDialogHelper dialog.
	 */
	protected void cleanLoading() {
		if (mRefreshedView != null) {
			mRefreshedView.onRefreshComplete();
		}
		closeProgress();
		ProgressDialogHelper.dismiss();
	}

	private void updataAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are treated as offset by one leading row, so position 1 maps to index 0.
		GroupActivityInfo info = groupActivityList.get(position - 1);
		String actId = info.getActID();
		Intent intent= new Intent(mContext,
				GroupActivitiesProfileActivity.class);
		// The profile screen receives the activity ID under the "act_id" extra.
		intent.putExtra("act_id", actId);
		startActivity(intent);
	}

	private void getActivities() {
		progressDialog();
		if (isMyActivityPage) {
			MainApplication.getExecutor().execute(new GetMyActivityRun());
		} else {
			MainApplication.getExecutor().execute(
					new GetGroupRun());
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mRefreshedView = refreshView;
		switch (mRefreshedView.getCurrentMode()) {
		// 下拉刷新
		case PULL_FROM_START:
			// Clearing both cursors makes the next request ask for the first page again.
			type = REFRESH;
			lastMyGroupActivitiesActId = "";
			lastGroupActivitiesActId = "";
			getActivities();
			break;
		// 上拉加载
		case PULL_FROM_END:
			// The cursor becomes the act ID of the last loaded item, for example the ID at index
			// 19 when 20 items are loaded. With an empty list the previous cursor is kept. Only
			// the group cursor is set here; lastMyGroupActivitiesActId keeps its value.
			if (groupActivityList != null && groupActivityList.size() > 0) {
				lastGroupActivitiesActId = groupActivityList.get(
						groupActivityList.size() - 1).getActID();
			}
			type = LOADMORE;
			getActivities();
			break;
		}
	}

	/**
	 * Runs on the executor and fetches the page of group activities after lastGroupActivitiesActId
	 * for the current user and groupID.
	 */
	public class GetGroupRun implements Runnable {

		@Override
		public void run() {
			try {
				TimeLine mTimeLine = groupMediator.getGroupActivities(
						userMediator.getUserId(), groupID,
						lastGroupActivitiesActId);
				// An isNext value of 0 is read as the last page, so isNext becomes true; any other
				// value, such as 1, leaves pulling enabled.
				if (mTimeLine.getIsNext() == 0) {
					isNext = true;
				} else {
					isNext = false;
				}
				List<GroupActivityInfo> groupDynamicList = mTimeLine
						.getGroupDynamicList();
				// The page is handed to the SUCCESS handler, which appends it to the shared list
				// on the UI thread, whether this is a refresh or a load-more.
				Message msg = mHandler.obtainMessage();
				msg.what = SUCCESS;
				msg.obj = groupDynamicList;
				mHandler.sendMessage(msg);
			} catch (MCException e) {
				e.printStackTrace();
				// On failure only the message is posted; the shared list and cursors stay
				// unchanged.
				mHandler.sendMessage(mHandler.obtainMessage(ERROR, e.getMessage()));
			}
		}

	}

	/**
	 * Fetches the current user's activities after lastMyGroupActivitiesActId and appends them to
	 * the shared list on the worker thread. It then posts SUCCESS with no obj, so the handler only
	 * notifies the adapter. isNext is not set here.
	 */
	public class GetMyActivityRun implements Runnable {
		@Override
		public void run() {
			try {
				mGroupActivityInfoList = groupMediator
						.getMyGroupActivities(userMediator.getCurrentUser().getUid(),
								lastMyGroupActivitiesActId);
				// Both branches append the same page, so REFRESH and LOADMORE add items in the
				// same way.
				if (type == REFRESH) {
					List<GroupActivityInfo> groupActivityInfo = mGroupActivityInfoList
							.getGroupActivityList();
					groupActivityList.addAll(groupActivityInfo);
				} else {
					groupActivityList.addAll(mGroupActivityInfoList
							.getGroupActivityList());
				}
				Message msg = mHandler.obtainMessage();
				msg.what = SUCCESS;
				mHandler.sendMessage(msg);
			} catch (MCException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(ERROR, e.getMessage()));
			}
		}
	}

}
