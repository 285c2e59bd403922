/*
 * Shows the signed-in user's groups in a pull-to-refresh list, with a header button that leads to
 * group creation. Loading and the create-permission check each run on a new worker thread, and
 * their results come back as messages to mHandler, which updates the list or opens a screen on the
 * main thread. A reload can start from a pull at the top of the list, from a returning create
 * screen, or from a dismiss, quit or create broadcast. Each of these reaches the private
 * onRefresh(), which starts a fresh load. initData must run for the first load and to register the
 * broadcast receiver, which onDestroy removes.
 */
package com.belrevex.moca.view.setting.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.group.GroupCreateFragmentActivity;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as listener for list row taps, pull-to-refresh gestures and favourite callbacks from the
 * adapter.
 */
public class MyGroupActivity extends RunwayAbstractActivity implements AdapterView.OnItemClickListener,
		FavButtonClickListener.FavOpration,PullToRefreshBase.OnRefreshListener<ListView> {
	
	private static final String TAG = MyGroupActivity.class.getSimpleName();

	public static final int REQUEST_CREATE = 1;
	
	public static final int RELATION_FRIENDS = 2;// 好友
	public static final int RELATION_FAV = 1;// 偶像
	public static final String RELATION_KEY = "RELATION_KEY";

	private TextView rightTextView;
	private TextView titleTextView;
	private PullToRefreshListView listview;
	private MyGroupAdapter adapter;
	
	/**
	 * Replaced as a whole on each successful load; the favourite update in the handler indexes
	 * into it by row position.
	 */
	private List<FriendsGroupInfo> dataList = new ArrayList<FriendsGroupInfo>();
	private FriendMediator friendMediator;
	private GroupFacade groupMediator;
	/**
	 * Set only by a pull gesture, so it stays null until the user first pulls the list.
	 */
	private PullToRefreshBase<?> mRefreshedView;

	/**
	 * Kept apart from the message codes 0, 1 and 2 that the load path and favourite updates use,
	 * so the handler switch can tell the create-check result from them.
	 */
	private static final int HANDLER_STATUS = 10;
	private static final int HANDLER_ERROR_STATUS = 11;
    
	@Override
	public int getTitleStyle() {
		// Sets the header title as a side effect before returning the style code.
		titleManager.setTitle(2 , "我的群组",1);
		return 1;
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void onClickEvent(View v) {
        
	}

	@Override
	protected void initMediator() {
		mediatorManager = MediatorManager.getInstance();
		groupMediator = (GroupFacade)mediatorManager.getMediator("GroupMediator");
		friendMediator = (FriendMediator)mediatorManager.getMediator("FriendMediator");
	}
   
	@Override
	protected void initView() {
		mView = (ViewGroup) View.inflate(MyGroupActivity.this, R.layout.my_group_layout, null);
		// These lookups go through the activity itself, not through the freshly inflated mView.
		rightTextView = (TextView) findViewById(R.id.tv_right);
		rightTextView.setText(R.string.group_create);
		rightTextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onClickRightButton();
			}
		});
		
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// Image loading keeps going during a normal scroll and pauses only during a fling.
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true)); //流畅加载
		listview.setLoadingDrawable(MyGroupActivity.this.getResources().getDrawable(R.drawable.refresh_arrow));
		listview.setOnRefreshListener(this);
		// Only pulling down from the top is allowed, which matches the one mode that
		// onRefresh(PullToRefreshBase) acts on.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listview.setOnItemClickListener(this);
		setListViewPullRefresh(true);		//下拉刷新
		setListViewPullLoadMore(false);		//上拉加载
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		onClickRightButton();
	}
	
	private void setMCProgressShow(){
		ProgressDialogHelper.show(getResources().getString(R.string.loading), MyGroupActivity.this);
	}
	
	private void setListViewStopFresh() {
		listview.onRefreshComplete();
	}

	private void setListViewPullRefresh(boolean yes) {

	}

	private void setListViewPullLoadMore(boolean yes) {

	}

	private void setListViewSelectionFromTop(int postion, int top) {
	}

	private void setListViewStartRefresh() {
		this.listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Shows the refresh indicator first, then starts the same load that a pull gesture would.
		this.listview.setRefreshing(true);
		onRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Hands the row's data object to the overload below, which picks the target screen.
		onItemClick((FriendsGroupInfo)parent.getItemAtPosition(position));
	}
	
	private void setTitleTextView(String title) {
		titleTextView.setText(title);

	}
	private CustormBroad custormBroad;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBroadCast();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A create screen that returns RESULT_OK for REQUEST_CREATE triggers a reload, so a new
		// group shows up in the list.
		if(requestCode == REQUEST_CREATE && resultCode == RESULT_OK){
	      onRefresh();
		}
	}
	
	private void registerBroadCast(){
		// The receiver is built once and kept, so unRegisterBroadCast can tell whether it was ever
		// registered.
		if(null==custormBroad){
			custormBroad = new CustormBroad();
		}
		IntentFilter intentFilter = new  IntentFilter();
		intentFilter.addAction("com.belrevex.moca.ACTION_DISMISS_GROUP");
		intentFilter.addAction("com.belrevex.moca.ACTION_QUITE_GROUP");
		intentFilter.addAction("com.belrevex.moca.ACTION_CREATE_GROUP");
		registerReceiver(custormBroad,intentFilter);
	}

	private void unRegisterBroadCast(){
		if(null!=custormBroad){
			unregisterReceiver(custormBroad);
		}
	}

	@Override
	public void initData() {
		// The first load is started before the receiver is registered; after that, each matching
		// broadcast starts a reload.
		getData();
		registerBroadCast();
	}
	private void getData(){
		getMyGroupData();
	}
	
	private void bindData(){
		if (dataList == null) {return;}
		if (dataList != null) {
			// Builds a new adapter on each load instead of notifying the old one, so the list
			// always shows the list it was just given.
			adapter = new MyGroupAdapter(MyGroupActivity.this,dataList,MyGroupActivity.this);
			listview.setAdapter(adapter);
		}
	}

	@Override
	public void addFriendList(String targetUid, int position) {
          
	}
    
	@Override
	public void deleteFriendList(String targetUid, int position) {
      
	}
    
	public void onClickRightButton(){
		// The create check runs only when a user is signed in; otherwise the tap does nothing.
		if(userMediator.getUser() != null){
			checkCreateGroupThread();
		}
	}
   
    private void getMyGroupData(){
		new GetGroupThread().start();
	}
    
    private void checkCreateGroupThread(){
    	// The dialog shown here is closed by cleanLoading at the end of handleMessage, whatever
    	// the check returns.
    	ProgressDialogHelper.show("检测中...", this);
    	new CheckCreateGroupThread().start();
    }
	
    class CustormBroad extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(null!=intent){
				String sAction = intent.getAction();
				// Checks for the same three actions as the filter in registerBroadCast.
				if(sAction.equals("com.belrevex.moca.ACTION_DISMISS_GROUP")
						||sAction.equals("com.belrevex.moca.ACTION_QUITE_GROUP")
						||sAction.equals("com.belrevex.moca.ACTION_CREATE_GROUP")){
					onRefresh();
				}
			}
		}

    }

    public void onItemClick(final FriendsGroupInfo bean) {
		if (bean != null) {
			// Type 1 rows open the group profile with its id and status, type 0 rows open the
			// person's profile, and any other type is ignored.
			if(bean.getDataType()==1){
				Intent intentGroup = new Intent(MyGroupActivity.this,GroupProfileActivity.class);
				intentGroup.putExtra("GROUP_UID", bean.getGroup_id());
				intentGroup.putExtra("GROUP_STATUS", bean.getGroup_status());
				startActivity(intentGroup);
		    }else if(bean.getDataType()==0){
				Intent intentfriend = new Intent(MyGroupActivity.this,PersonageProfileActivity.class);
				intentfriend.putExtra("o_uid", bean.getPerson().getUid());
				startActivity(intentfriend);
		    }
		}
	}
    
    public class GetGroupThread extends Thread{

		@Override
		public void run() {
			try {
				// On success, posts message 1 with the FriendsBean as its payload; on MCException,
				// posts message 0 with the error text.
				mHandler.sendMessage(mHandler.obtainMessage(1,friendMediator.getMyGroupList(userMediator.getUserId())));
			} catch (MCException e) {
				mHandler.sendMessage(mHandler.obtainMessage(0,e.getMessage()));
				e.printStackTrace();
			}
		}

	} 
    
    public class CheckCreateGroupThread extends Thread{

		@Override
		public void run() {
			try {
				// Only a true answer leads to the create screen; a false answer or an MCException
				// both lead to the same toast.
				if(groupMediator.canCreateGroup(userMediator.getUserId())){
					mHandler.sendEmptyMessage(HANDLER_STATUS);
				}else{
					mHandler.sendEmptyMessage(HANDLER_ERROR_STATUS);
				}
			} catch (MCException e) {
				mHandler.sendEmptyMessage(HANDLER_ERROR_STATUS);
				e.printStackTrace();
			}
		}
    	
    }
    
    /************************* 上下拉刷新 ********************************/
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		this.mRefreshedView = refreshView;
		// Only a pull from the top starts a reload; other modes do nothing here.
		switch (mRefreshedView.getCurrentMode()) {
		case PULL_FROM_START:
			this.onRefresh();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every reload path ends here: the pull gesture, the activity result, the broadcasts and
	 * setListViewStartRefresh.
	 */
	private void onRefresh(){
		getData();
		setListViewPullRefresh(false);
	}
	
	protected void cleanLoading() {
		// mRefreshedView is null if no pull has happened yet, so the list is only told to finish
		// refreshing after a pull.
		if (this.mRefreshedView != null) {
			this.mRefreshedView.onRefreshComplete();
		}
		ProgressDialogHelper.dismiss();
	}
    /***********************消息队列******************************************/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every case falls through to cleanLoading below, so the progress dialog and the pull
			// indicator are cleared whatever the result.
			switch (msg.what) {
			case 1:
				FriendsBean friendsBean = (FriendsBean) msg.obj;
				// A null payload keeps the previous list on screen.
				if (friendsBean != null) {
					dataList = friendsBean.getDataList();
					bindData();
				}
				setListViewStopFresh();
			    setListViewPullRefresh(true);
				// falls through
			case 0:
				setListViewStopFresh();
				setListViewPullRefresh(true);
				break;
			case 2:
				FavBean response = (FavBean) msg.obj;
				int position = msg.arg1;
			    // arg1 is the row index; for example, arg1 = 3 updates the fourth entry's
			    // favourite flags in place before the adapter is told to redraw.
			    FriendsGroupInfo friendsGroupInfo = dataList.get(position);
				Person person = friendsGroupInfo.getPerson();
				person.setFav(response.getFav());
				person.setEachotherFav(response.getEach_fav());
				dataList.set(position, friendsGroupInfo);
				if(null!=adapter){
					adapter.notifyDataSetChanged();
				}
				break;
			case HANDLER_STATUS:
				Intent intent = new Intent(MyGroupActivity.this,GroupCreateFragmentActivity.class);
				startActivity(intent);
				break;
			case HANDLER_ERROR_STATUS:
				// The toast text says that, for now, only one group can be created.
				ToastUtil.showToast("暂时只支持创建一个群组", MyGroupActivity.this);
				break;
			default:
				break;
			}
			cleanLoading();
		}
	};
}
