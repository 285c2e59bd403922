/*
 * Shows the current user's fans in a pull-to-refresh list and pages through them with FansModel.
 * The first load and a pull from the start request method 6 with no cursor. A pull from the end
 * requests method 7, using the last loaded person's fans time as the cursor. FansModel replies
 * through mHandler, whose message codes update dataList and the FansAdapter or show toasts, and
 * every message ends in cleanLoading. After each page, ItemCache loads rank data and hands it back
 * through resulstData. Follow taps in the adapter come back through addFriendList and
 * deleteFriendList, and a title-bar button asks the model to clear banned accounts.
 */
package com.belrevex.moca.view.setting.friends;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ItemCache;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.find.CusDialogView;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FansActivity extends RunwayAbstractActivity implements AdapterView.OnItemClickListener,
		ItemCache.ResultCallback, FavButtonClickListener.FavOpration, PullToRefreshBase.OnRefreshListener<ListView>
{

	private PullToRefreshListView listview;
	private TextView countTextView;
	private FansModel fansModel;
	private FansAdapter adapter;
	private HashMap<String, Object> rankInfos;
	/**
	 * Request code for the profile screen; onActivityResult acts only on results that carry this
	 * code.
	 */
	public static final int REQUEST_PERSONAGE = 0;
	private static final String TAG = "FansActivity";
	private FriendMediator friendMediator;
	private UserMediator userMediator;
	private List<Person> dataList;
	/**
	 * Holds the pull view that started the current request so cleanLoading can end its spinner; it
	 * stays null until the first pull, so the initial load only dismisses the progress dialog.
	 */
	private PullToRefreshBase<?> mRefreshedView;

	@Override
	protected void initMediator()
	{
		mediatorManager = MediatorManager.getInstance();
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		friendMediator = (FriendMediator) mediatorManager.getMediator("FriendMediator");
	}

	@Override
	protected void initView()
	{
		mView = (ViewGroup) View.inflate(this, R.layout.fans_activity, null);
		listview = (PullToRefreshListView) findViewById(R.id.fanslistview);
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listview.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh_arrow));
		listview.setOnRefreshListener(this);
		// BOTH enables both gestures; onRefresh(PullToRefreshBase) maps a start pull to a reload
		// and an end pull to a next-page request.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnItemClickListener(this);

		View temp = LayoutInflater.from(this).inflate(R.layout.relation_item_count_textview, null);
		countTextView = (TextView) temp.findViewById(R.id.indexTextView);
		// The count header takes list position 0, so each data row sits one position below its
		// index in dataList; onItemClick relies on this offset.
		listview.getRefreshableView().addHeaderView(countTextView);
	}

	@Override
	protected void setListener()
	{
	}

	@Override
	protected void onClickEvent(View view)
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Intent refresh = new Intent(UserMediator.messageNoticeAction);
		// Clears the stored new-fans counter for the current user before broadcasting
		// messageNoticeAction.
		PreferenceStore.putInt(userMediator.getCurrentUserId(), "newFans", 0);
		this.sendBroadcast(refresh);
	}

	@Override
	public void initData()
	{
		String fanscount = getIntent().getStringExtra("fansCount");
		setCountTextView(fanscount + "位粉丝");

		fansModel = new FansModel(friendMediator);
		setMCProgressShow();
		// First page: a null cursor with method 6, the same request onRefresh sends.
		getData(null, 6);
	}

	/**
	 * Reloads from the first page; called by a pull from the start and when the profile screen
	 * returns RESULT_BASE.
	 */
	public void onRefresh()
	{
		setRefreshTime(DateUtil.formatTime(fansModel.getRelationRefreshtime(userMediator.getCurrentUserId())));
		getData(null, 6);
	}

	public void onLoadMore()
	{
		// Cursor example: with 20 people loaded, the fans time of dataList.get(19) is sent with
		// method 7; an empty or null list sends a null cursor with method 7.
		String fansTime = null;
		if (dataList != null && dataList.size() > 0)
		{
			fansTime = dataList.get(dataList.size() - 1).getFansTime();
		}
		getData(fansTime, 7);
	}

	private void getData(String fansTime, int method)
	{
		// The request is asynchronous; its outcome arrives as a message on mHandler.
		fansModel.getRelationListFromService(userMediator.getCurrentUserId(), mHandler, fansTime, method);
	}

	@Override
	public void onLeftClick()
	{
		finish();
	}

	private void setRefreshTime(String time)
	{

	}

	private void setMCProgressShow()
	{
		ProgressDialogHelper.show("", this);
	}

	private void setCountTextView(String string)
	{
		countTextView.setText(string);
	}

	private void setListViewLoadMore(boolean isLoadMore)
	{

	}

	private Handler mHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{

			// Every branch falls through to cleanLoading after the switch, so spinners and the
			// dialog close whatever code arrives.
			switch (msg.what)
			{
			case 1:
				// first page loaded
				dataList = (List<Person>) msg.obj;
				if (dataList != null)
				{
					adapter = new FansAdapter(FansActivity.this, dataList, null, FansActivity.this);
					listview.setAdapter(adapter);
					ItemCache.getInstance(FansActivity.this).loadPersonsAsync(dataList, FansActivity.this);
				} else
				{
					cleanLoading();
				}
				break;
			case 0:
				ToastUtil.showToast((String) msg.obj, FansActivity.this);
				break;
			case 4:
				// next page loaded
				List<Person> moreList = (List<Person>) msg.obj;

				// A next page can arrive before any first page, so an empty list is created to
				// receive it.
				if (dataList == null)
				{
					dataList = new ArrayList<Person>();
				}
				if (moreList != null && moreList.size() > 0)
				{
					// Dedupe example: with existing [A,B] and a new page [B,C], the combined list
					// [A,B,B,C] becomes [A,B,C]. The list is then cleared and refilled in place
					// because the adapter holds this same list object, and notifyDataSetChanged
					// only picks up changes made to that object.
					dataList.addAll(moreList);
					// drop duplicates by uid, keeping the first occurrence
					Set<String> ids = new HashSet<String>();
					List<Person> uniquelist = new ArrayList<Person>();
					for (Person p : dataList)
					{
						if (ids.add(p.getUid()))
						{
							uniquelist.add(p);
						}
					}
					dataList.clear();
					dataList.addAll(uniquelist);
					if (adapter == null)
					{
						adapter = new FansAdapter(FansActivity.this, dataList, null, FansActivity.this);
						listview.setAdapter(adapter);
					} else
					{
						adapter.notifyDataSetChanged();
					}
					ItemCache.getInstance(FansActivity.this).loadPersonsAsync(dataList, FansActivity.this);
				} else
				{
					cleanLoading();
				}
				break;
			case 5:
				ToastUtil.showToast((String) msg.obj, FansActivity.this);
				break;
			case 2:
				// follow state changed
				FavBean f = (FavBean) msg.obj;
				// arg1 carries the index in dataList that FavButtonClickListener received from the
				// adapter's getView, not a ListView position that includes the header.
				int position = msg.arg1;
				Person person = dataList.get(position);
				// fav 1 means the user now follows this person, and each_fav is stored as the
				// mutual flag; the adapter uses both to choose the button look.
				person.setFav(f.getFav());
				String text = "";
				if (f.getFav() == 1)
				{
					text = "关注成功";
				} else
				{
					text = "已取消关注";
				}
				ToastUtil.showToast(text, FansActivity.this);
				person.setEachotherFav(f.getEach_fav());
				dataList.set(position, person);
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				break;
			case 3:
				ToastUtil.showToast((String) msg.obj, FansActivity.this);
				break;
			case 9:
				// Code 9 answers the clearBlackListUser request sent from onRightClick.
				CusDialogView.showMessageShowDialogView(FansActivity.this, "已经你加入到清理队列中，预计1～2个工作日内清理完成");
				break;
			case 16:
				String message = (String) msg.obj;
				// A null or empty server message falls back to a generic busy text.
				ToastUtil.showToast(StringUtil.isEmpty(message) ? "系统繁忙，请稍后重试" : message, FansActivity.this);
				break;
			default:
				break;
			}
			cleanLoading();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Cancelled results are ignored before the request code is checked.
		if (resultCode != RESULT_CANCELED)
		{
			switch (requestCode)
			{
			case REQUEST_PERSONAGE:
				// Only RESULT_BASE from the profile screen reloads the list; other results are
				// ignored.
				if (resultCode == PersonageProfileActivity.RESULT_BASE)
				{
					onRefresh();
				}
				break;
			}
		}
	}

	@Override
	public void addFriendList(String other_uid, int fav)
	{
		fansModel.addRelation(userMediator.getCurrentUserId(), other_uid, mHandler, fav);
	}

	@Override
	public void deleteFriendList(String other_uid, int fav)
	{
		fansModel.delRelation(userMediator.getCurrentUserId(), other_uid, mHandler, fav);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Kept so cleanLoading can call onRefreshComplete when the handler answers.
		this.mRefreshedView = refreshView;
		switch (mRefreshedView.getCurrentMode())
		{
		case PULL_FROM_END:
			onLoadMore();
			break;
		case PULL_FROM_START:
			onRefresh();
			break;
		default:
			break;
		}
	}

	protected void cleanLoading()
	{
		if (mRefreshedView != null)
		{
			mRefreshedView.onRefreshComplete();
		}
		ProgressDialogHelper.dismiss();
	}

	private void setListViewStartRefresh()
	{
		listview.setRefreshing(true);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
	{
		// position 0 is the count header
		if (position < 1)
		{
			return;
		}
		Intent intent = new Intent();
		// getItemAtPosition on the ListView accounts for the header, so position 1 returns
		// dataList entry 0.
		Person person = (Person) arg0.getItemAtPosition(position);
		if (person != null)
		{
			intent.setClass(this, PersonageProfileActivity.class);
			intent.putExtra("o_uid", person.getUid());
			startActivityForResult(intent, REQUEST_PERSONAGE);
		}
	}

	@Override
	public void resulstData(final HashMap<String, Object> reslut)
	{
		// The rank map is applied through mHandler, so adapter changes run on the handler's
		// thread. If no adapter exists yet, one is built with the current dataList, which may
		// still be null; the adapter then reports zero rows.
		mHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				if (adapter == null)
				{
					adapter = new FansAdapter(FansActivity.this, dataList, reslut, FansActivity.this);
					listview.setAdapter(adapter);
				} else
				{
					adapter.updataRankInfo(reslut);
					adapter.notifyDataSetChanged();
				}
				ProgressDialogHelper.dismiss();
			}
		});
	}

	@Override
	public int getTitleStyle()
	{
		// Sets a title bar whose right button ("清理") leads to onRightClick.
		titleManager.setTitleBar(2, "", "粉丝", 1, "清理");
		return 1;
	}

	@Override
	public void onRightClick()
	{
		super.onRightClick();
		CusDialogView.showMessageSureDialogView(this, "是否要清除掉列表中被封的账号？", new CusDialogView.DialogListener()
		{
			@Override
			public void addDialogListener(CusDialogView view)
			{
				// The progress dialog stays up until mHandler receives the model's reply and calls
				// cleanLoading.
				setMCProgressShow();
				fansModel.clearBlackListUser(mHandler);
				CusDialogView.cusDialogDismiss();
			}
		});
	}
}
