/*
 * Shows a user's timeline inside the profile page's zooming scroll view by delegating to
 * PersonageTimeLineListView. The host passes the scroll view and uid through addData. initView
 * starts a frame-animation progress indicator, chooses SELF or OTHERS by comparing the uid with
 * the current user, and starts loading the timeline. It also links the list's stop callback to the
 * scroll view's onRefreshComplete. A broadcast receiver registered on the first view creation
 * reloads the timeline when a self-dynamic-added action arrives, and onDestroy unregisters it.
 */
package com.belrevex.moca.view.setting.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.DynamicMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.friendRing.TimeLine;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshZoomBase;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshZoomScrollView;

public class PersonageDynamicFragment extends Fragment{

  private Activity context;
  private String TAG = PersonageDynamicFragment.class.getSimpleName();
  private View view = null;
  private ActivitiesBroadcastReceiver aBroadcastReceiver = null;
  private PersonageTimeLineListView timelineListView;
  private PullToRefreshZoomScrollView scrollView;
  /**
   * Both are static so that the static closeProgress can stop them without a fragment reference.
   * They hold whatever view progressDialog ran on last.
   */
  private static ImageView progressView = null;
  private static AnimationDrawable animDrawable = null;
  private TimeLine.ShowType showType;
  private UserMediator userMediator;
  private String otherUid;
  /**
   * getInstance hands out this one static instance.
   */
  private static PersonageDynamicFragment actFrag = null;

  private boolean isFirst = false;
  
  @Override
  public void onAttach(Activity activity) {
    context = activity;
    super.onAttach(activity);    
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated once and reused until onDestroy clears it.
    if(view==null){
      view = inflater.inflate(R.layout.personage_activities_item_view, null);
    }    
    return view;
  }
  
  
  
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // Only the first onViewCreated initializes and registers the receiver, so the receiver is
    // registered at most once per instance.
    if (!isFirst) {
      if (view != null ) {
        initMediator();
        initView(view);
        registerBroadcastReceiver();
      }
      isFirst =true;
    }
  }
  
  private void initMediator() {
    userMediator = (UserMediator)MediatorManager.getInstance().getMediator("UserMediator");
  }
  
  public static PersonageDynamicFragment getInstance() {
    if (actFrag == null) {
      actFrag = new PersonageDynamicFragment();
    }
    return actFrag;
  }
  
  public void addData(PullToRefreshZoomScrollView scrollView, String otherUid){
    this.scrollView = scrollView;
    this.otherUid = otherUid;
    // Before the view exists, addData only stores its arguments, and onViewCreated uses them
    // later. After that, each call restarts the progress indicator and the timeline load.
    if ( view != null&& scrollView!=null&&!StringUtil.isEmpty(otherUid)) {
      initView(view);
    }
  }
  
  private void progressDialog() {
    progressView = (ImageView) view.findViewById(R.id.progressImageview);
    // The image view's drawable must be an AnimationDrawable, or this cast throws
    // ClassCastException.
    animDrawable = (AnimationDrawable) progressView.getDrawable();
    animDrawable.start();
  }

  public static void closeProgress() {
    // Does nothing until progressDialog has run. Otherwise it stops the animation if running and
    // hides the indicator either way.
    if (progressView != null && animDrawable != null) {
      if (animDrawable.isRunning()) {
        animDrawable.stop();
      }
      progressView.setVisibility(View.GONE);
    }
  }
  
  
  private void initView(View contentView) {
    progressDialog();
    if (scrollView!= null) {
      scrollView.setZoomMode(PullToRefreshZoomBase.ZoomMode.BOTH);
    }
    timelineListView = (PersonageTimeLineListView) contentView.findViewById(R.id.timelineListView);
    timelineListView.setFocusable(false);
    // The uid comparison ignores case. With an empty uid, showType keeps its previous value, which
    // is null on the first call.
    if (StringUtil.isNotEmpty(otherUid)) {
      if (otherUid.equalsIgnoreCase(userMediator.getCurrentUserId())) {
        showType = TimeLine.ShowType.SELF;
      }else {
        showType = TimeLine.ShowType.OTHERS;
      }
    }
    timelineListView.startGetActivities(showType, otherUid);    
    timelineListView.setStopOnLoadActivitesListener(new PersonageTimeLineListView.StopOnLoadActivitesListener() {
      @Override
      public void stopOnLoad() {
        if (scrollView!=null) {
          scrollView.onRefreshComplete();
        }
      }
    });
    timelineListView.setZoomScrollView(scrollView);
  }
  
  public void onLoadMoreActivities(){
    if (timelineListView != null) {
      timelineListView.onLoadMore();
    }
  }
  
  
  private void registerBroadcastReceiver() {
    aBroadcastReceiver = new ActivitiesBroadcastReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
    // The receiver is registered on the activity context, so it lives until the matching
    // unregister in onDestroy.
    context.registerReceiver(aBroadcastReceiver, intentFilter);
  }
  
  @Override
  public void onDestroy() {
    timelineListView.clearAllView();
    // Clearing the cached view makes the next onCreateView inflate a fresh layout.
    view = null;
    // The receiver is non-null only if registerBroadcastReceiver ran, so this skips unregistering
    // one that was never registered.
    if (aBroadcastReceiver != null) {
      context.unregisterReceiver(aBroadcastReceiver);
    }
    super.onDestroy();
  }
  

  public class ActivitiesBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (DynamicMediator.SELF_DYNAMIC_ADDED_ACTION.equals(intent.getAction())) {
        // A new dynamic reloads the timeline with the type and uid from the last initView.
        timelineListView.startGetActivities(showType, otherUid);
      }
    }
  }
}
