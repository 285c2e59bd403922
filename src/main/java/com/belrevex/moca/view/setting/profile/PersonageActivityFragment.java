/*
 * Shows another user's activities inside the profile page's zooming pull-to-refresh scroll view.
 * The host passes the scroll view and uid through addData. initView runs from the first
 * onViewCreated, or from addData once the view exists; it wires the list and adapter and starts a
 * refresh. A GetPersonageRun on MainApplication's executor fetches a page through GroupFacade,
 * merges it into aList and posts the merged list to activityHandler. The handler then feeds the
 * adapter, resizes the list and scrolls to the top after a refresh. onLoadMoreActivity fetches the
 * next page while the paging holder reports more.
 */
package com.belrevex.moca.view.setting.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.ValueHolder;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.model.group.GroupActivityInfoList;
import com.belrevex.moca.util.ListViewUtils;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.groupactivities.GroupActivitiesProfileActivity;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshZoomBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshZoomScrollView;

import java.util.ArrayList;
import java.util.List;

public class PersonageActivityFragment extends Fragment {

  /**
   * REFRESH and LOADMORE are values of type. NO_EXCEPTION_SUCCESS and MSG_ERROR are message codes.
   * Sharing the values 1 and 2 is harmless because they are read from different places.
   */
  private final static int REFRESH = 1;
  private final static int LOADMORE = 2;
  private final static int NO_EXCEPTION_SUCCESS = 1;
  private final static int MSG_ERROR = 2;
  private final static int HASMORE = 1;
  private String TAG  =  PersonageActivityFragment.class.getSimpleName();
  private Activity context;
  private View view = null ;
  /**
   * getInstance hands out this one static instance, so every caller shares the fragment and all of
   * its state.
   */
  private static PersonageActivityFragment actFrag = null;
  private UserMediator userMediator;

  private PullToRefreshZoomScrollView scrollView;
  private ListView aListview;
  private GroupFacade groupMediator;
  private PersonageActivityAdapter paAdapter;
  /**
   * The worker never mutates this list. It builds a merged copy and assigns it here, and volatile
   * makes the new reference visible across threads.
   */
  private volatile List<GroupActivityInfo> aList;
  /**
   * Set on the main thread before a fetch starts. It is read again by the worker and by the
   * handler, so a newer request changes how an older one is handled.
   */
  private int type;
  private String otherUid;
  /**
   * Passed to the mediator with every fetch and compared with HASMORE. initView replaces it, which
   * restarts paging.
   */
  private ValueHolder page = null;
  private boolean isFirst = false;
  
  @Override
  public void onAttach(Activity activity) {
    context = activity;
    super.onAttach(activity);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated once and returned on later calls, so the list and its adapter survive
    // recreation of the view.
    if(view==null){
      view = inflater.inflate(R.layout.personage_activity_item_view, null);
    }
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // Only the first onViewCreated initializes. initView uses scrollView without a null check, so
    // addData must have supplied it before then.
    if (!isFirst) {
      if (view != null ) {
        initMediator();
        initView(view);
      }
      isFirst =true;
    }
  }
  
  private void initMediator() {
    groupMediator = (GroupFacade) MediatorManager.getInstance().getMediator("GroupMediator");
    userMediator = (UserMediator)MediatorManager.getInstance().getMediator("UserMediator");
  }
  
  public static PersonageActivityFragment getInstance() {
    if (actFrag == null) {
      actFrag = new PersonageActivityFragment();
    }
    return actFrag;
  }

  public void addData(PullToRefreshZoomScrollView scrollView, String otherUid){
   this.scrollView = scrollView;
   this.otherUid = otherUid;
   // Before the view exists, addData only stores its arguments, and onViewCreated picks them up
   // later. Each call after that reinitializes the view and refetches.
   if ( view != null && scrollView!= null && !StringUtil.isEmpty(otherUid) ) {
     initView(view);
   }
  }
  
