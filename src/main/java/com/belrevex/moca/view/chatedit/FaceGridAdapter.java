/*
 * Fills one grid page of the face panel: each cell shows the drawable at that position of the list
 * it was given, and recycled cells are reused.
 */
package com.belrevex.moca.view.chatedit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrevex.moca.R;

import java.util.List;

/**
 * One page of the face panel: a cell per drawable id, in the given order.
 */
public class FaceGridAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> faceRes;

	public FaceGridAdapter(Context context, List<Integer> faceRes) {
		this.context = context;
		this.faceRes = faceRes;
	}

	@Override
	public int getCount() {
		// A null list gives an empty page, so getItem is never reached for it.
		return faceRes == null ? 0 : faceRes.size();
	}

	@Override
	public Integer getItem(int position) {
		return faceRes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView faceImageView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_face_grid_item, parent, false);
			faceImageView = (ImageView) convertView.findViewById(R.id.faceImageView);
			// The ImageView is kept as the cell's tag so a recycled cell skips findViewById.
			convertView.setTag(faceImageView);
		} else {
			faceImageView = (ImageView) convertView.getTag();
		}
		// getItem's Integer unboxes to the resource id.
		faceImageView.setImageResource(getItem(position));
		return convertView;
	}
}
