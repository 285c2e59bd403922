/*
 * Shows a preview of a group activity and, on send, asks the group mediator to share it to the
 * ring. onCreate looks up the mediators, binds the views and then fills them from the
 * GroupActivityProfileInfo passed in the intent, in that order because filling needs the views.
 * The network call runs on the application executor, and its outcome comes back to the main thread
 * as a Message, where what 0 means success and any other value is an error code.
 */
package com.belrevex.moca.view.groupactivities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.group.GroupActivityProfileInfo;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.base.AbstractActivity;

public class ShareGroupActiveToRingActivity extends AbstractActivity {
	private Activity context = this;
	//主体布局
	private RelativeLayout groupActiveShareLayout;
	//活动图片
	private ImageView groupActiveShareImageView;
	//活动标题
	private TextView groupActiveShareTitle;
	//活动内容
	private TextView groupActiveShareContent;
	
	private UserMediator userMediator;
	private GroupFacade groupMediator;
	
	/**
	 * share content object
	 */
	private GroupActivityProfileInfo groupActivityProfileInfo;
	
	
	/**
	 * Activity ID read from the intent extra; the background share uses it.
	 */
	private  String actId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_group_active_to_ring);
		init();
	}

	
	/**
	 * 初始化
	 */
	private void init() {
		initMediator();
		initView();
		initData();
	}

	private void initMediator() {
		userMediator = (UserMediator) MediatorManager.getInstance()
				.getMediator("UserMediator");
		groupMediator = (GroupFacade) MediatorManager.getInstance().getMediator("GroupMediator");
	}
	
	private void initData() {
		// The extra "active_share_content" must be present; without it the getters below fail and
		// the screen cannot open.
		groupActivityProfileInfo = (GroupActivityProfileInfo)this.getIntent().getSerializableExtra("active_share_content");
		actId = groupActivityProfileInfo.getGroupActInfo().getActID();
		//显示活动图片
		String halfHeadUrl = ImageUrlUtil.getHeadAvatarUrl(groupActivityProfileInfo.getGroupActInfo().getUser_id(), groupActivityProfileInfo.getGroupActInfo().getAvatar());
		// The URL is set as the view's tag before the image loader is asked to display it.
		groupActiveShareImageView.setTag(halfHeadUrl);
		ImageManager.getInstance().displayImageAt(halfHeadUrl,groupActiveShareImageView, R.drawable.avatar_default);
		//显示活动标题
		groupActiveShareTitle.setText(groupActivityProfileInfo.getGroupActInfo().getActName());
		//显示活动内容
		groupActiveShareContent.setText(groupActivityProfileInfo.getGroupActInfo().getActDesc());
	}

	private void initView() {
		groupActiveShareLayout = (RelativeLayout) findViewById(R.id.lay_share_group_active);
		groupActiveShareImageView = (ImageView) findViewById(R.id.img_group_active_share);
		groupActiveShareTitle = (TextView) findViewById(R.id.tv_group_active_share_title);
		groupActiveShareContent = (TextView) findViewById(R.id.tv_group_active_share_content);
	}
	
	public void onClickCancel(View view){
		finish();
	}
	/**
	 * Each tap submits a new share task, so repeated taps send repeated requests.
	 */
	public void onClickSend(View view){
		sendToShare();
	}
	
	private void sendToShare(){
		ShareActiveThread shareActiveThread = new ShareActiveThread();
		MainApplication.getExecutorService().submit(shareActiveThread);
	}
	
	
	/**
	 * Runs on the main thread: a success toasts and closes the screen, an error code is passed to
	 * the error toast, and the progress dialog is dismissed either way.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0) {
				ToastUtil.showToast("分享成功", context);
				context.finish();
			} else {
				ToastUtil.showErrorToast(msg.what, context);
			}
			ProgressDialogHelper.dismiss();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mHandler != null) {
			// Drops any pending result so it is not handled after the activity is gone.
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
	
	/**
	 * Although it extends Thread, it is only submitted to the executor as a Runnable, so run
	 * executes on a pool thread.
	 */
	public class ShareActiveThread extends Thread{
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
				try {
					Object obj = groupMediator.shareActivityToRing(userMediator.getCurrentUserId(), actId);
					msg.obj = obj;
					msg.what = 0;
				} catch (MCException e) {
					// Only MCException is caught; its code becomes what, so the handler shows the
					// matching error.
					msg.what = e.getCode();
					e.printStackTrace();
				}
			mHandler.sendMessage(msg);
		}
	}
	
}
