/*
 * Shows the join applications for one group in a pull-to-refresh list, and lets the user delete an
 * entry or open the applicant's profile. Cached applications are shown first, and a fresh fetch
 * always follows. Every network call runs on the shared executor and reports back through
 * mHandler, which dismisses the progress dialog and routes each result by its message code. The
 * refreshType field, set before each request or while handling a result, tells updateAdapter
 * whether to rebuild, append to, replace or clear the list. The group id comes from the host
 * activity's intent and is read before the first fetch.
 */
package com.belrevex.moca.view.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.group.GroupApplicationInfo;
import com.belrevex.moca.view.group.GroupApplicationAdapter.SendAgreeListener;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class GroupApplicationFragment extends Fragment implements OnItemClickListener, com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String TAG = GroupApplicationFragment.class.getSimpleName();
	/**
	 * The pull-to-refresh view from the latest pull; cleanLoading uses it to stop that view's
	 * indicator, and it stays null until the first pull.
	 */
	private PullToRefreshBase<?> mRefreshedView;
	private Activity context;
	private View view;
	private PullToRefreshListView aListView;// pull刷新listview
	private GroupApplicationAdapter groupApplicationAdapter;
	/**
	 * The rows currently on screen: null until the cache or a fetch fills it, and null again after
	 * an empty. Load-more uses the id of its last item as the cursor.
	 */
	private List<GroupApplicationInfo> dataList = null;
	/**
	 * Passed to every list request; onLoadMore reads its value and treats 0 as no further pages,
	 * so it must exist before the first request is made.
	 */
	private ValueHolder page;

	public static final String GROUP_ROLE_KEY = "GROUP_ROLE_KEY";
	public static final String GROUP_ID_KEY = "GROUP_ID_KEY";

	/**
	 * REFRESH, LOADMORE, EMPTY and DELETE serve both as values of refreshType and as the request
	 * type carried in msg.arg1.
	 */
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	public static final int GROUP_MASTER = 2;

	private static final int GET_APPLICATION_SUCCESS = 1;
	private static final int EMPTY = 3;
	private static final int DELETE = 4;

	/**
	 * EMPTY_SUCCESS equals EMPTY (3), so the success message from emptyApplication is handled by
	 * the EMPTY branch of mHandler; EMPTY_ERROR equals DELETE (4), which in this class is never
	 * sent as msg.what.
	 */
	private static final int EMPTY_SUCCESS = 3;
	private static final int EMPTY_ERROR = 4;
	private static final int OPRATION_ERROR = 16;

	private static final int DEL_SUCCESS = 5;
	private static final int DEL_ERROR = 6;
	private int type;
	private String groupID;

	private UserMediator userMediator;
	private GroupFacade groupMediator;
	private int refreshType = REFRESH;

	/**
	 * Single shared instance handed out by getInstance; it is created on the first call and
	 * returned again on every later call.
	 */
	private static GroupApplicationFragment instance = null;

	/**
	 * Worker results arrive here. The progress dialog is dismissed before any branch runs, so
	 * error messages clear it too. The list branch chooses how updateAdapter changes the list from
	 * refreshType, not from msg.arg1.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case GroupApplicationFragment.GET_APPLICATION_SUCCESS:
				List<GroupApplicationInfo> list = (List<GroupApplicationInfo>) msg.obj;
				updateAdapter(list);
				if (REFRESH == msg.arg1 || DELETE == msg.arg1) {
					cleanLoading();
				} else {
					cleanLoading();
				}
				break;
			case EMPTY:
				// Setting EMPTY makes updateAdapter clear dataList and the adapter instead of
				// rebuilding them from the null list.
				refreshType = EMPTY;
				ToastUtil.showToast("已清空", context);
				updateAdapter(null);
				break;
			case DEL_SUCCESS:
				// After a delete the first page is fetched again; with refreshType DELETE it
				// replaces dataList in the existing adapter without rebuilding the adapter.
				refreshType = DELETE;
				ToastUtil.showToast("已删除", context);
				startGetApplicationList(DELETE);
				break;
			case EMPTY_ERROR:
				ToastUtil.showToast("清空失败", context);
				break;
			case DEL_ERROR:
				ToastUtil.showToast("删除失败", context);

				break;
			case GroupApplicationFragment.OPRATION_ERROR:
				// startGetApplicationList stores the MCException code as obj for this message, so
				// the Integer cast matches what it sends.
				int errorCode = (Integer) msg.obj;
				ToastUtil.showErrorToast(errorCode, context);
				cleanLoading();
				break;
			}
		}
	};

	/**
	 * Ends both loading indicators: the pull view's refresh animation, if a pull started one, and
	 * the global progress dialog.
	 */
	protected void cleanLoading() {
		if (mRefreshedView != null) {
			mRefreshedView.onRefreshComplete();
		}
		ProgressDialogHelper.dismiss();
	}

	@Override
	public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
		mRefreshedView = refreshView;
		switch (mRefreshedView.getCurrentMode()) {
		case PULL_FROM_START:
			onRefresh();
			break;
		case PULL_FROM_END:
			onLoadMore();
			break;
		case BOTH:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The activity is kept for toasts, dialogs, intents and broadcasts, and its intent
		// supplies the group id in onCreateView.
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_group_application, null);
		// The mediators must be ready and groupID read before initView, because initView starts
		// the cache read and the first fetch.
		initMediator();
		Intent intent = context.getIntent();
		if (intent != null) {
			type = intent.getIntExtra(GROUP_ROLE_KEY, GROUP_MASTER);
			groupID = intent.getStringExtra(GROUP_ID_KEY);
		}
		initView(view);
		sendBroadcastRefrsh();
		return view;
	}

	/**
	 * 查找布局
	 * 
	 * @param v
	 */
	public void initView(View v) {
		aListView = (PullToRefreshListView) v.findViewById(R.id.group_application_listview);
		aListView.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh_arrow));
		aListView.setOnRefreshListener(this);
		// BOTH enables pulls from both ends. onLoadMore narrows this to PULL_FROM_START when there
		// are no more pages; a refresh sets BOTH again.
		aListView.setMode(Mode.BOTH);
		// Image loading pauses while the list scrolls or flings.
		aListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		aListView.setOnItemClickListener(this);
		// The page holder is created before initGroupApplicationList, which passes it to the cache
		// read and the first fetch.
		page = new ValueHolder();
		initGroupApplicationList();
		aListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog has a single entry, so any choice shows the wait dialog and deletes
				// this application; the result comes back as DEL_SUCCESS or DEL_ERROR.
				final GroupApplicationInfo gaInfo = (GroupApplicationInfo) parent.getItemAtPosition(position);
				final Builder dialog = new AlertDialog.Builder(context);
				final String[] aa = new String[] { "删除" };
				dialog.setItems(aa, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						ProgressDialogHelper.show(GroupApplicationFragment.this.getString(R.string.common_wait), context);
						deleteApplication(gaInfo);
					}
				});
				dialog.create().show();
				// Returning true consumes the long press, so onItemClick does not also open the
				// profile.
				return true;
			}
		});
	}

	/**
	 * 加载后台数据
	 */
	private void initGroupApplicationList() {

		try {
			// A failed cache read is printed and leaves dataList unchanged, which is null on first
			// load, so the loading dialog is shown instead.
			dataList = groupMediator.getCachedApplicationList(page, userMediator.getCurrentUserId(), groupID, "");
		} catch (MCException e) {
			e.printStackTrace();
		}
		// Cached rows go through updateAdapter while refreshType still holds its initial REFRESH,
		// and that branch builds the adapter. With no rows, a blocking dialog waits for the fetch.
		if (dataList != null && dataList.size() > 0) {
			updateAdapter(dataList);
		} else {
			ProgressDialogHelper.show(getString(R.string.loading), context);
		}
		// The fresh fetch always follows, so cached rows are replaced once the server answers.
		onRefresh();
	}

	private void initMediator() {
		groupMediator = (GroupFacade) MediatorManager.getInstance().getMediator("GroupMediator");
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
	}

	/**
	 * 刷新adapter数据
	 * 
	 * @param data
	 */
	private void updateAdapter(List<GroupApplicationInfo> data) {
		// REFRESH creates and sets a new adapter, replacing any earlier one. The other branches
		// reuse groupApplicationAdapter, so a REFRESH must have run before them.
		switch (refreshType) {
		case REFRESH:
			dataList = data;
			groupApplicationAdapter = new GroupApplicationAdapter(context, groupMediator);
			aListView.setAdapter(groupApplicationAdapter);
			groupApplicationAdapter.addList(dataList);
			cleanLoading();
			aListView.setMode(Mode.BOTH);
			groupApplicationAdapter.setSendAgreeListener(new SendAgreeListener() {
				@Override
				public void sendAgree() {
					startGetApplicationList(REFRESH);
				}
			});
			break;
		case LOADMORE:
			// New rows are appended to dataList, then the whole list is handed to the adapter.
			dataList.addAll(data);
			groupApplicationAdapter.addList(dataList);
			cleanLoading();
			break;
		case EMPTY:
			dataList = null;
			groupApplicationAdapter.addList(null);
			cleanLoading();
			break;
		case DELETE:
			dataList = data;
			groupApplicationAdapter.addList(dataList);
			cleanLoading();
			break;
		}
	}

	/**
	 * 发送全局广播
	 */
	private void sendBroadcastRefrsh() {
		// Broadcasts REFRESH_RIGHT_TITLE_ACTION tagged with this class's simple name under
		// REFRESH_TAG.
		Intent intentRefres = new Intent(GroupFacade.REFRESH_RIGHT_TITLE_ACTION);
		intentRefres.putExtra("REFRESH_TAG", TAG);
		context.sendBroadcast(intentRefres);
	}

	public static GroupApplicationFragment getInstance() {
		if (instance == null) {
			instance = new GroupApplicationFragment();
		}
		return instance;
	}

	/** 列表下拉刷新 */
	public void onRefresh() {
		// The cached applications for this user and group are cleared before the first page is
		// fetched again.
		refreshType = REFRESH;
		groupMediator.clearApplicationCache(userMediator.getCurrentUserId(), groupID);
		startGetApplicationList(REFRESH);
	}

	private void startGetApplicationList(final int type) {
		MainApplication.getExecutorService().submit(new Runnable() {
			@Override
			public void run() {
				// The request type travels in arg1. REFRESH and DELETE both fetch from the start
				// with an empty cursor. LOADMORE passes the id of the last shown row: rows a, b, c
				// send c's id, and an empty list sends an empty id.
				Message msg = mHandler.obtainMessage();
				msg.arg1 = type;
				try {
					switch (type) {
					case DELETE:
						msg.obj = groupMediator.getApplicationList(page, userMediator.getCurrentUserId(), groupID, "");
						break;

					case REFRESH:
						msg.obj = groupMediator.getApplicationList(page, userMediator.getCurrentUserId(), groupID, "");
						break;

					case LOADMORE:
						String id = "";
						if (dataList != null && dataList.size() > 0) {
							id = dataList.get(dataList.size() - 1).getId();
						}
						msg.obj = groupMediator.getApplicationList(page, userMediator.getCurrentUserId(), groupID, id);
						break;
					}
					// what is set only after the request returns, so an MCException switches it to
					// OPRATION_ERROR with the error code in obj.
					msg.what = GroupApplicationFragment.GET_APPLICATION_SUCCESS;
				} catch (MCException e) {
					msg.what = GroupApplicationFragment.OPRATION_ERROR;
					msg.obj = e.getCode();
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	/** 列表加载更多 */
	public void onLoadMore() {
		// With no rows there is nothing to extend, and with a page value of 0 the bottom pull is
		// switched off; in both cases the indicator is simply stopped. Otherwise the next page is
		// requested.
		refreshType = LOADMORE;
		if (dataList == null || dataList.size() == 0) {
			handlerCleanLoading();
		} else {
			// Without a page holder, more pages are assumed.
			int isMore = 1;
			if (page != null) {
				isMore = page.getValue();
			}
			if (isMore == 0) {
				aListView.setMode(Mode.PULL_FROM_START);
				handlerCleanLoading();
			} else {
				startGetApplicationList(LOADMORE);
			}
		}
	}

	private void handlerCleanLoading() {
		// cleanLoading runs through the handler one second later rather than at once.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				cleanLoading();
			}
		}, 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/** 清空申请 */
	public void emptyApplication() {

		// Clears every application of the group on the executor. Success reaches mHandler as
		// EMPTY_SUCCESS, and failure as EMPTY_ERROR with the error code.
		MainApplication.getExecutorService().submit(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				try {
					groupMediator.emptyApplications(userMediator.getCurrentUserId(), groupID);
					msg.what = GroupApplicationFragment.EMPTY_SUCCESS;
				} catch (MCException e) {
					msg.what = GroupApplicationFragment.EMPTY_ERROR;
					msg.obj = e.getCode();
				}
				mHandler.sendMessage(msg);
			}
		});

	}

	/** 删除单条申请 */
	public void deleteApplication(final GroupApplicationInfo gaInfo) {

		// Deletes one application by its id; on DEL_SUCCESS the handler fetches the first page
		// again.
		MainApplication.getExecutorService().submit(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				try {
					groupMediator.deleteApplication(userMediator.getCurrentUserId(), gaInfo.getId());
					msg.what = GroupApplicationFragment.DEL_SUCCESS;
				} catch (MCException e) {
					msg.what = GroupApplicationFragment.DEL_ERROR;
					msg.obj = e.getCode();
				}
				mHandler.sendMessage(msg);
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the applicant's profile, passing the person's uid under o_uid.
		GroupApplicationInfo info = (GroupApplicationInfo) parent.getItemAtPosition(position);
		Intent i = new Intent(context, PersonageProfileActivity.class);
		i.putExtra("o_uid", info.getPerson().getUid());
		startActivity(i);

	}
}
