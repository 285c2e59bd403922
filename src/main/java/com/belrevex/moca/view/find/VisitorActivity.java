/*
 * Lists the current user's recent visitors in a pull-to-refresh list, with a header showing total
 * and today's view counts. initData first shows the cached visitors, with a loading dialog when
 * none are cached, then starts a refresh. GetVisitorThread fetches off the main thread and posts
 * to mHandler, which either rebuilds the list through refreshView or shows an error toast. It also
 * records in a static flag whether the GPS provider is enabled.
 */
package com.belrevex.moca.view.find;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.VisitorList;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 最近访客
 */
public class VisitorActivity extends RunwayAbstractActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	private Context context = this;
	private PullToRefreshListView listView;
	private VisitorList visitorInfo;
	private VisitorListAdapter visitorAdapter;
	public static boolean isOpenGPS;// 是否打开了GPS
	private LocationManager lm;
	private UserMediator userMediator;
	private FriendMediator friendMediator;
	private TextView totalCountTextView, dayCountTextView;
	private PullToRefreshBase<?> mRefreshedView;

	/**
	 * Ends whichever pull gesture started the current load; when no pull has happened yet, it only
	 * dismisses the dialog.
	 */
	protected void cleanLoading() {
		if (mRefreshedView != null) {
			mRefreshedView.onRefreshComplete();
		}
		ProgressDialogHelper.dismiss();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mRefreshedView = refreshView;
		// Pulling down from the top refreshes; pulling up from the end loads more.
		switch (mRefreshedView.getCurrentMode()) {
		case PULL_FROM_START:
			onRefresh();
			break;
		case PULL_FROM_END:
			onLoadMore();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public int getTitleStyle() {
		titleManager.setTitle(2, "最近访客", 0);
		return 1;
	}

	@Override
	protected void initMediator() {
		friendMediator = (FriendMediator) mediatorManager
				.getMediator("FriendMediator");
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
	}

	@Override
	protected void initView() {
		mView = (ViewGroup) View.inflate(this, R.layout.visitor_activity, null);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		View headItemView = LayoutInflater.from(context).inflate(
				R.layout.visitor_head_item, null);
		totalCountTextView = (TextView) headItemView
				.findViewById(R.id.totalCountTextView);
		dayCountTextView = (TextView) headItemView
				.findViewById(R.id.dayCountTextView);
		// The header is added here, before refreshView sets any adapter.
		listView.getRefreshableView().addHeaderView(headItemView);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void initData() {
		boolean showLoading = false;
		try {
			// Cached data is shown at once; if reading it fails, the error is only logged and
			// visitorInfo stays null.
			visitorInfo = friendMediator.getCachedVisitors(userMediator
					.getCurrentUserId());
			// The loading dialog appears only when nothing is cached, for example on a first
			// visit.
			showLoading = visitorInfo == null || visitorInfo.getVisitors() == null;
		} catch (MCException e) {
			e.printStackTrace();
		}

		// refreshView calls cleanLoading, so the dialog has to be shown after it, or it would be
		// dismissed immediately.
		refreshView();
		if (showLoading) {
			ProgressDialogHelper.show("loading...", context);
		}
		// Image loading pauses while the list scrolls and while it flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listView.setLoadingDrawable(getResources().getDrawable(
				R.drawable.refresh_arrow)); // 刷新动画
		listView.setOnRefreshListener(this); // 设置滚动刷新监听
		// Only pull-from-start is enabled, so the pull gesture never reaches onLoadMore.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 刷新
		onRefresh();
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Kept in a static field, so the value outlives this activity instance.
		isOpenGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

	}

	private void refreshView() {
		// An empty VisitorList stands in when nothing was cached or fetched, so the header shows
		// that object's default counts.
		if (visitorInfo == null) {
			visitorInfo = new VisitorList();
		}
		totalCountTextView.setText("总浏览量：" + visitorInfo.getTotalCount());
		dayCountTextView.setText("今日浏览量：" + visitorInfo.getDayCount());
		// A new adapter is built on every refresh rather than updating the old one.
		visitorAdapter = new VisitorListAdapter(context, visitorInfo,
				listView.getRefreshableView());
		listView.setAdapter(visitorAdapter);
		cleanLoading();
	}

	private void startGetVisitorInfo(int type) {
		new GetVisitorThread(type).start();
	}

	public void onRefresh() {
		friendMediator.getVisitorListTime(userMediator.getCurrentUserId());
		startGetVisitorInfo(REFRESH);
	}

	public void onLoadMore() {
		startGetVisitorInfo(LOADMORE);
	}

	private class GetVisitorThread extends Thread {

		private int type;

		public GetVisitorThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			super.run();
			// Obtained from mHandler so the result is handled on the main thread.
			Message msg = mHandler.obtainMessage();
			// On success, arg1 carries the request type; on failure it is replaced by the error
			// code, which the handler passes to the error toast.
			msg.arg1 = type;
			try {
				switch (type) {
				case REFRESH:
					// Assigned on this worker thread; the handler reads it on the main thread once
					// the message arrives.
					visitorInfo = friendMediator.getVisitors(userMediator
							.getCurrentUserId());
					break;
				case LOADMORE:
					break;
				}
				msg.what = 0;
			} catch (MCException e) {
				e.printStackTrace();
				// A what value of 1 marks failure; 0 marks success.
				msg.what = 1;
				msg.arg1 = e.getCode();
			}
			mHandler.sendMessage(msg);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is always dismissed; the pull animation ends through refreshView after a
			// successful refresh, or through cleanLoading on failure.
			ProgressDialogHelper.dismiss();
			if (msg.what == 0) {
				switch (msg.arg1) {
				case REFRESH:
					refreshView();
					break;
				case LOADMORE:
					break;
				}
			} else {
				cleanLoading();
				ToastUtil.showErrorToast(msg.arg1, context);
			}
		}
	};

}
