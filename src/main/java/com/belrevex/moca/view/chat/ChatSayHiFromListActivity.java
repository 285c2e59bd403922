/*
 * Shows the user's inbox of received greetings with pull-to-refresh at both ends. On start-up the
 * cached list is shown and the box's unread count is reset. Pulling from the top clears the cache
 * and fetches from offset 0. Pulling from the bottom moves the offset forward by one page and
 * appends the results. Network work runs on the shared executor as Runnables that post back to one
 * of two Handlers, with arg1 holding 0 or an error code: sayHiHandler merges fetched pages into
 * sayhiList, which the adapter shares, and mHandler handles reply and delete results. Tapping a
 * row replies and then opens the chat, and a long press offers delete, after which the list
 * reloads from the start.
 */
package com.belrevex.moca.view.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.chat.ChatSayHiBean;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.setting.PushToggleActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 招呼列表页面
 * 
 */
public class ChatSayHiFromListActivity extends RunwayAbstractActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * REFRESH and LOADMORE travel as msg.what to sayHiHandler. The MSG_ codes travel to mHandler.
	 * Each handler only receives its own task's messages, so LOADMORE and MSG_DEL_RECEIVEBOX
	 * sharing the value 2 does not mix them up.
	 */
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	private static final int MSG_DEL_RECEIVEBOX = 2;
	private static final int MSG_REPLY_RECEIVEBOX = 3;

	private Context context = this;// 上下文对象
	private PullToRefreshListView listView;// 招呼列表
	private ChatSayHiFromAdapter adapter;// 招呼adapter
	private PullToRefreshBase<?> mRefreshedView;// 刷新辅助
	private int refreshType = REFRESH;// 页面刷新类型
	/**
	 * The adapter holds this same list instance. It is changed only in the handlers and in
	 * initDataFromCache, never inside the background tasks.
	 */
	private List<ChatSayHiBean> sayhiList = new ArrayList<ChatSayHiBean>();//收件箱列表
	private ChatMediator chatMediator;
	private UserMediator userMediator;
	/**
	 * Offset of the current page. It is reset to 0 on refresh, raised by pageCapacity on load-more
	 * and lowered again if that fetch fails.
	 */
	private int start;//分页起始位置
	private final static int pageCapacity = 20;//分页容量

	@Override
	protected void initMediator() {

	}

	@Override
	protected void initView() {
		// The mediators are looked up first, because initData and every task call through them.
		initValues();
		mView = (ViewGroup) View.inflate(this, R.layout.chat_sayhi_from_activity, null);
		listView = (PullToRefreshListView) findViewById(R.id.chatsayhi_listview);
		listView.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh_arrow));
		listView.setOnRefreshListener(this);
		// BOTH lets pulls from either end reach onRefresh(refreshView), which picks refresh or
		// load-more.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// 滚动和快速滑动时暂停加载图片
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Null items are ignored.
				if (parent.getItemAtPosition(position) == null) {

				} else {
					ChatSayHiBean sayHiBean = (ChatSayHiBean) parent.getItemAtPosition(position);
					ProgressDialogHelper.show(getString(R.string.common_wait),context);
					// The reply runs through DelReceiveBoxTask with MSG_REPLY_RECEIVEBOX. On
					// success mHandler opens the chat with the bean carried in msg.obj. The
					// progress dialog stays up until mHandler dismisses it.
					MainApplication.getExecutorService().submit(new DelReceiveBoxTask(sayHiBean, MSG_REPLY_RECEIVEBOX));
				}

			}
		});
		

		listView.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
							long id) {
						final ChatSayHiBean sayhiBean = (ChatSayHiBean) parent.getItemAtPosition(position);
						// A single-item dialog. The choice index is not checked, so any selection
						// deletes. A successful delete triggers a full refresh through mHandler.
						new AlertDialog.Builder(context).setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ProgressDialogHelper.show(getString(R.string.common_wait),context);
								MainApplication.getExecutorService().submit(new DelReceiveBoxTask(sayhiBean,MSG_DEL_RECEIVEBOX));
							}
						}).create().show();
						// Returning true consumes the long press, so the item click handler does
						// not also fire.
						return true;
					}
				});
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {
		initDataFromCache();
		// Marks the "receiveBox" unread count as read for the current uid after the cache is
		// shown.
		chatMediator.resetBoxUnread(userMediator.getUid(), "receiveBox");
	}

	@Override
	protected void onClickEvent(View v) {

	}


	private Handler sayHiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			// On REFRESH the list is cleared before the result is checked, so a failed refresh
			// leaves an empty list plus an error toast.
			if (REFRESH == msg.what) {
				sayhiList.clear();
			}
			cleanLoading();
			// arg1 of 0 means success, and obj then holds the fetched page, which is appended in
			// order after any existing entries.
			if (msg.arg1 == 0) {
				List<ChatSayHiBean> list = (List<ChatSayHiBean>) msg.obj;
				for (ChatSayHiBean bean : list) {
					sayhiList.add(bean);
				}
				updateListview();
			} else {
				if (LOADMORE == msg.what) {
					// Example: onLoadMore moves start from 20 to 40. If the fetch fails, start
					// goes back to 20, so the next pull asks for the same page again.
					start -= pageCapacity;
				}
				updateListview();
				ToastUtil.showErrorToast(msg.arg1, context);
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			// Any nonzero code only shows a toast. The delete refresh and the chat opening are
			// skipped.
			if(msg.arg1 != 0){
				ToastUtil.showErrorToast(msg.arg1, context);
				return;
			}
			switch (msg.what) {
			case MSG_DEL_RECEIVEBOX:
				// After a delete, the whole list reloads from offset 0 and the local cache is
				// cleared first.
				onRefresh();
				break;
			case MSG_REPLY_RECEIVEBOX:
				final ChatSayHiBean sayHiBean = (ChatSayHiBean) msg.obj;
				startChattingActivity(sayHiBean);
				break;
			default:
				break;
			}

		}
	};

	private class DelReceiveBoxTask implements Runnable{
		
		private ChatSayHiBean sayHiBean;
		private int type;
		
		public DelReceiveBoxTask(ChatSayHiBean sayHiBean, int type){
			this.sayHiBean = sayHiBean;
			this.type = type;
		}
		
		@Override
		public void run() {
			// what carries the task type, so mHandler can tell a delete from a reply. The message
			// is sent even on failure, which lets the handler dismiss the progress dialog.
			Message msg = new Message();
			msg.what = type;
			try{
				switch (type) {
				case MSG_DEL_RECEIVEBOX:
					chatMediator.deleteSayHi(sayHiBean.getUid(), sayHiBean.getTo_uid(), sayHiBean.getType());
					break;
				case MSG_REPLY_RECEIVEBOX:
					// obj is set before the call. If replySayHi throws, arg1 becomes nonzero and
					// mHandler returns before reading obj.
					msg.obj = sayHiBean;
					chatMediator.replySayHi(sayHiBean.getUid(), sayHiBean.getTo_uid());
					break;
				default:
					break;
				}
				msg.arg1 = 0;
			}catch(MCException e){
				e.printStackTrace();
				msg.arg1 = e.getCode();
			}
			mHandler.sendMessage(msg);
		}
		
	}
	
	private class SayHiListTask implements Runnable{
		
		private int type;//获取列表类型
		
		public SayHiListTask(int type){
			this.type = type;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = type;
			try{
				// start is read when the task runs, on the executor thread, not when it was
				// submitted.
				List<ChatSayHiBean> list = chatMediator.getSayHiList(userMediator.getUid(),
						start, pageCapacity);
				// Each fetched entry is written to the local cache. This way initDataFromCache can
				// show it the next time the screen opens. A refresh has already cleared the old
				// cache by this point.
				for(int i=0;i<list.size();i++){
					ChatSayHiBean bean = list.get(i);
					chatMediator.saveSayHi(
					        			bean.getHxId(),//peer id
					        		    bean.getUid(), //peer uid
							            bean.getAvatar(), // peer avatar
							            bean.getNickname(), // peer nickname
							            bean.getIs_auth(), // peer auth
							            bean.getCreate_time(), // 最新消息时间
							            bean.getType(), // 消息类型
							            bean.getSex()); // 性别
				}
				msg.obj = list;
				msg.arg1 = 0;
			}catch(MCException e){
				msg.arg1 = e.getCode();
				e.printStackTrace();
			}
			sayHiHandler.sendMessage(msg);
		}
		
	}
	/**
	 * 加载缓存的招呼列表
	 */
	private void initDataFromCache() {
		// A null cache result leaves sayhiList empty, and the list still gets an adapter.
		List<ChatSayHiBean> list = chatMediator
				.getCachedSayHiList(userMediator.getUid());
		sayhiList.clear();
		if(list!=null){
			for(ChatSayHiBean bean : list){
				sayhiList.add(bean);
			}
		}
		updateListview();
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mRefreshedView = refreshView;
		// PULL_FROM_START refreshes and PULL_FROM_END loads more. Other modes do nothing. The view
		// is kept so that cleanLoading can end its indicator later.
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

	/**
	 * 收起下拉刷新等
	 */
	protected void cleanLoading() {
		// Null until the first pull callback, which happens before any list fetch here.
		if (mRefreshedView != null) {
			mRefreshedView.onRefreshComplete();
		}
		ProgressDialogHelper.dismiss();
	}
	
	private void startChattingActivity(ChatSayHiBean sayHiBean) {
		Intent i = new Intent(context, ChattingActivity.class);
		ChatUserBean chattingUser;

		chattingUser = new ChatUserBean(sayHiBean.getHxId(), sayHiBean.getUid(), sayHiBean.getNickname(),
				sayHiBean.getAvatar(), sayHiBean.getIs_auth(), VIPLevel.valueOf(sayHiBean
						.getIs_vip()), false);

		i.putExtra("KEY_CHATUSER", chattingUser);
		context.startActivity(i);
	}

	/**
	 * 初始化值
	 */
	private void initValues() {
		chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator("ChatMediator");
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
	}

	/**
	 * Sets refreshType to REFRESH and resets start to 0. It clears the cache for the current uid
	 * before the fetch, so the cache afterwards holds only the entries that SayHiListTask saves.
	 */
	public void onRefresh() {
		refreshType = REFRESH;
		start = 0;
		chatMediator.clearSayHiCache(userMediator.getUid());
		MainApplication.getExecutorService().submit(new SayHiListTask(refreshType));
	}

	public void onLoadMore() {
		refreshType = LOADMORE;
		// start moves forward before the fetch and is moved back by sayHiHandler if the fetch fails.
		start += pageCapacity;
		MainApplication.getExecutorService().submit(new SayHiListTask(refreshType));
	}

	private void updateListview() {
		// The adapter is created lazily on the first update and bound to sayhiList. Later updates
		// only notify it, since the adapter reads the same list.
		if (adapter == null) {
			adapter = new ChatSayHiFromAdapter(context, sayhiList, listView.getRefreshableView());
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLeftClick() {
		super.onLeftClick();
		onBackPressed();
	}

	@Override
	public void onRightClick() {
		startActivity(new Intent(this, PushToggleActivity.class));
	}

	@Override
	public int getTitleStyle() {
		titleManager.initTitle(2, "", "收信箱", 1, "");
		return 1;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time the activity becomes visible, the list is put into its refreshing state.
		listView.setRefreshing();
	}

}
