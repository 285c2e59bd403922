/*
 * Shows one image in a PhotoView page of a pager. The path travels through the fragment arguments,
 * is read in onCreate and decoded in onActivityCreated, once the view from onCreateView exists.
 * When a pager drops the page, cancelWork and then onDestroy tear it down: the view lets go of the
 * drawable first, then the bitmap is recycled.
 */
package com.belrevex.moca.view.viewimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belrevex.moca.R;
import com.belrevex.moca.util.BitmapUtil;

public class ImagesFragment extends Fragment {

	private static final String IMAGE_DATA_EXTRA = "image";
	private PhotoView mImageView;
	private ProgressBar mProgressBar;
	private String image;
	private Bitmap bm;
	private PhotoViewAttacher.OnViewTapListener onViewTapListener;

	public static ImagesFragment newInstance(String imagePath, PhotoViewAttacher.OnViewTapListener onViewTapListener) {
		final ImagesFragment f = new ImagesFragment();
		final Bundle args = new Bundle();
		args.putCharSequence(IMAGE_DATA_EXTRA, imagePath);
		f.setArguments(args);
		// The listener is kept in a field, not in the arguments. A fragment re-created from saved
		// state takes its viewer, the listener every caller gives, in onCreateView.
		f.onViewTapListener = onViewTapListener;
		return f;
	}

	public ImagesFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, for example when the fragment was built by its empty constructor
		// rather than newInstance, the path is an empty string.
		image = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.view_image_fragment, container, false);
		mImageView = (PhotoView) v.findViewById(R.id.imageView);
		// A listener given to newInstance wins; the activity is used only when the field is still
		// null and the activity implements the interface.
		if (onViewTapListener == null && getActivity() instanceof PhotoViewAttacher.OnViewTapListener) {
			onViewTapListener = (PhotoViewAttacher.OnViewTapListener) getActivity();
		}
		mImageView.setOnViewTapListener(onViewTapListener);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bm = BitmapUtil.decodeBitmap(image, 100f, 100f);
		mImageView.setImageBitmap(bm);
	}

	public void cancelWork() {
		// The null check makes a second call, or a call before onCreateView, do nothing.
		if (mImageView != null) {
			mImageView.setImageDrawable(null);
			mImageView = null;
		}
	}

	@Override
	public void onDestroy() {
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}
		super.onDestroy();
	}
}
