/*
 * Backs the video picker grid with one leading recorder cell followed by one cell per VideoInfo,
 * so adapter position n holds video n-1. getView inflates or recycles one of two layouts by view
 * type, loads each thumbnail through ImageManager and mirrors the shared isSelected map in each
 * cell's checkbox and toggle. The adapter is itself the click listener for those two controls:
 * onClick reads the position from the view's tag and forwards it with the video path to the
 * OnItemClickListener set by the owning activity, which updates isSelected and calls
 * notifyDataSetChanged. The context passed in must be an Activity, and a SelectVideoActivity for
 * the recorder cell.
 */
package com.belrevex.moca.view.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrevex.moca.R;
import com.belrevex.moca.model.dynamic.VideoInfo;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.video.VideoRecorderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoGridViewAdapter extends BaseAdapter implements View.OnClickListener{

	private Context mContext;
	private DisplayMetrics dm;
	private ArrayList<ListItem> list;
	/**
	 * Selection state keyed by adapter position, with the recorder cell at 0; the activity edits
	 * it directly and getView reads it. A missing key counts as unselected.
	 */
	public HashMap<Integer, Boolean> isSelected=new HashMap<Integer, Boolean>();
	private ArrayList<VideoInfo>dataList=new ArrayList<VideoInfo>();
	
	/**
	 * View type ids; they must stay 0 and 1 to fit within getViewTypeCount.
	 */
	public static final int TYPE_CAMERA = 0;
    public static final int TYPE_PICTURE= 1;
	
	public VideoGridViewAdapter(Context context,ArrayList<VideoInfo>data) {
		this.mContext=context;
		this.dataList=data;
		dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		list = new ArrayList<ListItem>();
		// the first cell opens the video recorder
		list.add(new ListItem(TYPE_CAMERA, null));
		// Videos go after the recorder cell, so with three videos the count is 4 and video 0 sits
		// at position 1.
		for(int i=0;i<data.size();i++){
			list.add(new ListItem(TYPE_PICTURE, data.get(i)));
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public int getItemViewType(int position) {
		return list.get(position).getType();
	}
	
	@Override
	public int getViewTypeCount() {
		// Two layouts; the framework only hands back a convertView inflated for the same type,
		// which is why its tag can be cast to a holder with the right fields set.
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
        ViewHolder holder = null;
        // First pass creates or reuses the holder for this row's layout; the second switch binds
        // data to it.
        switch (type) {
        case TYPE_CAMERA:
            if (convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_camera, parent,false);
                holder.cameraTextView = (TextView) convertView.findViewById(R.id.tv_camera);
                // The recorder layout shows only the pick label here; the camera label stays
                // hidden.
                holder.cameraTextView.setVisibility(View.GONE);
                holder.pickTextView=(TextView) convertView.findViewById(R.id.tv_pick);
                holder.pickTextView.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            break;
        case TYPE_PICTURE:
        	 if (convertView == null){
                 holder = new ViewHolder();
                 convertView = LayoutInflater.from(mContext).inflate(R.layout.select_imageview, parent,false);
                 holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                 holder.toggleButton=(ToggleButton) convertView.findViewById(R.id.toggle_button);
                 holder.checkBox=(CheckBox) convertView.findViewById(R.id.cb_pic);
                 convertView.setTag(holder);
             }else{
                 holder = (ViewHolder) convertView.getTag();
             }
            break;
        }
        
        switch (type) {
        case TYPE_CAMERA:
        	// A fresh listener is set on each bind; tapping starts the recorder and closes the
        	// picker, which needs the context to be a SelectVideoActivity.
        	holder.pickTextView.setOnClickListener(new View.OnClickListener(){
        		@Override
        		public void onClick(View v) {
        			Intent intent=new Intent(mContext, VideoRecorderActivity.class);
        			intent.setFlags(1);
        			mContext.startActivity(intent);
        			((SelectVideoActivity)mContext).finish();
        		}
        	});

            break;
        case TYPE_PICTURE:
        	// The fallback contains "default", so an out-of-range position shows the add-button
        	// drawable instead of a thumbnail.
        	String url = "camera_default";
        	if(list!=null && list.size()> position){
        		url = list.get(position).getVideoInfo().getThumbPath();
        	}
        	if(url.contains("default")){
                holder.imageView.setImageResource(R.drawable.issue_button_add);
            }else{
            	if(url.startsWith(File.separator)){
            		url = "file://"+url;
            	}
            	ImageManager.getInstance().displayIfVisible(url, holder.imageView, R.drawable.issue_button_add);
            }
        	
        	// The position travels in the tag because recycled views move between rows; onClick
        	// reads it back.
        	holder.checkBox.setTag(Integer.valueOf(position));
        	holder.checkBox.setOnClickListener(this);
        	
        	holder.toggleButton.setTag(Integer.valueOf(position));
        	holder.toggleButton.setOnClickListener(this);
        	
        	// Both controls mirror isSelected, so a rebind after the toggle is unchecked sets it
        	// again on the selected cell.
        	if (isSelected.get(position) != null && isSelected.get(position)) {
				holder.checkBox.setChecked(true);
				holder.toggleButton.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
				holder.toggleButton.setChecked(false);
			}
            break;

        }
        return convertView;
	}
	
	/**
	 * Holds the views of either layout; only the fields for the row's own layout are set.
	 */
	private class ViewHolder{
		public ImageView imageView;
		public ToggleButton toggleButton;
		public CheckBox checkBox;
		public TextView pickTextView,cameraTextView;
	}
	
	/**
	 * Pairs a view type with its video; the recorder cell carries null.
	 */
	class ListItem{
        private int type;
        private VideoInfo videoInfo;

        public ListItem(int type, VideoInfo videoInfo){
            this.type = type;
            this.videoInfo = videoInfo;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public VideoInfo getVideoInfo() {
            return videoInfo;
        }

        public void setVideoInfo(VideoInfo videoInfo) {
            this.videoInfo = videoInfo;
        }
    }
	
	/**
	 * Rounds to the nearest pixel: 10 dip at density 1.5 is 15 + 0.5, truncated to 15; 3 dip gives
	 * 4.5 + 0.5 = 5.
	 */
	public int dipToPx(int dip){
        return (int) (dip * dm.density + 0.5f);
    }
	
	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Two overloads told apart by the view passed: a checkbox tap selects, a toggle tap plays.
	 */
	public interface OnItemClickListener {
		
		void onItemClick(CheckBox checkBox,int position,String path,boolean isChecked);
		
		void onItemClick(ToggleButton toggleButton,int position,String path,boolean isChecked);

	}
	
	@Override
	public void onClick(View view) {
		// Dispatches by view id; clicks on the recorder cell never arrive here because that cell
		// has its own listener.
		int id = view.getId();
		if(id == R.id.cb_pic){
			CheckBox checkBox = (CheckBox)view;
			int position = ((Integer) checkBox.getTag()).intValue();
			// The checkbox always reports true, so tapping an already ticked box keeps it
			// selected; nothing is forwarded without a listener or for a position outside the
			// list.
			if(list!=null && mOnItemClickListener != null && position < list.size()) {  
				mOnItemClickListener.onItemClick(checkBox, position, list.get(position).getVideoInfo().getPath(),true);
			} 
		}
		
		if(id==R.id.toggle_button){
			ToggleButton toggleButton=(ToggleButton) view;
			int position = ((Integer) toggleButton.getTag()).intValue();
			if(list!=null && mOnItemClickListener != null && position < list.size()) {  
				// The toggle passes its own checked state after the tap.
				mOnItemClickListener.onItemClick(toggleButton, position, list.get(position).getVideoInfo().getPath(),toggleButton.isChecked());
			}
		}
	}
}
