/*
 * Shows the signed-in user's friends and groups in a pull-to-refresh list with an alphabetic index
 * bar, and lets the user open profiles, change favourite relations and start group creation. Data
 * is requested from the server through an IFriendModel built on FriendMediator, and the replies
 * come back on mHandler. bindData splits person entries out of dataList, then sorts and indexes
 * them into separateList, which backs the adapter. selector maps index labels to list positions
 * for selected(). Group broadcasts and a successful create result trigger a reload, and
 * cleanLoading ends spinners and dialogs after every mHandler message.
 */
package com.belrevex.moca.view.setting.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.group.GroupCreateFragmentActivity;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.setting.friends.FavButtonClickListener.FavOpration;
import com.belrevex.moca.view.setting.friends.IndexLinearLayout.IndexSelectListener;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendsActivity extends RunwayAbstractActivity implements OnItemClickListener, FavOpration, IndexSelectListener,
		OnRefreshListener<ListView> {
	private static final String TAG = FriendsActivity.class.getSimpleName();
	/**
	 * Message.what codes that CheckCreateGroupThread posts to mHandler; their values are kept
	 * apart from the 0, 1 and 2 codes that mHandler also handles.
	 */
	private static final int HANDLER_STATUS = 10;
	private static final int HANDLER_ERROR_STATUS = 11;
	/**
	 * Message.arg1 codes for bindDataHandle, chosen in initData: the SHARE pair is used when
	 * isFromShare holds, and CACHED versus EMPTY depends on whether dataList is non-null.
	 */
	private static final int START_SHARE_CACHED = 1;
	private static final int START_SHARE_EMPTY = 2;
	private static final int START_CACHED = 3;
	private static final int START_EMPTY = 4;
	public static final String RELATION_KEY = "RELATION_KEY";
	public static final int REQUEST_CREATE = 1;
	/**
	 * 我的收藏
	 */
	public static final int RELATION_FAV = 1;
	/**
	 * 我都好友
	 */
	public static final int RELATION_FRIENDS = 2;
	/**
	 * These values are copied from the most recent FriendsBean, whether it came from the cache or
	 * the server.
	 */
	private int friendsCount;
	private String createGroupError;
	/**
	 * Maps each index label to a position in the sorted person list; it is null until bindData has
	 * indexed at least once.
	 */
	private Map<String, Integer> selector;
	/**
	 * dataList holds the raw entries from the latest bean; separateList is what the adapter shows,
	 * and what fav replies index into by position.
	 */
	private List<FriendsGroupInfo> dataList = new ArrayList<FriendsGroupInfo>();
	private List<FriendsGroupInfo> separateList = new ArrayList<FriendsGroupInfo>();
	/**
	 * This is only set by a pull gesture, so cleanLoading completes the refresh header only after
	 * the user has pulled at least once.
	 */
	private PullToRefreshBase<?> mRefreshedView;
	private PullToRefreshListView listview;
	private IndexLinearLayout indexLinearLayout;
	private TextView indexTextView;
	private FriendMediator friendMediator;
	private GroupFacade groupMediator;
	private FriendsAdapter adapter;
	private IFriendModel friendsModel;
	private String actId = "";
	private String friendsUId = "";
	private TextView countTextView;
	private CustormBroad custormBroad;
	/**
	 * When true, only entries of data type 0 (persons) are kept from each bean, and the flag is
	 * also passed to every adapter.
	 */
	private boolean isFromShare;

	@Override
	public int getTitleStyle() {
		titleManager.setTitleBar(2, "", "好友", 0, "");
		return 1;
	}

	@Override
	protected void initMediator() {
		mediatorManager = MediatorManager.getInstance();
		// initView wraps friendMediator in FriendModel, so these lookups must already have run by
		// then.
		groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
		friendMediator = (FriendMediator) mediatorManager.getMediator("FriendMediator");
	}

	@Override
	protected void initView() {
		mView = (ViewGroup) View.inflate(this, R.layout.friends_activity, null);
		indexLinearLayout = (IndexLinearLayout) findViewById(R.id.layout);
		indexTextView = (TextView) findViewById(R.id.indexTextView);
		indexTextView.setVisibility(View.INVISIBLE);
		// pull list view initialize data.
		listview = ((PullToRefreshListView) findViewById(R.id.listview));
		// Image loading keeps running during a normal scroll but pauses during a fling, which
		// keeps the list smooth.
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listview.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh_arrow));
		listview.setOnRefreshListener(this);
		// Only top pulls are allowed, which matches onRefresh(PullToRefreshBase), the only handler
		// that reacts to PULL_FROM_START.
		listview.setMode(Mode.PULL_FROM_START);
		listview.setOnItemClickListener(this);
		// An empty placeholder adapter; bindData replaces it with one over separateList once data
		// arrives.
		adapter = new FriendsAdapter(this, new ArrayList<FriendsGroupInfo>(), this, this.isFromShare);
		listview.setAdapter(adapter);
		View view = LayoutInflater.from(this).inflate(R.layout.relation_item_count_textview, null);
		countTextView = (TextView) view.findViewById(R.id.indexTextView);
		// The footer holds the friend count text that bindData sets, such as "12位好友".
		listview.getRefreshableView().addFooterView(countTextView);
		friendsModel = new FriendModel(friendMediator);
		// 是否刷新
		setListViewPullRefresh(true);
		setListViewPullLoadMore(false);
		listview.setRefreshing(true);
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onLeftClick() {
		this.finish();
	}

	private void setIndexTextView(String index) {
		indexTextView.setText(index);
	}

	private void setLinearLayoutIndex(String[] index, IndexSelectListener indexSelectListener) {
		indexLinearLayout.showIndexLayout(index, indexSelectListener);
	}

	private void setIndexTextViewVisible() {
		indexTextView.setVisibility(View.VISIBLE);
	}

	private void setMCProgressShow() {
		ProgressDialogHelper.show(getResources().getString(R.string.loading), this);
	}

	private void setListViewPullRefresh(boolean isFullRefresh) {
	}

	private void setListViewStopFresh() {
		listview.onRefreshComplete();
	}

	private void setListViewPullLoadMore(boolean pull) {
	}

	private void setListViewSelectionFromTop(int postion, int y) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition accounts for the header and footer views that the pull list adds, so
		// the item matches the row the user tapped.
		FriendsGroupInfo removeFriendLike = (FriendsGroupInfo) parent.getItemAtPosition(position);
		onItemClick(removeFriendLike);
	}

	@Override
	public void onRightClick() {
		onClickRightButton();
	}

	private void setCountTextView(String countSearchRelation) {
		countTextView.setText(countSearchRelation);
	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBroadCast();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reload after the group creation screen returns RESULT_OK, so that a new group shows up.
		if (requestCode == REQUEST_CREATE && resultCode == RESULT_OK) {
			onRefresh();
		}
	}

	class CustormBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any of the three group actions (dismiss, quit, create) triggers a full server
			// reload.
			if (intent != null) {
				String action = intent.getAction();
				if (action.equals("com.belrevex.moca.ACTION_DISMISS_GROUP") || action.equals("com.belrevex.moca.ACTION_QUITE_GROUP") || action.equals("com.belrevex.moca.ACTION_CREATE_GROUP")) {
					onRefresh();
				}
			}
		}

	}

	private void registerBroadCast() {
		// The same receiver instance is reused, and unRegisterBroadCast in onDestroy unregisters
		// it.
		if (custormBroad == null) {
			custormBroad = new CustormBroad();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.belrevex.moca.ACTION_DISMISS_GROUP");
		intentFilter.addAction("com.belrevex.moca.ACTION_QUITE_GROUP");
		intentFilter.addAction("com.belrevex.moca.ACTION_CREATE_GROUP");
		registerReceiver(custormBroad, intentFilter);
	}

	private void unRegisterBroadCast() {
		if (custormBroad != null) {
			unregisterReceiver(custormBroad);
		}
	}

	// /////////////////////代码处理区///////////////////

	// 直接刷新当前的页面
	private void setListViewStartRefresh() {
		// bindDataHandle calls this when the cache had data, so the refresh header shows while a
		// server reload runs.
		this.listview.setMode(Mode.PULL_FROM_START);
		this.listview.setRefreshing(true);
		onRefresh();
	}

	private void onRefresh() {
		// Always goes to the server; the result is applied asynchronously when mHandler receives
		// it.
		getData();
		setListViewPullRefresh(false);
	}

	// 页面数据显示之前
	@Override
	public void initData() {
		// 会员信息缓存中获取。
		// 跨线程通知
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				LogUtil.error(getClass(), "initData -------------");
				// Reads the cached bean for the current uid; in share mode only person entries
				// (type 0) are copied into dataList.
				FriendsBean friendsBean = friendsModel.getFriendListWithGroupFromCache(userMediator.getUid());
				if (friendsBean != null) {
					if (isFromShare) {
						dataList.clear();
						for (int i = 0; i < friendsBean.getDataList().size(); i++) {
							if (friendsBean.getDataList().get(i).getDataType() == 0) {
								dataList.add(friendsBean.getDataList().get(i));
							}
						}

						friendsCount = friendsBean.getFriendsCount();
						createGroupError = friendsBean.getCreateGroupError();
						if (dataList != null) {
							message.arg1 = 1;
							bindDataHandle.sendMessage(message);
						} else {
							message.arg1 = 2;
							bindDataHandle.sendMessage(message);
						}
					} else {
						dataList = friendsBean.getDataList();
						friendsCount = friendsBean.getFriendsCount();
						createGroupError = friendsBean.getCreateGroupError();
						if (dataList != null) {
							message.arg1 = 3;
							bindDataHandle.sendMessage(message);
						} else {
							message.arg1 = 4;
							bindDataHandle.sendMessage(message);
						}
					}
				} else {
					// With no cache, the data is fetched from the server directly instead of going
					// through bindDataHandle.
					getData();
				}
			}
		});
		registerBroadCast();
	}

	private void getData() {
		// The model posts its reply to mHandler, where what 1 carries a FriendsBean in obj.
		friendsModel.getRelationListFromService(userMediator.getUid(), mHandler);
	}

	// bind the data.
	private void bindData() {
		// On empty data the previous adapter, index and count stay as they are.
		if (dataList == null || dataList.size() == 0) {
			return;
		}
		setCountTextView(String.valueOf(friendsCount) + "位好友");
		// Person entries (type 0) are pulled out of dataList for sorting and indexing. For
		// example, with 3 persons and 1 group, the temporary list gets 3 entries and dataList
		// keeps only the group.
		List<FriendsGroupInfo> removeFriendshLike = new ArrayList<FriendsGroupInfo>();
		for (FriendsGroupInfo friendsGroupInfo : dataList) {
			if (friendsGroupInfo.getDataType() == 0) {
				removeFriendshLike.add(friendsGroupInfo);
			}
		}
		dataList.removeAll(removeFriendshLike);
		// sort listview
		String[] removeFriendLike = RelationUtils.listRemoveFriendsLike(removeFriendshLike);
		// If no labels come back, sorting is skipped and separateList keeps its previous contents.
		if (removeFriendLike != null) {
			removeFriendshLike = RelationUtils.listFriendsSort(removeFriendshLike);
			selector = RelationUtils.getIndexFriendsPostion(removeFriendLike, removeFriendshLike);
			separateList = RelationUtils.separateList(removeFriendshLike);
		}
		if (separateList != null && separateList.size() > 0) {
			// A fresh adapter is set rather than notifying the old one, and the index bar is
			// rebuilt from the same labels used to build selector.
			adapter = new FriendsAdapter(this, separateList, this, isFromShare);
			listview.setAdapter(adapter);
			setLinearLayoutIndex(removeFriendLike, this);
		}

	}

	// /////////////////handler functioin.//////////////////
	Handler bindDataHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Whatever case matches, a server reload follows through getData.
			switch (msg.arg1) {
			case START_SHARE_CACHED:
				setListViewStartRefresh();
				break;
			case START_SHARE_EMPTY:
				setMCProgressShow();
				break;
			case START_CACHED:
				setListViewStartRefresh();
				break;
			case START_EMPTY:
				setMCProgressShow();
				break;
			}
			getData();
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// what 1 carries the bean; share mode filters it to persons, as initData does,
				// before binding.
				FriendsBean friendsBean = (FriendsBean) msg.obj;
				if (friendsBean != null) {
					if (isFromShare) {
						dataList.clear();
						for (FriendsGroupInfo dataT : friendsBean.getDataList()) {
							if (dataT.getDataType() == 0) {
								dataList.add(dataT);
							}
						}
						friendsCount = friendsBean.getFriendsCount();
						createGroupError = friendsBean.getCreateGroupError();
						bindData();
					} else {
						dataList = friendsBean.getDataList();
						friendsCount = friendsBean.getFriendsCount();
						createGroupError = friendsBean.getCreateGroupError();
						bindData();
					}
				}
				setListViewStopFresh();
				setListViewPullRefresh(true);
			case 0:
				setListViewStopFresh();
				setListViewPullRefresh(true);
				break;
			case 2:
				FavBean favBean = (FavBean) msg.obj;
				// arg1 is the row's index in separateList, so the Person there is updated in place
				// and the adapter is then redrawn.
				int position = msg.arg1;
				FriendsGroupInfo friendsGroupInfo = separateList.get(position);
				Person person = friendsGroupInfo.getPerson();
				person.setFav((favBean.getFav()));
				person.setEachotherFav(favBean.getEach_fav());
				separateList.set(position, friendsGroupInfo);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;

			case HANDLER_STATUS:
				Intent intent = new Intent(FriendsActivity.this, GroupCreateFragmentActivity.class);
				startActivity(intent);
				break;
			case HANDLER_ERROR_STATUS:
				ToastUtil.showToast("暂时只支持创建一个群组", FriendsActivity.this);
				break;
			}
			// Runs after every message, dismissing any progress dialog shown by
			// checkCreateGroupThread or setMCProgressShow.
			cleanLoading();
		}
	};

	@Override
	public void selected(int position, String label) {
		LogUtils.logSingle(" selected-------------------");
		// The label must be a key that bindData placed in selector.
		int pos = selector.get(label);
		// 加二
		listview.getRefreshableView().setSelection(pos + 2 + position);
	}

	@Override
	public void selectEnd() {
		// Hides the letter overlay once the finger leaves the index bar.
		setIndexTextViewGone();
	}

	private void setIndexTextViewGone() {
		indexTextView.setVisibility(View.GONE);
	}

	/**
	 * 添加关系。
	 */
	@Override
	public void addFriendList(String o_uid, int relation) {
		// The reply arrives on mHandler; the what 2 handler expects a FavBean in obj and the
		// separateList row in arg1.
		friendsModel.addRelation(userMediator.getUid(), o_uid, mHandler, relation);
	}

	/**
	 * 删除关系。
	 */

	@Override
	public void deleteFriendList(String o_uid, int relation) {
		friendsModel.delRelation(userMediator.getUid(), o_uid, mHandler, relation);
	}

	// create group logic.
	public void onClickRightButton() {
		// Group creation is only checked when a user object is loaded.
		if (userMediator.getUser() != null) {
			checkCreateGroupThread();
		}
	}

	/**
	 * To start new thread.
	 */
	private void checkCreateGroupThread() {
		// The dialog stays up until mHandler handles the thread's result and cleanLoading
		// dismisses it.
		ProgressDialogHelper.show("检测中...", this);
		new CheckCreateGroupThread().start();
	}

	public class CheckCreateGroupThread extends Thread {
		@Override
		public void run() {
			try {
				// This call runs off the main thread. An MCException is reported the same way as a
				// refusal, so the user sees the toast.
				if (groupMediator.canCreateGroup(userMediator.getUid())) {
					mHandler.sendEmptyMessage(HANDLER_STATUS);
				} else {
					mHandler.sendEmptyMessage(HANDLER_ERROR_STATUS);
				}
			} catch (MCException e) {
				mHandler.sendEmptyMessage(HANDLER_ERROR_STATUS);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 冲对方item跳转过去。
	 */
	public void onItemClick(FriendsGroupInfo friendsGroupInfo) {
		if (friendsGroupInfo != null) {
			// Type 1 opens the group profile with its id and status, type 0 opens the person's
			// profile, and other types do nothing.
			if (friendsGroupInfo.getDataType() == 1) {
				Intent intent = new Intent(this, GroupProfileActivity.class);
				intent.putExtra("GROUP_UID", friendsGroupInfo.getGroup_id());
				intent.putExtra("GROUP_STATUS", friendsGroupInfo.getGroup_status());
				this.startActivity(intent);
			} else if (friendsGroupInfo.getDataType() == 0) {
				Intent toPersonageActivity = new Intent(this, PersonageProfileActivity.class);
				toPersonageActivity.putExtra("o_uid", friendsGroupInfo.getPerson().getUid());
				startActivity(toPersonageActivity);
			}
		}

	}

	/**
	 * 多选
	 * 
	 * @param isSelected
	 */
	public void checkAll(boolean isSelected) {
		// Applies to whichever adapter is currently set, so after bindData it affects
		// separateList.
		adapter.checkAll(isSelected);
	}

	/**
	 * 上下拉加载事件
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshListView) {
		mRefreshedView = refreshListView;
		// Only a pull from the top reloads; any other mode is ignored here.
		switch (mRefreshedView.getCurrentMode()) {
		case PULL_FROM_START:
			onRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * 干掉加载
	 */
	protected void cleanLoading() {
		// mRefreshedView stays null until the first pull gesture, which is why this check is
		// needed.
		if (mRefreshedView != null) {
			mRefreshedView.onRefreshComplete();
		}
		ProgressDialogHelper.dismiss();
	}
}
