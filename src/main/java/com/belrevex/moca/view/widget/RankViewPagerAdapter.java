/*
 * Feeds RankHeadView pages to a ViewPager whose count is Integer.MAX_VALUE, mapping each pager
 * position onto the list with position % size so the entries repeat without end. Page views are
 * kept in a map keyed by position. The constructor pre-creates size + 1 of them, instantiateItem
 * reuses any view not attached to a parent and rebinds it, and destroyItem detaches the view and
 * drops its key.
 */
package com.belrevex.moca.view.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.belrevex.moca.model.rank.RankHeadInfo;
import com.belrevex.moca.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankViewPagerAdapter extends PagerAdapter {
	private List<RankHeadInfo> rankList;
	private Context context;
	private HashMap<Integer, RankHeadView> mHashMap;
	/**
	 * Static counter raised on each instantiation and page selection and shared by all adapters;
	 * it only appears in log output.
	 */
	public static int shuxu = 0;

	public RankViewPagerAdapter(List<RankHeadInfo> rankList, Context context) {
		super();
		this.rankList = rankList;
		this.context = context;
		mHashMap = new HashMap<Integer, RankHeadView>();
		for (int k = 0; k < rankList.size() + 1; k++) {
			RankHeadView rankHeadView = new RankHeadView(context);
			rankHeadView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			mHashMap.put(k, rankHeadView);
		}
	}

	@Override
	public int getCount() {
		// Makes the pager effectively endless; the real entries come from position %
		// rankList.size().
		return Integer.MAX_VALUE;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	/**
	 * Reuse depends on the parent: a view detached in destroyItem has a null getParent() and is
	 * rebound under the new position. A new view is created only when every stored view is
	 * attached. A reused view also stays under its old key until that key is removed.
	 */
	public RankHeadView getRankHeadView(int position) {
		for (Map.Entry<Integer, RankHeadView> entry : mHashMap.entrySet()) {
			if (entry.getValue().getParent() == null) {
				LogUtils.logSingle("getRankHeadView");
				mHashMap.put(position, entry.getValue());
				return entry.getValue();
			}
		}
		RankHeadView headView = new RankHeadView(context);
		mHashMap.put(position, headView);
		return headView;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Example: with three entries, position 100 binds entry 1 and position 101 binds entry 2.
		// An empty list would throw ArithmeticException here.
		int size = position % rankList.size();
		shuxu++;
		LogUtils.logSingle("instantiateItem---positon---------->" + position + "(" + shuxu + ")");
		RankHeadView rankHeadView = getRankHeadView(position);
		rankHeadView.setmRankHeadInfo(rankList.get(size));
		((ViewPager) container).addView(rankHeadView);
		return rankHeadView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		LogUtils.logSingle("destroyItem---positon---------->" + position);
		int size = position % rankList.size();
		LogUtils.logSingle("mHashMap---size--ViewPager-------->" + mHashMap.size() + "===========ViewPager" + ((ViewPager) container).getChildCount());
		((ViewPager) container).removeView((View) object);
		// Only this position's key is dropped, so the same view can still be found under another
		// key and rebound later.
		mHashMap.remove(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
