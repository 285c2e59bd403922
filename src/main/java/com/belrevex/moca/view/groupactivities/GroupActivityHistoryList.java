/*
 * Shows a group's activities as a timeline list. onCreate reads the group id, role, lead flag and
 * single-activity flag from the Intent, binds a TimeLineListAdapter to the shared list, and starts
 * GetMyActivityRun on the app executor. That runnable fetches the group's TimeLine off the UI
 * thread and posts SUCCESS or ERROR to mHandler; on SUCCESS, executeDataFrom turns each activity
 * into a TLDynamic row and the adapter is refreshed. Pull-to-refresh clears the rows and fetches
 * again. The title bar's right button opens GroupPublishActivity only for the group lead, and only
 * when no activity is already in sign-up.
 */
package com.belrevex.moca.view.groupactivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.friendRing.TimeLine;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.model.group.GroupActivityInfoList;
import com.belrevex.moca.model.groupactivity.ActivityLivePic;
import com.belrevex.moca.util.TimeFormatUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.base.AbstractActivity;
import com.belrevex.moca.view.timeline.TimeLineListAdapter;
import com.belrevex.moca.view.xlistview.ExtendedListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 历史活动列表
 */
public class GroupActivityHistoryList extends AbstractActivity implements View.OnClickListener,
		ExtendedListView.IXListViewListener {
	private TextView titleBarCenterTextview, titleBarRightTextview;
	private ImageButton titleBarLeftImageButton;
	private UserMediator userMediator;
	private Context mContext;
	private GroupActivityInfoList mGroupActivityInfoList;
	private List<GroupActivityInfo> groupActivityList;
	private String lastGroupActivitiesActId = "";// 最后一条获得的活动Id
	private String lastMyGroupActivitiesActId = "";// 最后一条获得的我的活动Id
	private boolean isMyActivityPage;
	private ExtendedListView listview;
	private ImageManager asyncImageLoader;
	private List<TLDynamic> list;
	private TimeLineListAdapter mTimeLineListAdapter;
	private GroupFacade groupMediator;
	private int type;
	/**
	 * SUCCESS and ERROR are the Message.what codes handled by mHandler; REFRESH is stored in type
	 * by onRefresh.
	 */
	public static final int SUCCESS = 1;
	public static final int ERROR = 2;
	public static final int REFRESH = 3;
	public static final int LOADMORE = 4;
	/**
	 * Intent extra keys read in initView; GROUP_ROLE defaults to 0 and the boolean extras default
	 * to false.
	 */
	public static final String GROUP_ID = "GROUP_ID";
	public static final String GROUP_ROLE = "GROUP_ROLE";
	public static final String GROUP_LEAD = "GROUP_LEAD";
	public static final String GROUP_ONLY_ONE = "GROUP_ONLY_ONE";
	private String groupId;
	private int groupRole;
	private boolean grouplead;
	private boolean groupActOne; // 判断是否只有一个活动

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: viewLoadValues needs the list view from initView and the list and
		// image loader from initValues.
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.group_activity_public);
		initView();
		initValues();
		viewLoadValues();

	}

	protected void updataAdapter() {
		mTimeLineListAdapter.notifyDataSetChanged();
	}

	private void initView() {
		titleBarCenterTextview = (TextView) findViewById(R.id.title_bar_centerTextview);
		titleBarRightTextview = (TextView) findViewById(R.id.title_bar_rightTextview);
		titleBarLeftImageButton = (ImageButton) findViewById(R.id.title_bar_leftImageButton);
		listview = (ExtendedListView) findViewById(R.id.act_his_ListView);
		// Image loading pauses both while the list scrolls and while it flings.
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true)); // 滚动时，不加载图片
		groupId = getIntent().getStringExtra(GROUP_ID);
		groupRole = getIntent().getIntExtra(GROUP_ROLE, 0);
		grouplead = getIntent().getBooleanExtra(GROUP_LEAD, false);
		groupActOne = getIntent().getBooleanExtra(GROUP_ONLY_ONE, false);
	}

	private void initValues() {
		list = new ArrayList<TLDynamic>();
		asyncImageLoader = ImageManager.getInstance();
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
	}

	private void viewLoadValues() {
		// The adapter holds the same list object that executeDataFrom appends to and onRefresh
		// clears, so a notifyDataSetChanged after each change is enough.
		mTimeLineListAdapter = new TimeLineListAdapter(mContext, listview, list, asyncImageLoader,
				TimeLine.ShowType.GROUP, false);
		listview.setAdapter(mTimeLineListAdapter);
		// Pull gestures stay off until the first load answers; SUCCESS turns both on, ERROR turns
		// refresh on.
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
		titleBarCenterTextview.setText("群组活动");
		titleBarRightTextview.setText("发布活动");
		titleBarLeftImageButton.setOnClickListener(this);// 返回
		titleBarRightTextview.setOnClickListener(this); // 发布活动
		// Starts the first fetch; its result arrives through mHandler.
		MainApplication.getExecutor().execute(new GetMyActivityRun());
	}

	/**
	 * Runs on the UI thread when GetMyActivityRun's SUCCESS arrives (the adapter's list is only
	 * touched there). It only appends one TLDynamic per activity, so a reload must clear list
	 * first, as onRefresh does.
	 */
	private void executeDataFrom(TimeLine mTimeLine) {
		for (GroupActivityInfo act : mTimeLine.getGroupDynamicList()) {
			TLDynamic item = new TLDynamic();// 初始化
			item.setType(5);// 活动类型
			item.setReStatus(1);
			// 设置活动ID
			item.setActId(act.getActID());
			// The activity id is used as the row's id, did and actId alike.
			item.setId(act.getActID());
			item.setDid(act.getActID());
			item.setUid(act.getCreateUid());
			// 设置用户的昵称 上一个界面添加显示
			item.setCircleActNickname(act.getUser_name());
			item.setCircleActRecommend(act.getUser_avatar());
			// 活动发布者的头像Url地址
			item.setAvatarCircleActRd(act.getAvatar());
			item.setNickNameCircleActRd(act.getActName());
			/** 设置活动时间 (日期)(时间) */
			item.setDateCircleActRd(String.valueOf(act.getBeginTime()));
			// 获取活动开始的时间、日期和星期数
			long begintime = act.getBeginTime();
			// The begin time is split into a day and week string for the date line and an hour
			// string for the time line.
			String beginTimeHour = TimeFormatUtil.formatTime(begintime);
			String beginTimeDay = TimeFormatUtil.formatDay(begintime);
			String begintWeek = TimeFormatUtil.formatWeek(begintime);
			item.setDateCircleActRd(beginTimeDay + " " + begintWeek);
			item.setTimeCircleActRd(beginTimeHour);
			// 以活动开始时间作为时间
			item.setInputTime(new Date(act.getBeginTime()));
			// 活动地点
			item.setLocationCircleActRd(act.getAddress());
			// 活动现场的照片
			ArrayList<String> acts = act.getImageList();
			// A null image list leaves the row's picture list unset; otherwise each URL is wrapped
			// in its own ActivityLivePic, in order.
			if (acts != null) {
				List<ActivityLivePic> listTemp = new ArrayList<ActivityLivePic>();
				for (int i = 0; i < acts.size(); i++) {
					ActivityLivePic pic = new ActivityLivePic();
					pic.setFile_url(acts.get(i));
					listTemp.add(pic);
				}
				item.setActPicS(listTemp);
			}
			item.setPraise_num(act.getParise_num());
			item.setPraiseList(act.getPraiseList());
			item.setCommentsList(act.getCommentList());
			list.add(item);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_leftImageButton:
				onBackPressed();
				break;
			case R.id.title_bar_rightTextview:
				// This check runs before the lead check, so even the group lead cannot publish
				// while an activity is in sign-up.
				if (groupActOne) {
					ToastUtil.showToast("已经有一个活动正在报名中", mContext);
					break;
				}

				if (this.grouplead) {
					Intent intent = new Intent(mContext, GroupPublishActivity.class);
					intent.putExtra("group_profile_info_id", this.groupId);
					startActivity(intent);
				} else {
					ToastUtil.showToast("您不是群主，无法发布活动", mContext);
				}

				break;
			default:
				break;
		}

	}

	public class GetMyActivityRun implements Runnable {
		@Override
		public void run() {
			try {
				// Blocking network call on the executor thread; only MCException is caught and
				// turned into an ERROR message.
				TimeLine tl = groupMediator
						.getGroupTimeLine(userMediator.getCurrentUserId(), groupId, "");
				// The list is filled on the UI thread when SUCCESS arrives, right before the adapter
				// is notified.
				Message msg = mHandler.obtainMessage();
				msg.what = SUCCESS;
				msg.obj = tl;
				mHandler.sendMessage(msg);
			} catch (MCException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(ERROR, e.getMessage()));
			}
		}
	}

	/**
	 * The Handler is created while the activity is being built on the main thread, so its messages
	 * are handled there. That is why the list and adapter are only touched in handleMessage.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SUCCESS:
					executeDataFrom((TimeLine) msg.obj);// 转换数据
					updataAdapter();
					// 通知UI停止更新
					listview.stopRefresh();
					listview.stopLoadMore();
					listview.setPullRefreshEnable(true);
					listview.setPullLoadEnable(true);
					break;
				case ERROR:
					ToastUtil.showToast((String) msg.obj, mContext);
					// On ERROR only refresh is turned back on; load-more keeps whatever state it
					// had.
					listview.stopRefresh();
					listview.setPullRefreshEnable(true);
					break;
			}

		};

	};

	@Override
	public void onRefresh() {
		// Clears the old rows before refetching. Pull-to-refresh stays off until a SUCCESS or ERROR
		// message arrives.
		list.clear();
		updataAdapter();
		listview.setPullRefreshEnable(false);
		type = REFRESH;
		lastMyGroupActivitiesActId = "";
		getActivities();

	}

	@Override
	public void onLoadMore() {
	}

	private void getActivities() {
		MainApplication.getExecutor().execute(new GetMyActivityRun());
	}
}
