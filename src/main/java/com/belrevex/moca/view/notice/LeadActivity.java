/*
 * Reads REQUEST_TYPE once at creation: a chat request keeps the ChatUserBean and its user id, a
 * comment request keeps the dynamic id and the commenter's uid. onCreate sizes two translucent
 * overlays from the screen's pixel size and sets a sliding, fading arrow, matching
 * InIntegralExchangeActivity. The tap handler builds one intent aimed at ChattingActivity and
 * retargets it for comment requests. onKeyDown consumes every key, so tapping the intro image is
 * the only way out.
 */
package com.belrevex.moca.view.notice;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrevex.moca.R;
import com.belrevex.moca.model.chat.ChatUserBean;
import com.belrevex.moca.view.base.AbstractActivity;
import com.belrevex.moca.view.chat.ChattingActivity;
import com.belrevex.moca.view.dynamic.DynamicDetailActivity;

/**
 * Guide shown before chatting. Tapping the intro image opens the chat with isFirstIn set, or for a
 * comment request the dynamic, and back is blocked.
 */
public class LeadActivity extends AbstractActivity {
	public static final String NOTICE_TEACH = "com.belrevex.moca.NOTICE_TEACH";
	/**
	 * Same values and the same REQUEST_TYPE extra key that FlowerNoticeActivity uses.
	 */
	public static final int CHAT_REQUEST = 0x11;
	public static final int COMMENT_REQUEST = 0x12;
	private String uid;
	private String dynamicId;
	private int requestType;
	private ChatUserBean mChatUserBean;

	private Animation alphaAnimation;
	private Animation translateAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leader);
		// A missing extra yields -1, so neither branch runs and a tap opens ChattingActivity with
		// a null chat user.
		requestType = getIntent().getIntExtra("REQUEST_TYPE", -1);
		if (requestType == CHAT_REQUEST) {
			mChatUserBean = (ChatUserBean) getIntent().getSerializableExtra(
					"KEY_CHATUSER");
			// The chat case requires this extra; if it is absent, this line throws a
			// NullPointerException.
			uid = mChatUserBean.getCurChatUserId();
		} else if (requestType == COMMENT_REQUEST) {
			dynamicId = getIntent().getStringExtra("DYNAMICID");
			uid = getIntent().getStringExtra("UID");
		}

											/* Animation */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

											/* Animaton jiantou */
		AnimationSet animationSet = new AnimationSet(true);

		// 箭头动画
		ImageView imageviewJiantou = (ImageView) findViewById(R.id.image_view2);
		imageviewJiantou.setVisibility(View.VISIBLE);
		// Slides the arrow horizontally from 0.1 px to 50 px and back, each way taking 800 ms,
		// while fading in over 1200 ms.
		translateAnimation = new TranslateAnimation(0.1f, 50, 0, 0);
		alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(1200);
		translateAnimation.setDuration(800);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		translateAnimation.setRepeatMode(Animation.REVERSE);
		translateAnimation.start();
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		imageviewJiantou.setAnimation(animationSet);
											/* Animaton jiantou over */

											/* Animaton in image_view1 */
		ImageView lowImageview = (ImageView) findViewById(R.id.image_view1);
		// Fades from 0 to 0.1 over 1200 ms, with no fill-after, so the end alpha is not kept.
		alphaAnimation = new AlphaAnimation(0, .1f);
		alphaAnimation.setDuration(1200);
		lowImageview.setAnimation(alphaAnimation);

		// Covers exactly the lower half: on a 1920 px screen it is 960 px tall with a 960 px top
		// margin.
		RelativeLayout.LayoutParams lplow = new RelativeLayout.LayoutParams(
				screenWidth, screenHeight / 2);
		lplow.setMargins(0, screenHeight / 2, 0, 0);
		// 80 of 255 leaves the background at about 31 % opacity.
		lowImageview.getBackground().setAlpha(80);
		lowImageview.setLayoutParams(lplow);
											/* Animaton in image_view1 over */

											/* Animaton in image_view4 */
		ImageView topImageview = (ImageView) findViewById(R.id.image_view4);
		alphaAnimation = new AlphaAnimation(0, .1f);
		alphaAnimation.setDuration(1200);
		topImageview.setAnimation(alphaAnimation);

		// Pinned to the top with height screenHeight / 3.1, for example 1920 / 3.1 = 619.4, cut to
		// 619 px.
		RelativeLayout.LayoutParams lptop = new RelativeLayout.LayoutParams(
				screenWidth, (int) ((screenHeight / 3.1)));
		lptop.setMargins(0, 0, 0, 0);
		topImageview.getBackground().setAlpha(80);
		topImageview.setLayoutParams(lptop);
											/* Animaton in image_view4 over */

											/* Animation over */

		ImageView imageViewJieshao = (ImageView) findViewById(R.id.image_view);
		imageViewJieshao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeadActivity.this,
						ChattingActivity.class);
				// A comment request opens the commented dynamic; a chat request opens its chat.
				if (requestType == COMMENT_REQUEST) {
					// setClass swaps the target and keeps the intent's extras; the ids use
					// DynamicDetailActivity's own keys, and the uid is the commenter's from the
					// intent.
					intent.setClass(LeadActivity.this, DynamicDetailActivity.class);
					intent.putExtra(DynamicDetailActivity.USER_ID, uid);
					intent.putExtra(DynamicDetailActivity.DYNAMIC_ID, dynamicId);
				}
				// Added for both types; on a comment request the bean was never read, so a null
				// value is put here.
				intent.putExtra("KEY_CHATUSER", mChatUserBean);
				intent.putExtra("isFirstIn", true);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is never called, so back never reaches the default handling and the guide cannot
		// be dismissed; every other key is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return true;
	};
}
