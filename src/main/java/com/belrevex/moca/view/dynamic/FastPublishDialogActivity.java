/*
 * A small choice screen that sends the user to record a video, pick photos from the album, or pick
 * a video, and closes itself after each launch. The "from" extra is passed on only to the album
 * picker. Results for request 1 (camera photo) and request 4 (picked video) are forwarded to
 * DynamicIssueActivity with a type marker, and other request codes are ignored.
 */
package com.belrevex.moca.view.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.util.MediaPathUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.video.VideoRecorderActivity;

import java.io.File;

public class FastPublishDialogActivity extends AbstractDynamicIssueActivity {

	private static final String TAG = "FastPublishDialogActivity";
	public final static String FAST_PUBLISH = "fastPublish";
	private Context context = this;
	public String mCurrentPhotoPath = null;
	private TextView photoTextView;
	private TextView videoTextView;
	private String from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_publich);
		initView();
		from = getIntent().getStringExtra("from");
	}
	
	private void initView() {
		photoTextView = (TextView) findViewById(R.id.tv_publish_dia_photo);
		videoTextView = (TextView) findViewById(R.id.tv_publish_dia_video);
	}

	public void OnClickVideoCapture(View view) {
		Intent i = new Intent(this, VideoRecorderActivity.class);
		i.setFlags(1);
		startActivity(i);
		finish();
	}
	
	public void OnClickPick(View view) {
		Intent intent = new Intent(context, AlbumActivity.class);
		if(!StringUtil.isEmpty(from)){
			intent.putExtra("from", from);
		}
		intent.setFlags(1);
		startActivity(intent);
		finish();
	}

	public void OnClickPickVideo(View view) {
		Intent intent = new Intent(context, SelectVideoActivity.class);
		startActivity(intent);
		finish();
	}

	public void OnClickCancel(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			handleCameraPhoto();
			break;
		case 4:
			handleVideoPick(data);
			break;
		default:
			break;
		}
	}

	/**
	 * When no path can be resolved from the result, the screen just closes without opening the
	 * editor.
	 */
	private void handleVideoPick(Intent data) {
		String videoPath = MediaPathUtil.getVideoPath(context, data);
		if (videoPath == null) {
			finish();
			return;
		}

		Intent intent = new Intent(context, DynamicIssueActivity.class);
		Bundle bundle = new Bundle();
		// TYPE_VIDEO marks a video for DynamicIssueActivity, while TYPE_IMAGE marks photos.
		bundle.putInt("type", DynamicIssueActivity.TYPE_VIDEO);
		bundle.putString("path", videoPath);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();

	}

	/**
	 * If the length of the photo file equals fileLastLength, the camera wrote nothing new, so the
	 * file is deleted and the screen closes. Otherwise the path is sent as a one-item list with
	 * TYPE_IMAGE and "from" set to FAST_PUBLISH. With a null path nothing happens and the screen
	 * stays open.
	 */
	private void handleCameraPhoto() {
		if (mCurrentPhotoPath != null) {
			File f = new File(mCurrentPhotoPath);
			fileCurrLength = f.length();
			if (fileLastLength == fileCurrLength) {
				if(f.exists()){
					f.delete();
				}
				mCurrentPhotoPath = null;
				finish();
			} else {
				Intent i = new Intent(context, DynamicIssueActivity.class);
				i.putExtra("type", DynamicIssueActivity.TYPE_IMAGE);
				i.putStringArrayListExtra("dataList",intentArraylist(mCurrentPhotoPath));
				i.putExtra("from", FAST_PUBLISH);
				startActivity(i);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the screen and consumes the key; other keys get the default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
