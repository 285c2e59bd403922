/*
 * Shows a dialog-styled screen whose message and buttons depend on FROM_FLAG_KEY: a locked video
 * on another user's profile, a notice passed in CONTENT_KEY, or a group-chat media restriction. In
 * the profile case the user can go to VIP purchase or video certification, or spend a flower.
 * Spending first checks login and flower count, then shows a progress dialog and runs
 * UserFlowerThread, which calls the recommend mediator off the main thread and posts its outcome
 * to handler. handler dismisses the progress dialog and either opens VideoPlayActivity with the
 * extras read in onCreate or finishes, and onDestroy clears any message still queued.
 */
package com.belrevex.moca.view.setting.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.RecommendMediator;
import com.belrevex.moca.view.base.AbstractActivity;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.find.VideoPlayActivity;
import com.belrevex.moca.view.setting.VideoSplashActivity;
import com.belrevex.moca.view.vip.VIPActivity;

public class OtherProfileDialog extends AbstractActivity {

	public static final String CONTENT_KEY = "CONTENT_KEY";
	public static final String FROM_FLAG_KEY = "FROM_FLAG_KEY";
	public static final int FROM_OTHER_PROFILE = 1;
	public static final int FROM_GANGGING_PUBLIC = 2;
	public static final int FROM_GROUP_CHATTING = 3;
	private TextView mInfoTextView;
	private Button mCancelButton;
	private Button consumeBtn;
	RecommendMediator recommentMediator;

	private LinearLayout ll_other_profile;

	private String videoId;
	private String userId;
	private int videoFrom;
	private String videoUrl;
	private MyTipsDialog dialog;
	private int flower_num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_profile_dialog);
		mInfoTextView = (TextView) findViewById(R.id.infoTextView);
		ll_other_profile = (LinearLayout) findViewById(R.id.ll_other_profile);
		mCancelButton = (Button) findViewById(R.id.cancelButton);
		consumeBtn = (Button) findViewById(R.id.consumeButton);
		// The extras are read with literal keys equal to CONTENT_KEY and FROM_FLAG_KEY; a missing
		// flag gives 0, which matches no branch and leaves the layout's own text.
		String content = getIntent().getStringExtra("CONTENT_KEY");
		int resouceId = getIntent().getIntExtra("FROM_FLAG_KEY", 0);
		if(resouceId == FROM_OTHER_PROFILE){
			// The video extras are stored only in the profile case, where the flower purchase and
			// the player launch use them.
			videoId = getIntent().getStringExtra("videoId");
			userId = getIntent().getStringExtra("userId");
			videoUrl = getIntent().getStringExtra("videoUrl");
			videoFrom = getIntent().getIntExtra("videoFrom", 0);
			flower_num = getIntent().getIntExtra("flower_num", 0);
			mInfoTextView.setText("只有VIP或视频认证用户才能查看Ta的视频，也可以消耗一朵鲜花查看");
			mCancelButton.setText("不看了，谢谢");
		}else if(resouceId == FROM_GANGGING_PUBLIC){
			mInfoTextView.setText(content);
			mCancelButton.setText("知道了，谢谢");
		}else if(resouceId == FROM_GROUP_CHATTING){
			// Spending a flower is not offered for group chat, so its button is hidden.
			consumeBtn.setVisibility(View.GONE);
			mInfoTextView.setText("只有VIP和视频认证的用户才能在群里发图片及视频");
			mCancelButton.setText("不了，谢谢");
		}
		initMediator();
	}
	private void initMediator(){
		// Looked up by name from MediatorManager and cast. UserFlowerThread uses it, so onCreate
		// must run before any purchase.
		recommentMediator = (RecommendMediator)MediatorManager.getInstance().getMediator("RecommentMediator");
	}
	public void onVideoCeriClick(View v) {
		startActivity(new Intent(this, VideoSplashActivity.class));
		OtherProfileDialog.this.finish();
	}
	public void onOpenVIPClick(View v) {
		startActivity(new Intent(this, VIPActivity.class));
		OtherProfileDialog.this.finish();
	}
	
	@SuppressWarnings("static-access")
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
				case 1:
					// When the mediator throws, arg1 is non-zero and obj is unset, so the
					// activity finishes.
					if(msg.arg1 == 0){
						// On success the mediator's answer decides: true opens the player with
						// userId, videoUrl for both video extras and videoFrom, then closes; false
						// leaves the screen open.
						boolean hasRecommend = (Boolean) msg.obj;
						if(hasRecommend){
							Intent intent = new Intent(OtherProfileDialog.this, VideoPlayActivity.class);
							intent.putExtra(VideoPlayActivity.USERID, userId);
							intent.putExtra(VideoPlayActivity.VIDEO, videoUrl);
							intent.putExtra(VideoPlayActivity.VIDEO_URl, videoUrl);
							intent.putExtra(VideoPlayActivity.FROM, videoFrom);
							startActivity(intent);
							OtherProfileDialog.this.finish();
						}
					}else{
						OtherProfileDialog.this.finish();
					}
					break;
	
				default:
					break;
			}
		};
	};
	/**
	 * Runs the flower purchase off the main thread, and type becomes msg.what, of which handler
	 * acts only on 1. arg1 is 0 on success with the answer in obj, and 1 on MCException with the
	 * exception's code in arg2.
	 */
	public class UserFlowerThread extends Thread{
		private int type;
		public UserFlowerThread(int type){
			this.type = type; 
		}

		public void run() {
			Message msg = new Message();
			msg.what = type;
			try {
				boolean hasRecommend = recommentMediator.costVideoFlower(userMediator.getUser().getUid(), videoId);
				msg.obj = hasRecommend;
				msg.arg1 = 0;
			} catch (MCException e) {
				msg.arg1 = 1;
				msg.arg2 = e.getCode();
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}

	public void onUseUpFlowerClick(View v) {
		// Signed-out users and guests get the login prompt, whose close callback finishes this
		// activity; the panel is hidden so only the prompt shows.
		if(userMediator.getUser() == null || userMediator.isGuest()){
			//未登录
			dialog = MyTipsDialog.showLoginTipsDialog(this, new MyTipsDialog.CloseDialogActivityListener() {
				@Override
				public void closeAc() {
					OtherProfileDialog.this.finish();
				}
			});
		
			ll_other_profile.setVisibility(View.GONE);
			return;
		}
		// flower_num comes from the launching intent, so a count of 0 or a missing extra shows the
		// flower tips prompt instead of buying.
		if(flower_num<1){
			dialog = MyTipsDialog.showFlowertipsDialog(this, new MyTipsDialog.CloseDialogActivityListener() {
				@Override
				public void closeAc() {
					OtherProfileDialog.this.finish();
				}
			});
		
			ll_other_profile.setVisibility(View.GONE);
			return;
		}
		// The progress dialog stays up until handler dismisses it when the thread's result
		// arrives.
		ProgressDialogHelper.show("提交中...", this);
		new UserFlowerThread(1).start();
	}
	public void onThankCancelClick(View v) {
		OtherProfileDialog.this.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Drops any result still queued so handler neither starts VideoPlayActivity nor finishes
		// after the screen is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
