/*
 * Lets the user pick a cover frame from a local video. The video path arrives in the launching
 * intent. BitmapUtil supplies frame times for a requested count of 10, and a thumbnail is decoded
 * at each time. The thumbnails fill a Gallery, and the selected one is mirrored, with fades, in an
 * ImageSwitcher. Save posts the selected index through a Handler, which returns that frame's time
 * and the path as the result; Cancel returns RESULT_CANCELED.
 */
package com.belrevex.moca.view.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.belrevex.moca.R;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.view.base.AbstractActivity;

/**
 * 视频缩略图选择
 */
public class PickVideoThumbActivity extends AbstractActivity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory{
	
	private String path;
	/**
	 * Count of frame times requested from BitmapUtil.getFrameTimes in onCreate.
	 */
	private int num = 10;
	private Bitmap[] thumbs;
	/**
	 * Frame times, index-aligned with thumbs; the entry at the chosen index becomes the "time"
	 * extra of the result.
	 */
	private long[] datas;
	private int type;
	private ImageSwitcher imageSwitcher;
	private Gallery gallery;
	
	private static final int MSG_ISSUE_SUCCESS = 1;
	private static final int MSG_ISSUE_ERROR = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_video_face_view);
		path = getIntent().getStringExtra("path");
		//默认截取图片数量为10张
		datas = BitmapUtil.getFrameTimes(this, path, num);
		Display currentDisplay = getWindowManager().getDefaultDisplay();
		int dw = currentDisplay.getWidth();
		int dh = currentDisplay.getHeight();
		// Sized from datas rather than num, so a Gallery position indexes the same frame in both
		// thumbs and datas.
		thumbs = new Bitmap[datas.length];
		for(int i=0;i<datas.length;i++){
			// Each frame is requested at a fifth of the display size; for example, a 1080x1920
			// display asks for 216x384.
			thumbs[i] = BitmapUtil.getFrameAtTime(path, dw/5, dh/5, datas[i]);
		}
		initView();
	}

	private void initView(){
		imageSwitcher = (ImageSwitcher) findViewById(R.id.img_switcher);
		// ImageSwitcher builds its two child views through makeView when the factory is set, so
		// this must come before any setImageDrawable call.
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		imageSwitcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		gallery = (Gallery) findViewById(R.id.img_gallery);
		gallery.setAdapter(new ImageAdapter(this,path,thumbs));
		gallery.setOnItemSelectedListener(this);
	}
	
	@Override
	public View makeView() {
		// Black, centred, full-size child, so thumbnails with a different aspect ratio are
		// letterboxed inside the switcher.
		ImageView i = new ImageView(this);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The Gallery position indexes thumbs directly, which holds because the adapter is built
		// from the same array.
		BitmapDrawable draw = new BitmapDrawable(thumbs[position]);
		imageSwitcher.setImageDrawable(draw);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	public void onClickCancel(View v){
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void onClickSave(View v){
		//取出选中图片索引
		int index = gallery.getSelectedItemPosition();
		// The index is boxed as an Integer in msg.obj; the handler turns it back into an int
		// through toString.
		mHandle.sendMessage(mHandle.obtainMessage(MSG_ISSUE_SUCCESS,index));
	}
	
	private Handler mHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any progress dialog is dismissed before the message code is looked at.
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
				case MSG_ISSUE_SUCCESS:
					Intent intent = new Intent();
					// msg.obj holds the index from onClickSave; datas at that index is the time of
					// the chosen frame, returned with the original path.
					intent.putExtra("time", datas[Integer.valueOf(msg.obj.toString())]);
					intent.putExtra("path", path);
					setResult(RESULT_OK,intent);
					finish();
					break;
				case MSG_ISSUE_ERROR:
					break;
			}
		}
	};
}
