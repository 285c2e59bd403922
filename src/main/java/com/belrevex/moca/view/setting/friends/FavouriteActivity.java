/*
 * Shows the users the current user follows in a pull-to-refresh list, with a count header and a
 * header that opens the group screen. Cached data from FavouriteModel is shown first. Each refresh
 * or load more then goes through getData, which records the request kind in type and asks
 * FavouriteModel to reply to mHandler. The handler reads type to decide whether a reply replaces
 * or extends dataList. refreshPending blocks load more while a refresh is unanswered,
 * lastFocusTime carries the paging cursor, and cleanLoading closes the pull indicator and progress
 * dialog after every message.
 */
package com.belrevex.moca.view.setting.friends;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.find.CusDialogView;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class FavouriteActivity extends RunwayAbstractActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener,FavButtonClickListener.FavOpration,PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String TAG=FavouriteActivity.class.getSimpleName();
	/**
	 * Values stored in type; only the kind of the latest getData call is kept, and every what-1
	 * reply is handled as that kind.
	 */
	private static final int TYPE_REFRESH=1;
	private static final int TYPE_LOADMORE=2;
	
   private PullToRefreshListView listview;
   private FavouriteAdapter adapter;
   private LinearLayout relativeLayout;
   private int type;
   /** Refresh requests sent and not yet answered; load-more waits until none is left. */
   private int refreshPending;
   private int lastCount;
   private MediatorManager<?> mediatorManager;
   private FriendMediator friendMediator;
   private FavouriteModel favouriteModel;
   
   private List<Person> dataList = new ArrayList<Person>();
   /**
    * Cursor sent with every request; onRefresh resets it, while onLoadMore and dealLoadMore set it
    * to the last row's focus time.
    */
   private String lastFocusTime = "";
   /**
    * The view from the latest pull callback, kept so cleanLoading can end its refresh animation.
    */
   private PullToRefreshBase<?> mRefreshedView;
   private TextView countTextView;
   
   
	@Override
	protected void initMediator() {
		mediatorManager = MediatorManager.getInstance();
		friendMediator = (FriendMediator) mediatorManager.getMediator("FriendMediator");
	}

	@Override
	protected void initView() {
		mView = (ViewGroup) ViewGroup.inflate(this, R.layout.favourite_activity, null);	 

        listview = (PullToRefreshListView)findViewById(R.id.listview);		
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listview.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh_arrow));
		listview.setOnRefreshListener(this);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnItemClickListener(this);
		
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.relation_item_count_textview, null);
		countTextView = (TextView) headerView.findViewById(R.id.indexTextView);
		listview.getRefreshableView().addHeaderView(countTextView);
		relativeLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.favourite_group_item, null);
		relativeLayout.setOnClickListener(this);
		listview.getRefreshableView().addHeaderView(relativeLayout);
	}

	@Override
	public void initData() {
		favouriteModel = new FavouriteModel(friendMediator);
		setListViewPullRefresh(true);
		setListViewPullLoadMore(true);
		
		FavouriteBean favouriteBean = favouriteModel.getFavouriteListFromCache(userMediator.getUid());
		String contactCount = "";
		if(favouriteBean != null){
			dataList = favouriteBean.getDataList();
			contactCount = favouriteBean.getFavCount();
		}
		// dataList starts as an empty list, so a missing cache bean still takes the refresh path;
		// the progress dialog appears only when the bean's list is null.
		if(dataList != null){
			bindData(contactCount);
			setListViewStartRefresh();
		}else{
			setMCProgressShow();			
			getData(TYPE_REFRESH);
		}	
	}

	private void getData(int type) {
		this.type = type;
		favouriteModel.getRelationListFromService(userMediator.getUid(), mHandler, lastFocusTime);
	}

	private void bindData(String contactCount) {
		// An empty result returns early, leaving the old adapter and count text in place.
		if(dataList == null || dataList.size() == 0){
			return;
		}
		if(StringUtil.isNotEmpty(contactCount)){
			setCountTextView(contactCount + "位关注");
		}
		adapter = new FavouriteAdapter(this,dataList, this);
		listview.setAdapter(adapter);
		
	}

	

	private void setCountTextView(String countStr) {
		countTextView.setText(countStr);
		
	}

	private void dealRefresh(Message msg) {
		FavouriteBean favouriteBean = (FavouriteBean)msg.obj ;
		String contactCount = "";
		if(favouriteBean != null){
			if(dataList != null){
				dataList.clear();
			}
			// The whole list is replaced by the reply's list; a null bean keeps the current one.
			dataList = favouriteBean.getDataList();
			contactCount = favouriteBean.getFavCount();
		}
		bindData(contactCount);
		setListViewStopFresh();
		setListViewPullRefresh(true);
		lastCount = dataList == null ? 0 : dataList.size();
		initLoadMoreEnable(dataList);
		
	}

	@SuppressWarnings("unchecked")
	private void dealLoadMore(Message msg) {
		FavouriteBean favouriteBean = (FavouriteBean)msg.obj ;
		List<Person> subDataList = null;
		String contactCount = "";
		if(favouriteBean != null){
			subDataList = favouriteBean.getDataList();
			contactCount = favouriteBean.getFavCount();
		}
		// Rows are appended only when the list already has rows, so a load-more reply arriving on
		// an empty list is dropped.
		if (subDataList != null && dataList != null && dataList.size() > 0) {
			dataList.addAll(subDataList);
			// Advances the cursor; for example, after 20 rows are appended to 20, it is the focus
			// time of row 40.
			lastFocusTime = dataList.get(dataList.size()-1).getFocusTime();
			adapter.notifyDataSetChanged();
		}
		stopLoadMore();
		if(StringUtil.isNotEmpty(contactCount)){
			setCountTextView(contactCount+"位关注");
		}
		// Judged on the page just loaded, not the whole list: a 7-row page turns pull-up loading
		// off, and an empty page leaves it as it was.
		initLoadMoreEnable(subDataList);
		lastCount = dataList == null ? 0 : dataList.size();
		
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Codes 0 and 1 each settle one pending refresh; stopping at zero keeps a
				// load-more reply from pushing the count below zero.
				if (refreshPending > 0) refreshPending--;
				setListViewStopFresh();
				break;
			case 1:
				if (refreshPending > 0) refreshPending--;
				if (type == TYPE_REFRESH) {
					dealRefresh(msg);
					setListViewStopFresh();
					break;
				}
				if (type == TYPE_LOADMORE) {
					dealLoadMore(msg);
				}
				setListViewStopFresh();
				break;
			case 2:
				FavBean favBean=(FavBean)msg.obj;
				int position=msg.arg1;
				// arg1 is the index the adapter passed to addFriendList or deleteFriendList, so
				// the follow and mutual flags are written to that row.
				Person person=dataList.get(position);
				person.setFav(favBean.getFav());
				if(favBean.getFav()==1){
					ToastUtil.showToast("关注成功", FavouriteActivity.this);
				}else{
					ToastUtil.showToast("已取消关注", FavouriteActivity.this);
				}
				person.setEachotherFav(favBean.getEach_fav());
				dataList.set(position, person);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 9:
				// Codes 9 and 16 are the replies to clearBlackListUser started from onRightClick.
				CusDialogView.showMessageShowDialogView(FavouriteActivity.this, "已经你加入到清理队列中，预计1～2个工作日内清理完成");
				break;
			case 16:
				String msgstr = (String)msg.obj;
                // A null or empty error text is replaced by a fixed fallback before the toast.
                if(StringUtil.isEmpty(msgstr)){
                	msgstr = "系统繁忙，请稍后重试";
                }
				ToastUtil.showToast(msgstr, FavouriteActivity.this);
				break;
			}
			// Runs for every code, including ones no case handles.
			cleanLoading();
		};
	};	
	

	protected void cleanLoading() {
		if (mRefreshedView != null) {
			mRefreshedView.onRefreshComplete();
		}
		ProgressDialogHelper.dismiss();
	}
	
	private void initLoadMoreEnable(List<Person> dataList) {
		if (dataList == null || dataList.size() <= 0) {
			return;
		}
		// 20 is the page size: a 15-row list turns pull-up loading off, and a 20-row list keeps it
		// on.
		if (dataList.size() < 20) {
			setListViewPullLoadMore(false);
		}else{
			setListViewPullLoadMore(true);
		}
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Person person=(Person)parent.getItemAtPosition(position);
		// Header rows give no item from getItemAtPosition, so taps on them are skipped here.
		if(person!=null){
			Intent intent = new Intent(FavouriteActivity.this,
					PersonageProfileActivity.class);
			intent.putExtra("o_uid", person.getUid());
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		// Every return to the screen reloads the first page, in addition to the refresh that
		// initData starts on first show.
		onRefresh();
		super.onResume();
	}

	@Override
	public void addFriendList(final String addUid,final int postion) {
		favouriteModel.addRelation(userMediator.getUid(), addUid, mHandler,postion);
	}

	@Override
	public void deleteFriendList(final String delUk,final int postion) {
		favouriteModel.delRelation(userMediator.getUid(), delUk, mHandler,postion);
	}

	@Override
	public void onClick(View v) {
		if(v==relativeLayout){
			Intent intent=new Intent(this,FavouriteGroupActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void setListener() {
	
		
	}

	@Override
	protected void onClickEvent(View v) {
		
	}

	private void setMCProgressShow() {
        ProgressDialogHelper.show(getResources().getString(R.string.loading),FavouriteActivity.this);
	}
	
	private void onRefresh(){
		lastFocusTime = "";
		// Counted before the request goes out, so a pull-up made before the reply arrives is
		// ignored by onLoadMore.
		refreshPending++;
		getData(TYPE_REFRESH);
		setListViewPullRefresh(false);
	}
	
	private void onLoadMore(){
		if (refreshPending > 0) {
			return;
		}
		if(dataList != null && dataList.size() >0)
		{
			lastFocusTime = dataList.get(dataList.size()-1).getFocusTime();
		}
		getData(TYPE_LOADMORE);
		setListViewPullLoadMore(false);
	}
	
	private void setListViewPullRefresh(boolean b) {
    }
	
	/**
     *PullRefersh 停止刷新
     */
	public void setListViewStopFresh() {
		listview.onRefreshComplete();
	}
	
	private void stopLoadMore(){
		listview.onRefreshComplete();
	}
	
	private void setListViewPullLoadMore(boolean b) {
				
	}
	
	/**
	 * 自动调用下拉刷新
	 */
	private void setListViewStartRefresh() {
		// The mode is narrowed to the start so setRefreshing shows the top indicator, then
		// restored to BOTH so both pulls work again.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listview.setRefreshing(true);
		onRefresh();
		listview.setMode(PullToRefreshBase.Mode.BOTH); 
	}
	
	private void setSelectPostion(int lastCount) {		
	}

	//--------------------------------下拉刷新-----------------------------------------------//
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mRefreshedView = refreshView;
		// The mode the view reports picks refresh for a pull from the top and load more for a pull
		// from the bottom.
		switch (mRefreshedView.getCurrentMode()) {
		case PULL_FROM_START:
			onRefresh();
			break;
		case PULL_FROM_END:
			onLoadMore();
			break;
		}
	}

	@Override
	public int getTitleStyle() {
		titleManager.initTitle(2, "", "关注", 1, "清理");
		return 1;
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		// Confirm first; only on confirm is the progress dialog shown and the clear request sent,
		// and the reply comes back as 9 or 16.
		CusDialogView.showMessageSureDialogView(this, "是否要清除掉列表中被封的账号？", new CusDialogView.DialogListener(){
			@Override
			public void addDialogListener(CusDialogView dialog) {
				setMCProgressShow();
				favouriteModel.clearBlackListUser(mHandler);
				CusDialogView.cusDialogDismiss();
			}			
		});
	}
}
