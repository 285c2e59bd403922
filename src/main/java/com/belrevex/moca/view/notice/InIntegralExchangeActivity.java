/*
 * A full-screen guide announcing points earned, from the KEY_INTEGRAL extra with 1 as default, and
 * pointing to a button that opens ExchangeActivity with isFirstIn and is_integral set, then
 * finishes. onCreate sizes two translucent overlay images from the screen's pixel size and
 * animates an arrow that fades in while sliding back and forth with no end. onKeyDown consumes
 * every key, so the button is the only way out.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.view.base.AbstractActivity;
import com.belrevex.moca.view.setting.ExchangeActivity;

public class InIntegralExchangeActivity extends AbstractActivity {
	public static final String KEY_INTEGRAL="integral";
	private TextView integralTextview;
	private Animation alphaAnimation;
	private Animation translateAnimation;
	private boolean isFirstIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_integra_exchange);
		int integraNum=getIntent().getIntExtra(KEY_INTEGRAL, 1);
		integralTextview=(TextView)findViewById(R.id.text_integral);
		integralTextview.setText("获得"+integraNum+"积分");


		// Sizes in pixels of the default display, used below for the overlay layout params.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		/*Animaton jiantou*/
		ImageView imageviewJiantou = (ImageView)findViewById(R.id.image_view_jiantou);
		// true makes the slide and the fade share one interpolator.
		AnimationSet animationSet = new AnimationSet(true);
		imageviewJiantou.setVisibility(View.VISIBLE);
		// Absolute pixel offsets: the arrow moves horizontally from 0.1 px to 50 px and does not
		// move vertically.
		translateAnimation = new TranslateAnimation(0.1f, 50, 0, 0);
		alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(1200);
		translateAnimation.setDuration(800);
		// With INFINITE and REVERSE the arrow goes out in 800 ms and back in 800 ms, repeating
		// until the view goes away.
		translateAnimation.setRepeatCount(Animation.INFINITE);
		translateAnimation.setRepeatMode(Animation.REVERSE);
		translateAnimation.start();
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		imageviewJiantou.setAnimation(animationSet);
		/*Animaton jiantou over*/

		/*Animaton in image_view_bottom*/
		ImageView imageViewBottom = (ImageView)findViewById(R.id.in_image_view_bottom);
		// The field is reused for a new fade from 0 to 0.1 over 1200 ms; fill-after is not set, so
		// the overlay does not keep the faded alpha when the fade ends.
		alphaAnimation = new AlphaAnimation(0, .1f);
		alphaAnimation.setDuration(1200);
		imageViewBottom.setAnimation(alphaAnimation);
		// Full width and half the screen height, pushed down by height / 1.64; on a 1920 px screen
		// that is 960 px tall starting at 1170 px, so it runs past the bottom edge.
		RelativeLayout.LayoutParams bottomlp = new RelativeLayout.LayoutParams(screenWidth, screenHeight /2);
		bottomlp.setMargins(0, (int) (screenHeight/1.64), 0, 0);
		// 80 of 255 leaves the background at about 31 % opacity.
		imageViewBottom.getBackground().setAlpha(80);
		imageViewBottom.setLayoutParams(bottomlp);
		/*Animaton in image_view_bottom over*/

		/*Animaton in image_view_top*/
		ImageView imageviewTop = (ImageView)findViewById(R.id.in_image_view_top);
		alphaAnimation = new AlphaAnimation(0, .1f);
		alphaAnimation.setDuration(1200);
		imageviewTop.setAnimation(alphaAnimation);

		// Pinned to the top with height screenHeight / 1.95, for example 1920 / 1.95 = 984.6, cut
		// to 984 px.
		RelativeLayout.LayoutParams toplp = new RelativeLayout.LayoutParams(screenWidth, (int)(screenHeight /1.95));
		toplp.setMargins(0, 0, 0, 0);
		imageviewTop.getBackground().setAlpha(80);
		imageviewTop.setLayoutParams(toplp);
		/*Animaton in image_view_top over*/
		Button clickId=(Button) findViewById(R.id.in_integer_button);
		clickId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InIntegralExchangeActivity.this,
						ExchangeActivity.class);
				intent.putExtra("isFirstIn", true);
				intent.putExtra("is_integral", true);
				startActivity(intent);
				finish();
			}
		});
	}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// super is never called, so back never reaches the activity's default handling and the
			// screen stays; false reports back as not handled, and every other key is reported as
			// handled.
			if (keyCode == KeyEvent.KEYCODE_BACK)
				return false;
			return true;
		}

}
