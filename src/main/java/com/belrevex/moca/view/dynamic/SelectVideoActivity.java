/*
 * Lets the user pick one video from the device's MediaStore and pass it on for posting. onCreate
 * binds the progress bar and grid, then setVideoList reads every external video, with its
 * thumbnail path, into VideoInfo objects. When none exist the screen hands off to the recorder and
 * closes. Otherwise the list feeds a VideoGridViewAdapter, whose click callbacks either record one
 * selected path in selectedPath or play the tapped video. The OK handler sends selectedPath on to
 * DynamicIssueActivity; initView must run before initData because setVideoList touches the
 * progress bar.
 */
package com.belrevex.moca.view.dynamic;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.belrevex.moca.R;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.model.dynamic.VideoInfo;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.video.VideoRecorderActivity;

import java.util.ArrayList;

public class SelectVideoActivity extends AbstractDynamicIssueActivity{

	private static final String TAG="SelectVideoActivity";
	
	private Context context=this;
	
	private ArrayList<VideoInfo>dataList=new ArrayList<VideoInfo>();
	private GridView videoGridView;
	private VideoGridViewAdapter videoGridViewAdapter;
	private ProgressBar progressBar;
	/**
	 * Path of the chosen video; it stays empty until a checkbox is ticked, and the OK handler will
	 * not continue while it is empty.
	 */
	private String selectedPath="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_select);
		initView();
		initData();
	}
	
	/**
	 * An empty result skips the grid entirely: the user is told, sent to the recorder, and this
	 * screen finishes. The progress bar is hidden only in the non-empty branch.
	 */
	private void initData(){
		dataList=setVideoList();
		if(dataList.size()<=0){
			ToastUtil.showToast(context.getResources().getString(R.string.no_video_to_pick), context);
			Intent intent=new Intent(context, VideoRecorderActivity.class);
			intent.setFlags(1);
			context.startActivity(intent);
			finish();
		}else{
			progressBar.setVisibility(View.GONE);
			videoGridViewAdapter=new VideoGridViewAdapter(context, dataList);
			videoGridView.setAdapter(videoGridViewAdapter);
			
			// Listeners are attached only after the adapter exists, since initListener
			// dereferences it.
			initListener();
		}
	}
	
	private void initListener(){
		videoGridViewAdapter.setOnItemClickListener(new VideoGridViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(CheckBox checkBox, int position,String path,boolean isChecked) {
				// A blank path is ignored and the selection stays as it was.
				if(StringUtil.isEmpty(path))
					return;
				
				// Selection is single: the map is cleared before the new position goes in, so
				// ticking adapter position 3 after position 1 leaves only {3=true}, and the redraw
				// unchecks the old cell. Positions are adapter positions, where 0 is the recorder
				// cell.
				if(isChecked){
					selectedPath=path;
					videoGridViewAdapter.isSelected.clear();
					videoGridViewAdapter.isSelected.put(position, isChecked);
					videoGridViewAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onItemClick(ToggleButton toggleButton, int position,
					String path, boolean isChecked) {
				// The toggle works as a play button: it is unchecked, the grid is redrawn so
				// getView resets it from isSelected, and the video opens in an external player.
				toggleButton.setChecked(false);
				videoGridViewAdapter.notifyDataSetChanged();
				playVideo(path);
			}
			
		});
	}

	private void initView(){
		progressBar = (ProgressBar) findViewById(R.id.progressbar_video);
		videoGridView=(GridView) findViewById(R.id.grid_video);
	}
	
	public void onClickBack(View v){
    	finish();
    }
	
	public void onVideoFileSelectMore(View v){
    	
    }
	
	/**
	 * Without a selection only a toast is shown and the screen stays open; with one, the path goes
	 * to the issue screen and this picker closes.
	 */
	public void onVideoSelectOk(View v){
		if(StringUtil.isEmpty(selectedPath))
			ToastUtil.showToast(context.getResources().getString(R.string.check_pick_limite), context);
		else{
			Intent intent=new Intent(context, DynamicIssueActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("type", 2);
			bundle.putString("path", selectedPath);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Runs its queries on the calling thread, so the grid appears only after every row is read. A
	 * null cursor yields a toast and an empty list; a video with no thumbnail row keeps an unset
	 * thumb path.
	 */
	public ArrayList<VideoInfo> setVideoList() {
		progressBar.setVisibility(View.VISIBLE);
		ArrayList<VideoInfo>list=new ArrayList<VideoInfo>();
    	
    	String[] thumbColumns = new String[]{MediaStore.Video.Thumbnails.DATA,MediaStore.Video.Thumbnails.VIDEO_ID};
    	String[] mediaColumns = new String[]{MediaStore.Video.Media._ID,MediaStore.Video.Media.DATA,MediaStore.Video.Media.TITLE,MediaStore.Video.Media.MIME_TYPE,MediaStore.Video.Media.DISPLAY_NAME};
    	
    	// No selection, arguments or sort order: every external video in the provider's default
    	// order.
    	Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, null);
    	if(cursor == null){
            ToastUtil.showToast("没有找到可播放视频文件", context);
        }else{
        	if(cursor.moveToFirst()){
        		do{
                	VideoInfo videoInfo = new VideoInfo();
                	int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                	// One extra query per video, filtered by that video's id, e.g. video_id=42.
                	Cursor thumbCursor = managedQuery(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId, null, null);
        			if(thumbCursor.moveToFirst()){
        				videoInfo.setThumbPath(thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Media.DATA)));
        			}
        				// Path, title, display name and MIME type are copied whatever the
        				// thumbnail lookup found.
        				videoInfo.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                		videoInfo.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
                		videoInfo.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                		videoInfo.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
                		list.add(videoInfo);
        		}while(cursor.moveToNext());
        	}
        }
    	return list;
	}
	
	/**
	 * Builds the MIME type from the extension, case-insensitively: "/sdcard/A.MP4" gives
	 * "video/mp4"; an extension other than mp4, 3gp, mov or wmv leaves the type as just "video/".
	 */
	private void playVideo(String path){
		Intent intent=new Intent(Intent.ACTION_VIEW);
		String type="";
		if (path.toLowerCase().endsWith(".mp4"))  
            type="mp4";      
        else if (path.toLowerCase().endsWith(".3gp"))  
            type="3gp";
        else if (path.toLowerCase().endsWith(".mov"))  
            type="mov";      
        else if (path.toLowerCase().endsWith(".wmv"))  
            type="wmv";
        
        // The path comes from MediaStore, so the video is handed over by its content URI.
        Uri uri = Uri.parse(path);
        // Looks up the row whose DATA equals the path; on a match the parsed path is replaced by
        // the external video content URI with that row id appended, otherwise the parsed path is
        // kept.
        Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                new String[]{path}, null);
        if (c != null) {
            if (c.moveToFirst())
                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
            c.close();
        }
        intent.setDataAndType(uri, "video/" + type);
        // Read permission lets the receiving player open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no app can play the type, the failure is only logged and the user sees nothing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
	}
}
