/*
 * Shows one pager image in a zoomable PhotoView. The image URL comes from the arguments Bundle,
 * and a thumbnail is requested before the full image into the same view. One second later the
 * shared ProgressbarConceal listener is told to hide the progress bar; the tap listener is set by
 * newInstance or, when absent, taken from the host activity.
 */
package com.belrevex.moca.view.viewimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belrevex.moca.R;
import com.belrevex.moca.util.imagecache.DownloadImage;
import com.belrevex.moca.util.imagecache.ImageManager;

public class ViewImagesChatFragment extends Fragment{

	private static final String IMAGE_DATA_EXTRA = "image";
	/**
	 * Static, so it is shared by every instance; the listener set on any one fragment is the one
	 * all fragments call.
	 */
	private static ProgressbarConceal conceal;
	private DownloadImage downloadImage;
	private String imageUrl;
	private ImageManager asyncImageLoader;
	private Bitmap bitmap;
	private PhotoViewAttacher.OnViewTapListener onViewTapListener;
	private PhotoView mImageView;
	private ProgressBar mProgressBar;

	public static ViewImagesChatFragment newInstance(String imageUrl,PhotoViewAttacher.OnViewTapListener onViewTapListener) {
		final ViewImagesChatFragment f = new ViewImagesChatFragment();

		final Bundle args = new Bundle();
		args.putCharSequence(IMAGE_DATA_EXTRA, imageUrl);
		f.setArguments(args);
		
		// The tap listener is held in a field, not in the arguments Bundle. A fragment re-created
		// from saved state takes its viewer, the listener every caller gives, in onCreateView.
		f.onViewTapListener = onViewTapListener;
		
		return f;
	}
	
	public static interface ProgressbarConceal{
		public void idConceal(boolean flag);
	}
	
	public void setConcealListenner(ProgressbarConceal concea){
		ViewImagesChatFragment.conceal=concea;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing Bundle gives an empty URL, and an argument stored as null gives null; in both
		// cases onActivityCreated loads nothing.
		imageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : "";
		downloadImage = new DownloadImage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.view_image_fragment, container, false);
		mImageView = (PhotoView) view.findViewById(R.id.imageView);
		if (onViewTapListener == null && getActivity() instanceof PhotoViewAttacher.OnViewTapListener) {
			onViewTapListener = (PhotoViewAttacher.OnViewTapListener) getActivity();
		}
		mImageView.setOnViewTapListener(onViewTapListener);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (imageUrl != null && imageUrl.length() > 0) {
			String sourceUrl = imageUrl;
			// The thumbnail name inserts _150 before each .jpg, e.g. a/b.jpg becomes a/b_150.jpg.
			// The full image is requested second, into the same view.
			String thumbUrl = imageUrl.replace(".jpg", "_150.jpg");	
			
			asyncImageLoader = ImageManager.getInstance();
			asyncImageLoader.displayLogoFallback(thumbUrl, mImageView,R.drawable.avatar_default);
			asyncImageLoader.displayLogoFallback(sourceUrl, mImageView, R.drawable.avatar_default);
			
			// Runs only when a URL was present, so an empty page never asks for the progress bar
			// to be hidden.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					conceal.idConceal(true);
				}
			}, 1000);
		}
	}

	/**
	 * Clears the drawable and drops the view reference.
	 */
	public void cancelWork() {
		if (mImageView != null) {
			mImageView.setImageDrawable(null);
			mImageView = null;
		}
	}

}
