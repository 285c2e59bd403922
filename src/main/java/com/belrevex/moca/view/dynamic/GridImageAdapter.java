/*
 * Feeds a grid the attachment entries of a new post, one cell per entry of the caller's list,
 * which is held as given rather than copied. Cells are inflated once and reused through their tag,
 * and each is filled either with the add image or with the file handed to ImageManager, which also
 * gets the add image as its fallback.
 */
package com.belrevex.moca.view.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belrevex.moca.R;
import com.belrevex.moca.util.imagecache.ImageManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the local images attached to a new post. An entry containing "default" shows the add
 * tile; every other entry is a local file shown as a thumbnail.
 */
public class GridImageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> dataList;
	private GridView gridView;

	public GridImageAdapter(Context context, ArrayList<String> dataList, GridView gridView) {
		this.mContext = context;
		this.dataList = dataList;
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid rather than failing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public String getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_gridview_item, parent, false);
			imageView = (ImageView) convertView.findViewById(R.id.image_view);
			// The ImageView is kept as the cell's tag so a recycled cell skips findViewById; the
			// else branch relies on every convertView having been made here.
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		String path = getItem(position);
		// Matched as a substring anywhere in the entry, so for example "/x/default/a.jpg" also
		// shows the add image.
		if (path.contains("default")) {
			imageView.setImageResource(R.drawable.issue_button_add);
		} else {
			String imagePath = path.startsWith(File.separator) ? "file://" + path : path;
			ImageManager.getInstance().displayIfVisible(imagePath, imageView, R.drawable.issue_button_add);
		}
		return convertView;
	}
}
