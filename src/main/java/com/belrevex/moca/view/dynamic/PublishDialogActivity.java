/*
 * A chooser screen for starting a new dynamic post, offering a camera photo, video recording in
 * VideoRecorderActivity, album picking in AlbumActivity and video picking through
 * ACTION_GET_CONTENT. The camera and video-pick results come back to onActivityResult and are
 * forwarded to DynamicIssueActivity, with a type and either one path or a path list. Every branch
 * that opens another screen finishes this one.
 */
package com.belrevex.moca.view.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.util.MediaPathUtil;
import com.belrevex.moca.view.video.VideoRecorderActivity;

import java.io.File;

/**
 * 动态选择
 */
public class PublishDialogActivity extends AbstractDynamicIssueActivity {
	
	private static final String TAG = "PublishDialogActivity";
	private Context context = this;
	/**
	 * Path returned by the base class's dispatchTakePictureIntent; handleCameraPhoto reads it when
	 * the camera result arrives.
	 */
	public String mCurrentPhotoPath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_dialog_activity);
	}
	
	/**
	 * 拍照图片
	 * @param v
	 */
	public void OnClickImageCapture(View v){
		//使用原生的相机拍照
     	mCurrentPhotoPath = dispatchTakePictureIntent();
	}
	
	/**
	 * 自定义页面录制视频
	 * @param v
	 */
	public void OnClickVideoCapture(View v){
		Intent in = new Intent(PublishDialogActivity.this,VideoRecorderActivity.class);
    	in.setFlags(1);
    	startActivity(in);
    	finish();
	}
	
	public void OnClickPick(View v){

		Intent i = new Intent(context,AlbumActivity.class);
		i.setFlags(1);
    	startActivity(i);
    	finish();
		
	}
	
	/**
	 * 相册选择视频
	 * @param v
	 */
	public void OnClickPickVideo(View v){
		Intent intent = new Intent();
    	intent.setType("video/*");
    	intent.setAction(Intent.ACTION_GET_CONTENT);
    	// Request code 4 is matched in onActivityResult and routed to handleVideoPick.
    	startActivityForResult(intent, 4);
	}
	
	public void OnClickCancel(View v){
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 4:
				handleVideoPick(data);
				break;
			// Request code 1 is handled as the camera result; resultCode is not consulted for
			// either code.
			case 1:
				handleCameraPhoto();
				break;
		}
	}
	
	private void handleVideoPick(Intent data) {
		String path = MediaPathUtil.getPathFromIntent(context, data);
		// When no file path can be resolved from the returned intent, this screen just closes.
		if (path == null) {
			finish();
		} else{
			Intent intent = new Intent(context,DynamicIssueActivity.class);
			Bundle bundle = new Bundle();
			// TYPE_VIDEO with a single path marks a video; the camera branch sends TYPE_IMAGE with
			// a list of paths.
			bundle.putInt("type", DynamicIssueActivity.TYPE_VIDEO);
			bundle.putString("path", path);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * 处理相机拍照本地保存的照片
	 */
    private void handleCameraPhoto() {
        // A null path means no capture was started, so nothing happens.
        if (mCurrentPhotoPath != null) {
        	File file = new File(mCurrentPhotoPath);
        	fileCurrLength = file.length();
        	// fileLastLength comes from the base class; a length equal to it is treated as no
        	// photo taken, so the file is deleted and the screen closes.
        	if( fileLastLength == fileCurrLength){
        		if(file.exists()){
        			file.delete();
        		}
        		mCurrentPhotoPath = null;;
        		finish();
        	} else{
        		Intent intent = new Intent(context,DynamicIssueActivity.class);
        		intent.putExtra("type", DynamicIssueActivity.TYPE_IMAGE);
        		// The single photo is wrapped into a list by intentArraylist because TYPE_IMAGE
        		// expects a list of paths.
        		intent.putStringArrayListExtra("dataList", intentArraylist(mCurrentPhotoPath));
        		startActivity(intent);
        		finish();
        	}
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// isFlag starts false, so the block always runs: Back finishes and returns true, and every
		// other key is left to the superclass.
		boolean isFlag = false;
		if(!isFlag){
			isFlag = true;
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					finish();
					break;
				default:
					isFlag = super.onKeyDown(keyCode, event);
					break;
			}
		}
		return isFlag;
	}
}
