/*
 * Serves a Gallery the video frames given as bitmaps, each drawn as a square cropped thumbnail.
 */
package com.belrevex.moca.view.dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.belrevex.moca.util.DensityUtil;

/**
 * Gallery of the frames taken from the video at path; position i shows thumbs[i].
 */
public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private Bitmap[] thumbs;

	public ImageAdapter(Context context, String path, Bitmap[] thumbs) {
		this.mContext = context;
		this.thumbs = thumbs;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the Gallery shows nothing.
		return thumbs == null ? 0 : thumbs.length;
	}

	@Override
	public Bitmap getItem(int position) {
		return thumbs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An ImageView handed back by the Gallery is reused; any other convertView is ignored and
		// a new one made.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		// The side is 64 dp turned into pixels, so thumbnails keep the same size on every screen
		// density; CENTER_CROP fills that square and cuts off what spills over.
		int size = DensityUtil.dipToPx(mContext, 64);
		imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(thumbs[position]);
		return imageView;
	}
}