  private void initView(View contentView) {
    page = new ValueHolder();
    scrollView.setZoomMode(PullToRefreshZoomBase.ZoomMode.BOTH);
    scrollView.smoothScrollToTopView();
    aListview = (ListView) contentView.findViewById(R.id.group_activity_listview);
    aListview.setFocusable(false);
    aListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
        GroupActivityInfo act = (GroupActivityInfo) adapterView.getItemAtPosition(position);
        Intent activityProfileIntent = new Intent(context, GroupActivitiesProfileActivity.class);
        activityProfileIntent.putExtra("act_id", act.getActID());
        startActivity(activityProfileIntent);
      }
    });

    // The badge in each row compares creators against the current user, not against otherUid.
    paAdapter = new PersonageActivityAdapter(context,  userMediator.getCurrentUser().getUid());
    aListview.setAdapter(paAdapter);
    getActivitiy();
  }


  private void getActivitiy() {
    ProgressDialogHelper.show(getString(R.string.common_wait), context);
    // A refresh starts the worker from a new, empty list.
    aList = new ArrayList<GroupActivityInfo>();
    type = REFRESH;
    MainApplication.getExecutor().execute(new GetPersonageRun());
  }

  public void onLoadMoreActivity(){
    // Precondition: initView has run, so page is not null. When page does not hold HASMORE (1),
    // the scroll view is limited to pulling from the start instead of fetching.
    if (HASMORE == page.getValue()) {
      type = LOADMORE;
      MainApplication.getExecutor().execute(new GetPersonageRun());
    } else {
      scrollView.setZoomMode(PullToRefreshZoomBase.ZoomMode.PULL_FROM_START);
    }
  }
  
  

  public class GetPersonageRun implements Runnable {

    @Override
    public void run() {
      try {
        Message msg = activityHandler.obtainMessage();
        GroupActivityInfoList actList = null;
        // type is read when the task runs, not when it is submitted.
        if (type == REFRESH) {
          actList = groupMediator.getGroupActivitiesByPage(page, otherUid, "");
        } else if (type == LOADMORE) {
          // Load-more passes the id of the last activity already held. After ids [a, b, c], it
          // sends "c". With an empty list it sends "".
          String lastActId = "";
          if (aList != null && aList.size() > 0) {
            lastActId = aList.get(aList.size() - 1).getActID();
          }
          actList = groupMediator.getGroupActivitiesByPage(page,otherUid, lastActId);
        }
        // A null result posts nothing, so the handler does not run for this request.
        if (actList != null) {
          // Example: 10 held items plus a page of 10 gives a new list of 20. The adapter gets this
          // copy, never a list the worker is still changing.
          List<GroupActivityInfo> merged = new ArrayList<GroupActivityInfo>(aList);
          merged.addAll(actList.getGroupActivityList());
          aList = merged;
          msg.what = NO_EXCEPTION_SUCCESS;
          msg.obj = merged;
          activityHandler.sendMessage(msg);
        }
      } catch (MCException e) {
        e.printStackTrace();
        // Only MCException is caught. Its message is shown as a toast by the handler.
        activityHandler.sendMessage(activityHandler.obtainMessage(MSG_ERROR, e.getMessage()));
      }
    }
  }

  /**
   * A Handler made with no argument uses the looper of the thread that creates the fragment, so
   * worker results are handled there.
   */
  private Handler activityHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // The dialog is dismissed on either outcome, including after a load-more, which does not
      // show it.
      ProgressDialogHelper.dismiss();
      switch (msg.what) {
        case NO_EXCEPTION_SUCCESS:
          List<GroupActivityInfo> aList = (List<GroupActivityInfo>) msg.obj;
          paAdapter.addData(aList);
          break;
        case MSG_ERROR:
          ToastUtil.showToast((String)msg.obj, context);
          break;
      }
      // Runs for both outcomes, after the adapter has the new rows.
      ListViewUtils.setListHeightWithWidth(context, aListview);
      if (type == REFRESH) {
        scrollView.smoothScrollToTopView();
      }
    }
  };
}
