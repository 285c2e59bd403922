/*
 * Shows the current user's group notices in a pull-to-refresh list that pages by offset. initData
 * first fills the list from getCachedGroupNotices and then starts a refresh. onRefresh and
 * onLoadMore set refreshType and begin, then submit a MessageNotice to the shared executor, which
 * fetches one page and posts SUCCESS or ERROR to mHandler. The handler passes the page to
 * updateListview, which replaces or extends the list depending on refreshType. Clearing all
 * notices and deleting a single one run on plain threads and report back through the same handler
 * with CSUCCESS/CERROR and DSUCCESS/DERROR.
 */
package com.belrevex.moca.view.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.cache.CacheKeys;
import com.belrevex.moca.model.group.GroupNotice;
import com.belrevex.moca.model.group.GroupNoticeInfo;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.xlistview.ExtendedListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeMessageActivity extends RunwayAbstractActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener,
		MyTipsDialog.DeletGroupNoticeListener,
		ExtendedListView.IXListViewListener {

	/**
	 * Values for refreshType. LOADMORE also decides whether an ERROR rolls begin back.
	 */
	private static final int LOADMORE = 2;
	private static final int REFRESH = 1;
	private static final int REFRESHADPATERA = 3;

	/**
	 * Message codes for mHandler: SUCCESS/ERROR end a page fetch, CSUCCESS/CERROR end a clear-all,
	 * DSUCCESS/DERROR end a single delete.
	 */
	public static final int SUCCESS = 10;
	public static final int ERROR = 20;
	public static final int CSUCCESS = 11;
	public static final int CERROR = 21;

	public static final int DSUCCESS = 30;
	public static final int DERROR = 31;

	public static final int RESUCCESS = 40;
	public static final int REERROR = 41;

	/**
	 * Makes the handler start a pull refresh on the list.
	 */
	public static final int REFRESHADAPTER = 50;

	/**
	 * Page size. Each load-more moves begin by this amount, so the third page asks for offset 40.
	 */
	private static final int pageCapacity = 20;

	/**
	 * Kept so inner classes can show toasts and build dialogs without qualifying the outer
	 * instance.
	 */
	private Context context = this;

	/* 是刷新还是加载 */
	private int refreshType = REFRESH;
	/* 开始位置 */
	private int begin;
	/* 自定义adpater */
	private NoticeMessageListAdapter adapter;
	/* 用户服务 */
	private UserMediator userMediator;

	private ExtendedListView messageListView;
	/**
	 * Backing list of the current adapter. A refresh replaces it and a load-more appends to it. It
	 * stays null until a first list arrives.
	 */
	private List<GroupNotice> noticList;
	private TextView clearTextView;
	/**
	 * Last page result, written by the MessageNotice worker and read in updateListview to decide
	 * whether to save the first notice.
	 */
	private GroupNoticeInfo groupInfo;
	private GroupFacade groupMediator;
	private ChatMediator chatMediator;

	/**
	 * Built with no Looper argument, so messages run on the thread that created the activity. That
	 * is what lets results posted from worker threads touch views and noticList.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// A null obj (no GroupNoticeInfo returned) leaves the list as it is but still ends
				// the refresh and load indicators.
				if (null != msg.obj) {
					List<GroupNotice> noticList = (List<GroupNotice>) msg.obj;
					updateListview(noticList);
				}
				messageListView.stopRefresh();
				messageListView.stopLoadMore();
				// Both pulls are turned back on because onRefresh and onLoadMore disable their own
				// direction while a request is pending.
				messageListView.setPullRefreshEnable(true);
				messageListView.setPullLoadEnable(true);
				break;
			case ERROR:
				ToastUtil.showToast((String) msg.obj, context);
				// A failed load-more undoes its offset step so the next pull asks for the same
				// page. For example, begin 40 goes back to 20.
				if (refreshType == LOADMORE) {
					begin -= pageCapacity;
				}
				messageListView.stopRefresh();
				messageListView.stopLoadMore();
				messageListView.setPullRefreshEnable(true);
				messageListView.setPullLoadEnable(true);
				break;

			case CSUCCESS:
				// noticList is still null if no page has loaded yet.
				if (null != noticList) {
					noticList.clear();
				}
				clearNotice();
				adapter.notifyDataSetChanged();
				break;
			case CERROR:
				ToastUtil.showToast((String) msg.obj, context);
				adapter.notifyDataSetChanged();
				break;
			case DSUCCESS:
				if (null != msg.obj) {
					GroupNotice message = (GroupNotice) msg.obj;
					noticList.remove(message);
					// Removing the last notice also blanks the stored notice summary, the same way
					// clear-all does.
					if (noticList.size() <= 0) {
						clearNotice();
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case DERROR:
				ToastUtil.showToast((String) msg.obj, context);
				break;
			case REFRESHADAPTER:
				messageListView.startRefresh(true);
				break;
			default:
				break;
			}
		}

		// Writes an empty GROUP_NOTICE cache value for the current user. It then saves an empty
		// GroupNotice flagged setNotShowInSystemBox(true) in place of the stored latest notice.
		private void clearNotice() {
			CacheKeys userCache = groupMediator.getUserCache();
			if (null != userCache) {
				userCache.putCacheValue(userMediator.getCurrentUserId(),
						"GROUP_NOTICE", "", null);
			}

			GroupNotice notice = new GroupNotice();
			notice.setNotShowInSystemBox(true);
			chatMediator.saveGroupNotice(notice, false);

		}

	};

	/**
	 * Shows cached notices at once, then starts a network refresh. refreshType starts as REFRESH,
	 * so the cached list replaces noticList and builds the adapter. An MCException from the cache
	 * is only printed, and the refresh still starts.
	 */
	private void getNoticeList() {
		GroupNoticeInfo groupNoticeDetail = null;
		try {
			groupNoticeDetail = groupMediator
					.getCachedGroupNotices(userMediator.getCurrentUser()
							.getUid());
		} catch (MCException e) {
			e.printStackTrace();
		}
		if (null != groupNoticeDetail && null != groupNoticeDetail.getData()) {
			updateListview(groupNoticeDetail.getData());
		}
		messageListView.startRefresh(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Looks the mediators up by name. This must run before anything uses chatMediator,
	 * userMediator or groupMediator, so initView calls it before initData runs.
	 */
	private void initValues() {
		chatMediator = (ChatMediator) MediatorManager.getInstance()
				.getMediator("ChatMediator");
		userMediator = (UserMediator) MediatorManager.getInstance()
				.getMediator("UserMediator");
		groupMediator = (GroupFacade) MediatorManager.getInstance()
				.getMediator("GroupMediator");
	}

	/** 刷新 */
	@Override
	public void onRefresh() {
		// Refresh restarts paging at offset 0. Pull-refresh stays disabled until a SUCCESS or ERROR
		// message re-enables it.
		this.refreshType = REFRESH;
		begin = 0;
		// 获取系统消息的刷新时间
		Date boxRefreshTime = chatMediator
				.getSystemBoxRefreshTime(userMediator.getCurrentUserId());
		messageListView.setRefreshTime(DateUtil.formatRefreshTime(boxRefreshTime));
		messageListView.setPullRefreshEnable(false);
		MainApplication.getExecutorService().submit(new MessageNotice(refreshType));
	}

	/** 加载更多 */
	@Override
	public void onLoadMore() {
		// Starting from begin 0, the first load-more asks for offset 20 with 20 items.
		this.refreshType = LOADMORE;
		begin += pageCapacity;
		// Load-more stays disabled until SUCCESS or ERROR arrives, so a second load-more cannot
		// move begin again while one is in flight.
		messageListView.setPullLoadEnable(false);
		MainApplication.getExecutorService().submit(new MessageNotice(refreshType));
	}

	/** 把获取的消息展示出来 */
	private void updateListview(List<GroupNotice> noticList) {
		// On REFRESH the incoming list becomes the backing list and a new adapter is set, which
		// drops any pages loaded before.
		if (refreshType == REFRESH) {
			this.noticList = noticList;
			// groupInfo stays null until a MessageNotice fetch has assigned it. Because of that,
			// the cached list shown at start does not re-save its first notice.
			if (groupInfo != null && !this.noticList.isEmpty()) {
				GroupNotice notice = this.noticList.get(0);
				// 更新群通知
				chatMediator.saveGroupNotice(notice, false);
			}
			adapter = new NoticeMessageListAdapter(context, this.noticList,
					messageListView);
			messageListView.setAdapter(adapter);
		} else if (refreshType == LOADMORE) {
			// An empty or null page adds nothing, and begin keeps its advanced value.
			if (noticList == null || noticList.size() <= 0) {
				return;
			}
			// Covers a load-more page that arrives before any list or adapter was built.
			if (null == this.noticList) {
				this.noticList = new ArrayList<GroupNotice>();
				adapter = new NoticeMessageListAdapter(context, this.noticList,
						messageListView);
				messageListView.setAdapter(adapter);
			}
			this.noticList.addAll(noticList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initMediator() {
	}

	@Override
	public void onLeftClick() {
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_rightTextview:
			// Clears only when something is listed. The server delete and refreshSystemBoxHistory
			// run on a new thread and report CSUCCESS or CERROR.
			if (null != noticList && noticList.size() > 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							groupMediator
									.deleteAllGroupMessages(userMediator.getCurrentUser()
											.getUid());
							chatMediator.refreshSystemBoxHistory();

							Message msg = mHandler.obtainMessage();
							msg.what = CSUCCESS;
							mHandler.sendMessage(msg);
						} catch (MCException e) {
							e.printStackTrace();
							mHandler.sendMessage(mHandler.obtainMessage(CERROR,
									e.getMessage()));
						}
					}
				}).start();
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void initView() {
		MyTipsDialog dialog = new MyTipsDialog(context);
		dialog.setlistener(this);
		mView = (ViewGroup) View.inflate(this, R.layout.group_notice_activity,
				null);
		initValues();

		clearTextView = (TextView) findViewById(R.id.title_bar_rightTextview);
		clearTextView.setOnClickListener(this);
		clearTextView.setText("清空");
		messageListView = (ExtendedListView) findViewById(R.id.message_listview);
		// Pauses image loading while the list is scrolled or flung.
		messageListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		// 设置可以上拉
		messageListView.setXListViewListener(this);
		messageListView.setPullRefreshEnable(true);
		messageListView.setPullLoadEnable(true);
		messageListView.setOnItemLongClickListener(this);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void onClickEvent(View v) {
	}

	@Override
	protected void initData() {
		// Loads the cache and starts the refresh, then resets the systemBox chat history for the
		// current user.
		getNoticeList();
		chatMediator.resetChatHistory(userMediator.getCurrentUserId(),
				"systemBox");
	}

	@Override
	public int getTitleStyle() {
		titleManager.setTitle(2, getResources().getString(
				R.string.message_system), 0);
		return 1;
	}

	/** 获取消息列表的异步线程 */
	private class MessageNotice implements Runnable {
		/**
		 * REFRESH or LOADMORE. Both cases make the same call, and begin is read when run executes,
		 * not when the task is submitted.
		 */
		private int type;

		public MessageNotice(int type) {
			super();
			this.type = type;
		}

		@Override
		public void run() {
			// Each branch fetches begin/pageCapacity. It posts SUCCESS with the page data, with
			// obj left null when no info returns, or ERROR with the exception message.
			switch (type) {
			case REFRESH:
				try {
					groupInfo = groupMediator.getGroupNotices(userMediator
							.getCurrentUser().getUid(), begin, pageCapacity);

					Message msg = new Message();
					msg.what = SUCCESS;
					if (null != groupInfo) {
						msg.obj = groupInfo.getData();
					}
					mHandler.sendMessage(msg);

				} catch (MCException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(ERROR,
							e.getMessage()));
				}
				break;
			case LOADMORE:
				try {
					groupInfo = groupMediator.getGroupNotices(userMediator
							.getCurrentUser().getUid(), begin, pageCapacity);

					Message msg = new Message();
					msg.what = SUCCESS;
					if (null != groupInfo) {
						msg.obj = groupInfo.getData();
					}
					mHandler.sendMessage(msg);

				} catch (MCException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(ERROR,
							e.getMessage()));
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void isSure(boolean sure) {
	}

	/**
	 * A long press offers a single delete entry. Deleting calls deleteApplication for the notice id
	 * off the main thread, and DSUCCESS then removes the notice locally. Returning false reports
	 * the long click as not consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.debug("MC", "onItemLongClick");
		// The final local is captured by the dialog and the worker thread, then posted as the
		// DSUCCESS obj so the handler can remove that entry.
		final GroupNotice info = (GroupNotice) parent.getItemAtPosition(position);
		new AlertDialog.Builder(context)
				.setItems(
						new String[] { "删除" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (null != info) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												groupMediator
														.deleteApplication(
																userMediator
																		.getCurrentUser()
																		.getUid(),
																info.getId());
												Message msg = new Message();
												msg.what = DSUCCESS;
												msg.obj = info;
												mHandler.sendMessage(msg);
											} catch (MCException e) {
												e.printStackTrace();
												mHandler.sendMessage(mHandler
														.obtainMessage(DERROR,
																e.getMessage()));
											}
										}
									}).start();
								}
							}
						}).create().show();
		return false;
	}
}
