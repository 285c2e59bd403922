package com.belrevex.moca.view.widget.fragmentswicher;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A FragmentPagerAdapter over a list of fragments; the list order gives the page indexes.
 */
public class FragmentArrayPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

	private final List<T> mFragments = new ArrayList<T>();

	public FragmentArrayPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/** Appends the fragments as the next pages. */
	public void addAll(List<T> fragments) {
		mFragments.addAll(fragments);
		notifyDataSetChanged();
	}

	@Override
	public T getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
