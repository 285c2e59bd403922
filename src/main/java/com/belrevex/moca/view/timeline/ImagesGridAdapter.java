/*
 * Grid adapter that shows one thumbnail for each image name in an array belonging to uid. getView
 * reuses cells through ImagesHolder and asks ImageManager to load the URL that ImageUrlUtil builds
 * into the cell's ImageView.
 */
package com.belrevex.moca.view.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;

public class ImagesGridAdapter extends BaseAdapter {

	/**
	 * One holder per adapter instance. It is only valid within a single getView call.
	 */
	ImagesHolder holder;

	class ImagesHolder { 
		ImageView avatarImageView; 
	}; 
	
	private Context context; 
	private LayoutInflater inflater = null; 
	private String items[] = null; 
	private ImageManager asyncImageLoader; 
	private String uid; 
	
	private boolean isLocal;
	
	/**
	 * data must be non-null because getCount reads its length.
	 */
	public ImagesGridAdapter(Context context,String uid, String[] data, ImageManager asyncImageLoader, boolean isLocal) { 
		super(); 
		this.context = context; 
		inflater = LayoutInflater.from(context); 
		this.uid=uid;
		items = data; 
		this.asyncImageLoader=asyncImageLoader; 
		this.isLocal = isLocal;
	} 

	@Override
	public int getCount() { 
		return items.length; 
	} 

	@Override
	public Object getItem(int position) { 
		return items[position]; 
	} 

	@Override
	public long getItemId(int position) { 
		return position; 
	} 

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		// A new cell is inflated only when there is no recycled view; otherwise the holder is
		// taken back from the view's tag.
		if (convertView == null) { 
			convertView = inflater.inflate(com.belrevex.moca.R.layout.timeline_image_grid_view, null); 
			holder = new ImagesHolder(); 
			holder.avatarImageView = (ImageView) convertView.findViewById(com.belrevex.moca.R.id.avatarImageView); 
			convertView.setTag(holder); 
		} else { 
			holder = (ImagesHolder) convertView.getTag(); 
		} 
		String ul= ImageUrlUtil.getImageUrl(uid, items[position], true);   //缩略图
		// The image is requested on every bind, so a recycled cell is pointed at its new
		// position's image.
		asyncImageLoader.displayImageAt(ul,holder.avatarImageView,-1);

		return convertView; 
	} 

}
