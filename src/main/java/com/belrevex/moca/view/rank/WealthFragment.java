/*
 * Shows a paged wealth ranking read from the local database, with a floating bar for the signed-in
 * user's own entry. onCreateView and the area broadcast both go through bindData. bindData runs a
 * background query that parses the stored JSON list, finds the user's row and posts the first page
 * to myHandler. The handler installs the adapter, fills the floating bar and starts tracking
 * scroll. Pulling from the end then appends further pages of ten from the same list after a short
 * delay. The parsed list and the database helper are static, so every instance shares them.
 */
package com.belrevex.moca.view.rank;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.moca.R;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.AUTH;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.paodao.WealthBean;
import com.belrevex.moca.model.paodao.WealthItem;
import com.belrevex.moca.model.rank.RankHeadInfo;
import com.belrevex.moca.paodao.SlideManager;
import com.belrevex.moca.paodao.RpcDbHelper;
import com.belrevex.moca.util.ItemCache;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.common.AvatarView;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.vip.VIPShowUtils;
import com.belrevex.moca.view.widget.RankHeadView;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WealthFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Kept across view recreation, so onCreateView inflates only once and later calls rebind the
	 * same layout.
	 */
	private View view = null;

	private static RpcDbHelper db = null;

	private Context mContext;

	/**
	 * Integer.MAX_VALUE cannot be a list index or -1, so it marks a failed load in msg.what
	 * without clashing with the user's position.
	 */
	private static final int ERRORCODE = Integer.MAX_VALUE;

	private Gson gson;

	private PullToRefreshListView prlCharm;

	private View topview;// 自己头像的信息

	private AvatarView topView_avatarView;

	private TextView topView_tv_nickname;

	private TextView topView_tv_age;

	private ImageView topView_iv_gender;

	private TextView topView_tv_rank;

	private TextView topView_tv_info;

	private ImageView topView_iv_rank;

	private ImageView iv_vip;

	/**
	 * Position of the user's row in the local and global lists, written by the query thread when
	 * the user is found.
	 */
	private int mylocalAreaIndex = -1;

	private int myglobloAreaIndex = -1;

	/**
	 * Index of the user's row in the list now shown, or -1 when the user is absent. The floating
	 * bar and scroll tracking are active only when it is not -1.
	 */
	private int currentAreaIndex = -1;

	private String currentUid;

	private PullToRefreshBase<?> mRefreshedView;
	/* 本地地区 */
	private String currentArea = RankActivity.Area_Local;

	private WealthListAdapter wealthListAdapter;

	private WealthBean localWealthBean;

	/**
	 * Static, so every instance shares it; bindData and onDestroy reset it to null, and onLoadMore
	 * treats null as nothing to page.
	 */
	private static ArrayList<WealthItem> wealthItemArrayList = null;

	private WealthItem myWealth = null;

	/**
	 * 0, 1 or 2 for the top three rows, otherwise -1; bindFloatViewData picks the medal image from
	 * it.
	 */
	private int myRank = -1;

	private Thread queryDataThread;

	private boolean isFirst;

	private int currentPage = 1;

	private int pageCount = 10;

	/**
	 * msg.what carries the user's index (or ERRORCODE) and msg.obj the first page. On failure only
	 * the progress dialog is dismissed and the list stays hidden.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressDialogHelper.dismiss();
			if (msg.what != ERRORCODE) {
				int currentAreaIndex = msg.what;
				prlCharm.setVisibility(View.VISIBLE);
				List<WealthItem> wealthList = (List<WealthItem>) msg.obj;
				// A new adapter is built per load, so a switch of area replaces the rows instead
				// of appending to them.
				wealthListAdapter = new WealthListAdapter(
						getActivity(), wealthList, prlCharm.getRefreshableView(),
						localWealthBean.getType());

				prlCharm.setAdapter(wealthListAdapter);
				if (currentAreaIndex != -1) {
					Log.e("jingdq", "currentAreaIndex : " + currentAreaIndex);
					topview.setVisibility(View.VISIBLE);
					bindFloatViewData();

					listViewLogic();
					// The floating bar's position is recomputed on every scroll frame, since the
					// user's row moves in and out of view.
					prlCharm.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							
						}
						
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							listViewLogic();
						}
					});
				}

			}
		};
	};
	private RankHeadView rank_headview;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The extra "area" selects the board: "0" for global, Area_Local for local. Any other
			// value only hides the views and updates the header.
			if (action.equals(RankActivity.Type_Wealth)) {
				topview.setVisibility(View.GONE);
				prlCharm.setVisibility(View.GONE);

				String area = intent.getStringExtra("area");
				// 全国
				if (area.equals("0")) {
					currentArea = RankActivity.Area_Globlo;
					bindData("0");
				} else if (area.equals(RankActivity.Area_Local)) {
					currentArea = RankActivity.Area_Local;
					bindData(RankActivity.Area_Local);
				}

				showRankHeadView(area);

			}
		}
	};

	/**
	 * Page is 1-based with pageCount rows each. With 25 rows, page 3 gives subList(20, 25), five
	 * rows. With 20 rows, page 3 gives subList(20, 20), which is empty.
	 */
	private List<WealthItem> getDataByPage(int page) {
		List<WealthItem> pageCharmList = new ArrayList<WealthItem>();
		/* 判断数组长度是否够一页 */
		if (pageCount * page > wealthItemArrayList.size()) {
			pageCharmList.addAll(wealthItemArrayList.subList((page - 1)
					* pageCount, wealthItemArrayList.size()));
		} else {
			pageCharmList.addAll(wealthItemArrayList.subList((page - 1)
					* pageCount, pageCount * page));
		}
		return pageCharmList;
	}

	/* 榜单头部信息 */
	private void showRankHeadView(String area) {
		// Defaults are built from fixed numbers (306 for global, 18 for local, 0 otherwise, plus
		// 21). A cached entry under their sum, e.g. 18 + 21 = 39, replaces the whole default.
		RankHeadInfo rankHead = new RankHeadInfo();
		int k = 0;
		if ("0".equals(area))
			k = 306;
		else if (RankActivity.Area_Local.equals(area))
			k = 18;

		rankHead.setRank_front_three(k);
		rankHead.setRank_tips(21);
		
		HashMap<Integer, Object> HeadInfoHashmap = ItemCache.getInstance(getActivity()).getHeadInfoCache();
		if(HeadInfoHashmap != null) {
			RankHeadInfo tempRankInfo = (RankHeadInfo)HeadInfoHashmap.get(k + 21);
			if(null != tempRankInfo) {
				rankHead = tempRankInfo;
			}
		}
		rank_headview.setmRankHeadInfo(rankHead);

	}

	/**
	 * Ends both loading indicators; mRefreshedView is null until the first pull.
	 */
	protected void cleanLoading() {
		if (mRefreshedView != null) {
			mRefreshedView.onRefreshComplete();
		}
		ProgressDialogHelper.dismiss();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.wealth_fragment, null);
		}
		// Shown here and again in bindData; the handler or cleanLoading dismisses it.
		ProgressDialogHelper.show("加载中", mContext);
		initMediator();
		initView(view);
		// The area comes from RankActivity, not from the field's default, so a recreated view
		// reloads the board last chosen there.
		currentArea = RankActivity.getArea();

		gson = new Gson();
		db = RpcDbHelper.getInstance(mContext);
		bindData(currentArea);

		registerBroadcast();

		// The header always starts with the local defaults, even when currentArea is global.
		showRankHeadView(RankActivity.Area_Local);
		return view;
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(RankActivity.Type_Wealth);
		getActivity().registerReceiver(mBroadcastReceiver, filter);
	}

	/**
	 * 从本地加载贵族榜
	 */
	public void bindData(final String type) {

		if (getActivity() == null) {
			return;
		}
		// Cleared first so a pull during the reload finds no list and only ends the spinner.
		wealthItemArrayList = null;
		ProgressDialogHelper.show("加载中", mContext);
		currentPage = 1;
		// Reset before the query so the handler does not pin the floating bar to the previous
		// board's row.
		currentAreaIndex = -1;
		if (type.equals("0")) {
			topView_tv_rank
					.setBackgroundResource(R.drawable.nation_background_treasure);
		} else {
			topView_tv_rank
					.setBackgroundResource(R.drawable.local_background_treasure);
		}
		if (queryDataThread != null) {
			queryDataThread.interrupt();
			// Waits for the old local read to end, so it can neither post after the removal below
			// nor write its fields once the new query has started.
			try {
				queryDataThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			queryDataThread = null;
			// Drops any page or delayed load-more runnable still queued from the previous board.
			myHandler.removeCallbacksAndMessages(null);
		}
		// The new board pages again, even if the last one was read to its end.
		prlCharm.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		queryDataThread = new Thread() {
			public void run() {
				try {
					// Takes the row of this type with the highest version. The true flag asks
					// xUtils for descending order, so the first match is the newest.
					localWealthBean = (WealthBean) db.findFirst(Selector.from(WealthBean.class)
							.where(WhereBuilder.b("type", "=", type)).orderBy("version", true));
					if (localWealthBean == null) {
						myHandler.sendEmptyMessage(ERRORCODE);
					} else {
						wealthItemArrayList = gson.fromJson(
								localWealthBean.getlJsonArrStr(),
								new TypeToken<ArrayList<WealthItem>>() {
								}.getType());
						// Gson returns null for an empty or null JSON string, which is reported as
						// a failure like a missing row.
						if (wealthItemArrayList != null) {
							for (int i = 0; i < wealthItemArrayList.size(); i++) {
								if (String.valueOf(
										wealthItemArrayList.get(i).getU())
										.equals(currentUid)) {
									myWealth = wealthItemArrayList.get(i);
									if (i == 0) {
										myRank = 0;
									} else if (i == 1) {
										myRank = 1;
									} else if (i == 2) {
										myRank = 2;
									} else {
										myRank = -1;
									}
									// The index is recorded only for the two known area values.
									// Any other currentArea leaves currentAreaIndex at -1, so the
									// floating bar stays hidden.
									if (currentArea
											.equals(RankActivity.Area_Local)) {
										currentAreaIndex = mylocalAreaIndex = i;
									} else if (currentArea
											.equals(RankActivity.Area_Globlo)) {
										currentAreaIndex = myglobloAreaIndex = i;
									}
									break;
								}
							}
							// Only page 1 is sent; later pages are cut from the same static list
							// by onLoadMore.
							List<WealthItem> wealthList = getDataByPage(currentPage);
							Message msg = myHandler.obtainMessage(
									currentAreaIndex, wealthList);
							myHandler.sendMessage(msg);
						} else {
							myHandler.sendEmptyMessage(ERRORCODE);
						}
					}

				} catch (DbException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(ERRORCODE);
				}
			};
		};
		queryDataThread.start();
	}

	/**
	 * Runs only when the user's row was found, so myWealth and localWealthBean are set. info[0] is
	 * compared with the passed video-auth state and info[1] selects the gender icon (0 is female).
	 */
	private void bindFloatViewData() {
		topView_tv_nickname.setText(ExpressionUtil.getExpressionString(
				getActivity(), myWealth.getN(), false));
		;
		int[] info = myWealth.getInfo();
		topView_avatarView.showView(String.valueOf(myWealth.getU()),
				myWealth.getA(),
				info[0] == AUTH.VIDEO_AUTH_STATE_PASSED.value());
		VIPShowUtils.showVipMarkBySelf(
				VIPLevel.valueOf(myWealth.getV()), iv_vip);
		if (info[1] == 0) {
			topView_iv_gender.setImageResource(R.drawable.setting_img_female);
		} else {
			topView_iv_gender.setImageResource(R.drawable.setting_img_male);
		}
		topView_tv_age
				.setText(new StringBuilder()
						.append(myWealth.getAgeFrombirthDay()).toString());
		topView_tv_info.setText(String.format("本周送出%s朵鲜花",
				myWealth.getS()));
		if (myRank == 0) {
			topView_iv_rank.setBackgroundResource(R.drawable.no1);
		} else if (myRank == 1) {
			topView_iv_rank.setBackgroundResource(R.drawable.no2);
		} else if (myRank == 2) {
			topView_iv_rank.setBackgroundResource(R.drawable.no3);
		} else {
			topView_iv_rank.setVisibility(View.GONE);
		}

		// The rank label prefix depends on the board type: "0" and "1" use fixed text, and any
		// other type is looked up as a city name.
		if (localWealthBean.getType().equals("0")) {
			topView_tv_rank.setText("全球" + myWealth.getR());
			topView_tv_rank
					.setBackgroundResource(R.drawable.nation_background_treasure);
		} else if (localWealthBean.getType().equals("1")) {
			topView_tv_rank.setText("钓鱼岛" + myWealth.getR());
			topView_tv_rank
					.setBackgroundResource(R.drawable.local_background_treasure);
		} else {
			topView_tv_rank.setText(SlideManager.getCityName(localWealthBean
					.getType()) + myWealth.getR());
			topView_tv_rank
					.setBackgroundResource(R.drawable.local_background_treasure);
		}
		topview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String uid = String.valueOf(myWealth.getU());
				Intent intent = new Intent(getActivity(),
						PersonageProfileActivity.class);
				intent.putExtra("o_uid", uid);
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * 获取当前用户ID
	 */
	private void initMediator() {
		// Needs a registered "UserMediator" with a current user; currentUid is matched as a string
		// against each row's getU().
		UserMediator userMediator = (UserMediator) MediatorManager
				.getInstance().getMediator("UserMediator");
		currentUid = userMediator.getCurrentUser().getUid();
	}

	/**
	 * 初始化布局
	 */
	private void initView(View view) {
		topview = view.findViewById(R.id.topview);
		topview.setBackgroundColor(getActivity().getResources().getColor(
				R.color.darker_gray));
		topView_avatarView = (AvatarView) topview
				.findViewById(R.id.avatarView);
		topView_tv_nickname = (TextView) topview.findViewById(R.id.tv_nickname);
		topView_tv_age = (TextView) topview.findViewById(R.id.tv_age);
		topView_iv_gender = (ImageView) topview.findViewById(R.id.iv_gender);
		topView_tv_rank = (TextView) topview.findViewById(R.id.tv_rank);
		topView_tv_info = (TextView) topview.findViewById(R.id.tv_info);
		topView_iv_rank = (ImageView) topview.findViewById(R.id.iv_rank);
		iv_vip = (ImageView) topview.findViewById(R.id.iv_vip);

		prlCharm = (PullToRefreshListView) view.findViewById(R.id.prl_wealth);
		prlCharm.setLoadingDrawable(getActivity().getResources().getDrawable(
				R.drawable.refresh_arrow));
		prlCharm.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		prlCharm.setLoadingDrawable(getResources().getDrawable(
				R.drawable.refresh_arrow));
		prlCharm.setOnRefreshListener(this);
		prlCharm.setMode(PullToRefreshListView.Mode.PULL_FROM_END);

		// The null check keeps the header from being added again when the kept view is rebound.
		if (rank_headview == null) {
			rank_headview = new RankHeadView(getActivity());
			prlCharm.getRefreshableView().addHeaderView(rank_headview);
		}
		prlCharm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

	}

	// 刷新事件监听回调
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stored so cleanLoading can end this view's refresh animation.
		mRefreshedView = refreshView;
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

	private void onLoadMore() {
		// No list means no board is loaded (or it is still loading), so the pull is just closed.
		if (wealthItemArrayList == null || wealthItemArrayList.size() <= 0) {
			cleanLoading();
			return;
		}
		/* 判断列表长度是否比当前集合多 */
		if (currentPage * pageCount > wealthItemArrayList.size()) {
			// The 500 ms delay leaves the pull animation visible before it is closed.
			myHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					cleanLoading();
					prlCharm.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			}, 500);
		} else {
			currentPage++;
			/* 刷新listview数据 */
			myHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					wealthListAdapter.appendData(getDataByPage(currentPage));
					wealthListAdapter.notifyDataSetChanged();
					cleanLoading();
				}
			}, 500);

		}
	};

	/**
	 * Pull from the start is not set as a mode in this class, so this branch does nothing.
	 */
	public void onRefresh() {
	}

	/**
	 * The +1 moves the row index past the rank header view that sits ahead of the rows. Example:
	 * with the user at index 15, the row sits at position 16. If the first visible position is 20,
	 * the bar is pinned to the top. If the last visible position is 16 or less, the bar is pinned
	 * to the bottom. Otherwise it is hidden.
	 */
	private void listViewLogic() {
		if (currentAreaIndex != -1) {
			boolean topFlag = false;

			
			if (prlCharm.getRefreshableView().getFirstVisiblePosition() > (currentAreaIndex + 1)) {

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topview
						.getLayoutParams();
				params.gravity = Gravity.TOP;
				topview.setLayoutParams(params);
				topview.setVisibility(View.VISIBLE);
				topFlag = true;
			} else {
				topview.setVisibility(View.GONE);
			}

			// When both tests pass, this later bottom placement wins over the top one.
			if (prlCharm.getRefreshableView().getLastVisiblePosition() <= (currentAreaIndex + 1)) {

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topview
						.getLayoutParams();
				params.gravity = Gravity.BOTTOM;
				topview.setLayoutParams(params);
				topview.setVisibility(View.VISIBLE);
			} else {
				if (!topFlag) {
					topview.setVisibility(View.GONE);
				}
				
			}
			

		}
	}

	// Pairs with the registration in onCreateView, which runs again each time the tab comes back.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static list would otherwise outlive this fragment, and removing queued messages
		// stops a late page or load-more runnable from touching released views.
		wealthItemArrayList = null;
		myHandler.removeCallbacksAndMessages(null);
	}
}
