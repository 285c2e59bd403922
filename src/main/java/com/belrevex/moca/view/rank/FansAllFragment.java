/*
 * Shows the server-wide fan ranking for the constructor's uid. It fetches the whole list once and
 * reveals it ten rows at a time. bindData clears the cached list and starts a worker thread. The
 * worker fetches with scope "0", finds the logged-in user and sends page one to myHandler, which
 * builds a fresh adapter. Pulling up past the last row makes onLoadMore append the next slice of
 * that same list after a short delay.
 */
package com.belrevex.moca.view.rank;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.belrevex.moca.R;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.paodao.WealthItem;
import com.belrevex.moca.view.widget.RankHeadView;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class FansAllFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>
{
    private View view = null;
    private boolean isFirst = true;

    private Gson gson;
    private PullToRefreshListView prlCharm;
    private FansRunkListAdapter wealthListAdapter;
    /**
     * Static, so all instances of this class share one list. The worker fills it, and bindData and
     * onDestroy set it to null.
     */
    private static ArrayList<WealthItem> wealthItemArrayList;
    private Context mContext;

    private PullToRefreshBase<?> mRefreshedView;
    private int currentAreaIndex = -1;
    /**
     * Message what for a failed load. The other what values are a list index or -1, so they can
     * never equal Integer.MAX_VALUE.
     */
    private static final int ERRORCODE = Integer.MAX_VALUE;
    /**
     * Worker from the latest bindData. The next call interrupts it and drops what it has queued
     * before starting another.
     */
    private Thread queryDataThread;
    private RankHeadView rank_headview;
    private String o_uid;
    private WealthItem myWealth = null;
    private int myRank = -1;
    private int currentPage = 1;
    private int pageCount = 10;//默认单页显示10条数据
    private FriendMediator friendMediator;
    private String currentUid;
    
    public FansAllFragment(String o_uid){
    	this.o_uid = o_uid;
    }

    /**
     * Copies indices (currentPage-1)*pageCount up to pageCount*currentPage, with the end clipped
     * to the list size. With 23 items, page 2 gives 10-19 and page 3 gives 20-22. The list must be
     * non-null and the start no larger than its size, or subList throws.
     */
    private List<WealthItem> getDataByPage(int currentPage){
    	List<WealthItem> dataPageList = new ArrayList<WealthItem>();
    	//加载的分页数据
        if((pageCount * currentPage) > wealthItemArrayList.size()){
        	dataPageList.addAll(wealthItemArrayList.subList((currentPage - 1) *pageCount, wealthItemArrayList.size()));
        }else{
        	dataPageList.addAll(wealthItemArrayList.subList((currentPage - 1 ) *pageCount, pageCount * currentPage));
        }
        return dataPageList;
    }
    /**
     * Ends both loading indicators: the pull animation, once a pull has happened, and the progress
     * dialog.
     */
    protected void cleanLoading() {
        if (null != mRefreshedView) {
            mRefreshedView.onRefreshComplete();
        }
        ProgressDialogHelper.dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so mediators, list setup and the first load run
        // once. Later calls hand back the same view with its adapter.
        if (isFirst) {
            if (view == null) {
                view = inflater.inflate(R.layout.fans_rank_fragment, null);
            }
            isFirst = false;
            initMediator();
            initView(view);
            gson = new Gson();
            
            bindData("");//显示全服粉丝
        }
        return view;
    }
    @Override
    public void onResume() {
    	super.onResume();
    	// On first display, onCreateView's bindData has just set the list to null. Unless its
    	// worker has already filled the list, this starts a second fetch.
    	if (wealthItemArrayList == null
    			|| wealthItemArrayList.size() <= 0 ) {
    		bindData("");
    	}
    }
    
    @SuppressWarnings("unchecked")
	public void bindData(String areaId) {
        if (getActivity() == null) {
            return;
        }
        //购置各项处理重置
        wealthItemArrayList = null;
        ProgressDialogHelper.show("加载中", mContext);
        currentPage = 1;

        // Interrupt only flags the old worker. removeCallbacksAndMessages discards whatever is
        // already queued on myHandler, including a page result or a delayed load-more append.
        if (queryDataThread != null) {
            queryDataThread.interrupt();
            queryDataThread = null;
            myHandler.removeCallbacksAndMessages(null);
        }

        queryDataThread = new Thread() {

            public void run() {

                try {
                    Message msg = new Message();
                    // 获取全服排名信息
                    wealthItemArrayList = friendMediator.getWealthItems(o_uid, "0");//0--全服粉丝

                    // 确定自己的排名和信息
                    for (int i = 0; i < wealthItemArrayList.size(); i++) {
                        WealthItem tempCharmItem = wealthItemArrayList.get(i);
                        // Linear scan comparing getU(), turned to a string, with the logged-in
                        // uid; break keeps the first match.
                        if (String.valueOf(tempCharmItem.getU()).equals(currentUid)) {// uid标识别
                            myWealth = wealthItemArrayList.get(i);
                            if (i == 0)
                                myRank = 0;
                            else if (i == 1)
                                myRank = 1;
                            else if (i == 3)
                                myRank = 2;
                            else {
                                myRank = -1;
                            }
                            currentAreaIndex = i;
                            break;
                        }
                    }

                    //加载第1页数据
                    List<WealthItem> dataPageList = getDataByPage(currentPage);

                    // obtainMessage takes a pooled Message in place of the one made above. what
                    // carries the index and obj the first page.
                    msg = myHandler.obtainMessage(currentAreaIndex, dataPageList);
                    myHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    myHandler.sendEmptyMessage(ERRORCODE);
                }
            }
        };
        queryDataThread.start();
    }

    private void initMediator() {
        UserMediator userMediator = (UserMediator) MediatorManager.getInstance()
                .getMediator("UserMediator");
        this.friendMediator = (FriendMediator) MediatorManager.getInstance().getMediator("FriendMediator");
        currentUid = userMediator.getCurrentUser().getUid();
    }

    private void initView(View view) {
        prlCharm = (PullToRefreshListView) view.findViewById(R.id.prl_wealth);
        prlCharm.setLoadingDrawable(this.getActivity().getResources().getDrawable(R.drawable.refresh_arrow));

        prlCharm.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        prlCharm.setLoadingDrawable(getResources().getDrawable(R.drawable.refresh_arrow));
        prlCharm.setOnRefreshListener(this);
        prlCharm.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        prlCharm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// 点击列表项无操作
			}
		});
    }

    /**
     * Built with the no-argument constructor, so its work runs on the thread that created the
     * fragment. The worker hands results here instead of touching views itself.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message message) {
            ProgressDialogHelper.dismiss();

            int what = message.what;
            // A failure only closes the dialog, and the list keeps its old adapter. Success
            // replaces the adapter with one holding page one alone.
            if (what != ERRORCODE) {
            	prlCharm.setVisibility(View.VISIBLE);
                // 加载列表
                List<WealthItem> rankList = (List<WealthItem>) message.obj;
                wealthListAdapter = new FansRunkListAdapter(getActivity(), rankList,
                        prlCharm.getRefreshableView(), "",true);
                prlCharm.setAdapter(wealthListAdapter);
            }
        }
    };

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mRefreshedView = refreshView;
        switch (this.mRefreshedView.getCurrentMode()) {
            case PULL_FROM_END:
                onLoadMore();
                break;
            default:
                break;
        }
	}
    public void onRefresh() {
        //暂时不需要有刷新动作
    }
    /**
     * Pages come from the cached list, not from new requests. With 25 items, the first pull moves
     * to page 2 (10 ≤ 25). The second moves to page 3 (20 ≤ 25) and adds items 20-24. The third
     * sees 30 > 25 and only closes the indicator.
     */
    private void onLoadMore() {
        if (wealthItemArrayList != null && wealthItemArrayList.size() > 0) {
        	if((currentPage * pageCount) > wealthItemArrayList.size()){
        		prlCharm.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        		myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cleanLoading();
                    }
                }, 100);
        	}else{
        		// Raised before posting. The runnable reads the field 500 ms later, so it slices
        		// the new page.
        		currentPage++;
        		myHandler.postDelayed(new Runnable() {
            		
                    @Override
                    public void run() {
                    	wealthListAdapter.appendData(getDataByPage(currentPage));
                        wealthListAdapter.notifyDataSetChanged();
                        cleanLoading();
                    }
                }, 500);
        	}
        } else {
            // No list yet, during a fetch or after a failed one, so the pull is closed at once.
            cleanLoading();
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        wealthItemArrayList = null;
        myHandler.removeCallbacksAndMessages(null);
    }
}
