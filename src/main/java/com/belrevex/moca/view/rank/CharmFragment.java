/*
 * Shows a charm leaderboard read from the local database. bindData loads the newest stored
 * CharmBean for an area type on a worker thread, decodes its JSON list of CharmItem, finds the
 * current user's row, and posts the first page to myHandler. myHandler then builds a
 * CharmListAdapter on the main thread. Pulling from the end appends further pages of ten from the
 * same in-memory list. A pinned topview repeats the current user's row, and listViewLogic moves it
 * to the top or bottom edge while that row is out of sight; a broadcast carrying an area switches
 * the board and reloads it.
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
import com.belrevex.moca.model.paodao.CharmBean;
import com.belrevex.moca.model.paodao.CharmItem;
import com.belrevex.moca.model.rank.RankHeadInfo;
import com.belrevex.moca.paodao.RpcDbHelper;
import com.belrevex.moca.paodao.SlideManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CharmFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView> {
    private Context mContext;
    private Gson gson;
    private Thread queryDataThread;
    /**
     * Message code for a failed or empty read. No row index can take this value, since index codes
     * are -1 or a position below the list size.
     */
    private static final int ERRORCODE = Integer.MAX_VALUE;
    /**
     * Static, so every instance shares it; each bindData reassigns it from
     * RpcDbHelper.getInstance.
     */
    private static RpcDbHelper db = null;
    /**
     * Written by the worker thread and read on the main thread once its message arrives; its type
     * picks the rank label and the adapter's area.
     */
    private CharmBean localCharmBean;
    /**
     * The whole decoded board. Pages are copied out of it into new lists, so the adapter's list
     * grows while this one stays as read.
     */
    private List<CharmItem> CharmItemArrayList;
    private View topview;
    private View view = null;
    private ImageView iv_vip;
    private RankHeadView rank_headview;
    private CharmListAdapter charmListAdapter;
    private PullToRefreshListView prlCharm;
    private boolean isFirst;
    /**
     * Row index of the current user for each area, set together with currentAreaIndex; -1 until a
     * match is found.
     */
    private int mylocalAreaIndex = -1, myglobloAreaIndex = -1;
    /**
     * Position of the current user's row on the board being shown, or -1 when absent; each
     * bindData resets it before the read.
     */
    private int currentAreaIndex = -1;
    private String currentArea = RankActivity.Area_Local;// 默认当前页面为本地区域
    // topview ui
    private AvatarView topView_avatarView;
    private TextView topView_tv_nickname;
    private ImageView topView_iv_gender;
    private TextView topView_tv_rank;
    private TextView topView_tv_info;
    private ImageView topView_iv_rank;
    private TextView topView_tv_age;

    /**
     * The current user's row, set by the worker when found and used to fill topview.
     */
    private CharmItem myWealth = null;

    /**
     * 1-based page number for getDataByPage; page n covers rows (n-1)*pageCount up to n*pageCount.
     */
    private int currentPage = 1;
    private int pageCount = 10;

    String currentUid;

    /**
     * The view from the last pull, kept so cleanLoading can end its spinner.
     */
    private PullToRefreshBase<?> mRefreshedView;

    /**
     * 0, 1 or 2 when the user holds one of the first three rows, else -1; it picks the badge in
     * bindFloatViewData.
     */
    private int myRank = -1;
   
    /**
     * Switches area: hides the list and pinned row until new data arrives and updates the header.
     * It then reloads for "0" (global) or the local area; any other area value only updates the
     * header and leaves the list hidden.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(RankActivity.Type_Charm)) {
                prlCharm.setVisibility(View.GONE);
                topview.setVisibility(View.GONE);
                String area_type = intent.getStringExtra("area");
                showRankHeadView(area_type);
                if (area_type.equals("0")) {
                    currentArea = RankActivity.Area_Globlo;
                    bindData("0");
                } else if (area_type.equals(RankActivity.Area_Local)) {
                    currentArea = RankActivity.Area_Local;
                    bindData(RankActivity.Area_Local);
                }
            }
        }

    };

    /**
     * 头部显示条
     * 
     * @param area_type
     */
    private void showRankHeadView(String area_type) {
        RankHeadInfo mRankHeadInfo = new RankHeadInfo();
        int rank_front_three = 0;
        if ("0".equals(area_type)) {
        	rank_front_three = 306;
        } else if (RankActivity.Area_Local.equals(area_type)) {
        	rank_front_three = 18;
        }
        mRankHeadInfo.setRank_front_three(rank_front_three);
        mRankHeadInfo.setRank_tips(324);
        // The cache may be null; in that case the freshly built info is shown directly.
        HashMap<Integer, Object> headCache = ItemCache.getInstance(getActivity()).getHeadInfoCache();

		if (headCache != null) {
			// 缓存键为两项数值之和
			RankHeadInfo rankHeadInfoS = (RankHeadInfo) headCache.get(rank_front_three + 324);
			// For "0" the key is 306 + 324 = 630, for the local area 18 + 324 = 342; a missing
			// entry falls back to the freshly built info.
			if (rankHeadInfoS == null) {
				rankHeadInfoS = mRankHeadInfo;
			}
			rank_headview.setmRankHeadInfo(rankHeadInfoS);
			return;
		}
		rank_headview.setmRankHeadInfo(mRankHeadInfo);
    }

    /**
     * Runs on the thread that created the fragment, so the list and views are touched only here,
     * and every message first closes the progress dialog. msg.what carries either ERRORCODE or the
     * user's row index (-1 if absent); msg.obj carries the first page.
     */
    private Handler myHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            ProgressDialogHelper.dismiss();
            switch (msg.what) {
            // A failed or empty read does nothing beyond closing the dialog.
            case ERRORCODE: {

            }
                break;

            default:
                // 数据读取成功
                ArrayList<CharmItem> array = (ArrayList<CharmItem>) msg.obj;
                int index = msg.what;
                prlCharm.setVisibility(View.VISIBLE);
                // A new adapter replaces any earlier one and holds the page list from the worker,
                // so later appends grow that list.
                charmListAdapter = new CharmListAdapter(getActivity(), array, prlCharm.getRefreshableView(),localCharmBean.getType());
                prlCharm.setAdapter(charmListAdapter);
                // The pinned row is wired only when the user is on the board; its scroll listener
                // re-checks placement on every scroll.
                if (index != -1) {
                    topview.setVisibility(View.VISIBLE);
                    bindFloatViewData();
                    listViewLogic();
                    prlCharm.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {

                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                int totalItemCount) {
                            listViewLogic();

                        }
                    });

                } else {
                    topview.setVisibility(View.GONE);
                }

                break;
            }
        };
    };

    /**
     * Ends both loading indicators; the null check lets it run before any pull has happened.
     */
    protected void cleanLoading() {
        if (mRefreshedView != null) {
            mRefreshedView.onRefreshComplete();
        }
        ProgressDialogHelper.dismiss();
    }

    /**
     * The inflated view is kept in a field and reused when the fragment's view is recreated. Views
     * are still looked up and data reloaded each time, using the area RankActivity reports.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.wealth_fragment, null);
        }
        initMediator();
        initView(view);
        currentArea = RankActivity.getArea();
        bindData(currentArea);

        registerBroadcast();

        return view;
    }
    
    

    /**
     * Listens only for RankActivity.Type_Charm; the area arrives in the "area" extra.
     */
    public void registerBroadcast() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(RankActivity.Type_Charm);
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    /**
     * Reloads the board for an area type, and does nothing while detached because getActivity is
     * then null. It resets paging and the user's index, hides the pinned row, stops any earlier
     * read and starts a fresh worker.
     */
    public void bindData(final String type) {
        if (getActivity() != null) {
            currentPage = 1;
            gson = new Gson();
            db = RpcDbHelper.getInstance(this.mContext);
            currentAreaIndex = -1;
            topview.setVisibility(View.GONE);
            UserMediator userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
            currentUid = userMediator.getCurrentUser().getUid();// 获取当前用户uid
            if (queryDataThread != null) {
                queryDataThread.interrupt();
                // Waits for the old local read to end, so it can neither post after the
                // removal below nor write its fields once the new query has started.
                try {
                    queryDataThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                queryDataThread = null;
                // Drops messages and delayed page loads still queued for the old board.
                myHandler.removeCallbacksAndMessages(null);
            }
            // The new board pages again, even if the last one was read to its end.
            prlCharm.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            queryDataThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Picks the stored board of this type with the highest version, since
                        // orderBy's second argument asks for descending order.
                        localCharmBean = (CharmBean) db.findFirst(Selector.from(CharmBean.class).where(
                                WhereBuilder.b("type", "=", type)).orderBy("version", true));
                        if (null != localCharmBean) {
                            CharmItemArrayList = gson.fromJson(localCharmBean.getlJsonArrStr(),
                                    new TypeToken<ArrayList<CharmItem>>() {
                                    }.getType());
                            // Linear scan for the current user's uid that stops at the first
                            // match. If no row matches, currentAreaIndex stays -1 and myWealth and
                            // myRank keep whatever they held before.
                            for (int i = 0; i < CharmItemArrayList.size(); i++) {
                                if (String.valueOf(CharmItemArrayList.get(i).getU()).equals(currentUid)) {
                                    // 获取当前用户拿奖项
                                    myWealth = CharmItemArrayList.get(i);
                                    if(i == 0){
                                        myRank = 0; //第一名
                                    }else if( i == 1){
                                        myRank = 1; //第二名
                                    }else if(i == 2){
                                        myRank = 2; //第三名
                                    }else{
                                        myRank = -1; //无奖项
                                    }
                                    // Stores the index under the area currently shown. For
                                    // example, a match at row 4 in the local area sets both
                                    // mylocalAreaIndex and currentAreaIndex to 4.
                                    if (currentArea.equals(RankActivity.Area_Local)) {
                                        mylocalAreaIndex = currentAreaIndex = i;
                                    } else if (currentArea.equals(RankActivity.Area_Globlo)) {
                                        myglobloAreaIndex = currentAreaIndex = i;
                                    }
                                    break;

                                }
                            }

                            // First page only; with 25 rows this copies rows 0 to 9.
                            List<CharmItem> currentPageArray = getDataByPage(currentPage);
                            android.os.Message m = myHandler.obtainMessage(currentAreaIndex, currentPageArray);// 直接发送索引
                            myHandler.sendMessage(m);
                        } else {
                            // No stored board for this type is reported with the error code.
                            myHandler.sendEmptyMessage(ERRORCODE);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                        // A database error is reported the same way, so the dialog still closes.
                        myHandler.sendEmptyMessage(ERRORCODE);
                    }
                };
            };
            queryDataThread.start();

        }
    }

    /**
     * Fills the pinned row from myWealth and is called only when the user's row was found. info[0]
     * decides the verified avatar mark, and info[1] of 0 selects the female icon.
     */
    private void bindFloatViewData() {

        topView_tv_nickname.setText(ExpressionUtil.getExpressionString(getActivity(), myWealth.getN(), false));
        int[] info = myWealth.getInfo();
        topView_avatarView.showView(String.valueOf(myWealth.getU()), myWealth.getA(), info[0] == AUTH.VIDEO_AUTH_STATE_PASSED.value());
        if (info[1] == 0) {
            topView_iv_gender.setImageResource(R.drawable.setting_img_female);
        } else {
            topView_iv_gender.setImageResource(R.drawable.setting_img_male);
        }
        VIPShowUtils.showVipMarkBySelf(VIPLevel.valueOf(myWealth.getV()), iv_vip);
        topView_tv_age.setText(myWealth.getAgeFrombirthDay() + "");
        topView_tv_info.setText(String.format("本周收到%s朵鲜花", myWealth.getS()));
        if(myRank == 0){
            topView_iv_rank.setBackgroundResource(R.drawable.no1);
        }else if(myRank == 1){
            topView_iv_rank.setBackgroundResource(R.drawable.no2);
        }else if(myRank == 2){
            topView_iv_rank.setBackgroundResource(R.drawable.no3);
        }else{
            topView_iv_rank.setVisibility(View.GONE);
        }

        // Label by board type: "0" gets the global prefix, "1" a fixed place name, and anything
        // else the city name SlideManager gives for the type; getR() follows in each case.
        if (localCharmBean.getType().equals("0")) {
            topView_tv_rank.setText("全球" + myWealth.getR());
            topView_tv_rank.setBackgroundResource(R.drawable.nation_background_charm);
        } else if (localCharmBean.getType().equals("1")) {
            topView_tv_rank.setText("钓鱼岛" + myWealth.getR());
            topView_tv_rank.setBackgroundResource(R.drawable.local_background_charm);
        }else{
            topView_tv_rank.setText(SlideManager.getCityName(localCharmBean.getType())+myWealth.getR());//显示所泡城市名
            topView_tv_rank.setBackgroundResource(R.drawable.local_background_charm);
        }
        // Tapping the pinned row opens that user's profile, the same way list rows do.
        topview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String o_uid = String.valueOf(myWealth.getU());
                Intent intent = new Intent(getActivity(), PersonageProfileActivity.class);
                intent.putExtra("o_uid", o_uid);
                getActivity().startActivity(intent);
            }
        });
    }

    private void initMediator() {

    }

    /**
     * Looks up the pinned row's views and sets the list so it loads more only when pulled from the
     * end.
     */
    private void initView(View view) {
        topview = view.findViewById(R.id.topview);
        topview.setBackgroundColor(getActivity().getResources().getColor(R.color.darker_gray));
        topView_avatarView = (AvatarView) topview.findViewById(R.id.avatarView);
        topView_tv_nickname = (TextView) topview.findViewById(R.id.tv_nickname);
        topView_tv_age = (TextView) topview.findViewById(R.id.tv_age);
        topView_iv_gender = (ImageView) topview.findViewById(R.id.iv_gender);
        topView_tv_rank = (TextView) topview.findViewById(R.id.tv_rank);
        topView_tv_info = (TextView) topview.findViewById(R.id.tv_info);
        topView_iv_rank = (ImageView) topview.findViewById(R.id.iv_rank);
        iv_vip = (ImageView) topview.findViewById(R.id.iv_vip);

        prlCharm = (PullToRefreshListView) view.findViewById(R.id.prl_wealth);
        prlCharm.setLoadingDrawable(getActivity().getResources().getDrawable(R.drawable.refresh_arrow));
        prlCharm.setLoadingDrawable(this.getResources().getDrawable(R.drawable.refresh_arrow));
        prlCharm.setOnRefreshListener(this);
        prlCharm.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // The header is built once per fragment instance, because rank_headview outlives the view;
        // a reused list therefore gets no second copy.
        if (rank_headview == null) {
            rank_headview = new RankHeadView(getActivity());
            prlCharm.getRefreshableView().addHeaderView(rank_headview);
        }

        prlCharm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /*
     * 翻页代码
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Routes a pull by mode: pulling from the start goes to the empty onRefresh(), and pulling
        // from the end loads the next page.
        mRefreshedView = refreshView;
        switch (mRefreshedView.getCurrentMode()) {
        case PULL_FROM_START:
            onRefresh();
            break;
        case PULL_FROM_END:
            onLoadMore();
            break;
        }

    }

    /**
     * Paging over the in-memory list. With 25 rows, page 1 shows rows 0–9 and pulls then add page
     * 2 (10–19) and page 3 (20–24); since 3*10 > 25, the next pull disables loading. With exactly
     * 20 rows, one extra pull appends an empty page 3 before loading is disabled.
     */
    private void onLoadMore() {
        if (CharmItemArrayList != null && CharmItemArrayList.size() > 0) {
            if (currentPage * pageCount > CharmItemArrayList.size()) {
                // 没有更多了
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cleanLoading();
                        prlCharm.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }, 500);

            } else {
                // The page number rises now, but the rows are fetched 500 ms later, when the
                // runnable reads currentPage.
                currentPage++;
                // 加载下一页
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        charmListAdapter.appendData(getDataByPage(currentPage));
                        charmListAdapter.notifyDataSetChanged();
                        cleanLoading();
                    }
                }, 500);
            }
        } else {
            // With no data there is nothing to page, so only the spinner ends.
            cleanLoading();
        }

    }

    /**
     * Copies one page into a new list and cuts the last page at the list end. It expects (page -
     * 1) * pageCount to be no larger than the size, which onLoadMore keeps true.
     */
    private List<CharmItem> getDataByPage(int page) {
        List<CharmItem> currentPageData = new ArrayList<CharmItem>();
        if (pageCount * page > CharmItemArrayList.size()) {
            currentPageData.addAll(CharmItemArrayList.subList((page - 1) * pageCount, CharmItemArrayList.size()));
        } else {
            currentPageData.addAll(CharmItemArrayList.subList((page - 1) * pageCount, page * pageCount));
        }
        return currentPageData;

    };

    public void onRefresh() {

    }

    /**
     * Pins topview while the user's row is off screen; it needs topview's layout params to be
     * FrameLayout.LayoutParams. Example with index 15 (list position 16): first visible 3 and last
     * visible 12 puts it at the bottom, first visible 20 puts it at the top, and 16 lying between
     * first and last visible hides it.
     */
    private void listViewLogic() {
        if (currentAreaIndex != -1) {
            Log.e("rank_dev", " firstVisiblePosition : " + prlCharm.getRefreshableView().getFirstVisiblePosition());
            boolean isV = false;
            if (prlCharm.getRefreshableView().getFirstVisiblePosition() >= (currentAreaIndex + 1)) {// 二级ListView上面加入了ui,所以索引+1
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) topview.getLayoutParams();
                flp.gravity = Gravity.TOP;
                topview.setLayoutParams(flp);
                topview.setVisibility(View.VISIBLE);
                isV = true;
            } else {
                topview.setVisibility(View.GONE);
            }
            // When both tests hold, bottom placement wins because it runs second.
            if (prlCharm.getRefreshableView().getLastVisiblePosition() <= (currentAreaIndex + 1)) {
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) topview.getLayoutParams();
                flp.gravity = Gravity.BOTTOM;
                topview.setLayoutParams(flp);
                topview.setVisibility(View.VISIBLE);
            } else {
                if (!isV) {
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

}
