package com.belrevex.moca.view.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.view.setting.VideoSplashActivity;

/**
 * Dialog-styled prompt for a user without video verification: "go verify" opens the verification
 * screen (VideoSplashActivity), "cancel" just closes.
 */
public class VideoDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_dialog_activity);
	}

	public void onClickVerify(View v) {
		startActivity(new Intent(this, VideoSplashActivity.class));
		finish();
	}

	public void onClickCancel(View v) {
		finish();
	}
}
