/*
 * Hosts a VideoGridView and a certification button. The grid loads in onCreate, loads again when
 * the outer layout is tapped, and has its adapter refreshed in onResume. The user mediator is
 * looked up after each grid load. The button shows a tip for a verified user, and otherwise opens
 * the video dialog screen.
 */
package com.belrevex.moca.view.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.view.AbstractActivity;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.video.VideoDialogActivity;

public class VideoFindActivity extends AbstractActivity {
	private Context context = this;
	private RelativeLayout findVideoLayout;
	private UserMediator userMediator;
	private VideoGridView videoGrid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_video_activity);
        findVideoLayout = (RelativeLayout) findViewById(R.id.find_video_layout);
        findVideoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the layout looks up the grid again and calls reload, which shows cached
				// videos and fetches the first page again.
				initVideoGrid();
				userMediator = (UserMediator) mediatorManager
						.getMediator("UserMediator");
			}
		});
        initVideoGrid();
        userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Relies on videoGrid being set in onCreate. This only redraws the current adapter and
		// does not fetch.
		videoGrid.refreshAdapter();
	}
	
	public void onClickBack(View view) {
		onBackPressed();
	}
	
	/**
	 * userMediator is set in onCreate, before any click can arrive.
	 */
	public void onCertificationButtonClick(View view) {
		if (userMediator.isVerified()) {
			MyTipsDialog.showTipsDialog(context, getString(R.string.video_verified_tip));
		} else {			
			startActivity(new Intent(VideoFindActivity.this,
					VideoDialogActivity.class));
		}

	}
	
	private void initVideoGrid(){
		videoGrid = (VideoGridView) findViewById(R.id.videoGridView);
		videoGrid.reload();
	}
	
}
