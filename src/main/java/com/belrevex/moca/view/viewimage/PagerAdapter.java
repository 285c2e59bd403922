/*
 * Feeds a view pager one ImagesFragment per path in the given array, all sharing one tap listener.
 */
package com.belrevex.moca.view.viewimage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

class PagerAdapter extends FragmentStatePagerAdapter {

	private String[] imagePaths;
	private PhotoViewAttacher.OnViewTapListener onViewTapListener;

	public PagerAdapter(FragmentManager fm, String[] imagePaths, PhotoViewAttacher.OnViewTapListener onViewTapListener) {
		super(fm);
		this.imagePaths = imagePaths;
		this.onViewTapListener = onViewTapListener;
	}

	@Override
	public int getCount() {
		return imagePaths.length;
	}

	@Override
	public Fragment getItem(int position) {
		return ImagesFragment.newInstance(imagePaths[position],onViewTapListener);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ImagesFragment)object).cancelWork();
		// cancelWork detaches the image first, so the view no longer draws the bitmap that
		// onDestroy recycles after the base class removes the fragment.
		super.destroyItem(container, position, object);
	}

}
