/*
 * Shows one timeline: the current user's, another user's, or a group's. The mode comes from the
 * "UID" or "group" extra, and loading is left to TimeLineListView. Header clicks drive follow or
 * unfollow, chat and group joining. The network calls run off the UI thread, in FavoriteThread or
 * on the app thread pool, and report back through a Handler that updates the list, the header bar
 * and toasts. A broadcast receiver refreshes the list when dynamics are sent, fail or arrive, and
 * selfDynamicAdded carries a pending refresh over to onResume. initView and initData rely on the
 * mediators and extras set in initMediator.
 */
package com.belrevex.moca.view.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.DynamicMediator;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.friendRing.TLUserInfo;
import com.belrevex.moca.model.friendRing.TimeLine;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.group.GroupProfileInfo;
import com.belrevex.moca.util.PicUploader;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.group.GroupValidateInfoActivity;
import com.belrevex.moca.view.setting.friends.FavBean;
import com.belrevex.moca.view.timeline.ITimelineHeaderOnClick;
import com.belrevex.moca.view.timeline.TimeLineHeaderBar;
import com.belrevex.moca.view.timeline.TimeLineListView;
import com.belrevex.moca.view.xlistview.ExtendedListView;

public class DynamicTimelineActivity extends RunwayAbstractActivity implements
		ITimelineHeaderOnClick, ExtendedListView.OnPositionChangedListener {

	private static final String TAG = "DynamicTimelineActivity";
	private Context context = this;
	private FriendMediator friendMediator;
	private UserMediator userMediator;
	private LocationMediator mapLocMediator;
	private GroupFacade groupMediator;
	/**
	 * Set only in initDynamic, from uid first and then groupID; it stays null when neither extra
	 * is non-empty.
	 */
	private TimeLine.ShowType showType;
	/**
	 * Id of the timeline owner from the "UID" extra; it is compared case-insensitively with the
	 * current user id to pick SELF or OTHERS.
	 */
	private String uid;
	private McBroadcastReceiver mcBroadcastReceiver;
	private TimeLineListView timelineListView;
	private TimeLineHeaderBar timeLineHeaderBar;
	/**
	 * Set true by the receiver on self-added and arrived broadcasts; onResume consumes it to force
	 * one refresh unless another user's timeline is shown.
	 */
	private boolean selfDynamicAdded;
	private PicUploader uploader;

	/**
	 * groupID and role are filled only when a "group" extra is present, and are otherwise left
	 * null and 0.
	 */
	private String groupID;
	private int role;
	private GroupProfileInfo groupProfileInfo;
	
	@Override
	public int getTitleStyle() {
		titleManager.setTitleStyle(2, "", 0);
		return 1;
	}
	
	@Override
	public void onLeftClick() {
		finish();
	}
	
	@Override
	protected void initMediator() {
		friendMediator = (FriendMediator) MediatorManager.getInstance()
				.getMediator("FriendMediator");
		
		userMediator = (UserMediator) MediatorManager.getInstance()
				.getMediator("UserMediator");
		
		mapLocMediator = (LocationMediator) MediatorManager.getInstance()
				.getMediator("MapLocMediator");
		
		groupMediator = (GroupFacade) MediatorManager.getInstance().getMediator(
				"GroupMediator");
		
		// Both extras are read, but initDynamic gives uid priority, so a group extra only matters
		// when uid is empty.
		uid = getIntent().getStringExtra("UID");
		
		groupProfileInfo = (GroupProfileInfo) getIntent().getSerializableExtra("group");
		if(groupProfileInfo != null){
			groupID = groupProfileInfo.getGroupInfo().getGroupID();
			role = groupProfileInfo.getRole();
		}
	}

	@Override
	protected void initView() {
		mView = (ViewGroup) View.inflate(this,
				R.layout.timeline_person_activity, null);
		timeLineHeaderBar = (TimeLineHeaderBar) findViewById(R.id.timeLineHeaderBar);
		timelineListView = (TimeLineListView) findViewById(R.id.timelineListView);
		timelineListView.setOnPositionChangedListener(this);
		timeLineHeaderBar.setTimelineHeaderOnClick(this);
		timelineListView.setTimelineHeaderOnClick(this);
		//上传背景图片
		uploader = new PicUploader(this, userMediator.getCurrentUserId(), PicUploader.ImageTpye.BACKGROUND, mapLocMediator.getLocation());
		// When a background picture is chosen, its path is saved through userMediator and the
		// bitmap is shown in the list; the path-only callback does nothing here.
		uploader.setListener(new PicUploader.ImageLoadListener() {
			@Override
			public void imageLoaded(Bitmap bitmap, String path) {
				userMediator.updateBackgroundImage(path);
				timelineListView.updateBackground(bitmap);
			}

			@Override
			public void imageLoaded(String path) {
			}
		});
		timelineListView.setUploader(uploader);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
		initDynamic();
		registerBroadcastReceiver();
	}

	@Override
	protected void onClickEvent(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Example: a SELF_DYNAMIC_ADDED broadcast arrives while the user views their own timeline,
		// so the flag is true; on return the flag is cleared and one forced refresh runs. For
		// OTHERS the flag is left as it is and no refresh happens here.
		if (selfDynamicAdded && showType != TimeLine.ShowType.OTHERS) {
			selfDynamicAdded = false;
			timelineListView.startRefresh(true);
		}
		// Runs on every resume, whether or not a refresh was started above.
		timelineListView.setAsynLoadMode();
	}

	@Override
	public void onBackPressed() {
		// 回退时，只有点进来别人的点点才做返回处理，别人的关注状态变化了，在列表里回刷新
		if(showType == TimeLine.ShowType.OTHERS && timelineListView  != null && timelineListView.getTimeLine() != null 
				&& timelineListView.getTimeLine().getUserInfo() != null){
			// Sent with RESULT_OK only once the timeline and its user info have loaded.
			// Otherwise the caller gets the default result.
			Intent intent = new Intent();
			intent.putExtra("fav", timelineListView.getTimeLine().getUserInfo().getFav());
			intent.putExtra("fav_each", timelineListView.getTimeLine().getUserInfo().getEachotherFav());
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration done in initData, so the receiver does not outlive the
		// activity.
		unRegisterBroadcastReceiver();
		super.onDestroy();
	}

	private void initDynamic() {

		// Example: uid "abc" with current user id "ABC" gives SELF; any other non-empty uid gives
		// OTHERS.
		if (StringUtil.isNotEmpty(uid)) {// 别人或自己
			if (uid.equalsIgnoreCase(userMediator.getCurrentUserId())) {
				showType = TimeLine.ShowType.SELF;
			} else {
				showType = TimeLine.ShowType.OTHERS;
			}

		} else if (StringUtil.isNotEmpty(groupID)) {// 群组
			showType = TimeLine.ShowType.GROUP;			
			// The role reaches the list only in group mode; the header bar gets it later in
			// onScollerChanged.
			timelineListView.setRole(role);
		}
		timelineListView.startGetTimeLine(showType, userMediator.getCurrentUserId(), uid, groupID);
		// 设置是否吊用发送成功刷新页面
		selfDynamicAdded = false;
	}

	@Override
	public void onHeaderButtonClick(ClickType type) {
		// Visitors get a login prompt for follow and chat, and nothing happens while getTimeLine()
		// is still null. The progress dialog shown after starting FavoriteThread is dismissed by
		// FavoriteHandler.
		if (type == ClickType.BACK) {
			onBackPressed();
		} else if (type == ClickType.FAVORIATE) {
			if (showType == TimeLine.ShowType.GROUP) { // 群组点点
				if (userMediator.isVisitor()) {// 未登陆
					MyTipsDialog.showLoginTipsDialog(context);
				} else {
					if(timelineListView.getTimeLine() != null){
						// A status of 1 means the group is already followed, so cancelling asks
						// for confirmation first; following starts at once.
						if(timelineListView.getTimeLine().getGroupInfo().getFavStatus() == 1){
							final MyTipsDialog dialog = new MyTipsDialog(context,
									R.style.my_tips_dialog);
							dialog.show("提示", "确定取消对该群组的关注", "确定", " 取消",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											new FavoriteThread().start();
											ProgressDialogHelper.show("Loading", DynamicTimelineActivity.this);
										}
									});
						}else{
							new FavoriteThread().start();
							ProgressDialogHelper.show("Loading", this);
						}
					}
				}
			} else {
				if (userMediator.isVisitor()) {// 未登陆
					MyTipsDialog.showLoginTipsDialog(context);
				} else {
					if (timelineListView.getTimeLine() != null) {
						// Unfollowing a user always asks for confirmation, and the dialog text
						// differs when the follow is mutual (getEachotherFav() == 1).
						if(timelineListView.getTimeLine().getUserInfo().getFav() == 1){
							if(timelineListView.getTimeLine().getUserInfo().getEachotherFav() == 1){
								final MyTipsDialog dialog = new MyTipsDialog(context,
										R.style.my_tips_dialog);
								dialog.show("提示", "你们是好友，确定取消关注Ta", "确定", " 取消",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
												new FavoriteThread().start();
												ProgressDialogHelper.show("Loading", DynamicTimelineActivity.this);
											}
										});
							}else{
								final MyTipsDialog dialog = new MyTipsDialog(context,
										R.style.my_tips_dialog);
								dialog.show("提示", "确定取消关注Ta", "确定", " 取消",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
												new FavoriteThread().start();
												ProgressDialogHelper.show("Loading", DynamicTimelineActivity.this);
											}
										});
							}
						}else{
							new FavoriteThread().start();
							ProgressDialogHelper.show("Loading", this);
						}
					}
				}
			}
		} else if (type == ClickType.CHAT) {//开始聊天
			if (userMediator.isVisitor()) {// 未登陆
				MyTipsDialog.showLoginTipsDialog(context);
			} else{
				if(timelineListView.getTimeLine() != null){
					// Group chat is refused for the GROUP_VISITOR role; chatting with a user
					// requires a mutual follow, and otherwise a tips dialog is shown.
					if(showType == TimeLine.ShowType.GROUP){
						if(timelineListView.getTimeLine().getGroupInfo().getRole() == Person.GROUP_VISITOR){
							MyTipsDialog.showGroupChatTipsDialog(context);
						}else{
							Intent intent = new Intent(this, ChattingActivity.class);
							GroupInfo  groupInfo = timelineListView.getTimeLine().getGroupInfo();
							ChatUserBean chatUserBean = new ChatUserBean(groupInfo.getHxID(),groupInfo.getGroupID(), groupInfo.getNickname(), groupInfo.getAvatar(), 0, null, true);
							intent.putExtra("KEY_CHATUSER", chatUserBean);
							startActivity(intent);
						}
					}else{
						if(timelineListView.getTimeLine().getUserInfo().getEachotherFav() != 1){
							MyTipsDialog.showChatTipsDialog(context);
						}else{
							Intent intent = new Intent(this, ChattingActivity.class);
							TLUserInfo userInfo = timelineListView.getTimeLine().getUserInfo();
							ChatUserBean chatUserBean = new ChatUserBean(userInfo.getHxId(),uid, userInfo.getNickName(), userInfo.getAvatar(), userInfo.getVideoAuth(), userInfo.getVipLevel(), false);
							intent.putExtra("KEY_CHATUSER", chatUserBean);
							startActivity(intent);
						}
					}
				}
			}
		} else if (type == ClickType.COMMENTS) {
			Intent intent = new Intent(this, CommentsActivity.class);
			// The comments screen gets the enum name of ALL_COMMENT under the key "comemnt_type",
			// which must match what CommentsActivity reads.
			intent.putExtra("comemnt_type", CommentsActivity.CommentsType.ALL_COMMENT.name());
			startActivity(intent);
		} else if(type == ClickType.JOIN ){
			GroupInfo groupInfo = timelineListView.getTimeLine().getGroupInfo();
			// With isCheck() 0 the validation screen opens, carrying the joined and maximum group
			// counts from groupProfileInfo. With 1 the join request is sent directly on the thread
			// pool. Any other value does nothing.
			if (groupInfo.isCheck() == 0) {// 需要验证
				Intent intent = new Intent(context,
						GroupValidateInfoActivity.class);
				intent.putExtra("GROUP_ID", groupInfo.getGroupID());
				intent.putExtra("JOINED_GROUP_NUM", groupProfileInfo.getJoinGroupCount());
				intent.putExtra("JOINED_GROUP_TOTAL_NUM", groupProfileInfo.getMaxGroupCount());
				startActivity(intent);
			} else if (groupInfo.isCheck() == 1) { // 不需要验证
				ProgressDialogHelper.show(getString(R.string.common_wait), context);
				MainApplication.getThreadPool().submit(new SendApplyJoinGroupRunnable(groupInfo.getGroupID()));
			}
		}
	}

	/**
	 * Sends the join request off the UI thread, with empty strings for the last two arguments. It
	 * posts what 0 on success, or -1 with the error code in arg1, to mHandler.
	 */
	private class SendApplyJoinGroupRunnable implements Runnable {
		private String groupID;

		public SendApplyJoinGroupRunnable(String groupID) {
			this.groupID = groupID;
		}

		@Override
		public void run() {
			// obtainMessage ties the message to mHandler, so sendMessage delivers it on the
			// activity's thread.
			Message m = mHandler.obtainMessage();
			try {
				groupMediator.applyJoinGroup(userMediator.getCurrentUserId(), groupID, "","");
				m.what = 0;
			} catch (MCException e) {
				e.printStackTrace();
				m.what = -1;
				m.arg1 = e.getCode();
			}
			mHandler.sendMessage(m);
		}
	}
	
	/**
	 * Created on the activity's thread, so the handling runs there. Overriding dispatchMessage
	 * means every message dismisses the dialog; success and failure each show a toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case 0: {
				ToastUtil.showToast("加入成功", context);
				break;
			}
			// Any other what value only dismisses the dialog.
			case -1:
				ToastUtil.showErrorToast(msg.arg1, context);
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uploader.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Flips the follow state based on what the loaded timeline currently holds. For groups, the
	 * status returned by cancelFocusGroup or focusGroup is written back into GroupInfo and sent as
	 * an Integer in msg.obj. For users, the fav and each_fav from the returned FavBean are copied
	 * into TLUserInfo and the bean is sent. what is 0 on success, or the exception code on
	 * failure.
	 */
	public class FavoriteThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				if (showType == TimeLine.ShowType.GROUP) {
					GroupInfo info = timelineListView.getTimeLine().getGroupInfo();
					// Both branches below overwrite this initial -1.
					int favStatus = -1;
					if(info.getFavStatus() == 1){
						favStatus = groupMediator.cancelFocusGroup(userMediator.getCurrentUserId(),groupID);
					}else{
						favStatus = groupMediator.focusGroup(userMediator.getCurrentUserId(),groupID);
					}
					info.setFavStatus(favStatus);
					timelineListView.getTimeLine().setGroupInfo(info);
					msg.obj = favStatus;
				} else {
					TLUserInfo info = timelineListView.getTimeLine().getUserInfo();
					String currentUid = userMediator.getCurrentUser().getUid();
					FavBean bean = null;
					if (info.getFav() == 1) {
						bean = friendMediator.unfollow(currentUid, uid);
						info.setFav(bean.getFav());
						info.setEachotherFav(bean.getEach_fav());
					} else {
						bean = friendMediator.follow(currentUid, uid);
						info.setFav(bean.getFav());
						info.setEachotherFav(bean.getEach_fav());
					}
					msg.obj = bean;
				}
				msg.what = 0;
			} catch (MCException mce) {
				mce.printStackTrace();
				msg.what = mce.getCode();
			}
			// FavoriteHandler was created on the activity's thread, so the view updates in
			// handleMessage run there.
			FavoriteHandler.sendMessage(msg);
		}
	}

	Handler FavoriteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 is success; any other value is shown as an error code. The progress dialog is
			// dismissed in every case at the end.
			if (msg.what == 0) {
				if (showType == TimeLine.ShowType.GROUP) {
					// The flag is the status returned by the group call: 1 means now followed, any
					// other value means cancelled.
					int flag = (Integer) msg.obj;
					timelineListView.UpdateFavoriteState(flag);
					timeLineHeaderBar.UpdateFavoriteState(flag);
					if (flag == 1) {//已经关注
						ToastUtil.showToast(getString(R.string.setting_favourite)+"成功", DynamicTimelineActivity.this);
					} else {
						ToastUtil.showToast("已取消"+ getString(R.string.setting_favourite), DynamicTimelineActivity.this);
					}
				} else {
					UpdateFavoriteResult((FavBean) msg.obj);
				}
			} else {
				ToastUtil.showErrorToast(msg.what, DynamicTimelineActivity.this);
			}
			ProgressDialogHelper.dismiss();
		}
	};

	/**
	 * A mutual follow (each_fav 1) sets state 3 on both views; otherwise the fav value is used.
	 * Example: follow returns fav 1, each_fav 1, giving state 3 and the success toast; unfollow
	 * returns fav 0, each_fav 0, giving state 0 and the cancelled toast.
	 */
	private void UpdateFavoriteResult(FavBean bean) {
		if (bean.getEach_fav() == 1) {
			timelineListView.UpdateFavoriteState(3);
			timeLineHeaderBar.UpdateFavoriteState(3);
		} else {
			timelineListView.UpdateFavoriteState(bean.getFav());
			timeLineHeaderBar.UpdateFavoriteState(bean.getFav());
		}
		if (bean.getFav() == 1) {
			ToastUtil.showToast(getString(R.string.setting_favourite).toString() + "成功", this);
		} else {
			ToastUtil.showToast("已取消" + getString(R.string.setting_favourite).toString(), this);
		}
	}

	/***************************** BroadcastReceiver *****************************/

	/** 注册广播接受者 */
	private void registerBroadcastReceiver() {
		mcBroadcastReceiver = new McBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// These four actions are the only broadcasts McBroadcastReceiver branches on.
		intentFilter.addAction(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
		intentFilter.addAction(DynamicMediator.SELF_DYNAMIC_FAILED_ACTION);
		intentFilter.addAction(DynamicMediator.SELF_DYNAMIC_SENDING_ACTION);
		intentFilter.addAction(DynamicMediator.RING_DYNAMIC_ARRIVED_ACTION);
		registerReceiver(mcBroadcastReceiver, intentFilter);
	}

	/** 注销广播接受者 */
	private void unRegisterBroadcastReceiver() {
		unregisterReceiver(mcBroadcastReceiver);
	}

	/** 广播接受者 */
	public class McBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An arrived dynamic and a self-added dynamic both refresh now and set the flag.
			// Failed and sending broadcasts refresh without setting it.
			if (DynamicMediator.RING_DYNAMIC_ARRIVED_ACTION.equals(intent
					.getAction())) {
				selfDynamicAdded = true;
				timelineListView.startRefresh(true);
			} else {
				TLDynamic dynamic = (TLDynamic) intent
						.getSerializableExtra("dynamic");
				if (DynamicMediator.SELF_DYNAMIC_ADDED_ACTION.equals(intent
						.getAction())) {
					selfDynamicAdded = true;
					timelineListView.startRefresh(true);
				} else if (DynamicMediator.SELF_DYNAMIC_FAILED_ACTION.equals(intent
						.getAction())) {
					timelineListView.startRefresh(true);
				} else if (DynamicMediator.SELF_DYNAMIC_SENDING_ACTION.equals(intent
						.getAction())) {
					timelineListView.startRefresh(true);
				}
			}
		}
	}

	@Override
	public void onPositionChanged(ExtendedListView listView, int position, View scrollBarPanel) {
		// Both position callbacks only log.
		Log.i(TAG, "onPositionChanged,"+position);
	}

	@Override
	public void onScollPositionChanged(View view, int scrollY) {
		Log.i(TAG, "onScollPositionChanged,"+scrollY);
	}

	@Override
	public void onScollerChanged(AbsListView view,
						         ExtendedListView topView,
						         int firstVisibleItem,
							 	 int visibleItemCount,
								 int totalItemCount) {
		Log.i(TAG, "onScollerChanged"+firstVisibleItem+","+visibleItemCount+","+totalItemCount);
		// The header buttons appear once firstVisibleItem is above 1. Example: 2 shows them with
		// the current follow state (3 when the follow is mutual), while 1 or 0 hides them.
		if(firstVisibleItem>1){
			if (showType == TimeLine.ShowType.GROUP) {
				if(timelineListView.getTimeLine() != null){
					timeLineHeaderBar.UpdateFavoriteState(timelineListView.getTimeLine().getGroupInfo().getFavStatus());
					// Group mode also passes the role read from the "group" extra.
					timeLineHeaderBar.showButtons(showType,role);
				}
			}else{
				if(timelineListView.getTimeLine().getUserInfo().getEachotherFav() == 1){
					timeLineHeaderBar.UpdateFavoriteState(3);
				}else{
					timeLineHeaderBar.UpdateFavoriteState(timelineListView.getTimeLine().getUserInfo().getFav());
				}
				timeLineHeaderBar.showButtons(showType);
			}
		}else{
			timeLineHeaderBar.hideButtons();
		}
	}
}
