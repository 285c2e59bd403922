/*
 * Shows the local fan ranking (scope "1") for the constructor's uid, using the same flow as the
 * all-server page. One fetch runs on a worker thread, page one arrives through myHandler, and each
 * pull past the end appends the next ten-row slice from the cached list. Unlike that page,
 * onCreateView raises the progress dialog before setup, and the adapter is built with four
 * arguments. onResume refetches whenever the static list is null or empty.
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

/**
 * 粉丝榜中显示本地粉丝排名
 */
public class FansLocalFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>
{
    private View view = null;
    private boolean isFirst = true;

    private Gson gson;
    private PullToRefreshListView prlCharm;
    private FansRunkListAdapter wealthListAdapter;
    /**
     * One static list for all instances of this class, separate from FansAllFragment's. It is null
     * from the start of bindData until the worker assigns it, and again after onDestroy.
     */
    private static ArrayList<WealthItem> wealthItemArrayList;
    private Context mContext;

    private PullToRefreshBase<?> mRefreshedView;
    private int currentAreaIndex = -1;
    /**
     * what value for a failed load. Indices and -1 never reach Integer.MAX_VALUE, so success and
     * failure cannot be confused.
     */
    private static final int ERRORCODE = Integer.MAX_VALUE;
    /**
     * The running fetch. bindData interrupts it and clears myHandler's queue before replacing it.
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
    
    public FansLocalFragment(String o_uid){
    	this.o_uid = o_uid;
    }

    /**
     * Slice for one 1-based page, with the end clipped to the list size. With 7 items, page 1 is
     * subList(0, 7) because 10 > 7. With 15 items, page 1 is 0-9 and page 2 is 10-14. Throws if
     * the list is null or the start passes its size.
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
     * Reloads only when the shared list is missing or empty. Right after onCreateView the list has
     * just been cleared, so a second fetch starts unless the first worker is already done.
     */
    @Override
	public void onResume() {
		super.onResume();
		if (wealthItemArrayList == null
				|| wealthItemArrayList.size() <= 0 ) {
			bindData("");
		}
	}
    /**
     * Closes the pull animation when a pull has occurred, and the progress dialog in every case.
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
        // The view and its setup are kept after the first call, so reattaching reuses the same
        // list and adapter without reloading.
        if (isFirst) {
            if (view == null) {
                view = inflater.inflate(R.layout.fans_rank_fragment, null);
            }
            isFirst = false;
            // The dialog appears before mediator and view setup, and bindData below calls show
            // again.
            ProgressDialogHelper.show("加载中", mContext);
            initMediator();
            initView(view);
            gson = new Gson();
            
            bindData("");
        }
        return view;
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

        // Interrupt only flags the previous worker. Clearing the handler removes any result it
        // already posted and any pending load-more runnable.
        if (queryDataThread != null) {
            queryDataThread.interrupt();
            queryDataThread = null;
            myHandler.removeCallbacksAndMessages(null);
        }

        queryDataThread = new Thread() {

            public void run() {

                try {
                    Message msg = new Message();
                    // 获取本服排名信息
                    wealthItemArrayList = friendMediator.getWealthItems(o_uid, "1");//1--本服粉丝

                    // 确定自己的排名和信息
                    for (int i = 0; i < wealthItemArrayList.size(); i++) {
                        WealthItem tempCharmItem = wealthItemArrayList.get(i);
                        // The first entry whose getU() as a string equals the logged-in uid wins;
                        // the loop stops there.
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

                    // The pooled Message replaces the one created above. what is the user's index
                    // and obj is page one.
                    msg = myHandler.obtainMessage(currentAreaIndex, dataPageList);
                    myHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Any failure, including a null list reaching size(), becomes ERRORCODE, which
                    // only dismisses the dialog.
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
     * No-argument Handler, so messages and posted runnables run on the thread that constructed the
     * fragment, not on the worker.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message message) {
            ProgressDialogHelper.dismiss();

            int what = message.what;
            // On ERRORCODE the old adapter stays. On success a new adapter with page one replaces
            // it.
            if (what != ERRORCODE) {
            	prlCharm.setVisibility(View.VISIBLE);
                // 加载列表
                List<WealthItem> rankList = (List<WealthItem>) message.obj;
                wealthListAdapter = new FansRunkListAdapter(getActivity(), rankList,
                        prlCharm.getRefreshableView(), "");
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
     * With 12 items, the first pull sees 10 ≤ 12, moves to page 2 and appends items 10-11 after
     * 500 ms. The next pull sees 20 > 12 and only closes the indicator after 100 ms. An empty or
     * missing list closes it at once.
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
        		// Incremented before the post, and the runnable reads the field when it runs, so
        		// it slices the new page.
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
            cleanLoading();
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        // Clears the shared list and drops queued results and appends for this handler.
        wealthItemArrayList = null;
        myHandler.removeCallbacksAndMessages(null);
    }
}
