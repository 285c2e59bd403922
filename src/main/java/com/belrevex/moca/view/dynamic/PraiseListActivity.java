/*
 * Shows the users who praised one dynamic item. The item's type and ID come from intent extras,
 * and a header row shows the count passed in IS_PRAISE_NUM followed by "人赞过". Pages are requested
 * through FansModel, which reports back to mHandler by message code: 1 replaces the list, 4
 * appends and removes duplicates by uid, 2 updates one row's follow state, and 0, 3 and 5 show a
 * toast. A pull from the start asks for type 6 and a pull from the end for type 7. Every handled
 * message ends in cleanLoading. The static FansModel.isloadMore flag decides whether pulling gets
 * disabled after a result.
 */
package com.belrevex.moca.view.dynamic;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.setting.friends.FansAdapter;
import com.belrevex.moca.view.setting.friends.FansModel;
import com.belrevex.moca.view.setting.friends.FavBean;
import com.belrevex.moca.view.setting.friends.FavButtonClickListener;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *赞列表
 */
public class PraiseListActivity extends RunwayAbstractActivity implements
		AdapterView.OnItemClickListener, FavButtonClickListener.FavOpration,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String TAG = "PraiseListActivity";
	public static final int REQUEST_PERSONAGE = 0;
	public static final String P_DYNAMICTYPE = "P_DYNAMICTYPE";
	public static final String P_DYNAMICDID = "P_DYNAMICDID";
	
	public static final String IS_PRAISE_NUM = "IS_PRAISE_NUM";
	private PullToRefreshListView listview;
	private String dType; // 动态类型
	private String dDid; // 动态ID
	private TextView countTextView;
	private PullToRefreshBase<?> mRefreshedView;
	private FansModel fansModel;
	private UserMediator userMediator; // 用户中介者
	private FriendRingFacade mFriendRingMediator; // 好友圈中介者
	private List<Person> dataList;
	private FansAdapter adapter;
	private FriendMediator friendMediator;

	protected void setListener() {
	}

	@Override
	public int getTitleStyle() {
		titleManager.setTitleBar(2, "赞", 0);
		return 1;
	}

	@Override
	protected void onClickEvent(View view) {
	}

	@Override
	protected void initMediator() {
		// Mediators are fetched by string key and cast; initData builds FansModel from the
		// friend-ring and friend mediators, so these must be set before it runs.
		mediatorManager = MediatorManager.getInstance();
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		mFriendRingMediator = (FriendRingFacade) mediatorManager
				.getMediator("FriendRingMediator");
		friendMediator = (FriendMediator) mediatorManager
				.getMediator("FriendMediator");
	}

	@Override
	protected void initView() {
		mView = (ViewGroup) View.inflate(this, R.layout.fans_activity, null);
		listview = (PullToRefreshListView) findViewById(R.id.fanslistview);
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listview.setLoadingDrawable(getResources().getDrawable(
				R.drawable.refresh_arrow));
		listview.setOnRefreshListener(this);
		// Starts with only the pull-from-end gesture enabled; onRefresh(PullToRefreshBase)
		// dispatches on whichever mode the gesture used.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The flag is static and shared, so it is reset to true each time this screen builds its
		// views; the handler reads it to decide whether to disable pulling.
		FansModel.isloadMore = true;
		listview.setOnItemClickListener(this);
		
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.relation_item_count_textview, null);
		countTextView = (TextView) headerView.findViewById(R.id.indexTextView);
		// The count header occupies list position 0, which is why onItemClick skips position 0.
		listview.getRefreshableView().addHeaderView(countTextView);
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent(UserMediator.messageNoticeAction);
		// On leaving the screen, the "newFans" preference of the current user is reset to 0 and
		// the notice broadcast is sent.
		PreferenceStore.putInt(userMediator.getCurrentUserId(),"newFans", 0);
		sendBroadcast(intent);
	}

	@Override
	public void initData() {
		dType = this.getIntent().getStringExtra(P_DYNAMICTYPE);
		dDid = this.getIntent().getStringExtra(P_DYNAMICDID);
		String isPraiseNum = this.getIntent().getStringExtra(IS_PRAISE_NUM);
		setCountTextView(isPraiseNum+"人赞过");
		fansModel = new FansModel(mFriendRingMediator, friendMediator);
		// On first entry there is no list yet, so a progress dialog is shown and the type 6 page
		// is requested; otherwise the existing list is rebound and a refresh is started.
		if (dataList == null) {
			setMCProgressShow(); // 进行进度条显示
			getData(6);
		} else {
			bindData();
			setListViewStartRefresh(); // 进行刷新列表
		}
		setListViewPullRefresh(true);
		setListViewPullLoadMore(true);
	}

	private void bindData() {
		adapter = new FansAdapter(this, dataList, this);
		listview.setAdapter(adapter);
	}

	public void onRefresh() {
		getData(6);
		setListViewPullRefresh(false);
	}

	public void onLoadMore() {
		getData(7);
		setListViewPullLoadMore(false);
	}

	/**
	 * 根据类型获取点赞用户列表
	 * 
	 * @param type
	 */
	private void getData(int type) {
		// Stays null on the first request; later requests pass the id of the last loaded Person as
		// the paging value.
		String lastTime = null;
		if (dataList != null) {
			lastTime = dataList.get(dataList.size() - 1).getId();
		}
		fansModel.getPraisePersonListFromService(dDid,
				mHandler, dType, lastTime, type);
	}

	/**
	 * 用于接口反馈后的更新列表
	 */
	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 replaces the whole list, and bindData builds a new adapter around it.
				dataList = (List<Person>) msg.obj; // 服务器下载最新回来的数据列表
				// When FansModel has cleared isloadMore, loading stops and all pull gestures are
				// disabled.
				if (!FansModel.isloadMore) {
					cleanLoading();
					listview.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				bindData(); // 绑定列表
				setListViewStopFresh();
				setListViewPullRefresh(true);
				break;
			case 0:
				ToastUtil.showToast(((String) msg.obj), PraiseListActivity.this);
				break;
			case 2:
				// Message 2 carries the new follow state in a FavBean and the row position in
				// arg1; fav equal to 1 is reported as a follow and any other value as an unfollow.
				FavBean favBean = (FavBean) msg.obj;
				int postion = msg.arg1;
				Person person = dataList.get(postion);
				person.setFav(favBean.getFav());
				if (favBean.getFav() == 1) {
					ToastUtil.showToast("关注成功", PraiseListActivity.this);
				} else {
					ToastUtil.showToast("已取消关注", PraiseListActivity.this);
				}
				person.setEachotherFav(favBean.getEach_fav());
				dataList.set(postion, person);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 3:
				ToastUtil.showToast((String) msg.obj, PraiseListActivity.this);
				break;
			case 4:// 追加数据并按uid去重
				if (!FansModel.isloadMore) {
					cleanLoading();
					listview.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				List<Person> fre_list = (List<Person>) msg.obj;
				// Duplicates are removed only when both the current list and the new batch are
				// non-empty.
				if (dataList != null && fre_list != null && fre_list.size() > 0) {
					dataList.addAll(fre_list);
					Set<String> newStr = new HashSet<String>();
					List<Person> personList = new ArrayList<Person>();
					// HashSet.add returns false for a uid already seen, so the first occurrence
					// wins and order is kept; for example, [A,B] plus [B,C] becomes [A,B,B,C],
					// then [A,B,C].
					for (Person c : dataList) {
						if (newStr.add(c.getUid())) {
							personList.add(c);
						}
					}
					// The list is refilled in place because the adapter holds this same list
					// object, so notifyDataSetChanged shows the merged rows.
					dataList.clear();
					dataList.addAll(personList);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if(fre_list.size()<20){
					setListViewLoadMore(false);
				} else {
					setListViewLoadMore(true);
				}
				break;
			case 5:
				ToastUtil.showToast((String) msg.obj, PraiseListActivity.this);
				break;
			default:
				break;
			}
			// Runs after every message code, toasts included, so the refresh indicator and the
			// progress dialog both end.
			cleanLoading();
		};
	};
	

	@Override
	public void onLeftClick() {
		this.finish();
	}

	private void setRefreshTime(String time) {
	}

	/**
	 * 查询列表时进行进度条显示
	 */
	private void setMCProgressShow() {
		ProgressDialogHelper.show("",PraiseListActivity.this);
	}

	/**
	 * 对刷新的ListView 进行停止刷新
	 */
	private void setListViewStopFresh() {
		cleanLoading();
	}
	
	
	

	private void setCountTextView(String count) {
		countTextView.setText(count);
	}

	/**
	 * 对刷新的ListView 进行停止加载刷新
	 */
	private void setListViewStopLoadMore() {
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void stopLoadMore() {
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void setListViewLoadMore(boolean mark) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the count header, not a person.
		if (position >= 1) {
			Intent intent = new Intent();
			// With a header present, getItemAtPosition goes through the ListView's header-wrapping
			// adapter, so position 1 maps to the first Person.
			Person friendRingModel = (Person) parent
					.getItemAtPosition(position);
			if (friendRingModel != null) {
				String oUid = friendRingModel.getUid();
				intent.setClass(this, PersonageProfileActivity.class);
				intent.putExtra("o_uid", oUid);

				startActivityForResult(intent, REQUEST_PERSONAGE);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			default:
				break;
			}
		}
	}

	@Override
	public void addFriendList(String uid, int postion) {
		// The row position is passed with the handler; the handler's case 2 reads a row position
		// from arg1 to update that Person.
		fansModel.addRelation(userMediator.getCurrentUserId(), uid,
				mHandler, postion);
	}

	@Override
	public void deleteFriendList(String uid, int postion) {
		fansModel.delRelation(userMediator.getCurrentUserId(), uid,
				mHandler, postion);
	}


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mRefreshedView = refreshView;
		// Only the two pull modes trigger a request; any other mode does nothing.
		switch (mRefreshedView.getCurrentMode()) {
		case PULL_FROM_START:
			onRefresh();
			break;
		case PULL_FROM_END:
			onLoadMore();
			break;
		}
	}


	private void setListViewPullRefresh(boolean type) {
	}

	private void setListViewPullLoadMore(boolean type) {
	}

	protected void cleanLoading() {
		// mRefreshedView stays null until the first pull gesture, so after the initial load only
		// the progress dialog is dismissed.
		if (mRefreshedView != null) {
			mRefreshedView.onRefreshComplete();
		}
		ProgressDialogHelper.dismiss();
	}
	

	/**
	 * 正在获取数据
	 */
	private void setListViewStartRefresh() {
		// Shows the refreshing indicator first, then requests the type 6 page.
		listview.setRefreshing(true);
		onRefresh();
	}
}
