/*
 * Shows a single help image taken from the system info. It uses a local cached bitmap when one
 * exists and otherwise lets the async loader fill the view by URL tag. With no system info, the
 * image stays empty, and the back handler closes the screen.
 */
package com.belrevex.moca.view.find;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.SystemMediator;
import com.belrevex.moca.model.account.SystemInfo;
import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.util.imagecache.AsyncImageLoader;
import com.belrevex.moca.view.AbstractActivity;

public class HelpGuidActivity extends AbstractActivity{
	
	private ImageView helpImageView;
	private SystemMediator systemMediator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_guid_activity);
		systemMediator = (SystemMediator) mediatorManager.getMediator("SystemMediator");
		initViews();
	}

	private void initViews() {
		helpImageView = (ImageView)findViewById(R.id.helpImageView);
		
		SystemInfo sInfo = systemMediator.getSystemInfo();
		if(sInfo != null){
			// A non-null bitmap is set on the view and then passed to recycleBitmap in the same
			// step.
			Bitmap bp = AsyncImageLoader.getInstance().getLocalBitmap(sInfo.getHelpImageUrl());
			if(bp == null){
				AsyncImageLoader.getInstance().setmageViewByTag(sInfo.getHelpImageUrl(), helpImageView);
			}else{
				helpImageView.setImageBitmap(bp);
			}
			BitmapUtil.recycleBitmap(bp);
		}	
		helpImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	public void onClickBack(View view){
		this.finish();
	}
}
