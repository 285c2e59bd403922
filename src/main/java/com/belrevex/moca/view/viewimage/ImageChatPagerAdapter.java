/*
 * Supplies a view pager with one ViewImagesChatFragment per image, taking image addresses either
 * from a string array or from a list of ActivityLivePic items, depending on which constructor was
 * used. Every page gets the same tap listener.
 */
package com.belrevex.moca.view.viewimage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belrevex.moca.model.groupactivity.ActivityLivePic;

import java.util.List;

public class ImageChatPagerAdapter extends FragmentStatePagerAdapter {

	private String[] imageUrls;
	private List<ActivityLivePic> activityLivePics;
	private PhotoViewAttacher.OnViewTapListener onViewTapListener;

	public ImageChatPagerAdapter(FragmentManager fm, String [] imageUrls, PhotoViewAttacher.OnViewTapListener onViewTapListener) {
		super(fm);
		this.imageUrls = imageUrls;
		this.onViewTapListener = onViewTapListener;
	}
	
	public ImageChatPagerAdapter(FragmentManager fm, PhotoViewAttacher.OnViewTapListener onViewTapListener,List<ActivityLivePic> activityLivePics) {
		super(fm);
		this.onViewTapListener = onViewTapListener;
		this.activityLivePics = activityLivePics;
	}

	@Override
	public int getCount() {
		// The array wins whenever it is set, so the first constructor counts array entries and the
		// second counts list items; with three URLs the pager has three pages.
		return imageUrls != null?imageUrls.length:activityLivePics.size();
	}

	@Override
	public Fragment getItem(int position) {
		
		return imageUrls != null? ViewImagesChatFragment.newInstance(imageUrls[position],onViewTapListener):ViewImagesChatFragment.newInstance(activityLivePics.get(position).getFile_url(),onViewTapListener);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewImagesChatFragment)object).cancelWork();
		// The outgoing fragment's cancelWork runs before the base class removes it and saves its
		// state.
		super.destroyItem(container, position, object);
	}

}
